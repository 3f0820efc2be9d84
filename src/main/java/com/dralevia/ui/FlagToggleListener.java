/*
 * Sets the editor's locked flag in onStart and clears it in onFinish; while the flag is set,
 * IngredientFocusListener skips its focus-lost check.
 */
package com.dralevia.ui;

/**
 * Sets or clears the editor's lock flag.
 */
class FlagToggleListener implements FlagListener {

    private RecipeDoubleClickListener editor;

    FlagToggleListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    @Override
    public final void onFinish() {
        editor.locked = false;
    }

    @Override
    public final void onStart() {
        editor.locked = true;
    }

}
