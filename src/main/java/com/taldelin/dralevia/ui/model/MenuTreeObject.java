/*
 * Represents one node of a menu tree, holding a display name, an optional parent, an ingredient,
 * an image name, and flags marking it as a recipe or menu along with a recipe id. toString returns
 * the name, and getAdapter offers no adaptations.
 */
package com.taldelin.dralevia.ui.model;

import com.taldelin.dralevia.core.model.Ingredient;

import org.eclipse.core.runtime.IAdaptable;

public class MenuTreeObject implements IAdaptable {
	private String name;
	private MenuTreeParent parent;
	private Ingredient ingredient;
	private String img;
	/**
	 * The recipe and menu flags default to false and recipeid to 0 until set.
	 */
	private boolean recipe;
	private boolean menu;
	private long recipeid;
	
	public MenuTreeObject(MenuTreeParent parent, String name) {
		this.name = name;
		this.parent = parent;
		// Image defaults to an empty string rather than null in both constructors.
		this.img = "";
	}

	/**
	 * Leaves parent null until setParent or a parent's addChild assigns one.
	 */
	public MenuTreeObject(String name) {
		this.name = name;
		this.img = "";
	}

	public Ingredient getIngredient() {
		return ingredient;
	}

	public void setIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setParent(MenuTreeParent parent) {
		this.parent = parent;
	}
	
	public MenuTreeParent getParent() {
		return parent;
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public Object getAdapter(Class key) {
		return null;
	}	
	
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public boolean isRecipe() {
		return recipe;
	}

	public void setRecipe(boolean recipe) {
		this.recipe = recipe;
	}
	
	public long getRecipeid() {
		return recipeid;
	}

	public void setRecipeid(long recipeid) {
		this.recipeid = recipeid;
	}

	public boolean isMenu() {
		return menu;
	}

	public void setMenu(boolean menu) {
		this.menu = menu;
	}
	
}
