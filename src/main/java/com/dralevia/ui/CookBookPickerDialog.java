/*
 * Builds a blocking modal dialog that lists the cookbooks returned by the cookbook service in a
 * single-selection table and keeps the one the user confirms. JFace calls configureShell while
 * creating the window, before createDialogArea, and the stored shell supplies the display for the
 * toolkit and is disposed by okPressed to close the window. The label, content and double-click
 * helpers each receive this dialog, and a double-click runs okPressed just as the OK button does.
 * Callers open the dialog and afterwards read getSelectedCookBook.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog to choose a cookbook from available list.
 */
public class CookBookPickerDialog extends Dialog {

	private Shell shell;

	private TableViewer viewer;

	/**
	 * Stays null until okPressed runs; cancelling never assigns it.
	 */
	private CookBook selectedCookBook = null;

	/**
	 * Default constructor.
	 * @param parent parent shell.
	 */
	public CookBookPickerDialog(final Shell parent) {
		super(parent);
		// With blocking on, open returns only after the window closes, so the selection can be
		// read as soon as open returns.
		setBlockOnOpen(true);
		selectedCookBook = null;
	}

	/** {@inheritDoc}. */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		this.createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/** {@inheritDoc}. */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The shell field was already set by configureShell when the window was created, so it is
		// not null here.
		ThemedFormToolkit toolkit = new ThemedFormToolkit(this.shell
				.getDisplay());
		Composite composite = toolkit.createComposite(area);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);
		Composite container = toolkit.createComposite(composite);
		container.setLayout(new GridLayout());
		Label l = toolkit.createLabel(container, LabelMessages.getMessage("select.cookbook"));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		l.setLayoutData(gd);
		// SWT.SINGLE allows at most one selected row, so okPressed only needs the first selected
		// element.
		viewer = new TableViewer(container, SWT.SINGLE | SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 400;
		gd.heightHint = 350;
		viewer.getControl().setLayoutData(gd);
		viewer.setLabelProvider(new CookBookLabelProvider(this));
		viewer.setContentProvider(new CookBookContentProvider(this));
		viewer.addDoubleClickListener(new CookBookDoubleClickListener(this));
		CookBookService service = ServiceFactory.getInstance().getCookBookService();
		// CookBookContentProvider turns a Set input into a CookBook array; for any other input
		// type its getElements returns null.
		viewer.setInput(service.findAllCookBooks());
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
		return area;
	}

	/** {@inheritDoc}. */
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		this.shell = shell;
		shell.setText(LabelMessages.getMessage("chapter.import"));
	}

	/** {@inheritDoc}. */
	@Override
	protected void okPressed() {
		StructuredSelection selection = (StructuredSelection) viewer
				.getSelection();
		if (selection.isEmpty()) {
			selectedCookBook = null;
		}
		// getFirstElement returns null for an empty selection, so pressing OK with no row chosen
		// leaves selectedCookBook null.
		selectedCookBook = (CookBook) selection.getFirstElement();
		// Disposing the shell closes the window and ends the blocking open call; the result is
		// then read through getSelectedCookBook.
		shell.dispose();
	}

	/**
	 * Get the cookbook instance after user selects one of the cookbooks.
	 * @return cookbook if user made a selection else null.
	 */
	public final CookBook getSelectedCookBook() {
		return this.selectedCookBook;
	}
}
