package com.taldelin.dralevia.core.model;

/**
 * Features whose use is counted by the usage metrics service.
 */
public enum UsageFeature {
	/**
	 * Each value is counted on its own; LAUNCH_APP counts app starts rather than a user action.
	 */
	LAUNCH_APP,
	SHARE_RECIPE,
	CREATE_SHOPPING_LIST,
	CAPTURE_PINTEREST_RECIPES
}
