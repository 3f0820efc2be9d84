package com.taldelin.dralevia.core.service.impl;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldelin.dralevia.core.model.Model;

import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.service.DownSyncProgressListener;
import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncConfiguration;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncLeaseActivityListener;
import com.taldelin.dralevia.core.service.SyncResult;
import com.taldelin.dralevia.core.service.SyncResultStatus;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.sync.SyncDirection;
import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.sync.client.AccountNotFoundException;
import com.taldelin.dralevia.sync.client.AccountServiceResponseKey;
import com.taldelin.dralevia.sync.client.CloudAccountConfiguration;
import com.taldelin.dralevia.sync.client.CloudAccountMgmtClient;
import com.taldelin.dralevia.sync.client.CloudSyncClient;
import com.taldelin.dralevia.sync.client.InvalidAccountSaltException;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.sync.model.SyncContext;

/**
 * {@link SyncService}: the cloud accounts stored on this computer (CLOUD_ACCOUNT table, with the
 * password as typed for the background logins and the salt and salted hash the server checks),
 * the sync lease and its listeners, the local data operations (deleting the datastore content, the
 * Pinterest board chapters, the database files), and the calls to the cloud server at the address
 * of {@link com.taldelin.dralevia.core.service.ServiceFactory#getCloudServiceUrlProvider()}:
 * account management through {@link CloudAccountMgmtClient}, the record sync through
 * {@link CloudSyncClient} with the local bookkeeping of {@link CloudSync}.
 * <p>
 * A login asks the server for the account's salt first: a salt different from the one stored here
 * means the password was reset elsewhere ({@link InvalidAccountSaltException}); then the salted
 * hash is checked by the server. This computer is one device of the account (a random id kept as
 * APP_VALUE {@value #DEVICE_ID}). The session token of a login is kept in memory; sync calls log
 * in with the stored password when there is none.
 * <p>
 * When the server cannot be reached, server calls fail with the key {@value #NOT_CONNECTED} or end
 * with {@link SyncResultStatus#NOT_CONNECTED}, and questions answer "no".
 */
public class DefaultSyncService extends JdbcSupport implements SyncService {

    /** Key of the errors when the cloud server cannot be reached. */
    public static final String NOT_CONNECTED = "not.connected";

    private static final String NOT_CONNECTED_MESSAGE = "Not connected to the cloud service.";

    /** APP_VALUE holding the device id of this computer. */
    static final String DEVICE_ID = "sync.device.id";

    /**
     * Session tokens keyed by the trimmed address. They are held only in memory, so after a
     * restart the first call logs in again.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    /**
     * Copy-on-write lists let a listener add or remove listeners while a notification loop is
     * iterating.
     */
    private final List<DownSyncProgressListener> downSyncListeners = new CopyOnWriteArrayList<DownSyncProgressListener>();
    private final List<SyncLeaseActivityListener> leaseListeners = new CopyOnWriteArrayList<SyncLeaseActivityListener>();
    private SyncLease currentLease;

    private static final RowMapper<CloudAccount> ACCOUNT = new RowMapper<CloudAccount>() {
        public CloudAccount map(ResultSet rs) throws SQLException {
            CloudAccount a = new CloudAccount();
            a.setEmailAddress(rs.getString("EMAIL_ADDRESS"));
            a.setAccountId(rs.getString("ACCOUNT_ID"));
            a.setFirstName(rs.getString("FIRST_NAME"));
            a.setMiddleName(rs.getString("MIDDLE_NAME"));
            a.setLastName(rs.getString("LAST_NAME"));
            a.setPhoneNumber(rs.getString("PHONE_NUMBER"));
            a.setAutoSync(getFlag(rs, "AUTO_SYNC"));
            a.setCurrentDefault(getFlag(rs, "CURRENT_DEFAULT"));
            a.setPasswordPlainText(rs.getString("PASSWORD"));
            // PASSWORD_SALT is not mapped here; it is read and written only through salt and
            // setSalt.
            a.setPasswordSaltedHash(rs.getString("PASSWORD_HASH"));
            a.setOriginatingDevice(getFlag(rs, "ORIGINATING_DEVICE"));
            a.setLastSyncTimestamp(rs.getTimestamp("LAST_SYNC"));
            return a;
        }
    };

