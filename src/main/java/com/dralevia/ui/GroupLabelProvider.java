/*
 * Gives each tree element its text and icon: parents show their name, display groups their label,
 * and any other element is cast to a plain Group and shows its name. Every element gets the same
 * group image from the plugin activator.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.ui.editors.DisplayGroup;
import com.taldelin.dralevia.ui.editors.GroupParent;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class GroupLabelProvider extends LabelProvider {
	private GroupMasterDetailsBlock block;
	
	GroupLabelProvider(GroupMasterDetailsBlock block) {
		super();
		this.block = block;
	}

	public String getText(Object element) {
		if (element instanceof GroupParent) {
			return ((GroupParent) element).getName();
		} else if (element instanceof DisplayGroup) {
			return ((DisplayGroup)element).getLabel();
		} else {
			return ((Group) element).getName();
		}
	}

	public Image getImage(Object element) {
		return PluginActivator.getDefault().getImage("group"); //$NON-NLS-1$
		
	}
}
