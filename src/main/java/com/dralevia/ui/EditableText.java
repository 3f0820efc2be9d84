/*
 * Text control with a package-visible dirty flag that TextFocusListener reads and sets.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class EditableText extends Text {
	
	boolean dirty;
	
	public EditableText(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * SWT refuses subclasses of its widgets unless checkSubclass is overridden; the empty body
	 * lets this class be created.
	 */
	@Override
	protected void checkSubclass () {
	}
}
