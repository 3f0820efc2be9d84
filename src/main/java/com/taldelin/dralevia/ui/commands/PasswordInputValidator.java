/*
 * Rejects an empty entry with the localized password error and accepts anything else; returning
 * null means valid under IInputValidator.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.dialogs.IInputValidator;

class PasswordInputValidator implements IInputValidator {
    private SyncSettingsHandler parent;

    PasswordInputValidator(SyncSettingsHandler parent) {
        this.parent = parent;
    }

    @Override
    public String isValid(String newText) {
        // Only length zero fails; a password of spaces passes.
        if (newText.isEmpty()) {
            return AppMessages.getMessage("input.password.error");
        }
        return null;
    }
}
