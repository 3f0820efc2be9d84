package com.taldelin.dralevia.ui;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks what to do with a unit or food of an imported recipe that is not in the user's list: skip
 * it, add it to the list, replace it by an entry of the list, or use the replacement memorized
 * the last time. Adding and using the memorized replacement can be chosen for all further
 * entries of the import. The choice goes back to the import through {@link #report(int, String)};
 * closing the dialog skips the entry.
 */
abstract class MissingEntryDialog extends Dialog {

	protected final ImportDraleviaRecipeUtil importer;

	/** The name of the entry that is not in the list. */
	protected final String entryName;

	/** The replacement memorized for the entry, "" when there is none. */
	protected final String memorized;

	private Button skipButton;
	private Button addButton;
	private Button replaceButton;
	private Button memorizedButton;
	private Button allButton;

	/** The replacement fields, made by {@link #createReplacementFields(Composite)}. */
	private Text[] replacementFields;

	MissingEntryDialog(Shell shell, ImportDraleviaRecipeUtil importer, String entryName, String memorizedFile) {
		super(shell);
		this.importer = importer;
		// A null name becomes "", so messages and SKIP reports never carry null.
		this.entryName = entryName == null ? "" : entryName;
		// Read once from the kind's memorized file. The dialog never changes it.
		String text = importer.getMemorizedText(this.entryName, memorizedFile);
		this.memorized = text == null ? "" : text;
		// open() waits for the answer, so the import has the choice before it goes on.
		setBlockOnOpen(true);
	}

	/** "unit" or "ingredient". */
	protected abstract String kind();

	/** Makes the labelled fields of a replacement; their texts are joined by the separator. */
	protected abstract Text[] createReplacementFields(Composite parent);

	/** Null when the replacement is valid, otherwise the field to correct. */
	protected abstract Text checkReplacement(Text[] fields);

	/** The memorized replacement as the user reads it. */
	protected abstract String describeMemorized();

	/** Passes the choice to the import. */
	protected abstract void report(int code, String text);

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Any kind other than "unit" is titled Ingredient.
		shell.setText("Import - " + (kind().equals("unit") ? "Unit" : "Ingredient") + " Not Found");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label message = new Label(composite, SWT.WRAP);
		message.setText("The " + kind() + " \"" + entryName + "\" is not in your list. What do you want to do?");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.widthHint = 420;
		message.setLayoutData(gd);

		skipButton = radio(composite, "Skip it (the recipe keeps no " + kind() + " here)");
		addButton = radio(composite, "Add \"" + entryName + "\" to the list");
		replaceButton = radio(composite, "Replace it with:");
		// Made between the Replace and Memorized radios. Each field fills one row of the
		// two-column grid, so the fields sit under Replace.
		replacementFields = createReplacementFields(composite);
		memorizedButton = radio(composite, "Use the memorized replacement" + (memorized.isEmpty() ? "" : ": " + describeMemorized()));
		// With nothing memorized, the choice stays visible but cannot be taken.
		memorizedButton.setEnabled(!memorized.isEmpty());

		allButton = new Button(composite, SWT.CHECK);
		allButton.setText("Do the same for all " + kind() + "s of this import that are not in the list");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		allButton.setLayoutData(gd);

		SelectionAdapter update = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		};
		skipButton.addSelectionListener(update);
		addButton.addSelectionListener(update);
		replaceButton.addSelectionListener(update);
		memorizedButton.addSelectionListener(update);

		// The memorized replacement is preselected when there is one, otherwise Add. Skip and
		// Replace are never preselected.
		if (!memorized.isEmpty()) {
			memorizedButton.setSelection(true);
		} else {
			addButton.setSelection(true);
		}
		// Run once, so the fields and the checkbox match the preselection before any click.
		updateEnablement();
		return area;
	}

	private static Button radio(Composite parent, String text) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		button.setLayoutData(gd);
		return button;
	}

	/** A label and a text field on one row. */
	protected static Text field(Composite parent, String label, String value) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(label);
		GridData gd = new GridData();
		gd.horizontalIndent = 20;
		l.setLayoutData(gd);
		Text text = new Text(parent, SWT.BORDER);
		text.setText(value == null ? "" : value);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	private void updateEnablement() {
		for (Text t : replacementFields) {
			// The replacement fields are editable only while Replace is chosen.
			t.setEnabled(replaceButton.getSelection());
		}
		// "For all" applies only to Add and Memorized. Skip and Replace always answer for this
		// entry alone.
		allButton.setEnabled(addButton.getSelection() || memorizedButton.getSelection());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// A tick counts only while the box is enabled, so a tick left from an earlier choice is
		// ignored.
		boolean all = allButton.isEnabled() && allButton.getSelection();
		if (skipButton.getSelection()) {
			report(ImportDraleviaRecipeUtil.SKIP, entryName);
		} else if (addButton.getSelection()) {
			report(all ? ImportDraleviaRecipeUtil.AUTOMATICALLY_ADD : ImportDraleviaRecipeUtil.ADD_TO_LIST, entryName);
		} else if (replaceButton.getSelection()) {
			// An invalid replacement keeps the dialog open and reports nothing. The focus moves to
			// the field to correct.
			Text wrong = checkReplacement(replacementFields);
			if (wrong != null) {
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("replacement.not.in.list"),
						PluginActivator.getDefault().getImage("food"));
				wrong.forceFocus();
				return;
			}
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < replacementFields.length; i++) {
				if (i > 0) {
					// The parts are joined in field order, the same order memorizedParts splits
					// them in. For a unit, that is the unit, the separator, then the words.
					text.append(ImportDraleviaRecipeUtil.BETA);
				}
				text.append(replacementFields[i].getText().trim());
			}
			report(ImportDraleviaRecipeUtil.REPLACE, text.toString());
		} else {
			// The else branch stands for the memorized choice, since one radio is always
			// preselected.
			report(all ? ImportDraleviaRecipeUtil.AUTOMATICALLY_USE_MEMORIZED : ImportDraleviaRecipeUtil.USE_MEMORIZED, memorized);
		}
		// Closes the dialog only after the choice has been reported.
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Cancel counts as Skip, so the import always gets an answer.
		report(ImportDraleviaRecipeUtil.SKIP, entryName);
		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window also counts as Skip.
		report(ImportDraleviaRecipeUtil.SKIP, entryName);
		super.handleShellCloseEvent();
	}

	/** The parts of a memorized replacement (split at the separator). */
	protected String[] memorizedParts(int count) {
		// Inside [] the separator is matched as a character, not as regex syntax. The limit keeps
		// any further separators in the last part: with count 2, "cup", BETA, "heaping", BETA, "x"
		// gives "cup" and "heaping" + BETA + "x".
		String[] parts = memorized.split("[" + ImportDraleviaRecipeUtil.BETA + "]", count);
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			// Missing parts become "", so callers may index up to count - 1 without checks.
			result[i] = i < parts.length ? parts[i] : "";
		}
		return result;
	}
}
