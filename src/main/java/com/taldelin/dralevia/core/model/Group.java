package com.taldelin.dralevia.core.model;

/**
 * A food group (aisle) used to group shopping list items. Maps to FOOD_GROUP (ID, NAME,
 * GROUP_ORDER, PERISHABLE).
 */
public class Group {

	private Long id;
	private String uuid;
	private String name;
	private Integer order;
	private boolean perishable;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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
		this.perishable = perishable != null && perishable.booleanValue();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Group) || id == null) {
			return false;
		}
		return id.equals(((Group) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return name == null ? "" : name;
	}
}
