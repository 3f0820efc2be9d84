package com.taldelin.dralevia.ui.editors;

import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;
import org.eclipse.ui.model.ContributionComparator;
import org.eclipse.ui.model.IComparableContribution;

/**
 * Comparator for Preferences
 */
public class PreferencesComparator extends ContributionComparator {

    /**
     * Getter for the category of the preference based on its ID
     */
    @Override
    public int category(IComparableContribution o) {
        // Only workbench preference nodes with the listed ids get a fixed category; others keep
        // the default ordering.
        if (o instanceof WorkbenchPreferenceNode) {
        	String id = ((WorkbenchPreferenceNode) o).getId();
            
            // assign categories so the pages are displayed in the desired order within the preferences
        	if ("com.taldelin.dralevia.ui.page".equals(id)) {
        		return 1;
            }
            else if ("com.taldelin.dralevia.ui.pinterest.page".equals(id)) {
                return 2;
            }
            else if ("com.taldelin.dralevia.ui.dralevia.recipe.feed.page".equals(id)) {
                return 3;
            }
            else {
                return super.category(o);
            }
        }
        else {
            return super.category(o);
        }
    }
}// end class PreferencesComparator
