/*
 * UI-thread step that ShoppingListLoader posts through syncExec. Unless the shared progress
 * monitor is cancelled, it has the loader's editor rebuild its nutrition facts using that monitor.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;

class NutritionUpdateTask implements Runnable
{
	private ShoppingListLoader owner;

	private final IProgressMonitor monitor;

	/**
	 * Constructor
	 */
	NutritionUpdateTask(ShoppingListLoader owner, IProgressMonitor monitor)
	{
		super();
		this.owner = owner;
		this.monitor = monitor;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		if (monitor.isCanceled())
		{
			return;
		}
		owner.editor.updateNutritionFacts(this.monitor);
	}
}
