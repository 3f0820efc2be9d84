/*
 * Builds a shopping list and a nutrition table from a recipe or menu model and shows them in an
 * editor with two tabs, plus a grocery store browser tab when the store URL is not the plain list
 * page. init takes the model. load or a settings change calls reloadShoppingData, which runs
 * ShoppingListLoader in a progress dialog. loadShoppingList walks the recipe tree through
 * collectIngredients, and buildShoppingList sums, groups, prices and totals the result into the
 * shared shoppingList, nutritionRows and accuracy fields. updateShoppingList and
 * updateNutritionFacts then put those fields into the widgets. The settings fields are read during
 * each build, so they must be set before reloading, as applySettings does.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutritionDailyVaue;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.SettingsDialog;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.dralevia.ui.NutritionSettingsDialog;
import com.dralevia.ui.PageType;
import com.dralevia.ui.RecipeSettingsDialog;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Shopping list and nutrition facts of a recipe or menu ({@link ShoppingEditorInput}). Tab 0 is the
 * shopping list: the ingredients, scaled by the settings, summed per food and unit and grouped under
 * their food group (aisle) headers in group order, with the best buy (brand and package) and its
 * price. Tab 1 is the nutrition table: the nutrients of each item's brand for the amount on the list,
 * their total, and the nutrition facts per serving. The list is also handed to
 * {@link EditorManager#setShoppingList} for the shopping list pages, print and e-mail.
 */
public class ShoppingAndNutritionEditor extends EditorPart {

	/**
	 * Error log of the plug-in; reloadShoppingData writes loader failures to it as ERROR status.
	 * log is a second name for the same object.
	 */
	static ILog LOG = PluginActivator.getDefault().getLog();
	static ILog log = LOG;

	/** The nutrient type names shown in the nutrition table, in column order (columns 3 to 16). */
	private static final String[] NUTRIENT_NAMES = { "CALORIES", "CALORIES_FROM_FAT", "TOTAL_FAT", "SATURATED_FAT",
			"CHOLESTEROL", "SODIUM", "TOTAL_CARBOHYDRATE", "DIETARY_FIBER", "SUGARS", "PROTEIN", "VITAMIN_A",
			"VITAMIN_C", "CALCIUM", "IRON" };
	/**
	 * Display names of the nutrients, matched to NUTRIENT_NAMES by index; updateNutritionFacts
	 * uses them for the facts line under the nutrition table.
	 */
	private static final String[] NUTRIENT_LABELS = { "Calories", "Calories from Fat", "Total Fat", "Saturated Fat",
			"Cholesterol", "Sodium", "Total Carbohydrate", "Dietary Fiber", "Sugars", "Protein", "Vitamin A",
			"Vitamin C", "Calcium", "Iron" };
	/** Units of the amounts; the vitamins and minerals are given as percent of the daily value. */
	private static final String[] NUTRIENT_UNITS = { "", "", "g", "g", "mg", "mg", "g", "g", "g", "g", "%", "%", "%", "%" };
	/** Daily values the percentages are taken of (0: no percentage; -1: the amount already is one). */
	private static final int[] DAILY_VALUES = { 0, 0, 65, 20, 300, 2400, 300, 25, 0, 0, -1, -1, -1, -1 };
	/**
	 * Headings of the nutrition table: three text columns, then one per nutrient. Column c of 3 or
	 * more shows nutrient c - 3, which gives 17 columns for 14 nutrients.
	 */
	private static final String[] NUTRITION_COLUMNS = { "Items", "Best Buy", "Amount", "Cal", "Cal Fat", "Total Fat",
			"Sat Fat", "Chol", "Sodium", "Carbs", "Fiber", "Sugar", "Protein", "Vit A", "Vit C", "Calcium", "Iron" };
	/**
	 * Preference keys of the saved nutrition column widths, one per entry of NUTRITION_COLUMNS and
	 * in the same order; a stored width of 0 or less counts as none saved.
	 */
	private static final String[] NUTRITION_WIDTH_KEYS = { "Nutrition.Items", "Nutrition.BestBuy", "Nutrition.Amount",
			"Nutrition.Cal", "Nutrition.CalFat", "Nutrition.TotalFat", "Nutrition.SatFat", "Nutrition.Chol",
			"Nutrition.Sodium", "Nutrition.Carbs", "Nutrition.Fiber", "Nutrition.Sugar", "Nutrition.Protien",
			"Nutrition.VitA", "Nutrition.VitC", "Nutrition.Calcium", "Nutrition.Iron" };
	/**
	 * Deepest nesting collectIngredients follows: recipes at depth 0 to 5 are read and deeper ones
	 * are skipped, which also ends a chain of recipes that include each other.
	 */
	private static final int MAX_RECIPE_DEPTH = 5;

	/** The recipe or menu the list is made of (the model of the editor input). */
	Object input;
	/**
	 * The one list object this editor fills; buildShoppingList refills it in place on each reload,
	 * so the same instance is what EditorManager and the shopping table receive.
	 */
	ShoppingList shoppingList;
	TableViewer shoppingViewer;
	/** The shopping table, as the piece classes name it. */
	TableViewer tableViewer;
	/**
	 * Table over nutritionRows; a row's total flag selects the bold font.
	 */
	TableViewer nutritionViewer;
	/**
	 * Holds the shopping tab at index 0, the nutrition tab at index 1 and, once made, the grocery
	 * store tab after them.
	 */
	CTabFolder tabFolder;
	/**
	 * Line under the shopping table that shows the share of items whose nutrition could be worked
	 * out.
	 */
	Label accuracyLabel;
	CellEditor cellEditor;
	/**
	 * Font data of the shopping table, read once by the label provider when it first draws a
	 * header.
	 */
	FontData[] fontData;
	/**
	 * Bold font for header rows, made lazily by the label provider and released in dispose.
	 */
	Font boldFont;
	/** The header font the bold styler applies; made from the table font and owned by this editor. */
	Font font;
	/**
	 * Styler made together with boldFont and applied to the whole text of a header cell.
	 */
	StyledString.Styler boldStyler;

	private ThemedFormToolkit toolkit;
	/** The grocery store's page of the list (ShoppingEditorInput.getUrl()), while a store plug-in is on. */
	private CTabItem storeTab;
	private Browser storeBrowser;
	private Label headerLabel;
	private Label factsLabel;
	/**
	 * Rows of the nutrition table: item rows in list order, then the total row. The list is
	 * replaced whole on each build.
	 */
	private List<NutritionRow> nutritionRows = new ArrayList<NutritionRow>();
	/**
	 * Percent of items with known nutrition, such as "66%", or empty when the list has no items.
	 */
	private String accuracy = "";
	/**
	 * Set in dispose; reloadShoppingData and the update methods check it, so a reload that
	 * finishes after close leaves the widgets alone.
	 */
	private boolean disposed = false;

	/* settings */
	private int multiply = 1;
	/**
	 * Each build reads these settings; applySettings keeps people, days and multiply at 1 or more.
	 */
	private int people = 1;
	/**
	 * When true, recipe amounts are scaled from the recipe's serves to people, and people becomes
	 * the servings count of the list.
	 */
	private boolean adjustServings = false;
	/**
	 * Divide the nutrition totals by the servings count to get the per-serving facts.
	 */
	private boolean divideNutrients = false;
	/**
	 * Divide the nutrition totals by days as well.
	 */
	private boolean divideNutrientsDays = false;
	private int days = 1;
	/**
	 * Leave out items whose group is missing or is not perishable.
	 */
	private boolean onlyPerishables = false;
	/**
	 * Which tab load shows first: the shopping list when true, nutrition when false; it also
	 * decides whether the store tab comes forward and which settings dialog opens.
	 */
	private boolean listMode = true;

