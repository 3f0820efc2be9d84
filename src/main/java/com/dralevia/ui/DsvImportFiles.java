/*
 * Builds two text scripts for a database script tool. One creates lookup indexes on the recipe,
 * food, media and theme tables. The other dumps those tables into delimited files. Before writing
 * the export text, the export builder rewrites the public static path fields so each one points
 * inside a given subfolder of the download folder. Any other code reading those shared fields sees
 * the change. Until an export is built, the fields point directly at the download folder.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

public class DsvImportFiles {
	/**
	 * Each path field is public, static and mutable. It starts directly under
	 * FileLocations.DOWNLOAD_FOLDER_PATH with a temp_ prefix and a .dsv suffix, and
	 * buildExportScript replaces it. Readers always see the folder used by the most recent export
	 * build.
	 */
	public static String themesFilesPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_themes_files.dsv";
	
	public static String themesPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_themes.dsv";
	
	public static String mediaPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_media.dsv";
	
	public static String mediaUsagePath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_media_usage.dsv";
	
	public static String unitEquivalentPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_unit_equivalent.dsv";
	
	public static String foodGroupPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_food_group.dsv";
	
	public static String nutrientPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_nutrient.dsv";
	
	public static String brandPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_brand.dsv";
	
	public static String foodBrandPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_food_brand.dsv";

	public static String foodPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_food.dsv";

	public static String unitPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_unit.dsv";

	public static String ingredientPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_ingredient.dsv";
	
	public static String recipePath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_recipe.dsv";
	
	public static String recipeDescPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_recipe_desc.dsv";
	
	public static String chapterPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_chapter.dsv";
	
	public static String cookBookPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_cookBook.dsv";

	public static String cookBookDescPath = FileLocations.DOWNLOAD_FOLDER_PATH + "temp_cookBook_desc.dsv";

	static {
		PluginActivator.getDefault().getLog();
	}
	
	/**
	 * Only builds text, with one newline-terminated statement per line: a schema switch, then
	 * single-column CREATE INDEX statements on ID, name, title and linking columns. The caller
	 * must run the script.
	 */
	public static String buildIndexScript() {
		String script = "";

		// The schema switch comes first because every later statement names its table without a
		// schema.
		script = script + "SET SCHEMA PUBLIC;\n";
		script = script + "CREATE INDEX idx_brand_id ON BRAND (ID);\n";
		script = script + "CREATE INDEX idx_brand_name ON BRAND (NAME);\n";
		script = script + "CREATE INDEX idx_cookbook_id ON COOKBOOK (ID);\n";
		script = script + "CREATE INDEX idx_descriptor_id ON DESCRIPTOR (ID);\n";
		script = script + "CREATE INDEX idx_descriptor_title ON DESCRIPTOR (TITLE);\n";
		script = script + "CREATE INDEX idx_food_id ON FOOD (ID);\n";
		script = script + "CREATE INDEX idx_food_name ON FOOD (NAME);\n";
		script = script + "CREATE INDEX idx_food_brand_food_id ON FOOD_BRAND (FOOD_ID);\n";
		script = script + "CREATE INDEX idx_food_brand_brand_id ON FOOD_BRAND (BRAND_ID);\n";
		script = script + "CREATE INDEX idx_food_group_id ON FOOD_GROUP (ID);\n";
		script = script + "CREATE INDEX idx_food_group_name ON FOOD_GROUP (NAME);\n";
		script = script + "CREATE INDEX idx_ingredient_id ON INGREDIENT (ID);\n";
		script = script + "CREATE INDEX idx_ingredient_parent_id ON INGREDIENT (PARENT_ID);\n";
		script = script + "CREATE INDEX idx_media_id ON MEDIA (ID);\n";
		script = script + "CREATE INDEX idx_nutrient_id ON NUTRIENT (ID);\n";
		script = script + "CREATE INDEX idx_nutrient_brand_id ON NUTRIENT (BRAND_ID);\n";
		script = script + "CREATE INDEX idx_recipe_id ON RECIPE (ID);\n";
		script = script + "CREATE INDEX idx_themes_id ON THEMES (THEME_ID);\n";
		script = script + "CREATE INDEX idx_themes_files_id ON THEMES_FILES (THEME_ID);\n";
		script = script + "CREATE INDEX idx_unit_id ON UNIT (ID);\n";
		script = script + "CREATE INDEX idx_unit_name ON UNIT (NAME);\n";
		script = script + "CREATE INDEX idx_unit_equivalent_id ON UNIT_EQUIVALENT (ID);\n";
		script = script + "CREATE INDEX idx_unit_equivalent_brand_id ON UNIT_EQUIVALENT (BRAND_ID);\n";

		return script;
	}

	/**
	 * The folder is inserted as given between the download folder path and a slash. For example,
	 * folder "backup" makes foodPath equal to DOWNLOAD_FOLDER_PATH + "backup/temp_food.dsv".
	 */
	public static String buildExportScript(String folder) {
		
		// The fields are reassigned before any script text is built, because every target-file
		// line below reads them. The new values also stay in place for any code that reads the
		// fields afterwards.
		themesFilesPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_themes_files.dsv";
		themesPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_themes.dsv";
		mediaPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_media.dsv";
		mediaUsagePath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_media_usage.dsv";
		unitEquivalentPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_unit_equivalent.dsv";
		foodGroupPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_food_group.dsv";
		nutrientPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_nutrient.dsv";
		brandPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_brand.dsv";
		foodBrandPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_food_brand.dsv";
		foodPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_food.dsv";
		unitPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_unit.dsv";
		ingredientPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_ingredient.dsv";
		recipePath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_recipe.dsv";
		recipeDescPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_recipe_desc.dsv";
		chapterPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_chapter.dsv";
		cookBookPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_cookBook.dsv";
		cookBookDescPath = FileLocations.DOWNLOAD_FOLDER_PATH + folder + "/temp_cookBook_desc.dsv";

		// The script is a sequence of directives and queries. The two delimiter settings apply to
		// every export after them, and each target-file directive sends its output to the query
		// that follows it.
		String script = "";
		script = script + "\n";
		// The delimiters are set before any query so every exported file shares the same
		// separators. Anything that reads these files back must use the same two values.
		script = script + "* *DSV_COL_DELIM = ||||\n";
		script = script + "* *DSV_ROW_DELIM = !@#%^&*()\n";
		script = script + "SET SCHEMA PUBLIC;\n";
		// DESCRIPTOR rows are split across three files by TYPE: 1 for the cookbook descriptions, 2
		// for chapters and 4 for recipe descriptions. A descriptor with any other TYPE is written
		// to no file.
		script = script + "* *DSV_TARGET_FILE = " + cookBookDescPath + "\n";
		script = script + "\\x  select * from DESCRIPTOR where TYPE = 1;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + cookBookPath + "\n";
		script = script + "\\x  select * from COOKBOOK;\n";
		
		script = script + "* *DSV_TARGET_FILE = "+ chapterPath +"\n";
		script = script + "\\x  select * from DESCRIPTOR where TYPE = 2;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + recipeDescPath + "\n";
		script = script + "\\x  select * from DESCRIPTOR where TYPE = 4;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + recipePath + "\n";
		script = script + "\\x  select * from RECIPE;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + ingredientPath + "\n";
		script = script + "\\x  select * from INGREDIENT;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + unitPath + "\n";
		script = script + "\\x  select * from UNIT;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + foodPath + "\n";
		script = script + "\\x  select * from FOOD;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + foodBrandPath + "\n";
		script = script + "\\x  select * from FOOD_BRAND;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + brandPath + "\n";
		script = script + "\\x  select * from BRAND;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + nutrientPath + "\n";
		script = script + "\\x  select * from NUTRIENT;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + foodGroupPath + "\n";
		script = script + "\\x  select * from FOOD_GROUP;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + unitEquivalentPath + "\n";
		script = script + "\\x  select * from UNIT_EQUIVALENT;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + mediaUsagePath + "\n";
		script = script + "\\x  select * from MEDIA_USAGE;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + mediaPath + "\n";
		// Only ID, MEDIA_TYPE and MEDIA_CONTENT_TYPE are exported from MEDIA, so no other MEDIA
		// columns reach the file.
		script = script + "\\x  select ID, MEDIA_TYPE, MEDIA_CONTENT_TYPE from MEDIA;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + themesPath + "\n";
		script = script + "\\x  select * from THEMES;\n";
		
		script = script + "* *DSV_TARGET_FILE = " + themesFilesPath + "\n";
		// THEMES_FILES also exports a fixed list of four columns rather than every column.
		script = script + "\\x select THEME_ID, CONTENT_TYPE, FILE_NAME, TEXT_CONTENT from THEMES_FILES;\n";

		return script;
	}

}
