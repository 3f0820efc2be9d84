package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.importer.ListAction;
import com.taldelin.dralevia.ui.importer3.BaseImporter;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asked during an import when a food of an ingredient is not in the food list: skip the food, add
 * it (this time or for every unknown food of the import), replace it by a food of the list (with
 * text before and after the name, the ingredient's qualifiers) or use the replacement remembered
 * from an earlier import. open() returns the ordinal of the chosen ListAction; a replacement is
 * handed to the importer as its source path, as "before\u03d0food\u03d0after".
 */
public class IngredientEditorPanel extends UnknownEntryDialog {

	/** Text put before the replacement food (the ingredient's pre-qualifier). */
	Text quantityText;
	/** The replacement food; the listeners know it as nameText, nameField and input. */
	Text nameText;
	Text nameField;
	Text input;
	/** Text put after the replacement food (the ingredient's post-qualifier). */
	Text commentText;

	/** Tab order from the food field: the Replace button, or Skip while Replace is disabled. */
	Control nextControl;
	Control alternateNextControl;
	Control previousControl;

	public IngredientEditorPanel(Shell parentShell, String foodName, BaseImporter importer) {
		super(parentShell, foodName, importer);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Unknown Food");
		newShell.setImage(PluginActivator.getDefault().getImage("food"));
		// The user must choose; Escape does not close the dialog.
		newShell.addListener(SWT.Traverse, new CloseVetoListener(this));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite client = createClient(area, 3, "food");

		new Label(client, SWT.NONE).setText("Before:");
		new Label(client, SWT.NONE).setText("Replacement food:");
		new Label(client, SWT.NONE).setText("After:");
		quantityText = new Text(client, SWT.BORDER | SWT.SINGLE);
		quantityText.setLayoutData(new GridData(80, SWT.DEFAULT));
		nameText = new Text(client, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// nameField and input are the same widget as nameText, so listeners that read any of them
		// see the food field.
		nameField = nameText;
		input = nameText;
		commentText = new Text(client, SWT.BORDER | SWT.SINGLE);
		commentText.setLayoutData(new GridData(80, SWT.DEFAULT));
		addProposals(nameText, "Ingredient");

		// A replacement remembered from an earlier import is offered.
		String memorized = importer == null ? null : importer.getProperty2(entryName);
		if (memorized != null) {
			// The separator is split as a character class with a limit of 3. "a", SEPARATOR, "b",
			// SEPARATOR, "c" gives three parts, and any further separators stay inside the third
			// part. A value with no separator fills only Before.
			String[] parts = memorized.split("[" + SEPARATOR + "]", 3);
			quantityText.setText(parts[0]);
			nameText.setText(parts.length > 1 ? parts[1] : "");
			commentText.setText(parts.length > 2 ? parts[2] : "");
		}

		Composite buttons = createButtonRow(client);
		final Button replace = createButton(buttons, "Replace");
		replace.addSelectionListener(new ReplaceIngredientListener(this,
				ServiceFactory.getInstance().getIngredientService()));
		final Button memorizedButton = createButton(buttons, "Use Remembered");
		// This button is off when nothing is remembered or when the remembered text is empty.
		memorizedButton.setEnabled(memorized != null && !memorized.isEmpty());
		memorizedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The fields are handed over as they stand, so a remembered replacement the user
				// has edited is used in its edited form.
				handleAction(ListAction.USE_MEMORIZED, combined());
			}
		});
		Button memorizedAll = createButton(buttons, "Use Remembered for All");
		memorizedAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No replacement text is passed here, unlike Use Remembered.
				handleAction(ListAction.AUTOMATICALLY_USE_MEMORIZED, "");
			}
		});
		Button add = createButton(buttons, "Add to List");
		add.addSelectionListener(new AddToListSelectionListener(this));
		Button addAll = createButton(buttons, "Add All to List");
		addAll.addSelectionListener(new AutoAddSelectionListener2(this));
		Button skip = createButton(buttons, "Skip");
		skip.addSelectionListener(new SkipSelectionListener(this));

		// Replace starts enabled only when the food field, possibly filled from the remembered
		// value, holds non-blank text. The listener below keeps it that way as the user types.
		replace.setEnabled(!nameText.getText().trim().isEmpty());
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				replace.setEnabled(!nameText.getText().trim().isEmpty());
			}
		});
		// These fields are read by FocusTraverseListener2, so they are set only after the buttons
		// exist.
		nextControl = replace;
		alternateNextControl = skip;
		previousControl = quantityText;
		nameText.addTraverseListener(new FocusTraverseListener2(this));
		return area;
	}

	/**
	 * The trimmed fields are joined by SEPARATOR. Empty fields keep their place, so the result
	 * always has three parts: " 2 cups", "flour", "" gives "2 cups", SEPARATOR, "flour",
	 * SEPARATOR.
	 */
	private String combined() {
		return quantityText.getText().trim() + SEPARATOR + nameText.getText().trim() + SEPARATOR
				+ commentText.getText().trim();
	}

	/** A replacement ("before\u03d0food\u03d0after") becomes the importer's source path. */
	@Override
	void handOver(String replacement) {
		importer.setSourcePath(replacement);
	}
}
