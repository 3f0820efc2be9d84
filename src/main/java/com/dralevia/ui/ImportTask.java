/*
 * Import runnable that fills the inherited progressMonitor and taskName fields, then passes itself
 * to the CookBookImporter of the importer package, which imports the items and extra items.
 * Cancellation is read from that same monitor.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer3.BaseImporter;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class ImportTask extends BaseImporter{
	
	private CookBookImporter session; 
	private final List items;
	private final List extraItems;
	
	ImportTask(CookBookImporter importer, List items, List extraItems)
	{
		this.session = importer;
		this.items = items;
		this.extraItems = extraItems;
	}
	@Override
	public void run(IProgressMonitor monitor) {
		this.progressMonitor = monitor;
		this.taskName = "Importing to database...";
		com.taldelin.dralevia.ui.importer.CookBookImporter importer=
				new com.taldelin.dralevia.ui.importer.CookBookImporter(this);		
		// A success message is requested only when the session is in replace mode.
		setShowSuccessMessage(session.replaceMode);
		importer.importData(items, extraItems,false);
	}
	@Override
	public final boolean isCancelled(){
		// progressMonitor is assigned only in run, so this must not be called before run starts.
		return progressMonitor.isCanceled();
	}
}
