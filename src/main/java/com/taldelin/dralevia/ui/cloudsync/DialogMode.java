package com.taldelin.dralevia.ui.cloudsync;

/**
 * What the cloud sync dialog opens with: the sign-up panel (CREATE), the login panel filled with
 * the stored account (CONFIGURE), the empty login panel (FORCE_LOGIN), or a message (MESSAGE).
 */
public enum DialogMode {
    /**
     * Each label is the constant in lower case with dots for underscores, so FORCE_LOGIN becomes
     * "force.login".
     */
    CREATE("create"),
    CONFIGURE("configure"),
    FORCE_LOGIN("force.login"),
    MESSAGE("message");

    private final String label;

    private DialogMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
