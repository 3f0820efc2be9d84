/*
 * A progress runnable that picks an importer from the URL's host, imports the URL as a cook book,
 * and keeps its title in resultRecipe. Hosts are tested in order: pinterest.com, allrecipes.com,
 * yummly.com. A URL containing more than one takes the first match, and a URL with none imports
 * nothing, leaving resultRecipe empty. It then renames the task, queues BookshelfRefreshTask on
 * the UI thread and ends the monitor.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.importer2.AllRecipesScraper;
import com.taldelin.dralevia.ui.importer2.PinterestImporter;
import com.taldelin.dralevia.ui.importer2.RecipeScraper;
import com.taldelin.dralevia.ui.importer2.YummlyImporter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class RecipeFetchOperation implements IRunnableWithProgress {
    private CaptureHandler parent;
    private final String url;
    /**
     * Used only on the Pinterest path, where it becomes the importer's site name when not null.
     */
    private final String searchText;
    private final String cookies;
    /**
     * Read by BookshelfRefreshTask to find the imported cook book; it starts as an empty string.
     */
    String resultRecipe;

    RecipeFetchOperation(CaptureHandler parent, String url, String searchText, String cookies) {
        this.parent = parent;
        this.url = url;
        this.searchText = searchText;
        this.cookies = cookies;
        resultRecipe = "";
    }

    @Override
    public void run(IProgressMonitor monitor) {
        if (url.toLowerCase().contains("pinterest.com")) {
            String pat = ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
            // A missing token calls showCaptureResult with no URL, and the import still goes
            // ahead.
            if (pat == null || pat.isEmpty()) {
                CaptureHandler.showCaptureResult(parent, null);
            }
            RecipeScraper importer = new PinterestImporter();
            if (searchText != null) {
                importer.setSiteName(searchText);
            }
            importer.importCookBook(url, cookies, monitor);
            resultRecipe = importer.getCookBookTitle(url);
        } else if (url.toLowerCase().contains("allrecipes.com")) {
            RecipeScraper importer = new AllRecipesScraper();
            importer.importCookBook(url, cookies, monitor);
            resultRecipe = importer.getCookBookTitle(url);
        } else if (url.toLowerCase().contains("yummly.com")) {
            RecipeScraper importer = new YummlyImporter();
            importer.importCookBook(url, cookies, monitor);
            resultRecipe = importer.getCookBookTitle(url);
        }
        if (monitor != null) {
            monitor.setTaskName("Refreshing Bookshelf");
        }

        // asyncExec queues the refresh and returns at once, so done() below can be reached before
        // BookshelfRefreshTask runs.
        Display.getDefault().asyncExec(new BookshelfRefreshTask(this, monitor));

        if (monitor != null) {
            monitor.done();
        }
    }
}
