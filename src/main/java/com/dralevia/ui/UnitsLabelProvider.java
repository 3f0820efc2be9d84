/*
 * Draws each unit's name in the table and bolds the parts that match the words typed in the search
 * box. With an empty search it shows plain names. Otherwise it lazily builds a bold font and a
 * HighlightStyler5 into master block fields, shared by every cell, and applies that styler to each
 * match.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Unit;

import java.util.StringTokenizer;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

class UnitsLabelProvider extends StyledCellLabelProvider {

	UnitsMasterBlock masterBlock;

	UnitsLabelProvider(UnitsMasterBlock composeIngredientMasterBlock) {
		masterBlock = composeIngredientMasterBlock;

	}

	@Override
	public void update(ViewerCell cell) {

		String searchText = masterBlock.searchText.getText().trim();

		if (searchText.isEmpty()) {

			// Style ranges are reset so highlighting from an earlier search does not linger.
			cell.setText(((Unit) (cell.getElement())).getName());
			if (cell.getImage() == null) {
				cell.setImage(masterBlock.unitImage);
			}
			cell.setStyleRanges(null);
			super.update(cell);
			return;

		}

		String searchTextLC = searchText.toLowerCase();

		String nameLC = ((Unit) (cell.getElement())).getName().toLowerCase();

		String typeRepresentation = ((Unit) (cell.getElement())).getName();

		// The table font is read, and the bold copy built, only once, on the first highlighted
		// cell.
		if (masterBlock.fontData == null) {
			masterBlock.fontData = masterBlock.viewer.getTable().getFont()
					.getFontData();
		}

		if (masterBlock.boldFont == null) {

			FontData boldFontData[] = new FontData[masterBlock.fontData.length];

			for (int i = 0; i < boldFontData.length; i++) {
				FontData tmp = masterBlock.fontData[i];
				boldFontData[i] = new FontData(tmp.getName(), tmp.getHeight(),
						tmp.getStyle() | SWT.BOLD);
			}

			masterBlock.boldFont = new Font(Display.getCurrent(), boldFontData);

			masterBlock.highlighter = new HighlightStyler5(this);
		}

		StyledString cachedText = new StyledString(typeRepresentation);

		StringTokenizer st = new StringTokenizer(searchTextLC, " ");

		while (st.hasMoreTokens()) {

			String tok = st.nextToken();

			int startIndex = -1;

			// Only the first match of each word is bolded, at offsets found in the lower-cased
			// name; for example, searching "cu" on "Teacup" bolds characters 3 to 4.
			if ((startIndex = nameLC.indexOf(tok)) != -1) {

				cachedText.setStyle(startIndex, tok.length(),
						masterBlock.highlighter);
			}
		}

		cell.setText(cachedText.toString());

		if (cell.getImage() == null) {
			cell.setImage(masterBlock.unitImage);
		}
		cell.setStyleRanges(cachedText.getStyleRanges());

	}
}
