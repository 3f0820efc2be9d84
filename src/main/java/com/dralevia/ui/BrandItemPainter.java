/*
 * Fills rows of the virtual brand table on demand: for each SetData event, the row's index is used
 * to look up the brand in the master block's brand array.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

class BrandItemPainter implements Listener {

	private BrandsMasterBlock masterBlock;

	BrandItemPainter(BrandsMasterBlock masterBlock) {
		this.masterBlock = masterBlock;
	}

	public void handleEvent(Event event) {

		TableItem item = (TableItem) event.item;
		int index = masterBlock.brandViewer.getTable().indexOf(item);
		// Ignore items outside the loaded brands
		if (index < 0 || index >= masterBlock.brands.length) {
			return;
		}
		Object ing = masterBlock.brands[index];
		item.setText(((Brand) ing).getName());
		String imgName = "brand";

		item.setImage(PluginActivator.getDefault().getImage(imgName));
		// Storing the brand on the row lets code that reads item data get the Brand itself.
		item.setData(ing);
	}
}
