/*
 * Shows a modal window listing the visible themes, sorted by display name, from which one can be
 * picked and deleted. open builds its own shell rather than the Dialog's standard contents and
 * wires the table to the theme content, label and comparator providers. Both buttons get a
 * ThemeDeleteListener, which reads the package-visible shell and themeViewer fields. open returns
 * as soon as the shell is shown, so deletion and closing happen later in that listener.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import java.util.List;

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

/**
 * This class displays a table of themes from which the user can pick one to delete.
 */
public class ThemeDeleteDialog extends Dialog {
	/**
	 * A new shell is created by each open call; the listener disposes it on Cancel or after a
	 * confirmed delete.
	 */
	Shell shell;
	private int result;
	/**
	 * ThemeDeleteListener reads this viewer to get the selected theme.
	 */
	TableViewer themeViewer;
	private boolean confirmed = false;
	private Button okButton;
	private Button cancelButton;
	
	public ThemeDeleteDialog(Shell parent) {
		super(parent);
	}
	
	/**
	 * Opens a dialog for selecting a theme to be deleted.
	 */
	public int open() {
		result = 0;
		Shell parent = getParentShell();
		// APPLICATION_MODAL blocks input to the other application windows while the theme list is
		// open.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
		shell.setText(LabelMessages.getMessage("delete.theme"));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		shell.setLayout(layout);
		// create composite to hold widgets
		layout = new GridLayout();	
		shell.setLayout(layout);

		ThemedFormToolkit toolkit = new ThemedFormToolkit(shell.getDisplay());
		Composite comp = toolkit.createComposite(shell);
		GridLayout gLayout = new GridLayout();
		gLayout.numColumns = 1;
		gLayout.marginHeight = 0;
		gLayout.marginWidth = 0;
		comp.setLayout(gLayout);
		
		toolkit.createLabel(comp, LabelMessages.getMessage("themes.label"));
		
		// create table for holding themes
		themeViewer = new TableViewer(comp, SWT.SINGLE | SWT.BORDER);
		// Fixes the table at 350 by 100 pixels; pack later sizes the shell from these hints.
		GridData gData = new GridData();
		gData.widthHint = 350;
		gData.heightHint = 100;
		themeViewer.getControl().setLayoutData(gData);
		themeViewer.setLabelProvider(new ThemeLabelProvider2(this));
		themeViewer.setContentProvider(new ThemeContentProvider2(this));
		themeViewer.setComparator(new ThemeViewerComparator(this));
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		List<Theme> allThemes = themeService.getAllVisibleThemes();
		// The list is the viewer input; ThemeContentProvider2 turns it into a Theme array, and the
		// comparator orders it.
		themeViewer.setInput(allThemes);
		
		Composite sComp = toolkit.createComposite(shell);
		gLayout = new GridLayout();
		gLayout.numColumns = 2;
		gLayout.marginHeight = 0;
		gLayout.marginWidth = 0;
		sComp.setLayout(gLayout);
		gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.verticalIndent = 15;
		sComp.setLayoutData(gData);
		// OK button deletes the selected theme
		okButton = toolkit.createButton(sComp, ButtonMessages.getMessage("ok"), SWT.PUSH);
		gData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gData.horizontalIndent = 100;
		gData.widthHint = 80;
		gData.heightHint = 25;
		okButton.setLayoutData(gData);
		// Both buttons use the same listener class, which tells them apart by their label text.
		okButton.addSelectionListener(new ThemeDeleteListener(this));
		//Cancel button closes the dialog
		cancelButton = toolkit.createButton(sComp, ButtonMessages.getMessage("cancel"), SWT.PUSH);
		gData = new GridData();
		gData.widthHint = 80;
		gData.heightHint = 25;
		cancelButton.setLayoutData(gData);
		cancelButton.addSelectionListener(new ThemeDeleteListener(this));
		// Size shell so that controls show up at correct locations
		shell.setBackground(comp.getBackground());
		shell.pack();

		// Centres the shell over the parent; a parent at x 100 with width 800 and a shell 400 wide
		// gives x = 100 + (800 - 400) / 2 = 300.
		Rectangle bounds = parent.getBounds();
		Point size = shell.getSize();
		shell.setLocation(
			bounds.x + (bounds.width - size.x) / 2,
			bounds.y + (bounds.height - size.y) / 2);
				
		shell.open();

		// Returns 0 without waiting for the shell to close.
		return 0;
	}

}
