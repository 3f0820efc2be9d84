/*
 * Stores user themes as rows of THEMES with their files in THEMES_FILES, and keeps a mirror row in
 * THEME in step on add, rename and delete. The default theme id and the per-theme hidden flags
 * live in application values rather than in the tables. Reads map rows with the row mappers, and
 * then complete() loads each theme's files, visibility and default flag, so callers get fully
 * loaded themes. A second group of methods reads the temporary tables of an archive import or
 * export; each checks first that its table exists and returns an empty list or null when it does
 * not. Writes replace a theme's stored files as a whole and then store its flags.
 */
package com.taldelin.dralevia.core.service.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.ThemeSource;
import com.taldelin.dralevia.core.service.ThemeService;

/**
 * {@link ThemeService} on THEMES and THEMES_FILES. Which theme is the default and which themes are
 * hidden is kept in APP_VALUE ("theme.default", "theme.hidden.<id>").
 */
public class ThemeServiceImpl extends JdbcSupport implements ThemeService {

    /**
     * Holds the id of the default theme as text. A stored 0 is read as no default.
     */
    private static final String DEFAULT = "theme.default";
    /**
     * The prefix is followed by the theme id: for example "theme.hidden.7" holding "true" marks
     * theme 7 as hidden.
     */
    private static final String HIDDEN = "theme.hidden.";

    /**
     * Maps a row to a Theme with only its id and name; files, visibility and the default flag are
     * filled in later by complete(). Temp tables whose id column is ID are read through this
     * mapper after aliasing that column to THEME_ID.
     */
    private static final RowMapper<Theme> THEME = new RowMapper<Theme>() {
        public Theme map(ResultSet rs) throws SQLException {
            Theme t = new Theme();
            t.setId(getLong(rs, "THEME_ID"));
            t.setDisplayName(rs.getString("DISPLAY_NAME"));
            t.setThemeSource(ThemeSource.USER);
            return t;
        }
    };

    private static final RowMapper<ThemeFile> FILE = new RowMapper<ThemeFile>() {
        public ThemeFile map(ResultSet rs) throws SQLException {
            ThemeFile f = new ThemeFile();
            f.setThemeId(getLong(rs, "THEME_ID"));
            f.setContentType(rs.getString("CONTENT_TYPE"));
            f.setFileName(rs.getString("FILE_NAME"));
            f.setTextContent(rs.getString("TEXT_CONTENT"));
            f.setBinaryContent(rs.getBytes("BINARY_CONTENT"));
            // A file counts as binary only when it has bytes and no text. A row with neither is
            // treated as text.
            f.setBinary(f.getTextContent() == null && f.getBinaryContent() != null);
            f.setThemeSource(ThemeSource.USER);
            return f;
        }
    };

    /** Reads a row of a temp or export file table (TEXT_CONTENT only; binaries are unpacked files). */
    private static final RowMapper<ThemeFile> TEXT_FILE = new RowMapper<ThemeFile>() {
        public ThemeFile map(ResultSet rs) throws SQLException {
            ThemeFile f = new ThemeFile();
            f.setThemeId(getLong(rs, "THEME_ID"));
            f.setContentType(rs.getString("CONTENT_TYPE"));
            f.setFileName(rs.getString("FILE_NAME"));
            f.setTextContent(rs.getString("TEXT_CONTENT"));
            // BINARY_CONTENT is never read here, so every row without text is flagged binary but
            // carries no bytes.
            f.setBinary(f.getTextContent() == null);
            f.setThemeSource(ThemeSource.USER);
            return f;
        }
    };

    /** Sets files, visibility and the default flag of themes read by {@link #THEME}. */
    private List<Theme> complete(List<Theme> themes) {
        // The default id is read once for the whole batch, not once per theme.
        long defaultId = AppValues.getLong(DEFAULT);
        for (Theme t : themes) {
            // Costs one extra query per theme to load its files.
            t.setThemeFiles(getThemeFiles(t.getId().longValue()));
            // Any stored value other than "true", or no value, leaves the theme visible.
            t.setVisible(!"true".equals(AppValues.get(HIDDEN + t.getId())));
            t.setDefaultTheme(t.getId().longValue() == defaultId);
        }
        return themes;
    }

