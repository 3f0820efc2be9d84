package com.taldelin.dralevia.ui.grocery;

/**
 * Encapsulates the known list of Store Provider backends.
 */
public enum ProviderType {

	/**
	 * Known store backends.
	 */
	MYGOFER, GPDB

}
