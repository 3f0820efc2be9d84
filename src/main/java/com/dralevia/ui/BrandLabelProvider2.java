/*
 * Labels brand rows with the brand name, adding " (Preferred)" when the id equals the page's
 * preferred brand id, and records each saved brand's id in the page's brand tracker as a side
 * effect of labelling. When the page has set resetBrandIds, the next label call clears the tracked
 * ids and the flag, so the set is rebuilt from the rows as they are painted.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class BrandLabelProvider2 extends LabelProvider implements ITableLabelProvider {
	
	private IngredientsDetailsPage page;
	
	BrandLabelProvider2(IngredientsDetailsPage page) {
		this.page = page;
	}

	public String getColumnText(Object arg0, int arg1) {
		Brand b = (Brand) arg0;
		if (page.resetBrandIds) {
			page.brandTracker.brandIds.clear();
			page.resetBrandIds = false;
		}
		if (b.getId() == null) {
			return b.getName();
		} else if (b.getId().longValue() == page.preferredBrandId) {
			if (!page.brandTracker.brandIds.contains(b.getId())) {
				page.brandTracker.brandIds.add(b.getId());
			}
			return b.getName() + " (Preferred)";
		} else if (b.getId() != null && !page.brandTracker.brandIds.contains(b.getId())) {
			page.brandTracker.brandIds.add(b.getId());
		}
		return b.getName();
	}

	public Image getColumnImage(Object arg0, int arg1) {
		// Every row and column shows the same brand image.
		return PluginActivator.getDefault().getImage("brand");
	}

}
