package com.taldelin.dralevia.core.service;

/** How a sync run ended. */
public enum SyncResultStatus {
    SUCCESS,
    /**
     * The server could not be reached; the sync then changes nothing.
     */
    NOT_CONNECTED,
    /** The server refused the sync (e.g. the login failed) or the local data could not be written. */
    FAILED,
    DATABASE_CLEAR_FAILED
}
