/*
 * Drives the menu planning view's tree and its Add Food dialog inside a real SWT shell, with the
 * view's fields set directly. menuWithAMeal builds a Monday heading holding a Breakfast meal. One
 * test drops a stored recipe on that meal through MenuDropAdapter with a hand-built drop event.
 * Another sends a chapterless RecipeDescriptor through DescriptorTransfer's private write and read
 * methods. A third opens the dialog and measures its table. Disposing the test shell in finally
 * also disposes the dialog shells opened on it.
 */
package com.taldelin.dralevia.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.DescriptorTransfer;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.model.MenuTreeParent;

/** The menu planning view's tree: recipes dropped from the recipe list; the Add Food dialog. */
@RunWith(TestRuntime.class)
public class MenuPlanningTest {

	@Test
	public void recipesDroppedOnAMealAreAddedAsThatRecipe() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Menu Drop Book " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Brunch");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle("Buttermilk Waffles");
		// The dropped ingredient must point to the id that ContentActions.addRecipeToFolder
		// returns, not to this preset 0.
		recipe.setId(0L);
		Long recipeId = ContentActions.addRecipeToFolder(recipe, chapterId);
		Shell shell = new Shell(Display.getDefault());
		try {
			MenuPlanningView view = menuWithAMeal(shell);
			// Item 0 of the tree is Monday, and its item 0 is Breakfast.
			TreeItem meal = view.menuViewer.getTree().getItem(0).getItem(0);

			// what the recipe list hands over: its selected recipes, as listed
			List<?> dragged = sf.getRecipeService().findRecipesByChapterId(chapterId);
			new MenuDropAdapter(view, view.menuViewer).drop(dropEvent(meal, dragged));

			Ingredient added = null;
			// Keeps the last ingredient that has a recipe descriptor; if the drop added none,
			// added stays null and the next assertion fails with a NullPointerException.
			for (Ingredient i : view.collectIngredients()) {
				if (i.getRecipeDescriptor() != null) {
					added = i;
				}
			}
			assertEquals(recipeId, added.getRecipeDescriptor().getId());
			// The dropped recipe takes its heading's label as pre-qualifier and its meal's label
			// as post-qualifier.
			assertEquals("Monday", added.getPreQualifier());
			assertEquals("Breakfast", added.getPostQualifier());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void recipeWithoutAChapterCrossesTheDragTransferIntact() throws Exception {
		// the recipe list drags through DescriptorTransfer: bytes written on drag, read back on drop
		RecipeDescriptor recipe = new RecipeDescriptor();
		recipe.setId(42L);
		recipe.setTitle("Loose Pancakes");
		Object transfer = DescriptorTransfer.getInstance();
		Method write = DescriptorTransfer.class.getDeclaredMethod("writeDescriptors", Descriptor[].class);
		Method read = DescriptorTransfer.class.getDeclaredMethod("readDescriptors", byte[].class);
		// Both methods are private to DescriptorTransfer, so they are opened by reflection.
		write.setAccessible(true);
		read.setAccessible(true);
		// The array is cast to Object so that invoke takes it as the single argument; uncast,
		// varargs would spread its elements into separate arguments.
		byte[] bytes = (byte[]) write.invoke(transfer, (Object) new Descriptor[] { recipe });

		Descriptor[] dropped = (Descriptor[]) read.invoke(transfer, (Object) bytes);

		assertEquals(1, dropped.length);
		assertEquals(Long.valueOf(42L), dropped[0].getId());
		assertEquals("Loose Pancakes", dropped[0].getTitle());
		// No parent id was set, so the round trip must keep it null.
		assertNull(dropped[0].getParentId());
	}

	@Test
	public void addFoodDialogShowsItsRowInsideItsTable() {
		Shell shell = new Shell(Display.getDefault());
		try {
			MenuPlanningView view = menuWithAMeal(shell);
			view.addFoodButton = new Button(shell, SWT.PUSH);
			// The listener runs with a null event, after the view has been given an addFoodButton
			// on the same shell.
			new AddFoodSelectionListener(view).widgetSelected(null);
			// The dialog is the first child shell of the test shell; find takes the first Table
			// inside it.
			Table table = find(shell.getShells()[0], Table.class);

			// room for the header and the new food's row, where its quantity is typed first
			assertEquals(1, table.getItemCount());
			// The table must be tall enough for its header plus one row; the message gives its
			// actual height.
			assertTrue(table.getSize().y + " high", table.getHeaderHeight() + table.getItemHeight() <= table.getSize().y);
		} finally {
			shell.dispose();
		}
	}

	/** The view's menu tree with the heading Monday and its meal Breakfast, added from labels. */
	private static MenuPlanningView menuWithAMeal(Shell shell) {
		MenuPlanningView view = new MenuPlanningView();
		view.menuViewer = new TreeViewer(shell);
		view.menuViewer.setContentProvider(new MenuTreeContentProvider(view));
		MenuTreeParent root = new MenuTreeParent("");
		view.menuViewer.setInput(root);
		// Monday goes under the root, whose name is empty, and Breakfast goes under Monday, the
		// root's first child.
		view.addItemToTree(view.menuViewer, root, label("Monday"));
		view.addItemToTree(view.menuViewer, (MenuTreeParent) root.getChildren()[0], label("Breakfast"));
		// Expanding creates the nested TreeItems, so tests can reach Breakfast through getItem.
		view.menuViewer.expandAll();
		return view;
	}

	private static Label label(String text) {
		Label label = new Label();
		label.setLabelText(text);
		return label;
	}

	/** A drop onto the item as SWT hands it to the drop listener (its event type is not public). */
	private static DropTargetEvent dropEvent(TreeItem item, Object data) throws Exception {
		// DNDEvent is not public, so it is loaded by name and its no-argument constructor is
		// opened by reflection. DropTargetEvent's public constructor that takes it is then looked
		// up by that class.
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> make = dndEvent.getDeclaredConstructor();
		make.setAccessible(true);
		Event event = (Event) make.newInstance();
		event.widget = item.getParent();
		event.item = item;
		DropTargetEvent drop = DropTargetEvent.class.getConstructor(dndEvent).newInstance(event);
		drop.data = data;
		return drop;
	}

	/**
	 * Depth-first: returns the control itself if it has the type, else the first match among a
	 * Composite's children in order, or null when nothing matches.
	 */
	private static <T extends Control> T find(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
