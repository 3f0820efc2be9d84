/*
 * Listens for resizes of the search result table's columns and saves the width of the second
 * column (index 1) to the workbench preference store under "Search.Cookbook". Any failure is
 * logged.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

class CookbookColumnResizeListener implements ControlListener
{

   private SearchEditor editor;

   CookbookColumnResizeListener(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
    */
   public void controlResized(ControlEvent e)
   {
      Object source = e.getSource();
      // Only events from a table column are handled; resize events from any other control are
      // ignored.
      if (source instanceof TableColumn)
      {
         try
         {
            // The width is always read from column 1, whichever column fired the event, so
            // resizing any column rewrites the stored cookbook width.
            String width = String.valueOf(editor.resultViewer.getTable().getColumn(
                  1).getWidth());
            // A width of 0 returns early and leaves the previously stored width in place.
            if (width.equals("0"))
            {
               return;
            }
            PlatformUI.getPreferenceStore().putValue("Search.Cookbook", width);
         }
         catch (Exception ex)
         {
            // Any exception is wrapped in an ERROR status for the UI plugin id and logged rather
            // than passed to the event loop. One example is getColumn(1) failing on a table with
            // fewer than two columns.
            Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex
                  .getMessage(), ex);
            SearchEditor.log.log(status);
         }
      }
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
    */
   public void controlMoved(ControlEvent e)
   {
   }
}
