/*
 * Builds a modal dialog for choosing how many people a recipe serves, from 1 to 1000, and whether
 * to scale its quantities and, if so, its units. open builds the widgets, seeds the checkboxes
 * from preferences for saved recipes, and returns as soon as the shell is shown. OK, or Enter in
 * the spinner or either checkbox, calls applyChanges, which saves the checkbox choices for saved
 * recipes, passes the values to the editor's setServings and disposes the shell. Cancel sets
 * result to -1 instead.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog that lets the user adjust the serving size of a recipe.
 */

public class ServingSizeDialog extends Dialog implements KeyListener, ModifyListener {

	/**
	 * Receives the chosen values through setServings in applyChanges.
	 */
	private RecipeEditor	recipeEditor;
	/**
	 * Taken from the editor once at construction. Its id decides whether preferences are read and
	 * written, and its serve count seeds the spinner.
	 */
	private Recipe			recipe;

	/**
	 * Read from outside the class by AdjustUnitsToggleListener, and by applyChanges.
	 */
	Button					adjustQuantitiesButton;
	Button					adjustUnitsButton;
	private Button			okButton;
	private Button			cancelButton;
	private Spinner			servingsSpinner;
	/**
	 * Built in open and disposed by applyChanges or CancelServingSizeListener, so it is null
	 * before open.
	 */
	Shell						shell;

	/**
	 * OK from open and applyChanges, -1 after Cancel. open returns it before the user acts, so
	 * callers of open get OK.
	 */
	int						result;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 *          object
	 * @param recipeEditor
	 *          editor of the recipe to adjust
	 */
	public ServingSizeDialog(Shell parentShell, RecipeEditor recipeEditor) {
		super(parentShell);
		this.recipeEditor = recipeEditor;
		// The recipe is read once here; a null editor fails with NullPointerException.
		this.recipe = recipeEditor.getRecipe();
	}

	/**
	 * Closes the shell, allowing the dialog to be use again.
	 */
	@Override
	public boolean close() {
		return super.close();
	}

	/**
	 * Builds and opens the dialog shell centered on the parent shell.
	 */
	@Override
	public int open() {

		result = Dialog.OK;

		Shell parent = this.getParentShell();
		// Without SWT.CLOSE the title bar has no close button, so the dialog is ended through its
		// own buttons or Enter.
		shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);
		shell.setText(LabelMessages.getMessage("change.serving.size"));

		GridLayout shellLayout = new GridLayout();
		shellLayout.marginHeight = 0;
		shellLayout.marginWidth = 0;
		shellLayout.numColumns = 1;
		shell.setLayout(shellLayout);

		shell.setLayout(new GridLayout());

		GridData gridData;

		// CONTENT PANEL

		ThemedFormToolkit toolkit = new ThemedFormToolkit(shell.getDisplay());
		// Panels, labels and buttons come from ThemedFormToolkit, and the shell background is
		// later copied from this composite so the edges match.
		Composite composite = toolkit.createComposite(shell);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Two columns put the label and the spinner side by side.
		layout.numColumns = 2;

		composite.setLayout(layout);
		gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		composite.setLayoutData(gridData);
		shell.setLayoutData(gridData);

