package com.taldelin.dralevia.core.model;

/**
 * A food group (aisle) used to group shopping list items. Maps to FOOD_GROUP (ID, NAME,
 * GROUP_ORDER, PERISHABLE).
 */
public class Group extends NamedEntry {

	private Integer order;
	private boolean perishable;

	/** FOOD_GROUP.GROUP_ORDER, the position of the group in the shopping list; null until one is given. */
	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	/** FOOD_GROUP.PERISHABLE. */
	public boolean getPerishable() {
		return perishable;
	}

	public void setPerishable(Boolean perishable) {
		// Null counts as false, so an unknown flag reads as not perishable.
		this.perishable = perishable != null && perishable.booleanValue();
	}
}
