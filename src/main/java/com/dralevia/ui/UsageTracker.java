/*
 * Counts feature usage in a tab-separated workspace file called "cusage", with one "name\tcount"
 * line per event and lines indexed by the event's enum ordinal. recordUsage does nothing when the
 * "debug" flag exists. It creates the file with every count at 0 when the file is missing,
 * rebuilds it when the file has too few lines, and then rewrites the file with one count
 * incremented. track, trackEvent and record all delegate to it.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class UsageTracker {
	
	public static void recordUsage(UsageEvent usageEvent) {
		if(FeatureUtil.flagExists("debug")) return;
		// The line order of the seeded text must match the UsageEvent declaration order, since the
		// ordinal alone picks the line.
		File usageFile = FileSupport.getWorkspaceFile("cusage");
		try {
			if(!usageFile.exists()) {
				usageFile.createNewFile();
				String text = "launch_dralevia\t0\nopen_a_recipe\t0\ncreate_a_recipe\t0\nsave_a_recipe\t0\ncapture_a_recipe\t0\nscan_a_recipe\t0\nprint_a_recipe\t0\nemail_a_recipe\t0\nmake_a_shopping_list\t0\ncreate_a_new_menu\t0\nchange_preferred_brand\t0\ncreate_a_brand\t0\nchange_themes\t0\nimport_a_dvo_file\t0\nexport_a_dvo_file\t0\nexport_to_html\t0\nexport_to_text\t0\nexport_to_word\t0\nsnag-it\t0\nsearch_the_internet_for_a_recipe\t0\nsearch_the_Cook'n_database\t0\nclick_sync_button\t0\nadjust_a_recipe's_serving_size\t0";
				FileUtils.write(usageFile, text);
			}
			
			int usageIndex = usageEvent.ordinal();
			String[] existingLines = FileUtils.readLines(usageFile).toArray(new String[0]);
			// A file shorter than the ordinal is overwritten with the seed text, which resets
			// every existing count to 0.
			if(usageIndex >= existingLines.length) {
				//If the line for this event isn't found we recreate the file
				String text = "launch_dralevia\t0\nopen_a_recipe\t0\ncreate_a_recipe\t0\nsave_a_recipe\t0\ncapture_a_recipe\t0\nscan_a_recipe\t0\nprint_a_recipe\t0\nemail_a_recipe\t0\nmake_a_shopping_list\t0\ncreate_a_new_menu\t0\nchange_preferred_brand\t0\ncreate_a_brand\t0\nchange_themes\t0\nimport_a_dvo_file\t0\nexport_a_dvo_file\t0\nexport_to_html\t0\nexport_to_text\t0\nexport_to_word\t0\nsnag-it\t0\nsearch_the_internet_for_a_recipe\t0\nsearch_the_Cook'n_database\t0\nclick_sync_button\t0\nadjust_a_recipe's_serving_size\t0";
				FileUtils.write(usageFile, text);
			} 
			
			String[] currentLines = FileUtils.readLines(usageFile).toArray(new String[0]);
			if(usageIndex > currentLines.length) return;
			String currentLine = currentLines[usageIndex];
			// A line is used only when it splits into exactly two tab-separated parts; otherwise
			// nothing is recorded.
			String[] parts = currentLine.split("[\t]");
			if(parts.length != 2) return;
			// For example, "open_a_recipe\t4" becomes "open_a_recipe\t5"; a count that is not a
			// number throws NumberFormatException, which the IOException catch below does not
			// handle.
			int usageCount = Integer.parseInt(parts[1]);
			usageCount++;
			currentLines[usageIndex] = parts[0]+"\t"+usageCount;
			// Rewrites the whole file each time, with the platform line separator between lines.
			FileUtils.writeLines(usageFile, Arrays.asList(currentLines));
			
			
		} catch(IOException _e) {
			_e.printStackTrace();
		}
	}

	/** Counts one occurrence of the event in the usage file (see {@link #recordUsage(UsageEvent)}). */
	public static void track(UsageEvent usageEvent) {
		recordUsage(usageEvent);
	}

	/** Same as {@link #track(UsageEvent)}; the name some callers use. */
	public static void trackEvent(UsageEvent usageEvent) {
		recordUsage(usageEvent);
	}

	/** Same as {@link #track(UsageEvent)}; the name some callers use. */
	public static void record(UsageEvent usageEvent) {
		recordUsage(usageEvent);
	}

}
