/*
 * Picks what the search command does from the control that has keyboard focus. A focused Browser
 * for which isListening(1) is true gets a find-in-page dialog. Anything else opens the search
 * editor and starts a search in the bookshelf view. Nothing happens when no control has focus.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.FindInPageDialog;
import com.taldelin.dralevia.ui.editors.SearchEditorInput;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class DraleviaSearchHandler extends AbstractHandler {

    public DraleviaSearchHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPage activePage = window.getActivePage();
        // Display.getCurrent returns null off the UI thread, so this handler depends on running on
        // it.
        Display display = Display.getCurrent();
        Control focused = display.getFocusControl();
        if (focused != null) {
            if (focused instanceof Browser && ((Browser) focused).isListening(1)) {
                Browser b = (Browser) focused;
                FindInPageDialog dialog = new FindInPageDialog(activePage.getWorkbenchWindow().getShell(), b);
                dialog.open();
            } else {
                SearchEditorInput input = new SearchEditorInput();
                try {
                    // The editor id must match the registered search editor. A PartInitException
                    // is only printed, and the bookshelf search below is then skipped.
                    activePage.openEditor(input, "com.taldelin.dralevia.ui.editors.searchEditor");
                    BookshelfView bView = PerspectiveManager.getBookshelfView();
                    if (bView != null) {
                        bView.openSearch("Search", null, false);
                    }
                } catch (PartInitException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
