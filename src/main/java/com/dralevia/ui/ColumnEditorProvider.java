package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Editing support of one column of the ingredient table of IngredientDialog: 0 quantity, 1 unit,
 * 2 text before the food, 3 food, 4 text after the food, 5 brand. Each column edits its value in a
 * text cell editor; the unit, food and brand columns offer proposals while typing. Tab and Return
 * commit the text (CellTraverseListener); in the last column they move to the OK button
 * (FocusTraverseListener).
 */
public class ColumnEditorProvider extends EditingSupport {

	private static final int QUANTITY = 0;
	private static final int UNIT = 1;
	private static final int PRE_QUALIFIER = 2;
	private static final int FOOD = 3;
	private static final int POST_QUALIFIER = 4;
	private static final int BRAND = 5;

	final TableViewer tableViewer;
	private final int column;
	private final Shell shell;
	private final IngredientDialog dialog;

	/** Proposals of the unit, food and brand columns; null for the other columns. */
	ContentProposalAdapter2 proposalAdapter;

	/** Off while a committed value is written, so the write starts no further edit. */
	boolean notifyChanges = true;

	/** After a commit, edit the same cell again. */
	boolean reEditSameCell = false;

	/** After a commit, edit the cell in column jumpColumnIndex of the same row. */
	boolean jumpToColumn = false;
	/**
	 * Stays -1 until a target column is chosen; it is read only when jumpToColumn is set.
	 */
	int jumpColumnIndex = -1;

	/** True while the editor has consumed a key (an accepted proposal) that must not move the focus. */
	private boolean active = false;
	private boolean traverseConsumed = false;
	private boolean editTriggered = false;
	private boolean proposalAccepted = false;

	private ProposalCellEditor cellEditor;
	private ItemProposalProvider proposalProvider;

	public ColumnEditorProvider(TableViewer viewer, int column, Shell shell, IngredientDialog dialog) {
		super(viewer);
		this.tableViewer = viewer;
		this.column = column;
		this.shell = shell;
		this.dialog = dialog;
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof Ingredient;
	}

	/**
	 * The text cell editor of this column, made on first use. The proposals follow the edited
	 * ingredient's amount and food.
	 */
	@Override
	public CellEditor getCellEditor(Object element) {
		// A new editor is made when the old text control has been disposed, so a dead editor is
		// never returned.
		if (cellEditor == null || cellEditor.getControl() == null || cellEditor.getControl().isDisposed()) {
			cellEditor = new ProposalCellEditor(this, tableViewer.getTable(), false);
			Text text = (Text) cellEditor.getControl();
			text.addTraverseListener(new CellTraverseListener(this, tableViewer, this, column));
			text.addTraverseListener(new FocusTraverseListener(this, column, dialog));
			String proposalType = proposalTypeOf(column);
			if (proposalType != null) {
				// Only the unit column gets its full list up front; food and brand start with an
				// empty list.
				proposalProvider = new ItemProposalProvider(column == UNIT ? unitNames() : new String[0], null, null,
						proposalType);
				proposalProvider.setEnabled(true);
				proposalAdapter = new ContentProposalAdapter2(text, new TextContentAdapter(), proposalProvider, null,
						null, tableViewer, 0);
				// The chosen proposal replaces the cell text.
				proposalAdapter.setReplaceMode(2);
				cellEditor.setProposalAdapter(proposalAdapter);
			}
		}
		// One editor serves every row, so amount and food are set again on each call, not only on
		// creation.
		if (proposalProvider != null && element instanceof Ingredient) {
			Ingredient ingredient = (Ingredient) element;
			proposalProvider.setAmount(ingredient.getAmount());
			proposalProvider.setFood(ingredient.getFood());
		}
		return cellEditor;
	}

	/**
	 * The cell editor for the ingredient (see getCellEditor).
	 */
	public final CellEditor getEditor(Ingredient ingredient) {
		return getCellEditor(ingredient);
	}

	private static String proposalTypeOf(int column) {
		switch (column) {
		case UNIT:
			return "Units";
		case FOOD:
			return "Ingredient";
		case BRAND:
			return "Brand";
		default:
			return null;
		}
	}

	private static String[] unitNames() {
		List<Unit> units = ServiceFactory.getInstance().getUnitsService().findAllUnitsSorted();
		// A null unit list gives no proposals instead of failing.
		if (units == null) {
			return new String[0];
		}
		String[] names = new String[units.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = units.get(i).getName();
		}
		return names;
	}

