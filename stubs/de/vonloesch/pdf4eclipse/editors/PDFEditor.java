/*
 * Stand-in for the outside PDF viewer plug-in: the editor that PDF files open in (editor id
 * "de.vonloesch.pdf4eclipse.editors.SimplePDFEditor"). It names the file it was opened on and hands
 * the file to the system's PDF viewer, where it is read and printed.
 */
package de.vonloesch.pdf4eclipse.editors;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class PDFEditor extends EditorPart {

	private File file;

	private Button openButton;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IURIEditorInput) || !"file".equals(((IURIEditorInput) input).getURI().getScheme())) {
			throw new PartInitException("Not a local PDF file: " + input.getName());
		}
		file = new File(((IURIEditorInput) input).getURI());
		setSite(site);
		setInput(input);
		setPartName(file.getName());
		setTitleToolTip(file.getAbsolutePath());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(1, false));

		Label pathLabel = new Label(root, SWT.WRAP);
		pathLabel.setText(file.getAbsolutePath());
		pathLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		openButton = new Button(root, SWT.PUSH);
		openButton.setText("Open in the PDF viewer");
		openButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openInSystemViewer();
			}
		});
	}

	/**
	 * Printing is done by the system's PDF viewer: the file is opened there.
	 */
	public void printFile() {
		openInSystemViewer();
	}

	private void openInSystemViewer() {
		if (!file.isFile() || !Program.launch(file.getAbsolutePath())) {
			MessageDialog.openError(getSite().getShell(), getPartName(),
					"The file could not be opened with a PDF viewer:\n" + file.getAbsolutePath());
		}
	}

	@Override
	public void setFocus() {
		openButton.setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