		Label servesLabel = toolkit.createLabel(composite, LabelMessages.getMessage("number.of.people"));
		servesLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		servingsSpinner = ThemedFormToolkit.createSpinner(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 40;
		// The serve count is set before the range, so a count above the Spinner default maximum of
		// 100 is capped here. For example, 150 becomes 100 until the count is set again just
		// before the shell opens.
		servingsSpinner.setSelection(recipe.getServes());
		servingsSpinner.setLayoutData(gridData);
		servingsSpinner.setIncrement(1);
		servingsSpinner.setMinimum(1);
		servingsSpinner.setMaximum(1000);
		// Four characters fit the largest allowed value, 1000.
		servingsSpinner.setTextLimit(4);
		// This class checks typed values in modifyText and handles Enter in keyReleased.
		servingsSpinner.addModifyListener(this);
		servingsSpinner.addKeyListener(this);

		Composite toggleButtonPanel = toolkit.createComposite(shell);
		GridLayout toggleButtonLayout = new GridLayout();
		toggleButtonLayout.numColumns = 1;
		toggleButtonLayout.marginHeight = 10;
		toggleButtonLayout.marginWidth = 0;
		toggleButtonPanel.setLayout(toggleButtonLayout);

		adjustQuantitiesButton = toolkit.createButton(toggleButtonPanel, LabelMessages.getMessage("adjust.recipe.quantities"), SWT.CHECK);
		adjustQuantitiesButton.addKeyListener(this);
		adjustQuantitiesButton.addSelectionListener(new AdjustUnitsToggleListener(this));
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		toggleButtonPanel.setLayoutData(gridData);

		adjustUnitsButton = toolkit.createButton(toggleButtonPanel, ButtonMessages.getMessage("adjust.units"), SWT.CHECK);

		if (recipe.getId() == null) {
			adjustUnitsButton.setSelection(false);

		} else {
			boolean isAdjustUnits = PlatformUI.getPreferenceStore().getBoolean("CHECK_ADJUST_UNIT");
			adjustUnitsButton.setSelection(isAdjustUnits);

		}
		adjustUnitsButton.addKeyListener(this);

		// A recipe with no id starts with both boxes cleared and units disabled, ignoring
		// preferences. A saved recipe takes quantities from CHECK_ADJUST and takes units from
		// CHECK_ADJUST_UNIT only when quantities is on. For example, CHECK_ADJUST false with
		// CHECK_ADJUST_UNIT true leaves units cleared and disabled.
		if (recipe.getId() == null) {
			adjustQuantitiesButton.setSelection(false);
			adjustUnitsButton.setSelection(false);
			adjustUnitsButton.setEnabled(false);
		} else {
			boolean isAdjustQuantities = PlatformUI.getPreferenceStore().getBoolean("CHECK_ADJUST");
			adjustQuantitiesButton.setSelection(isAdjustQuantities);
			if (!isAdjustQuantities) {
				adjustUnitsButton.setSelection(false);
				adjustUnitsButton.setEnabled(false);
			} else {
				adjustUnitsButton.setEnabled(true);
				boolean isAdjustUnits = PlatformUI.getPreferenceStore().getBoolean("CHECK_ADJUST_UNIT");
				adjustUnitsButton.setSelection(isAdjustUnits);
			}
		}

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);

		// DIALOG BUTTON PANEl

		Composite dialogButtonContainer = toolkit.createComposite(shell);
		GridLayout buttonLayout = new GridLayout();
		// Two columns put OK and Cancel on one row.
		buttonLayout.numColumns = 2;
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		dialogButtonContainer.setLayout(buttonLayout);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		dialogButtonContainer.setLayoutData(gridData);

		okButton = toolkit.createButton(dialogButtonContainer, ButtonMessages.getMessage("ok"), SWT.PUSH);
		gridData = new GridData();
		gridData.widthHint = 60;
		okButton.setLayoutData(gridData);
		okButton.addSelectionListener(new ConfirmServingSizeListener(this));

		cancelButton = toolkit.createButton(dialogButtonContainer, ButtonMessages.getMessage("cancel"), SWT.PUSH);
		// Cancel shares OK's GridData, so it gets the same 60-pixel width hint.
		cancelButton.setLayoutData(gridData);

		cancelButton.addSelectionListener(new CancelServingSizeListener(this));

		shell.setBackground(composite.getBackground());

		// SIZE AND PLACE ON SCREEN

		int height;
		int intHeight;

		// A temporary GC reads the default font height and is disposed at once to free its native
		// resource.
		GC gc = new GC(Display.getCurrent());
		FontMetrics metrics = gc.getFontMetrics();
		height = metrics.getHeight();
		gc.dispose();

