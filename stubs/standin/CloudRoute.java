/*
 * Stand-in for the cloud account and sync server (paths below /v1/cloud/ of the cloud address,
 * -Ddralevia.cloud.url, default http://cloud.recipe-app.example/v1). It keeps what it is sent in
 * <store>/cloud/: accounts/<account id>.json, records/<account id>/<uuid>.json, images/, mail/
 * (the e-mails it would send: activation and password links), usage.log; and the cloud's social
 * app (the friends page, /v1/social of the cloud address: {@link SocialApp}).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/**
 * Answers the cloud account service and the sync service with the real checks on what it stores:
 * a login needs the salted password hash the account was created (or last reset) with and an
 * activated account; sync calls need the session token of a login. A new account is inactive
 * until its activation link (in the e-mail written to mail/) is opened, and is a basic (unpaid)
 * member with no credits: only a test's own call ({@link #setMembership}, {@link #setCredits},
 * {@link #activate}) changes that.
 */
public class CloudRoute implements StandInServer.Route {

	private static final Object LOCK = new Object();

	public String host() {
		return null;
	}

	public String prefix() {
		return "/v1/cloud/";
	}

	/** An answer other than 200, with the response key the client maps to its exceptions. */
	static final class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final String key;

		Refusal(int status, String key, String message) {
			super(message);
			this.status = status;
			this.key = key;
		}
	}

	public void handle(HttpExchange ex, File store) throws IOException {
		File root = new File(store, "cloud");
		String path = ex.getRequestURI().getPath().substring(prefix().length());
		synchronized (LOCK) {
			try {
				if (path.startsWith("image/")) {
					image(ex, root, path.substring("image/".length()));
					return;
				}
				if (path.equals("account/activate")) {
					activateLink(ex, root);
					return;
				}
				if (path.equals("account/password")) {
					passwordPage(ex, root);
					return;
				}
				if (!"POST".equals(ex.getRequestMethod())) {
					throw new Refusal(405, "METHOD_NOT_ALLOWED", "POST expected");
				}
				JsonObject answer;
				if (path.equals("account/image")) {
					answer = uploadImage(ex, root, StandInServer.bodyBytes(ex));
				} else {
					String text = StandInServer.body(ex);
					JsonObject req = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
					answer = json(ex, root, path, req);
				}
				send(ex, 200, answer);
			} catch (Refusal r) {
				JsonObject o = new JsonObject();
				o.addProperty("key", r.key);
				o.addProperty("message", r.getMessage());
				send(ex, r.status, o);
			} catch (RuntimeException e) {
				JsonObject o = new JsonObject();
				o.addProperty("key", "BAD_REQUEST");
				o.addProperty("message", String.valueOf(e.getMessage()));
				send(ex, 400, o);
			}
		}
	}

	private static void send(HttpExchange ex, int status, JsonObject o) throws IOException {
		StandInServer.send(ex, status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject json(HttpExchange ex, File root, String path, JsonObject req) throws Refusal, IOException {
		switch (path) {
		case "account/salt":
			return one("salt", account(root, email(req)).get("salt").getAsString());
		case "account/create":
			return create(ex, root, req);
		case "account/login":
			return login(root, req);
		case "account/configuration":
			return configuration(root, req);
		case "account/device-initialized": {
			JsonObject a = session(ex, root);
			JsonObject devices = a.getAsJsonObject("devices");
			JsonObject d = devices.has(string(req, "deviceId")) ? devices.getAsJsonObject(string(req, "deviceId")) : new JsonObject();
			d.addProperty("initialized", true);
			devices.add(string(req, "deviceId"), d);
			save(root, a);
			return new JsonObject();
		}
		case "account/resend-activation": {
			JsonObject a = account(root, email(req));
			if (a.get("active").getAsBoolean()) {
				throw new Refusal(409, "ACCOUNT_ALREADY_ACTIVE", "The account is active already.");
			}
			activationMail(ex, root, a);
			return new JsonObject();
		}
		case "account/password-notice": {
			JsonObject a = account(root, email(req));
			String token = token();
			a.addProperty("passwordResetToken", token);
			save(root, a);
			mail(root, a.get("email").getAsString(), "Change your cloud account password",
					"Open this link to choose a new password:\n" + base(ex) + "account/password?token=" + token + "\n");
			return one("key", "CHANGE_PASSWORD_EMAIL_SENT");
		}
		case "account/update": {
			JsonObject a = session(ex, root);
			for (String f : new String[] { "firstName", "middleName", "lastName", "phoneNumber", "avatarUrl" }) {
				if (req.has(f)) {
					a.add(f, req.get(f));
				}
			}
			save(root, a);
			return publicAccount(a);
		}
		case "account/profile":
			return publicAccount(session(ex, root));
		case "account/update-email": {
			JsonObject a = byId(root, string(req, "accountId"));
			if (a == null) {
				throw new Refusal(404, "ACCOUNT_NOT_FOUND_FOR_EMAIL", "No such account.");
			}
			checkPassword(a, string(req, "passwordSaltedHash"));
			String email = email(req);
			if (find(root, email) != null) {
				throw new Refusal(409, "ACCOUNT_EXISTS", "Another account uses " + email + ".");
			}
			a.addProperty("email", email);
			save(root, a);
			return publicAccount(a);
		}
		case "account/info": {
			JsonObject a = account(root, email(req));
			checkPassword(a, string(req, "passwordSaltedHash"));
			return membership(a);
		}
		case "account/username-available":
			return one("available", userNameFree(root, string(req, "userName"), null));
		case "account/username": {
			JsonObject a = session(ex, root);
			String name = string(req, "userName");
			boolean free = name != null && !name.trim().isEmpty() && userNameFree(root, name, a.get("accountId").getAsString());
			if (free) {
				a.addProperty("userName", name.trim());
				save(root, a);
			}
			return one("updated", free);
		}
		case "account/credits": {
			JsonObject a = session(ex, root);
			return one("credits", credits(a, string(req, "kind")));
		}
		case "account/redeem": {
			JsonObject a = session(ex, root);
			String kind = string(req, "kind");
			int left = credits(a, kind);
			if (left <= 0) {
				throw new Refusal(402, "NO_CREDITS", "No " + kind + " credits left.");
			}
			a.getAsJsonObject("credits").addProperty(kind, left - 1);
			a.getAsJsonArray("redeemed").add(req);
			save(root, a);
			return one("credits", left - 1);
		}
		case "account/purchase": {
			JsonObject a = session(ex, root);
			a.getAsJsonArray("purchases").add(req);
			save(root, a);
			return new JsonObject();
		}
		case "sync/up":
			return up(ex, root, req);
		case "sync/down":
			return down(ex, root, req);
		case "usage/log": {
			Files.write(new File(mkdirs(root), "usage.log").toPath(), (req.toString() + "\n").getBytes(StandardCharsets.UTF_8),
					java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
			return new JsonObject();
		}
		case "search/terms":
			return searchTerms(root, req.has("max") ? req.get("max").getAsInt() : 10);
		case "mail/send":
			mail(root, string(req, "to"), string(req, "subject"), string(req, "body"));
			return new JsonObject();
		default:
			throw new Refusal(404, "NOT_FOUND", "No cloud service " + path);
		}
	}

	// ---- accounts

	private static File mkdirs(File f) {
		f.mkdirs();
		return f;
	}

	private static File accounts(File root) {
		return mkdirs(new File(root, "accounts"));
	}

	private static JsonObject read(File f) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static void write(File f, JsonObject o) throws IOException {
		f.getParentFile().mkdirs();
		File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
		Files.write(tmp.toPath(), o.toString().getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	private static void save(File root, JsonObject a) throws IOException {
		write(new File(accounts(root), a.get("accountId").getAsString() + ".json"), a);
	}

	private static JsonObject byId(File root, String accountId) throws IOException {
		if (accountId == null || !accountId.matches("[0-9a-fA-F-]+")) {
			return null;
		}
		File f = new File(accounts(root), accountId + ".json");
		return f.isFile() ? read(f) : null;
	}

	static JsonObject find(File root, String email) throws IOException {
		File[] files = accounts(root).listFiles((d, n) -> n.endsWith(".json"));
		if (files == null || email == null) {
			return null;
		}
		for (File f : files) {
			JsonObject a = read(f);
			if (a.get("email").getAsString().equalsIgnoreCase(email.trim())) {
				return a;
			}
		}
		return null;
	}

	private static JsonObject account(File root, String email) throws Refusal, IOException {
		JsonObject a = find(root, email);
		if (a == null) {
			throw new Refusal(404, "ACCOUNT_NOT_FOUND_FOR_EMAIL", "No cloud account is registered for " + email + ".");
		}
		return a;
	}

	private static String string(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String email(JsonObject req) throws Refusal {
		String email = string(req, "email");
		if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Refusal(400, "INVALID_EMAIL", "The e-mail address is not valid.");
		}
		return email.trim();
	}

	private static JsonObject one(String name, Object value) {
		JsonObject o = new JsonObject();
		if (value instanceof Boolean) {
			o.addProperty(name, (Boolean) value);
		} else if (value instanceof Number) {
			o.addProperty(name, (Number) value);
		} else {
			o.addProperty(name, value == null ? null : value.toString());
		}
		return o;
	}

	private static String token() {
		byte[] b = new byte[24];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** The http://host/v1/cloud/ address the request came to. */
	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host == null ? "127.0.0.1" : host) + prefix();
	}

	private static JsonObject publicAccount(JsonObject a) {
		JsonObject o = new JsonObject();
		for (String f : new String[] { "accountId", "email", "salt", "firstName", "middleName", "lastName", "phoneNumber",
				"avatarUrl", "userName", "active" }) {
			if (a.has(f)) {
				o.add(f, a.get(f));
			}
		}
		return o;
	}

	private JsonObject create(HttpExchange ex, File root, JsonObject req) throws Refusal, IOException {
		String email = email(req);
		if (find(root, email) != null) {
			throw new Refusal(409, "ACCOUNT_EXISTS", "A cloud account is registered for " + email + " already.");
		}
		String salt = string(req, "salt");
		String hash = string(req, "passwordSaltedHash");
		if (salt == null || salt.isEmpty() || hash == null || !hash.matches("[0-9a-f]{64}")) {
			throw new Refusal(400, "INVALID_PASSWORD", "A salt and a salted password hash are needed.");
		}
		JsonObject a = new JsonObject();
		a.addProperty("accountId", UUID.randomUUID().toString());
		a.addProperty("email", email);
		a.addProperty("salt", salt);
		a.addProperty("passwordSaltedHash", hash);
		for (String f : new String[] { "firstName", "middleName", "lastName", "phoneNumber" }) {
			if (req.has(f)) {
				a.add(f, req.get(f));
			}
		}
		a.addProperty("active", false);
		a.addProperty("membership", "basic");
		a.addProperty("trial", false);
		a.addProperty("planDurationMonths", 0);
		a.addProperty("creatorDevice", string(req, "deviceId"));
		JsonObject devices = new JsonObject();
		if (string(req, "deviceId") != null) {
			JsonObject d = new JsonObject();
			d.addProperty("initialized", false);
			devices.add(string(req, "deviceId"), d);
		}
		a.add("devices", devices);
		a.add("tokens", new JsonArray());
		a.addProperty("seq", 0);
		JsonObject credits = new JsonObject();
		credits.addProperty("cookbook", 0);
		credits.addProperty("theme", 0);
		a.add("credits", credits);
		a.add("purchases", new JsonArray());
		a.add("redeemed", new JsonArray());
		activationMail(ex, root, a);
		return publicAccount(a);
	}

	private void activationMail(HttpExchange ex, File root, JsonObject a) throws IOException {
		String token = token();
		a.addProperty("activationToken", token);
		save(root, a);
		mail(root, a.get("email").getAsString(), "Activate your cloud account",
				"Open this link to activate your cloud account:\n" + base(ex) + "account/activate?token=" + token + "\n");
	}

	private static void checkPassword(JsonObject a, String hash) throws Refusal {
		if (hash == null || !hash.equals(a.get("passwordSaltedHash").getAsString())) {
			throw new Refusal(403, "AUTHENTICATION_TOKEN_MISMATCH", "The password is not correct.");
		}
	}

	private static JsonObject login(File root, JsonObject req) throws Refusal, IOException {
		JsonObject a = account(root, email(req));
		checkPassword(a, string(req, "passwordSaltedHash"));
		if (!a.get("active").getAsBoolean()) {
			throw new Refusal(403, "AUTHENTICATION_ACCOUNT_INACTIVE", "The cloud account has not been activated yet.");
		}
		String deviceId = string(req, "deviceId");
		JsonObject devices = a.getAsJsonObject("devices");
		if (deviceId != null && !devices.has(deviceId)) {
			JsonObject d = new JsonObject();
			d.addProperty("initialized", false);
			devices.add(deviceId, d);
		}
		String token = token();
		JsonArray tokens = a.getAsJsonArray("tokens");
		tokens.add(token);
		while (tokens.size() > 20) {
			tokens.remove(0);
		}
		save(root, a);
		JsonObject o = publicAccount(a);
		o.addProperty("token", token);
		boolean noRecords = a.get("seq").getAsLong() == 0;
		o.addProperty("originatingDevice", noRecords || (deviceId != null && deviceId.equals(string(a, "creatorDevice"))));
		return o;
	}

	private static JsonObject configuration(File root, JsonObject req) throws Refusal, IOException {
		JsonObject a = find(root, email(req));
		JsonObject o = new JsonObject();
		o.addProperty("accountExists", a != null);
		o.addProperty("active", a != null && a.get("active").getAsBoolean());
		String deviceId = string(req, "deviceId");
		JsonObject d = a == null || deviceId == null || !a.getAsJsonObject("devices").has(deviceId) ? null
				: a.getAsJsonObject("devices").getAsJsonObject(deviceId);
		o.addProperty("deviceExists", d != null);
		o.addProperty("deviceInitialized", d != null && d.get("initialized").getAsBoolean());
		return o;
	}

	/** The account whose session token the request carries. */
	private static JsonObject session(HttpExchange ex, File root) throws Refusal, IOException {
		return session(ex.getRequestHeaders().getFirst("X-Cloud-Token"), root);
	}

	private static JsonObject session(String token, File root) throws Refusal, IOException {
		File[] files = accounts(root).listFiles((d, n) -> n.endsWith(".json"));
		if (token != null && files != null) {
			for (File f : files) {
				JsonObject a = read(f);
				for (JsonElement t : a.getAsJsonArray("tokens")) {
					if (t.getAsString().equals(token)) {
						return a;
					}
				}
			}
		}
		throw new Refusal(403, "AUTHENTICATION_SESSION_INVALID", "Please log in again.");
	}

	private static JsonObject membership(JsonObject a) {
		JsonObject o = new JsonObject();
		o.add("membership", a.get("membership"));
		o.add("trial", a.get("trial"));
		o.add("planDurationMonths", a.get("planDurationMonths"));
		o.add("userName", a.get("userName"));
		o.add("avatarUrl", a.get("avatarUrl"));
		return o;
	}

	private static boolean userNameFree(File root, String name, String exceptAccountId) throws IOException {
		if (name == null || name.trim().isEmpty()) {
			return false;
		}
		File[] files = accounts(root).listFiles((d, n) -> n.endsWith(".json"));
		for (File f : files == null ? new File[0] : files) {
			JsonObject a = read(f);
			if (a.has("userName") && !a.get("userName").isJsonNull() && a.get("userName").getAsString().equalsIgnoreCase(name.trim())
					&& !a.get("accountId").getAsString().equals(exceptAccountId)) {
				return false;
			}
		}
		return true;
	}

	private static int credits(JsonObject a, String kind) throws Refusal {
		JsonObject c = a.getAsJsonObject("credits");
		if (kind == null || !c.has(kind)) {
			throw new Refusal(400, "UNKNOWN_CREDIT", "No credits of kind " + kind + ".");
		}
		return c.get(kind).getAsInt();
	}

	// ---- links opened in a browser

	private static Map<String, String> query(String q) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (q == null) {
			return m;
		}
		for (String p : q.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1),
						StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static JsonObject byField(File root, String field, String value) throws IOException {
		File[] files = accounts(root).listFiles((d, n) -> n.endsWith(".json"));
		if (value == null || files == null) {
			return null;
		}
		for (File f : files) {
			JsonObject a = read(f);
			if (value.equals(string(a, field))) {
				return a;
			}
		}
		return null;
	}

	private static void html(HttpExchange ex, int status, String text) throws IOException {
		StandInServer.send(ex, status, "text/html; charset=UTF-8", ("<html><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;")
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void activateLink(HttpExchange ex, File root) throws IOException {
		JsonObject a = byField(root, "activationToken", query(ex.getRequestURI().getRawQuery()).get("token"));
		if (a == null) {
			html(ex, 404, "This activation link is not valid.");
			return;
		}
		a.addProperty("active", true);
		a.remove("activationToken");
		save(root, a);
		html(ex, 200, "Your cloud account " + a.get("email").getAsString() + " is activated.");
	}

	/** GET: the form to choose a new password; POST (token, password): a new salt and hash. */
	private static void passwordPage(HttpExchange ex, File root) throws IOException {
		Map<String, String> q = query("POST".equals(ex.getRequestMethod()) ? StandInServer.body(ex) : ex.getRequestURI().getRawQuery());
		JsonObject a = byField(root, "passwordResetToken", q.get("token"));
		if (a == null) {
			html(ex, 404, "This link is not valid.");
			return;
		}
		if (!"POST".equals(ex.getRequestMethod())) {
			String form = "<html><body><form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + q.get("token")
					+ "\"/>New password: <input type=\"password\" name=\"password\"/><input type=\"submit\"/></form></body></html>";
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", form.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String password = q.get("password");
		if (password == null || password.isEmpty()) {
			html(ex, 400, "The password cannot be empty.");
			return;
		}
		setPassword(a, password);
		a.remove("passwordResetToken");
		save(root, a);
		html(ex, 200, "The password of " + a.get("email").getAsString() + " was changed.");
	}

	private static void setPassword(JsonObject a, String password) {
		byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		StringBuilder salt = new StringBuilder();
		for (byte x : b) {
			salt.append(String.format("%02x", x));
		}
		a.addProperty("salt", salt.toString());
		a.addProperty("passwordSaltedHash", sha256(salt + password));
		a.add("tokens", new JsonArray());
	}

	static String sha256(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- mail and images

	private static void mail(File root, String to, String subject, String body) throws IOException {
		File dir = mkdirs(new File(root, "mail"));
		String name = System.currentTimeMillis() + "-" + String.valueOf(to).replaceAll("[^A-Za-z0-9@._-]", "_") + "-"
				+ dir.list().length + ".txt";
		Files.write(new File(dir, name).toPath(), ("To: " + to + "\nSubject: " + subject + "\n\n" + body)
				.getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject uploadImage(HttpExchange ex, File root, byte[] data) throws Refusal, IOException {
		session(ex, root);
		if (data.length == 0) {
			throw new Refusal(400, "EMPTY_IMAGE", "No image was sent.");
		}
		String id = UUID.randomUUID().toString();
		File dir = mkdirs(new File(root, "images"));
		Files.write(new File(dir, id).toPath(), data);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Files.write(new File(dir, id + ".type").toPath(), String.valueOf(type).getBytes(StandardCharsets.UTF_8));
		return one("url", base(ex) + "image/" + id);
	}

	private static void image(HttpExchange ex, File root, String id) throws IOException {
		id = id.indexOf('=') >= 0 ? id.substring(0, id.indexOf('=')) : id; // size suffix "=s75-c" of the avatar page
		File f = new File(new File(root, "images"), id);
		if (!id.matches("[0-9a-f-]+") || !f.isFile()) {
			StandInServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = new String(Files.readAllBytes(new File(f.getPath() + ".type").toPath()), StandardCharsets.UTF_8);
		StandInServer.send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	// ---- sync

	private static File records(File root, JsonObject a) {
		return mkdirs(new File(new File(root, "records"), a.get("accountId").getAsString()));
	}

	private static JsonObject up(HttpExchange ex, File root, JsonObject req) throws Refusal, IOException {
		JsonObject a = session(ex, root);
		long seq = a.get("seq").getAsLong();
		File dir = records(root, a);
		for (JsonElement e : req.getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			String uuid = string(r, "uuid");
			if (uuid == null || !uuid.matches("[0-9A-Za-z-]+") || string(r, "kind") == null) {
				throw new Refusal(400, "INVALID_RECORD", "A record needs a uuid and a kind.");
			}
			r.addProperty("seq", ++seq);
			r.addProperty("device", string(req, "deviceId"));
			write(new File(dir, uuid + ".json"), r);
		}
		a.addProperty("seq", seq);
		save(root, a);
		return one("seq", seq);
	}

	private static JsonObject down(HttpExchange ex, File root, JsonObject req) throws Refusal, IOException {
		JsonObject a = session(ex, root);
		long since = req.has("since") ? req.get("since").getAsLong() : 0L;
		boolean media = req.has("media") && req.get("media").getAsBoolean();
		List<JsonObject> found = new ArrayList<JsonObject>();
		File[] files = records(root, a).listFiles((d, n) -> n.endsWith(".json"));
		for (File f : files == null ? new File[0] : files) {
			JsonObject r = read(f);
			if (r.get("seq").getAsLong() > since && "media".equals(string(r, "kind")) == media) {
				found.add(r);
			}
		}
		found.sort(Comparator.comparingLong(r -> r.get("seq").getAsLong()));
		JsonArray records = new JsonArray();
		for (JsonObject r : found) {
			records.add(r);
		}
		JsonObject o = new JsonObject();
		o.add("records", records);
		o.addProperty("seq", a.get("seq").getAsLong());
		return o;
	}

	// ---- search statistics

	/**
	 * The most searched internet search terms with their counts: the terms the program posted to
	 * www.vendor.example/searchterms.php (kept by the search stand-in in search/searchterms.txt of
	 * the same store), one term a line.
	 */
	private static JsonObject searchTerms(File root, int max) throws IOException {
		File f = new File(new File(root.getParentFile(), "search"), "searchterms.txt");
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		if (f.isFile()) {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String term = line.trim().toLowerCase();
				if (!term.isEmpty()) {
					counts.merge(term, 1, Integer::sum);
				}
			}
		}
		List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		sorted.sort((x, y) -> y.getValue().intValue() != x.getValue().intValue() ? y.getValue() - x.getValue()
				: x.getKey().compareTo(y.getKey()));
		JsonArray terms = new JsonArray();
		for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(Math.max(max, 0), sorted.size()))) {
			JsonObject t = new JsonObject();
			t.addProperty("term", e.getKey());
			t.addProperty("count", e.getValue());
			terms.add(t);
		}
		JsonObject o = new JsonObject();
		o.add("terms", terms);
		return o;
	}

	// ---- the social app

	/**
	 * The social app of the cloud (any host, path /v1/social: SocialService.getSocialAppUrl()),
	 * opened with the session token of a login (?session=): the friends of the session's account
	 * (one is added with ?friend=<e-mail address or phone number> of another account; both become
	 * friends, kept as "friends" in their accounts) with the recipes each of them shares (their
	 * synced recipe records whose share state is SHARED). /v1/social/recipe shows one of these with
	 * the script variable current_recipe that the program's capture reads. The page asks the
	 * program for its account id (_ckn_soc_getAccountId) and says so when it is another account.
	 */
	static final class SocialApp implements StandInServer.Route {
		public String host() {
			return null;
		}

		public String prefix() {
			return "/v1/social";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			File root = new File(store, "cloud");
			String action = ex.getRequestURI().getPath().substring(prefix().length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			synchronized (LOCK) {
				JsonObject a;
				try {
					a = session(q.get("session"), root);
				} catch (Refusal r) {
					html(ex, 403, r.getMessage());
					return;
				}
				if (action.equals("/recipe")) {
					recipePage(ex, root, a, q);
				} else if (action.isEmpty() || action.equals("/")) {
					friendsPage(ex, root, a, q);
				} else {
					html(ex, 404, "No such page.");
				}
			}
		}

		/** The name the account shows to its friends. */
		private static String name(JsonObject a) {
			StringBuilder n = new StringBuilder();
			for (String f : new String[] { "firstName", "middleName", "lastName" }) {
				String part = string(a, f);
				if (part != null && !part.trim().isEmpty()) {
					n.append(n.length() > 0 ? " " : "").append(part.trim());
				}
			}
			return n.length() > 0 ? n.toString() : string(a, "userName") != null ? string(a, "userName") : string(a, "email");
		}

		private static JsonArray friends(JsonObject a) {
			if (!a.has("friends")) {
				a.add("friends", new JsonArray());
			}
			return a.getAsJsonArray("friends");
		}

		/** The other account with this e-mail address or phone number (its digits). */
		private static JsonObject other(File root, JsonObject a, String wanted) throws IOException {
			String digits = wanted.replaceAll("\\D", "");
			File[] files = accounts(root).listFiles((d, n) -> n.endsWith(".json"));
			for (File f : files == null ? new File[0] : files) {
				JsonObject o = read(f);
				String phone = string(o, "phoneNumber") == null ? "" : string(o, "phoneNumber").replaceAll("\\D", "");
				if (!o.get("accountId").equals(a.get("accountId")) && (o.get("email").getAsString().equalsIgnoreCase(wanted.trim())
						|| !wanted.contains("@") && !digits.isEmpty() && digits.equals(phone))) {
					return o;
				}
			}
			return null;
		}

		private static boolean shared(JsonObject r) {
			JsonObject d = r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : null;
			return d != null && "descriptor".equals(string(r, "kind")) && d.has("TYPE") && d.get("TYPE").getAsInt() == 4
					&& d.has("state") && "SHARED".equals(string(d.getAsJsonObject("state"), "SHARE_STATE"));
		}

		private static void friendsPage(HttpExchange ex, File root, JsonObject a, Map<String, String> q) throws IOException {
			String session = URLEncoder.encode(q.get("session"), StandardCharsets.UTF_8);
			String note = "";
			String wanted = q.get("friend");
			if (wanted != null && !wanted.trim().isEmpty()) {
				JsonObject f = other(root, a, wanted);
				if (f == null) {
					note = "No other cloud account has the e-mail address or phone number " + wanted.trim() + ".";
				} else {
					if (!friends(a).contains(f.get("accountId"))) {
						friends(a).add(f.get("accountId"));
						friends(f).add(a.get("accountId"));
						save(root, a);
						save(root, f);
					}
					note = name(f) + " is your friend.";
				}
			}
			StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Friends</title></head><body>");
			h.append("<h1>Friends of ").append(PinterestRoutes.esc(name(a))).append("</h1><p id=\"note\">").append(PinterestRoutes.esc(note)).append("</p>")
					.append("<form method=\"get\" action=\"social\"><input type=\"hidden\" name=\"session\" value=\"")
					.append(PinterestRoutes.esc(q.get("session"))).append("\">Add a friend (e-mail address or phone number): ")
					.append("<input name=\"friend\"> <input type=\"submit\" value=\"Add\"></form>");
			if (friends(a).size() == 0) {
				h.append("<p>You have no friends here yet.</p>");
			}
			for (JsonElement id : friends(a)) {
				JsonObject f = byId(root, id.getAsString());
				if (f == null) {
					continue;
				}
				h.append("<h2>").append(PinterestRoutes.esc(name(f))).append("</h2><ul>");
				List<JsonObject> recipes = new ArrayList<JsonObject>();
				File[] files = records(root, f).listFiles((d, n) -> n.endsWith(".json"));
				for (File r : files == null ? new File[0] : files) {
					JsonObject o = read(r);
					if (shared(o)) {
						recipes.add(o);
					}
				}
				recipes.sort(Comparator.comparing(r -> String.valueOf(string(r.getAsJsonObject("data"), "TITLE"))));
				for (JsonObject r : recipes) {
					h.append("<li><a href=\"social/recipe?session=").append(session).append("&amp;friend=").append(id.getAsString())
							.append("&amp;uuid=").append(string(r, "uuid")).append("\">")
							.append(PinterestRoutes.esc(string(r.getAsJsonObject("data"), "TITLE"))).append("</a></li>");
				}
				h.append(recipes.isEmpty() ? "<li>No shared recipes yet.</li></ul>" : "</ul>");
			}
			h.append("<script>if (typeof _ckn_soc_getAccountId == 'function' && _ckn_soc_getAccountId() != '")
					.append(a.get("accountId").getAsString()).append("') document.getElementById('note').textContent = ")
					.append("'The program is signed in to another cloud account than this page.';</script></body></html>");
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", h.toString().getBytes(StandardCharsets.UTF_8));
		}

		/** A recipe a friend shares, with current_recipe in the form the program's RecipeDeserializer reads. */
		private static void recipePage(HttpExchange ex, File root, JsonObject a, Map<String, String> q) throws IOException {
			String friend = q.get("friend");
			String uuid = q.get("uuid");
			JsonObject f = friend != null && friends(a).contains(new com.google.gson.JsonPrimitive(friend)) ? byId(root, friend) : null;
			File file = f == null || uuid == null || !uuid.matches("[0-9A-Za-z-]+") ? null : new File(records(root, f), uuid + ".json");
			JsonObject r = file != null && file.isFile() ? read(file) : null;
			if (r == null || !shared(r)) {
				html(ex, 404, "No friend of yours shares this recipe.");
				return;
			}
			JsonObject d = r.getAsJsonObject("data");
			JsonObject rd = d.has("recipe") ? d.getAsJsonObject("recipe") : new JsonObject();
			JsonObject c = new JsonObject();
			c.addProperty("name", string(d, "TITLE"));
			c.addProperty("description", string(d, "DESCRIPTION"));
			c.addProperty("instructions", string(rd, "INSTRUCTIONS"));
			c.addProperty("serves", string(rd, "SERVES"));
			c.addProperty("yield", string(rd, "YIELD"));
			c.addProperty("prepTime", string(rd, "PREPTIME_STRING"));
			c.addProperty("cookTime", string(rd, "COOKTIME_STRING"));
			JsonArray ingredients = new JsonArray();
			StringBuilder list = new StringBuilder();
			for (JsonElement e : d.has("ingredients") ? d.getAsJsonArray("ingredients") : new JsonArray()) {
				JsonObject i = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("quantity", string(i, "AMOUNT_QTY_STRING") != null ? string(i, "AMOUNT_QTY_STRING") : string(i, "AMOUNT_QTY"));
				o.addProperty("units", string(i, "unit"));
				o.addProperty("ingredientPrefix", string(i, "PRE_QUALIFIER"));
				o.addProperty("ingredient", string(i, "food"));
				o.addProperty("ingredientSuffix", string(i, "POST_QUALIFIER"));
				o.addProperty("brand", string(i, "brand"));
				ingredients.add(o);
				list.append("<li>");
				for (String k : new String[] { "quantity", "units", "ingredientPrefix", "brand", "ingredient", "ingredientSuffix" }) {
					list.append(string(o, k) == null ? "" : PinterestRoutes.esc(string(o, k)) + " ");
				}
				list.append("</li>");
			}
			c.add("ingredients", ingredients);
			JsonObject current = new JsonObject();
			current.add("recipe", c);
			String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PinterestRoutes.esc(string(d, "TITLE")) + "</title>"
					+ "<script>var current_recipe = " + current.toString().replace("</", "<\\/") + ";</script></head><body><h1>"
					+ PinterestRoutes.esc(string(d, "TITLE")) + "</h1><p>Shared by " + PinterestRoutes.esc(name(f)) + "</p><ul>" + list + "</ul><p style=\"white-space:pre-wrap\">"
					+ PinterestRoutes.esc(string(rd, "INSTRUCTIONS")) + "</p></body></html>";
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", h.getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- calls for tests (never made by the program)

	private static JsonObject testAccount(File store, String email) throws IOException {
		JsonObject a = find(new File(store, "cloud"), email);
		if (a == null) {
			throw new IllegalArgumentException("no account " + email);
		}
		return a;
	}

	/** Activates the account as its activation link would. */
	public static void activate(File store, String email) throws IOException {
		synchronized (LOCK) {
			JsonObject a = testAccount(store, email);
			a.addProperty("active", true);
			a.remove("activationToken");
			save(new File(store, "cloud"), a);
		}
	}

	/** Sets the membership ("basic", "standard", "premium") of the account. */
	public static void setMembership(File store, String email, String membership, boolean trial, int planDurationMonths)
			throws IOException {
		synchronized (LOCK) {
			JsonObject a = testAccount(store, email);
			a.addProperty("membership", membership);
			a.addProperty("trial", trial);
			a.addProperty("planDurationMonths", planDurationMonths);
			save(new File(store, "cloud"), a);
		}
	}

	/** Sets the credits of a kind ("cookbook", "theme") of the account. */
	public static void setCredits(File store, String email, String kind, int credits) throws IOException {
		synchronized (LOCK) {
			JsonObject a = testAccount(store, email);
			a.getAsJsonObject("credits").addProperty(kind, credits);
			save(new File(store, "cloud"), a);
		}
	}

	/** Changes the password as the reset link would (a new salt; sessions end). */
	public static void resetPassword(File store, String email, String password) throws IOException {
		synchronized (LOCK) {
			JsonObject a = testAccount(store, email);
			setPassword(a, password);
			save(new File(store, "cloud"), a);
		}
	}
}
