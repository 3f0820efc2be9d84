/*
 * Imports recipe data exported as a zip archive, and hands any other file to an external upgrade
 * program. extractData unpacks the archive into the workspace folder. createImportScript then
 * writes an SqlTool script that rebuilds a set of temp_ tables in the embedded HSQLDB database and
 * loads the archive's DSV files into them. A progress-dialog runnable then copies cookbooks,
 * chapters, recipes, themes, media, ingredients and menus from those temp tables into the live
 * tables through the service layer. It maps each temp id to its new live id along the way. Units
 * and foods with no match by lowercase name are settled by skip and replace lists, sticky flags,
 * memorized mappings in properties files, or dialogs that report back through setAddUnitCode and
 * setAddIngredientCode on the shared instance.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.themes.ThemeFileTypes;
import com.taldelin.dralevia.themes.ThemeSupport;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.hsqldb.util.SqlTool;

/**
 * Import Dralevia Data Util Class
 */
public class ImportDraleviaRecipeUtil {
	/**
	 * Shared instance, created lazily by getInstance; the add dialogs receive it so they can
	 * report the user's choice back.
	 */
	private static ImportDraleviaRecipeUtil importUtil = null;
	/**
	 * Last code passed to setAddUnitCode. The start value of -1 matches none of the choice
	 * constants, so no branch in displayAddUnitDialog runs until a code has been reported.
	 */
	private int addUnit_Code = -1;
	/**
	 * Unit name handed to AddUnitDialog. createIngredients sets it before the dialog opens, and
	 * setAddUnitCode overwrites it with the text reported back, which the replace branch then
	 * memorizes.
	 */
	private String addUnitText = "";
	/**
	 * Sticky flag set by setAddUnitCode when AUTOMATICALLY_ADD is reported. From then on
	 * createIngredients adds unknown units without asking until the next import run clears it.
	 */
	private boolean automatically_add_to_list = false;
	/**
	 * Sticky flag set by setAddUnitCode when AUTOMATICALLY_USE_MEMORIZED is reported. Later
	 * unknown units take their memorized mapping without a dialog.
	 */
	private boolean automatically_use_memorized = false;
	
	/**
	 * Last code passed to setAddIngredientCode; starts at -1 so displayAddIngredientDialog acts on
	 * nothing until a code is reported.
	 */
	private int addIngredient_Code = -1;
	/**
	 * Food name handed to AddIngredientDialog, later overwritten by the text reported through
	 * setAddIngredientCode.
	 */
	private String addIngredientText = "";
	/**
	 * Sticky counterpart of automatically_add_to_list for foods, reset at the start of each import
	 * run.
	 */
	private boolean automatically_add_ingredient_to_list = false;
	/**
	 * Sticky counterpart of automatically_use_memorized for foods, reset at the start of each
	 * import run.
	 */
	private boolean automatically_use_ingredient_memorized = false;
	
	/**
	 * Choice codes compared with addUnit_Code and addIngredient_Code. For the current item,
	 * ADD_TO_LIST and AUTOMATICALLY_ADD act the same, as do REPLACE and USE_MEMORIZED. The two
	 * AUTOMATICALLY_ codes also set a sticky flag.
	 */
	public static final int SKIP = 0;
	public static final int ADD_TO_LIST = 1;
	public static final int REPLACE = 2;
	public static final int USE_MEMORIZED = 3;
	public static final int AUTOMATICALLY_ADD = 4;
	public static final int AUTOMATICALLY_USE_MEMORIZED = 5;

	/**
	 * Relative to the workspace folder; these properties files map an imported unit or food name
	 * to memorized replacement text whose parts are separated by BETA.
	 */
	public final static String DATA_UNITSM_PROPERTIES = "data" + File.separator + "unitsm.properties";
	public final static String DATA_INGREDIENTSM_PROPERTIES = "data" + File.separator + "ingredientsm.properties";
	
	/**
	 * Button code from the Add to Existing Book box. It is written inside syncExec on the UI
	 * thread so the worker thread can read it once syncExec returns.
	 */
	private int value;
	/**
	 * Static logger obtained from the plugin activator when the class loads; every caught
	 * exception in this class is logged through it.
	 */
	private static ILog logger = PluginActivator.getDefault().getLog();
	
	/**
	 * Full paths of the entries written by extractData; after a successful progress run,
	 * createImportScript deletes each of them.
	 */
	private final ArrayList<String> files = new ArrayList<String>();
	
	/**
	 * Cookbook the current book's chapters and recipes go into. The bookshelf refresh at the end
	 * of the run uses the last value set.
	 */
	CookBook importedCookBook = null;
	/**
	 * Most recent menu saved by createMenu; the bookshelf is refreshed with it when it has an id.
	 */
	Menu importedMenu = null;
	/**
	 * Decides whether the success box appears; performImport sets it before the runnable reads it.
	 */
	private boolean displayMessageBox = true;
	/**
	 * Separator character for memorized text, used as a regex character class in the split calls.
	 */
	public final static String BETA = "\u03d0";
	
	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static ImportDraleviaRecipeUtil getInstance() {
		if(importUtil == null)
			importUtil = new ImportDraleviaRecipeUtil();
		return importUtil;
	}
	
	/**
	 * A readable zip is treated as the new format and is imported from the workspace. Anything
	 * else is copied under a timestamp name into the dralevia8 folder, and launchUpgradeExe is given
	 * that file name. The return value tells the caller which path was taken.
	 */
	public synchronized boolean performImport(Shell shell, String fileName, String fileNameWithoutPath, boolean displayMessageBox) {
		// extractData returns true only when the whole file opens and reads as a zip; any
		// IOException sends the file down the upgrade path.
		boolean newFormat = extractData(fileName);
		// Must be stored before createImportScript because the runnable reads it at the very end
		// of the import.
		this.displayMessageBox = displayMessageBox;
		if (newFormat) {
			createImportScript(shell);
		} else {
			// A millisecond timestamp gives each copied file a distinct name in the dralevia8
			// folder.
			String importFileName = System.currentTimeMillis() + ".dvo";
			String destinationFilename = FileLocations.WORKSPACE_FOLDER_PATH + "dralevia8" + File.separator + importFileName;
			try {
				File f = new File(destinationFilename);
				// Removes any file already at the destination, so the copy starts from an empty
				// target.
				if (f.exists()) {
					f.delete();
				}
				FileUtil.fileCopy(fileName, destinationFilename);
				// The upgrade program receives only the bare file name, not the destination path.
				FileUtil.launchUpgradeExe(importFileName);
			} catch (IOException e) {
				// A copy or launch failure is only logged; the method still returns false.
				e.printStackTrace();
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				logger.log(status);
			}
		}
		
		return newFormat;
	}