		// Shell height follows the font height: 26 gives 26*8+5 = 213, 20 gives 20*9+10 = 190, 16
		// or 17 gives 170, and 15 or less gives 150.
		if (height >= 25) {
			intHeight = (height * 8) + 5;

		} else if (height > 17) {
			intHeight = (height * 9) + 10;

		} else if (height > 15) {
			intHeight = 170;

		} else {
			intHeight = 150;

		}

		// The width stays 300 pixels whatever the font.
		shell.setSize(300, intHeight);

		Rectangle shellRect = parent.getBounds();
		Point size = shell.getSize();
		// Set again now that the 1 to 1000 range holds, so a count above 100 survives the earlier
		// capping.
		servingsSpinner.setSelection(recipe.getServes());
		// Centers over the parent with integer division. A parent at y 50 and height 800 with a
		// 190-high shell gives y = 50 + (800 - 190) / 2 = 355.
		shell.setLocation(shellRect.x + (shellRect.width - size.x) / 2, shellRect.y + (shellRect.height - size.y) / 2);

		shell.open();

		// Always OK here, because shell.open returns without waiting for the user.
		return result;
	}

	/**
	 * Stores the adjust preferences for saved recipes, applies the new serving size to the editor and closes the dialog.
	 */
	final void applyChanges() {
		// Preferences are written only for saved recipes, just as open reads them only for saved
		// recipes.
		if (recipe.getId() != null) {
			IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
			// Concatenating with an empty string stores each boolean as the text "true" or
			// "false", which getBoolean in open reads back.
			preferenceStore.putValue("CHECK_ADJUST", adjustQuantitiesButton.getSelection() + "");
			preferenceStore.putValue("CHECK_ADJUST_UNIT", adjustUnitsButton.getSelection() + "");
		}

		// Uses the spinner's current selection along with both checkbox states.
		recipeEditor.setServings(servingsSpinner.getSelection(), adjustQuantitiesButton.getSelection(), adjustUnitsButton.getSelection());
		result = Dialog.OK;

		// Disposing the shell ends the dialog with result OK.
		shell.dispose();
	}

	/**
	 * Keeps the servings spinner value between 1 and 1000 when it is modified.
	 */
	@Override
	public void modifyText(ModifyEvent event) {
		Object source;
		Spinner servings;
		int servingCount;

		Image warningImage;

		source = event.getSource();

		// VALIDATE SERVING COUNT

		if (source instanceof Spinner) {
			servings = (Spinner) source;
			// Text that does not parse as an integer, such as an empty field, is left as it is
			// here.
			try {
				// getText gives the raw typed text, which may lie outside the spinner range.
				servingCount = Integer.parseInt(servings.getText());
			} catch (NumberFormatException e) {
				return;
			}

			warningImage = PluginActivator.getDefault().getImage("recipe");

			// Out-of-range counts are clamped after a message. For example, -3 resets the spinner
			// to 1 and 1500 sets it to 1000; focus returns to the spinner in both cases.
			if (servingCount <= 0) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("no.serve.count"), warningImage);
				servings.setSelection(1);
				servings.forceFocus();
				return;

			} else if (servingCount > 1000) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("invalid.serve.count"), warningImage);
				servings.forceFocus();
				servings.setSelection(1000);
				return;
			}

		}

	}

	/**
	 * Enter is handled on release, so a key press does nothing.
	 */
	@Override
	public void keyPressed(KeyEvent e) {}

	/**
	 * Click ok button if enter key is pressed.
	 */
	@Override
	public void keyReleased(KeyEvent e) {

		// Keys other than Enter are ignored. Releasing Enter on the spinner or either checkbox
		// confirms the dialog through applyChanges.
		if (e.character != SWT.CR) {
			return;
		}

		applyChanges();

	}

}
