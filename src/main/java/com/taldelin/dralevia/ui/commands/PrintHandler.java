/*
 * Handles the print command by working out what to print, either from the selected content or,
 * when nothing is selected, from the focused editor, and then sends it down one of several print
 * paths. Shopping lists, PDF documents and menus can print directly. Recipes may instead be opened
 * in the system browser when confirmPrintChoice says so. Cookbooks, chapters, folders, categories
 * and recipe batches go to a print preview built by PrintTask under a progress dialog. Before each
 * shopping list print or preview, the abbreviated-units flag is refreshed from a command's toggle
 * state. Failures are written to the plugin log rather than shown to the user.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.taldelin.dralevia.ui.editors.ShoppingEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.PrintOptionsDialog;
import com.dralevia.ui.ProgressDialog;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.UsageTracker;
import com.dralevia.ui.UsageEvent;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;

import de.vonloesch.pdf4eclipse.editors.PDFEditor;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Registered as both a command handler and an element updater, so besides printing it also sets
 * the icon of the UI elements bound to the command.
 */
public class PrintHandler extends AbstractHandler implements IElementUpdater {

	/**
	 * Last value read from the abbreviated-units toggle by loadAbbreviatedUnitsState; it is passed
	 * to PrintShoppingList.print.
	 */
	boolean abbreviatedUnits = false;
	/**
	 * Shared by the static helpers and obtained from the plugin activator when the class loads, so
	 * the plugin must already be active by then.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException{
		// Active contents win whenever there are any; otherwise selections stays an empty,
		// modifiable list that the editor branch below fills with the object it builds from the
		// editor.
		List<Descriptor> selections = new ArrayList<Descriptor>(), activeContents = ActiveContentHelper.getActiveContents(true);
		if (activeContents.size() > 0){
			selections = activeContents;
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		IWorkbenchWindow  window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

		// A cookbook editor contains other editors, so its currently shown inner editor is the one
		// the type checks below dispatch on.
		if (activeEditor != null){
			if (activeEditor instanceof AbstractCookBookEditor) {
				AbstractCookBookEditor cookbookEditor = (AbstractCookBookEditor) activeEditor;
				activeEditor = cookbookEditor.getActiveEditor();
			}
		}

		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart(); 

		// The editor path runs only when nothing is selected, an editor is open and an editor part
		// holds focus; if a view has focus with nothing selected, control falls through to the
		// nothing-to-print message. This branch returns null whatever editor type it finds,
		// including types it does not handle.
		if ((selections == null || selections.isEmpty()) && activeEditor != null && (part instanceof IEditorPart)){
			if (activeEditor instanceof ShoppingAndNutritionEditor) {
				ShoppingAndNutritionEditor editor = (ShoppingAndNutritionEditor)activeEditor;
				ShoppingEditorInput editorInput = (ShoppingEditorInput)editor.getEditorInput();
				ShoppingList slist = editor.getShoppingList();

				// Inputs not marked as a shopping list print in the normal layout, so normalPrint
				// is the inverse of isShoppingList.
				boolean normalPrint = !editorInput.isShoppingList();

				try {
					// Refreshed right before printing, so a toggle changed since the last print is
					// honoured.
					loadAbbreviatedUnitsState();
					PrintShoppingList.print(slist, abbreviatedUnits, normalPrint);
				} catch (ParserConfigurationException e){
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					PrintHandler.log.log(status);
				} catch (TransformerException e){
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					PrintHandler.log.log(status);
				} catch (IOException e){
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					PrintHandler.log.log(status);
				}
			} else if (activeEditor instanceof PDFEditor){
				((PDFEditor)activeEditor).printFile();
			} else if (activeEditor instanceof RecipeEditor) {
				UsageTracker.track(UsageEvent.PRINT_A_RECIPE);
				Recipe recipe = ((RecipeEditor) activeEditor).buildRecipe();
				selections.add(recipe);

				// A false result means the browser path has already handled the recipe, so no
				// preview is shown.
				boolean shouldPrint = confirmPrintChoice(selections, shell);
				if (!shouldPrint) return null;

				// The single built recipe is passed as the item, with no batch list.
				showPrintPreview(recipe, false, false, null, true, false, true);
			} else if (activeEditor instanceof CookBookEditor) {
				CookBook cookbook = ((CookBookEditor) activeEditor).buildCookBook();
				selections.add(cookbook);
				
				// Yes prints the whole cookbook: the paper format preference is forced to Full
				// Page and printAll is true. Any other answer previews with printAll false. The
				// shownut preference is passed as the showNutritionValues argument.
				MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				box.setText(AppMessages.getMessage("print.cookbook.title"));
				box.setMessage(AppMessages.getMessage("print.cookbook.msg"));
				int selection = box.open();
				IPreferenceStore store = PlatformUI.getPreferenceStore();
				boolean pictureLayout = store.getBoolean("shownut");
				if (selection == SWT.YES) {
					store.putValue("_paperformat", "Full Page");
					showPrintPreview(selections.get(0), false, true, null, pictureLayout, false, false);
				} else {
					showPrintPreview(selections.get(0), false, false, null, pictureLayout, false, false);
				}
			} else if (activeEditor instanceof ChapterEditor) {
				Folder chapter = ((ChapterEditor)activeEditor).collectFolder();
				selections.add(chapter);
				
				// Button 0 is the list option: it forces the Full Page paper format and is passed
				// as showPhotos. Any other result previews the chapter with showPhotos false.
				int selection = Dialogs.getInstance().showDialog(AppMessages.getMessage("print.recipe.list.title"), 
						AppMessages.getMessage("print.recipe.list.msg"), PluginActivator.getDefault().getImage("app"), new String[] {
						ButtonMessages.getMessage("print.list"), ButtonMessages.getMessage("print.recipes")});

				IPreferenceStore store = PlatformUI.getPreferenceStore();
				boolean pictureLayout = store.getBoolean("shownut");
				if (selection == 0) {
					store.putValue("_paperformat", "Full Page");
				}
				showPrintPreview(selections.get(0), false, false, null, pictureLayout, selection == 0, false);
			} else if (activeEditor instanceof CategoryEditor) {
				selections.add(((CategoryEditor)activeEditor).buildCategoryFromForm());

				IPreferenceStore store = PlatformUI.getPreferenceStore();
				boolean pictureLayout = store.getBoolean("shownut");
				showPrintPreview(selections.get(0), false, false, null, pictureLayout, false, false);
			}
			return null;
		}

		if (selections == null || selections.isEmpty()){
			MessageDialog.openInformation(window.getShell(), AppMessages.getMessage("nothing.to.print"),
					AppMessages.getMessage("print.select.msg"));
			return null;
		}

		// Only the first selected item decides the branch, and the menu, cookbook and folder
		// branches print just that item.
		if (selections.get(0) instanceof Menu){
			if (selections.get(0) instanceof Menu){
				Descriptor d = selections.get(0);
				int selection = Dialogs.getInstance().showDialog(AppMessages.getMessage("print.menu.recipe.title"), 
						AppMessages.getMessage("print.menu.recipe.msg"), PluginActivator.getDefault().getImage("app"), new String[] {
						ButtonMessages.getMessage("print.menu"), ButtonMessages.getMessage("print.recipes")});

				// The dialog result picks the path: 0 prints the menu itself through printMenu, 2
				// prints nothing, and any other value opens the recipe preview with nutrition
				// values shown.
				if (selection != 2){
					if (selection == 0){
						printMenu(d);
					} else {
						showPrintPreview(d, false, false, null, true, false, false);
					}
				}
			} else {
				printMenu(selections.get(0));
			}
		} else if (selections.get(0) instanceof RecipeDescriptor){
			// Recipes are copied through CookbookActions.copyRecipe, while plain descriptors are
			// used as they are; entries of any other type are dropped from the print list.
			List<RecipeDescriptor> rs = new ArrayList<RecipeDescriptor>();
			for (Content d: (List<Content>) (List<?>) selections){
				if (d instanceof Recipe){
					rs.add(CookbookActions.copyRecipe((Recipe)d));
				} else if (d instanceof RecipeDescriptor){
					rs.add((RecipeDescriptor)d);
				}
			}

			UsageTracker.track(UsageEvent.PRINT_A_RECIPE);
			boolean shouldPrint = confirmPrintChoice(rs, shell);
			if (!shouldPrint) return null;

			// The batch goes in as rs with a null single item, so PrintTask receives every
			// collected recipe at once.
			showPrintPreview(null, false, false, rs, true, false, true);
		} else if (selections.get(0) instanceof CookBook) {
			MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			box.setText(AppMessages.getMessage("print.cookbook.title"));
			box.setMessage(AppMessages.getMessage("print.cookbook.msg"));
			int selection = box.open();
			IPreferenceStore store = PlatformUI.getPreferenceStore();
			boolean pictureLayout = store.getBoolean("shownut");
			if (selection == SWT.YES) {
				store.putValue("_paperformat", "Full Page");
				showPrintPreview(selections.get(0), false, true, null, pictureLayout, false, false);
			} else {
				showPrintPreview(selections.get(0), false, false, null, pictureLayout, false, false);
			}
		} else if (selections.get(0) instanceof Folder){
			// Same choice as for a chapter in its editor: button 0 forces Full Page and becomes
			// showPhotos.
			int selection = Dialogs.getInstance().showDialog(AppMessages.getMessage("print.recipe.list.title"), 
					AppMessages.getMessage("print.recipe.list.msg"), PluginActivator.getDefault().getImage("app"), new String[] {
					ButtonMessages.getMessage("print.list"), ButtonMessages.getMessage("print.recipes")});

			IPreferenceStore store = PlatformUI.getPreferenceStore();
			boolean pictureLayout = store.getBoolean("shownut");
			if (selection == 0) {
				store.putValue("_paperformat", "Full Page");
			}
			showPrintPreview(selections.get(0), false, false, null, pictureLayout, selection == 0, false);
		} else {
			// Selections whose first item is of another type get the same message as an empty
			// selection.
			MessageDialog.openInformation(window.getShell(), AppMessages.getMessage("nothing.to.print"),
					AppMessages.getMessage("print.select.msg"));
		}

		return null;
	}

	/**
	 * Prints a menu through PrintMenuPlanner. The three checked exceptions are logged with their
	 * message and cause, and nothing is reported to the caller.
	 */
	private static void printMenu(Descriptor d){
		try {
			PrintMenuPlanner.print(d);
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			PrintHandler.log.log(status);
		} catch (ParserConfigurationException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			PrintHandler.log.log(status);
		} catch (TransformerException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			PrintHandler.log.log(status);
		}
	}