    private Theme first(List<Theme> themes) {
        // Only the first row is completed, so when several themes match (for example by name) the
        // others are never loaded. An empty list gives null.
        return themes.isEmpty() ? null : complete(themes.subList(0, 1)).get(0);
    }

    public void addTempTheme(Theme theme) {
        // The table is created on first use. Its THEME_TYPE column is left null by the insert
        // below.
        if (!tableExists("temp_themes")) {
            executeScript("CREATE TABLE temp_themes (THEME_ID INTEGER, DISPLAY_NAME VARCHAR(255), THEME_TYPE INTEGER)");
        }
        update("INSERT INTO temp_themes (THEME_ID, DISPLAY_NAME) VALUES (?, ?)", theme.getId(), theme.getDisplayName());
    }

    public Long addTheme(Theme theme, SyncOption syncOption) {
        // The generated THEME_ID is written back to the theme before storeFiles and storeFlags
        // run, because both key on it.
        Long id = insert("INSERT INTO THEMES (DISPLAY_NAME) VALUES (?)", theme.getDisplayName());
        theme.setId(id);
        // THEME mirrors THEMES for the theme export and import scripts, which read THEME
        update("INSERT INTO THEME (ID, DISPLAY_NAME) VALUES (?, ?)", id, theme.getDisplayName());
        storeFiles(theme);
        storeFlags(theme);
        return id;
    }

    private static void storeFiles(Theme theme) {
        // A null file list leaves the stored files alone, whereas an empty list deletes them all.
        if (theme.getThemeFiles() == null) {
            return;
        }
        // The old rows are deleted first so that storing again does not duplicate them.
        update("DELETE FROM THEMES_FILES WHERE THEME_ID = ?", theme.getId());
        for (ThemeFile f : theme.getThemeFiles()) {
            // Each file is bound to this theme's id, overwriting whatever id it had before.
            f.setThemeId(theme.getId());
            insertFile(f);
        }
    }

    private static void insertFile(ThemeFile f) {
        // Exactly one content column is filled and the other gets NULL. For example, a file
        // flagged binary that has both text and bytes is stored with its bytes only.
        boolean binary = f.isBinary() || (f.getTextContent() == null && f.getBinaryContent() != null);
        update("INSERT INTO THEMES_FILES (THEME_ID, CONTENT_TYPE, FILE_NAME, TEXT_CONTENT, BINARY_CONTENT) VALUES (?, ?, ?, ?, ?)",
                f.getThemeId(), f.getContentType(), f.getFileName(), binary ? null : f.getTextContent(),
                binary ? f.getBinaryContent() : null);
    }

    private static void storeFlags(Theme theme) {
        // A visible theme gets null under its hidden key and a hidden one gets "true". The default
        // key is only ever set here, never cleared.
        AppValues.set(HIDDEN + theme.getId(), theme.isVisible() ? null : "true");
        // callers build themes as non-default; the default changes only through setDefaultTheme/clearDefaultTheme
        if (theme.isDefaultTheme()) {
            AppValues.set(DEFAULT, theme.getId().toString());
        }
    }

    public void clearDefaultTheme() {
        AppValues.set(DEFAULT, null);
    }

    public void copyTheme(Theme target, Theme source) {
        // Merges the source's files into the target. Source files that the target already finds
        // under the same name are skipped, so the target's own files win.
        if (target == null || source == null || source.getThemeFiles() == null) {
            return;
        }
        List<ThemeFile> files = target.getThemeFiles() == null ? new ArrayList<ThemeFile>()
                : new ArrayList<ThemeFile>(target.getThemeFiles());
        for (ThemeFile f : source.getThemeFiles()) {
            if (target.getThemeFile(f.getFileName()) == null) {
                ThemeFile c = new ThemeFile();
                c.setContentType(f.getContentType());
                c.setFileName(f.getFileName());
                c.setTextContent(f.getTextContent());
                c.setBinaryContent(f.getBinaryContent());
                c.setBinary(f.isBinary());
                c.setThemeSource(f.getThemeSource());
                files.add(c);
                // A target without an id is changed only in memory; for a target with an id, each
                // copy is inserted right away.
                if (target.getId() != null) {
                    c.setThemeId(target.getId());
                    insertFile(c);
                }
            }
        }
        // The target gets a new list, and the list it held before is not modified.
        target.setThemeFiles(files);
    }

