/*
 * Decides which events open a cell editor in the shopping list viewer by overriding the activation
 * test of the JFace strategy it extends; the viewer goes to the superclass.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.bindings.keys.KeyLookupFactory;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;

class ShoppingListEditorActivationStrategy extends ColumnViewerEditorActivationStrategy {
		
		private ShoppingAndNutritionEditor editor;

		ShoppingListEditorActivationStrategy(ShoppingAndNutritionEditor editor, ColumnViewer viewer) {
			super(viewer);
			this.editor = editor;
		}

		protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
			// activate for these event types, or for type 1 when ENTER is pressed
			if (event.eventType == 5 || event.eventType == 3 || event.eventType == 4) {
				return true;
			} else if (event.eventType == 1) {
				int keyCode = event.keyCode;
				// Type 1 activates only when the key code equals the code looked up for the formal
				// name ENTER; any other type returns false.
				return keyCode == KeyLookupFactory.getDefault().formalKeyLookup("ENTER");
			}
			return false;
		}
	}
