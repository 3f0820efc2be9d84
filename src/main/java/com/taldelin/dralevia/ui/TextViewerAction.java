/*
 * Wraps one text operation of a source viewer as an action, enabling it only when the viewer's
 * operation target reports that it can perform the operation. An undo action doubles as redo when
 * nothing is left to undo. Paste trims the widget text down to its text limit afterwards.
 * Enablement is not tracked automatically; owners must call update after text or selection
 * changes.
 */
package com.taldelin.dralevia.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.texteditor.IUpdate;

public class TextViewerAction extends Action implements IUpdate {
	/**
	 * Minus one means no operation, and run then does nothing.
	 */
	private int operationCode= -1;
	private SourceViewer viewer;
	private ITextOperationTarget operationTarget;
	
	public TextViewerAction(ITextViewer viewer, int operationCode) {
		this.operationCode= operationCode;
		// Requires a SourceViewer; any other ITextViewer makes this cast throw.
		this.viewer= (SourceViewer)viewer; 
		operationTarget= viewer.getTextOperationTarget();
		update();
	}

	/*
	 * @see IUpdate#update()
	 */
	public void update() {

		boolean wasEnabled= isEnabled();
		boolean isEnabled= false;
		
		if (operationCode == ITextOperationTarget.UNDO) {
			// Undo counts as enabled whenever either undo or redo is possible.
			isEnabled= (operationTarget != null && operationTarget.canDoOperation(operationCode));
			if (!isEnabled) {
				isEnabled= (operationTarget != null && operationTarget.canDoOperation(ITextOperationTarget.REDO));		
			}
		}
		else {
			isEnabled= (operationTarget != null && operationTarget.canDoOperation(operationCode));
		}

		
		setEnabled(isEnabled);
		
		if (wasEnabled != isEnabled) {
			// Fires an ENABLED change only when the state actually flips.
			firePropertyChange(ENABLED, wasEnabled ? Boolean.TRUE : Boolean.FALSE, isEnabled ? Boolean.TRUE : Boolean.FALSE);
		}
	}
	
	/*
	 * @see Action#run()
	 */
	public void run() {

		if (operationCode == -1 || operationTarget == null) {
			return;
		}
			
		if (operationCode == ITextOperationTarget.UNDO) {
			if (operationTarget.canDoOperation(operationCode))
				viewer.doOperation(operationCode);
			else if (operationTarget.canDoOperation(ITextOperationTarget.REDO))
				viewer.doOperation(ITextOperationTarget.REDO);
			update();
		} else if (operationCode == ITextOperationTarget.PASTE) {
			viewer.doOperation(operationCode);
			// A negative limit skips trimming. For example, with a limit of 50 and 62 characters
			// after the paste, only the first 50 are kept.
			int limit = viewer.getTextWidget().getTextLimit();
			String text = viewer.getTextWidget().getText();
			if (limit >= 0 && text.length() > limit) {
				//we got over text limit after paste.
				//now let's try to cut()
				viewer.getTextWidget().setText(text.substring(0, limit));
			}
			
		}
		else 
			operationTarget.doOperation(operationCode);
	}
}
