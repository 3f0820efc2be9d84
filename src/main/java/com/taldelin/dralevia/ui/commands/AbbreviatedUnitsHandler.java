package com.taldelin.dralevia.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.RegistryToggleState;

/**
 * Handler for the View > Abbreviated Units toggle: sets the "AbbreviatedUnits" preference to the
 * opposite of the command's toggle state, as the Preferences page does; PreferenceChangeListener
 * then toggles the state and refreshes the editors.
 */
public class AbbreviatedUnitsHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		// The state is read through toString. Anything but a case-insensitive "true" counts as
		// unchecked, and the preference is then set to true.
		Object checked = event.getCommand().getState(RegistryToggleState.STATE_ID).getValue();
		PlatformUI.getPreferenceStore().setValue("AbbreviatedUnits", !Boolean.parseBoolean(checked.toString()));
		return null;
	}
}
