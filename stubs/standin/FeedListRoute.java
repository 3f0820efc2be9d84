/*
 * Stand-in for the vendor's feed lists (www.vendor.example/feeds/<list>.txt: default.txt,
 * selected.txt, videos.txt), "username->boardname->boardId->displayname->order" lines. Served from
 * the store: feeds/<list>-<partner>.txt when a partner is asked and that file exists, else
 * feeds/<list>.txt; a list the store does not hold is not found.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public final class FeedListRoute implements StandInServer.Route {

	public String host() {
		return "www.vendor.example";
	}

	public String prefix() {
		return "/feeds/";
	}

	public void handle(HttpExchange ex, File store) throws IOException {
		String name = ex.getRequestURI().getPath().substring(prefix().length());
		if (!name.matches("[A-Za-z0-9_-]+\\.txt")) {
			StandInServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> q = PinterestRoutes.query(ex.getRequestURI().getRawQuery());
		File dir = new File(store, "feeds");
		File file = new File(dir, name);
		String partner = q.get("partner");
		if (partner != null && !partner.isEmpty()) {
			File partnerFile = new File(dir, name.replace(".txt", "-" + PinterestRoutes.safe(partner) + ".txt"));
			if (partnerFile.isFile()) {
				file = partnerFile;
			}
		}
		if (!file.isFile()) {
			StandInServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		StandInServer.send(ex, 200, "text/plain; charset=UTF-8", Files.readAllBytes(file.toPath()));
	}
}
