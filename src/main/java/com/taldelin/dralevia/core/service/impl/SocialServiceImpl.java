package com.taldelin.dralevia.core.service.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SocialService;
import com.taldelin.dralevia.core.util.UrlProvider;
import com.taldelin.dralevia.sync.model.CloudAccount;

/**
 * {@link SocialService}. The Pinterest token and whether the Pinterest wizard was seen are kept here
 * per account (APP_VALUE "pinterest.token.<e-mail>", "pinterest.wizard.<e-mail>"); Pinterest counts
 * as enabled when the active account has a token. The social app address comes from the cloud
 * service address.
 * The session id of the social app is the session token of the account's cloud login; e-mails
 * are sent through the cloud server.
 * The internet search terms come from the search statistics of the cloud server.
 */
public class SocialServiceImpl implements SocialService {

    private static final String TOKEN = "pinterest.token.";
    private static final String WIZARD = "pinterest.wizard.";

    private final UrlProvider urlProvider;

    public SocialServiceImpl(UrlProvider urlProvider) {
        this.urlProvider = urlProvider;
    }

    private static String key(String prefix, CloudAccount account) {
        // Null when there is no account or no e-mail, so callers read and store nothing. The
        // e-mail is trimmed but not case-folded, so "A@x" and "a@x" get different keys.
        return account == null || account.getEmailAddress() == null ? null : prefix + account.getEmailAddress().trim();
    }

    /** The session token of the account's cloud login (logging in when needed), or null. */
    public String getAppSessionId(CloudAccount account) {
        // The sync service must be a DefaultSyncService; any other implementation makes this cast
        // throw ClassCastException.
        return ((DefaultSyncService) ServiceFactory.getInstance().getSyncService()).getSessionToken(account);
    }

    /** The most used search terms of all users, from the cloud server; none when it cannot be reached. */
    public Map<String, Integer> getInternetSearchTerms(int max) {
        try {
            return ServiceFactory.getInstance().getCloudAccountMgmtClient().getSearchTerms(max);
        } catch (DraleviaServiceException e) {
            // Callers get an empty map, never null.
            return new LinkedHashMap<String, Integer>();
        }
    }

    public String getMyFriendsSessionUrl(String sessionId) {
        // The session id is appended as given. A null id gives the text "session=null".
        return getSocialAppUrl() + "?session=" + sessionId;
    }

    public String getPinterestAuthenticationToken(CloudAccount account) {
        String key = key(TOKEN, account);
        return key == null ? null : AppValues.get(key);
    }

    public String getSocialAppUrl() {
        return urlProvider.getFullServiceUrl("/social");
    }

    public boolean hasUserSeenPinterestWizard(CloudAccount account) {
        String key = key(WIZARD, account);
        // Only the exact text "true" counts as seen.
        return key != null && "true".equals(AppValues.get(key));
    }

    public boolean isPinterestEnabled() {
        String token = getPinterestAuthenticationToken(ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
        // An empty token counts the same as no token.
        return token != null && !token.isEmpty();
    }

    /** Has the cloud server send the e-mail; when it cannot be reached, nothing is sent. */
    public void sendEmail(String to, String subject, String body) {
        try {
            ServiceFactory.getInstance().getCloudAccountMgmtClient().sendEmail(to, subject, body);
        } catch (DraleviaServiceException e) {
            // not sent
        }
    }

    public void setPinterestAuthenticationToken(CloudAccount account, String token) {
        String key = key(TOKEN, account);
        if (key != null) {
            AppValues.set(key, token);
        }
    }

    public void userSeenPinterestWizard(CloudAccount account, boolean seen) {
        String key = key(WIZARD, account);
        if (key != null) {
            AppValues.set(key, Boolean.toString(seen));
        }
    }
}
