/*
 * Wraps one ITextOperationTarget operation code as a JFace action. The constructor captures the
 * viewer's operation target and sets the initial enabled state through update. UNDO is
 * special-cased so that a single action can also redo, and PASTE is followed by cutting the widget
 * text down to its limit. Any other code is passed straight to the target.
 */
package com.dralevia.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Action that runs a text operation on a source viewer and enables itself when the
 * operation can be done.
 */
public class TextOperationAction extends Action implements IUpdate {

    /**
     * A value of -1 means no operation, and run does nothing while it holds.
     */
    private int actionId = -1;

    private ITextOperationTarget operationTarget;

    private SourceViewer sourceViewer;

    public TextOperationAction(ITextViewer _viewer, int _operationCode) {
        actionId = _operationCode;
        // The viewer must be a SourceViewer, or the cast throws; undo, redo and paste run through
        // it, and other operations run on the target.
        sourceViewer = (SourceViewer) _viewer;
        operationTarget = _viewer.getTextOperationTarget();
        update();
    }

    public void update() {
        boolean wasEnabled = isEnabled();
        // The action is enabled only when a target exists and it reports that it can do the
        // operation.
        boolean isEnabled = (operationTarget != null && operationTarget.canDoOperation(actionId));
        // An undo action stays enabled when only redo is possible, so the same action toggles
        // between undo and redo.
        if (actionId == ITextOperationTarget.UNDO) {
            isEnabled = (operationTarget != null && operationTarget.canDoOperation(actionId));
            if (!isEnabled)
                isEnabled = operationTarget != null && operationTarget.canDoOperation(ITextOperationTarget.REDO);
        }
        setEnabled(isEnabled);
        if (wasEnabled != isEnabled)
            firePropertyChange(IAction.ENABLED, (wasEnabled ? Boolean.TRUE : Boolean.FALSE), (isEnabled ? Boolean.TRUE : Boolean.FALSE));
    }

    @Override
    public void run() {
        if (actionId != -1 && operationTarget != null) {
            if (actionId == ITextOperationTarget.UNDO) {
                // Undo is preferred, and redo runs only when there is nothing to undo; update
                // afterwards refreshes the enabled state for the next press.
                if (operationTarget.canDoOperation(actionId))
                    sourceViewer.doOperation(actionId);
                else if (operationTarget.canDoOperation(ITextOperationTarget.REDO))
                    sourceViewer.doOperation(ITextOperationTarget.REDO);
                update();
            } else if(actionId == ITextOperationTarget.PASTE) {
            	sourceViewer.doOperation(actionId);
            	// Cut the pasted text back to the widget's text limit.
            	int charLimit = sourceViewer.getTextWidget().getTextLimit();
            	String content = sourceViewer.getTextWidget().getText();
            	// For example, with a limit of 140 and 150 characters after pasting, only the
            	// first 140 are kept.
            	if(content.length()>charLimit) {
            		String newContent = content.substring(0, charLimit);
            		sourceViewer.getTextWidget().setText(newContent);
            	}
            } else
                operationTarget.doOperation(actionId);
        }
    }

}
