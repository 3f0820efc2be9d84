package com.taldelin.dralevia.sync.client;

import com.taldelin.dralevia.core.service.DraleviaServiceException;

/** The cloud account service answered {@link AccountServiceResponseKey#AUTHENTICATION_INVALID_SALT}: The stored password salt of the account does not match the cloud account. */
public class InvalidAccountSaltException extends DraleviaServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidAccountSaltException(String message) {
        // The name of the response key becomes the error code, so callers can match it. A null
        // message gets the default text.
        super(AccountServiceResponseKey.AUTHENTICATION_INVALID_SALT.name(), message != null ? message : "The stored password salt of the account does not match the cloud account.");
    }
}
