/*
 * Renders each brand's name in the brand viewer and bolds the parts that match the words typed in
 * the master block's search text. The source font data, the bold font and the styler are created
 * on the first highlighted cell and kept on the shared master block, where HighlightStyler reads
 * the font back for every styled range.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;

import java.util.StringTokenizer;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the brand names and highlights the parts that match the search text.
 */
class BrandLabelProvider extends StyledCellLabelProvider {
    BrandsMasterBlock brandSection;

    BrandLabelProvider(BrandsMasterBlock brandSection) {
        this.brandSection = brandSection;
    }

    @Override
    public void update(ViewerCell cell) {
        // The search text is trimmed, so input made only of spaces counts as empty and the plain
        // name is shown.
        String value = brandSection.searchText.getText().trim();
        if (value.isEmpty()) {
            cell.setText(((Brand) cell.getElement()).getName());
            if (cell.getImage() == null) {
                cell.setImage(brandSection.brandIcon);
            }
            // Clearing the style ranges removes bold text left by an earlier search when a cell is
            // redrawn with no search.
            cell.setStyleRanges(null);
            super.update(cell);
            return;
        }
        // Both the search words and the name are lowercased so matching ignores case, while the
        // displayed text keeps its original case.
        String lower = value.toLowerCase();
        String nameLower = ((Brand) cell.getElement()).getName().toLowerCase();
        String text = ((Brand) cell.getElement()).getName();

        if (brandSection.fontDatas == null) {
            brandSection.fontDatas = brandSection.brandViewer.getTable().getFont().getFontData();
        }
        if (brandSection.font == null) {
            FontData[] fontData = BrandsMasterBlock.getBoldFontData(brandSection.fontDatas, SWT.BOLD);
            brandSection.font = new Font(Display.getCurrent(), fontData);
            brandSection.styler = new HighlightStyler(this);
        }

        StyledString result = new StyledString(text);

        StringTokenizer tokenizer = new StringTokenizer(lower, " ");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int index;
            // Only the first occurrence of each token is bolded. For example, searching "ma co" on
            // "Maple Co" matches "ma" at index 0 and "co" at index 6 of "maple co", each with
            // length 2. A token with no match adds no style.
            if ((index = nameLower.indexOf(token)) != -1) {
                result.setStyle(index, token.length(), brandSection.styler);
            }
        }

        cell.setText(result.toString());
        if (cell.getImage() == null) {
            cell.setImage(brandSection.brandIcon);
        }
        cell.setStyleRanges(result.getStyleRanges());
    }
}
