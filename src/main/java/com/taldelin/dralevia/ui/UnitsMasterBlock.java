/*
 * Builds the master side of a units master/details form: a searchable table of Unit objects with
 * New and Delete buttons. Every table selection is forwarded through the managed form to the
 * registered UnitsDetailsPage, and an empty selection is replaced by a blank Unit. Typing in the
 * search field runs two LIKE queries through UnitsService, one for prefix matches and one for
 * other matches, and shows prefix matches first. The label provider then bolds the matched tokens
 * in each name. registerPages and the double-click listener use state created in createMasterPart,
 * so the viewer must exist before the details page is registered.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.editors.UnitsEditorInput;
import com.taldelin.dralevia.ui.editors.UnitsFormEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import sandbox.CustomFormToolKit;

public class UnitsMasterBlock extends MasterDetailsBlock {
	private FormPage page;

	/**
	 * Search field, read both by doUnitsFilter and by every cell redraw in
	 * MasterLabelProvider.update.
	 */
	private Text text;

	private TableViewer viewer;

	private Button addBtn;

	private Button delBtn;

	private Table t;

	/**
	 * Set by registerPages and null until then; the double-click listener, deleteUnit and
	 * getDetailsPage all dereference it.
	 */
	private UnitsDetailsPage detailsPage = null;

	/**
	 * Loaded once in the constructor and used as the icon for any cell that has none yet.
	 */
	private Image image = null;

	private static Logger logger = Logger
			.getLogger(UnitsMasterBlock.class);

	public UnitsMasterBlock(FormPage page) {
		this.page = page;
		image = PluginActivator.getDefault().getImage("unit");
	}

	class MasterContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			// For editor input, the rows come from the page's current editor input, not from
			// inputElement itself.
			if (inputElement instanceof UnitsEditorInput) {
				UnitsEditorInput input = (UnitsEditorInput) page.getEditor()
						.getEditorInput();
				return input.getModel().getContents();
			}

			// A List is what doUnitsFilter sets as input to hold search results.
			if (inputElement instanceof List) {
				return ((List) inputElement).toArray(new Unit[0]);
			}

			// Any other input, such as the plain Object set at startup or when the search is
			// cleared, yields the full contents of a freshly built model.
			return new UnitsEditorInput("").getModel().getContents();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	class MasterLabelProvider extends StyledCellLabelProvider {
		/**
		 * Created lazily from the table's font on the first highlighted cell, and released in
		 * dispose.
		 */
		private Font boldFont;

		@Override
		public void dispose() {
			if (boldFont != null) {
				boldFont.dispose();
				boldFont = null;
			}
			super.dispose();
		}

		public String getColumnText(Object obj, int index) {
			return ((Unit) obj).getName();
		}

		public Image getColumnImage(Object obj, int index) {
			if (obj instanceof Unit) {
				return PluginActivator.getDefault().getImage("unit");
			}
			return null;
		}

		@Override
		public void update(ViewerCell cell) {
			// The search text is read on every cell update, so highlighting follows whatever is
			// currently typed.
			String searchText = text.getText().trim();
			if (searchText.isEmpty()) {
				cell.setText(((Unit) cell.getElement()).getName());

				if (cell.getImage() == null) {
					cell.setImage(image);
				}
				// Clears any bold ranges left on a reused cell from an earlier search.
				cell.setStyleRanges(null);
				super.update(cell);
				return;
			}

			// Matching is case-insensitive: offsets are found in the lowercase copy and applied to
			// the name in its original case.
			searchText = searchText.toLowerCase();
			String text = ((Unit) cell.getElement()).getName()
					.toLowerCase();
			String actualText = ((Unit) cell.getElement()).getName();

			// Apply bold styling
			if (boldFont == null) {
				FontData[] boldFontData = getModifiedFontData(viewer.getTable()
						.getFont().getFontData(), SWT.BOLD);
				boldFont = new Font(Display.getCurrent(), boldFontData);
			}
			StyledString.Styler style = new StyledString.Styler() {

				public void applyStyles(TextStyle textStyle) {
					textStyle.font = boldFont;
				}

			};

			StyledString actualStyledString = new StyledString(actualText);
			// Each space-separated token bolds only its first occurrence, and tokens that are not
			// found are skipped; for "ch br" on "Chicken Broth", offsets 0 and 8 are bolded for
			// two characters each.
			StringTokenizer st = new StringTokenizer(searchText, " ");
			while (st.hasMoreTokens()) {
				String temp = st.nextToken();
				int start = text.indexOf(temp);
				if (start != -1) {
					// Despite its name, this holds the token length, which is what setStyle takes
					// as its second argument.
					int end = temp.length();
					actualStyledString.setStyle(start, end, style);
				}
			}
			cell.setText(actualStyledString.toString());
			if (cell.getImage() == null) {
				cell.setImage(image);
			}

			cell.setStyleRanges(actualStyledString.getStyleRanges());

		}

	}

	/**
	 * Copies each FontData entry with the same name and height, ORing the extra style bits into
	 * the existing style; an italic font passed SWT.BOLD becomes bold italic.
	 */
	private static FontData[] getModifiedFontData(FontData[] originalData,
			int additionalStyle) {
		FontData[] styleData = new FontData[originalData.length];

		for (int i = 0; i < styleData.length; i++) {
			FontData base = originalData[i];
			styleData[i] = new FontData(base.getName(), base.getHeight(), base
					.getStyle()
					| additionalStyle);
		}

		return styleData;
	}

	protected void createMasterPart(final IManagedForm managedForm,
			Composite parent) {
		CustomFormToolKit toolkit = new CustomFormToolKit(managedForm.getForm()
				.getDisplay());
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(Messages.getString("UnitsMasterBlock.sname"));
		section.marginWidth = 10;
		section.marginHeight = 5;

		Composite client = toolkit.createComposite(section, SWT.WRAP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		client.setLayout(layout);

		createCompositeSeparator(toolkit, section);

		// The search row spans both client columns and has three columns of its own: label, text
		// field and clear button.
		Composite sClient = toolkit.createComposite(client, SWT.WRAP);
		GridLayout slayout = new GridLayout();
		slayout.numColumns = 3;
		sClient.setLayout(slayout);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;

		sClient.setLayoutData(gd);

		toolkit.createLabel(sClient, Messages
				.getString("UnitsMasterBlock.lblSearch"));

		text = toolkit.createText(sClient, "", SWT.SINGLE);
		text.setTextLimit(47);
		// Every key release re-runs the search, so results update as the user types.
		text.addKeyListener(new SearchKeyListener());

		// This button clears the search field and restores the full list.
		Button sBtn = toolkit.createButton(sClient, "", SWT.UP);
		sBtn.addSelectionListener(new SButtonSelectionListenerAdp());
		sBtn.setImage(PluginActivator.getDefault().getImage("cancel"));

		gd = new GridData();
		gd.widthHint = 150;

		text.setLayoutData(gd);

		// Create a Table
		gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
		// The table takes the first client column, and the button column sits to its right.
		t = toolkit.createTable(client, SWT.VIRTUAL);

		gd.heightHint = 20;
		gd.widthHint = 200;
		gd.horizontalIndent = 5;

		t.setLayoutData(gd);

		toolkit.paintBordersFor(client);

		Composite btnClient = toolkit.createComposite(client, 1);
		GridLayout blayout = new GridLayout();

		gd = new GridData(SWT.CENTER, SWT.TOP, false, true, 1, 1);
		blayout.numColumns = 1;
		btnClient.setLayout(blayout);

		btnClient.setLayoutData(gd);

		addBtn = toolkit.createButton(btnClient, Messages
				.getString("DraleviaRecipePage.new"), SWT.PUSH);

		// Both buttons share this layout data, so each one is 80 pixels wide.
		GridData gd2 = new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1);
		addBtn.addSelectionListener(new ButtonSelectionListenerAdp());
		gd2.widthHint = 80;
		addBtn.setLayoutData(gd2);
		addBtn.setImage(PluginActivator.getDefault().getImage("equivAdd"));

		delBtn = toolkit.createButton(btnClient, Messages
				.getString("UnitsMasterBlock.delete"), SWT.PUSH);
		// Delete shares New's listener class, which tells the two buttons apart by their label
		// text.
		delBtn.addSelectionListener(new ButtonSelectionListenerAdp());
		delBtn.setLayoutData(gd2);
		delBtn.setImage(PluginActivator.getDefault().getImage("delete"));

		section.setClient(client);
		// Registering the SectionPart lets fireSelectionChanged name it as the source of master
		// selections.
		final SectionPart spart = new SectionPart(section);
		managedForm.addPart(spart);

		viewer = new TableViewer(t);

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			// This listener is very important - it establishes communication
			// between master and details blocks
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection.isEmpty()) {
					// Replacing an empty selection with a blank Unit means the details part always
					// receives a Unit.
					selection = getDummySelection();
				}
				managedForm.fireSelectionChanged(spart, selection);
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				detailsPage.editUnitDetails();
			}

		});
		viewer.setContentProvider(new MasterContentProvider());
		viewer.setLabelProvider(new MasterLabelProvider());
		// A plain Object input makes the content provider return every unit.
		viewer.setInput(new Object());
		selectFirstItem();
		// Stores the load time in a static field that UnitsFormEditor shares; deleteUnit updates
		// it as well.
		UnitsFormEditor.lastRefreshed = System.currentTimeMillis();
	}

	public void selectFirstItem() {
		EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
	}

	protected void createToolBarActions(IManagedForm managedForm) {

	}

	/**
	 * The details page gets the model of a fresh UnitsEditorInput. Because this method uses the
	 * viewer, it depends on createMasterPart having run first.
	 */
	protected void registerPages(DetailsPart detailsPart) {
		UnitsEditorInput input = new UnitsEditorInput("");
		detailsPage = new UnitsDetailsPage(input.getModel(), this);
		detailsPart.registerPage(Unit.class, detailsPage);
		viewer.setSelection(getDummySelection());
	}

	/**
	 * A new blank Unit is built on each call, with its name and abbreviation set to empty strings.
	 */
	private ISelection getDummySelection() {
		Unit unit = new Unit();
		unit.setName("");
		unit.setAbbreviation("");

		ISelection selection = new StructuredSelection(unit);
		return selection;
	}

	/**
	 * Picks the action by comparing the button label, ignoring case, with the localized strings.
	 * If no details page is current, it selects the first row and looks the page up again.
	 */
	class ButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			Button selectedBtn = (Button) e.getSource();
			UnitsDetailsPage typeOneDP = (UnitsDetailsPage) detailsPart
					.getCurrentPage();
			if (typeOneDP == null) {
				selectFirstItem();
				typeOneDP = (UnitsDetailsPage) detailsPart.getCurrentPage();
			}

			// Passes this block's viewer to the details page before any action runs.
			typeOneDP.setViewer(viewer);
			if (selectedBtn.getText().equalsIgnoreCase(
					Messages.getString("DraleviaRecipePage.new"))) {
				typeOneDP.addUnitDetails("");
			} else if (selectedBtn.getText().equalsIgnoreCase(
					Messages.getString("UnitsMasterBlock.delete"))) {
				deleteUnit(typeOneDP);
			} else if (selectedBtn.getText().equalsIgnoreCase(
					Messages.getString("UnitsMasterBlock.edit"))) {

				Object selectedUnit = ((StructuredSelection) viewer
						.getSelection()).getFirstElement();

				if (selectedUnit == null) {
					MessageBoxHelper.getInstance().displayMessageBox(
							"Edit Unit?", "Select a Unit to edit.",
							PluginActivator.getDefault().getImage("unit"));
					return;
				}

				typeOneDP.editUnitDetails();
			}
		}
	}

	/**
	 * Shows a prompt and does nothing when no row is selected. The row is removed only when the
	 * details page returns SWT.YES.
	 */
	public void deleteUnit(UnitsDetailsPage typeOneDP) {
		Object selectedUnit = ((StructuredSelection) viewer.getSelection())
				.getFirstElement();

		if (selectedUnit == null) {
			MessageBoxHelper.getInstance().displayMessageBox("Delete Unit?",
					"Select a Unit to delete.",
					PluginActivator.getDefault().getImage("unit"));
			return;
		}
		// The index is captured before removal so the selection can move to the same position
		// afterwards.
		int index = viewer.getTable().getSelectionIndex();
		int value = typeOneDP.deleteUnitDetails();
		if (value == SWT.YES) {
			viewer.remove(selectedUnit);
			EditorHelper.getInstance().setTableViewerSelection(index, viewer);
			detailsPage.setInputObject();
			UnitsFormEditor.lastRefreshed = System.currentTimeMillis();
		}
	}

	class SButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			// Emptying the field first makes doUnitsFilter take its reset branch, which shows
			// every unit.
			text.setText("");
			logger.debug("Searching...");
			doUnitsFilter();

			text.forceFocus();
		}
	}

	class SearchKeyListener extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent e) {
			doUnitsFilter();
		}

	}

	/**
	 * Builds two WHERE clauses from the space-separated tokens. condition1 requires the first
	 * token as a prefix, while condition requires it elsewhere but not as a prefix, so the two
	 * result sets do not overlap. For "ch br": condition1 = WHERE NAME LIKE 'ch%' AND NAME LIKE
	 * '%br%'; condition = WHERE NAME LIKE '%ch%' AND NAME NOT LIKE 'ch%' AND NAME LIKE '%br%'.
	 */
	private void doUnitsFilter() {
		if (!text.getText().trim().isEmpty()) {
			String condition = "";
			String condition1 = "";
			String searchText = text.getText().trim();
			StringTokenizer st = new StringTokenizer(searchText, " ");
			int i = 1;
			// The token count lets " AND " go between tokens but not after the last one.
			int end = st.countTokens();

			while (st.hasMoreTokens()) {
				String temp = st.nextToken();

				// Escape the token before putting it into the SQL condition
				temp = StringUtil.escape(temp);

				if (i == 1) {
					condition = "WHERE ";
					condition1 = "WHERE ";

				}

				condition += "NAME LIKE '%" + temp + "%'"
						+ (i == 1 ? " AND NAME NOT LIKE '" + temp + "%'" : "");

				if (i == 1) {
					condition1 += "NAME LIKE '" + temp + "%'";
				} else
					condition1 += "NAME LIKE '%" + temp + "%'";

				if (i != end) {
					condition += " AND ";
					condition1 += " AND ";
				}
				i++;
			}

			logger.debug("Condition: " + condition);

			UnitsService service = ServiceFactory.getInstance()
					.getUnitsService();

			List<Unit> units = null;

			if (!condition.isEmpty()) {
				units = service.searchUnitByName(condition1);

				List<Unit> secondaryList = service.searchUnitByName(condition);
				// Secondary matches are appended after the prefix matches, so the list returned by
				// the first search must accept add.
				for (Unit sUnit : secondaryList) {
					units.add(sUnit);
				}
			} else {
				units = service.findAllUnitsOrderedByFrequency();
			}

			viewer.setInput(units);
		} else {
			viewer.setInput(new Object());
		}

		// The first row is selected after every filter so the details page follows the new
		// results.
		EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
	}

	private void createCompositeSeparator(FormToolkit toolkit,
			Composite composite) {
		// The separator spans both section columns and is 2 pixels tall.
		Control sep = toolkit.createCompositeSeparator(composite);
		GridData gd = new GridData(GridData.FILL, GridData.FILL_BOTH, false, false,
				2, 1);
		gd.horizontalSpan = 2;
		gd.heightHint = 2;

		sep.setLayoutData(gd);

	}

	/**
	 * Valid only after registerPages has run; it re-attaches the viewer to the page on every call.
	 */
	public UnitsDetailsPage getDetailsPage() {
		detailsPage.setViewer(viewer);
		return detailsPage;
	}

	/**
	 * Makes sure a content provider is installed before the viewer is returned.
	 */
	public TableViewer getViewer() {
		if (viewer.getContentProvider() == null) {
			viewer.setContentProvider(new MasterContentProvider());
		}
		return viewer;
	}

	/**
	 * The owning page must be a UnitsMasterDetailsPage, or the cast fails.
	 */
	public void fireDirtyStateChanged() {
		((UnitsMasterDetailsPage) page).fireDirtyStateChanged();
	}

	/**
	 * Exposes the sash form that MasterDetailsBlock creates, which splits the master and details
	 * parts.
	 */
	public SashForm getSashForm() {
		return sashForm;
	}
}
