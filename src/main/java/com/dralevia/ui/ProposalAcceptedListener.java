package com.dralevia.ui;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;

/**
 * Listener used to flag the editor when a content proposal is accepted.
 */
class ProposalAcceptedListener implements IContentProposalListener {

    private RecipeDoubleClickListener editor;

    ProposalAcceptedListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    /**
     * Once set, IngredientFocusListener.focusGained stops reopening the proposal popup until a
     * FlagAndDirtyToggleListener resets the flag.
     */
    @Override
    public void proposalAccepted(IContentProposal proposal) {
        editor.proposalAccepted = true;
    }

}
