/*
 * Turns spell checking on in the shared editors preference store and re-checks the whole document
 * of one SpellCheckTextEditor right away. Misspellings already in the text get marked without
 * waiting for an edit.
 */
package com.dralevia.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.spelling.SpellingReconcileStrategy;
import org.eclipse.ui.texteditor.spelling.SpellingService;

class EnableSpellCheckAction extends Action implements IUpdate{
	
	private SpellCheckTextEditor editor = null;
	
	EnableSpellCheckAction(SpellCheckTextEditor editor){
		this.editor = editor;
	}
	@Override
	public void run() {
		
		final String oldValue = Boolean.FALSE.toString();
		final String newValue = Boolean.TRUE.toString();
		EditorsUI.getPreferenceStore().putValue(SpellingService.PREFERENCE_SPELLING_ENABLED, newValue);
		
		// putValue alone notifies no listeners, so the event is fired by hand; the old value false
		// mirrors DisableSpellCheckAction.
		EditorsUI.getPreferenceStore().firePropertyChangeEvent(SpellingService.PREFERENCE_SPELLING_ENABLED, oldValue, newValue);
		
		final IReconciler reconciler = editor.configuration.getReconciler(editor.sourceViewer);
		
		// SpellingViewerConfiguration returns a MonoReconciler, or null when no spelling engine is
		// active; null fails this instanceof test and skips the re-check.
		if(reconciler instanceof MonoReconciler){
				
			final IReconcilingStrategy strategy = 
					((MonoReconciler)reconciler).getReconcilingStrategy(Platform.getContentTypeManager().getContentType(IContentTypeManager.CT_TEXT) .getName());

			// A MonoReconciler has a single strategy, so the content type name does not choose
			// among strategies. The region from 0 to getLength covers the whole document, for
			// example 0 to 42 for a 42-character text.
			if(strategy instanceof SpellingReconcileStrategy){
				
				((SpellingReconcileStrategy)strategy).setDocument(editor.document);
				
				((SpellingReconcileStrategy)strategy).reconcile(new Region(0, editor.document.getLength()));		
			}
			System.out.println("Test");
		}
	}
	
	@Override
	public void update() {

	}

}
