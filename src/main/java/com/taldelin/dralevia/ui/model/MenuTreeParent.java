/*
 * A menu tree node that keeps an ordered list of child nodes and links each child added through
 * addChild back to itself.
 */
package com.taldelin.dralevia.ui.model;

import java.util.ArrayList;
import java.util.List;

public class MenuTreeParent extends MenuTreeObject {
	private ArrayList children;
	
	public MenuTreeParent(String name) {
		super(name);

		children = new ArrayList();
		setRecipe(false);
		setMenu(false);
	}
	
	public void addChild(MenuTreeObject child) {
		children.add(child);
		child.setParent(this);
	}
	
	public void addChild(int i, MenuTreeObject child) {
		children.add(i, child);
		child.setParent(this);
	}	
	
	public void addChilds(List<MenuTreeObject> child) {
		// Unlike addChild, leaves each child's parent field unchanged.
		children.addAll(child);
	}	
	
	public void removeChild(MenuTreeObject child) {
		children.remove(child);
		child.setParent(null);
	}
	
	public MenuTreeObject [] getChildren() {
		// Returns a new array on each call, so reordering it does not change the children list.
		return (MenuTreeObject [])children.toArray(new MenuTreeObject[children.size()]);
	}
	
	public boolean hasChildren() {
		return children.size()>0;
	}
}
