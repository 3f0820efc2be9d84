/*
 * Exports one or more cookbooks to a zip archive as an Eclipse progress task. It walks each book's
 * folders and recipes to copy media, export each theme once and gather the unit IDs used by
 * ingredients; the handler's shared lists collect the file names and theme IDs along the way. It
 * then builds a SQL script with SqlExportScripts from per-table queries keyed on the book IDs,
 * runs it through ExportService, and runs the export replace script. Next it writes an HSQLDB
 * SqlTool script that dumps the EX_ tables and three direct queries to delimited files in the temp
 * folder, runs it, zips every listed file with an encoding marker, and deletes the temp copies.
 * Results and errors reach the user through runnables posted to the SWT display.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ExportService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.export.SqlExportScripts;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.hsqldb.util.SqlTool;
import org.hsqldb.util.SqlTool.SqlToolException;

/**
 * Holds everything one export needs; no work happens until run is called.
 */
class ExportCookbookTask implements IRunnableWithProgress {
	/**
	 * Shared with the handler: run replaces and fills its exportFileNames and exportedThemeIds,
	 * appends to recipeListLines and calls its export helpers, so one handler must not run two
	 * exports at once.
	 */
	ExportDraleviaRecipeFileHandler	handler;
	/**
	 * Spliced verbatim into every "in ( ... )" clause, so it must be a non-empty, comma-separated
	 * list of IDs that is valid SQL there.
	 */
	private final String							bookIds;
	/**
	 * The books walked for media, themes and units; the SQL side selects by bookIds alone.
	 */
	private final CookBook[]					books;
	private final String							zipPath;
	private final Shell								shell;
	/**
	 * Used only after the book loop, for the finish runnable and for removeTransportBook on
	 * failure; inside the loop the name book means the loop variable instead.
	 */
	private final CookBook						book;
	/**
	 * Passed through to the finish and error runnables unchanged.
	 */
	private final boolean							showResult;

	/**
	 * Stores the references as given, with no checks.
	 */
	ExportCookbookTask(final ExportDraleviaRecipeFileHandler handler, final String bookIds, final CookBook[] books, final String zipPath,
			final Shell shell, final CookBook book, final boolean showResult) {
		this.handler = handler;
		this.bookIds = bookIds;
		this.books = books;
		this.zipPath = zipPath;
		this.shell = shell;
		this.book = book;
		this.showResult = showResult;
	}

