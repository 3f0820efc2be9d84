/*
 * Builds and opens a modal shell of serving and shopping-list settings: people count, nutrient
 * division, division by days, perishables only and a recipe multiplier. openSettings creates its
 * own Shell rather than using Dialog.open, seeds every control from its arguments and returns
 * without waiting. EnterKeyListener and SettingsButtonListener2 read the package-private widget
 * fields later and push the values to the editor through applySettings. modifyText keeps typed
 * spinner values in range. The string stored with setData on a control is the key those listeners
 * dispatch on, and for spinners it also names the value in range warnings.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class ServingSettingsDialog extends Dialog implements ModifyListener {
    /**
     * Receives applySettings and refresh when the user confirms with OK or Enter.
     */
    ShoppingAndNutritionEditor editor;
    Button adjustServingsButton;
    Button divideNutrientsButton;
    Button perishablesButton;
    private Button okButton;
    private Button cancelButton;
    /**
     * Enabled only while adjustServingsButton is checked. No minimum is set, so 0 can be entered,
     * and modifyText then resets it to 1.
     */
    Spinner peopleSpinner;
    Spinner multiplySpinner;
    /**
     * Range 1 to 100. Its value is used only while divideByDaysButton is checked; otherwise 1 is
     * passed as the day count.
     */
    Spinner daysSpinner;
    /**
     * Created anew by every openSettings call. The listeners pass it to applySettings, and cancel
     * disposes it.
     */
    Shell settingsShell;
    /**
     * Set to 0 on open and on OK or Enter, and to -1 on cancel.
     */
    int result;
    /**
     * Copied from the last openSettings argument and forwarded unchanged to applySettings.
     */
    boolean listMode = false;
    Button divideByDaysButton;

    /**
     * Only stores the editor; no widgets exist until openSettings runs.
     */
    public ServingSettingsDialog(Shell parentShell,
            ShoppingAndNutritionEditor editor1) {
        super(parentShell);
        this.editor = editor1;
    }

    @Override
    public boolean close() {
        return super.close();
    }

    /**
     * The arguments seed the controls. recipeMultiply goes to the multiplier, numPeople to the
     * people spinner, miscListDivideNutrientsDaysSelection to the days spinner, and each boolean
     * to its matching check box. Must run on the SWT UI thread, and the parent shell is used to
     * centre the new shell.
     */
    public final int openSettings(final int recipeMultiply, int numPeople,
            boolean perishables, boolean divideNutrients, boolean miscListDivideNutrientsDaysChecked,
            int miscListDivideNutrientsDaysSelection, boolean miscListAdjustRecipesChecked, boolean listMode2) {

        this.listMode = listMode2;
        // Reset before the widgets are built, so a value left by an earlier session is never
        // returned.
        result = 0;
        final Shell parent = getParentShell();
        // Without SWT.CLOSE the title bar has no close box. Of the shown controls, only the cancel
        // button disposes this shell. APPLICATION_MODAL blocks input to the application's other
        // windows while it is open.
        settingsShell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);
        settingsShell.setText(LabelMessages.getMessage("settings")); //$NON-NLS-1$

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        settingsShell.setLayout(layout);

        // One shared listener, so Enter applies the settings from any check box or spinner. It is
        // not added to the OK and cancel buttons.
        EnterKeyListener enterKeyListener = new EnterKeyListener(this);
        settingsShell.setLayout(new GridLayout());

        ThemedFormToolkit toolkit = new ThemedFormToolkit(settingsShell.getDisplay());

        final Composite c1 = toolkit.createComposite(settingsShell);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        c1.setLayout(gridLayout);

        GridData toggleGridData = null;
        // Check boxes get empty text on purpose. SettingsButtonListener2 matches only OK and
        // cancel by text and tells the other buttons apart by their data string.
        adjustServingsButton = toolkit.createButton(c1, "", SWT.CHECK); //$NON-NLS-1$
        adjustServingsButton.setSelection(miscListAdjustRecipesChecked);
        toggleGridData = new GridData(SWT.LEFT, SWT.LEFT, false, false,
                1, 1);
        // Key matched in SettingsButtonListener2 to enable or disable the people spinner and the
        // divide-nutrients box together.
        adjustServingsButton.setData("AdjustRecipeServingSize");
        adjustServingsButton.addKeyListener(enterKeyListener);
        adjustServingsButton.addSelectionListener(new SettingsButtonListener2(this));
        c1.setLayoutData(toggleGridData);
        final Label adjustRecipeServingSizesLabel = toolkit.createLabel(c1, LabelMessages.getMessage("adjust.recipe.serving.sizes"), //$NON-NLS-1$
                SWT.LEFT);
        GridData adjustRecipeServingSizesLabelGridData = new GridData(
                GridData.HORIZONTAL_ALIGN_CENTER);
        adjustRecipeServingSizesLabel
                .setLayoutData(adjustRecipeServingSizesLabelGridData);

        final Composite c = toolkit.createComposite(settingsShell);
        GridLayout gridLayout1 = new GridLayout();
        gridLayout1.marginHeight = 0;
        gridLayout1.marginWidth = 0;
        gridLayout1.numColumns = 2;
        c.setLayout(gridLayout1);

        // Indents the people row 30 pixels under the adjust check box.
        toggleGridData = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1);
        toggleGridData.horizontalIndent = 30;
        c.setLayoutData(toggleGridData);
        settingsShell.setLayoutData(toggleGridData);

        final Label peopleLabel = toolkit.createLabel(c, LabelMessages.getMessage("number.of.people.to.serve")); //$NON-NLS-1$
        peopleLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        peopleSpinner = ThemedFormToolkit.createSpinner(c, SWT.BORDER);
        GridData numPeopleGridData = new GridData();
        numPeopleGridData.widthHint = 40;
        // Starts in step with the adjust check box; SettingsButtonListener2 keeps them in step
        // after that.
        peopleSpinner.setEnabled(miscListAdjustRecipesChecked);
        peopleSpinner.setLayoutData(numPeopleGridData);
        peopleSpinner.setIncrement(1);
        // Four typed digits allow up to 9999, past the maximum of 1000; modifyText lowers such
        // values to 1000.
        peopleSpinner.setTextLimit(4);
        peopleSpinner.setMaximum(1000);
        peopleSpinner.setData("Number of people to serve");

        // Set after setMaximum(1000), so a count above the default Spinner maximum of 100 is not
        // clamped.
        peopleSpinner.setSelection(numPeople);
        peopleSpinner.addModifyListener(this);
        peopleSpinner.addKeyListener(enterKeyListener);

