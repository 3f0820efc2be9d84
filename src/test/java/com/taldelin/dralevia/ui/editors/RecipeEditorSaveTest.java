/*
 * Two tests drive the recipe editor's code without opening the editor. The first builds a
 * cookbook, a chapter, a recipe and a custom unit through the ServiceFactory services. It sets the
 * fields a user would type, passes the rows through RecipeEditor.resolveIngredients and saves with
 * updateRecipe. It then reads the recipe back twice: straight from the recipe service, and through
 * RecipeEditor.setRecipe on the chapter listing. The second test builds a SourceViewer in a
 * throwaway Shell, takes the spelling strategy from SpellingViewerConfiguration's reconciler, runs
 * it once over the whole text and collects the words under spelling annotations.
 */
package com.taldelin.dralevia.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.spelling.SpellingAnnotation;
import org.eclipse.ui.texteditor.spelling.SpellingReconcileStrategy;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.dralevia.ui.SpellingViewerConfiguration;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;

/**
 * The recipe editor's save: the typed rows get their stored unit and food, and a reopen from the
 * recipe view shows them; its text fields mark misspelled words.
 */
@RunWith(TestRuntime.class)
public class RecipeEditorSaveTest {

	@Test
	public void editedTitleIngredientsAndDirectionsAreStoredAndReopen() {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Editor Save Book");
		// The book id feeds createFolder and the chapter id feeds addRecipeToFolder, so the recipe
		// lands in this chapter; the chapter id is used again at the end to list the chapter's
		// recipes.
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Stews");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe created = new Recipe();
		created.setTitle("Untitled Stew");
		created.setId(0L);
		Long recipeId = ContentActions.addRecipeToFolder(created, chapterId);
		// A unit with its own abbreviation is stored first, so findUnit can resolve the typed text
		// "ldl" to it; the later check on the name "ladle" shows the stored unit, not the typed
		// text, ends up in the amount.
		Unit ladle = new Unit();
		ladle.setName("ladle");
		ladle.setPluralName("ladles");
		ladle.setAbbreviation("ldl");
		ladle.setType(UnitType.VOLUME);
		ladle.setMeasure(4);
		ladle.setAdjust(Boolean.FALSE);
		sf.getUnitsService().addUnit(ladle, SyncOption.NO_SYNC);

		// what the form holds after typing: unit by its abbreviation, a food not stored yet
		Recipe recipe = sf.getRecipeService().findRecipe(recipeId);
		// Edits go onto a fresh copy loaded by id, not onto the object passed to
		// addRecipeToFolder.
		recipe.setTitle("Pearl Barley Stew");
		recipe.setInstructions("Simmer the barley for forty minutes.");
		Ingredient row = new Ingredient();
		Amount amount = new Amount();
		amount.setQuantityString("1 1/2");
		amount.setUnit(RecipeEditor.findUnit("ldl"));
		row.setAmount(amount);
		Food food = new Food();
		// The name has leading and trailing spaces; the test expects it stored trimmed as "pearl
		// barley" and given an id that findFoodByName returns.
		food.setName(" pearl barley ");
		row.setFood(food);
		List<Ingredient> rows = new ArrayList<Ingredient>();
		// An all-empty row, as a blank table line; the reopened recipe has 2 ingredients out of
		// these 3 rows, so the resolve or the save drops it.
		rows.add(new Ingredient());
		rows.add(row);
		// added at the top of the table: last in the list, first by display order
		Ingredient top = new Ingredient();
		Amount pinch = new Amount();
		pinch.setQuantityString("1");
		top.setAmount(pinch);
		Food salt = new Food();
		salt.setName("flaky sea salt");
		top.setFood(salt);
		// Display order -1 is below that of the other rows, so on reopen salt is at index 0 and
		// barley at index 1, even though salt is last in this list.
		top.setDisplayOrder(-1);
		rows.add(top);
		recipe.setIngredients(RecipeEditor.resolveIngredients(rows));
		sf.getRecipeService().updateRecipe(recipe, sf.getFolderService().findFolder(chapterId), SyncOption.SYNC);

		Recipe reopened = sf.getRecipeService().findRecipe(recipeId);
		assertEquals("Pearl Barley Stew", reopened.getTitle());
		assertEquals("Simmer the barley for forty minutes.", reopened.getInstructions());
		assertEquals(2, reopened.getIngredients().size());
		assertEquals("flaky sea salt", reopened.getIngredients().get(0).getFood().getName());
		Ingredient stored = reopened.getIngredients().get(1);
		assertEquals("1 1/2", stored.getAmount().getQuantityString());
		assertEquals("ladle", stored.getAmount().getUnit().getName());
		assertEquals("pearl barley", stored.getFood().getName());
		// The food on the row has an id, and it is the id of the first food found under the
		// trimmed name.
		assertNotNull(stored.getFood().getId());
		assertEquals(stored.getFood().getId(), sf.getIngredientService().findFoodByName("pearl barley").get(0).getId());

		// reopened from the recipe view, which lists the chapter's recipes without their ingredients
		RecipeEditor editor = new RecipeEditor();
		editor.setRecipe((Recipe) sf.getRecipeService().findRecipesByChapterId(chapterId).get(0));
		// Index 1 holds barley only if setRecipe loads the ingredients the listing leaves out and
		// keeps their display order.
		assertEquals("pearl barley", editor.getRecipe().getIngredients().get(1).getFood().getName());
	}

	@Test
	public void spellCheckMarksMisspelledWords() {
		// Widgets need a parent; the Shell is disposed in the finally block whatever the
		// assertions do.
		Shell shell = new Shell(Display.getDefault());
		try {
			// No vertical ruler is passed; only the document and its annotation model matter here.
			SourceViewer viewer = new SourceViewer(shell, null, SWT.BORDER);
			Document document = new Document("Chiken lemmon soup");
			AnnotationModel annotations = new AnnotationModel();
			// Giving the model together with the document connects it, so the annotations the
			// strategy adds land in it.
			viewer.setDocument(document, annotations);
			// the editors' text fields check through this configuration's reconciler
			IReconciler reconciler = new SpellingViewerConfiguration(EditorsUI.getPreferenceStore()).getReconciler(viewer);
			assertNotNull("no spelling engine", reconciler);
			// The cast expects the configuration to return a MonoReconciler; its strategy for the
			// default content type is taken out so it can run directly, instead of on the
			// reconciler's background thread.
			SpellingReconcileStrategy strategy = (SpellingReconcileStrategy) ((MonoReconciler) reconciler).getReconcilingStrategy(org.eclipse.jface.text.IDocument.DEFAULT_CONTENT_TYPE);
			strategy.setDocument(document);
			// One reconcile from offset 0 to the document length checks all three words on this
			// thread, so the annotations are in the model before the loop reads them.
			strategy.reconcile(new Region(0, document.getLength()));
			List<String> marked = new ArrayList<String>();
			for (java.util.Iterator<Annotation> i = annotations.getAnnotationIterator(); i.hasNext();) {
				Annotation a = i.next();
				if (a instanceof SpellingAnnotation) {
					org.eclipse.jface.text.Position p = annotations.getPosition(a);
					// Each spelling annotation's position gives the offset and length of the
					// flagged word; for example, offset 0 with length 6 gives "Chiken".
					marked.add(document.get().substring(p.offset, p.offset + p.length));
				}
			}
			// The collected list is the failure message, so a failed run shows which words were
			// flagged.
			assertTrue(marked.toString(), marked.contains("Chiken") && marked.contains("lemmon") && !marked.contains("soup"));
		} finally {
			shell.dispose();
		}
	}
}
