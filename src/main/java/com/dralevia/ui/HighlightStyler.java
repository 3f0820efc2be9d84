/*
 * Applies the bold font cached on the master block to highlighted ranges, reading it through the
 * label provider on each styling call.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

class HighlightStyler extends StyledString.Styler {
    private BrandLabelProvider labelProvider;

    HighlightStyler(BrandLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    public void applyStyles(TextStyle textStyle) {
        textStyle.font = labelProvider.brandSection.font;
    }
}
