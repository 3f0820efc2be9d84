package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

public class RecipeEditor$SaveNewButtonSelectionListenerAdp extends SelectionAdapter {
    private RecipeEditor editor;

    public RecipeEditor$SaveNewButtonSelectionListenerAdp(RecipeEditor editor) {
        this.editor = editor;

    }

    /**
     * @see SelectionListener#widgetSelected(SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        // The wait cursor is shown while the new recipe is prepared and the finally block always
        // restores the default cursor, even if prepareNew throws.
        final Shell shell = editor.getSite().getShell();
        try {
            shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
            editor.prepareNew();
        }
        finally {
            shell.setCursor(null);
        }
    }
}
