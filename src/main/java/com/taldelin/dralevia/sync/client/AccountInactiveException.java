package com.taldelin.dralevia.sync.client;

import com.taldelin.dralevia.core.service.DraleviaServiceException;

/** The cloud account service answered {@link AccountServiceResponseKey#AUTHENTICATION_ACCOUNT_INACTIVE}: The cloud account has not been activated. */
public class AccountInactiveException extends DraleviaServiceException {

    private static final long serialVersionUID = 1L;

    public AccountInactiveException(String message) {
        // A null message falls back to the default text. The exception key is always the enum
        // name.
        super(AccountServiceResponseKey.AUTHENTICATION_ACCOUNT_INACTIVE.name(), message != null ? message : "The cloud account has not been activated.");
    }
}
