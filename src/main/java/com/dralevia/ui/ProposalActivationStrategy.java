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
		// activate the editor for event types 5, 3 and 4, and for event type 1 with the Enter key
		if ( event.eventType == 5
			 || event.eventType == 3
			 || (event.eventType == 1 && event.keyCode == SWT.CR )
			 || event.eventType == 4 )
			return true;
		// Any other event, including type 1 with a key other than Enter, leaves the editor closed.
		return false;
	}
}