    public int createTheme(Map<String, ?> themeRecord) {
        // The record values are converted loosely: the type goes through toLong and the name
        // through toString. The generated id is narrowed to int.
        Long type = toLong(themeRecord.get("THEME_TYPE"));
        Object name = themeRecord.get("DISPLAY_NAME");
        return insert("INSERT INTO THEMES (DISPLAY_NAME, THEME_TYPE) VALUES (?, ?)", name == null ? null : name.toString(),
                type).intValue();
    }

    public ThemeFile createThemeFile(Map<String, ?> record) {
        ThemeFile f = new ThemeFile();
        f.setThemeId(toLong(record.get("THEME_ID")));
        f.setContentType(record.get("CONTENT_TYPE") == null ? null : record.get("CONTENT_TYPE").toString());
        f.setFileName(record.get("FILE_NAME") == null ? null : record.get("FILE_NAME").toString());
        Object text = record.get("TEXT_CONTENT");
        Object binary = record.get("BINARY_CONTENT");
        f.setTextContent(text == null ? null : text.toString());
        // Only a byte[] value is kept as content. Any other non-null value is dropped, yet it
        // still marks the file binary when there is no text.
        f.setBinaryContent(binary instanceof byte[] ? (byte[]) binary : null);
        f.setBinary(text == null && binary != null);
        // The file is inserted at once under the THEME_ID from the record.
        insertFile(f);
        return f;
    }

    public void deleteTheme(Theme theme, SyncOption syncOption) {
        if (theme != null && theme.getId() != null) {
            // The THEME mirror row goes at the same time, so the two tables stay in step.
            update("DELETE FROM THEMES WHERE THEME_ID = ?", theme.getId());
            update("DELETE FROM THEME WHERE ID = ?", theme.getId());
            AppValues.set(HIDDEN + theme.getId(), null);
        }
    }

    public void deleteThemeByDisplayName(String displayName) {
        // Removes every theme with this exact name from both tables. Unlike getThemeByName, the
        // name is not trimmed.
        update("DELETE FROM THEMES WHERE DISPLAY_NAME = ?", displayName);
        update("DELETE FROM THEME WHERE DISPLAY_NAME = ?", displayName);
    }

    public void deleteThemeFiles(long themeId) {
        update("DELETE FROM THEMES_FILES WHERE THEME_ID = ?", Long.valueOf(themeId));
    }

    public Theme findDefaultTheme() {
        long id = AppValues.getLong(DEFAULT);
        // A default id whose theme no longer exists also ends in null, through getThemeById.
        return id == 0 ? null : getThemeById(Long.valueOf(id));
    }

    private Theme tempTheme(String descriptorTable, Long id) {
        Map<String, Object> row = tempThemeRow(descriptorTable, id);
        if (row == null) {
            return null;
        }
        Theme t = new Theme();
        // The id column is THEME_ID or ID depending on which temp table the row came from.
        t.setId(toLong(row.containsKey("THEME_ID") ? row.get("THEME_ID") : row.get("ID")));
        t.setDisplayName(row.get("DISPLAY_NAME") == null ? null : row.get("DISPLAY_NAME").toString());
        t.setThemeSource(ThemeSource.USER);
        // Temp themes are always visible and never marked default, and their files come from
        // temp_themes_files.
        t.setVisible(true);
        t.setThemeFiles(getTempThemeFiles(t.getId().longValue()));
        return t;
    }

