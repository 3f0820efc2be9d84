package com.taldelin.dralevia.core.model;

/**
 * A Pinterest pin whose recipe could not be captured: id is the pin id, numFailedImports counts
 * the failed tries and linkDead is set after too many, so the pin is skipped from then on.
 * Kept by the problem pin service (not a table of the base schema).
 */
public class ProblemPin {

	private String id;
	/**
	 * Starts at 0 rather than null, so a new pin's count can be raised without a null check.
	 */
	private Integer numFailedImports = Integer.valueOf(0);
	/**
	 * False by default, so a new pin is tried again until it is marked dead.
	 */
	private boolean linkDead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getNumFailedImports() {
		return numFailedImports;
	}

	public void setNumFailedImports(Integer numFailedImports) {
		this.numFailedImports = numFailedImports;
	}

	public boolean isLinkDead() {
		return linkDead;
	}

	public void setLinkDead(boolean linkDead) {
		this.linkDead = linkDead;
	}
}
