package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Money;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutrientType;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Details page of the brands editor: name, food group, UPC, price, package and serving size (units
 * typed with proposals), servings per container, whether recipes divide it, its nutrients per
 * serving and one volume to weight conversion. Save checks the entries and stores the brand through
 * the brand service; Close closes the editor, offering to save pending changes first.
 */
public class BrandDetailsPage extends EntryDetailsPage {

	/** Key of the proposal adapter kept in the data of each unit field. */
	private static final String PROPOSALS_KEY = "unitProposals";

	/** Nutrient types of the schema (NUTRIENT_TYPE ids 1 to 15), in label order. */
	private static final int NUTRIENT_TYPE_COUNT = 15;

	private final TableViewer masterViewer;
	private final BrandService service;
	private final BrandsMasterBlock masterBlock;

	/** The brand shown; a brand without id is a new brand not saved yet. */
	private Brand input;

	/** Food the new brand is added to when saved; -1 for none. */
	private long linkFoodId = -1L;

	private boolean editable = true;

	/** Set while fields are filled by code or a warning is shown, so focus and modify listeners rest. */
	boolean focusSuppressed = false;

	private Combo groupCombo;
	private Text upcText;
	private Text priceText;
	Text packageSizeText;
	private Text packageUnitText;
	Text servingSizeText;
	private Text servingUnitText;
	private Text servingsPerContainerText;
	private Button divideButton;
	private final Text[] nutrientTexts = new Text[NUTRIENT_TYPE_COUNT];
	private final NutrientType[] nutrientTypes = new NutrientType[NUTRIENT_TYPE_COUNT];
	private Text volumeQtyText;
	private Text volumeUnitText;
	private Text weightQtyText;
	private Text weightUnitText;
	private final List<Control> editControls = new ArrayList<Control>();

	/** Unit proposals shared by the unit fields; the field that has focus sets its unit type. */
	ItemProposalProvider unitsControl;

	public BrandDetailsPage(TableViewer viewer, BrandService service, BrandsMasterBlock masterBlock) {
		super("brand");
		this.masterViewer = viewer;
		this.service = service;
		this.masterBlock = masterBlock;
	}