    // ---- listeners and lease

    public void addDownSyncProgressListener(DownSyncProgressListener listener) {
        // Null listeners are ignored, and a listener already registered is not added twice.
        if (listener != null && !downSyncListeners.contains(listener)) {
            downSyncListeners.add(listener);
        }
    }

    public void removeDownSyncProgressListener(DownSyncProgressListener listener) {
        downSyncListeners.remove(listener);
    }

    public void addSyncLeaseActivityListener(SyncLeaseActivityListener listener) {
        if (listener != null && !leaseListeners.contains(listener)) {
            leaseListeners.add(listener);
        }
    }

    public void removeSyncLeaseActivityListener(SyncLeaseActivityListener listener) {
        leaseListeners.remove(listener);
    }

    public SyncLease requestSyncLease() {
        SyncLease lease;
        synchronized (this) {
            if (currentLease != null && currentLease.isValid()) {
                // Returns null while another valid lease exists, so at most one sync holds a lease
                // at a time.
                return null;
            }
            lease = new SyncLease();
            currentLease = lease;
        }
        // Listeners are told outside the monitor, so a listener may call back into the service
        // without waiting on it.
        for (SyncLeaseActivityListener l : leaseListeners) {
            l.onLeaseObtained();
        }
        return lease;
    }

    public void releaseSyncLease(SyncLease lease) {
        if (lease == null) {
            return;
        }
        synchronized (this) {
            // A lease that is no longer current is ignored, so each release notifies the listeners
            // only once.
            if (lease != currentLease) {
                return;
            }
            lease.invalidate();
            currentLease = null;
        }
        for (SyncLeaseActivityListener l : leaseListeners) {
            l.onLeaseReleased(lease);
        }
    }

    public SyncConfiguration getClientConfiguration() {
        return new SyncConfiguration(Timespan.ONE_MINUTE, Timespan.TWENTY_MINUTES, Timespan.TWO_MINUTES);
    }

    // ---- accounts stored on this computer

    public List<CloudAccount> findCloudAccounts() {
        return query("SELECT * FROM CLOUD_ACCOUNT ORDER BY EMAIL_ADDRESS", ACCOUNT);
    }

    public CloudAccount findCloudAccount(String emailAddress) {
        if (emailAddress == null) {
            return null;
        }
        return queryOne("SELECT * FROM CLOUD_ACCOUNT WHERE EMAIL_ADDRESS = ?", ACCOUNT, emailAddress.trim());
    }

    public CloudAccount findActiveCloudAccount() {
        // If several rows are flagged, the first by address is returned.
        return queryOne("SELECT * FROM CLOUD_ACCOUNT WHERE CURRENT_DEFAULT = 1 ORDER BY EMAIL_ADDRESS", ACCOUNT);
    }

