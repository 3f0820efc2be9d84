/*
 * Shows generated recipe HTML in a read-only source viewer and lets the user copy it to the
 * clipboard. The constructor stores the text and createDialogArea loads it into a Document. Button
 * 0 copies the widget text, and button 1 ends the dialog through the base handling. Ctrl+A is
 * handled by SelectAllKeyListener, which reaches the package-visible sourceViewer field.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HtmlExportDialog extends Dialog {

	private Shell shell;
	SourceViewer sourceViewer;
	private final int resultCode;
	private String html;

	public HtmlExportDialog(Shell parentShell, String content) {
		super(parentShell);
		sourceViewer = null;
		resultCode = 2;
		html = null;
		html = content;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Id 0 is intercepted in buttonPressed for the copy; id 1 is the base Dialog's cancel id,
		// so Done closes the dialog through cancelPressed.
		createButton(parent, 0, ButtonMessages.getMessage("copy.to.clipboard"), false);
		createButton(parent, 1, ButtonMessages.getMessage("done"), true);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 12;
		composite.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;

		Label label = new Label(composite, SWT.WRAP);
		label.setText(LabelMessages.getMessage("recipe.html"));

		// A null vertical ruler means no annotation or line-number column beside the text.
		sourceViewer = new SourceViewer(composite, null, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data = new GridData();
		data.widthHint = 400;
		data.heightHint = 500;

		// Fixed 400 by 500 size hints set the text area's size, since the dialog cannot be
		// resized.
		sourceViewer.getTextWidget().setLayoutData(data);
		Document doc = new Document(html);
		sourceViewer.setDocument(doc);
		sourceViewer.setEditable(false);

		sourceViewer.getTextWidget().addKeyListener(new SelectAllKeyListener(this));

		return composite;
	}


	public boolean close() {
		return super.close();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Keeps the shell so the getShell override below can return it.
		shell = newShell;
		newShell.setText(LabelMessages.getMessage("embed.recipe"));
	}

	protected void okPressed() {
		close();
	}

	protected Control createButtonBar(Composite parent) {
		Control result = super.createButtonBar(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.CENTER;
		result.setLayoutData(gd);
		return result;
	}

	protected boolean isResizable() {
		return false;
	}

	public Shell getShell() {
		return shell;
	}

	protected int getShellStyle() {
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}

	public int open() {
		// Dialog blocks on open by default, so this returns after the dialog closes, always with 2
		// whichever button was used.
		super.open();
		return 2;
	}

	protected void buttonPressed(int id) {
		if (id == 0) {
			// Reads from the widget rather than the html field; the two match because editing is
			// turned off.
			String html = sourceViewer.getTextWidget().getText();
			Transfer transfer[] = {
					TextTransfer.getInstance()
			};

			// TextTransfer places the markup on the clipboard as plain text, so it pastes as
			// source rather than rendered HTML.
			Clipboard clipboard = new Clipboard(getShell().getDisplay());
			clipboard.setContents(new Object[] {
					html
			}, transfer);
		}
		else {
			super.buttonPressed(id);
		}
	}
}
