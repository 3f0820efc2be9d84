/*
 * Runs as a progress-dialog job that validates the database and stores the validator's boolean
 * result in the advisor's static showWelcomePage field.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.support.DatabaseValidator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class DatabaseValidationTask implements IRunnableWithProgress
{
    public final void run(final IProgressMonitor monitor)
    {
        ApplicationWorkbenchAdvisor.showWelcomePage = DatabaseValidator.getInstance().validateDb(monitor);
    }
}
