/*
 * Reacts to three preference keys. For AbbreviatedUnits it compares the new value with the toggle
 * state of the abbreviated-units command, and when they differ it toggles the command and
 * refreshes editors through the advisor, so the command's state follows the preference. For
 * dvo.format it writes the new value to the platform store and refreshes editors only if the
 * stored value differs, and for ConfirmExit it only writes the new value.
 */
package com.taldelin.dralevia.ui.application;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Listens for preference changes and performs appropriate actions like toggling
 * command states or reloading the editors.
 */
class PreferenceChangeListener implements IPropertyChangeListener{
	
	private ApplicationWorkbenchAdvisor advisor;
	PreferenceChangeListener(ApplicationWorkbenchAdvisor advisor){
		this.advisor = advisor;
	}
	
	public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getProperty() == "AbbreviatedUnits")
        {
            // getNewValue may be a Boolean or a String; toString followed by parseBoolean handles
            // both, and any value other than "true" (ignoring case) counts as false.
            Boolean unitsNewSetting = 
                Boolean.parseBoolean(event.getNewValue().toString());
            ICommandService service = PlatformUI.getWorkbench().getService(
                ICommandService.class);
            
            Command command = service.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");            
            
            // The toggle state is read the same way, so a state of Boolean.TRUE and the string
            // "true" compare alike.
            Boolean oldCheckState = Boolean.valueOf(command.getState("org.eclipse.ui.commands.toggleState")
                .getValue().toString());
            
            if (oldCheckState.booleanValue() != unitsNewSetting.booleanValue())
            {
                try
                {
                    HandlerUtil.toggleCommandState(command);
                    
                    ApplicationWorkbenchAdvisor.refreshEditors(advisor);
                } catch (ExecutionException e)
                {                    
                    e.printStackTrace();
                }
            }
        } else if (event.getProperty() == "dvo.format")
        {
            boolean formatNewSetting = Boolean.parseBoolean(event.getNewValue()
                .toString());
            IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
            // When the store already holds the new value, nothing is written and no refresh
            // happens, so repeated events for the same value do no work.
            boolean formatOldSetting = preferenceStore
                .getBoolean("dvo.format");
            if (formatOldSetting != formatNewSetting)
            {
                // IPreferenceStore.putValue sets the value without sending a property change
                // event, so this write does not re-enter the listener.
                preferenceStore.putValue("dvo.format",
                    Boolean.toString(formatNewSetting));
                ApplicationWorkbenchAdvisor.refreshEditors(advisor);
            }
        } else if ( event.getProperty() == "ConfirmExit" )
        {
            boolean oldConfirmExit = false;
            
            boolean newConfirmExit = Boolean.parseBoolean(event.getNewValue()
                .toString());
            
            IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
            
            oldConfirmExit = preferenceStore
                    .getBoolean("ConfirmExit");
            
            if(oldConfirmExit != newConfirmExit)
            {
                // As with dvo.format, putValue sends no change event; nothing else reacts to
                // ConfirmExit here.
                preferenceStore.putValue("ConfirmExit", 
                    Boolean.toString(newConfirmExit));
            }
        }
    }
}