	/**
	 * Runs the new-format import in four phases: write the SQL script, run it with SqlTool to fill
	 * the temp tables, delete the loaded DSV files, and run the copy into live tables inside a
	 * progress dialog. If writing or running the script fails, it logs the error, shows a failure
	 * box and returns. The wait cursor is cleared at the end.
	 */
	private void createImportScript(Shell shell) {
		// The wait cursor stays on the shell until the final setCursor(null).
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		// Icon shown in the failure and success message boxes.
		final Image image = PluginActivator.getDefault().getImage("app");
		
		// Each \m command tells SqlTool to load a DSV file into the table named after the file.
		// The files sit in the workspace folder, where extractData unpacked the archive.
		final String COOKBOOK_DESC_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_cookBook_desc.dsv";
		final String COOKBOOK_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_cookBook.dsv";
		final String CHAPTERS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_chapter.dsv";
		final String RECIPE_DESCRIPTORS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_recipe_desc.dsv";
		final String RECIPES_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_recipe.dsv";
		final String INGREDIENTS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_ingredient.dsv";
		final String UNITS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_unit.dsv";
		final String FOODS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_food.dsv";
		final String FOODS_BRANDS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_food_brand.dsv";
		final String BRANDS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_brand.dsv";
		final String NUTRIENTS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_nutrient.dsv";
		final String FOOD_GROUPS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_food_group.dsv";
		final String UNIT_EQUIVALENTS_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_unit_equivalent.dsv";
		final String MEDIA_USAGE_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_media_usage.dsv" ;
		final String MEDIA_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_media.dsv";
		final String THEMES_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_themes.dsv";
		final String THEMES_FILES_IMPORT_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_themes_files.dsv";

		// Script file in the workspace data folder. It is created if absent and fully overwritten
		// on every run.
		File exportFile = new File(FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ImportScript.sql");
		try {
			if(!exportFile.exists()) {
				exportFile.createNewFile();
			}
			
			// The header sets SqlTool's DSV column and row delimiters, which must match the
			// exported files. Each temp table is then dropped, so a rerun starts fresh. Each
			// SELECT INTO recreates its table with the column layout of the selected columns
			// before the \m loads fill it. temp_media and temp_themes_files leave out the content
			// columns: media bytes come later from per-id files through getBytes, and theme file
			// bytes through createThemeFiles.
			String text = "* *DSV_COL_DELIM = ||||\n" +
						  "* *DSV_ROW_DELIM = !@#%^&*()" +
							"\nSET AUTOCOMMIT TRUE;" +
							"\n" + "\\a TRUE" +
							"\n" + "DROP TABLE temp_cookBook_desc IF EXISTS;" +
							"\n" + "DROP TABLE temp_cookBook IF EXISTS;" +
							"\n" + "DROP TABLE temp_chapter IF EXISTS;" +
							"\n" + "DROP TABLE temp_recipe_desc IF EXISTS;" +
							"\n" + "DROP TABLE temp_recipe IF EXISTS;" +
							"\n" + "DROP TABLE temp_ingredient IF EXISTS;" +
							"\n" + "DROP TABLE temp_unit IF EXISTS;" +
							"\n" + "DROP TABLE temp_food IF EXISTS;" +
							"\n" + "DROP TABLE temp_food_brand IF EXISTS;" +
							"\n" + "DROP TABLE temp_brand IF EXISTS;" +
							"\n" + "DROP TABLE temp_nutrient IF EXISTS;" +
							"\n" + "DROP TABLE temp_food_group IF EXISTS;" +
							"\n" + "DROP TABLE temp_unit_equivalent IF EXISTS;" +
							"\n" + "DROP TABLE temp_media_usage IF EXISTS;" +
							"\n" + "DROP TABLE temp_media IF EXISTS;" +
							"\n" + "DROP TABLE temp_themes IF EXISTS;" +
							"\n" + "DROP TABLE temp_themes_files IF EXISTS;" +
							"\n" +	"SELECT * INTO temp_cookBook_desc FROM descriptor WHERE TITLE = 0000000 AND TYPE = 15;" +
							"\n" + "SELECT * INTO temp_cookBook FROM cookbook WHERE ID = 010101010100;" +
							"\n" +	"SELECT * INTO temp_chapter FROM descriptor WHERE TITLE = 0000000 AND TYPE = 15;" +
							"\n" +	"SELECT * INTO temp_recipe_desc FROM descriptor WHERE TITLE = 0000000 AND TYPE = 15;" +
							"\n" +	"SELECT * INTO temp_recipe FROM recipe WHERE ID = 0000000;" +
							"\n" +	"SELECT * INTO temp_ingredient FROM ingredient WHERE ID = 0000000 AND PARENT_ID = 00000000;" +
							"\n" +	"SELECT * INTO temp_unit FROM UNIT WHERE ID = 0000000;" +
							"\n" +	"SELECT * INTO temp_food FROM FOOD WHERE ID = 0000000;" +
							"\n" +	"SELECT * INTO temp_food_brand FROM FOOD_BRAND WHERE ID = 0000000;" +
							"\n" +	"SELECT * INTO temp_brand FROM BRAND WHERE ID = 0000000;" +
							"\n" +	"SELECT * INTO temp_nutrient FROM NUTRIENT WHERE ID = 0000000 and NUTRIENT_TYPE = 0;" +
							"\n" +	"SELECT * INTO temp_food_group FROM FOOD_GROUP WHERE ID = 0000000;" +
							"\n" +	"SELECT * INTO temp_unit_equivalent FROM UNIT_EQUIVALENT WHERE ID = 0000000 and BRAND_ID=0000;" +
							"\n" +	"SELECT * INTO temp_media_usage FROM MEDIA_USAGE WHERE ID = 11111111;" +
							"\n" +	"SELECT ID, MEDIA_TYPE, MEDIA_CONTENT_TYPE INTO temp_media FROM MEDIA WHERE ID = 11111111;" +
							"\n" + "SELECT * INTO temp_themes FROM THEMES WHERE THEME_ID = 11111111;" +
							"\n" + "SELECT THEME_ID, CONTENT_TYPE, FILE_NAME, TEXT_CONTENT INTO temp_themes_files FROM THEMES_FILES WHERE THEME_ID = 11111111;" +
							"\n" + COOKBOOK_DESC_IMPORT_COMMAND +
							"\n" + COOKBOOK_IMPORT_COMMAND +
							"\n" + CHAPTERS_IMPORT_COMMAND +
							"\n" + RECIPE_DESCRIPTORS_IMPORT_COMMAND +
							"\n" + RECIPES_IMPORT_COMMAND +
							"\n" + INGREDIENTS_IMPORT_COMMAND +
							"\n" + UNITS_IMPORT_COMMAND +
							"\n" + FOODS_IMPORT_COMMAND +
							"\n" + FOODS_BRANDS_IMPORT_COMMAND + 
							"\n" + BRANDS_IMPORT_COMMAND +
							"\n" + NUTRIENTS_IMPORT_COMMAND +
							"\n" + FOOD_GROUPS_IMPORT_COMMAND +
							"\n" + UNIT_EQUIVALENTS_IMPORT_COMMAND +
							"\n" + MEDIA_IMPORT_COMMAND +
							"\n" + MEDIA_USAGE_IMPORT_COMMAND +
							"\n" + THEMES_IMPORT_COMMAND + 
							"\n" + THEMES_FILES_IMPORT_COMMAND;
					
				//indexes
				text += "\n" + "CREATE INDEX idx_temp_brand_id ON temp_brand (ID);";
				// Indexes are added after the loads, on the id, name, title and parent columns the
				// temp lookups use, so those lookups don't scan whole tables.
				text += "\n" + "CREATE INDEX idx_temp_brand_name ON temp_brand (NAME);";
				text += "\n" + "CREATE INDEX idx_temp_chapter_id ON temp_chapter (ID);";
				text += "\n" + "CREATE INDEX idx_temp_chapter_title ON temp_chapter (TITLE);";
				text += "\n" + "CREATE INDEX idx_temp_chapter_parent ON temp_chapter (PARENT);";
				text += "\n" + "CREATE INDEX idx_temp_cookbook_id ON temp_cookBook (ID);";
				text += "\n" + "CREATE INDEX idx_temp_cookBook_desc_id ON temp_cookBook_desc (ID);";
				text += "\n" + "CREATE INDEX idx_temp_cookBook_desc_title ON temp_cookBook_desc (TITLE);";
				text += "\n" + "CREATE INDEX idx_temp_cookBook_desc_parent ON temp_cookBook_desc (PARENT);";
				text += "\n" + "CREATE INDEX idx_temp_food_id ON temp_food (ID);";
				text += "\n" + "CREATE INDEX idx_temp_food_name ON temp_food (NAME);";
				text += "\n" + "CREATE INDEX idx_temp_food_brand_food_id ON temp_food_brand (FOOD_ID);";
				text += "\n" + "CREATE INDEX idx_temp_food_brand_brand_id ON temp_food_brand (BRAND_ID);";
				text += "\n" + "CREATE INDEX idx_temp_food_group_name ON temp_food_group (NAME);";
				text += "\n" + "CREATE INDEX idx_temp_food_group_id ON temp_food_group (ID);";
				text += "\n" + "CREATE INDEX idx_temp_ingredient_id ON temp_ingredient (ID);";
				text += "\n" + "CREATE INDEX idx_temp_ingredient_parent_id ON temp_ingredient (PARENT_ID);";
				text += "\n" + "CREATE INDEX idx_temp_media_id ON temp_media (ID);";
				text += "\n" + "CREATE INDEX idx_temp_media_usage_id ON temp_media_usage (ID);";
				text += "\n" + "CREATE INDEX idx_temp_media_usage_media_id ON temp_media_usage (MEDIA_ID);";
				text += "\n" + "CREATE INDEX idx_temp_nutrient_id ON temp_nutrient (ID);";
				text += "\n" + "CREATE INDEX idx_temp_nutrient_brand_id ON temp_nutrient (BRAND_ID);";
				text += "\n" + "CREATE INDEX idx_temp_recipe_id ON temp_recipe (ID);";
				text += "\n" + "CREATE INDEX idx_temp_recipe_desc_id ON temp_recipe_desc (ID);";
				text += "\n" + "CREATE INDEX idx_temp_recipe_desc_title ON temp_recipe_desc (TITLE);";
				text += "\n" + "CREATE INDEX idx_temp_recipe_desc_parent ON temp_recipe_desc (PARENT);";
				text += "\n" + "CREATE INDEX idx_temp_themes_id ON temp_themes (THEME_ID);";
				text += "\n" + "CREATE INDEX idx_temp_themes_files_id ON temp_themes_files (THEME_ID);";
				text += "\n" + "CREATE INDEX idx_temp_unit_id ON temp_unit (ID);";
				text += "\n" + "CREATE INDEX idx_temp_unit_name ON temp_unit (NAME);";
				text += "\n" + "CREATE INDEX idx_temp_unit_equivalent_id ON temp_unit_equivalent (ID);";
				text += "\n" + "CREATE INDEX idx_temp_unit_equivalent_brand_id ON temp_unit_equivalent (BRAND_ID);";
				
				
				// Closing the BufferedWriter flushes the text to disk before SqlTool reads the
				// script; if the write throws, the catch logs the error and the import stops.
				Writer output = null;
				FileWriter fw = new FileWriter(exportFile);
				output = new BufferedWriter(fw);
				output.write(text);
				output.close();
		} catch(Exception e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
			MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Data import failed.", image);
			return;
		}
		
		try {
			// The inline RC connects SqlTool as user sa to the file database under data/dvodb.
			// shutdown=true closes the database when the script's connection ends, so the data is
			// written out before the services read it.
			SqlTool.objectMain(new String[] {"--inlineRc", "URL=" + "jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH +
										"data/dvodb;shutdown=true" +
										",USER=sa" +
										",password=" ,FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ImportScript.sql"});
            // Once loaded, the DSV files are no longer needed and are deleted from the workspace
            // folder; a failed delete is ignored.
            String[] fileNames = {"temp_menu_desc.dsv", "temp_cookBook_desc.dsv", "temp_cookBook.dsv", 
              		"temp_chapter.dsv", "temp_recipe_desc.dsv", "temp_recipe.dsv", "temp_ingredient.dsv", "temp_unit.dsv", 
              		"temp_food.dsv", "temp_food_brand.dsv", "temp_brand.dsv", "temp_nutrient.dsv", 
              		"temp_food_group.dsv" , "temp_unit_equivalent.dsv", "temp_media_usage.dsv", "temp_media.dsv", "temp_themes.dsv",
              		"temp_themes_files.dsv"};
            for (String fileName : fileNames) {
                File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + fileName);
                f.delete();
            }

		} catch(SqlTool.SqlToolException sqlException) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", sqlException.getMessage(), sqlException);
			logger.log(status);
			MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Data import failed.", image);
			sqlException.printStackTrace();
			return;
		}
		// The dialog runs the import runnable and shows its progress.
		ProgressMonitorDialog dialog = new ImportProgressMonitorDialog(shell);
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			// Runs on a worker thread, because dialog.run is called with fork set to true. Every
			// dialog and view access therefore goes through Display.syncExec or asyncExec.
			public void run(final IProgressMonitor monitor) throws InterruptedException {
				// Clears the sticky "apply to all" choices so an earlier import's answers don't
				// carry into this one.
				automatically_add_to_list = false;
				automatically_use_memorized = false;
				automatically_add_ingredient_to_list = false;
				automatically_use_ingredient_memorized = false;
				
				monitor.beginTask("Import Data", 1);
				CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
				UnitsService unitService = ServiceFactory.getInstance().getUnitsService();
				IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
				MediaService mediaService = ServiceFactory.getInstance().getMediaService();
				MenuPlannerService menuService = ServiceFactory.getInstance().getMenuPlannerService();
				
				// recipeIdMaps and menuIdMaps map temp ids to live ids. Menu ingredients use them
				// to find the live recipe or menu they refer to.
				HashMap<Long, Long> recipeIdMaps = new HashMap<Long, Long>();
				HashMap<Long, Long> menuIdMaps = new HashMap<Long, Long>();
				
				// The temp menus and books are read before any live rows are written.
				List<Menu> menus = menuService.getAllTempMenus();
				Set<CookBook> books = cookBookService.findAllTempCookBooks();
				HashMap<String, String> newCookbooks = new HashMap<String, String>();
				FolderService folderService = ServiceFactory.getInstance().getFolderService();
				// Titles of temp recipes that matched an existing recipe. The second pass skips
				// these by title, so an existing recipe doesn't get the imported ingredients added
				// to it.
				ArrayList<String> recipesAlreadyAvailable = new ArrayList<String>();
				Set<Folder> setOfFolders = folderService.findAllFolders();
				monitor.beginTask("Import Data", setOfFolders.size());
				// First pass: for each temp book, find or create the live book, then its chapters
				// and recipe shells, and attach themes and media. Ingredients wait for the second
				// pass.
				for(CookBook book : books) {
					// The lookup uses the trimmed title, but createCookBook below receives the
					// untrimmed one.
					CookBook availableBook = cookBookService.findCookBookByName((book.getTitle().trim()));
					if(availableBook == null) {
						createCookBook(cookBookService, book.getTitle(), book.getDescription());
						importedCookBook = cookBookService.findCookBookByName(book.getTitle());
					} else {
						final String message = "The book that you are trying to import, " + book.getTitle() +", already exists.\n"
												+ "You can add new recipes to the existing book or create a new book altogether.\n\n"
												+ "Would you like to add to the existing book?";

						// syncExec blocks this worker until the user answers, so value holds the
						// answer when the switch reads it.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								value = MessageBoxHelper.getInstance().displayMessageBox("Add to Existing Book?",
										message, SWT.YES | SWT.NO | SWT.CANCEL);
							}
						});

						switch (value) {
						case SWT.YES:
							importedCookBook = availableBook;
							break;

						case SWT.NO:
							String cookBookName = book.getTitle();
							// The No answer tries numeric suffixes from 1 to 100. For example, if
							// "Soups" and "Soups 1" exist but "Soups 2" does not, the loop stops
							// at "Soups 2". If all hundred are taken, the last name tried, "Soups
							// 100", is used anyway.
							for(int i = 1; i <= 100; i++) {
								cookBookName = book.getTitle() + " " + i;
								if(cookBookService.findCookBookByName(cookBookName) == null)
									break;
							}
							createCookBook(cookBookService, cookBookName, book.getDescription());
							importedCookBook = cookBookService.findCookBookByName(cookBookName);
							break;

						// Cancel, or a closed box, ends the whole run here. monitor.done, the
						// bookshelf refresh and the success message are then skipped.
						default:
							return;
						}
					}
					
