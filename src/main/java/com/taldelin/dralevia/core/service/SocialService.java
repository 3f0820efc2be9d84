package com.taldelin.dralevia.core.service;

import java.util.Map;

import com.taldelin.dralevia.sync.model.CloudAccount;

/**
 * The social web app and Pinterest settings of a cloud account. Without a connection to the cloud
 * server there is no session, no social app URL and no search terms.
 */
public interface SocialService {

    String getAppSessionId(CloudAccount account);

    /** The most used internet search terms with their counts, at most {@code max} of them. */
    Map<String, Integer> getInternetSearchTerms(int max);

    /**
     * Takes a session id such as getAppSessionId returns.
     */
    String getMyFriendsSessionUrl(String sessionId);

    String getPinterestAuthenticationToken(CloudAccount account);

    String getSocialAppUrl();

    boolean hasUserSeenPinterestWizard(CloudAccount account);

    boolean isPinterestEnabled();

    void sendEmail(String to, String subject, String body);

    /**
     * Stores the token getPinterestAuthenticationToken returns for the account.
     */
    void setPinterestAuthenticationToken(CloudAccount account, String token);

    /**
     * Sets the per-account flag hasUserSeenPinterestWizard reads.
     */
    void userSeenPinterestWizard(CloudAccount account, boolean seen);
}
