/*
 * Builds the master side of an ingredient editor: a section holding a search field, a multi-select
 * table of foods, and add and delete buttons, with a details page registered for Food objects.
 * Typing in the search field runs keyReleased, which turns the words into two name conditions,
 * queries the ingredient service with each and shows the combined list. Table selections reach the
 * managed form through IngredientsSelectionListener, so the details page follows the selection,
 * and deletion goes through the details page item by item. createMasterPart must run before
 * registerPages, since registering the page sets a selection on the viewer.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.editors.IngredientsFormEditorInput;
import com.taldelin.dralevia.ui.editors.IngredientsSimpleFormEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Master block for sectioned editor
 * 
 */
public class IngredientsMasterBlock extends MasterDetailsBlock implements KeyListener
{

    private FormPage page;
    
    /**
     * Package-visible, like searchText and detailsPage, so the listener classes of this package
     * can reach them; created in createMasterPart.
     */
    TableViewer viewer;
    private Button addButton;
    private Button deleteButton;
    Text searchText;
    
    /**
     * Set in registerPages and reassigned from the details part's current page before each
     * deletion.
     */
    IngredientsDetailsPage detailsPage=null;
    /** The inherited (protected) details part, visible to the listeners of this package. */
    DetailsPart detailsPart;
    /**
     * Icon shown with the info notification when delete is pressed with nothing selected.
     */
    Image image=null;
    
    private static Logger logger = Logger.getLogger(IngredientsMasterBlock.class);

    FontData[] fontDatas = null;
    Font font = null;
    Styler styler =null ;
    
	/**
	 * @param p form page
	 */
	public IngredientsMasterBlock(FormPage p) {
		// The page must be an IngredientsFormPage, as markFormDirty casts it to that type.
		page = p;
		image = PluginActivator.getDefault().getImage("food");
	}
	
	@Override
	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
		
