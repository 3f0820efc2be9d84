package com.taldelin.dralevia.ui.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

/**
 * The paid upgrade (ActivateHandler; the payment comes back to DraleVia12Upgrade.sendOrder) unlocks
 * edition 12. Its own class: the edition stays unlocked for the rest of the JVM.
 */
@RunWith(TestRuntime.class)
public class UpgradeTest {

	@Test
	public void paidUpgradeUnlocksEdition12() throws Exception {
		// Checked before the upgrade. The edition stays unlocked for the rest of the JVM, so this
		// holds only while no earlier test in the same JVM has upgraded.
		assertFalse(Version.isVersion12());
		ActiveContentHelper order = new ActiveContentHelper();
		order.setName("Upgrade Buyer");
		order.setImagePath("upgrade.buyer@mail.example");
		// Runs the work synchronously with a null-object monitor. The order's name and address are
		// what the payment step receives.
		new UpgradeWork(new UpgradeRunnable(new DraleVia12Upgrade(), null, order), order).run(new NullProgressMonitor());
		assertTrue(Version.isVersion12());
	}
}
