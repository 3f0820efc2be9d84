package com.dralevia.ui;

/**
 * Sets or clears the editor's lock flag and resets the proposal-accepted flag.
 */
class FlagAndDirtyToggleListener implements FlagListener {

    private RecipeDoubleClickListener editor;

    FlagAndDirtyToggleListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    /**
     * Also resets proposalAccepted, so the next focus gain can open the proposal popup again.
     */
    @Override
    public final void onFinish() {
        editor.locked = false;
        editor.proposalAccepted = false;
    }

    /**
     * Locking resets proposalAccepted too, so both transitions start with no accepted proposal.
     */
    @Override
    public final void onStart() {
        editor.locked = true;
        editor.proposalAccepted = false;
    }

}
