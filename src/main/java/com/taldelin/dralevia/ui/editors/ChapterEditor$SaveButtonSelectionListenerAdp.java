package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

/**
 * Forces the containing editor to be saved.
 * 
 */
public class ChapterEditor$SaveButtonSelectionListenerAdp extends SelectionAdapter 
{

    private ChapterEditor editor;

    public ChapterEditor$SaveButtonSelectionListenerAdp(ChapterEditor editor)
    {
        super();
        this.editor = editor;
    }

    /**
     * Shows a wait cursor during the save. The finally block resets the cursor even when
     * saveChapter throws.
     */
    public void widgetSelected(SelectionEvent e) 
    {
        Shell shell = editor.getSite().getShell();
        try 
        {
           shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
           editor.saveChapter();
        }
        finally
        {
           shell.setCursor(null);
        }
    }
}
