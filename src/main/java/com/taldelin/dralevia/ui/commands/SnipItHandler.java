package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.ReusableFormEditorInput;
import com.dralevia.ui.RssPinnable;
import com.dralevia.ui.SnipItPage;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.InternetSearchEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.ArrayList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Command handler that opens the Snip-It tool beside a recipe editor. When the active cook book
 * page shows a remote web page, it captures straight from that browser instead and skips the tool
 * page.
 */
public class SnipItHandler extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent event) {
		String desiredRecipeUrl = null;
		RecipeEditor recipeEditor = null;
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		
		//Retrieve all possible open editors and parts
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart activeEditor = activePage.getActiveEditor();
		AbstractCookBookEditor cookEditor;
		
		// Only cook book editors are inspected. Any other active editor falls through to a new
		// blank recipe editor and the tool page.
		if (activeEditor instanceof AbstractCookBookEditor) {
			cookEditor = (AbstractCookBookEditor)activeEditor;
			
			if (cookEditor.getActivePageInstance() instanceof RssPinnable) {
				RssPinnable recipeBookUrl = (RssPinnable)cookEditor.getActivePageInstance();
				if ((recipeBookUrl.getBrowser() != null) && (recipeBookUrl.getBrowser().getUrl() != null)) {
					String desiredURL = recipeBookUrl.getBrowser().getUrl();
					// Local pages, such as the Snip-It tool itself, are excluded. Only remote http
					// or https addresses start a capture.
					if (desiredURL.toLowerCase().startsWith("http") && !desiredURL.toLowerCase().contains("localhost")) {
						// We are using the captured url from the inside of the rss section editor as the official recipe url
						CaptureHandler.triggerCapture(recipeBookUrl.getBrowser(), createRecipeBookEditor(), cookEditor);
						// createRecipeBookEditor, evaluated as an argument above, has already set
						// lastRecipeEditor, so the new recipe editor receives the url.
						CaptureHandler.lastRecipeEditor.setCaptureChapter(desiredURL);
						CaptureHandler.applySplitSetting(store);
						// Returning here means the Snip-It page is never opened for a direct
						// capture.
						return null;
					}
				}
			} else if (cookEditor.getActiveEditor() instanceof InternetSearchEditor) {
				// We are on an internet search page in the cook'n explorer
				// Get the browser window, and try to get the page
				InternetSearchEditor internetSearch = (InternetSearchEditor)cookEditor.getActiveEditor();
				if ((internetSearch.browser != null) && (internetSearch.browser.getUrl() != null)) {
					String desiredURL = internetSearch.browser.getUrl();
					if (desiredURL.toLowerCase().startsWith("http") && !desiredURL.toLowerCase().contains("localhost")) {
						// We are using the captured url from the inside of the page window as the official recipe url
						CaptureHandler.triggerCapture(internetSearch.browser, createRecipeBookEditor(), cookEditor);
						CaptureHandler.lastRecipeEditor.setCaptureChapter(desiredURL);
						CaptureHandler.applySplitSetting(store);
						return null;
					}
				}
			} else if (cookEditor.getActiveEditor() instanceof RecipeEditor) {
				RecipeEditor recipeCurrent = (RecipeEditor)cookEditor.getActiveEditor();
				Recipe myRecipe = recipeCurrent.getRecipe();
				// A recipe editor is reused only when its recipe holds a non-empty source url.
				// Otherwise a new blank recipe editor is created below.
				if (AppMaintenance.isSourceRecipe(myRecipe)) {
					String url = CaptureHandler.extractSourceUrl(myRecipe);
					if ((url != null) && (url.isEmpty() == false)) {
						desiredRecipeUrl = url;
						recipeEditor = (RecipeEditor)cookEditor.getActiveEditor();
						recipeEditor.setCaptureChapter(url);
					}
				}
			}
		}
		
		// If at this point, we have not done anything, we need to create a new recipe editor and activate it
		SnipItPage snipitPage = openSnipItPage("http://localhost:5918/staticfile/web-ux/snipittool.html");
		
		if (recipeEditor == null) {
			recipeEditor = createRecipeEditor();
		} else {
			// Keeps the shared reference on the reused editor, as createRecipeEditor does for a
			// new one.
			CaptureHandler.lastRecipeEditor = recipeEditor;
			recipeEditor.selectTab(1);
		}
		snipitPage.setRecipeEditor(recipeEditor);
		
		// An empty value and "donotsplit" both fall back to a vertical split. Any other stored
		// value is used as is, but only "splith" and "splitv" open the capture view below.
		String split = "splitv";
		if (store.getString("SplitVertical").equals("")) {
			split = "splitv";
		} else if (store.getString("SplitVertical").equals("donotsplit")) {
			split = "splitv";
		} else {
			split = store.getString("SplitVertical");
		}
		
		// Brings back the cook book editor the user started from, since opening the tool page
		// activated another editor.
		if ((desiredRecipeUrl != null) && (desiredRecipeUrl.isEmpty() == false)) {
			activePage.activate(activeEditor);
		}
		