	public ShoppingAndNutritionEditor() {
		super();
	}

	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// Any other input type is refused, because the model and the list mode are read from
		// ShoppingEditorInput.
		if (!(editorInput instanceof ShoppingEditorInput)) {
			throw new PartInitException("Invalid input: must be a ShoppingEditorInput");
		}
		setSite(site);
		setInput(editorInput);
		input = ((ShoppingEditorInput) editorInput).getModel();
		listMode = ((ShoppingEditorInput) editorInput).isShoppingList();
		// An empty list, so createShoppingPage has items to bind the table to before the first
		// load.
		shoppingList = new ShoppingList();
		setPartName(editorInput.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		toolkit = new ThemedFormToolkit(parent.getDisplay());
		Composite body = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		body.setLayout(layout);

		headerLabel = toolkit.createLabel(body, "", SWT.WRAP);
		headerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		tabFolder = toolkit.createTabFolder(body, SWT.TOP | SWT.BORDER);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Tab order matters: load and setSelection address the shopping page as index 0 and the
		// nutrition page as index 1.
		CTabItem shoppingTab = new CTabItem(tabFolder, SWT.NONE);
		shoppingTab.setText("Shopping List");
		// createShoppingPage runs first; it makes font, which the nutrition columns' label
		// providers return for the total row.
		shoppingTab.setControl(createShoppingPage(tabFolder));

		CTabItem nutritionTab = new CTabItem(tabFolder, SWT.NONE);
		nutritionTab.setText("Nutrition Facts");
		nutritionTab.setControl(createNutritionPage(tabFolder));

		// listMode from the input picks the tab shown first.
		tabFolder.setSelection(listMode ? 0 : 1);
		tabFolder.addSelectionListener(new ShoppingTabListener(this));

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.taldelin.dralevia.ui.shoppinglisteditor");
	}

	private Composite createShoppingPage(Composite parent) {
		Composite page = toolkit.createComposite(parent);
		page.setLayout(new GridLayout(1, false));

		Composite buttons = toolkit.createComposite(page);
		buttons.setLayout(new GridLayout(4, false));
		// One listener serves both Add Item and Settings and tells them apart by their tooltip
		// text, so these two tooltips must stay distinct.
		ButtonSelectionListenerAdp buttonListener = new ButtonSelectionListenerAdp(this);
		Button addButton = toolkit.createButton(buttons, "Add Item", SWT.PUSH);
		addButton.setToolTipText(ButtonMessages.getMessage("shoppinglist.add.item"));
		addButton.addSelectionListener(buttonListener);
		Button settingsButton = toolkit.createButton(buttons, "Settings", SWT.PUSH);
		settingsButton.setToolTipText(ButtonMessages.getMessage("modify.shoppinglist.settings"));
		settingsButton.addSelectionListener(buttonListener);
		Button refreshButton = toolkit.createButton(buttons, "Refresh", SWT.PUSH);
		refreshButton.addSelectionListener(new ShoppingRefreshButtonListener(this));
		Button syncButton = toolkit.createButton(buttons, "Sync", SWT.PUSH);
		syncButton.addSelectionListener(new ShoppingSyncButtonListener(this));

		Composite tableHolder = toolkit.createComposite(page);
		tableHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableHolder.setLayout(new org.eclipse.swt.layout.FillLayout());

		// SINGLE selection, so the have-it toggle and editing always act on one row.
		shoppingViewer = new TableViewer(tableHolder, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL
				| SWT.H_SCROLL);
		// tableViewer is the same viewer, under the name the nested classes use.
		tableViewer = shoppingViewer;
		Table table = shoppingViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		shoppingViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Bound to the placeholder list's items for now; updateShoppingList binds the table again
		// after each build.
		shoppingViewer.setInput(shoppingList.getItems());

		// one label provider per column: a styled cell label provider serves a single column
		TableViewerColumn itemsColumn = createShoppingColumn("Item", new ShoppingListLabelProvider(this), 0);
		TableViewerColumn amountColumn = createShoppingColumn("Amount", new ShoppingListLabelProvider(this), 1);
		TableViewerColumn bestBuyColumn = createShoppingColumn("Best Buy", new ShoppingListLabelProvider(this), 2);
		TableViewerColumn priceColumn = createShoppingColumn("Price", new ShoppingListLabelProvider(this), 3);
		TableViewerColumn printColumn = createShoppingColumn("", new ShoppingListLabelProvider(this), 4);
		tableHolder.addControlListener(new ShoppingListColumnResizer(this, tableHolder, itemsColumn, amountColumn,
				bestBuyColumn, priceColumn, printColumn));

		// Focus moves cell by cell with an owner-draw highlight, so one cell rather than the whole
		// row shows the focus.
		TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(shoppingViewer,
				new FocusCellOwnerDrawHighlighter(shoppingViewer), new ShoppingListCellNavigationStrategy(this));
		// Tab moves between editable cells and on to the neighbouring row; editing can also start
		// from the keyboard, as the activation strategy decides.
		TableViewerEditor.create(shoppingViewer, focusManager, new ShoppingListEditorActivationStrategy(this,
				shoppingViewer), ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
				| ColumnViewerEditor.KEYBOARD_ACTIVATION);
		shoppingViewer.getColumnViewerEditor().addEditorActivationListener(new ShoppingListEditorActivationListener(this));

		table.addListener(SWT.MouseDoubleClick, new ShoppingListClickListener(this));
		table.addListener(SWT.MouseUp, new ShoppingListSelectionClickListener(this));

		// the header font: the table font in bold
		font = new Font(table.getDisplay(), deriveFontData(table.getFont().getFontData(), SWT.BOLD));

		// Filled by updateNutritionFacts with the accuracy percent.
		accuracyLabel = toolkit.createLabel(page, "", SWT.NONE);
		accuracyLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return page;
	}

