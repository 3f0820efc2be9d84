package com.taldelin.dralevia.sync.client;

/**
 * What the cloud account service knows of an account and this computer: whether the account exists
 * and is activated, whether this computer is registered as a device of the account, and whether that
 * device finished its set-up (it logged in and synced once).
 */
public final class CloudAccountConfiguration {

    /**
     * Each flag is false when the server's answer lacks it, so an empty answer reads as no account
     * and no device.
     */
    private final boolean accountExists;
    private final boolean accountActivated;
    private final boolean deviceExists;
    private final boolean fullyInitialized;

    public CloudAccountConfiguration(boolean accountExists, boolean accountActivated, boolean deviceExists,
            boolean fullyInitialized) {
        this.accountExists = accountExists;
        this.accountActivated = accountActivated;
        this.deviceExists = deviceExists;
        this.fullyInitialized = fullyInitialized;
    }

    public boolean accountExists() {
        return accountExists;
    }

    public boolean isAccountActivated() {
        return accountActivated;
    }

    public boolean deviceExists() {
        return deviceExists;
    }

    public boolean isFullyInitialized() {
        return fullyInitialized;
    }
}
