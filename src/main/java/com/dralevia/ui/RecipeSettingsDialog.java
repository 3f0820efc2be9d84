/*
 * Builds and opens a modal settings window for a shopping and nutrition editor. The window holds a
 * check box that enables the people-to-serve spinner, a perishables-only check box, a multiply
 * spinner, and OK and Cancel buttons. showSettings creates its own shell instead of using the
 * Dialog create path, opens it, and returns result without running an event loop.
 * SettingsButtonListener3 and SettingsEnterKeyListener read the package-visible fields to call
 * editor.applySettings and set result. modifyText catches spinner values outside 1 to 1000 and
 * resets them with a message.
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

/**
 * RecipeSettingsDialog is responsible for presenting dialog box that offers
 * various options for the recipe settings. Enable or disable adjusting recipe
 * serving sizes. Configure how many people the recipe serves. List only
 * perishables. Multiply recipe.
 */
public class RecipeSettingsDialog extends Dialog implements ModifyListener {

	/**
	 * Receives applySettings and refreshContent from the listener classes; this and the other
	 * package-visible fields exist so those classes can reach them.
	 */
	ShoppingAndNutritionEditor editor;

	Button adjustServingsButton;

	Button perishablesButton;

	private Button okButton;

	private Button cancelButton;

	/**
	 * Enabled only while adjustServingsButton is checked; that button's selection listener toggles
	 * it.
	 */
	Spinner peopleSpinner;
	
	Spinner multiplySpinner;

	/**
	 * The dialog's own window, created in showSettings; the listeners pass it to applySettings and
	 * Cancel disposes it.
	 */
	Shell shell;
	/**
	 * Set to 0 by OK or Enter and to -1 by Cancel; showSettings resets it to 0 first.
	 */
	int result;

	/**
	 * Copied from the isApply argument and passed through to applySettings unchanged.
	 */
	boolean applyFlag = false;

	/**
	 * Constructor for RecipeSettingsDialog dialog
	 * 
	 * @param parent
	 *            Shell
	 * @param editor
	 *            ShoppingAndNutritionEditor
	 */
	public RecipeSettingsDialog(Shell parent, ShoppingAndNutritionEditor editor) {
		super(parent);
		this.editor = editor;
	}

	@Override
	public boolean close() {
		return super.close();
	}

	/**
	 * Creates SWT widgets, so it must run on the UI thread; the four values seed the spinners and
	 * check boxes.
	 */
	public final int showSettings(int recipeMultiply,  int nServes,
			boolean perishable, boolean isAdjustRecipe, boolean isApply) {
		applyFlag = isApply;
		result = 0;
		// Used both as the new shell's parent and, at the end, to centre the shell over it.
		Shell parent = getParentShell();

		// dialog shell style
		shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);
		shell.setText(LabelMessages.getMessage("settings")); //$NON-NLS-1$

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		shell.setLayout(gridLayout);

		// One Enter listener is shared by both check boxes and both spinners, so releasing Enter
		// in any of them applies the current settings.
		SettingsEnterKeyListener enterKeyListener = new SettingsEnterKeyListener(
				this);

		// This second layout is the one the shell keeps, so the shell uses GridLayout's default
		// margins.
		shell.setLayout(new GridLayout());
		ThemedFormToolkit toolkit = new ThemedFormToolkit(shell.getDisplay());

		// adjust recipe serving sizes
		Composite adjustServingsComposite = toolkit.createComposite(shell);
		GridLayout adjGridLayout = new GridLayout();
		adjGridLayout.numColumns = 2;
		adjGridLayout.marginHeight = 0;
		adjGridLayout.marginWidth = 0;
		adjustServingsComposite.setLayout(adjGridLayout);

		adjustServingsButton = toolkit.createButton(adjustServingsComposite,
				"", SWT.CHECK); //$NON-NLS-1$
		adjustServingsButton.setSelection(isAdjustRecipe);

