package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.editors.IngredientsSimpleFormEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;

/**
 * Details page of the foods editor: name and plural name of the selected food, its brands (a table
 * whose names are edited in place with brand proposals, with Add, Delete and preferred-brand
 * buttons) and its preferred brand. Save stores the food and links its brands through the
 * ingredient and brand services; Close closes the editor, offering to save pending changes.
 */
public class IngredientsDetailsPage extends EntryDetailsPage {

	static ILog pluginLog = PluginActivator.getDefault().getLog();

	/** Name a brand row shows until the user types the brand's name. */
	private static final String NEW_BRAND_TEXT = "[begin typing name of brand]";

	private final TableViewer masterViewer;
	private final IngredientService service;
	private final IngredientsMasterBlock masterBlock;

	/** Marks the editor's dirty state changed (the master block of this page). */
	final IngredientsMasterBlock editorManager;

	/** The food shown; a food without id is a new food not saved yet. */
	Food food;

	/** True while an existing food is edited, false while a new food is set up. */
	boolean editingExisting = false;

	private Text pluralText;

	/** The preferred brand of the food, shown read-only; its id is -1 when there is none. */
	Text preferredBrandText;
	/**
	 * -1 means no preferred brand; save only looks for a brand when the id is 0 or more.
	 */
	long preferredBrandId = -1L;

	/** The brands of the food, edited in place. */
	TableViewer brandViewer;
	Table brandTable;
	final List<Brand> brandList = new ArrayList<Brand>();
	final BrandTracker brandTracker = new BrandTracker();

	/** Set when the next painted brand row must rebuild the tracked ids (after a delete). */
	boolean resetBrandIds = false;

	/** Set while a brand just added with the Add button is being named. */
	boolean addingBrand = false;

	/** Told when a brand row was added; none is set by default. */
	BrandAddHandler brandAddHandler = null;

	/** In-place editing of the brand names and its proposals. */
	CellEditor brandCellEditor;
	ItemProposalProvider brandProposalProvider;
	ContentProposalAdapter2 brandProposalAdapter;
	KeyStroke proposalKeyStroke;

	/** Brand lookups of the in-place editor. */
	final BrandDb db = new BrandDb();

	/** Brands of the rows changed since the food was loaded. */
	List<Brand> changedBrands = new ArrayList<Brand>();

	/** Set while a brand edit waits to be recorded in changedBrands. */
	boolean brandChangePending = false;

	/** A brand the user chose to set up in the Brands editor; it is linked to the food on save. */
	Brand setupBrand = null;

	public IngredientsDetailsPage(TableViewer viewer, IngredientService service, IngredientsMasterBlock masterBlock) {
		super("food");
		this.masterViewer = viewer;
		this.service = service;
		this.masterBlock = masterBlock;
		this.editorManager = masterBlock;
	}

	/**
	 * Called when a brand row was added with the Add button.
	 */
	interface BrandAddHandler {
		void brandAdded();
	}

	/**
	 * Ids of the saved brands painted in the brand table.
	 */
	static final class BrandTracker {
		final List<Long> brandIds = new ArrayList<Long>();
	}

	/**
	 * Brand lookups used while a brand name is edited in place.
	 */
	final class BrandDb {

		/** Stored brands with exactly this name. */
		Set<Brand> getAllBrandsFromDb(String name) {
			return brandService().findAllBrandsByName(name);
		}

		Brand getBrandById(Long id) {
			return id == null ? null : brandService().findBrand(id);
		}

		/**
		 * Stored brands with this name among the given comma separated brand ids (the current
		 * proposals), one per name; the name must have its quotes doubled already.
		 */
		List<Brand> getBrandsByNameRemoveDup(String quotedName, String brandIds) {
			// The exact name is first looked up among the given ids. If nothing matches, all
			// stored brands with that name are used, with doubled quotes undone ("a''b" becomes
			// "a'b").
			List<Brand> found = brandService().searchBrandByNameFromId("WHERE NAME = '" + quotedName + "'", brandIds);
			if (found.isEmpty()) {
				found = new ArrayList<Brand>(brandService().findAllBrandsByName(quotedName.replace("''", "'")));
			}
			List<Brand> unique = new ArrayList<Brand>();
			// Only the first brand with each name is kept, in the order found.
			Set<String> names = new LinkedHashSet<String>();
			for (Brand b : found) {
				if (names.add(b.getName())) {
					unique.add(b);
				}
			}
			return unique;
		}

