/*
 * Reports a successful drop only when the target is an Eclipse IContainer, without using the
 * source.
 */
package com.dralevia.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.ui.part.IDropActionDelegate;

public class ContainerDropAction implements IDropActionDelegate {

	public boolean run(Object source, Object target) {
		if (target instanceof IContainer) {
			return true;
		}

		return false;
	}
}
