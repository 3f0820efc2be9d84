/*
 * Checks a text field that names a food group. On focus gain it installs food-group proposals from
 * foodService and opens the proposal popup, unless a proposal was just accepted. On focus loss it
 * looks up the typed name; if there is no match it warns, clears the field and takes focus back.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;

class IngredientFocusListener implements FocusListener {

    private RecipeDoubleClickListener editor;

    IngredientFocusListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    public void focusLost(FocusEvent event) {
        // While locked is set by a FlagListener's onStart, the name is not checked.
        if (editor.locked) {
            return;
        }

        String text;
        if ((text = ((Text) event.getSource()).getText()) != null && !text.isEmpty()) {
            // Empty text and the literal "<None>" are accepted without a lookup.
            if (text.equals("<None>")) {
                return;
            }
            Group group;
            // The found group is only tested for null; a missing group triggers the warning, the
            // reset and the forced refocus below.
            if ((group = editor.foodService.findFoodGroupByName(text)) == null) {
                // display warning if user provided a food group name that
                // does not exist
                Dialogs.getInstance().showMessageBox(AppMessages.getMessage("wait"),
                        AppMessages.getMessage("does.not.exist", text), SWT.ICON_WARNING);
                ((Text) event.getSource()).setText(""); // reset text
                ((Text) event.getSource()).forceFocus();
            }
        }
    }

    public void focusGained(FocusEvent event) {
        // show proposals
        RecipeDoubleClickListener.showFoodGroupProposals(editor, editor.foodService.getFoodGroups(),
                (Text) event.getSource());
        // proposalAccepted is set by ProposalAcceptedListener and cleared by
        // FlagAndDirtyToggleListener. While it is set, regaining focus does not reopen the popup.
        if (!editor.proposalAccepted && editor.proposalHelper != null) {
            editor.proposalHelper.showProposals();
        }
        ((Text) event.getSource()).forceFocus();
    }

}
