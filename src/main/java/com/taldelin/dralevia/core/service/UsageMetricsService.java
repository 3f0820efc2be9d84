package com.taldelin.dralevia.core.service;

import com.taldelin.dralevia.core.model.UsageFeature;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.client.AccountManagementResult;
import com.taldelin.dralevia.sync.model.CloudAccount;

/**
 * Usage counters kept in the workspace, and the membership questions asked of the cloud server.
 * Without a connection to the server no account is a member: the membership checks answer false.
 */
public interface UsageMetricsService {

    AccountManagementResult getCurrentMembership(CloudAccount account, boolean refresh);

    /**
     * Without a connection to the cloud server this and the other membership checks answer false.
     */
    boolean isDraleviaClubActiveMember(CloudAccount account, boolean refresh);

    boolean isDraleviaClubPremiumMember(CloudAccount account, boolean refresh);

    boolean isDraleviaClubStandardOrPremiumMember(CloudAccount account, boolean refresh);

    boolean isUsernameAvailable(String userName);

    void logCurrentUsage(CloudAccount account, Object timezoneOffset);

    boolean logDailyUsage(CloudAccount account, Version version, boolean launched, Object extra);

    void logFeatureUsage(CloudAccount account, Version version, UsageFeature feature);

    boolean updateUserName(CloudAccount account, String userName);
}
