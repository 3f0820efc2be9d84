/*
 * Provides the details form of a master/details editor for measurement units: it builds the input
 * widgets, fills them from the selected Unit, tracks unsaved edits, and validates and saves
 * through the UnitsModel and the units services. Table selections arrive in selectionChanged,
 * which may prompt to save pending edits before loadCombo and update repaint the fields. Each
 * text, combo, radio and checkbox listener sets the shared isUpdated flag and notifies the master
 * block, while update, clearData and successful saves reset it. updateFlag separates editing a
 * stored unit from creating a new one and picks the duplicate checks and upsert mode in saveUnit.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.editors.UnitsFormEditor;
import com.taldelin.dralevia.ui.editors.UnitsModel;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

import sandbox.CustomFormToolKit;

public class UnitsDetailsPage implements IDetailsPage {
	/**
	 * Placeholder entry meaning no conversion unit; loadCombo always puts it at index 0 of both
	 * unitList and the combo.
	 */
	private static final String DEFAULT_UNIT="<None>";
	private IManagedForm mform;
	private Unit input;
	/**
	 * Type radios: index 0 maps to UnitType.VOLUME and index 1 to UnitType.WEIGHT in saveUnit and
	 * update.
	 */
	private Button choices[];
	private Text textName;
	private Text textAbbr;
	private Text textPlu;
	/**
	 * Conversion quantity, parsed by StringUtil.getFraction when saving.
	 */
	private Text textUEql;
	/**
	 * Measure text; saveUnit accepts only whole numbers from 1 to 16.
	 */
	private Text textUMeasure;
	/**
	 * Conversion target list; entry i always corresponds to unitList.get(i).
	 */
	private Combo combo = null;
	private Button btnSave;
	private Button btnAdj;
	private UnitsModel model;
	private TableViewer tableViewer;
	/**
	 * Labels for the type radios; their order must match the volume/weight meaning of indexes 0
	 * and 1.
	 */
	public static final String[] CHOICES = {Messages.getString("UnitsDetailsPage.c1"), Messages.getString("UnitsDetailsPage.c2")};
	private Composite client;
	/**
	 * True while an already stored unit is being edited; saveUnit then copies the input id and
	 * passes true to upsert.
	 */
	private boolean updateFlag = false;
	/**
	 * Backing list for the combo, rebuilt on every loadCombo call.
	 */
	private List<Unit> unitList = null;
	/**
	 * Dirty flag reported by isDirty.
	 */
	private boolean isUpdated = false;
	/**
	 * When true, loadCombo lists every unit of the chosen type; when false it leaves out the unit
	 * being edited. addUnitDetails sets it and editUnitDetails clears it.
	 */
	private boolean newFlag;	
	private Image image = null;
	/**
	 * Chooses whether the combo shows abbreviations or full names.
	 */
	private boolean useAbbreviation = false;
	
	/** The logger. */
	private static ILog logger = PluginActivator.getDefault().getLog();
	private UnitsMasterBlock masterBlock;
	
	
	public UnitsDetailsPage(UnitsModel model, UnitsMasterBlock masterBlock) {
		this.model = model;
		this.masterBlock = masterBlock;
	}
	
	
	/**
	 * Reads the toggle state of the abbreviated-units command once; Boolean.valueOf yields true
	 * only for the text "true", ignoring case. The input starts as a blank Unit with a null id, so
	 * update clears the form and loadCombo's name check has a non-null name.
	 */
	public void initialize(IManagedForm mform) {
		this.mform = mform;
		image = PluginActivator.getDefault().getImage("unit");
		ICommandService cmdServ = (ICommandService)PlatformUI.getWorkbench().getService(ICommandService.class);
		Command cmd = cmdServ.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
		String abbreviate = cmd.getState("org.eclipse.ui.commands.toggleState").getValue().toString();
		
		if (Boolean.valueOf(abbreviate)) {
			useAbbreviation = true;
		}
		
		input = new Unit();
		input.setName("");
		input.setAbbreviation("");
	}

	/**
	 * Lays out a two-column grid, labels on the left and editors on the right, inside a titled
	 * section. The type radios are created before loadCombo runs because it reads choices[0].
	 */
	public void createContents(Composite parent) {
		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 5;
		layout.leftMargin = 5;
		layout.rightMargin = 2;
		layout.bottomMargin = 2;
		
		parent.setLayout(layout);
		
		CustomFormToolKit toolkit = new CustomFormToolKit(mform.getForm().getDisplay());

		Section s1 = toolkit.createSection(parent, Section.TITLE_BAR);
		s1.marginWidth=10;
		s1.setText(Messages.getString("UnitsDetailsPage.name"));
		TableWrapData td = new TableWrapData(128, 16);
		td.grabHorizontal = true;
		s1.setLayoutData(td);
		client = toolkit.createComposite(s1);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 2;
		client.setLayout(glayout);
		createCompositeSeparator(toolkit, s1);
		Label label = toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitName"));
		GridData gd = new GridData();
		gd.verticalIndent = 10;
		label.setLayoutData(gd);
		textName = toolkit.createText(client,"",SWT.SINGLE);
		textName.setTextLimit(47);
		gd = new GridData (770);
		gd.widthHint = 10;
		gd.verticalIndent = 10;
		gd.horizontalIndent = 5;
		textName.setLayoutData(gd);
		textName.addModifyListener(new ModifiedListener());
		
		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblAbbreviation"));
		textAbbr = toolkit.createText(client,"",SWT.SINGLE);
		textAbbr.addModifyListener(new ModifiedListener());
		textAbbr.setTextLimit(47);
		gd = new GridData (770);
		gd.widthHint = 10;
		gd.horizontalIndent = 5;
		textAbbr.setLayoutData(gd);
		
		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblPlural"));
		textPlu = toolkit.createText(client,"",SWT.SINGLE);
		textPlu.addModifyListener(new ModifiedListener());
		textPlu.setTextLimit(47);
		gd = new GridData (770);
		gd.widthHint = 10;
		gd.horizontalIndent = 5;
		textPlu.setLayoutData(gd);
		
		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitType"));
		
		Composite utComposite = toolkit.createComposite(client);
		GridLayout utlayout = new GridLayout();
		utlayout.numColumns = 2;
		utComposite.setLayout(utlayout);
		
		choices = new Button[CHOICES.length];
		for(int i = 0; i < CHOICES.length; i++){
			choices[i] = toolkit.createButton(utComposite, CHOICES[i], SWT.RADIO);
			choices[i].addSelectionListener(new TypeSelectionChangedListener());
			choices[i].setData(new Integer(i));
			gd = new GridData();
			gd.verticalSpan = 2;
			choices[i].setLayoutData(gd);
		}
		
		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitEquals"));
		Composite ueComposite = toolkit.createComposite(client);
		gd = new GridData (GridData.FILL_HORIZONTAL);
		ueComposite.setLayoutData(gd);
		GridLayout uelayout = new GridLayout();
		uelayout.numColumns = 2;
		ueComposite.setLayout(uelayout);
		textUEql = toolkit.createText(ueComposite,"",SWT.SINGLE);
		textUEql.addModifyListener(new ModifiedListener());
		textUEql.setTextLimit(21);
		gd = new GridData (4);
		gd.widthHint = 25;
		textUEql.setLayoutData(gd);
		
		combo = new Combo(ueComposite, SWT.READ_ONLY);
		combo.addModifyListener(new ModifiedListener());
		// Lists weight units unless the first radio is already selected, because loadCombo tests
		// only choices[0].
		loadCombo();
		gd = new GridData (GridData.FILL_HORIZONTAL);
		gd.widthHint = 65;
		combo.setLayoutData(gd);
	
		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitMeasure"));
		textUMeasure = toolkit.createText(client,"",SWT.SINGLE);
		textUMeasure.addModifyListener(new ModifiedListener());
		// Default measure, matching the value clearData restores.
		textUMeasure.setText("2");
		gd = new GridData (770);
		gd.widthHint = 8;
		gd.horizontalIndent = 5;
		textUMeasure.setLayoutData(gd);
		
		toolkit.createLabel(client, Messages.getString("UnitsDetailsPage.lblUnitRecipe"));
		btnAdj = toolkit.createButton(client, "", SWT.CHECK);
		btnAdj.addSelectionListener(new AdjustSelectionChangedListener());
		gd = new GridData (770);
		gd.widthHint = 10;
		gd.horizontalIndent = 5;
		btnAdj.setLayoutData(gd);

		Label lbl = toolkit.createSeparator(client, SWT.HORIZONTAL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.heightHint = 20;
		lbl.setLayoutData(gd);
		
		Composite btnClient = toolkit.createComposite(client);
		
		GridLayout blayout = new GridLayout();
		blayout.numColumns = 2;
		btnClient.setLayout(blayout);
		gd = new GridData(SWT.END, SWT.CENTER, true, true, 1, 1);
		gd.horizontalSpan = 2;
		btnClient.setLayoutData(gd);
		
		btnSave = toolkit.createButton(btnClient, Messages.getString("UnitsDetailsPage.btnSave"), SWT.PUSH);
		btnSave.addSelectionListener(new ButtonSelectionListenerAdp());
		btnSave.setImage(PluginActivator.getDefault().getImage("save"));
		gd = new GridData(12);
		gd.widthHint = 75;
		btnSave.setLayoutData(gd);
		
		Button btnCancel = toolkit.createButton(btnClient, Messages.getString("UnitsDetailsPage.btnCancel"), SWT.PUSH);
		btnCancel.addSelectionListener(new ButtonSelectionListenerAdp());
		btnCancel.setLayoutData(gd);
		btnCancel.setImage(PluginActivator.getDefault().getImage("cancel"));
		
		toolkit.paintBordersFor(s1);
		s1.setClient(client);
		// The setText call on the measure field fired ModifiedListener, so the freshly built form
		// is marked clean again.
		isUpdated = false;
		masterBlock.fireDirtyStateChanged();
	}

	/**
	 * Rebuilds unitList as the placeholder followed by volume or weight units from the service. In
	 * edit mode only units whose name differs from the input's are added, and none if the input
	 * name is empty, so a unit cannot convert to itself; editing "cup" among cup and pint gives
	 * <None>, pint.
	 */
	private void loadCombo() {
		UnitsService service = ServiceFactory.getInstance().getUnitsService();
		
		unitList = new ArrayList<Unit>();
		Unit dummy = new Unit();
		dummy.setName(DEFAULT_UNIT);
		dummy.setAbbreviation(DEFAULT_UNIT);
		unitList.add(dummy);
		List<Unit> temp = new ArrayList<Unit>();
		
		if (choices[0].getSelection()) {
			temp = service.findAllVolumeUnits();
		} else {
			temp = service.findAllWeightUnits();
		}
		
		for (Unit u : temp) {
			if (newFlag) {
				unitList.add(u);
			} else if ((input != null) && !input.getName().isEmpty() && (!u.getName().equals(input.getName()))) {
				unitList.add(u);
			}
		}
		
		// Clears old entries so combo indexes keep matching the new unitList.
		combo.removeAll();
		
		for (int i = 0; i < unitList.size(); i++) {
			Unit unit = unitList.get(i);
			if (useAbbreviation) {
				combo.add(unit.getAbbreviation());
			} else {
				combo.add(unit.getName());
			}
		}
		
		combo.setText("<None>");
	}
	
	/**
	 * Copies the input into the widgets, with null text fields shown as empty, a conversion
	 * quantity of "0" and a measure of 0 shown blank. An input with no id is treated as unsaved
	 * and clears the form instead.
	 */
	private void update() {		
		if (input.getId() == null) {
			clearData("");
			return;
		}
		textName.setText(input.getName());
		
		if (input.getAbbreviation() != null) {
			textAbbr.setText(input.getAbbreviation());
		} else {
			textAbbr.setText("");
		}
		
		if (input.getPluralName() != null) {
			textPlu.setText(input.getPluralName());
		} else {
			textPlu.setText("");
		}
		
		if (input.getType() != null) {
			// A true result from getBooleanForValue means weight, so the second radio is selected.
			boolean isWeight = StringUtil.getBooleanForValue(input.getType().getUnitTypeValue());
			choices[0].setSelection(!isWeight);
			choices[1].setSelection(isWeight);
		}
		
		// Must follow the radio update, since the unit list depends on choices[0].
		loadCombo();
		
		// On a read-only combo setText selects the matching item, so the text must use the same
		// abbreviation-or-name form loadCombo added.
		if (input.getConversionUnit() != null) {
			if (useAbbreviation) {
				combo.setText(input.getConversionUnit().getAbbreviation());
			} else {
				combo.setText(input.getConversionUnit().getName());
			}
		} else {
			combo.setText("<None>");
		}
		
		if (input.getConversionQuantityString() != null && !input.getConversionQuantityString().equals("0")) {
			textUEql.setText(input.getConversionQuantityString());
		} else {
			textUEql.setText("");
		}
		
		if (input.getMeasure() != null && input.getMeasure().intValue() != 0) {
			textUMeasure.setText(String.valueOf(input.getMeasure()));
		} else {
			textUMeasure.setText("");
		}
		
		if (input.getAdjust() != null) {
			btnAdj.setSelection(input.getAdjust());
		}
		
		// Every setText above fired ModifiedListener, so the dirty flag is reset afterwards, and
		// the page is put in edit mode.
		isUpdated = false;
		masterBlock.fireDirtyStateChanged();
		updateFlag = true;
	}

	/**
	 * Handles only single selections; any other size drops the input and clears the form. With a
	 * pending edit the user may save first, and a failed save cancels the switch so the edits are
	 * kept. Reselecting the current stored unit just refreshes the fields.
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
		IStructuredSelection ssel = (IStructuredSelection) selection;
		if (ssel.size() == 1) {
			if (input != null) {
				Unit newInput = (Unit)((IStructuredSelection)ssel).getFirstElement();
				if (updateFlag) {
					// Both the current and the new selection are unsaved units, so there is
					// nothing to switch.
					if(newInput.getId() == null && input.getId() == null)
						return;
					
					// A new unsaved unit gets a blank form; clearData also leaves edit mode.
					if(newInput!=null && newInput.getId() == null) {
						input = newInput;
						clearData("");
						return;
					}
					
					// Same stored unit selected again: keep the form as it is.
					if ((newInput.getId() != null) && (input.getId() != null) && (newInput.getId().longValue() == input.getId().longValue())) {
						return;
					}
				}
				if (isDirty()) {
					int value = MessageBoxHelper.getInstance().displayMessageBox("Save Unit?","Would you like to save this unit?",  SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					if(value == SWT.YES) {
						saveUnit();
						// saveUnit leaves the page dirty when validation or a duplicate check
						// stops it, so the selection change is abandoned.
						if(isDirty()) {
							return;
						}
					}
					else {
						// The user declined: pending edits are discarded by clearing the flag, and
						// the fields are overwritten below.
						isUpdated = false;
						masterBlock.fireDirtyStateChanged();
					}
				}
			}
			Unit temp = (Unit)((IStructuredSelection)ssel).getFirstElement();
			// Same id as the current input, so only the fields are refreshed.
			if ((input != null) && (input.getId() != null) 
					&& (temp.getId() != null) && (input.getId().longValue() == temp.getId().longValue())){
				update();
				return;
			}
			input = temp;
			if (input.getId() != null) {
				// Keeps the master table highlighting the unit by name; unsaved units have no row
				// to select.
				EditorHelper.getInstance().setTableViewerSelection(tableViewer, input.getName());
			}
			input = (Unit)((IStructuredSelection)ssel).getFirstElement();
		} else {
			input = null;
			clearData("");
			return;
		}
		loadCombo();
		update();
	}

	/**
	 * Saving happens only through saveUnit, so the form's commit does nothing.
	 */
	public void commit(boolean onSave) {
	}

	public void setFocus() {
		choices[0].setFocus();
	}

	public void dispose() {
	}

	/**
	 * Reflects the flag the listeners set and the save and load paths reset.
	 */
	public boolean isDirty() {
		return isUpdated;
	}

	public boolean isStale() {
		return false;
	}

	public void refresh() {
		update();
	}

	/**
	 * Input arrives through selectionChanged and setInputObject, so the form input is not used.
	 */
	public boolean setFormInput(Object input) {
		return false;
	}

	/**
	 * Prepares the page for a new unit after offering to save pending edits, and stops if that
	 * save fails. clearData prefills the given name, selects volume, reloads the combo with all
	 * units and leaves edit mode.
	 */
	public void addUnitDetails(String unitName) {
		if(isDirty()) {
			int value = MessageBoxHelper.getInstance().displayMessageBox("Save Unit?","Would you like to save this unit?",  SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			if(value == SWT.YES) {
				saveUnit();
				if(isDirty()) {
					return;
				}
			}
		}
		newFlag = true;
		loadCombo();
		clearData(unitName);
		updateFlag = false;
		textName.forceFocus();
		
		
	}
	
	/**
	 * Restores defaults: given name, volume type, measure 2, adjust unchecked, combo reloaded. It
	 * then marks the page clean and not in edit mode.
	 */
	private void clearData(String unitName) {
		textName.setText(unitName);
		textPlu.setText("");
		textAbbr.setText("");
		textUEql.setText("");
		textUMeasure.setText("2");
		choices[0].setSelection(true);
		choices[1].setSelection(false);
		btnAdj.setSelection(false);
		loadCombo();
		combo.setText("");
		isUpdated = false;
		masterBlock.fireDirtyStateChanged();
		updateFlag = false;
	}

	/**
	 * Asks for confirmation and, if ingredients still refer to the unit, asks a second time.
	 * Declining that second dialog returns SWT.NO. Otherwise the unit is removed through the model
	 * and the first answer is returned, so callers can tell whether a delete happened.
	 */
	public int deleteUnitDetails() {
		int value = MessageBoxHelper.getInstance().displayMessageBox("Delete Unit?",Messages.getString("UnitsDetailsPage.delete.msg") + input.getName() + "?",  SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		
		if (value == SWT.YES) {
			Unit[] objects = {input};
			IngredientService ingServ = ServiceFactory.getInstance().getIngredientService();
			long numbers = ingServ.findIngredientsByUnitId(input.getId());
			if (numbers > 0) {
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				// Ampersands are doubled so SWT shows them literally instead of treating them as
				// mnemonic markers.
				String msg = input.getName().toUpperCase().replace("&", "&&") + " " + 
					Messages.getString("IngredientsDetailsPage.dialog.part3") + 
					input.getName().toUpperCase().replace("&", "&&") + "?";
				String[] buttonLabels = {Messages.getString("IngredientsDetailsPage.dialog.yes"),
						Messages.getString("IngredientsDetailsPage.dialog.no")};
				MessageDialog dialog = new MessageDialog(shell, 
						"Delete Unit?", null, msg, MessageDialog.QUESTION, buttonLabels, 0);
				int result = dialog.open();
				// index 0 is the "yes" button
				if (result != 0) {
					return SWT.NO;
				}
			}
			model.remove(objects);
			isUpdated = false;
			masterBlock.fireDirtyStateChanged();
		}
		return value;
	}
	
	/**
	 * Switches to editing the current input. updateFlag is set after update, so it ends true even
	 * when update cleared the form for an unsaved input.
	 */
	public void editUnitDetails() {
		newFlag = false;
		loadCombo();
		update();
		updateFlag = true;
		textName.forceFocus();
	}
	
	/**
	 * Tells Save from Cancel by comparing the button text with the localized labels, ignoring
	 * case. On Cancel with pending edits, answer 0 saves and closes only if the save succeeded,
	 * answer 2 keeps the editor open, and any other answer closes without saving.
	 */
	class ButtonSelectionListenerAdp extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e) {
			Button selectedBtn = ((Button)e.getSource()); 
			if(selectedBtn.getText().equalsIgnoreCase(Messages.getString("UnitsDetailsPage.btnSave"))){
				saveUnit();
				
	
			} else if(selectedBtn.getText().equalsIgnoreCase(Messages.getString("UnitsDetailsPage.btnCancel"))){
				if(isUpdated) {
					Image image = PluginActivator.getDefault().getImage("unit");
					int value = MessageBoxHelper.getInstance().displayMasterDetailsEditorSaveChanges("Save Unit?", textName.getText(), image);
					if(value == 0) {
						saveUnit();
						if(isUpdated) {
							return;
						}
					}
					else if(value == 2) {
						return;
					}
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// false closes the editor without the workbench's own save prompt.
					page.closeEditor(page.getActiveEditor(), false);
				}
				else {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					page.closeEditor(page.getActiveEditor(), false);
				}
			}
			
		}
	}
	
	/**
	 * Validates fields in order and, apart from the conversion block, runs each check only while
	 * nothing has failed yet, so usually one error is shown. Names that end in "s" in any case are
	 * rejected. On success it inserts or updates the unit and then reloads the table and the form.
	 */
	public void saveUnit() {
		
		Unit unit = new Unit();
		
		// Validation Begin	
		boolean valid = true;
		String unitName = textName.getText().trim();
		
		if(unitName.isEmpty()) {
			//unitName is a must
			showErrorMessage(Messages.getString("UnitsDetailsPage.nameEmpty.msg"));
			valid = false;
		} else if (unitName.toLowerCase().endsWith("s")) {
			MessageBoxHelper.getInstance().displayMessageBox("Invalid Unit", "All new units must be entered in their singular form.", image);
			valid = false;
		}
		
		String unitAbbr = textAbbr.getText().trim();
		
		if(valid && unitAbbr.isEmpty()) {
			//not valid
			showErrorMessage(Messages.getString("UnitsDetailsPage.abbrvEmpty.msg"));
			valid = false;
		}
		
		// Validate Plural Name
		String unitPlural = textPlu.getText().trim();
		if (valid && unitPlural.isEmpty()) {
			//not valid
			showErrorMessage(Messages.getString("UnitsDetailsPage.pluralEmpty.msg"));
			valid = false;
		}	
				
		String unitEql = textUEql.getText().trim();
		// A non-empty conversion quantity must parse as a fraction and be paired with a real combo
		// choice, meaning an index above 0; a parse failure is logged and reported.
		if (valid && !unitEql.isEmpty()) {
			try {
				Fraction f = StringUtil.getFraction(unitEql);
				if (f == Fraction.ZERO) {
					showErrorMessage(Messages.getString("UnitsDetailsPage.unitEqlInvalid.msg"));
					valid = false;
				}
				if ((combo.getSelectionIndex() == -1) || (combo.getSelectionIndex() == 0)) {
					showErrorMessage(Messages.getString("UnitsDetailsPage.convSelection.msg"));
					valid = false;
				}
			} catch (Exception exception) {
				 IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", exception.getMessage(), exception);
					logger.log(status);
					showErrorMessage(Messages.getString("UnitsDetailsPage.unitEqlInvalid.msg"));
					valid = false;
			}
		}
		
		if (valid) {
			// In reverse, choosing a conversion unit requires a quantity.
			if ((combo.getSelectionIndex() != -1) && (combo.getSelectionIndex() != 0) && unitEql.isEmpty()) {
				showErrorMessage(Messages.getString("UnitsDetailsPage.unitEqlInvalid.msg"));
				valid = false;
			}
		}
		
		// Accepted measures run from 1 to 16 inclusive: "16" passes, while "0", "17", non-numbers
		// and an empty field are rejected.
		String measuringUnit = textUMeasure.getText().trim();
		int measuringUnitVal = 0;
		if (valid) {
			if (!measuringUnit.isEmpty()) {
				try {
					measuringUnitVal = Integer.parseInt(textUMeasure.getText());
					if ((measuringUnitVal <= 0) || (measuringUnitVal >= 17)) {
						showErrorMessage("The number " + textUMeasure.getText() + " is not in the range 1...16");
						valid = false;
					}
				} catch (NumberFormatException exception) {
					// not valid
					IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", exception.getMessage(), exception);
					logger.log(status);
					showErrorMessage(Messages.getString("UnitsDetailsPage.measureInvalid.msg"));
					 valid = false;
				}
			} else {
				showErrorMessage("The number is not in the range 1...16");
				valid = false;
			}
		}
	
		
		// Validation End
	
		if(valid){
			
			// Builds a fresh Unit from the trimmed fields; the first radio gives volume, otherwise
			// weight.
			unit.setName(unitName);
			unit.setAbbreviation(unitAbbr);
			unit.setPluralName(textPlu.getText().trim());
			if (choices[0].getSelection()) {
				unit.setType(UnitType.VOLUME);
			} else {
				unit.setType(UnitType.WEIGHT);
			}
			if (!unitEql.isEmpty()) {
				unit.setConversionQuantityString(unitEql);
			} else {
				unit.setConversionQuantityString(unitEql);		
			}
			
			// The combo index picks the matching entry of unitList, which loadCombo filled in the
			// same order.
			if (combo.getSelectionIndex() != -1) {
				unit.setConversionUnit(unitList.get(combo.getSelectionIndex()));
			} 	
			
			if (!measuringUnit.isEmpty()) {
				unit.setMeasure(measuringUnitVal);
			} else {
				//We will allow them to not select this and will "auto-magically" set it to 0
				unit.setMeasure(0);
			}
			unit.setAdjust(btnAdj.getSelection());
			
			// Editing a stored unit: its id is kept so upsert updates that record. If the new name
			// belongs to another unit, the user may merge: replaceUnit gets NEW_ID set to the
			// existing unit's id and OLD_ID to the edited one's, the edited unit is deleted, and
			// the existing unit becomes the input. On NO nothing is replaced or upserted.
			if(updateFlag){
				unit.setId(input.getId());
				
				// check to see if the user was trying to assign an new name that already exists in database
				// we should inform the user and ask whether to they want to replace the Unit
				if(model.isDuplicateUpdateUnit(unit, input)) {
					int value = MessageBoxHelper.getInstance().displayMessageBox("Replace Unit?","That Unit already exists! " +
							"Would you like to\nreplace this Unit with the other one in the list?",  SWT.YES | SWT.NO);
					if (value == SWT.YES) {
						
						UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
						List<Unit> units = unitsService.findUnitByName(unit.getName());
						
						if (units!=null && units.size()!=0) {
							Unit newGroup = units.get(0);
							Map map = new HashMap();
							map.put("NEW_ID", newGroup.getId());
							map.put("OLD_ID", input.getId());
							
							unitsService.replaceUnit(map);
							unitsService.deleteUnit(input.getId());
							input = units.get(0);
							unit = input;
							
							isUpdated = false;
							masterBlock.fireDirtyStateChanged();
						}
						
						
					} 
					// User pressed no, do nothing.
					
				}
				
				else {
					if(model.isDuplicateUpdateAbbrvUnit(unit)){
						showErrorMessage(Messages.getString("UnitsDetailsPage.abbrvDuplicate.msg"));
						return;
					}
					else {
					 model.upsert(unit,updateFlag);	
					 isUpdated = false;
					 masterBlock.fireDirtyStateChanged();
					}
				}
				
			}
			else{
				// check to see if the unit we're trying to Save or Insert already exists
				if(model.isDuplicateUnit(unit)){
					showErrorMessage(Messages.getString("UnitsDetailsPage.nameDuplicate.msg"));
					return;
				}
				
				if(model.isDuplicateAbbrvUnit(unit)){
					showErrorMessage(Messages.getString("UnitsDetailsPage.abbrvDuplicate.msg"));
					return;
				}
				model.upsert(unit,updateFlag);
				isUpdated = false;
				masterBlock.fireDirtyStateChanged();
			}
			
			// Setting a new viewer input makes the table reload its rows. The saved unit is then
			// reselected by name, the editor's refresh time is stamped, and update repaints the
			// form and clears the dirty flag.
			tableViewer.setInput(new Object());
			refresh();
			input = unit;
			EditorHelper.getInstance().setTableViewerSelection(tableViewer, unit.getName());
			UnitsFormEditor.lastRefreshed = System.currentTimeMillis();
			update();
		}	
		
	}

	/**
	 * Must be called before saveUnit or setInputObject, since both use the viewer.
	 */
	public void setViewer(TableViewer viewer) {
		this.tableViewer = viewer;
	}

	/**
	 * Thin separator spanning both grid columns.
	 */
	private void createCompositeSeparator(FormToolkit toolkit,Composite composite) {
		Control sep = toolkit.createCompositeSeparator(composite);
		GridData gd = new GridData(SWT.FILL,1808,false,false,2,1);
		gd.horizontalSpan = 2;
		gd.heightHint = 2;
		sep.setLayoutData(gd);
	}

	
	private void showErrorMessage(String msg) {
		MessageBoxHelper.getInstance().displayMessageBox("Error!", msg, image);
	}
	
	
	/**
	 * Any text or combo change marks the page dirty and tells the master block.
	 */
	class ModifiedListener implements ModifyListener{
		public void modifyText(ModifyEvent e) {
			isUpdated = true;
			masterBlock.fireDirtyStateChanged();
		}	
	}
	
	/**
	 * Switching type rebuilds the combo for the other unit type, which drops any earlier
	 * conversion choice.
	 */
	class TypeSelectionChangedListener extends SelectionAdapter{
		
		public void widgetSelected(SelectionEvent e) {
			loadCombo();	
			isUpdated = true;
			masterBlock.fireDirtyStateChanged();
		}
	}
	
	class AdjustSelectionChangedListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			isUpdated = true;
			masterBlock.fireDirtyStateChanged();
		}
	}


	/**
	 * Lets outside code set the dirty state while keeping the master block informed.
	 */
	public void setDirty(boolean dirty) {
			isUpdated = dirty;
			masterBlock.fireDirtyStateChanged();
	}
	
	
	/**
	 * Loads the first selected row of the table into the form; an empty selection leaves the page
	 * unchanged.
	 */
	public void setInputObject() {
		StructuredSelection sel = (StructuredSelection) this.tableViewer.getSelection();
		if(!sel.isEmpty()) {
			input = (Unit)sel.getFirstElement();
			update();
		}
	}
}
