package com.taldelin.dralevia.ui.support2;

/**
 * Shows a perspective by its id.
 */
public final class PerspectiveHelper {

	private PerspectiveHelper() {
	}

	/**
	 * Switches the active window to the perspective.
	 *
	 * @param checkEditors passed on to PerspectiveManager.switchPerspective.
	 */
	public static void showPerspective(String id, boolean checkEditors) {
		// The id is not checked here; PerspectiveManager handles an unknown id.
		PerspectiveManager.switchPerspective(id, checkEditors);
	}
}
