package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Generic adapter that runs a registered command by ID for toolbar items, status items, and other controls.
class CommandSelectionListener extends SelectionAdapter {
    // The editor whose site is passed into ActiveContentHelper for command activation.
    private CookBookEditor editor;

    // The command ID this adapter triggers (e.g. "com.taldelin.dralevia.ui.commands.printCommand").
    private String commandId;

    /**
     * Neither argument is checked here, so a null editor or an unknown command ID only shows up
     * when a control is first selected.
     */
    public CommandSelectionListener(CookBookEditor editor, String commandId) {
        super();
        this.editor = editor;
        this.commandId = commandId;
    }

    /**
     * The command ID is fixed at construction. Every selection event runs that same command
     * against this editor's site, whichever control fired it.
     */
    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The site is read on every event, not stored, so the editor's current site is always
        // used.
        ActiveContentHelper.executeCommandForSite(commandId, editor.getSite());
    }
}
