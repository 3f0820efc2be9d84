/*
 * Focus handling for weight unit fields. Leaving one validates the entry as a weight. Entering one
 * selects its text and opens the units picker limited to weight units, preset with the quantity
 * typed beside it.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.UnitType;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

class WeightFocusListener implements FocusListener {

	private BrandDetailsPage detailsPage;

	WeightFocusListener(BrandDetailsPage detailsPage) {
		this.detailsPage = detailsPage;
	}

	public void focusLost(FocusEvent e) {
		// Skipped while the details page suppresses focus handling.
		if (detailsPage.focusSuppressed) {
			return;
		}
		Text text = (Text) e.getSource();
		detailsPage.validateEntry(text, UnitType.WEIGHT);

	}

	public void focusGained(FocusEvent e) {
		Composite parent = ((Text) e.getSource()).getParent();
		Control[] children = parent.getChildren();

		Text textVal = (Text) e.getSource();
		textVal.selectAll();
		String prefQty = "";
		// The quantity is the text of the first sibling control whose data reads "weighttxt"; if
		// there is none, an empty quantity is passed.
		for (Control c : children) {
			if (c.getData() != null) {
				if (c.getData().toString().equals("weighttxt")) {
					Text qtyText = (Text) c;
					prefQty = qtyText.getText();
					break;
				}
			}
		}

		detailsPage.showUnitsPicker(detailsPage.unitsControl,
				"Units", UnitType.WEIGHT, (Control) e.getSource(), prefQty);

	}

}
