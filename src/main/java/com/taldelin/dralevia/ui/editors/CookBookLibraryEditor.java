/*
 * Shows a cookbook library in an Eclipse editor with two tabs: tab 0 holds a browser that loads
 * the library page, and tab 1 holds three linked tables for cookbooks, chapters and recipes, each
 * with new, edit, delete, move and sort buttons. Data flows down the tables: refreshLibrary fills
 * the book table from BookshelfView.cookBooks, a book selection fills the chapter table with that
 * book's Folder entries, and a chapter selection fills the recipe table by asking RecipeService
 * for the recipes under the chapter's id. The calls must come in order: init builds the font
 * registry that applyFonts reads, and createPartControl builds the tables that refreshLibrary and
 * refreshTables use. The nested listener classes keep a reference to the editor and call its
 * static helpers. The editor registers itself as a part listener when its controls are built and
 * removes itself in dispose.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.CookBookLibraryTabFolder;
import com.dralevia.ui.DescriptorTransfer;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.sorting.DescriptorDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

/**
 * Cookbook library editor (edit / browse tabs).
 */
public class CookBookLibraryEditor extends EditorPart implements
		IPartListener2 {

	/**
	 * Compared with the id of each part reference in the part listener methods, so events from
	 * other workbench parts are ignored.
	 */
	private static final String ID = "com.taldelin.dralevia.ui.CookBookLibraryEditor";
	private ThemedFormToolkit toolkit;
	private ScrolledForm form;
	TableViewer bookTable;
	TableViewer chapterTable;
	TableViewer recipeTable;
	private Composite body;
	private Composite editTabContent;

	private boolean initialized = false;

	/**
	 * Returned by isDirty; it starts false and no code in this class sets it.
	 */
	boolean dirty = false;

	/**
	 * Filled in init from the plugin's image registry under the key "library", the same key
	 * setInput uses for the title image.
	 */
	Image libraryImage = null;

	private Button previousButton;
	private Button nextButton;

	private Button newChapterButton;
	private Button editChapterButton;
	private Button deleteChapterButton;

	private Button newCookBookButton;
	private Button editCookBookButton;
	private Button deleteCookBookButton;
	private Button upCookBookButton;
	private Button downCookBookButton;
	private Button sortCookBooksButton;
	private Button sortChaptersButton;
	private Button sortRecipesButton;

	private Button upChapterButton;
	private Button downChapterButton;

	private Button newRecipeButton;
	private Button editRecipeButton;
	private Button deleteRecipeButton;
	private Button upRecipeButton;
	private Button downRecipeButton;

	/**
	 * Holds the browser tab at index 0 and the edit tab at index 1, in the order createPartControl
	 * adds them; setFocus, partBroughtToTop and refreshTables test for index 0 to decide whether
	 * to touch the browser.
	 */
	CookBookLibraryTabFolder tabFolder;

	/**
	 * Stays null until createPartControl runs, which is why refreshBrowser checks it before
	 * loading the page.
	 */
	private Browser browser;
	private CTabItem editTabItem;

	private boolean busy = false;
	private boolean refreshing = false;

	/**
	 * Null means no fonts have been applied yet, and applyFonts treats that as a change. Otherwise
	 * it holds the "LargeFonts" preference value that was last applied, so applyFonts does no work
	 * when the preference is unchanged.
	 */
	private Boolean largeFonts = null;

	/**
	 * Passed to every move up and move down call on the three tables.
	 */
	ContentActions contentActions = new ContentActions();
	CookbookActions cookbookActions = new CookbookActions();

	/**
	 * Created in init and filled with big and small variants keyed by name; applyFonts reads the
	 * section variants from it, so init must run before createPartControl.
	 */
	private FontRegistry fonts = null;

	private Section bookSection;

	private Section chapterSection;

	private Section recipeSection;

	/**
	 * set title.
	 *
	 * @param title
	 *            the title to set
	 */
	protected void setTitle(String title) {
	}

	/**
	 * Saving does nothing, and isSaveAsAllowed returns false, so the workbench has no save-as path
	 * for this editor.
	 */
	@Override
	public void doSave(IProgressMonitor arg0) {
	}

	@Override
	public void doSaveAs() {
	}

	/**
	 * Sets up the site and input, then registers six fonts, a big and a small variant for labels,
	 * buttons and sections, all in one face. Their point sizes depend on the platform.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		// The site must be set before getSite() is used below to reach the shell's display for the
		// font registry.
		setSite(site);
		// setInput is overridden here, so this call also sets the title image and fires a title
		// change.
		setInput(input);

		libraryImage = PluginActivator.getDefault().getImage("library");
		fonts = new FontRegistry(getSite().getShell().getDisplay());
		// On Windows the big fonts are 10 points and the small ones 8; on other platforms they are
		// 14 and 12. For example, big_section on Windows is 10-point bold.
		int bigsize = PlatformSupport.isWin() ? 10 : 14;
		int smallsize = PlatformSupport.isWin() ? 8 : 12;
		fonts.put("big_label", new FontData[] { new FontData("Tahoma", bigsize,
				SWT.NONE) });
		fonts.put("big_button", new FontData[] { new FontData("Tahoma",
				bigsize, SWT.NONE) });
		fonts.put("big_section", new FontData[] { new FontData("Tahoma",
				bigsize, SWT.BOLD) });

		fonts.put("small_label", new FontData[] { new FontData("Tahoma",
				smallsize, SWT.NONE) });
		fonts.put("small_button", new FontData[] { new FontData("Tahoma",
				smallsize, SWT.NONE) });
		fonts.put("small_section", new FontData[] { new FontData("Tahoma",
				smallsize, SWT.BOLD) });
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Builds the whole part: the navigation bar with previous and next buttons, the tab folder
	 * with the browser tab and the edit tab, and three titled sections that each hold a table and
	 * its buttons. It then loads the data, registers the part listener, selects the edit tab and
	 * applies the fonts.
	 */
	@Override
	public void createPartControl(Composite parent) {

		toolkit = new ThemedFormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		// apply image
		form
				.setBackgroundImage(PluginActivator.getDefault().getImage(
						"formBg"));
		body = form.getBody();
		GridLayout gridLayout = new GridLayout();
		gridLayout = new GridLayout();
		// Two columns, but the navigation bar spans both of them, so each child of the body sits
		// on its own row across the full width.
		gridLayout.numColumns = 2;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		body.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.FILL_BOTH);

		body.setLayoutData(gridData);

		// build top page navigation bar
		Composite topComp = toolkit.createComposite(body);
		gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.numColumns = 2;
		topComp.setLayout(gridLayout);
		// Right aligned and two columns wide, so the previous and next buttons sit at the top
		// right above the tabs.
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1);
		topComp.setLayoutData(gridData);

		previousButton = toolkit.createButton(topComp, "", SWT.PUSH);
		previousButton
				.addSelectionListener(new PreviousButtonListener(
						this));
		previousButton.setToolTipText(ButtonMessages.getMessage("previous"));
		GridData gridData2 = new GridData();
		previousButton.setLayoutData(gridData2);
		previousButton.setImage(PluginActivator.getDefault().getImage(
				"previous"));

		nextButton = toolkit.createButton(topComp, "", SWT.PUSH);
		nextButton.setToolTipText(ButtonMessages.getMessage("next"));
		nextButton
				.addSelectionListener(new NextButtonListener(
						this));
		nextButton.setLayoutData(gridData2);
		nextButton.setImage(PluginActivator.getDefault().getImage("next"));

		// The toolkit creates the tab folder and is passed this editor, so the folder can call
		// back into it.
		tabFolder = toolkit
				.createCookBookLibraryFolder(body, SWT.TOP, this);

		// Tab switches are handled by TabIndexSelectionListener, which is given this editor.
		tabFolder
				.addSelectionListener(new TabIndexSelectionListener(
						this));

		gridData = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(gridData);
		tabFolder.setBorderVisible(true);

		// The first item created becomes tab index 0, the browser tab that other methods test for.
		CTabItem item = toolkit.createTabItem(tabFolder, SWT.NONE);
		item.setImage(PluginActivator.getDefault().getImage("recipe"));
		item.setToolTipText(LabelMessages.getMessage("view.cookbook.library"));

		gridData = new GridData(GridData.FILL_BOTH);
		Composite c = toolkit.createComposite(tabFolder);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.numColumns = 2;
		c.setLayout(layout);

		// The browser comes from a MouseUpScriptEditor built for the cookbooks page type and bound
		// to this editor. It is the only child of c, and its FILL_BOTH data lets it take the whole
		// tab.
		browser = new MouseUpScriptEditor(c, this, PageType.COOKBOOKS)
				.getBrowser();
		browser.setLayoutData(gridData);
		c.setLayoutData(gridData);

		item.setControl(c);
		item.getControl().setLayoutData(gridData);

		// Created second, so it is tab index 1, the edit tab that createPartControl selects when
		// it finishes.
		editTabItem = toolkit.createTabItem(tabFolder, 1);
		editTabItem.setImage(PluginActivator.getDefault().getImage("edit_tab"));
		editTabItem.setToolTipText(LabelMessages.getMessage("edit.cookbook.library"));
		editTabContent = toolkit.createComposite(tabFolder);
		GridLayout editLayout = new GridLayout();
		editLayout.marginHeight = 2;
		editLayout.numColumns = 2;
		editTabContent.setLayout(editLayout);
		GridData editGriData = new GridData(GridData.FILL_BOTH);
		editTabContent.setLayoutData(editGriData);
		Composite editTabTop = toolkit.createComposite(editTabContent);
		GridData editTabTopGData = new GridData(GridData.FILL_BOTH);
		editTabTopGData.horizontalSpan = 2;
		editTabTop.setLayoutData(editTabTopGData);

		GridLayout editTabTopGL = new GridLayout();
		// Three columns lay the cookbook, chapter and recipe sections side by side in the order
		// they are created below.
		editTabTopGL.numColumns = 3;
		editTabTop.setLayout(editTabTopGL);

		bookSection = toolkit.createSection(editTabTop, Section.TITLE_BAR);
		bookSection.setText(LabelMessages.getMessage("cookbooks"));
		GridData gridData3 = new GridData(GridData.FILL_BOTH);
		bookSection.setLayoutData(gridData3);

		Composite bookComp = toolkit.createComposite(bookSection);
		GridLayout bookCompLayout = new GridLayout();
		bookCompLayout.numColumns = 1;
		bookComp.setLayout(bookCompLayout);
		bookSection.setClient(bookComp);

		// Adds a dark green line two pixels high to the section; see createSeparator.
		createSeparator(toolkit, bookSection);

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 220;
		gridData.widthHint = 150;
		// SWT.MULTI allows several rows to be selected. The open actions use only the first
		// selected element, while the move buttons pass the whole selection.
		bookTable = new TableViewer(bookComp, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// The content provider copies the input list into an array, and the comparator set below
		// decides the row order.
		bookTable.setContentProvider(new CookBookTableContentProvider(this));

		DescriptorLabelProvider bookLabelProvider = new DescriptorLabelProvider();
		bookTable.setLabelProvider(bookLabelProvider);
		bookTable.getTable().setLayoutData(gridData);
		// Row order comes from this comparator, not from the order of the input list.
		bookTable.setComparator(new DescriptorDisplayOrdinalComparator());

		// enable drop
		DropTarget bookTableDT = new DropTarget(bookTable.getTable(),
				DND.DROP_MOVE);
		bookTableDT.setTransfer(new Transfer[] { DescriptorTransfer
				.getInstance() });
		bookTableDT.addDropListener(new CookBookDropListener(this,
				bookTable));

		// A pop-up menu with a single delete entry. It is not set on the table here but handed to
		// CookBookSelectionListener along with the editor.
		Menu bookMenu = new Menu(bookComp.getShell(), SWT.POP_UP);
		MenuItem deleteCookBookItem = new MenuItem(bookMenu, SWT.PUSH);

		deleteCookBookItem.setText(ButtonMessages.getMessage("delete"));
		deleteCookBookItem
				.addSelectionListener(new DeleteCookBookListener(
						this));

		bookTable
				.addDoubleClickListener(new CookBookDoubleClickListener2(
						this));
		bookTable
				.addSelectionChangedListener(new CookBookSelectionListener(
						this, bookMenu));
		gridData = new GridData(GridData.FILL_BOTH);
		gridData = new GridData(GridData.FILL_VERTICAL | GridData.BEGINNING);
		Composite footer = toolkit.createComposite(bookComp);

		GridLayout footerLayout = new GridLayout();
		footerLayout.numColumns = 2;
		footer.setLayout(footerLayout);
		footer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		footer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		Composite newCompC = toolkit.createComposite(footer);
		GridLayout newCompG = new GridLayout();
		newCompG.horizontalSpacing = 0;
		newCompG.numColumns = 3;
		newCompC.setLayout(newCompG);
		gridData2 = new GridData();
		newCompC.setLayoutData(gridData2);

		// Creates a new item under the "Cookbook Library" descriptor through DescriptorActions;
		// see NewCookBookButtonSelectionListenerAdp.
		newCookBookButton = toolkit.createButton(newCompC, "", SWT.PUSH);
		newCookBookButton.setToolTipText(ButtonMessages.getMessage("new.cookbook"));
		newCookBookButton
				.addSelectionListener(new CookBookLibraryEditor.NewCookBookButtonSelectionListenerAdp(
						this));
		newCookBookButton.setImage(PluginActivator.getDefault().getImage(
				"equivAdd"));
		// One GridData object with a 25-pixel height hint is shared by the new, edit and delete
		// book buttons.
		gridData2 = new GridData(GridData.CENTER,
				GridData.CENTER, true, true);
		gridData2.heightHint = 25;
		newCookBookButton.setLayoutData(gridData2);

		editCookBookButton = toolkit.createButton(newCompC, "", SWT.PUSH);
		editCookBookButton.setToolTipText(ButtonMessages.getMessage("edit.cookbook"));
		editCookBookButton
				.addSelectionListener(new CookBookLibraryEditor.EditCookBookButtonSelectionListenerAdp(
						this));
		editCookBookButton.setImage(PluginActivator.getDefault().getImage(
				"edit"));
		editCookBookButton.setLayoutData(gridData2);

		deleteCookBookButton = toolkit.createButton(newCompC, "", SWT.PUSH);
		deleteCookBookButton.setToolTipText(ButtonMessages.getMessage("delete.cookbook"));
		deleteCookBookButton
				.addSelectionListener(new CookBookLibraryEditor.DeleteCookBookButtonSelectionListenerAdp(
						this));
		deleteCookBookButton.setImage(PluginActivator.getDefault().getImage(
				"delete"));
		deleteCookBookButton.setLayoutData(gridData2);

		Composite footer2C = toolkit.createComposite(footer);
		GridLayout footer2LayoutG = new GridLayout();
		footer2LayoutG.horizontalSpacing = 0;
		footer2LayoutG.numColumns = 3;
		footer2C.setLayout(footer2LayoutG);
		footer2C.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		upCookBookButton = toolkit.createButton(footer2C, "", SWT.PUSH | SWT.DOWN);
		upCookBookButton
				.addSelectionListener(new CookBookLibraryEditor.UpCookBookButtonSelectionListenerAdp(
						this));
		upCookBookButton.setImage(PluginActivator.getDefault().getImage("up"));
		// Shared by the up, down and sort book buttons, which keeps them right aligned at the top
		// of their cell.
		gridData3 = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		upCookBookButton.setLayoutData(gridData3);
		upCookBookButton.setToolTipText(ButtonMessages.getMessage("move.up"));

		downCookBookButton = toolkit.createButton(footer2C, "", SWT.PUSH);
		downCookBookButton
				.addSelectionListener(new CookBookLibraryEditor.DownCookBookButtonSelectionListenerAdp(
						this));
		downCookBookButton.setImage(PluginActivator.getDefault().getImage(
				"down"));
		downCookBookButton.setLayoutData(gridData3);
		downCookBookButton.setToolTipText(ButtonMessages.getMessage("move.down"));

		sortCookBooksButton = toolkit.createButton(footer2C, "", SWT.PUSH);
		sortCookBooksButton
				.addSelectionListener(new CookBookLibraryEditor.SortCookBookButtonSelectionListenerAdp(
						this));
		sortCookBooksButton
				.setImage(PluginActivator.getDefault().getImage("sort"));
		sortCookBooksButton.setLayoutData(gridData3);
		sortCookBooksButton.setToolTipText(ButtonMessages.getMessage("sort.alphabetically"));
		GridData gridData5 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData2 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);

		chapterSection = toolkit.createSection(editTabTop, Section.TITLE_BAR);
		chapterSection.setText("chapters");
		GridData gridData3_2 = new GridData(GridData.FILL_BOTH);
		chapterSection.setLayoutData(gridData3_2);

		Composite chapterComp = toolkit.createComposite(chapterSection);

		GridLayout chapterCompLayout = new GridLayout();
		chapterCompLayout.numColumns = 1;
		chapterComp.setLayout(chapterCompLayout);
		chapterSection.setClient(chapterComp);

		createSeparator(toolkit, chapterSection);

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 220;
		gridData.widthHint = 150;
		chapterTable = new TableViewer(chapterComp, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

		// Unlike the book provider, this provider keeps only Folder entries of an ArrayList input;
		// see ChapterTableContentProvider.
		chapterTable
				.setContentProvider(new CookBookLibraryEditor.ChapterTableContentProvider(this));

		chapterTable.setLabelProvider(new DescriptorLabelProvider());
		chapterTable.getTable().setLayoutData(gridData);
		chapterTable.setComparator(new DescriptorDisplayOrdinalComparator());

		// The chapter menu is built by a shared helper that receives both the chapter table and
		// the book table.
		Menu chapterMenu = ChapterPopUpHelper
				.getInstance()
				.createMenu(chapterComp, chapterTable, bookTable);

		Transfer[] types = new Transfer[] { DescriptorTransfer.getInstance() };

		// Chapters can be dragged as DescriptorTransfer data using move only; both the book table
		// and the chapter table accept that transfer.
		chapterTable.addDragSupport(DND.DROP_MOVE, types,
				new ChapterDragSourceListener(this));
		chapterTable
				.addDoubleClickListener(new ChapterDoubleClickListener2(
						this));
		chapterTable
				.addSelectionChangedListener(new ChapterSelectionListener(
						this, chapterMenu));

		// Drops onto the chapter table go to ChapterDropAdapter, which is given this editor and
		// the table.
		DropTarget chapterTableDT = new DropTarget(chapterTable.getTable(),
				DND.DROP_MOVE);
		chapterTableDT.setTransfer(new Transfer[] { DescriptorTransfer
				.getInstance() });
		chapterTableDT.addDropListener(new ChapterDropAdapter(this, chapterTable));

		gridData = new GridData(GridData.FILL_BOTH);
		gridData = new GridData(GridData.FILL_VERTICAL | GridData.BEGINNING);
		footer = toolkit.createComposite(chapterComp);

		footerLayout = new GridLayout();
		footerLayout.numColumns = 2;
		footer.setLayout(footerLayout);
		footer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		gridData3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData3.heightHint = 25;
		gridData3.widthHint = 110;

		Composite chapterButtonComp = toolkit.createComposite(footer);
		GridLayout chapterButtonLayout = new GridLayout();
		chapterButtonLayout.horizontalSpacing = 0;
		chapterButtonLayout.numColumns = 3;
		chapterButtonComp.setLayout(chapterButtonLayout);
		gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		chapterButtonComp.setLayoutData(gridData2);

		// The new chapter button creates an item under the first selected book; see
		// NewChapterButtonSelectionListenerAdp.
		newChapterButton = toolkit.createButton(chapterButtonComp, "", SWT.PUSH);
		newChapterButton.setToolTipText(ButtonMessages.getMessage("new.chapter"));
		newChapterButton
				.addSelectionListener(new CookBookLibraryEditor.NewChapterButtonSelectionListenerAdp(
						this));
		newChapterButton.setImage(PluginActivator.getDefault().getImage(
				"equivAdd"));
		newChapterButton.setLayoutData(gridData2);
		GridData chapterButtonGridData = new GridData(
				GridData.CENTER, GridData.CENTER, true,
				true);
		chapterButtonGridData.heightHint = 25;

		newChapterButton.setLayoutData(chapterButtonGridData);

		editChapterButton = toolkit.createButton(chapterButtonComp, "", SWT.PUSH);
		editChapterButton.setToolTipText(ButtonMessages.getMessage("edit.chapter"));
		editChapterButton
				.addSelectionListener(new CookBookLibraryEditor.EditChapterButtonSelectionListenerAdp(
						this));
		editChapterButton.setImage(PluginActivator.getDefault().getImage("edit"));
		editChapterButton.setLayoutData(chapterButtonGridData);

		deleteChapterButton = toolkit.createButton(chapterButtonComp, "",
				SWT.PUSH);
		deleteChapterButton.setToolTipText(ButtonMessages.getMessage("delete.chapter"));
		deleteChapterButton
				.addSelectionListener(new CookBookLibraryEditor.DeleteChapterButtonSelectionListenerAdp(
						this));
		deleteChapterButton.setImage(PluginActivator.getDefault().getImage(
				"delete"));
		deleteChapterButton.setLayoutData(chapterButtonGridData);

		Composite footer2C_2 = toolkit.createComposite(footer);
		GridLayout footer2LayoutG_2 = new GridLayout();
		footer2LayoutG_2.horizontalSpacing = 0;
		footer2LayoutG_2.numColumns = 3;
		footer2C_2.setLayout(footer2LayoutG_2);
		footer2C_2.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		// The up, down and sort chapter buttons share one GridData, as the book buttons do.
		upChapterButton = toolkit.createButton(footer2C_2, "", SWT.PUSH | SWT.DOWN);
		upChapterButton
				.addSelectionListener(new CookBookLibraryEditor.UpChapterButtonSelectionListenerAdp(
						this));
		upChapterButton.setImage(PluginActivator.getDefault().getImage("up"));
		gridData3 = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		upChapterButton.setLayoutData(gridData3);
		upChapterButton.setToolTipText(ButtonMessages.getMessage("move.up"));

		downChapterButton = toolkit.createButton(footer2C_2, "", SWT.PUSH);
		downChapterButton
				.addSelectionListener(new CookBookLibraryEditor.DownChapterButtonSelectionListenerAdp(
						this));
		downChapterButton
				.setImage(PluginActivator.getDefault().getImage("down"));
		downChapterButton.setLayoutData(gridData3);
		downChapterButton.setToolTipText(ButtonMessages.getMessage("move.down"));

		sortChaptersButton = toolkit.createButton(footer2C_2, "", SWT.PUSH);
		sortChaptersButton
				.addSelectionListener(new CookBookLibraryEditor.SortChaptersButtonSelectionListenerAdp(
						this));
		sortChaptersButton.setImage(PluginActivator.getDefault().getImage(
				"sort"));
		sortChaptersButton.setLayoutData(gridData3);
		sortChaptersButton.setToolTipText(ButtonMessages.getMessage("sort.alphabetically"));

		GridData gridData6 = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		GridData buttonCompData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);

		recipeSection = toolkit.createSection(editTabTop, Section.TITLE_BAR);
		recipeSection.setText(LabelMessages.getMessage("recipes"));
		GridData gridData3_3 = new GridData(GridData.FILL_BOTH);
		recipeSection.setLayoutData(gridData3_3);

		Composite recipeComp = toolkit.createComposite(recipeSection);

		GridLayout recipeCompLayout = new GridLayout();
		recipeCompLayout.numColumns = 1;
		recipeComp.setLayout(recipeCompLayout);
		recipeSection.setClient(recipeComp);
		recipeComp.setLayoutData(gridData3_3);

		createSeparator(toolkit, recipeSection);

		buttonCompData = new GridData(GridData.FILL_HORIZONTAL);
		gridData = new GridData(GridData.FILL_VERTICAL | GridData.BEGINNING);

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 220;
		recipeTable = new TableViewer(recipeComp, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		recipeTable.setLabelProvider(new DescriptorLabelProvider());
		recipeTable
				.setContentProvider(new RecipeContentProvider(this));
		recipeTable.getTable().setLayoutData(gridData);
		recipeTable.setComparator(new DescriptorDisplayOrdinalComparator());

		// Built by a shared helper from the recipe table, this editor and the chapter table; the
		// fourth argument is null here.
		Menu recipeMenu = RecipePopUpHelper.getInstance().buildMenu(
				recipeComp, recipeTable, this, null, chapterTable);

		// The menu is attached only while at least one recipe is selected, so a right click with
		// no selection shows no menu.
		recipeTable
				.addSelectionChangedListener(event -> recipeTable.getControl().setMenu(
						recipeTable.getTable().getSelectionCount() > 0 ? recipeMenu : null));
		// A double click opens the first selected recipe through openSelectedItem.
		recipeTable
				.addDoubleClickListener(event -> openSelectedItem(recipeTable));

		Transfer[] rtypes = new Transfer[] { DescriptorTransfer.getInstance() };

		// The recipe table is a drag source only, using the same transfer type as the chapter drop
		// target; it has no drop target of its own.
		recipeTable.addDragSupport(DND.DROP_MOVE, rtypes,
				new RecipeDragSourceListener2(this));

		footer = toolkit.createComposite(recipeComp);

		footerLayout = new GridLayout();
		footerLayout.numColumns = 2;
		footer.setLayout(footerLayout);
		footer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		gridData3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData3.heightHint = 25;
		gridData3.widthHint = 110;

		Composite recipeButtonComp = toolkit.createComposite(footer);
		GridLayout recipeButtonLayout = new GridLayout();
		recipeButtonLayout.horizontalSpacing = 0;
		recipeButtonLayout.numColumns = 3;
		recipeButtonComp.setLayout(recipeButtonLayout);
		recipeButtonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The new recipe button creates an item under the selected chapter, or under null when no
		// Folder is selected; see NewRecipeButtonSelectionListenerAdp.
		newRecipeButton = toolkit.createButton(recipeButtonComp, "", SWT.PUSH);
		newRecipeButton.setToolTipText(ButtonMessages.getMessage("new.recipe"));
		newRecipeButton
				.addSelectionListener(new CookBookLibraryEditor.NewRecipeButtonSelectionListenerAdp(
						this));
		newRecipeButton.setImage(PluginActivator.getDefault().getImage(
				"equivAdd"));
		GridData recipeButtonGridData = new GridData(
				GridData.CENTER, GridData.CENTER, true,
				true);
		recipeButtonGridData.heightHint = 25;

		newRecipeButton.setLayoutData(recipeButtonGridData);

		editRecipeButton = toolkit.createButton(recipeButtonComp, "", SWT.PUSH);
		editRecipeButton.setToolTipText(ButtonMessages.getMessage("edit.recipe"));
		editRecipeButton
				.addSelectionListener(new CookBookLibraryEditor.EditRecipeButtonSelectionListenerAdp(
						this));
		editRecipeButton.setImage(PluginActivator.getDefault().getImage("edit"));
		editRecipeButton.setLayoutData(recipeButtonGridData);

		deleteRecipeButton = toolkit.createButton(recipeButtonComp, "", SWT.PUSH);
		deleteRecipeButton.setToolTipText(ButtonMessages.getMessage("delete.recipe"));
		deleteRecipeButton
				.addSelectionListener(new CookBookLibraryEditor.DeleteRecipeButtonSelectionListenerAdp(
						this));
		deleteRecipeButton.setImage(PluginActivator.getDefault().getImage(
				"delete"));
		deleteRecipeButton.setLayoutData(recipeButtonGridData);

		Composite footer2C_3 = toolkit.createComposite(footer);
		GridLayout footer2LayoutG_3 = new GridLayout();
		footer2LayoutG_3.horizontalSpacing = 0;
		footer2LayoutG_3.numColumns = 3;
		footer2C_3.setLayout(footer2LayoutG_3);
		footer2C_3.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		upRecipeButton = toolkit.createButton(footer2C_3, "", SWT.PUSH | SWT.DOWN);
		upRecipeButton
				.addSelectionListener(new CookBookLibraryEditor.UpRecipeButtonSelectionListenerAdp(
						this));
		upRecipeButton.setImage(PluginActivator.getDefault().getImage("up"));
		gridData3 = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		upRecipeButton.setLayoutData(gridData3);
		upRecipeButton.setToolTipText(ButtonMessages.getMessage("move.up"));

		downRecipeButton = toolkit.createButton(footer2C_3, "", SWT.PUSH);
		downRecipeButton
				.addSelectionListener(new CookBookLibraryEditor.DownRecipeButtonSelectionListenerAdp(
						this));
		downRecipeButton.setImage(PluginActivator.getDefault().getImage("down"));
		downRecipeButton.setLayoutData(gridData3);
		downRecipeButton.setToolTipText(ButtonMessages.getMessage("move.down"));

		sortRecipesButton = toolkit.createButton(footer2C_3, "", SWT.PUSH);
		sortRecipesButton
				.addSelectionListener(new CookBookLibraryEditor.SortRecipesButtonSelectionListenerAdp(
						this));
		sortRecipesButton.setImage(PluginActivator.getDefault().getImage("sort"));
		sortRecipesButton.setLayoutData(gridData3);
		sortRecipesButton.setToolTipText(ButtonMessages.getMessage("sort.alphabetically"));

		Section[] sections = { recipeSection, chapterSection, bookSection };

		GridData fullData = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);
		editTabItem.setControl(editTabContent);
		editTabItem.getControl().setLayoutData(fullData);

		@SuppressWarnings("unused")
		IEditorInput input = new CookBookLibraryEditorInput();
		// The form exists by now, so refreshLibrary does not call createPartControl again. It
		// loads the book table and the browser page.
		this.refreshLibrary(null);

		form.reflow(true);

		// Paired with removePartListener in dispose; without that removal the page would keep
		// calling a disposed editor.
		getSite().getPage().addPartListener(this);

		// The editor opens on the edit tab, index 1.
		tabFolder.setSelection(1);

		// Uses the same help context id that MyContextProvider returns.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.taldelin.dralevia.ui.cookbookeditor");

		// Resetting to null makes applyFonts set the fonts whatever value the field held before.
		largeFonts = null;
		applyFonts();
	}

	/**
	 * Opens the first element of the given viewer's selection and does nothing when the selection
	 * is empty. A CookBook, RecipeDescriptor or Folder is passed to CookbookActions.openDescriptor
	 * with the viewer; any other element is ignored.
	 */
	public final void openSelectedItem(TableViewer vtab) {
		StructuredSelection ss = (StructuredSelection) vtab.getSelection();
		if (ss.isEmpty()) {
			return;
		}
		Object obj = ss.getFirstElement();
		if (obj instanceof CookBook) {
			CookBook cook = (CookBook) obj;
			CookbookActions.openDescriptor(cook, vtab, null);
		} else if (obj instanceof RecipeDescriptor) {
			RecipeDescriptor rd = (RecipeDescriptor) obj;
			CookbookActions.openDescriptor(rd, vtab, null);
		} else if (obj instanceof Folder) {
			Folder folder = (Folder) obj;
			CookbookActions.openDescriptor(folder, vtab, null);
		}

	}

	/**
	 * open the selected chapter.
	 */
	public final void openSelectedChapter() {
		// Opens the first selected chapter when it is a Folder; an empty selection or another
		// element type does nothing.
		StructuredSelection ss = (StructuredSelection) chapterTable
				.getSelection();
		if (ss.isEmpty())
			return;
		Object obj = ss.getFirstElement();
		if (obj instanceof Folder) {
			Folder folder = (Folder) obj;
			CookbookActions.openDescriptor(folder, chapterTable, null);
		}
	}

	/**
	 * open the selected cookbook.
	 */
	public final void openSelectedCookBook() {
		// Opens the first selected cookbook when it is a CookBook; an empty selection or another
		// element type does nothing.
		StructuredSelection ss = (StructuredSelection) bookTable.getSelection();
		if (ss.isEmpty()) {
			return;
		}
		Object obj = ss.getFirstElement();
		if (obj instanceof CookBook) {
			CookBook cook = (CookBook) obj;
			CookbookActions.openDescriptor(cook, bookTable, null);
		}
	}

	/**
	 * refresh the library.
	 *
	 * @param parent
	 */
	public final void refreshLibrary(Composite parent) {
		// if form not active create it first
		if (form == null && parent != null) {
			// createPartControl itself calls refreshLibrary(null), so the controls are loaded once
			// during creation and again by the rest of this call. With no form and a null parent
			// the tables do not exist yet, so callers must pass a parent until the controls are
			// built.
			createPartControl(parent);
		}
		// The selected indexes are saved before setInput replaces the book input and clears its
		// selection; -1 means nothing was selected. For example, a saved bindex of 2 selects the
		// third row again.
		int bindex = bookTable.getTable().getSelectionIndex();
		int cindex = chapterTable.getTable().getSelectionIndex();
		int rindex = recipeTable.getTable().getSelectionIndex();
		setPartName("Cookbook Library");
		// Tells the workbench the part name changed, so the tab label shows "Cookbook Library".
		firePropertyChange(IEditorPart.PROP_TITLE);
		// refresh content
		bookTable.setInput(BookshelfView.cookBooks);
		// reset item selection (if any)
		if (bindex != -1)
			EditorManager.getInstance().selectItemAt(bindex, bookTable);
		if (cindex != -1)
			EditorManager.getInstance().selectItemAt(cindex, chapterTable);
		if (rindex != -1)
			EditorManager.getInstance().selectItemAt(rindex, recipeTable);
		// Reloads the library page when the browser exists and is not disposed.
		refreshBrowser();
	}

	private static void createSeparator(FormToolkit toolkit, Composite parent) {
		Control separator = toolkit.createCompositeSeparator(parent);
		Display display = parent.getDisplay();
		separator.setBackground(display.getSystemColor(SWT.COLOR_DARK_GREEN));
		// The separator spans two columns and fills the width; heightHint makes it two pixels
		// high.
		GridData gd = new GridData(SWT.FILL, GridData.FILL_BOTH, false, false,
				2, 1);
		gd.horizontalSpan = 2;
		gd.heightHint = 2;
		separator.setLayoutData(gd);
	}

	@Override
	public void setFocus() {
		// Tells the bookshelf view, when it is open, to select its "Cookbook Library" entry so the
		// two stay in step.
		BookshelfView bv = PerspectiveManager.getBookshelfView();
		if (bv != null) {
			bv.selectDescriptor("Cookbook Library", null, false);
		}
		// Focus moves to the browser only while the browser tab, index 0, is showing.
		if (tabFolder.getSelectionIndex() == 0 && browser != null) {
			browser.setFocus();
		}
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// Only the id check happens here; nothing follows for this editor or for any other part.
		if (!partRef.getId().equals(ID))
		{
			return;
		}
	}

	@Override
	public void dispose() {
		// The listener is removed before the superclass disposes the part, while getSite() can
		// still reach the page.
		getSite().getPage().removePartListener(this);
		super.dispose();
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {

		if (!partRef.getId().equals(ID)) {
			return;
		}
		// The library page is reloaded only when the browser tab is showing; the edit tab does not
		// need it.
		if (tabFolder.getSelectionIndex() == 0) {
			loadLibraryPage();
		}
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		if (partRef.getId().equals(ID)) {
			// Saves the tab index as a string under "Editor.TabIndex"; closing with the edit tab
			// showing stores "1". JFace's putValue sets the value without sending property change
			// events.
			IPreferenceStore store = PlatformUI.getPreferenceStore();

			store.putValue("Editor.TabIndex", String.valueOf(tabFolder
					.getSelectionIndex()));
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		if (!partRef.getId().equals(ID)) {
			return;
		}
		// When this editor is hidden, the toolbar controller is told to disable its capture tools,
		// with false as the argument.
		ToolbarController.getInstance().disableCaptureTools(false);
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public Object getAdapter(Class adapter) {

		// Each request for a help context provider gets a new MyContextProvider; any other adapter
		// type goes to the superclass.
		if (adapter.equals(IContextProvider.class)) {
			return new CookBookLibraryEditor.MyContextProvider(this);
		}
		return super.getAdapter(adapter);
	}

	/**
	 * select the tab with the specified index.
	 *
	 * @param index
	 *            the tab index to display
	 */
	public final void selectTab(final int index) {
		// Any index is passed straight to the tab folder; only index 0, the browser tab, also
		// moves focus to the browser.
		tabFolder.setSelection(index);
		if (index == 0)
			browser.setFocus();
	}

	/**
	 * load the library page.
	 */
	public final void loadLibraryPage() {
		// Stops any page load still running before asking for the library page again, so repeated
		// refreshes restart the load.
		browser.stop();
		browser.setUrl("http://localhost:5918/cookbooklibrary-editor");
	}

	/**
	 * refresh the library view.
	 */
	private void refreshBrowser() {
		// The browser is null before createPartControl and may be disposed after the editor
		// closes; both cases skip the load.
		if (browser != null)
		{
			if (!browser.isDisposed()) {
				loadLibraryPage();
			}
		}
	}

	@Override
	protected void setInput(IEditorInput input) {
		// Called from init and setInitialInput; after the input is stored it sets the library
		// title image and fires a title change.
		super.setInput(input);
		setTitleImage(PluginActivator.getDefault().getImage("library"));

		firePropertyChange(IEditorPart.PROP_TITLE);
	}

	/**
	 * Redraws all three tables from the inputs they already hold, without fetching new inputs. The
	 * browser page is reloaded only while its tab is showing, so edits on the edit tab do not
	 * reload a hidden page.
	 */
	public final void refreshTables() {
		bookTable.refresh();
		chapterTable.refresh();
		recipeTable.refresh();

		if (tabFolder.getSelectionIndex() == 0)
			refreshBrowser();
	}

	public final void applyFonts() {
		IPreferenceStore p = PlatformUI.getPreferenceStore();
		// The null test comes first in the condition below, so largeFonts is never unboxed while
		// it is null. For example, the first call applies fonts, and a second call with the same
		// preference returns without changes.
		boolean lfonts = p.getBoolean("LargeFonts");
		if (largeFonts == null || lfonts != Boolean.valueOf(largeFonts).booleanValue()) {
			largeFonts = lfonts;
			// Section titles use fonts from the registry built in init: bold 10 or 14 points for
			// large, and 8 or 12 for small.
			bookSection.setFont(fonts.get(lfonts ? "big_section" : "small_section"));
			chapterSection.setFont(fonts.get(lfonts ? "big_section"
					: "small_section"));
			recipeSection.setFont(fonts.get(lfonts ? "big_section"
					: "small_section"));

			if (lfonts) {
				// Each table gets a new font two points larger than its current one (six on
				// macOS); see createLargeFont.
				bookTable.getTable().setFont(
						createLargeFont((Control) bookTable.getTable()));
				chapterTable.getTable().setFont(
						createLargeFont((Control) chapterTable.getTable()));
				recipeTable.getTable().setFont(
						createLargeFont((Control) recipeTable.getTable()));
			} else {
				// A null font puts the tables back on their default font.
				bookTable.getTable().setFont(null);
				chapterTable.getTable().setFont(null);
				recipeTable.getTable().setFont(null);
			}
			// Lays out the edit tab and all its children again, so rows and sections take the new
			// font sizes.
			editTabContent.layout(true, true);
		}
	}

	private static final Font createLargeFont(Control control) {
		// The new font is based on the control's current font, raising its height by 2 points, or
		// 6 on macOS. For example, a 9-point font becomes 11, or 15 on macOS. The caller receives
		// a new Font object.
		Font sf = control.getFont();
		int offset = 2;
		if (PlatformSupport.isMac()) {
			offset = 6; // mac needs larger offset
		}
		return FontDescriptor.createFrom(sf).increaseHeight(offset).createFont(
				control.getDisplay());
	}

	/**
	 * the chapter selected in the chapter table, or null.
	 */
	static Folder getSelectedChapter(CookBookLibraryEditor editor) {
		// Starts at null, so an empty selection or a first element that is not a Folder returns
		// null. The new recipe button passes this result straight to createNewItem.
		Folder folder = null;
		StructuredSelection ss = (StructuredSelection) editor.chapterTable
				.getSelection();
		if (!ss.isEmpty()) {
			Object obj = ss.getFirstElement();
			if (obj instanceof Folder) {
				folder = (Folder) obj;
			}
		}
		return folder;
	}

	static void showBusyJob(CookBookLibraryEditor editor) {
		// BusyIndicator runs the book deletion on the calling thread and shows a busy cursor until
		// it returns.
		BookDeleteRunner job = new BookDeleteRunner(editor);
		BusyIndicator.showWhile(Display.getCurrent(), job);
	}

	static void showBusyUpdate(CookBookLibraryEditor editor) {
		// Runs the chapter deletion in the same way, with a busy cursor on the calling thread.
		ChapterDeleteRunner update = new ChapterDeleteRunner(editor);
		BusyIndicator.showWhile(Display.getCurrent(), update);
	}

	/**
	 * Runs a table sort in a progress dialog; the sort refreshes the bookshelf and recipe views.
	 */
	static void runSort(CookBookLibraryEditor editor, IRunnableWithProgress sort) {
		try {
			// fork is false, so the sort runs on the UI thread, and cancelable is false, so there
			// is no cancel button. Errors are printed, and the tables are refreshed afterwards
			// whether or not the sort succeeded.
			new ProgressMonitorDialog(editor.getSite().getShell()).run(false, false, sort);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		editor.refreshTables();
	}

	/**
	 * always fires the dirty property, whatever property is passed.
	 */
	static void fireDirtyChange(CookBookLibraryEditor editor, int property) {
		// The property argument is not used; listeners always receive PROP_DIRTY.
		editor.firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * fill the chapter table with the content of the selected cookbook.
	 */
	static void showChaptersOfSelectedBook(CookBookLibraryEditor editor) {
		// Only the first selected book is used; with several books selected, the chapter table
		// shows the chapters of the first one.
		ISelection selection = editor.bookTable.getSelection();
		if (!selection.isEmpty()) {
			CookBook book = (CookBook) ((IStructuredSelection) selection)
					.getFirstElement();
			// The chapter provider returns rows only when the input is an ArrayList, so the book's
			// content must be one for chapters to appear.
			editor.chapterTable.setInput(book.getContent());
			return;
		}
		// With no book selected, the chapter table gets a null input and is cleared.
		editor.chapterTable.setInput(null);
	}

	static List getSelectedItems(CookBookLibraryEditor editor,
			TableViewer viewer) {
		// An empty selection gives a new, empty ArrayList; otherwise the selection's own list is
		// returned. The editor argument is not read.
		StructuredSelection ss = (StructuredSelection) viewer.getSelection();
		if (ss.isEmpty()) {
			return new ArrayList<Object>();
		}
		return ss.toList();
	}

	/**
	 * fill the recipe table with the recipes of the selected chapter.
	 */
	static void showRecipesOfSelectedChapter(CookBookLibraryEditor editor) {
		// Only the first selected chapter is used. Its recipes are fetched again from
		// RecipeService by folder id on every call, not taken from a cached list.
		ISelection selection = editor.chapterTable.getSelection();
		if (!selection.isEmpty()) {
			Folder folder = (Folder) ((IStructuredSelection) selection)
					.getFirstElement();
			RecipeService recipeService = ServiceFactory.getInstance()
					.getRecipeService();
			editor.recipeTable.setInput(recipeService
					.findAllRecipeDescsWithParent(folder.getId()));
			return;
		}
		// With no chapter selected, the recipe table gets a null input and is cleared.
		editor.recipeTable.setInput(null);
	}

	static class DeleteRecipeButtonSelectionListenerAdp implements
			SelectionListener {
		/**
		 * Package visible, unlike the private editor fields of most listeners here. The delete
		 * runner is built from the listener itself, not from the editor.
		 */
		CookBookLibraryEditor editor;

		public DeleteRecipeButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// The recipe deletion runs on the calling thread under a busy cursor.
			BusyIndicator.showWhile(Display.getCurrent(), new RecipeDeleteRunner(this));
		}
	}

	static class DeleteChapterButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public DeleteChapterButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Deletes chapters through showBusyUpdate, under a busy cursor.
			showBusyUpdate(this.editor);
		}
	}

	static class UpRecipeButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public UpRecipeButtonSelectionListenerAdp(CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Moves the whole recipe selection up using the editor's content actions, then
			// refreshes all three tables so the comparator shows the new order.
			CookbookActions.moveSelectionUp((IStructuredSelection) this.editor.recipeTable.getSelection(),
					this.editor.contentActions, this.editor.recipeTable);
			this.editor.refreshTables();
		}
	}

	static class DownRecipeButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public DownRecipeButtonSelectionListenerAdp(CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Moves the whole recipe selection down, then refreshes all three tables in the same
			// way as the up button.
			CookbookActions.moveSelectionDown((IStructuredSelection) this.editor.recipeTable.getSelection(),
					this.editor.contentActions, this.editor.recipeTable);
			this.editor.refreshTables();
		}
	}

	static class EditRecipeButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public EditRecipeButtonSelectionListenerAdp(CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Opens only the first selected recipe.
			this.editor.openSelectedItem(this.editor.recipeTable);
		}
	}

	static class NewCookBookButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public NewCookBookButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			try {
				// The new item goes under the "Cookbook Library" descriptor; a PartInitException
				// is printed and the click has no other effect.
				DescriptorActions.createNewItem("Cookbook Library");
			} catch (PartInitException ex) {
				ex.printStackTrace();
			}
		}
	}

	static class DeleteCookBookButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public DeleteCookBookButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Deletes cookbooks through showBusyJob, under a busy cursor.
			showBusyJob(this.editor);
		}
	}

	static class EditCookBookButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public EditCookBookButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Opens only the first selected cookbook.
			this.editor.openSelectedItem(this.editor.bookTable);
		}
	}

	static class DownChapterButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public DownChapterButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Moves the chapter selection down, then refreshes the tables.
			CookbookActions.moveSelectionDown((IStructuredSelection) this.editor.chapterTable.getSelection(),
					this.editor.contentActions, this.editor.chapterTable);
			this.editor.refreshTables();
		}
	}

	static class SortChaptersButtonSelectionListenerAdp implements
			SelectionListener {
		/**
		 * Package visible; the sort runnable is built from this listener.
		 */
		CookBookLibraryEditor editor;

		public SortChaptersButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// The chapter sort runs in a progress dialog through runSort, which refreshes the
			// tables afterwards.
			runSort(this.editor, new SortChaptersRunnable(this));
		}
	}

	static class DownCookBookButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public DownCookBookButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Moves the book selection down, then refreshes the tables.
			CookbookActions.moveSelectionDown((IStructuredSelection) this.editor.bookTable.getSelection(),
					this.editor.contentActions, this.editor.bookTable);
			this.editor.refreshTables();
		}
	}

	static class CookBookTableContentProvider implements
			IStructuredContentProvider {
		private CookBookLibraryEditor editor;

		public CookBookTableContentProvider(CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public Object[] getElements(Object inputElement) {

			// The input must be a List; any other non-null type fails this cast. A null input
			// gives null.
			List items = (List) inputElement;

			if (items == null) {
				return null;
			}
			// Copies the list in iteration order; for example, [a, b, c] becomes an array of
			// length 3. The order shown comes from the viewer's comparator.
			Object[] elements = new Object[items.size()];

			Iterator it = items.iterator();

			int pos = 0;

			while (it.hasNext()) {
				Object obj = it.next();
				elements[(pos++)] = obj;
			}

			return elements;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	static class SortCookBookButtonSelectionListenerAdp implements
			SelectionListener {
		/**
		 * Package visible; the cookbook sort runnable is built from this listener.
		 */
		CookBookLibraryEditor editor;

		public SortCookBookButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// The cookbook sort runs through runSort, so the tables are refreshed afterwards.
			runSort(this.editor, new SortCookBookRunnable(this));
		}
	}

	static class EditChapterButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public EditChapterButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Opens only the first selected chapter, through the general openSelectedItem.
			this.editor.openSelectedItem(this.editor.chapterTable);
		}
	}

	static class UpCookBookButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public UpCookBookButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Moves the book selection up, then refreshes the tables.
			CookbookActions.moveSelectionUp((IStructuredSelection) this.editor.bookTable.getSelection(),
					this.editor.contentActions, this.editor.bookTable);
			this.editor.refreshTables();
		}
	}

	static class NewRecipeButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public NewRecipeButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			try {
				// getSelectedChapter gives null when no Folder is selected, and that null is
				// passed on as the parent.
				DescriptorActions.createNewItem(getSelectedChapter(this.editor));
			} catch (PartInitException ex) {
				ex.printStackTrace();
			}
		}
	}

	static class ChapterTableContentProvider implements
			IStructuredContentProvider {
		private CookBookLibraryEditor editor;

		public ChapterTableContentProvider(CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public Object[] getElements(Object inputElement) {
			// Only an ArrayList input is accepted; other list types and null both return null.
			if ((inputElement instanceof ArrayList)) {
				List items = (List) inputElement;
				// The array is sized to the whole list but only Folder entries are stored, so it
				// is trimmed to the folders found before it is returned. For example, 3 items of
				// which 2 are folders give an array of length 2.
				Folder[] elements = new Folder[items.size()];
				Iterator it = items.iterator();
				int pos = 0;
				while (it.hasNext()) {
					Object obj = it.next();
					Folder f = null;
					if (obj instanceof Folder) {
						f = (Folder) obj;
						elements[(pos++)] = f;
					}
				}
				items = null;
				return Arrays.copyOf(elements, pos);
			}
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	static class UpChapterButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public UpChapterButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Moves the chapter selection up, then refreshes the tables.
			CookbookActions.moveSelectionUp((IStructuredSelection) this.editor.chapterTable.getSelection(),
					this.editor.contentActions, this.editor.chapterTable);
			this.editor.refreshTables();
		}
	}

	static class SortRecipesButtonSelectionListenerAdp implements
			SelectionListener {
		/**
		 * Package visible; the recipe sort runnable is built from this listener.
		 */
		CookBookLibraryEditor editor;

		public SortRecipesButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// The recipe sort runs through runSort, which refreshes the tables afterwards.
			runSort(this.editor, new SortRecipesRunnable2(this));
		}
	}

	static class NewChapterButtonSelectionListenerAdp implements
			SelectionListener {
		private CookBookLibraryEditor editor;

		public NewChapterButtonSelectionListenerAdp(
				CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			try {
				// getFirstElement returns null on an empty selection, so with no book selected
				// createNewItem receives null.
				DescriptorActions.createNewItem(((IStructuredSelection) this.editor.bookTable.getSelection()).getFirstElement());
			} catch (PartInitException ex) {
				ex.printStackTrace();
			}
		}
	}

	private static class MyContextProvider implements IContextProvider {

		private CookBookLibraryEditor editor;

		public MyContextProvider(CookBookLibraryEditor someEditor) {
			this.editor = someEditor;
		}

		public int getContextChangeMask() {
			// NONE means the help context does not change with the selection or the target.
			return NONE;
		}

		public IContext getContext(Object target) {
			// The target is ignored; the context id matches the one set on the part in
			// createPartControl.
			return HelpSystem.getContext("com.taldelin.dralevia.ui.cookbookeditor");
		}

		public String getSearchExpression(Object target) {
			return null;
		}
	}

    /** Opens the property change notification to the listeners of this package. */
    @Override
    protected void firePropertyChange(int propertyId) {
        super.firePropertyChange(propertyId);
    }

	/**
	 * Shows the chapters of the cookbook now selected; the recipe table follows the chapter
	 * selection, which the new chapter input clears.
	 */
	final void bookSelectionChanged() {
		// Chapters are updated first so the recipe lookup reads the new chapter table. With no
		// book selected, both tables get a null input.
		showChaptersOfSelectedBook(this);
		showRecipesOfSelectedChapter(this);
	}

	/**
	 * Shows the recipes of the chapter now selected.
	 */
	final void chapterSelectionChanged() {
		showRecipesOfSelectedChapter(this);
	}

	/**
	 * Reloads the cookbook table from the bookshelf, keeping the selections.
	 */
	final void refreshBooks() {
		// Passes a null parent, so the controls are never created here; createPartControl must
		// already have run.
		refreshLibrary(null);
	}

	/**
	 * Shows the library in the given container, creating the controls on first use.
	 *
	 * @param parent the container of the multi page editor
	 */
	public final void showLibrary(Composite parent) {
		// When the form already exists, the parent is ignored and only the data and page are
		// reloaded.
		refreshLibrary(parent);
	}

	/**
	 * Sets the input and shows the library in the given container.
	 *
	 * @param input the library input
	 * @param parent the container of the multi page editor
	 */
	public final void setInitialInput(IEditorInput input, Composite parent) {
		// The input is set first so the title image and title change come before the controls are
		// built or refreshed.
		setInput(input);
		refreshLibrary(parent);
	}

	/** Loads the library page into the browser tab. */
	public final void loadBrowser() {
		// Does nothing while the browser is null or disposed.
		refreshBrowser();
	}

	/** Reloads the library page if the browser exists. */
	public final void refreshPreview() {
		// Same path as loadBrowser: the page is reloaded only when the browser exists and is not
		// disposed.
		refreshBrowser();
	}

	/**
	 * Selects the tab with the given index.
	 *
	 * @param index the tab index
	 */
	public final void setFolderSelectionIndex(int index) {
		// Goes through selectTab, so index 0 also moves focus to the browser.
		selectTab(index);
	}

	/** Shows the browser (view) tab. */
	public final void setViewTabFocus() {
		// Index 0 is the browser tab, so this also gives the browser focus.
		selectTab(0);
	}
}
