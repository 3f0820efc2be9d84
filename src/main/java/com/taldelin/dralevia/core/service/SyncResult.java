package com.taldelin.dralevia.core.service;

/** The outcome of a sync run: a status and a message for the user. */
public final class SyncResult {

    private final SyncResultStatus status;
    private final String message;

    public SyncResult(SyncResultStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public SyncResultStatus getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == SyncResultStatus.SUCCESS;
    }

    public String defaultMessage() {
        // A null message falls back to the status name, e.g. "FAILED".
        return message != null ? message : status.name();
    }

    /** The message on one line, without surrounding blanks. */
    public String normalizedMessage() {
        // E.g. "  Login\n  failed " becomes "Login failed".
        return defaultMessage().replaceAll("\\s+", " ").trim();
    }
}
