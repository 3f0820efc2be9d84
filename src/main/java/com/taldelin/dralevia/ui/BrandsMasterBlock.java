/*
 * Builds the master side of a brands master/details form: a search field, a clear button, a
 * virtual single-selection table of brands, and add and delete buttons. The array field brands
 * holds the rows the table currently shows. The content provider, the SetData listener and the
 * selection helpers all read or replace it, so it must stay in step with the viewer input. Key
 * releases in the search field re-query the brand service, and the label provider bolds the
 * matching words. Table selections go to the managed form, so the registered BrandsDetailsPage
 * shows the chosen brand, or a blank Brand when nothing is selected.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.ILog;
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
import org.eclipse.jface.viewers.ViewerComparator;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

import sandbox.CustomFormToolKit;

public class BrandsMasterBlock extends MasterDetailsBlock implements KeyListener{
	private FormPage page;
	private TableViewer viewer;
	private Button newBtn;
	private Button delBtn;
	private Text textSearch;
	private CustomFormToolKit toolkit;
	/**
	 * Set in registerPages; the double-click, add, edit and delete handlers all depend on it being
	 * non-null by then.
	 */
	private BrandsDetailsPage detailsPage= null;
	private BrandService brandServiceImpl = null;
	Image image = null;
	/**
	 * Rows backing the virtual table, indexed by table position in the SetData listener; replaced
	 * whenever the content provider resolves a new input.
	 */
	private Object[] brands = null;

	private static ILog logger = PluginActivator.getDefault().getLog();
	
	public BrandsMasterBlock(FormPage page) {
		this.page = page;
		//Image to be used for the leaf node items
		image = PluginActivator.getDefault().getImage("brand");
	}

	//Contentprovider class to dynamically load the data
	class MasterContentProvider implements IStructuredContentProvider {
		/**
		 * Resolves each kind of input to an array and, except for a raw Object[], stores it in
		 * brands so lazy row filling sees the same rows.
		 */
		public Object[] getElements(Object inputElement) {
			//in case input element is the editor input object
			if(inputElement instanceof BrandsFormEditorInput) {
				// Reads the page's editor input, not inputElement itself; both are expected to be
				// the same BrandsFormEditorInput.
				BrandsFormEditorInput input = (BrandsFormEditorInput) page.getEditor().getEditorInput();
				brands = input.getService().getContents();
				return brands;
			} else if (inputElement instanceof List) {
				// Search results arrive as a List and are copied into a Brand array.
				brands = ((List<Brand>)inputElement).toArray(new Brand[0]);
				return brands;
			} else if (inputElement instanceof Object[]) {
				// Returned as is; setTableViewerInput has already assigned this array to brands
				// before it reaches the viewer.
				return (Object[]) inputElement;
			}
			//case for else everything
			BrandsFormEditorInput input = new BrandsFormEditorInput("");
			brands = input.getService().getContents();
			return brands;
		}
		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}

	//LabelProvider for the viewer
	class MasterLabelProvider extends StyledCellLabelProvider {
		/**
		 * Created lazily from the table's font on the first highlighted cell and released in
		 * dispose, so it lives as long as this provider.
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
			if(obj instanceof Brand) {
				Brand brand = (Brand) obj;
				return brand.getName();
			} else {
				return obj.toString();
			}
		}

		//every leaf node will have this image
		public Image getColumnImage(Object obj, int index) {
			return PluginActivator.getDefault().getImage("brand");
		}

		//Shows the brand name, with the parts matching the search words in bold
		@Override
		public void update(ViewerCell cell) {
			// With an empty search the plain name is shown and style ranges are cleared, so bold
			// text from an earlier search does not linger.
			String searchText = textSearch.getText().trim();
			if(searchText.isEmpty()) {
				cell.setText(((Brand)cell.getElement()).getName());
				if(cell.getImage()==null){
					cell.setImage(BrandsMasterBlock.this.image);
		         }
				cell.setStyleRanges(null);
				super.update(cell);
				return;
			}
			// Matching is case-insensitive: offsets found in the lowercased name are applied to
			// the original name. For example, "ac" in "Black Acme" is found at offset 2, so the
			// "ac" inside "Black" is bolded.
			searchText = searchText.toLowerCase();
			String text = ((Brand)cell.getElement()).getName().toLowerCase();
			String actualText = ((Brand)cell.getElement()).getName();
			if(boldFont == null) {
				FontData[] boldFontData = getModifiedFontData(viewer.getTable()
						.getFont().getFontData(), SWT.BOLD);
				boldFont = new Font(Display.getCurrent(), boldFontData);
			}
			StyledString.Styler style = new StyledString.Styler() {
	            public void applyStyles(TextStyle t) {
	               t.font= boldFont;
	            }
			};
			StyledString actualStyledString = new StyledString(actualText);
			// Each space-separated word is highlighted once, at its first occurrence only; words
			// not found in the name add no style.
			StringTokenizer st = new StringTokenizer(searchText," ");
			//Create the style 
			while(st.hasMoreTokens()) {
				String temp = st.nextToken();
				int start = text.indexOf(temp);
				if(start != -1) {
					// StyledString.setStyle takes an offset and a length, so the token length is
					// passed as the second argument.
					int end = temp.length();
					actualStyledString.setStyle(start, end, style);
				}
			}
			cell.setText(actualStyledString.toString());
	         if(cell.getImage()==null){
	        	 cell.setImage(BrandsMasterBlock.this.image);
	         }
	         cell.setStyleRanges(actualStyledString.getStyleRanges());
		}
	}

	/**
	 * Utility method to get a <code>FontData</code> with an augmented 
	 * style.
	 * @param originalData  the <code>FontData</code> to 
	 *        which to apply the modification style.
	 * @param additionalStyle the new style
	 * @return a <code>FontData</code> reference similar to 
	 * the <code>originalData</code> with the <code>additionalStyle</code> 
	 * 		  change.
	 */
	private static FontData[] getModifiedFontData(FontData[] originalData,
			int additionalStyle) {
		// Keeps each entry's name and height and ORs the extra style bit into the existing style;
		// a NORMAL font with BOLD becomes bold, and an italic one becomes bold italic.
		FontData[] styleData= new FontData[originalData.length];
		for (int i= 0; i < styleData.length; i++) {
			FontData base= originalData[i];
			styleData[i]= new FontData(base.getName(), base.getHeight(), base
					.getStyle()
					| additionalStyle);
		}
		return styleData;
	}

	/**
	 * MasterDetailsBlock.createContent calls this before registerPages, so viewer exists by the
	 * time the details page is built.
	 */
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
		brandServiceImpl = ServiceFactory.getInstance().getBrandService();

		toolkit = new CustomFormToolKit(managedForm.getForm().getDisplay());
		
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(Messages.getString("BrandMasterBlock.sname")); //$NON-NLS-1$
		section.marginWidth = 2;
		section.marginHeight = 5;
		
		TableWrapData td = new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL);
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
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		client.setLayoutData(gd);
		toolkit.createCompositeSeparator(section);
		
		//Composite for search text field
		Composite top = toolkit.createComposite(client);
		glayout = new GridLayout();
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		glayout.numColumns = 3;
		glayout.marginTop = 10;
		glayout.marginBottom = 10;
		glayout.marginLeft = 2;
		top.setLayout(glayout);
		gd = new GridData();
		gd.horizontalSpan = 2;
		top.setLayoutData(gd);
		
		toolkit.createLabel(top, Messages.getString("BrandMasterBlock.lblSearch")); //$NON-NLS-1$
		// Every key release in this field triggers keyReleased, which runs a new search.
		textSearch = toolkit.createText(top, "", SWT.SINGLE);
		gd = new GridData();
		gd.widthHint = 200;
		textSearch.setLayoutData(gd);
		textSearch.addKeyListener(this);
		
		// Clears the search and restores the full brand list; it is tagged with the data value
		// "search".
		Button sBtn = toolkit.createButton(top, "", SWT.TOP);
		sBtn.setImage(PluginActivator.getDefault().getImage("cancel"));
		gd = new GridData();
		gd.widthHint = 30;
		gd.heightHint = 25;
		sBtn.setLayoutData(gd);
		sBtn.setData("search");
		sBtn.addSelectionListener(new SButtonSelectionListenerAdp());

		final SectionPart spart = new SectionPart(section);
		managedForm.addPart(spart);

		// With SWT.VIRTUAL, rows are filled on demand by the SetData listener below rather than
		// all at once.
		viewer = new TableViewer(client, SWT.VIRTUAL | SWT.SINGLE | SWT.BORDER);
		viewer.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				detailsPage.editBrandDetails();
			}
		});
		
		viewer.getTable().addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				int index = viewer.getTable().indexOf(item);
				// The bounds check skips items whose index falls outside the current brands array.
				if(index >= 0 && ((index) < brands.length)) {
					Object current = brands[index];
					item.setText(((Brand)current).getName());
					item.setImage(PluginActivator.getDefault().getImage("brand"));
					item.setData(current);
				}
			}
		});
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				// An empty selection is replaced by a blank Brand, so the details part, registered
				// for Brand.class, still shows the brand page, now cleared.
				if(selection.isEmpty()) {
					selection = getDummySelection();
				}
				managedForm.fireSelectionChanged(spart, selection);
			}
		});
		// The providers must be set before setInput, which immediately asks the content provider
		// for the rows.
		viewer.setContentProvider(new MasterContentProvider());
		viewer.setLabelProvider(new MasterLabelProvider());
		//Assign data for the viewer
		viewer.setInput(setTableViewerInput());
		
		gd = new GridData(GridData.FILL_BOTH|GridData.HORIZONTAL_ALIGN_FILL);
		gd.heightHint = 50;
		gd.widthHint = 100;
		viewer.getControl().setLayoutData(gd);
		
		Composite rightClient = toolkit.createComposite(client, 1);
		glayout = new GridLayout();
		glayout.marginHeight = 5;
		glayout.marginWidth = 5;
		glayout.numColumns = 1;
		rightClient.setLayout(glayout);
		gd = new GridData(SWT.CENTER, SWT.TOP, false, true, 1, 1);
		rightClient.setLayoutData(gd);
		
		newBtn = toolkit.createButton(rightClient, Messages.getString("BrandMasterBlock.add"), SWT.PUSH); //$NON-NLS-1$
		GridData gd2 =new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1);
		gd2.heightHint = 25;
		gd2.widthHint = 65;
		newBtn.setLayoutData(gd2);
		newBtn.setImage(PluginActivator.getDefault().getImage("equivAdd"));
		newBtn.addSelectionListener(new NewButtonSelectionListenerAdp());
		
		delBtn = toolkit.createButton(rightClient, Messages.getString("BrandMasterBlock.delete"), SWT.PUSH); //$NON-NLS-1$
		delBtn.addSelectionListener(new DeleteButtonSelectionListenerAdp());
		delBtn.setImage(PluginActivator.getDefault().getImage("delete"));
		delBtn.setLayoutData(gd2);
		
		section.setClient(client);
		
		// Records when the master list was last built from the service.
		BrandsSimpleFormEditor.lastRefreshed = System.currentTimeMillis();
	}
	
	
	protected void createToolBarActions(IManagedForm managedForm) {}

	//Capability to include multiple pages in the details part
	protected void registerPages(DetailsPart detailsPart) {
		// Shares the service of a fresh empty-named editor input with the details page.
		BrandsFormEditorInput input = new BrandsFormEditorInput("");
		detailsPage = new BrandsDetailsPage(viewer, input.getService(), this);
		detailsPart.registerPage(Brand.class, detailsPage);
		//Start with an empty brand on the details page
		viewer.setSelection(getDummySelection());
	}
	
	private ISelection getDummySelection() {
		//Update the details page with dummy brand object while searching,adding or deleting a entry.
		Brand dummyBrand = new Brand();
		ISelection selection = new StructuredSelection(dummyBrand);
		return selection;
		
	}

	//IMplementing the adapter for  allowing edit of a particular selection from the results
	class EditButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			//null condition or empty condition
			if(viewer.getSelection().isEmpty()) {
				MessageBoxHelper.getInstance().displayMessageBox("Wait!","Select a brand to edit",image);
			} else {
				detailsPage.editBrandDetails();
			}
		}
	}


	class DeleteButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			deleteBrand();
		}
	}

	
	/**
	 * The first element of the single selection is passed to the details page, which carries out
	 * the delete.
	 */
	public void deleteBrand() {
		//null condition or empty condition
		if(viewer.getSelection().isEmpty()) {
			MessageBoxHelper.getInstance().displayMessageBox("Wait!","Select a Brand to delete",image);
		} else {
			detailsPage.deleteBrandDetails(((StructuredSelection)viewer.getSelection()).getFirstElement());
		}
	}

	
	class NewButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			// If nothing is selected, the first row is selected and the current page is read
			// again, because the new selection can change which page the details part shows.
			BrandsDetailsPage detailsPage =  (BrandsDetailsPage) detailsPart.getCurrentPage();
			//null condition or empty condition
			if(viewer.getSelection().isEmpty()) {
				selectFirstItem();
				detailsPage =  (BrandsDetailsPage) detailsPart.getCurrentPage();
			}
			detailsPage.addBrandDetails("",false,-1L);
		}
	}


	public void selectFirstItem() {
		EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
	}
	
	public void selectItem(long id) {
		setTableViewerSelection(id);
	}
	public void selectItem(String id, String name) {
		setTableViewerSelection(id, name);
	}
	
	class SButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			// Clears the text, reloads all brands, and moves focus and selection to the first row.
			textSearch.setText("");
			viewer.setInput(brandServiceImpl.getAllBrands());
			textSearch.forceFocus();
			//Shift the control to the first element in the list
			EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Blank text after trimming resets the viewer to an input that the content provider turns
		// into the full list.
		if(!textSearch.getText().trim().isEmpty()) {
			String condition = "";
			String condition1 = "";
			String searchText = textSearch.getText().trim();
			StringTokenizer st = new StringTokenizer(searchText," ");
			int i=1;
			//Count the number of word tokens to suitably construct the conditions
			int end = st.countTokens();
			// For "red box", condition1 becomes "WHERE NAME LIKE 'red%' AND NAME LIKE '%box%'",
			// and condition becomes "WHERE NAME LIKE '%red%' AND NAME NOT LIKE 'red%' AND NAME
			// LIKE '%box%'". Each token passes through StringUtil.escape before it is quoted.
			while(st.hasMoreTokens()) {
				String temp = st.nextToken();
				temp = StringUtil.escape(temp);
				if(i==1) {
					condition = "WHERE ";
					condition1 = "WHERE ";
				}
				//condition1 finds names starting with the first word, condition the other matches
				condition = condition + "NAME LIKE "+"'%"+temp+"%'" + (i==1 ? " AND NAME"+" NOT LIKE "+"'"+temp+"%'" : "");
				if(i==1) {
					condition1 = condition1 + "NAME LIKE "+"'"+temp+"%'";
				} else {
					condition1 = condition1 + "NAME LIKE "+"'%"+temp+"%'";
				}
				if(i!=end) {
					condition = condition + " AND "; 
					condition1 = condition1 + " AND ";
				}
				i = i+1;
			}
			BrandService service = ServiceFactory.getInstance().getBrandService();
			List<Brand> brands;
			if(!condition.isEmpty()) {
				// Names starting with the first word come first. Other matches follow, and the NOT
				// LIKE on the first word keeps the two lists from sharing entries.
				brands = service.searchBrandByName(condition1);
				List<Brand> secondaryList = service.searchBrandByName(condition);
				for(Brand sFood : secondaryList) {
					brands.add(sFood);
				}
			} else {
				brands = service.getAllBrands();
			}
			viewer.setInput(brands);
		} else {
			viewer.setInput(new Object());
		}
		// After any search, the first row becomes the selection shown in the details page.
		EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
	}
	
	 /**
    * we would like to have a default sort on the 
    * elements  of our viewer upon its creation in a
    * semi-transparent way
    */
	public ViewerComparator getComparator() {
		return new ViewerComparator() {
			//Sorts by the first character of the brand name
			public int compare(Viewer viewer, Object e1, Object e2) {
				Brand b1 = (Brand) e1;
				Brand b2 = (Brand) e2;
				long result = 0l;
				try {
					String s1 = b1.getName().substring(0, 1);
					String s2 = b2.getName().substring(0, 1);
					result = s1.compareTo(s2);
				} catch (Exception e) {
					// A null or empty name throws inside the try block; such pairs are treated as
					// equal.
					result=0l; 
				}
				if (result > 0)
					return 1;
				else if (result < 0)
					return -1;
				else
					return 0;
			}
		};
	}

	public BrandsDetailsPage getDetailsPage() {
		return detailsPage;
	}
	
	public TableViewer getViewer () {
		// Installs the content provider when none is set, so callers can set input on the returned
		// viewer.
		if(viewer.getContentProvider() == null) {
			viewer.setContentProvider(new MasterContentProvider());
		}
		return viewer;
	}

	/**
	 * Assumes the owning page is a BrandsMasterDetailsPage.
	 */
	public void fireDirtyStateChanged() {
		((BrandsMasterDetailsPage)page).fireDirtyStateChanged();
	}
	
	//Obtain the brands from the brand page and set it as input in master block
	private Object[] setTableViewerInput () {
		// Assigns brands directly, because the content provider returns an Object[] input without
		// storing it.
		BrandsFormEditorInput input = (BrandsFormEditorInput) page.getEditor().getEditorInput();
		brands = input.getService().getContents();
		return brands;
	}

	//Based on id passed set the selection
	public void setTableViewerSelection(long id) {
		// Defaults to the first row's element, so an id not found in brands still leaves the first
		// row selected and revealed.
		TableItem[] items = viewer.getTable().getItems();
		if(items.length > 0) {
			Object revealedElement = items[0].getData();
			for(int i=0; i<brands.length; i++) {
				Brand currentElement = (Brand) brands[i];
				if(currentElement.getId().longValue() == id) {
					revealedElement = currentElement;
					break;
				}
			}
			viewer.setSelection(new StructuredSelection(revealedElement));
			viewer.reveal(revealedElement);
		}
	}
	
	//Based on id and name to  set selection if duplicates are found
	public void setTableViewerSelection(String brandId,String brandName) {
		String brName = null;
		String condition = null;
		// In this branch brName is still null, so the loop keeps the first row's element as the
		// selection.
		if(textSearch.getText()==null){
			TableItem[] items = viewer.getTable().getItems();
			if(items.length > 0) {
				Object revealedElement = items[0].getData();
				for(int i=0; i<brands.length; i++) {
					Brand currentElement = (Brand) brands[i];
					if(currentElement.getName().equalsIgnoreCase((brName))) {
						revealedElement = currentElement;
						break;
					}
				}
				viewer.setSelection(new StructuredSelection(revealedElement));
				viewer.reveal(revealedElement);
			}
			return;
		}
		// brandName must contain a comma; only the text before the first comma is used, so
		// "Acme,Foo" searches for "Acme". Without a comma, indexOf returns -1 and substring
		// throws.
		int endbrand=brandName.indexOf(",");
		brName=brandName.substring(0,endbrand);
		textSearch.setText(brName);
		// Sets the search field to the name, loads the rows matching that name and brandId, then
		// selects the row whose id string equals brandId.
		condition = "where name='"+StringUtil.escape(brName)+"'";
		viewer.setInput(brandServiceImpl.searchBrandNameFromId(condition,brandId));
		EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
		viewer.getInput();
		TableItem[] items = viewer.getTable().getItems();
		if(items.length > 0) {
			Object revealedElement = items[0].getData();
			for(int i=0; i<brands.length; i++) {
				Brand currentElement = (Brand) brands[i];
				if(currentElement.getId().toString().equalsIgnoreCase((brandId))) {
					revealedElement = currentElement;
					break;
				}
			}
			viewer.setSelection(new StructuredSelection(revealedElement));
			viewer.reveal(revealedElement);
		}
	}

	/**
	 * Returns the sash form inherited from MasterDetailsBlock, which holds the master and details
	 * parts.
	 */
	public SashForm getSashForm(){
		return sashForm;
	}
}
