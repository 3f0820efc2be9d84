package com.taldelin.dralevia.sync.client;

import com.taldelin.dralevia.core.service.DraleviaServiceException;

/** The cloud account service answered {@link AccountServiceResponseKey#AUTHENTICATION_TOKEN_MISMATCH}: The password is not correct. */
public class IncorrectPasswordException extends DraleviaServiceException {

    private static final long serialVersionUID = 1L;

    public IncorrectPasswordException(String message) {
        // The name of the response key becomes the error code, so callers can match it. A null
        // message gets the default text.
        super(AccountServiceResponseKey.AUTHENTICATION_TOKEN_MISMATCH.name(), message != null ? message : "The password is not correct.");
    }
}
