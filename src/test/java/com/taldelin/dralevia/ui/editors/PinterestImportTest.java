/*
 * Runs the Pinterest import end to end against a store folder from StandIns.start(), whose files
 * decide every HTTP answer that PinterestAPI, PinterestUtil and the sign-in page get. Each test
 * first writes the users, boards, pins, tokens or limits files it needs, then drives the API
 * client, PinterestImportController, PinterestEditor or the preference page, and checks what ended
 * up in the services of ServiceFactory. The tests that store a CloudAccount mark it current
 * default and delete it again in a finally block.
 */
package com.taldelin.dralevia.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.PinterestImportController;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.pinterest.PinterestUtil;
import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.pinterest.api.PinterestAPIBoard;
import com.taldelin.dralevia.pinterest4j.Pin;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callback.DialogCallback;
import com.taldelin.dralevia.ui.pref.PinterestPreferencePage;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

/**
 * The Pinterest sign-in page hands the token to the program; the boards of the signed-in Pinterest
 * user are listed, the board sync makes their cookbook and chapters, and a pin of a board is
 * captured into a recipe of its chapter.
 */
@RunWith(TestRuntime.class)
public class PinterestImportTest {

	/**
	 * Parent folders are made first because store paths such as pinterest/boards/<user>/<board>
	 * don't exist in a fresh store.
	 */
	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void boardsAreListedAndAPinBecomesARecipeInTheBoardChapter() throws Exception {
		File store = StandIns.start();
		write(new File(store, "pinterest/users/pincook5.json"),
				"{\"id\":\"55\",\"username\":\"pincook5\",\"first_name\":\"Pia\",\"last_name\":\"Cook\"}");
		// The folder name is what PinterestAPI.slug makes of "T5 Quick Suppers": trimmed,
		// lower-cased, and each run of other characters turned into "-".
		File board = new File(store, "pinterest/boards/pincook5/t5-quick-suppers");
		write(new File(board, "board.json"), "{\"id\":\"7001\",\"name\":\"T5 Quick Suppers\",\"description\":\"\"}");
		String link = "http://www.recipe-blog.example/t5/lentil-stew.html";
		write(new File(board, "pins.json"), "[{\"id\":\"t5pin1\",\"link\":\"" + link + "\",\"note\":\"Lentil stew\"}]");
		write(new File(store, "pages/www.recipe-blog.example/t5/lentil-stew.html"), "<html><body><div itemscope "
				+ "itemtype=\"https://schema.org/Recipe\"><h1 itemprop=\"name\">Lentil Stew T5</h1>"
				+ "<li itemprop=\"recipeIngredient\">1 cup lentils</li><li itemprop=\"recipeIngredient\">2 carrots</li>"
				+ "<p itemprop=\"recipeInstructions\">Simmer for 30 minutes.</p></div></body></html>");
		// Maps token tok5 to pincook5; an API request with a token that is not listed here gets
		// 401.
		write(new File(store, "pinterest/tokens.properties"), "tok5=pincook5\n");

		ServiceFactory sf = ServiceFactory.getInstance();
		SyncService sync = sf.getSyncService();
		CloudAccount account = new CloudAccount();
		account.setEmailAddress("pinterest-t5@example.com");
		account.setCurrentDefault(true);
		sync.storeCloudAccount(account);
		try {
			sf.getSocialService().setPinterestAuthenticationToken(account, "tok5");
			// The token is read back through the active account, so this checks that the account
			// just stored with setCurrentDefault(true) carries it.
			String token = sf.getSocialService().getPinterestAuthenticationToken(sync.findActiveCloudAccount());

			// The boards listing is one answer with the board folders in sorted order; false means
			// no sections requests are made.
			List<PinterestAPIBoard> boards = new PinterestAPI(token).getBoardsForUser("pincook5", false);
			assertEquals(1, boards.size());
			assertEquals("T5 Quick Suppers", boards.get(0).getName());

			// Creates the default SWT display on this thread if none exists yet, before the
			// controller runs.
			Display.getDefault();
			try {
				PinterestImportController.getInstance().importBoards(boards, null, null, true, true, false);
			} catch (IllegalStateException noWorkbench) {
				// the pins found go to the Pinterest editor, which opens in the workbench
			}

			CookBook book = sf.getCookBookService().findCookBookByName("Pia's Pinterest Recipes");
			assertNotNull(book);
			// board.json holds no board id, so PinterestAPI.complete sets it to
			// "pincook5/t5-quick-suppers": the user name, "/" and the last part of the board URL.
			Folder chapter = sf.getFolderService().findChapterByExternalId(boards.get(0).getBoardId());
			assertEquals("T5 Quick Suppers", chapter.getTitle());
			assertEquals(book.getId(), chapter.getParentId());

			// The URL is given, so PinterestUtil takes its last path part, "t5-quick-suppers", as
			// the board; a null listener would stop the fetch on a 429. get(0) is the board's only
			// pin.
			Pin pin = PinterestUtil.getInstance().getPins("pincook5", boards.get(0).getName(), token, boards.get(0).getUrl(),
					boards.get(0).getBoardId(), null).get(0);
			// the editor captures only Pinterest's redirect links, at the page they lead to
			assertTrue(pin.getLink(), pin.getLink().contains("/r/pin"));
			// Redirects are not followed, so the 302 from /r/pin/t5pin1/ can be read and its
			// Location compared with the stored link.
			HttpURLConnection redirect = (HttpURLConnection) new URL(pin.getLink()).openConnection();
			redirect.setInstanceFollowRedirects(false);
			assertEquals(link, redirect.getHeaderField("Location"));
			// The pin gets the page the redirect leads to and the chapter to file the recipe in
			// before it is captured.
			pin.setLink(link);
			pin.setChapterId(chapter.getId());
			assertTrue(new PinterestEditor().captureRecipe(pin));

			// The recipe's external id is the pin id, t5pin1.
			RecipeDescriptor recipe = sf.getRecipeService().findRecipeDescriptorByExternalId("t5pin1");
			assertEquals("Lentil Stew T5", recipe.getTitle());
			assertEquals(chapter.getId(), sf.getRecipeService().findChapterOfRecipe(recipe.getId()).getId());
		} finally {
			sync.deleteCloudAccount(account);
		}
	}

