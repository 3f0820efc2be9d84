package com.taldelin.dralevia.core.service;

/** A service call failed; {@link #key()} names the reason for the caller to map to a message. */
public class DraleviaServiceException extends Exception {

    /**
     * Exception is Serializable; a fixed id keeps serialized instances readable after recompiling.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set only in the constructors and never changed.
     */
    private final String key;

    public DraleviaServiceException(String key, String message) {
        super(message);
        this.key = key;
    }

    public DraleviaServiceException(String key, String message, Throwable cause) {
        super(message, cause);
        this.key = key;
    }

    public String key() {
        return key;
    }
}
