/*
 * An Eclipse Job that imports a Pinterest URL as a cook book in the background and stores the
 * imported cook book's title in resultRecipe. It then posts BookshelfRefreshJobTask to the UI
 * thread to show that book. When no Pinterest token is found, it calls showCaptureResult with the
 * URL first, yet the import still runs. Any exception is printed, and the job reports OK status in
 * every case.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.importer2.PinterestImporter;
import com.taldelin.dralevia.ui.importer2.RecipeScraper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

class RecipeFetchJob extends Job {
    /**
     * Package-visible so BookshelfRefreshJobTask can read the title; it starts as an empty string.
     */
    String resultRecipe;
    private CaptureHandler parent;
    private final String url;

    RecipeFetchJob(CaptureHandler parent, String name, String url) {
        super(name);
        resultRecipe = "";
        this.parent = parent;
        this.url = url;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        try {
            String pat = ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
            if (pat == null || pat.isEmpty()) {
                CaptureHandler.showCaptureResult(parent, url);
            }
            RecipeScraper importer = new PinterestImporter();
            importer.importCookBook(url, null, monitor);
            resultRecipe = importer.getCookBookTitle(url);
            // The importer is reset only after the title has been read from it.
            importer.reset();
            if (monitor != null) {
                monitor.setTaskName("Refreshing Bookshelf");
            }

            // The job runs off the UI thread, so the bookshelf work is queued with asyncExec.
            Display.getDefault().asyncExec(new BookshelfRefreshJobTask(this, monitor));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Status.OK_STATUS;
    }
}
