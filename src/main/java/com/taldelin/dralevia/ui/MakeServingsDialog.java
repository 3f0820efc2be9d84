/*
 * Lets the user choose a serving count from 1 to 1000 and whether recipe quantities should be
 * adjusted, then sends both values to the recipe editor's makeServingsModified. open builds its
 * own modal shell and returns as soon as the shell is shown. The class itself listens for text
 * changes and key releases. Pressing OK, or releasing Enter on the spinner, checkbox or label,
 * runs performOk; Cancel only disposes the shell. The recipe is taken from the editor in the
 * constructor and supplies the starting count.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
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

//SUPPRESS CHECKSTYLE JavadocMethod

/**
 * Dialog for changing number of people to serve
 * 
 */
public class MakeServingsDialog extends Dialog implements
		ModifyListener, KeyListener {

	private RecipeEditor recipeEditor;
	
	private Recipe recipe;

	private Button checkAdjust;

	private Button btnOk;

	private Button btnCancel;
	
	private Spinner spinner;
	
	private Shell shell;
	
	/**
	 * Set to 0 on open and OK and to -1 on Cancel, but open returns it before any button can be
	 * pressed, so open's result is 0.
	 */
	private int returnVal;

	public MakeServingsDialog(Shell parent) {
		super(parent);
	}

	public MakeServingsDialog(Shell shell, RecipeEditor recipeEditor) {
		super(shell);
		this.recipeEditor = recipeEditor;
		// Read once here; open uses it for the starting count and for the default state of the
		// checkbox.
		this.recipe = recipeEditor.getRecipe();
	}

	public boolean close() {
		return super.close();
	}

	public int open() {
		returnVal = 0;
		Shell parent = getParentShell();
		shell = new Shell(parent, SWT.BORDER | SWT.TITLE
				| SWT.APPLICATION_MODAL | SWT.CENTER);
		shell.setText("Change Serving Size");
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		shell.setLayout(layout);
		shell.setLayout(new GridLayout());
		CustomFormToolKit toolkit = new CustomFormToolKit(shell
				.getDisplay());

		Composite serveComp = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		serveComp.setLayout(layout);
		GridData gData = new GridData(SWT.CENTER, SWT.CENTER,
				true, false, 1, 1);
		serveComp.setLayoutData(gData);
		shell.setLayoutData(gData);
		
		Label label = toolkit.createLabel(serveComp,
				"Number of people to serve");
		gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		label.setLayoutData(gData);
		spinner = toolkit.createSpinner(
				serveComp, SWT.BORDER);
		gData = new GridData();
		gData.widthHint = 40;
		// At this point the spinner still has SWT's default range of 0 to 100, so a larger count
		// would be clamped; the call is repeated after the range is widened.
		spinner.setSelection(recipe.getServes());
		spinner.setLayoutData(gData);
		spinner.setIncrement(1);
		spinner.setMinimum(1);
		spinner.setMaximum(1000);
		// Four characters allow 1000 but also values up to 9999; modifyText pulls those back to
		// 1000.
		spinner.setTextLimit(4);
		spinner.addModifyListener(this);
		spinner.addKeyListener(this);

		Composite adjustComp = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		adjustComp.setLayout(layout);

		checkAdjust = toolkit.createButton(adjustComp, "",
				SWT.CHECK);
		// A recipe without an id starts unchecked; one with an id starts with adjustment switched
		// on.
		if (recipe.getId() == null) {
			checkAdjust.setSelection(false);
		} else {
			checkAdjust.setSelection(true);
		}
		
		// Registering the key listener here means Enter on the checkbox or its label also confirms
		// the dialog.
		checkAdjust.addKeyListener(this);
		
		gData = new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 1, 1);
		adjustComp.setLayoutData(gData);
		
		label = toolkit.createLabel(adjustComp,
				"Automatically adjust recipe quantities",
				SWT.CENTER);
		gData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		label.setLayoutData(gData);
		label.addKeyListener(this);

		Composite buttonComp = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComp.setLayout(layout);
		gData = new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 1, 1);
		buttonComp.setLayoutData(gData);

		btnOk = toolkit.createButton(buttonComp, "&OK",
				SWT.PUSH);
		gData = new GridData();
		gData.widthHint = 60;
		btnOk.setLayoutData(gData);
		btnOk.addSelectionListener(new OkButtonSelectionListenerAdp());

		btnCancel = toolkit.createButton(buttonComp,
				"&Cancel", SWT.PUSH);
		btnCancel.setLayoutData(gData);
		btnCancel.addSelectionListener(new CancelButtonSelectionListenerAdp());

		shell.setBackground(serveComp.getBackground());
		// A fixed size is set instead of packing, and the centring below uses this size.
		shell.setSize(300, 150);

		Rectangle shellBounds = parent.getBounds();
		Point dialogSize = shell.getSize();
		// Re-applies the count now that the range is 1 to 1000, so counts between 101 and 1000
		// show correctly.
		spinner.setSelection(recipe.getServes());
		shell.setLocation(shellBounds.x
				+ (shellBounds.width - dialogSize.x) / 2, shellBounds.y
				+ (shellBounds.height - dialogSize.y) / 2);

		shell.open();

		 return returnVal;
	}

	/**
	 * On click 'OK' button, we pass on updated values for checkbox and
	 * spinbox to the recipeEditor class.
	 * 
	 */
	class OkButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			performOk();
		}
	}

	class CancelButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			returnVal = -1;
			shell.dispose();
		}
	}
	
	private void performOk() {
		// Hands over the spinner value and the checkbox state, then disposes the shell.
		recipeEditor.makeServingsModified(spinner.getSelection(), checkAdjust.getSelection());
		returnVal = 0;
		shell.dispose();
	}

	/**
	 * Parses the typed text on each change. For example, typing 2000 shows a warning and resets
	 * the value to 1000, and typing 0 resets it to 1. Text that is empty or not a number is
	 * ignored until it parses.
	 */
	public void modifyText(ModifyEvent e) {
		Object obj  = e.getSource();
		if(obj instanceof Spinner) {
			Spinner spinBox = (Spinner)obj;
			int value;
			try {
				value = Integer.parseInt(spinBox.getText());
			} catch (NumberFormatException ex) {
				// text is empty or not a number while the user is typing
				return;
			}
			Image image = PluginActivator.getDefault().getImage(
				"recipe");
			if(value <= 0) {
				MessageBoxHelper.getInstance().displayMessageBox(
						"Wait!",
						"A recipe cannot serve less than 1 person", image);
				spinBox.setSelection(1);
				spinBox.forceFocus();
				return;
			} else if (value > 1000) {
				MessageBoxHelper.getInstance().displayMessageBox(
						"Wait!",
						"A recipe cannot serve more than 1000 persons", image);
				spinBox.forceFocus();
				spinBox.setSelection(1000);
				return;
			}
		}
		
	}

	public void keyPressed(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {
		// Compares the typed character, not the key code, against carriage return.
		if (e.character == SWT.CR) { 
			performOk();
		}
	}
}
