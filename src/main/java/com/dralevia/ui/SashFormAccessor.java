package com.dralevia.ui;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Sash;

/**
 * Accessor to SashForm variables.
 * 
 */
public class SashFormAccessor {

	/**
	 * Get List of Sashes from the passed in SashForm.
	 * 
	 * @param theForm
	 *            SashForm
	 * @return ArrayList of Sashes
	 */
	public static ArrayList<Sash> getSashes(SashForm theForm) {
		
		// getDeclaredFields covers only the runtime class itself. If theForm is a subclass of
		// SashForm, the "sashes" field is not found and the method returns null.
		Field[] declaredField = theForm.getClass().getDeclaredFields();

		for (int i = 0; i < declaredField.length; i++) {
			if ("sashes".equals(declaredField[i].getName())) {
				try {
					declaredField[i].setAccessible(true);
					return (ArrayList) declaredField[i].get(theForm);
				} catch (IllegalAccessException e) {
					// ignore
				}
			}
		}
		// Returns null when the field is missing or cannot be read, so callers must check for
		// null.
		return null;
	}
}
