/*
 * Runs the editor's search as soon as a content-assist proposal is accepted, so picking a
 * suggestion searches at once. The accepted proposal itself is never read; the search uses the
 * editor's own current state.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;

class ProposalAcceptedListener implements IContentProposalListener
{

   private SearchEditor editor;

   ProposalAcceptedListener(SearchEditor editor) {
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see
    * org.eclipse.jface.fieldassist.IContentProposalListener#proposalAccepted
    * (org.eclipse.jface.fieldassist.IContentProposal)
    */
   @Override
   public void proposalAccepted(IContentProposal proposal)
   {
      editor.runSearch();
   }
}
