/*
 * SpellCheckTextEditor registers this on its SourceViewer with the same three TextOperationAction
 * objects that EditorFocusListener refreshes on focus gain. Menu items and keyboard handlers
 * therefore see current state after every selection change.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionUpdateListener implements ISelectionChangedListener{
	
	private SpellCheckTextEditor editor = null;
	
	private final TextOperationAction undoAction;
	private final TextOperationAction cutAction;
	private final TextOperationAction copyAction;
	
	SelectionUpdateListener(final SpellCheckTextEditor editor, 
			final TextOperationAction undoAction,
			final TextOperationAction cutAction,
			final TextOperationAction copyAction){
		
		this.editor = editor;
		
		this.undoAction = undoAction;
		this.cutAction = cutAction;
		this.copyAction = copyAction;
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// when the selection changes, refresh the state of the undo, cut and copy actions
		undoAction.update();
		cutAction.update();
		copyAction.update();
	}

}
