/*
 * Focus listener for EditableText controls: on focus gain it records the control and acts only
 * while its dirty flag is unset; focus loss is ignored.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class TextFocusListener implements FocusListener {

	private EditableText textControl;
	
	@Override
	public void focusGained(FocusEvent event) {
		// The cast assumes this listener is added only to EditableText widgets.
		textControl = (EditableText) event.widget;
		if (!textControl.dirty) {
			if (textControl.getText().equals(null)) {
				textControl.setText("");
				textControl.dirty = true;
			}
		}
	}

	@Override
	public void focusLost(FocusEvent event) {
	}
}
