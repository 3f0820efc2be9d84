/*
 * Stand-ins for the vendor's release servers: the update site (www.update-host.example), the
 * registration, referral and usage statistics scripts (www.recipe-app.example), the store's book list
 * (vendor.example/metadata/booklist.txt), the premium page (www.recipe-vendor.example/recipe-cloud/login.php)
 * and the plug-in page (www.plugins.example).
 * - Update site: a file published in the store under update-site/<path> is served as it is. Without
 *   a published config.zip, the site's config.zip is built from the release the stand-in serves
 *   (the runnable folder, target/app, or -Dstandin.release): its bundles.info lists the vendor's
 *   plug-ins (com.taldelin.*) of that release as "id,version,plugins/id_version.jar,4,false", so a
 *   program of the same release finds nothing newer. Anything else that is not published (nuclear, update.zip,
 *   plugins/...) is not found.
 * - Registration and referral: each posted registration is appended to registrations.txt, each
 *   referral to referrals.txt.
 * - Statistics: each hit (path and query) is appended to stats.txt.
 * - Book list: booklist.txt published under vendor/metadata/ is served; otherwise the list names the
 *   cookbooks published under vendor/cookbooks/ ("AppName:" and the name as application and book).
 * - Premium page: without a password, a sign-in form (the e-mail filled in) that posts it; signs in
 *   with the cloud account's e-mail and password (as the cloud stand-in stores them) and shows its
 *   membership; it takes no payment, so the account stays as it is.
 * - Plug-in page: the pages published under pages/www.plugins.example/, as they are.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public final class VendorSiteRoutes {

	private VendorSiteRoutes() {
	}

	public static List<StandInServer.Route> all() {
		return Arrays.asList(new UpdateSite(), new Appender("/register.php", "registrations.txt"),
				new Appender("/referral.php", "referrals.txt"), new Appender("/cstat.php", "stats.txt"),
				new Appender("/version10emailstat.php", "stats.txt"), new BookList(), new PremiumPage(),
				new ShareRoutes.StoredFiles("www.plugins.example", "pages/www.plugins.example"));
	}

	/** The update site: published files, else a config.zip of the release served. */
	static final class UpdateSite implements StandInServer.Route {
		public String host() {
			return "www.update-host.example";
		}

		public String prefix() {
			return "/";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			String path = ex.getRequestURI().getPath();
			if (path.contains("..")) {
				StandInServer.send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			File published = new File(new File(store, "update-site"), path);
			if (published.isFile()) {
				StandInServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(published.toPath()));
				return;
			}
			File plugins = new File(System.getProperty("standin.release", "target/app"), "plugins");
			if (!path.endsWith("/config.zip") || !plugins.isDirectory()) {
				StandInServer.send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			StringBuilder info = new StringBuilder();
			File[] files = plugins.listFiles();
			Arrays.sort(files);
			for (File f : files) {
				String[] idVersion = idVersion(f);
				if (idVersion != null && idVersion[0].startsWith("com.taldelin.")) {
					info.append(idVersion[0]).append(',').append(idVersion[1]).append(",plugins/").append(idVersion[0])
							.append('_').append(idVersion[1]).append(f.isFile() ? ".jar" : "/").append(",4,false\n");
				}
			}
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				out.putNextEntry(new ZipEntry("bundles.info"));
				out.write(info.toString().getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
			StandInServer.send(ex, 200, "application/zip", zip.toByteArray());
		}

		private static String[] idVersion(File f) throws IOException {
			Manifest mf = null;
			if (f.isFile() && f.getName().endsWith(".jar")) {
				try (JarFile jar = new JarFile(f)) {
					mf = jar.getManifest();
				}
			} else if (new File(f, "META-INF/MANIFEST.MF").isFile()) {
				try (java.io.FileInputStream in = new java.io.FileInputStream(new File(f, "META-INF/MANIFEST.MF"))) {
					mf = new Manifest(in);
				}
			}
			Attributes a = mf == null ? null : mf.getMainAttributes();
			if (a == null || a.getValue("Bundle-SymbolicName") == null) {
				return null;
			}
			String version = a.getValue("Bundle-Version");
			return new String[] { a.getValue("Bundle-SymbolicName").split(";")[0].trim(),
					version == null ? "0.0.0" : version.trim() };
		}
	}

	/** Keeps every request it gets (path, query, body) as a line of a store file. */
	static final class Appender implements StandInServer.Route {
		private final String prefix;
		private final String file;

		Appender(String prefix, String file) {
			this.prefix = prefix;
			this.file = file;
		}

		public String host() {
			return "www.recipe-app.example";
		}

		public String prefix() {
			return prefix;
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			String query = ex.getRequestURI().getRawQuery();
			String body = StandInServer.body(ex);
			synchronized (VendorSiteRoutes.class) {
				try (Writer w = new FileWriter(new File(store, file), StandardCharsets.UTF_8, true)) {
					w.write(ex.getRequestURI().getPath() + (query == null ? "" : "?" + query)
							+ (body.isEmpty() ? "" : " " + body) + "\n");
				}
			}
			StandInServer.send(ex, 200, "text/plain", new byte[0]);
		}
	}

	/** The store's book list. */
	static final class BookList implements StandInServer.Route {
		public String host() {
			return "vendor.example";
		}

		public String prefix() {
			return "/metadata/booklist.txt";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			File vendor = new File(store, "vendor");
			File published = new File(vendor, "metadata/booklist.txt");
			if (published.isFile()) {
				StandInServer.send(ex, 200, "text/plain; charset=UTF-8", Files.readAllBytes(published.toPath()));
				return;
			}
			List<String> lines = new ArrayList<String>();
			File[] books = new File(vendor, "cookbooks").listFiles();
			if (books != null) {
				Arrays.sort(books);
				for (File book : books) {
					String name = book.getName().replaceFirst("\\.[^.]*$", "");
					lines.add("AppName:");
					lines.add(name);
					lines.add(name);
				}
			}
			StandInServer.send(ex, 200, "text/plain; charset=UTF-8",
					String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The vendor's premium page: signs in with the cloud account and shows that it is not upgraded. */
	static final class PremiumPage implements StandInServer.Route {
		public String host() {
			return "www.recipe-vendor.example";
		}

		public String prefix() {
			return "/recipe-cloud/login.php";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			Map<String, String> q = PinterestRoutes.query("POST".equals(ex.getRequestMethod()) ? StandInServer.body(ex) : ex.getRequestURI().getRawQuery());
			String email = q.getOrDefault("email", ""), pass = q.getOrDefault("pass", "");
			JsonObject a = CloudRoute.find(new File(store, "cloud"), email);
			String page;
			int status = 200;
			if (!q.containsKey("pass")) {
				page = "<form method=\"post\"><input type=\"hidden\" name=\"action\" value=\"login\"/>E-mail: <input type=\"text\" name=\"email\" value=\""
						+ PinterestRoutes.esc(email) + "\"/> Password: <input type=\"password\" name=\"pass\"/><input type=\"submit\" value=\"Sign in\"/></form>";
			} else if (a == null || !a.get("passwordSaltedHash").getAsString().equals(CloudRoute.sha256(a.get("salt").getAsString() + pass))) {
				status = 403;
				page = "<p>The e-mail address or the password is not correct.</p>";
			} else if (!a.get("active").getAsBoolean()) {
				status = 403;
				page = "<p>The cloud account " + PinterestRoutes.esc(email) + " has not been activated yet.</p>";
			} else {
				page = "<p>Signed in as " + PinterestRoutes.esc(email) + ". Membership: " + PinterestRoutes.esc(a.get("membership").getAsString())
						+ ".</p><p>Upgrading to Premium needs a payment, which is not taken here: the account is not upgraded.</p>";
			}
			StandInServer.send(ex, status, "text/html; charset=UTF-8",
					("<html><body><h1>Upgrade to Premium</h1>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}
}