    public CloudAccount storeCloudAccount(CloudAccount account) {
        if (account == null || account.getEmailAddress() == null) {
            return account;
        }
        synchronized (Datastore.LOCK) {
            // Clearing every flag before writing this row leaves at most one current default. Both
            // steps run under Datastore.LOCK.
            if (account.isCurrentDefault()) {
                update("UPDATE CLOUD_ACCOUNT SET CURRENT_DEFAULT = 0");
            }
            Object[] values = { account.getAccountId(), account.getFirstName(), account.getMiddleName(), account.getLastName(),
                    account.getPhoneNumber(), Boolean.valueOf(account.isAutoSync()), Boolean.valueOf(account.isCurrentDefault()),
                    account.getPasswordPlainText(), account.getPasswordSaltedHash(),
                    Boolean.valueOf(account.isOriginatingDevice()), timestamp(account.getLastSyncTimestamp()),
                    account.getEmailAddress().trim() };
            // An update that touches no row means the address is new, so the same values are
            // inserted. EMAIL_ADDRESS is last in both statements, matching the end of the values
            // array. The salt is not written here.
            if (update("UPDATE CLOUD_ACCOUNT SET ACCOUNT_ID = ?, FIRST_NAME = ?, MIDDLE_NAME = ?, LAST_NAME = ?, PHONE_NUMBER = ?,"
                    + " AUTO_SYNC = ?, CURRENT_DEFAULT = ?, PASSWORD = ?, PASSWORD_HASH = ?, ORIGINATING_DEVICE = ?, LAST_SYNC = ?"
                    + " WHERE EMAIL_ADDRESS = ?", values) == 0) {
                update("INSERT INTO CLOUD_ACCOUNT (ACCOUNT_ID, FIRST_NAME, MIDDLE_NAME, LAST_NAME, PHONE_NUMBER, AUTO_SYNC,"
                        + " CURRENT_DEFAULT, PASSWORD, PASSWORD_HASH, ORIGINATING_DEVICE, LAST_SYNC, EMAIL_ADDRESS)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
            }
        }
        return account;
    }

    private static Timestamp timestamp(Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }

    private static String salt(String emailAddress) {
        return queryOne("SELECT PASSWORD_SALT FROM CLOUD_ACCOUNT WHERE EMAIL_ADDRESS = ?", STRING, emailAddress.trim());
    }

    private static void setSalt(String emailAddress, String salt) {
        update("UPDATE CLOUD_ACCOUNT SET PASSWORD_SALT = ? WHERE EMAIL_ADDRESS = ?", salt, emailAddress.trim());
    }

    public void removeCloudAccount(CloudAccount account) {
        deleteCloudAccount(account);
    }

    public void deleteCloudAccount(CloudAccount account) {
        if (account != null && account.getEmailAddress() != null) {
            update("DELETE FROM CLOUD_ACCOUNT WHERE EMAIL_ADDRESS = ?", account.getEmailAddress().trim());
        }
    }

    public void deleteAllCloudAccounts() {
        update("DELETE FROM CLOUD_ACCOUNT");
    }

    /** The account with its name and phone number as the cloud server has them (stored here too). */
    public CloudAccount getCloudAccountName(CloudAccount account) {
        // A stored account is refreshed from the server and saved again. On a server error it is
        // returned as stored here, and an account not stored here is returned unchanged.
        CloudAccount stored = account == null ? null : findCloudAccount(account.getEmailAddress());
        if (stored != null) {
            try {
                fill(stored, accountClient().getAccount(token(stored)));
                storeCloudAccount(stored);
            } catch (DraleviaServiceException e) {
                // the server cannot be reached: the copy kept here
            }
        }
        return stored != null ? stored : account;
    }

    public String getPhoneNumber(CloudAccount account) {
        CloudAccount a = getCloudAccountName(account);
        return a != null ? a.getPhoneNumber() : null;
    }

    public boolean hasBeenPromptedForPhoneNumber(CloudAccount account) {
        return account != null && queryLong("SELECT PROMPTED_PHONE FROM CLOUD_ACCOUNT WHERE EMAIL_ADDRESS = ?",
                account.getEmailAddress()) != 0;
    }

    public void setHasBeenPromptedForPhoneNumber(CloudAccount account, boolean prompted) {
        if (account != null) {
            update("UPDATE CLOUD_ACCOUNT SET PROMPTED_PHONE = ? WHERE EMAIL_ADDRESS = ?", Boolean.valueOf(prompted),
                    account.getEmailAddress());
        }
    }

    private static int today() {
        // Whole days since the epoch, counted in UTC.
        return (int) (System.currentTimeMillis() / Timespan.ONE_DAY.milliseconds());
    }

    /** Days since the e-mail address was last verified (counted from the first check). */
    public int getEmailLastVerifyDate(CloudAccount account) {
        if (account == null) {
            return 0;
        }
        long day = queryLong("SELECT EMAIL_VERIFY_DATE FROM CLOUD_ACCOUNT WHERE EMAIL_ADDRESS = ?", account.getEmailAddress());
        // 0 means never checked: today is stored and 0 is returned, so the count starts at the
        // first check. today() is never 0 again.
        if (day == 0) {
            updateEmailLastVerifyDate(account);
            return 0;
        }
        return today() - (int) day;
    }

    public void updateEmailLastVerifyDate(CloudAccount account) {
        if (account != null) {
            update("UPDATE CLOUD_ACCOUNT SET EMAIL_VERIFY_DATE = ? WHERE EMAIL_ADDRESS = ?", Integer.valueOf(today()),
                    account.getEmailAddress());
        }
    }

    public boolean isAccountComplete(CloudAccount account) {
        CloudAccount a = getCloudAccountName(account);
        return a != null && notBlank(a.getFirstName()) && notBlank(a.getLastName());
    }

    private static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** Stores the account here and sends its name and phone number to the cloud server. */
    public void updateAccount(CloudAccount account) throws DraleviaServiceException {
        // Stored before the server call, so the local copy is kept even when the call throws.
        storeCloudAccount(account);
        accountClient().updateAccount(token(account), account, null);
    }

    /**
     * Stores the account here and sends its name, phone number and avatar address to the cloud
     * server; when the server cannot be reached it gets them with the next update.
     */
    public void updateAccount(CloudAccount account, String avatarUrl) {
        storeCloudAccount(account);
        try {
            accountClient().updateAccount(token(account), account, avatarUrl == null || avatarUrl.isEmpty() ? null : avatarUrl);
        } catch (DraleviaServiceException e) {
            // kept here; sent again with the next update
        }
    }

    // ---- local data

    /** Deletes the database files of the workspace; the connection is closed first. */
    public void deleteDatabase() {
        // The connection is shut down first so the database releases its files. The next
        // getConnection finds no DESCRIPTOR table and builds a new database.
        Datastore.close();
        File[] files = new File(Datastore.getWorkspacePath(), "data").listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Deletes only the files of the database named dvodb; other files in the data folder
            // stay.
            if (f.getName().startsWith("dvodb.")) {
                f.delete();
            }
        }
    }

