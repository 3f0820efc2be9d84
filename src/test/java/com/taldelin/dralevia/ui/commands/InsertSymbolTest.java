/*
 * Opens a real shell with one focused single-line text field and calls
 * InsertSymbolHandler.insertSymbolIntoFocusedText twice, once at a caret in mid-text and once at
 * the end, checking the resulting text and that the caret lands just after the inserted character.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.ui.TestRuntime;

/** The insert symbol commands put their symbol at the caret of the focused text field. */
@RunWith(TestRuntime.class)
public class InsertSymbolTest {

	@Test
	public void symbolGoesAtTheCaretOfTheFocusedField() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			Text text = new Text(shell, SWT.SINGLE | SWT.BORDER);
			shell.open();
			text.setText("bake at 350F");
			text.setFocus();
			// readAndDispatch returns false once the queue is empty, so this loop drains pending
			// events, including the focus change.
			while (display.readAndDispatch()) {
				// let the focus arrive
			}
			text.setSelection(11);
			assertTrue(InsertSymbolHandler.insertSymbolIntoFocusedText("\u00B0"));
			assertEquals("bake at 350\u00B0F", text.getText());
			// A caret at 11 sits between 350 and F; after one character goes in, the selection
			// collapses to 12, just after it.
			assertEquals(new Point(12, 12), text.getSelection());
			text.setSelection(text.getCharCount());
			assertTrue(InsertSymbolHandler.insertSymbolIntoFocusedText("\u00D1"));
			assertEquals("bake at 350\u00B0F\u00D1", text.getText());
		} finally {
			shell.dispose();
		}
	}
}