// *** divide nutrients checkbox ***//	
        final Composite c2 = toolkit.createComposite(settingsShell);
        GridLayout gridLayout12n = new GridLayout();
        gridLayout12n.numColumns = 2;
        // A 5-pixel vertical margin separates this row from the people row above.
        gridLayout12n.marginHeight = 5;
        gridLayout12n.marginWidth = 0;
        c2.setLayout(gridLayout12n);

        divideNutrientsButton = toolkit.createButton(c2, "", SWT.CHECK); //$NON-NLS-1$
        divideNutrientsButton.setSelection(divideNutrients);
        // Like the people spinner, this box is enabled only while recipe servings are adjusted.
        divideNutrientsButton.setEnabled(miscListAdjustRecipesChecked);
        // No branch in SettingsButtonListener2 matches this key, so clicking the box changes only
        // its own state, which is read when settings are applied.
        divideNutrientsButton.setData("DivideNutrientAmountBy");
        divideNutrientsButton.addSelectionListener(new SettingsButtonListener2(this));
        divideNutrientsButton.addKeyListener(enterKeyListener);
        toggleGridData = new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1);
        toggleGridData.horizontalIndent = 30;
        c2.setLayoutData(toggleGridData);

        final Label divideNutrientsLabel = toolkit.createLabel(c2,
                LabelMessages.getMessage("divide.nutrients"), SWT.LEFT);//$NON-NLS-1$
        GridData divideNutrientsLabelGridData = new GridData(
                GridData.HORIZONTAL_ALIGN_CENTER);
        divideNutrientsLabel.setLayoutData(divideNutrientsLabelGridData);

