package com.taldelin.dralevia.sync.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.util.UrlProvider;

/**
 * The client of the cloud sync service (paths below {@code <cloud url>/cloud/sync/}); every call
 * carries the session token of a login ({@link CloudAccountMgmtClient#login}).
 * <p>
 * The server keeps the synced records of an account, each a JSON object
 * {@code {"uuid", "kind", "deleted", "data"}}, and gives each record it receives the next number of
 * the account's sequence. An up-sync sends changed (or deleted) records; a down-sync asks for the
 * records numbered above the last number this computer has seen, of the data kinds or of the media
 * kind, and answers them with the highest number.
 */
public class CloudSyncClient {

    /** The kind of the records that carry pictures and other media. */
    public static final String MEDIA = "media";

    private final CloudHttp http;

    public CloudSyncClient(UrlProvider urlProvider) {
        this.http = new CloudHttp(urlProvider);
    }

    /** Sends records; answers the sequence number the server reached ("seq"). */
    public long up(String token, String deviceId, JsonArray records) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", deviceId);
        o.add("records", records);
        JsonObject a = http.post("sync/up", o, token);
        // An answer without "seq" gives 0, so callers cannot tell it apart from a sequence that
        // stands at 0.
        return a.has("seq") ? a.get("seq").getAsLong() : 0L;
    }

    /**
     * The records numbered above {@code since}: of the media kind when {@code media}, else of all
     * other kinds. The answer has "records" and "seq".
     */
    public JsonObject down(String token, long since, boolean media) throws DraleviaServiceException {
        JsonObject o = new JsonObject();
        // Exclusive: only records numbered above since come back.
        o.addProperty("since", since);
        // One call fetches either the media records or the other kinds, never both. A full
        // down-sync takes two calls, each with its own since.
        o.addProperty("media", media);
        return http.post("sync/down", o, token);
    }
}
