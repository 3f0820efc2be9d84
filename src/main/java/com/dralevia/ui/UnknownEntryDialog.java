package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;
import com.taldelin.dralevia.ui.importer3.BaseImporter;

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
 * What the dialogs share that an import shows for a food or a unit not in its list: the message,
 * the panel's own choice buttons in place of the button bar, and the end of the dialog with the
 * ordinal of the chosen ListAction (closing the window skips the entry).
 */
public abstract class UnknownEntryDialog extends Dialog {

	static final String SEPARATOR = "\u03d0";

	/** The unknown food or unit. */
	final String entryName;
	final BaseImporter importer;

	UnknownEntryDialog(Shell parentShell, String entryName, BaseImporter importer) {
		super(parentShell);
		// A null entry name becomes "", so the message never shows "null".
		this.entryName = entryName == null ? "" : entryName;
		this.importer = importer;
	}

	/**
	 * The client of the dialog area, columns wide, headed by the message about the unknown entry
	 * of the given kind ("food", "unit").
	 */
	final Composite createClient(Composite area, int columns, String kind) {
		Composite client = new Composite(area, SWT.NONE);
		client.setLayout(new GridLayout(columns, false));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label message = new Label(client, SWT.WRAP);
		message.setText("\"" + entryName + "\" is not in your list of " + kind + "s. Skip it, add it to the list, or"
				+ " replace it with a " + kind + " of the list.");
		GridData messageData = new GridData(GridData.FILL_HORIZONTAL);
		messageData.horizontalSpan = columns;
		// A wrapping label needs a width hint to wrap, or it grows to the full length of its text.
		messageData.widthHint = 420;
		message.setLayoutData(messageData);
		return client;
	}

	/** Proposals of the given type ("Ingredient", "Units") for a field; a chosen one replaces the text. */
	static void addProposals(Text field, String proposalType) {
		ItemProposalProvider items = new ItemProposalProvider(new String[0], null, null, proposalType);
		items.setEnabled(true);
		new ContentProposalAdapter2(field, new TextContentAdapter(), items, null, null, null, 0).setReplaceMode(2);
	}

	/** The row of the choice buttons, three a line, across the client. */
	static Composite createButtonRow(Composite client) {
		Composite buttons = new Composite(client, SWT.NONE);
		buttons.setLayout(new GridLayout(3, true));
		GridData buttonsData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans every column of the client, whose layout must be a GridLayout.
		buttonsData.horizontalSpan = ((GridLayout) client.getLayout()).numColumns;
		buttons.setLayoutData(buttonsData);
		return buttons;
	}

	static Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	/** The choice is made with the dialog's own buttons. */
	@Override
	protected Control createButtonBar(Composite parent) {
		// An empty zero-size composite takes the bar's place, so no OK or Cancel buttons appear
		// and no room is taken.
		Composite empty = new Composite(parent, SWT.NONE);
		empty.setLayoutData(new GridData(0, 0));
		return empty;
	}

	/** Closing the window skips the entry. */
	@Override
	protected void handleShellCloseEvent() {
		// Unlike the default, which cancels, closing ends the dialog with SKIP's ordinal as return
		// code.
		handleAction(ListAction.SKIP, "");
	}

	/** Hands a replacement (the separated parts of the dialog's fields) to the importer. */
	abstract void handOver(String replacement);

	/**
	 * Ends the dialog with the chosen action; a replacement is handed to the importer.
	 */
	public final void handleAction(Object action, String value) {
		// The action must be a ListAction. The return code is its ordinal, so reordering
		// ListAction changes what callers read.
		ListAction chosen = (ListAction) action;
		// Only REPLACE and USE_MEMORIZED hand a value over, and only when there is an importer. A
		// null value is handed over as "".
		if (importer != null && (chosen == ListAction.REPLACE || chosen == ListAction.USE_MEMORIZED)) {
			handOver(value == null ? "" : value);
		}
		setReturnCode(chosen.ordinal());
		close();
	}

	/**
	 * Same as handleAction; the replace button and most others call it.
	 */
	public final void applyAction(Object action, String value) {
		handleAction(action, value);
	}
}
