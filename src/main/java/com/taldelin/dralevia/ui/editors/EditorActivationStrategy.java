/*
 * Restricts cell editing in a column viewer to a fixed set of activation event types: an event
 * starts editing only when its type is one of those listed, and every other event is refused.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;

final class EditorActivationStrategy extends
		ColumnViewerEditorActivationStrategy {

	EditorActivationStrategy(final RecipeEditor parent,
			final ColumnViewer viewer) {

		// The superclass keeps the viewer whose activation events this strategy judges.
		super(viewer);
		this.editor = parent;
	}

	private RecipeEditor editor;

	@Override
	protected final boolean isEditorActivationEvent(
			final ColumnViewerEditorActivationEvent event) {

		// only event types 5, 2 and 4 activate the cell editor
		if ((event.eventType == 5)
				|| (event.eventType == 2)
				|| (event.eventType == 4)) {

			return true;
		}

		// Any event type not listed above leaves the cell unedited.
		return false;
	}

}
