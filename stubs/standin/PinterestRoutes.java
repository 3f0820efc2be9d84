/*
 * Stand-in for Pinterest: the REST API (api.pinterest.com/v1), the OAuth sign-in
 * (api.pinterest.com/oauth/ and the redirect page /pinterest/api.php of any host), board pages, pin pages,
 * board RSS feeds and the pins' redirects to their links (www.pinterest.com). Everything is made from
 * what the store holds:
 *   pinterest/users/<user>.json                      {"id","username","first_name","last_name"}
 *   pinterest/boards/<user>/<board>/board.json       {"id","name","description"}
 *   pinterest/boards/<user>/<board>/pins.json        [{"id","link","note","image":{"original":{"url"}}}, ...]
 *   pinterest/boards/<user>/<board>/sections/<id>/section.json  {"id","title"}
 *   pinterest/boards/<user>/<board>/sections/<id>/pins.json     [pins]
 *   pinterest/tokens.properties  token=user (written by the sign-in, or by a test)
 *   pinterest/codes.properties   code=user  (OAuth codes not yet exchanged)
 *   pinterest/limits.properties  token=API requests still allowed (none: no limit); at 0 the API answers 429
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public final class PinterestRoutes {

	static final int PAGE_SIZE = 25;

	private PinterestRoutes() {
	}

	public static List<StandInServer.Route> all() {
		return Arrays.asList(new ApiRoute(), new OAuthRoute(), new TokenPageRoute(), new SiteRoute());
	}

	// ---------------------------------------------------------------- store

	static File dir(File store) {
		return new File(store, "pinterest");
	}

	static File boardDir(File store, String user, String board) {
		return new File(new File(new File(dir(store), "boards"), safe(user)), safe(board));
	}

	static String safe(String name) {
		return name == null ? "" : name.replaceAll("[^A-Za-z0-9_.-]", "_").replaceAll("^\\.+", "_");
	}

	static JsonElement readJson(File f) throws IOException {
		if (!f.isFile()) {
			return null;
		}
		return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	static synchronized Properties readProps(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	static synchronized void putProp(File f, String key, String value) throws IOException {
		Properties p = readProps(f);
		if (value == null) {
			p.remove(key);
		} else {
			p.setProperty(key, value);
		}
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
		StandInServer.send(ex, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void error(HttpExchange ex, int status, String message) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("status", "failure");
		o.addProperty("message", message);
		json(ex, status, o);
	}

	static JsonObject user(File store, String user) throws IOException {
		JsonElement u = readJson(new File(new File(dir(store), "users"), safe(user) + ".json"));
		return u != null && u.isJsonObject() ? u.getAsJsonObject() : null;
	}

	static JsonArray pins(File boardOrSection) throws IOException {
		JsonElement p = readJson(new File(boardOrSection, "pins.json"));
		return p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray();
	}

	static JsonObject board(File store, String user, String board) throws IOException {
		File d = boardDir(store, user, board);
		JsonElement b = readJson(new File(d, "board.json"));
		if (b == null || !b.isJsonObject()) {
			return null;
		}
		JsonObject o = b.getAsJsonObject().deepCopy();
		o.addProperty("url", "https://www.pinterest.com/" + user + "/" + board + "/");
		o.addProperty("username", user);
		JsonObject counts = new JsonObject();
		counts.addProperty("pins", pins(d).size());
		o.add("counts", counts);
		JsonObject creator = user(store, user);
		o.add("creator", creator == null ? JsonNull.INSTANCE : creator);
		return o;
	}

	// ---------------------------------------------------------------- REST API

	/** api.pinterest.com/v1/...: the user of the token, boards, pins (25 a page), sections. */
	static final class ApiRoute implements StandInServer.Route {
		public String host() {
			return "api.pinterest.com";
		}

		public String prefix() {
			return "/v1/";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			URI uri = ex.getRequestURI();
			Map<String, String> q = query(uri.getRawQuery());
			String me = readProps(new File(dir(store), "tokens.properties")).getProperty(String.valueOf(q.get("access_token")));
			if (me == null) {
				error(ex, 401, "Authorization failed.");
				return;
			}
			File limits = new File(dir(store), "limits.properties");
			String left = readProps(limits).getProperty(q.get("access_token"));
			// Here a limit is a count of requests that only goes down; once it reaches 0 the token
			// gets 429 until the file changes. Pinterest's rate limit renews with time.
			if (left != null && Integer.parseInt(left) <= 0) {
				error(ex, 429, "You have exceeded your rate limit. Try again later.");
				return;
			} else if (left != null) {
				putProp(limits, q.get("access_token"), String.valueOf(Integer.parseInt(left) - 1));
			}
			String[] p = Arrays.stream(uri.getPath().substring(prefix().length()).split("/")).filter(s -> !s.isEmpty())
					.toArray(String[]::new);
			JsonObject answer = new JsonObject();
			if (p.length == 1 && p[0].equals("me")) {
				JsonObject u = user(store, me);
				if (u == null) {
					error(ex, 404, "User not found.");
					return;
				}
				answer.add("data", u);
			} else if (p.length == 3 && p[0].equals("users") && p[2].equals("boards")) {
				File userDir = new File(new File(dir(store), "boards"), safe(p[1]));
				if (user(store, p[1]) == null && !userDir.isDirectory()) {
					error(ex, 404, "User not found.");
					return;
				}
				JsonArray boards = new JsonArray();
				String[] names = userDir.list();
				if (names != null) {
					Arrays.sort(names);
					for (String name : names) {
						JsonObject b = board(store, p[1], name);
						if (b != null) {
							boards.add(b);
						}
					}
				}
				answer.add("data", boards);
			} else if (p.length >= 3 && p[0].equals("boards")) {
				File d = boardDir(store, p[1], p[2]);
				JsonObject board = board(store, p[1], p[2]);
				if (board == null) {
					error(ex, 404, "Board not found.");
					return;
				}
				if (p.length == 3) {
					answer.add("data", board);
				} else if (p.length == 4 && p[3].equals("pins")) {
					page(answer, pins(d), q.get("cursor"));
				} else if (p.length == 4 && p[3].equals("sections")) {
					JsonArray sections = new JsonArray();
					String[] ids = new File(d, "sections").list();
					if (ids != null) {
						Arrays.sort(ids);
						for (String id : ids) {
							JsonElement s = readJson(new File(new File(new File(d, "sections"), id), "section.json"));
							if (s != null && s.isJsonObject()) {
								sections.add(s);
							}
						}
					}
					answer.add("data", sections);
				} else if (p.length == 6 && p[3].equals("sections") && p[5].equals("pins")) {
					File s = new File(new File(d, "sections"), safe(p[4]));
					if (!s.isDirectory()) {
						error(ex, 404, "Section not found.");
						return;
					}
					page(answer, pins(s), q.get("cursor"));
				} else {
					error(ex, 404, "Not found.");
					return;
				}
			} else {
				error(ex, 404, "Not found.");
				return;
			}
			json(ex, 200, answer);
		}

		private static void page(JsonObject answer, JsonArray all, String cursor) {
			int from = 0;
			try {
				// In this stub the cursor is the plain index of the next pin, such as "25" after
				// the first page of 25. Pinterest's cursors are opaque strings.
				from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
			} catch (NumberFormatException e) {
				from = 0;
			}
			JsonArray data = new JsonArray();
			for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
				data.add(apiPin(all.get(i)));
			}
			answer.add("data", data);
			JsonObject page = new JsonObject();
			int next = from + PAGE_SIZE;
			if (next < all.size()) {
				page.addProperty("cursor", String.valueOf(next));
			} else {
				page.add("cursor", JsonNull.INSTANCE);
			}
			answer.add("page", page);
		}

		/** A stored pin as the API gives it: its link is Pinterest's redirect to the stored link. */
		private static JsonElement apiPin(JsonElement e) {
			if (!e.isJsonObject() || text(e.getAsJsonObject(), "link").isEmpty()) {
				return e;
			}
			JsonObject pin = e.getAsJsonObject().deepCopy();
			pin.addProperty("original_link", text(pin, "link"));
			pin.addProperty("link", "https://www.pinterest.com/r/pin/" + text(pin, "id") + "/");
			return pin;
		}
	}

	// ---------------------------------------------------------------- OAuth sign-in

	/**
	 * api.pinterest.com/oauth/: GET shows a sign-in form; POST (username of a stored user) makes a
	 * code and redirects to redirect_uri?state=..&code=..
	 */
	static final class OAuthRoute implements StandInServer.Route {
		public String host() {
			return "api.pinterest.com";
		}

		public String prefix() {
			return "/oauth/";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				// In this stub, sign-in needs only a user name that has a stored user file and no
				// password, unlike Pinterest's login.
				Map<String, String> f = query(StandInServer.body(ex));
				String user = f.getOrDefault("username", "").trim();
				if (user(store, user) == null) {
					StandInServer.send(ex, 401, "text/html; charset=UTF-8",
							("<html><body>Unknown Pinterest user " + esc(user) + "</body></html>").getBytes(StandardCharsets.UTF_8));
					return;
				}
				String code = UUID.randomUUID().toString();
				putProp(new File(dir(store), "codes.properties"), code, user);
				String redirect = f.getOrDefault("redirect_uri", "");
				String location = redirect + (redirect.contains("?") ? "&" : "?") + "state="
						+ URLEncoder.encode(f.getOrDefault("state", ""), StandardCharsets.UTF_8) + "&code=" + code;
				ex.getResponseHeaders().set("Location", location);
				StandInServer.send(ex, 302, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String page = "<html><head><title>Log in to Pinterest</title></head><body>"
					+ "<form method=\"post\" action=\"/oauth/\">"
					+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(q.getOrDefault("redirect_uri", "")) + "\">"
					+ "<input type=\"hidden\" name=\"state\" value=\"" + esc(q.getOrDefault("state", "")) + "\">"
					+ "Pinterest user name: <input name=\"username\"> <input type=\"submit\" value=\"Log in\">"
					+ "</form></body></html>";
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * /pinterest/api.php?state=..&code=.. of the program's sites: exchanges the code for an access
	 * token and hands it to the program's browser function _pat_save as soon as the browser has
	 * registered it (after the page has loaded).
	 */
	static final class TokenPageRoute implements StandInServer.Route {
		public String host() {
			return null;
		}

		public String prefix() {
			return "/pinterest/api.php";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			File codes = new File(dir(store), "codes.properties");
			String code = q.getOrDefault("code", "");
			String user = readProps(codes).getProperty(code);
			if (user == null) {
				StandInServer.send(ex, 400, "text/html; charset=UTF-8",
						"<html><body>Unknown code</body></html>".getBytes(StandardCharsets.UTF_8));
				return;
			}
			putProp(codes, code, null);
			String token = UUID.randomUUID().toString().replace("-", "");
			putProp(new File(dir(store), "tokens.properties"), token, user);
			String page = "<html><body><p id=\"token\">" + token + "</p><script>"
					+ "(function save() { if (typeof window._pat_save === 'function') { window._pat_save('" + token + "'); }"
					+ " else { setTimeout(save, 200); } })();"
					+ "</script></body></html>";
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- web site

	/**
	 * www.pinterest.com/<user>/<board>.rss: the board's RSS feed; /<user>/<board>/: the board page
	 * (og:url, og:title, twitter:title); /pin/<id>/: the pin's page (its note, picture and a link to its
	 * stored link); /r/pin/<id>/: redirects to the stored link of the pin.
	 */
	static final class SiteRoute implements StandInServer.Route {
		public String host() {
			return "www.pinterest.com";
		}

		public String prefix() {
			return "/";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			List<String> p = new ArrayList<String>();
			for (String s : ex.getRequestURI().getPath().split("/")) {
				if (!s.isEmpty()) {
					p.add(s);
				}
			}
			if (p.size() >= 3 && p.get(0).equals("r") && p.get(1).equals("pin")) {
				JsonObject pin = storedPin(store, p.get(2));
				if (pin == null) {
					StandInServer.send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				ex.getResponseHeaders().set("Location", text(pin, "link"));
				StandInServer.send(ex, 302, "text/plain", new byte[0]);
				return;
			}
			if (p.size() == 2 && p.get(0).equals("pin")) {
				JsonObject pin = storedPin(store, p.get(1));
				if (pin == null) {
					StandInServer.send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				String note = esc(text(pin, "note"));
				String image = image(pin);
				String html = "<html><head><title>" + note + "</title></head><body><h1>" + note + "</h1>"
						+ (image == null ? "" : "<p><img src=\"" + esc(image) + "\"></p>")
						+ "<p><a href=\"" + esc(text(pin, "link")) + "\">" + esc(text(pin, "link")) + "</a></p></body></html>";
				StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (p.size() == 2 && p.get(1).endsWith(".rss")) {
				String user = p.get(0);
				String board = p.get(1).substring(0, p.get(1).length() - 4);
				JsonObject b = board(store, user, board);
				if (b == null) {
					StandInServer.send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				StandInServer.send(ex, 200, "application/rss+xml; charset=UTF-8",
						rss(b, pins(boardDir(store, user, board))).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (p.size() == 2) {
				JsonObject b = board(store, p.get(0), p.get(1));
				if (b == null) {
					StandInServer.send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				String name = esc(text(b, "name"));
				String url = "https://www.pinterest.com/" + p.get(0) + "/" + p.get(1) + "/";
				String html = "<html><head><title>" + name + "</title>"
						+ "<meta property=\"og:url\" content=\"" + url + "\">"
						+ "<meta property=\"og:title\" content=\"" + name + "\">"
						+ "<meta property=\"twitter:title\" content=\"" + name + "\">"
						+ "</head><body><h1>" + name + "</h1></body></html>";
				StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			StandInServer.send(ex, 404, "text/plain", new byte[0]);
		}

		/** The stored pin with this id, on any board or section; null when there is none. */
		private static JsonObject storedPin(File store, String id) throws IOException {
			File boards = new File(dir(store), "boards");
			if (!boards.isDirectory()) {
				return null;
			}
			try (Stream<Path> files = Files.walk(boards.toPath())) {
				for (Path f : (Iterable<Path>) files.filter(x -> x.endsWith("pins.json"))::iterator) {
					for (JsonElement e : pins(f.getParent().toFile())) {
						if (e.isJsonObject() && id.equals(text(e.getAsJsonObject(), "id"))) {
							return e.getAsJsonObject();
						}
					}
				}
			}
			return null;
		}

		private static String rss(JsonObject board, JsonArray pins) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
			sb.append("<title>").append(esc(text(board, "name"))).append("</title>");
			sb.append("<link>").append(esc(text(board, "url"))).append("</link>");
			sb.append("<description>").append(esc(text(board, "description"))).append("</description>");
			for (JsonElement e : pins) {
				if (!e.isJsonObject()) {
					continue;
				}
				JsonObject pin = e.getAsJsonObject();
				String image = image(pin);
				String note = text(pin, "note");
				String link = "https://www.pinterest.com/pin/" + text(pin, "id") + "/";
				String description = (image == null ? "" : "<a href=\"" + link + "\"><img src=\"" + image + "\"></a>") + "<p>"
						+ note + "</p>";
				sb.append("<item><title>").append(esc(note)).append("</title>");
				sb.append("<link>").append(esc(link)).append("</link>");
				sb.append("<description>").append(esc(description)).append("</description>");
				sb.append("<guid>").append(esc(link)).append("</guid></item>");
			}
			return sb.append("</channel></rss>").toString();
		}

		/** The url of the pin's original picture (or of its first one); null when it has none. */
		private static String image(JsonObject pin) {
			String image = null;
			if (pin.has("image") && pin.get("image").isJsonObject()) {
				JsonObject images = pin.getAsJsonObject("image");
				JsonElement original = images.has("original") ? images.get("original")
						: images.entrySet().isEmpty() ? null : images.entrySet().iterator().next().getValue();
				if (original != null && original.isJsonObject()) {
					image = text(original.getAsJsonObject(), "url");
				}
			}
			return image;
		}
	}

	static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
