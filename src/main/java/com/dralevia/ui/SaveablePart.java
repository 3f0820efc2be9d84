package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.ui.EditorHelper;
import com.taldelin.dralevia.ui.Messages;
import com.taldelin.dralevia.ui.editors.UnitsFormEditor;
import com.taldelin.dralevia.ui.editors.UnitsModel;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.List;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Details page of the units editor: name, abbreviation, plural and type of the selected unit,
 * what one unit equals in another unit of the same type (quantity and unit, the unit typed with
 * proposals), its measure and whether recipes adjust it. Save checks the entries and stores the
 * unit through the UnitsModel; Close closes the editor, asking to save pending changes first.
 */
public class SaveablePart extends EntryDetailsPage {

	/**
	 * A conversion unit with this name counts as none and shows as an empty field.
	 */
	private static final String NONE_UNIT = "<None>";

	/** Measure given to a new unit; saving accepts 1 to 16. */
	private static final String DEFAULT_MEASURE = "2";

	private final UnitsModel model;
	final UnitsMasterBlock masterBlock;

	private TableViewer viewer;

	/** The unit shown; a unit without id is a new unit not saved yet. */
	private Unit input;

	/** True while an existing unit is edited, false while a new unit is set up. */
	private boolean updating = false;

	/** Set while the proposal popup of the conversion unit field is open. */
	boolean unitCheckSuppressed = false;

	private Text abbreviationText;
	private Text pluralText;

	/** Volume or weight. */
	ComboViewer unitTypeViewer;

	/** "One unit equals": quantity, its warning icon, and the unit (typed with proposals). */
	Text quantityField;
	Label quantityIndicator;
	Text searchText;

	/** Proposals of the conversion unit field. */
	ItemProposalProvider unitList;

	private Text measureText;
	private Button adjustButton;

	public SaveablePart(UnitsModel model, UnitsMasterBlock masterBlock) {
		super("unit");
		this.model = model;
		this.masterBlock = masterBlock;
	}

	@Override
	public void initialize(IManagedForm form) {
		super.initialize(form);
		// The page starts on a new unit with no id, so a first save inserts it.
		this.input = emptyUnit("");
	}

	/**
	 * A unit without an id counts as new everywhere on this page.
	 */
	private static Unit emptyUnit(String name) {
		Unit unit = new Unit();
		unit.setName(name);
		unit.setAbbreviation("");
		return unit;
	}

