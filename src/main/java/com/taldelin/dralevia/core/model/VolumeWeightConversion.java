package com.taldelin.dralevia.core.model;

/**
 * How much a volume of a brand weighs (e.g. 1 cup = 120 gram). Maps to UNIT_EQUIVALENT (ID,
 * VOLUME_QTY_STRING, VOLUME_UNIT, WEIGHT_QTY_STRING, WEIGHT_UNIT, BRAND_ID); the brand owns its
 * list.
 */
public class VolumeWeightConversion {

	private Long id;
	/**
	 * Each Amount holds both its quantity and its unit; 1 cup with 120 gram makes one pair.
	 */
	private Amount volume;
	private Amount weight;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Amount getVolume() {
		return volume;
	}

	public void setVolume(Amount volume) {
		this.volume = volume;
	}

	public Amount getWeight() {
		return weight;
	}

	public void setWeight(Amount weight) {
		this.weight = weight;
	}
}
