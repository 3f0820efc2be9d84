/*
 * Entry point for recipe capture and the HTTP client behind it. startCapture clears the shared
 * static flags and runs a CaptureTask under a busy cursor. fetchRecipe gets the JSON through
 * fetchCaptureJson, an HTTP GET to the cloud capture service, and turns it into a Recipe with
 * Gson. scheduleCaptureJob queues the Pinterest cookbook import as a job.
 */
package com.taldelin.dralevia.ui.importer2;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.UrlProvider;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.json.RecipeCaptureDeserializer;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public final class RecipeCapture {
	private boolean cancelled = false;
	static final ILog log = PluginActivator.getDefault().getLog();
	/**
	 * Set by fetchRecipe when AppMaintenance.isSourceRecipe accepts the recipe, and cleared by
	 * startCapture. Its value therefore lasts past the end of a capture.
	 */
	public static boolean incompleteRecipe = false;
	static boolean editorReady = false;

	/**
	 * Captures a recipe from the given URL while showing a busy indicator.
	 */
	public final void startCapture(String pagesval, boolean harvestLinks,
			boolean allPages) {
		
		incompleteRecipe = false;
		editorReady = false;
		// harvestLinks travels as CaptureTask's inBackground flag. Passing false for requireLogin
		// means CaptureLimits is not consulted.
		CaptureTask captureTask = new CaptureTask(this, pagesval,
				false, harvestLinks);
		// showWhile runs the task on the calling thread before returning, so this must be called
		// from the UI thread.
		BusyIndicator.showWhile(Display.getCurrent(), captureTask);
	}

	/**
	 * Captures a recipe using a remote HTTP service.
	 * 
	 * @param pagesval
	 *            URL of the recipe page
	 * @return the captured recipe, or null if nothing was captured
	 */
	public static Recipe fetchRecipe(String pagesval) {
		String capturedRecipe = RecipeCapture.fetchCaptureJson(pagesval);
		Recipe r = null;

		if (capturedRecipe != null && capturedRecipe.isEmpty() != true) {
			// Deserialize JSON string
			RecipeCaptureDeserializer deserializer = new RecipeCaptureDeserializer();
			deserializer.setUnitsService(ServiceFactory.getInstance()
					.getUnitsService());
			deserializer.setIngredientService(ServiceFactory.getInstance()
					.getIngredientService());
			// The deserializer needs the units and ingredient services set before Gson uses it.
			final Gson gson = new GsonBuilder().registerTypeAdapter(
					Recipe.class, deserializer).create();
			r = gson.fromJson(capturedRecipe, Recipe.class);

			if (AppMaintenance.isSourceRecipe(r)) {
				incompleteRecipe = true;
			}
		}
		// track capture
		CaptureLimits.recordCapture();

		return r;
	}

	public static String fetchCaptureJson(final String pagesval) {
		// Returns null for a null or empty URL and on any exception. A non-200 status is thrown
		// and then caught below, so callers cannot tell these cases apart.
		if (pagesval == null || pagesval.isEmpty()) {
			return null;
		}

		HttpClient httpclient = new DefaultHttpClient();
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
			nvps.add(new BasicNameValuePair("url", pagesval));

			// Add account id
			CloudAccount acct = ServiceFactory.getInstance().getSyncService()
					.findActiveCloudAccount();
			if (acct != null && acct.getAccountId() != null) {
				nvps.add(new BasicNameValuePair("aid", acct.getAccountId()));
			}

			// Add context
			if (ApplicationWorkbenchAdvisor.pendingMessage != null
					&& ApplicationWorkbenchAdvisor.pendingMessage
							.equals(pagesval)) {
				nvps.add(new BasicNameValuePair("ctx", "mcrd"));
			}
			// The two context checks are independent, so a URL matching both values sends two ctx
			// parameters.
			if (ApplicationWorkbenchAdvisor.statusText != null
					&& ApplicationWorkbenchAdvisor.statusText.equals(pagesval)) {
				nvps.add(new BasicNameValuePair("ctx", "mcrw"));
			}

			// Get service url
			String query = org.apache.http.client.utils.URLEncodedUtils.format(
					nvps, "UTF-8");
			UrlProvider urlProvider = ServiceFactory.getInstance()
					.getCloudServiceUrlProvider();
			// Port -1 tells URIUtils to leave the port out. With an active account, the query is
			// url plus aid, form-encoded in UTF-8.
			URI location = URIUtils.createURI(urlProvider.getScheme(),
					urlProvider.getHost(), -1,
					urlProvider.getVersionPathPart() + "/recipe/capture",
					query, null);
			HttpGet httpget = new HttpGet(location);
			httpget.addHeader("Accept", "application/json");
			httpget.addHeader("Content-type", "application/json");
			HttpResponse response = httpclient.execute(httpget);

			// Check status
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new RuntimeException("Capture failed: HTTP error code : "
						+ response.getStatusLine().getStatusCode());
			}

			// Parse result
			HttpEntity entity = response.getEntity();
			String capturedRecipe;

			// Compute encoding
			Charset charset;
			{
				String charsetVal = null;
				// The charset comes from the entity's Content-Encoding header, trimmed. It falls
				// back to UTF-8 when that header is absent or names an unsupported charset. An
				// illegal name makes Charset.isSupported throw, which ends in the null return.
				Header encHeader = entity.getContentEncoding();
				if (encHeader != null) {
					charsetVal = encHeader.getValue();
				}
				if (charsetVal == null) {
					charsetVal = "UTF-8";
				} else {
					charsetVal = charsetVal.trim();
				}
				Header contentType = entity.getContentType();

				if (contentType != null) {
					contentType.getValue();
				}
				if (Charset.isSupported(charsetVal)) {
					charset = Charset.forName(charsetVal);
				} else {
					charset = Charset.forName("UTF-8");
				}
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), charset));
			StringBuilder builder = new StringBuilder();
			String line = null;

			// Lines are rejoined with a single newline between them, so no trailing newline is
			// kept.
			while ((line = reader.readLine()) != null) {
				if (builder.length() > 0) {
					builder.append('\n');
				}
				builder.append(line);
			}
			capturedRecipe = builder.toString();
			return capturedRecipe;
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the error returns, so the client's connections are
			// always released.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Does nothing for harvestLinks captures. Otherwise an empty or donotsplit SplitVertical value
	 * becomes splitv, giving a vertical split by default. splith opens a horizontal split, and any
	 * other value opens none.
	 */
	public static void applySplitPreference(final IPreferenceStore prefStore,
			boolean harvestLinks) {
		String val;

		if (harvestLinks) {
			return;
		}
		val = prefStore.getString("SplitVertical");
		if (val.equals("")) {
			val = "splitv";
		} else if (val.equals("donotsplit")) {
			val = "splitv";
		} else {
			val = prefStore
					.getString("SplitVertical");
		}
		if(val.equals("splith")){
			EditorManager.getInstance().openRecipeCapture(false);
		} else if (val.equals("splitv")) {
			EditorManager.getInstance().openRecipeCapture(true);
		}
	}

	final void scheduleCaptureJob(String url) {
		// setUser(true) lets the workbench show the job's progress to the user. schedule returns
		// at once, and the job runs later on a worker thread.
		CaptureJob jobToBeQueued = new CaptureJob(this, "Capturing Pins...", url);
		jobToBeQueued.setUser(true);
		jobToBeQueued.schedule();	
	}
}
