/*
 * The https side of the stand-in: the program names some addresses with https (Pinterest board
 * feeds, the social sites), so the stand-in answers them on port 443 too, with the same routes. Its
 * key is self-signed, made by the JDK's keytool for every host name of the hosts file
 * (-Djdk.net.hosts.file, stubs/hosts) and kept as <store>/tls.p12 (password "standin"); it is made
 * again when the hosts file is newer. The program and the tests trust it through
 * -Djavax.net.ssl.trustStore=<store>/tls.p12 -Djavax.net.ssl.trustStorePassword=standin.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Tls {

	public static final String PASSWORD = "standin";

	private Tls() {
	}

	/** @return the key store of the stand-in in the store folder, made first if missing or older than the hosts file */
	public static synchronized File keyStore(File store) throws IOException {
		File ks = new File(store, "tls.p12");
		File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
		if (ks.isFile() && ks.lastModified() >= hosts.lastModified()) {
			return ks;
		}
		Set<String> names = new LinkedHashSet<String>();
		names.add("dns:localhost");
		if (hosts.isFile()) {
			for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
				String[] parts = line.replaceFirst("#.*", "").trim().split("\\s+");
				for (int i = 1; i < parts.length; i++) {
					names.add("dns:" + parts[i]);
				}
			}
		}
		File tmp = new File(store, "tls.p12.tmp");
		tmp.delete();
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-keystore", tmp.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass",
				PASSWORD, "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=stand-in", "-ext", "SAN=" + String.join(",", names) + ",ip:127.0.0.1");
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		try {
			if (pb.start().waitFor() != 0 || !tmp.isFile()) {
				throw new IOException("keytool could not make " + tmp);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		Files.move(tmp.toPath(), ks.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		return ks;
	}

	/** @return an https server on the port of this machine with the stand-in's key, answering through the handler */
	public static HttpsServer server(int port, File store, HttpHandler handler) throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore(store))) {
				ks.load(in, PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/", handler);
			return server;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
