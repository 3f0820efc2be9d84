package com.taldelin.dralevia.sync.client;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.util.UrlProvider;
import com.taldelin.dralevia.sync.model.CloudAccount;

/**
 * The client of the cloud account service (paths below {@code <cloud url>/cloud/account/}).
 * <p>
 * A password never leaves this computer: the server keeps a random salt per account and the hex
 * SHA-256 of salt + password ({@link #saltedHash}). A new account gets its salt here; a login first
 * asks the server for the account's salt, then sends the salted hash, which the server compares with
 * the hash it stored. The server answers a wrong hash with
 * {@link AccountServiceResponseKey#AUTHENTICATION_TOKEN_MISMATCH} ({@link IncorrectPasswordException}),
 * an account not yet activated from its e-mail with
 * {@link AccountServiceResponseKey#AUTHENTICATION_ACCOUNT_INACTIVE} ({@link AccountInactiveException}),
 * an unknown address with {@link AccountServiceResponseKey#ACCOUNT_NOT_FOUND_FOR_EMAIL}
 * ({@link AccountNotFoundException}). A successful login answers the account and a session token
 * for the sync calls.
 */
public class CloudAccountMgmtClient {

    /**
     * Every call goes through this one exchange. Answers other than 200 arrive as exceptions,
     * never as JsonObjects.
     */
    private final CloudHttp http;

    public CloudAccountMgmtClient(UrlProvider urlProvider) {
        this.http = new CloudHttp(urlProvider);
    }

    /** A new random salt, 16 bytes as hex. */
    public static String newSalt() {
        // 16 bytes give 32 hex characters.
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        return hex(b);
    }

    /** The hex SHA-256 of salt + password, as the server stores and compares it. */
    public static String saltedHash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Salt first, then password, each as UTF-8, with no separator; null counts as empty.
            // The order has to match how the server built its stored hash, or every login
            // mismatches.
            md.update((salt == null ? "" : salt).getBytes(StandardCharsets.UTF_8));
            md.update((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            return hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            // Two lowercase digits per byte, high nibble first: 0x0f gives "0f" and -1 gives "ff".
            // A SHA-256 digest gives 64 characters.
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }

    private static JsonObject request(String email) {
        JsonObject o = new JsonObject();
        if (email != null) {
            o.addProperty("email", email.trim());
        }
        return o;
    }

    /** The salt the server keeps for the account of {@code email}. */
    public String getSalt(String email) throws DraleviaServiceException {
        // Null when the answer has no salt.
        return CloudHttp.string(http.post("account/salt", request(email), null), "salt");
    }

    /**
     * Registers a new account for the e-mail address, name and phone number of {@code account} with
     * the password {@code account.getPasswordPlainText()}, from the device {@code deviceId}. The
     * account starts inactive; the server sends the activation e-mail. Answers the account as the
     * server stored it (with its id); the salt and hash are set on {@code account}.
     */
    public JsonObject createAccount(CloudAccount account, String deviceId) throws DraleviaServiceException {
        // Each new account gets a fresh salt. The plain password is hashed here and never sent.
        String salt = newSalt();
        String hash = saltedHash(salt, account.getPasswordPlainText());
        JsonObject o = request(account.getEmailAddress());
        o.addProperty("salt", salt);
        o.addProperty("passwordSaltedHash", hash);
        o.addProperty("firstName", account.getFirstName());
        o.addProperty("middleName", account.getMiddleName());
        o.addProperty("lastName", account.getLastName());
        o.addProperty("phoneNumber", account.getPhoneNumber());
        o.addProperty("deviceId", deviceId);
        JsonObject answer = http.post("account/create", o, null);
        // Set only after the server accepted the account. When post throws, the account is left
        // unchanged.
        account.setPasswordSaltedHash(hash);
        return answer;
    }

    /** Logs in with the salted hash from the device; answers the account and its session "token". */
    public JsonObject login(String email, String passwordSaltedHash, String deviceId) throws DraleviaServiceException {
        JsonObject o = request(email);
        o.addProperty("passwordSaltedHash", passwordSaltedHash);
        o.addProperty("deviceId", deviceId);
        return http.post("account/login", o, null);
    }

    /** What the server knows of the account and the device. */
    public CloudAccountConfiguration getConfiguration(String email, String deviceId) throws DraleviaServiceException {
        JsonObject o = request(email);
        o.addProperty("deviceId", deviceId);
        JsonObject a = http.post("account/configuration", o, null);
        // Flags missing from the answer read as false.
        return new CloudAccountConfiguration(CloudHttp.flag(a, "accountExists"), CloudHttp.flag(a, "active"),
                CloudHttp.flag(a, "deviceExists"), CloudHttp.flag(a, "deviceInitialized"));
    }

    /** Tells the server that the device finished its first sync of the account. */
    public void deviceInitialized(String token, String deviceId) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", deviceId);
        http.post("account/device-initialized", o, token);
    }

    /** Asks the server to send the activation e-mail of the account again. */
    public void resendActivation(String email) throws DraleviaServiceException {
        http.post("account/resend-activation", request(email), null);
    }

