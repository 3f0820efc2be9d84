/*
 * An Eclipse editor part that shows the menus in two tabs. Tab 0 is a browser that loads a local
 * menus page; tab 1 is an edit panel with a multi-select table of menus and a column of buttons to
 * add, edit, delete, copy, move and sort them. init registers the title image and fonts.
 * createPartControl builds the widgets, calls initView to bind the table to the shared
 * BookshelfView.menus list and load the browser, and then registers the editor as a part listener,
 * which dispose removes again. Part events for this editor's id reload the browser when tab 0 is
 * showing and save the tab index on close. The nested listener classes keep a back reference to
 * the editor and reach its package-visible menuTable, planner and titleImage.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.HomeTabFolder;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.sorting.ContentDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import java.util.Collections;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.TableItem;
import java.util.List;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import com.dralevia.ui.ProgressDialog;
import java.lang.reflect.InvocationTargetException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * As an IPartListener2, the editor hears part events for every part on the page, so each part
 * callback that acts first compares the part id with this editor's id.
 */
public class MenuHomeEditor extends EditorPart implements IPartListener2 {

    /**
     * Created in createPartControl from the parent's display; every form widget in the editor is
     * made through it.
     */
    private ThemedFormToolkit toolkit;
    private ScrolledForm form;

     /**
      * Package-visible so the nested listeners can read it; its input is the BookshelfView.menus
      * list itself, so the rows show that shared list as of the last refresh or setInput.
      */
     TableViewer menuTable;

    private Section menuSection;
    private Composite formBody;
    private Composite editPanel;
    private boolean initialized = false;
    private boolean partShown = false;
    /**
     * Set in init to the same image as the editor title; the listeners pass it as the icon for
     * their info prompts.
     */
    Image titleImage = null;

    private Button addButton;
    private Button editButton;
    private Button deleteButton;
    private Button copyButton;

    private CookbookActions menuActions = new CookbookActions();

     /**
      * Tab 0 holds the browser page and tab 1 holds the edit panel, because the tabs are created
      * in that order in createPartControl.
      */
     HomeTabFolder tabFolder;

    private Browser browser;
    private CTabItem editTab;
    private Button upButton;
    private Button downButton;
    private Button sortButton;

    /**
     * Filled in init and read by applyFonts, so init must run before createPartControl.
     */
    private FontRegistry fontRegistry = null;
    /**
     * Null means no font has been applied yet; otherwise it holds the last applied LargeFonts
     * preference, so applyFonts can skip work when nothing changed.
     */
    private Boolean largeFonts = null;
    
    /**
     * Passed to the move actions and used by the delete listener to take deleted menus off the
     * bookshelf.
     */
    ContentActions planner = new ContentActions();

    /**
     * The empty body means setTitle calls change nothing; the tab label comes from setPartName in
     * initView.
     */
    protected void setTitle(String title) {
    }

    /**
     * isDirty always returns false, so the workbench has nothing to save here.
     */
    public void doSave(IProgressMonitor monitor) {
        // we do not save
    }

    public void doSaveAs() {
    }
    
    /**
     * Sets site and input first because getSite, used below for the shell's display, depends on
     * it.
     */
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        
        titleImage = PluginActivator.getDefault().getImage("menu");
        setTitleImage(PluginActivator.getDefault().getImage("menu"));
        firePropertyChange(IEditorPart.PROP_TITLE);
        
