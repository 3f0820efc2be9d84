/*
 * Registers default values for two keys in the workbench preference store.
 */
package com.taldelin.dralevia.ui.pref;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

public class DraleviaPreferenceInitializer extends AbstractPreferenceInitializer {

	public DraleviaPreferenceInitializer() {
		super();
	}
	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// setDefault only supplies the value returned when a key has no explicit setting. Values
		// the user has already stored are left untouched.
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		
		store.setDefault("delivery_service",
				"disable");
		
		store.setDefault("print_option",
				"print_alert");
	
	}

}
