/*
 * Keeps the ingredient table and the shared ApplicationWorkbenchWindowAdvisor.selectedCell field
 * in step with cell editing. Before an editor opens, the table scrolls to the cell's column and
 * the field is cleared. Before an editor closes, the cell is stored there. As a result, the field
 * holds the last cell whose editor closed, and it is null while any editor is open.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchWindowAdvisor;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Listener for showing editors in ingredient table.
 */
public final class TableEditorActivationListener
   extends ColumnViewerEditorActivationListener {
   /**
    * The table whose columns are scrolled. It is expected to be the viewer that fires these
    * events.
    */
   private TableViewer v;

   public TableEditorActivationListener( final TableViewer v ) {
      this.v = v;
   }

   @Override
   public void afterEditorActivated(
      final ColumnViewerEditorActivationEvent event) {
      //Not implemented.
   }

   @Override
   public void afterEditorDeactivated(
      final ColumnViewerEditorDeactivationEvent event) {
      //Not implemented.
   }

   @Override
   public void beforeEditorActivated(
      final ColumnViewerEditorActivationEvent event) {
      ViewerCell cell = (ViewerCell) event.getSource();
      // The event source is cast to ViewerCell, and showColumn scrolls horizontally so the column
      // being edited is visible.
      v.getTable().showColumn(
      v.getTable().getColumn(cell.getColumnIndex()));
      //Clear the saved cell when editing starts.
      ApplicationWorkbenchWindowAdvisor.selectedCell = null;

   }

   @Override
   public void beforeEditorDeactivated(
      final ColumnViewerEditorDeactivationEvent event) {
      ViewerCell cell = (ViewerCell) event.getSource();
      // Because selectedCell is a static field, one stored cell is shared by every table that uses
      // this listener.
      ApplicationWorkbenchWindowAdvisor.selectedCell = cell;
   }
}
