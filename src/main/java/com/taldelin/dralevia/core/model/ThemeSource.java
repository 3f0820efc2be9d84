package com.taldelin.dralevia.core.model;

/**
 * Where a theme and its files came from. USER marks themes imported or captured by the user
 * (not installed by the theme loader). Not stored in THEMES; kept on the objects only.
 */
public enum ThemeSource {
	/**
	 * A theme whose source is not set has themeSource null.
	 */
	USER
}
