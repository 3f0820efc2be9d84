package com.dralevia.ui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

class ProposalActivationStrategy extends ColumnViewerEditorActivationStrategy
{
    private IngredientDialog host = null;
 
    ProposalActivationStrategy( IngredientDialog host, ColumnViewer viewer)
    {
        super( viewer);
        this.host = host;
    }
    
	@Override
	protected boolean isEditorActivationEvent( ColumnViewerEditorActivationEvent event)
	{
		// activate the editor on traversal, double click and programmatic activation, and on a key press of Enter
		if ( event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
			 || event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
			 || (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR )
			 || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC )
			return true;
		// Any other event, including a key press of another key than Enter, leaves the editor closed.
		return false;
	}
}
