/*
 * Selection listener that ToolbarController.createToolBar attaches to each capture tool button.
 * When the button is selected, it reads the OcrToolItem stored as the button's data. It then
 * executes that item's getFname() string as script in the browser it was given.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.ui.model.OcrToolItem;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/*
 * Listener for the capture tool buttons, runs the item's function in the browser
 */
final class ToolItemSelectionListener extends SelectionAdapter {
	private ToolbarController controller;
	
	private final ToolItem item;

	private final Browser browser;

	ToolItemSelectionListener(ToolbarController controller, final ToolItem item, final Browser br) {
		this.controller = controller;
		this.item = item;
		this.browser = br;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	@Override
	public final void widgetSelected(final SelectionEvent e) {
		final Object d = item.getData();
		// If the button's data is null or is not an OcrToolItem, the click does nothing.
		if (!(d instanceof OcrToolItem)) {
			return;
		}
		final OcrToolItem i = (OcrToolItem) d;
		browser.execute(i.getFname());
	}
}
