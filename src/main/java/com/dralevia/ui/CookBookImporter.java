/*
 * Imports a cookbook archive into the application database, or hands an older non-zip file to the
 * upgrade path. For a zip archive, extractArchive unpacks each entry into the temp folder and sets
 * flags for the optional media-usage and theme files. importCookBook then writes an HSQLDB SqlTool
 * script that rebuilds and fills the temporary tables, runs it, and loads media and themes from
 * their DSV files through the services. Finally it runs the replace script and an ImportTask under
 * a progress dialog. The singleton's flags and temp-file list are shared state between
 * extractArchive and importCookBook, so extraction must run before the script is built.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeSource;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.export.SqlExportScripts;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.CharsetSupport;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.hsqldb.util.SqlTool;

/**
 * Holds per-import state on one shared instance, and importCookBook is synchronized on it, so
 * flags set during one import are not overwritten by a concurrent call.
 */
public class CookBookImporter {
	/**
	 * Created lazily by getInstance on first use.
	 */
	private static CookBookImporter instance = null;
	private static ILog log = PluginActivator.getDefault().getLog();
	/**
	 * Absolute paths of every extracted archive entry, appended by extractArchive and deleted in
	 * the finally block after the import task runs.
	 */
	private final ArrayList<String> tempFilePaths = new ArrayList<String>();
	private CookBook cookBook = null;
	/**
	 * Holds the caller's shouldReplace value for the current import; it is assigned after
	 * extraction.
	 */
	boolean replaceMode = false;
	/**
	 * Set by extractArchive when the archive contains temp_media_usage.dsv; selects Java-side
	 * parsing of media rows instead of a SqlTool import.
	 */
	private boolean hasMediaUsage = false;
	private boolean hasThemes = false;

	/**
	 * Returns the single shared importer, creating it the first time.
	 */
	public static CookBookImporter getInstance(){
		if(instance == null){
			instance = new CookBookImporter();
		}
		return instance;
	}

