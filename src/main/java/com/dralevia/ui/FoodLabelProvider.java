/*
 * Renders each food's name in the master list and bolds the parts that match the words typed into
 * the search field. The bold font, its source font data and the styler are shared on the
 * IngredientsMasterBlock; they are created lazily on the first highlighted update and reused after
 * that, and HighlightStyler4 reads the font back from there.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Food;

import java.util.StringTokenizer;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

class FoodLabelProvider extends StyledCellLabelProvider {
	
	IngredientsMasterBlock controller;
	
	FoodLabelProvider(final IngredientsMasterBlock controller) {
		this.controller = controller;
	}
	
	public void update(ViewerCell cell) {
		
		final String search = controller.searchText.getText().trim();
		
		// With no search text, the plain name is shown and any highlight ranges from an earlier
		// search are cleared.
		if (search.isEmpty()) {
			cell.setText(((Food)cell.getElement()).getName());
			if (null == cell.getImage()) {
				cell.setImage(controller.image);
			}
			cell.setStyleRanges(null);
			super.update(cell);
			return;
		}
		
		
		final String name2 = search.toLowerCase();
		final String name1 = ((Food)cell.getElement()).getName().toLowerCase();
		final String coloredName = ((Food)cell.getElement()).getName();
		
		// The font data is taken from the table's own font, and the bold font is derived from it.
		if (null == controller.fontDatas) {
			controller.fontDatas = controller.viewer.getTable().getFont().getFontData();
		}
		if (controller.font == null) {
			FontData[] scaledFonts = IngredientsMasterBlock.createBoldFontData(controller.fontDatas, SWT.BOLD);
			controller.font = new Font(Display.getCurrent(), scaledFonts);
			controller.styler = new HighlightStyler4(this);
		}
		
	    final StyledString styledString = new StyledString(coloredName);
	    
	    // Each space-separated token bolds only its first occurrence in the lower-cased name. For
	    // example, the search "ap pie" on "Apple Pie" styles positions 0 to 1 for "ap" and 6 to 8
	    // for "pie"; a token that is not found adds nothing.
	    final StringTokenizer tokenizer = new StringTokenizer(name2, " ");
	    while (tokenizer.hasMoreTokens()) {
	    	final String token = tokenizer.nextToken();
	    	final int index = name1.indexOf(token);
	    	
	    	if (index != -1) {
	    	    styledString.setStyle(index, token.length(), controller.styler);
	    	}
	    }
		cell.setText(styledString.toString());
	    if (null == cell.getImage()) {
	    	cell.setImage(controller.image);
	    }
	    cell.setStyleRanges(styledString.getStyleRanges());
	    
	}
	
}
