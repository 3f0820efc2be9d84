/*
 * Exports the recipes reachable from the handler's selected menus as a zip archive of DSV files.
 * The run method has the handler collect cookbook, chapter, recipe, ingredient and unit ids for
 * each menu, then joins each id list into a comma-separated string. It places those strings in
 * SELECT statements for the matching tables and for their food, brand, nutrient, media and theme
 * rows. The statements are written as a SqlTool script that sends each result to its own temporary
 * DSV file, which is then zipped to the output path and deleted. The handler's export lists are
 * shared state that each run rewrites, and the outcome is reported through runnables posted to the
 * SWT display.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.hsqldb.util.SqlTool;

/**
 * Runs as an operation with a progress monitor; the SqlTool and zip outcomes are reported by
 * runnables posted with Display.asyncExec.
 */
class ExportDraleviaRecipeTask implements IRunnableWithProgress
{

    /**
     * Supplies the selected menus and services, gathers ids in collectMenu and builds the zip; run
     * also overwrites its exportFileNames and exportedThemeIds lists, so two runs sharing one
     * handler would overwrite each other's lists.
     */
    private ExportDraleviaRecipeFileHandler handler;

    /**
     * Passed to the failure notifiers and ClearCursorRunnable; the script-writing failure path
     * resets its cursor directly.
     */
    private final Shell shell;
    /**
     * Destination of the zip archive; it is opened with FileOutputStream, so any existing file
     * there is replaced.
     */
    private final String outputPath;
    /**
     * Image passed along with each notification this task raises.
     */
    private final Image image;

    ExportDraleviaRecipeTask(ExportDraleviaRecipeFileHandler handler, Image image, Shell shell, String outputPath)
    {
        this.handler = handler;
        this.image = image;
        this.shell = shell;
        this.outputPath = outputPath;
    }

