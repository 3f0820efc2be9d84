package com.taldelin.dralevia.core.service.impl;

import com.taldelin.dralevia.core.service.ExportService;

/** {@link ExportService}: runs the SQL statements of a script on the workspace database. */
public class ExportServiceImpl implements ExportService {

    public void executeScript(String script) {
        // Null or blank scripts return without touching the database.
        if (script != null && !script.trim().isEmpty()) {
            JdbcSupport.executeScript(script);
        }
    }
}
