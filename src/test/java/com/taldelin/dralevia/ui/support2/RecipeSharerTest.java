/*
 * Runs the recipe sharer and the Facebook post dialog against account and content folders laid out
 * under the directory returned by StandIns.start(). Each test first writes an accounts.properties
 * file, then acts. It then checks what arrived: by fetching the returned address over HTTP, by the
 * exception type, or by counting the files under posts.
 */
package com.taldelin.dralevia.ui.support2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.FbPostDialog;
import com.taldelin.dralevia.fb.FbPost;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;

/**
 * Sharing uploads the recipe by FTP to the share site, where its public address serves it. (The
 * page generation before it, RecipeSharer.generatePage, reads the abbreviated-units toggle of the
 * running workbench.) Where the upload cannot be made, no address is returned. A post made in the
 * Facebook post dialog reaches the site.
 */
@RunWith(TestRuntime.class)
public class RecipeSharerTest {

	@Test
	public void uploadedRecipeIsServedAtTheReturnedAddress() throws Exception {
		File store = StandIns.start();
		// Created up front; its GplusRecipes segment matches the path in the address expected
		// below.
		new File(store, "ftp/root/public_html/GplusRecipes").mkdirs();
		Files.write(new File(store, "ftp/accounts.properties").toPath(), "FTP_USER=FTP_PASSWORD\n".getBytes(StandardCharsets.UTF_8));
		File recipe = File.createTempFile("shared-t5", ".dvo");
		Files.write(recipe.toPath(), "Shared Cherry Pie T5".getBytes(StandardCharsets.UTF_8));

		String url = RecipeSharer.uploadRecipeFile(recipe.getPath());

		// The temp file's name is not reused; the address must end in four digits, an underscore,
		// more digits and .dvo.
		assertTrue(url, url.matches("http://www\\.recipes\\.example/GplusRecipes/\\d{4}_\\d+\\.dvo"));
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// The address must answer 200 and serve exactly the uploaded bytes.
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream()) {
			assertEquals("Shared Cherry Pie T5", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void uploadRefusedByTheShareSiteReturnsNoAddress() throws Exception {
		File store = StandIns.start();
		new File(store, "ftp/root/public_html/GplusRecipes").mkdirs();
		// The account entry differs from the one in the first test, and the upload is then
		// expected to fail.
		Files.write(new File(store, "ftp/accounts.properties").toPath(), "FTP_USER=changed-password\n".getBytes(StandardCharsets.UTF_8));
		File recipe = File.createTempFile("unshared-t5", ".dvo");
		Files.write(recipe.toPath(), "Unshared Plum Tart T5".getBytes(StandardCharsets.UTF_8));

		try {
			String url = RecipeSharer.uploadRecipeFile(recipe.getPath());
			fail("an address was returned for a recipe that was not uploaded: " + url);
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof IOException);
		}
	}

	@Test
	public void postDialogSendsThePostItShows() throws Exception {
		File store = StandIns.start();
		File site = new File(store, "social/facebook");
		site.mkdirs();
		Files.write(new File(site, "accounts.properties").toPath(), "cook@example.com=pie\n".getBytes(StandardCharsets.UTF_8));
		PlatformUI.getPreferenceStore().setValue("facebook_username", "cook@example.com");
		PlatformUI.getPreferenceStore().setValue("facebook_password", "pie");
		FbPost post = new FbPost();
		post.setTitle("Cherry Pie T5");
		post.setDescription("Bake at 400 degrees.");
		Shell parent = new Shell(Display.getDefault());
		try {
			FbPostDialog dialog = new FbPostDialog(parent, post);
			// With blocking off, open returns at once, so the test can press OK itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// Fires the Selection listeners directly, as a click would.
			button(dialog.getShell(), "OK").notifyListeners(SWT.Selection, new Event());
		} finally {
			parent.dispose();
		}
		String[] posts = new File(site, "posts").list();
		// A missing posts folder makes list() return null; counting that as 0 gives an assertion
		// failure instead of a NullPointerException.
		assertEquals(1, posts == null ? 0 : posts.length);
		String sent = new String(Files.readAllBytes(new File(new File(site, "posts"), posts[0]).toPath()), StandardCharsets.UTF_8);
		// Both the title and the description must appear in the one sent file.
		assertTrue(sent, sent.contains("Cherry Pie T5") && sent.contains("Bake at 400 degrees."));
	}

	private static Button button(Composite parent, String text) {
		// Depth-first: each child is checked before its own children, so the first button in tree
		// order with exactly that text wins; the method returns null when none matches.
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				return (Button) c;
			}
			Button b = c instanceof Composite ? button((Composite) c, text) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
