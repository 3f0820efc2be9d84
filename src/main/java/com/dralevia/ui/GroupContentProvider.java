/*
 * Supplies the group tree with two levels: group parents at the top and their display groups
 * beneath. Each request for a parent's children first sorts that parent's own child list in place
 * by group order, so the tree shows children by order value and the stored list stays sorted as
 * well. When the viewer input is not a list, the roots come from the block's food group wrapper
 * instead.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.DisplayGroup;
import com.taldelin.dralevia.ui.editors.GroupParent;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

class GroupContentProvider implements IStructuredContentProvider,
		ITreeContentProvider {
	private GroupMasterDetailsBlock block;

	GroupContentProvider(GroupMasterDetailsBlock block) {
		super();
		this.block = block;
	}

	public Object[] getChildren(Object element) {
		if (element instanceof GroupParent) {
			Collections.sort(((GroupParent)element).getChildren(), new GroupOrderComparator(block));
			return ((GroupParent) element).getChildren().toArray();
		}
		return null;
	}

	public Object getParent(Object element) {
		if (element instanceof DisplayGroup) {
			return ((DisplayGroup)element).getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof GroupParent) {
			if(((GroupParent) element).getChildren().size() > 0){
				return true;
			}
			return false;
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List<?>) {
			return ((List<GroupParent>) inputElement).toArray();
		} else {
			return block.foodGroups.getParents().toArray();
		}
	}
}