	@Override
	public void createContents(Composite parent) {
		Composite client = createClient(parent, Messages.getString("UnitsDetailsPage.name"), GridData.FILL_HORIZONTAL);

		UnitPageTextModifyListener modifyListener = new UnitPageTextModifyListener(this);

		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitName"));
		nameText = createText(toolkit, client, modifyListener);

		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblAbbreviation"));
		abbreviationText = createText(toolkit, client, modifyListener);

		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblPlural"));
		pluralText = createText(toolkit, client, modifyListener);

		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitType"));
		unitTypeViewer = new ComboViewer(client, SWT.READ_ONLY);
		unitTypeViewer.setContentProvider(new UnitTypeContentProvider());
		unitTypeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element == UnitType.WEIGHT ? Messages.getString("UnitsDetailsPage.c2")
						: Messages.getString("UnitsDetailsPage.c1");
			}
		});
		// The content provider ignores its input and always lists volume and weight. Any object
		// will do here.
		unitTypeViewer.setInput(new Object());
		// SWT calls listeners in the order they were added. The proposals are therefore refreshed
		// for the new type before UnitPageActionListener runs.
		unitTypeViewer.getCombo().addSelectionListener(new UnitPageRefreshListener(this));
		unitTypeViewer.getCombo().addSelectionListener(new UnitPageActionListener(this));

		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitEquals"));
		Composite equals = toolkit.createComposite(client);
		GridLayout equalsLayout = new GridLayout(4, false);
		equalsLayout.marginWidth = 0;
		equalsLayout.marginHeight = 0;
		equals.setLayout(equalsLayout);
		equals.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		quantityField = toolkit.createText(equals, "", SWT.SINGLE);
		quantityField.setTextLimit(21);
		GridData quantityData = new GridData();
		quantityData.widthHint = 40;
		quantityField.setLayoutData(quantityData);
		quantityField.addModifyListener(modifyListener);
		quantityField.addModifyListener(new FractionFieldListener(this));

		quantityIndicator = toolkit.createLabel(equals, "");
		GridData indicatorData = new GridData();
		indicatorData.widthHint = 16;
		quantityIndicator.setLayoutData(indicatorData);

		searchText = toolkit.createText(equals, "", SWT.SINGLE);
		searchText.setTextLimit(47);
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchText.addModifyListener(modifyListener);
		searchText.addFocusListener(new UnitFieldFocusListener(this));

		// The provider starts with no items. fillList sets its type, unit type and quantity.
		unitList = new ItemProposalProvider(new String[0], null, null, "Units");
		unitList.setEnabled(true);
		ContentProposalAdapter2 proposals = new ContentProposalAdapter2(searchText, new TextContentAdapter(),
				unitList, null, null, null, 0);
		// The chosen proposal replaces the typed text.
		proposals.setReplaceMode(2);
		proposals.addPopupListener(new SuppressionListener(this));

		Button clearButton = toolkit.createButton(equals, "", SWT.PUSH);
		clearButton.setImage(PluginActivator.getDefault().getImage("cancel"));
		clearButton.addSelectionListener(new UnitPageClearSearchListener(this));

		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitMeasure"));
		measureText = toolkit.createText(client, DEFAULT_MEASURE, SWT.SINGLE);
		GridData measureData = new GridData();
		measureData.widthHint = 30;
		measureText.setLayoutData(measureData);
		measureText.addModifyListener(modifyListener);

		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitRecipe"));
		adjustButton = toolkit.createButton(client, "", SWT.CHECK);
		adjustButton.addSelectionListener(new UnitPageRefreshListener(this));

		UnitPageButtonListener buttonListener = new UnitPageButtonListener(this);
		finishClient(client, ButtonMessages.getMessage("save"), buttonListener, ButtonMessages.getMessage("close"),
				buttonListener);

		// loadFields returns early while nameText is null, so it has to run after all fields
		// exist.
		loadFields();
	}

	private static Text createText(ThemedFormToolkit toolkit, Composite parent, UnitPageTextModifyListener listener) {
		Text text = toolkit.createText(parent, "", SWT.SINGLE);
		text.setTextLimit(47);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(listener);
		return text;
	}

	/**
	 * Content of the unit type list: volume and weight.
	 */
	private static final class UnitTypeContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			return new Object[] {UnitType.VOLUME, UnitType.WEIGHT};
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
	}

	private UnitType selectedType() {
		// The combo does not exist before createContents. Until then, and with nothing selected,
		// the type is volume.
		if (unitTypeViewer == null) {
			return UnitType.VOLUME;
		}
		Object type = ((IStructuredSelection) unitTypeViewer.getSelection()).getFirstElement();
		return type == UnitType.WEIGHT ? UnitType.WEIGHT : UnitType.VOLUME;
	}

	@Override
	void loadFields() {
		if (nameText == null || nameText.isDisposed()) {
			return;
		}
		// loading is set while the fields are filled and cleared in finally even if a setter
		// throws. setDirty(false) comes after that, so the page ends clean whatever the modify
		// listeners did during filling.
		loading = true;
		try {
			Unit unit = input == null ? emptyUnit("") : input;
			nameText.setText(valueOf(unit.getName()));
			abbreviationText.setText(valueOf(unit.getAbbreviation()));
			pluralText.setText(valueOf(unit.getPluralName()));
			UnitType type = unit.getType() == null ? UnitType.VOLUME : unit.getType();
			unitTypeViewer.setSelection(new StructuredSelection(type));
			String quantity = unit.getConversionQuantityString();
			// A quantity of "0" shows as empty, the same as no conversion.
			quantityField.setText(quantity == null || quantity.equals("0") ? "" : quantity);
			Unit conversion = unit.getConversionUnit();
			searchText.setText(conversion == null || conversion.getName() == null
					|| NONE_UNIT.equals(conversion.getName()) ? "" : conversion.getName());
			Integer measure = unit.getMeasure();
			// A new unit without a measure shows the default "2". A stored unit with none, or with
			// 0 as quick add stores, shows empty.
			measureText.setText(measure == null ? (unit.getId() == null ? DEFAULT_MEASURE : "")
					: (measure.intValue() == 0 ? "" : String.valueOf(measure)));
			adjustButton.setSelection(unit.getAdjust() != null && unit.getAdjust().booleanValue());
			showErrorIcon(quantityIndicator, false);
			refreshPage();
		} finally {
			loading = false;
		}
		setDirty(false);
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		IStructuredSelection ssel = (IStructuredSelection) selection;
		if (ssel.size() != 1 || !(ssel.getFirstElement() instanceof Unit)) {
			return;
		}
		Unit selected = (Unit) ssel.getFirstElement();
		// Clicking the unit already shown does nothing and asks nothing. The ids are compared as
		// long values, not as Long objects.
		if (input != null && input.getId() != null && selected.getId() != null
				&& input.getId().longValue() == selected.getId().longValue()) {
			return;
		}
		// Read before askSavePending, because a successful save clears dirty.
		boolean pending = dirty;
		if (!askSavePending()) {
			if (input != null && masterBlock.getViewer().testFindItem(input) != null) {
				// The changes stay: the table selects the unit shown again.
				masterBlock.getViewer().setSelection(new StructuredSelection(input), true);
			}
			return;
		}
		input = selected;
		updating = selected.getId() != null;
		loadFields();
		if (pending) {
			// Saving reloaded the table with the saved unit selected: select the clicked unit again.
			masterBlock.getViewer().setSelection(ssel, true);
		}
	}

	/**
	 * With pending changes, asks whether to save them and saves on Yes.
	 *
	 * @return false when the save was wanted but failed, so the changes must be kept.
	 */
	private boolean askSavePending() {
		if (!dirty) {
			return true;
		}
		int answer = Dialogs.showMessageBox(AppMessages.getMessage("save.unit.title"),
				"Would you like to save this unit?", SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		if (answer == SWT.YES) {
			save();
			// save() leaves the page dirty when a check fails. In that case the caller must keep
			// the current unit.
			return !dirty;
		}
		// No drops the changes by marking the page clean. The caller then loads the next unit over
		// them.
		setDirty(false);
		return true;
	}

	@Override
	void markEditorDirty() {
		masterBlock.markDirty();
	}

	public final void setViewer(TableViewer viewer) {
		this.viewer = viewer;
	}

	public final UnitsMasterBlock getMaster() {
		return masterBlock;
	}

	/**
	 * Sets whether the page edits an existing unit (true) or sets up a new one (false).
	 */
	public final void updateState(boolean editing) {
		this.updating = editing;
	}

	/**
	 * Starts a new unit with the given name, after offering to save pending changes.
	 *
	 * @return the new, unsaved unit; the current unit when pending changes could not be saved.
	 */
	public final Unit createUnit(String name) {
		if (!askSavePending()) {
			return input;
		}
		input = emptyUnit(name == null ? "" : name);
		updating = false;
		loadFields();
		// Focus goes to the name field, where a new unit starts.
		nameText.forceFocus();
		return input;
	}

	/**
	 * Starts a new unit with the given name (see createUnit).
	 */
	public final void addUnit(String name) {
		createUnit(name);
	}

	/**
	 * Edits the unit selected in the table.
	 */
	public final void edit() {
		if (viewer == null) {
			return;
		}
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		if (!(selected instanceof Unit)) {
			return;
		}
		// Choosing the same unit object again keeps its pending changes without asking.
		if (selected != input && !askSavePending()) {
			return;
		}
		input = (Unit) selected;
		updating = input.getId() != null;
		loadFields();
		nameText.forceFocus();
	}

	/**
	 * Empties the page for a new unit, dropping pending changes.
	 */
	public final void clear() {
		// Pending changes are dropped without asking.
		input = emptyUnit("");
		updating = false;
		loadFields();
	}

	/**
	 * Reloads what depends on the unit type: the conversion unit proposals offer units of the
	 * chosen type.
	 */
	public final void refreshPage() {
		if (unitList != null) {
			// The quantity is passed on so that proposals can offer plural names for quantities
			// above one.
			fillList(unitList, "Units", quantityField == null ? "" : quantityField.getText());
		}
	}

	/**
	 * Sets up the conversion unit proposals: the proposal type, units of the page's unit type, and
	 * the quantity typed before the unit (so plural names are offered for quantities above one).
	 */
	public final void fillList(Object list, String proposalType, String quantityText) {
		if (!(list instanceof ItemProposalProvider)) {
			return;
		}
		ItemProposalProvider provider = (ItemProposalProvider) list;
		provider.setProposalType(proposalType);
		provider.setUnitType(selectedType());
		Amount amount = new Amount();
		amount.setQuantityString(quantityText == null ? "" : quantityText.trim());
		provider.setAmount(amount);
		provider.setEnabled(true);
	}

	/**
	 * @return the stored unit with this name, plural or abbreviation, or null.
	 */
	public final Unit findUnit(String name) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		String n = name.trim();
		UnitsService service = ServiceFactory.getInstance().getUnitsService();
		// Tried in this order: name, then plural, then abbreviation. The first non-empty list
		// wins, and its first unit is taken. For example, "cups" is found by its plural when no
		// unit is named "cups".
		List<Unit> found = service.findUnitByName(n);
		if (found == null || found.isEmpty()) {
			found = service.findUnitByPluralName(n);
		}
		if (found == null || found.isEmpty()) {
			found = service.findUnitByAbbrv(n);
		}
		return (found == null || found.isEmpty()) ? null : found.get(0);
	}

	/**
	 * Asks what to do with a unit name that is not stored yet.
	 *
	 * @return 0 to add it at once with the page's unit type, 1 to set it up as a new unit on this
	 *         page, 2 (or a closed dialog) to drop it.
	 */
	public final int showUnitTypeSelectionDialog(String unitName) {
		String[] buttons = {Messages.getString("IngredientsDetailsPage.dialog.quickAdd"),
				Messages.getString("IngredientsDetailsPage.dialog.setup"),
				Messages.getString("IngredientsDetailsPage.dialog.cancel")};
		MessageDialog dialog = new MessageDialog(nameText.getShell(), AppMessages.getMessage("save.unit.title"),
				image, "\"" + unitName.replace("&", "&&") + "\" is not in your units yet.", MessageDialog.QUESTION,
				buttons, 0);
		int answer = dialog.open();
		// Closing the dialog without a button returns -1, which counts as drop (2).
		return answer < 0 ? 2 : answer;
	}

	/**
	 * Quick add: stores a unit with this name and the page's unit type (plural and abbreviation
	 * the same as the name), so it can be used in all recipes and as a conversion unit, and
	 * reloads the units table.
	 */
	public final void markAllRecipes(String unitName) {
		String name = unitName.trim();
		// Nothing is stored for an empty name, or for one that already matches a unit's name,
		// plural or abbreviation.
		if (name.isEmpty() || findUnit(name) != null) {
			return;
		}
		Unit unit = new Unit();
		unit.setName(name);
		unit.setPluralName(name);
		unit.setAbbreviation(name);
		unit.setType(selectedType());
		// A measure of 0 shows as empty on this page, and save only accepts 1 to 16. A quick-added
		// unit therefore needs a measure entered before it can be saved from the page.
		unit.setMeasure(Integer.valueOf(0));
		unit.setAdjust(Boolean.FALSE);
		unit.setConversionQuantityString("");
		model.saveUnit(unit, false);
		UnitsFormEditor.lastUpdateTime = System.currentTimeMillis();
		reloadTable(null);
	}

	/**
	 * Shows or hides the warning icon of a field.
	 */
	public final void showErrorIcon(Object indicator, boolean show) {
		if (!(indicator instanceof Label) || ((Label) indicator).isDisposed()) {
			return;
		}
		Label label = (Label) indicator;
		label.setImage(show ? FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage() : null);
		label.setToolTipText(show ? Messages.getString("UnitsDetailsPage.unitEqlInvalid.msg") : null);
	}

	/**
	 * Deletes a unit, asking first when ask is true. When recipes still use the unit, a second
	 * question must be answered with Yes too.
	 *
	 * @return SWT.YES when the unit was deleted, SWT.NO otherwise.
	 */
	public final int confirmUnitDelete(Unit unit, boolean ask) {
		// A unit never saved has no id, and so nothing to delete.
		if (unit == null || unit.getId() == null) {
			return SWT.NO;
		}
		if (ask) {
			int answer = Dialogs.showMessageBox(AppMessages.getMessage("delete.unit.title"),
					Messages.getString("UnitsDetailsPage.delete.msg") + unit.getName() + "?",
					SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			if (answer != SWT.YES) {
				return SWT.NO;
			}
		}
		// The in-use question is asked even when ask is false, so a unit that recipes use is never
		// deleted without a Yes.
		long uses = ServiceFactory.getInstance().getIngredientService().findIngredientsByUnitId(unit.getId());
		if (uses > 0) {
			String upper = unit.getName().toUpperCase();
			String message = upper + " " + Messages.getString("IngredientsDetailsPage.dialog.part3") + upper + "?";
			String[] buttons = {Messages.getString("IngredientsDetailsPage.dialog.yes"),
					Messages.getString("IngredientsDetailsPage.dialog.no")};
			MessageDialog dialog = new MessageDialog(nameText.getShell(), AppMessages.getMessage("delete.unit.title"),
					null, message.replace("&", "&&"), MessageDialog.QUESTION, buttons, 0);
			if (dialog.open() != 0) {
				return SWT.NO;
			}
		}
		model.deleteUnits(new Unit[] {unit});
		setDirty(false);
		return SWT.YES;
	}

	/**
	 * Checks the entries and stores the unit. Each failed check shows its message and leaves the
	 * page dirty.
	 */
	public final void save() {
		String name = nameText.getText().trim();
		if (name.isEmpty()) {
			showError(Messages.getString("UnitsDetailsPage.nameEmpty.msg"));
			return;
		}
		// Only new units are checked: "Glass" is rejected, but an existing unit ending in "s" can
		// still be edited.
		if (!updating && name.toLowerCase().endsWith("s")) {
			showError("All new units must be entered in their singular form.");
			return;
		}
		String abbreviation = abbreviationText.getText().trim();
		if (abbreviation.isEmpty()) {
			showError(Messages.getString("UnitsDetailsPage.abbrvEmpty.msg"));
			return;
		}
		String plural = pluralText.getText().trim();
		if (plural.isEmpty()) {
			showError(Messages.getString("UnitsDetailsPage.pluralEmpty.msg"));
			return;
		}

		String quantity = quantityField.getText().trim();
		String conversionName = searchText.getText().trim();
		Unit conversionUnit = null;
		// Filling either field requires both. The quantity must be a fraction above zero, and the
		// unit must already exist, have the same type and not be this unit by name. For example,
		// "1/2" with "cup".
		if (!quantity.isEmpty() || !conversionName.isEmpty()) {
			Fraction fraction = Amount.parseQuantity(quantity);
			if (fraction == null || fraction.compareTo(Fraction.ZERO) <= 0) {
				showError(Messages.getString("UnitsDetailsPage.unitEqlInvalid.msg"));
				return;
			}
			conversionUnit = findUnit(conversionName);
			if (conversionUnit == null || conversionUnit.getType() != selectedType()
					|| conversionUnit.getName().equalsIgnoreCase(name)) {
				showError(Messages.getString("UnitsDetailsPage.convSelection.msg"));
				return;
			}
		}

		int measure;
		try {
			// An empty or non-numeric measure fails here with the invalid-measure message.
			measure = Integer.parseInt(measureText.getText().trim());
		} catch (NumberFormatException e) {
			showError(Messages.getString("UnitsDetailsPage.measureInvalid.msg"));
			return;
		}
		// The range 1 to 16 is inclusive, so 0 and 17 are both rejected.
		if (measure <= 0 || measure >= 17) {
			showError("The number " + measure + " is not in the range 1...16");
			return;
		}

		Unit unit = new Unit();
		unit.setName(name);
		unit.setAbbreviation(abbreviation);
		unit.setPluralName(plural);
		unit.setType(selectedType());
		// The quantity is stored only together with a conversion unit. Otherwise it is stored
		// empty.
		unit.setConversionQuantityString(conversionUnit == null ? "" : quantity);
		unit.setConversionUnit(conversionUnit);
		unit.setMeasure(Integer.valueOf(measure));
		unit.setAdjust(Boolean.valueOf(adjustButton.getSelection()));

		// The save is an update only when an existing unit is edited. Copying its id and uuid
		// makes the save replace that record; any other case inserts a new unit.
		if (updating && input != null && input.getId() != null) {
			unit.setId(input.getId());
			unit.setUuid(input.getUuid());
			if (model.hasNameConflict(unit, input)) {
				showError(Messages.getString("UnitsDetailsPage.nameDuplicate.msg"));
				return;
			}
			if (model.hasAbbreviationConflict(unit)) {
				showError(Messages.getString("UnitsDetailsPage.abbrvDuplicate.msg"));
				return;
			}
			model.saveUnit(unit, true);
		} else {
			if (model.isNameTaken(unit)) {
				showError(Messages.getString("UnitsDetailsPage.nameDuplicate.msg"));
				return;
			}
			if (model.isAbbreviationTaken(unit)) {
				showError(Messages.getString("UnitsDetailsPage.abbrvDuplicate.msg"));
				return;
			}
			model.saveUnit(unit, false);
		}

		UnitsFormEditor.lastUpdateTime = System.currentTimeMillis();
		// The page is marked clean before the table reloads, so a selection change caused by the
		// reload finds nothing pending to ask about.
		setDirty(false);
		reloadTable(name);
		// The saved unit is read back to pick up the id an insert gives it. If it is not found,
		// the unit just built stays shown.
		Unit stored = findUnit(name);
		input = stored != null ? stored : unit;
		updating = input.getId() != null;
		loadFields();
	}

	/**
	 * Reloads the units table and selects the named unit, if any.
	 */
	private void reloadTable(String selectName) {
		// The viewer set on the page comes first, then the master block's viewer.
		TableViewer table = viewer != null ? viewer : masterBlock.getViewer();
		if (table == null || table.getControl().isDisposed()) {
			return;
		}
		// A new input object makes the viewer fetch all its rows again.
		table.setInput(new Object());
		if (selectName != null) {
			EditorHelper.getInstance().setTableViewerSelection(table, selectName);
		}
	}

	private void showError(String message) {
		Dialogs.getInstance().showInfo("Error!", message, image);
	}
}
