/*
 * Focus handling for the package and serving size fields. Leaving a field validates it with no
 * unit type, and entering one selects its text and opens the units picker.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

class ServingSizeFocusListener implements FocusListener {

	private BrandDetailsPage detailsPage;

	ServingSizeFocusListener(BrandDetailsPage detailsPage) {
		this.detailsPage = detailsPage;
	}

	public void focusLost(FocusEvent e) {

		// Skipped while the details page suppresses focus handling.
		if (detailsPage.focusSuppressed) {
			return;
		}
		Text text = (Text) e.getSource();
		detailsPage.validateEntry(text, null);

	}

	public void focusGained(FocusEvent e) {

		Text textVal = (Text) e.getSource();
		textVal.selectAll();
		// The field's data must hold its name as a String. "packagesize" or "servingsize", in any
		// case, picks which quantity to preset; otherwise "1" is used.
		String qtyField = (String) ((Text) e.getSource()).getData();

		String prefQty = "1";
		if (qtyField.toLowerCase().equals("packagesize")) {
			prefQty = detailsPage.packageSizeText.getText();
		} else if (qtyField.toLowerCase().equals("servingsize")) {
			prefQty = detailsPage.servingSizeText.getText();
		}

		detailsPage.showUnitsPicker(detailsPage.unitsControl,
				"Units", null, (Control) e
						.getSource(), prefQty);

	}

}
