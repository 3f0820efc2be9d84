/*
 * Action that runs the add-video command through ActiveContentHelper, passing the site of the
 * chapter editor given at construction so the command runs for that editor.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.jface.action.Action;

class AddVideoAction extends Action {
   private ChapterEditor editor;

   AddVideoAction(ChapterEditor theEditor) {
      editor = theEditor;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.action.Action#run()
    */
   @Override
   public void run() {
      ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.addVideoCommand", editor.getSite());
   }   
}
