/*
 * Stand-ins for the social sites the program posts to (Facebook, Twitter, Google+): a sign-in that
 * checks user name and password against social/<site>/accounts.properties (user=password, put
 * there by a test) and answers {"access_token"}, and a posting address that stores each post (the
 * form fields and the user) as social/<site>/posts/<n>.json; GET on it lists the stored posts.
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
				new Post("gplus", "www.googleapis.com", "/plus/v1/people/me/activities"));
	}

	static File siteDir(File store, String site) {
		return new File(new File(store, "social"), site);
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
			String password = PinterestRoutes.readProps(new File(siteDir(store, site), "accounts.properties")).getProperty(user);
			if (password == null || !password.equals(f.get("password"))) {
				PinterestRoutes.error(ex, 401, "The user name or password is not valid.");
				return;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			PinterestRoutes.putProp(new File(siteDir(store, site), "tokens.properties"), token, user);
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
			int n;
			synchronized (Post.class) {
				posts.mkdirs();
				String[] names = posts.list();
				n = names == null ? 1 : names.length + 1;
				post.addProperty("id", String.valueOf(n));
				Files.write(new File(posts, n + ".json").toPath(), post.toString().getBytes(StandardCharsets.UTF_8));
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(n));
			PinterestRoutes.json(ex, 200, o);
		}

		private static int number(String name) {
			try {
				return Integer.parseInt(name.replace(".json", ""));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
