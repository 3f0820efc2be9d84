/*
 * Accepts file names that start with the case-sensitive prefix "dvodb"; null names are rejected.
 */
package com.taldelin.dralevia.ui.application;

import java.io.File;
import java.io.FilenameFilter;

class DbFileFilter implements FilenameFilter {

    private ApplicationWorkbenchAdvisor advisor;

    DbFileFilter(final ApplicationWorkbenchAdvisor advisor) {
        this.advisor = advisor;

    }

    public boolean accept(File dir, String name) {
        // Prefix test only: "dvodb.data" and "dvodb2" pass, "DVODB.data" does not.
        if (name != null && name.startsWith("dvodb")) {

            return true;
        }
        else {
            return false;
        }
    }
}