					// Themes and media are attached only when the live book resolved with an id;
					// otherwise the run stops.
					if(importedCookBook != null && importedCookBook.getId() != null) {
						importThemes(book.getId(), importedCookBook.getId(), TypeInfo.valueOfType(TypeInfo.COOKBOOK));
						importMedia(mediaService, importedCookBook.getId(), book.getId(), TypeInfo.valueOfType(TypeInfo.COOKBOOK));
					} else {
						return;
					}
					
					// Chapters are read from the temp table by the temp book id. newCookbooks
					// records the live title, possibly renamed with a suffix, so the second pass
					// can find the same book.
					List<Folder> folders = folderService.findAllTempChapters(book.getId());
					newCookbooks.put(book.getTitle(), importedCookBook.getTitle()); 						
					for(Folder folder : folders) {
						monitor.beginTask("Import Data", folders.size());
						// Chapters match by trimmed title within the live book. A new chapter goes
						// after the book's highest display order and is read back by the highest
						// descriptor id, which relies on the new row having the largest id.
						Folder availableFolder = folderService.findChapterByName(folder.getTitle().trim(), importedCookBook.getId());
						if(availableFolder == null) {
							availableFolder = new Folder();
							availableFolder.setTitle(folder.getTitle().trim());
							availableFolder.setDescription(folder.getDescription().trim());
							availableFolder.setDisplayOrder(getChapterDisplayOrderForCookBook(folderService, importedCookBook.getId()));
							folderService.createFolder(availableFolder, importedCookBook.getId());
							availableFolder = folderService.findFolder(new Long(folderService.getDescMaxValue()));
						}
						
						if(availableFolder != null && availableFolder.getId() != null) {
							importThemes(folder.getId(), availableFolder.getId(), TypeInfo.valueOfType(TypeInfo.CHAPTER));
						} else {
							return;
						}
						RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
						Set<Recipe> recipes = recipeService.findAllTempRecipesByChapter(folder.getId());
						// A recipe with the same title in the live chapter is reused. Otherwise a
						// descriptor is added, its type and parent are set through the service,
						// and the recipe fields are copied and saved. The call order
						// addRecipeDescriptor, setRecipeType, setParentId, updateRecipe is kept as
						// is.
						for(Recipe recipe : recipes) {
							monitor.setTaskName("Importing " + recipe.getTitle());
							RecipeDescriptor existingRecipe = recipeService.findRecipesNameForGivenChapterId(recipe.getTitle(), availableFolder.getId()); 
							if(existingRecipe == null) {
								RecipeDescriptor desc = new RecipeDescriptor();
								desc.setTitle(recipe.getTitle());
								desc.setDescription(recipe.getDescription());
								desc.setDisplayOrder(recipe.getDisplayOrder());
								Recipe newRecipe = recipeService.addRecipeDescriptor(desc);
								recipeService.setRecipeType();
								recipeService.setParentId(availableFolder.getId());
								newRecipe.setCookTime(recipe.getCookTime());
								newRecipe.setCookTimeString(recipe.getCookTimeString());
								newRecipe.setInstructions(recipe.getInstructions());
								newRecipe.setPrepTime(recipe.getPrepTime());
								newRecipe.setPrepTimeString(recipe.getPrepTimeString());
								newRecipe.setRank(recipe.getRank());
								newRecipe.setServes(recipe.getServes());
								newRecipe.setYield(recipe.getYield());
								recipeService.updateRecipe(newRecipe);
								// The saved recipe is read back by the highest recipe id, and the
								// temp-to-live pair is stored for menu ingredients.
								existingRecipe = recipeService.findRecipe(new Long(recipeService.getMaxId()));
								recipeIdMaps.put(recipe.getId(), existingRecipe.getId());
								importThemes(recipe.getId(), existingRecipe.getId(), TypeInfo.RECIPE.value());
							} else {
								// The existing recipe's id is still mapped, so menus that refer to
								// the temp recipe point at it.
								recipesAlreadyAvailable.add(existingRecipe.getTitle());
								recipeIdMaps.put(recipe.getId(), existingRecipe.getId());
							}
							
							// Media is copied for new and existing recipes alike.
							importMedia(mediaService, existingRecipe.getId(), recipe.getId(), TypeInfo.RECIPE.value());
						}
						// Chapter media is imported after all the chapter's recipes have been
						// handled.
						importMedia(mediaService, availableFolder.getId(), folder.getId(), TypeInfo.CHAPTER.value());
						monitor.worked(1);
					}
					monitor.worked(1);
				}
								
				// These lists hold names the user chose to skip or replace. They are shared by
				// every recipe and menu in the run, so a name answered that way is not asked about
				// again.
				ArrayList<String> skipUnitsList = new ArrayList<String>();
				ArrayList<String> replacedUnitsList = new ArrayList<String>();
				ArrayList<String> skipIngredientsList = new ArrayList<String>();
				ArrayList<String> replacedIngredientList = new ArrayList<String>();
				
				// Live units and foods keyed by lowercase name, for case-insensitive matching.
				// createUnit and createFood add new entries as they create rows.
				HashMap<String, Unit> unitsMap = new HashMap<String, Unit>();
				for(Unit unit : unitService.findAllUnits()) {
					unitsMap.put(unit.getName().toLowerCase(), unit);
				}
				
				HashMap<String, Food> foodsMap = new HashMap<String, Food>();
				for(Food food : ingredientService.getAllFoodItems()) {
					foodsMap.put(food.getName().toLowerCase(), food);
				}
				
				RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
				List<Folder> allFolders = folderService.findAllChapters();
				monitor.beginTask("Import Data", allFolders.size());
				// Second pass: ingredients are added only after every recipe shell exists, so
				// recipe references inside ingredients can resolve to recipes imported in this
				// run.
				for(CookBook book : books) {
					System.out.println("Cookbook Name : " + book.getTitle());
					// Uses the live title recorded in the first pass, which may carry a numeric
					// suffix.
					CookBook availableBook = cookBookService.findCookBookByName(newCookbooks.get(book.getTitle()));
					List<Folder> folders = folderService.findAllTempChapters(book.getId());
					monitor.beginTask("Import Data", folders.size());
					for(Folder folder : folders) {
						System.out.println("Folder Name : " + folder.getTitle());
						Folder availableFolder = folderService.findChapterByName(folder.getTitle().trim(), availableBook.getId());
						if(availableFolder != null) {
							Set<Recipe> recipes = recipeService.findAllTempRecipesByChapter(folder.getId());
							monitor.beginTask("Import Data", recipes.size());
							System.out.println("Number of recipes : "+ recipes.size());
							for(Recipe recipe : recipes) {
								if (recipesAlreadyAvailable.contains(recipe.getTitle()))
									continue;
								System.out.println("Recipe Name : " + recipe.getTitle());
								monitor.subTask(folder.getTitle() + ": " + recipe.getTitle());
								monitor.setTaskName("Importing " + book.getTitle());
								RecipeDescriptor existingRecipe = recipeService.findRecipesNameForGivenChapterId(recipe.getTitle(), availableFolder.getId());
								// The first pass created or found this recipe under the same
								// chapter, so the title lookup returns it.
								Recipe newRecipe = recipeService.findRecipe(existingRecipe.getId());
								Iterator<Ingredient> ingredients = recipe.getIngredients().iterator();
								// false selects recipe mode: each ingredient is saved straight to
								// newRecipe, and the returned list stays empty.
								createIngredients(unitService, ingredientService, skipUnitsList,
										replacedUnitsList, skipIngredientsList,
										replacedIngredientList, unitsMap, foodsMap, recipeService,
										newRecipe, ingredients, false,recipeIdMaps, menuService, menuIdMaps);
							}
							monitor.worked(1);
						} 
					}
					monitor.worked(1);
				}
				
				// Menus come last because their ingredients use recipeIdMaps. A temp menu whose
				// title already exists live is not imported.
				for(Menu menu : menus) {
					Menu existingMenu = menuService.findMenuByName(menu.getTitle());
					if(existingMenu == null) {
						createMenu(menu, unitService, ingredientService, skipUnitsList,
								replacedUnitsList, skipIngredientsList,
								replacedIngredientList, unitsMap, foodsMap, recipeService,
								null, menu.getIngredients().iterator(), true,recipeIdMaps, menuService, menuIdMaps);
					} 
				}
				
				monitor.setTaskName("Refreshing Bookshelf");
				// asyncExec queues the refresh on the UI thread without waiting; the worker goes
				// on to monitor.done.
				Display.getDefault().asyncExec(new Runnable() { 
					public void run() {
						BookshelfView bookShelfView = getBookShelfView();
						if(bookShelfView != null) {
							bookShelfView.refresh(importedCookBook, monitor);
							if (importedMenu != null && importedMenu.getId() != null)
								bookShelfView.refresh(importedMenu, monitor);
						}
						if (displayMessageBox)
							MessageBoxHelper.getInstance().displayMessageBox("Finished", "The recipes and menus have been imported successfully.", image);
					}
				});
				
				monitor.done();
			}

			// For each of image, audio and video, finds the temp media attached to the old entity.
			// It loads that media's bytes from the workspace file named by its temp id, clears the
			// id so addMedia inserts a new row, then links the highest media id to the new entity
			// through a MEDIA_USAGE row.
			private void importMedia(MediaService mediaService, long newId, long oldId, long typeInfo) {
				Media media = mediaService.findTempImage(oldId, typeInfo);
				if(media != null) {
					media.setMediaData(getBytes(media.getId()));
					media.setId(null);
					media.setMediaType(Media.MediaType.IMAGE);
					mediaService.addMedia(media);
					
					// The new media row's id is taken as the current maximum, which assumes
					// addMedia's row got the highest id.
					long mediaID = mediaService.getMediaMaxId().intValue();
					Map<String, Long> muMap = new HashMap<String, Long>();
					muMap.put("MEDIA_ID", mediaID);
					muMap.put("ENTITY_ID", newId);
					muMap.put("ENTITY_TYPE", typeInfo);

					mediaService.addMediaUsage(muMap);
				}
				media = mediaService.findTempAudio(oldId, typeInfo);
				if(media != null) {
					media.setMediaData(getBytes(media.getId()));
					media.setId(null);
					media.setMediaType(Media.MediaType.AUDIO);
					mediaService.addMedia(media);
					
					long mediaID = mediaService.getMediaMaxId().intValue();
					Map<String, Long> muMap = new HashMap<String, Long>();
					muMap.put("MEDIA_ID", mediaID);
					muMap.put("ENTITY_ID", newId);
					muMap.put("ENTITY_TYPE", typeInfo);
					
					mediaService.addMediaUsage(muMap);
				}
				
				media = mediaService.findTempVideo(oldId, typeInfo);
				if(media != null) {
					media.setMediaData(getBytes(media.getId()));
					media.setId(null);
					media.setMediaType(Media.MediaType.VIDEO);
					mediaService.addMedia(media);
					
					long mediaID = mediaService.getMediaMaxId().intValue();
					Map<String, Long> muMap = new HashMap<String, Long>();
					muMap.put("MEDIA_ID", mediaID);
					muMap.put("ENTITY_ID", newId);
					muMap.put("ENTITY_TYPE", typeInfo);
					
					mediaService.addMediaUsage(muMap);
				}
				
			}
		};
		
		// fork is true and cancelable is false. The extracted files are deleted only when the
		// runnable finishes without throwing.
		try {
			dialog.run(true, false, runnable);
			for (String file : files) {
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
		} catch (InterruptedException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
			e.printStackTrace();
		}
		// Restores the default cursor set at the start of the method.
		shell.setCursor(null);
	}

	/**
	 * Saves a copy of a temp menu. Its ingredients are resolved in menu mode, so they are returned
	 * rather than saved against a recipe, and attached before createMenuImport. The saved menu is
	 * read back by the highest menu id and recorded in importedMenu and menuIdMaps.
	 * createIngredients can call this recursively, so a nested menu is saved before the menu that
	 * refers to it.
	 */
	private Menu createMenu(Menu menu, UnitsService unitService, IngredientService ingredientService, final ArrayList<String> skipUnitsList,
			final ArrayList<String> replacedUnitsList,
			final ArrayList<String> skipIngredientsList,
			final ArrayList<String> replacedIngredientList,
			final HashMap<String, Unit> unitsMap,
			final HashMap<String, Food> foodsMap, RecipeService recipeService,
			Recipe object, Iterator<Ingredient> ingredients, boolean isMenu, HashMap<Long, Long> recipeIdMaps, MenuPlannerService menuService, HashMap<Long, Long> menuIdMaps) {
		Menu newMenu = new Menu();
		newMenu.setDescription(menu.getDescription());
		newMenu.setDisplayOrder(menu.getDisplayOrder());
		newMenu.setIngredients(createIngredients(unitService, ingredientService, skipUnitsList,
				replacedUnitsList, skipIngredientsList,
				replacedIngredientList, unitsMap, foodsMap, recipeService,
				null, ingredients, isMenu,recipeIdMaps, menuService, menuIdMaps));
		newMenu.setTitle(menu.getTitle());
		menuService.createMenuImport(newMenu);
		newMenu = menuService.getMenu(menuService.getMenuMaxId());
		importedMenu = newMenu;
		menuIdMaps.put(menu.getId(), newMenu.getId());
		return newMenu;
	}

	/**
	 * Resolves each imported ingredient's unit, food, recipe or menu reference and brand against
	 * live data, then clears its id so it is inserted as new. In recipe mode (menu false), each
	 * ingredient is saved to newRecipe at once and the returned list stays empty. In menu mode,
	 * ingredients are collected and returned for the caller to attach.
	 */
	private ArrayList<Ingredient> createIngredients(UnitsService unitService, IngredientService ingredientService, final ArrayList<String> skipUnitsList,
			final ArrayList<String> replacedUnitsList,
			final ArrayList<String> skipIngredientsList,
			final ArrayList<String> replacedIngredientList,
			final HashMap<String, Unit> unitsMap,
			final HashMap<String, Food> foodsMap, RecipeService recipeService,
			Recipe newRecipe,
			Iterator<Ingredient> ingredients, boolean menu, HashMap<Long,Long> recipeIds, MenuPlannerService menuService, HashMap<Long, Long> menuIds) {
		ArrayList<Ingredient> newIngredients = new ArrayList<Ingredient>();
		while (ingredients.hasNext()) {
			Ingredient ingredient = ingredients.next();
			
			//unit
			if(ingredient.getAmount()!= null && ingredient.getAmount().getUnit() != null && ingredient.getAmount().getUnit().getName() != null && !ingredient.getAmount().getUnit().getName().isEmpty()) {
				// Unit resolution order: exact lowercase name match, then the skip list, then the
				// replace list (memorized text), then the sticky auto-add flag, then the sticky
				// use-memorized flag, and finally the dialog.
				Unit availableUnit = unitsMap.get(ingredient.getAmount().getUnit().getName().toLowerCase());
				if(availableUnit != null) {
					ingredient.getAmount().setUnit(availableUnit);
				} else {
					// Stored in the shared field because the dialog is opened with it, and
					// getMemorizedText looks it up as the key.
					addUnitText = ingredient.getAmount().getUnit().getName();
					if(skipUnitsList.contains(addUnitText)) {
						ingredient.getAmount().setUnit(null);
					} else if(replacedUnitsList.contains(addUnitText)) {
						String text = getMemorizedText(addUnitText, DATA_UNITSM_PROPERTIES);
						ingredient = useMemorizedUnit(unitService, ingredient, text);
					} else if(automatically_add_to_list){
						ingredient = addUnitToList(unitService, ingredient, unitsMap);
					} else if(automatically_use_memorized){
						String text = getMemorizedText(addUnitText, DATA_UNITSM_PROPERTIES);
						ingredient = useMemorizedUnit(unitService, ingredient, text);
					} else{
						ingredient = displayAddUnitDialog(unitService, skipUnitsList, replacedUnitsList, ingredient, unitsMap);
					}
				}
			}
			
			// Foods resolve in the same order as units. When a live food matches, any of the
			// imported food's brands it lacks are added to it first.
			if (ingredient.getFood() != null && ingredient.getFood().getName() != null && !ingredient.getFood().getName().isEmpty()) {
				final String foodName = ingredient.getFood().getName();
				Food tempFood = foodsMap.get(foodName.toLowerCase());
				if(tempFood != null) {
					verifyBrandsForFood(tempFood,ingredient.getFood(), unitService, unitsMap);
					ingredient.setFood(tempFood);
				} else {
				    addIngredientText = ingredient.getFood().getName(); 
					if(skipIngredientsList.contains(addIngredientText)) {
						ingredient.setFood(null);
					} else if(replacedIngredientList.contains(addIngredientText)) {
						String text = getMemorizedText(addIngredientText, DATA_INGREDIENTSM_PROPERTIES);
						ingredient = useMemorizedIngredient(ingredientService, ingredient, text);
					} else if(automatically_add_ingredient_to_list){
						ingredient = addIngredientToList(ingredientService, ingredient, unitService, unitsMap, foodsMap);
					} else if(automatically_use_ingredient_memorized){
						String text = getMemorizedText(addIngredientText, DATA_INGREDIENTSM_PROPERTIES);
						ingredient = useMemorizedIngredient(ingredientService, ingredient, text);
					} else{
						ingredient = displayAddIngredientDialog(unitService, ingredientService, skipIngredientsList, replacedIngredientList, ingredient, unitsMap, foodsMap);
					}
				}
			}
			
			// Recipe mode: a reference is matched by title, ignoring case, among the results of
			// findRecipeByName. The last match wins, and no match clears the reference.
			if(!menu) {
				if(ingredient.getRecipeDescriptor() != null && ingredient.getRecipeDescriptor().getTitle() != null && !ingredient.getRecipeDescriptor().getTitle().isEmpty()) {
					RecipeDescriptor recipeIngredient = null;
					for(RecipeDescriptor recipeDesc : recipeService.findRecipeByName(ingredient.getRecipeDescriptor().getTitle())) {
						if(recipeDesc.getTitle().equalsIgnoreCase(ingredient.getRecipeDescriptor().getTitle())) {
							recipeIngredient = recipeDesc;
						}
					}
					if(recipeIngredient != null) {
						ingredient.setRecipeDescriptor(recipeIngredient);
					} else {
						ingredient.setRecipeDescriptor(null);
					}
				}
			} else {
				// Menu mode resolves by temp id: first an imported recipe, then an already
				// imported menu. Failing both, the temp menu is imported now through createMenu,
				// so nested menus are created on demand.
				if(ingredient.getRecipeDescriptor() != null && ingredient.getRecipeDescriptor().getId() != null) {
					Long recipeId = recipeIds.get(ingredient.getRecipeDescriptor().getId());
					if(recipeId != null) {
						RecipeDescriptor desc = recipeService.findRecipeDescriptor(recipeId);
						ingredient.setRecipeDescriptor(desc);
					} else {
						Long menuId = menuIds.get(ingredient.getRecipeDescriptor().getId());
						if(menuId != null) {
							Menu tempMenu = menuService.getMenu(menuId);
							ingredient.setRecipeDescriptor(tempMenu);
						} else {
							Menu tempMenu = menuService.getTempMenu(ingredient.getRecipeDescriptor().getId());
							ingredient.setRecipeDescriptor(createMenu(tempMenu, unitService, ingredientService, skipUnitsList,
									replacedUnitsList, skipIngredientsList,
									replacedIngredientList, unitsMap, foodsMap, recipeService,
									null, tempMenu.getIngredients().iterator(),menu,recipeIds, menuService, menuIds));
						}
					}
				}
			}
			
			// With a live food id, the brand becomes the first live brand of that food with the
			// same name, or null. With no food, the temp brand is read by its id and copied in
			// through createBrand. A food without an id leaves the brand unchanged.
			if(ingredient.getBrand() != null && ingredient.getBrand().getName() != null) {
				if(ingredient.getFood() != null && ingredient.getFood().getId() != null) {
					BrandService brandService = ServiceFactory.getInstance().getBrandService();
					List<Brand> brands = brandService.getBrandByFoodIdBrandName(ingredient.getFood().getId(), ingredient.getBrand().getName());
					if(brands.isEmpty() == false) {
						ingredient.setBrand(brands.get(0));
					} else {
						ingredient.setBrand(null);
					}
				} else if (ingredient.getFood() == null){
					BrandService brandService = ServiceFactory.getInstance().getBrandService();
					Brand brand = brandService.getTempBrand(ingredient.getBrand().getId());
					ingredient.setBrand(createBrand(unitService, unitsMap, brandService, brand));
				}
			}
			// Clearing the id makes the add call insert a new ingredient row.
			ingredient.setId(null);
			if(!menu) {
				if (ingredient.getFood() != null) {
					System.out.println("Recipe Name: " + newRecipe.getTitle());
					System.out.println("Ingredient Name: " + ingredient.getFood());
				}
				// newRecipe must be non-null in recipe mode, since its id receives the ingredient.
				ingredientService.addIngredientForImport(ingredient, newRecipe.getId());
			} else {
				newIngredients.add(ingredient);
			}
		}
		
		return newIngredients;
	}
	
	/**
	 * Adds to an existing live food each imported brand whose lowercase name is not among the
	 * food's current brands. Each one is copied in through createBrand and linked by id.
	 */
	private void verifyBrandsForFood(Food existingFood, Food tempFood, UnitsService unitsService, HashMap<String, Unit> unitsMap) {
		ServiceFactory.getInstance().getIngredientService();
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		List<Brand> existingBrands = brandService.getBrandsByFoodId(existingFood.getId());
		List<Brand> newBrands = tempFood.getBrands();
		ArrayList<String> brandNames = new ArrayList<String>();
		for(Brand brand : existingBrands) {
			brandNames.add(brand.getName().toLowerCase());
		}
		
		for(Brand newBrand : newBrands) {
			if(!brandNames.contains(newBrand.getName().toLowerCase())) {
				newBrand = createBrand(unitsService, unitsMap, brandService, newBrand);
				brandService.addBrandToFood(existingFood.getId(), newBrand.getId());
			}
		}
	}

	/**
	 * Inserts a copy of an imported brand. Units in the package size, serving size and
	 * volume/weight conversions are mapped to live units, or created if missing. The group is
	 * found by name or created. The ids of nutrients, conversions and the brand are cleared so
	 * they insert as new rows. The brand's new id is read back as the highest brand id.
	 */
	private Brand createBrand(UnitsService unitsService,
			HashMap<String, Unit> unitsMap, BrandService brandService,
			Brand newBrand) {
		if(newBrand.getPackageSize() != null && newBrand.getPackageSize().getUnit() != null && newBrand.getPackageSize().getUnit().getName() != null) {
			newBrand.setPackageSize(checkAndCreateUnitForAmount(newBrand.getPackageSize(), unitsService, unitsMap));
		}
		if(newBrand.getServingSize() != null && newBrand.getServingSize().getUnit() != null && newBrand.getServingSize().getUnit().getName() != null) {
			newBrand.setServingSize(checkAndCreateUnitForAmount(newBrand.getServingSize(), unitsService, unitsMap));
		}
		
		ArrayList<VolumeWeightConversion> conversions = new ArrayList<VolumeWeightConversion>(); 
		for(VolumeWeightConversion conversion : newBrand.getVolumeWeightConversions()) {
			if(conversion.getVolume() != null && conversion.getVolume().getUnit() != null && conversion.getVolume().getUnit().getName() != null) {
				conversion.setVolume(checkAndCreateUnitForAmount(conversion.getVolume(), unitsService, unitsMap));
			}
			if(conversion.getWeight() != null && conversion.getWeight().getUnit() != null && conversion.getWeight().getUnit().getName() != null) {
				conversion.setWeight(checkAndCreateUnitForAmount(conversion.getWeight(), unitsService, unitsMap));
			}
			conversion.setId(null);
			conversions.add(conversion);
		}
		// Groups match on the first result of findGroupByName. A newly created group is looked up
		// again by name, and the group is cleared if that finds nothing.
		if(newBrand.getGroup() != null && newBrand.getGroup().getName() != null && !newBrand.getGroup().getName().isEmpty()) {
			List<Group> groups = brandService.findGroupByName(newBrand.getGroup().getName());
			if(groups.size() != 0) {
				newBrand.setGroup(groups.get(0));
			} else {
				Group group = newBrand.getGroup();
				group.setId(null);
				brandService.createGroup(group);
				List<Group> newGroups = brandService.findGroupByName(newBrand.getGroup().getName());
				if(newGroups.size() != 0) {
					newBrand.setGroup(newGroups.get(0));
				} else {
					newBrand.setGroup(null);
				}
			}
		}
		
		for(Nutrient nutrient : newBrand.getNutrients()) {
			if(nutrient != null) {
				nutrient.setId(null);
			}
		}
		
		newBrand.setId(null);
		brandService.insertBrandToDbForImport(newBrand);
		// Relies on insertBrandToDbForImport leaving the new brand with the highest id.
		newBrand.setId(new Long(brandService.getMaxBrandId()));
		return newBrand;
	}

	/**
	 * Copies the theme of a temp cookbook, chapter or recipe to its live counterpart. If a live
	 * theme with the same display name and type exists, updateTheme links it to the new entity.
	 * Otherwise a theme is created, linked and filled with files, and themes of the same name are
	 * created for the other two kinds as well. The cookbook and chapter branches do this when no
	 * temp theme of that name and kind exists. The recipe branch does it when one does exist,
	 * copying that theme's files.
	 */
	protected void importThemes(Long oldBookId, Long newBookId, long valueOfType) {
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		// The three branches pass codes 1, 2 and 4 to createTheme for cookbook, chapter and recipe
		// themes respectively.
		if(valueOfType == TypeInfo.COOKBOOK.value()) {
			Map theme = themeService.getThemeForTempCookbook(oldBookId);
			if(theme != null) {
				String displayName = theme.get("DISPLAY_NAME").toString();
				Map availableTheme = themeService.getThemeByDisplayNameAndType(displayName, TypeInfo.COOKBOOK.value());
				if(availableTheme == null) {
					long newThemeId = createTheme(displayName, 1, themeService);
					themeService.updateTheme(newThemeId, newBookId);
					createThemeFiles(newThemeId, new Long(theme.get("THEME_ID").toString()), displayName);
					
					availableTheme = themeService.getTempThemeByDisplayNameAndType(displayName, TypeInfo.CHAPTER.value());
					if(availableTheme == null) {
						newThemeId = createTheme(displayName, 2, themeService);
						createThemeFiles(newThemeId, new Long(theme.get("THEME_ID").toString()), displayName);
					}
					
					availableTheme = themeService.getTempThemeByDisplayNameAndType(displayName, TypeInfo.RECIPE.value());
					if(availableTheme == null) {
						newThemeId = createTheme(displayName, 4, themeService);
						createThemeFiles(newThemeId, new Long(theme.get("THEME_ID").toString()), displayName);
					}
				} else {
					themeService.updateTheme(new Long(availableTheme.get("THEME_ID").toString()), newBookId);
				}
			}
		} else if(valueOfType == TypeInfo.CHAPTER.value()) {
			Map theme = themeService.getThemeForTempFolder(oldBookId);
			if(theme != null) {
				String displayName = theme.get("DISPLAY_NAME").toString();
				Map availableTheme = themeService.getThemeByDisplayNameAndType(displayName, TypeInfo.CHAPTER.value());
				if(availableTheme == null) {
					long newThemeId = createTheme(displayName, 2, themeService);
					themeService.updateTheme(newThemeId, newBookId);
					createThemeFiles(newThemeId, new Long(theme.get("THEME_ID").toString()), displayName);
					
					availableTheme = themeService.getTempThemeByDisplayNameAndType(displayName, TypeInfo.COOKBOOK.value());
					if(availableTheme == null) {
						newThemeId = createTheme(displayName, 1, themeService);
						createThemeFiles(newThemeId, new Long(theme.get("THEME_ID").toString()), displayName);
					}
					
					availableTheme = themeService.getTempThemeByDisplayNameAndType(displayName, TypeInfo.RECIPE.value());
					if(availableTheme == null) {
						newThemeId = createTheme(displayName, 4, themeService);
						createThemeFiles(newThemeId, new Long(theme.get("THEME_ID").toString()), displayName);
					}
				} else {
					themeService.updateTheme(new Long(availableTheme.get("THEME_ID").toString()), newBookId);
				}
			}
		}else if(valueOfType == TypeInfo.RECIPE.value()) {
			Map theme = themeService.getThemeForTempRecipe(oldBookId);
			if(theme != null) {
				String displayName = theme.get("DISPLAY_NAME").toString();
				Map availableTheme = themeService.getThemeByDisplayNameAndType(displayName, TypeInfo.RECIPE.value());
				if(availableTheme == null) {
					long newThemeId = createTheme(displayName, 4, themeService);
					themeService.updateTheme(newThemeId, newBookId);
					createThemeFiles(newThemeId, new Long(theme.get("THEME_ID").toString()), displayName);
					
					availableTheme = themeService.getTempThemeByDisplayNameAndType(displayName, TypeInfo.COOKBOOK.value());
					if(availableTheme != null) {
						newThemeId = createTheme(displayName, 1, themeService);
						createThemeFiles(newThemeId, new Long(availableTheme.get("THEME_ID").toString()), displayName);
					}
					
					availableTheme = themeService.getTempThemeByDisplayNameAndType(displayName, TypeInfo.CHAPTER.value());
					if(availableTheme != null) {
						newThemeId = createTheme(displayName, 2, themeService);
						createThemeFiles(newThemeId, new Long(availableTheme.get("THEME_ID").toString()), displayName);
					}
				} else {
					themeService.updateTheme(new Long(availableTheme.get("THEME_ID").toString()), newBookId);
				}
			}
		}
	}

	/**
	 * Inserts the files of a new theme. It prefers the installed theme source folder with the same
	 * display name, when that folder exists. Otherwise it uses the temp theme file rows, reading
	 * each binary from the workspace file named old id, underscore, file name: for old id 7 and
	 * "bg.png" that is "7_bg.png". Each row stores either text or binary content, never both.
	 */
	private void createThemeFiles(long newThemeId, long oldThemeId, String displayName) {
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		List<ThemeFile> themeFiles = null;

		File installedThemeRoot = ThemeSupport.getInstalledThemeSourceRoot(displayName);
		if (installedThemeRoot != null && installedThemeRoot.exists() && installedThemeRoot.isDirectory())
			themeFiles = getInstalledThemeSourceFiles(installedThemeRoot);

		// themeFiles is still null here only when no installed folder was used.
		if (themeFiles == null) {
			themeFiles = themeService.getTempThemeFiles(oldThemeId);
			if (themeFiles != null) {
				for (ThemeFile themeFile : themeFiles) {
					File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + String.valueOf(oldThemeId) + "_" + themeFile.getFileName());
					themeFile.setBinaryContent(FileUtil.getBytes(f));
				}
			}
		}

		for (ThemeFile themeFile : themeFiles) {
			Map themeFileMap = new HashMap();
			themeFileMap.put("THEME_ID", newThemeId);
			themeFileMap.put("CONTENT_TYPE", themeFile.getContentType());
			themeFileMap.put("FILE_NAME", themeFile.getFileName());
			if (themeFile.getTextContent() == null) {
				themeFileMap.put("TEXT_CONTENT", null);
				themeFileMap.put("BINARY_CONTENT", themeFile.getBinaryContent());
			} else {
				themeFileMap.put("TEXT_CONTENT", themeFile.getTextContent());
				themeFileMap.put("BINARY_CONTENT", null);
			}
			themeService.createThemeFile(themeFileMap);
			// Removes the workspace entry named Theme_ plus the old theme id, if present; this
			// check runs once per file inserted.
			File file = new File(FileLocations.WORKSPACE_FOLDER_PATH + "Theme_" + String.valueOf(oldThemeId));
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Reads the top-level files of an installed theme folder. Subfolders, hidden files and files
	 * with no ThemeFileTypes match are skipped. Binary types are read as bytes, others as text.
	 */
	private List<ThemeFile> getInstalledThemeSourceFiles(File installedThemeRoot) {
		List<ThemeFile> themeFiles = new LinkedList<ThemeFile>();
		for (File file : installedThemeRoot.listFiles()) {
			if (file.isDirectory() || file.isHidden())
				continue;

			ThemeFileTypes type = ThemeFileTypes.getForFile(file);
			if (type == null)
				continue;

			ThemeFile themeFile = new ThemeFile();
			themeFile.setContentType(type.getContentType());
			themeFile.setFileName(file.getName());
			if (type.isBinary()) {
				themeFile.setBinaryContent(FileUtil.getBytes(file));
			} else {
				themeFile.setTextContent(FileUtil.getTextFileContent(file));
			}
			themeFiles.add(themeFile);
		}
		return themeFiles;
	}

	/**
	 * Creates a theme row from a display name and type code, and returns the id the service
	 * reports.
	 */
	private long createTheme(String displayName, int type, ThemeService themeService) {
		Map themeMap = new HashMap();
		themeMap.put("DISPLAY_NAME", displayName);
		themeMap.put("THEME_TYPE", type);
		return themeService.createTheme(themeMap);
	}

	/**
	 * Unpacks every archive entry into the workspace folder. Any IOException, including a file
	 * that is not a zip, returns false, which performImport treats as the old format. Entries
	 * extracted before the failure stay on disk.
	 */
	private boolean extractData(String inputFileName){
		try {
			ZipFile zipFile = new ZipFile(inputFileName);
			// Canonical form of the workspace root, compared against each entry's canonical target
			// path.
			String workspaceRoot = new File(FileLocations.WORKSPACE_FOLDER_PATH).getCanonicalPath();

			for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Entry names are appended to the workspace path as they are, so entries with
				// folders land in matching subpaths.
				String fileName = FileLocations.WORKSPACE_FOLDER_PATH + entry.getName();
				// skip entries that would be written outside the workspace folder
				if (!new File(fileName).getCanonicalPath().startsWith(workspaceRoot + File.separator))
					continue;
				// Recorded before copying, so the file is in the cleanup list even if the copy
				// then fails.
				files.add(fileName);
				copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(fileName)));
			}

			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
			return false;
		}
		return true;
	}
	
	/**
	 * Creates a live cookbook placed after all others: display order 0 when there are none,
	 * otherwise the current maximum plus one. For example, a maximum of 4 gives 5.
	 */
	private void createCookBook(CookBookService cookBookService, String title, String description){
		CookBook newCookBook = new CookBook();
		newCookBook.setTitle(title);
		newCookBook.setDescription(description);
		if(cookBookService.findAllCookBooks().isEmpty()) {
			newCookBook.setDisplayOrder(0);
		} else {
			newCookBook.setDisplayOrder(cookBookService.getCookBookDisplayOrdersMaxValue() + 1);
		}
		cookBookService.createCookBook(newCookBook, false);
	}

	/**
	 * Returns 0 for a cookbook with no chapters, otherwise the book's highest chapter display
	 * order plus one.
	 */
	private int getChapterDisplayOrderForCookBook(FolderService folderService, long parentId) {
		int displayOrder =  0;
		if(folderService.findAllFoldersWithParent(parentId).isEmpty() || folderService.findAllFoldersWithParent(parentId) == null) {
			displayOrder =  0;
		} else {
			displayOrder =  folderService.getMaxDisplayOrderOfChapterInCookBook(parentId) + 1;
		}
		return displayOrder;
	}

	/**
	 * Looks up a live unit named by the whole memorized text for addUnitText. If it finds none, it
	 * asks the user through displayAddUnitDialog.
	 */
	private Ingredient useMemorizedUnit(UnitsService unitService,
			final ArrayList<String> skipUnitsList,
			final ArrayList<String> replacedUnitsList,
			Ingredient ingredient, final HashMap<String, Unit> unitsMap) {
		List<Unit> replacedUnits = unitService.findUnitByName(getMemorizedText(addUnitText, DATA_UNITSM_PROPERTIES));
		if(replacedUnits.size() != 0) {
			Unit unit = replacedUnits.get(0);
			ingredient.getAmount().setUnit(unit);
		} else {
			ingredient = displayAddUnitDialog(unitService, skipUnitsList, replacedUnitsList, ingredient, unitsMap);
		}
		return ingredient;
	}

	/**
	 * Creates the imported unit, together with any missing conversion units, and then reads it
	 * back by name. A fresh name list is passed so createUnit's recursion guard starts empty. If
	 * the read finds nothing, the unit is cleared.
	 */
	private Ingredient addUnitToList(UnitsService unitService,
			Ingredient ingredient, final HashMap<String, Unit> unitsMap) {
		createUnit(ingredient.getAmount().getUnit(),
				unitService, unitsMap, new ArrayList<String>());
		List<Unit> newUnits = unitService.findUnitByName(ingredient.getAmount().getUnit().getName());
		if(newUnits.size() != 0) {
			Unit unit = newUnits.get(0);
			ingredient.getAmount().setUnit(unit);
		} else {
			ingredient.getAmount().setUnit(null);
		}
		return ingredient;
	}
	
	/**
	 * Opens AddUnitDialog through syncExec, which blocks the worker until the dialog closes. It
	 * then acts on addUnit_Code, which this method does not reset, so it holds whatever value was
	 * last reported.
	 */
	private Ingredient displayAddUnitDialog(final UnitsService unitService, final ArrayList<String> skipUnitsList, 
			final ArrayList<String> replacedUnitsList, Ingredient ingredient, final HashMap<String, Unit> unitsMap) {
		Display.getDefault().syncExec(new Runnable() { 
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				AddUnitDialog addDialog = new AddUnitDialog(shell, getInstance(), addUnitText); 
				addDialog.open();
			}
		});
		// SKIP puts the name on the skip list, so later ingredients with this unit drop it without
		// asking.
		if(addUnit_Code == ImportDraleviaRecipeUtil.SKIP) {
			skipUnitsList.add(ingredient.getAmount().getUnit().getName());
			ingredient.getAmount().setUnit(null);
		} else if(addUnit_Code == ImportDraleviaRecipeUtil.ADD_TO_LIST || addUnit_Code == ImportDraleviaRecipeUtil.AUTOMATICALLY_ADD) {
			ingredient = addUnitToList(unitService, ingredient, unitsMap);
		} else if(addUnit_Code == ImportDraleviaRecipeUtil.REPLACE || addUnit_Code == ImportDraleviaRecipeUtil.USE_MEMORIZED) {
			// The replace choice stores the original name mapped to the text the dialog reported
			// and puts the name on the replace list. The mapping is then applied to this
			// ingredient.
			memorizeUnitOrIngredient(ingredient.getAmount().getUnit().getName(), addUnitText, DATA_UNITSM_PROPERTIES);
			replacedUnitsList.add(ingredient.getAmount().getUnit().getName());
			ingredient = useMemorizedUnit(unitService, ingredient, addUnitText);
		}else if(addUnit_Code == ImportDraleviaRecipeUtil.AUTOMATICALLY_USE_MEMORIZED) {
			// The sticky memorized choice applies whatever mapping is already stored for this unit
			// name.
			ingredient = useMemorizedUnit(unitService, ingredient, getMemorizedText(ingredient.getAmount().getUnit().getName(), DATA_UNITSM_PROPERTIES));
		}
		return ingredient;
	}

	/**
	 * Same flow as displayAddUnitDialog, for foods: a blocking dialog, then a branch on
	 * addIngredient_Code that skips, adds, memorizes or applies a stored mapping.
	 */
	private Ingredient displayAddIngredientDialog(final UnitsService unitService, final IngredientService ingredientService, final ArrayList<String> skipIngredientsList, 
			final ArrayList<String> replacedIngredientsList, Ingredient ingredient, final HashMap<String, Unit> unitsMap, final HashMap<String, Food> foodsMap) {
		Display.getDefault().syncExec(new Runnable() { 
			public void run() {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				AddIngredientDialog addDialog = new AddIngredientDialog(shell, getInstance(), addIngredientText); 
				addDialog.open();
			}
		});
		if(addIngredient_Code == ImportDraleviaRecipeUtil.SKIP) {
			skipIngredientsList.add(ingredient.getFood().getName());
			ingredient.setFood(null);
		} else if(addIngredient_Code == ImportDraleviaRecipeUtil.ADD_TO_LIST || addIngredient_Code == ImportDraleviaRecipeUtil.AUTOMATICALLY_ADD) {
			ingredient = addIngredientToList(ingredientService, ingredient, unitService, unitsMap, foodsMap);
		} else if(addIngredient_Code == ImportDraleviaRecipeUtil.REPLACE|| addIngredient_Code == ImportDraleviaRecipeUtil.USE_MEMORIZED) {
			replacedIngredientsList.add(ingredient.getFood().getName());
			memorizeUnitOrIngredient(ingredient.getFood().getName(), addIngredientText, DATA_INGREDIENTSM_PROPERTIES);
			ingredient = useMemorizedIngredient(ingredientService, ingredient, addIngredientText);
		}else if(addIngredient_Code == ImportDraleviaRecipeUtil.AUTOMATICALLY_USE_MEMORIZED) {
			ingredient = useMemorizedIngredient(ingredientService, ingredient, getMemorizedText(ingredient.getFood().getName(), DATA_INGREDIENTSM_PROPERTIES));
		}
	
		return ingredient;
	}

	/**
	 * Creates the imported food with its brands, then points the ingredient at the first live food
	 * with that name, or at none.
	 */
	private Ingredient addIngredientToList(IngredientService ingredientService, Ingredient ingredient, UnitsService unitService, final HashMap<String, Unit> unitsMap, final HashMap<String, Food> foodsMap) {
		createFood(ingredient.getFood(), ingredientService, unitService, unitsMap, foodsMap);
		List<Food> foods = ingredientService.findFoodByName(ingredient.getFood().getName());
		if(foods.size() != 0) {
			ingredient.setFood(foods.get(0));
		} else {
			ingredient.setFood(null);
		}
		return ingredient;
	}
	
	/**
	 * Loads the properties file, sets name to text, and writes the whole file back. If the file
	 * cannot be read, the error is logged and the file is rewritten holding only this entry.
	 * Example for units: "pinch" stored as "tsp", then BETA, then "level".
	 */
	private void memorizeUnitOrIngredient(String name, String addUnitText, String fileName) {
		Properties properties = new Properties();
		File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + fileName);
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(
					FileLocations.WORKSPACE_FOLDER_PATH
							+ fileName);
			properties.load(fileInputStream);
			fileInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
		} finally{
			if(fileInputStream != null) {
				try{ 
					fileInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					logger.log(status);
				}
			}
		}
		
		if(properties != null) {
			properties.put(name, addUnitText);
		}
		
		FileOutputStream fileOutputStream = null;
		try{
			fileOutputStream = new FileOutputStream(
					FileLocations.WORKSPACE_FOLDER_PATH
							+ fileName);
		
			properties.store(fileOutputStream, "");	
		} catch(Exception e) {
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
		} finally {
			if(fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					logger.log(status);
				}
			}
		}
	}

	/**
	 * Copies an imported food into live data. Each brand's units and group are first mapped to
	 * live rows and its ids cleared. The food is inserted without a default brand and read back by
	 * name. Its brands are then inserted and linked, and the default brand is chosen among
	 * same-named live brands. Finally foodsMap is updated so later ingredients match the new food.
	 */
	private void createFood(Food food, IngredientService ingredientService, UnitsService unitsService, HashMap<String, Unit> unitsMap,  HashMap<String, Food> foodsMap) {
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		Brand preferredBrand = food.getDefaultBrand();
		List<Brand> brands = food.getBrands();
		ArrayList<Brand> brandsToBeCreated = new ArrayList<Brand>();
		for(Brand brand : brands) {
			if(brand.getPackageSize() != null && brand.getPackageSize().getUnit() != null && brand.getPackageSize().getUnit().getName() != null) {
				brand.setPackageSize(checkAndCreateUnitForAmount(brand.getPackageSize(), unitsService, unitsMap));
			}
			if(brand.getServingSize() != null && brand.getServingSize().getUnit() != null && brand.getServingSize().getUnit().getName() != null) {
				brand.setServingSize(checkAndCreateUnitForAmount(brand.getServingSize(), unitsService, unitsMap));
			}
			
			ArrayList<VolumeWeightConversion> conversions = new ArrayList<VolumeWeightConversion>(); 
			for(VolumeWeightConversion conversion : brand.getVolumeWeightConversions()) {
				if(conversion.getVolume() != null && conversion.getVolume().getUnit() != null && conversion.getVolume().getUnit().getName() != null) {
					conversion.setVolume(checkAndCreateUnitForAmount(conversion.getVolume(), unitsService, unitsMap));
				}
				if(conversion.getWeight() != null && conversion.getWeight().getUnit() != null && conversion.getWeight().getUnit().getName() != null) {
					conversion.setWeight(checkAndCreateUnitForAmount(conversion.getWeight(), unitsService, unitsMap));
				}
				conversion.setId(null);
				conversions.add(conversion);
			}
			if(brand.getGroup() != null && brand.getGroup().getName() != null && !brand.getGroup().getName().isEmpty()) {
				List<Group> groups = brandService.findGroupByName(brand.getGroup().getName());
				if(groups.size() != 0) {
					brand.setGroup(groups.get(0));
				} else {
					Group group = brand.getGroup();
					group.setId(null);
					brandService.createGroup(group);
					List<Group> newGroups = brandService.findGroupByName(brand.getGroup().getName());
					if(newGroups.size() != 0) {
						brand.setGroup(newGroups.get(0));
					} else {
						brand.setGroup(null);
					}
				}
			}
			
			for(Nutrient nutrient : brand.getNutrients()) {
				if(nutrient != null) {
					nutrient.setId(null);
				}
			}
			
			brand.setId(null);
			brandsToBeCreated.add(brand);	
		}
		
		// The default brand is removed before insert; it is chosen again further down, after its
		// brand row exists.
		food.setId(null);
		food.setDefaultBrand(null);
		
		ingredientService.createFoodItem(food);
		List<Food> foods = ingredientService.findFoodByName(food.getName());
		if(foods.size() != 0) {
			Food createdFood = foods.get(0);
			// Each brand's new id is read back as the highest brand id straight after its insert,
			// then linked to the food.
			for(Brand brand : brandsToBeCreated) {
				brandService.insertBrandToDbForImport(brand);
				brand.setId(new Long(brandService.getMaxBrandId()));
				brandService.addBrandToFood(createdFood.getId(), brand.getId());
			}
			
			if(preferredBrand != null && preferredBrand.getName() != null && !preferredBrand.getName().isEmpty()) {
				Set<Brand> defaultBrands = brandService.getAllBrandByName(preferredBrand.getName());
				Brand defaultBrandCreated = null;
				// Among brands with the exact preferred name, the first one matches when the
				// package size quantities are equal as floats, for example 500 and 500. Failing
				// that, it matches on serving size quantities, then on both package sizes being
				// null, then on both serving sizes being null.
				for(Brand defaultBrand : defaultBrands) {
					if(defaultBrand.getName().equals(preferredBrand.getName())) {
						if(defaultBrand.getPackageSize() != null && preferredBrand.getPackageSize() != null) {
							if(defaultBrand.getPackageSize().getQuantity().floatValue() == preferredBrand.getPackageSize().getQuantity().floatValue()) {
								defaultBrandCreated = defaultBrand;
								break;
							}
						} else if(defaultBrand.getServingSize() != null && preferredBrand.getServingSize() != null) {
							if(defaultBrand.getServingSize().getQuantity().floatValue() == preferredBrand.getServingSize().getQuantity().floatValue()) {
								defaultBrandCreated = defaultBrand;
								break;
							}
						} else if(defaultBrand.getPackageSize() == null && preferredBrand.getPackageSize() == null) {
							defaultBrandCreated = defaultBrand;
							break;
						} else if(defaultBrand.getServingSize() == null && preferredBrand.getServingSize() == null) {
							defaultBrandCreated = defaultBrand;
							break;
						}
					}
				}
				if(defaultBrandCreated != null) {
					createdFood.setDefaultBrand(defaultBrandCreated);
					ingredientService.updateFoodItem(createdFood);
				}
			}
			
			foodsMap.put(createdFood.getName().toLowerCase(), createdFood);
		}
	}

	/**
	 * Maps the unit of an amount to the live unit with the same name. If there is none, it creates
	 * the unit and reads it back, clearing the unit if that read finds nothing. The same Amount
	 * object is changed and returned.
	 */
	private Amount checkAndCreateUnitForAmount(Amount amount, UnitsService unitsService, HashMap<String, Unit> unitsMap) {
		if(amount.getUnit() != null && amount.getUnit().getName() != null && !amount.getUnit().getName().isEmpty()) {
			List<Unit> units = unitsService.findUnitByName(amount.getUnit().getName());
			if(units.size() != 0) {
				amount.setUnit(units.get(0));
			} else {
				createUnit(amount.getUnit(), unitsService, unitsMap, new ArrayList<String>());
				List<Unit> tempUnits = unitsService.findUnitByName(amount.getUnit().getName()); 
				if(tempUnits.size() != 0) {
					amount.setUnit(tempUnits.get(0));
				} else {
						amount.setUnit(null);
				}
			}
		}
		return amount;
	}
	
	/**
	 * Inserts an imported unit after making sure its conversion unit exists live. The conversion
	 * unit is read from the temp table by id and matched by name. If no live unit has that name,
	 * it is created first by recursion. unitNames holds the names on the current path, which ends
	 * cycles: if A converts to B and B to A, creating A recurses into B. B's conversion name "a"
	 * is already listed, so B is added unchanged, and A then links to B.
	 */
	private void createUnit(Unit unit, UnitsService unitsService, HashMap<String, Unit> unitsMap, ArrayList<String> unitNames) {
		unit.setId(null);
		unitNames.add(unit.getName().toLowerCase());
		Unit conversionUnit = unit.getConversionUnit();
		
		if(conversionUnit == null || conversionUnit.getName() == null || conversionUnit.getName().isEmpty() 
				|| unitNames.contains(conversionUnit.getName().toLowerCase())) {
			unitsService.addUnit(unit);
			unitsMap.put(unit.getName().toLowerCase(), unit);
		} else {
			conversionUnit = unitsService.findTempUnit(conversionUnit.getId());
			List<Unit> units = unitsService.findUnitByName(conversionUnit.getName());
			if(units.size() != 0) {
				unit.setConversionUnit(units.get(0));
				unitsService.addUnit(unit);
				unitsMap.put(unit.getName().toLowerCase(), unit);
			} else {
				createUnit(conversionUnit, unitsService, unitsMap, unitNames);
				List<Unit> convUnits = unitsService.findUnitByName(conversionUnit.getName());
				if(convUnits.size() != 0) {
					unit.setConversionUnit(convUnits.get(0));
				} else {
					unit.setConversionUnit(null);
				}
				unitsService.addUnit(unit);
				unitsMap.put(unit.getName().toLowerCase(), unit);
			}
		}
	}

	private void copyInputStream(InputStream in, OutputStream out) throws IOException
	{
		// Copies in 1 KB chunks until read returns -1; a read of 0 bytes just loops again. Both
		// streams are closed afterwards.
		byte[] buffer = new byte[1024];
		int len;

		while ((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);

		in.close();
		out.close();
	}
	
	/**
	 * Records a unit choice together with the reported text. An AUTOMATICALLY_ code also sets its
	 * sticky flag; the flags are only cleared at the start of an import run.
	 */
	public void setAddUnitCode(int code, String addUnitText) {
		this.addUnit_Code = code;
		this.addUnitText = addUnitText;
		if(code == ImportDraleviaRecipeUtil.AUTOMATICALLY_ADD)
			automatically_add_to_list = true;
		else if(code == ImportDraleviaRecipeUtil.AUTOMATICALLY_USE_MEMORIZED)
			automatically_use_memorized = true;
	}
	
	/**
	 * Records a food choice the same way setAddUnitCode records a unit choice.
	 */
	public void setAddIngredientCode(int code, String addIngredientText) {
		this.addIngredient_Code = code;
		this.addIngredientText = addIngredientText;
		if(code == ImportDraleviaRecipeUtil.AUTOMATICALLY_ADD)
			automatically_add_ingredient_to_list = true;
		else if(code == ImportDraleviaRecipeUtil.AUTOMATICALLY_USE_MEMORIZED)
			automatically_use_ingredient_memorized = true;
	}
	
	/**
	 * Returns the memorized text for a name, or "" when the name has no entry. It creates an empty
	 * file first if none exists. Callers treat "" as "clear the unit or food".
	 */
	public String getMemorizedText(String text, String fileName) {
		Properties properties = new Properties();
		FileInputStream fileInputStream = null;
		try {
			File f = new File(FileLocations.WORKSPACE_FOLDER_PATH
					+ fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
			fileInputStream = new FileInputStream(
					FileLocations.WORKSPACE_FOLDER_PATH
							+ fileName);
			properties.load(fileInputStream);
			fileInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
		} finally{
			if(fileInputStream!=null) {
				try{ 
					fileInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					logger.log(status);
				}
			}
		}
		String temp = properties.getProperty(text);
		if(temp != null ) {
			return temp;
		} else {
			return "";
		}
	}
	
	/**
	 * Finds the bookshelf view in the active workbench page, or null if it is not open. It touches
	 * the workbench, so it is called from the UI thread.
	 */
	private BookshelfView getBookShelfView() {
		IWorkbenchPage page =PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BookshelfView view = (BookshelfView) page.findView("com.taldelin.dralevia.ui.views.bookshelfView");
		return view;
	}

	/**
	 * Applies a memorized food mapping. "" clears the food. Otherwise the text must hold two BETA
	 * separators: text before the first is added in front of the pre-qualifier, the middle part
	 * names the food, and text after the second is added in front of the post-qualifier. For
	 * example, "chopped", "onion", "fresh" with pre-qualifier "2" gives food onion, pre "chopped,
	 * 2", post "fresh".
	 */
	private Ingredient useMemorizedIngredient(IngredientService ingredientService, Ingredient ingredient, String text){
		
		if(text.isEmpty()) {
			ingredient.setFood(null);
			return ingredient;
		}
		
		String[] memorizedText = text.split("[" +BETA + "]", 3);
		String ingredientInfo1 = memorizedText[0];
		String ingredientText = memorizedText[1];
		String ingredientInfo2 = memorizedText[2];
		
		// If the name finds no live food, the ingredient keeps the food it already has.
		if(!ingredientText.isEmpty()) {
			List<Food> foods = ingredientService.findFoodByName(ingredientText);
			if(foods.size() != 0) {
				ingredient.setFood(foods.get(0));
			}
		} else {
			ingredient.setFood(null);
		}
		
		String preQualifier = ingredient.getPreQualifier();
		String postQualifier = ingredient.getPostQualifier();
		
		if(preQualifier == null) {
			preQualifier = "";
		}
		if(postQualifier == null) {
			postQualifier = "";
		}
		
		if(preQualifier.isEmpty()) {
			preQualifier = ingredientInfo1;
		} else {
			preQualifier = ingredientInfo1 + ", " + preQualifier;
		}
		
		if(postQualifier.isEmpty()) {
			postQualifier = ingredientInfo2;
		} else {
			postQualifier = ingredientInfo2 + ", " + postQualifier;
		}
		
		ingredient.setPreQualifier(preQualifier);
		ingredient.setPostQualifier(postQualifier);
		
		return ingredient;
	}

	/**
	 * Applies a memorized unit mapping. "" clears the unit. Otherwise the text must hold a BETA
	 * separator: the part before it names the live unit, and the part after it goes in front of
	 * the pre-qualifier. For example, "tsp" and "heaped" with an empty pre-qualifier give unit tsp
	 * and pre "heaped".
	 */
	private Ingredient useMemorizedUnit(UnitsService unitService, Ingredient ingredient, String text){
		
		if(text.isEmpty()) {
			ingredient.getAmount().setUnit(null);
			return ingredient;
		}
		
		String[] memorizedText = text.split("[" +BETA + "]", 2);
		String unitName = memorizedText[0];
		String ingredientInfo = memorizedText[1];
		
		if(!unitName.isEmpty()) {
			List<Unit> units = unitService.findUnitByName(unitName);
			if(units.size() != 0) {
				ingredient.getAmount().setUnit(units.get(0));
			} else {
				ingredient.getAmount().setUnit(null);
			}
		} else {
			ingredient.getAmount().setUnit(null);
		}
		
		String preQualifier = ingredient.getPreQualifier();
		if(preQualifier == null) {
			preQualifier = "";
		}
		
		if(preQualifier.isEmpty()) {
			preQualifier = ingredientInfo;
		} else {
			preQualifier = ingredientInfo + ", " + preQualifier;
		}
		ingredient.setPreQualifier(preQualifier);
		
		return ingredient;
	}
	
	/**
	 * Reads the workspace file named after the given id into a byte array and deletes the file.
	 *
	 * @param file the id that names the file in the workspace folder
	 * @return the byte array with the file content, or null
	 */
	private static byte[] getBytes(long file) {
		String fileName = String.valueOf(file);
		File fileObj = new File(FileLocations.WORKSPACE_FOLDER_PATH
				+ fileName);
		// A missing file yields null, so the media row is added without data.
		if(!fileObj.exists()) {
			return null;
		}
		try{
			InputStream is = new FileInputStream(fileObj);
			long length = fileObj.length();
			byte[] bytes = new byte[(int)length];
			int offset = 0;
			int numRead = 0;
			// Reads until the buffer is full or the stream ends; read may return fewer bytes than
			// asked, so the offset advances by each count.
			while ((offset < bytes.length)
					&&
					((numRead
							= is.read(bytes, offset, bytes.length - offset)) >= 0)) {
				offset += numRead;
			}
			// A short read throws; the catch logs it and returns null, and the file is kept.
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file " + fileName);
			}

			is.close();
			// Deleted only after a complete read, so each extracted media file is removed once its
			// bytes are loaded.
			fileObj.delete();
			return bytes;
		} catch(IOException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
			e.printStackTrace();
		}
		return null;
	}
	
}
