package com.taldelin.dralevia.core.service.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.taldelin.dralevia.core.service.PreferencesService;

/**
 * {@link PreferencesService}: settings kept with the data of the workspace (APP_VALUE rows named
 * "pref.<key>"). Values set are kept until {@link #storePreferences()} writes them.
 */
public class PreferencesServiceImpl implements PreferencesService {

    private static final String PREFIX = "pref.";

    private final Map<String, String> pending = new LinkedHashMap<String, String>();

    public synchronized boolean getBoolean(String key, Boolean defaultValue) {
        // Values set but not yet stored win over the stored row, so a get after setValue sees the
        // new value before storePreferences runs.
        String value = pending.containsKey(key) ? pending.get(key) : AppValues.get(PREFIX + key);
        if (value == null) {
            // A missing value with a null default reads as false.
            return defaultValue != null && defaultValue.booleanValue();
        }
        return Boolean.parseBoolean(value.trim());
    }

    public synchronized void setValue(String key, boolean value) {
        pending.put(key, Boolean.toString(value));
    }

    public synchronized void storePreferences() {
        for (Map.Entry<String, String> e : pending.entrySet()) {
            AppValues.set(PREFIX + e.getKey(), e.getValue());
        }
        // Cleared only after every set has run; if a set throws, the remaining values stay
        // pending.
        pending.clear();
    }
}
