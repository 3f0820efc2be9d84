package com.dralevia.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/*
 * Resets the given preference values back to an empty value
 */
public class PreferenceReset {

	/**
	 * Writes empty strings under the two given keys rather than removing them, so later reads see
	 * "" and not a default.
	 */
	public static void clearPreferenceValues(String FB_ACCESS_TOKEN, String FB_USERNAME){
				
		IPreferenceStore pStore = PlatformUI.getPreferenceStore();
		
		pStore.putValue(FB_ACCESS_TOKEN, "");
		pStore.putValue(FB_USERNAME, "");
	}
}
