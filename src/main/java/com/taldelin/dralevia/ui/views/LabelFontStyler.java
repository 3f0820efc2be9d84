/*
 * A styler that makes styled text use the font stored on the label provider's view.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

class LabelFontStyler extends Styler
{

	private MenuPlanningLabelProvider2 labelProvider;
	
	LabelFontStyler(MenuPlanningLabelProvider2 labelProvider)
	{
		this.labelProvider = labelProvider;
	}
	
	@Override
	public void applyStyles(TextStyle textStyle)
	{		
		// The view's font is set in MenuPlanningLabelProvider2.update just before this styler is
		// created, so it is not null here.
		textStyle.font = labelProvider.view.font;		
	}

}
