/*
 * Each time the context menu is about to show, reads the spelling preference from the shared
 * editors store and enables exactly one of the enable and disable actions. The state is read at
 * show time, so a change made by those actions or anywhere else shows up the next time the menu
 * opens.
 */
package com.dralevia.ui;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.spelling.SpellingService;

/**
 * A menu listener that enables/disables spellcheck actions based on the current preference settings.
 */
class SpellMenuListener implements IMenuListener{
	
	private SpellCheckTextEditor editor = null;
	
	private final EnableSpellCheckAction enableAction;
	private final DisableSpellCheckAction disableAction;
	
	SpellMenuListener(final SpellCheckTextEditor editor, 
			final EnableSpellCheckAction enableAction, 
			final DisableSpellCheckAction disableAction){
		
		this.editor = editor;
		this.enableAction = enableAction;
		this.disableAction = disableAction;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
				
		final IPreferenceStore preferenceStore = EditorsUI.getPreferenceStore();  
	    final boolean spellingEnabled = preferenceStore.getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED);
	    
	    // With the preference true, Enable SpellCheck is greyed out and Disable SpellCheck is
	    // active; with false, the reverse.
	    if(spellingEnabled){
	    	enableAction.setEnabled(false);
	    	disableAction.setEnabled(true);
	    }
	    else{
	    	enableAction.setEnabled(true);
	    	disableAction.setEnabled(false);
	    }
	
	}
}
