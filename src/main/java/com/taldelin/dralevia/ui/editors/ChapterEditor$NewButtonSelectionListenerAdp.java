package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens an editor for a new Recipe in the chapter.
 */
public class ChapterEditor$NewButtonSelectionListenerAdp extends SelectionAdapter 
{

    private ChapterEditor editor;

    public ChapterEditor$NewButtonSelectionListenerAdp(ChapterEditor editor)
    {
        super();
        this.editor = editor;
    }

    public void widgetSelected(SelectionEvent e) 
    {
        // Opens a new recipe editor with the chapter the editor currently holds as its parent.
        editor.helper.openEditor(editor.chapter);

    }

    
}