        // Fonts for normal and large display
        fontRegistry = new FontRegistry(getSite().getShell().getDisplay());
        // Point sizes for the big and small font sets: 14 and 12 by default, 10 and 8 on Windows.
        int size = 14;
        int sizeSmall = 12;
        if (PlatformSupport.isWin()) {
            size = 10;
            sizeSmall = 8;
        }
        // Each key gets one Tahoma FontData; applyFonts reads only the section keys, picking
        // big_section or small_section.
        fontRegistry.put("big_label", new FontData[] { new FontData("Tahoma", size, SWT.NONE) });
        fontRegistry.put("big_button", new FontData[] { new FontData("Tahoma", size, SWT.NONE) });
        fontRegistry.put("big_section", new FontData[] { new FontData("Tahoma", size, SWT.BOLD) });
        fontRegistry.put("small_label", new FontData[] { new FontData("Tahoma", sizeSmall, SWT.NONE) });
        fontRegistry.put("small_button", new FontData[] { new FontData("Tahoma", sizeSmall, SWT.NONE) });
        fontRegistry.put("small_section", new FontData[] { new FontData("Tahoma", sizeSmall, SWT.BOLD) });
    }
    
    public boolean isDirty() {
        return false;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Widgets must exist before initView, which sets the table input and loads the browser, and
     * before applyFonts, which sets fonts on the section and table.
     */
    public void createPartControl(Composite parent) {
        toolkit = new ThemedFormToolkit(parent.getDisplay());
        form = toolkit.createScrolledForm(parent);
        form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));

        formBody = form.getBody();
        GridLayout formBodyLayout1 = new GridLayout();

        // A two-column grid with 10-pixel side margins for the form body that holds the tab
        // folder.
        formBodyLayout1 = new GridLayout();
        formBodyLayout1.numColumns = 2;
        formBodyLayout1.marginLeft = 10;
        formBodyLayout1.marginRight = 10;
        formBody.setLayout(formBodyLayout1);
        GridData formBodyGridData = new GridData(GridData.FILL_BOTH);
        formBody.setLayoutData(formBodyGridData);
        
        // The folder gets the editor itself, and MenuHomeTabListener receives its tab selection
        // events.
        tabFolder = toolkit.createMenuHomeFolder(formBody, SWT.TOP, this);
        tabFolder.addSelectionListener(new MenuHomeTabListener(this));
        GridData tabFolderDataGrid = new GridData(GridData.FILL_BOTH);
        tabFolder.setLayoutData(tabFolderDataGrid);
        tabFolder.setBorderVisible(true);
        
        // First tab created, so it has index 0, which the part callbacks, setViewTabFocus and the
        // tab-index preference refer to.
        CTabItem tabNewMenus = toolkit.createTabItem(tabFolder, SWT.NONE);
        tabNewMenus.setImage(PluginActivator.getDefault().getImage("recipe"));
        tabNewMenus.setToolTipText(LabelMessages.getMessage("view.menus"));

        GridData browserGridData = new GridData(GridData.FILL_BOTH);            
        Composite browserPanel = toolkit.createComposite(tabFolder);
        GridLayout browserLayout = new GridLayout();
        browserLayout.marginHeight = 0;
        browserLayout.marginWidth = 0;
        browserLayout.horizontalSpacing = 0;
        browserLayout.verticalSpacing = 0;
        browserLayout.numColumns = 2;
        browserPanel.setLayout(browserLayout);

        // MouseUpScriptEditor builds the browser inside browserPanel for the MENUS page type; only
        // its Browser is kept, for reloadPage.
        browser = new MouseUpScriptEditor(browserPanel, this, PageType.MENUS).getBrowser();
        browser.setLayoutData(browserGridData);
        browserPanel.setLayoutData(browserGridData);
        tabNewMenus.setControl(browserPanel);
        tabNewMenus.getControl().setLayoutData(browserGridData);

        // -- Create the tab for editing menus
        editTab = toolkit.createTabItem(tabFolder, 1);
        // Second tab created, so it has index 1; createPartControl selects it at the end.
        editTab.setImage(PluginActivator.getDefault().getImage("edit_tab"));
        editTab.setToolTipText("Edit Menus");

        editPanel = toolkit.createComposite(tabFolder);
        GridLayout ingSectionLayout = new GridLayout();
        ingSectionLayout.marginHeight = 2;
        ingSectionLayout.numColumns = 2;
        editPanel.setLayout(ingSectionLayout);
        GridData ingSectionGrid = new GridData(GridData.FILL_BOTH);
        editPanel.setLayoutData(ingSectionGrid);

        // Spans both columns of editPanel and lays out its own children in three columns.
        Composite panel = toolkit.createComposite(editPanel);
        GridData menuPanelGrid = new GridData(GridData.FILL_BOTH);
        menuPanelGrid.horizontalSpan = 2;
        panel.setLayoutData(menuPanelGrid);
        GridLayout panelLayout = new GridLayout();
        panelLayout.numColumns = 3;
        panel.setLayout(panelLayout);

        // A title-bar section whose font applyFonts switches between big_section and
        // small_section.
        menuSection = toolkit.createSection(panel, ExpandableComposite.TITLE_BAR);
        menuSection.setText(LabelMessages.getMessage("menus"));
        GridData menuSectionGridData = new GridData(GridData.FILL_BOTH);
        menuSection.setLayoutData(menuSectionGridData);
        
        Composite menuTableComposite = toolkit.createComposite(menuSection);
        GridLayout menuCompositeLayout = new GridLayout();
        menuCompositeLayout.numColumns = 2;
        menuTableComposite.setLayout(menuCompositeLayout);
        menuSection.setClient(menuTableComposite);

        // A 2-pixel dark green line under the section title, spanning two columns.
        Control separator = toolkit.createCompositeSeparator(menuSection);
        separator.setBackground(menuSection.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
        GridData separatorGridData = new GridData(GridData.FILL, GridData.FILL_BOTH, false, false, 2, 1);
        separatorGridData.horizontalSpan = 2;
        separatorGridData.heightHint = 2;
        separator.setLayoutData(separatorGridData);

        // Preferred size of 150 by 220 pixels; FILL_BOTH lets the table grow past it.
        GridData menuTableDataGrid = new GridData(GridData.FILL_BOTH);
        menuTableDataGrid.heightHint = 220;
        menuTableDataGrid.widthHint = 150;
        // SWT.MULTI allows several rows to be selected, which the delete listener handles with one
        // confirmation for all of them.
        menuTable = new TableViewer(menuTableComposite, SWT.BORDER | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
        // The content provider turns the list input into rows, and the comparator orders the rows
        // in the viewer by display ordinal without changing the list.
        menuTable.setContentProvider(new MenuTableContentProvider(this));
        menuTable.setLabelProvider(new DescriptorLabelProvider());
        menuTable.getTable().setLayoutData(menuTableDataGrid);
        menuTable.setComparator(new DescriptorDisplayOrdinalComparator());

        // -- Create context menu
        org.eclipse.swt.widgets.Menu ctxMenu = new org.eclipse.swt.widgets.Menu(menuTableComposite.getShell(), SWT.POP_UP);
        // A pop-up menu with a single Delete entry; it is handed to the selection-changed listener
        // below rather than set on the table here.
        MenuItem deleteItem = new MenuItem(ctxMenu, SWT.PUSH);
        deleteItem.setText(ButtonMessages.getMessage("delete"));
        
        deleteItem.addSelectionListener(new DeleteMenuSelectionListener(this));
        
        // A double-click goes to MenuHomeDoubleClickListener, and the Edit button opens the
        // selected menu through openMenu.
        menuTable.addDoubleClickListener(new MenuHomeDoubleClickListener(this));
        menuTable.addSelectionChangedListener(new MenuHomeContextMenuListener(this, ctxMenu));

        // -- Create panel for buttons
        GridData rightPanelGridData = new GridData(GridData.FILL_BOTH);
        GridData numberPadGridData = new GridData(GridData.FILL_VERTICAL | GridData.BEGINNING);
        // Holds buttonsPanel, a one-column stack of icon buttons beside the table.
        final Composite numberPadPanel = toolkit.createComposite(menuTableComposite);
        GridLayout numberPadLayout = new GridLayout();
        numberPadLayout.numColumns = 2;
        numberPadPanel.setLayout(numberPadLayout);
        numberPadPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final GridData numberButtonGrid = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        numberButtonGrid.heightHint = 25;
        numberButtonGrid.widthHint = 110;

        Composite buttonsPanel = toolkit.createComposite(numberPadPanel);
        GridLayout buttonsPanelLayout = new GridLayout();
        buttonsPanelLayout.horizontalSpacing = 0;
        buttonsPanelLayout.numColumns = 1;
        buttonsPanel.setLayout(buttonsPanelLayout);

        numberPadPanel.setLayoutData(new GridData(GridData.BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, true, false));

        // Buttons stack top to bottom in creation order: add, edit, delete, copy, up, down, sort.
        // The first four share addButtonGridData, which is 25 pixels high and centred.
        addButton = toolkit.createButton(buttonsPanel, "", SWT.PUSH);
        addButton.setToolTipText(ButtonMessages.getMessage("new.menu"));
        addButton.addSelectionListener(new NewMenuButtonSelectionListenerAdp(this));
        addButton.setImage(PluginActivator.getDefault().getImage("equivAdd"));
        GridData addButtonGridData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
        addButtonGridData.heightHint = 25;
        addButton.setLayoutData(addButtonGridData);

        editButton = toolkit.createButton(buttonsPanel, "", SWT.PUSH);
        editButton.setToolTipText(ButtonMessages.getMessage("edit.menu"));
        editButton.addSelectionListener(new EditMenuButtonSelectionListenerAdp(this));
        editButton.setImage(PluginActivator.getDefault().getImage("edit"));
        editButton.setLayoutData(addButtonGridData);

        // Unlike the other buttons, this one gets a label text as well as its icon.
        deleteButton = toolkit.createButton(buttonsPanel, ButtonMessages.getMessage("delete.menu.nemonic"),
                SWT.PUSH);
        deleteButton.setToolTipText(ButtonMessages.getMessage("delete.menu"));
        deleteButton.addSelectionListener(new DeleteMenuButtonSelectionListenerAdp(this));
        deleteButton.setImage(PluginActivator.getDefault().getImage("delete"));
        deleteButton.setLayoutData(addButtonGridData);

        copyButton = toolkit.createButton(buttonsPanel, "", SWT.PUSH | SWT.BOTTOM);
        copyButton.setToolTipText(ButtonMessages.getMessage("copy.menu"));
        copyButton.addSelectionListener(new CopyMenuSelectionListenerAdp(this));
        copyButton.setImage(PluginActivator.getDefault().getImage("menu"));
        copyButton.setLayoutData(addButtonGridData);

        // The 30-pixel vertical indent separates the up, down and sort buttons from the first
        // four.
        upButton = toolkit.createButton(buttonsPanel, "", SWT.PUSH | SWT.BOTTOM);
        upButton.setToolTipText(ButtonMessages.getMessage("move.up"));
        upButton.addSelectionListener(new UpButtonSelectionListenerAdp(this));
        upButton.setImage(PluginActivator.getDefault().getImage("up"));
        GridData upDownButtonData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
        upDownButtonData.heightHint = 25;
        upDownButtonData.verticalIndent = 30;
        upButton.setLayoutData(upDownButtonData);

        // Shared by the down and sort buttons: centred and 25 pixels high, with no indent.
        GridData updownGrid = new GridData(GridData.CENTER, GridData.CENTER, true, true);
        updownGrid.heightHint = 25;

        downButton = toolkit.createButton(buttonsPanel, "", SWT.PUSH);
        downButton.setToolTipText(ButtonMessages.getMessage("move.down"));
        downButton.addSelectionListener(new DownButtonSelectionListenerAdp(this));
        downButton.setImage(PluginActivator.getDefault().getImage("down"));
        downButton.setLayoutData(updownGrid);
        
        sortButton = toolkit.createButton(buttonsPanel, "", SWT.PUSH);
        sortButton.addSelectionListener(new SortMenusButtonSelectionListenerAdp(this));
        sortButton.setImage(PluginActivator.getDefault().getImage("sort"));
        sortButton.setLayoutData(updownGrid);
        sortButton.setToolTipText(ButtonMessages.getMessage("sort.alphabetically"));

        GridData updownDataGrid = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        GridData moveUpButtonGrid = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        
        GridData editTabGrid = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);

        // Attaches the edit panel to tab 1; its layout data asks it to fill the tab.
        editTab.setControl(editPanel);
        editTab.getControl().setLayoutData(editTabGrid);

        new MenuHomeEditorInput();

        // Passes a null parent because the form already exists, so initView only names the part,
        // sets the table input and reloads the browser.
        initView(null);

        // Recomputes the scrolled form's layout now that all children exist.
        form.reflow(true);

        // Listen for part events of this editor
        getSite().getPage().addPartListener(this);
        
        // -- Show the edit tab first
        // Index 1 is the edit tab. This runs after initView, so the browser still loads in the
        // background.
        tabFolder.setSelection(1);
        
        // Uses the same help id that MyContextProvider returns, so F1 help and the adapter point
        // to one context.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.taldelin.dralevia.ui.cookbookeditor");
        
        // Clearing largeFonts makes applyFonts apply fonts whatever the stored preference is,
        // since the early return needs a non-null value.
        largeFonts = null;
        applyFonts();
    }
    
    /**
     * Does nothing for an empty selection; otherwise it opens only the first selected row, cast to
     * Menu, so the table's rows must be Menu objects.
     */
    public final void openMenu(TableViewer ingTable) {
        ISelection selection = ingTable.getSelection();
        if (selection.isEmpty()) {
            return;
        }
        Object firstElement = ((IStructuredSelection) selection).getFirstElement();
        CookbookActions.openDescriptor((com.taldelin.dralevia.core.model.Menu) firstElement, ingTable, null);
    }

    /**
     * Either the controls must already exist or parent must be non-null; with neither, menuTable
     * is still null when setInput is called.
     */
    public final void initView(Composite parent) {

        if(form == null && parent != null) {
            createPartControl(parent);
        }

        setPartName("Menu Home");
        firePropertyChange(IEditorPart.PROP_TITLE);

        // Binds the viewer to the shared list object itself, so later changes to
        // BookshelfView.menus show up after a refresh.
        menuTable.setInput(BookshelfView.menus);
        
        reloadIfAvailable();
    }

    /**
     * Looks in the active window's active page only; the cast returns null when the view is not
     * open there, and callers check for that.
     */
    static BookshelfView findBookshelfView() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        IViewPart viewPart = page.findView("com.taldelin.dralevia.ui.views.bookshelfView");

        return (BookshelfView) viewPart;
    }

    /**
     * Instead of focusing a control, focus selects the Menus node in the bookshelf view when that
     * view is open.
     */
    public void setFocus() {
        BookshelfView bv = findBookshelfView();
        if(bv != null) {
            bv.selectNode("Menus", null, false);
        }
    }

    public void partActivated(IWorkbenchPartReference partRef) {
        if(!partRef.getId().equals("com.taldelin.dralevia.ui.MenuHomeEditor")) return;
    }

    /**
     * Removes the listener added in createPartControl so the page stops calling into this editor
     * after its widgets are gone.
     */
    public void dispose()
    {
        getSite().getPage().removePartListener(this);

        super.dispose();
    }

    /**
     * Reloads only when the browser tab is showing, so bringing the editor forward on the edit tab
     * leaves the page as it is.
     */
    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
        if(!partRef.getId().equals("com.taldelin.dralevia.ui.MenuHomeEditor")) return;
        
        // Only reload the page if the browser tab is currently selected.
        if(tabFolder.getSelectionIndex() == 0) {
            reloadPage();
        }
    }

    /**
     * Saves the selected tab index as a string under Editor.TabIndex in the workbench preference
     * store; putValue does not fire a property change event.
     */
    public void partClosed(IWorkbenchPartReference partRef) {
        if(partRef.getId().equals("com.taldelin.dralevia.ui.MenuHomeEditor")) {
            IPreferenceStore store = PlatformUI.getPreferenceStore();
                        
            // Save last index of the tabfolder
            store.putValue( "Editor.TabIndex", 
                    String.valueOf(tabFolder.getSelectionIndex()) );
        }
    }

    /**
     * The isDisposed check comes before getSelectionIndex, which throws on a disposed folder, for
     * events that arrive after the widgets are gone.
     */
    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {

        if(!partRef.getId().equals("com.taldelin.dralevia.ui.MenuHomeEditor")) return;
        if(tabFolder.isDisposed()) return;
        
        // Only reload the page if the browser tab is currently selected.
        if(tabFolder.getSelectionIndex() == 0) {
            reloadPage();
        }
    }
    
    @Override
    public void partHidden(IWorkbenchPartReference partRef) {
        // For this editor only, hiding it calls the toolbar controller's disableCaptureTools with
        // false.
        if(!partRef.getId().equals("com.taldelin.dralevia.ui.MenuHomeEditor")) return;
        ToolbarController.getInstance().disableCaptureTools(false);
    }

    public void partInputChanged(IWorkbenchPartReference partRef) {
    }

    public void partOpened(IWorkbenchPartReference partRef) {
    }

    
    public void partVisible(IWorkbenchPartReference partRef) {
    }
    
    /**
     * Each request for IContextProvider gets a new MyContextProvider; any other adapter type goes
     * to EditorPart.
     */
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter)
    {
        if (adapter.equals(IContextProvider.class))
        {
            return new MyContextProvider(this);
        }

        return super.getAdapter(adapter);
    }
    
    public final void selectTab(int index) {
        tabFolder.setSelection(index);
    }

    /**
     * Stops any load in progress and then sets the fixed local menus page URL. It does not check
     * for disposal itself, so callers that may run late go through reloadIfAvailable.
     */
    public final void reloadPage() {
            browser.stop();
            browser.setUrl("http://localhost:5918/menuhome-editor");
    }

    /**
     * The browser is null before createPartControl and disposed after the editor closes; in both
     * cases the reload is skipped.
     */
    private void reloadIfAvailable() {
        // Ensure that the browser isnt disposed before refreshing
        // the page.
        if(browser != null && !browser.isDisposed()) {
            reloadPage();
        }
    }
    
    /** Refreshes the edit list and reloads the menus page, whichever tab is showing. */
    public final void refreshTable() {
        menuTable.refresh();
        reloadIfAvailable();
    }

    /**
     * Reads LargeFonts and returns early when it matches the value applied last time. For example,
     * a stored true with largeFonts already TRUE returns at once, while a first call after the
     * reset in createPartControl always applies.
     */
    public final void applyFonts() {
        IPreferenceStore store = PlatformUI.getPreferenceStore();
        boolean shouldLargeFont = store.getBoolean("LargeFonts");
        
        if(largeFonts != null && shouldLargeFont == largeFonts) return;
        
        largeFonts = shouldLargeFont;
        
        // Large mode puts big_section on the section and a larger copy of the table's font on the
        // table; small mode puts small_section on the section and null on the table, which returns
        // the table to its default font.
        menuSection.setFont( fontRegistry.get( largeFonts ? "big_section" : "small_section") );
        if(largeFonts ) {
            menuTable.getTable().setFont( createLargeFont(menuTable.getTable()) );
        } else {
            menuTable.getTable().setFont(null);
        }

        // Lays out the edit panel and all its descendants so the new font sizes take effect.
        editPanel.layout(true, true);
    }
    
    /**
     * Makes a new Font from the control's current font, raised by 6 points on Mac and 2 elsewhere;
     * a 9-point font becomes 15 points or 11 points.
     */
    private static Font createLargeFont(Control parent) {
        
        FontDescriptor fd = FontDescriptor.createFrom(parent.getFont());
        fd = fd.increaseHeight( PlatformSupport.isMac() ? 6 : 2 );
        return fd.createFont(parent.getDisplay());
    }

    /**
     * Copies the selected menu through ContentActions, adds the copy to the shared list, re-sorts
     * the list, rebinds the table and refreshes the bookshelf view.
     */
    public static class CopyMenuSelectionListenerAdp extends SelectionAdapter {
        /**
         * Pointer back to the editor so we have easy access to the
         * components within the editor.
         */
        private MenuHomeEditor editor;
    
        /**
         * Constructor
         */
        public CopyMenuSelectionListenerAdp(MenuHomeEditor editor) {
            this.editor = editor;
        }
    
        @Override
        public void widgetSelected(SelectionEvent e) {
        
            // -- Get the selected menu (Should be only one!)
            StructuredSelection selection = (StructuredSelection)editor.menuTable.getSelection();
        
            // -- Inform the user if nothing is selected
            if(selection.isEmpty()) {
                NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
                        AppMessages.getMessage("select.menu.to.copy"), editor.titleImage);
                return;
            }
        
            // Only the first selected element is copied, and only if it is a Menu; anything else
            // ends the handler quietly.
            Object selected = selection.getFirstElement();
            if( !(selected instanceof Menu) ) return;
            Menu menu = (Menu)selected;
        
            // -- Copy the menu
            Long copiedMenuId = ContentActions.pasteDescriptor(menu, null, false);
            // A null id means no copy was made, so the UI is left as it is.
            if(copiedMenuId == null) return;
        
            // -- Now Put the copy into the UI.
        
            // Grab the newly created, copied, menu
            MenuPlannerService mps = ServiceFactory.getInstance().getMenuPlannerService();
            // The copy is loaded back from the planner service by its new id so the list holds the
            // stored object.
            Menu newMenu = mps.getMenu(copiedMenuId);
        
            // Save the position of the menu being copied
            Table table = editor.menuTable.getTable();
            // Read before the list changes. After sorting, the row at the same index is selected
            // again; for example, with the original at index 2 and the copy sorting right after
            // it, row 2 is still the original.
            int index = table.getSelectionIndex();
        
            // Add the newly created menu to the list in the UI
            BookshelfView.menus.add(newMenu);
        
            // Sort the contents of the table
            Collections.sort(BookshelfView.menus, new ContentDisplayOrdinalComparator());
        
            // Reload the data in the table
            editor.menuTable.setInput(BookshelfView.menus);
        
            // Select the item at the position of the copied menu
            EditorManager.getInstance().selectItemAt(index, editor.menuTable);
        
            Object result = null;
        
            // -- Update the items in the bookshelf view
            //    Reload data first
            BookshelfView bv = MenuHomeEditor.findBookshelfView();
            // The tree is refreshed to show the new menu, and then the Menus node is selected when
            // the bookshelf view is open.
            if(bv != null) {
                bv.getTreeViewer().refresh();
            
                // Now make the adjustments to the bookshelfview
                if(result == null) {
                    bv.select("Menus", null);
                } else {
                    bv.select(result, null);
                }
            }
        
        }
    }

    /**
     * Deletes every selected menu after one confirmation, taking each deleted menu off the
     * bookshelf, refreshing the table and closing editors for it.
     */
    public static class DeleteMenuButtonSelectionListenerAdp extends SelectionAdapter {
        /**
         * Pointer back to the editor so we have easy access to the
         * components within the editor.
         */
        private MenuHomeEditor editor;

        /**
         * Constructor
         */
        public DeleteMenuButtonSelectionListenerAdp(MenuHomeEditor editor) {
            this.editor = editor;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            ISelection sel = editor.menuTable.getSelection();

            // Get Table selection count
            int tableSelectionCount = editor.menuTable.getTable().getSelectionCount();

            // Do nothing if there's nothing to delete
            int itemCount = editor.menuTable.getTable().getItemCount();
            // The empty-table check comes first, so an empty table gets the no-menus message
            // rather than the select-a-menu message.
            if(itemCount == 0) {
                NotificationService.getInstance().
                    showInfo(AppMessages.getMessage("wait"),
                            AppMessages.getMessage("no.menus.to.delete"), editor.titleImage);
                return;
            }

           // Do nothing if nothing is selected and inform the user
            if( tableSelectionCount == 0 ) {
                NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
                        AppMessages.getMessage("select.menu.to.delete"), editor.titleImage);
                return;
            }

            boolean shouldDelete = false;

            // If just one item is selected, ask if he wants to delete, including name.
            if(tableSelectionCount == 1) {
                // With one row selected, the question names the menu. Ampersands are doubled so
                // the dialog shows them literally instead of as mnemonics; for example, "Fish &
                // Chips" becomes "Fish && Chips".
                Menu item = (Menu)
                        ((IStructuredSelection)sel).getFirstElement();

                shouldDelete = MessageDialog.openQuestion(null,
                        AppMessages.getMessage("delete.with.name.title"),
                        AppMessages.getMessage("single.entity.delete.warn", 
                                item.getTitle().replace("&", "&&")));
            } else {
                shouldDelete = MessageDialog.openQuestion(null,
                        AppMessages.getMessage("confirm.multiple.menu.delete"),
                        AppMessages.getMessage("multiple.menu.delete.warn", tableSelectionCount));
            }

            // Delete the selected menus
            if(shouldDelete) {
                // Each selected element is cast to Menu and deleted on its own; only menus that
                // DescriptorActions reports as deleted are taken off the bookshelf and out of open
                // editors.
                for(Object selected : ((IStructuredSelection)sel).toList()) {
                    Menu item = (Menu)selected;

                    if(DescriptorActions.deleteItem(item)) {
                        // Remove from bookshelf than from table
                    	BookshelfView bv = PerspectiveManager.getBookshelfView();                	
                        // Passes a null tree viewer when the bookshelf view is not open.
                        editor.planner.removeFromBookshelf(item, null, bv != null ? bv.getTreeViewer() : null);

                        // Finally remove from table
                        editor.menuTable.refresh();
                        CookbookActions.closeEditorsForType(item);
                        CookbookActions.refreshOpenEditors();
                    }
                }
            }
        }
    }

    /**
     * Moves the selected menus down one place. With nothing selected, it shows a prompt and moves
     * nothing.
     */
    public static class DownButtonSelectionListenerAdp extends SelectionAdapter {
        /**
         * Pointer back to the editor so we have easy access to the
         * components within the editor.
         */
        private MenuHomeEditor editor;
    
        /**
         * Constructor
         */
        public DownButtonSelectionListenerAdp(MenuHomeEditor editor) {
            this.editor = editor;
        }
    
       @Override
        public void widgetSelected(SelectionEvent e) {
           ISelection sel = editor.menuTable.getSelection();

           // Any selection that is not structured is ignored without a prompt.
           if(!(sel instanceof IStructuredSelection)) return;

           if( ((IStructuredSelection)sel).isEmpty() ) {

               NotificationService.getInstance().showInfo(
                       AppMessages.getMessage("wait"),
                       AppMessages.getMessage("select.menu"), editor.titleImage);
               return;
           }

           CookbookActions.moveSelectionDown( (IStructuredSelection)sel,
                   editor.planner, editor.menuTable);
        }
    }

    /**
     * Delegates to openMenu, so only the first selected menu is opened and an empty selection does
     * nothing.
     */
    public static class EditMenuButtonSelectionListenerAdp extends SelectionAdapter {
        /**
         * Pointer back to the editor so we have easy access to the
         * components within the editor.
         */
        private MenuHomeEditor editor;
    
        /**
         * Constructor
         */
        public EditMenuButtonSelectionListenerAdp(MenuHomeEditor editor) {
            this.editor = editor;
        }
    
       @Override
        public void widgetSelected(SelectionEvent e) {
            editor.openMenu(editor.menuTable);

        }
    }

    /**
     * Supplies rows for the menu table from the shared menu list (BookshelfView.menus). Any input
     * other than a List yields no rows.
     */
    public static class MenuTableContentProvider implements IStructuredContentProvider {
        private MenuHomeEditor editor;

        public MenuTableContentProvider(MenuHomeEditor editor) {
            this.editor = editor;
        }

        public void dispose() {
        }

        /**
         * A three-menu list gives three rows in the list's order, and the viewer's comparator then
         * sorts them; a null or non-List input gives zero rows.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List) {
                return ((List<?>) inputElement).toArray();
            }
            return new Object[0];
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Supplies the help context the menu home editor registers for its controls, regardless of the
     * target.
     */
    public static class MyContextProvider implements IContextProvider {
        private MenuHomeEditor editor;

        public MyContextProvider(MenuHomeEditor editor) {
            this.editor = editor;
        }

        public int getContextChangeMask() {
            // The context never changes with the selection.
            return 0;
        }

        public IContext getContext(Object target) {
            return HelpSystem.getContext("com.taldelin.dralevia.ui.cookbookeditor");
        }

        /**
         * Null means the help system gets no extra search expression.
         */
        public String getSearchExpression(Object target) {
            return null;
        }
    }

    /**
     * Opens an editor on a new, unsaved menu.
     */
    public static class NewMenuButtonSelectionListenerAdp extends SelectionAdapter {
        /**
         * Pointer back to the editor so we have easy access to the
         * components within the editor.
         */
        private MenuHomeEditor editor;

        /**
         * Constructor
         */
        public NewMenuButtonSelectionListenerAdp(MenuHomeEditor editor) {
            this.editor = editor;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // The "Menus" home label makes a new item of the menu kind.
            ContentActions.openEditor("Menus");
        }
    }

    /**
     * Sorts the menus alphabetically inside a progress dialog; SortMenusRunnableWithProgress does the
     * table work on the UI thread.
     */
    public static class SortMenusButtonSelectionListenerAdp extends SelectionAdapter {
        /**
         * Read by SortMenusSyncRunnable through the runnable's adapter.
         */
        MenuHomeEditor editor;

        /**
         * Constructor
         */
        public SortMenusButtonSelectionListenerAdp(MenuHomeEditor editor) {
            this.editor = editor;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // The dialog is parented to the active workbench window's shell.
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            ProgressMonitorDialog dialog = new ProgressDialog(shell, "Sorting Menus");
            SortMenusRunnableWithProgress runnable = new SortMenusRunnableWithProgress(this);
            try {
                // Runs the runnable with fork set to true, so it runs outside the UI thread, and
                // with cancel set to false, so no cancel button is offered. Failures are only
                // printed, and the table stays as it was.
                dialog.run(true, false, runnable);
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Moves the selected menus up one place. With nothing selected, it shows a prompt and moves
     * nothing.
     */
    public static class UpButtonSelectionListenerAdp extends SelectionAdapter {
        /**
         * Pointer back to the editor so we have easy access to the
         * components within the editor.
         */
        private MenuHomeEditor editor;

        /**
         * Constructor
         */
        public UpButtonSelectionListenerAdp(MenuHomeEditor editor) {
            this.editor = editor;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            ISelection sel = editor.menuTable.getSelection();

            // Any selection that is not structured is ignored without a prompt.
            if (!(sel instanceof IStructuredSelection)) return;

            if (((IStructuredSelection) sel).isEmpty()) {
                NotificationService.getInstance().showInfo(
                        AppMessages.getMessage("wait"),
                        AppMessages.getMessage("select.menu"), editor.titleImage);
                return;
            }

            CookbookActions.moveSelectionUp((IStructuredSelection) sel,
                    editor.planner, editor.menuTable);
        }
    }

    /**
     * Sets the input and shows the menu home in the given container.
     *
     * @param input the menu home input
     * @param parent the container of the multi page editor
     */
    public final void setInitialInput(IEditorInput input, Composite parent) {
        // Sets the input before initView, which builds the controls in parent if they do not exist
        // yet and then binds the table and loads the page.
        setInput(input);
        initView(parent);
    }

    /** Loads the menu home page into the browser tab. */
    public final void loadBrowser() {
        // Skips the load when the browser has not been created or is already disposed.
        reloadIfAvailable();
    }

    /**
     * Selects the tab with the given index.
     *
     * @param index the tab index
     */
    public final void setFolderSelectionIndex(int index) {
        // Index 0 is the browser tab and index 1 is the edit tab.
        selectTab(index);
    }

    /** Shows the browser (view) tab. */
    public final void setViewTabFocus() {
        // Selects tab 0, the browser page, which part events then keep reloaded.
        selectTab(0);
    }
}