	/**
	 * Adds a left-aligned, resizable column that starts 100 pixels wide. Only columns 0 to 2
	 * (item, amount, best buy) get editing support; price and the have-it column 4 are not edited
	 * in place.
	 */
	private TableViewerColumn createShoppingColumn(String title, ShoppingListLabelProvider labelProvider, int index) {
		TableViewerColumn column = new TableViewerColumn(shoppingViewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setResizable(true);
		column.getColumn().setWidth(100);
		column.setLabelProvider(labelProvider);
		if (index <= 2) {
			column.setEditingSupport(new ShoppingListEditingSupport(this, shoppingViewer, index));
		}
		return column;
	}

	private Composite createNutritionPage(Composite parent) {
		Composite page = toolkit.createComposite(parent);
		page.setLayout(new GridLayout(1, false));

		// Opens the nutrition settings dialog through modifySettings(false).
		Button settingsButton = toolkit.createButton(page, "Settings", SWT.PUSH);
		settingsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modifySettings(false);
			}
		});

		nutritionViewer = new TableViewer(page, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = nutritionViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		nutritionViewer.setContentProvider(ArrayContentProvider.getInstance());
		NutritionColumnResizeListener resizeListener = new NutritionColumnResizeListener(this);
		for (int i = 0; i < NUTRITION_COLUMNS.length; i++) {
			// index is copied into a final local so each label provider keeps its own column.
			final int index = i;
			// The three text columns align left and the nutrient numbers align right.
			TableViewerColumn column = new TableViewerColumn(nutritionViewer, i < 3 ? SWT.LEFT : SWT.RIGHT);
			column.getColumn().setText(NUTRITION_COLUMNS[i]);
			// A width the user dragged earlier comes back from the preference store; with none
			// saved, text columns start at 120 and nutrient columns at 60.
			int width = PlatformUI.getPreferenceStore().getInt(NUTRITION_WIDTH_KEYS[i]);
			column.getColumn().setWidth(width > 0 ? width : (i < 3 ? 120 : 60));
			column.getColumn().setResizable(true);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((NutritionRow) element).getText(index);
				}

				@Override
				public Font getFont(Object element) {
					// Only the total row is bold; null keeps the table font for the others.
					return ((NutritionRow) element).total ? font : null;
				}
			});
			// One listener watches the resizes of all the columns.
			column.getColumn().addControlListener(resizeListener);
		}

		factsLabel = toolkit.createLabel(page, "", SWT.WRAP);
		factsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return page;
	}

	@Override
	public void setFocus() {
		// The tab folder exists only after createPartControl and may already be disposed.
		if (tabFolder != null && !tabFolder.isDisposed()) {
			tabFolder.setFocus();
		}
	}

	@Override
	public void dispose() {
		// The flag is set first, so a reload still running in the progress dialog skips the
		// widgets from now on.
		disposed = true;
		// Both fonts were made by this editor and are released here; the toolkit is released with
		// its own resources.
		if (boldFont != null && !boldFont.isDisposed()) {
			boldFont.dispose();
		}
		if (font != null && !font.isDisposed()) {
			font.dispose();
		}
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	/**
	 * Nothing is saved from this editor, so it reports no changes and offers no Save As.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/** Public so the browser title listener can name the tab. */
	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	public ShoppingList getShoppingList() {
		return shoppingList;
	}

	/**
	 * Takes the input (the editor may have been open already for an equal input), shows the
	 * shopping tab when shopping is true or the nutrition tab otherwise, and builds the list.
	 */
	public void load(ShoppingEditorInput editorInput, boolean shopping) {
		setInput(editorInput);
		input = editorInput.getModel();
		listMode = shopping;
		setPartName(editorInput.getName());
		// Before createPartControl there is no tab folder; the tab choice then comes from listMode
		// when the page is made.
		if (tabFolder != null && !tabFolder.isDisposed()) {
			tabFolder.setSelection(shopping ? 0 : 1);
		}
		reloadShoppingData();
	}

	public void setShoppingInput(ShoppingEditorInput editorInput, boolean shopping) {
		// Same as load, under the other name callers use.
		load(editorInput, shopping);
	}

	/** Builds the list again from the input with the current settings, with a progress dialog. */
	public void reloadShoppingData() {
		// With no model, or with a closed editor, there is nothing to build.
		if (input == null || disposed) {
			return;
		}
		// fork true runs the loader off the UI thread, and cancelable true gives the dialog a
		// Cancel button; run returns when the loader ends.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
		try {
			dialog.run(true, true, new ShoppingListLoaderRunnable(this));
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the loader arrive wrapped in InvocationTargetException and
			// are logged as errors rather than shown.
			Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			LOG.log(status);
		} catch (InterruptedException e) {
			// cancelled
		}
	}

	/** Runs the loader with the three steps it reports. */
	private static final class ShoppingListLoaderRunnable implements org.eclipse.jface.operation.IRunnableWithProgress {
		private final ShoppingAndNutritionEditor editor;

		ShoppingListLoaderRunnable(ShoppingAndNutritionEditor editor) {
			this.editor = editor;
		}

		@Override
		public void run(IProgressMonitor monitor) {
			// Three units of work, the steps the loader reports against this monitor.
			monitor.beginTask("Preparing Shopping List", 3);
			new ShoppingListLoader(editor).run(monitor);
		}
	}

	/* ---------------------------------------------------------------- building the list */

	public ShoppingList loadShoppingList(Recipe recipe, IProgressMonitor monitor) {
		// serves stays 1 when the recipe has no positive serves.
		List<Ingredient> collected = new ArrayList<Ingredient>();
		int serves = 1;
		// Only a saved recipe, one with an id, can be read from the service; a recipe that already
		// has an ingredient list, even an empty one, is used as it is.
		if (recipe != null && recipe.getId() != null && recipe.getIngredients() == null) {
			// a recipe as listed in the recipe view comes without its ingredients
			recipe.setIngredients(ServiceFactory.getInstance().getIngredientService().getAllIngredientsForRecipe(recipe.getId()));
		}
		if (recipe != null) {
			// The top recipe is scaled by recipeFactor, and its nested recipes by factors derived
			// from that.
			collectIngredients(recipe, recipeFactor(recipe), collected, 0, monitor);
			if (recipe.getServes() != null && recipe.getServes().intValue() > 0) {
				serves = recipe.getServes().intValue();
			}
		}
		// Servings for the per-serving facts: people when adjusting, otherwise the recipe's serves
		// times multiply. With serves 4 and multiply 2 that is 8. A null recipe gives the title ""
		// and no items.
		return buildShoppingList(recipe == null ? "" : recipe.getTitle(), collected, adjustServings ? people : serves
				* multiply, monitor);
	}

	/**
	 * A menu's lines are scaled by multiply only, and each planned recipe gets its own factor
	 * inside collectIngredients. Servings is people when adjusting and 1 otherwise, so without
	 * adjusting a menu's facts are divided by days alone.
	 */
	public ShoppingList loadShoppingList(Menu menu, IProgressMonitor monitor) {
		List<Ingredient> collected = new ArrayList<Ingredient>();
		int serves = 1;
		if (menu != null) {
			collectIngredients(menu, Fraction.getFraction(multiply, 1), collected, 0, monitor);
			if (adjustServings) {
				serves = people;
			}
		}
		// A menu without a title is listed as "[New Menu]".
		return buildShoppingList(menu == null || menu.getTitle() == null ? "[New Menu]" : menu.getTitle(), collected,
				serves, monitor);
	}

	/** The multiplier of a recipe's amounts: the multiply setting, times people / serves when adjusting. */
	private Fraction recipeFactor(Recipe recipe) {
		// Example: multiply 2, adjusting on, people 6 and serves 4 give 2 × 6/4 = 3, so 2 cups
		// become 6 cups. Without a positive serves only multiply applies.
		Fraction factor = Fraction.getFraction(multiply, 1);
		if (adjustServings && recipe.getServes() != null && recipe.getServes().intValue() > 0) {
			factor = factor.multiplyBy(Fraction.getFraction(people, recipe.getServes().intValue()));
		}
		return factor;
	}

	/**
	 * Adds the food ingredients of the recipe, scaled by factor, to collected. An ingredient that is
	 * another recipe (a recipe in a recipe, or a recipe planned in a menu) adds that recipe's
	 * ingredients, scaled also by the line's amount when that is a plain count (no unit).
	 */
	private void collectIngredients(Recipe recipe, Fraction factor, List<Ingredient> collected, int depth,
			IProgressMonitor monitor) {
		// With no ingredients, or past MAX_RECIPE_DEPTH, nothing is added.
		if (recipe.getIngredients() == null || depth > MAX_RECIPE_DEPTH) {
			return;
		}
		RecipeService service = ServiceFactory.getInstance().getRecipeService();
		for (Ingredient ingredient : recipe.getIngredients()) {
			// A cancel in the progress dialog stops collecting at the next ingredient; the caller
			// still builds the list from what was collected so far.
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			RecipeDescriptor linked = ingredient.getRecipeDescriptor();
			// A line that links a recipe is expanded in its place; a linked recipe the service
			// doesn't find is skipped.
			if (linked != null && linked.getId() != null) {
				Recipe sub = service.findRecipe(linked.getId());
				if (sub == null) {
					continue;
				}
				Fraction subFactor = factor;
				// Under a menu, factor is the menu's multiply. Multiplying by recipeFactor(sub),
				// which holds multiply again, and then dividing by multiply once applies it only
				// once. Example with multiply 2, sub serves 4, people 6 and adjusting on: 2 × 3 /
				// 2 = 3.
				if (recipe instanceof Menu) {
					subFactor = factor.multiplyBy(recipeFactor(sub)).divideBy(Fraction.getFraction(multiply, 1));
				}
				Fraction count = ingredient.getAmount() != null ? ingredient.getAmount().getQuantity() : null;
				// A positive count with no unit scales the sub-recipe: "2" of a recipe under
				// factor 3 adds it at 6. An amount with a unit, or no amount, leaves the factor as
				// it is.
				if (count != null && count.compareTo(Fraction.ZERO) > 0 && ingredient.getAmount().getUnit() == null) {
					subFactor = subFactor.multiplyBy(count);
				}
				collectIngredients(sub, subFactor, collected, depth + 1, monitor);
				continue;
			}
			// Lines with neither a linked recipe nor a food are left out.
			if (ingredient.getFood() == null) {
				continue;
			}
			// A new Ingredient and a new Amount are built, so scaling here and summing later
			// change only these copies' amounts.
			Ingredient scaled = new Ingredient();
			scaled.setFood(ingredient.getFood());
			scaled.setBrand(ingredient.getBrand());
			scaled.setPreQualifier(ingredient.getPreQualifier());
			scaled.setPostQualifier(ingredient.getPostQualifier());
			Amount amount = new Amount();
			if (ingredient.getAmount() != null) {
				amount.setUnit(ingredient.getAmount().getUnit());
				Fraction quantity = ingredient.getAmount().getQuantity();
				if (quantity != null) {
					// Example: 3/4 cup times factor 2 gives 3/2, stored as "1 1/2".
					setQuantity(amount, quantity.multiplyBy(factor));
				} else {
					// A quantity that is not a fraction keeps its text, unscaled.
					amount.setQuantityString(ingredient.getAmount().getQuantityString());
				}
			}
			scaled.setAmount(amount);
			collected.add(scaled);
		}
	}

	private static void setQuantity(Amount amount, Fraction quantity) {
		// The fraction is reduced first so that a whole result reads as a plain number: 8/4 gives
		// "2", while 6/4 gives "1 1/2" through toProperString.
		Fraction reduced = quantity.reduce();
		amount.setQuantityString(reduced.getDenominator() == 1 ? String.valueOf(reduced.getNumerator()) : reduced
				.toProperString());
		amount.setQuantity(reduced);
	}

	/**
	 * Sums the ingredients per food and unit, groups them under their food group in group order
	 * (foods without a group come last under "Other"), and works out the nutrition rows and facts.
	 */
	private ShoppingList buildShoppingList(String title, List<Ingredient> ingredients, int servings,
			IProgressMonitor monitor) {
		// An existing list is reused, so the list object stays the same across reloads.
		if (shoppingList == null) {
			shoppingList = new ShoppingList();
		}
		shoppingList.setTitle(title);

		// sum per food and unit
		Map<String, Ingredient> summed = new LinkedHashMap<String, Ingredient>();
		for (Ingredient ingredient : ingredients) {
			Food food = ingredient.getFood();
			// Each ingredient here comes from collectIngredients, so its food and its amount are
			// not null.
			Unit unit = ingredient.getAmount().getUnit();
			// The key is food plus unit, by id or else by name. 2 cups of flour and 1 cup of flour
			// share a key and sum to 3 cups, while 100 g of flour stays a separate line.
			String key = (food.getId() != null ? food.getId().toString() : food.getName()) + "|"
					+ (unit == null ? "" : unit.getId() != null ? unit.getId().toString() : unit.getName());
			Ingredient total = summed.get(key);
			if (total == null) {
				// The first ingredient under a key becomes the total, and later ones add to its
				// amount in place.
				summed.put(key, ingredient);
				continue;
			}
			Fraction a = total.getAmount().getQuantity();
			Fraction b = ingredient.getAmount().getQuantity();
			// Both quantities are needed; when either exists only as text, the first amount stands
			// and the later one is not added.
			if (a != null && b != null) {
				setQuantity(total.getAmount(), a.add(b));
			}
			// The first brand met among the summed lines is kept.
			if (total.getBrand() == null) {
				total.setBrand(ingredient.getBrand());
			}
		}

		// group
		Map<Group, List<Ingredient>> byGroup = new LinkedHashMap<Group, List<Ingredient>>();
		List<Ingredient> ungrouped = new ArrayList<Ingredient>();
		for (Ingredient ingredient : summed.values()) {
			// The group comes from the brand (the ingredient's own, or else the food's default),
			// so a food with no brand has no group.
			Brand brand = brandOf(ingredient);
			Group group = brand != null ? brand.getGroup() : null;
			// With perishables only, items without a group or with a non-perishable group are
			// dropped before grouping.
			if (onlyPerishables && (group == null || !group.getPerishable())) {
				continue;
			}
			if (group == null) {
				ungrouped.add(ingredient);
				continue;
			}
			List<Ingredient> members = byGroup.get(group);
			if (members == null) {
				members = new ArrayList<Ingredient>();
				byGroup.put(group, members);
			}
			members.add(ingredient);
		}
		// groups in their order; groups without one after them
		List<Group> groups = new ArrayList<Group>();
		List<Group> unordered = new ArrayList<Group>();
		// Groups that have an order are sorted by GroupOrderComparator; the rest keep the order
		// they were first met in and come after them.
		for (Group group : byGroup.keySet()) {
			(group.getOrder() != null ? groups : unordered).add(group);
		}
		Collections.sort(groups, new GroupOrderComparator(this));
		groups.addAll(unordered);

		List<ShoppingListItem> items = new ArrayList<ShoppingListItem>();
		List<NutritionRow> rows = new ArrayList<NutritionRow>();
		// Sums of each nutrient over the rows whose nutrition is known; known counts those rows
		// and counted counts all item rows.
		float[] totals = new float[NUTRIENT_NAMES.length];
		int known = 0;
		int counted = 0;
		for (Group group : groups) {
			// Each group starts with a header row, followed by its items in first-met order. Each
			// item also yields one nutrition row, in the same order.
			items.add(header(group.getName()));
			for (Ingredient ingredient : byGroup.get(group)) {
				ShoppingListItem item = item(ingredient);
				items.add(item);
				NutritionRow row = nutritionRow(ingredient, item);
				rows.add(row);
				counted++;
				if (row.known) {
					known++;
					for (int i = 0; i < totals.length; i++) {
						totals[i] += row.values[i];
					}
				}
			}
		}
		// Ungrouped items come last under an "Other" header, which appears only when there are
		// any.
		if (!ungrouped.isEmpty()) {
			items.add(header("Other"));
			for (Ingredient ingredient : ungrouped) {
				ShoppingListItem item = item(ingredient);
				items.add(item);
				NutritionRow row = nutritionRow(ingredient, item);
				rows.add(row);
				counted++;
				if (row.known) {
					known++;
					for (int i = 0; i < totals.length; i++) {
						totals[i] += row.values[i];
					}
				}
			}
		}
		shoppingList.setItems(items);
		// a list of this title that another computer of the cloud account synced is shown instead
		ShoppingList received = ServiceFactory.getInstance().getSyncService().takeShoppingList(title);
		// The received items replace the built ones on the shopping tab, while the nutrition rows
		// and facts below still come from the built items.
		if (received != null && received.getItems() != null) {
			shoppingList.setItems(received.getItems());
		}

		// The total row takes the totals array itself and counts as known, so getText shows its
		// numbers.
		NutritionRow totalRow = new NutritionRow();
		totalRow.item = "Total";
		totalRow.bestBuy = "";
		totalRow.amount = "";
		totalRow.values = totals;
		totalRow.known = true;
		totalRow.total = true;
		rows.add(totalRow);
		nutritionRows = rows;

		// per serving
		int divisor = 1;
		// Divisor example: servings 4 with divideNutrients, and days 7 with divideNutrientsDays,
		// give 28. With neither flag the divisor is 1 and the facts are the totals.
		if (divideNutrients && servings > 0) {
			divisor *= servings;
		}
		if (divideNutrientsDays && days > 0) {
			divisor *= days;
		}
		List<NutritionDailyVaue> facts = new ArrayList<NutritionDailyVaue>();
		for (int i = 0; i < NUTRIENT_NAMES.length; i++) {
			// Example for total fat: 130 g over divisor 4 is 32.5, shown as "33g" by Math.round,
			// with a daily value of (int)(32.5 / 65 × 100) = 50, shown as "50%".
			float perServing = totals[i] / divisor;
			NutritionDailyVaue value = new NutritionDailyVaue();
			value.setName(NUTRIENT_NAMES[i]);
			value.setAmtPerServing(Math.round(perServing) + NUTRIENT_UNITS[i]);
			if (DAILY_VALUES[i] > 0) {
				value.setDailyVal(String.valueOf((int) (perServing / DAILY_VALUES[i] * 100)) + "%");
			} else if (DAILY_VALUES[i] < 0) {
				value.setDailyVal(Math.round(perServing) + "%");
			} else {
				// Calories, calories from fat, sugars and protein get no daily value.
				value.setDailyVal("");
			}
			facts.add(value);
		}
		shoppingList.setDailyVal(facts);
		// A divisor of 4 reads "1/4 of the total"; a divisor of 1 reads "Total".
		shoppingList.setServings(divisor > 1 ? "1/" + divisor + " of the total" : "Total");
		shoppingList.setSingleServe(String.valueOf(divisor));
		// Integer percent of items with known nutrition: 2 of 3 gives 66%.
		accuracy = counted == 0 ? "" : (known * 100 / counted) + "%";
		return shoppingList;
	}

	/**
	 * A group heading row: the name only, with empty strings in the other text fields.
	 */
	private static ShoppingListItem header(String name) {
		ShoppingListItem header = new ShoppingListItem();
		header.setHeader(true);
		header.setItemName(name);
		header.setMeasure("");
		header.setBestBuy("");
		header.setPrice("");
		return header;
	}

	/**
	 * The ingredient's own brand wins; otherwise the food's default brand is used, or null when
	 * there is neither.
	 */
	private static Brand brandOf(Ingredient ingredient) {
		if (ingredient.getBrand() != null) {
			return ingredient.getBrand();
		}
		return ingredient.getFood() != null ? ingredient.getFood().getDefaultBrand() : null;
	}

	private static ShoppingListItem item(Ingredient ingredient) {
		ShoppingListItem item = new ShoppingListItem();
		item.setIngredient(ingredient);
		item.setAmount(ingredient.getAmount());
		Food food = ingredient.getFood();
		Amount amount = ingredient.getAmount();
		// The plural food name is used above one, so 1 1/2 eggs takes the plural name when one is
		// set. Exactly 1, or a quantity that is only text, takes the singular.
		boolean plural = amount.getQuantity() != null && amount.getQuantity().compareTo(Fraction.ONE) > 0;
		String name = plural && food.getPluralName() != null && !food.getPluralName().isEmpty() ? food.getPluralName()
				: food.getName();
		item.setItemName(name == null ? "" : name);
		item.setMeasure(measureText(amount));
		// The quantity as a decimal, e.g. 3/2 gives "1.5"; it is empty when the amount is only
		// text.
		item.setValue(amount.getQuantity() == null ? "" : String.valueOf(amount.getQuantity().doubleValue()));
		item.setHaveit(false);
		item.setUseradded(false);

		Brand brand = brandOf(ingredient);
		String bestBuy = "";
		String price = "";
		if (brand != null) {
			// Best buy reads as the brand name with its package, e.g. "Brand (16 oz)"; it is empty
			// without a brand.
			bestBuy = brand.getName() == null ? "" : brand.getName();
			if (brand.getPackageSize() != null && brand.getPackageSize().getQuantityString() != null
					&& !brand.getPackageSize().getQuantityString().isEmpty()) {
				bestBuy = bestBuy + " (" + measureText(brand.getPackageSize()) + ")";
			}
			if (brand.getPrice() != null && brand.getPrice().getBigDecimalValue() != null) {
				BigDecimal value = brand.getPrice().getBigDecimalValue();
				// the packages needed, when the amount can be measured in package units
				double packages = ratio(amount, brand.getPackageSize(), brand);
				// When the amounts can't be compared (ratio -1) or the ratio is 0, the price of
				// one package is shown.
				if (packages > 0) {
					if (!brand.getDivide()) {
						// Subtracting 0.0001 keeps a double just above a whole count, such as
						// 2.0000000001, from rounding up to an extra package.
						packages = Math.ceil(packages - 0.0001);
					}
					value = value.multiply(BigDecimal.valueOf(packages));
				}
				// Rounded half up to cents, with a leading "$".
				price = "$" + value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
			}
		}
		item.setBestBuy(bestBuy);
		item.setPrice(price);
		return item;
	}

	private static String measureText(Amount amount) {
		if (amount == null) {
			return "";
		}
		// Example: the quantity "1 1/2" with unit cup and plural name cups gives "1 1/2 cups".
		// With no unit the result is the quantity alone, and trim drops the space when either part
		// is empty.
		String quantity = amount.getQuantityString() == null ? "" : amount.getQuantityString();
		Unit unit = amount.getUnit();
		if (unit == null) {
			return quantity;
		}
		boolean plural = amount.getQuantity() != null && amount.getQuantity().compareTo(Fraction.ONE) > 0;
		String unitName = plural && unit.getPluralName() != null && !unit.getPluralName().isEmpty() ? unit
				.getPluralName() : unit.getName();
		return (quantity + " " + (unitName == null ? "" : unitName)).trim();
	}

	/** The nutrients of the brand's servings in the ingredient's amount. */
	private static NutritionRow nutritionRow(Ingredient ingredient, ShoppingListItem item) {
		// The text columns come from the item, so both tables show the same name, best buy and
		// measure.
		NutritionRow row = new NutritionRow();
		row.item = item.getItemName();
		row.bestBuy = item.getBestBuy();
		row.amount = item.getMeasure();
		row.values = new float[NUTRIENT_NAMES.length];
		Brand brand = brandOf(ingredient);
		// Without brand nutrients the row stays unknown: its numbers are blank and it is left out
		// of the totals.
		if (brand == null || brand.getNutrients() == null || brand.getNutrients().isEmpty()) {
			return row;
		}
		// servings is how many of the brand's serving sizes the amount holds. -1 means the two
		// can't be compared and the row stays unknown; 0 gives a known row of zeros.
		double servings = ratio(ingredient.getAmount(), brand.getServingSize(), brand);
		if (servings < 0) {
			return row;
		}
		for (Nutrient nutrient : brand.getNutrients()) {
			if (nutrient.getType() == null || nutrient.getQuantity() == null) {
				continue;
			}
			for (int i = 0; i < NUTRIENT_NAMES.length; i++) {
				// Nutrient types match the names ignoring case; types not in the list are ignored,
				// and repeated types add up.
				if (NUTRIENT_NAMES[i].equalsIgnoreCase(nutrient.getType().getName())) {
					row.values[i] += (float) (nutrient.getQuantity().floatValue() * servings);
				}
			}
		}
		row.known = true;
		return row;
	}

	/**
	 * How many of per the amount is: both are brought to the last unit of their conversion chains
	 * (1 cup = 16 tablespoon = ...); a volume and a weight are bridged by the brand's volume/weight
	 * conversions. -1 when the amounts cannot be compared.
	 */
	static double ratio(Amount amount, Amount per, Brand brand) {
		// Unitless amounts work: toBase(null) returns null with factor 1, and two nulls count as
		// the same unit, so 3 against a serving of 1 gives 3. A zero or negative per returns -1
		// rather than being divided by.
		if (amount == null || per == null || amount.getQuantity() == null || per.getQuantity() == null
				|| per.getQuantity().doubleValue() <= 0) {
			return -1;
		}
		Object[] a = toBase(amount.getUnit());
		Object[] p = toBase(per.getUnit());
		// Example: with a cup defined as 16 tablespoons and a tablespoon as 3 teaspoons, 2 cups
		// come to 96 teaspoons.
		double qa = amount.getQuantity().doubleValue() * (Double) a[1];
		double qp = per.getQuantity().doubleValue() * (Double) p[1];
		// When both bases match, the result is the plain ratio; e.g. 96 teaspoons against a
		// 6-teaspoon serving gives 16.
		if (sameUnit((Unit) a[0], (Unit) p[0])) {
			return qa / qp;
		}
		if (brand != null && brand.getVolumeWeightConversions() != null) {
			// Conversions with a missing or non-positive side are skipped, and the first one that
			// bridges the two bases is used.
			for (VolumeWeightConversion conversion : brand.getVolumeWeightConversions()) {
				Amount volume = conversion.getVolume();
				Amount weight = conversion.getWeight();
				if (volume == null || weight == null || volume.getQuantity() == null || weight.getQuantity() == null
						|| volume.getQuantity().doubleValue() <= 0 || weight.getQuantity().doubleValue() <= 0) {
					continue;
				}
				Object[] v = toBase(volume.getUnit());
				Object[] w = toBase(weight.getUnit());
				double qv = volume.getQuantity().doubleValue() * (Double) v[1];
				double qw = weight.getQuantity().doubleValue() * (Double) w[1];
				if (sameUnit((Unit) a[0], (Unit) v[0]) && sameUnit((Unit) p[0], (Unit) w[0])) {
					// Volume to weight: 2 cups (96 teaspoons) against a 30 g serving, with 1 cup =
					// 120 g (48 teaspoons), gives 96 / 48 × 120 / 30 = 8 servings.
					return qa / qv * qw / qp;
				}
				if (sameUnit((Unit) a[0], (Unit) w[0]) && sameUnit((Unit) p[0], (Unit) v[0])) {
					// The same bridge in the other direction: a weight amount against a volume
					// serving.
					return qa / qw * qv / qp;
				}
			}
		}
		return -1;
	}

	/** The last unit of the unit's conversion chain and how many of it one unit is. */
	private static Object[] toBase(Unit unit) {
		// The loop follows at most 10 links. It stops at a unit without a conversion, at a
		// quantity that doesn't parse or isn't positive, or at a unit that converts to itself, so
		// a loop in the units can't run forever.
		double factor = 1;
		Unit current = unit;
		for (int i = 0; current != null && current.getConversionUnit() != null && i < 10; i++) {
			Fraction quantity = Amount.parseQuantity(current.getConversionQuantityString());
			if (quantity == null || quantity.doubleValue() <= 0 || sameUnit(current, current.getConversionUnit())) {
				break;
			}
			factor *= quantity.doubleValue();
			current = current.getConversionUnit();
		}
		return new Object[] { current, Double.valueOf(factor) };
	}

	/**
	 * Units match by id when both have one, and otherwise by name ignoring case; a null name does
	 * not match, and null matches only null.
	 */
	private static boolean sameUnit(Unit u1, Unit u2) {
		if (u1 == null || u2 == null) {
			return u1 == u2;
		}
		if (u1.getId() != null && u2.getId() != null) {
			return u1.getId().equals(u2.getId());
		}
		return u1.getName() != null && u1.getName().equalsIgnoreCase(u2.getName());
	}

	/* ---------------------------------------------------------------- showing the list */

	/** Puts the loaded list into the shopping table (UI thread). */
	public void updateShoppingList(IProgressMonitor monitor) {
		// Called after a build; it does nothing once the editor or its table is gone.
		if (disposed || shoppingViewer == null || shoppingViewer.getTable().isDisposed()) {
			return;
		}
		// EditorManager gets the same list object that the table shows.
		EditorManager.getInstance().setShoppingList(shoppingList);
		// An empty list stands in when there is no list, so the viewer doesn't get a null list
		// object.
		shoppingViewer.setInput(shoppingList == null ? new ArrayList<ShoppingListItem>() : shoppingList.getItems());
		setShoppingListHeader();
		showStorePage();
	}

	/**
	 * With a grocery store plug-in on (the "delivery_service" preference), the list's page at that
	 * store in a tab of its own, shown when the shopping list is opened; the plain list page is
	 * the shopping table.
	 */
	private void showStorePage() {
		// The URL is taken from a shopping-mode input built on the current model.
		String url = new ShoppingEditorInput(input, true).getUrl();
		// A URL ending in "/shop-list" is the plain list page, which the table itself shows; any
		// store tab is removed together with its browser holder.
		if (url.endsWith("/shop-list")) {
			if (storeTab != null) {
				storeTab.getControl().dispose();
				storeTab.dispose();
				storeTab = null;
			}
			return;
		}
		// The store tab and its browser are made once and reused; later updates only load the new
		// URL.
		if (storeTab == null) {
			storeTab = new CTabItem(tabFolder, SWT.NONE);
			storeTab.setText("Grocery Store");
			Composite holder = toolkit.createComposite(tabFolder);
			holder.setLayout(new org.eclipse.swt.layout.FillLayout());
			storeBrowser = new MouseUpScriptEditor(holder, this, PageType.SHOPPING).getBrowser();
			storeTab.setControl(holder);
		}
		storeBrowser.setUrl(url);
		// In shopping mode the store page comes to the front; in nutrition mode the current tab
		// stays.
		if (listMode) {
			tabFolder.setSelection(storeTab);
		}
	}

	/** Puts the nutrition rows and facts into the nutrition tab (UI thread). */
	public void updateNutritionFacts(IProgressMonitor monitor) {
		if (disposed || nutritionViewer == null || nutritionViewer.getTable().isDisposed()) {
			return;
		}
		// Example facts line: "Nutrition Facts (1/4 of the total):  Calories 500,  ...,  Total Fat
		// 33g (50%),  ...".
		nutritionViewer.setInput(nutritionRows);
		StringBuilder text = new StringBuilder();
		if (shoppingList != null) {
			text.append("Nutrition Facts (").append(shoppingList.getServings()).append("):  ");
			for (int i = 0; i < shoppingList.getDailyVal().size(); i++) {
				NutritionDailyVaue value = shoppingList.getDailyVal().get(i);
				if (i > 0) {
					text.append(",  ");
				}
				text.append(NUTRIENT_LABELS[i]).append(' ').append(value.getAmtPerServing());
				// Percents are left out for the vitamins and minerals (DAILY_VALUES -1), whose
				// amount already is a percent, and for nutrients whose daily value is empty.
				if (value.getDailyVal() != null && !value.getDailyVal().isEmpty() && DAILY_VALUES[i] >= 0) {
					text.append(" (").append(value.getDailyVal()).append(')');
				}
			}
		}
		factsLabel.setText(text.toString());
		// Accuracy is shown except when Version.isVersion11() is true.
		if (!Version.isVersion11()) {
			accuracyLabel.setText("Accuracy: " + accuracy);
		}
		// Lays the page out again so the wrapped label takes its new height.
		factsLabel.getParent().layout();
	}

	/** Shows what the list was made of and the settings it was made with. */
	public void setShoppingListHeader() {
		if (headerLabel == null || headerLabel.isDisposed()) {
			return;
		}
		// Example: "Soup  -  serves 6  -  multiplied by 2  -  perishables only". Serves appears
		// only when adjusting, and the multiplier only when it is above 1.
		StringBuilder text = new StringBuilder();
		text.append(shoppingList != null && shoppingList.getTitle() != null ? shoppingList.getTitle() : "");
		if (adjustServings) {
			text.append("  -  serves ").append(people);
		}
		if (multiply > 1) {
			text.append("  -  multiplied by ").append(multiply);
		}
		if (onlyPerishables) {
			text.append("  -  perishables only");
		}
		headerLabel.setText(text.toString());
		headerLabel.getParent().layout();
	}

	/** Redraws the tables after an edit. */
	public void refresh() {
		// Redraws rows from the current items without rebuilding them, so cell edits show but
		// changed settings do not.
		if (shoppingViewer != null && !shoppingViewer.getTable().isDisposed()) {
			shoppingViewer.refresh();
		}
		if (nutritionViewer != null && !nutritionViewer.getTable().isDisposed()) {
			nutritionViewer.refresh();
		}
	}

	public void refreshContent() {
		refresh();
		setShoppingListHeader();
	}

	public void refreshShoppingList() {
		if (shoppingViewer != null && !shoppingViewer.getTable().isDisposed()) {
			shoppingViewer.refresh();
		}
		setShoppingListHeader();
	}

	/** Works the nutrition out again from the input with the current settings. */
	public void refreshNutrition() {
		// Rebuilds the list and the nutrition together, since both come out of the same build.
		reloadShoppingData();
	}

	public void calculate() {
		reloadShoppingData();
	}

	/** Checks or unchecks the have-it box of a shopping list item (headers have none). */
	public void deleteSelectedItem(Object item) {
		// Anything other than a list item is ignored, as is a call made before a list exists.
		if (!(item instanceof ShoppingListItem) || shoppingList == null) {
			return;
		}
		ShoppingListItem sli = (ShoppingListItem) item;
		if (sli.isHeader() || sli.isSubHeader()) {
			return;
		}
		// Toggles have-it and updates only that row, so the check image in column 4 changes
		// without a full refresh.
		sli.setHaveit(!sli.isHaveit());
		shoppingViewer.update(sli, null);
	}

	/** Sends the list to the sync service, under a busy cursor. */
	public void sync() {
		if (shoppingList == null) {
			return;
		}
		// BusyIndicator runs the sync on the calling UI thread under a busy cursor, so the UI
		// waits until syncShoppingList returns.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			@Override
			public void run() {
				ServiceFactory.getInstance().getSyncService().syncShoppingList(shoppingList);
			}
		});
	}

	/* ---------------------------------------------------------------- settings */

	/** Opens the settings dialog of the list (shopping true) or of the nutrition facts. */
	public void modifySettings(boolean shopping) {
		// The dialogs get the current settings to show, and this editor to report back to.
		Shell shell = getSite().getShell();
		if (shopping) {
			new SettingsDialog(shell, this).open(multiply, people, false, onlyPerishables, divideNutrients,
					divideNutrientsDays, days, adjustServings, true);
		} else {
			new NutritionSettingsDialog(shell, this).openSettings(divideNutrientsDays, days, false);
		}
	}

	/** Opens the settings of the page: recipe settings for a recipe, the days for a menu's nutrition. */
	public void openSettings(boolean apply) {
		Shell shell = getSite().getShell();
		// Only a menu on the nutrition tab gets the days dialog; a recipe, or a menu in shopping
		// mode, gets the recipe settings.
		if (!listMode && input instanceof Menu) {
			new NutritionSettingsDialog(shell, this).openSettings(divideNutrientsDays, days, false);
		} else {
			new RecipeSettingsDialog(shell, this).showSettings(multiply, people, onlyPerishables, adjustServings, apply);
		}
	}

	/**
	 * Takes the settings of a settings dialog, closes its shell and builds the list again.
	 */
	public void applySettings(int numPeople, boolean divideByPeople, boolean divideByDays, int numDays,
			boolean perishablesOnly, int multiplyBy, boolean adjust, boolean shoppingMode, Shell shell) {
		// Counts below 1 are raised to 1, so the scaling factors and divisors stay positive.
		people = Math.max(1, numPeople);
		divideNutrients = divideByPeople;
		divideNutrientsDays = divideByDays;
		days = Math.max(1, numDays);
		onlyPerishables = perishablesOnly;
		multiply = Math.max(1, multiplyBy);
		adjustServings = adjust;
		// The dialog's shell is closed here, before the rebuild opens the progress dialog.
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		reloadShoppingData();
	}

	public void setValues(int numPeople, boolean divideByPeople, boolean divideByDays, int numDays,
			boolean perishablesOnly, int multiplyBy, boolean adjust, boolean shoppingMode, Shell shell) {
		// Same as applySettings, under the name the settings dialogs call.
		applySettings(numPeople, divideByPeople, divideByDays, numDays, perishablesOnly, multiplyBy, adjust,
				shoppingMode, shell);
	}

	public void setAdjustmentValue(int numPeople, boolean divideByPeople, boolean divideByDays, int numDays,
			boolean apply, boolean perishablesOnly, int multiplyBy, boolean adjust, boolean perishable, Shell shell) {
		// Passes the editor's own listMode as the mode.
		applySettings(numPeople, divideByPeople, divideByDays, numDays, perishablesOnly, multiplyBy, adjust, listMode,
				shell);
	}

	/** The font data with the style added to each entry (e.g. the table font in bold). */
	static FontData[] deriveFontData(FontData[] original, int style) {
		// Copies the name and height and ORs the style in, so a font that is already italic
		// becomes bold italic. The caller owns any Font made from the result.
		FontData[] derived = new FontData[original.length];
		for (int i = 0; i < original.length; i++) {
			derived[i] = new FontData(original[i].getName(), original[i].getHeight(), original[i].getStyle() | style);
		}
		return derived;
	}

	/** One row of the nutrition table. */
	static final class NutritionRow {
		String item;
		String bestBuy;
		String amount;
		float[] values;
		/** Whether the brand's nutrients could be measured against the amount. */
		boolean known;
		boolean total;

		/**
		 * Columns 0 to 2 are text. A nutrient column rounds its value, e.g. 32.5 shows as "33",
		 * and an unknown row shows blank rather than 0.
		 */
		String getText(int column) {
			switch (column) {
			case 0:
				return item == null ? "" : item;
			case 1:
				return bestBuy == null ? "" : bestBuy;
			case 2:
				return amount == null ? "" : amount;
			default:
				if (!known) {
					return "";
				}
				return String.valueOf(Math.round(values[column - 3]));
			}
		}
	}

	/**
	 * Handles the Add Item and Settings buttons of the shopping page, telling them apart by the
	 * tooltip text that createShoppingPage sets from the same ButtonMessages keys.
	 */
	public static class ButtonSelectionListenerAdp extends SelectionAdapter {

    private ShoppingAndNutritionEditor editor;

    public ButtonSelectionListenerAdp(ShoppingAndNutritionEditor editor) {
        this.editor=editor;
    }

    public void widgetSelected(SelectionEvent e) {
        // The source is one of the two buttons this listener was added to.
        Button b=(Button)e.getSource();
        if (b.getToolTipText().equals(ButtonMessages.getMessage("shoppinglist.add.item"))) {
            // A blank row, added by the user and not yet had, with empty texts.
            ShoppingListItem sli=new ShoppingListItem();
            sli.setHeader(false);
            sli.setUseradded(true);
            sli.setItemName("");
            sli.setHaveit(false);
            sli.setBestBuy("");
            sli.setMeasure("");
            sli.setPrice("");
            // Appended after the last group of the list's items, then shown by refreshing the
            // table.
            editor.shoppingList.getItems().add(sli);
            editor.tableViewer.refresh();
            // Starts editing the item column (0), where the new item's name is typed.
            editor.tableViewer.editElement(sli, 0);
        }
        else if (b.getToolTipText().equals(ButtonMessages.getMessage("modify.shoppinglist.settings"))) {
            // Settings opens the shopping settings dialog.
            editor.modifySettings(true);
        }
    }

}

