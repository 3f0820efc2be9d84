/*
 * Selection listener that has the given SaveablePart reload its page through refreshPage each time
 * its widget is selected.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class UnitPageActionListener extends SelectionAdapter {

	private SaveablePart page;

	public UnitPageActionListener(SaveablePart page) {
		super();
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {

		page.refreshPage();

	}

}
