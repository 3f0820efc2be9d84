package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * @see org.eclipse.swt.events.SelectionListener
 */
public class MenuPlanningView$DownButtonSelectionListenerAdp extends SelectionAdapter {

  private MenuPlanningView view;

  /**
   * DownButtonSelectionListenerAdp constructor.
   * @param view view
   */
  public MenuPlanningView$DownButtonSelectionListenerAdp(MenuPlanningView view) {
    super();
    this.view = view;
  }

  /**
   * Sent when selection occurs in the control.
   * 
   * @param e
   *          An event containing information about the selection.
   */
  public void widgetSelected(SelectionEvent e) {
    ISelection sel = view.ingredientViewer.getSelection();
    // Other selection kinds are ignored silently.
    if (!(sel instanceof IStructuredSelection)) {
      return;
    }
    IStructuredSelection sel1 = (IStructuredSelection) sel;
    if (sel1.isEmpty()) {
      NotificationService.getInstance().showInfo(
          AppMessages.getMessage("wait"),
          AppMessages.getMessage("select.label"), 
          view.menuImage);
      return;
    }
    MenuPlannerService serv = ServiceFactory.getInstance().getMenuPlannerService();

    Label firstChoice = (Label) sel1.getFirstElement();

    // Last label in the table
    Label lastLabel = (Label) view.ingredientViewer.getElementAt(view.ingredientViewer.getTable().getItems().length - 1);

    // No items below "last"
    if (firstChoice.getDisplayOrder() == lastLabel.getDisplayOrder()) {
      return;
    }

    int displayOrder = firstChoice.getDisplayOrder();

    // Display order is used as a table index, so orders must match table rows, 0 to n-1; with
    // order 2 the neighbour is row 3.
    Label second = (Label) view.ingredientViewer.getElementAt(displayOrder + 1);

    // The two orders are swapped, so the chosen label takes the lower neighbour's value.
    firstChoice.setDisplayOrder(second.getDisplayOrder());
    second.setDisplayOrder(displayOrder);

    // Persist the swapped order
    serv.updateLabel(firstChoice, SyncOption.SYNC);
    serv.updateLabel(second, SyncOption.SYNC);

    // Read before the reload, which replaces the table contents.
    int topIndex = view.ingredientViewer.getTable().getSelectionIndex();

    // Refill
    view.loadLabels();
    view.ingredientViewer.setInput(view.labels);

    EditorManager manager = EditorManager.getInstance();
    // The selection follows the moved label one row down, for example row 2 to row 3.
    manager.selectItemAt(topIndex + 1, view.ingredientViewer);
  }
}
