/*
 * Handles both buttons of the theme delete dialog. Cancel disposes the dialog. OK needs a selected
 * theme, asks for yes/no confirmation and deletes the theme through the theme service with
 * SyncOption.SYNC. It then refreshes the preview of each open editor in the active workbench page
 * and finally disposes the dialog.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

public class ThemeDeleteListener extends SelectionAdapter {
	private ThemeDeleteDialog dialog;

	public ThemeDeleteListener(ThemeDeleteDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The cast to the internal WorkbenchPage class needs the restriction warning suppressed.
	 */
	@SuppressWarnings("restriction")
	@Override
	public void widgetSelected(SelectionEvent e) {
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		Button button = (Button) e.getSource();
		String buttonString = button.getText();
		// Any button whose text differs from the localized cancel label is treated as OK.
		if (buttonString.equals(ButtonMessages.getMessage("cancel"))) {
			dialog.shell.dispose();
		} else {
			StructuredSelection selection = (StructuredSelection) dialog.themeViewer.getSelection();
			// With nothing selected, an info message is shown and the dialog stays open.
			if(selection.isEmpty()) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("delete.theme"), AppMessages.getMessage("select.theme.delete"),
						PluginActivator.getDefault().getImage("app"));
				return;
			}
			Object obj = selection.getFirstElement();
			if(obj instanceof Theme) {
				int rc = NotificationService.getInstance().showMessageBox(AppMessages.getMessage("delete.theme.title"), 
						AppMessages.getMessage("delete.theme.msg", ((Theme)obj).getDisplayName()), SWT.YES | SWT.NO);
				// Answering No leaves the dialog open and keeps the theme.
				if(rc == SWT.YES) {
					themeService.deleteTheme((Theme)obj, SyncOption.SYNC);
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// getEditor(false) returns null for editors not yet restored, so those fail
					// every instanceof test below and are skipped.
					IEditorReference[] dwindows = ((WorkbenchPage) activePage).getSortedEditors();
					for(IEditorReference er : dwindows) {
						IEditorPart iep = er.getEditor(false);
						// Multi-page cookbook editors refresh only their active nested editor;
						// standalone recipe, chapter and cookbook editors are refreshed directly.
						if (iep instanceof AbstractCookBookEditor) {
							AbstractCookBookEditor epr = (AbstractCookBookEditor)iep;
							IEditorPart  iep2 = epr.getActiveEditor();
							if(iep2 instanceof RecipeEditor) {
								((RecipeEditor)iep2).refreshPreview(false);
							} else if(iep2 instanceof ChapterEditor) {
								((ChapterEditor)iep2).updateBrowserUrl();
							} else if(iep2 instanceof CookBookEditor) {
								((CookBookEditor)iep2).refreshPreview();
							}
						} else if(iep instanceof RecipeEditor) {
							((RecipeEditor)iep).refreshPreview(false);
						} else if(iep instanceof ChapterEditor) {
							((ChapterEditor)iep).updateBrowserUrl();
						} else if(iep instanceof CookBookEditor) {
							((CookBookEditor)iep).refreshPreview();
						}
					}
					dialog.shell.dispose();
				}
			}
			
		}
	}
}
