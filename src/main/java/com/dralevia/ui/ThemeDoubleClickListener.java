/*
 * Applies the double-clicked theme to the dialog's descriptor and, if the user agrees, to its
 * child chapters and recipes, then closes the dialog. It first refuses some cases with an info
 * message and leaves the dialog open: an empty selection, a theme that is not visible, or a theme
 * lacking the template that the descriptor's type needs. After a successful change, or when the
 * descriptor is none of the three handled types, the shell is disposed. restoreEditorFocus then
 * refreshes the source editor and activates the return editor.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

class ThemeDoubleClickListener implements IDoubleClickListener {

	/**
	 * Icon loaded once from the plugin and shown in every info message this listener raises.
	 */
	private final Image previewImage;
	private ThemeDialog dialog;
	
	ThemeDoubleClickListener(ThemeDialog dialog) {
		this.dialog = dialog;
		previewImage = PluginActivator.getDefault().getImage("app")	;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {

		boolean canceled = false;
		StructuredSelection ss = (StructuredSelection) dialog.themeViewer.getSelection();
		if (ss.isEmpty()) {
			if (!canceled) {
				Dialogs.getInstance().showInfo(
						AppMessages.getMessage("change.theme"),
						AppMessages.getMessage("select.theme.change"),
						previewImage);
				return;
			}
			dialog.dialogShell.dispose();
			restoreEditorFocus();
			return;
		}
		Theme theme = (Theme) ss.getFirstElement();
		// An invisible theme cannot be applied; the message names it by display name and the
		// dialog stays open.
		if (!theme.isVisible()) {
			Dialogs.getInstance().showInfo(
					AppMessages.getMessage("change.theme"),
					AppMessages.getMessage("purchase.theme",
							theme.getDisplayName()),
					previewImage);
			return;
		}		
		
		ThemeService service = ServiceFactory.getInstance()
				.getThemeService();
		// A cookbook needs cookbook.ftl with text content. After the cookbook itself is updated, a
		// yes/no prompt decides whether every folder whose parent is dialog.parentId, and every
		// recipe descriptor under each of those folders, gets the same theme.
		if (dialog.descriptor instanceof CookBook) {
			ThemeFile themeFile = theme.getThemeFile("cookbook.ftl");
			if (themeFile == null || themeFile.getTextContent() == null) {
				if (!canceled) {
					Dialogs.getInstance().showInfo(
							AppMessages.getMessage("change.theme"),
							AppMessages.getMessage("no.cookbook.theme."),
							previewImage);
					return;
				}
				dialog.dialogShell.dispose();
				restoreEditorFocus();
				return;
			}
			service.updateDescriptorTheme(theme.getId(), dialog.descriptor, SyncOption.SYNC);

			
			Dialogs dlgs = Dialogs.getInstance();
			int dialogStyle = SWT.YES | SWT.NO;
			int rc = dlgs.showMessageBox(
            		AppMessages.getMessage("assign.theme.all.title"), 
            		AppMessages.getMessage("assign.theme.all.msg"), 
            		dialogStyle);
            if (rc == SWT.YES) {
            	FolderService fService = ServiceFactory.getInstance()
						.getFolderService();
            	// The double cast views the service's result as a Set of Folder; each chapter's id
            	// then serves as the parent id for looking up its recipes.
            	for (Folder chapter : (Set<Folder>) (Set) fService.findAllFoldersWithParent(dialog.parentId)) {
            		long id = chapter.getId();
					service.updateDescriptorTheme(theme.getId(), chapter, SyncOption.SYNC);
					RecipeService fService2 = ServiceFactory.getInstance()
							.getRecipeService();
					for (RecipeDescriptor recipe : fService2.findAllRecipeDescsWithParent(id)) {
						service.updateDescriptorTheme(theme.getId(), recipe, SyncOption.SYNC);
					}
				}
            }
		} else if (dialog.descriptor instanceof Folder) {
			ThemeFile themeFile = theme.getThemeFile("chapter.ftl");
			if (themeFile == null || themeFile.getTextContent() == null) {
				if (!canceled) {
					Dialogs.getInstance().showInfo(
							AppMessages.getMessage("change.theme"),
							AppMessages.getMessage("no.chapter.theme.tpl."),
							previewImage);
					return;
				}
				dialog.dialogShell.dispose();
				restoreEditorFocus();
				return;
			}
			service.updateDescriptorTheme(theme.getId(), dialog.descriptor, SyncOption.SYNC);

			Dialogs dlgs = Dialogs.getInstance();
			int dialogStyle = SWT.YES | SWT.NO;
			int rc = dlgs.showMessageBox(
            		AppMessages.getMessage("assign.theme.recipes.title"), 
            		AppMessages.getMessage("assign.theme.recipes.msg"), 
            		dialogStyle);
            if (rc == SWT.YES) {
            	RecipeService fService = ServiceFactory.getInstance()
						.getRecipeService();
				for (RecipeDescriptor recipe : fService.findAllRecipeDescsWithParent(dialog.parentId)) {
					service.updateDescriptorTheme(theme.getId(), recipe, SyncOption.SYNC);
				}
            }
		} else if (dialog.descriptor instanceof Recipe) {
			// Recipes try recipe.ftl first and fall back to recipe2.ftl when it is missing or has
			// no text; only the recipe itself is updated, with no prompt.
			ThemeFile themeFile = theme.getThemeFile("recipe.ftl");
			if (themeFile == null || themeFile.getTextContent() == null) {
				themeFile = theme.getThemeFile("recipe2.ftl");
			}
			if (themeFile == null || themeFile.getTextContent() == null) {
				if (!canceled) {
					Dialogs.getInstance().showInfo(
							AppMessages.getMessage("change.theme"),
							AppMessages.getMessage("no.recipe.theme.tpl"),
							previewImage);
					return;
				}
				dialog.dialogShell.dispose();
				restoreEditorFocus();
				return;
			}
			service.updateDescriptorTheme(theme.getId(), dialog.descriptor, SyncOption.SYNC);
		}
		dialog.dialogShell.dispose();
		restoreEditorFocus();
	}

	/**
	 * Runs after the shell is disposed. It refreshes the source editor in the way its type
	 * supports (recipe preview, chapter browser URL or cookbook preview), then activates
	 * returnEditor on the active workbench page, whatever type the source editor had.
	 */
	private void restoreEditorFocus() {
		if (dialog.sourceEditor instanceof RecipeEditor) {
			RecipeEditor editor = (RecipeEditor)dialog.sourceEditor;
			editor.refreshPreview(false);
		} else if (dialog.sourceEditor instanceof ChapterEditor) {
			ChapterEditor editor = (ChapterEditor)dialog.sourceEditor;
			editor.updateBrowserUrl();
		} else if (dialog.sourceEditor instanceof CookBookEditor) {
			CookBookEditor editor = (CookBookEditor)dialog.sourceEditor;
			editor.refreshPreview();
		}

		IWorkbench workbench = PlatformUI.getWorkbench();

		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		page.activate(dialog.returnEditor);
	}
}
