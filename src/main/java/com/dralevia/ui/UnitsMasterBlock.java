/*
 * Builds and runs the units list: a titled section with a search row, a multi-select table and add
 * and delete buttons, beside one details page for the chosen unit.
 * MasterDetailsBlock.createContent calls createMasterPart before registerPages, so the viewer
 * exists when registerPages selects a blank unit. Fields such as searchText, viewer, detailsPage
 * and the bold-font cache are shared with the listeners and providers installed here. Setting the
 * table input to a plain Object reloads the rows, which both deletion and the clear button do.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.ui.editors.UnitsEditorInput;
import com.taldelin.dralevia.ui.editors.UnitsFormEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class UnitsMasterBlock extends MasterDetailsBlock {

	/**
	 * Set in registerPages and shared by the button, double-click and dirty-state code; it is null
	 * before then.
	 */
	SaveablePart detailsPage = null;

	final FormPage formPage;

	/**
	 * Read by both search listeners and by UnitsLabelProvider on every cell update.
	 */
	Text searchText;

	TableViewer viewer;

	private Button addButton;

	private Button deleteButton;

	private Table table;

	Image unitImage = null;

	static Logger logger = Logger.getLogger(UnitsMasterBlock.class);

	// logic for custom rendering of styled cells in table
	FontData fontData[] = null;

	/**
	 * Created by UnitsLabelProvider from fontData the first time a cell is highlighted, then
	 * reused.
	 */
	Font boldFont = null;

	StyledString.Styler highlighter = null;

	public UnitsMasterBlock(FormPage formPage) {
		this.formPage = formPage;
		unitImage = PluginActivator.getDefault().getImage("unit");
	}

	protected void createMasterPart(final IManagedForm managedForm,
			Composite parent) {
		ThemedFormToolkit toolkit = new ThemedFormToolkit(managedForm.getForm()
				.getDisplay());

		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(LabelMessages.getMessage("all.units"));

		section.marginWidth = 10;
		section.marginHeight = 5;

		Composite container = toolkit.createComposite(section, SWT.WRAP);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 2;
		layout.marginHeight = 2;

		container.setLayout(layout);

		Control compSeparator = ((FormToolkit) toolkit)
				.createCompositeSeparator(section);
		GridData gd = new GridData(SWT.FILL, GridData.FILL_BOTH, false,
				false, 2, 1);

		gd.horizontalSpan = 2;
		// Makes a two-pixel-high separator that spans both columns under the section title.
		gd.heightHint = 2;
		compSeparator.setLayoutData(gd);

		// search row: label, text and clear button
		Composite searchComp = toolkit.createComposite(container, SWT.WRAP);

		GridLayout layout4 = new GridLayout();
		layout4.numColumns = 3;

		searchComp.setLayout(layout4);

		GridData gd7 = new GridData(GridData.FILL_HORIZONTAL);
		gd7.horizontalSpan = 2;

		searchComp.setLayoutData(gd7);

		toolkit.createLabel(searchComp, LabelMessages
				.getMessage("search"));

		searchText = toolkit.createText(searchComp, "",
				SWT.SINGLE | SWT.FILL);
		searchText.setTextLimit(47);

		// Each key release runs the search again; the button next to the box clears the text and
		// reloads the table.
		searchText.addKeyListener(new SearchKeyListener(this));

		Button clearImgBtn = toolkit.createButton(searchComp, "", SWT.UP);
		clearImgBtn.addSelectionListener(new SearchButtonListener2(this));

		clearImgBtn.setImage(PluginActivator.getDefault().getImage("cancel"));

		GridData gd6 = new GridData();
		gd6.widthHint = 150;
		searchText.setLayoutData(gd6);

		GridData gd2 = new GridData(GridData.FILL_BOTH);
		// MULTI lets several units be selected, and deleteUnits handles them with one shared
		// confirmation.
		table = toolkit.createTable(container, SWT.MULTI | SWT.VIRTUAL);

		gd2.heightHint = 20;
		gd2.widthHint = 200;
		gd2.horizontalIndent = 5;

		table.setLayoutData(gd2);

		toolkit.paintBordersFor(container);

		Composite buttonContainer = toolkit.createComposite(container, 1);

		GridLayout gl_buttonContainer = new GridLayout();
		GridData gd_buttonContainer = new GridData(SWT.CENTER,
				SWT.TOP, false, true, 1, 1);
		gl_buttonContainer.numColumns = 1;

		buttonContainer.setLayout(gl_buttonContainer);
		buttonContainer.setLayoutData(gd_buttonContainer);

		addButton = toolkit.createButton(buttonContainer, "", SWT.PUSH);
		addButton.setToolTipText(ButtonMessages.getMessage("new.unit"));
		// UnitsButtonListener chooses the action by comparing this data string, not the empty
		// button text.
		addButton.setData(ButtonMessages.getMessage("new"));

		GridData gd_addButton = new GridData(SWT.CENTER,
				SWT.TOP, true, true, 1, 1);

		addButton.addSelectionListener(new UnitsButtonListener(this));

		addButton.setLayoutData(gd_addButton);

		addButton.setImage(PluginActivator.getDefault().getImage("equivAdd"));

		deleteButton = toolkit
				.createButton(buttonContainer, "", SWT.PUSH);
		deleteButton.setToolTipText((ButtonMessages.getMessage("delete.unit")));
		deleteButton.setData(ButtonMessages.getMessage("delete"));

		deleteButton.addSelectionListener(new UnitsButtonListener(this));
		deleteButton.setLayoutData(gd_addButton);

		deleteButton.setImage(PluginActivator.getDefault().getImage("delete"));

		section.setClient(container);

		// The section part is passed to the selection listener, so details pages are told the
		// selection came from this part.
		final SectionPart part = new SectionPart(section);
		managedForm.addPart(part);

		viewer = new TableViewer(table);

		viewer.addSelectionChangedListener(new UnitsSelectionChangedListener(
				this, managedForm, part));
		viewer.addDoubleClickListener(new UnitsDoubleClickListener(this));

		viewer.setContentProvider(new UnitsContentProvider(this));
		viewer.setLabelProvider(new UnitsLabelProvider(this));

		// A plain Object input makes UnitsContentProvider return the units of a new
		// UnitsEditorInput model.
		Object input = new Object();

		viewer.setInput(input);

		refreshUnits();

		UnitsFormEditor.lastUpdateTime = System.currentTimeMillis();

	}

	/**
	 * Selects the first table row through EditorManager; UnitsButtonListener calls this when the
	 * details part has no current page.
	 */
	public final void refreshUnits() {
		EditorManager.getInstance().selectFirstItem(viewer);
	}

	protected void createToolBarActions(IManagedForm managedForm) {
		// currently do nothing
	}

	protected void registerPages(DetailsPart detailsPart) {
		// The details page is built over the model of a new UnitsEditorInput and registered for
		// Unit, so any Unit selection shows it.
		UnitsEditorInput unitsEditorInput = new UnitsEditorInput("");

		detailsPage = new SaveablePart(unitsEditorInput.getModel(), this);

		detailsPart.registerPage(Unit.class, detailsPage);
		viewer.setSelection(emptySelection());
	}

	/**
	 * Each call returns a new blank Unit. UnitsSelectionChangedListener sends it in place of an
	 * empty table selection, so the details page receives a Unit even when no row is selected.
	 */
	static ISelection emptySelection() {
		Unit unit = new Unit();
		unit.setName("");
		unit.setAbbreviation("");
		return new StructuredSelection(unit);
	}

	/**
	 * Deletes the selected units after confirmation, then reloads the table. For a single unit,
	 * confirmUnitDelete does the asking; for several, one yes/no box comes first and
	 * confirmUnitDelete gets false as its second argument.
	 */
	public final void deleteUnits(SaveablePart page) {
		Object obj = ((StructuredSelection) viewer.getSelection())
				.getFirstElement();

		if (obj == null) {

			Dialogs.getInstance().showInfo(
					AppMessages.getMessage("delete.unit.title"),
					AppMessages.getMessage("delete.unit.msg"),
					PluginActivator.getDefault().getImage("unit"));

			return;
		}
		// Row index the table reports for the selection, kept so a row near it can be selected
		// after the reload.
		int selectionIndex = viewer.getTable().getSelectionIndex();

		boolean deleted = false;

		IStructuredSelection structuredSelection = (IStructuredSelection) viewer
				.getSelection();
		Iterator elements = structuredSelection.iterator();

		int answer = 0;
		boolean shouldAskConfirmDelete = true;

		if (structuredSelection.size() > 1) {
			// We do not wish to ask the user for confirmation for each
			// deletion
			shouldAskConfirmDelete = false; // global confirmation
			Dialogs dialogs = Dialogs.getInstance();
			answer = dialogs.showMessageBox(
					AppMessages.getMessage("delete.units.title"),
					AppMessages.getMessage("delete.ingredients.msg"),
					SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			// Any answer other than YES cancels the whole batch before anything is removed.
			if (answer != SWT.YES) {
				// User said NO so we will not delete ANY items
				return;
			}
		}

		while (elements.hasNext()) {
			Unit currentUnit = (Unit) elements.next();
			answer = page.confirmUnitDelete(currentUnit,
					shouldAskConfirmDelete);

			if (answer == SWT.YES) {
				deleted = true;
				detailsPage.clear();

				UnitsFormEditor.lastUpdateTime = System.currentTimeMillis();

				viewer.remove(currentUnit);
			}
		}

		if (deleted) {
			// Runs only when at least one unit was removed, followed by a reload from a fresh
			// input; for example, with row 2 selected, index 2 goes to selectItemAt.
			detailsPage.getMaster().save();
			// refresh the entire table data
			Object input = new Object();
			viewer.setInput(input);

			EditorManager.getInstance().selectItemAt(selectionIndex, viewer);
		}

	}

	/**
	 * Hands the details page the current viewer and returns the page; UnitsFormPage.isDirty and
	 * getSaveablePart both go through here.
	 */
	public final SaveablePart save() {
		detailsPage.setViewer(viewer);

		return detailsPage;
	}

	public final TableViewer getViewer() {
		// Reinstalls the content provider when none is set, so callers get a viewer that can
		// supply rows.
		if (viewer.getContentProvider() == null) {
			viewer.setContentProvider(new UnitsContentProvider(this));
		}

		return viewer;
	}

	/**
	 * Makes the managed form report a dirty-state change, so the editor asks UnitsFormPage.isDirty
	 * again; formPage must be a UnitsFormPage for the cast to work.
	 */
	public final void markDirty() {
		((UnitsFormPage) formPage).getManagedForm().dirtyStateChanged();
	}

	/**
	 * Returns the same inherited sash form as getSashParent, which is null until createContent has
	 * run.
	 */
	public final SashForm getSashForm() {
		return sashForm;
	}

	/**
	 * @return the details page of the selected unit, handed the current viewer as {@link #save()}
	 *         does
	 */
	public final SaveablePart getSaveablePart() {
		return save();
	}

	/**
	 * @return the sash form that holds the master and details parts
	 */
	public final SashForm getSashParent() {
		return sashForm;
	}

	// lets listeners of this package reach the inherited details part
	final DetailsPart getDetailsPart() {
		// Null until createContent has built the details part.
		return detailsPart;
	}
}
