/*
 * Builds the master side of an ingredients master-details form: a searchable, single-selection
 * table of Food items with add and delete buttons, whose selection is forwarded to a registered
 * IngredientsDetailsPage. Each key release in the search box queries IngredientService with two
 * name conditions and sets the combined list as the table input. Clearing the box resets the input
 * to a plain Object, which the content provider maps to the full model contents. The label
 * provider bolds the matched search tokens in each name. Empty selections are replaced by a dummy
 * Food so the details part always has a Food page, and the buttons and double-click delegate to
 * that page's add, edit and delete methods.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.editors.IngredientsFormEditorInput;
import com.taldelin.dralevia.ui.editors.IngredientsSimpleFormEditor;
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
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

import sandbox.CustomFormToolKit;

public class IngredientsMasterBlock extends MasterDetailsBlock implements KeyListener {
	/**
	 * Owning form page; fireDirtyStateChanged casts it to IngredientsMasterDetailsPage, so it must
	 * be of that type.
	 */
	private FormPage page;
	private TableViewer viewer;
	private Button newBtn;
	private Button delBtn;
	private Text textSearch;
	/**
	 * Stays null until registerPages runs; deleteIngredient later replaces it with the details
	 * part's current page.
	 */
	private IngredientsDetailsPage detailsPage = null;
	/**
	 * Image to be displayed for each Item
	 */
	private Image image = null;

	private static Logger logger = Logger.getLogger(IngredientsMasterBlock.class);

	public IngredientsMasterBlock(FormPage page) {
		this.page = page;
		this.image = PluginActivator.getDefault().getImage("food");
	}

	/**
	 * Maps the three kinds of input the viewer receives to an array of Food elements.
	 */
	class MasterContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {

			if(inputElement instanceof IngredientsFormEditorInput) {
				IngredientsFormEditorInput input = (IngredientsFormEditorInput)inputElement;
				return  input.getModel().getContents();
			} else if(inputElement instanceof List<?> ) {
				// Unchecked cast: a List input is expected to hold only Food, as built by
				// keyReleased.
				return ((List<Food>) inputElement).toArray(new Food[0]);
			}
			else {
				// Any other input, such as the new Object() set at startup or when the search is
				// cleared, yields the full contents of a fresh input created with an empty name.
				return (new IngredientsFormEditorInput("")).getModel().getContents();
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

	}

	class MasterLabelProvider extends StyledCellLabelProvider {

		/**
		 * Bold variant of the table font, created on the first highlighted cell and owned by this
		 * provider until dispose.
		 */
		private Font boldFont = null;

		@Override
		public void dispose() {
			if(boldFont != null) {
				boldFont.dispose();
				boldFont = null;
			}
			super.dispose();
		}

		public String getColumnText(Object obj, int index) {

			if(obj instanceof Food) {
				Food equiv = (Food)obj;
				return equiv.getName();
			}
			return obj.toString();
		}
		
		public Image getColumnImage(Object obj, int index) {
			return PluginActivator.getDefault().getImage("food");			
		}
		
		@Override
		public void update(ViewerCell cell) {
			// The search box is read on every cell update, so changing the viewer input re-renders
			// every row with the current highlights.
			String searchText = textSearch.getText().trim();
			// With no search text the name is drawn plain, and the style ranges are cleared so
			// highlights from an earlier search do not remain.
			if(searchText.isEmpty()) {
				cell.setText(((Food)cell.getElement()).getName());
				
				if(cell.getImage() == null)
					cell.setImage(image);
				cell.setStyleRanges(null);
				super.update(cell);
				return;
			}
			searchText = searchText.toLowerCase();
			String text = ((Food)cell.getElement()).getName().toLowerCase();
			String actualText = ((Food)cell.getElement()).getName();
			// Derived from the table's own font so the highlight differs only in weight.
			if(boldFont == null) {
				FontData[] boldFontData = getModifiedFontData(IngredientsMasterBlock.this.viewer.getTable().getFont().getFontData(), SWT.BOLD);
				boldFont = new Font(Display.getCurrent(), boldFontData);
			}
			StyledString.Styler style = new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					textStyle.font = boldFont;
				}
			};
			StyledString actualStyledString = new StyledString(actualText);
			// Tokens are split on spaces and matched case-insensitively on the lowered name, but
			// styled on the original text. Only the first occurrence of each token is bolded. For
			// example, name "Apple Pie" with search "pie" gives start 6 and length 3, so "Pie" is
			// bold.
			StringTokenizer st = new StringTokenizer(searchText, " ");
			while(st.hasMoreTokens()) {
				String temp = st.nextToken();
				int start = text.indexOf(temp);
				if(start != -1) {
					// StyledString.setStyle takes an offset and a length, so this value is the
					// length of the token, not an end index.
					int end = temp.length();
					actualStyledString.setStyle(start, end, style);
				}
			}
			cell.setText(actualStyledString.toString());
			if(cell.getImage() == null)
				cell.setImage(image);
			cell.setStyleRanges(actualStyledString.getStyleRanges());
		}
		
	}
		
	/**
	 * Copies each FontData and ORs in the extra style bit, so existing styles such as italic are
	 * kept alongside the bold.
	 */
	private static FontData[] getModifiedFontData(FontData[] originalData, int additionalStyle) {
		FontData[] styleData = new FontData[originalData.length];
		for (int i = 0; i < styleData.length; i++) {
			FontData base = originalData[i];
			styleData[i] = new FontData(base.getName(), base.getHeight(), base.getStyle() | additionalStyle);
		}
		return styleData;
	}

	/**
	 * Lays out a two-column client: a search row spanning both columns, then the table on the left
	 * and a column of buttons on the right.
	 */
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
	
		FormToolkit toolkit = new CustomFormToolKit(managedForm.getForm().getDisplay());
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		section.setText(Messages.getString("IngredientsMasterBlock.sname"));
		section.marginWidth = 5;
		section.marginHeight = 5;
		TableWrapData td = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP);
		td.grabHorizontal = true;
		section.setLayoutData(td);
		Composite client = toolkit.createComposite(section);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 2;
		glayout.marginBottom = 10;
		glayout.marginLeft = 2;

		client.setLayout(glayout);
		toolkit.paintBordersFor(section);
		GridData gd = new GridData(GridData.FILL_BOTH);
		client.setLayoutData(gd);
		// Separator below the section title
		toolkit.createCompositeSeparator(section);

		Composite top = toolkit.createComposite(client);
		glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 3;
		glayout.marginTop = 10;
		glayout.marginBottom = 10;
		glayout.marginLeft = 2;
		glayout.marginRight = 50;
		top.setLayout(glayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		
		top.setLayoutData(gd);

		toolkit.createLabel(top,Messages.getString("IngredientsMasterBlock.lblSearch"));
		
		textSearch = toolkit.createText(top, "", SWT.SINGLE);
		textSearch.addKeyListener(this);
		gd = new GridData();
		gd.widthHint = 200;
		textSearch.setLayoutData(gd);
		
		// Clear-search button; its listener checks the data tag set below before acting.
		Button sBtn = toolkit.createButton(top, "", SWT.UP);
		sBtn.setImage(PluginActivator.getDefault().getImage("cancel"));
		gd = new GridData();
		gd.widthHint = 30;
		gd.heightHint = 25;
		
		sBtn.setLayoutData(gd);
		sBtn.addSelectionListener(new SButtonSelectionListenerAdp());
		// setting data so that the logic handles it uniquely
		sBtn.setData("Search");
		SectionPart spart = new SectionPart(section);
		managedForm.addPart(spart);
		// Single selection only, so the delete and edit paths read just the first selected
		// element.
		viewer = new TableViewer(client, SWT.SINGLE | SWT.BORDER | SWT.VIRTUAL);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				// An empty selection becomes a dummy Food, so the details part still shows the
				// Food page instead of nothing.
				if(selection.isEmpty())
					selection = getDummySelection();
					  
				managedForm.fireSelectionChanged(spart, selection);
			}
		});
		viewer.setContentProvider(new MasterContentProvider());
		viewer.setLabelProvider(new MasterLabelProvider());
		
		viewer.addDoubleClickListener( new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Relies on registerPages having already set detailsPage.
				detailsPage.editFoodDetails();
			}
		});
		
		// A plain Object input makes the content provider return every item.
		viewer.setInput(new Object()); 

		// Table viewer grabs all the space.
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 50;
		gd.widthHint = 150;
		
		viewer.getControl().setLayoutData(gd);
		
		// All buttons composite
		Composite rightClient = toolkit.createComposite(client, 1);
		glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 1;

		rightClient.setLayout(glayout);
		gd = new GridData(SWT.CENTER, SWT.TOP, false, true, 1, 1);

		rightClient.setLayoutData(gd);
		
		// Button for adding ingredients
		newBtn = toolkit.createButton(rightClient, Messages.getString("IngredientsMasterBlock.add"), SWT.PUSH);
		// Shared by both buttons, so the add and delete buttons get the same size hints.
		GridData gd2 = new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1);
		gd2.heightHint = 25;
		gd2.widthHint = 65;
		
		newBtn.setLayoutData(gd2);		
		newBtn.setImage(PluginActivator.getDefault().getImage("equivAdd"));
		newBtn.addSelectionListener(new NewButtonSelectionListenerAdp());

		// Button for deleting ingredients
		delBtn = toolkit.createButton(rightClient, Messages.getString("IngredientsMasterBlock.delete"), SWT.PUSH);
		delBtn.addSelectionListener(new DeleteButtonSelectionListenerAdp());

		delBtn.setLayoutData(gd2);
		delBtn.setImage(PluginActivator.getDefault().getImage("delete"));

		section.setClient(client);
		
		IngredientsSimpleFormEditor.lastRefreshed = System.currentTimeMillis();

	}

	protected void createToolBarActions(IManagedForm managedForm) {
		// Not creating anything
	}

	/**
	 * Uses the viewer created in createMasterPart, so it must run after that method. It ends by
	 * selecting a dummy item so a blank details page is shown at once.
	 */
	protected void registerPages(DetailsPart detailsPart) {
		
		IngredientsFormEditorInput input = new IngredientsFormEditorInput("");
		detailsPage = new IngredientsDetailsPage(viewer, input.getModel(), this);
		detailsPart.registerPage(Food.class, detailsPage);
		
		// Select a dummy item so that a default details page is shown
		viewer.setSelection(getDummySelection());
	}

	/**
	 * The dummy Food is given a new Brand as its default brand, so that brand is never null on the
	 * details page.
	 */
	private StructuredSelection getDummySelection() {
		Food dummyFood = new Food();
		dummyFood.setDefaultBrand(new Brand());
		return new StructuredSelection(dummyFood);
	}
	
	/**
	 * Reinstalls the content provider if none is set, so callers can always set input on the
	 * returned viewer.
	 */
	public TableViewer getViewer() {
	
		if (viewer.getContentProvider() == null) {
			viewer.setContentProvider(new MasterContentProvider());
		}
		return viewer;
	}

	/**
	 * Listener for the edit button
	 *
	 */
	class EditButtonSelectionListenerAdp extends SelectionAdapter {

		/* (non-Javadoc)
		 *
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			// Editing needs a real selection; otherwise a warning box is shown.
			if(viewer.getSelection().isEmpty())
				MessageBoxHelper.getInstance().displayMessageBox("Wait!", 
						"Select a food to edit", image);
			else {
				detailsPage.editFoodDetails();
				// Marks the page clean right after editFoodDetails.
				detailsPage.setDirty(false);
			}
		}
	}

	/**
	 * Listener for the delete button
	 *
	 */
	public class DeleteButtonSelectionListenerAdp extends SelectionAdapter {

		/* (non-Javadoc)
		 *
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			deleteIngredient();
		}
	}

	/**
	 * Listener for the new button
	 * 
	 *
	 */
	class NewButtonSelectionListenerAdp extends SelectionAdapter {

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			// Uses the details part's current page rather than the detailsPage field.
			IngredientsDetailsPage detailsPage = (IngredientsDetailsPage) detailsPart
					.getCurrentPage();
			
			// With nothing selected, the first item is selected first so that a details page
			// becomes current before addFoodDetails is called.
			if(viewer.getSelection().isEmpty()) {
				selectFirstItem();
				
				// After selecting the first item in the list get the current details page
				detailsPage = (IngredientsDetailsPage) detailsPart
						.getCurrentPage();
			}
			
			detailsPage.addFoodDetails("");
		}
	}

	/**
	 * Selects first table item in the viewer.
	 */
	public void selectFirstItem() {
		EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
	}
	
	/**
	 * Sets the selection in the list to the passed food name.
	 */
	public void setSelection(String foodName) {
		EditorHelper.getInstance().setTableViewerSelection(viewer, foodName);
	}

	/**
	 * Listener for the button that clears the search text
	 */
	class SButtonSelectionListenerAdp extends SelectionAdapter {

		/* (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			Button selectedBtn = (Button) e.getSource();

			// Acts only when the button's data tag equals "search", ignoring case.
			if(selectedBtn.getData().toString().equalsIgnoreCase("search")) {
				textSearch.setText("");
				// Resetting to a plain Object restores the full list.
				viewer.setInput(new Object());
				textSearch.forceFocus();
				// Select the first element from the table viewer	
				EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
			}
		}
	}

	public void keyPressed(KeyEvent e) {}

	/**
	 * Runs a fresh search on every key release. The first query finds names starting with the
	 * first token and containing every later token. The second finds names containing the first
	 * token without starting with it, plus the later tokens. For "ap pie", "Apple pie" comes from
	 * the first query and "Grape pie" from the second.
	 */
	public void keyReleased(KeyEvent e) {
		if(!textSearch.getText().trim().isEmpty()) {
			String condition = "";
			String condition1 = "";
			String searchText = textSearch.getText().trim();
			StringTokenizer st = new StringTokenizer(searchText, " ");
			int i = 1;
			int end = st.countTokens();
			while(st.hasMoreTokens()) {
				String temp = st.nextToken();
				// Each token goes through StringUtil.escape before being placed inside the quoted
				// LIKE pattern.
				temp = StringUtil.escape(temp);
				// Only the first token opens the clauses with WHERE and gets the prefix or
				// not-prefix conditions.
				if(i == 1) {
					condition = "WHERE ";
					condition1 = "WHERE ";
				}

				condition += "NAME LIKE '%" + temp + "%'" +
						(i == 1 ? "AND NAME NOT LIKE '" + temp + "%'" : "");

				if(i == 1)
					condition1 += "NAME LIKE '" + temp + "%'";
				else
					condition1 += "NAME LIKE '%" + temp + "%'";

				// Tokens are joined with AND, with none after the last one.
				if (i != end) {
					condition += " AND ";
					condition1 += " AND ";
				}
				i++;
			}

			logger.debug("Condition: " + condition);

			IngredientService service = ServiceFactory.getInstance().getIngredientService();
			List<Food> foods;

			// If there is a search criterion
			if(!condition.isEmpty()) {
				// Prefix matches are fetched first and the others appended, so names starting with
				// the first token head the list. Because the second condition excludes that
				// prefix, no item is in both results.
				foods = service.searchFoodByName(condition1);
				List<Food> secondaryList  = service.searchFoodByName(condition);
				for(Food sFood : secondaryList) {
					foods.add(sFood);
				}
			} else {
				// search for all items in the db if there is no criterion
				foods = service.getAllFoodItemsOrderedByFrequency();
			}
			viewer.setInput(foods);
		} else { 
			viewer.setInput(new Object());
		}
		// Select the first element from the table viewer	
		EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
	}
	
	public IngredientsDetailsPage getDetailsPage() {
		return detailsPage;
	}
		
	/**
	 * Forwards the dirty-state change to the owning page.
	 */
	public void fireDirtyStateChanged() {
		((IngredientsMasterDetailsPage)this.page).fireDirtyStateChanged();	    				
	}
	
	public SashForm getSashForm() {
		// Exposes the sash form inherited from MasterDetailsBlock.
		return sashForm;
	}
	
	/**
	 * Shows a warning when nothing is selected. Otherwise it hands the current search text and the
	 * selected element to the current details page's delete.
	 */
	public void deleteIngredient() {
		if(viewer.getSelection().isEmpty())
			MessageBoxHelper.getInstance().displayMessageBox("Wait!", 
					"Select a Food to delete", image);
		else {
			detailsPage = (IngredientsDetailsPage) detailsPart
					.getCurrentPage();
			detailsPage.deleteFoodDetails(textSearch.getText(),
					((StructuredSelection)viewer.getSelection()).getFirstElement());
		}
	}
}
