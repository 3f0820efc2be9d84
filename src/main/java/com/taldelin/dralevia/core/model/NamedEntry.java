package com.taldelin.dralevia.core.model;

/**
 * Base of the entries of the units, foods, brands and food groups lists: the row id (null while
 * the entry has not been saved), the uuid it is synced by, and its name.
 * <p>
 * Two entries are equal when both are of the same kind (the class directly below this one),
 * saved, and have the same id; unsaved entries are only equal to themselves.
 */
public abstract class NamedEntry {

	private Long id;
	private String uuid;
	private String name;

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

	/** The kind of this entry: Unit, Food, Brand or Group. */
	private Class<?> kind() {
		Class<?> c = getClass();
		// NamedEntry is abstract, so the loop always stops at a direct subclass; a subclass of
		// Food still compares as a Food.
		while (c.getSuperclass() != NamedEntry.class) {
			c = c.getSuperclass();
		}
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A null obj fails isInstance, so equals(null) is false; an unsaved entry only reaches
		// true through the identity check.
		if (!kind().isInstance(obj) || id == null) {
			return false;
		}
		return id.equals(((NamedEntry) obj).id);
	}

	@Override
	public int hashCode() {
		// The hash changes when setId is first called, so an entry put in a hash set before saving
		// is not found there afterwards.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return name == null ? "" : name;
	}
}