		/** Stores a new brand and returns its id. */
		long insertBrandInDb(Brand brand, SyncOption syncOption) {
			Long id = brandService().createBrand(brand, syncOption);
			// The new id is set on the brand itself, so rows holding this object see it.
			brand.setId(id);
			return id.longValue();
		}
	}

	private static BrandService brandService() {
		return ServiceFactory.getInstance().getBrandService();
	}

	/**
	 * Brand table viewer that keeps brandList in step with the rows added and removed.
	 */
	private final class BrandTableViewer extends TableViewer {
		BrandTableViewer(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		public void add(Object element) {
			// brandList holds each Brand object once, compared by identity. An equal but distinct
			// object is added again.
			if (element instanceof Brand && !containsSame(element)) {
				brandList.add((Brand) element);
			}
			super.add(element);
		}

		@Override
		public void remove(Object element) {
			// Every occurrence is removed by identity; walking backwards keeps the remaining
			// indices valid.
			for (int i = brandList.size() - 1; i >= 0; i--) {
				if (brandList.get(i) == element) {
					brandList.remove(i);
				}
			}
			super.remove(element);
		}

		private boolean containsSame(Object element) {
			for (Brand b : brandList) {
				if (b == element) {
					return true;
				}
			}
			return false;
		}
	}

	/** Content of the brand table: brandList. */
	private final class BrandListContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// brandList is the table content, so a refresh rereads it.
			return brandList.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	@Override
	public void createContents(Composite parent) {
		Composite client = createClient(parent, LabelMessages.getMessage("ingredient.information"), GridData.FILL_BOTH);

		toolkit.createLabel(client, "Name:");
		nameText = toolkit.createText(client, "", SWT.SINGLE);
		nameText.setTextLimit(100);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.addModifyListener(dirtyListener);

		toolkit.createLabel(client, "Plural name:");
		pluralText = toolkit.createText(client, "", SWT.SINGLE);
		pluralText.setTextLimit(100);
		pluralText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pluralText.addModifyListener(dirtyListener);

		toolkit.createLabel(client, "Preferred brand:");
		preferredBrandText = toolkit.createText(client, "", SWT.SINGLE | SWT.READ_ONLY);
		preferredBrandText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite brandsLabel = toolkit.createComposite(client);
		brandsLabel.setLayout(new GridLayout(1, false));
		brandsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		toolkit.createLabel(brandsLabel, LabelMessages.getMessage("brands.list") + ":");

		Composite brandsComp = toolkit.createComposite(client);
		GridLayout brandsLayout = new GridLayout(2, false);
		brandsLayout.marginWidth = 0;
		brandsComp.setLayout(brandsLayout);
		brandsComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		brandViewer = new BrandTableViewer(brandsComp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		brandTable = brandViewer.getTable();
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.heightHint = 150;
		tableData.widthHint = 250;
		brandTable.setLayoutData(tableData);

		TableViewerColumn column = new TableViewerColumn(brandViewer, SWT.LEFT);
		column.getColumn().setWidth(300);
		brandViewer.setContentProvider(new BrandListContentProvider());
		brandViewer.setLabelProvider(new BrandLabelProvider2(this));
		brandViewer.setComparator(new BrandComparator(this));
		// Names are edited by a double click or programmatically (the Add button).
		TableViewerEditor.create(brandViewer, new ColumnViewerEditorActivationStrategy(brandViewer) {
			@Override
			protected boolean isEditorActivationEvent(org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent event) {
				return event.eventType == org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| event.eventType == org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		}, ColumnViewerEditor.DEFAULT);
		column.setEditingSupport(new BrandEditingSupport(this, brandViewer));
		// createBrandProposals reads brandCellEditor's control, so the editing support must
		// already be in place.
		createBrandProposals();
		brandViewer.setInput(brandList);

		Composite brandButtons = toolkit.createComposite(brandsComp);
		brandButtons.setLayout(new GridLayout(1, false));
		brandButtons.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		BrandButtonListener brandListener = new BrandButtonListener(this);
		createBrandButton(toolkit, brandButtons, "Add", "equivAdd", ButtonMessages.getMessage("new.brand"), brandListener);
		createBrandButton(toolkit, brandButtons, "Delete", "delete", ButtonMessages.getMessage("delete.brand"), brandListener);
		createBrandButton(toolkit, brandButtons, "fav", "favSelected", "Make preferred brand", brandListener);

		SaveCloseListener saveClose = new SaveCloseListener(this);
		finishClient(client, ButtonMessages.getString("save"), saveClose, ButtonMessages.getString("close"), saveClose);
		toolkit.paintBordersFor(brandsComp);

		// loadFields returns early until nameText exists, so it runs last.
		loadFields();
	}

	private static void createBrandButton(ThemedFormToolkit toolkit, Composite parent, String action, String image,
			String tip, BrandButtonListener listener) {
		Button button = toolkit.createButton(parent, "", SWT.PUSH);
		// The action name in the button data tells the shared BrandButtonListener which button was
		// pressed.
		button.setData(action);
		button.setToolTipText(tip);
		button.setImage(PluginActivator.getDefault().getImage(image));
		button.addSelectionListener(listener);
	}

	/**
	 * Brand proposals on the text of the in-place brand editor, opened while typing or with
	 * Ctrl+Space.
	 */
	private void createBrandProposals() {
		Control control = brandCellEditor.getControl();
		brandProposalAdapter = new ContentProposalAdapter2(control, new TextContentAdapter(), brandProposalProvider,
				proposalKeyStroke, null, null, 0);
		// The chosen proposal replaces the typed text.
		brandProposalAdapter.setReplaceMode(2);
		brandProposalAdapter.addPopupListener(new FlagListener() {
			public void onStart() {
				// This flag lets the cell editor know while the proposal popup is open.
				if (brandCellEditor instanceof BrandCellEditor) {
					((BrandCellEditor) brandCellEditor).proposalPopupOpen = true;
				}
			}

			public void onFinish() {
				if (brandCellEditor instanceof BrandCellEditor) {
					((BrandCellEditor) brandCellEditor).proposalPopupOpen = false;
				}
			}
		});
	}

	/**
	 * Names of all stored brands, the items of the brand proposals.
	 */
	static String[] getBrandDatabase(IngredientsDetailsPage page) {
		List<Brand> brands = brandService().findAllBrands();
		List<String> names = new ArrayList<String>();
		for (Brand b : brands) {
			// Brands with a null name are dropped, and each name appears once, at its first
			// position.
			if (b.getName() != null && !names.contains(b.getName())) {
				names.add(b.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Runs the brand search for the typed text: the proposals keep the ids of the brands whose
	 * names start with or contain the words typed (all brands for an empty text).
	 */
	@SuppressWarnings("unchecked")
	static void refreshBrandSearch(IngredientsDetailsPage page, String text) {
		if (page.brandProposalProvider == null) {
			return;
		}
		page.brandProposalProvider.setFood(page.food);
		List<Brand> found;
		String search = text == null ? "" : text.trim();
		// The placeholder of a new row counts as empty text, so it lists all brands.
		if (search.isEmpty() || search.equals(NEW_BRAND_TEXT)) {
			found = brandService().findAllBrands();
		} else {
			String escaped = StringUtil.escape(search);
			// Prefix matches come first, then the remaining substring matches, each listed once by
			// equals.
			found = brandService().searchBrandByName("WHERE NAME LIKE '" + escaped + "%'");
			for (Brand b : brandService().searchBrandByName("WHERE NAME LIKE '%" + escaped + "%'")) {
				if (!found.contains(b)) {
					found.add(b);
				}
			}
		}
		page.brandProposalProvider.proposals.clear();
		for (Brand b : found) {
			// Brands without an id are never proposed.
			if (b.getId() != null) {
				page.brandProposalProvider.proposals.add(b.getId());
			}
		}
	}

	/**
	 * Marks whether a brand of this food is being set up in the Brands editor.
	 */
	static void setDetailsEditing(IngredientsDetailsPage page, boolean editing) {
		// The food keeps the pending brand and is saved with it.
		page.setModified(editing);
	}

	@Override
	void loadFields() {
		// Before createContents there are no fields to fill.
		if (nameText == null || nameText.isDisposed()) {
			return;
		}
		// loading stays true while the fields are filled and is reset even if filling fails; the
		// page is then marked clean.
		loading = true;
		try {
			// A null food shows empty fields.
			Food f = food == null ? new Food() : food;
			nameText.setText(f.getName() == null ? "" : f.getName());
			pluralText.setText(f.getPluralName() == null ? "" : f.getPluralName());
			Brand preferred = f.getDefaultBrand();
			if (preferred != null && preferred.getId() != null) {
				preferredBrandId = preferred.getId().longValue();
				// The preferred brand may carry only its id, in which case its name is looked up.
				if (preferred.getName() == null) {
					preferred = brandService().findBrand(preferred.getId());
				}
				preferredBrandText.setText(preferred == null || preferred.getName() == null ? "" : preferred.getName());
			} else {
				preferredBrandId = -1L;
				preferredBrandText.setText("");
			}
			brandList.clear();
			// A new food has no stored brands, so the table starts empty.
			if (f.getId() != null) {
				brandList.addAll(brandService().findBrandsByFoodId(f.getId()));
			}
			changedBrands = new ArrayList<Brand>();
			brandChangePending = false;
			setupBrand = null;
			addingBrand = false;
			// The next painted row rebuilds the tracked brand ids.
			resetBrandIds = true;
			brandViewer.refresh();
		} finally {
			loading = false;
		}
		setDirty(false);
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		IStructuredSelection ssel = (IStructuredSelection) selection;
		if (ssel.size() != 1 || !(ssel.getFirstElement() instanceof Food)) {
			return;
		}
		Food selected = (Food) ssel.getFirstElement();
		// Reselecting the food already shown does nothing. A food without an id never matches
		// here.
		if (food != null && food.getId() != null && food.getId().equals(selected.getId())) {
			return;
		}
		// The dirty state and search text are captured before askSavePending, which may save and
		// change the list.
		boolean pending = dirty;
		String search = masterBlock.searchText.getText();
		if (!askSavePending()) {
			if (food != null && masterViewer.testFindItem(food) != null) {
				// The changes stay: the list selects the food shown again.
				masterViewer.setSelection(new StructuredSelection(food), true);
			}
			return;
		}
		showFood(selected);
		if (pending) {
			// Saving listed the foods named like the saved one: list them as before, the clicked food selected.
			masterBlock.filterByName(search);
			masterViewer.setSelection(ssel, true);
		}
	}

	private void showFood(Food selected) {
		if (selected.getId() != null) {
			// A stored food replaces the list's object; if none is found, the list's object is
			// shown.
			Food stored = service.getFoodItem(selected.getId().longValue());
			food = stored == null ? selected : stored;
			editingExisting = true;
		} else {
			food = selected;
			editingExisting = false;
		}
		loadFields();
	}

	private boolean askSavePending() {
		return askSavePending(EditorManager.saveIngredientTitle, "[New Food]");
	}

	/**
	 * Stores the food: checks its name, creates or updates it, links the brands of the table and
	 * sets or clears its preferred brand. The page stays dirty when the entries are refused.
	 */
	public final void save() {
		if (nameText == null || nameText.isDisposed()) {
			return;
		}
		if (food == null) {
			food = new Food();
		}
		String name = nameText.getText().trim();
		if (name.isEmpty()) {
			Dialogs.getInstance().showInfo(EditorManager.saveIngredientTitle, "Please enter a name for the food.", image);
			return;
		}
		// Any other food with this name refuses the save, with the food's own id excluded. A new
		// food conflicts with any match.
		for (Food other : service.findFoodByName(name)) {
			if (food.getId() == null || !food.getId().equals(other.getId())) {
				Dialogs.getInstance().showInfo(EditorManager.saveIngredientTitle,
						"A food named " + name + " already exists.", image);
				return;
			}
		}
		food.setName(name);
		String plural = pluralText.getText().trim();
		food.setPluralName(plural.isEmpty() ? null : plural);

		List<Brand> brands = new ArrayList<Brand>();
		// Brands are taken from the table rows, not from brandList. Rows without an id are not
		// linked, and equal brands are linked once.
		for (TableItem item : brandTable.getItems()) {
			Object data = item.getData();
			if (data instanceof Brand && ((Brand) data).getId() != null && !brands.contains(data)) {
				brands.add((Brand) data);
			}
		}
		// setupBrand stays pending until a brand with its name is stored; the first match is then
		// linked.
		if (setupBrand != null) {
			// The brand set up in the Brands editor is linked once it is stored there.
			Set<Brand> stored = brandService().findAllBrandsByName(setupBrand.getName());
			if (!stored.isEmpty()) {
				Brand b = stored.iterator().next();
				if (!brands.contains(b)) {
					brands.add(b);
				}
				setupBrand = null;
			}
		}
		food.setBrands(brands);
		Brand preferred = null;
		// The preferred brand is kept only while it is still among the linked brands; otherwise it
		// is cleared.
		if (preferredBrandId >= 0) {
			for (Brand b : brands) {
				if (b.getId().longValue() == preferredBrandId) {
					preferred = b;
				}
			}
		}
		food.setDefaultBrand(preferred);

		if (food.getId() == null) {
			service.createFoodItem(food, SyncOption.SYNC);
		} else {
			service.updateFoodItem(food, SyncOption.SYNC);
		}
		// This runs after create or update, so the food has an id.
		if (preferred == null) {
			service.removePreferredBrandForFood(food, SyncOption.SYNC);
		} else {
			service.setPreferredBrandForFood(preferred.getId(), food, SyncOption.SYNC);
		}
		IngredientsSimpleFormEditor.lastModified = System.currentTimeMillis();
		editingExisting = true;
		changedBrands = new ArrayList<Brand>();
		setDirty(false);
		// The list shows the saved food, selected.
		masterBlock.selectFood(food.getName());
	}

	/**
	 * Deletes a food after confirmation (asked for a single food only; several foods were
	 * confirmed together by the caller).
	 */
	public final void deleteItem(Object item, boolean single) {
		if (!(item instanceof Food)) {
			return;
		}
		Food toDelete = (Food) item;
		if (toDelete.getId() == null) {
			return;
		}
		if (single) {
			// For example, 3 uses gives "is used by 3 ingredient(s) in your recipes".
			int uses = service.findIngredientsByFoodId(toDelete.getId()).size();
			String msg = uses > 0 ? toDelete.getName() + " is used by " + uses
					+ " ingredient(s) in your recipes. Do you still want to delete it?"
					: "Do you want to delete " + toDelete.getName() + "?";
			int answer = NotificationService.showMessageBox(AppMessages.getMessage("delete.ingredients.title"), msg,
					SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			if (answer != SWT.YES) {
				return;
			}
		}
		service.deleteFoodItem(toDelete, SyncOption.SYNC);
		IngredientsSimpleFormEditor.lastModified = System.currentTimeMillis();
		masterViewer.remove(toDelete);
		// If the deleted food is the one shown, the page empties.
		if (food != null && toDelete.getId().equals(food.getId())) {
			food = null;
			editingExisting = false;
			loadFields();
		}
	}

	/**
	 * Starts a new food whose name is the given text, after offering to save pending changes.
	 */
	public final void setFilter(String name) {
		if (!askSavePending()) {
			return;
		}
		Food item = new Food();
		item.setName(name);
		// The empty default brand has no id, so loadFields shows no preferred brand.
		item.setDefaultBrand(new Brand());
		food = item;
		editingExisting = false;
		loadFields();
		nameText.setFocus();
	}

	/**
	 * Puts the cursor into the name of the selected food.
	 */
	public final void openEditor() {
		Object selected = ((IStructuredSelection) masterViewer.getSelection()).getFirstElement();
		// The page switches only when another food is selected; for the food already shown, focus
		// simply moves to its name.
		if (selected instanceof Food && (food == null || food.getId() == null
				|| !food.getId().equals(((Food) selected).getId()))) {
			if (!askSavePending()) {
				return;
			}
			showFood((Food) selected);
		}
		nameText.setFocus();
		nameText.selectAll();
	}

	/**
	 * Opens the food double-clicked in the list for editing.
	 */
	public final void openSelected() {
		openEditor();
		setEditing(true);
	}

	/**
	 * Sets whether the page edits an existing food (true) or sets up a new one (false); a food
	 * without id is always new.
	 */
	public final void setEditing(boolean editing) {
		// A food without an id is always treated as new, whatever is passed.
		editingExisting = editing && food != null && food.getId() != null;
	}

	/**
	 * The page's action: stores the food.
	 */
	public final void performAction() {
		save();
	}

	public final boolean isModified() {
		return dirty;
	}

	/** Same as setDirty. */
	public final void setModified(boolean modified) {
		setDirty(modified);
	}

	@Override
	void markEditorDirty() {
		editorManager.markDirty();
	}
}
