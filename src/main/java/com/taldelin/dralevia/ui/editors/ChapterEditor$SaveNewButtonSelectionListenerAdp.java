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
public class ChapterEditor$SaveNewButtonSelectionListenerAdp extends SelectionAdapter 
{

    private ChapterEditor editor;

    public ChapterEditor$SaveNewButtonSelectionListenerAdp(ChapterEditor editor)
    {
        super();
        this.editor = editor;
    }

    /**
     * Same as the save button, but saveAndOpenNew is called inside the wait-cursor block.
     */
    public void widgetSelected(SelectionEvent e) 
    {
        Shell shell = editor.getSite().getShell();
        try 
        {
           shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
           editor.saveAndOpenNew();
        }
        finally
        {
           shell.setCursor(null);
        }
    }
}
