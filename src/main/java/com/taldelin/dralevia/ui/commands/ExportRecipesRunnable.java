/*
 * Exports recipes to HTML one at a time under a progress monitor, taking them from an explicit
 * item list or from a single descriptor that is a cookbook, folder or recipe. For each recipe it
 * reloads the full recipe through the recipe service, attaches its ingredient set and passes it to
 * ExportCCRhtml.writeRecipeHtml with a position index, the target file and the export key. A write
 * failure is logged, printed and rethrown wrapped in InvocationTargetException, which ends the
 * run. After a complete run, and only when no export key was given, ShowExportSuccessRunnable
 * shows a success notice on the UI thread.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the export inputs, which are fixed at construction; each run fetches its services from
 * ServiceFactory.
 */
class ExportRecipesRunnable implements IRunnableWithProgress {
	/**
	 * Raw list whose elements are cast to Descriptor; only RecipeDescriptor elements are exported,
	 * and any other element is skipped without using up a position number.
	 */
	private final List items;

	/**
	 * Read only when the item list is null; its runtime type selects the cookbook, folder or
	 * single-recipe branch.
	 */
	private final Descriptor descriptor;

	private final boolean includeImages;

	private final File targetFile;

	/**
	 * Passed unchanged to every write; when it is null the success notice is also shown at the
	 * end.
	 */
	private final String exportKey;

