/*
 * Rebuilds the quick assist entries of the editor's context menu each time the menu is about to
 * show. Entries appear only when spelling is enabled and an annotation touches the caret. Each
 * proposal becomes a QuickFixProposalAction in the shared SubMenuManager.
 */
package com.dralevia.ui;

import java.util.Iterator;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.spelling.SpellingService;

/*
 * A menu listener that fills the quick fix submenu with the proposals
 *  available at the current caret position.
 */
class QuickFixMenuListener implements IMenuListener{
		
	/**
	 * Package-visible so that QuickFixProposalAction can reach the editor's text widget through
	 * this listener.
	 */
	SpellCheckTextEditor editor = null;
		
	private final SubMenuManager subMenuManager;
	private final SourceViewer sourceViewer;
		
	QuickFixMenuListener(final SpellCheckTextEditor editor, 
			final SubMenuManager subMenuManager, 
			final SourceViewer sourceViewer){
		this.editor = editor;
		this.subMenuManager = subMenuManager;
		this.sourceViewer = sourceViewer;
	}
		
	@Override
	public void menuAboutToShow(IMenuManager manager){
			
		// Drops the entries added the last time the menu was shown. removeAll on a SubMenuManager
		// removes only the items added through it, so undo, cut and the other fixed entries stay.
		subMenuManager.removeAll();
							
		final IPreferenceStore preferenceStore = EditorsUI.getPreferenceStore();  
		final boolean spellingEnabled = preferenceStore.getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED);
						
		// With spelling off, the submenu stays empty even if spelling annotations remain in the
		// model.
		if(!spellingEnabled){
			return;
		}
									
		// Loop over the annotations to include any relevant quickfixes under this editor's caret location
		final IAnnotationModel model = sourceViewer.getAnnotationModel();
		final Iterator<Annotation> ite = model.getAnnotationIterator();
		final SourceViewer viewer = sourceViewer;
		
		while (ite.hasNext()) {
				
		    final Annotation ann = ite.next();
		    	
	        // isOffsetInPosition also accepts the offset just past the end, so a caret right after
	        // a misspelled word still matches its annotation.
	        if (!ann.isMarkedDeleted() && SpellCheckTextEditor.isOffsetInPosition(model.getPosition(ann), viewer.getTextWidget().getCaretOffset())) {
	        	if (viewer.getQuickAssistAssistant().canFix(ann)) {
		    		// Obtain the full list of proposals for this position
		            ICompletionProposal[] proposals = 
		            		viewer.getQuickAssistAssistant().getQuickAssistProcessor().computeQuickAssistProposals(
		            				viewer.getQuickAssistInvocationContext());

		            // Loop over the proposals and add them to a submenu list
		            for(int i = 0; i < proposals.length; i++){
		            	final ICompletionProposal proposal = proposals[i];
		            	
		            	// The proposal with exactly this label is left out; the context menu has
		            	// its own enable and disable spelling items.
		            	if(proposal.getDisplayString().equals("Disable spell checking"))
		            		continue;
		            	
		            	final String displayedName = proposal.getDisplayString();
		            	subMenuManager.add(new QuickFixProposalAction(this, displayedName, proposal, viewer));
		            }
		            
		    	}
	        }
		}
	}
}