		final FormToolkit toolkit = new ThemedFormToolkit(managedForm.getForm().getDisplay());
		
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(LabelMessages.getMessage("ingredients.brands.list"));
		section.marginWidth = 5;
		section.marginHeight = 5;
		TableWrapData td = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP);
		td.grabHorizontal = true;
		section.setLayoutData(td);
		
		/** Controls container */
		Composite client = toolkit.createComposite(section);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Two columns: the table on the left and the button column on the right, while the search
		// row spans both.
		layout.numColumns = 2;
		layout.marginBottom=10;
		layout.marginLeft=2;
		client.setLayout(layout);
		toolkit.paintBordersFor(section);
		client.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		
		toolkit.createCompositeSeparator(section);
		
		/** search container */
		Composite cmpSearch = toolkit.createComposite(client);
		GridLayout searchLayout = new GridLayout();
		searchLayout.marginHeight = 0;
		searchLayout.marginWidth = 0;
		// Three columns hold the search label, the text field and the image button in one row.
		searchLayout.numColumns = 3;
		searchLayout.marginTop=10;
		searchLayout.marginBottom=10;
		searchLayout.marginLeft=2;
		searchLayout.marginRight=50;
		cmpSearch.setLayout(searchLayout);
		GridData searchBottomData = new GridData(GridData.FILL_HORIZONTAL);
		searchBottomData.horizontalSpan=2;
		cmpSearch.setLayoutData(searchBottomData);

		// creating search label
		toolkit.createLabel(cmpSearch, LabelMessages.getMessage("search"));
		searchText = toolkit.createText(cmpSearch, "", SWT.SINGLE);
		// Each key release in the field reruns the search through keyReleased, so the list follows
		// the text as it is typed.
		searchText.addKeyListener(this);
		GridData searchTextData = new GridData();
		searchTextData.widthHint=200;
		searchText.setLayoutData(searchTextData);
		
		//Search Clear button
		Button searchButton = toolkit.createButton(cmpSearch, "", SWT.UP);
		searchButton.setImage(PluginActivator.getDefault().getImage("cancel"));
		
		GridData searchButtonData = new GridData();
		searchButtonData.widthHint=30;searchButtonData.heightHint=25;
		searchButton.setLayoutData(searchButtonData);
		searchButton.addSelectionListener(new SearchButtonListener(this));
		searchButton.setData("Search");

        // viewer container
		SectionPart spart = new SectionPart(section);
		// Registering the section part lets the selection listener name it as the source when it
		// forwards selections to the form.
		managedForm.addPart(spart);
		// SWT.MULTI allows selecting several foods, which deleteSelectedFood removes in one
		// confirmed step.
		viewer = new TableViewer(client, SWT.MULTI | SWT.BORDER | SWT.VIRTUAL);
		viewer.addSelectionChangedListener(new IngredientsSelectionListener(this,managedForm, spart));
		viewer.setContentProvider(new FoodContentProvider(this));
		viewer.setLabelProvider(new FoodLabelProvider(this));
		viewer.addDoubleClickListener(new IngredientsDoubleClickListener(this));
		// A placeholder input until a search sets a List of foods; keyReleased restores the same
		// kind of placeholder when the field is emptied.
		viewer.setInput(new Object());
		GridData gdList = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
		gdList.heightHint=50;
		gdList.widthHint=150;
		viewer.getControl().setLayoutData(gdList);
		
		// Buttons Container
		Composite buttonsCmp = toolkit.createComposite(client, 1);
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.marginHeight = 0;
		buttonsLayout.marginWidth = 0;
		buttonsLayout.numColumns = 1;
		buttonsCmp.setLayout(buttonsLayout);
		
		buttonsCmp.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false,true, 1, 1));

		
		//Add button
		addButton = toolkit.createButton(buttonsCmp, "", SWT.PUSH);
		addButton.setToolTipText(ButtonMessages.getMessage("new.food"));
		GridData buttonData = new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1);
		buttonData.heightHint=25;
		addButton.setLayoutData(buttonData);
		addButton.setImage(PluginActivator.getDefault().getImage("equivAdd"));
		addButton.addSelectionListener(new DetailsSelectionListener(this));
		
		
		 //Delete button
		deleteButton = toolkit.createButton(buttonsCmp, "", SWT.PUSH);
		deleteButton.setToolTipText(ButtonMessages.getMessage("delete.food"));
		deleteButton.addSelectionListener(new DeleteFoodSelectionListener(this));
		deleteButton.setLayoutData(buttonData);
		deleteButton.setImage(PluginActivator.getDefault().getImage("delete"));
		
		
		section.setClient(client);
		
		// Timestamp of the last list creation.
		IngredientsSimpleFormEditor.lastModified = System.currentTimeMillis();
	}
	
	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
		/**
		 * Add toolbar actions if necessary
		 *
		 */
	}

	@Override
	protected void registerPages(DetailsPart detailsPart) {
		// Kept for deleteSelectedFood, which reads the current page from it.
		this.detailsPart = detailsPart;
		
		new IngredientsFormEditorInput("");
		
		detailsPage = new IngredientsDetailsPage(viewer, IngredientsFormEditorInput.initIngredientService(), this);
		// Selections whose element is a Food show this page in the details part.
		detailsPart.registerPage(Food.class, detailsPage);
		// Starts with a blank Food carrying an empty Brand, so the details page opens on a new
		// item; the viewer has to exist here, which holds because the master part is built first.
		viewer.setSelection(createDefaultSelection());
	}

	/**
	 * IngredientsSelectionListener also uses this selection in place of an empty table selection,
	 * so the form is handed a blank Food instead of nothing.
	 */
	static StructuredSelection createDefaultSelection() {
		Food item = new Food();
		item.setDefaultBrand(new Brand());
		return new StructuredSelection(item);
	}

    /**
     * @return Returns the viewer.
     */
    public final TableViewer getViewer() {
        // Reinstalls the food content provider if none is set, so the returned viewer can resolve
        // its input.
        if (viewer.getContentProvider()==null)
            viewer.setContentProvider(new FoodContentProvider(this));
        return viewer;
    }

	public final void refreshViewer() {
		 EditorManager.getInstance().selectFirstItem(viewer);
	}
	
	/**
	 * Apply filter(select item containing the given text ) 
	 * @param text for search
	 */
	public final void applyFilter(String text) {
        EditorManager.getInstance().selectItemByText( viewer, text);
	}
	
	/* keyPressed
	 * @param e KeyEvent
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
	}
	
	/* keyReleased
	 * @param e KeyEvent
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
		// Whitespace-only text counts as empty and resets the list. Otherwise the text is split on
		// spaces and turned into two WHERE clauses for searchFoodByName: condition1 matches names
		// starting with the first word, while condition matches names containing it but not
		// starting with it, and both require every later word somewhere in the name.
		if (!searchText.getText().trim().isEmpty()) {
			String condition = "";
			String condition1 = "";

			String searchKey = searchText.getText().trim();
			StringTokenizer stringTokenizer = new StringTokenizer(searchKey,
					" ");
			// i numbers the tokens from 1 and j is their count, so i == 1 marks the first word and
			// i != j adds the AND joiner after every word but the last.
			int i = 1;
			int j = stringTokenizer.countTokens();
			while (stringTokenizer.hasMoreTokens()) {
				String ss = stringTokenizer.nextToken();
				// Each token passes through StringUtil.escape before being placed inside the
				// quoted patterns.
				ss = StringUtil.escape(ss);

				if (i == 1) {
					condition = "WHERE ";
					condition1 = "WHERE ";
				}

				// For the text egg white, with tokens unchanged by escaping, condition becomes
				// WHERE NAME LIKE '%egg%'AND NAME NOT LIKE 'egg%' AND NAME LIKE '%white%', and
				// condition1 becomes WHERE NAME LIKE 'egg%' AND NAME LIKE '%white%'.
				condition = condition + "NAME LIKE '%" + ss
						+ "%'" + (i == 1 ? "AND NAME NOT LIKE '" + ss + "%'" : "");

				if (i == 1) {
					condition1 = condition1 + "NAME LIKE '" + ss + "%'";
				} else {
					condition1 = condition1 + "NAME LIKE '%" + ss + "%'";
				}

				if (i != j) {
					condition = condition + " AND ";
					condition1 = condition1 + " AND ";
				}
				i++;
			}

			logger.debug("Condition: " + condition);

			IngredientService ingredientService = ServiceFactory.getInstance()
					.getIngredientService();

			List<Food> foodList;
			if (!condition.isEmpty()) {
				// Prefix matches come first and the inner matches are appended after them; the NOT
				// LIKE on the first word keeps the two result sets apart. The list returned for
				// condition1 must accept add.
				foodList = ingredientService.searchFoodByName(condition1);
				List<Food> foodListTemp = ingredientService
						.searchFoodByName(condition);

				for (Iterator iterator = foodListTemp.iterator(); iterator
						.hasNext();) {
					Food food = (Food) iterator.next();
					foodList.add(food);
				}
			} else {
				foodList = ingredientService.getAllFoodItemsOrderedByFrequency();
			}
			// A List input replaces the placeholder, which selectFood relies on when it scans the
			// input.
			viewer.setInput(foodList);

		} else {
			viewer.setInput(new Object());
		}
		//Select the first item after refreshing the  view
		EditorManager.getInstance().selectFirstItem(viewer);
	}

    /**
     * @return Returns the detailsPage.
     */
    public final IngredientsDetailsPage getDetailsPage()  {
        return detailsPage;
    }
    
    /**
     * Mark form page as dirty.
     */
    public final void markFormDirty() {
        ((IngredientsFormPage) page).getManagedForm().dirtyStateChanged();
    }
    /**
     * @return Returns the sashForm.
     */
    public final SashForm getSashForm() {
        // sashForm is the inherited field MasterDetailsBlock creates to split the master and
        // details sides.
        return this.sashForm;
    }
    
    public final void deleteSelectedFood(){

		// With nothing selected, only an info notification is shown and nothing is deleted.
		if ( viewer.getSelection().isEmpty() ) {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("delete.food.msg"), this.image);
		}
		else {

			// Refreshes detailsPage from the details part, whose current page must be an
			// IngredientsDetailsPage for the cast to succeed.
			detailsPage = (IngredientsDetailsPage) detailsPart.getCurrentPage();
			// The iterator and the row index are taken before any deletion, so they reflect the
			// selection as it stood when the button was pressed.
			Iterator<?> it = ((IStructuredSelection)  viewer.getSelection()).iterator();
			int indexOfSelectedElement = viewer.getTable().getSelectionIndex();
			boolean single = false;			
			// More than one selected food needs a Yes answer to the question dialog, and any other
			// answer returns with nothing deleted. A single food is deleted without asking, and
			// single tells deleteItem which case applies.
			if (((IStructuredSelection)  viewer.getSelection()).size() > 1){
				single = false;
				int answer = NotificationService.getInstance().showMessageBox(AppMessages.getMessage("delete.ingredients.title"),AppMessages.getMessage("delete.ingredients.msg"), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				if (answer != SWT.YES) return;
			}
			else {
				single = true;
			}
			
			while (it.hasNext() ) {
				this.detailsPage.deleteItem(it.next(), single);
			}

			//after deleting last element, set selection to first.
			EditorManager.getInstance().selectItemAt(indexOfSelectedElement, viewer);
			
		}
    }

    /**
     * Marks the form page dirty; the details page calls it when its state changes.
     */
    public final void markDirty() {
        markFormDirty();
    }

    /**
     * Lists the foods whose names match the given text, as typing it in the search field does.
     */
    public final void filterByName(String name) {
        // A null name becomes empty text, which resets the list to the placeholder input.
        searchText.setText(name == null ? "" : name);
        // keyReleased does not read its event, so passing null runs the same search as typing the
        // text.
        keyReleased(null);
    }

    /**
     * Lists the foods matching the name and selects the one with exactly that name, or the first.
     */
    public final void selectFood(String name) {
        filterByName(name);
        // Only a List input, which exists when the text was not blank, is scanned. The first food
        // whose name equals the trimmed text, ignoring case, is selected and revealed; otherwise
        // the selection stays on the first row that keyReleased selected.
        if (name != null && viewer.getInput() instanceof List) {
            for (Object element : (List<?>) viewer.getInput()) {
                if (element instanceof Food && name.trim().equalsIgnoreCase(((Food) element).getName())) {
                    viewer.setSelection(new StructuredSelection(element), true);
                    return;
                }
            }
        }
    }

    /**
     * Copies the given font data with the bold flag added; the style argument is not used.
     */
    static FontData[] createBoldFontData(FontData[] original, int style) {
        FontData[] styleData = new FontData[original.length];
        for (int i = 0; i < styleData.length; i++) {
            FontData base = original[i];
            // Name and height are copied and bold is ORed into the existing style, so NORMAL (0)
            // becomes BOLD (1) and ITALIC (2) becomes 3; an empty array yields an empty array.
            styleData[i] = new FontData(base.getName(), base.getHeight(), base.getStyle() | SWT.BOLD);
        }
        return styleData;
    }
    
}
