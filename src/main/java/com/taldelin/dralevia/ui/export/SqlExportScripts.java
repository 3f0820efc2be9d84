/*
 * Builds and runs SQL scripts for the export tables in the PUBLIC schema. Each create...Script
 * method pairs a statement pattern from the caller with a fixed quoted table name and hands both
 * to buildInsertSql. That method puts a DROP TABLE ... IF EXISTS first and fills the pattern's {0}
 * with an INTO clause for the table. The cookbook, chapter and recipe variants emit two such
 * parts, with the description table first. The replace-script methods load a SQL file shipped in
 * the UI bundle and, like dropAllTables, pass the whole text to the export service's
 * executeScript.
 */
package com.taldelin.dralevia.ui.export;

import com.taldelin.dralevia.core.service.ExportService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class SqlExportScripts {

    /**
     * List of qualified SQL table names.<br>
     * The table names should be in following format {SCHEMA}.{TABLE NAME}
     */
    private static List<String> tableNames = new ArrayList<String>();

    /**
     * Maps each qualified table name, spelled exactly as in tableNames, to the column names listed
     * for it. It is filled once in the static block below.
     */
    private static Map<String, List<String>> columnsByTable = new HashMap<String, List<String>>();
    static {
        // The order here is the order in which dropAllTables emits its DROP statements: each
        // description table comes before the table it describes, and units come last.
        tableNames.add("\"PUBLIC\".\"EX_COOKBOOK_DESC\"");
        tableNames.add("\"PUBLIC\".\"EX_COOKBOOK\"");
        tableNames.add("\"PUBLIC\".\"EX_CHAPTER_DESC\"");
        tableNames.add("\"PUBLIC\".\"EX_CHAPTER\"");
        tableNames.add("\"PUBLIC\".\"EX_RECIPE_DESC\"");
        tableNames.add("\"PUBLIC\".\"EX_RECIPE\"");
        tableNames.add("\"PUBLIC\".\"EX_INGREDIENTS\"");
        tableNames.add("\"PUBLIC\".\"EX_FOODS\"");
        tableNames.add("\"PUBLIC\".\"EX_BRANDS\"");
        tableNames.add("\"PUBLIC\".\"EX_NUTRIENTS\"");
        tableNames.add("\"PUBLIC\".\"EX_GROUPS\"");
        tableNames.add("\"PUBLIC\".\"EX_UNIT_EQUIVALENTS\"");
        tableNames.add("\"PUBLIC\".\"EX_UNIT\"");

        // Each call to descriptionColumns builds a new TITLE/DESCRIPTION list, so the four tables
        // that use it hold separate list instances. Changing one entry's list does not affect the
        // others.
        columnsByTable.put("\"PUBLIC\".\"EX_COOKBOOK_DESC\"", descriptionColumns());

        List<String> cookbookColumns = new ArrayList<String>();
        cookbookColumns.add("PUBLISHER");
        columnsByTable.put("\"PUBLIC\".\"EX_COOKBOOK\"", cookbookColumns);

        columnsByTable.put("\"PUBLIC\".\"EX_CHAPTER_DESC\"", descriptionColumns());
        columnsByTable.put("\"PUBLIC\".\"EX_CHAPTER\"", descriptionColumns());
        columnsByTable.put("\"PUBLIC\".\"EX_RECIPE_DESC\"", descriptionColumns());

        List<String> recipeColumns = new ArrayList<String>();
        recipeColumns.add("INSTRUCTIONS");
        recipeColumns.add("YIELD");
        recipeColumns.add("COOKTIME_STRING");
        recipeColumns.add("PREPTIME_STRING");
        columnsByTable.put("\"PUBLIC\".\"EX_RECIPE\"", recipeColumns);

        List<String> ingredientColmns = new ArrayList<String>();
        ingredientColmns.add("AMT_QTY_STRING");
        ingredientColmns.add("PRE_QUALIFIER");
        ingredientColmns.add("POST_QUALIFIER");
        columnsByTable.put("\"PUBLIC\".\"EX_INGREDIENTS\"", ingredientColmns);

        List<String> foodColmns = new ArrayList<String>();
        foodColmns.add("NAME");
        foodColmns.add("PLURAL_NAME");
        columnsByTable.put("\"PUBLIC\".\"EX_FOODS\"", foodColmns);

        List<String> brandColmns = new ArrayList<String>();
        brandColmns.add("NAME");
        brandColmns.add("PRICE_CURRENCY");
        brandColmns.add("PACKAGE_QTY_STRING");
        brandColmns.add("SERVING_QTY_STRING");
        brandColmns.add("SERVING_PER_CONTAINER");
        brandColmns.add("UPC");
        columnsByTable.put("\"PUBLIC\".\"EX_BRANDS\"", brandColmns);

        List<String> nutrientsColmns = new ArrayList<String>();
        nutrientsColmns.add("QUANITY_STRING");
        columnsByTable.put("\"PUBLIC\".\"EX_NUTRIENTS\"", nutrientsColmns);

        List<String> groupColmns = new ArrayList<String>();
        groupColmns.add("NAME");
        columnsByTable.put("\"PUBLIC\".\"EX_GROUPS\"", groupColmns);

        List<String> unit_equivalentColmns = new ArrayList<String>();
        unit_equivalentColmns.add("VOLUME_QTY_STRING");
        unit_equivalentColmns.add("WEIGHT_QTY_STRING");
        columnsByTable.put("\"PUBLIC\".\"EX_UNIT_EQUIVALENTS\"", unit_equivalentColmns);

        List<String> unitColmns = new ArrayList<String>();
        unitColmns.add("CONVERSION_QTY_STRING");
        unitColmns.add("NAME");
        unitColmns.add("PLURAL_NAME");
        unitColmns.add("ABBREVIATION");
        columnsByTable.put("\"PUBLIC\".\"EX_UNIT\"", unitColmns);

    };

    /**
     * Returns two drop-and-insert parts for the cookbook description table and the cookbook table,
     * in that order, separated by an extra newline. Both arguments must be patterns that
     * buildInsertSql accepts.
     */
    public static String createCookbookScript(String cookbook_desc, String cookbook) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildInsertSql(cookbook_desc, "\"PUBLIC\".\"EX_COOKBOOK_DESC\""));
        sb.append("\n");
        sb.append(buildInsertSql(cookbook, "\"PUBLIC\".\"EX_COOKBOOK\""));
        return sb.toString();
    }

    /**
     * Same two-part layout as the cookbook script, for the chapter description and chapter tables.
     */
    public static String createChapterScript(String chapter_desc, String chapter) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildInsertSql(chapter_desc, "\"PUBLIC\".\"EX_CHAPTER_DESC\""));
        sb.append("\n");
        sb.append(buildInsertSql(chapter, "\"PUBLIC\".\"EX_CHAPTER\""));
        return sb.toString();
    }

    /**
     * Same two-part layout, for the recipe description and recipe tables.
     */
    public static String createRecipeScript(String recipe_desc, String recipe) {
        StringBuffer sb = new StringBuffer();
        sb.append(buildInsertSql(recipe_desc, "\"PUBLIC\".\"EX_RECIPE_DESC\""));
        sb.append("\n");
        sb.append(buildInsertSql(recipe, "\"PUBLIC\".\"EX_RECIPE\""));
        return sb.toString();
    }

    /**
     * The single-table variants below each return exactly one drop-and-insert part for their
     * table.
     */
    public static String createIngredientsScript(String ingredients) {
        return buildInsertSql(ingredients, "\"PUBLIC\".\"EX_INGREDIENTS\"");
    }

    public static String createFoodsScript(String foods) {
        return buildInsertSql(foods, "\"PUBLIC\".\"EX_FOODS\"");
    }

    public static String createBrandsScript(String brands) {
        return buildInsertSql(brands, "\"PUBLIC\".\"EX_BRANDS\"");
    }

    public static String createNutrientsScript(String nutrients) {
        return buildInsertSql(nutrients, "\"PUBLIC\".\"EX_NUTRIENTS\"");
    }

    public static String createGroupsScript(String groups) {
        return buildInsertSql(groups, "\"PUBLIC\".\"EX_GROUPS\"");
    }

    public static String createUnitEquivalentsScript(String unitEquivalents) {
        return buildInsertSql(unitEquivalents, "\"PUBLIC\".\"EX_UNIT_EQUIVALENTS\"");
    }

    public static String createUnitsScript(String units) {
        return buildInsertSql(units, "\"PUBLIC\".\"EX_UNIT\"");
    }

    /**
     * Treats insertSqlScript as a MessageFormat pattern whose {0} becomes " into " plus the table
     * name. Any single quote or brace in the script is therefore read as MessageFormat syntax
     * rather than copied literally. For example, the pattern "SELECT *{0} FROM T" with the foods
     * table gives the drop line, a blank line, then SELECT * into "PUBLIC"."EX_FOODS" FROM T
     * followed by a semicolon and newline.
     */
    private static String buildInsertSql(String insertSqlScript, String tableName) {
        StringBuffer insertScriptPart = new StringBuffer();
        // The table is dropped before it is filled, so running the result again replaces earlier
        // contents instead of failing because the table already exists.
        insertScriptPart.append(MessageFormat.format("DROP TABLE {0} IF EXISTS; \n", tableName));
        insertScriptPart.append("\n");
        insertScriptPart.append(MessageFormat.format(insertSqlScript,
                MessageFormat.format(" into {0}", tableName)));
        // The caller's pattern is expected to have no trailing semicolon, since one is always
        // added here.
        insertScriptPart.append(";");
        insertScriptPart.append("\n");
        return insertScriptPart.toString();
    }

    /**
     * FileLocator.toFileURL turns the bundle entry into a file-system URL, extracting it if
     * needed, so that commons-io can read it as a File. The whole file then goes to executeScript
     * in a single call.
     */
    public static void executeExportReplaceScript() throws IOException {
        Bundle coreBundle = Platform.getBundle("com.taldelin.dralevia.ui");
        URL logoIconUrl = coreBundle.getEntry("resources/files/dralevia_export_replace.sql");
        String absolutPath = FileLocator.toFileURL(logoIconUrl).getPath();

        File sqlFile = new File(absolutPath);
        ExportService exportService = ServiceFactory.getInstance().getExportService();
        String script = FileUtils.readFileToString(sqlFile);
        exportService.executeScript(script);
    }

    /**
     * Same steps as executeExportReplaceScript but with the import replace file. IOException from
     * locating or reading the file reaches the caller.
     */
    public static void executeImportReplaceScript() throws IOException {
        Bundle coreBundle = Platform.getBundle("com.taldelin.dralevia.ui");
        URL logoIconUrl = coreBundle.getEntry("resources/files/dralevia_import_replace.sql");
        String absolutPath = FileLocator.toFileURL(logoIconUrl).getPath();

        File sqlFile = new File(absolutPath);
        ExportService exportService = ServiceFactory.getInstance().getExportService();
        String script = FileUtils.readFileToString(sqlFile);
        exportService.executeScript(script);
    }

    /**
     * Returns a new mutable list on every call; the static block relies on this so that no two map
     * entries share a list.
     */
    private static List<String> descriptionColumns() {
        List<String> descriptionColmns = new ArrayList<String>();
        descriptionColmns.add("TITLE");
        descriptionColmns.add("DESCRIPTION");
        return descriptionColmns;
    }

    /**
     * The table name goes in as a format argument, not as part of the pattern, so quotes in
     * qualified names such as "PUBLIC"."EX_UNIT" pass through unchanged.
     */
    public static String selectAllSql(String tableName) {
        return MessageFormat.format("select * from {0}", tableName);
    }

    /**
     * Drops all the export tables.
     */
    public static void dropAllTables() {
        // Builds one script that has a DROP ... IF EXISTS for every name in tableNames, in list
        // order, then a single COMMIT. Tables that are already absent do not stop the script.
        StringBuffer sb = new StringBuffer();
        for (String tableName : tableNames) {
            sb.append(MessageFormat.format("DROP TABLE {0} IF EXISTS; \n", tableName));
        }
        sb.append("COMMIT;");
        ExportService exportService = ServiceFactory.getInstance().getExportService();
        exportService.executeScript(sb.toString());
    }
}
