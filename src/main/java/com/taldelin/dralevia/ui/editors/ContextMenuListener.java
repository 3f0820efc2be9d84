/*
 * Menu listener that has the chapter editor rebuild its context menu each time the menu is about
 * to show, by delegating to fillContextMenu.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class ContextMenuListener implements IMenuListener {
   private ChapterEditor editor;
   
   ContextMenuListener(ChapterEditor theEditor) {
      editor = theEditor;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
    */
   public void menuAboutToShow(IMenuManager manager) {
      editor.fillContextMenu(manager);
   }
}