    /**
     * Steps run in a fixed order: collect ids, build queries, write the script, run SqlTool, zip,
     * then delete temp files. A failure while writing the script returns before any database work,
     * and a failure in SqlTool or zipping returns before the temp files are deleted.
     */
    public void run(final IProgressMonitor monitor)
    {
        // Make a list to store exported zip files name.
        handler.exportFileNames = new ArrayList<String>();
        // Used to store theme ids need to export.
        handler.exportedThemeIds = new ArrayList<Long>();

        // Used to collect the ids of cookBooks, chapters, ingredients, units
        // and recipes to export.
        ArrayList<Long> cookBook = new ArrayList<Long>();
        ArrayList<Long> chapters = new ArrayList<Long>();
        ArrayList<Long> ingredients = new ArrayList<Long>();
        ArrayList<Long> units = new ArrayList<Long>();
        ArrayList<Long> recipes = new ArrayList<Long>();

        // These strings hold either a comma list or "0" once the join blocks below have run.
        String cookBookId = "";
        String chapterId = "";
        String recipeId = "";
        String ingredientId = "";
        String unitId = "";

        // Looked up once and reused for every menu.
        final MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
        for (final Menu menu : handler.selectedMenus)
        {
            // Total work equals the number of selected menus, and each iteration reports one unit.
            monitor.beginTask("Exporting menus...", handler.selectedMenus.length);

            // The five id lists are shared across iterations, so ids from all menus add up into
            // one set of queries.
            handler.collectMenu(cookBook, chapters, ingredients, units, recipes, service, handler.recipeService, handler.folderService,
                    handler.cookBookService, menu, monitor);

            monitor.worked(1);
        }

        // Build comma-separated id lists used by the queries below; an empty
        // list becomes "0".
        // 1. cookBook ids
        if (!cookBook.isEmpty())
        {
            // For cookbook ids [12, 7] the loop gives "12,7": the first id starts the string and
            // each later one is appended after a comma.
            Long[] cookBooks = cookBook.toArray(new Long[0]);
            for (int i = 0; i < cookBooks.length; i++)
            {
                if (i == 0)
                {
                    cookBookId = String.valueOf(cookBooks[i]);
                }
                else
                {
                    cookBookId = cookBookId + "," + String.valueOf(cookBooks[i]);
                }
            }
        }
        else
        {
            // Keeps the in-list non-empty; "in ( 0)" still parses, while an empty "in ( )" would
            // not.
            cookBookId = "0";
        }

        // 2. chapter ids
        if (!chapters.isEmpty())
        {
            // Same join as for cookbooks, for example [3] gives "3".
            Long[] chapterArray = chapters.toArray(new Long[0]);
            for (int i = 0; i < chapterArray.length; i++)
            {
                if (i == 0)
                {
                    chapterId = String.valueOf(chapterArray[i]);
                }
                else
                {
                    chapterId = chapterId + "," + String.valueOf(chapterArray[i]);
                }
            }
        }
        else
        {
            chapterId = "0";
        }

        // 3. ingredient ids
        if (!ingredients.isEmpty())
        {
            Long[] ingredientArray = ingredients.toArray(new Long[0]);
            for (int i = 0; i < ingredientArray.length; i++)
            {
                if (i == 0)
                {
                    ingredientId = String.valueOf(ingredientArray[i]);
                }
                else
                {
                    ingredientId = ingredientId + "," + String.valueOf(ingredientArray[i]);
                }
            }
        }
        else
        {
            ingredientId = "0";
        }

        // 4. Recipe ids
        if (!recipes.isEmpty())
        {
            Long[] recipeArray = recipes.toArray(new Long[0]);

            for (int i = 0; i < recipeArray.length; i++)
            {
                if (i == 0)
                {
                    recipeId = String.valueOf(recipeArray[i]);
                }
                else
                {
                    recipeId = recipeId + "," + String.valueOf(recipeArray[i]);
                }
            }
        }
        else
        {
            recipeId = "0";
        }

        // 5. unit ids
        if (!units.isEmpty())
        {
            Long[] unitArray = units.toArray(new Long[0]);

            for (int i = 0; i < unitArray.length; i++)
            {
                if (i == 0)
                {
                    unitId = String.valueOf(unitArray[i]);
                }
                else
                {
                    unitId = unitId + "," + String.valueOf(unitArray[i]);
                }
            }
        }
        else
        {
            unitId = "0";
        }

        // Build the id list of themes to export.
        String themeIdList = "";
        String themeQueryString;
        // Read only after the menu loop, so any theme ids added to handler.exportedThemeIds while
        // collecting are included.
        if (!handler.exportedThemeIds.isEmpty())
        {
            Long[] themes = handler.exportedThemeIds.toArray(new Long[0]);

            for (int i = 0; i < themes.length; i++)
            {
                if (i == 0)
                {
                    themeIdList = String.valueOf(themes[i]);
                }
                else
                {
                    themeIdList = themeIdList + "," + String.valueOf(themes[i]);
                }

            }
        }
        else
        {
            themeIdList = "0";
        }

        // query of descriptors
        String descriptorQuery = "select ID, TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID from DESCRIPTOR where ID in ( "
                + cookBookId + ")";

        // query of cookBook
        String cookBookQuery = "select * from COOKBOOK where ID in ( " + cookBookId + ")";

        // query of chapters
        String chapterDescriptorIdQuery = "select ID, TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID from DESCRIPTOR where TYPE = 2 and ID in ( "
                + chapterId + ")";
        // This is the same statement as chapterDescriptorIdQuery, and the two go to different
        // files below, so both temp_chapter_desc.dsv and temp_chapter.dsv receive the TYPE = 2
        // descriptor rows for the chapter ids.
        String chapterDescriptorQuery = "select ID, TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID from DESCRIPTOR where TYPE = 2 and ID in ( "
                + chapterId + ")";

        // query of recipe descriptors
        String recipeDescriptorQuery = "select ID, TITLE, DESCRIPTION, PARENT, DISPLAY_ORDER, TYPE, THEME_ID from DESCRIPTOR where ID in ( "
                + recipeId + ")";
        // Recipe and ingredient rows are selected directly by their own ids.
        String recipeQuery = "select * from RECIPE where ID in ( " + recipeId + ")";
        String ingredientQuery = "select * from INGREDIENT where ID in ( " + ingredientId + ")";

        // query of food, food brand, brand, nutrient, food group and unit
        // equivalent
        String foodQuery = "select ID, NAME, PLURAL_NAME, FREQUENCY, INTERCHANGEABLE, DEFAULT_BRAND from FOOD where ID in (select INGREDIENT_FOOD_ID from INGREDIENT where ID in ( "
                + ingredientId + "))";
        // Food-related rows are never collected by id; each is reached by nesting subqueries from
        // the ingredient ids, so with ingredientId "0" they return rows only if an INGREDIENT with
        // ID 0 exists.
        String foodBrandQuery = "select * from FOOD_BRAND where FOOD_ID in (select INGREDIENT_FOOD_ID from INGREDIENT where ID in ( "
                + ingredientId + "))";
        // Brands linked through FOOD_BRAND to the foods of the selected ingredients.
        String brandQuery = "select ID, NAME, FOOD_GROUP_ID, DIVIDE, PRICE_VALUE, PRICE_CURRENCY, "
                + "PACKAGE_QTY_STRING, PACKAGE_UNIT, " + "SERVING_QTY_STRING, SERVING_UNIT, SERVING_PER_CONTAINER_STRING, "
                + "UPC from BRAND where ID in (select BRAND_ID from FOOD_BRAND where FOOD_ID in (select INGREDIENT_FOOD_ID from INGREDIENT where "
                + " ID in ( " + ingredientId + ")))";
        // Nutrients of the same brand set that brandQuery selects, matched by BRAND_ID.
        String nutrientQuery = "select * from NUTRIENT where BRAND_ID in (select ID from BRAND where ID in "
                + "(select BRAND_ID from FOOD_BRAND where FOOD_ID in (select INGREDIENT_FOOD_ID from INGREDIENT where "
                + " ID in ( " + ingredientId + "))))";
        // Food groups named by the FOOD_GROUP_ID of those brands.
        String foodGroupQuery = "select ID, NAME, GROUP_ORDER, PERISHABLE from FOOD_GROUP where ID in (select FOOD_GROUP_ID from BRAND where "
                + "ID in (select BRAND_ID from FOOD_BRAND where FOOD_ID in (select INGREDIENT_FOOD_ID from INGREDIENT where "
                + " ID in ( " + ingredientId + "))))";
        // Unit equivalents for the same brand set, matched by BRAND_ID.
        String unitEquivalentQuery = "select ID, VOLUME_QTY_STRING, VOLUME_UNIT, WEIGHT_QTY_STRING, "
                + "WEIGHT_UNIT, BRAND_ID from UNIT_EQUIVALENT where "
                + "BRAND_ID in (select ID from BRAND where ID in (select BRAND_ID from FOOD_BRAND where "
                + "FOOD_ID in (select INGREDIENT_FOOD_ID from INGREDIENT where " + " ID in ( " + ingredientId + "))))";

        // query of media
        String mediaQuery = "select ID, ENTITY_ID, ENTITY_TYPE, MEDIA_TYPE, MEDIA_CONTENT_TYPE from MEDIA where ENTITY_ID in ( " + cookBookId
                + ") UNION " + "select ID, ENTITY_ID, ENTITY_TYPE, MEDIA_TYPE, MEDIA_CONTENT_TYPE from MEDIA where ENTITY_ID in ( " + chapterId
                + ") UNION "
                + "select ID, ENTITY_ID, ENTITY_TYPE, MEDIA_TYPE, MEDIA_CONTENT_TYPE from MEDIA where ENTITY_ID in ( " + recipeId + ")";

        // query of themes
        themeQueryString = "select ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE from THEME where ID in ("
                + themeIdList + ");";

        // With exactly one theme the equality form replaces the in-list, for example ids [5] give
        // "where ID = 5;"; with no themes themeIdList is "0" and the form "in (0);" is kept.
        if (handler.exportedThemeIds.size() == 1)
        {
            themeQueryString = "select ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE from THEME where ID = " + themeIdList + ";";
        }
        else if (themeIdList.isEmpty())
        {
            themeQueryString = "select ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE from THEME where ID = 0";
        }

        // query of unit
        String unitQuery = "select ID, MEASURE, FREQUENCY, CONVERSION_QTY_STRING, NAME, PLURAL_NAME, ABBREVIATION, UNIT_TYPE, "
                + "ADJUST, CONVERSION_UNIT from UNIT " + "where ID in (" + unitId + ");";

        if (unitId.isEmpty())
        {
            unitQuery = "select ID, MEASURE, FREQUENCY, CONVERSION_QTY_STRING, NAME, PLURAL_NAME, ABBREVIATION, UNIT_TYPE, "
                    + "ADJUST, CONVERSION_UNIT from UNIT " + "where ID = 0 and CONVERSION_UNIT = 0";
        }
        // Set output dsv files path.
        String cookBookDescriptorFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_cookBook_desc.dsv";
        // Each DSV goes to the temp folder under a fixed name, so a later export overwrites these
        // files; the same names are listed again for zipping and deletion below and have to stay
        // in step with these paths.
        String cookBookFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_cookBook.dsv";

        String chapterDescriptorFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_chapter_desc.dsv";
        String chapterFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_chapter.dsv";

        String recipeDescriptorFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_recipe_desc.dsv";
        String recipeFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_recipe.dsv";

        String ingredientFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_ingredient.dsv";

        String unitFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_unit.dsv";

        String foodFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_food.dsv";
        String foodBrandFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_food_brand.dsv";
        String brandFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_brand.dsv";
        String nutrientFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_nutrient.dsv";
        String foodGroupFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_food_group.dsv";
        String unitEquivalentFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_unit_equivalent.dsv";

        // Receives media rows whose ENTITY_ID is among the cookbook, chapter or recipe ids, with
        // ENTITY_TYPE not filtered; UNION also drops duplicate rows.
        String mediaFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_media.dsv";

        String themeFilePath = FileLocations.TEMP_FOLDER_PATH + "temp_theme.dsv";

        // Each query is prefixed with SqlTool's \x command.
        String xCommand = "\\x  ";

        // The \x line exports the query result to the file set by the most recent *DSV_TARGET_FILE
        // line, and the trailing semicolon ends the statement.
        String descriptorScript = xCommand + descriptorQuery + ";";

        String cookBookScript = xCommand + cookBookQuery + ";";

        String chapterDescriptorIdScript = xCommand + chapterDescriptorIdQuery + ";";
        String chapterDescriptorScript = xCommand + chapterDescriptorQuery + ";";

        String recipeDescriptorScript = xCommand + recipeDescriptorQuery + ";";
        String recipeScript = xCommand + recipeQuery + ";";

        String ingredientScript = xCommand + ingredientQuery + ";";

        String unitScript = xCommand + unitQuery + ";";

        String foodScript = xCommand + foodQuery + ";";
        String foodBrandScript = xCommand + foodBrandQuery + ";";
        String brandScript = xCommand + brandQuery + ";";
        String nutrientScript = xCommand + nutrientQuery + ";";
        String foodGroupScript = xCommand + foodGroupQuery + ";";
        String unitEquivalentScript = xCommand + unitEquivalentQuery + ";";

        String mediaScript = xCommand + mediaQuery + ";";

        // themeQueryString already ends with a semicolon in its in-list and single-id forms, so
        // none is added here.
        String themeScript = xCommand + themeQueryString;

        // Script path under the workspace data folder; script[2] below rebuilds the same path, so
        // both have to change together.
        File file = new File(FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ExportScript" + ".sql");

        try
        {
            if (!file.exists())
            {
                file.createNewFile();
            }
            // build up the SqlTool script that writes each query result to
            // its DSV file.
            String cookBookDescriptorString = "* *DSV_TARGET_FILE = " + cookBookDescriptorFilePath;
            String cookBookString = "* *DSV_TARGET_FILE = " + cookBookFilePath;
            String chapterDescriptorString = "* *DSV_TARGET_FILE = " + chapterDescriptorFilePath;
            String chapterString = "* *DSV_TARGET_FILE = " + chapterFilePath;
            String recipeDescriptorString = "* *DSV_TARGET_FILE = " + recipeDescriptorFilePath;
            String recipeString = "* *DSV_TARGET_FILE = " + recipeFilePath;

            String ingredientString = "* *DSV_TARGET_FILE = " + ingredientFilePath;
            String unitString = "* *DSV_TARGET_FILE = " + unitFilePath;

            String foodString = "* *DSV_TARGET_FILE = " + foodFilePath;
            String foodBrandString = "* *DSV_TARGET_FILE = " + foodBrandFilePath;
            String brandString = "* *DSV_TARGET_FILE = " + brandFilePath;
            String nutrientString = "* *DSV_TARGET_FILE = " + nutrientFilePath;
            String foodGroupString = "* *DSV_TARGET_FILE = " + foodGroupFilePath;
            String unitEquivalentString = "* *DSV_TARGET_FILE = " + unitEquivalentFilePath;

            String mediaString = "* *DSV_TARGET_FILE = " + mediaFilePath;
            String themeString = "* *DSV_TARGET_FILE = " + themeFilePath;

            // Delimiters for every DSV file the script writes, and any reader of the archive has
            // to split on the same strings; despite its name, columnSeparator sets DSV_ROW_DELIM.
            String columnDelimiter = "* *DSV_COL_DELIM = ||||\n";
            String columnSeparator = "* *DSV_ROW_DELIM = !@#%^&*()\n";

            // Settings come first, then SET SCHEMA PUBLIC so unqualified table names resolve, then
            // each target-file line directly followed by its \x line. Separating a pair would send
            // a result into another query's file.
            String scriptString = columnDelimiter + columnSeparator + "SET SCHEMA PUBLIC;\n"+
            					  cookBookDescriptorString + "\n" + descriptorScript + "\n" + cookBookString + "\n" + cookBookScript + "\n"
                    + chapterDescriptorString + "\n" + chapterDescriptorIdScript + "\n" + chapterString + "\n" + chapterDescriptorScript + "\n"
                    + recipeDescriptorString + "\n" + recipeDescriptorScript + "\n" + recipeString + "\n" + recipeScript + "\n" + ingredientString
                    + "\n" + ingredientScript + "\n" + unitString + "\n" + unitScript + "\n" + foodString + "\n" + foodScript + "\n" + foodBrandString
                    + "\n" + foodBrandScript + "\n" + brandString + "\n" + brandScript + "\n" + nutrientString + "\n" + nutrientScript + "\n"
                    + foodGroupString + "\n" + foodGroupScript + "\n" + unitEquivalentString + "\n" + unitEquivalentScript + "\n" + mediaString
                    + "\n" + mediaScript + "\n" + themeString + "\n" + themeScript;

            // FileWriter without append truncates any script left by an earlier run and uses the
            // platform default charset.
            FileWriter fstream = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(fstream);

            out.write(scriptString);
            // Closing flushes the buffered writer, so SqlTool reads the complete script.
            out.close();
        }
        catch (Exception ex)
        {
            // Any failure while creating or writing the script ends the export here, before
            // SqlTool runs or a zip is opened. This path notifies and resets the cursor from the
            // running thread rather than posting a runnable.
            NotificationService.getInstance().showInfo(AppMessages.getMessage("finished"),
                    AppMessages.getMessage("export.dralevia.error.msg"), image);
            shell.setCursor(null);

            return;
        }

        // SqlTool, zipping and deletion each report one unit of work below.
        monitor.beginTask("Compressing data...", 4);
        try
        {
            String[] script = new String[3];

            // Set up the database url and file name of script file.
            script[0] = "--inlineRc";
            // Inline RC connecting as user sa to the file database data/dvodb in the workspace
            // with WINDOWS-1252 charset; shutdown=true closes the database when the last
            // connection ends.
            script[1] = "URL=" + "jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb"
                    + ";shutdown=true" + "," + "USER=" + "sa" + "," + "charset=WINDOWS-1252" + "," + "password=";
            // Same path the script was written to above.
            script[2] = FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ExportScript" + ".sql";

            // objectMain signals failure by throwing SqlToolException, which the first catch below
            // handles.
            SqlTool.objectMain(script);
            monitor.worked(1);

            // Compress the exported DSV files.
            ZipOutputStream zOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputPath)));

