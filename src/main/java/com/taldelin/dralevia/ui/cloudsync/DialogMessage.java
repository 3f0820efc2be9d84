package com.taldelin.dralevia.ui.cloudsync;

/**
 * The message the cloud sync dialog is opened for: the account is not activated yet, the first
 * sync of this computer downloads (INITIAL_DN) or uploads (INITIAL_UP), or the password did not
 * match.
 */
public enum DialogMessage {
    ACCOUNT_INACTIVE,
    INITIAL_DN,
    INITIAL_UP,
    PASSWORD_MISMATCH
}
