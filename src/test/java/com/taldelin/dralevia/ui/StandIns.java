package com.taldelin.dralevia.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.StandInServer;
import standin.Tls;

/**
 * The stand-in web servers of stubs/standin for tests, started once per test JVM on port 80 of this
 * machine (the test JVM resolves the program's host names here through stubs/hosts).
 */
public final class StandIns {

	private static File store;

	private StandIns() {
	}

	/** @return the folder where the stand-ins keep what they were sent */
	public static synchronized File start() throws IOException {
		// Only the first call starts the server and sets the trust store; later calls return the
		// same folder. synchronized keeps two tests from binding port 80 twice.
		if (store == null) {
			store = Files.createTempDirectory("standin").toFile();
			new StandInServer(80, store).start();
			// the stand-ins answer https with their own key (standin.Tls)
			System.setProperty("javax.net.ssl.trustStore", Tls.keyStore(store).getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", Tls.PASSWORD);
		}
		return store;
	}
}
