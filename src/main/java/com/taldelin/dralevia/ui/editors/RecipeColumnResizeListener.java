package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * Saves the recipe column's width whenever a table column is resized.
 */
class RecipeColumnResizeListener implements ControlListener
{

   private SearchEditor editor;

   RecipeColumnResizeListener(SearchEditor editor) {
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
      if (source instanceof TableColumn)
      {
         try
         {
            // It always reads column 0, whichever column fired the event.
            String width = String.valueOf(editor.resultViewer.getTable().getColumn(
                  0).getWidth());
            // A zero width is not saved, so a collapsed or not-yet-laid-out column does not
            // overwrite the stored width.
            if (width.equals("0"))
            {
               return;
            }
            PlatformUI.getPreferenceStore().putValue("Search.Recipe", width);
         }
         catch (Exception ex)
         {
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
