package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.model.Register;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Reads the product registration that the older registration program left in the installation
 * folder ("oldinfo", a properties file with the Register field names as keys) and sends it again
 * to the registration server.
 */
public final class RegistrationHelper {

	/** Registration file of the older registration program, in the installation folder. */
	private static final String REGISTRATION_FILENAME = "oldinfo";

	/** Address the registration is posted to. */
	private static final String REGISTRATION_URL = "http://www.recipe-app.example/register.php";

	/**
	 * Only static helpers, so no instances are made.
	 */
	private RegistrationHelper() {
	}

	/**
	 * Fills register from a registration file. Keys that are missing leave their field as it was.
	 */
	public static void readRegistration(Register register, File file) {
		Properties p = FileSupport.readProperties(file);
		// A key that is present but empty still sets its field, to the empty string.
		if (p.containsKey("firstname")) {
			register.setFirstname(p.getProperty("firstname"));
		}
		if (p.containsKey("lastname")) {
			register.setLastname(p.getProperty("lastname"));
		}
		if (p.containsKey("street")) {
			register.setStreet(p.getProperty("street"));
		}
		if (p.containsKey("city")) {
			register.setCity(p.getProperty("city"));
		}
		if (p.containsKey("state")) {
			register.setState(p.getProperty("state"));
		}
		if (p.containsKey("zip")) {
			register.setZip(p.getProperty("zip"));
		}
		if (p.containsKey("phone")) {
			register.setPhone(p.getProperty("phone"));
		}
		if (p.containsKey("country")) {
			register.setCountry(p.getProperty("country"));
		}
		if (p.containsKey("email")) {
			register.setEmail(p.getProperty("email"));
		}
	}

	/**
	 * The stored registration; its fields are empty when the installation has none.
	 */
	public static Register getRegister() {
		Register register = new Register();
		File file = FileSupport.getInstallationFile(REGISTRATION_FILENAME);
		// With no registration file, every field of the new Register stays unset.
		if (file.isFile()) {
			readRegistration(register, file);
		}
		return register;
	}

	/**
	 * Posts the stored registration to the registration server.
	 *
	 * @return true when a registration was on file and the server accepted it (status 2xx); false
	 *         when there is none or sending failed, so it is tried again on a later start.
	 */
	public static boolean resendRegistration() {
		File file = FileSupport.getInstallationFile(REGISTRATION_FILENAME);
		if (!file.isFile()) {
			return false;
		}
		Register register = new Register();
		readRegistration(register, file);
		// Without an email nothing is posted. The result is false, as for a failed send.
		if (register.getEmail() == null || register.getEmail().isEmpty()) {
			return false;
		}

		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair("firstname", nullToEmpty(register.getFirstname())));
		fields.add(new BasicNameValuePair("lastname", nullToEmpty(register.getLastname())));
		fields.add(new BasicNameValuePair("street", nullToEmpty(register.getStreet())));
		fields.add(new BasicNameValuePair("city", nullToEmpty(register.getCity())));
		fields.add(new BasicNameValuePair("state", nullToEmpty(register.getState())));
		fields.add(new BasicNameValuePair("zip", nullToEmpty(register.getZip())));
		fields.add(new BasicNameValuePair("phone", nullToEmpty(register.getPhone())));
		fields.add(new BasicNameValuePair("country", nullToEmpty(register.getCountry())));
		// The email needs no null check here, because it was checked to be non-empty above.
		fields.add(new BasicNameValuePair("email", register.getEmail()));

		CloseableHttpClient client = HttpClientBuilder.create().build();
		try {
			HttpPost request = new HttpPost(REGISTRATION_URL);
			request.addHeader("user-agent", PlatformSupport.userAgent());
			// The fields are sent as a form body, encoded as UTF-8.
			request.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read to the end before the status is judged, so the connection can be
			// released before the client closes.
			EntityUtils.consumeQuietly(response.getEntity());
			return status >= 200 && status < 300;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// A failure to close is only printed. It does not change the result already chosen.
			try {
				client.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
