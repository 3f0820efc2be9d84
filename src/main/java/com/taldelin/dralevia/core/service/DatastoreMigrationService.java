package com.taldelin.dralevia.core.service;

import org.eclipse.core.runtime.IProgressMonitor;

/** Brings an older workspace database up to the layout the services use. */
public interface DatastoreMigrationService {

    /**
     * True when the database already has the layout the services use.
     */
    boolean isMigrated();

    boolean performMigration(IProgressMonitor monitor);
}
