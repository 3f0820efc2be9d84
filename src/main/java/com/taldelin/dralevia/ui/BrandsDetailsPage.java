/*
 * Edits one Brand in an Eclipse Forms master-details editor. It builds sections for name and food
 * group, general package data, nutrition values and volume/weight equivalents, copies a Brand into
 * those widgets, and writes them back through BrandService. A selection in the master table
 * arrives through selectionChanged, which may offer to save pending edits, reloads the chosen
 * brand by id and calls update to fill the widgets. Every edit sets the shared dirty flag and
 * notifies BrandsMasterBlock, so update and clearData reset that flag after their own setText
 * calls, which fire the same listeners. doSave validates the fields, rejects duplicate names, then
 * updates the loaded brand when updateFlag is set and inserts a new one otherwise.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Money;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutrientType;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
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

/**
 * The page is itself the ModifyListener for most text fields and combos, so modifyText near the
 * end of the class is the single path that marks those edits dirty and tells the master block.
 */
public class BrandsDetailsPage implements IDetailsPage, ModifyListener
{

    /**
     * Pixels the equivalents list moves per arrow click on its vertical scrollbar, set once in
     * createEquivalentsSection.
     */
    private static final int              SCROLLBAR_INCREMENT = 30;

    /**
     * Brand shown in the form. A null id marks a brand not yet stored. initialize starts with an
     * empty Brand, and selectionChanged, doSave and setInputObject replace it with instances
     * fetched from BrandService by id.
     */
    private Brand                         input;

    /**
     * The two equivalent quantity fields, like the two equivalent unit combos, always refer to the
     * most recently created equivalents row, because createEquivalentControls reassigns them for
     * each new row. Earlier rows are reached only through the widget tree, as setEquivalents does.
     */
    private Text                          textName, textPrice, textPackageSize,
            textServingSize, textservingsContainer, textUpc,
            textCalories, textCarbohydrate, textFromFat, textFiber,
            textTotalFat, textSugar, textSaturatedFat, textProtien,
            textCholestrol, textVitaminA, textSodium, textVitaminC,
            textCalcium, textIron, textVolumeEquivalentQuantity,
            textWeightEquivalentQuantity;

    /**
     * Unit combos hold abbreviations or full unit names depending on useAbbreviation. doSave and
     * setEquivalents resolve their text with the matching lookup, getUnitByAbbreviation or
     * getUnitByName, so filling and reading must follow the same flag.
     */
    private Combo                         foodGroupCombo, packageSizeCombo,
            servingSizeCombo, equivalentVolumeUnitCombo,
            equivalentWeightUnitCombo;

    /**
     * btnEquivAdd and btnEquivDelete are overwritten by each new equivalents row, like the
     * equivalent fields. Each row's buttons carry their own listener, so the fields only name the
     * latest pair.
     */
    private Button                        btnSave, checkDividePackage,
            btnEquivAdd, btnEquivDelete;
    /**
     * Created in createBrandSection, which createContents calls first. Every later section and
     * every equivalents row draws its widgets from it, so it must exist before any of them is
     * built.
     */
    private FormToolkit                   toolkit;

    /**
     * Reassigned by createBrandSection and again by createSaveCancelSection, so after
     * createContents it holds the save/cancel composite. The equivalents code passes it to the add
     * and delete listeners, which only call layout on it and its parent.
     */
    private Composite                     client;

    /**
     * True while the form shows a brand that is already stored. update, editBrandDetails and an
     * insert in doSave set it, and clearData and addBrandDetails clear it. doSave uses it to
     * choose between updating input and inserting a new brand, and selectionChanged uses it to
     * ignore reselection of the brand already shown.
     */
    private boolean                       updateFlag = false;

    private ScrolledComposite             scrolledClient;

    private Composite                     equivalentParent;

    /**
     * Unsaved-edit flag read by isDirty. Most listeners set it and notify masterBlock, but the
     * quantity fields and unit combos of equivalents rows notify the managed form instead.
     */
    private boolean                       dirty      = false;

    /**
     * Icon shown in this page's error and duplicate-name message boxes.
     */
    private Image                         image      = null;

    /**
     * Set only in the constructor from the command's toggle state, so toggling the command later
     * does not change combos or lookups on a page that is already built.
     */
    private boolean                       useAbbreviation = false;

    /**
     * Placeholder text put into combos when a brand has no unit or food group. On save, a combo
     * showing it maps to a null unit or a null food group.
     */
    public static final String            SELECT     = "<None>";

    /**
     * Plugin log that receives the parse exceptions caught in validate, each wrapped in an ERROR
     * status.
     */
    private static ILog                   logger     = PluginActivator
                                                             .getDefault()
                                                             .getLog();

    /**
     * With relatedFoodId, set by addBrandDetails so that the next insert from doSave is also
     * linked to that food. The values false and -1 mean no link, and update and clearData restore
     * them.
     */
    private boolean                       relateToFood  = false;

    private long                          relatedFoodId = -1;

    /**
     * Managed form given to initialize. createContents reads it to build the toolkit and sections,
     * so the framework's initialize call has to come first.
     */
    private IManagedForm                  mform;

    /**
     * Master table. doSave refreshes it by giving it a new input, deleteBrandDetails removes rows
     * from it, and setInputObject reads its selection.
     */
    private TableViewer                   tableViewer;

    /**
     * Service behind every read and write: combo item lists, lookups for units, nutrient types and
     * food groups, and brand insert, update and delete.
     */
    private BrandService   model      = null;
    /**
     * Told about every dirty change, and asked to select a brand id in the table after a load or a
     * save.
     */
    private BrandsMasterBlock             masterBlock;

    /**
     * Reads the current toggle state of the abbreviated-units command from the workbench command
     * service. Boolean.valueOf on its string form is true only for "true", ignoring case, and that
     * picks abbreviations over full unit names for every unit combo and lookup on this page.
     */
    public BrandsDetailsPage(TableViewer tableViewer,BrandService brandModel,BrandsMasterBlock masterBlock){
        this.tableViewer = tableViewer;
        this.model = brandModel;
        
    	image = PluginActivator.getDefault().getImage("brand");
    	
        ICommandService cmdServ = (ICommandService)PlatformUI.getWorkbench().getService(ICommandService.class);
        Command cmd = cmdServ.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
        String abbreviate = cmd.getState("org.eclipse.ui.commands.toggleState").getValue().toString();
        if(Boolean.valueOf(abbreviate)) {
            useAbbreviation = true;
        }
        this.masterBlock=masterBlock;
    }

    /**
     * Called by the forms framework before createContents. The empty Brand has a null id, so
     * calling update on it clears the form instead of filling it.
     */
    public void initialize(IManagedForm mform)
    {
        this.mform=mform;
        input = new Brand();
    }

    /**
     * The order of these calls is the order on screen. createBrandSection has to stay first
     * because it creates the toolkit that the other section builders use.
     */
    public void createContents(Composite parent)
    {
        TableWrapLayout layout = new TableWrapLayout();
        layout.topMargin = 5;
        layout.leftMargin = 5;
        layout.rightMargin = 2;
        layout.bottomMargin = 2;
        parent.setLayout(layout);
        createBrandSection(mform, parent);
        createBrandGeneralSection(mform, parent);
        createBrandNutritionSection(mform, parent);
        createEquivalentsSection(mform, parent);
        createSaveCancelSection(mform, parent);
    }

    /**
     * Builds the bottom strip: a separator, then Save and Cancel right-aligned in a two-column
     * composite. Both buttons share one GridData, so changing its width hint resizes both.
     */
    private void createSaveCancelSection(IManagedForm mform, Composite parent)
    {
        Section s1 = toolkit
                .createSection(parent, Section.NO_TITLE);
        s1.marginWidth = 15;
        TableWrapData td = new TableWrapData(128, 16);
        td.grabHorizontal = true;
        s1.setLayoutData(td);

        client = toolkit.createComposite(s1);
        GridLayout glayout = new GridLayout();
        glayout.marginHeight = 0;
        glayout.marginWidth = 0;
        glayout.marginTop = 0;

        client.setLayout(glayout);
        toolkit.paintBordersFor(s1);
        s1.setClient(client);

        Label lbl = toolkit.createSeparator(client, SWT.HORIZONTAL);
        GridData gd = new GridData(GridData.FILL_BOTH);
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

        btnSave = toolkit.createButton(btnClient, Messages
                .getString("BrandDetailsPage.btnSave"),
                SWT.PUSH);
        // Save and Cancel each get a dedicated adapter class, defined further down, instead of
        // sharing the page's modify listener.
        btnSave.addSelectionListener(new SaveButtonSelectionListenerAdp());
        btnSave.setImage(PluginActivator.getDefault().getImage("save"));
        gd = new GridData(12);
        gd.widthHint = 70;
        btnSave.setLayoutData(gd);

        Button btnCancel = toolkit.createButton(btnClient, Messages
                .getString("BrandDetailsPage.btnCancel"), SWT.PUSH);
        btnCancel.addSelectionListener(new CancelButtonSelectionListenerAdp());
        btnCancel.setImage(PluginActivator.getDefault().getImage("cancel"));
        btnCancel.setLayoutData(gd);

    }

