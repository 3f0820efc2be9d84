/*
 * Builds and runs a workbench editor whose form holds two tabs: tab 0 shows a browser page for
 * categories, and tab 1 shows a category table, a recipe table and columns of action buttons. The
 * categories come from BookshelfView.categories, which activate hands to the category table, and
 * the recipe table asks CategoryService for the recipes of whichever Category it is given as
 * input. Each button and table listener is a static nested class that keeps a back-reference to
 * the editor and reaches its package-visible viewers, selectionState and categoryImage. init must
 * run before createPartControl, because it builds the font registry that applyFontSize reads.
 * createPartControl registers the editor as a part listener, and dispose removes it again; every
 * part callback that does work first checks that the event is for this editor's id.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.CategoryHomeTabFolder;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.views.RecipeView;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.internal.WorkbenchPage;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import com.dralevia.ui.ProgressTitleDialog;
import java.lang.reflect.InvocationTargetException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * GUI-editor for managing categories and recipes assigned to them.
 */
public class CategoryHomeEditor extends EditorPart implements IPartListener2 {

  /**
   * Creates every widget in the form, including the custom tab folder and the separator under the
   * category section.
   */
  private ThemedFormToolkit m_formToolkit;
  private ScrolledForm m_scrolledForm;
  /**
   * Package-visible so the nested listeners can read the selection; it allows multi-selection,
   * which the category delete handler loops over.
   */
  TableViewer categoryViewer;
  private Composite bodyComposite;
  private Composite tabContent;
  private boolean dirtyFlag = false;
  private boolean loadedFlag = false;
  /**
   * Loaded in init and passed as the icon of every info notification the nested handlers show.
   */
  Image categoryImage = null;

  private Button newCategoryButton;
  private Button editCategoryButton;
  private Button deleteCategoryButton;

  private List<IEditorInput> inputs = new ArrayList<IEditorInput>();
  private int selectedTab = -1;
  CategoryHomeTabFolder tabFolder;
  private Browser browser;
  /**
   * The second tab (index 1), which holds both tables and their buttons; index 0 is the browser
   * tab.
   */
  private CTabItem editTab;
  TableViewer recipeViewer;
  Button editRecipeButton;
  private Button deleteRecipeButton;
  private Button moveUpButton;
  private Button moveDownButton;
  private Button sortButton;
  /**
   * Shared by the move up/down handlers, the new-category button and both delete handlers, so
   * state they keep lives across button presses.
   */
  ContentActions selectionState = new ContentActions();
  private CookbookActions categoryActions = new CookbookActions();
  private Section m_categorySection;
  /**
   * Filled in init with six entries; applyFontSize looks up only the two section fonts by key.
   */
  private FontRegistry fonts = null;
  /**
   * Boxed so that null can mean no size applied yet, which makes the next applyFontSize call apply
   * fonts whatever the preference says.
   */
  private Boolean largeFonts = null;

  public void init(IEditorSite site, IEditorInput input) {
    setSite(site);
    setInput(input);
    // setSite and setInput must come first, because getSite() is used below to reach the display,
    // and setInput also sets the title image.
    categoryImage = PluginActivator.getDefault().getImage("category");

    // The registry is tied to the shell's display, so every font it makes belongs to that display.
    fonts =
        new FontRegistry(getSite().getShell().getDisplay());
    // Point heights: 10 large and 8 small when PlatformSupport.isWin() is true, otherwise 14 and
    // 12.
    int big = PlatformSupport.isWin() ? 10 : 14; 
    int small = PlatformSupport.isWin() ? 8: 12; 
    // Label, button and section entries exist in both sizes; section entries are bold, the others
    // normal.
    fonts.put("big_label", new FontData[] {new FontData("Tahoma", big, SWT.NORMAL)});
    fonts.put("big_button", new FontData[] {new FontData("Tahoma", big, SWT.NORMAL)});
    fonts.put("big_section", new FontData[] {new FontData("Tahoma", big, SWT.BOLD)});
    fonts.put("small_label", new FontData[] {new FontData("Tahoma", small, SWT.NORMAL)});
    fonts.put("small_button", new FontData[] {new FontData("Tahoma", small, SWT.NORMAL)});
    fonts.put("small_section", new FontData[] {new FontData("Tahoma", small, SWT.BOLD)});
  }

  public void doSave(IProgressMonitor monitor) {
  }

  public void doSaveAs() {
  }

  /**
   * Always false, so the workbench never offers to save, which matches the empty doSave and
   * doSaveAs; the button handlers call the services at once instead of marking the editor dirty.
   */
  public boolean isDirty() {
    return false;
  }

  public boolean isSaveAsAllowed() {
    return false;
  }

