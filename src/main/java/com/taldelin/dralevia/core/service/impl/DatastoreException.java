package com.taldelin.dralevia.core.service.impl;

/** A database call of a service failed. */
public class DatastoreException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so service methods can throw it without declaring it.
     */
    public DatastoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
