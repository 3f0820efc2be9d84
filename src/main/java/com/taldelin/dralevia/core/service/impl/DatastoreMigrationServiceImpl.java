package com.taldelin.dralevia.core.service.impl;

import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

import com.taldelin.dralevia.core.service.DatastoreMigrationService;

/**
 * {@link DatastoreMigrationService}: a database written by older versions or by SqlTool scripts has
 * descriptors without a DESCRIPTOR_STATE row (uuid, share and publish state). Migrating gives each
 * of them one; the database counts as migrated when none lacks it.
 */
public class DatastoreMigrationServiceImpl extends JdbcSupport implements DatastoreMigrationService {

    /**
     * DESCRIPTOR_STATE.ID is the primary key and never null, so NOT IN finds exactly the
     * descriptors without a state row.
     */
    private static final String MISSING = "SELECT ID FROM DESCRIPTOR WHERE ID NOT IN (SELECT ID FROM DESCRIPTOR_STATE)";

    public boolean isMigrated() {
        return queryLong("SELECT COUNT(*) FROM DESCRIPTOR WHERE ID NOT IN (SELECT ID FROM DESCRIPTOR_STATE)") == 0;
    }

    /** Returns true when rows were added (the caller then compacts the database). */
    public boolean performMigration(IProgressMonitor monitor) {
        // The ids are read in full before any insert, so the monitor's total equals the number of
        // rows added.
        List<Long> ids = queryIds(MISSING);
        if (monitor != null) {
            monitor.beginTask("Migrating Database...", ids.size());
        }
        for (Long id : ids) {
            // Only the id and a fresh random uuid are written; the share, publish and other state
            // columns stay null.
            update("INSERT INTO DESCRIPTOR_STATE (ID, UUID) VALUES (?, ?)", id, UUID.randomUUID().toString());
            if (monitor != null) {
                monitor.worked(1);
            }
        }
        if (monitor != null) {
            monitor.done();
        }
        // An empty list means nothing changed, and the caller skips compacting.
        return !ids.isEmpty();
    }
}
