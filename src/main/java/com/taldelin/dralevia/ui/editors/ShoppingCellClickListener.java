/*
 * Handles clicks in the shopping list table by mapping the event point to a cell and opening a
 * related editor in the active workbench page. A click in the first column opens the foods editor
 * filtered by the clicked cell's text. A click in the second column opens the brands editor at the
 * row ingredient's brand. Failures to open an editor are logged through the shopping editor's log.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Ingredient;
import com.dralevia.ui.BrandsFormPage;
import com.dralevia.ui.IngredientsFormPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class ShoppingCellClickListener implements Listener
{

   private ShoppingAndNutritionEditor editor;

   ShoppingCellClickListener(ShoppingAndNutritionEditor editor) {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
    */
   @Override
   public void handleEvent(Event event)
   {
      Point pt = new Point(event.x, event.y);
      ViewerCell cell = editor.shoppingViewer.getCell(pt);
      // A click outside every cell, for example below the last row, yields no cell and is ignored.
      if (cell == null)
      {
         return;
      }
      // Only columns 0 and 1 react; clicks in any later column do nothing.
      if (cell.getColumnIndex() == 0)
      {
         String data = cell.getText();
         IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
               .getActivePage();
         try
         {
            // Inside this try block a local variable named editor shadows the field. From its
            // declaration on, editor means the opened ingredients editor, not the shopping editor.
            IngredientsFormEditorInput input = new IngredientsFormEditorInput(
                  "Foods Editor");
            IngredientsSimpleFormEditor editor = (IngredientsSimpleFormEditor) page
                  .openEditor(input, "com.taldelin.dralevia.ui.editors.IngredientsEditor");
            IngredientsFormPage p = editor.getIngredientsPage();
            p.getController().filterByName(data);
         }
         catch (PartInitException ex)
         {
            Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex
                  .getMessage(), ex);
            ShoppingAndNutritionEditor.log.log(status);
         }
      }
      else if (cell.getColumnIndex() == 1)
      {
         Object element = cell.getElement();
         if (element instanceof Ingredient)
         {
            Ingredient ing = (Ingredient) element;
            // Rows whose ingredient has no brand, or a brand without an id, have nothing to show
            // and stop here.
            if (ing.getBrand() == null || ing.getBrand().getId() == null)
            {
               return;
            }
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                  .getActivePage();
            try
            {
               BrandsFormEditorInput input = new BrandsFormEditorInput("Foods Editor");
               // As above, this local editor shadows the field and refers to the opened brands
               // editor.
               BrandsSimpleFormEditor editor = (BrandsSimpleFormEditor) page
                     .openEditor(input, "com.taldelin.dralevia.ui.editors.BrandsEditor");
               BrandsFormPage p = editor.getBrandsPage();
               // The brand part is given the brand's id converted to a string, together with the
               // brand's name.
               p.getBrandPart().showBrand(ing.getBrand().getId().toString(),
                     ing.getBrand().getName());
            }
            catch (PartInitException ex)
            {
               Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex
                     .getMessage(), ex);
               ShoppingAndNutritionEditor.log.log(status);
            }
         }
      }
   }
}
