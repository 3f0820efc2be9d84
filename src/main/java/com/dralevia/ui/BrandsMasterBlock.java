package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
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

/**
 * This is the master block in the Master-Details pattern. It holds the
 * searchable list of brands and the buttons to add, delete and duplicate
 * brands.
 *
 */

public class BrandsMasterBlock extends MasterDetailsBlock implements KeyListener {
	final FormPage page;

	TableViewer brandViewer;
	BrandDetailsPage detailsPage = null;
	/** The inherited (protected) details part, visible to the listeners of this package. */
	DetailsPart detailsPart;

	Image brandIcon = null;

	Object[] brands = null;

	FontData[] fontDatas = null;
	Font font = null;
	StyledString.Styler styler = null;

	private Button newButton;
	private Button deleteButton;
	private Button duplicateButton;
	Text searchText;

	

	private ThemedFormToolkit toolkit;

	/**
	 * Constructs a new BrandsMasterBlock.
	 *
	 * @param page
	 */
	public BrandsMasterBlock(FormPage page) {
		this.page = page;
		brandIcon = PluginActivator.getDefault().getImage("brand");

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#createMasterPart(org.eclipse.
	 * ui.forms .IManagedForm, org.eclipse.swt.widgets.Composite)
	 */
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {

		toolkit = new ThemedFormToolkit(managedForm.getForm().getDisplay());
		final Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(LabelMessages.getMessage("brands.list"));
		section.marginWidth = 2;
		section.marginHeight = 5;
		section.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP));
		Composite compositeMasterInner = toolkit.createComposite(section);
		GridLayout layout = new GridLayout();

		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		layout.marginBottom = 10;
		layout.marginLeft = 2;
		compositeMasterInner.setLayout(layout);
		
		toolkit.paintBordersFor(section);
		compositeMasterInner.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		toolkit.createCompositeSeparator(section);

		// create search label and search box
		Composite comp2 = toolkit.createComposite(compositeMasterInner);
		GridLayout layout2 = new GridLayout();
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		layout2.numColumns = 3;
		layout2.marginTop = 10;
		layout2.marginBottom = 10;
		layout2.marginLeft = 2;
		comp2.setLayout(layout2);
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 2;
		comp2.setLayoutData(gridData2);

		toolkit.createLabel(comp2, LabelMessages
				.getMessage("search.label"));
		searchText = toolkit.createText(comp2, "", SWT.SINGLE);

		GridData searchData = new GridData();
		searchData.widthHint = 200;
		searchText.setLayoutData(searchData);
		searchText.addKeyListener(this);

		Button clearSearchButton = toolkit.createButton(comp2, "", SWT.TOP);
		clearSearchButton.setImage(PluginActivator.getDefault().getImage("cancel"));
		GridData clearSearchButtonGD = new GridData();
		clearSearchButtonGD.widthHint = 30;
		clearSearchButtonGD.heightHint = 25;

		clearSearchButton.setLayoutData(clearSearchButtonGD);
		clearSearchButton.setData("search");
		clearSearchButton.addSelectionListener(new ReloadBrandsListener(this));


		SectionPart rowsPart = new SectionPart(section);
		managedForm.addPart(rowsPart);

		// Creates the list for the master part
		brandViewer = new TableViewer(compositeMasterInner, SWT.MULTI | SWT.BORDER
				| SWT.VIRTUAL);
		brandViewer.addDoubleClickListener(new BrandDoubleClickListener(this));

		Listener paintListener = new BrandItemPainter(this);
		brandViewer.getTable().addListener(SWT.SetData, paintListener);
		brandViewer.addSelectionChangedListener(new BrandSelectionListener(this, managedForm,
				rowsPart));

		brandViewer.setContentProvider(new BrandContentProvider(this));
		
		brandViewer.setLabelProvider(new BrandLabelProvider(this));
		page.getEditor().getEditorInput();
		// The cached array is also what the item painter and the id lookups index into, so it must
		// match the table rows.
		brands = BrandsFormEditorInput.loadBrandService().getContents();
		brandViewer.setInput(brands);
		BrandsSimpleFormEditor.lastRefreshTime = System.currentTimeMillis();

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 50;
		gridData.widthHint = 100;
		brandViewer.getControl().setLayoutData(gridData);

		Composite buttonsComp = toolkit.createComposite(compositeMasterInner, 1);
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.marginHeight = 5;
		buttonsLayout.marginWidth = 5;
		buttonsLayout.numColumns = 1;
		buttonsComp.setLayout(buttonsLayout);
		GridData buttonsGrid = new GridData(SWT.CENTER, SWT.TOP, false, true, 1, 1);
		buttonsComp.setLayoutData(buttonsGrid);

		newButton = toolkit.createButton(buttonsComp, "", SWT.PUSH);
		newButton.setToolTipText(ButtonMessages.getMessage("new.brand"));
		gridData = new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1);
		gridData.heightHint = 25;
		newButton.setLayoutData(gridData);
		newButton.setImage(PluginActivator.getDefault().getImage("equivAdd"));
		newButton.addSelectionListener(new SearchSelectionListener(this));

		deleteButton = toolkit.createButton(buttonsComp, "", SWT.PUSH);
		deleteButton.setToolTipText(ButtonMessages.getMessage("delete.brand"));
		deleteButton.addSelectionListener(new DeleteBrandAdapter(this));

		deleteButton.setImage(PluginActivator.getDefault().getImage("delete"));
		deleteButton.setLayoutData(gridData);
		
		duplicateButton = toolkit.createButton(buttonsComp, "", SWT.PUSH);
		duplicateButton.setToolTipText(ButtonMessages.getMessage("duplicate.brand"));
		duplicateButton.addSelectionListener(new DuplicateBrandAdapter(this));

		duplicateButton.setImage(PluginActivator.getDefault().getImage("copy"));
		duplicateButton.setLayoutData(gridData);
		
		section.setClient(compositeMasterInner);
		// The timestamp is written again after the layout is done, so it reflects the end of
		// building the master part.
		BrandsSimpleFormEditor.lastRefreshTime = System.currentTimeMillis();

	}

	protected void createToolBarActions(IManagedForm managedForm) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#registerPages(org.eclipse.ui
	 * .forms.DetailsPart)
	 */
	protected void registerPages(DetailsPart detailsPart) {
		this.detailsPart = detailsPart;
		new BrandsFormEditorInput("");

		
		detailsPage = new BrandDetailsPage(brandViewer, BrandsFormEditorInput
				.loadBrandService(), this); 

		detailsPart.registerPage(Brand.class, detailsPage);
		// Starting with an empty brand selected shows a blank, read-only details page instead of
		// no page at all.
		brandViewer.setSelection(emptySelection());
		BrandsSimpleFormEditor.lastRefreshTime = System.currentTimeMillis();
		detailsPage.setEditable(false);
	}

	/**
	 * Returns a selection holding an empty brand, used when nothing is
	 * selected.
	 *
	 * @return
	 */
	static ISelection emptySelection() {
		Brand sb = new Brand();
		return new StructuredSelection(sb);
	}

	/**
	 * This method will remove the selected brands.
	 *
	 */
	public final void deleteSelectedBrands() {
		if (brandViewer.getSelection().isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
							AppMessages.getMessage("select.brand"),
							brandIcon);
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) this.brandViewer
				.getSelection();
		Iterator iter = selection.iterator();

		// The old index is kept so that after deletion the row at the same position can be
		// selected.
		int selIdx = this.brandViewer.getTable().getSelectionIndex();

		boolean forceRefresh = false;

		// Only multi-row deletes ask for confirmation and skip the forced refresh; a single delete
		// refreshes straight away.
		if (selection.size() > 1) {
			forceRefresh = false;
			int answer = Dialogs.getInstance().showMessageBox(AppMessages
			    .getMessage("delete.brands.title"),
					AppMessages.getMessage("delete.ingredients.msg"), SWT.ICON_QUESTION
							| SWT.YES | SWT.NO);
			if (answer != SWT.YES) {
				return;
			}
		} else {
			forceRefresh = true;
		}

		while (iter.hasNext()) {
			this.detailsPage.removeBrand(iter.next(), forceRefresh);
		}

		com.taldelin.dralevia.ui.support2.EditorManager.getInstance().selectItemAt(
				selIdx, brandViewer);
	}
	
	/**
	 * This method will duplicate the currently selected brand
	 * and rename it to "brandname_Copy" ( plus X if there happens
	 * to be an existing brand by that name)
	 */
	public final void duplicateSelectedBrand() {
		if (brandViewer.getSelection().isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
					AppMessages.getMessage("duplicate.brand.msg"),
					brandIcon);
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) this.brandViewer
				.getSelection();
		Brand b = null;
		
		/* Make sure that I can cast to a brand */
		Object item = selection.getFirstElement();
		if (! (item instanceof Brand)) {
			return;
		}
		
		BrandService bs = ServiceFactory.getInstance().getBrandService();
		b = bs.findBrand(((Brand) item).getId());
		
		/* Go ahead and try renaming the brand */
		String newName = b.getName()+"_Copy";
		
		// Duplicate names get a number appended. Each attempt appends to the previous name, so the
		// second try for "Soup_Copy" is "Soup_Copy12", not "Soup_Copy2".
		Set<Brand> brands = bs.findAllBrandsByName(newName);
		if (brands.size() != 0) {
			int x = 1;
			while (x < 1000) {
				newName = newName + x;
				brands = bs.findAllBrandsByName(newName);
				if (brands.size() == 0) {
					break;
				}
				x++;
			}		
		}
		
		b.setName(newName);
		// Clearing the uuid and id makes the datastore treat the copy as a new brand rather than
		// an update.
		b.setUuid(null);
		b.setId(null);
		
		/* Make sure to re-initialize the id ( primary key ) for all
		 * of the relation items
		 */
		Iterator<Nutrient> itN = b.getNutrients().iterator();
		List<Nutrient> newNutrs = new ArrayList<Nutrient>();
		while (itN.hasNext()) {
			Nutrient current = itN.next();
			current.setId(null);
			newNutrs.add(current);
		}
		b.setNutrients(newNutrs);

		if (b.getVolumeWeightConversions() != null) {
			Iterator<VolumeWeightConversion> itV = b.getVolumeWeightConversions().iterator();
			List<VolumeWeightConversion> newVWC = new ArrayList<VolumeWeightConversion>();
			while (itV.hasNext()) {
				VolumeWeightConversion vW = itV.next();
				vW.setId(null);
				newVWC.add(vW);
			}
			b.setVolumeWeightConversions(newVWC);
		}
		
		/* Finally, create the new brand and store it as well*/
		Long newID = bs.createBrand(b, SyncOption.SYNC);
		b.setId(newID);
		bs.storeBrandToDatastore(b, SyncOption.SYNC);

		this.detailsPage.showBrand(b);
	}

	/**
	 * Selects the first brand in the list.
	 */
	public final void refresh() {
		com.taldelin.dralevia.ui.support2.EditorManager.getInstance().selectFirstItem(brandViewer);

	}

	/**
	 * Method to select and display the brand in the details for the given id
	 *
	 * @param brandId id of brand
	 */
	public final void selectBrandId(long brandId) {
		selectBrandById(brandId);
	}

	public final void selectBrandByNameAndId(String brandId, String brandName) {
		selectBrandById(brandName, brandId);
	}

	/**
	 * Method to select and display the brand in the details for the given brand
	 * name and id
	 *
	 * @param brandName name of brand
	 * @param brandId   id of brand
	 */
	private void selectBrandById(String brandName, String brandId) {

		BrandService brandService = ServiceFactory.getInstance()
				.getBrandService();
		if (searchText.getText() != null) {
			String searchBrandName = null;
			// For a name holding a comma but no bracket, only the part before the first comma is
			// searched, so "Acme, Inc" searches "Acme".
			if (brandName.contains(",") && (!brandName.contains("["))) {
				searchBrandName = brandName.substring(0, brandName
						.indexOf(','));
			} else {
				searchBrandName = brandName;
			}
			searchText.setText(searchBrandName);

			String sql = "where name='"
					+ com.taldelin.dralevia.core.util.StringUtil.escape(searchBrandName) + "'";
			List<Brand> tmpBrands = brandService
					.searchBrandNameFromId(sql, brandId);
			brandViewer.setInput(tmpBrands);

			com.taldelin.dralevia.ui.support2.EditorManager.getInstance().selectFirstItem(brandViewer);

			brandViewer.getInput();

			Brand brand = null;

			TableItem[] itemArray = brandViewer.getTable().getItems();

			if (itemArray.length > 0)

			{
				// The first row is the fallback when no cached brand has the requested id.
				brand = (Brand) itemArray[0].getData();

				for (int x = 0; x < brands.length; x++) {
					Brand b = (Brand) brands[x];
					if (b.getId().toString().equalsIgnoreCase(brandId)) {
						brand = b;
						break;
					}
				}
				StructuredSelection ss = new StructuredSelection(brand);

				brandViewer.setSelection(ss);
				brandViewer.reveal(brand);

			}

		} else {

			TableItem[] itemArray = brandViewer.getTable().getItems();
			Brand brand = null;
			if (itemArray.length > 0) {
				brand = (Brand)  itemArray[0].getData();
				for (int x = 0; x < brands.length; x++) {
					Brand b = (Brand) brands[x];
					// equalsIgnoreCase with null is always false, so this branch always selects
					// the first row.
					if (b.getName().equalsIgnoreCase(null)) {
						brand = b;
						break;
					}
				}
				StructuredSelection ss = new StructuredSelection(brand);

				brandViewer.setSelection(ss);
				brandViewer.reveal(brand);

			}
		}

	}

	public void keyPressed(KeyEvent ke) {

	}

	public void keyReleased(KeyEvent ke) {
		// Each space-separated word must appear in the name; results that start with the first
		// word are listed ahead of the other matches.
		if (!searchText.getText().trim().isEmpty()) { // We have text in the search
			// field...
			String likeSQL = "";
			String startsWithSQL = "";
			int counter = 1;
			String words = searchText.getText().trim();
			StringTokenizer st = new StringTokenizer(words, " ");
			int numTokens = st.countTokens();

			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				String safeToken = com.taldelin.dralevia.core.util.StringUtil.escape(token);
				if (counter == 1) {
					likeSQL = "WHERE ";
					startsWithSQL = "WHERE ";
				}

				// The NOT LIKE clause keeps the first word's prefix matches out of this list. For "red
				// apple", the second list is "WHERE NAME LIKE '%red%' AND NAME NOT LIKE 'red%' AND
				// NAME LIKE '%apple%'".
				likeSQL = likeSQL + "NAME LIKE '%" + safeToken
						+ (counter == 1 ? "%' AND NAME NOT LIKE '" + safeToken + "%'" : "%'");

				if (counter == 1) {
					startsWithSQL = startsWithSQL + "NAME LIKE '" + safeToken + "%'";
				} else {
					startsWithSQL = startsWithSQL + "NAME LIKE '%" + safeToken + "%'";
				}

				if (counter != numTokens) {
					likeSQL = likeSQL + " AND ";
					startsWithSQL = startsWithSQL + " AND ";
				}

				counter++;
			}

			BrandService brandService = ServiceFactory.getInstance().getBrandService();
			List<Brand> brands = null;

			if (!likeSQL.isEmpty()) {
				brands = brandService.searchBrandByName(startsWithSQL);
				List<Brand> moreBrands = brandService
						.searchBrandByName(likeSQL);
				for (Brand brand : moreBrands) {
					brands.add(brand);
				}
			} else {
				brands = brandService.findAllBrands();
			}
			brandViewer.setInput(brands);

		} else {
			// An empty search field replaces the input with a plain object, handing the content
			// provider a non-list input.
			brandViewer.setInput(new Object());
		}
		com.taldelin.dralevia.ui.support2.EditorManager.getInstance().selectFirstItem(brandViewer);
	}

	/**
	 * Returns the details page.
	 *
	 * @return
	 */
	public final BrandDetailsPage getDetailsPage() {
		return this.detailsPage;
	}

	/**
	 * Returns the brandViewer.
	 *
	 * @return
	 */
	public final TableViewer getBrandViewer() {
		// The content provider is restored if it has been cleared, so callers always get a viewer
		// that can take input.
		if (brandViewer.getContentProvider() == null) {
			brandViewer.setContentProvider(new BrandContentProvider(this));
		}
		return brandViewer;
	}

	/**
	 * Sets the page dirty.
	 *
	 */
	public final void markDirty() {
		BrandsFormPage ingPage = (BrandsFormPage) page;
		ingPage.getManagedForm().dirtyStateChanged();
	}

	/**
	 * This method selects the Brand by using the ID.
	 *
	 * @param brandID selected brand id.
	 */
	public final void selectBrandById(long brandID) {
		TableItem[] itemArray = brandViewer.getTable().getItems();
		Brand brand = null;

		// An empty table leaves the selection untouched; when no cached id matches, the first row
		// is selected.
		if (itemArray.length > 0) {
			/* Select the first item by default */
			brand = (Brand)  itemArray[0].getData();
			for (int x = 0; x < brands.length; x++) {
				Brand b = (Brand) brands[x];
				if (b.getId().longValue() == brandID) {
					brand = b;
					break;
				}
			}
			StructuredSelection ss = new StructuredSelection(brand);
			brandViewer.setSelection(ss);
			brandViewer.reveal(brand);
		}
	}

	/**
	 * Narrows the list to this brand alone, fills the search field with its name, and then selects
	 * the matching row by id.
	 */
	public final void selectBrand(Brand brand) {
		List<Brand> brands = new ArrayList<Brand>();
		brands.add(brand);
		searchText.setText(brand.getName());
		brandViewer.setInput(brands);
		brandViewer.setSelection(new StructuredSelection(brand));
		brandViewer.reveal(brand);

		TableItem[] itemArray = brandViewer.getTable().getItems();

		/* Select the first item by default */
		if (itemArray.length > 0) {
			Brand selected = (Brand) itemArray[0].getData();
			for (int x = 0; x < itemArray.length; x++) {
				Brand b = (Brand) itemArray[x].getData();
				if (b.getId().toString().equalsIgnoreCase(brand.getId().toString())) {
					selected = b;
					break;
				}
			}
			StructuredSelection ss = new StructuredSelection(selected);
			brandViewer.setSelection(ss);
			brandViewer.reveal(selected);
		}
	}

	/**
	 * Selects the brand of the given id and name (as a search for the name would list it).
	 */
	public final void selectBrand(String brandId, String brandName) {
		selectBrandById(brandName, brandId);
	}

	/**
	 * Shows the brand of the given id and name in the details page.
	 */
	public final void showBrand(String brandId, String brandName) {
		selectBrandById(brandName, brandId);
	}

	/**
	 * Clears the search and the selection, so that a new brand can be set up in the details page.
	 */
	public final void startNewBrand() {
		searchText.setText("");
		brandViewer.setInput(new Object());
		brandViewer.setSelection(emptySelection());
		detailsPage.setEditable(true);
	}

	/**
	 * The details page, which lists and sets up brands for other editors.
	 */
	public final BrandDetailsPage getTablePart() {
		return detailsPage;
	}

	/**
	 * The details page, which starts the brands searched for by other editors.
	 */
	public final BrandDetailsPage getSearch() {
		return detailsPage;
	}

	/**
	 * @return Returns the sashForm.
	 */
	public final SashForm getSashForm() {
		return sashForm;
	}

	/**
	 * @param newBrands The brands to set.
	 */
	public final void setBrands(Object[] newBrands) {
		brands = newBrands;
	}

	/**
	 * @param text The searchText to set.
	 */
	public final void setSearchText(String text) {
		searchText.setText(text);
	}

	/**
	 * Returns a copy of the given font data with the bold style added.
	 *
	 * @param fontDatas font data to copy
	 * @param style     not used; bold is always applied
	 * @return the bold font data
	 */
	static FontData[] getBoldFontData(FontData[] fontDatas, int style) {
		FontData[] boldDatas = new FontData[fontDatas.length];
		for (int x = 0; x < boldDatas.length; x++) {
			FontData data = fontDatas[x];
			boldDatas[x] = new FontData(data.getName(), data.getHeight(), data.getStyle() | SWT.BOLD);
		}
		return boldDatas;
	}

}
