/*
 * Renders each label row with the shared "label" image from the plug-in activator and the label's
 * own text; every element must be a Label.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class MenuPlanningLabelProvider extends LabelProvider {
	
	private MenuPlanningView view;

	MenuPlanningLabelProvider(MenuPlanningView view) {
		this.view = view;

	}
	
	public Image getImage(Object obj) {
		// Every row gets the same image. The activator supplies it, and this provider never
		// disposes it.
		return PluginActivator.getDefault().getImage("label"); //$NON-NLS-1$
	}
	
	public String getText(Object obj) {
		Label label = (Label) obj;
		return label.getLabelText();
	}
}
