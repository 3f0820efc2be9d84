/*
 * Shows a modal settings window for the shopping and nutrition editor and, when OK or Enter is
 * used, writes the chosen values back to that editor. open builds every control from the values
 * passed in, enabling the serving-size spinner and the divide-by-served checkbox only when
 * serving-size adjustment is on, and the days spinner only when divide-by-days is on. One
 * selection adapter class handles OK, Cancel and the two checkboxes that toggle other controls.
 * The dialog itself checks spinner text on each edit, and a key listener runs the same OK path
 * when Enter is released. performOk reads the widgets straight from the fields filled in by open,
 * so open must run first.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

import sandbox.CustomFormToolKit;

/**
 * Extends the JFace Dialog only for its parent shell; open builds its own Shell rather than going
 * through the Dialog's create path, and the class checks spinner edits itself through modifyText.
 */
public class SettingsDialog extends Dialog implements ModifyListener {

    /**
     * Editor that receives the settings; the one-argument constructor leaves it null, and
     * performOk calls it, so OK needs the two-argument constructor.
     */
    private ShoppingAndNutritionEditor shopEditor;
    private Button _adjustRecipeServingSize;
    private Button _divideNutrientAmountBy;
    private Button _listOnlyPerishables;
    private Button btnOk, btnCancel;
    private Spinner _numOfPeopleToServeSpinner;
    private Spinner _multiplyThisRecipeBy;
    private Spinner _days;
    private Shell shell;
    /**
     * Set to 0 by open and by performOk, and to -1 by Cancel.
     */
    private int returnVal;
    /**
     * Copied from open's last argument; it decides whether the list-only-perishables checkbox is
     * enabled, and performOk passes it back to the editor unchanged.
     */
    boolean _perishable = false;
    private Button _divideNutrientDays;

    public SettingsDialog(Shell parent) {
        super(parent);

    }

    public SettingsDialog(Shell parent, ShoppingAndNutritionEditor sEditor) {
        super(parent);
        shopEditor = sEditor;
    }

    @Override
    public boolean close() {

        return super.close();
    }

    public int open(int multiply, int adjustServings, boolean excludePerishables, boolean onlyPerishables, boolean divideNutrients,
                    boolean divideNutrientsDays, int days, boolean adjustRecipeServingSize, boolean perishable) {
        _perishable = perishable;
        // Cleared on each open so a -1 from an earlier Cancel does not carry over.
        returnVal = 0;
        Shell parent = getParentShell();

        // Application-modal, so the application's other windows take no input while this shell is
        // shown.
        shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);
        shell.setText("Settings");

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        shell.setLayout(layout);
        SettingsKeyListener listener = new SettingsKeyListener();
        shell.setLayout(new GridLayout());

        CustomFormToolKit toolkit = new CustomFormToolKit(shell.getDisplay());

        Composite adjustComp = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        adjustComp.setLayout(layout);

