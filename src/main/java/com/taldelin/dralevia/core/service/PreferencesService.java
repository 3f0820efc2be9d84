package com.taldelin.dralevia.core.service;

/** Settings kept with the workspace data (not the workbench preference store). */
public interface PreferencesService {

    boolean getBoolean(String key, Boolean defaultValue);

    void setValue(String key, boolean value);

    void storePreferences();
}
