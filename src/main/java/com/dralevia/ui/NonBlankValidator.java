/*
 * Validates the brand-name prompt. Null, empty or whitespace-only text returns an error message,
 * which InputDialog shows and which disables its OK button; any other text returns null, meaning
 * valid.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.dialogs.IInputValidator;

class NonBlankValidator implements IInputValidator {

    private BrandAddListener owner;

    NonBlankValidator(BrandAddListener owner) {
        this.owner = owner;
    }

    public String isValid(String newText) {
        if (newText == null || newText.trim().isEmpty()) {
            return AppMessages.getMessage("name.cannot.be.empty");
        }
        return null;
    }

}