	@Test
	public void pinsOfPagesFetchedBeforeTheRateLimitAreKept() throws Exception {
		File store = StandIns.start();
		StringBuilder pins = new StringBuilder();
		// 30 pins, five more than the page size of 25, so the pins come in two pages: 25 with
		// cursor "25", then 5 with a null cursor.
		for (int i = 1; i <= 30; i++) {
			pins.append(i > 1 ? "," : "").append("{\"id\":\"lim5pin" + i + "\",\"note\":\"Pin " + i + "\"}");
		}
		File board = new File(store, "pinterest/boards/limit5/t5-big-board");
		write(new File(board, "board.json"), "{\"id\":\"7005\",\"name\":\"T5 Big Board\"}");
		write(new File(board, "pins.json"), "[" + pins + "]");
		write(new File(store, "pinterest/tokens.properties"), "tok5limit=limit5\n");
		write(new File(store, "pinterest/users/limit5.json"), "{\"id\":\"57\",\"username\":\"limit5\",\"first_name\":\"Lia\"}");
		// The boards are listed before limits.properties exists, so this request is not counted
		// against the token.
		List<PinterestAPIBoard> boards = new PinterestAPI("tok5limit").getBoardsForUser("limit5", false);
		// the first page of 25 pins is let through, the second is refused (HTTP 429)
		File limits = new File(store, "pinterest/limits.properties");
		// One request is left: the first pins page passes, the second gets 429.
		// PinterestAPI.getPins then throws with the 25 pins it already has, and PinterestUtil,
		// which has no listener, stops and returns them.
		write(limits, "tok5limit=1\n");

		// With a null URL the board name is used, and slug turns "T5 Big Board" into
		// "t5-big-board", the folder written above.
		assertEquals(25, PinterestUtil.getInstance().getPins("limit5", "T5 Big Board", "tok5limit", null, null, null).size());

		// the import of the Pinterest preference page: the user and the first page, then the second page
		// and the board's sections are refused; the pins found still go on to the Pinterest editor
		write(limits, "tok5limit=2\n");
		SyncService sync = ServiceFactory.getInstance().getSyncService();
		CloudAccount account = new CloudAccount();
		account.setEmailAddress("pinterest-limit5@example.com");
		account.setCurrentDefault(true);
		sync.storeCloudAccount(account);
		try {
			ServiceFactory.getInstance().getSocialService().setPinterestAuthenticationToken(account, "tok5limit");
			Display.getDefault();
			PinterestImportController.getInstance().importBoards(boards, null, null, false, true, false);
			// This line runs only if importBoards returns normally; the IllegalStateException that
			// is expected skips it.
			fail("no pins reached the Pinterest editor");
		} catch (IllegalStateException noWorkbench) {
			// the Pinterest editor opens in the workbench
		} finally {
			sync.deleteCloudAccount(account);
		}
	}