//		 *** divide nutrients by X days menu checkbox ***//	
        final Composite cc0 = toolkit.createComposite(settingsShell);
        GridLayout gridLayout0n = new GridLayout();
        gridLayout0n.numColumns = 2;
        gridLayout0n.marginHeight = 0;
        gridLayout0n.marginWidth = 0;
        cc0.setLayout(gridLayout0n);
        cc0.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1));

        divideByDaysButton = toolkit.createButton(cc0, "", SWT.CHECK); //$NON-NLS-1$
        // Always enabled, so division by days does not depend on the adjust check box.
        divideByDaysButton.setEnabled(true);
        // Key matched in SettingsButtonListener2 to enable the days spinner when checked and
        // disable it when cleared.
        divideByDaysButton.setData("_divideNutrientDays");
        divideByDaysButton.addSelectionListener(new SettingsButtonListener2(this));
        divideByDaysButton.addKeyListener(enterKeyListener);

        cc0.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1));
        final Label divideNutrientsDaysLabel = toolkit.createLabel(cc0,
                LabelMessages.getMessage("divide.nutrients.menu"));//$NON-NLS-1$
        GridData divideNutrientsDaysLabelGridData = new GridData(
                GridData.HORIZONTAL_ALIGN_BEGINNING);
        divideNutrientsDaysLabel
                .setLayoutData(divideNutrientsDaysLabelGridData);

