package com.taldelin.dralevia.core.service;

import java.sql.SQLException;
import java.util.List;

import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.sync.client.AccountServiceResponseKey;
import com.taldelin.dralevia.sync.client.CloudAccountConfiguration;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.sync.model.SyncContext;

/**
 * Cloud accounts stored on this computer, the sync lease, and the calls to the cloud sync server
 * (address: {@code ServiceFactory.getCloudServiceUrlProvider()}). When the server cannot be reached
 * the server calls answer "not connected" (not activated, no credits, a failed sync result) and
 * change nothing.
 */
public interface SyncService {

    void addDownSyncProgressListener(DownSyncProgressListener listener);

    void addSyncLeaseActivityListener(SyncLeaseActivityListener listener);

    /**
     * Registers a new cloud account (e-mail address, name, password of {@code account}) and stores
     * it here as the current account; it must be activated from the e-mail the server sends.
     */
    CloudAccount createAccount(CloudAccount account) throws DraleviaServiceException;

    void deleteAllCloudAccounts();

    void deleteCloudAccount(CloudAccount account);

    /** Deletes the local database files of the workspace (run after shutdown). */
    void deleteDatabase();

    /** Deletes all cookbooks, recipes, categories and menus from the database. */
    void deleteDatastoreContent();

    /** Deletes the chapters that mirror Pinterest boards and their recipes. */
    void deletePinterestBoardsContent();

    boolean deviceExists(CloudAccount account);

    CloudAccount findActiveCloudAccount();

    CloudAccount findCloudAccount(String emailAddress);

    List<CloudAccount> findCloudAccounts();

    /**
     * The delays and period the background sync timers run with.
     */
    SyncConfiguration getClientConfiguration();

    /** What the cloud server knows of the account and this computer. */
    CloudAccountConfiguration getCloudAccountConfiguration(CloudAccount account) throws DraleviaServiceException;

    CloudAccount getCloudAccountName(CloudAccount account);

    /**
     * Without a server connection this reads as no credits too.
     */
    int getCookbookCredits(String accountId);

    int getEmailLastVerifyDate(CloudAccount account);

    String getPhoneNumber(CloudAccount account);

    boolean hasBeenPromptedForPhoneNumber(CloudAccount account);

    /**
     * NOT_CONNECTED and FAILED both make isSuccess() false; read getStatus() to tell them apart.
     */
    SyncResult incrementalSync(SyncContext context);

    /**
     * False also when the server can't be reached, so false alone does not prove the account is
     * inactive.
     */
    boolean isAccountActivated(String emailAddress);

    boolean isAccountComplete(CloudAccount account);

    CloudAccount login(String emailAddress, String password, boolean autoSync) throws DraleviaServiceException;

    void mediaBackgroundDownSync(SyncContext context);

    void mediaBackgroundUpSync(SyncContext context);

    void memberCookbookPurchase(String accountId, String productUuid, String cookBookName, double price);

    void redeemCookbookCredits(String accountId, String productUuid, String cookBookName);

    void redeemThemeCredits(String accountId, String themeName);

    /**
     * Invalidates the lease; release it in a finally block, since requestSyncLease gives every
     * other sync null until this runs.
     */
    void releaseSyncLease(SyncLease lease);

    /** Asks the cloud server to send the activation e-mail again; false when it did not. */
    boolean resendActivationNotice(String emailAddress);

    void removeCloudAccount(CloudAccount account);

    void removeDownSyncProgressListener(DownSyncProgressListener listener);

    void removeSyncLeaseActivityListener(SyncLeaseActivityListener listener);

    /** Returns a lease when no other sync holds one, else null. */
    SyncLease requestSyncLease();

    AccountServiceResponseKey sendPwordChangeNotice(String emailAddress);

    void setHasBeenPromptedForPhoneNumber(CloudAccount account, boolean prompted);

    CloudAccount storeCloudAccount(CloudAccount account);

    void syncShoppingList(ShoppingList shoppingList);

    /**
     * The shopping list with this title that another device of the account synced, taken out of
     * what this computer received (null if none came since it was last taken).
     */
    ShoppingList takeShoppingList(String title);

    void updateAccount(CloudAccount account) throws DraleviaServiceException;

    void updateAccount(CloudAccount account, String avatarUrl);

    /**
     * Takes the salted hash of the password, whereas login takes the password itself.
     */
    void updateEmail(String accountId, String passwordSaltedHash, String newEmail) throws DraleviaServiceException;

    void updateEmailLastVerifyDate(CloudAccount account);

    /**
     * Fails with SQLException rather than DraleviaServiceException.
     */
    boolean updatePassword(CloudAccount account) throws SQLException;

    String uploadImage(CloudAccount account, String contentType, byte[] data);
}
