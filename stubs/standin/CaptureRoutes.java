/*
 * Stand-in for the cloud recipe capture API (<cloud>/v1/recipe/capture?url=...): fetches the page
 * and runs the program's own capture (core.capture.RecipePageCapture with its ingredient parser).
 * The parser's unit words are those the store lists in capture/units.txt (one a line). Each
 * successful answer is also kept as capture/results/<n>.json. The most captured recipe of the day
 * and of the week (<cloud>/v1/social/recipe-of-day/d, .../recipe-of-week/d) are the recipes of
 * those results captured most often in the last 24 hours / 7 days, as a feed
 * ({"feedItems":[{"title","sourceUrl","imageUrl","description","faviconUrl"}]}).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.taldelin.cloud.services.capture.parser.DefaultIngredientParsingService;
import com.taldelin.dralevia.core.capture.RecipePageCapture;

public final class CaptureRoutes {

	private CaptureRoutes() {
	}

	public static List<StandInServer.Route> all() {
		return Arrays.asList(new Capture(), new MostCaptured("/v1/social/recipe-of-day/", 1), new MostCaptured(
				"/v1/social/recipe-of-week/", 7));
	}

	static final class Capture implements StandInServer.Route {

		public String host() {
			return null;
		}

		public String prefix() {
			return "/v1/recipe/capture";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			Map<String, String> q = PinterestRoutes.query(ex.getRequestURI().getRawQuery());
			String url = q.get("url");
			if (url == null || url.isEmpty()) {
				PinterestRoutes.error(ex, 400, "url missing");
				return;
			}
			String html;
			try {
				HttpResponse<String> page = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL)
						.connectTimeout(Duration.ofSeconds(10)).build()
						.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20)).GET().build(),
								HttpResponse.BodyHandlers.ofString());
				if (page.statusCode() != 200) {
					PinterestRoutes.error(ex, 502, "The page answered " + page.statusCode());
					return;
				}
				html = page.body();
			} catch (Exception e) {
				PinterestRoutes.error(ex, 502, "The page could not be read: " + e.getMessage());
				return;
			}
			File dir = new File(store, "capture");
			final File units = new File(dir, "units.txt");
			DefaultIngredientParsingService parser = new DefaultIngredientParsingService(() -> {
				List<String> words = new ArrayList<String>();
				try {
					if (units.isFile()) {
						words.addAll(Files.readAllLines(units.toPath(), StandardCharsets.UTF_8));
					}
				} catch (IOException e) {
					// no unit words
				}
				return words;
			});
			String json = new RecipePageCapture(parser).capture(url, html);
			File results = new File(dir, "results");
			if (json.contains(RecipePageCapture.SUCCESS)) {
				synchronized (CaptureRoutes.class) {
					results.mkdirs();
					String[] done = results.list();
					Files.write(new File(results, ((done == null ? 0 : done.length) + 1) + ".json").toPath(),
							json.getBytes(StandardCharsets.UTF_8));
				}
			}
			StandInServer.send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final class MostCaptured implements StandInServer.Route {
		private final String prefix;
		private final int days;

		MostCaptured(String prefix, int days) {
			this.prefix = prefix;
			this.days = days;
		}

		public String host() {
			return null;
		}

		public String prefix() {
			return prefix;
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			File results = new File(new File(store, "capture"), "results");
			long since = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			Map<String, JsonObject> recipes = new LinkedHashMap<String, JsonObject>();
			File[] files = results.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.lastModified() < since) {
						continue;
					}
					JsonElement e = PinterestRoutes.readJson(f);
					if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has("recipe")
							|| !RecipePageCapture.SUCCESS.equals(PinterestRoutes.text(e.getAsJsonObject(), "code"))) {
						continue;
					}
					JsonObject r = e.getAsJsonObject().getAsJsonObject("recipe");
					String source = PinterestRoutes.text(r, "sourceUrl");
					if (source.isEmpty()) {
						continue;
					}
					counts.merge(source, 1, Integer::sum);
					recipes.put(source, r);
				}
			}
			JsonArray items = new JsonArray();
			String best = null;
			for (Map.Entry<String, Integer> c : counts.entrySet()) {
				if (best == null || c.getValue() > counts.get(best)) {
					best = c.getKey();
				}
			}
			if (best != null) {
				JsonObject r = recipes.get(best);
				JsonObject item = new JsonObject();
				item.addProperty("title", PinterestRoutes.text(r, "name"));
				item.addProperty("sourceUrl", best);
				item.addProperty("imageUrl", PinterestRoutes.text(r, "photo"));
				item.addProperty("description", PinterestRoutes.text(r, "summary"));
				URI u = URI.create(best);
				item.addProperty("faviconUrl", u.getScheme() + "://" + u.getHost() + "/favicon.ico");
				items.add(item);
			}
			JsonObject feed = new JsonObject();
			feed.addProperty("timestamp", System.currentTimeMillis());
			feed.addProperty("itemCount", items.size());
			feed.add("feedItems", items);
			PinterestRoutes.json(ex, 200, feed);
		}
	}
}