		GridData adjustGridData = new GridData(SWT.LEFT, SWT.LEFT, false,
				false, 1, 1);
		// SettingsButtonListener3 matches this exact data string to toggle the people spinner. It
		// recognises OK and Cancel by their text instead, so the check box's empty text sends it
		// down the other branch.
		adjustServingsButton.setData("AdjustRecipeServingSize"); //$NON-NLS-1$
		adjustServingsButton.addKeyListener(enterKeyListener);
		adjustServingsButton
				.addSelectionListener(new SettingsButtonListener3(this));
		adjustServingsComposite.setLayoutData(adjustGridData);

		Label adjustLabelRecipe = toolkit.createLabel(adjustServingsComposite,
				LabelMessages.getMessage("adjust.recipe.serving.sizes"), SWT.LEFT); //$NON-NLS-1$
		adjustLabelRecipe.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		// number of people composite
		Composite people = toolkit.createComposite(shell);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		people.setLayout(layout);

		GridData gridData = new GridData(SWT.LEFT, SWT.LEFT, true, false,
				1, 1);
		gridData.horizontalIndent = 30;
		people.setLayoutData(gridData);
		shell.setLayoutData(gridData);

		Label labelPeopleHeading = toolkit
				.createLabel(people, LabelMessages.getMessage("number.of.people.to.serve")); //$NON-NLS-1$
		labelPeopleHeading.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		peopleSpinner = ThemedFormToolkit.createSpinner(people, SWT.BORDER);

		GridData peopleGridData = new GridData();
		peopleGridData.widthHint = 40;

		// The spinner starts usable only when serving-size adjustment is already on.
		peopleSpinner.setEnabled(isAdjustRecipe);
		peopleSpinner.setLayoutData(peopleGridData);
		peopleSpinner.setIncrement(1);
		peopleSpinner.setTextLimit(4);
		// No minimum is set here, so the Spinner's default of 0 stays; values below 1 are caught
		// by modifyText instead.
		peopleSpinner.setMaximum(1000);
		// This string is also inserted into modifyText's warning message to name the spinner.
		peopleSpinner.setData("Number of people to serve"); //$NON-NLS-1$
		peopleSpinner.setSelection(nServes);
		peopleSpinner.addModifyListener(this);

		peopleSpinner.addKeyListener(enterKeyListener);
		