// *** days menu spinner ***//	
        final Composite cc1 = toolkit.createComposite(settingsShell);
        GridLayout gridLayout01 = new GridLayout();
        gridLayout01.numColumns = 2;
        gridLayout01.marginHeight = 5;
        gridLayout01.marginWidth = 0;
        cc1.setLayout(gridLayout01);

        final Label daysMenuLabel = toolkit.createLabel(cc1, LabelMessages.getMessage("number.of.days.menu"));//$NON-NLS-1$
        GridData numDaysLabelGridData = new GridData(
                GridData.HORIZONTAL_ALIGN_CENTER);
        // The label is indented 30 pixels, which puts the days spinner under the divide-by-days
        // check box.
        numDaysLabelGridData.horizontalIndent = 30;
        daysMenuLabel.setLayoutData(numDaysLabelGridData);

        daysSpinner = ThemedFormToolkit.createSpinner(cc1, SWT.BORDER);
        GridData numDaysGridData = new GridData();
        numDaysGridData.widthHint = 40;
        daysSpinner.setEnabled(false);
        daysSpinner.setSelection(miscListDivideNutrientsDaysSelection);
        daysSpinner.setLayoutData(numDaysGridData);
        daysSpinner.setIncrement(1);
        daysSpinner.setMinimum(1);
        // Three typed digits allow 101 to 999 to be entered above the maximum of 100; modifyText
        // lowers them to 100.
        daysSpinner.setTextLimit(3);
        daysSpinner.setMaximum(100);
        daysSpinner.setData("days");
        daysSpinner.addModifyListener(this);
        daysSpinner.addKeyListener(enterKeyListener);

        // The spinner's starting enabled state follows this box, as SettingsButtonListener2 does
        // on later clicks.
        divideByDaysButton.setSelection(miscListDivideNutrientsDaysChecked);
        if (miscListDivideNutrientsDaysChecked) {
            daysSpinner.setEnabled(true);
        } else {
            daysSpinner.setEnabled(false);
        }

        toggleGridData = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1);
        toggleGridData.horizontalIndent = 30;
        settingsShell.setLayoutData(toggleGridData);

        final Composite comp200 = toolkit.createComposite(settingsShell);
        GridLayout gridLayout200 = new GridLayout();
        gridLayout200.numColumns = 1;
        gridLayout200.marginHeight = 0;
        gridLayout200.marginWidth = 0;
        comp200.setLayout(gridLayout200);

        // Heading row for the perishables option that follows.
        final Label ppdsLabel2 = toolkit.createLabel(comp200, LabelMessages.getMessage("perishables"), //$NON-NLS-1$
                SWT.LEFT);
        GridData ppdsLabelGridData = new GridData(
                GridData.HORIZONTAL_ALIGN_CENTER);
        ppdsLabel2.setLayoutData(ppdsLabelGridData);

        final Composite c3 = toolkit.createComposite(settingsShell);
        GridLayout gridLayout3 = new GridLayout();
        gridLayout3.numColumns = 2;
        gridLayout3.marginHeight = 0;
        gridLayout3.marginWidth = 0;
        c3.setLayout(gridLayout3);
        GridData toggleGridData9v = null;

        perishablesButton = toolkit.createButton(c3, "", SWT.CHECK); //$NON-NLS-1$
        // No selection listener is added because no other control depends on this box. Its state
        // is read only when settings are applied.
        perishablesButton.setSelection(perishables);
        perishablesButton.addKeyListener(enterKeyListener);
        toggleGridData9v = new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 0);
        toggleGridData9v.horizontalIndent = 30;
        c3.setLayoutData(toggleGridData9v);
        final Label ppdsLabel = toolkit.createLabel(c3, LabelMessages.getMessage("list.only.perishables"), SWT.LEFT);//$NON-NLS-1$
        GridData listOnlyPerishablesLabel = new GridData(
                GridData.HORIZONTAL_ALIGN_CENTER);
        ppdsLabel.setLayoutData(listOnlyPerishablesLabel);
        // *** multiplier spinner ***//	
        final Composite c4 = toolkit.createComposite(settingsShell);
        GridLayout gridLayout4 = new GridLayout();
        gridLayout4.numColumns = 2;
        gridLayout4.marginHeight = 0;
        gridLayout4.marginWidth = 0;
        c4.setLayout(gridLayout4);

        toggleGridData = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1);
        toggleGridData.horizontalIndent = 30;
        c.setLayoutData(toggleGridData);
        settingsShell.setLayoutData(toggleGridData);

        final Label multiplyLabel = toolkit.createLabel(c4,
                LabelMessages.getMessage("multiply.this.recipe")); //$NON-NLS-1$
        GridData multiplyLabelGridData = new GridData(
                GridData.HORIZONTAL_ALIGN_CENTER);
        multiplyLabel.setLayoutData(multiplyLabelGridData);

        multiplySpinner = ThemedFormToolkit.createSpinner(c4, SWT.BORDER);
        GridData multiplyGridData = new GridData();
        multiplyGridData.widthHint = 40;
        // Set after setMaximum(1000), so an initial value above the default maximum of 100 is
        // kept.
        multiplySpinner.setLayoutData(multiplyGridData);
        multiplySpinner.setIncrement(1);
        // The multiplier runs from 1 to 1000. A typed 0 is reset to 1 by modifyText, and 1001 to
        // 9999 are lowered to 1000.
        multiplySpinner.setMinimum(1);
        multiplySpinner.setTextLimit(4);
        multiplySpinner.setMaximum(1000);
        multiplySpinner.setSelection(recipeMultiply);
        multiplySpinner.setData("Recipe multiply");
        multiplySpinner.addModifyListener(this);
        multiplySpinner.addKeyListener(enterKeyListener);

        // Button row, centred under the settings with a 10-pixel vertical margin.
        final Composite cCopyRight = toolkit.createComposite(settingsShell);
        GridLayout gridLayoutCopyRight = new GridLayout();
        gridLayoutCopyRight.numColumns = 2;
        gridLayoutCopyRight.marginHeight = 10;
        gridLayoutCopyRight.marginWidth = 0;
        cCopyRight.setLayout(gridLayoutCopyRight);

        final GridData centerLayoutData = new GridData(
                SWT.CENTER, SWT.CENTER,
                false, false, 1, 1);
        centerLayoutData.verticalIndent = 5;
        cCopyRight.setLayoutData(centerLayoutData);

        // The localised "ok" text is also how SettingsButtonListener2 recognises this button, so
        // it must keep the ButtonMessages "ok" value.
        okButton = toolkit.createButton(cCopyRight, ButtonMessages.getMessage("ok"), SWT.PUSH);

        GridData gridData = new GridData();
        // One GridData shared by both buttons gives each the same 60-pixel width.
        gridData.widthHint = 60;

        okButton.setLayoutData(gridData);
        okButton.addSelectionListener(new SettingsButtonListener2(this));

        // Recognised by SettingsButtonListener2 through its localised "cancel" text.
        cancelButton = toolkit.createButton(cCopyRight,
                ButtonMessages.getMessage("cancel"), SWT.PUSH);

        cancelButton.setLayoutData(gridData);
        cancelButton.addSelectionListener(new SettingsButtonListener2(this));

        // Gives the shell the toolkit composites' background, so the gaps between rows match the
        // themed colour.
        settingsShell.setBackground(c.getBackground());

        // Packing first gives the real size used for centring.
        settingsShell.pack();

        final Rectangle parentBounds = parent.getBounds();
        final Point shellSize = settingsShell.getSize();
        // Centres on the parent. With the parent at x 100 and 800 wide and a 300-wide shell, x is
        // 100 + (800 - 300) / 2 = 350. A shell larger than the parent gets a negative offset and
        // starts left of or above it.
        settingsShell.setLocation(parentBounds.x
                + (parentBounds.width - shellSize.x) / 2, parentBounds.y
                + (parentBounds.height - shellSize.y) / 2);

        settingsShell.open();
        // Focus on the first check box lets Enter reach the key listener at once.
        adjustServingsButton.forceFocus();

        // open does not block and no event loop runs here, so this returns the 0 set on entry. OK,
        // Enter and cancel write result later, after this method has returned.
        return result;
    }

    /**
     * Attached to all three spinners. It parses the text and, if the number is out of range, shows
     * an info notification and resets the spinner to the nearest allowed bound.
     */
    public void modifyText(ModifyEvent e) {
        final Object source = e.getSource();
        if (source instanceof Spinner) {
            final Spinner sp = (Spinner) source;
            // The label reads "days", but the same check runs for the people, days and multiply
            // spinners. Text that is not numeric, including empty text, is ignored.
            int days;
            try {
                days = Integer.parseInt(sp.getText());
            } catch (NumberFormatException ex) {
                return;
            }
            // The data string set in openSettings, such as "days", becomes the message argument
            // that names the wrong value.
            String dataType = (String) sp.getData();
            Image info = PluginActivator.getDefault().getImage("shop");

            // Examples: 0 in the people spinner takes this branch and becomes 1. 1500 in the
            // multiplier takes the next branch and becomes 1000. 150 in the days spinner passes
            // the 1000 test but exceeds its maximum of 100, so the last branch sets it to 100.
            if (days <= 0) {
                NotificationService.getInstance()
                    .showInfo(AppMessages.getMessage("wait"),
                        AppMessages.getMessage("days.invalid.one", dataType), info);
                sp.setSelection(1);
                sp.forceFocus();
            } else if (days > 1000) {
                NotificationService.getInstance()
                    .showInfo(AppMessages.getMessage("wait"),
                        AppMessages.getMessage("days.invalid.thousand", dataType), info);
                sp.forceFocus();
                sp.setSelection(1000);
            } else if (days > sp.getMaximum()) {
                NotificationService.getInstance()
                    .showInfo(AppMessages.getMessage("wait"),
                        AppMessages.getMessage("days.invalid.max", dataType, sp.getMaximum()), info);
                sp.forceFocus();
                sp.setSelection(sp.getMaximum());
            }
        }
    }

}
