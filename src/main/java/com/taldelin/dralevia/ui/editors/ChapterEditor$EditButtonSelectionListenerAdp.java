package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ChapterEditor$EditButtonSelectionListenerAdp extends SelectionAdapter 
{


    public ChapterEditor$EditButtonSelectionListenerAdp(ChapterEditor chapterEditor)
    {
        super();
        this.editor = chapterEditor;
    }

    /**
     * Opens the chapter's own properties for editing. The recipe list is not touched.
     */
    public void widgetSelected(SelectionEvent e) 
    {
        editor.editChapter();
    }
    
    private ChapterEditor editor;
}
