/*
 * Prints a list of recipe items while reporting progress to the given monitor. Parser, transformer
 * and IO failures are printed to the error stream instead of being passed to the caller.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.commands.PrintCCR;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class PrintRunnable implements IRunnableWithProgress
{
	private final boolean showErrors;

	private final List items;

	PrintRunnable(final boolean showErrors, final List items)
	{
		this.showErrors = showErrors;
		this.items = items;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.
	 * runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor)
	{
		try
		{
			// The last argument is true only for a single item: a list of 1 gives true, a list of
			// 3 gives false. The monitor is passed through so printing can report progress.
			PrintCCR.printRecipes(null, false, false, showErrors, items, monitor, true, false, null,
					items.size() == 1 ? true : false);
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (TransformerException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