	/** Typing in a field marks the page changed. */
	private final class DirtyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			if (!focusSuppressed) {
				setDirty(true);
			}
		}
	}

	@Override
	public void initialize(IManagedForm form) {
		super.initialize(form);
		// A blank brand, so the fields have something to show before anything is selected.
		this.input = new Brand();
	}

	@Override
	public void createContents(Composite parent) {
		Composite client = createClient(parent, LabelMessages.getMessage("brand.information"), GridData.FILL_BOTH);
		DirtyListener dirtyListener = new DirtyListener();

		unitsControl = new ItemProposalProvider(new String[0], null, null, "Units");
		unitsControl.setEnabled(true);

		nameText = createText(toolkit, client, LabelMessages.getMessage("add.brand.name"), 121, dirtyListener);

		toolkit.createLabel(client, "Food group:");
		groupCombo = new Combo(client, SWT.DROP_DOWN | SWT.READ_ONLY);
		groupCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// A choice marks the page changed; the combo's Modify also follows the text set by code, later.
		groupCombo.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				setDirty(true);
			}
		});
		editControls.add(groupCombo);

		upcText = createText(toolkit, client, "UPC:", 20, dirtyListener);
		priceText = createText(toolkit, client, "Price:", 10, dirtyListener);

		toolkit.createLabel(client, "Package size:");
		Composite packageComp = createRow(toolkit, client, 2);
		packageSizeText = createQuantity(toolkit, packageComp, null, dirtyListener);
		packageUnitText = createUnitField(toolkit, packageComp, "packageSize", dirtyListener);
		packageUnitText.addFocusListener(new ServingSizeFocusListener(this));

		toolkit.createLabel(client, "Serving size:");
		Composite servingComp = createRow(toolkit, client, 2);
		servingSizeText = createQuantity(toolkit, servingComp, null, dirtyListener);
		servingUnitText = createUnitField(toolkit, servingComp, "servingSize", dirtyListener);
		servingUnitText.addFocusListener(new ServingSizeFocusListener(this));

		servingsPerContainerText = createText(toolkit, client, "Servings per container:", 10, dirtyListener);

		toolkit.createLabel(client, "Divide in recipes:");
		divideButton = toolkit.createButton(client, "", SWT.CHECK);
		divideButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				setDirty(true);
			}
		});
		editControls.add(divideButton);

		toolkit.createLabel(client, "Volume equals weight:");
		Composite conversionComp = createRow(toolkit, client, 5);
		volumeQtyText = createQuantity(toolkit, conversionComp, "voltxt", dirtyListener);
		volumeUnitText = createUnitField(toolkit, conversionComp, "volume", dirtyListener);
		volumeUnitText.addFocusListener(new VolumeFocusListener(this));
		toolkit.createLabel(conversionComp, "=");
		weightQtyText = createQuantity(toolkit, conversionComp, "weighttxt", dirtyListener);
		weightUnitText = createUnitField(toolkit, conversionComp, "weight", dirtyListener);
		weightUnitText.addFocusListener(new WeightFocusListener(this));

		Section nutrientSection = toolkit.createSection(client, Section.TITLE_BAR);
		nutrientSection.setText("Nutrients per serving");
		nutrientSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		Composite nutrients = toolkit.createComposite(nutrientSection);
		nutrients.setLayout(new GridLayout(4, false));
		for (int i = 0; i < NUTRIENT_TYPE_COUNT; i++) {
			// Type ids 1 to 15 fill slots 0 to 14; a type missing from the database gets a generic
			// label and its field is never saved.
			nutrientTypes[i] = service.getNutrientTypeByIDFromDb(i + 1);
			String name = nutrientTypes[i] == null ? "Nutrient " + (i + 1) : nutrientTypes[i].getName();
			nutrientTexts[i] = createText(toolkit, nutrients, nutrientLabel(name), 10, dirtyListener);
		}
		toolkit.paintBordersFor(nutrients);
		nutrientSection.setClient(nutrients);

		finishClient(client, ButtonMessages.getMessage("save"), new DelegatingSelectionAdapter(this),
				ButtonMessages.getMessage("close"), new org.eclipse.swt.events.SelectionAdapter() {
					@Override
					public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
						close();
					}
				});
		toolkit.paintBordersFor(packageComp);
		toolkit.paintBordersFor(servingComp);
		toolkit.paintBordersFor(conversionComp);

		loadFields();
		// The master may have made the page read-only before its controls existed.
		setEditable(editable);
	}

	/** "TOTAL_FAT" becomes "Total fat:". */
	private static String nutrientLabel(String typeName) {
		String s = typeName.replace('_', ' ').toLowerCase();
		// An empty type name stays empty, without the colon.
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1) + ":";
	}

	private Text createText(ThemedFormToolkit toolkit, Composite parent, String label, int limit,
			ModifyListener listener) {
		toolkit.createLabel(parent, label);
		Text text = toolkit.createText(parent, "", SWT.SINGLE);
		text.setTextLimit(limit);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Starting width only; FILL_HORIZONTAL lets the field grow with the form.
		data.widthHint = 60;
		text.setLayoutData(data);
		text.addModifyListener(listener);
		text.addFocusListener(new SelectAllOnFocusListener(this, text));
		// Listed in editControls so setEditable reaches it.
		editControls.add(text);
		return text;
	}

	private static Composite createRow(ThemedFormToolkit toolkit, Composite parent, int columns) {
		Composite row = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return row;
	}

	private Text createQuantity(ThemedFormToolkit toolkit, Composite parent, String tag, ModifyListener listener) {
		Text text = toolkit.createText(parent, "", SWT.SINGLE);
		text.setTextLimit(21);
		GridData data = new GridData();
		data.widthHint = 50;
		text.setLayoutData(data);
		text.setData(tag);
		text.addModifyListener(listener);
		text.addFocusListener(new SelectAllOnFocusListener(this, text));
		editControls.add(text);
		return text;
	}

	/** A unit field with unit proposals; its data names the field for the focus listeners. */
	private Text createUnitField(ThemedFormToolkit toolkit, Composite parent, String tag, ModifyListener listener) {
		Text text = toolkit.createText(parent, "", SWT.SINGLE);
		text.setTextLimit(47);
		GridData data = new GridData();
		data.widthHint = 100;
		text.setLayoutData(data);
		text.setData(tag);
		text.addModifyListener(listener);
		ContentProposalAdapter2 proposals = new ContentProposalAdapter2(text, new TextContentAdapter(), unitsControl,
				null, null, null, 0);
		// The chosen proposal replaces the typed text.
		proposals.setReplaceMode(2);
		// While the proposal popup is open focusSuppressed is set, resting the page's focus and
		// modify listeners.
		proposals.addPopupListener(new FlagListener() {
			public void onStart() {
				focusSuppressed = true;
			}

			public void onFinish() {
				focusSuppressed = false;
			}
		});
		// Kept in the field's data so showUnitsPicker can find the adapter from the field alone.
		text.setData(PROPOSALS_KEY, proposals);
		editControls.add(text);
		return text;
	}

	/**
	 * Prepares the unit proposals for the focused unit field (unit type and the quantity it goes
	 * with) and opens them for the text typed so far.
	 */
	public final void showUnitsPicker(Object picker, String proposalType, Object unitType, Control field,
			String preferredQuantity) {
		ItemProposalProvider provider = (ItemProposalProvider) picker;
		if (provider == null) {
			return;
		}
		provider.setProposalType(proposalType);
		// Any other value clears the unit type.
		provider.setUnitType(unitType instanceof UnitType ? (UnitType) unitType : null);
		Amount amount = new Amount();
		// An empty quantity is taken as 1 for the proposals.
		amount.setQuantityString(preferredQuantity == null || preferredQuantity.trim().isEmpty() ? "1"
				: preferredQuantity.trim());
		provider.setAmount(amount);
		Object adapter = field.getData(PROPOSALS_KEY);
		// An empty field opens no proposals here.
		if (adapter instanceof ContentProposalAdapter2 && field instanceof Text
				&& !((Text) field).getText().trim().isEmpty()) {
			((ContentProposalAdapter2) adapter).triggerProposals();
		}
	}

	/**
	 * Checks the unit typed in a unit field: an unknown unit, or one of another type than asked,
	 * is reported and cleared.
	 *
	 * @return true when the field is empty or names a known unit of the type.
	 */
	public final boolean validateEntry(Text field, Object unitType) {
		String text = field.getText().trim();
		if (text.isEmpty()) {
			return true;
		}
		Unit unit = findUnit(text);
		String problem = null;
		// A unit whose type is null passes any type check.
		if (unit == null) {
			problem = text + " is not a known unit.";
		} else if (unitType instanceof UnitType && unit.getType() != null && unit.getType() != unitType) {
			// Any asked type other than WEIGHT is named "volume" here.
			problem = text + " is not a " + (unitType == UnitType.WEIGHT ? "weight" : "volume") + " unit.";
		}
		if (problem == null) {
			return true;
		}
		// Also keeps the clearing setText below from marking the page changed.
		focusSuppressed = true;
		try {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), problem, image);
			field.setText("");
		} finally {
			focusSuppressed = false;
		}
		return false;
	}

	private static Unit findUnit(String text) {
		UnitsService units = ServiceFactory.getInstance().getUnitsService();
		// Abbreviations are searched first, plural names only when none matches; of several
		// matches the first wins.
		List<Unit> found = units.findUnitByAbbrvName(text);
		if (found.isEmpty()) {
			found = units.findUnitByPluralName(text);
		}
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	void loadFields() {
		// Nothing to fill before createContents has built the controls.
		if (nameText == null || nameText.isDisposed()) {
			return;
		}
		// Filled with listeners resting, so loading does not mark the page changed;
		// setDirty(false) follows at the end.
		focusSuppressed = true;
		try {
			Brand b = input == null ? new Brand() : input;
			nameText.setText(valueOf(b.getName()));
			// The group list is reloaded on every load, so groups added since appear.
			groupCombo.setItems(service.getFoodGroups());
			if (b.getGroup() != null && b.getGroup().getName() != null) {
				groupCombo.setText(b.getGroup().getName());
			} else {
				groupCombo.deselectAll();
			}
			upcText.setText(valueOf(b.getUpc()));
			priceText.setText(b.getPrice() == null ? "" : b.getPrice().toString());
			showAmount(b.getPackageSize(), packageSizeText, packageUnitText);
			showAmount(b.getServingSize(), servingSizeText, servingUnitText);
			servingsPerContainerText.setText(valueOf(b.getServingsPerContinerString()));
			// A brand not saved yet always shows unticked, whatever its divide flag.
			divideButton.setSelection(b.getId() != null && b.getDivide());
			// Cleared first, as the brand may hold fewer nutrients than there are fields.
			for (int i = 0; i < NUTRIENT_TYPE_COUNT; i++) {
				nutrientTexts[i].setText("");
			}
			if (b.getNutrients() != null) {
				for (Nutrient n : b.getNutrients()) {
					int index = nutrientIndex(n.getType());
					if (index >= 0) {
						nutrientTexts[index].setText(valueOf(n.getQuantityString()));
					}
				}
			}
			// Only the first conversion fills the conversion fields.
			VolumeWeightConversion conversion = b.getVolumeWeightConversions() == null
					|| b.getVolumeWeightConversions().isEmpty() ? null : b.getVolumeWeightConversions().get(0);
			showAmount(conversion == null ? null : conversion.getVolume(), volumeQtyText, volumeUnitText);
			showAmount(conversion == null ? null : conversion.getWeight(), weightQtyText, weightUnitText);
		} finally {
			focusSuppressed = false;
		}
		setDirty(false);
	}

	private int nutrientIndex(NutrientType type) {
		if (type == null || type.getId() == null) {
			return -1;
		}
		// Id 1 to 15 maps to 0 to 14; other ids are not shown.
		int index = type.getId().intValue() - 1;
		return index >= 0 && index < NUTRIENT_TYPE_COUNT ? index : -1;
	}

	private static void showAmount(Amount amount, Text quantity, Text unit) {
		quantity.setText(amount == null || amount.getQuantityString() == null ? "" : amount.getQuantityString());
		Unit u = amount == null ? null : amount.getUnit();
		unit.setText(u == null || u.getName() == null ? "" : u.getName());
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		IStructuredSelection ssel = (IStructuredSelection) selection;
		if (ssel.size() != 1 || !(ssel.getFirstElement() instanceof Brand)) {
			return;
		}
		Brand selected = (Brand) ssel.getFirstElement();
		// Reselecting the brand shown keeps its pending edits; a brand without id never matches,
		// so leaving it always asks first.
		if (input != null && input.getId() != null && input.getId().equals(selected.getId())) {
			return;
		}
		// When askSavePending returns false the current brand stays shown.
		if (!askSavePending()) {
			return;
		}
		showSelected(selected);
	}

	private void showSelected(Brand selected) {
		// Read again from the store so the fields show stored values; a brand not found there is
		// shown as given.
		Brand stored = selected.getId() == null ? null : service.findBrand(selected.getId());
		input = stored == null ? selected : stored;
		// Showing another brand drops the link to a food.
		linkFoodId = -1L;
		loadFields();
	}

	private boolean askSavePending() {
		return askSavePending(EditorManager.saveBrandTitle, "[New Brand]");
	}

	/**
	 * Save button: applies the entries to the brand and stores it.
	 */
	public final void applyChanges() {
		save();
	}

	/**
	 * Stores the brand: checks the name and the numbers, fills the brand from the fields and creates
	 * or updates it. A new brand asked for by a food is added to that food. The page stays dirty
	 * when an entry is refused.
	 */
	public final void save() {
		if (nameText == null || nameText.isDisposed()) {
			return;
		}
		String name = nameText.getText().trim();
		if (name.isEmpty()) {
			warn("Please enter a name for the brand.");
			return;
		}
		Brand brand = input == null ? new Brand() : input;
		// Any other brand of this name refuses the save; for a new brand every match counts.
		for (Brand other : service.findAllBrandsByName(name)) {
			if (brand.getId() == null || !brand.getId().equals(other.getId())) {
				warn(AppMessages.getMessage("duplicate.brand.msg"));
				return;
			}
		}
		BigDecimal price = null;
		if (!priceText.getText().trim().isEmpty()) {
			try {
				// A "$" is stripped: "$3.50" gives 3.50. Other currency signs or thousands commas
				// are refused.
				price = new BigDecimal(priceText.getText().trim().replace("$", ""));
			} catch (NumberFormatException e) {
				warn("The price must be a number.");
				return;
			}
		}
		Amount packageSize = readAmount(packageSizeText, packageUnitText, null, "package size");
		Amount servingSize = readAmount(servingSizeText, servingUnitText, null, "serving size");
		Amount volume = readAmount(volumeQtyText, volumeUnitText, UnitType.VOLUME, "volume");
		Amount weight = readAmount(weightQtyText, weightUnitText, UnitType.WEIGHT, "weight");
		// Every amount is read before this test, so each bad one shows its own warning.
		if (packageSize == INVALID || servingSize == INVALID || volume == INVALID || weight == INVALID) {
			return;
		}
		List<Nutrient> nutrients = new ArrayList<Nutrient>();
		for (int i = 0; i < NUTRIENT_TYPE_COUNT; i++) {
			String qty = nutrientTexts[i].getText().trim();
			if (qty.isEmpty() || nutrientTypes[i] == null) {
				continue;
			}
			try {
				// Only a check; the text as typed is stored, not the parsed number.
				Float.parseFloat(qty);
			} catch (NumberFormatException e) {
				warn(nutrientLabel(nutrientTypes[i].getName()) + " must be a number.");
				return;
			}
			Nutrient n = new Nutrient();
			n.setType(nutrientTypes[i]);
			n.setQuantityString(qty);
			nutrients.add(n);
		}

		// The brand is changed only past this point, so a refused entry leaves input as it was.
		brand.setName(name);
		// No group chosen stores no group.
		Group group = groupCombo.getText().isEmpty() ? null : service.getFoodGroupByName(groupCombo.getText());
		brand.setGroup(group);
		brand.setUpc(upcText.getText().trim().isEmpty() ? null : upcText.getText().trim());
		Money money = null;
		if (price != null) {
			money = new Money();
			money.setValue(price);
		}
		brand.setPrice(money);
		brand.setPackageSize(packageSize);
		brand.setServingSize(servingSize);
		String perContainer = servingsPerContainerText.getText().trim();
		brand.setServingsPerContinerString(perContainer.isEmpty() ? null : perContainer);
		brand.setDivide(Boolean.valueOf(divideButton.getSelection()));
		brand.setNutrients(nutrients);
		List<VolumeWeightConversion> conversions = new ArrayList<VolumeWeightConversion>();
		// Example: stored conversions [A, B] with empty conversion fields are saved as [B]; filled
		// fields make [new, B].
		if (brand.getVolumeWeightConversions() != null && brand.getVolumeWeightConversions().size() > 1) {
			// Only the first conversion is shown; the others are kept.
			conversions.addAll(brand.getVolumeWeightConversions().subList(1, brand.getVolumeWeightConversions().size()));
		}
		// A conversion needs both sides; a volume without a weight, or the reverse, is dropped.
		if (volume != null && weight != null) {
			VolumeWeightConversion conversion = new VolumeWeightConversion();
			conversion.setVolume(volume);
			conversion.setWeight(weight);
			conversions.add(0, conversion);
		}
		brand.setVolumeWeightConversions(conversions);

		boolean created = brand.getId() == null;
		if (created) {
			// The food link needs the id that createBrand returns, so it comes after the create.
			brand.setId(service.createBrand(brand, SyncOption.SYNC));
			if (linkFoodId >= 0) {
				service.addBrandToFood(linkFoodId, brand.getId().longValue());
			}
		} else {
			service.storeBrandToDatastore(brand, SyncOption.SYNC);
		}
		input = brand;
		linkFoodId = -1L;
		service.initialize();
		BrandsSimpleFormEditor.lastRefreshTime = System.currentTimeMillis();
		setDirty(false);
		// The list shows the saved brand, selected.
		masterBlock.selectBrand(brand);
	}

	/** Marks an amount that could not be read. */
	private static final Amount INVALID = new Amount();

	/**
	 * The amount of a quantity and a unit field; null when both are empty, INVALID (after a
	 * warning) when the quantity is no number or the unit is unknown.
	 */
	private Amount readAmount(Text quantity, Text unitText, UnitType type, String what) {
		String qty = quantity.getText().trim();
		String unitName = unitText.getText().trim();
		if (qty.isEmpty() && unitName.isEmpty()) {
			return null;
		}
		try {
			// parseQuantity returning null or throwing are both refused.
			if (qty.isEmpty() || Amount.parseQuantity(qty) == null) {
				warn("Please enter a number for the " + what + ".");
				return INVALID;
			}
		} catch (RuntimeException e) {
			warn("Please enter a number for the " + what + ".");
			return INVALID;
		}
		// A quantity without a unit is accepted with no unit.
		Unit unit = unitName.isEmpty() ? null : findUnit(unitName);
		// && binds tighter: refused when the unit is unknown, or a type was asked and the unit has
		// another, non-null type. Package and serving ask no type and take any known unit.
		if (!unitName.isEmpty() && (unit == null || type != null && unit.getType() != null && unit.getType() != type)) {
			warn("Please choose a known unit for the " + what + ".");
			return INVALID;
		}
		Amount amount = new Amount();
		amount.setQuantityString(qty);
		amount.setUnit(unit);
		return amount;
	}

	private void warn(String message) {
		// Listeners rest while the dialog takes the focus.
		focusSuppressed = true;
		try {
			Dialogs.getInstance().showInfo(EditorManager.saveBrandTitle, message, image);
		} finally {
			focusSuppressed = false;
		}
	}

	/**
	 * Close button: offers to save pending changes, then closes the editor.
	 */
	private void close() {
		if (!askSavePending()) {
			return;
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// false closes without the editor's own save, which askSavePending has already offered.
		page.closeEditor(page.getActiveEditor(), false);
	}

	/**
	 * Deletes a brand; a single brand is confirmed here, several brands were confirmed by the caller.
	 */
	public final void removeBrand(Object item, boolean single) {
		// A brand never saved has nothing to delete.
		if (!(item instanceof Brand) || ((Brand) item).getId() == null) {
			return;
		}
		Brand brand = (Brand) item;
		if (single) {
			int answer = NotificationService.showMessageBox(AppMessages.getMessage("delete.brands.title"),
					"Do you want to delete " + brand.getName() + "?", SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			if (answer != SWT.YES) {
				return;
			}
		}
		service.deleteBrandInDb(brand, SyncOption.SYNC);
		service.initialize();
		BrandsSimpleFormEditor.lastRefreshTime = System.currentTimeMillis();
		masterViewer.remove(brand);
		// Deleting the brand shown leaves a blank new brand in the fields.
		if (input != null && brand.getId().equals(input.getId())) {
			input = new Brand();
			loadFields();
		}
	}

	/**
	 * Shows a brand (a duplicated one) in the list and in the fields.
	 */
	public final void showBrand(Brand brand) {
		// Pending changes are dropped without asking.
		setDirty(false);
		masterBlock.selectBrand(brand);
		showSelected(brand);
		setEditable(true);
	}

	/**
	 * Starts a new brand with the given name; with linkToFood the saved brand is added to the food
	 * of the given id.
	 */
	public final void showBrand(String name, boolean linkToFood, long foodId) {
		if (!askSavePending()) {
			return;
		}
		Brand brand = new Brand();
		brand.setName(name);
		input = brand;
		loadFields();
		// Set only after the save prompt passed; a refusal keeps the old link.
		linkFoodId = linkToFood ? foodId : -1L;
		setEditable(true);
		// A prefilled name marks the page changed, so the new brand counts as a pending change.
		if (name != null && !name.isEmpty()) {
			setDirty(true);
		}
		nameText.setFocus();
	}

	/**
	 * Starts a new brand for the search of another editor; see showBrand(String, boolean, long).
	 */
	public final void search(String name, boolean linkToFood, long foodId) {
		showBrand(name, linkToFood, foodId);
	}

	/**
	 * Opens the brand selected in the list for editing.
	 */
	public final void editSelected() {
		Object selected = ((IStructuredSelection) masterViewer.getSelection()).getFirstElement();
		// Only a different brand is loaded; the shown brand keeps its edits.
		if (selected instanceof Brand && (input == null || input.getId() == null
				|| !input.getId().equals(((Brand) selected).getId()))) {
			if (!askSavePending()) {
				return;
			}
			showSelected((Brand) selected);
		}
		// Reached also with nothing selected; a refused save prompt returns before it.
		reset();
	}

	/**
	 * Makes the fields editable and puts the cursor into the name.
	 */
	public final void reset() {
		setEditable(true);
		nameText.setFocus();
		nameText.selectAll();
	}

	/**
	 * Drops the pending changes and shows the stored brand again; with keepEditable false the
	 * fields stay as editable as they were.
	 */
	public final void reset(boolean keepEditable) {
		// A saved brand no longer found in the store stays as it is.
		if (input != null && input.getId() != null) {
			Brand stored = service.findBrand(input.getId());
			if (stored != null) {
				input = stored;
			}
		} else {
			// A new unsaved brand is discarded, typed name included.
			input = new Brand();
		}
		loadFields();
		if (keepEditable) {
			setEditable(true);
		}
	}

	public final void setEditable(boolean editable) {
		// Kept so createContents can apply it to controls built later.
		this.editable = editable;
		for (Control c : editControls) {
			if (c.isDisposed()) {
				continue;
			}
			// A read-only Text still lets its content be selected and copied; combo and checkbox
			// are disabled instead.
			if (c instanceof Text) {
				((Text) c).setEditable(editable);
			} else {
				c.setEnabled(editable);
			}
		}
	}

	@Override
	void markEditorDirty() {
		masterBlock.markDirty();
	}

	@Override
	public void setFocus() {
		// A read-only page does not take the focus.
		if (editable) {
			super.setFocus();
		}
	}
}