    /**
     * Creates the toolkit on the form's display and the titled section that holds the brand name
     * field and the food group combo. Both controls report edits through modifyText.
     */
    private void createBrandSection(IManagedForm mform, Composite parent)
    {

        toolkit = new CustomFormToolKit(mform.getForm().getDisplay());
        Section s1 = toolkit
                .createSection(parent, Section.TITLE_BAR);
        s1.marginWidth = 5;
        s1.setText(Messages.getString("BrandDetailsPage.name"));

        TableWrapData td = new TableWrapData(128, 16);
        td.grabHorizontal = true;
        s1.setLayoutData(td);

        client = toolkit.createComposite(s1);
        GridLayout glayout = new GridLayout();
        glayout.marginHeight = 0;
        glayout.marginWidth = 0;
        glayout.numColumns = 2;
        glayout.marginBottom = 10;
        client.setLayout(glayout);
        toolkit.paintBordersFor(s1);
        s1.setClient(client);
        createSeparator(mform, s1);

        // Brand Name
        toolkit.createLabel(client, Messages
                .getString("BrandDetailsPage.lblBrandName"));
        textName = toolkit
                .createText(client, "", SWT.SINGLE);
        textName.addModifyListener(this);
        textName.setTextLimit(121);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 10;
        textName.setLayoutData(gd);

        // Food Group
        toolkit.createLabel(client, Messages
                .getString("BrandDetailsPage.foodGroup"));
        // Read-only, so the user can only pick a name from model.getFoodGroups(). The focus
        // listener reloads that list each time the combo gains focus, and doSave resolves the
        // chosen text with getFoodGroupByName.
        foodGroupCombo = new Combo(client, SWT.DROP_DOWN
                | SWT.READ_ONLY);
        foodGroupCombo.setItems(model.getFoodGroups());

        foodGroupCombo.addModifyListener(this);
        foodGroupCombo.addFocusListener(new FoodGroupsComboFocusListener());
        gd = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 10;
        foodGroupCombo.setLayoutData(gd);
    }

    /**
     * Makes a toolkit separator 2 pixels high that spans two grid columns in the given composite.
     */
    private void createSeparator(IManagedForm mform, Composite composite)
    {
        Control sep = toolkit.createCompositeSeparator(composite);
        GridData gd = new GridData(SWT.FILL, GridData.CENTER, false, false,
                2, 1);
        gd.heightHint = 2;
        sep.setLayoutData(gd);
    }

    /**
     * Builds the expandable general section with price, package size and unit, serving size and
     * unit, servings per container, the divide-package check box and the UPC field. The text
     * limits set here cap what validate and doSave receive.
     */
    private void createBrandGeneralSection(IManagedForm mform, Composite parent)
    {
        Section section = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE);
        section.marginWidth = 5;
        section.setText(Messages.getString("BrandDetailsPage.bdTitle"));
        TableWrapData td = new TableWrapData(128, 16);
        td.grabHorizontal = true;
        section.setLayoutData(td);

        Composite client = toolkit.createComposite(section);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        layout.marginBottom = 10;
        client.setLayout(layout);
        toolkit.paintBordersFor(section);
        section.setClient(client);

        // Separator
        createSeparator(mform, section);

        // price line
        toolkit.createLabel(client, Messages
                .getString("BrandDetailsPage.bdPrice"));
        textPrice = toolkit.createText(client, "",
                SWT.SINGLE);
        // Eight characters fit the longest prices validate accepts, such as "1234567" or
        // "12345.67".
        textPrice.setTextLimit(8);
        textPrice.addModifyListener(this);
        GridData gd = new GridData();
        gd.widthHint = 55;
        gd.heightHint = 18;
        gd.horizontalIndent = 20;

        textPrice.setLayoutData(gd);

