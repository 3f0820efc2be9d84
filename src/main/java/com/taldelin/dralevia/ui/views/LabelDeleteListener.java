/*
 * Deletes the label selected in the menu planning view's ingredient viewer through the menu
 * planner service with SyncOption.SYNC and drops it from view.labels. It then reloads the labels,
 * refreshes the viewer and resets view.pendingId to 0.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the selected label of the menu planner.
 */
class LabelDeleteListener extends SelectionAdapter {

	private MenuPlanningView view;
	
	LabelDeleteListener(MenuPlanningView view) {
		this.view = view;
	}
	
	public void widgetSelected(SelectionEvent se) {
		StructuredSelection ss = (StructuredSelection) view.ingredientViewer.getSelection();
		// With an empty selection nothing is deleted, but the reload, refresh and pendingId reset
		// below still run.
		if (!ss.isEmpty()) {
			MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();
			Label label = (Label) ss.getFirstElement();
			menuPlannerService.deleteLabel(label, SyncOption.SYNC);
			// Removal first tries view.selectedLabel by equals. If that object is not in the list,
			// entries whose id equals the selected label's id are removed by index.
			boolean removed = view.labels.remove(view.selectedLabel);
			if (!removed) {
				for (int i=0; i < view.labels.size(); i++) {
					Label curLabel = view.labels.get(i);
					if (curLabel.getId().equals(label.getId())) {
						view.labels.remove(i);
					}
				}
			}
		}
		view.loadLabels();
		view.ingredientViewer.refresh();
		view.pendingId = 0L;				
	}
}
