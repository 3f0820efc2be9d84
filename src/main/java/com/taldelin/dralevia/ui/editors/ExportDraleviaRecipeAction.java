package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

	/**
	 * Runs the export command for the site of the editor it is given.
	 */
	class ExportDraleviaRecipeAction extends Action {
		
		private ChapterEditor editor;
		
		ExportDraleviaRecipeAction(ChapterEditor editor) {
			this.editor = editor;
		}
		
		@Override
		public void run() {
			ActiveContentHelper.executeCommandForSite(
					"com.taldelin.dralevia.ui.commands.exportDraleviaRecipeFileCommand",
					editor.getSite());
		}
	}
