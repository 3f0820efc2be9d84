/*
 * Builds the theme export window by hand on its own Shell instead of through the JFace dialog
 * area. open lists every visible theme from ThemeService in a sorted single-selection table. It
 * adds OK and Cancel buttons that both use ExportButtonListener, centers the window over the
 * parent, and returns at once without waiting for input. The package-visible themeViewer and
 * dialogShell fields are the state that the listener reads and disposes.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ThemeDialog2 extends Dialog
{
	/**
	 * The viewer for the list of available themes
	 */
	TableViewer themeViewer;
	
	/**
	 * The dialog's shell
	 */
	Shell dialogShell;
	
	/**
	 * The open state of the dialog
	 */
	private int openState;

	private Button okButton, cancelButton;
	private boolean closed = false;

	/**
	 * Constructor
	 * 
	 */
	public ThemeDialog2(Shell shell)
	{
		super(shell);
	} 
	
	/**
	 * Opens the dialog for the user
	 */
	@Override
	public int open()
	{
		openState = Dialog.OK;
		Shell shell = this.getParentShell();
		
		// The shell is application modal, so the parent window is blocked while it is open,
		// although open itself does not wait.
		dialogShell = new Shell(shell, SWT.TITLE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CENTER | SWT.CLOSE);
		dialogShell.setText(LabelMessages.getMessage("export.theme"));
		GridLayout dialogShellLayout= new GridLayout();
		dialogShellLayout.marginHeight = 0;
		dialogShellLayout.marginWidth = 0;
		dialogShellLayout.numColumns = 1;
		dialogShell.setLayout(dialogShellLayout);
		dialogShell.setLayout(new GridLayout());
		
		ThemedFormToolkit toolkit = new ThemedFormToolkit(dialogShell.getDisplay());
		
		// the main area contains the list of available themes
		Composite mainArea = toolkit.createComposite(dialogShell);
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		mainArea.setLayout(compositeLayout);
		
		// create the list
		toolkit.createLabel(mainArea, LabelMessages.getMessage("themes.label"));
		// SWT.SINGLE limits the selection to one theme, which the export listener relies on.
		themeViewer = new TableViewer(mainArea, SWT.SINGLE | SWT.BORDER);
		GridData viewerLayoutData = new GridData();
		viewerLayoutData.widthHint = 350;
		viewerLayoutData.heightHint = 100;
		themeViewer.getControl().setLayoutData(viewerLayoutData);
		themeViewer.setLabelProvider(new ThemeLabelProvider3(this));
		themeViewer.setContentProvider(new ThemeContentProvider3(this));		
		// The comparator sorts rows by display name, ignoring case.
		themeViewer.setComparator(new ThemeViewerComparator2(this));
		ThemeService service = ServiceFactory.getInstance().getThemeService();
		// The returned list becomes the viewer input, which ThemeContentProvider3 turns into the
		// table's rows.
		themeViewer.setInput(service.getAllVisibleThemes());
		
		Composite buttonComposite = toolkit.createComposite(dialogShell);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		buttonComposite.setLayout(gridLayout);
		GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
		gd4.verticalIndent = 15;
		buttonComposite.setLayoutData(gd4);
		
		// OK button
		okButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("ok"), SWT.PUSH);
		GridData buttonLD = new GridData(SWT.CENTER,SWT.CENTER,false,false);
		buttonLD.horizontalIndent=100;
		buttonLD.widthHint=80;
		buttonLD.heightHint=25;
		okButton.setLayoutData(buttonLD);
		// Each button gets its own listener instance, and the listener picks export or cancel from
		// the button's label.
		okButton.addSelectionListener(new ExportButtonListener(this));
		
		// cancel button
		cancelButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("cancel"), SWT.PUSH);
		GridData cancelButtonLD = new GridData();
		cancelButtonLD.widthHint = 80;
		cancelButtonLD.heightHint=25;
		cancelButton.setLayoutData(cancelButtonLD);
		cancelButton.addSelectionListener(new ExportButtonListener(this));

		// fix the background
		dialogShell.setBackground(mainArea.getBackground());
		
		// pack the shell
		dialogShell.pack();
		
		// Centering example: a parent at x=100 that is 800 wide, with a dialog 400 wide, gives x =
		// 100 + (800 - 400) / 2 = 300. A dialog larger than its parent ends up left of or above
		// it.
		Rectangle shellBox = shell.getBounds();
		Point dialogBox = dialogShell.getSize();
		
		dialogShell.setLocation(
				shellBox.x + (shellBox.width - dialogBox.x) / 2,
			shellBox.y + (shellBox.height - dialogBox.y) / 2);
		
		dialogShell.open(); 

		// Returns Dialog.OK right after opening, whatever the user later does; the outcome of the
		// export is known only inside ExportButtonListener.
		return Dialog.OK;
	}
}
