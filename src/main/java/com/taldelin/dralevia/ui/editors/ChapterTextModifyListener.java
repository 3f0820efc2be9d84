/*
 * Marks the chapter editor dirty on every text change and notifies its property listeners.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.IEditorPart;

	class ChapterTextModifyListener implements ModifyListener {
			
		private ChapterEditor editor;
			
		ChapterTextModifyListener(ChapterEditor editor) {
			this.editor = editor;
		}
				
		public void modifyText(ModifyEvent e) {
			// The flag is set before the event fires, so listeners that query dirty state see
			// true.
			editor.dirty = true;
			// make it dirty
			editor.firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}
