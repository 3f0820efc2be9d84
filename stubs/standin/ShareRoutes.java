/*
 * Stand-ins for the sites recipes are shared to and captured from:
 *  - an FTP server (port 21, for ftp.recipes.example) that stores what is uploaded under
 *    <store>/ftp/root; a login needs user=password in <store>/ftp/accounts.properties, and only
 *    folders that exist can be entered (the web site's folders, e.g. public_html/FacebookRecipes,
 *    are made by whoever sets the site up: a test, or by hand);
 *  - the web sites that show what was uploaded (www.recipeshare.example, www.recipes.example:
 *    files of <store>/ftp/root/public_html);
 *  - a recipe web site (www.recipe-blog.example: files of <store>/pages/www.recipe-blog.example).
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

public final class ShareRoutes {

	private ShareRoutes() {
	}

	public static List<StandInServer.Route> all() {
		return Arrays.asList(new StoredFiles("www.recipeshare.example", "ftp/root/public_html"),
				new StoredFiles("www.recipes.example", "ftp/root/public_html"),
				new StoredFiles("www.recipe-blog.example", "pages/www.recipe-blog.example"));
	}

	/** GET of a file below a folder of the store. */
	static final class StoredFiles implements StandInServer.Route {
		private final String host;
		private final String folder;

		StoredFiles(String host, String folder) {
			this.host = host;
			this.folder = folder;
		}

		public String host() {
			return host;
		}

		public String prefix() {
			return "/";
		}

		public void handle(HttpExchange ex, File store) throws IOException {
			String path = ex.getRequestURI().getPath();
			File f = new File(new File(store, folder), path);
			if (path.contains("..") || !f.isFile()) {
				StandInServer.send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String name = f.getName().toLowerCase();
			// Only .html/.htm, .png and .jpg/.jpeg get their own content type. Every other file,
			// .css and .js included, is sent as application/octet-stream.
			String type = name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=UTF-8"
					: name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
							: "application/octet-stream";
			StandInServer.send(ex, 200, type, Files.readAllBytes(f.toPath()));
		}
	}

	/** A small FTP server: USER, PASS, TYPE, CWD, PWD, PASV, STOR, NOOP, QUIT. */
	public static final class Ftp {
		private final ServerSocket server;
		private final File store;

		public Ftp(int port, File store) throws IOException {
			this.store = store;
			server = new ServerSocket();
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		}

		public void start() {
			Thread t = new Thread(() -> {
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();
						Thread session = new Thread(() -> session(s), "ftp stand-in session");
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						// closed
					}
				}
			}, "ftp stand-in");
			t.setDaemon(true);
			t.start();
		}

		public void stop() {
			try {
				server.close();
			} catch (IOException e) {
				// already closed
			}
		}

		private void session(Socket s) {
			File root = new File(new File(store, "ftp"), "root");
			root.mkdirs();
			List<String> cwd = new ArrayList<String>();
			String user = null;
			boolean in = false;
			ServerSocket pasv = null;
			try (Socket c = s;
					BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
					Writer w = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8)) {
				reply(w, "220 stand-in FTP ready");
				String line;
				while ((line = r.readLine()) != null) {
					int sp = line.indexOf(' ');
					String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
					String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
					if (cmd.equals("USER")) {
						user = arg;
						in = false;
						reply(w, "331 Password required");
					} else if (cmd.equals("PASS")) {
						String pw = user == null ? null
								: PinterestRoutes.readProps(new File(new File(store, "ftp"), "accounts.properties")).getProperty(user);
						in = pw != null && pw.equals(arg);
						reply(w, in ? "230 Logged in" : "530 Login incorrect");
					} else if (cmd.equals("QUIT")) {
						reply(w, "221 Goodbye");
						break;
					} else if (cmd.equals("NOOP")) {
						reply(w, "200 OK");
					} else if (!in) {
						reply(w, "530 Not logged in");
					} else if (cmd.equals("TYPE")) {
						// The type is echoed back but has no effect: STOR always writes the bytes
						// exactly as sent, without the line-end conversion that an FTP server does
						// for type A (ASCII).
						reply(w, "200 Type set to " + arg);
					} else if (cmd.equals("PWD")) {
						reply(w, "257 \"/" + String.join("/", cwd) + "\"");
					} else if (cmd.equals("CWD")) {
						List<String> to = resolve(cwd, arg);
						if (to != null && file(root, to).isDirectory()) {
							cwd = to;
							reply(w, "250 Directory changed");
						} else {
							reply(w, "550 No such directory");
						}
					} else if (cmd.equals("PASV")) {
						if (pasv != null) {
							pasv.close();
						}
						pasv = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
						int p = pasv.getLocalPort();
						reply(w, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xff) + ")");
					} else if (cmd.equals("STOR")) {
						List<String> to = resolve(cwd, arg);
						if (pasv == null || to == null || to.isEmpty() || !file(root, to).getParentFile().isDirectory()) {
							reply(w, pasv == null ? "425 Use PASV first" : "553 Not allowed");
							continue;
						}
						reply(w, "150 Opening data connection");
						File target = file(root, to);
						try (Socket data = pasv.accept(); InputStream din = data.getInputStream();
								OutputStream out = new FileOutputStream(target)) {
							din.transferTo(out);
						} finally {
							pasv.close();
							pasv = null;
						}
						reply(w, "226 Transfer complete");
					} else {
						// Only the commands handled above are answered. Anything else gets 502,
						// including PORT (active mode), LIST, RETR and DELE, so a client can only
						// upload, and only through PASV.
						reply(w, "502 Not implemented");
					}
				}
			} catch (IOException e) {
				// session ended
			} finally {
				if (pasv != null) {
					try {
						pasv.close();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}

		private static void reply(Writer w, String line) throws IOException {
			w.write(line + "\r\n");
			w.flush();
		}

		/** @return the path of arg from cwd, or null when it leaves the root */
		private static List<String> resolve(List<String> cwd, String arg) {
			List<String> to = arg.startsWith("/") ? new ArrayList<String>() : new ArrayList<String>(cwd);
			for (String part : arg.split("/")) {
				if (part.isEmpty() || part.equals(".")) {
					continue;
				}
				if (part.equals("..")) {
					if (to.isEmpty()) {
						return null;
					}
					to.remove(to.size() - 1);
				} else {
					to.add(part);
				}
			}
			return to;
		}

		private static File file(File root, List<String> path) {
			File f = root;
			for (String p : path) {
				f = new File(f, p);
			}
			return f;
		}
	}
}
