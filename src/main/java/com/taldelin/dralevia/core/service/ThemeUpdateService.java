package com.taldelin.dralevia.core.service;

import com.taldelin.dralevia.core.model.SyncOption;

/**
 * Refreshes a stored theme from the theme files installed with the program (the themes bundle):
 * the files of the installed theme folder of that name replace the stored ones.
 */
public interface ThemeUpdateService {

    boolean updatePreview(String themeName, boolean force);

    /**
     * The files of the installed theme folder named themeName replace the stored theme's files.
     */
    boolean updateTheme(String themeName, String sourceFolder, boolean force, SyncOption syncOption);
}