    public void deleteDatastoreContent() {
        // The sync bookkeeping is cleared along with the rows, so the next sync does not treat the
        // deleted records as known. Deleting DESCRIPTOR rows cascades to DESCRIPTOR_STATE and
        // RECIPE_VIEW.
        CloudSync.forget();
        update("DELETE FROM MEDIA");
        update("DELETE FROM DESCRIPTOR");
        update("DELETE FROM LABEL");
    }

    public void deletePinterestBoardsContent() {
        // Only chapters with an external id are deleted, one by one through DescriptorStore.
        for (Long id : queryIds("SELECT D.ID FROM DESCRIPTOR D, DESCRIPTOR_STATE S WHERE S.ID = D.ID AND D.TYPE = "
                + Descriptors.CHAPTER + " AND S.EXTERNAL_ID IS NOT NULL")) {
            DescriptorStore.delete(id);
        }
    }

    /** Maintenance commands run at start-up when the workspace asks for a clean sync state. */
    public AdminCommands getAdminCommands() {
        return new AdminCommands();
    }

    /** Maintenance of the local sync state. */
    public final class AdminCommands {

        /** Deletes the cloud accounts stored on this computer. */
        public void deleteAccounts() {
            deleteAllCloudAccounts();
        }

        /**
         * Forgets what was synced (the next sync sends everything and fetches everything) and ends
         * the sync lease held by an interrupted sync.
         */
        public void deleteSyncEvents() {
            CloudSync.forget();
            SyncLease lease;
            // The lease is read under the service monitor, which releaseSyncLease takes again.
            // When there is no lease, the release does nothing.
            synchronized (DefaultSyncService.this) {
                lease = currentLease;
            }
            releaseSyncLease(lease);
        }
    }

    // ---- calls to the cloud server

    private CloudAccountMgmtClient accountClient() {
        return ServiceFactory.getInstance().getCloudAccountMgmtClient();
    }

    private CloudSyncClient syncClient() {
        return new CloudSyncClient(ServiceFactory.getInstance().getCloudServiceUrlProvider());
    }

