/*
 * Plain holder pairing a parent label with the display groups under it; the children list is
 * stored as passed, not copied.
 */
package com.taldelin.dralevia.ui.editors;

import java.util.List;

/**
 * A named parent node holding its child display groups.
 *
 */
public class GroupParent {
	
	private String name;
	private List<DisplayGroup> children;
	
	public final String getName(){
		return name;
	}
	
	public final void setName(String name){
		this.name = name;
	}
	
	public final List<DisplayGroup> getChildren(){
		return children;
	}

	public final void setChildren(List<DisplayGroup> groups){
		children = groups;
	}

}
