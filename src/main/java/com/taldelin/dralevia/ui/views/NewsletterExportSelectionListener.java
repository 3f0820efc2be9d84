/*
 * Walks the menu tree of the view day by day. For each meal or side whose data leads to a recipe
 * descriptor, it writes a .dvo recipe file and an HTML export into a directory the user picks,
 * named after the day's position and the child's position. Temporary cookbooks are deleted at the
 * end, both after a normal finish and after an exception.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.commands.ExportCCRhtml;
import com.taldelin.dralevia.ui.model.MenuTreeParent;
import com.dralevia.ui.Dialogs;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Exports the recipes of the menu tree as meal and side files into a chosen
 * directory.
 */
class NewsletterExportSelectionListener extends SelectionAdapter {

	/** The view. */
	private MenuPlanningView view;

	/**
	 * Instantiates a new menu export listener.
	 * 
	 * @param view
	 *            the view
	 */
	NewsletterExportSelectionListener(MenuPlanningView view) {
		this.view = view;
	}

	/**
	 * Widgetselection.
	 * 
	 * @param e
	 *            the e
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {

		try {

			TreeItem dayNodes[] = view.menuViewer.getTree().getItems();

			if (dayNodes == null || dayNodes.length == 0) {

				return;

			}

			// Maps a child position to a side letter: index 1 gives 'a' and index 2 gives 'b'.
			// Index 0 is the meal, so it is never read for a side.
			char ch[] = { 'a', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
					'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
			File targetDirFile = null;
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			DirectoryDialog dirDialog = new DirectoryDialog(shell);
			// A cancelled dialog returns null, so the File constructor throws. The outer catch
			// then ends the export without any files being written.
			String targetDir = dirDialog.open();
			String dirName = view.currentMenu.getTitle();

			targetDirFile = new File(targetDir);
			// mkdir creates only the last level of the path.
			if (!targetDirFile.exists() && !targetDirFile.isDirectory()) {
				targetDirFile.mkdir();
			}
			int parentNumerator = 0;

			for (TreeItem dayNode : dayNodes) {

				// Counts every day node, empty ones included, so the number matches the day's
				// position: the third day exports as meal3 even if the second day had nothing.
				parentNumerator++;

				TreeItem mealOrSideNodes[] = dayNode.getItems();
				if (mealOrSideNodes == null || mealOrSideNodes.length == 0) {
					continue;
				}
				for (int i = 0; i < mealOrSideNodes.length; i++) {
					MenuTreeParent mealOrSide = null;

					TreeItem mealOrSideNode = mealOrSideNodes[i];
					// Skipped children still use up their index i, so letters follow tree position
					// rather than the count of exported items.
					if (mealOrSideNode.getData() instanceof MenuTreeParent) {
						mealOrSide = (MenuTreeParent) mealOrSideNode.getData();
					} else {
						continue;
					}
					Ingredient currentIngredient = mealOrSide.getIngredient();

					if (currentIngredient == null) {
						continue;
					}

					RecipeDescriptor currentRecipeDescriptor = currentIngredient.getRecipeDescriptor();

					if (currentRecipeDescriptor == null) {
						continue;
					}

					// Example: on day 2, child 0 writes meal2.dvo and HTML named meal2, and child
					// 2 writes side2b.dvo and side2b.
					if (i == 0) {
						// Meal
						File mealFile = new File(targetDirFile,
								MessageFormat.format("meal{0}.dvo", parentNumerator));
						CookbookActions.exportRecipe(currentRecipeDescriptor, mealFile.getAbsolutePath());
						// An HTML export failure is only printed, so the .dvo file stays and the
						// loop goes on.
						try {
							ExportCCRhtml.exportHtml(currentRecipeDescriptor, false, null, shell, targetDirFile,
									MessageFormat.format("meal{0}", parentNumerator));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						// Side
						File sideFile = new File(targetDirFile,
								MessageFormat.format("side{0}{1}.dvo", parentNumerator, ch[i]));

						CookbookActions.exportRecipe(currentRecipeDescriptor, sideFile.getAbsolutePath());
						try {
							ExportCCRhtml.exportHtml(currentRecipeDescriptor, false, null, shell, targetDirFile,
									MessageFormat.format("side{0}{1}", parentNumerator, ch[i]));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			CookbookActions.deleteTemporaryCookBooks();
			// Reached only when no exception came to the outer catch.
			Dialogs.getInstance().showInfo("Done!", "Exported Successfully!", null);

		} catch (Exception ex) {
			ex.printStackTrace();
			CookbookActions.deleteTemporaryCookBooks();
		}
	}
}
