/*
 * Runs the viewer's quick assist operation. SpellCheckTextEditor passes its SourceViewer as the
 * target and binds this action to a command through the handler service.
 */
package com.dralevia.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;

class QuickFixAction extends Action{
	
	private SpellCheckTextEditor editor = null;
	
	private final ITextOperationTarget operationTarget;
	
	QuickFixAction(final SpellCheckTextEditor editor, final ITextOperationTarget operationTarget) {
		this.editor = editor;
		this.operationTarget = operationTarget;
	}

	@Override
	public void run() {
		operationTarget.doOperation(ISourceViewer.QUICK_ASSIST);
	}

}
