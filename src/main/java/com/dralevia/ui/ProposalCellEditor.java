package com.dralevia.ui;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor that stays open while its content proposal popup is showing.
 */
public class ProposalCellEditor extends TextCellEditor {
    private ContentProposalAdapter2 proposalAdapter;
    boolean popupOpen = false;
	private boolean initialFocus = false;
	ColumnEditorProvider owner;

	public ProposalCellEditor(ColumnEditorProvider provider, Composite parent, boolean openProposalAtStart) {
		super(parent, SWT.SINGLE);
        this.owner=provider;
		// Marks the first focus, which keeps doSetFocus from moving the caret.
		this.initialFocus=true;
	}
	@Override
	protected void keyReleaseOccured(KeyEvent evt){
        // keep the return key from closing the editor unless the proposal popup is open
        if (evt.character == '\r' && !popupOpen){
            // Return should be handled by the traverse listener, not close the editor here, unless
            // a proposal is being chosen.
            evt.doit = false;
        }
		super.keyReleaseOccured(evt);
    }
	@Override
	protected void doSetFocus(){
		super.doSetFocus();
		if (text != null && !this.initialFocus){
			// After the first focus, the caret is put at the end of the text so nothing is
			// selected and overwritten.
			text.setSelection(text.getText().length(), text.getText().length());
		}
	}
	// Default behavior is to listen for FocusLost events at the Shell level, but 
    // since this is a control editor, we do not want that. May loose input.
	protected boolean dependsOnExternalFocusListener() {
		return false;
	}
    public final void setProposalAdapter(final ContentProposalAdapter2 a) {
        this.proposalAdapter = a;
        // A null adapter is stored but gets no listeners, so popupOpen then stays false.
        if (a != null) {
            this.proposalAdapter.addPopupListener(new PopupStateListener(this));
            this.proposalAdapter.addContentProposalListener(new ProposalAcceptedListener2(this));
        }
    }
    @Override
    protected void focusLost() {
        // Clicking into the popup takes focus from the text; ignoring that keeps the editor from
        // closing mid-choice.
        if (!this.popupOpen) {
            super.focusLost();
        }
    }
}
