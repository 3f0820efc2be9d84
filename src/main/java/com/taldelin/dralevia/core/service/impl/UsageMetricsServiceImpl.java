package com.taldelin.dralevia.core.service.impl;

import com.google.gson.JsonObject;
import com.taldelin.dralevia.core.model.UsageFeature;
import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.client.AccountManagementResult;
import com.taldelin.dralevia.sync.client.CloudAccountMgmtClient;
import com.taldelin.dralevia.sync.model.CloudAccount;

/**
 * {@link UsageMetricsService}. Usage is counted here (APP_VALUE "usage.feature.&lt;feature&gt;",
 * "usage.current", "usage.days") and logged to the cloud server. The membership of an account is
 * the one the cloud account service reports for it ({@link CloudAccountMgmtClient#requestInfo}),
 * asked on every check, so that a membership bought during the session counts at once; without an
 * answer from the server (not reachable, wrong password) there is none and every membership check
 * answers false. A new account is a basic member: not a club member.
 */
public class UsageMetricsServiceImpl implements UsageMetricsService {

    private static CloudAccountMgmtClient client() {
        return ServiceFactory.getInstance().getCloudAccountMgmtClient();
    }

    private static DefaultSyncService sync() {
        return (DefaultSyncService) ServiceFactory.getInstance().getSyncService();
    }

    /**
     * The membership of the account as the server reports it now. The second argument (the callers
     * pass the sampler or the trial flag of the user) does not change the question.
     */
    public AccountManagementResult getCurrentMembership(CloudAccount account, boolean refresh) {
        // Without an email address there is nothing to ask the server, so every membership check
        // answers false.
        if (account == null || account.getEmailAddress() == null) {
            return null;
        }
        // The address is trimmed once and used for both the stored-account lookup and the server
        // request.
        String email = account.getEmailAddress().trim();
        String password = account.getPasswordPlainText();
        // The passed account may carry no password. The stored account of the same address
        // supplies it, and when neither has one the request is sent with a null password.
        if (password == null) {
            CloudAccount stored = sync().findCloudAccount(email);
            password = stored == null ? null : stored.getPasswordPlainText();
        }
        // Nothing is cached, so each membership check costs one server request.
        return client().requestInfo(email, password);
    }

    /** A club member: a standard or premium membership (a premium trial counts). */
    public boolean isDraleviaClubActiveMember(CloudAccount account, boolean refresh) {
        // This gives the same answer as isDraleviaClubStandardOrPremiumMember and makes the same
        // request.
        return isDraleviaClubStandardOrPremiumMember(account, refresh);
    }

    public boolean isDraleviaClubPremiumMember(CloudAccount account, boolean refresh) {
        AccountManagementResult m = getCurrentMembership(account, refresh);
        return m != null && m.isPremiumMembership();
    }

    public boolean isDraleviaClubStandardOrPremiumMember(CloudAccount account, boolean refresh) {
        AccountManagementResult m = getCurrentMembership(account, refresh);
        // A premium membership also counts here, so premium members pass both checks.
        return m != null && (m.isStandardMembership() || m.isPremiumMembership());
    }

    /**
     * Whether no account uses the public user name. When the server cannot be asked: true, so that
     * the callers' search for a free name ends (setting the name then fails, see
     * {@link #updateUserName}).
     */
    public boolean isUsernameAvailable(String userName) {
        try {
            return client().isUsernameAvailable(userName);
        } catch (DraleviaServiceException e) {
            return true;
        }
    }

    /**
     * The caller's details object is changed in place. Keys named event, email, deviceId or time
     * that it already holds are overwritten.
     */
    private static boolean log(CloudAccount account, String event, JsonObject details) {
        JsonObject o = details == null ? new JsonObject() : details;
        o.addProperty("event", event);
        // A null account still adds the "email" key, with a JSON null value.
        o.addProperty("email", account == null ? null : account.getEmailAddress());
        o.addProperty("deviceId", DefaultSyncService.deviceId());
        // The time is in milliseconds since the epoch on this device's clock.
        o.addProperty("time", System.currentTimeMillis());
        try {
            client().logUsage(o);
            return true;
        } catch (DraleviaServiceException e) {
            return false;
        }
    }

    /** Counts the use here and logs it to the server. */
    public void logCurrentUsage(CloudAccount account, Object timezoneOffset) {
        // The count is raised before sending, so it grows even when the send fails.
        AppValues.add("usage.current", 1);
        JsonObject o = new JsonObject();
        // A null offset is sent as the text "null".
        o.addProperty("timezoneOffset", String.valueOf(timezoneOffset));
        log(account, "current", o);
    }

    /** Counts the day here and logs it to the server; false when it could not be sent (tried again later). */
    public boolean logDailyUsage(CloudAccount account, Version version, boolean member, Object timezoneOffset) {
        // Every call adds one day, including calls whose send fails.
        AppValues.add("usage.days", 1);
        JsonObject o = new JsonObject();
        o.addProperty("version", String.valueOf(version));
        o.addProperty("member", member);
        o.addProperty("timezoneOffset", String.valueOf(timezoneOffset));
        return log(account, "daily", o);
    }

    /** Counts the feature use here and logs it to the server. */
    public void logFeatureUsage(CloudAccount account, Version version, UsageFeature feature) {
        // A null feature is neither counted nor sent.
        if (feature != null) {
            AppValues.add("usage.feature." + feature.name(), 1);
            JsonObject o = new JsonObject();
            o.addProperty("version", String.valueOf(version));
            o.addProperty("feature", feature.name());
            log(account, "feature", o);
        }
    }

    /** Sets the public user name of the account on the server; false when another account has it. */
    public boolean updateUserName(CloudAccount account, String userName) {
        try {
            // A server failure also answers false, the same as a name that is taken.
            return client().updateUserName(sync().token(account), userName);
        } catch (DraleviaServiceException e) {
            return false;
        }
    }
}
