/*
 * Stand-ins for the social sites the program posts to (Facebook, Twitter, Google+): a sign-in that
 * checks user name and password against social/<site>/accounts.properties (user=password, put
 * there by a test) and answers {"access_token"}, and a posting address that stores each post (the
 * form fields and the user) as social/<site>/posts/<n>.json; GET on it lists the stored posts.
 * Their share pages (and Pinterest's pin page) show the url/href/media they are given, post it for a
 * user who signs in there (stored as above) and go to the redirect_uri they are given; the program's
 * close_social.html (www.recipes.example, www.recipeshare.example) closes the share dialog through its
 * _closeWindow function.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public final class SocialRoutes {

	private SocialRoutes() {
	}

	public static List<StandInServer.Route> all() {
		return Arrays.asList(
				new SignIn("facebook", "www.facebook.com", "/login.php"),
				new Post("facebook", "graph.facebook.com", "/me/feed"),
				new SignIn("twitter", "api.twitter.com", "/oauth/access_token"),
				new Post("twitter", "api.twitter.com", "/1.1/statuses/update.json"),
				new SignIn("gplus", "accounts.google.com", "/o/oauth2/token"),
				new Post("gplus", "www.googleapis.com", "/plus/v1/people/me/activities"),
				new SharePage("facebook", "www.facebook.com", "/dialog/share"),
				new SharePage("twitter", "twitter.com", "/intent/tweet"),
				new SharePage("gplus", "plus.google.com", "/share"),
				new SharePage("pinterest", "pinterest.com", "/pin/create/button/"),
				new ClosePage());
	}

	static File siteDir(File store, String site) {
		return new File(new File(store, "social"), site);
	}

	/** @return whether the form's username and password are those of social/<site>/accounts.properties */
	static boolean signedIn(File store, String site, Map<String, String> f) throws IOException {
		String password = PinterestRoutes.readProps(new File(siteDir(store, site), "accounts.properties"))
				.getProperty(f.getOrDefault("username", ""));
		return password != null && password.equals(f.get("password"));
	}

	/** A route of one site (its store folder) at a host and path prefix. */
	abstract static class SiteRoute implements StandInServer.Route {
		final String site;
		private final String host;
		private final String prefix;

		SiteRoute(String site, String host, String prefix) {
			this.site = site;
			this.host = host;
			this.prefix = prefix;
		}

		public String host() {
			return host;
		}

		public String prefix() {
			return prefix;
		}
	}

	static final class SignIn extends SiteRoute {
		SignIn(String site, String host, String prefix) {
			super(site, host, prefix);
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			Map<String, String> f = PinterestRoutes.query(StandInServer.body(ex));
			String user = f.getOrDefault("username", "");
			if (!signedIn(store, site, f)) {
				PinterestRoutes.error(ex, 401, "The user name or password is not valid.");
				return;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			PinterestRoutes.putProp(new File(siteDir(store, site), "tokens.properties"), token, user);
			// Every site answers the same JSON {"access_token"}; Twitter's real oauth/access_token
			// answers form-encoded oauth_token and oauth_token_secret instead.
			JsonObject o = new JsonObject();
			o.addProperty("access_token", token);
			PinterestRoutes.json(ex, 200, o);
		}
	}

	static final class Post extends SiteRoute {
		Post(String site, String host, String prefix) {
			super(site, host, prefix);
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			File posts = new File(siteDir(store, site), "posts");
			if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
				JsonArray list = new JsonArray();
				String[] names = posts.list();
				if (names != null) {
					Arrays.sort(names, (a, b) -> Integer.compare(number(a), number(b)));
					for (String n : names) {
						JsonElement e = PinterestRoutes.readJson(new File(posts, n));
						if (e != null) {
							list.add(e);
						}
					}
				}
				JsonObject o = new JsonObject();
				o.add("data", list);
				PinterestRoutes.json(ex, 200, o);
				return;
			}
			Map<String, String> f = PinterestRoutes.query(StandInServer.body(ex));
			// The token is read from an access_token form field for every site; Twitter's real
			// statuses/update takes no such field and needs an OAuth 1.0a signed Authorization
			// header.
			String user = PinterestRoutes.readProps(new File(siteDir(store, site), "tokens.properties"))
					.getProperty(String.valueOf(f.remove("access_token")));
			if (user == null) {
				PinterestRoutes.error(ex, 401, "Invalid access token.");
				return;
			}
			JsonObject post = new JsonObject();
			post.addProperty("user", user);
			for (Map.Entry<String, String> e : f.entrySet()) {
				post.addProperty(e.getKey(), e.getValue());
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(store(posts, post)));
			PinterestRoutes.json(ex, 200, o);
		}

		/** Stores the post as posts/<n>.json, its id n. */
		static int store(File posts, JsonObject post) throws IOException {
			synchronized (Post.class) {
				posts.mkdirs();
				String[] names = posts.list();
				int n = names == null ? 1 : names.length + 1;
				post.addProperty("id", String.valueOf(n));
				Files.write(new File(posts, n + ".json").toPath(), post.toString().getBytes(StandardCharsets.UTF_8));
				return n;
			}
		}

		private static int number(String name) {
			try {
				return Integer.parseInt(name.replace(".json", ""));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** A share page: GET shows what is shared; POST signs in, stores the post and goes to redirect_uri. */
	static final class SharePage extends SiteRoute {
		SharePage(String site, String host, String prefix) {
			super(site, host, prefix);
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			Map<String, String> q = PinterestRoutes.query(ex.getRequestURI().getRawQuery());
			String note = "";
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				Map<String, String> f = PinterestRoutes.query(StandInServer.body(ex));
				if (signedIn(store, site, f)) {
					JsonObject post = new JsonObject();
					post.addProperty("user", f.get("username"));
					post.addProperty("message", f.getOrDefault("message", ""));
					q.forEach(post::addProperty);
					Post.store(new File(siteDir(store, site), "posts"), post);
					ex.getResponseHeaders().set("Location", q.getOrDefault("redirect_uri", "/"));
					StandInServer.send(ex, 303, "text/plain", new byte[0]);
					return;
				}
				note = "<p>The user name or password is not valid.</p>";
			}
			String link = PinterestRoutes.esc(q.getOrDefault("href", q.getOrDefault("url", "")));
			String media = q.containsKey("media") ? "<p><img src=\"" + PinterestRoutes.esc(q.get("media")) + "\" height=\"100\"></p>" : "";
			String page = "<html><head><title>Share on " + site + "</title></head><body><h3>Share on " + site + "</h3>"
					+ "<p><a href=\"" + link + "\">" + link + "</a></p>" + media + note + "<form method=\"post\">"
					+ "<textarea name=\"message\" rows=\"2\" cols=\"40\"></textarea><br>User name: <input name=\"username\">"
					+ " Password: <input type=\"password\" name=\"password\"> <input type=\"submit\" value=\"Post\"></form></body></html>";
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** close_social.html of the program's sites: closes the share dialog once its browser has _closeWindow. */
	static final class ClosePage implements StandInServer.Route {
		public String host() {
			return null;
		}

		public String prefix() {
			return "/close_social.html";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			String page = "<html><body><p>Shared.</p><script>(function close() { if (typeof window._closeWindow === 'function')"
					+ " { window._closeWindow(); } else { setTimeout(close, 200); } })();</script></body></html>";
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}
}
