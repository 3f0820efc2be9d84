package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.commands.PrintCCR;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Prints the recipes with the options held by the Refresher, reporting progress to the monitor of
 * the print preview dialog. The Refresher is passed on as the print's refresh listener, so the
 * preview can run the print again (refreshPrint) with changed options.
 */
class PrintRecipesRunnable implements IRunnableWithProgress {

	private final Refresher refresher;

	PrintRecipesRunnable(Refresher refresher) {
		this.refresher = refresher;
	}

	/**
	 * Only the three checked exceptions are caught. Runtime exceptions from printing still reach
	 * the caller.
	 */
	public void run(IProgressMonitor monitor) {
		try {
			// The units toggle is read on every run, so changing it between previews takes effect
			// on the next refreshPrint.
			PrintCCR.printRecipes(refresher.descriptor, refresher.cover, refresher.bookFormat,
					useAbbreviatedUnits(), refresher.recipes, monitor, refresher.printNutrition,
					refresher.printPhotos, refresher, refresher.recipeMode);
		} catch (ParserConfigurationException e) {
			// Failures are only printed and never reach the dialog, as in the other print tasks.
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggle state of the "use abbreviated units" command, read when the print runs.
	 */
	private static boolean useAbbreviatedUnits() {
		ICommandService commandService = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		Command command = commandService.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
		// Only "true", in any case, gives true; any other value gives false. A command without
		// this state throws NullPointerException.
		return Boolean.valueOf(command.getState("org.eclipse.ui.commands.toggleState").getValue().toString());
	}
}
