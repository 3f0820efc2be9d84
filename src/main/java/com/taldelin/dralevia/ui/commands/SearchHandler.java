/*
 * Opens the search editor with a new SearchEditorInput and, when the bookshelf view exists,
 * switches it to its search display. The toolbar icon is chosen by version.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.SearchEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class SearchHandler extends AbstractHandler implements IElementUpdater {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPage activePage = window.getActivePage();

        try {
            // If the editor fails to open, the trace is printed and the bookshelf step is skipped;
            // the command returns null either way.
            activePage.openEditor(new SearchEditorInput(), "com.taldelin.dralevia.ui.editors.searchEditor");

            BookshelfView bookshelf = PerspectiveManager.getBookshelfView();
            if (bookshelf != null) {
                // A missing bookshelf view is not an error; only the editor opens.
                bookshelf.showSearch("Search", null, false);
            }
        } catch (PartInitException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The framework calls this whenever the element is refreshed, so the version check runs each
     * time rather than once.
     */
    @Override
    public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters) {
        if (Version.isVersion11()) {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_search_32_11.png"));
        } else {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_search_32.png"));
        }
    }
}
