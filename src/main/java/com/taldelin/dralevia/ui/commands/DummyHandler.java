/*
 * Accepts any command, does nothing and returns null.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public class DummyHandler extends AbstractHandler {

    public DummyHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) {
        return null;
    }

}
