/*
 * Tests cloud accounts and sync against the server whose store StandIns.start returns and whose
 * accounts CloudRoute activates or gives a membership. One JVM plays several computers:
 * useWorkspace closes the Datastore and points the workspace property at another directory, and
 * every test that switches sets it back to null in finally. Dialog tests build CloudSyncDialog or
 * ChangeEmailDialog on a shell, call the listener or button method a press would, and read the
 * labels shown. The sync helper and the share test each take a sync lease, run on a SyncContext,
 * then reset the context and release the lease.
 */
package com.taldelin.dralevia.ui.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.ChangeEmailDialog;
import com.google.gson.GsonBuilder;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Model;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.DownSyncProgressListener;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncResultStatus;
import com.taldelin.dralevia.core.service.SocialService;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.service.impl.Datastore;
import com.taldelin.dralevia.core.sync.SyncDirection;
import com.taldelin.dralevia.core.sync.SyncKind;
import com.taldelin.dralevia.core.sync.SyncType;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.sync.model.SyncContext;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.json.RecipeDeserializer;
import com.taldelin.dralevia.ui.messages.AppMessages;

import standin.CloudRoute;

/** The cloud account and sync: the sync dialog's sign-in and workers, the restore from the cloud, the lease, the membership. */
@RunWith(TestRuntime.class)
public class CloudSyncTest {

	/**
	 * Shared by every account; the refusal tests type it with a lower-case first letter, so they
	 * also show that the password check tells case apart.
	 */
	private static final String PASSWORD = "Basil&Thyme7";

	/** A new activated cloud account, known to the server only (as made on another computer). */
	private static CloudAccount newAccount(File store, String name) throws Exception {
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		CloudAccount a = new CloudAccount();
		// nanoTime keeps each address new on the server across runs.
		a.setEmailAddress(name + System.nanoTime() + "@mail.example");
		a.setFirstName("Ada");
		a.setLastName("Baker");
		a.setPasswordPlainText(PASSWORD);
		ss.createAccount(a);
		// Activated on the server and then removed by deleteCloudAccount; the tests then expect
		// findCloudAccount to give null for the address until a login succeeds.
		CloudRoute.activate(store, a.getEmailAddress());
		ss.deleteCloudAccount(a);
		return a;
	}