/**
 * Gives the help system one fixed context, the editor's help id, whatever the target.
 */
public static class MyContextProvider implements IContextProvider
{
	private ShoppingAndNutritionEditor editor=null;
	
	public MyContextProvider(ShoppingAndNutritionEditor editor) {
		this.editor=editor;
	}

	/**
	 * 0 is IContextProvider.NONE: the context does not change with selection or focus.
	 */
	public int getContextChangeMask() {
		return 0;
	}
	public IContext getContext(Object target)
	{
		return HelpSystem.getContext("com.taldelin.dralevia.ui.shoppinglisteditor");	
	}
	/**
	 * No search expression is offered.
	 */
	public String getSearchExpression(Object target) {
		return null;
	}
}

/**
 * Draws the shopping table's cells; one instance serves each column and reads the editor's fonts.
 */
public static class ShoppingListLabelProvider extends StyledCellLabelProvider {
	
	ShoppingAndNutritionEditor editor;
	
	public ShoppingListLabelProvider(ShoppingAndNutritionEditor editor) {
		this.editor=editor;
	}


	@Override
	public void update(ViewerCell cell) {
		int columnIndex = cell.getColumnIndex();
        Object element = cell.getElement();
        
        Object obj=null;
        Image img=null;
        // Column 4 of an item row shows the check image when have-it is set and the uncheck image
        // otherwise; headers show none.
        if(element instanceof ShoppingListItem){
        	obj=element;
        	if(columnIndex==4){
        		ShoppingListItem sli=(ShoppingListItem)obj;
        		if(!sli.isHeader() && !sli.isSubHeader()){
        			if(sli.isHaveit()){
        				img=PluginActivator.getDefault().getImage("check");
        			}
        			else
        				img=PluginActivator.getDefault().getImage("uncheck");
        		}
        	}
        }
        
        
        String text = "";
        if (obj instanceof ShoppingListItem) {
            ShoppingListItem person = (ShoppingListItem) obj;
            // Headers show their name only in column 2, the Best Buy column, and their other cells
            // are empty.
            switch (columnIndex) {
            case 0:
                text = (!person.isHeader() && !person.isSubHeader())?person.getItemName():"";
                break;
            case 1:
                text = (!person.isHeader() && !person.isSubHeader())?person.getMeasure():"";
                break;
            case 2:
                text = (!person.isHeader() && !person.isSubHeader())?person.getBestBuy():person.getItemName();
                break;
            case 3:
                text = (!person.isHeader() && !person.isSubHeader())?person.getPrice():"";
                break;
            default:
                text = "";
                break;
            }
        }
        
        if(img!=null)
        	cell.setImage(img);
        cell.setText(text);
        
        // Only header cells in column 2 are bold. Every other cell has its style ranges cleared,
        // so a cell that drew a header before does not keep the bold.
        if (columnIndex==2 && obj instanceof ShoppingListItem){
        	if(((ShoppingListItem)obj).isHeader() || ((ShoppingListItem)obj).isSubHeader()){
        	
	        	// The bold font is made once from the table font and stored on the editor, which
	        	// releases it in dispose; later headers reuse it.
	        	if (editor.fontData==null) {
	            	editor.fontData=editor.tableViewer.getTable().getFont().getFontData();
	            	
	            }
	            if (editor.boldFont==null) {
	            	FontData[] bold = ShoppingAndNutritionEditor.deriveFontData(editor.fontData,SWT.BOLD);
	            	editor.boldFont = new Font(Display.getCurrent(), bold);  
	            	editor.boldStyler=new ShoppingListLabelStyler(this);
	        	}
	            StyledString ss=new StyledString(text);
	    		// The styler covers the whole text of the header.
	    		ss.setStyle(0, ss.length(), editor.boldStyler);         
	    		cell.setStyleRanges(ss.getStyleRanges());
        	}
    		else{
    			cell.setStyleRanges(null);
    		}
        }
        else{
        	cell.setStyleRanges(null);
        }
	}
}
}