	private void loadAbbreviatedUnitsState(){
		ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command saveShoppingListCommand = cmdService.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
		// Boolean.valueOf is true only for the text true in any letter case, so any other state
		// value sets the flag to false. The command and its toggle state must be registered, since
		// their results are dereferenced directly.
		String toggleState = saveShoppingListCommand.getState("org.eclipse.ui.commands.toggleState").getValue().toString();
		if (Boolean.valueOf(toggleState)){
			abbreviatedUnits = true;
		} else {
			abbreviatedUnits = false;
		}
	}

	/**
	 * Runs PrintTask in a forked, cancellable progress dialog on the active window's shell. run
	 * blocks until the task ends, and an InvocationTargetException from the task or an
	 * interruption is logged only.
	 */
	private void showPrintPreview(Descriptor d, boolean edit_or_create, boolean printAll, List<RecipeDescriptor> rs, boolean showNutritionValues, boolean showPhotos, boolean printImages){
		// The flag is refreshed before the task, which receives this handler, is created.
		loadAbbreviatedUnitsState();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ProgressMonitorDialog dialog = new ProgressDialog(shell, "Preparing Print Preview ..");
		PrintTask run = new PrintTask(this, d, false, printAll, rs, showNutritionValues, showPhotos, printImages);
		try {
			dialog.run(true, true, run);
		} catch (InvocationTargetException e1) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1.getMessage(), e1);
			PrintHandler.log.log(status);
		} catch (InterruptedException e1) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1.getMessage(), e1);
			PrintHandler.log.log(status);
		}
	}

	/**
	 * picks the print icon that matches the running version
	 */
	@Override
	public void updateElement(UIElement element, Map parameters) {
		if (Version.isVersion11()){
			element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_print_32_11.png"));
		} else {
			element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_print_32.png"));
		}
	}

	/**
	 * Decides whether the caller should go on printing in the app. When isVersion13 is false it
	 * returns true at once. The stored print_option preference settles the choice without asking:
	 * print_from_dralevia means true, while print_from_browser opens the recipes in the browser
	 * and means false. Any other stored value shows PrintOptionsDialog, where result 1 takes the
	 * browser path and anything else returns true.
	 */
	public static boolean confirmPrintChoice(List descriptors, Shell shell) {
		if (!Version.isVersion13()) return true;
		
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String choice = store.getString("print_option");
		
		if (choice.equals("print_from_dralevia")) return true;
		if (choice.equals("print_from_browser")) {
			openRecipesForPrint(descriptors);
			return false;
		}
		
		PrintOptionsDialog dialog = new PrintOptionsDialog(shell);
		int result = dialog.open();
		if (result == 1) {
			openRecipesForPrint(descriptors);
			return false; // finished with print job
		}
		return true; // still print from dralevia
	}
	
	/**
	 * An empty list opens nothing. Recipes open as given. Descriptors without an id are skipped,
	 * and the rest are loaded through RecipeService, skipping any id that finds no recipe. Other
	 * entries are ignored.
	 */
	private static void openRecipesForPrint(List descriptors) {
		
		if (descriptors.size() == 0) return;
		
		for (Object node : descriptors) {
			if (node instanceof Recipe) {
				openRecipePrintPage((Recipe) node);
			} else if (node instanceof RecipeDescriptor) {
				RecipeDescriptor descriptor = (RecipeDescriptor) node;
				if (descriptor.getId() == null) continue;
				RecipeService service = ServiceFactory.getInstance().getRecipeService();
				Recipe recipe = service.findRecipe(descriptor.getId());
				if (recipe != null) {
					openRecipePrintPage(recipe);
				}
			}
		}
	}
	
	/**
	 * Hands a recipe to the browser-based editor page. The current time in milliseconds is the key
	 * under which EditorManager holds the recipe, and the same value is sent as the rid query
	 * parameter.
	 */
	private static void openRecipePrintPage(Recipe recipe) {
		long id = System.currentTimeMillis();
		// Iframe blocks are stripped from the instructions and description before the recipe is
		// stored; sanitizeRecipe changes this recipe object and returns it.
		recipe = sanitizeRecipe(recipe);
		
		EditorManager.getInstance().putRecipe(id, recipe); 

		String chapterTitle = "";
		String bookTitle = "";
		
		// Only a recipe with an id is looked up. The first chapter found gives the chapter title,
		// and its cookbook descriptor, if one is found, gives the book title. Both titles stay
		// empty otherwise.
		List<Folder> chapters = null;
		if (recipe.getId() != null) {
			chapters = ServiceFactory.getInstance().getFolderService()
					.findChaptersByRecipes(recipe.getId() + "");
		}
		
		if (chapters != null && chapters.size() != 0) {
			Folder chapter = chapters.get(0);
			chapterTitle = chapter.getTitle();

			CookBookDescriptor descriptor = ServiceFactory.getInstance()
					.getCookBookService()
					.findCookBookDescriptorByChapter(chapter.getId());
			if (descriptor != null) {
				bookTitle = descriptor.getTitle();
			}
		}
		
		// The query carries rid, chapter, book and print=true before the page is opened in the
		// system browser.
		StringBuilder builder = new StringBuilder();
		builder.append("http://localhost:5918/recipe-editor?rid=").append(id);
		builder.append("&chapter= ").append(chapterTitle);
		builder.append("&book=").append(bookTitle);
		builder.append("&print=true");
		AppMaintenance.openInSystemBrowser(builder.toString());
	}
	
	private static Recipe sanitizeRecipe(Recipe recipe) {
		// Null or empty fields are left alone, so removeIframes only ever sees text with content.
		if (recipe.getInstructions() != null && !recipe.getInstructions().isEmpty()) {
			recipe.setInstructions(removeIframes(recipe.getInstructions()));
		}
		if (recipe.getDescription() != null && !recipe.getDescription().isEmpty()) {
			recipe.setDescription(removeIframes(recipe.getDescription()));
		}
		return recipe;
	}
	
	/**
	 * Removes the first iframe block and any identical copies of it. start is the first opening
	 * tag and end the first closing tag; if either is missing, or the closing tag does not come
	 * after the opening one, the text is returned unchanged. Adding 9, the length of the closing
	 * tag, makes the cut include it: for a<iframe x></iframe>b, start is 1, the closing tag is at
	 * 11, end becomes 20, and the result is ab.
	 */
	private static String removeIframes(String content) {
		int start = content.indexOf("<iframe");
		int end = -1;
		if (start >= 0) {
			end = content.indexOf("</iframe>");
		}
		if (start < 0 || end < 0 || start >= end) return content;
		
		end = end + 9;
		String replace = content.substring(start, end);
		return content.replace(replace, "");
	}
}
