/*
 * Builds text scripts for an embedded SQL database and holds the file paths those scripts export
 * to. getSQLScript drops and recreates the whole schema and seeds its lookup rows. getIndexScript
 * adds indexes once those tables exist. getExportSxript builds a script that dumps each table into
 * its own DSV file. The seventeen public static TEMP_ paths are shared state: getExportSxript
 * first rewrites all of them through setFileNames, so every later reader of those fields sees the
 * folder from the most recent export call. No method here runs SQL; callers receive only the
 * script text.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import org.eclipse.core.runtime.ILog;

public class SQLToolHelper {
	/**
	 * Prefix for a script line that names the output file; in the export script each use is
	 * followed by a path and a newline, and the \x query on the next line writes its rows to that
	 * file.
	 */
	private static final String DSV_TARGET_FILE = "* *DSV_TARGET_FILE = ";
	private static ILog logger = PluginActivator.getDefault().getLog();
	
	/**
	 * These defaults point straight into the Download folder with no subfolder. After any
	 * getExportSxript call they hold the subfolder paths built by setFileNames instead, and
	 * nothing here restores them.
	 */
	public static String TEMP_THEMEFILES = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_themes_files.dsv";
	public static String TEMP_THEMES = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_themes.dsv";
	public static String TEMP_MEDIA = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_media.dsv";
	public static String TEMP_MEDIA_USAGE = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_media_usage.dsv";
	public static String TEMP_UNIT_EQUIVALENT = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_unit_equivalent.dsv";
	public static String TEMP_FOOD_GROUP = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_food_group.dsv";
	public static String TEMP_NUTRIENT = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_nutrient.dsv";
    public static String TEMP_BRAND = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_brand.dsv";
    public static String TEMP_FOOD_BRAND = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_food_brand.dsv";
    public static String TEMP_FOOD = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_food.dsv";
    public static String TEMP_UNIT = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_unit.dsv";
    public static String TEMP_INGREDIENT = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_ingredient.dsv";
    public static String TEMP_RECIPE = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_recipe.dsv";
    public static String TEMP_RECIPE_DESC = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_recipe_desc.dsv";
    public static String TEMP_CHAPTER = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_chapter.dsv";
    public static String TEMP_COOKBOOK = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_cookBook.dsv";
    public static String TEMP_COOKBOOK_DESC = FileLocations.WORKSPACE_FOLDER_PATH + "Download/temp_cookBook_desc.dsv";

	
	
	/**
	 * Returns one newline-separated script that wipes and rebuilds the schema, so running it on a
	 * database with data destroys that data. The statements are appended in a fixed order, and
	 * each foreign key is added only after the table it references has been created. Moving a
	 * CREATE TABLE below an ALTER that points at it would make that ALTER fail.
	 */
	public static String getSQLScript() {
		String sql = "";
		sql += "SET SCRIPTFORMAT BINARY;\n";
		// Set before any CREATE TABLE so the case-insensitive setting applies to the text columns
		// defined below.
		sql += "SET IGNORECASE TRUE;\n";
		sql += "SET WRITE_DELAY 100 MILLIS;\n";
		sql += "SET LOGSIZE 50;\n";
		sql += "SET AUTOCOMMIT TRUE;\n";
		// Every drop uses IF EXISTS, so the script also runs on an empty database where none of
		// these tables exist yet.
		sql += "DROP TABLE EMAIL_SETUP IF EXISTS;\n";
        sql += "DROP TABLE MEDIA_USAGE IF EXISTS;\n";
		sql += "DROP TABLE MEDIA IF EXISTS;\n";
		sql += "DROP TABLE FOOD_BRAND IF EXISTS;\n";
		sql += "DROP TABLE LABEL IF EXISTS;\n";
		sql += "DROP TABLE RECIPE_CATEGORY IF EXISTS;\n";
		sql += "DROP TABLE INFORMATION IF EXISTS;\n";
		sql += "DROP TABLE COOKBOOK IF EXISTS;\n";
		sql += "DROP TABLE INGREDIENT IF EXISTS;\n";
		sql += "DROP TABLE RECIPE IF EXISTS;\n";
		sql += "DROP TABLE DESCRIPTOR IF EXISTS;\n";
		sql += "DROP TABLE TYPE_INFO IF EXISTS;\n";
		sql += "DROP TABLE UNIT_EQUIVALENT IF EXISTS;\n";
		sql += "DROP TABLE FOOD IF EXISTS;\n";
		sql += "DROP TABLE FOOD IF EXISTS;\n";
		sql += "DROP TABLE NUTRIENT IF EXISTS;\n";
		sql += "DROP TABLE BRAND IF EXISTS;\n";
		sql += "DROP TABLE FOOD_GROUP IF EXISTS;\n";
		sql += "DROP TABLE NUTRIENT_TYPE IF EXISTS;\n";
		sql += "DROP TABLE UNIT IF EXISTS;\n";
		sql += "DROP TABLE THEMES IF EXISTS;\n";
		sql += "DROP TABLE THEMES_FILES IF EXISTS;\n";
		
		sql += "-- TYPE INFORMATION TABLE \n";
		// Lookup table whose ids 1 to 7 are inserted explicitly near the end of the script;
		// DESCRIPTOR.TYPE, THEMES.THEME_TYPE and LABEL.PARENT_TYPE all point here.
		sql += "CREATE TABLE TYPE_INFO (ID IDENTITY PRIMARY KEY, TYPE VARCHAR(81));\n" ;
		
		sql += "-- THEMES TABLE\n";
		sql += "CREATE TABLE THEMES(" +
				"THEME_ID IDENTITY PRIMARY KEY," +
				"DISPLAY_NAME VARCHAR(255)," + 
				"THEME_TYPE INTEGER);\n";
		// Resets the identity counter so the first inserted theme gets id 1; the same restart is
		// applied to UNIT, FOOD_GROUP, BRAND, FOOD, DESCRIPTOR and INGREDIENT.
		sql += "ALTER TABLE THEMES ALTER COLUMN THEME_ID RESTART WITH 1;\n";
		sql += "ALTER TABLE THEMES ADD FOREIGN KEY (THEME_TYPE) REFERENCES TYPE_INFO (ID) ON DELETE CASCADE;\n";

		
		sql += "-- THEMES_FILES TABLE\n";
		sql += "CREATE TABLE THEMES_FILES(" +
				"THEME_ID INTEGER," +
				"CONTENT_TYPE VARCHAR(50)," + 
				"FILE_NAME VARCHAR(255)," +
				"TEXT_CONTENT LONGVARCHAR," +
				"BINARY_CONTENT LONGVARBINARY);\n";
		// THEMES_FILES has no key of its own; a theme may own any number of file rows, and
		// deleting the theme deletes all of them.
		sql += "ALTER TABLE THEMES_FILES ADD FOREIGN KEY (THEME_ID) REFERENCES THEMES (THEME_ID) ON DELETE CASCADE;\n";
		
		sql += "-- UNIT TABLE\n";
		// NAME and UNIT_TYPE are NOT NULL; MEASURE defaults to 2 and FREQUENCY and ADJUST to 0
		// when an insert leaves them out.
		sql += "CREATE TABLE UNIT (ID IDENTITY PRIMARY KEY, MEASURE INTEGER DEFAULT 2, FREQUENCY INTEGER DEFAULT 0," +
	           " CONVERSION_QTY_STRING VARCHAR(21), NAME VARCHAR(47) NOT NULL, PLURAL_NAME VARCHAR(50), ABBREVIATION VARCHAR(47)," +
	           " UNIT_TYPE TINYINT DEFAULT 0 NOT NULL, ADJUST TINYINT DEFAULT 0, CONVERSION_UNIT INTEGER);\n";
		// Self-reference: a unit may name another unit as its conversion target, and deleting that
		// target clears the link instead of deleting the referring unit.
		sql += "ALTER TABLE UNIT ADD FOREIGN KEY (CONVERSION_UNIT) REFERENCES UNIT(ID) ON DELETE SET NULL;\n";
		sql += "ALTER TABLE UNIT ALTER COLUMN ID RESTART WITH 1;\n";
		
		
		sql += "-- NUTRIENT TYPES TABLE\n";
		sql += "CREATE TABLE NUTRIENT_TYPE (ID IDENTITY PRIMARY KEY, NAME VARCHAR(25), IS_DEFAULT TINYINT DEFAULT 0);\n" ;
		
		sql += "-- FOOD GROUP TABLE\n";
		sql +=  "CREATE TABLE FOOD_GROUP (ID IDENTITY PRIMARY KEY, NAME VARCHAR(81), GROUP_ORDER INTEGER, PERISHABLE TINYINT DEFAULT 0);\n";
		sql += "ALTER TABLE FOOD_GROUP ALTER COLUMN ID RESTART WITH 1;\n";
		
		sql += "-- BRAND TABLE\n";
		// PRICE_VALUE DECIMAL(7,2) holds at most five digits before the point, so 99999.99 is the
		// largest price; quantities are stored as strings of up to 21 characters.
		sql +=  "CREATE TABLE BRAND (ID IDENTITY PRIMARY KEY, NAME VARCHAR (121), FOOD_GROUP_ID INTEGER, " +
				 " DIVIDE INTEGER DEFAULT 0," +
				 "PRICE_VALUE DECIMAL(7,2), PRICE_CURRENCY VARCHAR(5), PACKAGE_QTY_STRING VARCHAR(21), PACKAGE_UNIT INTEGER, SERVING_QTY_STRING VARCHAR(21),"+
				 "SERVING_UNIT INTEGER, SERVING_PER_CONTAINER_STRING VARCHAR(21), UPC VARCHAR(12));\n";
		sql += "ALTER TABLE BRAND ALTER COLUMN ID RESTART WITH 1;\n";
		sql += "ALTER TABLE BRAND ADD FOREIGN KEY (FOOD_GROUP_ID) REFERENCES FOOD_GROUP(ID) ON DELETE SET NULL;\n";
		sql += "ALTER TABLE BRAND ADD FOREIGN KEY (PACKAGE_UNIT) REFERENCES UNIT(ID) ON DELETE SET NULL;\n";
        sql += "ALTER TABLE BRAND ADD FOREIGN KEY (SERVING_UNIT) REFERENCES UNIT(ID) ON DELETE SET NULL;\n";

		
		sql += "-- NUTRIENT TABLE\n";
		sql += "CREATE TABLE NUTRIENT (ID IDENTITY PRIMARY KEY, NUTRIENT_TYPE INTEGER, UNIT_ID INTEGER, " +
			   "QUANTITY_STRING VARCHAR(21), BRAND_ID INTEGER);\n";
		sql += "ALTER TABLE NUTRIENT ADD FOREIGN KEY (UNIT_ID) REFERENCES UNIT(ID) ON DELETE SET NULL;\n";
		sql += "ALTER TABLE NUTRIENT ADD FOREIGN KEY (NUTRIENT_TYPE) REFERENCES NUTRIENT_TYPE(ID) ON DELETE CASCADE;\n";
		// Deleting a brand removes its nutrient rows, while deleting a unit only nulls UNIT_ID on
		// them.
		sql += "ALTER TABLE NUTRIENT ADD FOREIGN KEY (BRAND_ID) REFERENCES BRAND(ID) ON DELETE CASCADE;\n";
				
		sql += "-- FOOD TABLE\n";
		sql += "CREATE TABLE FOOD (ID IDENTITY PRIMARY KEY, NAME VARCHAR(47), PLURAL_NAME VARCHAR(50)," +
			    "FREQUENCY INTEGER DEFAULT 0, INTERCHANGEABLE TINYINT, DEFAULT_BRAND INTEGER);\n";
		sql += "ALTER TABLE FOOD ALTER COLUMN ID RESTART WITH 1;\n";
		// A food's default brand is optional; deleting that brand leaves the food with a null
		// DEFAULT_BRAND.
		sql += "ALTER TABLE FOOD ADD FOREIGN KEY(DEFAULT_BRAND) REFERENCES BRAND(ID) ON DELETE SET NULL;\n";

	    sql += "-- VOLUME WEIGHT CONVERSIONS TABLE\n";
	    sql += "CREATE TABLE UNIT_EQUIVALENT (ID IDENTITY PRIMARY KEY, VOLUME_QTY_STRING VARCHAR(21), VOLUME_UNIT INTEGER," +
		       "WEIGHT_QTY_STRING VARCHAR(21), WEIGHT_UNIT INTEGER, BRAND_ID INTEGER);\n";
	    sql += "ALTER TABLE UNIT_EQUIVALENT ADD FOREIGN KEY (VOLUME_UNIT) REFERENCES UNIT(ID) ON DELETE SET NULL;\n";
	    sql += "ALTER TABLE UNIT_EQUIVALENT ADD FOREIGN KEY (WEIGHT_UNIT) REFERENCES UNIT(ID) ON DELETE SET NULL;\n";
	    // Volume and weight units are cleared if their unit is deleted, but the whole equivalence
	    // row goes when its brand is deleted.
	    sql += "ALTER TABLE UNIT_EQUIVALENT ADD FOREIGN KEY (BRAND_ID) REFERENCES BRAND(ID) ON DELETE CASCADE;\n";
	    
	
		
		
		sql += "-- DESCRIPTION TABLE \n";
		sql += "CREATE TABLE DESCRIPTOR (ID IDENTITY PRIMARY KEY, TITLE VARCHAR(81), DESCRIPTION LONGVARCHAR, " +
				"PARENT INTEGER, DISPLAY_ORDER INTEGER DEFAULT 0, TYPE INTEGER, THEME_ID INTEGER);\n" ;
		sql += "ALTER TABLE DESCRIPTOR ALTER COLUMN ID RESTART WITH 1;\n";
		// Descriptors form a tree through PARENT; deleting one deletes its children, and theirs in
		// turn, down the tree.
		sql += "ALTER TABLE DESCRIPTOR ADD FOREIGN KEY(PARENT) REFERENCES DESCRIPTOR(ID) ON DELETE CASCADE;\n";
		sql += "ALTER TABLE DESCRIPTOR ADD FOREIGN KEY(TYPE) REFERENCES TYPE_INFO(ID) ON DELETE CASCADE;\n";
		// Deleting a theme keeps its descriptors and only clears their THEME_ID.
		sql += "ALTER TABLE DESCRIPTOR ADD FOREIGN KEY (THEME_ID) REFERENCES THEMES (THEME_ID) ON DELETE SET NULL;\n";	
		
		
		sql += "-- RECIPE TABLE \n";
		// RECIPE's ID is a plain INTEGER key, not an identity; it must equal an existing
		// DESCRIPTOR id, so the descriptor row is inserted first and the recipe row shares its id.
		// COOKBOOK and INFORMATION follow the same pattern.
		sql += "CREATE TABLE RECIPE (ID INTEGER PRIMARY KEY, INSTRUCTIONS LONGVARCHAR, SERVES INTEGER DEFAULT 1, YIELD VARCHAR(30)," +
				"RANK INTEGER, COOKTIME INTEGER DEFAULT 0, COOKTIME_STRING VARCHAR(30), PREPTIME INTEGER DEFAULT 0, PREPTIME_STRING VARCHAR(30));\n";
		sql += "ALTER TABLE RECIPE ADD FOREIGN KEY (ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE;\n";				
		
		
		sql += "-- INGREDIENT TABLE \n";
		// AMOUNT_QTY DECIMAL(14,7) keeps seven digits after the point and seven before, for
		// example 1234567.1234567 at most; AMOUNT_QTY_STRING holds the amount as text beside it.
		sql += "CREATE TABLE INGREDIENT (ID IDENTITY PRIMARY KEY, AMOUNT_QTY DECIMAL (14,7), AMOUNT_QTY_STRING VARCHAR(21), " +
			    "AMOUNT_UNIT INTEGER, PRE_QUALIFIER VARCHAR(160), POST_QUALIFIER VARCHAR(160), INGREDIENT_FOOD_ID INTEGER," +
			    " INGREDIENT_RECIPE_ID INTEGER, BRAND_ID INTEGER, DISPLAY_ORDER INTEGER DEFAULT 0, PARENT_ID INTEGER);\n";
		sql += "ALTER TABLE INGREDIENT ALTER COLUMN ID RESTART WITH 1;\n";			 
		sql += "ALTER TABLE INGREDIENT ADD FOREIGN KEY (AMOUNT_UNIT) REFERENCES UNIT(ID) ON DELETE SET NULL;\n";
		sql += "ALTER TABLE INGREDIENT ADD FOREIGN KEY (INGREDIENT_FOOD_ID) REFERENCES FOOD(ID) ON DELETE SET NULL;\n";
		// An ingredient can be another recipe through INGREDIENT_RECIPE_ID; deleting that recipe
		// only nulls the reference.
		sql += "ALTER TABLE INGREDIENT ADD FOREIGN KEY (INGREDIENT_RECIPE_ID) REFERENCES DESCRIPTOR(ID) ON DELETE SET NULL;\n";
		sql += "ALTER TABLE INGREDIENT ADD FOREIGN KEY (BRAND_ID) REFERENCES BRAND(ID) ON DELETE SET NULL;\n";
		// PARENT_ID uses CASCADE, unlike the SET NULL links above, so deleting the owning
		// descriptor deletes its ingredient rows.
		sql += "ALTER TABLE INGREDIENT ADD FOREIGN KEY (PARENT_ID) REFERENCES DESCRIPTOR(ID) ON DELETE CASCADE;\n";
		
		
		sql += "-- COOKBOOK TABLE \n";
		sql += "CREATE TABLE COOKBOOK(ID INTEGER PRIMARY KEY, PUBLISHER VARCHAR(25), DATE_PUBLISHED DATE);\n";
		sql += "ALTER TABLE COOKBOOK ADD FOREIGN KEY (ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE;\n";
		
		
		sql += "-- INFORMATION TABLE \n";
		sql += "CREATE TABLE INFORMATION(ID INTEGER PRIMARY KEY, INFO VARCHAR(151));\n";
		sql += "ALTER TABLE INFORMATION ADD FOREIGN KEY (ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE;\n";
		
			
		sql += "-- RECIPE CATEGORY RELATIONSHIP TABLE \n";
		sql += "CREATE TABLE RECIPE_CATEGORY (RECIPE_ID INTEGER, CATEGORY_ID INTEGER);\n";
		sql += "ALTER TABLE RECIPE_CATEGORY ADD FOREIGN KEY (RECIPE_ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE;\n";
		sql += "ALTER TABLE RECIPE_CATEGORY ADD FOREIGN KEY (CATEGORY_ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE;\n";
		// The composite primary key rejects inserting the same recipe and category pair twice.
		sql += "ALTER TABLE RECIPE_CATEGORY ADD PRIMARY KEY (RECIPE_ID, CATEGORY_ID);\n";
		
		sql += "-- LABELS TABLE \n";
		sql += "CREATE TABLE LABEL(ID IDENTITY PRIMARY KEY, LABEL VARCHAR(81), DISPLAY_ORDER INTEGER, PARENT_TYPE INTEGER);\n";
		sql += "ALTER TABLE LABEL ADD FOREIGN KEY (PARENT_TYPE) REFERENCES TYPE_INFO (ID) ON DELETE CASCADE;\n";
		
		
		sql += "-- FOOD BRAND RELATIONSHIP TABLE \n";
	    sql += "CREATE TABLE FOOD_BRAND (ID IDENTITY PRIMARY KEY, FOOD_ID INTEGER, BRAND_ID INTEGER);\n";
	    sql += "ALTER TABLE FOOD_BRAND ADD FOREIGN KEY (FOOD_ID) REFERENCES FOOD(ID) ON DELETE CASCADE;\n";
	    sql += "ALTER TABLE FOOD_BRAND ADD FOREIGN KEY (BRAND_ID) REFERENCES BRAND (ID) ON DELETE CASCADE;\n";
	    
	    sql += "-- MEDIA TABLE \n";
	    sql += "CREATE TABLE MEDIA (ID IDENTITY PRIMARY KEY, MEDIA_TYPE VARCHAR(10), MEDIA_DATA LONGVARBINARY, MEDIA_CONTENT_TYPE VARCHAR(50));\n";
	    
	    sql += "-- MEDIA USAGE TABLE \n";
	    // ENTITY_ID and ENTITY_TYPE carry no foreign key, so the database neither checks them nor
	    // cascades deletes to them; only MEDIA_ID cascades when the media row is deleted.
	    sql += "CREATE TABLE MEDIA_USAGE (ID IDENTITY PRIMARY KEY, MEDIA_ID INTEGER, ENTITY_ID INTEGER, ENTITY_TYPE INTEGER);\n";
	    sql += "ALTER TABLE MEDIA_USAGE ADD FOREIGN KEY (MEDIA_ID) REFERENCES MEDIA (ID) ON DELETE CASCADE;\n";
	    
	    sql += "-- EMAIL SETUP TABLE \n";
	    sql += "CREATE TABLE EMAIL_SETUP (ID IDENTITY PRIMARY KEY, NAME VARCHAR(50), EMAIL_ID VARCHAR(50));\n";
	    
	    sql += "-- INSERTS FOR DEFAULTS/SAMPLES \n";
		sql += "SET AUTOCOMMIT TRUE; \n";
		// These fixed ids are what the export queries filter on: TYPE = 1 selects cookbooks, 2
		// chapters and 4 recipes.
		sql += "INSERT INTO TYPE_INFO VALUES(1, 'COOKBOOK'); \n";
		sql += "INSERT INTO TYPE_INFO VALUES(2, 'CHAPTER'); \n";
		sql += "INSERT INTO TYPE_INFO VALUES(3, 'FOLDER'); \n";
		sql += "INSERT INTO TYPE_INFO VALUES(4, 'RECIPE'); \n";
		sql += "INSERT INTO TYPE_INFO VALUES(5, 'INFORMATION'); \n";
		sql += "INSERT INTO TYPE_INFO VALUES(6, 'CATEGORY'); \n";
		sql += "INSERT INTO TYPE_INFO VALUES(7, 'MENU'); \n";
				
        // Explicit ids 1 to 15 are given, and the third value sets IS_DEFAULT to 1 for every
        // seeded nutrient type.
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 1, 'CALORIES', 1);\n";
		sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 2, 'CALORIES_FROM_FAT', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 3, 'TOTAL_FAT', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 4, 'SATURATED_FAT', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 5, 'TRANS_FAT', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 6, 'CHOLESTEROL', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 7, 'SODIUM', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 8, 'TOTAL_CARBOHYDRATE', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 9, 'DIETARY_FIBER', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES ( 10, 'SUGARS', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES (11, 'PROTEIN', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES (12, 'VITAMIN_A', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES (13, 'VITAMIN_C', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES (14, 'CALCIUM', 1);\n";
        sql += "INSERT INTO NUTRIENT_TYPE VALUES (15, 'IRON', 1);\n";
        
        return sql;
	}
	
	
	
	
	/**
	 * Returns index statements for the tables built by getSQLScript, so it must run after that
	 * script. Running it twice would try to create indexes that already exist.
	 */
	public static String getIndexScript() {
		String sql = "";
		// Selects the PUBLIC schema first so the unqualified table names below resolve there.
		sql += "SET SCHEMA PUBLIC;\n";
		sql += "CREATE INDEX idx_brand_id ON BRAND (ID);\n";
		sql += "CREATE INDEX idx_brand_name ON BRAND (NAME);\n";
		sql += "CREATE INDEX idx_cookbook_id ON COOKBOOK (ID);\n";
		sql += "CREATE INDEX idx_descriptor_id ON DESCRIPTOR (ID);\n";
		sql += "CREATE INDEX idx_descriptor_title ON DESCRIPTOR (TITLE);\n";
		sql += "CREATE INDEX idx_food_id ON FOOD (ID);\n";
		sql += "CREATE INDEX idx_food_name ON FOOD (NAME);\n";
		sql += "CREATE INDEX idx_food_brand_food_id ON FOOD_BRAND (FOOD_ID);\n";
		sql += "CREATE INDEX idx_food_brand_brand_id ON FOOD_BRAND (BRAND_ID);\n";
		sql += "CREATE INDEX idx_food_group_id ON FOOD_GROUP (ID);\n";
		sql += "CREATE INDEX idx_food_group_name ON FOOD_GROUP (NAME);\n";
		sql += "CREATE INDEX idx_ingredient_id ON INGREDIENT (ID);\n";
		sql += "CREATE INDEX idx_ingredient_parent_id ON INGREDIENT (PARENT_ID);\n";
		sql += "CREATE INDEX idx_media_id ON MEDIA (ID);\n";
		sql += "CREATE INDEX idx_media_usage_id ON MEDIA_USAGE (ID);\n";
		sql += "CREATE INDEX idx_media_entity_id ON MEDIA_USAGE (ENTITY_ID);\n";
		sql += "CREATE INDEX idx_nutrient_id ON NUTRIENT (ID);\n";
		sql += "CREATE INDEX idx_nutrient_brand_id ON NUTRIENT (BRAND_ID);\n";
		sql += "CREATE INDEX idx_recipe_id ON RECIPE (ID);\n";
		sql += "CREATE INDEX idx_themes_id ON THEMES (THEME_ID);\n";
		sql += "CREATE INDEX idx_themes_files_id ON THEMES_FILES (THEME_ID);\n";
		sql += "CREATE INDEX idx_unit_id ON UNIT (ID);\n";
		sql += "CREATE INDEX idx_unit_name ON UNIT (NAME);\n";
		sql += "CREATE INDEX idx_unit_equivalent_id ON UNIT_EQUIVALENT (ID);\n";
		sql += "CREATE INDEX idx_unit_equivalent_brand_id ON UNIT_EQUIVALENT (BRAND_ID);\n";
		return sql;
	}
	
	
	/**
	 * Redirects all TEMP_ paths into a subfolder named by the argument, then returns an export
	 * script built from those updated paths. Because setFileNames runs first, the script and the
	 * static fields always agree on the folder for that call.
	 */
	public static String getExportSxript(String exactFileName) {
		setFileNames(exactFileName);
		// Sets the column delimiter to four pipe characters and the row delimiter to a run of
		// punctuation; anything reading these files back must split on the same two sequences.
		String sql = "\n* *DSV_COL_DELIM = ||||\n";
		sql += "* *DSV_ROW_DELIM = !@#%^&*()\n";
		sql += "SET SCHEMA PUBLIC;\n";
		// Each export is a pair of lines: the target-file setting, then the \x query whose result
		// goes to that file.
		sql += DSV_TARGET_FILE + TEMP_COOKBOOK_DESC + "\n";
		// Descriptors are split by TYPE, so cookbook, chapter and recipe descriptors land in three
		// separate files. Descriptors of other types are not exported.
		sql += "\\x  select * from DESCRIPTOR where TYPE = 1;" + "\n";
		
		sql += DSV_TARGET_FILE  + TEMP_COOKBOOK + "\n";
		sql += "\\x  select * from COOKBOOK;" + "\n";
		
		sql += DSV_TARGET_FILE  + TEMP_CHAPTER + "\n";
		sql += "\\x  select * from DESCRIPTOR where TYPE = 2;" + "\n";
		
		sql += DSV_TARGET_FILE  + TEMP_RECIPE_DESC + "\n";
		sql += "\\x  select * from DESCRIPTOR where TYPE = 4;" + "\n";
			
		sql += DSV_TARGET_FILE  + TEMP_RECIPE + "\n";
		sql += "\\x  select * from RECIPE;" + "\n";
		
		sql += DSV_TARGET_FILE  + TEMP_INGREDIENT + "\n";
		sql += "\\x  select * from INGREDIENT;" + "\n";
				
		sql += DSV_TARGET_FILE  + TEMP_UNIT + "\n";
		sql += "\\x  select * from UNIT;" + "\n";
		
        
		sql += DSV_TARGET_FILE  + TEMP_FOOD + "\n";
		sql += "\\x  select * from FOOD;" + "\n";
		
        
		sql += DSV_TARGET_FILE  + TEMP_FOOD_BRAND + "\n";
		sql += "\\x  select * from FOOD_BRAND;" + "\n";
		
        
		sql += DSV_TARGET_FILE  + TEMP_BRAND + "\n";
		sql += "\\x  select * from BRAND;" + "\n";
		
        
		sql += DSV_TARGET_FILE  + TEMP_NUTRIENT + "\n";
		sql += "\\x  select * from NUTRIENT;" + "\n";
		
        
		sql += DSV_TARGET_FILE  + TEMP_FOOD_GROUP + "\n";
		sql += "\\x  select * from FOOD_GROUP;" + "\n";
        
        
        sql += DSV_TARGET_FILE  + TEMP_UNIT_EQUIVALENT + "\n";
        sql += "\\x  select * from UNIT_EQUIVALENT;" + "\n";
        
        sql += DSV_TARGET_FILE  + TEMP_MEDIA_USAGE + "\n";
        sql += "\\x  select * from MEDIA_USAGE;" + "\n";
        
        sql += DSV_TARGET_FILE  + TEMP_MEDIA + "\n";
        // Selects only the id and text columns, so the MEDIA_DATA bytes are left out of the DSV
        // file.
        sql += "\\x  select ID, MEDIA_TYPE, MEDIA_CONTENT_TYPE from MEDIA;" + "\n";
        
        sql += DSV_TARGET_FILE  + TEMP_THEMES + "\n";
        sql += "\\x  select * from THEMES;" + "\n";

        sql += DSV_TARGET_FILE  + TEMP_THEMEFILES + "\n";
        // BINARY_CONTENT is left out; only the text form of each theme file is exported.
        sql += "\\x select THEME_ID, CONTENT_TYPE, FILE_NAME, TEXT_CONTENT from THEMES_FILES;" + "\n";

		return sql;
	}

	
	
    /**
     * Overwrites all seventeen shared TEMP_ paths with the folder name inserted after Download/.
     * For example, the folder "backup1" gives WORKSPACE_FOLDER_PATH +
     * "Download/backup1/temp_food.dsv". String concatenation turns a null name into the text
     * "null" and an empty name into a doubled slash.
     */
    private static void setFileNames(String folderName) {         
        TEMP_THEMEFILES = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_themes_files.dsv";
        TEMP_THEMES = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_themes.dsv";
        TEMP_MEDIA = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_media.dsv";
        TEMP_MEDIA_USAGE = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_media_usage.dsv";
        TEMP_UNIT_EQUIVALENT  = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_unit_equivalent.dsv";
        TEMP_FOOD_GROUP = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_food_group.dsv";
        TEMP_NUTRIENT = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_nutrient.dsv";
        TEMP_BRAND = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_brand.dsv";
        TEMP_FOOD_BRAND  = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_food_brand.dsv";
        TEMP_FOOD = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_food.dsv";
        TEMP_UNIT = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_unit.dsv";
        TEMP_INGREDIENT  = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_ingredient.dsv";
        TEMP_RECIPE = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_recipe.dsv";
        TEMP_RECIPE_DESC = FileLocations.WORKSPACE_FOLDER_PATH +"Download/" + folderName + "/temp_recipe_desc.dsv";
        TEMP_CHAPTER = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_chapter.dsv";
        TEMP_COOKBOOK = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_cookBook.dsv";
        TEMP_COOKBOOK_DESC = FileLocations.WORKSPACE_FOLDER_PATH + "Download/" + folderName + "/temp_cookBook_desc.dsv";
    }
    
	
	
	
	
	

	/**
	 * Returns the same case-insensitivity statement that getSQLScript sends at the start of its
	 * script, on its own.
	 */
	public static String getIgnoreCaseScript() {
		return "SET IGNORECASE TRUE;";
	}

}
