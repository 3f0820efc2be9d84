/*
 * Stand-in for the internet recipe search service (search.vendor.example/api/v2/search/) and the
 * search statistics pages. Searches the recipes the store holds, one JSON file each:
 *   search/recipes/<key>.json  {"title","url","description","imageUrl","site","ingredients":[...], ...}
 * find2?q=&p=&v=[&page=]: the recipes whose title, description or ingredients hold every word of q,
 *   10 a page: {"query","page","pageCount","totalResults","results":[{"key","title","url",
 *   "description","imageUrl","site"}]}
 * lookup?k=: the whole stored recipe of that key (its "key" added).
 * The cloud's search pages, which the program's internet search editor shows in its browser
 * (<cloud>/v1/search/find2?q=, any host; start.sh points the cloud address at 127.0.0.1, which the
 * browser reaches without the hosts file): find2 lists the same matches as HTML, each linking to
 * recipe?k=, the stored recipe as a page with its schema.org Recipe (JSON-LD), ready to capture.
 * www.recipe-vendor.example/searchdates.php (POST date) and www.vendor.example/searchterms.php
 * (POST term) append what they are sent to search/searchdates.txt and search/searchterms.txt.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public final class RecipeSearchRoutes {

	static final int PAGE_SIZE = 10;

	private RecipeSearchRoutes() {
	}

	public static List<StandInServer.Route> all() {
		return Arrays.asList(new SearchRoute(), new SearchPageRoute(), new PostedLinesRoute("www.recipe-vendor.example", "/searchdates.php", "date",
				"searchdates.txt"), new PostedLinesRoute("www.vendor.example", "/searchterms.php", "term", "searchterms.txt"));
	}

	static final class SearchRoute implements StandInServer.Route {
		public String host() {
			return "search.vendor.example";
		}

		public String prefix() {
			return "/api/v2/search/";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			String action = ex.getRequestURI().getPath().substring(prefix().length());
			Map<String, String> q = PinterestRoutes.query(ex.getRequestURI().getRawQuery());
			File dir = new File(new File(store, "search"), "recipes");
			if (action.equals("lookup")) {
				String key = q.getOrDefault("k", "");
				JsonElement recipe = key.isEmpty() ? null : PinterestRoutes.readJson(new File(dir, PinterestRoutes.safe(key) + ".json"));
				if (recipe == null || !recipe.isJsonObject()) {
					PinterestRoutes.error(ex, 404, "No recipe " + key);
					return;
				}
				JsonObject o = recipe.getAsJsonObject().deepCopy();
				o.addProperty("key", key);
				PinterestRoutes.json(ex, 200, o);
				return;
			}
			if (!action.equals("find2")) {
				PinterestRoutes.error(ex, 404, "Not found.");
				return;
			}
			String query = q.getOrDefault("q", "").trim();
			JsonArray hits = find(dir, query);
			int page = 1;
			try {
				page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
			} catch (NumberFormatException e) {
				page = 1;
			}
			JsonArray results = new JsonArray();
			for (int i = (page - 1) * PAGE_SIZE; i < hits.size() && i < page * PAGE_SIZE; i++) {
				results.add(hits.get(i));
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("query", query);
			answer.addProperty("page", page);
			answer.addProperty("pageCount", (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			answer.addProperty("totalResults", hits.size());
			answer.add("results", results);
			PinterestRoutes.json(ex, 200, answer);
		}
	}

	/** The cloud's search pages (any host, path /v1/search/): find2?q= lists the matches, recipe?k= shows one. */
	static final class SearchPageRoute implements StandInServer.Route {
		public String host() {
			return null;
		}

		public String prefix() {
			return "/v1/search/";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			String action = ex.getRequestURI().getPath().substring(prefix().length());
			Map<String, String> q = PinterestRoutes.query(ex.getRequestURI().getRawQuery());
			File dir = new File(new File(store, "search"), "recipes");
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
			if (action.equals("find2")) {
				String query = q.getOrDefault("q", "").trim();
				JsonArray hits = find(dir, query);
				html.append("<title>Recipes for ").append(PinterestRoutes.esc(query)).append("</title></head><body><h1>")
						.append(hits.size()).append(" recipes for ").append(PinterestRoutes.esc(query)).append("</h1><ul>");
				for (JsonElement e : hits) {
					JsonObject hit = e.getAsJsonObject();
					html.append("<li><a href=\"recipe?k=").append(URLEncoder.encode(PinterestRoutes.text(hit, "key"), StandardCharsets.UTF_8))
							.append("\">").append(PinterestRoutes.esc(PinterestRoutes.text(hit, "title"))).append("</a> ")
							.append(PinterestRoutes.esc(PinterestRoutes.text(hit, "site"))).append("<br>")
							.append(PinterestRoutes.esc(PinterestRoutes.text(hit, "description"))).append("</li>");
				}
				html.append("</ul></body></html>");
			} else if (action.equals("recipe")) {
				String key = q.getOrDefault("k", "");
				JsonElement stored = key.isEmpty() ? null : PinterestRoutes.readJson(new File(dir, PinterestRoutes.safe(key) + ".json"));
				if (stored == null || !stored.isJsonObject()) {
					StandInServer.send(ex, 404, "text/plain", ("No recipe " + key).getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonObject r = stored.getAsJsonObject();
				JsonObject ld = new JsonObject();
				ld.addProperty("@context", "https://schema.org");
				ld.addProperty("@type", "Recipe");
				ld.addProperty("name", PinterestRoutes.text(r, "title"));
				ld.addProperty("description", PinterestRoutes.text(r, "description"));
				ld.addProperty("url", PinterestRoutes.text(r, "url"));
				if (!PinterestRoutes.text(r, "imageUrl").isEmpty()) {
					ld.addProperty("image", PinterestRoutes.text(r, "imageUrl"));
				}
				ld.add("recipeIngredient", r.has("ingredients") && r.get("ingredients").isJsonArray() ? r.get("ingredients") : new JsonArray());
				ld.add("recipeInstructions", r.has("instructions") && r.get("instructions").isJsonArray() ? r.get("instructions")
						: new JsonArray());
				html.append("<title>").append(PinterestRoutes.esc(PinterestRoutes.text(r, "title"))).append("</title>")
						.append("<script type=\"application/ld+json\">").append(ld.toString().replace("</", "<\\/"))
						.append("</script></head><body><h1>").append(PinterestRoutes.esc(PinterestRoutes.text(r, "title")))
						.append("</h1><p>").append(PinterestRoutes.esc(PinterestRoutes.text(r, "description"))).append("</p><p>")
						.append(PinterestRoutes.esc(PinterestRoutes.text(r, "url"))).append("</p><ul>");
				for (JsonElement i : ld.getAsJsonArray("recipeIngredient")) {
					html.append("<li>").append(PinterestRoutes.esc(i.getAsString())).append("</li>");
				}
				html.append("</ul><ol>");
				for (JsonElement i : ld.getAsJsonArray("recipeInstructions")) {
					html.append("<li>").append(PinterestRoutes.esc(i.getAsString())).append("</li>");
				}
				html.append("</ol></body></html>");
			} else {
				StandInServer.send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** @return the stored recipes whose title, description or ingredients hold every word of the query ("key" and the listed fields) */
	static JsonArray find(File dir, String query) throws IOException {
		String[] words = query.toLowerCase(Locale.ENGLISH).split("\\s+");
		JsonArray hits = new JsonArray();
		String[] names = dir.list();
		if (names != null && !query.isEmpty()) {
			Arrays.sort(names);
			for (String name : names) {
				if (!name.endsWith(".json")) {
					continue;
				}
				JsonElement e = PinterestRoutes.readJson(new File(dir, name));
				if (e == null || !e.isJsonObject()) {
					continue;
				}
				JsonObject r = e.getAsJsonObject();
				String haystack = (PinterestRoutes.text(r, "title") + " " + PinterestRoutes.text(r, "description") + " "
						+ (r.has("ingredients") ? r.get("ingredients").toString() : "")).toLowerCase(Locale.ENGLISH);
				boolean all = true;
				for (String w : words) {
					if (!haystack.contains(w)) {
						all = false;
						break;
					}
				}
				if (all) {
					JsonObject hit = new JsonObject();
					hit.addProperty("key", name.substring(0, name.length() - 5));
					for (String field : new String[] { "title", "url", "description", "imageUrl", "site" }) {
						hit.addProperty(field, PinterestRoutes.text(r, field));
					}
					hits.add(hit);
				}
			}
		}
		return hits;
	}

	/** Appends the posted value of one form field to a file of the store, one line each. */
	static final class PostedLinesRoute implements StandInServer.Route {
		private final String host;
		private final String prefix;
		private final String field;
		private final String file;

		PostedLinesRoute(String host, String prefix, String field, String file) {
			this.host = host;
			this.prefix = prefix;
			this.field = field;
			this.file = file;
		}

		public String host() {
			return host;
		}

		public String prefix() {
			return prefix;
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				StandInServer.send(ex, 405, "text/plain", new byte[0]);
				return;
			}
			String value = PinterestRoutes.query(StandInServer.body(ex)).get(field);
			if (value == null) {
				StandInServer.send(ex, 400, "text/plain", ("missing " + field).getBytes(StandardCharsets.UTF_8));
				return;
			}
			File dir = new File(store, "search");
			dir.mkdirs();
			synchronized (PostedLinesRoute.class) {
				Files.write(new File(dir, file).toPath(), (value.replace("\r", "") + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			StandInServer.send(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
		}
	}
}
