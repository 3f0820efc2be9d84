package com.taldelin.dralevia.core.model;

import java.util.List;

/**
 * A food (ingredient name). Maps to FOOD (ID, NAME, PLURAL_NAME, FREQUENCY, INTERCHANGEABLE,
 * DEFAULT_BRAND); brands are the FOOD_BRAND links, defaultBrand the preferred one.
 */
public class Food {

	private Long id;
	private String uuid;
	private String name;
	private String pluralName;
	private Brand defaultBrand;
	private List<Brand> brands;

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

	public String getPluralName() {
		return pluralName;
	}

	public void setPluralName(String pluralName) {
		this.pluralName = pluralName;
	}

	/** FOOD.DEFAULT_BRAND. */
	public Brand getDefaultBrand() {
		return defaultBrand;
	}

	public void setDefaultBrand(Brand defaultBrand) {
		this.defaultBrand = defaultBrand;
	}

	/** The brands linked through FOOD_BRAND. */
	public List<Brand> getBrands() {
		return brands;
	}

	public void setBrands(List<Brand> brands) {
		this.brands = brands;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Food) || id == null) {
			return false;
		}
		return id.equals(((Food) obj).id);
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