    /** Asks the server to send the e-mail with the link to change the password. */
    public AccountServiceResponseKey sendPasswordChangeNotice(String email) {
        try {
            JsonObject a = http.post("account/password-notice", request(email), null);
            // An unknown or missing key yields null.
            return AccountServiceResponseKey.fromString(CloudHttp.string(a, "key"));
        } catch (AccountNotFoundException e) {
            return AccountServiceResponseKey.ACCOUNT_NOT_FOUND_FOR_EMAIL;
        } catch (DraleviaServiceException e) {
            return AccountServiceResponseKey.CHANGE_PASSWORD_EMAIL_SEND_ERROR;
        }
    }

    /** Sends the name and phone number of the account (and the avatar address, when not null). */
    public JsonObject updateAccount(String token, CloudAccount account, String avatarUrl) throws DraleviaServiceException {
        JsonObject o = request(account.getEmailAddress());
        o.addProperty("firstName", account.getFirstName());
        o.addProperty("middleName", account.getMiddleName());
        o.addProperty("lastName", account.getLastName());
        o.addProperty("phoneNumber", account.getPhoneNumber());
        // A null avatar leaves the field out of the request.
        if (avatarUrl != null) {
            o.addProperty("avatarUrl", avatarUrl);
        }
        return http.post("account/update", o, token);
    }

    /** The account of the session as the server has it: its name and phone number. */
    public JsonObject getAccount(String token) throws DraleviaServiceException {
        return http.post("account/profile", new JsonObject(), token);
    }

    /** Changes the e-mail address of the account; the salted hash proves the password. */
    public void updateEmail(String accountId, String passwordSaltedHash, String newEmail) throws DraleviaServiceException {
        JsonObject o = request(newEmail);
        o.addProperty("accountId", accountId);
        o.addProperty("passwordSaltedHash", passwordSaltedHash);
        http.post("account/update-email", o, null);
    }

    /** Uploads an image of the account (an avatar); answers the address it is served from. */
    public String uploadImage(String token, String contentType, byte[] data) throws DraleviaServiceException {
        // A null content type is sent as application/octet-stream. The bytes go out as given, not
        // as JSON.
        JsonObject a = http.exchange("account/image", contentType == null ? "application/octet-stream" : contentType, data,
                token);
        return CloudHttp.string(a, "url");
    }

    /** The membership of the account, after checking the password; null when the server refuses. */
    public AccountManagementResult requestInfo(String email, String password) {
        try {
            // Two requests: the salt first, then the hash built with it, as for a login.
            String salt = getSalt(email);
            JsonObject o = request(email);
            o.addProperty("passwordSaltedHash", saltedHash(salt, password));
            return toResult(http.post("account/info", o, null));
        } catch (DraleviaServiceException e) {
            return null;
        }
    }

    /**
     * Missing fields become null, false or 0; a null membership then counts as basic.
     */
    static AccountManagementResult toResult(JsonObject a) {
        return new AccountManagementResult(CloudHttp.string(a, "membership"), CloudHttp.flag(a, "trial"),
                CloudHttp.integer(a, "planDurationMonths"), CloudHttp.string(a, "userName"), CloudHttp.string(a, "avatarUrl"));
    }

    /** Whether no account uses the public user name yet. */
    public boolean isUsernameAvailable(String userName) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("userName", userName);
        return CloudHttp.flag(http.post("account/username-available", o, null), "available");
    }

    /** Sets the public user name of the account; false when another account has it. */
    public boolean updateUserName(String token, String userName) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("userName", userName);
        return CloudHttp.flag(http.post("account/username", o, token), "updated");
    }

    /** The credits of the kind ("cookbook", "theme") the account has left. */
    public int getCredits(String token, String kind) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        return CloudHttp.integer(http.post("account/credits", o, token), "credits");
    }

    /** Uses one credit of the kind for the named product; refused when none is left. */
    public void redeemCredit(String token, String kind, String productUuid, String name) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        o.addProperty("productUuid", productUuid);
        o.addProperty("name", name);
        http.post("account/redeem", o, token);
    }

    /** Records a cookbook bought by the member. */
    public void recordPurchase(String token, String productUuid, String name, double price) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("productUuid", productUuid);
        o.addProperty("name", name);
        o.addProperty("price", price);
        http.post("account/purchase", o, token);
    }

    /** Logs a usage event of this computer on the server. */
    public void logUsage(JsonObject event) throws DraleviaServiceException {
        http.post("usage/log", event, null);
    }

    /** Has the server send an e-mail. */
    public void sendEmail(String to, String subject, String body) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("to", to);
        o.addProperty("subject", subject);
        o.addProperty("body", body);
        http.post("mail/send", o, null);
    }

    /** The most used internet search terms of all users with their counts, most used first. */
    public Map<String, Integer> getSearchTerms(int max) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("max", max);
        Map<String, Integer> terms = new LinkedHashMap<String, Integer>();
        // A missing or non-array terms field gives an empty map.
        JsonElement list = http.post("search/terms", o, null).get("terms");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                // The map keeps the server's order. A repeated term overwrites the count but keeps
                // its first position, and a missing count reads as 0.
                terms.put(CloudHttp.string(t, "term"), Integer.valueOf(CloudHttp.integer(t, "count")));
            }
        }
        return terms;
    }
}