	ExportRecipesRunnable(List items, Descriptor descriptor,
			boolean includeImages, File targetFile, String exportKey) {
		this.items = items;
		this.descriptor = descriptor;
		this.includeImages = includeImages;
		this.targetFile = targetFile;
		this.exportKey = exportKey;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException {

		final RecipeService rs = ServiceFactory.getInstance()
				.getRecipeService();
		final IngredientService is = ServiceFactory.getInstance()
				.getIngredientService();
		final FolderService fs = ServiceFactory.getInstance()
				.getFolderService();
		// The item list takes precedence whenever it is present; the descriptor branches are tried
		// only when the list is null and a descriptor is given.
		if (items != null || descriptor == null) {
			// Example: items [recipe, folder, recipe] give a total of 3, two worked units and
			// positions 1 and 2.
			monitor.beginTask("Exporting recipes...", items.size());
			int pos = 1;
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				Descriptor o = (Descriptor) iterator.next();
				// Cancellation is checked before each item, so a write that has already started
				// completes before the run stops.
				if (monitor.isCanceled())
					return;
				if (o instanceof RecipeDescriptor) {

					RecipeDescriptor recipeD = (RecipeDescriptor) o;
					// The descriptor supplies only the id; the full recipe is loaded again and its
					// ingredients are set from a separate query before writing.
					Recipe recipe = rs.findRecipe(recipeD.getId());
					Set ingreds = is
							.getAllIngredientsForRecipe(recipe.getId());
					recipe.setIngredients(ingreds);

					// pos is one more than the number of recipes written so far and goes through
					// toHourIndex before the write; the writer gets a null monitor, so progress is
					// counted here.
					int posIdx = ExportCCRhtml.toHourIndex(pos);
					try {
						// Each failure is logged and ends the export; the caller gets it, and no
						// success notice is shown.
						ExportCCRhtml.writeRecipeHtml(recipe, includeImages,
								posIdx, null, targetFile, exportKey);
						monitor.worked(1);

					} catch (ParserConfigurationException e) {
						final Status myStatus = new Status(
								IStatus.ERROR, "com.taldelin.dralevia.ui", e
								.getMessage(), e);
						ExportCCRhtml.log.log(myStatus);
						e.printStackTrace();
						// Wrapping the cause in InvocationTargetException is how an
						// IRunnableWithProgress passes a failure back to whatever ran it.
						throw new InvocationTargetException(e);

					} catch (IOException e) {
						final Status myStatus = new Status(
								IStatus.ERROR, "com.taldelin.dralevia.ui", e
								.getMessage(), e);
						ExportCCRhtml.log.log(myStatus);
						e.printStackTrace();
						throw new InvocationTargetException(e);

					} catch (TransformerException e) {
						final Status myStatus = new Status(
								IStatus.ERROR, "com.taldelin.dralevia.ui", e
								.getMessage(), e);
						ExportCCRhtml.log.log(myStatus);
						e.printStackTrace();
						throw new InvocationTargetException(e);
					}
					// Advanced only after a successful write, because any failure has already left
					// the method through the throw.
					pos++;
				}
			}
		} else if (descriptor instanceof CookBook) {
			// Takes the folders whose parent is the cookbook; recipes are then gathered folder by
			// folder.
			Set folders = fs
			.findAllFoldersWithParent(((CookBook) descriptor)
					.getId());
			monitor.beginTask("Exporting recipes...", folders.size());
			for (Iterator iterator = folders.iterator(); iterator
			.hasNext();) {
				Folder folder = (Folder) iterator.next();
				Set recipeDescs = rs.findAllRecipeDescsWithParent(folder
						.getId());
				recipeDescs.size();
			}

			// One counter spans all folders, so numbering runs across the whole cookbook: two
			// recipes in the first folder iterated and three in the next get positions 1 to 5.
			int pos = 1;
			for (Iterator iterator1 = folders.iterator(); iterator1
			.hasNext();) {
				Folder folder = (Folder) iterator1.next();
				Set recipeDescs = rs.findAllRecipeDescsWithParent(folder
						.getId());
				// The task is restarted for each folder, with that folder's recipe count as the
				// total.
				monitor.beginTask("Exporting recipes...", recipeDescs
						.size());
				for (Iterator iterator = recipeDescs.iterator(); iterator
						.hasNext();) {
					RecipeDescriptor recipeD = (RecipeDescriptor) iterator
							.next();
					if (monitor.isCanceled())
						return;
					Recipe recipe = rs.findRecipe(recipeD.getId());
					Set ingreds = is.getAllIngredientsForRecipe(recipe
							.getId());
					recipe.setIngredients(ingreds);

					int posIdx = ExportCCRhtml.toHourIndex(pos);
					try {
						ExportCCRhtml.writeRecipeHtml(recipe,
								includeImages, posIdx, null, targetFile,
								exportKey);

						monitor.worked(1);

					} catch (ParserConfigurationException e) {
						final Status myStatus = new Status(
								IStatus.ERROR, "com.taldelin.dralevia.ui", e
								.getMessage(), e);
						ExportCCRhtml.log.log(myStatus);
						e.printStackTrace();
						throw new InvocationTargetException(e);

					} catch (IOException e) {
						final Status myStatus = new Status(
								IStatus.ERROR, "com.taldelin.dralevia.ui", e
								.getMessage(), e);
						ExportCCRhtml.log.log(myStatus);
						e.printStackTrace();
						throw new InvocationTargetException(e);

					} catch (TransformerException e) {
						final Status myStatus = new Status(
								IStatus.ERROR, "com.taldelin.dralevia.ui", e
								.getMessage(), e);
						ExportCCRhtml.log.log(myStatus);
						e.printStackTrace();
						throw new InvocationTargetException(e);
					}
					pos++;
				}
			}

		} else if (descriptor instanceof Folder) {
			// Recipes whose parent is this folder, numbered from 1 in the set's iteration order.
			Set recipeDescs = rs
			.findAllRecipeDescsWithParent(((Folder) descriptor)
					.getId());
			monitor.beginTask("Exporting recipes...", recipeDescs
					.size());
			int pos = 1;
			for (Iterator iterator = recipeDescs.iterator(); iterator
			.hasNext();) {
				RecipeDescriptor recipeD = (RecipeDescriptor) iterator
				.next();
				if (monitor.isCanceled())
					return;
				Recipe recipe = rs.findRecipe(recipeD.getId());
				Set ingreds = is.getAllIngredientsForRecipe(recipe
						.getId());
				recipe.setIngredients(ingreds);

				int posIdx = ExportCCRhtml.toHourIndex(pos);
				try {
					ExportCCRhtml.writeRecipeHtml(recipe,
							includeImages, posIdx, null, targetFile,
							exportKey);

					monitor.worked(1);

				} catch (ParserConfigurationException e) {
					final Status myStatus = new Status(
							IStatus.ERROR, "com.taldelin.dralevia.ui", e
							.getMessage(), e);
					ExportCCRhtml.log.log(myStatus);
					e.printStackTrace();
					throw new InvocationTargetException(e);

				} catch (IOException e) {
					final Status myStatus = new Status(
							IStatus.ERROR, "com.taldelin.dralevia.ui", e
							.getMessage(), e);
					ExportCCRhtml.log.log(myStatus);
					e.printStackTrace();
					throw new InvocationTargetException(e);

				} catch (TransformerException e) {
					final Status myStatus = new Status(
							IStatus.ERROR, "com.taldelin.dralevia.ui", e
							.getMessage(), e);
					ExportCCRhtml.log.log(myStatus);
					e.printStackTrace();
					throw new InvocationTargetException(e);
				}
				pos++;
			}

		} else if (descriptor instanceof RecipeDescriptor) {
			RecipeDescriptor recipeD = (RecipeDescriptor) descriptor;
			Recipe recipe = rs.findRecipe(Long.valueOf(recipeD.getId()
					.longValue()));
			Set ingreds = is.getAllIngredientsForRecipe(recipe.getId());
			recipe.setIngredients(ingreds);

			try {
				// Unlike the other branches, this single recipe is written with a fixed position
				// of 1 and receives the live monitor instead of null; no beginTask is called on
				// this path.
				ExportCCRhtml.writeRecipeHtml(recipe, includeImages, 1,
						monitor, targetFile, exportKey);

				monitor.worked(1);

			} catch (ParserConfigurationException e) {
				final Status myStatus = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", e.getMessage(), e);
				ExportCCRhtml.log.log(myStatus);
				e.printStackTrace();
				throw new InvocationTargetException(e);

			} catch (IOException e) {
				final Status myStatus = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", e.getMessage(), e);
				ExportCCRhtml.log.log(myStatus);
				e.printStackTrace();
				throw new InvocationTargetException(e);

			} catch (TransformerException e) {
				final Status myStatus = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", e.getMessage(), e);
				ExportCCRhtml.log.log(myStatus);
				e.printStackTrace();
				throw new InvocationTargetException(e);
			}
		}
		// Reached only when the run was not cancelled and no recipe failed.
		monitor.done();
		// syncExec runs the notice on the display's UI thread and blocks this thread until the
		// notice has run; a non-null export key skips it.
		if (exportKey == null)
			Display.getDefault().syncExec(new ShowExportSuccessRunnable(this));
	}

}