	@Override
	protected Object getValue(Object element) {
		if (!(element instanceof Ingredient)) {
			return "";
		}
		Ingredient ingredient = (Ingredient) element;
		String value = null;
		switch (column) {
		case QUANTITY:
			value = ingredient.getAmount() == null ? null : ingredient.getAmount().getQuantityString();
			break;
		case UNIT:
			value = (ingredient.getAmount() == null || ingredient.getAmount().getUnit() == null) ? null
					: ingredient.getAmount().getUnit().getName();
			break;
		case PRE_QUALIFIER:
			value = ingredient.getPreQualifier();
			break;
		case FOOD:
			value = ingredient.getFood() == null ? null : ingredient.getFood().getName();
			break;
		case POST_QUALIFIER:
			value = ingredient.getPostQualifier();
			break;
		case BRAND:
			value = ingredient.getBrand() == null ? null : ingredient.getBrand().getName();
			break;
		default:
			break;
		}
		// Never returns null; a missing amount, unit, food or brand shows as an empty cell.
		return value == null ? "" : value;
	}

	/**
	 * Writes the text into the ingredient. Units, foods and brands are looked up by name; a name
	 * that is not stored yet is kept on a new, unsaved object.
	 */
	@Override
	protected void setValue(Object element, Object value) {
		if (!(element instanceof Ingredient)) {
			return;
		}
		Ingredient ingredient = (Ingredient) element;
		// The text is trimmed, and null counts as empty, so "  " clears the value like "".
		String text = value == null ? "" : value.toString().trim();
		switch (column) {
		case QUANTITY:
			amountOf(ingredient).setQuantityString(text);
			break;
		case UNIT:
			// An empty unit stores a new blank Unit rather than null.
			amountOf(ingredient).setUnit(text.isEmpty() ? new Unit() : findUnit(text));
			break;
		case PRE_QUALIFIER:
			ingredient.setPreQualifier(text);
			break;
		case FOOD:
			ingredient.setFood(text.isEmpty() ? new Food() : findFood(text));
			break;
		case POST_QUALIFIER:
			ingredient.setPostQualifier(text);
			break;
		case BRAND:
			ingredient.setBrand(text.isEmpty() ? new Brand() : findBrand(text));
			break;
		default:
			break;
		}
		// Skips the redraw when the table was disposed while the edit was being committed.
		if (!tableViewer.getControl().isDisposed()) {
			tableViewer.update(ingredient, null);
		}
	}

	/**
	 * A new amount gets a blank unit at once, so setUnit and getUnit work on it afterwards.
	 */
	private static Amount amountOf(Ingredient ingredient) {
		if (ingredient.getAmount() == null) {
			Amount amount = new Amount();
			amount.setUnit(new Unit());
			ingredient.setAmount(amount);
		}
		return ingredient.getAmount();
	}

	/**
	 * Tried in order: name, plural name, abbreviation. The first list with a match wins, and its
	 * first unit is used.
	 */
	private static Unit findUnit(String name) {
		UnitsService service = ServiceFactory.getInstance().getUnitsService();
		List<Unit> found = service.findUnitByName(name);
		if (found == null || found.isEmpty()) {
			found = service.findUnitByPluralName(name);
		}
		if (found == null || found.isEmpty()) {
			found = service.findUnitByAbbrv(name);
		}
		if (found != null && !found.isEmpty()) {
			return found.get(0);
		}
		Unit unit = new Unit();
		unit.setName(name);
		return unit;
	}

	/**
	 * Tried by name, then by plural name. An unknown name gives a new food that is not saved.
	 */
	private static Food findFood(String name) {
		IngredientService service = ServiceFactory.getInstance().getIngredientService();
		List<Food> found = service.findFoodByName(name);
		if (found == null || found.isEmpty()) {
			found = service.findFoodByPluralName(name);
		}
		if (found != null && !found.isEmpty()) {
			return found.get(0);
		}
		Food food = new Food();
		food.setName(name);
		return food;
	}

	private static Brand findBrand(String name) {
		BrandService service = ServiceFactory.getInstance().getBrandService();
		Set<Brand> found = service.findAllBrandsByName(name);
		if (found != null && !found.isEmpty()) {
			// With several brands of one name, the one returned depends on the set's iteration
			// order.
			return found.iterator().next();
		}
		Brand brand = new Brand();
		brand.setName(name);
		return brand;
	}

	/**
	 * Redraws the table after the ingredient's recipe changed.
	 */
	public final void refreshRecipe(Long recipeId) {
		// The whole table is refreshed, whichever recipe changed.
		if (!tableViewer.getControl().isDisposed()) {
			tableViewer.refresh();
		}
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isTraverseConsumed() {
		return traverseConsumed;
	}

	public final void setTraverseConsumed(boolean traverseConsumed) {
		this.traverseConsumed = traverseConsumed;
	}

	public final void setEditTriggered(boolean editTriggered) {
		this.editTriggered = editTriggered;
	}

	/**
	 * A proposal was just accepted with a key; that key must not also move the focus, so the
	 * editor counts as active until the traversal has been swallowed.
	 */
	public final void setProposalAccepted(boolean proposalAccepted) {
		this.proposalAccepted = proposalAccepted;
		// Passing false leaves active and traverseConsumed as they are; they must be reset
		// separately.
		if (proposalAccepted) {
			this.active = true;
			this.traverseConsumed = true;
		}
	}
}
