/*
 * Brings up the UI theme selection page, reusing one that is already open. It checks the page's
 * editor references for a cookbook editor whose HomePage browser already shows the theme page, and
 * activates it. Otherwise it opens a new locked home-page editor at that address, sets the app
 * image as its title image, and constructs a SelectThemeFunction on its browser.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.HomePage;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.webux.browser.SelectThemeFunction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;

public class SelectUIThemeHandler  extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent event) {

        IWorkbenchPage activePage =  HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
        final IEditorReference[] references = activePage.getEditorReferences();
        for (IEditorReference reference : references) {
            // getEditor(false) leaves unrestored editors unloaded, so they come back null and are
            // skipped.
            IEditorPart eidtor = reference.getEditor(false);
            if (eidtor instanceof AbstractCookBookEditor) {
                final AbstractCookBookEditor cookbookEditor = (AbstractCookBookEditor)eidtor;
                // The browser URL must match exactly; a query string or trailing slash on the
                // current page fails the check and leads to a second editor.
                if (cookbookEditor.getActivePageInstance() != null &&
                        cookbookEditor.getActivePageInstance() instanceof HomePage &&
                        ((HomePage)cookbookEditor.getActivePageInstance()).getBrowser().getUrl().equals("http://localhost:5918/select-ui-theme")
                ) {

                    // At most one matching editor is activated, and nothing new is opened once a
                    // match is found.
                    activePage.activate(eidtor);
                    return null;

                }
            }
        }

        try {
            ReusableFormEditorInput ui = new ReusableFormEditorInput("Cookbook");
            ui.lock(true);
            AbstractCookBookEditor stockEditor =  (AbstractCookBookEditor) activePage.openEditor(
                    ui, "com.taldelin.dralevia.ui.AbstractEditor");

            stockEditor.showHomePage("http://localhost:5918/select-ui-theme");
            stockEditor.applyTitleImage(PluginActivator.getDefault().getImage("app"));

            // Only a newly opened editor's browser gets a SelectThemeFunction; the reuse path
            // returns before this.
            new SelectThemeFunction(stockEditor.getBrowser());
        } catch (Exception ex) {
            // Any failure while opening the editor or loading the page is printed, and the command
            // still returns null.
            ex.printStackTrace();
        }
        return null;

    }

}
