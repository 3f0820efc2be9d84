/*
 * On a double click in the group tree, binds the block's food group wrapper to the details page
 * and then starts editing there.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class GroupDoubleClickListener implements IDoubleClickListener {
	private GroupMasterDetailsBlock block;

	
	GroupDoubleClickListener(GroupMasterDetailsBlock block) {
		this.block = block;
	}

	public void doubleClick(DoubleClickEvent event) {
		block.detailsPage.bindFoodGroups(block.foodGroups);
		block.detailsPage.editGroup();		
	}	
}
