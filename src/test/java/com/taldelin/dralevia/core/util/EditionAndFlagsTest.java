/*
 * Checks that a fresh workspace has no edition from 10 to 14 unlocked and runs version 14.0.0. It
 * also checks that Version compares part by part as numbers, and that a FeatureUtil flag exists
 * only between createFlag and deleteFlag.
 */
package com.taldelin.dralevia.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.ui.TestRuntime;

/** The edition gates and one-shot flags that the start-up and the menus rest on. */
@RunWith(TestRuntime.class)
public class EditionAndFlagsTest {

	@Test
	public void aNewWorkspaceHasNoEditionUnlockedAndRunsTheBundleVersion() {
		assertFalse(Version.isVersion10());
		assertFalse(Version.isVersion11());
		assertFalse(Version.isVersion12());
		assertFalse(Version.isVersion13());
		assertFalse(Version.isVersion14());
		assertEquals("14.0.0", Version.getCurrentVersion().toString());
	}

	@Test
	public void versionsCompareByNumberNotByText() {
		// As numbers 10 > 2, so 10.10.0 is the newer version even though it sorts before 10.2.0 as
		// text. Likewise 9 < 14.
		assertTrue(new Version("10.10.0").compareTo(new Version("10.2.0")) > 0);
		assertTrue(new Version("9.0.0").compareTo(new Version("14.0.0")) < 0);
		assertEquals(new Version("12.5.5"), new Version("12.5.5"));
	}

	@Test
	public void aFlagExistsFromItsCreationUntilItIsDeleted() {
		assertFalse(FeatureUtil.flagExists("edition-test-flag"));
		// For a flag that does not exist yet, createFlag reports true.
		assertTrue(FeatureUtil.createFlag("edition-test-flag"));
		assertTrue(FeatureUtil.flagExists("edition-test-flag"));
		// Deleting the flag leaves none behind for later tests in the same JVM.
		FeatureUtil.deleteFlag("edition-test-flag");
		assertFalse(FeatureUtil.flagExists("edition-test-flag"));
	}
}