    /** The id of this computer as a device of the cloud accounts. */
    static String deviceId() {
        // Under LOCK, so two threads cannot both find no id and store different ones. After the
        // first call the id never changes.
        synchronized (Datastore.LOCK) {
            String id = AppValues.get(DEVICE_ID);
            if (id == null) {
                id = UUID.randomUUID().toString();
                AppValues.set(DEVICE_ID, id);
            }
            return id;
        }
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        // A missing member and a JSON null both read as null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The session token of the account, logging in with the stored password when there is none. */
    String token(CloudAccount account) throws DraleviaServiceException {
        if (account == null || account.getEmailAddress() == null) {
            throw new AccountNotFoundException(null);
        }
        String email = account.getEmailAddress().trim();
        String token = tokens.get(email);
        if (token == null) {
            CloudAccount stored = findCloudAccount(email);
            // A password on the given account wins over the stored one. The auto-sync flag comes
            // from the stored row when there is one.
            String password = account.getPasswordPlainText() != null ? account.getPasswordPlainText()
                    : stored == null ? null : stored.getPasswordPlainText();
            login(email, password, stored != null ? stored.isAutoSync().booleanValue() : account.isAutoSync().booleanValue());
            token = tokens.get(email);
        }
        return token;
    }

    /** The session token of the stored account with this id. */
    private String tokenOfAccountId(String accountId) throws DraleviaServiceException {
        // An unknown or null account id reaches token as null and fails with
        // AccountNotFoundException.
        CloudAccount account = accountId == null ? null
                : queryOne("SELECT * FROM CLOUD_ACCOUNT WHERE ACCOUNT_ID = ?", ACCOUNT, accountId);
        return token(account);
    }

    /** The session token of the active account (see {@link #token(CloudAccount)}), null when none. */
    public String getSessionToken(CloudAccount account) {
        try {
            return token(account);
        } catch (DraleviaServiceException e) {
            return null;
        }
    }

    private static void fill(CloudAccount account, JsonObject a) {
        account.setAccountId(string(a, "accountId"));
        account.setFirstName(string(a, "firstName"));
        account.setMiddleName(string(a, "middleName"));
        account.setLastName(string(a, "lastName"));
        account.setPhoneNumber(string(a, "phoneNumber"));
    }

    /**
     * Logs in: checks the salt stored here against the server's, then the salted hash of the
     * password; stores the account as the current one (with the password for the background
     * logins) and keeps the session token.
     */
    public CloudAccount login(String emailAddress, String password, boolean autoSync) throws DraleviaServiceException {
        if (emailAddress == null || emailAddress.trim().isEmpty()) {
            throw new AccountNotFoundException(null);
        }
        String email = emailAddress.trim();
        CloudAccountMgmtClient client = accountClient();
        String salt = client.getSalt(email);
        CloudAccount stored = findCloudAccount(email);
        // A missing stored salt (a new account here, or one cleared by updatePassword) skips the
        // check and accepts the server's salt.
        String storedSalt = stored == null ? null : salt(email);
        if (storedSalt != null && !storedSalt.equals(salt)) {
            // The old token is dropped, so no later call uses the session from before the reset.
            tokens.remove(email);
            throw new InvalidAccountSaltException(null);
        }
        // The hash is built from the server's salt, which matches the stored one whenever there is
        // one.
        String hash = CloudAccountMgmtClient.saltedHash(salt, password);
        JsonObject a = client.login(email, hash, deviceId());
        CloudAccount account = stored != null ? stored : new CloudAccount();
        account.setEmailAddress(email);
        fill(account, a);
        account.setPasswordPlainText(password);
        account.setPasswordSaltedHash(hash);
        account.setAutoSync(autoSync);
        account.setOriginatingDevice(flag(a, "originatingDevice"));
        account.setCurrentDefault(true);
        storeCloudAccount(account);
        // storeCloudAccount does not write the salt, so it is set after the row surely exists.
        setSalt(email, salt);
        tokens.put(email, string(a, "token"));
        return account;
    }

    /** Registers the account with the cloud server (inactive until activated) and stores it here. */
    public CloudAccount createAccount(CloudAccount account) throws DraleviaServiceException {
        if (account == null || account.getEmailAddress() == null) {
            throw new AccountNotFoundException(null);
        }
        account.setEmailAddress(account.getEmailAddress().trim());
        JsonObject a = accountClient().createAccount(account, deviceId());
        fill(account, a);
        // The account is created from this computer, so this computer is its originating device.
        account.setOriginatingDevice(true);
        account.setCurrentDefault(true);
        storeCloudAccount(account);
        // The server's salt is stored here, so the next login can compare against it.
        setSalt(account.getEmailAddress(), string(a, "salt"));
        return account;
    }

    public boolean resendActivationNotice(String emailAddress) {
        try {
            accountClient().resendActivation(emailAddress);
            return true;
        } catch (DraleviaServiceException e) {
            return false;
        }
    }

    /** Changes the address on the cloud server, then here. */
    public void updateEmail(String accountId, String passwordSaltedHash, String newEmail) throws DraleviaServiceException {
        accountClient().updateEmail(accountId, passwordSaltedHash, newEmail);
        CloudAccount account = queryOne("SELECT * FROM CLOUD_ACCOUNT WHERE ACCOUNT_ID = ?", ACCOUNT, accountId);
        if (account != null) {
            // The token is keyed by the old address, so it is dropped before the row's address
            // changes.
            tokens.remove(account.getEmailAddress());
            update("UPDATE CLOUD_ACCOUNT SET EMAIL_ADDRESS = ? WHERE ACCOUNT_ID = ?", newEmail.trim(), accountId);
        }
    }

    /**
     * Takes the password of {@code account} (changed on the cloud server, e.g. after a reset
     * e-mail): forgets the salt stored here and logs in with it; true when the login succeeded.
     */
    public boolean updatePassword(CloudAccount account) throws SQLException {
        if (account == null || account.getEmailAddress() == null) {
            return false;
        }
        String email = account.getEmailAddress().trim();
        tokens.remove(email);
        // Clearing the salt lets the login accept the server's new salt instead of failing with
        // InvalidAccountSaltException.
        setSalt(email, null);
        try {
            login(email, account.getPasswordPlainText(), account.isAutoSync().booleanValue());
            return true;
        } catch (DraleviaServiceException e) {
            return false;
        }
    }

    public AccountServiceResponseKey sendPwordChangeNotice(String emailAddress) {
        return accountClient().sendPasswordChangeNotice(emailAddress);
    }

    /**
     * What the cloud server knows of the account and this computer. When the server cannot be
     * reached: what this computer knows (the stored account exists, this computer is its device,
     * set up once it synced; not known to be activated), so that a stored account is not taken
     * for one the server does not have.
     */
    public CloudAccountConfiguration getCloudAccountConfiguration(CloudAccount account) throws DraleviaServiceException {
        if (account == null || account.getEmailAddress() == null) {
            throw new AccountNotFoundException(null);
        }
        try {
            return accountClient().getConfiguration(account.getEmailAddress(), deviceId());
        } catch (DraleviaServiceException e) {
            CloudAccount stored = findCloudAccount(account.getEmailAddress());
            // Only an unreachable server with an account stored here falls back to the local
            // answer. Any other error, or an unknown account, is thrown.
            if (!NOT_CONNECTED.equals(e.key()) || stored == null) {
                throw e;
            }
            return new CloudAccountConfiguration(true, false, true, stored.getLastSyncTimestamp() != null);
        }
    }

    /** Whether the cloud server knows this computer as a device of the account. */
    public boolean deviceExists(CloudAccount account) {
        if (account == null || account.getEmailAddress() == null) {
            return false;
        }
        try {
            return accountClient().getConfiguration(account.getEmailAddress(), deviceId()).deviceExists();
        } catch (DraleviaServiceException e) {
            return false;
        }
    }

    public boolean isAccountActivated(String emailAddress) {
        if (emailAddress == null || emailAddress.trim().isEmpty()) {
            return false;
        }
        try {
            return accountClient().getConfiguration(emailAddress, deviceId()).isAccountActivated();
        } catch (DraleviaServiceException e) {
            return false;
        }
    }

    public int getCookbookCredits(String accountId) {
        try {
            return accountClient().getCredits(tokenOfAccountId(accountId), "cookbook");
        } catch (DraleviaServiceException e) {
            return 0;
        }
    }

    public void memberCookbookPurchase(String accountId, String productUuid, String cookBookName, double price) {
        try {
            accountClient().recordPurchase(tokenOfAccountId(accountId), productUuid, cookBookName, price);
        } catch (DraleviaServiceException e) {
            // not recorded
        }
    }

    public void redeemCookbookCredits(String accountId, String productUuid, String cookBookName) {
        try {
            accountClient().redeemCredit(tokenOfAccountId(accountId), "cookbook", productUuid, cookBookName);
        } catch (DraleviaServiceException e) {
            // not redeemed
        }
    }

    public void redeemThemeCredits(String accountId, String themeName) {
        try {
            accountClient().redeemCredit(tokenOfAccountId(accountId), "theme", null, themeName);
        } catch (DraleviaServiceException e) {
            // not redeemed
        }
    }

    /** Uploads an image of the account; the address it is served from, or null. */
    public String uploadImage(CloudAccount account, String contentType, byte[] data) {
        try {
            return accountClient().uploadImage(token(account), contentType, data);
        } catch (DraleviaServiceException e) {
            return null;
        }
    }

    // ---- sync

    private static SyncResult failure(DraleviaServiceException e) {
        // Only the NOT_CONNECTED key maps to NOT_CONNECTED; every other server error counts as
        // FAILED.
        return new SyncResult(NOT_CONNECTED.equals(e.key()) ? SyncResultStatus.NOT_CONNECTED
                : SyncResultStatus.FAILED, e.getMessage());
    }

    /**
     * Syncs the descriptors, labels and shopping lists of the context's account in the context's
     * direction: UP sends what changed here since the last sync, DOWN writes what other devices
     * sent since (the first DOWN of an account that never synced here replaces the local recipes),
     * BOTH does UP then DOWN. Runs only while the context's lease is valid.
     */
    public SyncResult incrementalSync(SyncContext context) {
        if (context == null || context.getAccount() == null) {
            return new SyncResult(SyncResultStatus.FAILED, "No cloud account to sync.");
        }
        if (!context.isActive()) {
            return new SyncResult(SyncResultStatus.FAILED, "The sync lease is not valid.");
        }
        // The stored row is preferred because it holds the last sync time and the password used by
        // token.
        CloudAccount account = findCloudAccount(context.getAccount().getEmailAddress());
        if (account == null) {
            account = context.getAccount();
        }
        IProgressMonitor monitor = context.getMonitor();
        SyncDirection direction = context.getSyncDirection();
        int up = 0;
        int down = 0;
        try {
            String token = token(account);
            CloudSync.useAccount(account.getAccountId());
            // The first DOWN of an account clears the local data before anything is written. If
            // the clearing fails, the sync ends with DATABASE_CLEAR_FAILED and nothing is
            // downloaded.
            if (direction == SyncDirection.DOWN && account.getLastSyncTimestamp() == null) {
                monitor.subTask("Clearing the local recipes");
                try {
                    deleteDatastoreContent();
                } catch (RuntimeException e) {
                    return new SyncResult(SyncResultStatus.DATABASE_CLEAR_FAILED, e.getMessage());
                }
            }
            if (direction == SyncDirection.UP || direction == SyncDirection.BOTH) {
                monitor.subTask("Uploading changes");
                up = upload(token, false);
            }
            if (direction == SyncDirection.DOWN || direction == SyncDirection.BOTH) {
                monitor.subTask("Downloading changes");
                down = download(token, false);
            }
            // Read before the timestamp is set, so the server is told the device is initialized
            // only after its first successful sync.
            boolean first = account.getLastSyncTimestamp() == null;
            account.setLastSyncTimestamp(new Date());
            storeCloudAccount(account);
            if (first) {
                accountClient().deviceInitialized(token, deviceId());
            }
        } catch (DraleviaServiceException e) {
            return failure(e);
        } catch (RuntimeException e) {
            return new SyncResult(SyncResultStatus.FAILED, e.getMessage());
        }
        return new SyncResult(SyncResultStatus.SUCCESS, up + " records uploaded, " + down + " records downloaded.");
    }

    private int upload(String token, boolean media) throws DraleviaServiceException {
        List<CloudSync.Change> changes = CloudSync.localChanges(media);
        if (changes.isEmpty()) {
            return 0;
        }
        JsonArray records = new JsonArray();
        for (CloudSync.Change c : changes) {
            records.add(c.record);
        }
        // The sequence is advanced only when the server's new value is exactly the old one plus
        // the records sent. For example, 40 plus 3 sent with 43 back gives 43. A return of 45
        // keeps 40, so the next download still fetches what other devices wrote.
        long before = CloudSync.seq(media);
        long after = syncClient().up(token, deviceId(), records);
        // The changes are marked sent whether or not the sequence moved.
        CloudSync.sent(changes);
        if (after == before + changes.size()) {
            // nothing from other devices came in between: this computer has seen all up to here
            CloudSync.setSeq(media, after);
        }
        return changes.size();
    }

    private int download(String token, boolean media) throws DraleviaServiceException {
        JsonObject answer = syncClient().down(token, CloudSync.seq(media), media);
        JsonElement records = answer.get("records");
        int count = 0;
        if (records != null && records.isJsonArray()) {
            CloudSync.Applied applied = CloudSync.apply(records.getAsJsonArray());
            count = applied.count;
            // the listeners are editors and views: they are told on the UI thread (syncs run on timer and worker threads)
            Display.getDefault().syncExec(() -> {
                for (DownSyncProgressListener l : downSyncListeners) {
                    // For each listener, deletions come first, then additions, then changes.
                    for (Model m : applied.deleted) {
                        l.deleted(m);
                    }
                    for (Model m : applied.added) {
                        l.added(m);
                    }
                    for (Model m : applied.changed) {
                        l.changed(m);
                    }
                }
            });
        }
        // A reply without records can still move the sequence forward.
        if (answer.has("seq")) {
            CloudSync.setSeq(media, answer.get("seq").getAsLong());
        }
        return count;
    }

    /** Downloads the pictures and other media other devices sent since the last media sync. */
    public void mediaBackgroundDownSync(SyncContext context) {
        if (context == null || context.getAccount() == null || !context.isActive()) {
            return;
        }
        try {
            String token = token(context.getAccount());
            CloudSync.useAccount(findCloudAccount(context.getAccount().getEmailAddress()).getAccountId());
            download(token, true);
        } catch (DraleviaServiceException e) {
            // tried again with the next sync
        }
    }

    /** Uploads the pictures and other media changed here since the last media sync. */
    public void mediaBackgroundUpSync(SyncContext context) {
        if (context == null || context.getAccount() == null || !context.isActive()) {
            return;
        }
        try {
            String token = token(context.getAccount());
            CloudSync.useAccount(findCloudAccount(context.getAccount().getEmailAddress()).getAccountId());
            upload(token, true);
        } catch (DraleviaServiceException e) {
            // tried again with the next sync
        }
    }

    /** Sends the shopping list to the active account (for its other devices). */
    public void syncShoppingList(ShoppingList shoppingList) {
        CloudAccount account = findActiveCloudAccount();
        if (shoppingList == null || account == null) {
            return;
        }
        try {
            JsonArray records = new JsonArray();
            records.add(CloudSync.shoppingListRecord(shoppingList));
            // Sent on its own; the sequence of the record sync is not changed.
            syncClient().up(token(account), deviceId(), records);
        } catch (DraleviaServiceException e) {
            // not sent
        }
    }

    public ShoppingList takeShoppingList(String title) {
        return CloudSync.takeShoppingList(title);
    }
}
