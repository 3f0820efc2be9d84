package com.taldelin.dralevia.core.service.impl;

import com.taldelin.dralevia.core.model.UsageFeature;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.client.AccountManagementResult;
import com.taldelin.dralevia.sync.model.CloudAccount;

/**
 * {@link UsageMetricsService}. Usage is counted here (APP_VALUE "usage.feature.<feature>",
 * "usage.current", "usage.days").
 * <p>
 * NOT CONNECTED: membership comes from the cloud server, so there is none: no membership result and
 * every membership check answers false. Usage logs are not sent (the daily log answers false, so it
 * is tried again later), user names are not changed.
 */
public class UsageMetricsServiceImpl implements UsageMetricsService {

    /** NOT CONNECTED: no membership. */
    public AccountManagementResult getCurrentMembership(CloudAccount account, boolean refresh) {
        return null;
    }

    /** NOT CONNECTED: not a member. */
    public boolean isDraleviaClubActiveMember(CloudAccount account, boolean refresh) {
        return false;
    }

    /** NOT CONNECTED: not a member. */
    public boolean isDraleviaClubPremiumMember(CloudAccount account, boolean refresh) {
        return false;
    }

    /** NOT CONNECTED: not a member. */
    public boolean isDraleviaClubStandardOrPremiumMember(CloudAccount account, boolean refresh) {
        return false;
    }

    /**
     * NOT CONNECTED: nothing is reserved on the server; true, so that the callers' search for a free
     * name ends (the name is then not set, see {@link #updateUserName}).
     */
    public boolean isUsernameAvailable(String userName) {
        return true;
    }

    /** Counts the use here; sending it is NOT CONNECTED. */
    public void logCurrentUsage(CloudAccount account, Object timezoneOffset) {
        AppValues.add("usage.current", 1);
    }

    /** Counts the day here; sending the log is NOT CONNECTED, so false. */
    public boolean logDailyUsage(CloudAccount account, Version version, boolean member, Object timezoneOffset) {
        AppValues.add("usage.days", 1);
        return false;
    }

    /** Counts the feature use here; sending it is NOT CONNECTED. */
    public void logFeatureUsage(CloudAccount account, Version version, UsageFeature feature) {
        if (feature != null) {
            AppValues.add("usage.feature." + feature.name(), 1);
        }
    }

    /** NOT CONNECTED: the user name is not changed. */
    public boolean updateUserName(CloudAccount account, String userName) {
        return false;
    }
}
