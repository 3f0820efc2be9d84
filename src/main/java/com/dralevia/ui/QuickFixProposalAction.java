/*
 * Applies one spelling proposal, chosen from the quick assist submenu, to the viewer's document.
 * For replacement proposals it also notifies the widget's first modify listener that the text
 * changed.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor.RecipeNameModifyListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

class QuickFixProposalAction extends Action{
		
	private final ICompletionProposal proposal;
	private final SourceViewer viewer;
	private QuickFixMenuListener menuListener = null;
		
	QuickFixProposalAction(QuickFixMenuListener menuListener, String displayedName, final ICompletionProposal proposal, final SourceViewer viewer) {
		super(displayedName);
		this.menuListener = menuListener;
		this.proposal = proposal;
		this.viewer = viewer;
	}

	@Override
	public void run() {        
		proposal.apply(viewer.getDocument());

		// Only proposals whose label contains "Change to " trigger the notification; all others
		// just apply.
		if(proposal.getDisplayString().contains("Change to ")){
			
			final Listener [] listeners = menuListener.editor.getTextWidget().getListeners(SWT.Modify);
			// Takes the first Modify listener. The widget must have at least one, and it must be a
			// TypedListener; otherwise this throws ArrayIndexOutOfBoundsException or
			// ClassCastException.
			final TypedListener typedListener = (TypedListener)listeners[0];
			final Object rawListener = typedListener.getEventListener();
			
			if(rawListener instanceof RecipeNameModifyListener){
				
				((RecipeNameModifyListener)rawListener).showPlaceholder();
			}
			else if(rawListener instanceof RecipeEditor){
				
				((RecipeEditor)rawListener).markModified();
			}
		}
		
	}
		
	public ImageDescriptor getImageDescriptor() {
		// Returns null when the proposal has no image, so the menu item then shows none.
		return proposal.getImage() == null ? null : ImageDescriptor.createFromImage(proposal.getImage());
	}

}
