/*
 * Returns the private sashes list of a SashForm by reflection, or null when the runtime class
 * itself declares no such field or access is refused.
 */
package com.taldelin.dralevia.ui;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Sash;

public class SashFormHelper {

	public static ArrayList<Sash> getSashes(SashForm sf) {
	    Field[] fields = sf.getClass().getDeclaredFields();
	    for (int i = 0; i < fields.length; i++) {
	        if ("sashes".equals(fields[i].getName())) {
	            try {
	                fields[i].setAccessible(true);
	                return (ArrayList<Sash>) fields[i].get(sf);
	            } catch (IllegalAccessException iae) {
	            }
	        }
	    }
	    return null;
	}
}