	/**
	 * Steps run in a fixed order: walk the books, run the staging SQL, write the SqlTool script,
	 * run it, zip, delete temp files, drop tables. Cancellation returns at once wherever it is
	 * checked, and nothing after that point runs.
	 */
	@Override
	public void run(final IProgressMonitor monitor) {
		final Image transferImage = PluginActivator.getDefault().getImage("app");
		// The total of 4 matches the one tick below plus the ticks of the later steps until the
		// per-book beginTask resets it.
		monitor.beginTask("Exporting Cookbook", 4);
		monitor.worked(1);
		// The workbench keeps one handler: each export starts with no files and no themes written.
		handler.exportFileNames = new ArrayList<String>();
		handler.exportedThemeIds = new ArrayList<Long>();

		// The literal {0} stays in these strings; they go unchanged to the SqlExportScripts
		// builders below, which receive the placeholder as part of the text.
		String descriptorSql = "select ID, TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID {0}"
				+ " from DESCRIPTOR where ID in ( " + bookIds + ")";
		String cookbookSql = "select * {0} from COOKBOOK where ID in ( " + bookIds + ")";
		// Rows of TYPE 2 whose PARENT is one of the books; each later query reaches deeper through
		// these same nested subqueries.
		String chapterDescSql = "select ID, TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID {0}"
				+ " from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds + ")";
		String chapterSql = "select ID, TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID {0}"
				+ " from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds + ")";
		// Rows of TYPE 4 whose PARENT is one of the TYPE 2 rows under the books.
		String recipeDescSql = "select ID, TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID {0} from DESCRIPTOR"
				+ " where TYPE = 4 and PARENT in (select distinct(ID) from DESCRIPTOR where TYPE = 2 and PARENT in ( "
				+ bookIds + "))";
		String recipeSql = "select * {0} from RECIPE where ID in (select distinct(ID) from DESCRIPTOR where"
				+ " TYPE = 4 and PARENT in (select ID from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds
				+ ")))";
		// Ingredients link to those TYPE 4 rows through PARENT_ID, and foods, brands and
		// everything below are reached from INGREDIENT_FOOD_ID.
		String ingredientSql = "select * {0} from INGREDIENT where PARENT_ID in"
				+ " (select distinct(ID) from DESCRIPTOR where TYPE = 4 and PARENT"
				+ " in (select ID from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds + ")))";
		String foodSql = "select ID, NAME, PLURAL_NAME, FREQUENCY, INTERCHANGEABLE, DEFAULT_BRAND {0} from FOOD"
				+ " where ID in (select INGREDIENT_FOOD_ID from INGREDIENT" + " where PARENT_ID in"
				+ " (select distinct(ID) from DESCRIPTOR where TYPE = 4" + " and PARENT"
				+ " in (select ID from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds + "))))";
		// Unlike the others this has no {0} and no builder; it is used as is for the "\x" export
		// of the food-brand file.
		String foodBrandSql = "select * from FOOD_BRAND where FOOD_ID in"
				+ " (select INGREDIENT_FOOD_ID from INGREDIENT where PARENT_ID"
				+ " in (select distinct(ID) from DESCRIPTOR where TYPE = 4" + " and PARENT"
				+ " in (select ID from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds + "))))";
		// Brands are reached through FOOD_BRAND, and nutrients, food groups and unit equivalents
		// are in turn keyed by these brand IDs.
		String brandSql = "select ID, NAME, FOOD_GROUP_ID, DIVIDE, PRICE_VALUE, PRICE_CURRENCY,"
				+ " PACKAGE_QTY_STRING, PACKAGE_UNIT, SERVING_QTY_STRING, SERVING_UNIT,"
				+ " SERVING_PER_CONTAINER_STRING, UPC {0} from BRAND where ID in (select"
				+ " BRAND_ID from FOOD_BRAND where FOOD_ID in (select INGREDIENT_FOOD_ID"
				+ " from INGREDIENT where PARENT_ID in (select distinct(ID) from DESCRIPTOR"
				+ " where TYPE = 4 and PARENT in (select ID from DESCRIPTOR where TYPE"
				+ " = 2 and PARENT in ( " + bookIds + ")))))";
		String nutrientSql = "select * {0} from NUTRIENT where BRAND_ID"
				+ " in (select ID from BRAND where ID in (select BRAND_ID from FOOD_BRAND"
				+ " where FOOD_ID in (select INGREDIENT_FOOD_ID from INGREDIENT where"
				+ " PARENT_ID in (select distinct(ID) from DESCRIPTOR where TYPE = 4" + " and PARENT"
				+ " in (select ID from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds + "))))))";
		String foodGroupSql = "select ID, NAME, GROUP_ORDER, PERISHABLE {0} from FOOD_GROUP"
				+ " where ID in (select FOOD_GROUP_ID from BRAND where ID in (select"
				+ " BRAND_ID from FOOD_BRAND where FOOD_ID in (select INGREDIENT_FOOD_ID"
				+ " from INGREDIENT where PARENT_ID in (select distinct(ID) from DESCRIPTOR"
				+ " where TYPE = 4" + " and PARENT in (select ID from DESCRIPTOR where TYPE"
				+ " = 2 and PARENT in ( " + bookIds + "))))))";
		String unitEquivalentSql = "select ID, VOLUME_QTY_STRING, VOLUME_UNIT, WEIGHT_QTY_STRING,"
				+ " WEIGHT_UNIT, BRAND_ID {0} from UNIT_EQUIVALENT where"
				+ " BRAND_ID in (select ID from BRAND where ID in (select BRAND_ID from"
				+ " FOOD_BRAND where FOOD_ID in (select INGREDIENT_FOOD_ID from INGREDIENT"
				+ " where PARENT_ID in (select distinct(ID) from DESCRIPTOR where TYPE = 4"
				+ " and PARENT in (select ID from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds
				+ "))))))";
		// Media of the books, of their TYPE 2 rows and of the TYPE 4 rows below those; UNION drops
		// duplicate rows. It has no {0} and is used only in the "\x" export.
		String mediaSql = "select ID, ENTITY_ID, ENTITY_TYPE, MEDIA_TYPE, MEDIA_CONTENT_TYPE from MEDIA"
				+ " where ENTITY_ID in (select ID from DESCRIPTOR where ID in ( " + bookIds + ")) UNION "
				+ "select ID, ENTITY_ID, ENTITY_TYPE, MEDIA_TYPE, MEDIA_CONTENT_TYPE from MEDIA"
				+ " where ENTITY_ID in (select ID from DESCRIPTOR where TYPE = 2 and PARENT in ( " + bookIds
				+ ")) UNION " + "select ID, ENTITY_ID, ENTITY_TYPE, MEDIA_TYPE, MEDIA_CONTENT_TYPE from MEDIA"
				+ " where ENTITY_ID in (select ID from DESCRIPTOR where TYPE = 4"
				+ " and PARENT in(select distinct(ID) from DESCRIPTOR where TYPE"
				+ " = 2 and PARENT " + "in ( " + bookIds + ")))";

		// Filled by collectIngredientUnits for every ingredient of every exported recipe, then
		// joined into the unit query's ID list.
		ArrayList<Long> unitIdList = new ArrayList<Long>();

		// This loop variable shadows the book field until the loop ends.
		for (final CookBook book : books) {
			handler.copyMedia(book.getId(), MediaType2.of(MediaType2.COOKBOOK), monitor);

			// Every add to exportedThemeIds here and below is guarded by contains, so each theme's
			// files are exported once even when several books, folders or recipes share it.
			final ThemeService themeService = ServiceFactory.getInstance().getThemeService();
			final Theme bookTheme = themeService.getThemeForDescriptor(book.getId());
			if (bookTheme != null && !handler.exportedThemeIds.contains(bookTheme.getId())) {
				handler.exportedThemeIds.add(bookTheme.getId());
				final String themedir = handler.exportThemeFiles(bookTheme, monitor);
				// Only a non-empty directory name from exportThemeFiles is added for zipping.
				if (!themedir.isEmpty())
					handler.exportFileNames.add(themedir);
			}

			if (monitor.isCanceled()) {
				return;
			}
			monitor.setTaskName("Exporting " + book.getTitle());
			final RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
			final UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();

			// determine the folders for this book
			final Set<Folder> allFolders = handler.folderService.findAllFoldersWithParent(book.getId());
			// Starts at 4 for the four ticks after the loop, plus one per recipe: folders holding
			// 3 and 5 recipes give 12.
			int totalRecipes = 4;
			for (final Folder folder : allFolders) {
				totalRecipes += recipeService.findAllRecipeDescsWithParent(folder.getId()).size();
			}

			if (monitor.isCanceled()) {
				return;
			}
			// Restarts the monitor's total with the count just computed, once per book.
			monitor.beginTask("Exporting Cookbook", totalRecipes);

			for (final Folder folder : allFolders) {
				final Theme folderTheme = themeService.getThemeForDescriptor(folder.getId());
				if (folderTheme != null) {
					final long themeId = folderTheme.getId();
					if (!handler.exportedThemeIds.contains(themeId)) {
						handler.exportedThemeIds.add(themeId);
						final String themedir = handler.exportThemeFiles(folderTheme, monitor);
						if (!themedir.isEmpty())
							handler.exportFileNames.add(themedir);
					}
				}
				if (monitor.isCanceled()) {
					return;
				}
				monitor.setTaskName("Exporting " + folder.getTitle());
				// determine the recipes for this folder
				final Set<RecipeDescriptor> recipeDescriptors = recipeService.findAllRecipeDescsWithParent(folder
						.getId());

				for (final RecipeDescriptor recipeDescriptor : recipeDescriptors) {
					// Recipe titles are gathered only when the "recipelist" feature flag exists;
					// writeRecipeList runs after each book either way.
					if (FeatureUtil.flagExists("recipelist")) {
						handler.recipeListLines.add(recipeDescriptor.getTitle());
					}
					final Theme recipeTheme = themeService.getThemeForDescriptor(recipeDescriptor.getId());
					if (recipeTheme != null) {
						final long themeId = recipeTheme.getId();
						if (!handler.exportedThemeIds.contains(themeId)) {
							handler.exportedThemeIds.add(themeId);
							final String themedir = handler.exportThemeFiles(recipeTheme, monitor);
							if (!themedir.isEmpty())
								handler.exportFileNames.add(themedir);
						}
					}

					// collect the units used by the ingredients
					final Recipe recipe = recipeService.findRecipe(recipeDescriptor.getId());
					// A descriptor with no recipe adds no units, but its media is still copied and
					// it still ticks the monitor.
					if (recipe != null) {
						for (final Ingredient i : recipe.getIngredients()) {
							handler.collectIngredientUnits(i, unitIdList, unitsService);
						}
					}

					handler.copyMedia(recipeDescriptor.getId(), MediaType2.of(MediaType2.RECIPE), monitor);

					if (monitor.isCanceled()) {
						return;
					}
					monitor.setTaskName("Exporting " + recipeDescriptor.getTitle());
					// One tick per recipe, matching the per-recipe part of totalRecipes.
					monitor.worked(1);
				}

				// The folder's own media is copied after all its recipes.
				handler.copyMedia(folder.getId(), MediaType2.of(MediaType2.CHAPTER), monitor);
			}
			handler.writeRecipeList(zipPath);
		}

		// Joins the IDs with commas and no spaces: [3, 7, 9] gives "3,7,9", and one ID gives just
		// "3".
		String unitIds = "";
		if (!unitIdList.isEmpty()) {
			final Long[] LongType = new Long[0];
			final Long[] ids = unitIdList.toArray(LongType);
			for (int i = 0; i < ids.length; ++i) {
				if (i == 0) {
					unitIds = String.valueOf(ids[i]);
				} else {
					unitIds = unitIds + "," + String.valueOf(ids[i]);
				}
			}
		}

		// Built the same way; exportedThemeIds holds no duplicates, so each theme appears once.
		String themeIds = "";
		if (!handler.exportedThemeIds.isEmpty()) {
			final Long[] LongType = new Long[0];
			final Long[] ids = handler.exportedThemeIds.toArray(LongType);
			for (int i = 0; i < ids.length; ++i) {
				if (i == 0) {
					themeIds = String.valueOf(ids[i]);
				} else {
					themeIds = themeIds + "," + String.valueOf(ids[i]);
				}
			}
		}

		if (monitor.isCanceled()) {
			return;
		}
		monitor.setTaskName("Exporting Cookbook");
		// Units come from the collected IDs, not from a subquery on the books.
		String unitSql = "select ID, MEASURE, FREQUENCY, CONVERSION_QTY_STRING, NAME, PLURAL_NAME,"
				+ " ABBREVIATION, UNIT_TYPE, ADJUST, CONVERSION_UNIT {0} from UNIT where ID in (" + unitIds
				+ ");";
		// With no units, "in ()" would be invalid SQL, so the fallback selects rows with ID 0 and
		// CONVERSION_UNIT 0.
		if (unitIds.isEmpty()) {
			unitSql = "select ID, MEASURE, FREQUENCY, CONVERSION_QTY_STRING, NAME, PLURAL_NAME,"
					+ " ABBREVIATION, UNIT_TYPE, ADJUST, CONVERSION_UNIT {0} from UNIT where ID = 0 and CONVERSION_UNIT = 0";
		}
		String themeSql = "select ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE from THEME where ID in ("
				+ themeIds + ");";
		// A single theme uses "=". No themes falls back to ID 0, because "in ()" would be invalid
		// SQL. Only the non-empty branches end with a semicolon; the "\x" script line built from
		// this query is a one-line SqlTool command, which runs with or without one.
		if (handler.exportedThemeIds.size() == 1)
			themeSql = "select ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE from THEME where ID = "
					+ themeIds + ";";
		else if (themeIds.isEmpty())
			themeSql = "select ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE from THEME where ID = 0";

		// The builders are appended in this order, and one commit ends the whole script.
		final StringBuffer sb = new StringBuffer();
		sb.append(SqlExportScripts.createCookbookScript(descriptorSql, cookbookSql));
		sb.append(SqlExportScripts.createChapterScript(chapterDescSql, chapterSql));
		sb.append(SqlExportScripts.createRecipeScript(recipeDescSql, recipeSql));
		sb.append(SqlExportScripts.createIngredientsScript(ingredientSql));
		sb.append(SqlExportScripts.createFoodsScript(foodSql));
		sb.append(SqlExportScripts.createBrandsScript(brandSql));
		sb.append(SqlExportScripts.createNutrientsScript(nutrientSql));
		sb.append(SqlExportScripts.createGroupsScript(foodGroupSql));
		sb.append(SqlExportScripts.createUnitEquivalentsScript(unitEquivalentSql));
		sb.append(SqlExportScripts.createUnitsScript(unitSql));

		sb.append("commit;");

		final ExportService exportService = ServiceFactory.getInstance().getExportService();
		// Runs the combined script in one call before the replace script below.
		exportService.executeScript(sb.toString());

		try {
			// Any failure here shows the failure dialog, clears the cursor on the UI thread and
			// drops the export tables before returning, so no later step runs.
			SqlExportScripts.executeExportReplaceScript();
		} catch (final Exception exc) {
			exc.printStackTrace();
			Dialogs.getInstance().showInfo("Finished!", "Data exported failed.", transferImage);
			Display.getDefault().syncExec(new ClearShellCursorRunnable(this, shell));
			SqlExportScripts.dropAllTables();
			return;
		}

		// Each DSV file is written into the temp folder, and the zip and delete steps below look
		// for them there by bare name.
		final String exportDirPath = FileLocations.TEMP_FOLDER_PATH;

		// SqlTool settings lines: each one names the file that the next "\x" export writes to, so
		// each path must stay right before its query.
		final String cookbookDescPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_cookBook_desc.dsv";
		final String cookbookPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_cookBook.dsv";
		final String chapterDescPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_chapter_desc.dsv";
		final String chapterPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_chapter.dsv";
		final String recipeDescPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_recipe_desc.dsv";
		final String recipePath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_recipe.dsv";
		final String ingredientPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_ingredient.dsv";
		final String unitPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_unit.dsv";
		final String foodPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_food.dsv";
		final String foodBrandPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_food_brand.dsv";
		final String brandPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_brand.dsv";
		final String nutrientPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_nutrient.dsv";
		final String foodGroupPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_food_group.dsv";
		final String unitEquivalentPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_unit_equivalent.dsv";
		final String mediaPath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_media.dsv";
		final String themePath = "* *DSV_TARGET_FILE = " + exportDirPath + "temp_theme.dsv";

		// A "\x" line makes SqlTool export the rows of its query to the current DSV target file.
		final String expCookbookDescSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_COOKBOOK_DESC\"")
				+ ";";
		final String expCookbookSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_COOKBOOK\"") + ";";
		final String expChapterDescSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_CHAPTER_DESC\"")
				+ ";";
		final String expChapterSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_CHAPTER\"") + ";";
		final String expRecipeDescSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_RECIPE_DESC\"") + ";";
		final String expRecipeSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_RECIPE\"") + ";";
		final String expIngredientSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_INGREDIENTS\"") + ";";
		final String expUnitSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_UNIT\"") + ";";
		final String expFoodSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_FOODS\"") + ";";
		// Food brands and media are exported straight from their queries; the other files come
		// from the EX_ tables.
		final String expFoodBrandSql = "\\x  " + foodBrandSql + ";";
		final String expBrandSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_BRANDS\"") + ";";
		final String expNutrientSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_NUTRIENTS\"") + ";";
		final String expFoodGroupSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_GROUPS\"") + ";";
		final String expUnitEquivalentSql = "\\x  " + SqlExportScripts.selectAllSql("\"PUBLIC\".\"EX_UNIT_EQUIVALENTS\"")
				+ ";";
		final String expMediaSql = "\\x  " + mediaSql + ";";
		final String expThemeSql = "\\x  " + themeSql;

		// The script sits beside the database files under the workspace data folder and is
		// replaced on each export.
		final File tempScript = new File(FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator
				+ "ExportScript.sql");
		try {
			BufferedWriter writer;
			if (!tempScript.exists())
				tempScript.createNewFile();
			final StringBuffer sqlContent = new StringBuffer();
			// Column and row delimiters plus full quoting set the format of every DSV file written
			// after them.
			sqlContent.append("* *DSV_COL_DELIM = ||||\n");
			sqlContent.append("* *DSV_ROW_DELIM = !@#%^&*()\n");
			sqlContent.append("* *ALL_QUOTED = true\n");
			// Puts the unqualified table names in the food-brand, media and theme queries in the
			// PUBLIC schema.
			sqlContent.append("SET SCHEMA PUBLIC;\n");
			sqlContent.append(cookbookDescPath + "\n");
			sqlContent.append(expCookbookDescSql + "\n");
			sqlContent.append(cookbookPath + "\n");
			sqlContent.append(expCookbookSql + "\n");
			sqlContent.append(chapterDescPath + "\n");
			sqlContent.append(expChapterDescSql + "\n");
			sqlContent.append(chapterPath + "\n");
			sqlContent.append(expChapterSql + "\n");
			sqlContent.append(recipeDescPath + "\n");
			sqlContent.append(expRecipeDescSql + "\n");
			sqlContent.append(recipePath + "\n");
			sqlContent.append(expRecipeSql + "\n");
			sqlContent.append(ingredientPath + "\n");
			sqlContent.append(expIngredientSql + "\n");
			sqlContent.append(unitPath + "\n");
			sqlContent.append(expUnitSql + "\n");
			sqlContent.append(foodPath + "\n");
			sqlContent.append(expFoodSql + "\n");
			sqlContent.append(foodBrandPath + "\n");
			sqlContent.append(expFoodBrandSql + "\n");
			sqlContent.append(brandPath + "\n");
			sqlContent.append(expBrandSql + "\n");
			sqlContent.append(nutrientPath + "\n");
			sqlContent.append(expNutrientSql + "\n");
			sqlContent.append(foodGroupPath + "\n");
			sqlContent.append(expFoodGroupSql + "\n");
			sqlContent.append(unitEquivalentPath + "\n");
			sqlContent.append(expUnitEquivalentSql + "\n");
			sqlContent.append(mediaPath + "\n");
			sqlContent.append(expMediaSql + "\n");
			sqlContent.append(themePath + "\n");
			sqlContent.append(expThemeSql + "\n");
			sqlContent.append("* *DSV_COL_DELIM = ||||" + "\n");
			writer = new BufferedWriter(new FileWriter(tempScript));
			writer.write(sqlContent.toString());
			writer.close();

			// Cancelling here leaves the written script and the staged tables in place, since no
			// cleanup runs.
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(1);

		} catch (final Exception ex) {
			Dialogs.getInstance().showInfo("Finished!", "Data exported failed.", transferImage);
			// As in the other error path, the cursor is cleared through syncExec on the UI thread.
			Display.getDefault().syncExec(new ClearShellCursorRunnable(this, shell));
			SqlExportScripts.dropAllTables();
			return;
		}

		try {
			// Inline connection settings as comma-separated key=value pairs; shutdown=true closes
			// the file database when SqlTool's connection ends, and the password is empty.
			String cmd = "URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb;shutdown=true,";
			cmd += "USER=" + "sa,";
			cmd += "charset" + "=" + "WINDOWS-1252" + ',';
			cmd += "password" + "=" + "";

			final String atsql = (FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ExportScript.sql");
			// Runs the script written above; a failure surfaces as SqlToolException and takes the
			// first catch.
			SqlTool.objectMain(new String[] { "--inlineRc", cmd, atsql });
			monitor.worked(1);
			monitor.setTaskName("Compressing Data...");
			// The archive is opened at zipPath before the entries are chosen, so a bad path fails
			// here with FileNotFoundException.
			final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));

			// Names are relative to the temp folder and must match the DSV target file names
			// above, or the zip and delete steps miss them.
			handler.exportFileNames.add("temp_cookBook_desc.dsv");
			handler.exportFileNames.add("temp_cookBook.dsv");
			handler.exportFileNames.add("temp_chapter_desc.dsv");
			handler.exportFileNames.add("temp_chapter.dsv");
			handler.exportFileNames.add("temp_recipe_desc.dsv");
			handler.exportFileNames.add("temp_recipe.dsv");
			handler.exportFileNames.add("temp_ingredient.dsv");
			handler.exportFileNames.add("temp_unit.dsv");
			handler.exportFileNames.add("temp_food.dsv");
			handler.exportFileNames.add("temp_food_brand.dsv");
			handler.exportFileNames.add("temp_brand.dsv");
			handler.exportFileNames.add("temp_nutrient.dsv");
			handler.exportFileNames.add("temp_food_group.dsv");
			handler.exportFileNames.add("temp_unit_equivalent.dsv");
			handler.exportFileNames.add("temp_media.dsv");
			handler.exportFileNames.add("temp_theme.dsv");

			// An encoding marker holding the charset that SqlTool used, added by bare name like
			// the DSV files so it is zipped and deleted with them.
			final File encoding = FileSupport.getTempFile("cp1252");
			final FileWriter output = new FileWriter(encoding);
			output.write("charset=WINDOWS-1252");
			output.close();
			handler.exportFileNames.add("cp1252");

			// The theme directories and DSV files end up in one archive, in list order.
			final ZipOutputStream stream = handler.addFilesToZip(out, handler.exportFileNames);
			stream.flush();
			stream.close();
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(1);

			// Deletes each listed file in the temp folder once it has been zipped.
			for (final String fileName : handler.exportFileNames) {
				File file = new File(FileLocations.TEMP_FOLDER_PATH + fileName);
				file.delete();
			}
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(1);

			// Staged tables are dropped only after the archive is complete.
			SqlExportScripts.dropAllTables();
			monitor.done();
			// The success dialog is posted to the UI thread; control then falls through to the
			// cursor reset below.
			Display.getDefault().asyncExec(
					new ExportDraleviaFinishRunnable(this, book, showResult, transferImage, zipPath));

		} catch (final SqlToolException ex) {
			// Each failure path removes the book's transport entry, drops the staged tables and
			// posts its own error runnable before returning.
			handler.removeTransportBook(book);

			SqlExportScripts.dropAllTables();

			Display.getDefault().asyncExec(
					new ExportDraleviaSqlErrorRunnable(this, showResult, transferImage, shell, ex));
			return;
		} catch (final FileNotFoundException ex) {
			// This catch must come before the IOException one, because FileNotFoundException is an
			// IOException subclass and would otherwise be unreachable and fail to compile.
			handler.removeTransportBook(book);

			SqlExportScripts.dropAllTables();

			Display.getDefault().asyncExec(
					new ExportDraleviaFileErrorRunnable(this, showResult, transferImage, shell, ex));
			return;
		} catch (final IOException ex) {
			handler.removeTransportBook(book);

			SqlExportScripts.dropAllTables();

			Display.getDefault()
					.asyncExec(new ExportDraleviaIoErrorRunnable(this, showResult, transferImage, ex, shell));
			return;
		}
		// Reached only on success, because every error and cancel path above returns first.
		Display.getDefault().asyncExec(new ClearWaitCursorRunnable(this, shell));

	}
}
