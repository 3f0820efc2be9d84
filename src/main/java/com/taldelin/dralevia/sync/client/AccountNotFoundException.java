package com.taldelin.dralevia.sync.client;

import com.taldelin.dralevia.core.service.DraleviaServiceException;

/** The cloud account service answered {@link AccountServiceResponseKey#ACCOUNT_NOT_FOUND_FOR_EMAIL}: No cloud account is registered for this e-mail address. */
public class AccountNotFoundException extends DraleviaServiceException {

    private static final long serialVersionUID = 1L;

    public AccountNotFoundException(String message) {
        // A null message falls back to the default text. The exception key is always the enum
        // name.
        super(AccountServiceResponseKey.ACCOUNT_NOT_FOUND_FOR_EMAIL.name(), message != null ? message : "No cloud account is registered for this e-mail address.");
    }
}
