package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

	/**
	 * Unlike ExportNativeFileAction, it has no constructor that sets editor, so run fails
	 * with a null pointer unless editor is assigned some other way.
	 */
	class ExportDraleviaRecipeAction extends Action {
		
		private ChapterEditor editor;
		
		@Override
		public void run() {
			ActiveContentHelper.executeCommandForSite(
					"com.taldelin.dralevia.ui.commands.exportDraleviaRecipeFileCommand",
					editor.getSite());
		}
	}
