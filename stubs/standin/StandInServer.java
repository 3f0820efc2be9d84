/*
 * Stand-in for the outside web servers the program calls (content host, search API, cloud account and
 * sync, feeds, update site, statistics). One process on this machine answers every host name of
 * stubs/hosts; the program resolves those names here through -Djdk.net.hosts.file=stubs/hosts.
 * Each Route answers one host (or all hosts, with host null) below a path prefix and works on what it
 * was sent or what it stores: no canned answers. The same routes answer https on port 443 (Tls).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** One answering part of the stand-in. */
	public interface Route {
		/** @return the host name it answers, or null for any host */
		String host();

		/** @return the path prefix it answers */
		String prefix();

		void handle(HttpExchange exchange, File store) throws IOException;
	}

	private final HttpServer server;

	private final List<Route> routes = new ArrayList<Route>();

	private final File store;

	private final ShareRoutes.Ftp ftp;

	private final com.sun.net.httpserver.HttpsServer https;

	public StandInServer(int port, File store) throws IOException {
		this.store = store;
		store.mkdirs();
		routes.add(new ContentHostRoute());
		routes.add(new CloudRoute());
		routes.add(new CloudRoute.SocialApp());
		routes.addAll(PinterestRoutes.all());
		routes.add(new FeedListRoute());
		routes.addAll(GroceryStoreRoutes.all());
		routes.addAll(RecipeSearchRoutes.all());
		routes.addAll(SocialRoutes.all());
		routes.addAll(CaptureRoutes.all());
		routes.addAll(ShareRoutes.all());
		routes.addAll(VendorSiteRoutes.all());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ftp = new ShareRoutes.Ftp(21, store);
		server.createContext("/", this::dispatch);
		https = Tls.server(443, store, this::dispatch);
		// more than one thread: the capture route reads pages that this server serves too
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
	}

	public void start() {
		server.start();
		https.start();
		ftp.start();
	}

	public void stop() {
		server.stop(0);
		https.stop(0);
		ftp.stop();
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			for (Route r : routes) {
				if ((r.host() == null || r.host().equalsIgnoreCase(host)) && path.startsWith(r.prefix())) {
					r.handle(ex, store);
					return;
				}
			}
			send(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static byte[] bodyBytes(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	public static String body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Serves the page templates that ship with the program (src/main/resources/templates). */
	static class ContentHostRoute implements Route {
		public String host() {
			return "www.content-host.example";
		}

		public String prefix() {
			return "/dralevia10-content/";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			String name = ex.getRequestURI().getPath().substring(prefix().length());
			name = name.substring(name.lastIndexOf('/') + 1);
			File f = new File(System.getProperty("standin.templates", "src/main/resources/templates"), name);
			if (name.isEmpty() || !f.isFile()) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			send(ex, 200, "text/plain; charset=UTF-8", Files.readAllBytes(f.toPath()));
		}
	}

	/** Usage: StandInServer [port] [store folder] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File store = new File(args.length > 1 ? args[1] : "target/standin-store");
		new StandInServer(port, store).start();
	}
}
