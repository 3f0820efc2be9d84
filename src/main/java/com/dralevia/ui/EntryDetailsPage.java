package com.dralevia.ui;

import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * What the details pages of the entry editors (units, brands, foods, food groups) share: the
 * titled section with its Save and Close buttons, the dirty state the editor shows, and the
 * question to save pending changes.
 */
public abstract class EntryDetailsPage implements IDetailsPage {

	private final String imageKey;

	/**
	 * Package-private so the subclasses can build their fields with the form and toolkit.
	 */
	IManagedForm managedForm;
	ThemedFormToolkit toolkit;
	Image image;

	boolean dirty = false;

	/** True while the fields are filled by code, so their listeners do not mark the page dirty. */
	boolean loading = false;

	Text nameText;

	/** Typing in a field marks the page changed. */
	final ModifyListener dirtyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			setDirty(true);
		}
	};

	EntryDetailsPage(String imageKey) {
		this.imageKey = imageKey;
	}

	@Override
	public void initialize(IManagedForm form) {
		this.managedForm = form;
		this.image = PluginActivator.getDefault().getImage(imageKey);
	}

	/**
	 * Lays out the page with a titled section (filled as fill, a GridData style) and returns the
	 * two-column client of the section.
	 */
	final Composite createClient(Composite parent, String title, int fill) {
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginWidth = 5;
		parentLayout.marginHeight = 5;
		parent.setLayout(parentLayout);

		// Created here and used by finishClient, so createClient must run first.
		toolkit = new ThemedFormToolkit(managedForm.getForm().getDisplay());
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.marginWidth = 10;
		section.setText(title);
		section.setLayoutData(new GridData(fill));

		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout(2, false));
		return client;
	}

	/**
	 * Adds the Save and Close buttons under the fields, paints the client's borders and puts the
	 * client into its section.
	 */
	final void finishClient(Composite client, String saveText, SelectionListener save, String closeText,
			SelectionListener close) {
		Composite buttons = toolkit.createComposite(client);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		Button saveButton = toolkit.createButton(buttons, saveText, SWT.PUSH);
		saveButton.setImage(PluginActivator.getDefault().getImage("save"));
		saveButton.addSelectionListener(save);
		Button closeButton = toolkit.createButton(buttons, closeText, SWT.PUSH);
		closeButton.setImage(PluginActivator.getDefault().getImage("cancel"));
		closeButton.addSelectionListener(close);

		toolkit.paintBordersFor(client);
		((Section) client.getParent()).setClient(client);
	}

	static String valueOf(String s) {
		return s == null ? "" : s;
	}

	/** Shows the page's entry in the fields; the page is clean afterwards. */
	abstract void loadFields();

	/** Checks the entries and stores the entry; the page stays dirty when an entry is refused. */
	public abstract void save();

	/** Tells the editor that the dirty state of the page changed. */
	abstract void markEditorDirty();

	/** Gives up the pending changes after the user chose not to save them. */
	void discardChanges() {
	}

	/**
	 * With pending changes, asks (titled title) whether to save them, naming the entry by its
	 * name or newName, and saves on Yes.
	 *
	 * @return false when the user cancelled or the save failed, so the changes must be kept.
	 */
	final boolean askSavePending(String title, String newName) {
		// A clean page has nothing to ask about, so the caller may go on.
		if (!dirty) {
			return true;
		}
		// When the name field is missing, disposed or blank, the entry is named by newName.
		String name = nameText == null || nameText.isDisposed() ? "" : nameText.getText().trim();
		int answer = NotificationService.getInstance().askSaveChanges(title, name.isEmpty() ? newName : name, image);
		// Answer 0 saves, 2 cancels, and any other answer discards the changes.
		if (answer == 0) {
			save();
			// A refused save leaves the page dirty, so false is returned and the changes are kept.
			return !dirty;
		}
		if (answer == 2) {
			return false;
		}
		// Discards before the flag is cleared, while the page still holds the pending entry.
		discardChanges();
		setDirty(false);
		return true;
	}

	/**
	 * Marks the page changed or unchanged and updates the editor's dirty state.
	 */
	public final void setDirty(boolean dirty) {
		// While loading, only clearing is applied. A dirty mark is dropped and the editor is not
		// told.
		if (loading && dirty) {
			return;
		}
		this.dirty = dirty;
		markEditorDirty();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void commit(boolean onSave) {
	}

	@Override
	public void setFocus() {
		if (nameText != null && !nameText.isDisposed()) {
			nameText.setFocus();
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {
		loadFields();
	}

	@Override
	public boolean setFormInput(Object formInput) {
		return false;
	}
}
