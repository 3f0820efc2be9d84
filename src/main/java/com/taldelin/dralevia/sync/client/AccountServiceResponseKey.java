package com.taldelin.dralevia.sync.client;

/**
 * The answers of the cloud account service, as the key of a {@code DraleviaServiceException} or the
 * result of a request. The server sends them by name.
 */
public enum AccountServiceResponseKey {
    ACCOUNT_NOT_FOUND_FOR_EMAIL,
    AUTHENTICATION_ACCOUNT_INACTIVE,
    AUTHENTICATION_TOKEN_MISMATCH,
    AUTHENTICATION_INVALID_SALT,
    CHANGE_PASSWORD_EMAIL_SEND_ERROR,
    CHANGE_PASSWORD_EMAIL_SENT;

    /** The key named by {@code key} (its name, any case), or null for any other value. */
    public static AccountServiceResponseKey fromString(Object key) {
        if (key == null) {
            return null;
        }
        // Surrounding blanks and case are ignored: " change_password_email_sent " finds
        // CHANGE_PASSWORD_EMAIL_SENT.
        String name = key.toString().trim();
        for (AccountServiceResponseKey k : values()) {
            if (k.name().equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }
}
