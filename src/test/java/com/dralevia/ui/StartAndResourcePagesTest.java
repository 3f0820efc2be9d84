/*
 * Tests for the pages and resources the program's built-in web server serves on localhost port
 * 5918: the start page, the information pages, an empty internet search, the kitchen view, and the
 * static file and image servlets. Most tests read page text with get and assertHas from
 * LibraryPagesTest; bytes reads raw responses when exact content or image data matters. One test
 * applies a colour scheme preset and checks the colour a styled window gets. Two tests build a
 * cookbook, chapter and recipe through ServiceFactory and ContentActions, then read that recipe
 * back through the server.
 */
package com.dralevia.ui;

import static com.dralevia.ui.LibraryPagesTest.assertHas;
import static com.dralevia.ui.LibraryPagesTest.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.e4.ui.css.swt.dom.WidgetElement;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.css.swt.theme.IThemeManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.KitchenViewAPI;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

/**
 * The start page (an empty internet search shows it again) and the information pages (what's new,
 * support, newsletter, colour schemes, whose choice colours the window), the kitchen view, and the
 * file and image servlets the pages load their resources from.
 */
@RunWith(TestRuntime.class)
public class StartAndResourcePagesTest {

	/**
	 * Returns the whole response body for a path on the local server. The path must start with "/"
	 * because the base URL ends at the port, and any I/O failure is thrown, which fails the test.
	 */
	private static byte[] bytes(String path) throws Exception {
		try (InputStream in = new URL("http://localhost:5918" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void startPageAndInformationPagesLinkBackToTheProgram() throws Exception {
		StandIns.start();
		// get returns the page text, and assertHas checks that each listed string occurs somewhere
		// in it.
		String home = get("/home-editor");
		assertHas(home, "http://localhost:5918/openlibrary", "http://localhost:5918/openmenuhome", "http://localhost:5918/opensearch",
				"http://localhost:5918/staticfile/data/feeds/feeds.json?src=ws", "item.sourceUrl", "item.imageUrl",
				"call(\"_openUrl\", url)");
		// the home page reads the aggregated feed from the workspace through the static file servlet
		File feeds = FileSupport.getFeedFile("feeds.json");
		// A fresh workspace may have no feeds folder, and Files.write does not create parent
		// directories.
		feeds.getParentFile().mkdirs();
		// A minimal feed with one item, so the servlet's answer can be compared with the exact
		// text written.
		String json = "{\"timestamp\":1,\"itemCount\":1,\"feedItems\":[{\"title\":\"Start Page Feed Tart\",\"sourceUrl\":\"http://recipes.example/tart\"}]}";
		Files.write(feeds.toPath(), json.getBytes(StandardCharsets.UTF_8));
		// Comparing the full text shows the static file servlet returns the workspace file for
		// src=ws byte for byte.
		assertEquals(json, new String(bytes("/staticfile/data/feeds/feeds.json?src=ws"), StandardCharsets.UTF_8));

		assertHas(get("/whatsnew"), "What's new in version", "http://localhost:5918/");
		assertHas(get("/support"), "call('openExternal'");
		assertHas(get("/newsletter"), "call('openExternal'");
		// The colour scheme page offers the same preset file that colourSchemeColoursTheWindow
		// loads.
		assertHas(get("/select-ui-theme"), "call('_selectTheme', 'grape_sorbet.epf', '')");
	}

	@Test
	public void emptyInternetSearchShowsThePageAgain() throws Exception {
		StandIns.start();
		// An empty search_terms value is expected to give back a page that posts to the search
		// results address again.
		assertHas(get("/opensearchresults?search_terms="), "http://localhost:5918/opensearchresults");
	}

	@Test
	public void colourSchemeColoursTheWindow() throws Exception {
		// the workbench part of loading the preset is left out: the test runtime has no workbench
		PerspectiveManager.loadThemePreset("grape_sorbet.epf", null);
		// The OSGi theme manager service is reached through the bundle that holds this test class.
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IThemeEngine engine = context.getService(context.getServiceReference(IThemeManager.class))
				.getEngineForDisplay(Display.getDefault());
		// The engine is switched to the custom theme so that the values loaded from the preset
		// take effect.
		engine.setTheme("net.jeeeyul.eclipse.themes.custom", false);
		Shell window = new Shell();
		// The trimmed-window CSS class makes the theme's window rule match this bare Shell.
		WidgetElement.setCSSClass(window, "MTrimmedWindow");
		// The false argument styles only the shell itself and not its child widgets.
		engine.applyStyles(window, false);
		// The background the preset gives a trimmed window.
		assertEquals(new RGB(0x6b, 0x3f, 0x7f), window.getBackground().getRGB());
		// Disposed here because the shell is never shown and would otherwise stay open on the
		// default display.
		window.dispose();
	}

	@Test
	public void kitchenViewShowsTheSourceOfACapturedRecipeAsALink() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Kitchen Source Book");
		Folder chapter = new Folder();
		chapter.setTitle("Kitchen Source Chapter");
		Recipe captured = new Recipe();
		captured.setTitle("Captured Scones");
		// The instructions end in an HTML link, which the kitchen view is expected to keep as a
		// real anchor.
		captured.setInstructions("Bake at 220 C.\nSource: <a href=\"http://recipes.example/scones\">recipes.example</a>");
		captured.setId(0L);
		// The inner calls run first: createCookBook returns the book id, createFolder returns the
		// chapter id inside it, and addRecipeToFolder returns the new recipe's id.
		Long recipeId = ContentActions.addRecipeToFolder(captured, sf.getFolderService().createFolder(chapter,
				sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC), SyncOption.NO_SYNC));
		Shell shell = new Shell(Display.getDefault());
		try {
			Browser browser = new Browser(shell, SWT.NONE);
			// the view's own _kv_getRecipe first asks the workbench for an unsaved recipe; the test runtime has no workbench
			new BrowserFunction(browser, "_kv_getRecipe") {
				public Object function(Object[] arguments) {
					return new KitchenViewAPI().getRecipe(Long.parseLong(arguments[0].toString()), false);
				}
			};
			// The r parameter tells the page which recipe to load, and it asks for that recipe
			// through _kv_getRecipe.
			browser.setUrl("http://localhost:5918/kitchen-view?r=" + recipeId);
			Object href = null;
			// Polls for up to 20 seconds. Events are dispatched first so the page can load and
			// call back into Java. Only when the event queue is empty does the loop sleep and
			// query the DOM. If time runs out, href stays null and the assertion below fails.
			for (long end = System.currentTimeMillis() + 20000; href == null && System.currentTimeMillis() < end;) {
				if (!shell.getDisplay().readAndDispatch()) {
					Thread.sleep(20);
					// Yields the href of the first link inside the instructions element, or null
					// while the page has not rendered it yet.
					href = browser.evaluate("var a = document.querySelector('#instructions a'); return a ? a.getAttribute('href') : null;");
				}
			}
			assertEquals("http://recipes.example/scones", href);
		} finally {
			// Done in finally so the browser and shell are released even when the wait or the
			// assertion fails.
			shell.dispose();
		}
	}

	@Test
	public void kitchenViewStaticFilesAndRecipeImagesAreServed() throws Exception {
		StandIns.start();
		// The kitchen view page must reference both JavaScript functions it calls.
		assertHas(get("/kitchen-view"), "_kv_getAllCookBooks", "_kv_getRecipe");
		assertHas(get("/staticfile/web-ux/snipittool.html"), "<html");

		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Resource Pages Book");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Resource Pages Chapter");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe draft = new Recipe();
		draft.setTitle("Resource Pages Photo Cake");
		draft.setId(0L);
		Long recipeId = ContentActions.addRecipeToFolder(draft, chapterId);
		// A blank 400 by 200 image. Its PNG bytes are stored and then compared with what the
		// servlet returns.
		BufferedImage photo = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(photo, "png", png);
		Media media = new Media();
		media.setMediaType(MediaType.IMAGE);
		media.setMediaData(png.toByteArray());
		media.setMediaContentType("image/png");
		media.setEntityId(recipeId);
		// Entity type 4 matches the entity=4 parameter of the image requests below.
		media.setEntityType(4);
		sf.getMediaService().addMedia(media, SyncOption.NO_SYNC);

		// getImage must return the stored bytes unchanged.
		assertArrayEquals(png.toByteArray(), bytes("/getImage?rid=" + recipeId + "&entity=4"));
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(bytes("/getResizedImage?rid=" + recipeId + "&entity=4&w=90&h=90&d=false")));
		// Only the 90 by 90 bound is checked, so the test does not decide whether the 2:1 shape is
		// kept.
		assertTrue("thumbnail " + thumb.getWidth() + "x" + thumb.getHeight(), thumb.getWidth() <= 90 && thumb.getHeight() <= 90);
	}
}