	@Test
	public void signInPageHandsTheTokenToTheProgram() throws Exception {
		File store = StandIns.start();
		write(new File(store, "pinterest/users/signin5.json"), "{\"id\":\"56\",\"username\":\"signin5\"}");
		// Following redirects is turned off so the 302 Location of the sign-in POST can be read.
		HttpURLConnection form = (HttpURLConnection) new URL("http://api.pinterest.com/oauth/").openConnection();
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		// The form has no state, so the redirect carries an empty state= and a fresh code for
		// signin5.
		form.getOutputStream().write("username=signin5&redirect_uri=http://127.0.0.1/pinterest/api.php".getBytes(StandardCharsets.UTF_8));
		// This is redirect_uri with ?state=&code=<code>, the page that exchanges the code for a
		// token.
		String tokenPage = form.getHeaderField("Location");

		ServiceFactory sf = ServiceFactory.getInstance();
		CloudAccount account = new CloudAccount();
		account.setEmailAddress("signin-t5@example.com");
		account.setCurrentDefault(true);
		sf.getSyncService().storeCloudAccount(account);
		Shell shell = new Shell(Display.getDefault());
		try {
			final boolean[] closed = new boolean[1];
			Browser browser = new Browser(shell, SWT.NONE);
			// PatSaveFunction gives the browser the _pat_save function; the token page retries
			// every 200 ms until that function exists and then calls it with the token.
			new PatSaveFunction(browser, new DialogCallback() {
				public void close() {
					closed[0] = true;
				}

				public void onCompleted() {
				}
			});
			// Loading the page removes the code from codes.properties and writes a new
			// token=signin5 into tokens.properties.
			browser.setUrl(tokenPage);
			// SWT events are pumped for up to 30 s, since the page script and the callback run on
			// the display thread; the loop sleeps 20 ms whenever no event is waiting.
			for (long end = System.currentTimeMillis() + 30000; !closed[0] && System.currentTimeMillis() < end;) {
				if (!shell.getDisplay().readAndDispatch()) {
					Thread.sleep(20);
				}
			}
			assertTrue("the sign-in dialog is closed", closed[0]);
			Properties tokens = new Properties();
			tokens.load(new FileInputStream(new File(store, "pinterest/tokens.properties")));
			// The token saved for the account has to be a key in tokens.properties that maps to
			// signin5, so it is the one the page made.
			assertEquals("signin5", tokens.getProperty(sf.getSocialService().getPinterestAuthenticationToken(account)));
		} finally {
			shell.dispose();
			sf.getSyncService().deleteCloudAccount(account);
		}
	}

	@Test
	public void anUncheckedBoardKeepsOneNosyncPrefixSoRecheckingFindsItsChapter() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		Folder chapter = new Folder();
		chapter.setTitle("T5 Weeknight Bakes");
		// The chapter's external id equals the board id set below, so the unsync step can find it.
		chapter.setExternalId("unsync5/weeknight-bakes");
		Long bookId = sf.getCookBookService().findCookBookByName("Starter Cookbook").getId();
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		PinterestAPIBoard board = new PinterestAPIBoard();
		board.setBoardId("unsync5/weeknight-bakes");

		// unchecking the board's row on the Pinterest page (the row class and the step are the page's own)
		PinterestPreferencePage page = new PinterestPreferencePage();
		// The row class and unsyncBoard are not public, so both are reached by reflection with
		// setAccessible.
		Class<?> rowClass = Class.forName("com.taldelin.dralevia.ui.pref.BoardCheckItem");
		Constructor<?> row = rowClass.getDeclaredConstructor(PinterestPreferencePage.class, PinterestAPIBoard.class, boolean.class);
		row.setAccessible(true);
		Method unsync = PinterestPreferencePage.class.getDeclaredMethod("unsyncBoard", rowClass);
		unsync.setAccessible(true);
		unsync.invoke(page, row.newInstance(page, board, true));

		// checking it again looks the chapter up by the board id with one "nosync:" prefix
		Folder found = sf.getFolderService().findChapterByExternalId("nosync:unsync5/weeknight-bakes");
		// Only one "nosync:" prefix is put in front of the board id, and the lookup must give the
		// id of the chapter created above.
		assertNotNull(found);
		assertEquals(chapterId, found.getId());
	}
}
