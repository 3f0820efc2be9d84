package com.taldelin.dralevia.sync.model;

import java.util.Date;

/**
 * A cloud account known on this computer: the e-mail address it signs in with, the id the cloud
 * server gave it, the owner's name and phone number, and the sync settings of this computer (auto
 * sync, the current default account, the time of the last sync, whether this computer first
 * uploaded the account's data).
 * <p>
 * The password is kept as typed ({@link #getPasswordPlainText()}) for the background logins, and as
 * the salted hash the server checks ({@link #getPasswordSaltedHash()}).
 */
public class CloudAccount {

    private String accountId;
    private String emailAddress;
    private String firstName;
    private String middleName;
    private String lastName;
    private String phoneNumber;
    /**
     * Kept so that background logins can sign in again without asking the user.
     */
    private String passwordPlainText;
    /**
     * Set apart from the plain text. Changing one alone does not update the other, so the two can
     * disagree.
     */
    private String passwordSaltedHash;
    /**
     * These four are settings of this computer, not of the account.
     */
    private boolean autoSync;
    private boolean currentDefault;
    private boolean originatingDevice;
    private Date lastSyncTimestamp;

    /**
     * All fields start as null or false until the setters fill them.
     */
    public CloudAccount() {
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPasswordPlainText() {
        return passwordPlainText;
    }

    public void setPasswordPlainText(String passwordPlainText) {
        this.passwordPlainText = passwordPlainText;
    }

    public String getPasswordSaltedHash() {
        return passwordSaltedHash;
    }

    public void setPasswordSaltedHash(String passwordSaltedHash) {
        this.passwordSaltedHash = passwordSaltedHash;
    }

    /** Whether this computer syncs the account in the background (never null). */
    public Boolean isAutoSync() {
        // Boxed from the primitive, so the answer is never null. It is false until set.
        return Boolean.valueOf(autoSync);
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public boolean isCurrentDefault() {
        return currentDefault;
    }

    /**
     * Unlike the other setters, this returns this so that calls can be chained.
     */
    public CloudAccount setCurrentDefault(boolean currentDefault) {
        this.currentDefault = currentDefault;
        return this;
    }

    /** True when this computer made the first upload of the account's data. */
    public boolean isOriginatingDevice() {
        return originatingDevice;
    }

    public void setOriginatingDevice(boolean originatingDevice) {
        this.originatingDevice = originatingDevice;
    }

    /** When this computer last finished a sync of the account; null before the first sync. */
    public Date getLastSyncTimestamp() {
        return lastSyncTimestamp;
    }

    public void setLastSyncTimestamp(Date lastSyncTimestamp) {
        this.lastSyncTimestamp = lastSyncTimestamp;
    }
}
