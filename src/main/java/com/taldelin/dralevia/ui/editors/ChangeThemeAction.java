/*
 * Action that executes the change-theme command through ActiveContentHelper, using the site of the
 * chapter editor passed to its constructor.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

class ChangeThemeAction extends Action {
   private ChapterEditor editor;

   ChangeThemeAction(ChapterEditor theEditor) {
      editor = theEditor;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.action.Action#run()
    */
   @Override
   public void run() {
      ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.changeThemeCommand", editor.getSite()); 
   }
}
