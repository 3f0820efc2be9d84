package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.importer3.BaseImporter;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asked during an import when a unit of an ingredient is not in the unit list: skip the unit, add
 * it (this time or for every unknown unit of the import), replace it by a unit of the list (with
 * text put before the food, the ingredient's pre-qualifier) or use the replacement remembered
 * from an earlier import. open() returns the ordinal of the chosen ListAction; a replacement is
 * handed to the importer as its target path, as "unit\u03d0before".
 */
public class IngredientForm extends UnknownEntryDialog {

	/** The replacement unit. */
	Text ingredientField;
	/** Text put before the food with the replacement (the pre-qualifier). */
	Text unitField;
	/** Text put before the food with the remembered replacement. */
	Text amountField;

	/** The remembered replacement unit, shown read-only. */
	private Text memorizedField;

	public IngredientForm(Shell parentShell, String unitName, BaseImporter importer) {
		super(parentShell, unitName, importer);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Unknown Unit");
		newShell.setImage(PluginActivator.getDefault().getImage("unit"));
		// The user must choose; Escape does not close the dialog.
		newShell.addListener(SWT.Traverse, new BlockEventListener(this));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite client = createClient(area, 2, "unit");

		new Label(client, SWT.NONE).setText("Replacement unit:");
		ingredientField = new Text(client, SWT.BORDER | SWT.SINGLE);
		ingredientField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addProposals(ingredientField, "Units");
		new Label(client, SWT.NONE).setText("Text before the food:");
		unitField = new Text(client, SWT.BORDER | SWT.SINGLE);
		unitField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// A remembered unit comes from getAttribute, while the food dialog reads getProperty2.
		String memorized = importer == null ? null : importer.getAttribute(entryName);
		// A null value gives no parts, so both remembered fields start empty. With a limit of 2,
		// "u", SEPARATOR, "x", SEPARATOR, "y" gives "u" and "x", SEPARATOR, "y".
		String[] parts = memorized == null ? new String[0] : memorized.split("[" + SEPARATOR + "]", 2);
		new Label(client, SWT.NONE).setText("Remembered unit:");
		memorizedField = new Text(client, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		memorizedField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		memorizedField.setText(parts.length > 0 ? parts[0] : "");
		new Label(client, SWT.NONE).setText("Remembered text before the food:");
		// Unlike the remembered unit, the remembered text before the food stays editable.
		amountField = new Text(client, SWT.BORDER | SWT.SINGLE);
		amountField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		amountField.setText(parts.length > 1 ? parts[1] : "");

		Composite buttons = createButtonRow(client);
		createButton(buttons, "Replace").addSelectionListener(
				new ReplacementSelectionListener(this, ServiceFactory.getInstance().getUnitsService()));
		Button useMemorized = createButton(buttons, "Use Remembered");
		// This button is enabled only when the remembered value is non-empty.
		useMemorized.setEnabled(memorized != null && !memorized.isEmpty());
		// Both remembered actions read the unit from memorizedField, not from the replacement
		// field.
		useMemorized.addSelectionListener(new UseMemorizedSelectionListener(this, memorizedField));
		createButton(buttons, "Use Remembered for All").addSelectionListener(
				new UseMemorizedSelectionListener2(this, memorizedField));
		// Both add actions take the unit from the replacement field.
		createButton(buttons, "Add to List").addSelectionListener(new AddToListSelectionListener2(this, ingredientField));
		createButton(buttons, "Add All to List").addSelectionListener(new AutoAddSelectionListener(this, ingredientField));
		createButton(buttons, "Skip").addSelectionListener(new SkipSelectionListener2(this));
		return area;
	}

	/** A replacement ("unit\u03d0before") becomes the importer's target path. */
	@Override
	void handOver(String replacement) {
		importer.setTargetPath(replacement);
	}
}
