/*
 * Tab folder for the menu planning view that ignores requests to reselect the current tab and
 * refreshes the view's browser whenever the first tab is selected.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class PlanningTabFolder extends CTabFolder {

	private MenuPlanningView planningView = null;

	public PlanningTabFolder(Composite parent, int style,
			MenuPlanningView view) {
		super(parent, style);
		planningView = view;
	}

	@Override
	public void setSelection(int index) {

		if (this.getSelectionIndex() == index) {
			return;// dont' allow selecting the same tab.
		} else {
			// Unless Version.isVersion11() is true, only the first tab can be selected: asking for
			// tab 2 while tab 0 is current passes the same-tab check, becomes 0, and still
			// refreshes the browser.
			if (!Version.isVersion11() && index > 0) {
				index = 0;
			}
			super.setSelection(index);
			if (index == 0) {
				planningView.refreshBrowser();
			}
		}
	}
}
