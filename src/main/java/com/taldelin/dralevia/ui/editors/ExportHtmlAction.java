package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

/**
 * An action enabling the user to export a recipe from within the active editor,
 * in HTML format.
 */
class ExportHtmlAction extends Action {
	
	private ChapterEditor editor;
	
	ExportHtmlAction(ChapterEditor editor) {
		super();
		this.editor = editor;
	}

	public void run() {
		ActiveContentHelper.executeCommandForSite(
				"com.taldelin.dralevia.ui.commands.exportHtmlFileCommand",
				editor.getSite());
	}
}