            // Names are relative to the temp folder and match the paths the script wrote; this one
            // list drives both zipping and deletion.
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

            // The stream returned by addFilesToZip is the one flushed and closed; closing writes
            // the zip's central directory, without which the archive cannot be read.
            zOut = handler.addFilesToZip(zOut, handler.exportFileNames);

            zOut.flush();
            zOut.close();
            monitor.worked(1);

            // Delete the temp dsv files after finished compressing.
            for (String filename : handler.exportFileNames)
            {
                // Deletion runs only after a successful zip, since each catch returns first; the
                // result of delete is ignored, so a file that cannot be removed stays in the temp
                // folder.
                File cleanFile = new File(FileLocations.TEMP_FOLDER_PATH + filename);
                cleanFile.delete();
            }
            monitor.worked(1);
            monitor.done();
            // Queued on the display's UI thread ahead of ClearCursorRunnable, so the success
            // notice runs before the cursor is cleared.
            Display.getDefault().asyncExec(new ExportSuccessNotifier(this, image));
        }
        catch (final SqlTool.SqlToolException ex)
        {

            // Each failure posts its own notifier and returns, skipping temp-file deletion and
            // ClearCursorRunnable; the notifier resets the cursor itself.
            Display.getDefault().asyncExec(new ExportSqlErrorNotifier(this, image, shell, ex));

            return;
        }
        catch (final FileNotFoundException ex)
        {

            // Caught before IOException because it is a subclass of it; FileOutputStream raises it
            // when outputPath cannot be opened for writing.
            Display.getDefault().asyncExec(new ExportFileNotFoundNotifier(this, image, shell, ex));
            return;
        }
        catch (final IOException ex)
        {
            // Any other I/O failure, such as from flushing or closing the zip stream.
            Display.getDefault().asyncExec(new ExportFailedRunnable(this, image, ex, shell));

            return;
        }
        // Reached only when the whole export succeeded.
        Display.getDefault().asyncExec(new ClearCursorRunnable(this, shell));

    }
}
