package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.importer.ListAction;
import com.taldelin.dralevia.ui.importer3.BaseImporter;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
public class IngredientForm extends Dialog {

	private static final String SEPARATOR = "\u03d0";

	private final String unitName;
	private final BaseImporter importer;

	/** The replacement unit. */
	Text ingredientField;
	/** Text put before the food with the replacement (the pre-qualifier). */
	Text unitField;
	/** Text put before the food with the remembered replacement. */
	Text amountField;

	/** The remembered replacement unit, shown read-only. */
	private Text memorizedField;

	public IngredientForm(Shell parentShell, String unitName, BaseImporter importer) {
		super(parentShell);
		this.unitName = unitName == null ? "" : unitName;
		this.importer = importer;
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
		Composite client = new Composite(area, SWT.NONE);
		client.setLayout(new GridLayout(2, false));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label message = new Label(client, SWT.WRAP);
		message.setText("\"" + unitName + "\" is not in your list of units. Skip it, add it to the list, or replace it"
				+ " with a unit of the list.");
		GridData messageData = new GridData(GridData.FILL_HORIZONTAL);
		messageData.horizontalSpan = 2;
		messageData.widthHint = 420;
		message.setLayoutData(messageData);

		new Label(client, SWT.NONE).setText("Replacement unit:");
		ingredientField = new Text(client, SWT.BORDER | SWT.SINGLE);
		ingredientField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ItemProposalProvider units = new ItemProposalProvider(new String[0], null, null, "Units");
		units.setEnabled(true);
		ContentProposalAdapter2 proposals = new ContentProposalAdapter2(ingredientField, new TextContentAdapter(), units,
				null, null, null, 0);
		proposals.setReplaceMode(2);
		new Label(client, SWT.NONE).setText("Text before the food:");
		unitField = new Text(client, SWT.BORDER | SWT.SINGLE);
		unitField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		String memorized = importer == null ? null : importer.getAttribute(unitName);
		String[] parts = memorized == null ? new String[0] : memorized.split("[" + SEPARATOR + "]", 2);
		new Label(client, SWT.NONE).setText("Remembered unit:");
		memorizedField = new Text(client, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		memorizedField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		memorizedField.setText(parts.length > 0 ? parts[0] : "");
		new Label(client, SWT.NONE).setText("Remembered text before the food:");
		amountField = new Text(client, SWT.BORDER | SWT.SINGLE);
		amountField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		amountField.setText(parts.length > 1 ? parts[1] : "");

		Composite buttons = new Composite(client, SWT.NONE);
		buttons.setLayout(new GridLayout(3, true));
		GridData buttonsData = new GridData(GridData.FILL_HORIZONTAL);
		buttonsData.horizontalSpan = 2;
		buttons.setLayoutData(buttonsData);
		createButton(buttons, "Replace").addSelectionListener(
				new ReplacementSelectionListener(this, ServiceFactory.getInstance().getUnitsService()));
		Button useMemorized = createButton(buttons, "Use Remembered");
		useMemorized.setEnabled(memorized != null);
		useMemorized.addSelectionListener(new UseMemorizedSelectionListener(this, memorizedField));
		createButton(buttons, "Use Remembered for All").addSelectionListener(
				new UseMemorizedSelectionListener2(this, memorizedField));
		createButton(buttons, "Add to List").addSelectionListener(new AddToListSelectionListener2(this, ingredientField));
		createButton(buttons, "Add All to List").addSelectionListener(new AutoAddSelectionListener(this, ingredientField));
		createButton(buttons, "Skip").addSelectionListener(new SkipSelectionListener2(this));
		return area;
	}

	private static Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	/** The choice is made with the form's own buttons. */
	@Override
	protected Control createButtonBar(Composite parent) {
		Composite empty = new Composite(parent, SWT.NONE);
		empty.setLayoutData(new GridData(0, 0));
		return empty;
	}

	/** Closing the window skips the unit. */
	@Override
	protected void handleShellCloseEvent() {
		handleAction(ListAction.SKIP, "");
	}

	/**
	 * Ends the dialog with the chosen action; a replacement ("unit\u03d0before") is handed to the
	 * importer.
	 */
	public final void handleAction(Object action, String value) {
		ListAction chosen = (ListAction) action;
		if (importer != null && (chosen == ListAction.REPLACE || chosen == ListAction.USE_MEMORIZED)) {
			importer.setTargetPath(value == null ? "" : value);
		}
		setReturnCode(chosen.ordinal());
		close();
	}

	/**
	 * Same as handleAction; most buttons call it.
	 */
	public final void applyAction(Object action, String value) {
		handleAction(action, value);
	}
}
