/*
 * Checks the usage counts file that UsageTracker keeps in the workspace. Three events are tracked
 * after the file is deleted, and the file is then read line by line.
 */
package com.dralevia.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.TestRuntime;

/** Usage counts (UsageTracker.track, called by the handlers) kept in the workspace file cusage. */
@RunWith(TestRuntime.class)
public class UsageTrackerTest {

	@Test
	public void eachTrackedEventAddsOneToItsOwnLine() throws Exception {
		File usage = FileSupport.getWorkspaceFile("cusage");
		// Starts the counts from zero. If the file is missing, delete just returns false.
		usage.delete();
		UsageTracker.track(UsageEvent.PRINT_A_RECIPE);
		UsageTracker.track(UsageEvent.PRINT_A_RECIPE);
		UsageTracker.track(UsageEvent.ADJUST_A_RECIPES_SERVING_SIZE);
		List<String> lines = Files.readAllLines(usage.toPath());
		// The file has one line for every UsageEvent constant, including events never tracked, and
		// the lines follow ordinal order.
		assertEquals(UsageEvent.values().length, lines.size());
		// Each line holds the event's lower-case text, a tab, then the count. Two calls give 2,
		// and an event never tracked shows 0.
		assertEquals("print_a_recipe\t2", lines.get(UsageEvent.PRINT_A_RECIPE.ordinal()));
		assertEquals("email_a_recipe\t0", lines.get(UsageEvent.EMAIL_A_RECIPE.ordinal()));
		// The line text contains an apostrophe that the constant name lacks, so it does not come
		// from name() alone.
		assertEquals("adjust_a_recipe's_serving_size\t1", lines.get(UsageEvent.ADJUST_A_RECIPES_SERVING_SIZE.ordinal()));
	}
}