		if (split.equals("splith")) {
			EditorManager.getInstance().openRecipeCapture(false);
		} else if (split.equals("splitv")) {
			EditorManager.getInstance().openRecipeCapture(true);
		}
		
		// Causes the current page to reload 
		if ((desiredRecipeUrl != null) && (desiredRecipeUrl.isEmpty() == false)) {
			// Runs only after the split layout is open, and only for a reused recipe with a source
			// url.
			snipitPage.showPage(desiredRecipeUrl);
		}
		return null;

	}
	
	/**
	 * Opens the snip-it page url, reusing an already open snip-it page if there is one
	 */
	private static SnipItPage openSnipItPage(String url) {
		// Search for an open snip-it page and load the url in it
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// getSortedEditors exists only on the internal WorkbenchPage class, so this cast depends
		// on the workbench's own page implementation.
		IEditorReference[] editors = ((WorkbenchPage)page).getSortedEditors();
		for (IEditorReference reference : editors) {
			// With false, editors that have not been restored yet return null and are skipped.
			IEditorPart editorPart = reference.getEditor(false);
			if (editorPart instanceof AbstractCookBookEditor) {
				AbstractCookBookEditor bookEditor = ((AbstractCookBookEditor)editorPart);
				// An open editor is reused only while its active page is the Snip-It page.
				if ((bookEditor.getActivePageInstance() != null) && (bookEditor.getActivePageInstance() instanceof SnipItPage)) {
					((SnipItPage)bookEditor.getActivePageInstance()).reload(url, false);
					bookEditor.navigateTo((Object)url);
					bookEditor.setPartName("Snip-It Tool");
					page.activate(bookEditor);
					return (SnipItPage)bookEditor.getActivePageInstance();
				}
			}
		}
		
		// Otherwise create a new page
		ReusableFormEditorInput input = new ReusableFormEditorInput("Cook'n Home");
		input.lock(true);
		try {
			AbstractCookBookEditor editor = (AbstractCookBookEditor)page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
			
			// The new editor opens on a home page, which is removed so the tool page becomes its
			// only content.
			editor.removePage(editor.getCurrentPageIndex());	// Remove the home page
			SnipItPage picker;
			picker = new SnipItPage(editor, url);
			try {
				editor.addPage(picker);
				editor.setActivePage(SnipItPage.pageId);
				editor.setPartName("Snip-It");
				editor.applyTitleImage(PluginActivator.getDefault().getImage("snipit"));
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			editor.setPartName("Snip-It Tool");
			editor.navigateTo((Object)url);
			return (SnipItPage)editor.getActivePageInstance();
			
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Opens a new blank recipe in the recipe browser perspective and returns its cook book editor.
	 * It also sets lastRecipeEditor, and returns null on any failure.
	 */
	private static AbstractCookBookEditor createRecipeBookEditor() {
		try {

			//Save reference to current active page
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			//Switch to the recipe browser perspective
			PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);

			//Create new recipeImport object
			Recipe recipeImport = new Recipe();
			recipeImport.setTitle("[New Recipe]");
			recipeImport.setPrepTime(0);
			recipeImport.setCookTime(0);
			recipeImport.setYield("");
			recipeImport.setIngredients(new ArrayList<>());
			recipeImport.setServes(1);

			//Opens new recipeImport editor
			RecipeEditorInput recipeEditorInput = new RecipeEditorInput(recipeImport, false, null, -1L);
			recipeEditorInput.markClosed(true);
			recipeEditorInput.setSaved(false);

			//Set input into editor and return.
			AbstractCookBookEditor editor = EditorManager.getInstance().openRecipeInNewEditor(activePage, recipeImport, recipeEditorInput, false);
			editor.navigateTo(recipeEditorInput);

			//Set surrogate so we don't have to search for the recipe editor later.
			CaptureHandler.lastRecipeEditor = (RecipeEditor)editor.getActiveEditor();
			return editor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same steps as createRecipeBookEditor, but returns the inner recipe editor. Returns null on
	 * any failure.
	 */
	private static RecipeEditor createRecipeEditor() {
		try {

			//Save reference to current active page
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			//Switch to the recipe browser perspective
			PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);

			//Create new recipeImport object
			Recipe recipeImport = new Recipe();
			recipeImport.setTitle("[New Recipe]");
			recipeImport.setPrepTime(0);
			recipeImport.setCookTime(0);
			recipeImport.setYield("");
			recipeImport.setIngredients(new ArrayList<>());
			recipeImport.setServes(1);

			//Opens new recipeImport editor
			RecipeEditorInput recipeEditorInput = new RecipeEditorInput(recipeImport, false, null, -1L);
			recipeEditorInput.markClosed(true);
			recipeEditorInput.setSaved(false);

			//Set input into editor and return.
			AbstractCookBookEditor editor = EditorManager.getInstance().openRecipeInNewEditor(activePage, recipeImport, recipeEditorInput, false);
			editor.navigateTo(recipeEditorInput);

			//Set surrogate so we don't have to search for the recipe editor later.
			CaptureHandler.lastRecipeEditor = (RecipeEditor)editor.getActiveEditor();
			return (RecipeEditor)editor.getActiveEditor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
