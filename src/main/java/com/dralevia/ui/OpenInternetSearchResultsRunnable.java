/*
 * Opens the internet search editor for text typed by the user, either as a site address or as a
 * word search. The selected index is stored on a new editor input first. The text then goes to the
 * domain normaliser: a non-null result opens the editor on that address, while null opens it with
 * search parameters that require all of the typed words. In both branches the editor is navigated
 * to the same input after it is shown.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.InternetSearchEditorInput;
import com.taldelin.dralevia.ui.model.InternetSearchParameters;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class OpenInternetSearchResultsRunnable implements Runnable {

    private final OpenInternetSearchResultsServlet servlet;

    private final int selectedIndex;

    private final String searchText;

    /**
     * @param openInternetSearchResultsServlet
     */
    OpenInternetSearchResultsRunnable(OpenInternetSearchResultsServlet openInternetSearchResultsServlet, int selectedIndex, String searchText) {
        this.servlet = openInternetSearchResultsServlet;
        this.selectedIndex = selectedIndex;
        this.searchText = searchText;
    }

    public void run() {
        InternetSearchEditorInput internetSearchEditorInput = new InternetSearchEditorInput();
        internetSearchEditorInput.setIndex(selectedIndex);
        try {
            AbstractCookBookEditor editor = null;
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

            // A null return selects the word-search branch below; any other value is used as the
            // address to open.
            String url = AppMaintenance.normalizeDomain(searchText);

            if (url != null) {

                try {
                    editor = EditorManager.getInstance().showInternetSearch(activePage, url, internetSearchEditorInput, true);
                    // A PartInitException in either branch is printed and skips navigation; other
                    // exceptions, for example from normalising the text, reach the outer handler
                    // and are printed there.
                    editor.navigateTo(internetSearchEditorInput);
                }
                catch (PartInitException e) {
                    e.printStackTrace();
                }
            }
            else {

                InternetSearchParameters internetSearchParameters = new InternetSearchParameters();
                internetSearchParameters.setAllOfTheseWords(searchText);

                try {
                    editor = EditorManager.getInstance().showInternetSearch(activePage, internetSearchParameters, internetSearchEditorInput, true);
                    editor.navigateTo(internetSearchEditorInput);
                }
                catch (PartInitException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
