/*
 * Drag listener for the group tree; it keeps the block and takes DragSourceAdapter's default
 * handling for every drag event.
 */
package com.dralevia.ui;

import org.eclipse.swt.dnd.DragSourceAdapter;

class GroupDragListener extends DragSourceAdapter {
	 
	private GroupMasterDetailsBlock block;
	
	GroupDragListener(GroupMasterDetailsBlock block) {
		this.block = block;
	}
	
  }
