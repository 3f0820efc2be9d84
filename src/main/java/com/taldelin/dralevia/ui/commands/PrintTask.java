/*
 * Carries one set of print options and, when run, passes them with the recipe list and the
 * progress monitor to PrintCCR.printRecipes. Parser-configuration, transform and I/O exceptions
 * are printed and run returns normally.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Descriptor;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class PrintTask implements IRunnableWithProgress {

	private final Descriptor descriptor;
	private final boolean printImages;
	private final boolean printNotes;
	private final List recipes;

	private final boolean showTitle;
	private final boolean showPhotos;
	private final boolean fullPage;
	private PrintHandler handler;

	PrintTask(final PrintHandler owner, final Descriptor d, final boolean printImages, final boolean printNotes, final List recipes,
			final boolean showTitle, final boolean showPhotos, final boolean fullPage) {
		this.handler = owner;
		this.descriptor = d;
		this.printImages = printImages;
		this.printNotes = printNotes;
		this.recipes = recipes;
		this.showTitle = showTitle;
		this.showPhotos = showPhotos;
		this.fullPage = fullPage;
	}
	
	public void run(IProgressMonitor monitor) {
		try {
			// abbreviatedUnits is read from the owning handler at run time rather than copied in
			// the constructor, so a change made on the handler before the task runs is the one
			// used.
			PrintCCR.printRecipes(descriptor, printImages, printNotes, handler.abbreviatedUnits, recipes, monitor, showTitle, showPhotos, null, fullPage);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