        // package size
        toolkit.createLabel(client, Messages
                .getString("BrandDetailsPage.bdGeneralPkgSize"));
        // The quantity text and its unit combo share a two-column inner composite, so they sit
        // together in the second column of the outer grid.
        Composite containerComposite = toolkit.createComposite(client);
        GridLayout gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 2;
        containerComposite.setLayout(gLayout);
        gd = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);
        gd.horizontalIndent = 20;
        containerComposite.setLayoutData(gd);

        textPackageSize = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        textPackageSize.setLayoutData(gd);
        textPackageSize.setTextLimit(6);
        textPackageSize.addModifyListener(this);

        packageSizeCombo = new Combo(containerComposite,
                SWT.DROP_DOWN | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 10;
        packageSizeCombo.setLayoutData(gd);
        
        // This list type must match the lookup doSave uses on the chosen text: abbreviations go
        // through getUnitByAbbreviation, and full names go through getUnitByName.
        if (useAbbreviation) {
            packageSizeCombo.setItems(model.getAllUnitAbbreviations());
        } else {
            packageSizeCombo.setItems(model.getAllUnits());
        }
        packageSizeCombo.addModifyListener(this);
        // Refreshes the unit list whenever the combo gains focus while keeping the text already
        // shown.
        packageSizeCombo.addFocusListener(new UnitsComboFocusListener());

        // serving size
        toolkit.createLabel(client, Messages
                .getString("BrandDetailsPage.bdGeneralServingSize"));
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 2;
        containerComposite.setLayout(gLayout);
        gd = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);
        gd.horizontalIndent = 20;
        containerComposite.setLayoutData(gd);

        textServingSize = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        textServingSize.setLayoutData(gd);
        textServingSize.setTextLimit(6);
        textServingSize.addModifyListener(this);

        servingSizeCombo = new Combo(containerComposite,
                SWT.DROP_DOWN | SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 10;
        servingSizeCombo.setLayoutData(gd);
        
        if (useAbbreviation) {
            servingSizeCombo.setItems(model.getAllUnitAbbreviations());
        } else {
            servingSizeCombo.setItems(model.getAllUnits());
        }
        servingSizeCombo.addModifyListener(this);
        servingSizeCombo.addFocusListener(new UnitsComboFocusListener());

        // serving per conatiner
        toolkit.createLabel(client, Messages
                .getString("BrandDetailsPage.bdGeneralServingsInContainer"));
        textservingsContainer = toolkit.createText(client,
                "", SWT.SINGLE);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 20;
        textservingsContainer.setLayoutData(gd);
        textservingsContainer
                .setTextLimit(6);
        textservingsContainer.addModifyListener(this);

        // divide package
        toolkit.createLabel(client, Messages
                .getString("BrandDetailsPage.bdGeneralDivide"));
        checkDividePackage = toolkit.createButton(client, "",
                SWT.CHECK);
        gd = new GridData();
        gd.horizontalIndent = 20;
        checkDividePackage.setLayoutData(gd);
    	// A check box raises selection events rather than modify events, so it needs its own
    	// listener to mark the page dirty and notify masterBlock.
    	checkDividePackage.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				dirty=true;
    			masterBlock.fireDirtyStateChanged();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
    		
    	});

        // upc
        toolkit.createLabel(client, Messages.getString("BrandDetailsPage.upc"));
        textUpc = toolkit.createText(client, "", SWT.SINGLE);
        gd = new GridData();
        gd.widthHint = 120;
        gd.heightHint = 18;
        gd.horizontalIndent = 20;
        textUpc.setLayoutData(gd);
        textUpc.setTextLimit(12);
        textUpc.addModifyListener(this);
    }

    /**
     * Builds the nutrition section, which starts collapsed because EXPANDED is not among its style
     * bits. It holds fourteen amount fields, each in its own small composite with a label; all but
     * the two calorie fields also get a unit label in a third column. The horizontal indents line
     * the text boxes up by hand, and every field is limited to 15 characters and reports edits
     * through modifyText.
     */
    private void createBrandNutritionSection(IManagedForm mform, Composite parent)
    {

        Section section = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.TWISTIE);
        section.marginWidth = 10;
        section.setText(Messages.getString("BrandDetailsPage.bdNutTitle"));

        TableWrapData td = new TableWrapData(128, 16);
        td.grabHorizontal = true;
        section.setLayoutData(td);

        Composite client = toolkit.createComposite(section);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        layout.marginBottom = 10;
        client.setLayout(layout);
        toolkit.paintBordersFor(section);
        section.setClient(client);

        Control sep = toolkit.createCompositeSeparator(section);
        GridData gd = new GridData(SWT.FILL, GridData.CENTER, true, false,
                2, 1);
        gd.heightHint = 2;
        sep.setLayoutData(gd);

        // The heading label spans both columns, so the nutrient composites below it start on a
        // fresh row and pair up two per row.
        Label amountPerServing = toolkit.createLabel(client,
                Messages.getString("BrandDetailsPage.bdNutAmountPerserving"));
        gd = new GridData();
        gd.horizontalSpan = 2;
        amountPerServing.setLayoutData(gd);

        // calories per serving
        Composite containerComposite = toolkit.createComposite(client);
        GridLayout gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 2;
        gd = new GridData();
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);
        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutCalories"));
        textCalories = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 60;
        textCalories.setLayoutData(gd);
        textCalories.setTextLimit(15);
        textCalories.addModifyListener(this);

        // from fat
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 2;
        gd = new GridData();
        containerComposite.setLayout(gLayout);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutFromFat"));
        gd = new GridData();
        gd.horizontalIndent = 20;
        textFromFat = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 47;
        textFromFat.setLayoutData(gd);
        textFromFat.setTextLimit(15);
        textFromFat.addModifyListener(this);

        // total fat
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        // Three columns leave room for the gram or milligram label after the text box; the calorie
        // composites above use two because they have no unit label.
        gLayout.numColumns = 3;
        containerComposite.setLayout(gLayout);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutFat"));
        gd = new GridData();
        gd.horizontalIndent = 20;
        textTotalFat = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textTotalFat
                .setTextLimit(15);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 55;
        textTotalFat.setLayoutData(gd);
        textTotalFat.addModifyListener(this);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutGram"));

        // saturated fat
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        containerComposite.setLayout(gLayout);

        Label labelSaturatedFat = toolkit
                .createLabel(containerComposite, Messages
                        .getString("BrandDetailsPage.bdNutSaturatedFat"));
        gd = new GridData();
        gd.horizontalIndent = 0;
        labelSaturatedFat.setLayoutData(gd);

        textSaturatedFat = toolkit.createText(containerComposite,
                "", SWT.SINGLE);
        textSaturatedFat
                .setTextLimit(15);
        textSaturatedFat.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 23;
        textSaturatedFat.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutGram"));

        // cholestrol
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        containerComposite.setLayout(gLayout);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutCholestrol"));
        textCholestrol = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textCholestrol
                .setTextLimit(15);
        textCholestrol.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 45;
        textCholestrol.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutMilliGram"));

        // sodium
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        containerComposite.setLayout(gLayout);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutSodium"));
        textSodium = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textSodium
                .setTextLimit(15);
        textSodium.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 56;
        textSodium.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutMilliGram"));

        // carbohydrate
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        gd = new GridData();
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutCarbohydrate"));
        textCarbohydrate = toolkit.createText(containerComposite,
                "", SWT.SINGLE);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        textCarbohydrate.setLayoutData(gd);
        textCarbohydrate
                .setTextLimit(15);
        textCarbohydrate.addModifyListener(this);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutGram"));

        // fiber
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        gd = new GridData();
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);

        Label labelFiber = toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutFiber"));
        gd = new GridData();
        labelFiber.setLayoutData(gd);
        textFiber = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textFiber.setTextLimit(15);
        textFiber.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 66;
        textFiber.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutGram"));

        // sugars
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        gd = new GridData();
        gd.horizontalIndent = 2;
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);

        Label labelSugar = toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutSugar"));
        gd = new GridData();
        labelSugar.setLayoutData(gd);
        textSugar = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textSugar.setTextLimit(15);
        textSugar.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 65;
        textSugar.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutGram"));

        // protien
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        gd = new GridData();
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutProtien"));
        textProtien = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textProtien.setTextLimit(15);
        textProtien.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 55;
        textProtien.setLayoutData(gd);
        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutGram"));

        // vitamin A
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        gd = new GridData();
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutVitaminA"));
        textVitaminA = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textVitaminA
                .setTextLimit(15);
        textVitaminA.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 57;
        textVitaminA.setLayoutData(gd);
        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutpercent"));

        // vitamin C
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        gd = new GridData();
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);

        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutVitaminC"));
        textVitaminC = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textVitaminC
                .setTextLimit(15);
        textVitaminC.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 45;
        textVitaminC.setLayoutData(gd);
        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutpercent"));

        // calcium
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        gd = new GridData(SWT.END);
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);

        Label labelCalcium = toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutCalcium"));
        gd = new GridData();
        labelCalcium.setLayoutData(gd);
        textCalcium = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textCalcium.setTextLimit(15);
        textCalcium.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 65;
        textCalcium.setLayoutData(gd);
        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutpercent"));

        // iron
        containerComposite = toolkit.createComposite(client);
        gLayout = new GridLayout();
        gLayout.marginHeight = 0;
        gLayout.marginWidth = 0;
        gLayout.numColumns = 3;
        gd = new GridData(SWT.END);
        containerComposite.setLayout(gLayout);
        containerComposite.setLayoutData(gd);

        Label labelIron = toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutIron"));
        gd = new GridData();
        labelIron.setLayoutData(gd);
        textIron = toolkit.createText(containerComposite, "",
                SWT.SINGLE);
        textIron.setTextLimit(15);
        textIron.addModifyListener(this);
        gd = new GridData();
        gd.widthHint = 32;
        gd.heightHint = 18;
        gd.horizontalIndent = 70;
        textIron.setLayoutData(gd);
        toolkit.createLabel(containerComposite, Messages
                .getString("BrandDetailsPage.bdNutpercent"));
    }

    /**
     * Builds the equivalents area. A composite with a FillLayout becomes the section's client and
     * holds a ScrolledComposite, whose content equivalentParent stacks one bordered row per
     * volume/weight pair in a single column. The first empty row is created before setContent, and
     * a resize listener keeps the scroll range in step with the rows.
     */
    private void createEquivalentsSection(IManagedForm mform, Composite parent)
    {

        Section section = toolkit.createSection(parent,
                Section.TITLE_BAR | Section.EXPANDED | Section.TREE_NODE
                        | Section.TWISTIE);
        section.marginWidth = 10;
        section.setText(Messages.getString("BrandDetailsPage.bdEqTitle"));

        TableWrapData td = new TableWrapData(128, 16);
        td.grabHorizontal = true;
        section.setLayoutData(td);
        Composite temp = toolkit.createComposite(section);

        GridData gd = new GridData();
        temp.setLayoutData(gd);
        temp.setLayout(new FillLayout());

        Control sep = toolkit.createCompositeSeparator(section);
        gd = new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1);
        gd.heightHint = 2;
        sep.setLayoutData(gd);

        // Both scrollbars are requested, but they only appear once the rows outgrow the minimum
        // size that refreshEQScrBar sets.
        scrolledClient = new ScrolledComposite(temp, SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.BORDER);
        scrolledClient.getVerticalBar().setIncrement(
                SCROLLBAR_INCREMENT);
        equivalentParent = new Composite(scrolledClient, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        equivalentParent.setLayout(layout);

        toolkit.paintBordersFor(section);
        section.setClient(temp);
        createEquivalentControls(toolkit, scrolledClient,
                equivalentParent, null, true);

        scrolledClient.setContent(equivalentParent);
        equivalentParent.setBackground(section.getBackground());
        scrolledClient.setBackground(section.getBackground());
        // With both expand flags on, the content stretches to fill the visible area and scrolling
        // starts only below the minimum size taken from the rows.
        scrolledClient.setExpandHorizontal(true);
        scrolledClient.setExpandVertical(true);
        scrolledClient.addControlListener(new ControlAdapter()
        {
            public void controlResized(ControlEvent e)
            {
                refreshEQScrBar();
            }

        });

    }

    /**
     * Appends one row to equivalentParent: a bordered two-column composite whose first child
     * holds, in this order, the volume label, volume text, volume unit combo, weight label, weight
     * text and weight unit combo, with the add and delete buttons stacked beside it.
     * setEquivalents reads rows by these child positions, so reordering or inserting widgets here
     * breaks saving. The new row becomes the target of the equivalent fields, and a non-null obj
     * is copied into it.
     */
    private void createEquivalentControls(FormToolkit toolkit,
            ScrolledComposite scrolledClient, Composite client, VolumeWeightConversion obj,
            boolean enable)
    {

        Composite container = toolkit.createComposite(equivalentParent,
                SWT.BORDER);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        layout.marginBottom = 5;

        container.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);

        Composite volumeWeightContainer = toolkit.createComposite(container);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 3;
        layout.marginTop = 2;
        layout.marginRight = 2;
        layout.marginLeft = 2;
        layout.marginBottom = 2;
        volumeWeightContainer.setLayout(layout);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // The quantity block spans two grid rows, so the add and delete buttons stack in the
        // second column beside it.
        gd.verticalSpan = 2;
        volumeWeightContainer.setLayoutData(gd);

        Label label = toolkit.createLabel(volumeWeightContainer,
                "Volume:");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        label.setLayoutData(gd);

        textVolumeEquivalentQuantity = toolkit.createText(
                volumeWeightContainer, "", SWT.SINGLE);
        gd = new GridData();
        gd.widthHint = 30;
        textVolumeEquivalentQuantity.setLayoutData(gd);
        textVolumeEquivalentQuantity
                .setTextLimit(15);
        // enable governs all six inputs and both buttons of the row. Every call in this class
        // passes true.
        textVolumeEquivalentQuantity.setEnabled(enable);
        // Quantity edits in equivalents rows notify the managed form directly rather than
        // masterBlock, unlike the fields that use modifyText.
        textVolumeEquivalentQuantity.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                dirty = true;
                mform.dirtyStateChanged();
            }

        });

        equivalentVolumeUnitCombo = new Combo(volumeWeightContainer,
                SWT.DROP_DOWN | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
        equivalentVolumeUnitCombo.setLayoutData(gd);
        if (useAbbreviation) {
            equivalentVolumeUnitCombo.setItems(model.getAllVolumeUnitAbbreviations());
        } else {
            equivalentVolumeUnitCombo.setItems(model.getAllVolumeUnits());
        }
        equivalentVolumeUnitCombo.setEnabled(enable);
        // A new row starts with the unit combo at SELECT, and setEquivalents saves an untouched
        // combo as a null unit.
        equivalentVolumeUnitCombo.setText(SELECT);
        equivalentVolumeUnitCombo
                .addFocusListener(new VolumeUnitsComboFocusListener());

        // A read-only combo reports user picks as selection events, so this listener marks the
        // page dirty when a volume unit is chosen.
        equivalentVolumeUnitCombo.addSelectionListener(new SelectionListener()
        {

            public void widgetSelected(SelectionEvent e)
            {
                dirty = true;
                mform.dirtyStateChanged();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });

        label = toolkit.createLabel(volumeWeightContainer, "Weight:");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        label.setLayoutData(gd);
        textWeightEquivalentQuantity = toolkit.createText(
                volumeWeightContainer, "", SWT.SINGLE);
        textWeightEquivalentQuantity
                .setTextLimit(15);
        gd = new GridData();
        gd.widthHint = 30;
        textWeightEquivalentQuantity.setLayoutData(gd);
        textWeightEquivalentQuantity.setEnabled(enable);
        textWeightEquivalentQuantity.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                dirty = true;
                mform.dirtyStateChanged();
            }
        });

        equivalentWeightUnitCombo = new Combo(volumeWeightContainer,
                SWT.DROP_DOWN | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
        equivalentWeightUnitCombo.setLayoutData(gd);
        if (useAbbreviation) {
            equivalentWeightUnitCombo.setItems(model.getAllWeightUnitAbbreviations());
        } else {
            equivalentWeightUnitCombo.setItems(model.getAllWeightUnits());
        }
        
        equivalentWeightUnitCombo.setEnabled(enable);
        equivalentWeightUnitCombo.setText(SELECT);
        equivalentWeightUnitCombo
                .addFocusListener(new WeightUnitsComboFocusListener());
        equivalentWeightUnitCombo.addSelectionListener(new SelectionListener()
        {

            public void widgetSelected(SelectionEvent e)
            {
                dirty = true;
                mform.dirtyStateChanged();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });

        btnEquivAdd = toolkit.createButton(container, "", SWT.NONE);
        btnEquivAdd.setImage(PluginActivator.getDefault().getImage("equivAdd"));
        gd = new GridData();
        gd.widthHint = 30;
        gd.heightHint = 20;
        btnEquivAdd.setLayoutData(gd);
        // The data tag tells the shared ImageButtonSelectionListenerAdp which action the button
        // performs. Its text is compared ignoring case.
        btnEquivAdd.setData("Add");
        btnEquivAdd.addSelectionListener(new ImageButtonSelectionListenerAdp(
                client, toolkit, scrolledClient));
        btnEquivAdd.setEnabled(enable);

        btnEquivDelete = toolkit.createButton(container, "",
                SWT.PUSH);
        btnEquivDelete.setImage(PluginActivator.getDefault().getImage("cancel"));
        gd = new GridData();
        gd.heightHint = 20;
        gd.widthHint = 30;
        btnEquivDelete.setLayoutData(gd);
        btnEquivDelete.setData("Delete");
        btnEquivDelete.setEnabled(enable);
        btnEquivDelete.addSelectionListener(new ImageButtonSelectionListenerAdp(
                client, toolkit, scrolledClient));
        // Copies a stored conversion into the new row. A null quantity string leaves that side
        // blank with the combo at SELECT, and a null unit also shows SELECT. The unit text follows
        // the same abbreviation setting as the combo's item list.
        if (obj != null)
        {
            Amount volume = obj.getVolume();
            if (volume.getQuantityString() != null)
            {
                textVolumeEquivalentQuantity.setText(volume.getQuantityString());
                if (useAbbreviation) {
                    if (volume.getUnit() == null)
                    {
                        equivalentVolumeUnitCombo.setText(SELECT);
                    }
                    else
                    {
                        equivalentVolumeUnitCombo.setText(volume.getUnit().getAbbreviation());
                    }
                } else {
                    if (volume.getUnit() == null) {
                        equivalentVolumeUnitCombo.setText(SELECT);
                    } else {
                        equivalentVolumeUnitCombo.setText(volume.getUnit().getName());
                    }
                }
            }
            Amount weight = obj.getWeight();
            if (weight.getQuantityString() != null)
            {
                textWeightEquivalentQuantity.setText(weight.getQuantityString());
                if (useAbbreviation) {
                    if (weight.getUnit() == null)
                    {
                        equivalentWeightUnitCombo.setText(SELECT);
                    }
                    else
                    {
                        equivalentWeightUnitCombo.setText(weight.getUnit().getAbbreviation());
                    }
                } else {
                    if (weight.getUnit() == null) {
                        equivalentWeightUnitCombo.setText(SELECT);
                    } else {
                        equivalentWeightUnitCombo.setText(weight.getUnit().getName());
                    }
                }
            }

        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing a message and
     * returning false. Only the name is required, and empty fields pass. Each nutrient field must
     * parse with commons-lang Fraction.getFraction, which accepts forms such as "2", "0.5", "3/4"
     * or "1 1/2". Input like "1,5" or "abc" makes it throw, and the catch logs the exception,
     * blanks the field and reports which value was wrong.
     */
    private boolean validate()
    {
        boolean valid = false;

        // validate name
        if (textName.getText().trim().equals(""))
        {
            MessageBoxHelper.getInstance().displayMessageBox(
                    "Error!",
                    "You must enter a name!",
                    image);
            return valid;
        }
        // Validate Price
        if (textPrice.getText().equals(""))
        {
            textPrice.setText("");
        }
        else
        {
            String price = textPrice.getText();
            // String.matches needs the whole text to match one alternative: up to seven digits
            // with no point, up to six digits with one decimal place, or up to five digits with
            // two decimal places. For example, "1234567" and "12345.67" pass, while "123456.78"
            // and "1.234" fail.
            String regex = "[0-9]{0,7}|[0-9]{0,6}\\.[0-9]{0,1}|[0-9]{0,5}\\.[0-9]{0,2}";
            if (!price.matches(regex))
            {
                MessageBoxHelper
                        .getInstance()
                        .displayMessageBox(
                                "Error!",
                                "Price should within the range of \"#######\" or \"######.##\"",
                                image);
                return valid;
            }
        }
        // Validate Package and Serving size
        if (textPackageSize.getText().equals(""))
        {
            textPackageSize.setText("");
        }
        if (textServingSize.getText().equals("")
                || textServingSize.getText() == null)
        {
            textServingSize.setText("");
        }
        // validate Servings per Container
        if (textservingsContainer.getText().equals("")
                || textservingsContainer.getText() == null)
        {
            textservingsContainer.setText("");
        }
        else
        {
            Fraction f = StringUtil.getFraction(textservingsContainer
                    .getText().trim());
            if (f == Fraction.ZERO)
            {
                textservingsContainer.setText("");
            }
        }

        // validate Calories Per Serving
        if (textCalories.getText().equals("")
                || textCalories.getText() == null)
        {
            textCalories.setText("");
        }
        else
        {
            try
            {
                // Only the parse outcome matters. The Fraction is discarded, and doSave later
                // stores the text exactly as typed.
                Fraction.getFraction(textCalories.getText());
            }
            catch (Exception e)
            {
                // The status carries the plugin id as its source and the caught exception, so the
                // full stack trace reaches the plugin log.
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textCalories.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Calories should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // TotalCarbohydrate
        if (textCarbohydrate.getText().equals("")
                || textCarbohydrate.getText() == null)
        {
            textCarbohydrate.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textCarbohydrate.getText());
            }
            catch (Exception e)
            {

                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textCarbohydrate.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Total Carbohydrate should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Calories from fat
        if (textFromFat.getText().equals("")
                || textFromFat.getText() == null)
        {
            textFromFat.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textFromFat.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textFromFat.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "From Fat should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Fiber
        if (textFiber.getText().equals("") || textFiber.getText() == null)
        {
            textFiber.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textFiber.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textFiber.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Fiber should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Total Fat
        if (textTotalFat.getText().equals("")
                || textTotalFat.getText() == null)
        {
            textTotalFat.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textTotalFat.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textTotalFat.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Total Fat should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Sugars
        if (textSugar.getText().equals("") || textSugar.getText() == null)
        {
            textSugar.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textSugar.getText());
            }
            catch (Exception e)
            {

                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textSugar.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Sugars should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Saturated fat
        if (textSaturatedFat.getText().equals("")
                || textSaturatedFat.getText() == null)
        {
            textSaturatedFat.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textSaturatedFat.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textSaturatedFat.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Saturated Fat should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Protien
        if (textProtien.getText().equals("")
                || textProtien.getText() == null)
        {
            textProtien.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textProtien.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textProtien.setText("0");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Protien should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Cholestrol
        if (textCholestrol.getText().equals("")
                || textCholestrol.getText() == null)
        {
            textCholestrol.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textCholestrol.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textCholestrol.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Cholestrol should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Vitamin A
        if (textVitaminA.getText().equals("")
                || textVitaminA.getText() == null)
        {
            textVitaminA.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textVitaminA.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textVitaminA.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "VitaminA should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Sodium
        if (textSodium.getText().equals("")
                || textSodium.getText() == null)
        {
            textSodium.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textSodium.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textSodium.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Sodium should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Vitamin C
        if (textVitaminC.getText().equals("")
                || textVitaminC.getText() == null)
        {
            textVitaminC.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textVitaminC.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textVitaminC.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "VitaminC should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Calcium
        if (textCalcium.getText().equals("")
                || textCalcium.getText() == null)
        {
            textCalcium.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textCalcium.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textCalcium.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Calcium should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Iron
        if (textIron.getText().equals("") || textIron.getText() == null)
        {
            textIron.setText("");
        }
        else
        {
            try
            {
                Fraction.getFraction(textIron.getText());
            }
            catch (Exception e)
            {
                IStatus status = new Status(IStatus.ERROR,
                        "com.taldelin.dralevia.ui", e.getMessage(), e);
                logger.log(status);
                textIron.setText("");
                MessageBoxHelper.getInstance().displayMessageBox(
                        "Error!",
                        "Iron should be either a decimal or fractional value",
                        image);
                return valid;
            }
        }
        // Reached only when every check above has passed.
        valid = true;
        return valid;
    }

    /**
     * Copies input into the widgets, or clears the form when input has no id. Because each setText
     * fires modifyText, the method ends by resetting dirty and notifying masterBlock. It also sets
     * updateFlag, so the next doSave updates this brand.
     */
    private void update()
    {
        if (input.getId() == null)
        {
            clearData("");
        }
        else
        {
            // Updating Brand name
            textName.setText(input.getName());
            // Updating Food group
            foodGroupCombo.setText(input.getGroup() != null ? input.getGroup()
                    .getName() : SELECT);
            // Updating Brand price
            Money money = input.getPrice();
            if (money != null)
            {
                // toPlainString keeps the field free of exponent notation: a stored value of 1E+3
                // is shown as "1000", which the price regex in validate accepts.
                BigDecimal value = money.getBigDecimalValue();
                textPrice
                        .setText(value != null ? value.toPlainString() : "");
            }
            // Attaching a blank Amount when the brand has none lets the update branch of doSave
            // write the quantity and unit through getPackageSize without a null check. The serving
            // size below gets the same treatment.
            Amount packageSize = input.getPackageSize();
            if (packageSize == null)
            {
                packageSize = new Amount();
                input.setPackageSize(packageSize);
            }
            /* Check for package size */
            textPackageSize.setText(packageSize.getQuantityString() != null ? packageSize
                    .getQuantityString()
                    : "");
            if (useAbbreviation) {
                packageSizeCombo
                .setText(packageSize.getUnit() != null ? packageSize
                        .getUnit().getAbbreviation() : SELECT);
            } else {
                packageSizeCombo
                .setText(packageSize.getUnit() != null ? packageSize
                        .getUnit().getName() : SELECT);
            }
            Amount servingSize = input.getServingSize();
            if (servingSize == null)
            {
                servingSize = new Amount();
                input.setServingSize(servingSize);
            }
            /* Check for serving size */
            textServingSize.setText(servingSize.getQuantityString() != null ? servingSize
                    .getQuantityString()
                    : "");
            if (useAbbreviation) {
                servingSizeCombo
                    .setText(servingSize.getUnit() != null ? servingSize
                        .getUnit().getAbbreviation() : SELECT);
            } else {
                servingSizeCombo
                .setText(servingSize.getUnit() != null ? servingSize
                        .getUnit().getName() : SELECT);
            }
            String servingsPerContainer = input
                    .getServingsPerContinerString().trim();
            if (servingsPerContainer.equalsIgnoreCase("0")) {
                textservingsContainer.setText(String.valueOf(Fraction
                        .getFraction(servingsPerContainer).intValue()));
            } else {
                textservingsContainer
                        .setText(servingsPerContainer);
            }
            checkDividePackage.setSelection(input.getDivide());
            textUpc.setText(input.getUpc() != null ? input.getUpc() : "");
            // Nutrients the brand lacks must show blank, so all fourteen fields are cleared before
            // the loop fills the ones that are present.
            clearNutrientData();
            Iterator<Nutrient> nutrients = input.getNutrients().iterator();
            while (nutrients.hasNext()) {
                Nutrient nutrient = nutrients.next();
                NutrientType nut = nutrient.getType();
                if (nut != null) {
                    // Whole numbers are shown without fraction or decimal form: "4/2" becomes "2",
                    // "2.0" becomes "2", and a zero shows as an empty field. "1/2" fails the
                    // intValue-equals-floatValue test and is shown as stored.
                    String quantityString = nutrient.getQuantityString().trim();
                    Fraction fraction = Fraction
                            .getFraction(quantityString);
                    if (fraction.intValue() == fraction.floatValue()) {
                        quantityString = String.valueOf(fraction.intValue());
                        if (quantityString.equalsIgnoreCase("0")) {
                            quantityString = "";
                        }
                    }
                    // The nutrient type id selects the field. doSave writes each field back under
                    // the same id through setSpecificNutrientType or createSpecificNutrientType,
                    // so the two mappings have to stay aligned.
                    switch (nut.getId().intValue()) {
                    case 1:
                        textCalories.setText(quantityString);
                        break;
                    case 2:
                        textFromFat.setText(quantityString);
                        break;
                    case 3:
                        textTotalFat.setText(quantityString);
                        break;
                    case 4:
                        textSaturatedFat.setText(quantityString);
                        break;
                    case 6:
                        textCholestrol.setText(quantityString);
                        break;
                    case 7:
                        textSodium.setText(quantityString);
                        break;
                    case 8:
                        textCarbohydrate.setText(quantityString);
                        break;
                    case 9:
                        textFiber.setText(quantityString);
                        break;
                    case 10:
                        textSugar.setText(quantityString);
                        break;
                    case 11:
                        textProtien.setText(quantityString);
                        break;
                    case 12:
                        textVitaminA.setText(quantityString);
                        break;
                    case 13:
                        textVitaminC.setText(quantityString);
                        break;
                    case 14:
                        textCalcium.setText(quantityString);
                        break;
                    case 15:
                        textIron.setText(quantityString);
                        break;
                    }
                }
            }
            // Rebuilds the rows as one per stored conversion. clearEquivalentControls leaves a
            // single empty row that the equivalent fields point to. Each pass writes conversion i
            // into the current row and, unless i is the last index, appends a row that becomes
            // current for the next pass. With three conversions, row 1 gets conversion 0, and row
            // 2 is created pre-filled from conversion 0 and then overwritten with conversion 1.
            if (input.getVolumeWeightConversions() != null)
            {
                // Copying to an array gives the loop an index, which it needs to spot the last
                // conversion.
                VolumeWeightConversion conversions[] = input.getVolumeWeightConversions()
                        .toArray(new VolumeWeightConversion[input.getVolumeWeightConversions().size()]);
                clearEquivalentControls();
                for (int i = 0; i < conversions.length; i++)
                {
                    Amount volume = conversions[i].getVolume();
                    if (volume.getQuantityString() != null)
                    {
                        textVolumeEquivalentQuantity.setText(volume
                                .getQuantityString());
                        if (useAbbreviation) {
                            if (volume.getUnit() != null && volume.getUnit().getAbbreviation() != null)
                            {
                                equivalentVolumeUnitCombo.setText(volume.getUnit().getAbbreviation());
                            }
                            else
                            {
                                equivalentVolumeUnitCombo.setText(SELECT);
                            }
                        } else {
                            if (volume.getUnit() != null && volume.getUnit().getName() != null)
                            {
                                equivalentVolumeUnitCombo.setText(volume.getUnit().getName());
                            }
                            else
                            {
                                equivalentVolumeUnitCombo.setText(SELECT);
                            }
                        }
                    }
                    Amount weight = conversions[i].getWeight();
                    if (weight.getQuantityString() != null)
                    {
                        textWeightEquivalentQuantity.setText(weight.getQuantityString());
                        if (useAbbreviation) {
                            if (weight.getUnit() != null && weight.getUnit().getAbbreviation() != null)
                            {
                                equivalentWeightUnitCombo.setText(weight.getUnit().getAbbreviation());
                            }
                            else
                            {
                                equivalentWeightUnitCombo.setText(SELECT);
                            }
                        } else {
                            if (weight.getUnit() != null && weight.getUnit().getName() != null)
                            {
                                equivalentWeightUnitCombo.setText(weight.getUnit().getName());
                            }
                            else
                            {
                                equivalentWeightUnitCombo.setText(SELECT);
                            }
                        }
                    }
                    
                    int a=conversions.length;
                    int b=a-1;
                    // every conversion but the last gets another row of controls
                    if(i<b){
                    	createEquivalentControls(toolkit, scrolledClient,
                            client, conversions[i], true);
                    // Lays out the new row and its ancestors right away, so the row is sized and
                    // placed before the next pass fills it.
                    client.layout();
                    equivalentParent.layout();
                    client.layout();
                    client.getParent().layout();
                    scrolledClient.layout();
                    }
                }// End for
            }
            // A brand loaded here is never tied to the food passed to addBrandDetails. That link
            // applies only to a fresh insert.
            relatedFoodId = -1;
            relateToFood = false;
            updateFlag = true;
            dirty = false;
            masterBlock.fireDirtyStateChanged();
        }

    }

    /**
     * Reacts to the master table's selection. With updateFlag set, it ignores a reselection of the
     * brand shown or of a second unsaved brand, and an unsaved selection just replaces input and
     * clears the form. Otherwise pending edits prompt a save: a failed save keeps the old brand in
     * the form, and answering No discards the edits. The chosen brand is then reloaded from
     * BrandService by id.
     */
    public void selectionChanged(IFormPart part, ISelection selection)
    {
        IStructuredSelection ssel = (IStructuredSelection) selection;
        if (ssel.size() == 1)
        {
            if (input != null)
            {
                Brand newInput = (Brand) ssel.getFirstElement();
                // These shortcuts apply only while a stored brand is shown. A blank new-brand form
                // falls through, so it can still be replaced or prompt a save.
                if (updateFlag)
                {
                    if (newInput.getId() == null && input.getId() == null)
                    {
                        return;
                    }
                    if (newInput != null && newInput.getId() == null)
                    {
                        input = newInput;
                        clearData("");
                        return;
                    }
                    if (newInput.getId() != null && input.getId() != null
                            && newInput.getId().longValue() == input.getId().longValue())
                    {
                        return;
                    }
                }
                if (isDirty())
                {
                    int value = MessageBoxHelper.getInstance()
                            .displayMessageBox(
                                    "Save Brand?",
                                    "Would you like to save this brand?",
                                    SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    if (value == SWT.YES)
                    {
                        doSave();
                        // doSave leaves dirty true on every early return, so this detects a failed
                        // save and keeps the unsaved edits in the form.
                        if (isDirty())
                        {
                            return;
                        }
                    }
                    else
                    {
                        // Declining discards the edits: the flag is cleared, and the newly
                        // selected brand will overwrite the widgets.
                        dirty = false;
                        masterBlock.fireDirtyStateChanged();
                    }
                }
            }
            Brand oldInput = (Brand) ssel.getFirstElement();
            // The selected brand is already in the form, which happens when updateFlag was false.
            // The brand is reloaded and redrawn without touching the table selection.
            if (input != null && input.getId() != null && oldInput.getId() != null && input.getId().longValue() == oldInput.getId().longValue())
            {
                input = model.getBrand(input.getId());
                update();
                return;
            }
            input = oldInput;
            if (input.getId() != null){
            	// Reloading by id means the form shows the stored state instead of the object held
            	// by the table. The table is then told to select that id again.
            	input = model.getBrand(input.getId());
            	masterBlock.setTableViewerSelection(input.getId());
            }
        }
        else
        {
            input = null;
        }
        update();
    }

    /**
     * The form's commit writes nothing. Values reach the brand only through doSave.
     */
    public void commit(boolean onSave)
    {
    }

    public void setFocus()
    {
        textName.setFocus();
    }

    public void dispose()
    {
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Always reports that the page is current, so the form never refreshes it by itself. refresh
     * and selectionChanged are the only paths back into update.
     */
    public boolean isStale()
    {
        return false;
    }

    /**
     * Copies the current input into the widgets again, which also discards unsaved edits and
     * clears dirty.
     */
    public void refresh()
    {
        update();
    }

    /**
     * Returning false tells the managed form that this page does not take the form input. The page
     * gets its brand through selection instead.
     */
    public boolean setFormInput(Object input)
    {
        return false;
    }

    /**
     * Prepares the form for a new brand, optionally prefilled with brandName and linked to foodId
     * on insert. Pending edits prompt a save, and a failed save aborts. Answering No goes on, and
     * clearData discards the edits. clearData resets the food link and updateFlag, so the link
     * values are assigned after it; swapping the order would lose the link.
     */
    public void addBrandDetails(String brandName,boolean relateToFood,long foodId)
    {
        if (isDirty())
        {
            int value = MessageBoxHelper.getInstance().displayMessageBox("Save Brand?",
                    "Would you like to save this brand?",
                    SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            if (value == SWT.YES)
            {
                doSave();
                if (isDirty())
                {
                    return;
                }
            }
        }
        clearData(brandName);
        updateFlag = false;
        textName.forceFocus();
        this.relatedFoodId = foodId;
        this.relateToFood = relateToFood;
    }

    /**
     * Empties every widget, rebuilds a single blank equivalents row, and resets dirty, updateFlag
     * and the food link. input is left as it was. The setters fire modifyText, which is why dirty
     * is cleared only after all of them.
     */
    private void clearData(String brandName)
    {
        textName.setText(brandName);
        foodGroupCombo.setText(SELECT);
        textPrice.setText("");
        textPackageSize.setText("");
        packageSizeCombo.setText(SELECT);
        textServingSize.setText("");
        servingSizeCombo.setText(SELECT);
        textservingsContainer.setText("");
        checkDividePackage.setSelection(false);
        textUpc.setText("");
        clearNutrientData();
        clearEquivalentControls();
        dirty = false;
        masterBlock.fireDirtyStateChanged();
        updateFlag = false;
        relatedFoodId = -1;
        relateToFood = false;
    }

    /**
     * Disposes every row under equivalentParent and adds one fresh blank row, so the equivalent
     * fields always point at a live row after a clear. The relayout gives the new row its place at
     * once.
     */
    private void clearEquivalentControls()
    {
        Control[] controls = equivalentParent.getChildren();
        for (Control control : controls)
        {
            if (control instanceof Composite)
            {
                ((Composite) control).dispose();
            }
        }
        createEquivalentControls(toolkit, scrolledClient,
                client, null, true);
        equivalentParent.layout();
        client.layout();
        client.getParent().layout();
        scrolledClient.layout();
    }

    /**
     * Blanks all fourteen nutrient fields. Each setText marks the page dirty, and both callers,
     * clearData and update, reset the flag afterwards.
     */
    private void clearNutrientData()
    {
        textCalories.setText("");
        textCarbohydrate.setText("");
        textFromFat.setText("");
        textFiber.setText("");
        textTotalFat.setText("");
        textSugar.setText("");
        textSaturatedFat.setText("");
        textProtien.setText("");
        textCholestrol.setText("");
        textVitaminA.setText("");
        textSodium.setText("");
        textVitaminC.setText("");
        textCalcium.setText("");
        textIron.setText("");
    }

    /**
     * Deletes the loaded brand after confirmation and ignores a brand without an id. The table
     * selection index is read before the row is removed and then given to EditorHelper to choose
     * the next selection. setInputObject loads whatever ends up selected, and lastRefreshed is
     * stamped with the current time.
     */
    public void deleteBrandDetails(Object selectedElement)
    {
        if (input.getId() == null)
        {
            return;
        }
        int value = MessageBoxHelper.getInstance().displayMessageBox(
                "Delete this Brand?",
                Messages.getString("BrandDetailsPage.delete.msg") + input.getName()
                        + "?", SWT.YES | SWT.NO | SWT.ICON_QUESTION);
        // Only an explicit No cancels. Any other answer from the dialog goes on to the delete.
        if (value == SWT.NO)
        {
            return;
        }
        int index = tableViewer.getTable().getSelectionIndex();
        model.deleteBrandInDb(input);
        tableViewer.remove(selectedElement);
        dirty = false;
        masterBlock.fireDirtyStateChanged();
        EditorHelper.getInstance().setTableViewerSelection(index, tableViewer);
        setInputObject();
        BrandsSimpleFormEditor.lastRefreshed = System.currentTimeMillis();
    }

    /**
     * Reloads the stored brand into the widgets, which discards unsaved edits, then focuses the
     * name field. A brand without an id is ignored.
     */
    public void editBrandDetails()
    {
        if (input.getId() == null)
        {
            return;
        }
        update();
        updateFlag = true;
        textName.forceFocus();
    }

    /**
     * Validates, then checks name uniqueness through getAllBrandByName; in update mode only when
     * the trimmed name differs, ignoring case, from the stored name, so renaming "Oats" to "OATS"
     * skips the lookup. With updateFlag set it writes every widget into input and calls
     * updateBrandToDb; otherwise it builds a Brand, inserts it and loads it back as input. Every
     * early return leaves dirty true, which callers test.
     */
    public void doSave()
    {
        if (validate())
        {
            String selectedText = textName.getText();
            if (updateFlag)
            {
                if (!input.getName().equalsIgnoreCase(selectedText.trim()))
                {
                    Set<Brand> brands = model.getAllBrandByName(selectedText.trim());
                    if (brands.size() > 0)
                    {
                        MessageBoxHelper
                                .getInstance()
                                .displayMessageBox(
                                        "Wait!",
                                        "A Brand with that name already exists.\n Try with different name.",
                                        image);
                        return;
                    }
                }
            }
            else
            {
                Set<Brand> brands = model.getAllBrandByName(selectedText.trim());
                if (brands.size() > 0)
                {
                    MessageBoxHelper
                            .getInstance()
                            .displayMessageBox(
                                    "Wait!",
                                    "A Brand with that name already exists.\n Try with different name.",
                                    image);
                    return;
                }
            }
            if (updateFlag)
            {

                // The whole conversion list is replaced with the rows currently on screen. Rows
                // with both quantities blank are dropped by setEquivalents.
                input.setVolumeWeightConversions(setEquivalents());
                input.setName(textName.getText());

                // food group
                if (foodGroupCombo.getText().equals(SELECT))
                {
                    input.setGroup(null);
                }
                else
                {
                    // The combo holds food group names, so the group object is found again by its
                    // name.
                    input.setGroup(model.getFoodGroupByName(foodGroupCombo
                            .getText()));
                }
                // Brand price
                if (!textPrice.getText().equals(""))
                {
                    Money price = input.getPrice();
                    if (price == null)
                    {
                        price = new Money();
                        input.setPrice(price);
                    }
                    // Writes into the brand's Money object, created above when missing; an empty
                    // price field leaves the stored price as it was.
                    price.setValue(new BigDecimal(textPrice.getText()));
                }
                // package size
                if (textPackageSize.getText() != null)
                {
                    input.getPackageSize().setQuantityString(
                            textPackageSize.getText());
                    // An empty combo text leaves the stored unit as it was, while SELECT clears it
                    // to null. The serving size below follows the same rule.
                    if (!packageSizeCombo.getText().trim().isEmpty())
                    {
                        if (useAbbreviation) {
                            if (packageSizeCombo.getText().equals(SELECT))
                            {
                                input.getPackageSize().setUnit(null);
                            }
                            else
                            {
                                input.getPackageSize().setUnit(
                                        model.getUnitByAbbreviation(packageSizeCombo
                                        .getText()));
                            }
                        } else {
                            if (packageSizeCombo.getText().equals(SELECT))
                            {
                                input.getPackageSize().setUnit(null);
                            }
                            else
                            {
                                input.getPackageSize().setUnit(
                                        model.getUnitByName(packageSizeCombo
                                        .getText()));
                            }
                        }
                    }
                }
                // serving size
                if (textServingSize.getText() != null)
                {
                    input.getServingSize().setQuantityString(
                            textServingSize.getText());
                    if (!servingSizeCombo.getText().trim().isEmpty())
                    {
                        if (useAbbreviation) {
                            if (servingSizeCombo.getText().equals(SELECT))
                            {
                                input.getServingSize().setUnit(null);
                            }
                            else
                            {
                                input.getServingSize().setUnit(
                                        model.getUnitByAbbreviation(servingSizeCombo
                                        .getText()));
                            }
                        } else {
                            if (servingSizeCombo.getText().equals(SELECT))
                            {
                                input.getServingSize().setUnit(null);
                            }
                            else
                            {
                                input.getServingSize().setUnit(
                                        model.getUnitByName(servingSizeCombo
                                        .getText()));
                            }
                        }
                    }
                }

                // serving per containet
                if (textservingsContainer.getText() != null)
                {
                    // The servings-per-container text is stored as typed. validate only checked
                    // that it was present.
                    input.setServingsPerContinerString(textservingsContainer
                            .getText());
                }
                // Divide package
                input.setDivide(checkDividePackage.getSelection());
                // Upc
                input.setUpc(textUpc.getText());

                // Nutrient Types
                if (textCalories.getText() != null)
                {
                    setSpecificNutrientType(1, textCalories.getText());
                }
                if (textCarbohydrate.getText() != null)
                {
                    setSpecificNutrientType(8, textCarbohydrate.getText());
                }
                if (textFromFat.getText() != null)
                {
                    setSpecificNutrientType(2, textFromFat.getText());
                }
                if (textFiber.getText() != null)
                {
                    setSpecificNutrientType(9, textFiber.getText());
                }
                if (textTotalFat.getText() != null)
                {
                    setSpecificNutrientType(3, textTotalFat.getText());
                }
                if (textSugar.getText() != null)
                {
                    setSpecificNutrientType(10, textSugar.getText());
                }
                if (textSaturatedFat.getText() != null)
                {
                    setSpecificNutrientType(4, textSaturatedFat.getText());
                }
                if (textProtien.getText() != null)
                {
                    setSpecificNutrientType(11, textProtien.getText());
                }
                if (textCholestrol.getText() != null)
                {
                    setSpecificNutrientType(6, textCholestrol.getText());
                }
                if (textVitaminA.getText() != null)
                {
                    setSpecificNutrientType(12, textVitaminA.getText());
                }
                if (textSodium.getText() != null)
                {
                    setSpecificNutrientType(7, textSodium.getText());
                }
                if (textVitaminC.getText() != null)
                {
                    setSpecificNutrientType(13, textVitaminC.getText());
                }
                if (textCalcium.getText() != null)
                {
                    setSpecificNutrientType(14, textCalcium.getText());
                }
                if (textIron.getText() != null)
                {
                    setSpecificNutrientType(15, textIron.getText());
                }
                // Updating the brand
                Brand tempBrand=input;
                
                model.updateBrandToDb(input);
                dirty = false;
                masterBlock.fireDirtyStateChanged();
                // A new input object makes the viewer fetch its rows again from its content
                // provider, so a renamed brand shows its new name.
                tableViewer.setInput(new Object());
                // reset the table viewer selection
                if (tempBrand.getId() != null){
                	masterBlock.setTableViewerSelection(tempBrand.getId());
                }
                // Redraws the form from the same input instance and clears the dirty flag that the
                // table reselection may have disturbed.
                update();
            }
            else
            {
                // Insert path: a new Brand is assembled from the widgets, so no state of the
                // previous input carries over.
                Brand brand = new Brand();
                brand.setName(textName.getText());
                if(model.getAllBrandByName(brand.getName()).size()!=0){
                    MessageBoxHelper.getInstance().displayMessageBox("Wait!","A Brand with that name already exists.\n Try with different name.",image);
                    return;
                }
                brand.setVolumeWeightConversions(setEquivalents());

                // food group
                if (foodGroupCombo.getText().equals(SELECT))
                {
                    brand.setGroup(null);
                }
                else
                {
                    brand.setGroup(model.getFoodGroupByName(foodGroupCombo
                            .getText()));
                }
                // brand price
                if (!textPrice.getText().equals(""))
                {
                    Money price = new Money();
                    price.setValue(new BigDecimal(textPrice.getText()));
                    brand.setPrice(price);
                }
                // package size
                if (textPackageSize.getText() != "")
                {
                    Amount packageSize = new Amount();
                    packageSize.setQuantityString(textPackageSize.getText());
                    if (!packageSizeCombo.getText().isEmpty())
                    {
                        if (useAbbreviation) {
                            if (packageSizeCombo.getText().equals(SELECT))
                            {
                                packageSize.setUnit(null);
                            }
                            else
                            {
                                packageSize.setUnit(model.getUnitByAbbreviation(packageSizeCombo.getText()));
                            }
                        } else {
                            if (packageSizeCombo.getText().equals(SELECT))
                            {
                                packageSize.setUnit(null);
                            }
                            else
                            {
                                packageSize.setUnit(model.getUnitByName(packageSizeCombo.getText()));
                            }
                        }
                    }
                    brand.setPackageSize(packageSize);
                }
                // serving size
                if (textServingSize.getText() != "")
                {
                    Amount serivngSize = new Amount();
                    serivngSize.setQuantityString(textServingSize.getText());
                    if (!servingSizeCombo.getText().isEmpty())
                    {
                        if (useAbbreviation) {
                            if (servingSizeCombo.getText().equals(SELECT))
                            {
                                serivngSize.setUnit(null);
                            }
                            else
                            {
                                serivngSize.setUnit(model.getUnitByAbbreviation(servingSizeCombo.getText()));
                            }
                        } else {
                            if (servingSizeCombo.getText().equals(SELECT))
                            {
                                serivngSize.setUnit(null);
                            }
                            else
                            {
                                serivngSize.setUnit(model.getUnitByName(servingSizeCombo.getText()));
                            }
                        }
                    }
                    brand.setServingSize(serivngSize);
                }
                // serving per container
                if (textservingsContainer.getText() != "")
                {
                    brand.setServingsPerContinerString(textservingsContainer
                            .getText());
                }
                // Divide package
                brand.setDivide(checkDividePackage.getSelection());
                // Upc
                brand.setUpc(textUpc.getText());
                // Nutrient Types
                ArrayList<Nutrient> nutrients = new ArrayList<Nutrient>();
                if (textCalories.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(1, textCalories
                            .getText()));
                }
                if (textCarbohydrate.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(8,
                            textCarbohydrate.getText()));
                }
                if (textFromFat.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(2, textFromFat
                            .getText()));
                }
                if (textFiber.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(9, textFiber
                            .getText()));
                }
                if (textTotalFat.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(3, textTotalFat
                            .getText()));
                }
                if (textSugar.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(10, textSugar
                            .getText()));
                }
                if (textSaturatedFat.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(4,
                            textSaturatedFat.getText()));
                }
                if (textProtien.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(11, textProtien
                            .getText()));
                }
                if (textCholestrol.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(6,
                            textCholestrol.getText()));
                }
                if (textVitaminA.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(12, textVitaminA
                            .getText()));
                }
                if (textSodium.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(7, textSodium
                            .getText()));
                }
                if (textVitaminC.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(13, textVitaminC
                            .getText()));
                }
                if (textCalcium.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(14, textCalcium
                            .getText()));
                }
                if (textIron.getText() != null)
                {
                    nutrients.add(createSpecificNutrientType(15, textIron
                            .getText()));
                }
                brand.setNutrients(nutrients);
                model.insertBrandToDb(brand);
                // The new brand's id is taken to be the largest brand id after the insert. Both
                // this food link and the reload below depend on that.
                if(relateToFood && this.relatedFoodId != -1)
                {
                	model.addBrandToFood(this.relatedFoodId, model.getMaxBrandId());
                }
                dirty = false;  
                masterBlock.fireDirtyStateChanged();
                tableViewer.setInput(new Object());
                // Reloading the inserted brand gives input its stored id. updateFlag is then set
                // so the next save updates this brand instead of inserting it again.
                input = model.getBrand(model.getMaxBrandId());
                if (input.getId() != null) {
                	masterBlock.setTableViewerSelection(input.getId());
                }
                BrandsSimpleFormEditor.lastRefreshed = System.currentTimeMillis();
                update();
                updateFlag = true;
            }
            BrandsSimpleFormEditor.lastRefreshed = System.currentTimeMillis();
        }
    }

    /**
     * Handles both row buttons and picks the action from the button's data tag. Add appends a
     * blank row. Delete removes the row that holds the button, unless it is the only row left.
     * Both actions mark the page dirty first, then lay out and reset the scroll range so the new
     * row count shows.
     */
    class ImageButtonSelectionListenerAdp extends SelectionAdapter
    {
        /**
         * equivalentComposite is the client passed in when the row was built. It is only laid out
         * here, together with its parent.
         */
        Composite          equivalentComposite;
        ScrolledComposite  scrolledClient;
        FormToolkit        toolkit;

        ImageButtonSelectionListenerAdp(Composite equivalentComposite,
                FormToolkit toolkit, ScrolledComposite scrolledClient)
        {
            this.equivalentComposite = equivalentComposite;
            this.toolkit = toolkit;
            this.scrolledClient = scrolledClient;
        }

        public void widgetSelected(SelectionEvent e)
        {
            Button selectedBtn = (Button) e.getSource();
            String data = selectedBtn.getData().toString();
            if (data.equalsIgnoreCase("Add"))
            {
                dirty = true;
                masterBlock.fireDirtyStateChanged();
                createEquivalentControls(toolkit, scrolledClient,
                        equivalentComposite, null, true);
                equivalentParent.layout();
                equivalentComposite.layout();
                equivalentComposite.getParent().layout();
                scrolledClient.layout();
                refreshEQScrBar();
            }
            else if (data.equalsIgnoreCase("Delete"))
            {
                dirty = true;
                masterBlock.fireDirtyStateChanged();
                Control[] children = equivalentParent.getChildren();
                // The last remaining row cannot be deleted. Its button only marks the page dirty.
                if (children.length == 1)
                {
                    return;
                }
                // The buttons sit directly in the row composite, so disposing their parent removes
                // the whole row, and setEquivalents no longer sees it.
                selectedBtn.getParent().dispose();
                equivalentParent.layout();
                equivalentComposite.layout();
                equivalentComposite.getParent().layout();
                scrolledClient.layout();
                refreshEQScrBar();
            }
        }
    }

    /**
     * Save button handler: it runs doSave, then notifies masterBlock again so the dirty indicator
     * matches the outcome.
     */
    class SaveButtonSelectionListenerAdp extends SelectionAdapter
    {

        public void widgetSelected(SelectionEvent e)
        {
            // The page stays dirty if doSave returned early on a validation or duplicate-name
            // failure.
            doSave();
            masterBlock.fireDirtyStateChanged();
        }
    }

    /**
     * Closes the active editor, first offering to save unsaved edits. The dialog names the stored
     * brand, the typed name, or "[New Brand]" when the name is blank. A result of 0 saves and
     * keeps the editor open if the save fails, 2 cancels the close, and any other value discards
     * the edits. closeEditor is then called with save set to false, so the workbench does not ask
     * again.
     */
    class CancelButtonSelectionListenerAdp extends SelectionAdapter
    {
        public void widgetSelected(SelectionEvent e)
        {
            if (dirty)
            {
                int value = 0;
                if (updateFlag)
                {
                    Image image = PluginActivator.getDefault().getImage("brand");
                    value = MessageBoxHelper.getInstance()
                            .displayMasterDetailsEditorSaveChanges(
                                    "Save Brand?",
                                    input.getName(), image);
                }
                else
                {
                    String name = textName.getText().trim();
                    if (name.isEmpty())
                    {
                        name = "[New Brand]";
                    }

                    Image image = PluginActivator.getDefault().getImage("brand");
                    value = MessageBoxHelper.getInstance()
                            .displayMasterDetailsEditorSaveChanges(
                                    "Save Brand?",
                                    name, image);
                }
                if (value == 0)
                {
                    doSave();
                    if (dirty)
                    {
                        return;
                    }
                }
                else if (value == 2)
                {
                    return;
                }

            }
            // Clearing the flag first means isDirty reports false while the workbench closes the
            // editor.
            dirty = false;
            IWorkbenchPage page = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage();
            page.closeEditor(page.getActiveEditor(), false);
        }

    }

    /**
     * Searches the brand's own nutrient collection for the nutrient whose type id equals
     * nutrientType, or appends a new one, then writes the quantity text and sets its type from
     * getNutrientTypeByIDFromDb. Each nutrient already on the brand needs a type, since the search
     * reads its id. doSave ignores the returned nutrient.
     */
    private Nutrient setSpecificNutrientType(long nutrientType, String text)
    {
        Nutrient nutrient = null;
        Iterator<Nutrient> nutrients = input.getNutrients().iterator();
        while (nutrients.hasNext())
        {
            Nutrient nut = nutrients.next();
            if (nut.getType().getId().longValue() == nutrientType)
            {
                nutrient = nut;
                break;
            }
        }
        if (nutrient == null)
        {
            nutrient = new Nutrient();
            input.getNutrients().add(nutrient);
        }
        nutrient.setQuantityString(text);
        nutrient.setType(model.getNutrientTypeByIDFromDb(nutrientType));
        return nutrient;
    }

    /**
     * Builds a detached nutrient for a new brand. The insert path collects these into the list it
     * sets on the brand before inserting.
     */
    private Nutrient createSpecificNutrientType(long nutrientType,
            String text)
    {
        Nutrient nutrient = new Nutrient();
        nutrient.setQuantityString(text);
        nutrient.setType(model.getNutrientTypeByIDFromDb(nutrientType));
        return nutrient;
    }

    /**
     * Turns each row under equivalentParent into a VolumeWeightConversion by reading widgets by
     * position. The row's first child is the quantity composite, whose children 1, 2, 4 and 5 are
     * the volume text, volume combo, weight text and weight combo. Rows with both quantities blank
     * are skipped, but a row with only one side filled still yields a conversion. Unit text is
     * resolved with the lookup that matches useAbbreviation, and empty or SELECT gives a null
     * unit.
     */
    private ArrayList<VolumeWeightConversion> setEquivalents()
    {
        ArrayList<VolumeWeightConversion> iter = new ArrayList<VolumeWeightConversion>();
        Control[] composites = equivalentParent.getChildren();
        for (Control comp : composites)
        {
            if (comp instanceof Composite)
            {
                Control[] dispComposites = ((Composite) comp).getChildren();
                Control[] compChildren = ((Composite) dispComposites[0])
                        .getChildren();
                String volume = ((Text) compChildren[1]).getText();

                String volumeUnit = ((Combo) compChildren[2]).getText();
                String weight = ((Text) compChildren[4]).getText();
                String weightUnit = ((Combo) compChildren[5]).getText();
                if (volume.equals("") && weight.equals(""))
                {
                    continue;
                }
                VolumeWeightConversion conversion = new VolumeWeightConversion();
                Amount volumeObj = new Amount();

                if (volume != "")
                {
                    volumeObj.setQuantityString(volume);
                    if (!volumeUnit.isEmpty())
                    {
                        if (useAbbreviation) {
                            if (volumeUnit.equals(SELECT))
                            {
                                volumeObj.setUnit(null);
                            }
                            else
                            {
                                volumeObj.setUnit(model.getUnitByAbbreviation(volumeUnit));
                            }
                        } else {
                            if (volumeUnit.equals(SELECT))
                            {
                                volumeObj.setUnit(null);
                            }
                            else
                            {
                                volumeObj.setUnit(model.getUnitByName(volumeUnit));
                            }
                        }
                    }
                    else
                    {
                        volumeObj.setUnit(null);
                    }
                }
                conversion.setVolume(volumeObj);

                Amount weightObj = new Amount();
                if (weight != "")
                {
                    weightObj.setQuantityString(weight);
                    if (!weightUnit.isEmpty())
                    {
                        if (useAbbreviation) {
                            if (weightUnit.equals(SELECT))
                            {
                                weightObj.setUnit(null);
                            }
                            else
                            {
                                weightObj.setUnit(model.getUnitByAbbreviation(weightUnit));
                            }
                        } else {
                            if (weightUnit.equals(SELECT))
                            {
                                weightObj.setUnit(null);
                            }
                            else
                            {
                                weightObj.setUnit(model.getUnitByName(weightUnit));
                            }
                        }
                    }
                    else
                    {
                        weightObj.setUnit(null);
                    }
                }
                conversion.setWeight(weightObj);
                iter.add(conversion);
            }
        }
        return iter;
    }

    /**
     * Sets the ScrolledComposite's minimum size to the preferred size of the rows, so scrollbars
     * appear once the rows outgrow the visible area. It runs on resize and after each add or
     * delete.
     */
    private void refreshEQScrBar()
    {
        scrolledClient.setMinSize(equivalentParent.computeSize(SWT.DEFAULT,
                SWT.DEFAULT));
    }

    /**
     * Shared handler for the page's text fields and combos. Code that sets widget text also
     * triggers it, so any method that fills widgets must clear dirty afterwards.
     */
    public void modifyText(ModifyEvent e)
    {
        dirty = true;
        masterBlock.fireDirtyStateChanged();
    }

    /**
     * Changes the flag without notifying masterBlock, unlike the listeners.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public boolean getDirty()
    {
        return dirty;
    }


    /**
     * Reloads the unit list each time a package or serving size combo gains focus, so units added
     * elsewhere appear. setItems replaces the list and drops the current selection, so the text is
     * captured first and put back afterwards.
     */
    class UnitsComboFocusListener implements FocusListener
    {
        public void focusLost(FocusEvent e)
        {
        }

        public void focusGained(FocusEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof Combo)
            {
                Combo combo = (Combo) obj;
                String selectedText = combo.getText();
                if (useAbbreviation) {
                    combo.setItems(model.getAllUnitAbbreviations());
                } else {
                    combo.setItems(model.getAllUnits());
                }
                combo.setText(selectedText);
            }
        }
    }

    /**
     * Same refresh for the volume unit combo of an equivalents row, using the volume-only list
     * that matches useAbbreviation.
     */
    class VolumeUnitsComboFocusListener implements FocusListener
    {
        public void focusLost(FocusEvent e)
        {
        }

        public void focusGained(FocusEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof Combo)
            {
                Combo combo = (Combo) obj;
                String selectedText = combo.getText();
                if (useAbbreviation) {
                    combo.setItems(model.getAllVolumeUnitAbbreviations());
                } else {
                    combo.setItems(model.getAllVolumeUnits());
                }
                combo.setText(selectedText);
            }
        }
    }

    /**
     * Same refresh for the weight unit combo of an equivalents row, using the weight-only list
     * that matches useAbbreviation.
     */
    class WeightUnitsComboFocusListener implements FocusListener
    {
        public void focusLost(FocusEvent e)
        {
        }

        public void focusGained(FocusEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof Combo)
            {
                Combo combo = (Combo) obj;
                String selectedText = combo.getText();
                if (useAbbreviation) {
                    combo.setItems(model.getAllWeightUnitAbbreviations());
                } else {
                    combo.setItems(model.getAllWeightUnits());
                }
                combo.setText(selectedText);
            }
        }
    }
    /**
     * Same refresh for the food group list. It works on the foodGroupCombo field rather than the
     * event source, and this listener is attached to that combo alone.
     */
    class FoodGroupsComboFocusListener implements FocusListener
    {
        public void focusLost(FocusEvent e)
        {
        }

        public void focusGained(FocusEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof Combo)
            {
                String selectedText = foodGroupCombo.getText();
                foodGroupCombo.setItems(model.getFoodGroups());
                foodGroupCombo.setText(selectedText);
            }
        }
    }
    /**
     * Loads the table's current selection into the form after a delete. The selected brand is
     * fetched again by id and shown, and an empty selection leaves input and the widgets as they
     * were.
     */
    private void setInputObject() {
        StructuredSelection sel = (StructuredSelection) tableViewer
                .getSelection();
        if (!sel.isEmpty()) {
            input = (Brand) sel.getFirstElement();
            input = model.getBrand(input.getId());
            update();
        }
    }
}
