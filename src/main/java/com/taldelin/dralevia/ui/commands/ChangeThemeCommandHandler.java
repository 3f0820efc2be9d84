/*
 * Opens `ThemeDialog` for the content of the active editor. The content must be a `CookBook`,
 * `Folder` or `RecipeDescriptor`, must not be both a `Category` and a `Menu`, and must already be
 * saved. Any other case shows an info message instead. The theme currently assigned is looked up
 * by the descriptor id and passed to the dialog together with both editors.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.ThemeDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler to change theme for current content
 *
 */
public class ChangeThemeCommandHandler extends AbstractHandler {
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final IWorkbenchWindow window = HandlerUtil
                                            .getActiveWorkbenchWindowChecked(event);
        final Shell parent = window.getShell();
        // Get the active editor
        final IEditorPart editor = ActiveContentHelper.getActiveEditor3(false);
        
        final IEditorPart activeEditor = window.getActivePage().getActiveEditor();
        Content content = ActiveContentHelper.getEditorContent(editor, false);

        if(content != null) {
            if((content instanceof CookBook) || (content instanceof Folder) || (content instanceof RecipeDescriptor)){
                if((content instanceof Category) && (content instanceof Menu)){
                    showChangeThemeError();
                    return null;
                }
            } else {
                showChangeThemeError();
                return null;
            }
        }else {
            showChangeThemeError();
            return null;
        }

        // The cast relies on each type accepted above being a `Descriptor`.
        final Descriptor descriptor = (Descriptor) content;
        long descriptorId = -1L;
        // A null id becomes the -1 sentinel, which marks content that has not been saved yet.
        descriptorId = descriptor.getId() == null ? -1L : descriptor.getId();

        // Unsaved content has no id to attach a theme to, so the user is asked to save first.
        if(descriptorId == -1L){
            final Image image =  PluginActivator.getDefault().getImage("app");
            NotificationService.getInstance().showInfo(AppMessages.getMessage("save.first.theme.title"), AppMessages.getMessage("save.first.theme.msg"),image);
            return null;
        }

        if (descriptor != null && descriptorId != -1L) {
            final ThemeService themeService = ServiceFactory.getInstance()
                    .getThemeService();
            // The current theme is fetched by descriptor id so the dialog opens with the existing
            // assignment.
            final Theme theme = themeService
                    .getThemeForDescriptor(descriptorId);
            
            final ThemeDialog themeDialog = new ThemeDialog(parent, descriptor, descriptorId, editor, activeEditor, theme);
            themeDialog.open();
        }
        return null;
    }

    /**
     * Show error message to user if change theme is not at valid place
     *
     */
    private static void showChangeThemeError() {
        // Shared by all three rejection branches in `execute`, so every invalid selection shows
        // the same message.
        NotificationService.getInstance().showInfo(AppMessages.getMessage("change.theme.title"), AppMessages.getMessage("change.theme.msg")
             ,PluginActivator.getDefault().getImage("app"));
        return;
    }
}