  public void createPartControl(Composite p_parent) {
    Composite tempComposite = p_parent.getParent();
    Control[] children = tempComposite.getChildren();
    m_formToolkit =
        new ThemedFormToolkit(p_parent.getDisplay());
    // The scrolled form's body is the two-column grid that hosts the tab folder.
    m_scrolledForm = m_formToolkit.createScrolledForm(p_parent);
    m_scrolledForm.setBackgroundImage(PluginActivator.getDefault().getImage(
        "formBg"));
    bodyComposite = m_scrolledForm.getBody();
    GridLayout bodyLayout = new GridLayout();
    bodyLayout = new GridLayout();
    bodyLayout.numColumns = 2;
    bodyLayout.marginLeft = 10;
    bodyLayout.marginRight = 10;
    bodyComposite.setLayout(bodyLayout);
    GridData bodyGD = new GridData(GridData.FILL_BOTH);
    bodyComposite.setLayoutData(bodyGD);
    // The folder gets this editor, and TabIndexSaveListener is given this editor too when tab
    // selection changes.
    tabFolder =
        m_formToolkit.createCategoryHomeFolder(bodyComposite, SWT.TOP, 
            this);
    tabFolder.addSelectionListener(new TabIndexSaveListener(this));
    GridData gd = new GridData(GridData.FILL_BOTH);
    tabFolder.setLayoutData(gd);
    tabFolder.setBorderVisible(true);
    // The first tab created is index 0, the browser tab that selectTab(0), setViewTabFocus and
    // partBroughtToTop rely on.
    CTabItem item = m_formToolkit.createTabItem(tabFolder, SWT.NONE);
    item.setImage(PluginActivator.getDefault().getImage("recipe"));
    item.setToolTipText(LabelMessages.getMessage("view.categories"));
    GridData browserGd = new GridData(GridData.FILL_BOTH);
    tabContent = m_formToolkit.createComposite(tabFolder);
    GridLayout gl = new GridLayout();
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    gl.horizontalSpacing = 0;
    gl.verticalSpacing = 0;
    gl.numColumns = 2;
    tabContent.setLayout(gl);
    // The browser is built inside tabContent by MouseUpScriptEditor for PageType.CATEGORIES; this
    // editor keeps only the Browser widget so it can reload it later.
    browser =
        new MouseUpScriptEditor(tabContent, this,
            PageType.CATEGORIES).getBrowser();
    browser.setLayoutData(browserGd);
    tabContent.setLayoutData(browserGd);

    item.setControl(tabContent);
    item.getControl().setLayoutData(browserGd);
    // Created second, so this is tab index 1; its control is attached only near the end of this
    // method once its contents exist.
    editTab = m_formToolkit.createTabItem(tabFolder, 1);
    editTab.setImage(PluginActivator.getDefault().getImage("edit_tab"));
    editTab.setToolTipText(LabelMessages
        .getMessage("edit.categories"));
    // Container for the edit tab; the inner composite spans both of its columns.
    Composite composite_figure =
        m_formToolkit.createComposite(tabFolder);
    GridLayout composite_figureLayout =
        new GridLayout();
    composite_figureLayout.marginHeight = 2;
    composite_figureLayout.numColumns = 2;
    composite_figure.setLayout(composite_figureLayout);
    GridData composite_figureGD =
        new GridData(GridData.FILL_BOTH);
    composite_figure.setLayoutData(composite_figureGD);
    Composite composite =
        m_formToolkit.createComposite(composite_figure);
    GridData compositeGD =
        new GridData(GridData.FILL_BOTH);
    compositeGD.horizontalSpan = 2;
    composite.setLayoutData(compositeGD);
    GridLayout compositeLayout = new GridLayout();
    compositeLayout.numColumns = 3;
    composite.setLayout(compositeLayout);
    GridData group0GD;
    GridData group1GD;
    GridData group2GD;
    GridData group3GD;
    // The section's client, composite1, has four columns, and its children are created in order:
    // category table, category button column, recipe table, recipe button column, so all four sit
    // in one row.
    m_categorySection =
        m_formToolkit.createSection(composite, Section.TITLE_BAR);
    m_categorySection.setText(LabelMessages.getMessage("categories"));
    group0GD = new GridData(GridData.FILL_BOTH);
    m_categorySection.setLayoutData(group0GD);

    Composite composite1 = m_formToolkit.createComposite(m_categorySection);
    GridLayout gridLayout0 = new GridLayout();
    gridLayout0.numColumns = 4;
    composite1.setLayout(gridLayout0);
    m_categorySection.setClient(composite1);

    // A thin separator, with a height hint of 2, drawn in dark green under the section title.
    Control s = m_formToolkit.createCompositeSeparator(m_categorySection);
    s.setBackground(m_categorySection.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
    GridData clientGD = new GridData(GridData.FILL,
        GridData.FILL_BOTH, false, false, 2, 1);
    clientGD.horizontalSpan = 2;
    clientGD.heightHint = 2;
    s.setLayoutData(clientGD);
    GridData grid0GD;
    grid0GD = new GridData(GridData.FILL_BOTH);
    // Size hints of 220 by 150 keep the empty category table from collapsing before it has rows.
    grid0GD.heightHint = 220;
    grid0GD.widthHint = 150;
    // Rows are ordered by DescriptorDisplayOrdinalComparator, so the move up and move down buttons
    // change what is shown by changing display ordinals, not table positions.
    categoryViewer =
        new TableViewer(composite1, SWT.FULL_SELECTION
            | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    categoryViewer
        .setContentProvider(new CategoryTableContentProvider(this));
    categoryViewer.setLabelProvider(new DescriptorLabelProvider());
    categoryViewer.getTable().setLayoutData(grid0GD);
    categoryViewer.setComparator(new DescriptorDisplayOrdinalComparator());

    // The popup menu is not set on the table here; it is handed to CategorySelectionListener2
    // along with this editor.
    Menu menu1 = new Menu(composite1.getShell(), SWT.POP_UP);
    final MenuItem item1 = new MenuItem(menu1, SWT.PUSH);
    item1.setText(ButtonMessages.getMessage("delete"));
    item1.addSelectionListener(new DeleteCategoryListener(this));

    categoryViewer.addDoubleClickListener(new CategoryDoubleClickListener(this));
    categoryViewer.addSelectionChangedListener(new CategorySelectionListener2(this, menu1));

    GridData grid00GD = new GridData(GridData.FILL_BOTH);
    group1GD = new GridData(GridData.FILL_VERTICAL | GridData.BEGINNING);
    Composite composite_1 = m_formToolkit.createComposite(composite1);
    GridLayout composite_1Layout = new GridLayout();
    composite_1Layout.numColumns = 2;
    composite_1.setLayout(composite_1Layout);
    compositeGD =
        new GridData(SWT.CENTER, SWT.CENTER, false, false);
    composite_1.setLayoutData(compositeGD);
    GridData editCatCompositeGD =
        new GridData(SWT.CENTER, SWT.CENTER, false, false);
    editCatCompositeGD.heightHint = 25;
    editCatCompositeGD.widthHint = 110;

    // A single-column grid, so the new, edit, delete, up, down and sort buttons stack vertically.
    Composite catButtonCompositeGD =
        m_formToolkit.createComposite(composite_1);
    GridLayout catButtonCompositeGDLayout = new GridLayout();
    catButtonCompositeGDLayout.horizontalSpacing = 0;
    catButtonCompositeGDLayout.numColumns = 1;
    catButtonCompositeGD.setLayout(catButtonCompositeGDLayout);
    catButtonCompositeGD.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    newCategoryButton = m_formToolkit.createButton(catButtonCompositeGD, "", SWT.PUSH);
    newCategoryButton.setToolTipText(ButtonMessages
        .getMessage("new.category"));
    newCategoryButton
        .addSelectionListener(new NewCategoryButtonSelectionListenerAdp(this));
    newCategoryButton.setImage(PluginActivator.getDefault().getImage(
        "equivAdd"));
    // This GridData is shared by the new, edit and delete buttons, so changing it affects all
    // three.
    GridData newCategoryButtonGD =
        new GridData(GridData.CENTER, GridData.CENTER, true, true);
    newCategoryButtonGD.heightHint = 25;
    newCategoryButton.setLayoutData(newCategoryButtonGD);

    editCategoryButton = m_formToolkit.createButton(catButtonCompositeGD, "", SWT.PUSH);
    editCategoryButton.setToolTipText(ButtonMessages
        .getMessage("edit.category"));
    editCategoryButton
        .addSelectionListener(new EditCategoryButtonSelectionListenerAdp(this));
    editCategoryButton.setImage(PluginActivator.getDefault().getImage(
        "edit"));
    editCategoryButton.setLayoutData(newCategoryButtonGD);

    deleteCategoryButton = m_formToolkit.createButton(catButtonCompositeGD, "", SWT.PUSH);
    deleteCategoryButton.setToolTipText(ButtonMessages
        .getMessage("delete.category"));
    deleteCategoryButton
        .addSelectionListener(new DeleteCategoryButtonSelectionListenerAdp(this));
    deleteCategoryButton.setImage(PluginActivator.getDefault().getImage(
        "delete"));
    deleteCategoryButton.setLayoutData(newCategoryButtonGD);
    
    // The vertical indent of 40 on the up button opens a gap between the edit group and the
    // ordering group.
    moveUpButton = m_formToolkit.createButton(catButtonCompositeGD, "", SWT.PUSH | SWT.DOWN);
    moveUpButton.setToolTipText(ButtonMessages
        .getMessage("move.up"));
    moveUpButton
        .addSelectionListener(new UpButtonSelectionListenerAdp(this));
    moveUpButton.setImage(PluginActivator.getDefault().getImage(
        "up"));
    GridData upGD =
        new GridData(GridData.CENTER, GridData.CENTER, true, true);
    upGD.heightHint = 25;
    upGD.verticalIndent = 40;
    moveUpButton.setLayoutData(upGD);

    // Shared by the down and sort buttons.
    GridData moveGD =
        new GridData(GridData.CENTER, GridData.CENTER, true, true);
    moveGD.heightHint = 25;
    moveDownButton = m_formToolkit.createButton(catButtonCompositeGD, "", SWT.PUSH);
    moveDownButton.setToolTipText(ButtonMessages
        .getMessage("move.down"));
    moveDownButton
        .addSelectionListener(new DownButtonSelectionListenerAdp(this));
    moveDownButton.setImage(PluginActivator.getDefault().getImage(
        "down"));
    moveDownButton.setLayoutData(moveGD);

    sortButton = m_formToolkit.createButton(catButtonCompositeGD, "", SWT.PUSH);
    sortButton.addSelectionListener(new SortCategoriesButtonSelectionListenerAdp(this));
    sortButton.setImage(PluginActivator.getDefault().getImage(
        "sort"));
    sortButton.setLayoutData(moveGD);
    sortButton.setToolTipText(ButtonMessages
        .getMessage("sort.alphabetically"));

    GridData grid1GD = new GridData(GridData.FILL_BOTH);
    grid1GD.heightHint = 240;
    grid1GD.widthHint = 200;
    // Unlike the category table, this one has no SWT.MULTI style.
    recipeViewer =
        new TableViewer(composite1, SWT.FULL_SELECTION
            | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    // Its content provider calls CategoryService on every refresh, so refreshing re-reads recipes
    // for the current input category.
    recipeViewer.setContentProvider(new RecipeTableContentProvider(this));
    recipeViewer.setLabelProvider(new DescriptorLabelProvider());
    recipeViewer.getTable().setLayoutData(grid1GD);

    recipeViewer.addDoubleClickListener(new CategoryOpenListener(this));
    recipeViewer.addSelectionChangedListener(new CategorySelectionCountListener(this));

    Composite observeRecipeCompositeGD =
        m_formToolkit.createComposite(composite1);
    GridLayout observeRecipeCompositeGDLayout = new GridLayout();
    observeRecipeCompositeGDLayout.numColumns = 1;
    observeRecipeCompositeGD.setLayout(observeRecipeCompositeGDLayout);
    GridData groupControlsGD = new GridData();
    // This button is wired to EditButtonSelectionListenerAdp, which opens the first selected
    // category from the category table.
    editRecipeButton = m_formToolkit.createButton(observeRecipeCompositeGD, "", SWT.PUSH);
    editRecipeButton.setToolTipText(ButtonMessages
        .getMessage("edit.recipe"));
    editRecipeButton
        .addSelectionListener(new EditButtonSelectionListenerAdp(this));
    editRecipeButton.setLayoutData(groupControlsGD);
    editRecipeButton.setImage(PluginActivator.getDefault().getImage(
        "edit"));

    deleteRecipeButton = m_formToolkit.createButton(observeRecipeCompositeGD, "", SWT.PUSH);
    deleteRecipeButton.setToolTipText(ButtonMessages
        .getMessage("delete.recipe"));
    deleteRecipeButton
        .addSelectionListener(new DeleteButtonSelectionListenerAdp(this));
    deleteRecipeButton.setLayoutData(groupControlsGD);
    deleteRecipeButton.setImage(PluginActivator.getDefault().getImage(
        "delete"));

    group2GD = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    group3GD = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    // The tab variable is reused for the edit tab so its control can be set now that
    // composite_figure holds both tables.
    item = editTab;
    GridData editTabGd = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);
    item.setControl(composite_figure);
    item.getControl().setLayoutData(editTabGd);

    CategoryHomeEditorInput categoryInput = new CategoryHomeEditorInput();

    // m_scrolledForm is already set, so activate skips createPartControl and only sets the title,
    // feeds the category table and loads the browser.
    activate(null);
    m_scrolledForm.reflow(true);
    // Registered here and removed in dispose; the part callbacks below depend on it.
    getSite().getPage().addPartListener(this);
    // Opens on the browser tab.
    selectTab(0);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(p_parent, "com.taldelin.dralevia.ui.cookbookeditor");
    // Clearing the cache forces applyFontSize to set fonts on the widgets just created, even if
    // the preference has not changed.
    largeFonts = null;
    applyFontSize();
  }

  public final void openCategory(TableViewer viewer) {
    // Returns silently when nothing is selected; with several categories selected, only the first
    // is opened.
    ISelection selection = viewer.getSelection();
    if (selection.isEmpty()) {
      return;
    }
    // The cast holds because CategoryTableContentProvider only supplies Category elements.
    Category d =
        (Category) ((IStructuredSelection) selection)
            .getFirstElement();
    CookbookActions.openDescriptor(d, viewer, null);
  }

  public final void activate(Composite p_parent) {
    // Builds the UI only when it does not exist yet and a parent is given; createPartControl calls
    // activate(null), so this guard stops the two methods from calling each other without end.
    // Calling with null before the form exists fails at categoryViewer below.
    if (m_scrolledForm == null && p_parent != null) {
      createPartControl(p_parent);
    }
    setPartName("Category Home");
    firePropertyChange(PROP_TITLE);
    // Handing the shared category list over as input lets CategoryTableContentProvider turn it
    // into table rows.
    categoryViewer.setInput(BookshelfView.categories);
    refreshBrowserIfReady();
  }

  public void setFocus() {
    // Looks up the bookshelf view by id in the active page; when it is not open, focusing does
    // nothing.
    BookshelfView view =
        (BookshelfView) PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getActivePage()
            .findView("com.taldelin.dralevia.ui.views.bookshelfView");
    if (view != null) {
      // Selects the bookshelf's "Categories" node so the tree follows this editor.
      view.selectNode("Categories", null, false);
      PerspectiveManager.getRecipeView();
    }
  }

  public void partActivated(IWorkbenchPartReference p_partRef) {
    if (!p_partRef.getId().equals("com.taldelin.dralevia.ui.CategoryHomeEditor")) {
      return;
    }
  }

  public void dispose() {
    // Detaches the listener added in createPartControl before the part goes away, so no callbacks
    // reach a disposed editor.
    getSite().getPage().removePartListener(this);
    super.dispose();
  }

  public void partBroughtToTop(IWorkbenchPartReference partRef) {
    if (!partRef.getId().equals("com.taldelin.dralevia.ui.CategoryHomeEditor")) {
      return;
    }
    // Reloads only when the browser tab (index 0) is showing; with the edit tab on top, the page
    // is left as it is.
    if (tabFolder.getSelectionIndex() == 0) {
      reloadBrowser();
    }
  }

  public void partClosed(IWorkbenchPartReference partRef) {
    if (!partRef.getId().equals("com.taldelin.dralevia.ui.CategoryHomeEditor")) {
      return;
    }
    // Saves the selected tab index as a string under "Editor.TabIndex", for example "1" when the
    // edit tab was open at close.
    IPreferenceStore p = PlatformUI.getPreferenceStore();
    p.putValue("Editor.TabIndex", String.valueOf(tabFolder
        .getSelectionIndex()));

  }

  public void partDeactivated(IWorkbenchPartReference partRef) {
  }

  public void partHidden(IWorkbenchPartReference partRef) {
    if (!partRef.getId().equals("com.taldelin.dralevia.ui.CategoryHomeEditor")) {
      return;
    }
    // When this editor is hidden, it calls ToolbarController.disableCaptureTools with false.
    ToolbarController.getInstance();
    ToolbarController.disableCaptureTools(false);
  }

  public void partInputChanged(IWorkbenchPartReference partRef) {
  }

  public void partOpened(IWorkbenchPartReference partRef) {
  }

  public void partVisible(IWorkbenchPartReference partRef) {
  }

  public Object getAdapter(Class adapter) {
    // Each request for a help context provider gets a new MyContextProvider; other adapter types
    // go to the superclass.
    if (adapter.equals(IContextProvider.class)) {
      return new MyContextProvider(this);
    }
    return super.getAdapter(adapter);
  }

  public final void selectTab(int p_index) {
    // Index 0 is the browser tab and index 1 the edit tab.
    tabFolder.setSelection(p_index);
  }

  public final void reloadBrowser() {
    // Stops any load in progress before setting the URL, so repeated reloads do not overlap.
    browser.stop();
    browser.setUrl("http://localhost:5918/categoryhome-editor");
  }

  private void refreshBrowserIfReady() {
    // Skips the reload before createPartControl has built the browser and after it has been
    // disposed.
    if (browser != null && !browser.isDisposed()) {
      reloadBrowser();
    }
  }

  protected void setTitle(String p_title) {
    // title changes are ignored
  }

  protected void setInput(IEditorInput input) {
    // Resets the title image on every input change and tells listeners the title changed.
    super.setInput(input);
    setTitleImage(PluginActivator.getDefault().getImage(
        "category"));
    firePropertyChange(PROP_TITLE);
  }

  public final void refreshViewers() {
    // Both tables ask their content providers again; the recipe table's provider queries
    // CategoryService on each refresh.
    categoryViewer.refresh();
    recipeViewer.refresh();
  }

  public final void applyFontSize() {
    IPreferenceStore pstore = PlatformUI.getPreferenceStore();
    // Font work is done only when the preference differs from the cached value, or when nothing is
    // cached; the null test comes first, so the Boolean is never unboxed while null.
    boolean newlargeFonts = pstore.getBoolean("LargeFonts");
    if (largeFonts == null || newlargeFonts != largeFonts) {
      largeFonts = newlargeFonts;
      // The section font comes from the registry built in init, for example the bold 14-point
      // entry when large fonts are on and PlatformSupport.isWin() is false.
      m_categorySection.setFont(fonts.get(largeFonts ? "big_section" : "small_section"));
      if (largeFonts) {
        // Large table fonts are derived from each table's current font rather than taken from the
        // registry.
        categoryViewer.getTable().setFont(createLargeFont(categoryViewer.getTable()));
        recipeViewer.getTable().setFont(createLargeFont(recipeViewer.getTable()));
      } else {
        // Passing null returns each table to its default font, so a later switch back to large
        // enlarges the default again instead of enlarging an already enlarged font.
        categoryViewer.getTable().setFont(null);
        recipeViewer.getTable().setFont(null);
      }
      // Lays out tabContent and its descendants again so the new font sizes take effect.
      tabContent.layout(true, true);
    }
  }

  private final static Font createLargeFont(Control c) {
    // Adds 6 points to the control's current font height when PlatformSupport.isMac() is true,
    // otherwise 2; for example, a 9-point table font becomes 11 points. A new Font is made on the
    // control's display with each call.
    return FontDescriptor.createFrom(c.getFont()).
        increaseHeight(PlatformSupport.isMac() ? 6 : 2).createFont(c.getDisplay());
  }

  // opens the recipe selected in the recipe table within the given category
  void openSelectedRecipe(Category category) {
    ISelection selection = recipeViewer.getSelection();
    if (!selection.isEmpty()) {
      RecipeDescriptor recipe =
          (RecipeDescriptor) ((IStructuredSelection) selection)
              .getFirstElement();
      // The category is passed through so the recipe opens in the context of the category it was
      // chosen under.
      CookbookActions.openDescriptor(recipe, recipeViewer, category);
    }
  }

  // returns the first selected category, or null if none is selected
  Category getSelectedCategory() {
    // The cast assumes the viewer reports a StructuredSelection; a non-Category first element also
    // yields null.
    StructuredSelection selection = (StructuredSelection) categoryViewer.getSelection();
    if (!selection.isEmpty()) {
      Object firstElement = selection.getFirstElement();
      if (firstElement instanceof Category) {
        return (Category) firstElement;
      }
    }
    return null;
  }


    public static class CategoryTableContentProvider implements
          IStructuredContentProvider {
        private CategoryHomeEditor editor;

        public CategoryTableContentProvider(CategoryHomeEditor editor) {
          this.editor = editor;
        }

        public void dispose() {
        }

        /**
         * Only a List input gives rows; any other input, including null, gives an empty table.
         * toArray into a Category array requires every list element to be a Category.
         */
        public Object[] getElements(Object inputElement) {
          if (inputElement instanceof List) {
            List<?> rootCategories = (List<?>) inputElement;
            return rootCategories
                .toArray(new Category[0]);
          }
          return new Object[0];
        }

        public void inputChanged(Viewer viewer, Object oldInput,
            Object newInput) {
        }
      }

    public static class DeleteButtonSelectionListenerAdp extends SelectionAdapter
    {
      private CategoryHomeEditor editor;

      public DeleteButtonSelectionListenerAdp( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      /**
       * Removes the selected recipes from the selected category after the user confirms, then
       * updates open editors and views for each one.
       */
      public void widgetSelected( SelectionEvent e )
      {
        boolean rc = false;
        RecipeDescriptor rd = null;
        RecipeDescriptor descriptor;
        Category c = null;
        // An empty recipe table gets an info notice instead of a dialog.
        if ( this.editor.recipeViewer.getTable().getItemCount() == 0 )
        {
          NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "no.recipes.to.delete" ), this.editor.categoryImage );
          return;
        }
        descriptor = (RecipeDescriptor) ( (IStructuredSelection) this.editor.recipeViewer.getSelection() ).getFirstElement();
        // The table items are read directly because their data is what the removal loop uses.
        TableItem[] s = this.editor.recipeViewer.getTable().getSelection();
        if ( s.length == 0 )
        {
          NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "select.recipe.to.delete" ), this.editor.categoryImage );
          return;
        }
        // The category whose recipes are listed is taken from the category table's selection.
        c = this.editor.getSelectedCategory();
        if ( s.length > 1 )
        {
          // Four cases choose the wording: several recipes with an empty or missing category
          // title, several with a title, one recipe under a titled category, and one recipe
          // otherwise.
          if ( ( c.getTitle() == null ) || ( c.getTitle().isEmpty() ) )
          {
            rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "delete.theme.title" ), AppMessages.getMessage( "multiple.recipe.remove.warn", s.length ) );
          }
          else
          {
            // Each & is doubled so the dialog shows a literal ampersand instead of treating it as
            // a mnemonic marker; "Salt & Pepper" is shown as written.
            rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "delete.theme.title" ), AppMessages.getMessage( "multiple.recipe.delete.warn.name", s.length, c.getTitle().replace( "&",
                "&&" ) ) );
          }
        }
        else if ( c.getTitle() != null )
        {
          rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "delete.theme.title" ), AppMessages.getMessage( "single.recipe.delete.warn.name", descriptor.getTitle().replace( "&", "&&" ),
              c.getTitle().replace( "&", "&&" ) ) );
        }
        else
        {
          rc = MessageDialog.openQuestion( null,
              AppMessages.getMessage( "delete.with.name.title", descriptor.getTitle() ), AppMessages.getMessage( "single.recipe.delete.warn", descriptor.getTitle().replace( "&", "&&" ) ) );
        }
        if ( rc )
        {
          // The active page is cast to the internal WorkbenchPage type to walk its editors.
          WorkbenchPage page = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
          CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
          int j = s.length;
          for ( int i = 0; i < j; i++ )
          {
            TableItem element = s[i];
            rd = (RecipeDescriptor) element.getData();
            // SyncOption.SYNC is passed to each removal, which happens before any open editor
            // showing that recipe is dealt with.
            categoryService.removeRecipeFromCategory( rd, c, SyncOption.SYNC );
            EditorManager em = EditorManager.getInstance();
            // Looks at every open editor for a cookbook editor whose active page is a RecipeEditor
            // on the removed recipe, matched by id value rather than object identity.
            for ( IEditorReference re : page.getSortedEditors() )
            {
              IEditorPart ep = re.getEditor( false );
              if ( ep instanceof AbstractCookBookEditor )
              {
                AbstractCookBookEditor ce = (AbstractCookBookEditor) ep;
                IEditorPart ep2 = ce.getActiveEditor();
                if ( ( ep2 != null ) && ( ep2 instanceof RecipeEditor ) )
                {
                  RecipeEditorInput rei = (RecipeEditorInput) ( (RecipeEditor) ep2 ).getEditorInput();
                  // A recipe editor whose recipe has no id yet is skipped.
                  if ( rei.getRecipe().getId() != null && rd.getId().longValue() == rei.getRecipe().getId().longValue() )
                  {
                    // An editor opened from a category is closed without saving; otherwise a dirty
                    // editor is activated and refreshed through EditorManager, and a clean one
                    // reloads.
                    if ( rei.getCategory() != null )
                    {
                      page.closeEditor( ep, false );
                    }
                    else if ( ep2.isDirty() )
                    {
                      page.activate( ep2 );
                      em.refreshRecipeEditor( rei.getRecipe(), ep2, page );
                    }
                    else
                    {
                      ( (RecipeEditor) ep2 ).reload();
                    }
                  }
                }
              }
            }
            BookshelfView bookshelf = PerspectiveManager.getBookshelfView();
            // The bookshelf tree is passed only when that view is open; otherwise null is passed.
            this.editor.selectionState.removeFromBookshelf( rd, c, bookshelf != null ? bookshelf.getTreeViewer() : null );
            RecipeView rv = PerspectiveManager.getRecipeView();
            if ( rv != null )
            {
              rv.getTreeViewer().refresh();
            }
            // Refreshing the table re-queries CategoryService, so the removed recipe drops out of
            // the list.
            this.editor.recipeViewer.refresh();
          }
        }
      }
    }

    public static class DeleteCategoryButtonSelectionListenerAdp extends SelectionAdapter
    {
      private CategoryHomeEditor editor;

      public DeleteCategoryButtonSelectionListenerAdp( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      /**
       * Deletes the selected categories after confirmation, and updates the views and editors for
       * each one that was actually deleted.
       */
      public void widgetSelected( SelectionEvent e )
      {
        boolean rc = false;
        ISelection selection = this.editor.categoryViewer.getSelection();
        int numSelected = this.editor.categoryViewer.getTable().getSelectionCount();
        // The empty-table check comes before the selection check, so an empty table always shows
        // the no-categories notice.
        if ( this.editor.categoryViewer.getTable().getItemCount() == 0 )
        {
          NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "no.categories.to.delete" ), this.editor.categoryImage );
          return;
        }
        if ( numSelected == 0 )
        {
          NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "select.category.to.delete" ), this.editor.categoryImage );
          return;
        }
        if ( numSelected > 1 )
        {
          rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "confirm.multiple.category.delete" ), AppMessages.getMessage( "multiple.category.delete.warn", numSelected ) );
        }
        else
        {
          // With exactly one selected, the category's title appears in both the dialog title and
          // the message, with ampersands doubled only in the message.
          Category category = (Category) ( (IStructuredSelection) selection ).getFirstElement();
          rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "delete.with.name.title", category.getTitle() ), AppMessages.getMessage( "single.entity.delete.warn", category.getTitle().replace( "&",
              "&&" ) ) );
        }
        if ( rc )
        {
          TableItem[] items;
          // The items are read again from the table at confirmation time, so the loop covers the
          // rows still selected.
          int j = ( items = this.editor.categoryViewer.getTable().getSelection() ).length;
          for ( int i = 0; i < j; i++ )
          {
            TableItem element = items[i];
            Category te = (Category) element.getData();
            // All UI updates happen only when DescriptorActions.deleteItem reports success; a
            // failed delete leaves the views as they are and goes on to the next item.
            if ( DescriptorActions.deleteItem( te ) )
            {
              BookshelfView bookshelf = PerspectiveManager.getBookshelfView();
              this.editor.selectionState.removeFromBookshelf( te, null, bookshelf != null ? bookshelf.getTreeViewer() : null );
              this.editor.categoryViewer.refresh();
              RecipeView rv = PerspectiveManager.getRecipeView();
              if ( null != rv )
              {
                rv.getTreeViewer().refresh();
              }
              // Editors for the deleted category are closed before the remaining open editors are
              // refreshed.
              CookbookActions.closeEditorsForType( te );
              CookbookActions.refreshOpenEditors();
            }
          }
        }
      }
    }

    public static class DownButtonSelectionListenerAdp extends SelectionAdapter
    {

      private CategoryHomeEditor editor;

      public DownButtonSelectionListenerAdp( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      public void widgetSelected( SelectionEvent e )
      {
        ISelection selection = this.editor.categoryViewer.getSelection();
        // A selection that is not structured is ignored without a notice; an empty one shows an
        // info notice.
        if ( selection instanceof IStructuredSelection )
        {
          if ( ( (IStructuredSelection) selection ).isEmpty() )
          {
            NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "select.category" ), this.editor.categoryImage );
            return;
          }
          // The move is delegated with the shared selectionState and the category table, which the
          // comparator reorders by display ordinal.
          CookbookActions.moveSelectionDown( (IStructuredSelection) selection, this.editor.selectionState, this.editor.categoryViewer );
        }
      }

    }

    public static class EditButtonSelectionListenerAdp extends SelectionAdapter
    {
      private CategoryHomeEditor editor;

      public EditButtonSelectionListenerAdp( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      public void widgetSelected( SelectionEvent e )
      {
        // The empty check only skips the call; openCategory returns on an empty selection as well.
        StructuredSelection s = (StructuredSelection) this.editor.categoryViewer.getSelection();
        if ( !s.isEmpty() )
        {
          this.editor.openCategory( this.editor.categoryViewer );
        }
      }
    }

    public static class EditCategoryButtonSelectionListenerAdp extends SelectionAdapter
    {
      private CategoryHomeEditor editor;

      public EditCategoryButtonSelectionListenerAdp( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      public void widgetSelected( SelectionEvent e )
      {
        // Opens the first selected category; nothing happens when none is selected.
        this.editor.openCategory( this.editor.categoryViewer );
      }
    }

    /**
     * Supplies the cookbook editor help context regardless of the target.
     */
    public static class MyContextProvider implements IContextProvider
    {

      private CategoryHomeEditor editor;

      public MyContextProvider( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      public int getContextChangeMask()
      {
        // Zero is IContextProvider.NONE, so the help system does not ask again when the selection
        // changes.
        return 0;
      }

      public IContext getContext( Object target )
      {
        // The same help context id is returned for every target, matching the one set on the
        // parent in createPartControl.
        return HelpSystem.getContext( "com.taldelin.dralevia.ui.cookbookeditor" );
      }

      public String getSearchExpression( Object target )
      {
        return null;
      }

    };

    public static class NewCategoryButtonSelectionListenerAdp extends SelectionAdapter
    {

      private CategoryHomeEditor editor;

      public NewCategoryButtonSelectionListenerAdp( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      public void widgetSelected( SelectionEvent e )
      {
        // The string "Categories" is passed to selectionState.openEditor to open an editor for a
        // new category.
        this.editor.selectionState.openEditor( "Categories" );
      }
    }

    public static class RecipeTableContentProvider implements IStructuredContentProvider
    {

      private CategoryHomeEditor editor;

      public RecipeTableContentProvider( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      public Object[] getElements( Object inputElement )
      {
        // A Category input triggers a service query by its id; any other input, including null,
        // gives an empty table.
        if ( inputElement instanceof Category )
        {
          CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
          List<RecipeDescriptor> descriptors = categoryService.findRecipesForCategory( ( (Category) inputElement ).getId() );
          return descriptors.toArray( new RecipeDescriptor[0] );
        }
        return new Object[0];
      }

      public void dispose()
      {
      }

      public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
      {
      }

    }

    public static class SortCategoriesButtonSelectionListenerAdp extends SelectionAdapter
    {

      CategoryHomeEditor editor;

      public SortCategoriesButtonSelectionListenerAdp(CategoryHomeEditor categoryHomeEditor)
      {
        this.editor = categoryHomeEditor;
      }

      public void widgetSelected( SelectionEvent e )
      {
        // Sorting runs in a progress dialog on the active window's shell.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ProgressMonitorDialog dialog = new ProgressTitleDialog( shell, "Sorting Categories" );
        // The runnable gets this listener, whose editor field is package-visible rather than
        // private, so it can reach the editor through it.
        SortCategoriesRunnable runnable = new SortCategoriesRunnable( this );
        try
        {
          // fork is true, so the runnable runs off the UI thread, and cancelable is false, so the
          // dialog has no cancel button; failures are only printed to standard error.
          dialog.run( true, false, runnable );
        }
        catch ( InvocationTargetException e1 )
        {
          e1.printStackTrace();
        }
        catch ( InterruptedException e1 )
        {
          e1.printStackTrace();
        }
      }
    }

    public static class UpButtonSelectionListenerAdp extends SelectionAdapter
    {

      private CategoryHomeEditor editor;

      public UpButtonSelectionListenerAdp( CategoryHomeEditor editor )
      {
        this.editor = editor;
      }

      public void widgetSelected( SelectionEvent e )
      {
        ISelection selection = this.editor.categoryViewer.getSelection();
        // Works like the down handler: an empty selection shows an info notice, and a selection
        // that is not structured is ignored.
        if ( selection instanceof IStructuredSelection )
        {
          if ( ( (IStructuredSelection) selection ).isEmpty() )
          {
            NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "select.category" ), this.editor.categoryImage );
            return;
          }
          CookbookActions.moveSelectionUp( (IStructuredSelection) selection, this.editor.selectionState, this.editor.categoryViewer );
        }
      }
    }

  /**
   * Sets the input and shows the category home in the given container.
   *
   * @param input the category home input
   * @param p_parent the container of the multi page editor
   */
  public final void setInitialInput(IEditorInput input, Composite p_parent) {
    // The input is set before activate so the title image and input are in place when the UI is
    // built or refreshed.
    setInput(input);
    activate(p_parent);
  }

  /** Loads the category home page into the browser tab. */
  public final void loadBrowser() {
    // Does nothing before the browser exists or after it is disposed.
    refreshBrowserIfReady();
  }

  /**
   * Selects the tab with the given index.
   *
   * @param p_index the tab index
   */
  public final void setFolderSelectionIndex(int p_index) {
    // Index 0 is the browser tab and index 1 the edit tab.
    selectTab(p_index);
  }

  /** Shows the browser (view) tab. */
  public final void setViewTabFocus() {
    // The view tab is the browser tab at index 0.
    selectTab(0);
  }
}
