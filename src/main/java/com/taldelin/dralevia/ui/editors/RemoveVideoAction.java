/*
 * An action that runs the remove-video command against the chapter editor's workbench site.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

class RemoveVideoAction extends Action {
		
		private ChapterEditor editor;
		
		RemoveVideoAction(ChapterEditor editor) {
			super();
			this.editor = editor;
		}

		public void run() {
			// The command runs for this editor's site, so it acts in that editor's context.
			ActiveContentHelper.executeCommandForSite(
					"com.taldelin.dralevia.ui.commands.removeVideoCommand",
					editor.getSite());
		}
	}
