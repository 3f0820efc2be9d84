/*
 * Finds the handler class that the org.eclipse.ui.handlers extension registers for the
 * abbreviated-units command and defines that command, with an unchecked toggle state, in a
 * CommandManager of its own. It then runs the handler with the AbbreviatedUnits preference set to
 * false and expects the preference to be true afterwards.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.commands.ToggleState;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.ui.TestRuntime;

/** View > Abbreviated Units: the handler the plug-in registers for the toggle command. */
@RunWith(TestRuntime.class)
public class AbbreviatedUnitsTest {

	private static final String COMMAND = "com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand";

	@Test
	public void abbreviatedUnitsMenuItemTurnsOnThePreferenceTheItemIsCheckedBy() throws Exception {
		IHandler handler = null;
		// If more than one contribution names the command, the loop keeps the last one found.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.handlers")) {
			if (COMMAND.equals(e.getAttribute("commandId"))) {
				handler = (IHandler) e.createExecutableExtension("class");
			}
		}
		// A new CommandManager is used instead of the workbench's, so the category and the command
		// must be defined here before the handler gets them.
		CommandManager commands = new CommandManager();
		Category category = commands.getCategory("test");
		category.define("test", null);
		Command command = commands.getCommand(COMMAND);
		command.define("Abbreviated Units", null, category);
		// the menu item is unchecked
		command.addState(RegistryToggleState.STATE_ID, new ToggleState());
		PlatformUI.getPreferenceStore().setValue("AbbreviatedUnits", false);

		// The event carries only the command and empty parameters, with no trigger and no
		// application context.
		handler.execute(new ExecutionEvent(command, Collections.emptyMap(), null, null));

		assertTrue(PlatformUI.getPreferenceStore().getBoolean("AbbreviatedUnits"));
	}
}