	/**
	 * Collects label texts depth first, which holds the messages the dialog shows; text fields and
	 * buttons add nothing.
	 */
	private static List<String> texts(Control c) {
		List<String> texts = new ArrayList<String>();
		if (c instanceof Label) {
			texts.add(((Label) c).getText());
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				texts.addAll(texts(child));
			}
		}
		return texts;
	}

	/**
	 * Fails on a second match and when there is none, so the result is the single match.
	 */
	private static <T> T only(Collection<T> items, java.util.function.Predicate<T> test) {
		T found = null;
		for (T t : items) {
			if (test.test(t)) {
				assertNull("more than one match", found);
				found = t;
			}
		}
		assertNotNull("no match", found);
		return found;
	}

	/** Save on the login panel of the sync dialog; the texts the dialog shows then. */
	private static List<String> saveLogin(CloudSyncDialog dialog, String email, String password) {
		dialog.emailText.setText(email);
		dialog.passwordText.setText(password);
		// Calls the login listener directly, as a Save press would, with no event.
		new LoginButtonListener(dialog).widgetSelected(null);
		// Read after the listener has run, so the list holds what it left in the content area.
		return texts(dialog.contentComposite);
	}

	/** The database of another workspace from now on (null: the test workspace's again). */
	private static void useWorkspace(File workspace) {
		// Closed before the property changes, so no open database stays with the previous
		// workspace.
		Datastore.close();
		if (workspace == null) {
			// null returns to the test workspace by removing the property.
			System.clearProperty(Datastore.WORKSPACE_PROPERTY);
		} else {
			System.setProperty(Datastore.WORKSPACE_PROPERTY, workspace.getPath());
		}
	}

	@Test
	public void wrongPasswordIsRefusedWithTheDialogsMessage() throws Exception {
		CloudAccount a = newAccount(StandIns.start(), "wrongpw");
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		Shell shell = new Shell(Display.getDefault());
		// The dialog is given a lease of its own from requestSyncLease.
		CloudSyncDialog dialog = new CloudSyncDialog(shell, DialogMode.FORCE_LOGIN, ss.requestSyncLease(), false);
		try {
			dialog.create();
			// Although it differs only in the case of its first letter, the password must be
			// refused with the bad-password message.
			assertTrue(saveLogin(dialog, a.getEmailAddress(), "basil&thyme7").contains(AppMessages.getMessage("bad.password.error.msg")));
			// A refused login leaves no account stored.
			assertNull(ss.findCloudAccount(a.getEmailAddress()));
		} finally {
			// close comes before dispose, so the dialog is shut before its parent shell goes.
			dialog.close();
			shell.dispose();
		}
	}

	/** OK in the change e-mail dialog of the account with the new address and the password typed in. */
	private static void changeEmail(CloudAccount account, String newEmail, String password) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		ChangeEmailDialog dialog = new ChangeEmailDialog(shell, account);
		try {
			dialog.create();
			// The dialog's text fields are private, so each is set by reflection; a renamed field
			// makes getDeclaredField throw NoSuchFieldException.
			for (String[] field : new String[][] { { "newEmailText", newEmail }, { "passwordText", password } }) {
				Field f = ChangeEmailDialog.class.getDeclaredField(field[0]);
				f.setAccessible(true);
				((Text) f.get(dialog)).setText(field[1]);
			}
			// buttonPressed is not public, so it is made accessible and invoked with OK_ID, as the
			// OK button would call it.
			Method buttonPressed = ChangeEmailDialog.class.getDeclaredMethod("buttonPressed", int.class);
			buttonPressed.setAccessible(true);
			try {
				// Anything thrown inside comes wrapped in InvocationTargetException; only a cause
				// that is an IllegalStateException is let through.
				buttonPressed.invoke(dialog, IDialogConstants.OK_ID);
			} catch (InvocationTargetException e) {
				// the message box of a refusal needs the workbench
				assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IllegalStateException);
			}
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	@Test
	public void emailChangesOnlyWithTheAccountsPassword() throws Exception {
		CloudAccount a = newAccount(StandIns.start(), "change");
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		CloudAccount in = ss.login(a.getEmailAddress(), PASSWORD, false);
		String newEmail = "new" + a.getEmailAddress();
		// With the wrong-case password the old address still finds the account and the new address
		// finds none.
		changeEmail(in, newEmail, "basil&thyme7");
		assertNotNull(ss.findCloudAccount(a.getEmailAddress()));
		assertNull(ss.findCloudAccount(newEmail));
		changeEmail(in, newEmail, PASSWORD);
		assertNull(ss.findCloudAccount(a.getEmailAddress()));
		// With the right password the account moves to the new address and keeps its account id.
		assertEquals(in.getAccountId(), ss.findCloudAccount(newEmail).getAccountId());
	}

	/**
	 * The restore of RestoreCloudHandler in the current workspace: RestoreCloudTask, then the sync
	 * dialog in FORCE_LOGIN mode, where the login offers the download and Continue runs its worker
	 * (startInitialDownSync itself needs the workbench to close the editors).
	 */
	private static void restoreFromCloud(String email) throws Exception {
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		// RestoreCloudTask is loaded by name, and its declared no-argument constructor is made
		// accessible before the task runs.
		Constructor<?> restore = Class.forName("com.taldelin.dralevia.ui.commands.RestoreCloudTask").getDeclaredConstructor();
		restore.setAccessible(true);
		((IRunnableWithProgress) restore.newInstance()).run(new NullProgressMonitor());
		// After the task no cloud account is left in this workspace, so the login below starts
		// from none.
		assertTrue(ss.findCloudAccounts().isEmpty());
		Shell shell = new Shell(Display.getDefault());
		CloudSyncDialog dialog = new CloudSyncDialog(shell, DialogMode.FORCE_LOGIN, ss.requestSyncLease(), false);
		try {
			dialog.create();
			List<String> shown = saveLogin(dialog, email, PASSWORD);
			// The login is expected to show the restore message that offers the download.
			assertTrue(shown.toString(), shown.contains(AppMessages.getMessage("restore.cloud.msg")));
			DownSyncTask down = new DownSyncTask(dialog, ss, ss.findCloudAccount(email));
			// The worker that Continue would start runs here on this thread with a null monitor;
			// its error must be null and its result a success, with the default message shown if
			// not.
			down.run(new NullProgressMonitor());
			assertNull(down.getError());
			assertTrue(down.getResult().defaultMessage(), down.getResult().isSuccess());
		} finally {
			dialog.close();
			shell.dispose();
		}
	}

	private static void assertLibrary(String bookTitle) {
		ServiceFactory sf = ServiceFactory.getInstance();
		// Exactly one cookbook with the title, one Breads chapter and one recipe are expected, so
		// a restore that duplicated the library fails here.
		CookBookDescriptor book = only(sf.getCookBookService().findAllCookBookDescriptors(), d -> d.getTitle().equals(bookTitle));
		Collection<Folder> chapters = sf.getFolderService().findAllFoldersWithParent(book.getId());
		Folder breads = only(chapters, f -> "Breads".equals(f.getTitle()));
		List<RecipeDescriptor> recipes = sf.getRecipeService().findRecipesByChapterId(breads.getId());
		assertEquals(1, recipes.size());
		Recipe rye = sf.getRecipeService().findRecipe(recipes.get(0).getId());
		assertEquals("Rye Loaf", rye.getTitle());
		assertEquals("Knead, proof overnight, bake at 230 C.", rye.getInstructions());
		assertEquals(Integer.valueOf(8), rye.getServes());
	}

	@Test
	public void libraryUploadedFromTheSyncDialogIsRestoredFromTheCloud() throws Exception {
		File store = StandIns.start();
		ServiceFactory sf = ServiceFactory.getInstance();
		SyncService ss = sf.getSyncService();
		File first = Files.createTempDirectory("computer1").toFile();
		File second = Files.createTempDirectory("computer2").toFile();
		String title = "Cloud Bakes " + System.nanoTime();
		try {
			// a computer with a library: the sync dialog's sign-up, the activation, the first upload
			useWorkspace(first);
			String email = "restore" + System.nanoTime() + "@mail.example";
			CookBook book = new CookBook();
			book.setTitle(title);
			// The library the first upload sends: one book, a Breads chapter and one recipe.
			long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
			Folder chapter = new Folder();
			chapter.setTitle("Breads");
			Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
			Recipe recipe = new Recipe();
			recipe.setTitle("Rye Loaf");
			recipe.setInstructions("Knead, proof overnight, bake at 230 C.");
			recipe.setServes(8);
			recipe.setId(0L);
			ContentActions.addRecipeToFolder(recipe, chapterId);
			Shell shell = new Shell(Display.getDefault());
			// CREATE mode has the sign-up fields that are filled in below.
			CloudSyncDialog dialog = new CloudSyncDialog(shell, DialogMode.CREATE, ss.requestSyncLease(), false);
			try {
				dialog.create();
				dialog.firstNameText.setText("Ada");
				dialog.lastNameText.setText("Baker");
				dialog.emailText.setText(email);
				dialog.passwordText.setText(PASSWORD);
				dialog.confirmPasswordText.setText(PASSWORD);
				new CreateAccountButtonListener(dialog).widgetSelected(null);
				// Sign-up alone leaves the account inactive and shows the matching message.
				assertTrue(texts(dialog.contentComposite).contains(AppMessages.getMessage("account.not.active.msg")));
				assertFalse(ss.isAccountActivated(email));
				// Once the server activates the account, the login listener signs in and uploads,
				// as the up-sync success message shows.
				CloudRoute.activate(store, email);
				new LoginListener(dialog).widgetSelected(null);
				assertTrue(texts(dialog.contentComposite).contains(AppMessages.getMessage("upsync.success.msg")));
			} finally {
				dialog.close();
				shell.dispose();
			}

			// restored into the new database of another computer
			useWorkspace(second);
			restoreFromCloud(email);
			assertLibrary(title);

			// and on the first computer again
			useWorkspace(first);
			restoreFromCloud(email);
			assertLibrary(title);
		} finally {
			useWorkspace(null);
		}
	}

	@Test
	public void onlyOneSyncRunsAtATime() throws Exception {
		File store = StandIns.start();
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		CloudAccount a = newAccount(store, "lease");
		// This login gives the account used by the stale context below.
		CloudAccount in = ss.login(a.getEmailAddress(), PASSWORD, false);
		SyncLease first = ss.requestSyncLease();
		assertNotNull(first);
		try {
			// While the first lease is held, a second request gets null.
			assertNull(ss.requestSyncLease());
		} finally {
			ss.releaseSyncLease(first);
		}
		// a context whose lease was released does not sync
		SyncContext stale = SyncContext.initialize(in, first, new NullProgressMonitor(), SyncType.INCREMENTAL,
				SyncDirection.UP, SyncKind.OPTIMIZED);
		SyncContext.reset();
		assertEquals(SyncResultStatus.FAILED, ss.incrementalSync(stale).getStatus());
		assertNull(ss.findCloudAccount(a.getEmailAddress()).getLastSyncTimestamp());
		// A new lease can be had afterwards, so the failed sync holds none.
		SyncLease next = ss.requestSyncLease();
		assertNotNull(next);
		ss.releaseSyncLease(next);
	}

	@Test
	public void autoSyncRunsOnlyOnceTheServerMakesTheAccountAClubMember() throws Exception {
		File store = StandIns.start();
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		UsageMetricsService usage = ServiceFactory.getInstance().getUsageMetricsService();
		CloudAccount a = newAccount(store, "member");
		CloudAccount in = ss.login(a.getEmailAddress(), PASSWORD, true);
		SyncTimerTask auto = new SyncTimerTask(true, true, null, false);
		// Without membership, the timer task's run stores no last-sync time, so no sync took
		// place.
		assertFalse(usage.isDraleviaClubActiveMember(in, AppFileUtils.hasSamplerFile()));
		auto.run();
		assertNull(ss.findCloudAccount(a.getEmailAddress()).getLastSyncTimestamp());

		// The server now lists the account as a member, and the same task's next run syncs and
		// stores a last-sync time.
		CloudRoute.setMembership(store, a.getEmailAddress(), "standard", false, 12);
		assertTrue(usage.isDraleviaClubActiveMember(in, AppFileUtils.hasSamplerFile()));
		try {
			auto.run();
		} catch (IllegalStateException noWorkbench) {
			// the refresh of the views after the sync needs the workbench
		}
		assertNotNull(ss.findCloudAccount(a.getEmailAddress()).getLastSyncTimestamp());
	}

	@Test
	public void middleNameAndPhoneSetOnOneComputerOutliveTheSyncsOfAnother() throws Exception {
		File store = StandIns.start();
		SyncService ss = ServiceFactory.getInstance().getSyncService();
		CloudAccount a = newAccount(store, "profile");
		// Membership is set first so that the timer tasks below sync, as the membership test shows
		// they need.
		CloudRoute.setMembership(store, a.getEmailAddress(), "standard", false, 12);
		File first = Files.createTempDirectory("computer1").toFile();
		File second = Files.createTempDirectory("computer2").toFile();
		try {
			// The second computer logs in before the change, so it holds the account as it was.
			useWorkspace(second);
			ss.login(a.getEmailAddress(), PASSWORD, true);
			useWorkspace(first);
			CloudAccount in = ss.login(a.getEmailAddress(), PASSWORD, true);
			in.setMiddleName("Rose");
			in.setPhoneNumber("555-0142");
			// The middle name and phone are changed on the first computer only.
			ss.updateAccount(in, ""); // OK on the Cloud Account page
			// Second, first, second: the computer with the older account syncs before and after
			// the one that made the change, and both fields must survive each sync.
			for (File computer : new File[] { second, first, second }) {
				useWorkspace(computer);
				try {
					new SyncTimerTask(true, true, null, false).run();
				} catch (IllegalStateException noWorkbench) {
					// the refresh of the views after the sync needs the workbench
				}
				CloudAccount here = ss.findCloudAccount(a.getEmailAddress());
				assertEquals("Rose", here.getMiddleName());
				assertEquals("555-0142", here.getPhoneNumber());
			}
		} finally {
			useWorkspace(null);
		}
	}

	/** A sync on a timer thread, as SyncTimerTask runs it; the editors and views it tells are told on the UI thread. */
	@Test
	public void recipesFromTheCloudAreToldToTheEditorsOnTheUiThread() throws Exception {
		File store = StandIns.start();
		ServiceFactory sf = ServiceFactory.getInstance();
		SyncService ss = sf.getSyncService();
		CloudAccount a = newAccount(store, "uithread");
		// A thread-safe list, since callbacks may add to it from the sync thread while the UI
		// thread reads it.
		List<Boolean> onUiThread = new CopyOnWriteArrayList<Boolean>();
		DownSyncProgressListener editor = new DownSyncProgressListener() {
			public void added(Model m) {
				// Display.getCurrent is non-null only on a thread that owns a display, here the UI
				// thread.
				onUiThread.add(Display.getCurrent() != null);
			}

			public void changed(Model m) {
				onUiThread.add(Display.getCurrent() != null);
			}

			public void deleted(Model m) {
				onUiThread.add(Display.getCurrent() != null);
			}
		};
		try {
			useWorkspace(Files.createTempDirectory("computer1").toFile());
			CookBook book = new CookBook();
			book.setTitle("Timer Thread Book");
			Folder chapter = new Folder();
			chapter.setTitle("Soups");
			Recipe recipe = new Recipe();
			recipe.setTitle("Leek Soup");
			recipe.setId(0L);
			ContentActions.addRecipeToFolder(recipe, sf.getFolderService().createFolder(chapter,
					sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC), SyncOption.NO_SYNC));
			// Uploads the book from the first workspace so the second has something to download.
			sync(ss, ss.login(a.getEmailAddress(), PASSWORD, false));
			useWorkspace(Files.createTempDirectory("computer2").toFile());
			CloudAccount in = ss.login(a.getEmailAddress(), PASSWORD, false);
			// Added only in the second workspace, so the callbacks come from the download.
			ss.addDownSyncProgressListener(editor);
			Thread timer = new Thread(() -> sync(ss, in), "background.sync.incremental.timerThread");
			timer.start();
			// The UI thread keeps dispatching while the sync thread lives, running any work the
			// sync hands to it, and sleeps 10 ms whenever the queue is empty.
			while (timer.isAlive()) {
				if (!Display.getDefault().readAndDispatch()) {
					Thread.sleep(10);
				}
			}
			// At least one callback must have arrived, and none of them off the UI thread.
			assertFalse(onUiThread.isEmpty());
			assertFalse(onUiThread.toString(), onUiThread.contains(Boolean.FALSE));
		} finally {
			// Removed even after a failure, so later syncs do not report to this listener.
			ss.removeDownSyncProgressListener(editor);
			useWorkspace(null);
		}
	}

	/** An ingredient whose unit and brand were made on one computer keeps them on another after the sync. */
	@Test
	public void ingredientKeepsItsNewUnitAndBrandOnAnotherComputer() throws Exception {
		File store = StandIns.start();
		ServiceFactory sf = ServiceFactory.getInstance();
		SyncService ss = sf.getSyncService();
		CloudAccount a = newAccount(store, "units");
		try {
			useWorkspace(Files.createTempDirectory("computer1").toFile());
			Unit sprig = new Unit();
			sprig.setName("Handful Sprig");
			// A new unit and a new brand, made on the first computer only.
			sf.getUnitsService().addUnit(sprig);
			Brand brand = new Brand();
			brand.setName("Hillside Herb Farm");
			sf.getBrandService().insertBrandToDb(brand);
			CookBook book = new CookBook();
			book.setTitle("Herb Book");
			Folder chapter = new Folder();
			chapter.setTitle("Butters");
			Recipe recipe = new Recipe();
			recipe.setTitle("Herb Butter " + System.nanoTime());
			recipe.setId(0L);
			Long recipeId = ContentActions.addRecipeToFolder(recipe, sf.getFolderService().createFolder(chapter,
					sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC), SyncOption.NO_SYNC));
			Ingredient thyme = new Ingredient();
			Amount amount = new Amount();
			amount.setQuantityString("2");
			amount.setUnit(sprig);
			thyme.setAmount(amount);
			thyme.setBrand(brand);
			// Added with SYNC; the ingredient refers to the new unit through its amount and to the
			// new brand directly.
			sf.getIngredientService().addIngredient(thyme, sf.getRecipeService().findRecipe(recipeId), SyncOption.SYNC);
			sync(ss, ss.login(a.getEmailAddress(), PASSWORD, false));

			useWorkspace(Files.createTempDirectory("computer2").toFile());
			// A sync on a new workspace brings the recipe down.
			sync(ss, ss.login(a.getEmailAddress(), PASSWORD, false));
			// Exactly one recipe with the title and exactly one ingredient are expected, and the
			// unit and brand must have come with that ingredient.
			RecipeDescriptor there = only(sf.getRecipeService().<RecipeDescriptor> findRecipeByName(recipe.getTitle()),
					d -> d.getTitle().equals(recipe.getTitle()));
			Ingredient got = only(sf.getRecipeService().findRecipe(there.getId()).getIngredients(), i -> true);
			assertNotNull(got.getAmount().getUnit());
			assertEquals("Handful Sprig", got.getAmount().getUnit().getName());
			assertNotNull(got.getBrand());
			assertEquals("Hillside Herb Farm", got.getBrand().getName());
		} finally {
			useWorkspace(null);
		}
	}

	private static void sync(SyncService ss, CloudAccount account) {
		// One lease per sync; finally resets the context and releases the lease even when the
		// assertion fails, so the next sync can get one.
		SyncLease lease = ss.requestSyncLease();
		try {
			// BOTH serves for the uploads and the downloads the tests need.
			assertTrue(ss.incrementalSync(SyncContext.initialize(account, lease, new NullProgressMonitor(), SyncType.INCREMENTAL,
					SyncDirection.BOTH, SyncKind.OPTIMIZED)).isSuccess());
		} finally {
			SyncContext.reset();
			ss.releaseSyncLease(lease);
		}
	}

	@Test
	public void friendsPageShowsTheRecipeAFriendSharesReadyForCapture() throws Exception {
		File store = StandIns.start();
		ServiceFactory sf = ServiceFactory.getInstance();
		SyncService ss = sf.getSyncService();
		CloudAccount friend = newAccount(store, "friend");
		CloudAccount me = newAccount(store, "me");
		File other = Files.createTempDirectory("computer3").toFile();
		try {
			// the friend shares a recipe on a computer of their own and syncs it
			useWorkspace(other);
			CloudAccount in = ss.login(friend.getEmailAddress(), PASSWORD, false);
			CookBook book = new CookBook();
			book.setTitle("Friend's Book");
			long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
			Folder chapter = new Folder();
			chapter.setTitle("Desserts");
			Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
			Recipe recipe = new Recipe();
			recipe.setTitle("Lemon Bars");
			recipe.setInstructions("Bake the crust, pour the curd, bake again.");
			recipe.setId(0L);
			ContentActions.addRecipeToFolder(recipe, chapterId);
			// The stored recipe is marked SHARED with SYNC, so the upload below carries the share.
			sf.getRecipeService().setRecipeShareState(sf.getRecipeService().findRecipesByChapterId(chapterId).get(0),
					ShareState.SHARED, SyncOption.SYNC);
			SyncLease lease = ss.requestSyncLease();
			try {
				// UP only: the friend's computer just sends.
				assertTrue(ss.incrementalSync(SyncContext.initialize(in, lease, new NullProgressMonitor(), SyncType.INCREMENTAL,
						SyncDirection.UP, SyncKind.OPTIMIZED)).isSuccess());
			} finally {
				SyncContext.reset();
				ss.releaseSyncLease(lease);
			}
		} finally {
			// Back to the test workspace before logging in as the other account.
			useWorkspace(null);
		}
		// the Friends page of this computer's account, as DraleviaFriendsCommandHandler opens it, adding the friend
		SocialService social = sf.getSocialService();
		// The session id from this account's login makes the Friends page URL, and the friend's
		// address is added as a query parameter.
		String url = social.getMyFriendsSessionUrl(social.getAppSessionId(ss.login(me.getEmailAddress(), PASSWORD, false)));
		String page = read(url + "&friend=" + friend.getEmailAddress());
		// Captures the path after "social" in the link whose text is Lemon Bars.
		Matcher link = Pattern.compile("href=\"social(/recipe[^\"]+)\">Lemon Bars<").matcher(page);
		assertTrue(page, link.find());
		// the recipe page under the social app address, whose current_recipe CaptureHandler reads
		String recipePage = read(social.getSocialAppUrl() + link.group(1).replace("&amp;", "&"));
		// The lazy group ends the capture at the first ;</script> after the assignment.
		Matcher current = Pattern.compile("var current_recipe = (.*?);</script>").matcher(recipePage);
		assertTrue(recipePage, current.find());
		// The deserializer is given the units, ingredient and brand services before Gson uses it
		// for Recipe.
		RecipeDeserializer d = new RecipeDeserializer();
		d.setUnitsService(sf.getUnitsService());
		d.setIngredientService(sf.getIngredientService());
		d.setBrandService(sf.getBrandService());
		Recipe captured = new GsonBuilder().registerTypeAdapter(Recipe.class, d).create().fromJson(current.group(1), Recipe.class);
		assertEquals("Lemon Bars", captured.getTitle());
		assertEquals("Bake the crust, pour the curd, bake again.", captured.getInstructions());
	}

	private static String read(String url) throws Exception {
		// try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}
}
