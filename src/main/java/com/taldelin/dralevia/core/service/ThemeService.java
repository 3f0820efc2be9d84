package com.taldelin.dralevia.core.service;

import java.util.List;
import java.util.Map;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;

/**
 * Themes (THEMES: id, display name, THEME_TYPE = the TYPE_INFO id it was made for) with their files
 * (THEMES_FILES), the theme of each cookbook, chapter and recipe (DESCRIPTOR.THEME_ID), and the
 * temp_theme / temp_themes_files tables of an archive import. Maps carry the column names as keys.
 */
public interface ThemeService {

    /**
     * Adds the theme to the temp_theme table of an archive import, not to THEMES.
     */
    void addTempTheme(Theme theme);

    Long addTheme(Theme theme, SyncOption syncOption);

    void clearDefaultTheme();

    /** Copies the files of {@code source} that {@code target} lacks into {@code target}. */
    void copyTheme(Theme target, Theme source);

    int createTheme(Map<String, ?> themeRecord);

    ThemeFile createThemeFile(Map<String, ?> themeFileRecord);

    void deleteTheme(Theme theme, SyncOption syncOption);

    void deleteThemeByDisplayName(String displayName);

    void deleteThemeFiles(long themeId);

    Theme findDefaultTheme();

    Theme findTempChapterTheme(Long id);

    Theme findTempCookbookTheme(Long id);

    Theme findTempRecipeTheme(Long id);

    /** The themes of an exported theme archive (temp_themes_export rows, column names as keys). */
    @SuppressWarnings("rawtypes")
    List<Map> getAllExportThemes();

    /** The files of an exported theme (temp_themes_files_export rows). */
    List<ThemeFile> getAllExportedThemeFiles(long themeId);

    List<Theme> getAllTempThemes();

    /** THEME_ID, DISPLAY_NAME and THEME_TYPE of each stored theme. */
    @SuppressWarnings("rawtypes")
    List<Map> getAllThemeNames();

    List<Theme> getAllThemes();

    List<Theme> getAllVisibleThemes();

    /**
     * Looks in temp_theme; the map has column names as keys, and type is a TYPE_INFO id
     * (THEME_TYPE).
     */
    Map<String, Object> getTempThemeByDisplayNameAndType(String displayName, long type);

    List<ThemeFile> getTempThemeFiles(long themeId);

    /**
     * The same lookup on THEMES; display name and type together pick one theme.
     */
    Map<String, Object> getThemeByDisplayNameAndType(String displayName, long type);

    Theme getThemeById(Long id);

    Theme getThemeByName(String displayName);

    ThemeFile getThemeFile(long themeId, String fileName);

    List<ThemeFile> getThemeFiles(long themeId);

    Theme getThemeForDescriptor(Long descriptorId);

    /**
     * The theme of an imported cookbook, chapter or recipe from the temp tables, with column names
     * as keys.
     */
    Map<String, Object> getThemeForTempCookbook(Long id);

    Map<String, Object> getThemeForTempFolder(Long id);

    Map<String, Object> getThemeForTempRecipe(Long id);

    void setDefaultTheme(Long themeId);

    void setVisible(Theme theme, SyncOption syncOption);

    /**
     * Sets DESCRIPTOR.THEME_ID of the descriptor.
     */
    void updateDescriptorTheme(Long themeId, Descriptor descriptor, SyncOption syncOption);

    void updateTheme(Theme theme, SyncOption syncOption);

    /** Gives the descriptor the theme. */
    void updateTheme(Long themeId, Long descriptorId);
}
