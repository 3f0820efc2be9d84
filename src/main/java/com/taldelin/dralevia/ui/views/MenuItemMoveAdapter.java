/*
 * Moves a menu tree node one place up or down among its siblings, depending on whether the button
 * label matches the "up.m" or the "down.m" message. The node is removed from its parent and from
 * the viewer, then put back beside its old neighbour through the view's insertItem. Afterwards the
 * tree is refreshed, fully expanded, and the node is selected again.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.model.MenuTreeObject;
import com.taldelin.dralevia.ui.model.MenuTreeParent;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Moves the selected menu item one position up or down, depending on the
 * pressed button.
 */
class MenuItemMoveAdapter extends SelectionAdapter {

	/** The view. */
	private MenuPlanningView view;

	/**
	 * Creates the adapter for the given view.
	 * 
	 * @param view
	 *            the view
	 */
	MenuItemMoveAdapter(MenuPlanningView view) {
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {

		Button btn = (Button) e.getSource();

		// Only the first selected element is moved, even when several are selected.
		IStructuredSelection selection = (IStructuredSelection) view.menuViewer.getSelection();
		MenuTreeObject selectedObject = (MenuTreeObject) selection.getFirstElement();
		MenuTreeParent parent = selectedObject.getParent();

		MenuTreeObject[] menuItems = parent.getChildren();
		if (menuItems.length < 2) {
			return;
		}

		int currentPosition = 0;
		// The position is found by name, so if siblings share a name the last one wins; if no name
		// matches, the position stays 0.
		for (int i = 0; i < menuItems.length; i++) {
			MenuTreeObject moveItem = menuItems[i];
			if (moveItem.getName().equals(selectedObject.getName())) {
				currentPosition = i;
			}
		}

		if (btn.getText().equalsIgnoreCase(ButtonMessages.getMessage("up.m"))) {
			if (currentPosition > 0) {
				parent.removeChild(selectedObject);
				view.menuViewer.remove(selectedObject);
				// menuItems was read before the removal, so the index still follows the old order:
				// in [A, B, C] with C at 2, C is inserted before B, giving [A, C, B].
				MenuTreeObject targetItem = menuItems[currentPosition - 1];
				view.insertItem(targetItem, MenuDropAdapter.LOCATION_BEFORE, selectedObject);
			}
		} else if (btn.getText().equalsIgnoreCase(ButtonMessages.getMessage("down.m"))) {
			if (currentPosition < (menuItems.length - 1)) {
				parent.removeChild(selectedObject);
				view.menuViewer.remove(selectedObject);
				MenuTreeObject targetItem = menuItems[currentPosition + 1];
				view.insertItem(targetItem, MenuDropAdapter.LOCATION_AFTER, selectedObject);

			}
		}

		view.menuViewer.refresh();
		view.menuViewer.expandAll();

		if (selectedObject != null) {
			view.selectObject(selectedObject);
		}

	}
}
