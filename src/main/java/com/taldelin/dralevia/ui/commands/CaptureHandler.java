/*
 * Captures recipes from the embedded browser. `execute` clears the shared capture flags and runs a
 * `CaptureRecipeTask` under a busy cursor. `captureRecipe` turns a page URL into a `Recipe`,
 * either from a script object the page exposes or from fetched capture JSON, decoded with Gson.
 * The static flags `recipeParsed`, `capturing` and `lastRecipeEditor` are shared by every instance
 * and read across calls, so each run starts by resetting the first two. `captureWithProgress`
 * sends URLs containing "pinterest" to a background `Job` and all others to a modal progress
 * dialog running a `RecipeFetchOperation`.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.PinterestImportController;
import com.dralevia.ui.RssPinnable;
import com.dralevia.ui.TitledProgressDialog;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.InternetSearchEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.importer2.RecipeCapture;
import com.taldelin.dralevia.ui.json.RecipeCaptureDeserializer;
import com.taldelin.dralevia.ui.json.RecipeDeserializer;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CaptureHandler extends AbstractHandler implements IElementUpdater {

	private boolean pending = false;
	
	/**
	 * Static switch that `setEnabled` copies into the handler's base enabled state; being static,
	 * it applies to every instance of this handler at once.
	 */
	public static boolean enabled = true;
	static final ILog log = PluginActivator.getDefault().getLog();
	/**
	 * Becomes true only when `captureRecipe` produces a recipe that
	 * `AppMaintenance.isSourceRecipe` accepts; a rejected recipe is still returned but leaves this
	 * false.
	 */
	public static boolean recipeParsed = false;
	/**
	 * While true, `triggerCapture` returns before refreshing any editor; `setCapturing` raises it
	 * and `execute` lowers it.
	 */
	static boolean capturing = false;


	

	/**
	 * Set when the board page could not be found (404 error).
	 */
	boolean boardNotFound = false;

	public CaptureHandler() {
	}

	@Override
	public Object execute(final ExecutionEvent event) {
		// Resetting all three flags first keeps a result, a running state or a missing-board state
		// from an earlier run out of this one.
		recipeParsed = false;
		capturing = false;
		boardNotFound = false;
		final CaptureRecipeTask task = new CaptureRecipeTask(this, event);
		// `showWhile` runs the task on the calling UI thread with a busy cursor, so `execute`
		// returns only after the task has finished.
		BusyIndicator.showWhile(Display.getCurrent(), task);
		return null;
	}

	/**
	 * Uses the browser-script route only when the version-12 check passes, the social service has
	 * an app URL, the URL starts with it, and a browser is given; an empty or null script result
	 * falls back to fetched capture JSON, and every other case uses that JSON directly. Returns
	 * null when neither source yields data.
	 */
	public static Recipe captureRecipe(Browser currentBrowser, final String url) {
		Recipe recipe = null;
		final ServiceFactory sf = ServiceFactory.getInstance();
		String socialAppUrl;
		if (Version.isVersion12() && ((socialAppUrl = sf
				.getSocialService().getSocialAppUrl()) != null && url
				.startsWith(socialAppUrl))
				&& currentBrowser != null) {
			// if we have an instance of the browser we can try calling the 'JavaScript'
			// code registered by the website
			String js = (String) currentBrowser.evaluate("return JSON.stringify(current_recipe);");
			if(js != null && !js.isEmpty()){
				String jsonString = js;
				// This deserializer gets units, ingredient and brand services so it can resolve
				// those references while building the `Recipe`; registering it as the `Recipe`
				// type adapter makes `fromJson` hand the whole parse to it.
				RecipeDeserializer o = new RecipeDeserializer();
				o.setUnitsService(ServiceFactory.getInstance().getUnitsService());
				o.setIngredientService(ServiceFactory.getInstance().getIngredientService());
				o.setBrandService(ServiceFactory.getInstance().getBrandService());
				final Gson gson = new GsonBuilder().registerTypeAdapter(Recipe.class, o).create();
				recipe = gson.fromJson(jsonString, Recipe.class);
				if(AppMaintenance.isSourceRecipe(recipe)) recipeParsed = true;
			}else{
				//fall back to json capture if the 'JavaScript' code failed
				final String json = RecipeCapture.fetchCaptureJson(url);
				if(json != null && !json.isEmpty()){
					// The capture-JSON deserializer is given units and ingredient services but no
					// brand service.
					RecipeCaptureDeserializer o = new RecipeCaptureDeserializer();
					o.setUnitsService(ServiceFactory.getInstance().getUnitsService());
					o.setIngredientService(ServiceFactory.getInstance().getIngredientService());
					final Gson gson = new GsonBuilder().registerTypeAdapter(Recipe.class, o).create();
					recipe = gson.fromJson(json, Recipe.class);
					if(AppMaintenance.isSourceRecipe(recipe)) recipeParsed = true;
				}
			}
		}else{
			final String json = RecipeCapture.fetchCaptureJson(url);
			if(json != null && !json.isEmpty()){
				RecipeCaptureDeserializer o = new RecipeCaptureDeserializer();
				o.setUnitsService(ServiceFactory.getInstance().getUnitsService());
				o.setIngredientService(ServiceFactory.getInstance().getIngredientService());
				final Gson gson = new GsonBuilder().registerTypeAdapter(Recipe.class, o).create();
				recipe = gson.fromJson(json, Recipe.class);
				if(AppMaintenance.isSourceRecipe(recipe)) recipeParsed = true;
			}
		}

		// Recorded on every call, including ones that returned null, so each attempt counts toward
		// `CaptureLimits`.
		CaptureLimits.recordCapture();

		return recipe;
	}

	@Override
	public void setEnabled(final Object evaluationContext) {
		// The evaluation context is ignored; enablement depends only on the static `enabled` flag.
		setBaseEnabled(enabled);
	}

	@Override
	public void updateElement(final UIElement element, final Map parameters) {
		// Version 11 gets its own 32-pixel capture icon; every other version uses the medium
		// capture icon.
		if (Version.isVersion11()) {
			final ImageDescriptor iconDescriptorLarge = PluginActivator.getImageDescriptor("resources/images/icons/icon_capture_32_11.png");
			element.setIcon(iconDescriptorLarge);
		} else {
			final ImageDescriptor iconDescriptorLarge = PluginActivator.getImageDescriptor("resources/images/icons/capture-medium.png");
			element.setIcon(iconDescriptorLarge);
		}
	}

	/**
	 * Looks for six `href` spellings in a fixed order: double-quoted with no spaces, a space
	 * before `=`, or spaces on both sides; then the same three single-quoted. It returns the text
	 * after the first match up to the next matching quote. The first spelling present anywhere
	 * wins, even if another appears earlier in the text. For example, `<a href='abc'>` gives
	 * "abc", and instructions with no link give "".
	 */
	public static String extractSourceUrl(Recipe parsedRecipe) {
		String ret = "";
		String text = parsedRecipe.getInstructions();
		if (text.contains("a href=\"")) {
			int start = text.indexOf("a href=\"") + "a href=\"".length();
			String sb = text.substring(start);
			ret = sb.substring(0, sb.indexOf("\""));
			return ret;
		} else if (text.contains("a href =\"")) {
			int start = text.indexOf("a href =\"") + "a href =\"".length();
			String sb = text.substring(start);
			ret = sb.substring(0, sb.indexOf("\""));
			return ret;
		} else if (text.contains("a href = \"")) {
			int start = text.indexOf("a href = \"") + "a href = \"".length();
			String sb = text.substring(start);
			ret = sb.substring(0, sb.indexOf("\""));
			return ret;
		} else if (text.contains("a href='")) {
			int start = text.indexOf("a href='") + "a href='".length();
			String sb = text.substring(start);
			ret = sb.substring(0, sb.indexOf("'"));
			return ret;
		} else if (text.contains("a href ='")) {
			int start = text.indexOf("a href ='") + "a href ='".length();
			String sb = text.substring(start);
			ret = sb.substring(0, sb.indexOf("'"));
			return ret;
		} else if (text.contains("a href = '")) {
			int start = text.indexOf("a href = '") + "a href = '".length();
			String sb = text.substring(start);
			ret = sb.substring(0, sb.indexOf("'"));
			return ret;
		}
		return ret;
	}

	/**
	 * Does nothing without a browser or outside version 11. The active `RecipeEditor` is
	 * remembered before the `capturing` check, so `lastRecipeEditor` stays current even while a
	 * capture is running. Then either the search editor re-runs its search or an `RssPinnable`
	 * page is refreshed with the browser's current URL.
	 */
	public static void triggerCapture(final Browser browser, final AbstractCookBookEditor navigationHandler, final IEditorPart editor) {
		if(browser == null ) return;
		if(!Version.isVersion11() ) return;

		if(navigationHandler.getActiveEditor() instanceof RecipeEditor){
			lastRecipeEditor = (RecipeEditor) navigationHandler.getActiveEditor();
		}
		if(capturing) return;
		if (editor instanceof AbstractCookBookEditor) {
			IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
			if (activeEditor instanceof InternetSearchEditor) {
				browser.getUrl();
				((InternetSearchEditor) activeEditor).refreshSearch(true, false);
			} else {
				if(((AbstractCookBookEditor) editor).getActivePageInstance() instanceof RssPinnable){
					((RssPinnable) ((AbstractCookBookEditor) editor).getActivePageInstance()).refreshWith(browser.getUrl(), true, false);
				}
			}
		} else if (editor instanceof InternetSearchEditor) {
			browser.getUrl();
			((InternetSearchEditor) navigationHandler.getActiveEditor()).refreshSearch(true, false);
		}

	}

	/**
	 * Downloads the board page with jsoup, with a 4000 ms timeout, and returns the `href` of the
	 * first anchor under the element with id `PinImageHolder`. It returns "" when that element is
	 * absent or any `IOException` occurs. A URL ending in "/boards/" has "boards/" removed first,
	 * so ".../name/boards/" is fetched as ".../name/".
	 */
	private String fetchPinImageUrl(String boardUrl) {

		String pinUrl = "";

		if (boardUrl.endsWith("/boards/")) {
			boardUrl = boardUrl.replace("boards/", "");
		}

		try {

			Document doc = Jsoup.connect(boardUrl).timeout(4000).get();
			// example div...
			// <div class="boardLinkWrapper">
			// use jsoup to parse the document looking for the div with the
			// wanted class

			Element results = doc.getElementById("PinImageHolder");
			if (results != null) {
				Elements children = results.getElementsByTag("a");
				for (Element a : children) {
					if (a.attr("href") != null) {
						pinUrl = a.attr("href");
						break;
					}
				}

			}

			// Get all board link wrappers

			Elements links = doc.getElementsByAttributeValue("class", "boardLinkWrapper");

			for (Element link : links) {

				// let's get the category...
				String category = boardUrl;

				if (category.contains("http://pinterest.com/")) {

					category = category.replace("http://pinterest.com/", "");

				} else if (category.contains("http://www.pinterest.com/")) {

					category = category.replace("http://www.pinterest.com/", "");

				} else if (category.contains("https://www.pinterest.com/")) {

					category = category.replace("https://www.pinterest.com/", "");

				} else if (category.contains("www.pinterest.com/")) {

					category = category.replace("www.pinterest.com/", "");

				}

				// finally, the category...
				if (category.contains("/")) {
					category = category.substring(0, category.indexOf("/"));
				}

				// first, let's get the category's name...
				Elements catName = link.getElementsByTag("h3");

				// did we get a match?
				if (!catName.isEmpty()) {

					for (Element element : catName) {

						// let's get the link...
						catName = element.getElementsByTag("a");

						// did we find the link?
						if (catName == null || catName.isEmpty()) {

							// nope, let's try again...
							catName = link.getElementsByTag("a");

						}

					}

				}

			}
		} catch (IOException error) {

			// Only a message containing "404 error" sets `boardNotFound` and shows the board error
			// box; any other I/O failure just returns the empty `pinUrl`.
			if (error.getMessage().contains("404 error")) {
				boardNotFound = true;
				NotificationService.getInstance().showMessageBox(AppMessages.getMessage("secret.board.error.title"),
					AppMessages.getMessage("secret.board.error.msg"), 0);

			}

		}
		return pinUrl;

	}

	/**
	 * An empty preference and "donotsplit" both become "splitv". "splith" opens capture with
	 * `false`, "splitv" with `true`, and any other value opens nothing. For example, a stored
	 * "donotsplit" ends in `openRecipeCapture(true)`.
	 */
	public static void applySplitSetting(IPreferenceStore store) {
		String splitValue = store.getString("SplitVertical");
		splitValue = splitValue.equals("") ? "splitv" : (splitValue.equals("donotsplit") ? "splitv" : splitValue);
		if (splitValue.equals("splith"))
			EditorManager.getInstance().openRecipeCapture(false);
		else if (splitValue.equals("splitv"))
			EditorManager.getInstance().openRecipeCapture(true);
	}

	/**
	 * Written by `triggerCapture` whenever the navigation handler's active editor is a
	 * `RecipeEditor`.
	 */
	public static RecipeEditor lastRecipeEditor = null;
	
	/**
	 * A user job, so the workbench shows its progress; scheduling returns at once and
	 * `RecipeFetchJob` does the capture in the background.
	 */
	final void startPinterestCapture(final String recipeUrl) {

		Job job = new RecipeFetchJob(this, "Capturing Pins...", recipeUrl);
		job.setUser(true);
		job.schedule();
	
	}

	// always marks a capture as running, whatever the value passed
	static void setCapturing(boolean value) {
		capturing = true;
	}

	/**
	 * Static bridge that gives callers outside the instance access to the private
	 * `fetchPinImageUrl`; the third argument is not used.
	 */
	static String fetchPinUrl(CaptureHandler handler, String boardUrl, String ignored) {
		return handler.fetchPinImageUrl(boardUrl);
	}

	static void openPins(CaptureHandler handler, String url) {
		PinterestImportController.getInstance().importFromUrl(url, false);
	}

	/**
	 * The "pinterest" test is case-insensitive, so any URL containing it in any case skips the
	 * progress dialog. `run(true, true, ...)` forks the operation off the UI thread and allows
	 * cancelling, while the dialog blocks until the operation ends. Either failure is logged with
	 * severity 4, the ERROR status.
	 */
	static void captureWithProgress(CaptureHandler handler, String url, String title, String content) {
		if (url.toLowerCase().contains("pinterest")) {
			handler.startPinterestCapture(url);
			return;
		}
		ProgressMonitorDialog dialog = new TitledProgressDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Capturing...");
		RecipeFetchOperation runnable = new RecipeFetchOperation(handler, url, content, title);
		try {
			dialog.run(true, true, runnable);
		} catch (InvocationTargetException error) {
			error.printStackTrace();
			Status status = new Status(4, "com.taldelin.dralevia.ui", error.getMessage(), error);
			log.log(status);
		} catch (InterruptedException error) {
			Status status = new Status(4, "com.taldelin.dralevia.ui", error.getMessage(), error);
			log.log(status);
			error.printStackTrace();
		}
	}

	static void showCaptureResult(CaptureHandler handler, String url) {
		// Skipped while a pin import is already running; `syncExec` blocks the caller until
		// `PinterestAuthRunnable` has finished on the UI thread.
		if (!PinterestImportController.isRunning()) {
			Display.getDefault().syncExec(new PinterestAuthRunnable(handler, url));
		}
	}

}
