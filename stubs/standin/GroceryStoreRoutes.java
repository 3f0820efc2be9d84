/*
 * Stand-in for the grocery store the MyGofer shopping plug-in calls (ui/grocery/MyGoferProvider):
 * www.shopyourwaylocal.com/SYWLocalServices/keywordSearchForDralevia?zipcode=&keyword= searches the
 * products the store holds, grocery/products.json (an array of {"partNumber","itemNumber",
 * "brandName","itemName","price","imageURL"}, all strings), for those whose brand and item name hold
 * every word of the keyword: {"productGroup":{"<keyword>":[...]}}.
 * www.mygofer.com/shc/s/ShoppingCartDisplayFromDralevia?zipCode=&partNumbers=&quantity= (the cart
 * the plug-in opens) shows the parts it was sent, each with its quantity and stored product.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public final class GroceryStoreRoutes {

	private GroceryStoreRoutes() {
	}

	public static List<StandInServer.Route> all() {
		return Arrays.asList(new SearchRoute(), new CartRoute());
	}

	static JsonArray products(File store) throws IOException {
		JsonElement all = PinterestRoutes.readJson(new File(new File(store, "grocery"), "products.json"));
		return all != null && all.isJsonArray() ? all.getAsJsonArray() : new JsonArray();
	}

	static final class SearchRoute implements StandInServer.Route {
		public String host() {
			return "www.shopyourwaylocal.com";
		}

		public String prefix() {
			return "/SYWLocalServices/keywordSearchForDralevia";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			String keyword = PinterestRoutes.query(ex.getRequestURI().getRawQuery()).getOrDefault("keyword", "").trim();
			JsonArray found = new JsonArray();
			for (JsonElement e : products(store)) {
				JsonObject p = e.getAsJsonObject();
				String text = (PinterestRoutes.text(p, "brandName") + " " + PinterestRoutes.text(p, "itemName")).toLowerCase(Locale.ROOT);
				boolean all = !keyword.isEmpty();
				for (String word : keyword.toLowerCase(Locale.ROOT).split("\\s+")) {
					all &= text.contains(word);
				}
				if (all) {
					found.add(p);
				}
			}
			JsonObject group = new JsonObject();
			group.add(keyword, found);
			JsonObject answer = new JsonObject();
			answer.add("productGroup", group);
			PinterestRoutes.json(ex, 200, answer);
		}
	}

	static final class CartRoute implements StandInServer.Route {
		public String host() {
			return "www.mygofer.com";
		}

		public String prefix() {
			return "/shc/s/ShoppingCartDisplayFromDralevia";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			Map<String, String> q = PinterestRoutes.query(ex.getRequestURI().getRawQuery());
			String[] parts = q.getOrDefault("partNumbers", "").split(",");
			String[] quantities = q.getOrDefault("quantity", "").split(",");
			JsonArray products = products(store);
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Cart</title></head><body>");
			html.append("<h1>Cart for ZIP ").append(PinterestRoutes.esc(q.getOrDefault("zipCode", ""))).append("</h1><table>");
			html.append("<tr><th>Part</th><th>Product</th><th>Quantity</th><th>Price</th></tr>");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].isEmpty()) {
					continue;
				}
				String name = "(not in the store)";
				String price = "";
				for (JsonElement e : products) {
					JsonObject p = e.getAsJsonObject();
					if (PinterestRoutes.text(p, "partNumber").equals(parts[i])) {
						name = PinterestRoutes.text(p, "brandName") + " " + PinterestRoutes.text(p, "itemName");
						price = PinterestRoutes.text(p, "price");
					}
				}
				html.append("<tr><td>").append(PinterestRoutes.esc(parts[i])).append("</td><td>").append(PinterestRoutes.esc(name))
						.append("</td><td>").append(PinterestRoutes.esc(i < quantities.length ? quantities[i] : "1"))
						.append("</td><td>").append(PinterestRoutes.esc(price)).append("</td></tr>");
			}
			html.append("</table></body></html>");
			StandInServer.send(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
