/*
 * Fills the library through the services and fetches the library, cookbook, chapter and
 * review-library pages, checking each for expected substrings. The static get and assertHas are
 * also used by other page tests in this package. The cookbook and chapter pages are requested only
 * after their object is handed to EditorManager, and the review page only after
 * LibraryDialog.loadLibrary has read the vendor book list.
 */
package com.dralevia.ui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.EditorManager;

/**
 * The library, cookbook and chapter pages of the embedded server on a library the test fills; the
 * editors hand their objects to EditorManager and load these URLs. (The recipe page reads the
 * abbreviated-units toggle from the workbench's command service, which the test runtime does not
 * start.)
 */
@RunWith(TestRuntime.class)
public class LibraryPagesTest {

	/**
	 * Returns the body decoded as UTF-8 and fails unless the status is exactly 200. For status 400
	 * and up the body comes from the error stream, which may be null and then counts as empty, so
	 * a 404, for example, fails with the path, the code and whatever text the server sent.
	 */
	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:5918" + path).openConnection();
		int code = c.getResponseCode();
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			String page = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
			assertTrue(path + " answered " + code + ": " + page, code == 200);
			return page;
		}
	}

	/**
	 * Fails on the first part the page does not contain; with no parts it passes.
	 */
	static void assertHas(String page, String... parts) {
		for (String part : parts) {
			assertTrue("missing " + part + " in " + page, page.contains(part));
		}
	}

	@Test
	public void libraryCookbookAndChapterPagesShowTheirContent() throws Exception {
		StandIns.start();
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Pages Test Pantry Book");
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Pages Test Stews");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle("Pages Test Bean Stew");
		recipe.setId(0L);
		Long recipeId = ContentActions.addRecipeToFolder(recipe, chapterId);

		String library = get("/cookbooklibrary-editor");
		assertHas(library, "Pages Test Pantry Book", "'_openEditor', 5, '" + bookId + "'");

		EditorManager.getInstance().putCookBook(bookId, sf.getCookBookService().findCookBook(bookId));
		String cookbook = get("/cookbook-editor?bid=" + bookId);
		// "(1 recipes)" is the chapter's count as the cookbook page prints it, from the single
		// recipe stored above.
		assertHas(cookbook, "Pages Test Pantry Book", "Pages Test Stews", "'_openEditor', 6, '" + chapterId + "'", "(1 recipes)");

		EditorManager.getInstance().putFolder(chapterId, sf.getFolderService().findFolder(chapterId));
		// The chapter page also takes the book title, URL-encoded, in the book parameter.
		String chapterPage = get("/chapter-editor?cid=" + chapterId + "&book=" + URLEncoder.encode("Pages Test Pantry Book", "utf-8"));
		assertHas(chapterPage, "Pages Test Stews", "Pages Test Bean Stew", "http://localhost:5918/openrecipe?rid=" + recipeId,
				"'_openEditor', 7, '" + recipeId + "', 'view'");
	}

	@Test
	public void storePageListsOwnedBooksForDownloadAndOffersTheOthers() throws Exception {
		// Review Library (EditorManager.openReviewLibrary): the vendor's book list split by the library
		File list = new File(StandIns.start(), "vendor/metadata/booklist.txt");
		list.getParentFile().mkdirs();
		// Each entry is an AppName: line, an app name and a book title; the first title matches
		// the book created below, the second matches none in the library.
		Files.write(list.toPath(), ("AppName:\nStore Test App One\nStore Test Owned Book\n"
				+ "AppName:\nStore Test App Two\nStore Test Offered Book\n").getBytes(StandardCharsets.UTF_8));
		FileSupport.getTempFile("booklist.txt").delete(); // a copy fetched before this test
		CookBook book = new CookBook();
		book.setTitle("Store Test Owned Book");
		ServiceFactory.getInstance().getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);

		LibraryDialog.loadLibrary();
		String store = get("/review-library");
		assertHas(store, "'_reDownloadCookbook', 'Store Test Owned Book'", "'externalCookbookDownload', 'Store Test Offered Book'");
		// The offered book must not also get a re-download call.
		assertTrue(store, !store.contains("'_reDownloadCookbook', 'Store Test Offered Book'"));
	}
}
