package com.taldelin.dralevia.core.service;

/** Runs an SqlTool script (export scripts) against the workspace database. */
public interface ExportService {

    /**
     * Runs on the same workspace database the other services use.
     */
    void executeScript(String script);
}
