/*
 * An action that runs the print command against the chapter editor's site each time it is
 * triggered.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

class PrintAction extends Action {
		
		private ChapterEditor editor;
		
		PrintAction(ChapterEditor editor) {
			super();
			this.editor = editor;
		}

		public void run() {
			// The site is fetched at run time, not at construction.
			ActiveContentHelper.executeCommandForSite(
					"com.taldelin.dralevia.ui.commands.printCommand",
					editor.getSite());
		}
	}