    /** The temp theme row of a descriptor of an archive import, or null. */
    private static Map<String, Object> tempThemeRow(String descriptorTable, Long id) {
        // temp_themes is preferred when both temp tables exist.
        String themes = tableExists("temp_themes") ? "temp_themes" : tableExists("temp_theme") ? "temp_theme" : null;
        if (id == null || themes == null || !tableExists(descriptorTable)) {
            return null;
        }
        // temp_theme of a .dvo archive is a copy of THEME, whose id column is ID
        String idColumn = themes.equals("temp_theme") ? "ID" : "THEME_ID";
        // descriptorTable is always one of the three literal table names passed by the callers in
        // this class; only the id is bound. The join links the descriptor's THEME_ID to the
        // theme's id column.
        return queryOne("SELECT T.* FROM " + themes + " T, " + descriptorTable + " D WHERE D.ID = ? AND T." + idColumn
                + " = D.THEME_ID", MAP, id);
    }

    public Theme findTempChapterTheme(Long id) {
        return tempTheme("temp_chapter", id);
    }

    public Theme findTempCookbookTheme(Long id) {
        return tempTheme("temp_cookBook_desc", id);
    }

    public Theme findTempRecipeTheme(Long id) {
        return tempTheme("temp_recipe_desc", id);
    }

    @SuppressWarnings("rawtypes")
    public List<Map> getAllExportThemes() {
        List<Map> list = new ArrayList<Map>();
        if (tableExists("temp_themes_export")) {
            // Rows come back as raw maps in id order.
            list.addAll(query("SELECT * FROM temp_themes_export ORDER BY THEME_ID", MAP));
        }
        return list;
    }

    public List<ThemeFile> getAllExportedThemeFiles(long themeId) {
        if (!tableExists("temp_themes_files_export")) {
            return new ArrayList<ThemeFile>();
        }
        // Read with TEXT_FILE, so binary files appear flagged but without bytes.
        return query("SELECT * FROM temp_themes_files_export WHERE THEME_ID = ?", TEXT_FILE, Long.valueOf(themeId));
    }

    public List<Theme> getAllTempThemes() {
        String table = tableExists("temp_themes") ? "temp_themes" : tableExists("temp_theme") ? "temp_theme" : null;
        if (table == null) {
            return new ArrayList<Theme>();
        }
        // temp_theme, filled by the theme import script, is a copy of THEME, whose id column is ID
        List<Theme> themes = query(table.equals("temp_theme") ? "SELECT ID AS THEME_ID, DISPLAY_NAME FROM temp_theme ORDER BY ID"
                : "SELECT * FROM " + table + " ORDER BY THEME_ID", THEME);
        for (Theme t : themes) {
            t.setVisible(true);
            t.setThemeFiles(getTempThemeFiles(t.getId().longValue()));
        }
        return themes;
    }

    @SuppressWarnings("rawtypes")
    public List<Map> getAllThemeNames() {
        // Raw maps that include THEME_TYPE, which Theme objects do not carry.
        return new ArrayList<Map>(query("SELECT THEME_ID, DISPLAY_NAME, THEME_TYPE FROM THEMES ORDER BY DISPLAY_NAME", MAP));
    }

    public List<Theme> getAllThemes() {
        // Ordering by THEME_ID after the name keeps themes with the same name in a stable order.
        return complete(query("SELECT * FROM THEMES ORDER BY DISPLAY_NAME, THEME_ID", THEME));
    }

    public List<Theme> getAllVisibleThemes() {
        List<Theme> visible = new ArrayList<Theme>();
        // Filtering happens after the full load, so the files of hidden themes are read too.
        for (Theme t : getAllThemes()) {
            if (t.isVisible()) {
                visible.add(t);
            }
        }
        return visible;
    }

    public Map<String, Object> getTempThemeByDisplayNameAndType(String displayName, long type) {
        String table = tableExists("temp_themes") ? "temp_themes" : tableExists("temp_theme") ? "temp_theme" : null;
        if (table == null) {
            return null;
        }
        return queryOne("SELECT * FROM " + table + " WHERE DISPLAY_NAME = ? AND THEME_TYPE = ?", MAP, displayName,
                Long.valueOf(type));
    }

    public List<ThemeFile> getTempThemeFiles(long themeId) {
        if (!tableExists("temp_themes_files")) {
            return new ArrayList<ThemeFile>();
        }
        return query("SELECT * FROM temp_themes_files WHERE THEME_ID = ?", TEXT_FILE, Long.valueOf(themeId));
    }

