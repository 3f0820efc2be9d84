/*
 * An action that opens an editor on the folder held by the chapter editor's input.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.callbacks.ContentActions;

import org.eclipse.jface.action.Action;

class ChapterEditorInputAction extends Action {
			
	private ChapterEditor editor;
			
	ChapterEditorInputAction(ChapterEditor editor) {
		super();
		this.editor = editor;
	}
			
	public void run() {
		// get the folder contained in the editor input
		ChapterEditorInput input = (ChapterEditorInput) editor.getEditorInput();
		// The input is read on each run, so the folder opened follows the editor's current input.
		ContentActions.openEditor((Object) input.getFolder());
	}
}