        // Created with empty text, so the selection adapter cannot match it against the OK or
        // Cancel labels and falls through to its data key.
        this._adjustRecipeServingSize = toolkit.createButton(adjustComp, "", SWT.CHECK);
        this._adjustRecipeServingSize.setSelection(adjustRecipeServingSize);
        GridData gData = new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1);
        // This data string is the key the selection adapter compares before toggling the serving
        // controls.
        this._adjustRecipeServingSize.setData("AdjustRecipeServingSize");
        this._adjustRecipeServingSize.addKeyListener(listener);
        this._adjustRecipeServingSize.addSelectionListener(new ButtonSelectionListenerAdp());
        adjustComp.setLayoutData(gData);
        Label label = toolkit.createLabel(adjustComp, "Adjust recipe serving sizes.", SWT.LEFT);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        label.setLayoutData(gData);

        Composite serveComp = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        serveComp.setLayout(layout);
        gData = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1);
        gData.horizontalIndent = 30;
        serveComp.setLayoutData(gData);
        shell.setLayoutData(gData);

        label = toolkit.createLabel(serveComp, "Number of people to serve :");
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        label.setLayoutData(gData);

        this._numOfPeopleToServeSpinner = toolkit.createSpinner(serveComp, SWT.BORDER);

        gData = new GridData();
        gData.widthHint = 40;
        // Starts enabled only when serving-size adjustment is on; adjustRecipeServingSize changes
        // this afterwards.
        this._numOfPeopleToServeSpinner.setEnabled(adjustRecipeServingSize);
        this._numOfPeopleToServeSpinner.setLayoutData(gData);
        this._numOfPeopleToServeSpinner.setIncrement(1);
        // Four digits allow typing up to 9999, which modifyText pulls back to 1000; no minimum is
        // set here, so 0 can be typed and modifyText resets it to 1.
        this._numOfPeopleToServeSpinner.setTextLimit(4);
        this._numOfPeopleToServeSpinner.setMaximum(1000);
        // The data string doubles as the field name in modifyText messages, so typing 0 shows
        // "Number of people to serve cannot be less than 1."
        this._numOfPeopleToServeSpinner.setData("Number of people to serve");
        this._numOfPeopleToServeSpinner.setSelection(adjustServings);
        this._numOfPeopleToServeSpinner.addModifyListener(this);
        this._numOfPeopleToServeSpinner.addKeyListener(listener);

        Composite divNutComp = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 5;
        layout.marginWidth = 0;
        divNutComp.setLayout(layout);
        this._divideNutrientAmountBy = toolkit.createButton(divNutComp, "", SWT.CHECK);
        this._divideNutrientAmountBy.setSelection(divideNutrients);
        this._divideNutrientAmountBy.setEnabled(adjustRecipeServingSize);
        // No branch of the selection adapter matches this key, so checking the box only changes
        // the state that performOk reads.
        this._divideNutrientAmountBy.setData("DivideNutrientAmountBy");
        this._divideNutrientAmountBy.addSelectionListener(new ButtonSelectionListenerAdp());
        this._divideNutrientAmountBy.addKeyListener(listener);
        gData = new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1);
        gData.horizontalIndent = 30;
        divNutComp.setLayoutData(gData);
        label = toolkit.createLabel(divNutComp, "Divide nutrient amounts by number served.", SWT.LEFT);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        label.setLayoutData(gData);

        Composite divNutDaysComp = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        divNutDaysComp.setLayout(layout);
        gData = new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1);
        divNutDaysComp.setLayoutData(gData);

        this._divideNutrientDays = toolkit.createButton(divNutDaysComp, "", SWT.CHECK);
        this._divideNutrientDays.setEnabled(true);
        // Key the selection adapter matches to enable or disable the days spinner.
        this._divideNutrientDays.setData("_divideNutrientDays");
        this._divideNutrientDays.addSelectionListener(new ButtonSelectionListenerAdp());
        this._divideNutrientDays.addKeyListener(listener);
        gData = new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1);
        divNutDaysComp.setLayoutData(gData);
        label = toolkit.createLabel(divNutDaysComp, "Divide nutrient amounts by days in menu.");
        gData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        label.setLayoutData(gData);

        Composite divNutDaysSpinnerComp = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 5;
        layout.marginWidth = 0;
        divNutDaysSpinnerComp.setLayout(layout);
        label = toolkit.createLabel(divNutDaysSpinnerComp, "Number of days in menu:");
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gData.horizontalIndent = 30;
        label.setLayoutData(gData);

        this._days = toolkit.createSpinner(divNutDaysSpinnerComp, SWT.BORDER);

        gData = new GridData();
        gData.widthHint = 40;
        this._days.setEnabled(false);
        this._days.setSelection(days);
        this._days.setLayoutData(gData);
        this._days.setIncrement(1);
        this._days.setMinimum(1);
        // A one-digit limit fits the 1 to 7 range set around it.
        this._days.setTextLimit(1);
        this._days.setMaximum(7);
        this._days.setData("days");
        this._days.addModifyListener(this);
        this._days.addKeyListener(listener);

        // The days spinner follows this checkbox: it is enabled only when dividing by days, and
        // the adapter keeps it in step on later clicks.
        this._divideNutrientDays.setSelection(divideNutrientsDays);
        if (divideNutrientsDays)
            this._days.setEnabled(true);
        else
            this._days.setEnabled(false);

        gData = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1);
        gData.horizontalIndent = 30;
        shell.setLayoutData(gData);

        Composite persComp = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        persComp.setLayout(layout);
        label = toolkit.createLabel(persComp, "Perishables :", SWT.LEFT);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        label.setLayoutData(gData);

        Composite perComp2 = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        perComp2.setLayout(layout);
        this._listOnlyPerishables = toolkit.createButton(perComp2, "", SWT.CHECK);
        this._listOnlyPerishables.setSelection(onlyPerishables);
        // Enabled only when open was told perishables apply; it gets no selection listener,
        // because only performOk reads its value.
        this._listOnlyPerishables.setEnabled(_perishable);
        this._listOnlyPerishables.addKeyListener(listener);
        gData = new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 0);
        gData.horizontalIndent = 30;
        perComp2.setLayoutData(gData);
        label = toolkit.createLabel(perComp2, "List only perishables", SWT.LEFT);
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        label.setLayoutData(gData);
        Composite mulComp = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        mulComp.setLayout(layout);
        gData = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1);
        gData.horizontalIndent = 30;
        serveComp.setLayoutData(gData);
        shell.setLayoutData(gData);

        label = toolkit.createLabel(mulComp, "Multiply this recipe by :");
        gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        label.setLayoutData(gData);

        this._multiplyThisRecipeBy = toolkit.createSpinner(mulComp, SWT.BORDER);

        gData = new GridData();
        gData.widthHint = 40;
        this._multiplyThisRecipeBy.setLayoutData(gData);
        this._multiplyThisRecipeBy.setIncrement(1);
        this._multiplyThisRecipeBy.setMinimum(1);
        this._multiplyThisRecipeBy.setTextLimit(4);
        this._multiplyThisRecipeBy.setMaximum(1000);
        // The starting multiplier is set after the range of 1 to 1000, so a stored 250 stays 250.
        this._multiplyThisRecipeBy.setSelection(multiply);
        this._multiplyThisRecipeBy.setData("Recipe multiply");
        this._multiplyThisRecipeBy.addModifyListener(this);
        this._multiplyThisRecipeBy.addKeyListener(listener);

        // Buttons
        Composite buttonComp = toolkit.createComposite(shell);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 10;
        layout.marginWidth = 0;
        buttonComp.setLayout(layout);
        gData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gData.verticalIndent = 5;
        buttonComp.setLayoutData(gData);
        // OK and Cancel take their labels from Messages, and the selection adapter recognises
        // these two buttons by comparing their text with the same keys.
        btnOk = toolkit.createButton(buttonComp, Messages.getString("ShoppingList.Settings.OK"), SWT.PUSH);
        gData = new GridData();
        gData.widthHint = 60;
        btnOk.setLayoutData(gData);
        btnOk.addSelectionListener(new ButtonSelectionListenerAdp());
        btnCancel = toolkit.createButton(buttonComp, Messages.getString("ShoppingList.Settings.Cancel"), SWT.PUSH);
        btnCancel.setLayoutData(gData);
        btnCancel.addSelectionListener(new ButtonSelectionListenerAdp());


        shell.setBackground(serveComp.getBackground());
        // pack sizes the shell to its controls before that size is read for centering.
        shell.pack();

        Rectangle shellBounds = parent.getBounds();
        Point dialogSize = shell.getSize();

        // Centers the dialog over the parent: a parent at x 100 with width 800 and a dialog 300
        // wide gives x = 100 + (800 - 300) / 2 = 350, and y is worked out the same way.
        shell.setLocation(shellBounds.x + (shellBounds.width - dialogSize.x) / 2, shellBounds.y
                + (shellBounds.height - dialogSize.y) / 2);

        // Shell.open shows the window and returns without running an event loop, so the value
        // returned below is the 0 set at the start.
        shell.open();
        // Focus goes to the first checkbox so that Enter reaches the key listener straight away.
        this._adjustRecipeServingSize.forceFocus();

        return returnVal;
    }

    /**
     * Checks the button text first, so OK and Cancel are found by their labels; other buttons fall
     * through to their data keys. Each toggle reads the checkbox's current selection and sets the
     * dependent controls to match it.
     */
    public class ButtonSelectionListenerAdp extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            String value = ((Button) e.getSource()).getText();

            if (value.equals(Messages.getString("ShoppingList.Settings.OK")))
                performOk();

            else if (value.equals(Messages.getString("ShoppingList.Settings.Cancel"))) {
                returnVal = -1;
                // Cancel closes the shell without calling the editor, so no setting is applied.
                shell.dispose();
            } else if (e.widget.getData().equals("AdjustRecipeServingSize")) {
                if (!_adjustRecipeServingSize.getSelection())
                    adjustRecipeServingSize(false);
                else if (_adjustRecipeServingSize.getSelection())
                    adjustRecipeServingSize(true);
            } else if (e.widget.getData().equals("_divideNutrientDays")) {
                if (!_divideNutrientDays.getSelection())
                    _days.setEnabled(false);
                else if (_divideNutrientDays.getSelection())
                    _days.setEnabled(true);
            }
        }
    }

    /**
     * Turns on or off the two controls that depend on serving-size adjustment, the same pair open
     * disables when adjustment starts off.
     */
    private void adjustRecipeServingSize(boolean isEnable) {

        this._numOfPeopleToServeSpinner.setEnabled(isEnable);
        this._divideNutrientAmountBy.setEnabled(isEnable);
    }

    /**
     * Runs on every text change in the three spinners. Values from 1 to 1000 pass without a
     * message; outside that range a message names the field from its data string and the spinner
     * is set to the nearest bound.
     */
    public void modifyText(ModifyEvent e) {
        Object obj = e.getSource();
        if (obj instanceof Spinner) {
            Spinner spinBox = (Spinner) obj;
            // Text that is empty or not numeric, for example while the field is being cleared
            // during typing, is skipped until a number is entered.
            int value;
            try {
                value = Integer.parseInt(spinBox.getText());
            } catch (NumberFormatException ex) {
                return;
            }
            // The data string set in open names the field in the message.
            String msg = (String) spinBox.getData();
            Image image = PluginActivator.getDefault().getImage("shop");
            if (value <= 0) {
                MessageBoxHelper.getInstance().displayMessageBox("Wait!", msg + " cannot be less than 1.", image);
                spinBox.setSelection(1);
                spinBox.forceFocus();
                return;
            } else if (value > 1000) {
                MessageBoxHelper.getInstance().displayMessageBox("Wait!", msg + " cannot be more than 1000.", image);
                spinBox.forceFocus();
                spinBox.setSelection(1000);
                return;
            }
        }
    }

    /**
     * Applies the settings to the editor and refreshes its header; it does not close the shell.
     * The days count sent is 1 unless dividing by days is checked, so with that box clear and the
     * spinner at 5 the editor still gets 1.
     */
    private void performOk() {
        int days = 1;
        if (this._divideNutrientDays.getSelection()) {
            days = this._days.getSelection();
        }
        // The fifth argument is the literal true; the others are read from the widgets, followed
        // by the stored perishable flag and this shell.
        shopEditor.setAdjustmentValue(_numOfPeopleToServeSpinner.getSelection(), _divideNutrientAmountBy.getSelection(),
                _divideNutrientDays.getSelection(), days, true, _listOnlyPerishables.getSelection(), _multiplyThisRecipeBy
                        .getSelection(), _adjustRecipeServingSize.getSelection(), _perishable, shell);
        shopEditor.setShoppingListHeader();
        returnVal = 0;
    }

    /**
     * Added to every checkbox and spinner, so releasing Enter in any of them runs the same path as
     * OK.
     */
    class SettingsKeyListener implements KeyListener {

        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
            // SWT reports the Enter key as a carriage-return character, which is what this
            // compares against.
            if (e.character == SWT.CR)
                performOk();
        }
    }


}
