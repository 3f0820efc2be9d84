/*
 * Turns spell checking off in the shared editors preference store and strips the spelling styling
 * already drawn in one SpellCheckTextEditor. EnableSpellCheckAction is its counterpart, and
 * SpellMenuListener keeps only one of the two enabled.
 */
package com.dralevia.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.spelling.SpellingService;

class DisableSpellCheckAction extends Action implements IUpdate{
	
	private SpellCheckTextEditor editor = null;
	
	DisableSpellCheckAction(SpellCheckTextEditor editor){
		this.editor = editor;
	}
	@Override
	public void run() {

		final String oldValue = Boolean.TRUE.toString();
		final String newValue = Boolean.FALSE.toString();
		EditorsUI.getPreferenceStore().putValue(SpellingService.PREFERENCE_SPELLING_ENABLED, newValue);
		
		// putValue does not notify listeners, so the change event is fired by hand, with the
		// previous value true, to let preference listeners react.
		EditorsUI.getPreferenceStore().firePropertyChangeEvent(SpellingService.PREFERENCE_SPELLING_ENABLED, oldValue, newValue);

		final IReconciler reconciler = editor.configuration.getReconciler(editor.sourceViewer);
		//Clear the spelling style ranges from the text
		editor.sourceViewer.getTextWidget().replaceStyleRanges(0, editor.sourceViewer.getTextWidget().getCharCount(), new StyleRange[]{});

	}
	
	@Override
	public void update() {
	}
}
