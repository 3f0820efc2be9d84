/*
 * Reorders the menu planning view's labels by drag and drop inside the ingredient table.
 * validateDrop accepts a drop only onto an item, and only in its before or after zone. drop moves
 * the dragged label within view.labels and renumbers each label's display order to its list index.
 * It then saves every label through the menu planner service, reloads the labels and resets the
 * viewer input.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TableItem;

class LabelDropAdapter extends ViewerDropAdapter {
	
	private MenuPlanningView view;

	LabelDropAdapter(MenuPlanningView view, Viewer v) {
		super(v);
		this.view = view;
	}
	
	public void setFeedbackEnabled(boolean b) {
		super.setFeedbackEnabled(b);
	}
	
	public boolean validateDrop(Object target, int op, TransferData type) {

		// A null target means the pointer is over empty table space rather than an item.
		if (getCurrentTarget() == null) {
			return false;
		} else if (!(getCurrentLocation() == ViewerDropAdapter.LOCATION_BEFORE)
				&& !(getCurrentLocation() == ViewerDropAdapter.LOCATION_AFTER)) {
			return false;
		} else {
			System.out.println("current target: " + getCurrentTarget());
			return true;
		}
	}

	public boolean performDrop(Object data) {
		return false;
	}
	
	public void drop(DropTargetEvent newEvent) {
		System.out.println("Perform Drop");
		/*
		 * Reorder the table. data: the label being dragged. l: the drop
		 * target label.
		 */
		MenuPlannerService mps = ServiceFactory.getInstance().getMenuPlannerService();
		Label data = (Label) newEvent.data;
		Label l = (Label) ((TableItem) newEvent.item).getData();
		TableItem[] ti = view.ingredientViewer.getTable().getItems();
		// The dragged label is swapped for the table's instance with the same id, so the display
		// order read below is the one the table holds.
		for (TableItem tableItem : ti) {
			Label tabLabel = (Label) tableItem.getData();
			if (tabLabel.getId().longValue() == data.getId().longValue()) {
				data = tabLabel;
				break;
			}
		}
		int dropTargetPos = l.getDisplayOrder();
		// remove(int) uses the display order as a list index. This relies on display order
		// equalling the label's position in view.labels, which the renumbering loop below keeps
		// true.
		view.labels.remove(data.getDisplayOrder());
		// Removing an earlier item shifts the target down by one. Example: in [A,B,C,D], dropping
		// B (order 1) before D (order 3) removes index 1 to give [A,C,D]. The target becomes 2,
		// and inserting at 2 yields [A,C,B,D].
		if (data.getDisplayOrder() < dropTargetPos) {
			dropTargetPos--;
		}
		// After the target inserts at target+1, unless that is past the end; then it goes at
		// the target index.
		if (getCurrentLocation() == ViewerDropAdapter.LOCATION_AFTER && (dropTargetPos + 1) <= view.labels.size()) {
			view.labels.insertElementAt(data, dropTargetPos+1);
		} else {
			view.labels.insertElementAt(data, dropTargetPos);
		}

		// write all new values to DB
		for (int i = 0; i < view.labels.size(); i++) {
			Label la = view.labels.get(i);
			la.setDisplayOrder(i);
			mps.updateLabel(la, SyncOption.SYNC);
		}
		view.loadLabels();
		view.ingredientViewer.setInput(view.labels);
	}
}