		// if serving composite
		GridData style = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1,
				1);
		style.horizontalIndent = 30;
		shell.setLayoutData(style);

		// drinks
		Composite drinks = toolkit.createComposite(shell);

		GridLayout drlayout = new GridLayout();
		drlayout.numColumns = 1;
		drlayout.marginHeight = 0;
		drlayout.marginWidth = 0;
		drinks.setLayout(drlayout);

		Label drinksHeading = toolkit.createLabel(drinks,
				LabelMessages.getMessage("perishables"), SWT.LEFT); //$NON-NLS-1$
		drinksHeading.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		// drinks composite
		Composite drinks2 = toolkit.createComposite(shell);

		GridLayout dr2layout = new GridLayout();
		dr2layout.numColumns = 2;
		dr2layout.marginHeight = 0;
		dr2layout.marginWidth = 0;
		drinks2.setLayout(dr2layout);

		perishablesButton = toolkit
				.createButton(drinks2, "", SWT.CHECK); //$NON-NLS-1$
		perishablesButton.setSelection(perishable);

		perishablesButton.addKeyListener(enterKeyListener);
		GridData perishGridData = new GridData(SWT.LEFT, SWT.LEFT, false,
				false, 1, 0);
		perishGridData.horizontalIndent = 30;
		drinks2.setLayoutData(perishGridData);

		Label perishablesLabel = toolkit
				.createLabel(drinks2, LabelMessages.getMessage("list.only.perishables"), SWT.LEFT); //$NON-NLS-1$
		perishablesLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		// multiply recipe composite
		Composite multiply = toolkit.createComposite(shell);

		GridLayout scalLayout = new GridLayout();
		scalLayout.marginHeight = 0;
		scalLayout.marginWidth = 0;
		scalLayout.numColumns = 2;
		multiply.setLayout(scalLayout);

		GridData scalGridData = new GridData(SWT.LEFT, SWT.LEFT, true,
				false, 1, 1);
		scalGridData.horizontalIndent = 30;
		people.setLayoutData(scalGridData);
		shell.setLayoutData(scalGridData);

		Label labelMultiply = toolkit
				.createLabel(multiply,
						LabelMessages.getMessage("multiply.this.recipe")); //$NON-NLS-1$
		labelMultiply
				.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		multiplySpinner = ThemedFormToolkit.createSpinner(multiply,
				SWT.BORDER);

		GridData multGridData = new GridData();
		multGridData.widthHint = 40;

		// Set after the range of 1 to 1000, so a value of 0 passed in is raised to 1 by the
		// minimum.
		multiplySpinner.setLayoutData(multGridData);
		multiplySpinner.setIncrement(1);
		multiplySpinner.setMinimum(1);
		multiplySpinner.setTextLimit(4);
		multiplySpinner.setMaximum(1000);
		// Example: a recipeMultiply of 2500 is clamped to 1000 because the maximum was set first.
		multiplySpinner.setSelection(recipeMultiply);
		multiplySpinner.setData("Recipe multiply"); //$NON-NLS-1$
		multiplySpinner.addModifyListener(this);
		multiplySpinner.addKeyListener(enterKeyListener);

		// button composite
		Composite closeButtons = toolkit.createComposite(shell);

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.marginHeight = 10;
		gl.marginWidth = 0;
		closeButtons.setLayout(gl);

		GridData btnGridData = new GridData(SWT.CENTER,
				SWT.CENTER, false, false, 1, 1);
		btnGridData.verticalIndent = 5;
		closeButtons.setLayoutData(btnGridData);
		okButton = toolkit.createButton(closeButtons, ButtonMessages.getMessage("ok"), SWT.PUSH); //$NON-NLS-1$
		GridData okGridData = new GridData();
		okGridData.widthHint = 60;
		okButton.setLayoutData(okGridData);
		// OK, Cancel and the adjust check box each get their own listener instance, all bound to
		// this dialog.
		okButton.addSelectionListener(new SettingsButtonListener3(this));
		cancelButton = toolkit.createButton(closeButtons, ButtonMessages.getMessage("cancel"), SWT.PUSH); //$NON-NLS-1$
		cancelButton.setLayoutData(okGridData);
		cancelButton.addSelectionListener(new SettingsButtonListener3(this));

		shell.setBackground(people.getBackground());
		shell.pack();
		Rectangle bounds = parent.getBounds();
		Point size = shell.getSize();
		// Centres over the parent. Example: with the parent at x=100 and width 800, and the shell
		// 300 wide, x = 100 + (800 - 300) / 2 = 350.
		shell.setLocation(bounds.x + (bounds.width - size.x) / 2, bounds.y
				+ (bounds.height - size.y) / 2);

		shell.open();
		// Focus starts on the check box, so pressing Enter right away applies the settings through
		// the key listener.
		adjustServingsButton.forceFocus();
		// Returns right after opening; the user's OK or Cancel arrives later through the
		// listeners.
		return result;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Both spinners report here, and the typed text is parsed because it can differ from the
		// selection while editing.
		Object source = e.getSource();
		if (source instanceof Spinner) {
			Spinner delayValue = (Spinner) source;
			// Spinner text is expected to be a whole number; non-numeric text, such as an empty
			// field while editing, is ignored.
			int days;
			try {
				days = Integer.parseInt(delayValue.getText());
			} catch (NumberFormatException ex) {
				return;
			}
			// The spinner's data label names it in the warning text.
			String myModuleName = (String) delayValue.getData();
			PluginActivator plugin1 = PluginActivator.getDefault();
			Image img12 = plugin1.getImage("shop");
			// Example: typing 0 shows the "days.invalid.one" message and resets the spinner to 1.
			if (days <= 0) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("days.invalid.one",
								myModuleName), img12);
				delayValue.setSelection(1);
				delayValue.forceFocus();
				return;
			} else if (days > 1000) {
				// Example: typing 1500 shows the "days.invalid.thousand" message and resets the
				// spinner to 1000.
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("days.invalid.thousand",
								myModuleName), img12);
				delayValue.forceFocus();
				delayValue.setSelection(1000);
				return;
			} else if (days > delayValue.getMaximum()) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("days.invalid.max",
								myModuleName, delayValue.getMaximum()), img12);
				delayValue.forceFocus();
				delayValue.setSelection(delayValue.getMaximum());
				return;
			}
		} 
	}
}
