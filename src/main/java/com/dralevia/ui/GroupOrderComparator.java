/*
 * Orders display groups ascending by their group's order value, as a minus b; for example, orders
 * 2 and 5 compare as -3, so 2 sorts first.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.DisplayGroup;

import java.util.Comparator;

class GroupOrderComparator implements Comparator {
	private GroupMasterDetailsBlock block;

	GroupOrderComparator(GroupMasterDetailsBlock block) {
		super();
		this.block = block;

	}

	@Override
	public int compare(Object a, Object b) {

		DisplayGroup aunit = (DisplayGroup) a;
		DisplayGroup bunit = (DisplayGroup) b;
		return aunit.getGroup().getOrder() - bunit.getGroup().getOrder();

	}

}
