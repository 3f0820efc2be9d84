/*
 * Runs a zip extraction as a progress-reporting operation: the stored archive path and the
 * caller's monitor go to ZipExtractor.extractZip with a fixed task label, and any exception is
 * printed instead of thrown.
 */
package com.taldelin.dralevia.ui.application;

import com.dralevia.ui.ZipExtractor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class ArchiveExtractRunnable implements IRunnableWithProgress{
    private ApplicationWorkbenchAdvisor advisor;
    private final String path;

    ArchiveExtractRunnable(ApplicationWorkbenchAdvisor advisor,
        String pathToZip)
    {
        this.advisor = advisor;
        this.path = pathToZip;
    }
    public void run(IProgressMonitor monitor)
    {
        try
        {
            ZipExtractor.extractZip( path, monitor, "Extracting.." );
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
