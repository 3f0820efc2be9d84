/*
 * Writes a registration file of key=value lines into the installation folder, calls
 * RegistrationHelper.resendRegistration, and checks that registrations.txt in the StandIns.start()
 * folder records a post to /register.php with the stored fields form-encoded.
 */
package com.dralevia.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;

/** The registration on file is sent again to the registration server at start-up. */
@RunWith(TestRuntime.class)
public class RegistrationResendTest {

	@Test
	public void storedRegistrationIsPostedToTheServer() throws Exception {
		File store = StandIns.start();
		File oldinfo = FileSupport.getInstallationFile("oldinfo");
		Files.write(oldinfo.toPath(), "firstname=Ada\nlastname=Baker\ncity=Springfield\nemail=ada.baker@kitchen.example\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		try {
			assertTrue(RegistrationHelper.resendRegistration());
			String received = new String(Files.readAllBytes(new File(store, "registrations.txt").toPath()),
					StandardCharsets.UTF_8);
			assertTrue(received, received.contains("/register.php"));
			// The @ of the address arrives encoded as %40.
			assertTrue(received, received.contains("email=ada.baker%40kitchen.example"));
			assertTrue(received, received.contains("lastname=Baker"));
		} finally {
			// The file is removed even when a check fails, so later tests do not find it.
			oldinfo.delete();
		}
	}
}