	/**
	 * Returns true when sourceFilePath opened as a zip archive (new format), even if a later step
	 * failed, and false when it was handled as an old-format file. The shell must be non-null in
	 * the new-format case because its cursor is changed.
	 */
	public final synchronized boolean importCookBook(Shell shell, String sourceFilePath, boolean shouldReplace, boolean keepFile){
		FileSupport.getTempFile();
		// Both flags and skipEncoding are reset before extraction because extractArchive only ever
		// sets them, so values from an earlier import would otherwise carry over.
		hasMediaUsage = false;
		hasThemes = false;
		CharsetSupport.skipEncoding = false;
		// Must run before the script is built, since the script's content depends on hasMediaUsage
		// and hasThemes.
		boolean isNewFormat = extractArchive(sourceFilePath, keepFile);
		replaceMode = shouldReplace;
		if(isNewFormat){
			Shell activeShell = shell;
			// The wait cursor is cleared on the SqlTool failure path and after the import task
			// finishes.
			activeShell.setCursor(new Cursor(activeShell.getDisplay(), SWT.CURSOR_WAIT));
			Image eImage = PluginActivator.getDefault().getImage("app");

			// Each "\m" line is a SqlTool command that imports a DSV file into the table named by
			// the file's base name, so the file names must match the temp table names created
			// below.
			final String path1 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_cookBook_desc.dsv";
			final String path2 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_cookBook.dsv";
			
			final String path3 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_chapter.dsv";
			final String path4 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_recipe_desc.dsv";

			final String path5 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_recipe.dsv";
			final String path6 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_ingredient.dsv";

			final String path7 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_unit.dsv";
			final String path8 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_food.dsv";
			final String path9 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_food_brand.dsv";
			final String path10 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_brand.dsv";
			final String path11 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_nutrient.dsv";
			final String path12 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_food_group.dsv";
			
			final String path13 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_unit_equivalent.dsv";
			
			final String path14 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_media.dsv";
			
			final String path15 = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_theme.dsv";
						
			// SqlTool script that recreates the temporary tables, imports the extracted DSV files and indexes them
			String col_delim = "* *DSV_COL_DELIM = ||||";
			// The row and column delimiters set here must match the strings used later to split
			// temp_media.dsv, temp_media_usage.dsv and the theme files.
			String row_delim = "* *DSV_ROW_DELIM = !@#%^&*()";
			String autoCommit = "SET AUTOCOMMIT TRUE;";
			String isQuoted = "* *ALL_QUOTED = true";
			String showResult = "\\a TRUE";

			// Dropping every temp table first lets the CREATE steps below succeed when tables
			// remain from an earlier import.
			String dropTable1 = "DROP TABLE temp_cookBook_desc IF EXISTS;";
			String dropTable2 = "DROP TABLE temp_cookBook IF EXISTS;";
			
			String dropTable21 = "DROP TABLE temp_chapter IF EXISTS;";
			String dropTable22 = "DROP TABLE temp_recipe_desc IF EXISTS;";						
			
			String dropTable3 = "DROP TABLE temp_recipe IF EXISTS;";
			String dropTable4 = "DROP TABLE temp_ingredient IF EXISTS;";
			
			String dropTable5 = "DROP TABLE temp_unit IF EXISTS;";
			String dropTable6 = "DROP TABLE temp_food IF EXISTS;";
			String dropTable7 = "DROP TABLE temp_food_brand IF EXISTS;";
			String dropTable8 = "DROP TABLE temp_brand IF EXISTS;";
			String dropTable9 = "DROP TABLE temp_nutrient IF EXISTS;";
			String dropTable10 = "DROP TABLE temp_food_group IF EXISTS;";
			String dropTable11 = "DROP TABLE temp_unit_equivalent IF EXISTS;";
			String dropTable12 = "DROP TABLE temp_media_usage IF EXISTS;";
			String dropTable13 = "DROP TABLE temp_media IF EXISTS;";
			String dropTable14 = "DROP TABLE temp_theme IF EXISTS;";
			String dropTable15 = "DROP TABLE temp_themes IF EXISTS;";
			
			
			// Each SELECT INTO creates a temp table with the source table's columns, so the DSV
			// imports that follow have a matching target; the media and theme tables take only the
			// listed columns.
			String descriptorTemp = "SELECT * INTO temp_cookBook_desc FROM descriptor WHERE TITLE = 0000000 AND TYPE = 15;";
			String cookbookTemp = "SELECT * INTO temp_cookBook FROM cookbook WHERE ID = 010101010100;";
			
			String descriptorTemp2 = "SELECT * INTO temp_chapter FROM descriptor WHERE TITLE = 0000000 AND TYPE = 15;";
			String descriptorTemp3 = "SELECT * INTO temp_recipe_desc FROM descriptor WHERE TITLE = 0000000 AND TYPE = 15;";						
			
			String recipeTemp = "SELECT * INTO temp_recipe FROM recipe WHERE ID = 0000000;";
			String ingredientTemp = "SELECT * INTO temp_ingredient FROM ingredient WHERE ID = 0000000 AND PARENT_ID = 00000000;";
			
			String unitTemp = "SELECT * INTO temp_unit FROM UNIT WHERE ID = 0000000;";
			String foodTemp = "SELECT * INTO temp_food FROM FOOD WHERE ID = 0000000;";
			String foodBrandTemp = "SELECT * INTO temp_food_brand FROM FOOD_BRAND WHERE ID = 0000000;";
			String brandTemp = "SELECT * INTO temp_brand FROM BRAND WHERE ID = 0000000;";
			String nutrientTemp = "SELECT * INTO temp_nutrient FROM NUTRIENT WHERE ID = 0000000 and NUTRIENT_TYPE = 0;";
			String foodGroupTemp = "SELECT * INTO temp_food_group FROM FOOD_GROUP WHERE ID = 0000000;";
			String unitEquivalentTemp = "SELECT * INTO temp_unit_equivalent FROM UNIT_EQUIVALENT WHERE ID = 0000000 and BRAND_ID=0000;";
			String mediaUsageTemp = "SELECT ID, ENTITY_ID, ENTITY_TYPE, MEDIA_TYPE, MEDIA_CONTENT_TYPE INTO temp_media FROM MEDIA WHERE ID = 11111111;";
			String themeTemp = "SELECT ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE INTO temp_theme FROM THEME WHERE ID = 11111111;";
			
			File f = FileSupport.getDataFile("ImportScript.sql");
			try {
				// The if covers only createNewFile; the script is built and written every time.
				if(!f.exists())
					f.createNewFile();
					String script = col_delim + "\n" + row_delim + "\n" + autoCommit + "\n" + isQuoted + "\n" + showResult + "\n"+ 	dropTable1 + "\n"+ 	dropTable2 + "\n"+ 	dropTable21 + "\n"+ 
					dropTable22 + "\n"+ 	dropTable3 + "\n"+ 	dropTable4 + "\n"+ 	dropTable5 + "\n"+ 	dropTable6 + "\n"+ 	dropTable7 + "\n"+ 	dropTable8 + "\n"+ dropTable9 + "\n"+ dropTable10 + "\n"+ dropTable11 + "\n" +
					dropTable12 + "\n" + dropTable13 + "\n" + dropTable14 + "\n" + dropTable15 + "\n" +
					descriptorTemp + "\n" +  cookbookTemp + "\n" + descriptorTemp2 + "\n" + descriptorTemp3 + "\n"+ recipeTemp + "\n" + ingredientTemp + "\n"+ unitTemp + "\n" +  foodTemp + "\n"+ foodBrandTemp + "\n" +  brandTemp + "\n"+ 
					nutrientTemp + "\n"+ foodGroupTemp + "\n" + unitEquivalentTemp + "\n" + mediaUsageTemp + "\n" + themeTemp + "\n" +
					path1 + "\n" + path2 + "\n" + path3 + "\n" + path4 + "\n" + path5 + "\n" + path6 + "\n" + path7 + "\n" + path8 + "\n" +
					path9 + "\n" + path10 + "\n" + path11 + "\n" + path12 + "\n" + path13 + "\n";
					// temp_media.dsv is imported by SqlTool only when no media-usage file was
					// extracted; otherwise it is parsed in Java further down. Theme files follow
					// the same rule.
					if(!hasMediaUsage){
						script = script + "\n" + path14;
					}
					if(!hasThemes){
						script = script + "\n" + path15;
					}
					// Each step appends either a newline or one CREATE INDEX statement to the
					// previous string, so index56 holds the complete script.
					String index1 = script + "\n";
					String index2 = index1 + "CREATE INDEX idx_temp_brand_id ON temp_brand (ID);";
					String index3 = index2 + "\n";
					String index4 = index3 + "CREATE INDEX idx_temp_brand_name ON temp_brand (NAME);"; 
					String index5 = index4 + "\n";
					String index6 = index5 + "CREATE INDEX idx_temp_chapter_id ON temp_chapter (ID);";
					String index7 = index6 + "\n";
					String index8 = index7 + "CREATE INDEX idx_temp_chapter_title ON temp_chapter (TITLE);";
					String index9 = index8 + "\n";
					String index10 = index9 + "CREATE INDEX idx_temp_chapter_parent ON temp_chapter (PARENT);";					
					String index11 = index10 + "\n";
					String index12 = index11 + "CREATE INDEX idx_temp_cookbook_id ON temp_cookBook (ID);";
					String index13 = index12 + "\n";
					String index14 = index13 + "CREATE INDEX idx_temp_cookBook_desc_id ON temp_cookBook_desc (ID);";
					String index15 = index14 + "\n";
					String index16 = index15 + "CREATE INDEX idx_temp_cookBook_desc_title ON temp_cookBook_desc (TITLE);";
					String index17 = index16 + "\n";
					String index18 = index17 + "CREATE INDEX idx_temp_cookBook_desc_parent ON temp_cookBook_desc (PARENT);";					
					String index19 = index18 + "\n";
					String index20 = index19 + "CREATE INDEX idx_temp_food_id ON temp_food (ID);";
					String index21 = index20 + "\n";
					String index22 = index21 + "CREATE INDEX idx_temp_food_name ON temp_food (NAME);";
					String index23 = index22 + "\n";
					String index24 = index23 + "CREATE INDEX idx_temp_food_brand_food_id ON temp_food_brand (FOOD_ID);";
					String index25 = index24 + "\n";
					String index26 = index25 + "CREATE INDEX idx_temp_food_brand_brand_id ON temp_food_brand (BRAND_ID);";
					String index27 = index26 + "\n";
					String index28 = index27 + "CREATE INDEX idx_temp_food_group_name ON temp_food_group (NAME);";
					String index29 = index28 + "\n";
					String index30 = index29 + "CREATE INDEX idx_temp_food_group_id ON temp_food_group (ID);";
					String index31 = index30 + "\n";
					String index32 = index31 + "CREATE INDEX idx_temp_ingredient_id ON temp_ingredient (ID);";
					String index33 = index32 + "\n";
					String index34 = index33 + "CREATE INDEX idx_temp_ingredient_parent_id ON temp_ingredient (PARENT_ID);";
					String index35 = index34 + "\n";
					String index36 = index35 + "CREATE INDEX idx_temp_media_id ON temp_media (ID);";
					String index37 = index36 + "\n";
					String index38 = index37 + "CREATE INDEX idx_temp_nutrient_id ON temp_nutrient (ID);";
					String index39 = index38 + "\n";
					String index40 = index39 + "CREATE INDEX idx_temp_nutrient_brand_id ON temp_nutrient (BRAND_ID);";
					String index41 = index40 + "\n";
					String index42 = index41 + "CREATE INDEX idx_temp_recipe_id ON temp_recipe (ID);";					
					String index43 = index42 + "\n";
					String index44 = index43 + "CREATE INDEX idx_temp_recipe_desc_id ON temp_recipe_desc (ID);";
					String index45 = index44 + "\n";
					String index46 = index45 + "CREATE INDEX idx_temp_recipe_desc_title ON temp_recipe_desc (TITLE);";
					String index47 = index46 + "\n";
					String index48 = index47 + "CREATE INDEX idx_temp_recipe_desc_parent ON temp_recipe_desc (PARENT);";					
					String index49 = index48 + "\n";
					String index50 = index49 + "CREATE INDEX idx_temp_unit_id ON temp_unit (ID);";
					String index51 = index50 + "\n";
					String index52 = index51 + "CREATE INDEX idx_temp_unit_name ON temp_unit (NAME);";
					String index53 = index52 + "\n";
					String index54 = index53 + "CREATE INDEX idx_temp_unit_equivalent_id ON temp_unit_equivalent (ID);";
					String index55 = index54 + "\n";
					String index56 = index55 + "CREATE INDEX idx_temp_unit_equivalent_brand_id ON temp_unit_equivalent (BRAND_ID);";
					
					// FileWriter overwrites any earlier script contents.
					FileWriter fw = new FileWriter(f);
					BufferedWriter bw = new BufferedWriter(fw);
					bw.write(index56);
					bw.close();
				} 
				catch (Exception e) {
					// When the script cannot be written, the error is logged and shown, and the
					// method returns true without running SqlTool.
					Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					log.log(status);
					Dialogs.getInstance().showInfo(AppMessages.getMessage("finished"), AppMessages.getMessage("import.failed.msg"), eImage);					
					
					return isNewFormat;
				}
				
		
			try {
				
				final File f2 = FileSupport.getDataFile("ImportScript.sql");
				// SqlTool's charset follows the cp1252 marker checked in extractArchive:
				// WINDOWS-1252 when the marker is present, MacRoman on Mac, otherwise SqlTool's
				// default. The connection URL also asks HSQLDB to shut down when SqlTool closes
				// it.
				if(CharsetSupport.skipEncoding){
				   final String[] argv2 = new String[] {"--inlineRc",
           				"URL=jdbc:hsqldb:file:"+ FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb;"+"shutdown=true,"
           				+"USER=" + "sa,"+"charset=WINDOWS-1252,"
           				+"password=",  FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ImportScript.sql"};
				   // objectMain runs the script file and signals failure with SqlToolException,
				   // which is handled at the end of this try block.
				   org.hsqldb.util.SqlTool.objectMain(argv2);
				} else if(PlatformSupport.isMac()) {
				   final String[] argv2 = new String[] {"--inlineRc",
           				"URL=jdbc:hsqldb:file:"+ FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb;"+"shutdown=true,"
           				+"USER=" + "sa,"+"charset=MacRoman,"
           				+"password=",  FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ImportScript.sql"};
				   org.hsqldb.util.SqlTool.objectMain(argv2);
				} else {
				   final String[] argv2 = new String[] {"--inlineRc",
           				"URL=jdbc:hsqldb:file:"+ FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb;"+"shutdown=true,"
           				+"USER=" + "sa,"
           				+"password=",  FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ImportScript.sql"};
				   org.hsqldb.util.SqlTool.objectMain(argv2);
				}
				// The script is removed as soon as SqlTool returns.
				f2.delete();
				
				// Construct a list files to be deleted
				String[] files = new String[]{"temp_menu_desc.dsv", "temp_cookBook_desc.dsv", "temp_cookBook.dsv", "temp_chapter.dsv", "temp_recipe_desc.dsv", "temp_recipe.dsv", "temp_ingredient.dsv", "temp_unit.dsv", "temp_food.dsv", "temp_food_brand.dsv", "temp_brand.dsv", "temp_nutrient.dsv", "temp_food_group.dsv", "temp_unit_equivalent.dsv", "temp_media_usage.dsv", "temp_media.dsv", "temp_theme.dsv", "cp1252"};
				// Media rows are rebuilt by joining temp_media.dsv with temp_media_usage.dsv on
				// the media ID, because this archive variant splits them across two files.
				if(hasMediaUsage){
					Map<Long, TempMediaRecord> tempMediaRecordMap = new HashMap<Long, TempMediaRecord>();
					Map<Long, MediaUsageRecord> mediaUsageRecordMap = new HashMap<Long, MediaUsageRecord>();
					// temp_media.dsv
					File file = FileSupport.getTempFile("temp_media.dsv");
					if(file.exists()){
						try {
							// Splitting on the quoted row delimiter gives one string per row. The
							// first element is always skipped by the counter check below.
							String[] tempMediaData = FileUtils.readFileToString(file).split(Pattern.quote("!@#%^&*()"));
							int counter = 0;
							for(String row : tempMediaData){
								if(counter == 0){
									counter++;
									continue;
								}else{
									counter++;
								}
								String[] tempMediaRow = row.split(Pattern.quote("||||"));
								// Only rows with exactly three columns are kept, keyed by column
								// 0. For example, "42||||a||||b" becomes record 42.
								if(tempMediaRow.length == 3){
									TempMediaRecord tempMediaRecord = new TempMediaRecord(this, tempMediaRow[0], tempMediaRow[1], tempMediaRow[2]);
									tempMediaRecordMap.put(Long.valueOf(tempMediaRow[0]), tempMediaRecord); 
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// temp_media_usage.dsv
					File file2 = FileSupport.getTempFile("temp_media_usage.dsv");
					if(file2.exists()){
						try {
							String[] tempMediaData = FileUtils.readFileToString(file2).split(Pattern.quote("!@#%^&*()"));
							int counter = 0;
							for(String row : tempMediaData){
								if(counter == 0){
									counter++;
									continue;
								}else{
									counter++;
								}
								String[] tempMediaUsageRow = row.split(Pattern.quote("||||"));
								// Usage rows need four columns and are keyed by column 1, which is
								// compared against the media keys below.
								if(tempMediaUsageRow.length == 4){
									MediaUsageRecord mediaUsageRecord = new MediaUsageRecord(this, tempMediaUsageRow[1], tempMediaUsageRow[2],tempMediaUsageRow[3]);
									mediaUsageRecordMap.put(Long.valueOf(tempMediaUsageRow[1]), mediaUsageRecord);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					MediaService mediaService = ServiceFactory.getInstance().getMediaService();
					Set<Long> entityIds = tempMediaRecordMap.keySet();
					// A media row is created only when a usage row has the same key. For example,
					// media 42 with no usage keyed 42 is dropped.
					for(Long entityId : entityIds){
						TempMediaRecord tempMediaRecord = tempMediaRecordMap.get(entityId);
						MediaUsageRecord usageRecord = mediaUsageRecordMap.get(entityId);
						if(usageRecord != null){
							Media media = new Media();
							media.setId(entityId.longValue());
							media.setEntityId(usageRecord.entityId);
							media.setEntityType((int)usageRecord.entityType);
							media.setMediaContentType(tempMediaRecord.mediaContentType);
							media.setMediaType(tempMediaRecord.mediaType);
							mediaService.createTempMedia(media);
						}
					}
				}
				// Themes are read from temp_themes.dsv and their files from temp_themes_files.dsv.
				// An IOException from either file stops both loops but still lets any themes
				// already collected be added.
				if(hasThemes){
					Map<String, Theme> themeRecordMap = new HashMap<String, Theme>();
					// temp_themes.dsv
					File file = FileSupport.getTempFile("temp_themes.dsv");
					try {
						String[] tempThemeData = FileUtils.readFileToString(file).split(Pattern.quote("!@#%^&*()"));
						int counter = 0;
						for(String row : tempThemeData){
							if(counter == 0){
								counter++;
								continue;
							}else{
								counter++;
							}
							String[] tempThemeRow = row.split(Pattern.quote("||||"));
							// Each accepted theme is rebuilt as a visible, non-default USER theme
							// from its ID (column 0) and display name (column 1).
							if(tempThemeRow.length == 3){
								Theme theme = new Theme();
								theme.setThemeSource(ThemeSource.USER);
								theme.setDisplayName(tempThemeRow[1]);
								theme.setId(Long.parseLong(tempThemeRow[0]));
								theme.setDefaultTheme(false);
								theme.setVisible(true);
								// For duplicate display names the first row wins and later ones
								// are ignored.
								if(themeRecordMap.get(theme.getDisplayName()) == null){
									themeRecordMap.put(theme.getDisplayName(), theme);
								}
							}
						}
						
						File file2 = FileSupport.getTempFile("temp_themes_files.dsv");
							String[] tempThemeFileData = FileUtils.readFileToString(file2).split(Pattern.quote("!@#%^&*()"));
							counter = 0;
							for(String row : tempThemeFileData){
								if(counter == 0){
									counter++;
									continue;
								}else{
									counter++;
								}
								String[] tempThemeFileRow = row.split(Pattern.quote("||||"));
								if(tempThemeFileRow.length == 4 && tempThemeFileRow[3] != null){
									// The file name joins columns 0 and 2 with an underscore. For
									// example, "7||||x||||bg.png||||data" gives "7_bg.png",
									// holding the text of column 3.
									String tempThemeFileName = tempThemeFileRow[0] + "_" +  tempThemeFileRow[2];
									File tempThemeFile = FileSupport.getTempFile(tempThemeFileName);
									// Names that resolve outside the temp folder, for example
									// through "..", are skipped rather than written.
									if(!isInTempFolder(tempThemeFile)){
										continue;
									}
									if(!tempThemeFile.exists()){
										// An existing file with the same name is kept, and only
										// missing files are written.
										FileUtils.write(tempThemeFile, tempThemeFileRow[3]);
									}
								}
							}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					ThemeService themeService = ServiceFactory.getInstance().getThemeService();
					if(!themeRecordMap.isEmpty()){
						Set<String> themeNames = themeRecordMap.keySet();
						for(String themeName : themeNames){
							themeService.addTempTheme(themeRecordMap.get(themeName));
						}
					}
				}
				
				// Removes the listed leftover files, including the cp1252 marker, if they exist in
				// the data folder.
				for(String file : files){
					File tempFile = new File(FileLocations.DATA_FOLDER_PATH + file);
					if(tempFile.exists()){
						tempFile.delete();
					}
				}
			}catch (org.hsqldb.util.SqlTool.SqlToolException e) {
				Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				log.log(status);
				Dialogs.getInstance().showInfo(AppMessages.getMessage("finished"), AppMessages.getMessage("import.failed.msg"), eImage);					
				e.printStackTrace();
				f.delete();
				activeShell.setCursor(null);
				return isNewFormat;
			}
			
			try {
				// An IOException here is only printed, and the import goes on to read the temp
				// tables.
				SqlExportScripts.executeImportReplaceScript();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			CookBookService cbService = ServiceFactory.getInstance().getCookBookService();
			MenuPlannerService menuPlanService = ServiceFactory.getInstance().getMenuPlannerService();
			
			// Temp menus and cookbooks are read after the SQL steps, so they reflect the freshly
			// loaded temp tables.
			List plans = menuPlanService.getAllTempMenus();
			Set<CookBook> books = cbService.findAllTempCookBooks();
			List<CookBook> books2 = new ArrayList<CookBook>();
			// The set is copied into a list because ImportTask takes a List.
			for(CookBook cookbook : books){
				books2.add(cookbook);
			}
			
			ProgressMonitorDialog op = new ImportProgressDialog(activeShell);
			ImportTask op2 = new ImportTask(this, books2, plans);
			
			// run the import using a task that keeps track of its progress
			try {
				// Runs the task in a separate thread (fork true) and lets the user cancel it
				// (cancelable true).
				op.run(true, true, op2);
			} catch (InvocationTargetException e) {
        		e.printStackTrace();
        		// A failure inside the task or an interrupted run clears the temporary tables, so
        		// partial data is not left behind.
        		cbService.clearTemporaryTables();				
			} catch (InterruptedException e) {
        		e.printStackTrace();
        		cbService.clearTemporaryTables(); 							
			}finally {
                // Extracted files are deleted whether the task succeeded or not.
                for (String filepath : tempFilePaths) {
                   File file = new File(filepath);
                   file.delete();
                }
             }			
			activeShell.setCursor(null);			
		}else{
			// Old format: copy the archive into the workspace and upgrade it
			String fileName = System.currentTimeMillis() + ".dvo";
			File file2 = new File(FileLocations.WORKSPACE_FOLDER_PATH + "dralevia8" + File.separator + fileName);
			if(file2.exists()){
				file2.delete();
			}
			
			try {
				// A copy or upgrade IOException is logged, and the method still returns false.
				AppFileUtils.copyFile(sourceFilePath, FileLocations.WORKSPACE_FOLDER_PATH + "dralevia8" + File.separator + fileName);
				AppFileUtils.runUpgrade(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				log.log(status);
			}
		}
		return isNewFormat;
	}
	/**
	 * Unpacks every zip entry into the temp folder and records the extracted paths and the
	 * media/theme flags. Returns true only when the whole archive was read; any IOException,
	 * including one from opening a non-zip file, leaves it false.
	 */
	private boolean extractArchive(final String sourceFilePath, boolean keepFile){
		boolean isNewFormat = false;
        try {
           // ZipFile throws an IOException for a file that is not a zip archive, which the outer
           // catch treats as the old format.
           final ZipFile zipFile = new ZipFile(sourceFilePath);
           final Enumeration<?> zipEnum = zipFile.entries();
           while (zipEnum.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) zipEnum.nextElement();
                File file = FileSupport.getTempFile(zipEntry.getName());
                // Entries whose names resolve outside the temp folder are not extracted.
                if (!isInTempFolder(file)) {
                	continue;
                }
                final String tempFilePath = file.getAbsolutePath();
                 // The flags are set from the entry name even though extraction happens
                 // afterwards, and are read by importCookBook.
                 if (zipEntry.getName().equals("temp_media_usage.dsv")) {
                	 hasMediaUsage = true;
                 }
                if (zipEntry.getName().equals("temp_themes.dsv")) {
               	 hasThemes = true;
                }                
                // Adding at index size() appends, so paths stay in extraction order.
                this.tempFilePaths.add(tempFilePaths.size(), tempFilePath);
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tempFilePath));
            copyStream(inputStream, bufferedOutputStream);
        }
        zipFile.close();
        // Set only after every entry has been written and the archive closed.
        isNewFormat = true;
        try{
        	// With keepFile set, the source archive is moved into the recipe archive folder. A
        	// move failure is logged but does not change the new-format result.
        	if(keepFile){
        		File dvoFile = new File(sourceFilePath);
        		AppFileUtils.moveDvoFiles(dvoFile, new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH + File.separator + dvoFile.getName()), true);
        	}
        }catch(IOException e){
			e.printStackTrace();
			Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			log.log(status);        	
        }
    }catch (IOException e) {
        // Reaching this catch leaves isNewFormat false, so the caller takes the upgrade path.
        System.out.println("Old format");
    }
    // The marker is checked on both paths, so skipEncoding reflects whatever cp1252 file is in the
    // temp folder, whether or not it came from this archive.
    File tempCharSetFile = FileSupport.getTempFile("cp1252");
    CharsetSupport.skipEncoding = tempCharSetFile.exists();
    
    return isNewFormat;
    }
	
	/**
	 * Returns true when the file's canonical path lies under the temp folder, which is taken as
	 * the parent of the canonical cp1252 path. Canonical paths resolve ".." and links before the
	 * prefix test.
	 */
	private static boolean isInTempFolder(File file) throws IOException {
		File base = FileSupport.getTempFile("cp1252").getCanonicalFile().getParentFile();
		if(base == null){
			return false;
		}
		String basePath = base.getPath();
		// The trailing separator stops a sibling folder with a longer name, such as /tmp/app2 when
		// the base is /tmp/app, from passing the prefix check.
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Copies all bytes in 1024-byte chunks and closes both streams, so callers must not reuse
	 * them.
	 */
	private static void copyStream(InputStream inputStream, OutputStream out) throws IOException {
		byte buf[] = new byte[1024];
		int len;
		// The loop stops only when read returns -1 at end of stream; a zero-length read just
		// writes nothing.
		while((len = inputStream.read(buf)) >= 0){
			out.write(buf, 0, len);
		}
		inputStream.close();
		out.close();
	}
}