    public Map<String, Object> getThemeByDisplayNameAndType(String displayName, long type) {
        // Exact name match; unlike getThemeByName, the name is not trimmed.
        return queryOne("SELECT * FROM THEMES WHERE DISPLAY_NAME = ? AND THEME_TYPE = ?", MAP, displayName, Long.valueOf(type));
    }

    public Theme getThemeById(Long id) {
        if (id == null) {
            return null;
        }
        return first(query("SELECT * FROM THEMES WHERE THEME_ID = ?", THEME, id));
    }

    public Theme getThemeByName(String displayName) {
        if (displayName == null) {
            return null;
        }
        // The name is trimmed, and among themes with that name the lowest THEME_TYPE wins, then
        // the lowest id. For example, two "Classic" rows with types 1 and 0 give the type 0 one.
        return first(query("SELECT * FROM THEMES WHERE DISPLAY_NAME = ? ORDER BY THEME_TYPE, THEME_ID", THEME,
                displayName.trim()));
    }

    public ThemeFile getThemeFile(long themeId, String fileName) {
        return queryOne("SELECT * FROM THEMES_FILES WHERE THEME_ID = ? AND FILE_NAME = ?", FILE, Long.valueOf(themeId),
                fileName);
    }

    public List<ThemeFile> getThemeFiles(long themeId) {
        return query("SELECT * FROM THEMES_FILES WHERE THEME_ID = ? ORDER BY FILE_NAME", FILE, Long.valueOf(themeId));
    }

    public Theme getThemeForDescriptor(Long descriptorId) {
        if (descriptorId == null) {
            return null;
        }
        // When the descriptor's THEME_ID is null or points to a missing theme, getThemeById yields
        // null.
        Theme theme = getThemeById(queryOne("SELECT THEME_ID FROM DESCRIPTOR WHERE ID = ?", LONG, descriptorId));
        // a descriptor made without a theme (a chapter named in the recipe editor, an imported one) shows in the default
        return theme != null ? theme : findDefaultTheme();
    }

    public Map<String, Object> getThemeForTempCookbook(Long id) {
        return tempThemeRow("temp_cookBook_desc", id);
    }

    public Map<String, Object> getThemeForTempFolder(Long id) {
        return tempThemeRow("temp_chapter", id);
    }

    public Map<String, Object> getThemeForTempRecipe(Long id) {
        return tempThemeRow("temp_recipe_desc", id);
    }

    public void setDefaultTheme(Long themeId) {
        // The id is not checked against THEMES.
        AppValues.set(DEFAULT, themeId == null ? null : themeId.toString());
    }

    public void setVisible(Theme theme, SyncOption syncOption) {
        if (theme != null && theme.getId() != null) {
            AppValues.set(HIDDEN + theme.getId(), theme.isVisible() ? null : "true");
        }
    }

    public void updateDescriptorTheme(Long themeId, Descriptor descriptor, SyncOption syncOption) {
        if (descriptor == null || descriptor.getId() == null) {
            return;
        }
        // The database is updated first and then the in-memory descriptor, so both agree. A null
        // themeId makes getThemeForDescriptor fall back to the default theme.
        update("UPDATE DESCRIPTOR SET THEME_ID = ? WHERE ID = ?", themeId, descriptor.getId());
        descriptor.setThemeId(themeId);
    }

    public void updateTheme(Theme theme, SyncOption syncOption) {
        // A theme without an id is inserted rather than updated.
        if (theme.getId() == null) {
            addTheme(theme, syncOption);
            return;
        }
        // Both tables are renamed together; the files are replaced only when the theme's list is
        // not null.
        update("UPDATE THEMES SET DISPLAY_NAME = ? WHERE THEME_ID = ?", theme.getDisplayName(), theme.getId());
        update("UPDATE THEME SET DISPLAY_NAME = ? WHERE ID = ?", theme.getDisplayName(), theme.getId());
        storeFiles(theme);
        storeFlags(theme);
    }

    public void updateTheme(Long themeId, Long descriptorId) {
        // Unlike updateDescriptorTheme, this has no null checks and updates no object in memory.
        update("UPDATE DESCRIPTOR SET THEME_ID = ? WHERE ID = ?", themeId, descriptorId);
    }
}
