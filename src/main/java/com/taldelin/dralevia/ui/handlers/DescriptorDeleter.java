package com.taldelin.dralevia.ui.handlers;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;

/**
 * Deletes a library item through its service, with the records that depend on it.
 */
public final class DescriptorDeleter {

	/**
	 * No instances; only the static method is used.
	 */
	private DescriptorDeleter() {
	}

	/**
	 * @return false when the user declines the delete or the type is not handled; true otherwise.
	 */
	public static boolean deleteItem(Descriptor descriptor) {
		// The confirmation and the dependent records are handled inside DescriptorActions.
		return DescriptorActions.deleteItem(descriptor);
	}
}
