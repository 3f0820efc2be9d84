/*
 * Settings window for dividing nutrient amounts across the days of a menu. Instead of the JFace
 * dialog area, it builds its own application-modal Shell holding a checkbox, a days spinner and OK
 * and Cancel buttons, and leaves the work to listeners. SettingsButtonListener handles the buttons
 * and the checkbox, DaysKeyListener handles Enter, and modifyText here keeps typed day counts in
 * range. Both listeners read this class's package-visible fields, call editor.setValues and
 * editor.calculate with the chosen day count, and write result.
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

public class NutritionSettingsDialog extends Dialog implements ModifyListener {

	/**
	 * The package-visible fields are shared with SettingsButtonListener and DaysKeyListener, which
	 * read the widgets and the editor and write result.
	 */
	Spinner daysSpinner;
	Shell settingsShell;
	ShoppingAndNutritionEditor editor;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Set to 0 by OK or Enter and to -1 by Cancel.
	 */
	int result;
	/**
	 * Set by openSettings and passed unchanged to editor.setValues by the listeners.
	 */
	boolean editorFlag = false;
	Button divideNutrientsCheck;

	public NutritionSettingsDialog(Shell parent, ShoppingAndNutritionEditor editor) {
		super(parent);
		this.editor = editor;
	}

	@Override
	public boolean close() {
		return super.close();
	}

	/**
	 * thePrefPageDialog gives the checkbox's starting state and whether the spinner starts
	 * enabled, theDays gives the spinner's starting value, and theIsEditorFlag is kept in
	 * editorFlag for the listeners.
	 */
	public final int openSettings(boolean thePrefPageDialog, int theDays, boolean theIsEditorFlag) {
		editorFlag = theIsEditorFlag;
		result = 0;
		Shell shell = super.getParentShell();

		settingsShell = new Shell(shell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);
		settingsShell.setText(LabelMessages.getMessage("settings"));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		settingsShell.setLayout(layout);
		// One key listener serves both the checkbox and the spinner, so Enter in either one
		// applies the settings.
		DaysKeyListener keyListener = new DaysKeyListener(this);
		settingsShell.setLayout(new GridLayout());

		ThemedFormToolkit gdk = new ThemedFormToolkit(settingsShell.getDisplay());
		GridData gData = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1);
		gData.horizontalIndent = 30;
		settingsShell.setLayoutData(gData);

		Composite nutritionComposite = gdk.createComposite(settingsShell);
		GridLayout layoutDays = new GridLayout();
		layoutDays.numColumns = 2;
		layoutDays.marginHeight = 0;
		layoutDays.marginWidth = 0;
		nutritionComposite.setLayout(layoutDays);
		nutritionComposite.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1));
		
		// SettingsButtonListener compares a button's text with the OK and Cancel labels and then
		// falls back to the data tag set below, so the checkbox is recognised by that tag.
		divideNutrientsCheck = gdk.createButton(nutritionComposite, "", SWT.CHECK);
		divideNutrientsCheck.setEnabled(true);
		divideNutrientsCheck.setData("_divideNutrientDays");
		divideNutrientsCheck.addSelectionListener(new SettingsButtonListener(this));
		divideNutrientsCheck.addKeyListener(keyListener);
		nutritionComposite.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1));


		Label divideLabel = gdk.createLabel(nutritionComposite, LabelMessages.getMessage("divide.nutrient.amounts"));
		divideLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		Composite numDaysComposite = gdk.createComposite(settingsShell);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		layout2.marginHeight = 5;
		layout2.marginWidth = 0;
		numDaysComposite.setLayout(layout2);

		Label daysLabel = gdk.createLabel(numDaysComposite, LabelMessages.getMessage("number.of.days.in.menu"));
		GridData gData2 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gData2.horizontalIndent = 30;
		daysLabel.setLayoutData(gData2);
		daysSpinner = ThemedFormToolkit.createSpinner(numDaysComposite, SWT.BORDER);
		GridData gData3 = new GridData();
		gData3.widthHint = 40;
		daysSpinner.setEnabled(false);
		daysSpinner.setSelection(theDays);
		daysSpinner.setLayoutData(gData3);
		daysSpinner.setIncrement(1);
		// The user can pick 1 to 100 days and type at most three characters; modifyText reports
		// and corrects typed values outside the range.
		daysSpinner.setMinimum(1);
		daysSpinner.setTextLimit(3);
		daysSpinner.setMaximum(100);
		// modifyText passes this "days" tag into the warning messages it builds.
		daysSpinner.setData("days");
		daysSpinner.addModifyListener(this);
		daysSpinner.addKeyListener(keyListener);

		// The spinner is usable only while the checkbox is checked; SettingsButtonListener keeps
		// the two in step when the box is toggled.
		divideNutrientsCheck.setSelection(thePrefPageDialog);
		if (thePrefPageDialog) {
			daysSpinner.setEnabled(true);
		} else {
			daysSpinner.setEnabled(false);
		}

		GridData gData4 = new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1);
		gData4.horizontalIndent = 30;
		settingsShell.setLayoutData(gData4);
		Composite buttonComposite = gdk.createComposite(settingsShell);
		GridLayout layout3 = new GridLayout();
		layout3.numColumns = 2;
		layout3.marginHeight = 10;
		layout3.marginWidth = 0;
		buttonComposite.setLayout(layout3);

		GridData gData6 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gData6.verticalIndent = 5;
		buttonComposite.setLayoutData(gData6);
		okButton = gdk.createButton(buttonComposite, ButtonMessages.getMessage("ok"), SWT.PUSH);
		GridData gData7 = new GridData();
		gData7.widthHint = 60;
		okButton.setLayoutData(gData7);
		okButton.addSelectionListener(new SettingsButtonListener(this));
		cancelButton = gdk.createButton(buttonComposite, ButtonMessages.getMessage("cancel"), SWT.PUSH);
		cancelButton.setLayoutData(gData7);
		cancelButton.addSelectionListener(new SettingsButtonListener(this));
		settingsShell.setBackground(nutritionComposite.getBackground());
		settingsShell.pack();
		// center.

		Rectangle bounds = shell.getBounds();
		// Centres the window on the parent: with the parent at x 100 and 800 wide and this window
		// 300 wide, x becomes 100 + (800 - 300) / 2 = 350, and y is worked out the same way.
		Point size = settingsShell.getSize();
		settingsShell.setLocation(bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 2);
		// Shell.open does not wait for the user, so openSettings returns straight after and
		// returns the 0 set at its start; OK, Cancel and Enter store their outcome in result
		// later.
		settingsShell.open();

		// Focus starts on the checkbox, so Enter reaches DaysKeyListener without a click first.
		divideNutrientsCheck.forceFocus();

		return result;
	}

	/**
	 * Corrects typed day counts after an information message: zero or less is reset to 1, and a
	 * value above the spinner's maximum is set to that maximum. For example, typing 150 with a
	 * maximum of 100 shows the days.invalid.one message with "days" and 100, then sets 100.
	 */
	public void modifyText(ModifyEvent arg0) {
		Object obj = arg0.getSource();
		if (obj instanceof Spinner) {
			Spinner field = (Spinner) obj;
			// Empty or non-numeric text, such as while the field is being cleared, is ignored.
			int num;
			try {
				num = Integer.parseInt(field.getText());
			} catch (NumberFormatException e) {
				return;
			}
			String dataValue = (String) field.getData();
			Image img = PluginActivator.getDefault().getImage("shop");
			if (num <= 0) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),AppMessages.getMessage("days.invalid.one", dataValue), img);
				field.setSelection(1);
				field.forceFocus();
			} else if (num > 1000) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),AppMessages.getMessage("days.invalid.thousand", dataValue), img);
				field.forceFocus();
				field.setSelection(1000);
			} else if (num > field.getMaximum()) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("days.invalid.one", dataValue, field.getMaximum()), img);
				field.forceFocus();
				field.setSelection(field.getMaximum());
			}
		}
	}

}
