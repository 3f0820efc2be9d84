/*
 * post turns a JSON request into bytes and hands them to exchange, which opens one connection per
 * call, writes the body, and either returns the answer as a JsonObject or throws. download is a
 * plain GET of a full address. Connection and read failures, and answers other than 200, surface
 * as a DraleviaServiceException or one of its subclasses. The static readers treat absent values
 * as null, false or 0, so callers can read partial answers without checks.
 */
package com.taldelin.dralevia.sync.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.util.UrlProvider;

/**
 * The HTTP exchange with the cloud server: a JSON object is posted to a path below
 * {@code <cloud url>/cloud/}, the answer is a JSON object. An answer other than 200 carries
 * {@code {"key": ..., "message": ...}}; it is thrown as the exception of its
 * {@link AccountServiceResponseKey}, or as a {@link DraleviaServiceException} with the key.
 */
final class CloudHttp {

    /** Key of the errors when the server cannot be reached. */
    static final String NOT_CONNECTED = "not.connected";

    /**
     * Carries the session token on calls given one; a call with a null token sends no such header.
     */
    static final String TOKEN_HEADER = "X-Cloud-Token";

    /**
     * In milliseconds, for connecting and, separately, for reading.
     */
    private static final int TIMEOUT = 30000;

    private final UrlProvider urlProvider;

    CloudHttp(UrlProvider urlProvider) {
        this.urlProvider = urlProvider;
    }

    /**
     * The path is joined after /cloud/, e.g. "account/login" is handed to the provider as
     * /cloud/account/login.
     */
    String url(String path) {
        return urlProvider.getFullServiceUrl("/cloud/" + path);
    }

    JsonObject post(String path, JsonObject request, String token) throws DraleviaServiceException {
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
        return exchange(path, "application/json; charset=UTF-8", body, token);
    }

    JsonObject exchange(String path, String contentType, byte[] body, String token) throws DraleviaServiceException {
        String url = url(path);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.setRequestProperty("Accept", "application/json");
            if (token != null) {
                c.setRequestProperty(TOKEN_HEADER, token);
            }
            // The exact body length is declared up front, so the whole array must be written and
            // the connection does not buffer it.
            c.setFixedLengthStreamingMode(body.length);
            OutputStream out = c.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            // Null when the body is empty or not a JSON object; for a 200 that becomes an empty
            // object below, so callers never get null.
            JsonObject answer = parse(text);
            // Only 200 succeeds. A 201, for instance, is thrown as an error, with the fallback
            // message unless the body has one.
            if (status != HttpURLConnection.HTTP_OK) {
                throw error(answer, "The cloud server answered " + status + " for " + url);
            }
            return answer == null ? new JsonObject() : answer;
        } catch (IOException e) {
            // Any I/O failure, including a malformed address, becomes a NOT_CONNECTED error with
            // the cause kept.
            throw new DraleviaServiceException(NOT_CONNECTED, "The cloud server " + url + " cannot be reached: " + e.getMessage(), e);
        }
    }

    /** Reads the bytes of {@code url} (GET). */
    byte[] download(String url) throws DraleviaServiceException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            // A non-200 answer is also reported under NOT_CONNECTED, so its key does not tell it
            // apart from an unreachable server.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new DraleviaServiceException(NOT_CONNECTED, "The cloud server answered " + c.getResponseCode() + " for " + url);
            }
            return readAll(c.getInputStream());
        } catch (IOException e) {
            throw new DraleviaServiceException(NOT_CONNECTED, "The cloud server " + url + " cannot be reached: " + e.getMessage(), e);
        }
    }

    private static JsonObject parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The key is matched ignoring case, so {"key": "authentication_token_mismatch"} gives an
     * IncorrectPasswordException. Other keys, known or not, are kept as raw text, and an answer
     * without a key is reported as NOT_CONNECTED.
     */
    private static DraleviaServiceException error(JsonObject answer, String fallback) {
        String key = answer == null ? null : string(answer, "key");
        String message = answer == null ? null : string(answer, "message");
        if (message == null) {
            message = fallback;
        }
        AccountServiceResponseKey k = AccountServiceResponseKey.fromString(key);
        if (k == AccountServiceResponseKey.ACCOUNT_NOT_FOUND_FOR_EMAIL) {
            return new AccountNotFoundException(message);
        } else if (k == AccountServiceResponseKey.AUTHENTICATION_TOKEN_MISMATCH) {
            return new IncorrectPasswordException(message);
        } else if (k == AccountServiceResponseKey.AUTHENTICATION_ACCOUNT_INACTIVE) {
            return new AccountInactiveException(message);
        } else if (k == AccountServiceResponseKey.AUTHENTICATION_INVALID_SALT) {
            return new InvalidAccountSaltException(message);
        }
        return new DraleviaServiceException(key == null ? NOT_CONNECTED : key, message);
    }

    /**
     * Copies until read reports no more bytes, and closes the stream in every case, also on
     * failure.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A missing object, a missing field and JSON null all give null; a number comes back as its
     * text, e.g. 5 as "5".
     */
    static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean flag(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static int integer(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        // Missing or null gives 0, so an absent count looks the same as a real 0.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
