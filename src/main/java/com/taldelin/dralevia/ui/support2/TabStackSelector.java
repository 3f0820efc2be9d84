/*
 * Accepts a part stack only when it is visible and backed by an undisposed CTabFolder. It must
 * also not be the element itself, and not the element's parent when that parent renders only this
 * one child.
 */
package com.taldelin.dralevia.ui.support2;

import org.eclipse.e4.ui.model.application.MApplicationElement;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.workbench.Selector;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.custom.CTabFolder;

final class TabStackSelector implements Selector {
	private EditorManager owner;
	private final MStackElement element;
	private final EModelService modelService;

	TabStackSelector(final EditorManager owner, final MStackElement element, final EModelService modelService) {
		this.owner = owner;
		this.element = element;
		this.modelService = modelService;
	}

	public final boolean select(MApplicationElement element) {
		// Every candidate must be an MPartStack; any other element makes the cast throw
		// ClassCastException.
		MPartStack stack = (MPartStack) element;

		if (!(stack.isVisible() && stack.getWidget() instanceof CTabFolder)) {
			return false;
		}
		
		CTabFolder folderWidget = (CTabFolder) stack.getWidget();
        if (folderWidget.isDisposed()) {
            return false;
        }

		if (this.element instanceof MPartStack && stack == this.element) {
			return false;
		}

		MElementContainer<MUIElement> parent = this.element.getParent();

		// For example, a part that is the only renderable child of its own stack rejects that
		// stack, while the same stack with two renderable children is accepted.
		if (this.element instanceof MStackElement && ((Object) stack == parent && modelService.countRenderableChildren(parent) == 1)) {
            return false;
        }

		return true;
	}
}
