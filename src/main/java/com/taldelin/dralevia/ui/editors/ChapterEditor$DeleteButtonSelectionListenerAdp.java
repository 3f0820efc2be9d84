package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Deletes the selected recipes from the chapter.
 */
public class ChapterEditor$DeleteButtonSelectionListenerAdp extends SelectionAdapter 
{


    /**
     * Runs the deletion while the busy indicator is shown.
     */
    public void widgetSelected(SelectionEvent e) 
    {
        // The runnable gets this adapter, not the editor, and reaches the editor through the
        // package-visible field.
        WaitCursorRunnable runnable = new WaitCursorRunnable(this);
        // showWhile runs the runnable on the current UI thread and shows the busy cursor until it
        // returns.
        BusyIndicator.showWhile(Display.getCurrent(), runnable);
    }
    
    // enclosing editor
    ChapterEditor editor;

// constructor ..................................

    /**
     * Constructor
     */
    public ChapterEditor$DeleteButtonSelectionListenerAdp(ChapterEditor editor)
    {
        super();
        this.editor = editor;
    }    
}
