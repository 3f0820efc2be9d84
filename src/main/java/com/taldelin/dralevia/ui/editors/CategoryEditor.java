/*
 * Runs a workbench editor for creating and editing a recipe category, with two tabs: tab 0
 * previews the category in a browser, and tab 1 is a form for the name, the description and a
 * table of the category's recipes. refreshFromInput copies data from the editor input's Category
 * into the widgets. saveCategory reads the widgets back, checks the pending name, creates or
 * stores the category through CategoryService, and then reloads the form from the input. The dirty
 * and existing flags and the three media paths are shared state that the nested listener classes
 * read and write directly. A list of past inputs drives the toolbar's back and forward buttons.
 * init and createPartControl register the editor as a sync listener and a part listener, and
 * dispose removes both.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Model;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.DownSyncProgressListener;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.DescriptorTransfer;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.CategoryTabFolder;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.commands.PSVHandler;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.RecipeService;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

/**
 * Besides being an editor part, the class receives the model callbacks changed, added and deleted,
 * which keep the shown category current when data changes elsewhere. It receives part events,
 * which update the toolbar's navigation buttons and remember the selected tab. It also answers the
 * workbench's close prompt through promptToSaveOnClose.
 */
@SuppressWarnings("all")
public class CategoryEditor extends EditorPart implements
        DownSyncProgressListener, IPartListener2, ISaveablePart2 {
    /**
     * Creates every form widget, so it must exist before any control is built; createPartControl
     * sets it first.
     */
    private ThemedFormToolkit toolkit;
    private ScrolledForm form;
    Text nameText;
    private Text descriptionText;
    private Label nameLabel;
    private Label descriptionLabel;
    private Label recipesLabel;
    private Section detailsSection;
    private Section recipesSection;
    private Composite body;
    private Composite detailsComposite;
    TableViewer recipeViewer;
    /**
     * Holds -1 until the recipe table's content provider or a successful save stores the shown
     * category's id. The delete button looks the category up again by this value.
     */
    long categoryId = -1l;
    /**
     * True when the input category has a database id. saveCategory uses it to choose between
     * creating and storing, and validateName uses it to choose which name checks run.
     */
    boolean existing = false;
    /**
     * Cleared after a successful save or a reload from the input, and set when a save fails
     * validation. Callers of saveCategory test isDirty afterwards to learn whether the save
     * worked.
     */
    boolean dirty = false;
    Button editRecipeButton;
    private Button deleteRecipeButton;
    private Button saveButton;
    private Button saveNewButton;
    private Button closeButton;
    /**
     * The name that validateName checks. It can differ from the text field's content, and no
     * method in this class assigns it.
     */
    String pendingName;
    /**
     * The trimmed title captured at load. For an existing category, a pending name equal to it
     * (ignoring case) skips the duplicate lookup, so keeping the current name never counts as a
     * clash with itself.
     */
    private String originalName;
    Image categoryImage = null;
    /**
     * Inputs shown in this editor, in order, for back and forward navigation.
     */
    private List<IEditorInput> history = new ArrayList<IEditorInput>();
    /**
     * Position of the current entry in history, or -1 while the history is empty.
     */
    private int historyIndex = -1;
    CategoryTabFolder tabs;
    private Browser browser;
    private CTabItem editTab;
    /**
     * Local file chosen for the category image; empty means none. The image, audio and video paths
     * are all reset on every reload and are saved only when a new category is created.
     */
    private String imagePath = "";
    private String audioPath = "";
    private String videoPath = "";
    /**
     * Shared plugin log; it records failures to open a second editor part in openInEditor.
     */
    private static ILog log = PluginActivator.getDefault().getLog();
    /**
     * Updates the bookshelf entry of an existing category after it is stored.
     */
    private CookbookActions categoryListener = new CookbookActions();
    final ContentActions changeNotifier = new ContentActions();
    /**
     * Filled in init with large and small variants for labels, buttons and section titles;
     * applyFonts picks from it.
     */
    private FontRegistry fonts = null;
    /**
     * The font mode last applied. null forces applyFonts to apply again, which createPartControl
     * relies on for the first layout.
     */
    private Boolean largeFonts = null;

    public CategoryEditor() {
    }

    /**
     * The workbench save delegates to saveCategory and does not use the monitor. A name that fails
     * validation leaves the editor dirty, so the workbench still sees unsaved changes.
     */
    public void doSave(IProgressMonitor monitor) {
        saveCategory();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    public void doSaveAs() {
    }

    /**
     * Must run before createPartControl, because applyFonts reads the font registry filled here.
     * Registering as a sync listener is what routes changed, added and deleted to this editor;
     * dispose removes the listener again.
     */
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        categoryImage = PluginActivator.getDefault().getImage("category");
        SyncService syncService = ServiceFactory.getInstance().getSyncService();
        syncService.addDownSyncProgressListener(this);
        fonts = new FontRegistry(getSite().getShell().getDisplay());
        // Windows gets 10 point large fonts and 8 point small fonts; other platforms get 14 and
        // 12.
        int bigSize = PlatformSupport.isWin() ? 10 : 14;
        int smallSize = PlatformSupport.isWin() ? 8 : 12;
        fonts.put("big_label", new FontData[]{new FontData("Tahoma", bigSize, SWT.NORMAL)});
        fonts.put("big_button", new FontData[]{new FontData("Tahoma", bigSize, SWT.NORMAL)});
        fonts.put("big_section", new FontData[]{new FontData("Tahoma", bigSize, SWT.BOLD)});
        fonts.put("small_label", new FontData[]{new FontData("Tahoma", smallSize, SWT.NORMAL)});
        fonts.put("small_button", new FontData[]{new FontData("Tahoma", smallSize, SWT.NORMAL)});
        fonts.put("small_section", new FontData[]{new FontData("Tahoma", smallSize, SWT.BOLD)});
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
     * .Composite)
     */
    public void createPartControl(Composite parent) {
        // Lays out a two-column form with a tab folder filling it. The preview tab must be index 0
        // and the edit tab index 1, because showEditTab, setViewTabFocus and the preview refresh
        // checks use those indices. The widgets are filled by refreshFromInput near the end, so
        // the editor input must already be set, as init does.
        Composite client;
        toolkit = new ThemedFormToolkit(parent.getDisplay());
        form = toolkit.createScrolledForm(parent);
        final Image backgroundImage = PluginActivator.getDefault().getImage(
                "formBg");
        form.setBackgroundImage(backgroundImage);
        client = form.getBody();

        GridLayout bodyLayout = new GridLayout();
        bodyLayout.numColumns = 2;
        bodyLayout.marginLeft = 10;
        bodyLayout.marginRight = 10;
        client.setLayout(bodyLayout);

        body = form.getBody();
        toolkit.adapt(body, true, true);
        // The folder is given this editor, and its selection listener receives the editor as well,
        // so tab changes can act on the form.
        tabs = toolkit.createCategoryFolder(client, SWT.TOP, this);
        tabs.addSelectionListener(new CategoryTabListener(this));
        GridData tabsGD = new GridData(GridData.FILL_BOTH);
        tabs.setLayoutData(tabsGD);
        tabs.setBorderVisible(true);
        // Index 0 is the preview tab; refreshFromInput and reloadRecipes redraw the browser only
        // while this tab is selected.
        final CTabItem recipeTab = toolkit.createTabItem(tabs, 0);
        recipeTab.setImage(PluginActivator.getDefault()
                .getImage("recipe"));
        recipeTab
                .setToolTipText(LabelMessages.getString("view.category"));
        GridData recipeTabGD = new GridData(GridData.FILL_BOTH);
        Composite browserParent = toolkit.createComposite(tabs);
        GridLayout pgl = new GridLayout();
        pgl.marginHeight = 0;
        pgl.marginWidth = 0;
        pgl.horizontalSpacing = 0;
        pgl.verticalSpacing = 0;
        pgl.numColumns = 2;
        browserParent.setLayout(pgl);
        // The browser comes from a MouseUpScriptEditor built for the category page type, and
        // refreshBrowser drives its content.
        browser = new MouseUpScriptEditor(browserParent, this, PageType.CATEGORY).getBrowser();
        browser.setLayoutData(recipeTabGD);
        browserParent.setLayoutData(recipeTabGD);
        recipeTab.setControl(browserParent);

        recipeTab.getControl().setLayoutData(recipeTabGD);
        // Index 1 is the edit tab holding the form; showEditTab selects it by that number.
        editTab = toolkit.createTabItem(tabs, 1);
        editTab.setImage(PluginActivator.getDefault().getImage("edit_tab"));
        editTab.setToolTipText(LabelMessages.getString("edit.category"));
        detailsComposite = toolkit.createComposite(tabs);
        GridLayout detailsCompositeLayout = new GridLayout();
        detailsCompositeLayout.marginHeight = 2;
        detailsCompositeLayout.numColumns = 2;
        detailsComposite.setLayout(detailsCompositeLayout);
        GridData detailsGD = new GridData(GridData.FILL_BOTH);
        detailsComposite.setLayoutData(detailsGD);
        detailsSection = toolkit.createSection(detailsComposite,
                Section.TITLE_BAR);
        detailsSection.setText(LabelMessages
                .getString("category.details"));
        GridData detailsSectionGD = new GridData(SWT.FILL, GridData.FILL_BOTH, false,
                false, 2, 1);
        detailsSectionGD.horizontalSpan = 2;
        detailsSectionGD.heightHint = 2;
        detailsSection.setLayoutData(detailsSectionGD);
        GridData nameLabelGD = new GridData(SWT.NONE, SWT.FILL, false, false);
        nameLabel = toolkit.createLabel(detailsComposite, LabelMessages.getString("name"));
        nameLabel.setLayoutData(nameLabelGD);
        GridData nameTextGD = new GridData(GridData.FILL_HORIZONTAL);
        nameTextGD.horizontalIndent = 20;
        nameText = toolkit.createText(detailsComposite, "");
        // The name field carries two modify listeners, one for the dirty state and one for the
        // name.
        nameText.addModifyListener(new DirtyModifyListener(this));
        nameText.setTextLimit(81);
        nameText.setLayoutData(nameTextGD);
        nameText
                .addModifyListener(new NameModifyListener(this));
        GridData descriptionLabelGD = new GridData(SWT.NONE, SWT.FILL, false,
                false);
        descriptionLabel = toolkit.createLabel(detailsComposite, LabelMessages
                .getString("description"), SWT.TOP);
        descriptionLabel.setLayoutData(descriptionLabelGD);
        GridData descriptionTextGD = new GridData(SWT.FILL, SWT.NONE, false,
                false);
        descriptionTextGD.horizontalIndent = 20;
        descriptionTextGD.widthHint = 400;
        descriptionTextGD.heightHint = 80;
        descriptionText = toolkit.createText(detailsComposite, "", SWT.MULTI
                | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        descriptionText
                .addModifyListener(new DirtyModifyListener(this));
        toolkit.adapt(descriptionText, true, true);
        descriptionText.setLayoutData(descriptionTextGD);
        recipesSection = toolkit.createSection(detailsComposite,
                Section.TITLE_BAR);
        recipesSection.setText(LabelMessages
                .getString("recipe.details"));
        GridData recipesSectionGD = new GridData(SWT.FILL, GridData.FILL_BOTH, false,
                false, 2, 1);
        recipesSectionGD.horizontalSpan = 2;
        recipesSectionGD.heightHint = 2;
        recipesSection.setLayoutData(recipesSectionGD);
        final Composite separatorControl = toolkit.createCompositeSeparator(detailsComposite);
        separatorControl.setBackground(detailsComposite.getDisplay().getSystemColor(
                SWT.COLOR_DARK_GREEN));
        GridData separatorControlGD = new GridData(SWT.FILL, GridData.FILL_BOTH, false,
                false, 2, 1);
        separatorControlGD.horizontalSpan = 2;
        separatorControlGD.heightHint = 2;
        separatorControl.setLayoutData(separatorControlGD);
        GridData recipesLabelGD = new GridData(SWT.NONE, SWT.FILL, false, false);
        recipesLabel = toolkit.createLabel(detailsComposite, LabelMessages
                .getString("recipes"), SWT.TOP);
        recipesLabel.setLayoutData(recipesLabelGD);
        Composite recipesComposite = toolkit.createComposite(detailsComposite);
        GridLayout recipesCompositeLayout = new GridLayout();
        recipesCompositeLayout.numColumns = 2;
        recipesComposite.setLayout(recipesCompositeLayout);
        GridData recipesCompositeGD = new GridData(GridData.FILL_BOTH);
        recipesCompositeGD.heightHint = 240;
        recipesCompositeGD.widthHint = 300;
        // Multi-selection lets the delete button remove several recipes in one action.
        recipeViewer = new TableViewer(recipesComposite, SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        recipeViewer.setContentProvider(new RecipeTableContentProvider(this));
        recipeViewer.setLabelProvider(new DescriptorLabelProvider());
        recipeViewer.getTable().setLayoutData(recipesCompositeGD);
        recipeViewer.addDoubleClickListener(new CategoryDoubleClickListener2(this));
        recipeViewer
                .addSelectionChangedListener(new CategorySelectionListener(this));
        // Drags from the table offer recipe descriptors and plain text, while drops onto it accept
        // only descriptors; both use move semantics.
        Transfer[] types = new Transfer[]{DescriptorTransfer.getInstance(),
                TextTransfer.getInstance()};
        recipeViewer.addDragSupport(DND.DROP_MOVE, types, new CategoryDragListener(this));
        DropTarget target = new DropTarget(recipeViewer.getTable(), DND.DROP_MOVE);
        target.setTransfer(new Transfer[]{DescriptorTransfer.getInstance()});
        target.addDropListener(new RecipeDropListener(this, recipeViewer));
        GridData columnGD = new GridData(GridData.FILL_BOTH);
        columnGD.widthHint = 100;
        Composite columnComposite = toolkit.createComposite(recipesComposite);
        GridLayout columnLayout = new GridLayout();
        columnLayout.numColumns = 1;
        columnLayout.horizontalSpacing = 0;
        columnComposite.setLayout(columnLayout);
        columnComposite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
        editRecipeButton = toolkit.createButton(columnComposite, "", SWT.PUSH);
        editRecipeButton.setToolTipText(ButtonMessages.getString("edit.recipe"));
        editRecipeButton.addSelectionListener(new EditButtonSelectionListenerAdp(this));
        editRecipeButton.setImage(PluginActivator.getDefault().getImage("edit"));
        deleteRecipeButton = toolkit.createButton(columnComposite, "", SWT.PUSH);
        deleteRecipeButton.setToolTipText(ButtonMessages.getString("delete.recipe"));
        deleteRecipeButton.addSelectionListener(new DeleteButtonSelectionListenerAdp(this));
        deleteRecipeButton.setImage(PluginActivator.getDefault().getImage("delete"));
        GridData recipesAreaGD = new GridData(GridData.FILL_BOTH);
        recipesAreaGD.horizontalIndent = 15;
        recipesComposite.setLayoutData(recipesAreaGD);
        Label buttonsSeparator = toolkit.createSeparator(detailsComposite,
                SWT.HORIZONTAL);
        GridData separatorGD = new GridData(GridData.FILL_HORIZONTAL);
        separatorGD.horizontalSpan = 2;
        separatorGD.heightHint = 18;
        buttonsSeparator.setLayoutData(separatorGD);
        Composite buttonComposite = toolkit.createComposite(detailsComposite);
        GridLayout buttonCompositeLayout = new GridLayout();
        // Three columns hold the Save, Save and New, and Close buttons in one row.
        buttonCompositeLayout.numColumns = 3;
        buttonComposite.setLayout(buttonCompositeLayout);
        GridData buttonCompositeGD = new GridData(SWT.RIGHT, SWT.CENTER, false,
                false, 2, 1);
        buttonComposite.setLayoutData(buttonCompositeGD);
        saveButton = toolkit.createButton(buttonComposite, ButtonMessages
                .getString("save"), SWT.PUSH);
        saveButton.addSelectionListener(new SaveButtonSelectionListenerAdp(this));
        GridData saveGD = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
        saveButton.setImage(PluginActivator.getDefault().getImage("save"));
        saveGD.widthHint = 70;
        saveButton.setLayoutData(saveGD);
        saveNewButton = toolkit.createButton(buttonComposite,
                ButtonMessages.getString("save.new"), SWT.PUSH);
        saveNewButton
                .addSelectionListener(new SaveNewButtonSelectionListenerAdp(this));
        saveNewButton.setImage(PluginActivator.getDefault().getImage(
                "save_new"));
        GridData saveNewGD = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
        saveNewGD.widthHint = 100;
        saveNewButton.setLayoutData(saveNewGD);
        closeButton = toolkit.createButton(buttonComposite, ButtonMessages
                .getString("close"), SWT.PUSH);
        closeButton
                .addSelectionListener(new CancelButtonSelectionListenerAdp(this));
        closeButton.setImage(PluginActivator.getDefault()
                .getImage("close"));
        // Close reuses the Save and New layout data, so it gets the same 100 pixel width hint.
        closeButton.setLayoutData(saveNewGD);

        editTab.setControl(detailsComposite);
        GridData editTabGD = new GridData(GridData.FILL_BOTH);
        editTab.getControl().setLayoutData(editTabGD);
        // Fills the form before the part listener is added, so the first history and name updates
        // happen with the widgets in place.
        refreshFromInput();
        form.reflow(true);
        getSite().getPage().addPartListener(this);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.taldelin.dralevia.ui.categoryeditor");
        // Resetting to null makes applyFonts apply the current preference even if an earlier value
        // matched it.
        largeFonts = null;
        applyFonts();
    }

    /**
     * Shows the recipes of the category and keeps the selected recipe selected.
     */
    private void refreshRecipes(final Category category) {
        // Remembers the selected recipe by title rather than by object, because setInput rebuilds
        // the rows. For example, if "Soup" is selected, the row titled "Soup" is selected again
        // after the reload; with no selection, the first row is chosen.
        String recipeTitle = "";
        StructuredSelection recipeSelection;
        recipeSelection = (StructuredSelection) recipeViewer.getSelection();
        if (!recipeSelection.isEmpty()) {
            RecipeDescriptor selectedDescriptor;
            selectedDescriptor = (RecipeDescriptor) recipeSelection
                    .getFirstElement();
            recipeTitle = selectedDescriptor.getTitle();
        }
        // Setting the input makes the content provider fetch the category's recipes from the
        // service again.
        recipeViewer.setInput(category);
        if (recipeTitle.isEmpty()) {
            EditorManager.getInstance().selectFirstItem(recipeViewer);
        } else {
            EditorManager.getInstance().selectItemByText(recipeViewer, recipeTitle);
        }
    }

    /**
     * Validates pendingName and then takes one of two paths. A new category is created with the
     * next display ordinal and gets any chosen media attached. For an existing category, the
     * edited fields are copied onto the input category and stored. On success the method clears
     * dirty, puts the saved category into the input, refreshes the bookshelf and reloads the form.
     * On failure it marks the editor dirty, which is how every caller learns that nothing was
     * saved.
     */
    final void saveCategory() {
        CategoryService categoryService;
        Category categoryToSave;
        File mediaToSave;
        MediaService mediaService;
        Media media;
        categoryService = ServiceFactory.getInstance().getCategoryService();
        // The argument is ignored by validateName; only pendingName and the existing flag decide
        // the outcome.
        if (validateName(0)) {
            categoryToSave = new Category();
            if (!existing) {
                categoryToSave.setTitle(nameText.getText().trim());
                categoryToSave.setDescription(descriptionText.getText().trim());
                // New categories go after all current ones; see nextDisplayOrdinal.
                categoryToSave.setDisplayOrdinal(nextDisplayOrdinal());
                // The returned category carries the new id, which keys the media records saved
                // below.
                categoryToSave = categoryService.createCategory(categoryToSave, SyncOption.SYNC);
                // Image, audio and video are each saved only when a path was chosen and the file
                // still exists on disk; otherwise that media type is skipped without notice.
                if (imagePath != null && !imagePath.isEmpty()) {
                    mediaToSave = new File(imagePath);
                    if (mediaToSave.exists()) {
                        mediaService = ServiceFactory.getInstance().getMediaService();
                        media = new Media();
                        media.setMediaType(MediaType.IMAGE);
                        PSVHandler.saveMediaToService(this, mediaService,
                                categoryToSave.getId().longValue(),
                                MediaType2.getTypeId(MediaType2.CATEGORY), media, mediaToSave);
                    }
                }
                if (audioPath != null && !audioPath.isEmpty()) {
                    mediaToSave = new File(audioPath);
                    if (mediaToSave.exists()) {
                        mediaService = ServiceFactory.getInstance().getMediaService();
                        media = new Media();
                        media.setMediaType(MediaType.AUDIO);
                        PSVHandler.saveMediaToService(this, mediaService,
                                categoryToSave.getId().longValue(),
                                MediaType2.getTypeId(MediaType2.CATEGORY), media, mediaToSave);
                    }
                }
                if (videoPath != null && !videoPath.isEmpty()) {
                    mediaToSave = new File(videoPath);
                    if (mediaToSave.exists()) {
                        mediaService = ServiceFactory.getInstance().getMediaService();
                        media = new Media();
                        media.setMediaType(MediaType.VIDEO);
                        PSVHandler.saveMediaToService(this, mediaService,
                                categoryToSave.getId().longValue(),
                                MediaType2.getTypeId(MediaType2.CATEGORY), media, mediaToSave);
                    }
                }
            } else {
                // Edits are applied to the same object the editor input holds, so the input
                // already reflects them before storing.
                categoryToSave = currentCategory();
                categoryToSave.setTitle(nameText.getText().trim());
                categoryToSave.setDescription(descriptionText.getText().trim());
                // Keeps the category's place in the ordering unchanged on edit.
                categoryToSave.setDisplayOrdinal(categoryToSave.getDisplayOrdinal());
                categoryService.storeCategory(categoryToSave, SyncOption.SYNC);
            }
            // Recording the id lets the delete button find this category even when it was just
            // created.
            categoryId = categoryToSave.getId().longValue();
            dirty = false;
            firePropertyChange(IEditorPart.PROP_DIRTY);
            ((CategoryEditorInput) getEditorInput()).setCategory(categoryToSave);
            BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
            if (bookshelfView != null) {
                bookshelfView.selectDescriptor(categoryToSave, null, false);
                bookshelfView.getTreeViewer().refresh();
            }
            // existing still holds its state from before the save here, because refreshFromInput
            // runs only afterwards. A new category is therefore added under the "Categories" shelf
            // node, while an edited one has its existing entry updated.
            if (!existing) {
                CookbookActions.addToBookshelf(categoryToSave, "Categories");
            } else {
                categoryListener.updateDescriptorInShelf(categoryToSave);
            }
            refreshFromInput();
        } else {
            // Firing the dirty property keeps the workbench's save indicator on after a failed
            // validation.
            dirty = true;
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }

    /**
     * Saves the category and, if that worked, opens an empty category in the
     * active editor.
     */
    public final void applyToActiveEditor() {
        // saveCategory reports failure only through the dirty flag, so a dirty editor stops here
        // and keeps the user's input.
        saveCategory();
        if (isDirty()) {
            return;
        }
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorPart part = page.getActiveEditor();
        // Opens a fresh Category with a null id in the active cookbook editor's container and
        // navigates it there, so the user can enter the next category.
        if (part instanceof AbstractCookBookEditor) {
            Category category = new Category();
            CategoryEditorInput ei = new CategoryEditorInput(category);
            this.openInEditor(ei, ((AbstractCookBookEditor) part).getContainerComposite());
            ((AbstractCookBookEditor) part).navigateTo(ei);
        }
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * Returns 0.0 when there are no categories, otherwise the highest stored display order plus
     * one. For example, a maximum of 4.0 gives 5.0.
     */
    private static double nextDisplayOrdinal() {
        final CategoryService categoryService;
        double nextOrdinal = 0.0;
        categoryService = ServiceFactory.getInstance().getCategoryService();
        if (categoryService.findAllCategories().isEmpty()) {
            nextOrdinal = 0.0;
        } else if (categoryService.findAllCategories() == null) {
            nextOrdinal = 0.0;
        } else {
            nextOrdinal = categoryService.findMaxDisplayOrderForCategory() + 1.0;
        }
        return nextOrdinal;
    }

    /**
     * Casts the editor input, so any input that is not a CategoryEditorInput throws
     * ClassCastException here and in the many callers that repeat this cast.
     */
    private Category currentCategory() {
        return ((CategoryEditorInput) getEditorInput()).getCategory();
    }

    /**
     * Resets the form for one of three cases: no category at all, a new category without an id, or
     * a stored category. The media paths are cleared every time, so media chosen but not saved is
     * dropped on reload. Afterwards it names both this part and the active cookbook editor after
     * the title, or "[New category]" when the title is null.
     */
    private void refreshFromInput() {
        final Category category = currentCategory();
        final IWorkbenchPage page;
        imagePath = "";
        audioPath = "";
        videoPath = "";
        // With no category, the name field and recipe table are left as they were, and only the
        // description is cleared.
        if (category == null) {
            existing = false;
            descriptionText.setText("");
            setButtonsEnabled(false);
            dirty = false;
        } else if (category.getId() == null) {
            existing = false;
            nameText.setText("");
            descriptionText.setText("");
            originalName = "";
            setButtonsEnabled(false);
            dirty = false;
            refreshRecipes(category);
        } else {
            existing = true;
            nameText.setText(category.getTitle().trim());
            originalName = category.getTitle().trim();
            descriptionText.setText(category.getDescription().trim());
            setButtonsEnabled(true);
            refreshRecipes(category);
            dirty = false;
            // The preview is redrawn only when its tab is showing; otherwise it is rebuilt when
            // the user switches tabs.
            if (tabs.getSelectionIndex() == 0){
                refreshBrowserIfVisible();
            }
        }
        firePropertyChange(IEditorPart.PROP_DIRTY);
        // The window and page are looked up each time, since this editor can be shown inside
        // another editor's container.
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        final IEditorPart part = page.getActiveEditor();
        if (part instanceof AbstractCookBookEditor) {
            Category cat = ((CategoryEditorInput) getEditorInput()).getCategory();
            if (cat.getTitle() == null) {
                ((AbstractCookBookEditor) part).setPartName("[New category]");
                setPartName("[New category]");
            } else {
                ((AbstractCookBookEditor) part).setPartName(cat.getTitle());
                setPartName(cat.getTitle());
            }

        }
    }

    /**
     * Checks that the entered name is not empty, not the reserved name and not
     * used by another category.
     */
    private boolean validateName(final int CategoryId) {
        // Each failing branch shows a notice and returns false. The empty-name branch clears the
        // field, and the other branches write pendingName back into it. A new category is also
        // refused if its name equals "Categories" in any case, so "categories" fails. A new name
        // must not match any stored category. An existing category is checked against others only
        // when the name differs from originalName ignoring case, so changing "soups" to "Soups"
        // passes without a lookup.
        final CategoryService categoryService;
        Category otherCategory;
        categoryService = ServiceFactory.getInstance().getCategoryService();
        if (pendingName == null || pendingName.isEmpty()) {
            NotificationService.getInstance().showInfo(AppMessages.getString("wait"),
                    AppMessages.format("category.name.emtpty", "Categories")
                     , categoryImage);
            nameText.setText("");
            return false;
        } else if (!pendingName.isEmpty() && !existing) {
            if (pendingName.equalsIgnoreCase("Categories")) {
                NotificationService.getInstance().showInfo(
                        AppMessages.getString("wait"),
                        AppMessages.format("category.same.name",
                                "Categories",
                                 pendingName),
                        categoryImage);
                nameText.setText(pendingName);
                return false;
            }
            // A non-null result means another category already uses this name.
            otherCategory = categoryService.findCategoryByName(pendingName);
            if (otherCategory != null) {
                NotificationService.getInstance().showInfo(
                        AppMessages.getString("wait"),
                        AppMessages.format("category.duplicate.name",
                                "Categories",
                                 pendingName),
                        categoryImage);
                nameText.setText(pendingName);
                return false;
            }
        } else {
            if (!pendingName.equalsIgnoreCase(originalName)) {
                otherCategory = categoryService.findCategoryByName(pendingName);
                if (otherCategory != null) {
                    NotificationService.getInstance().showInfo(
                            AppMessages.getString("wait"),
                            AppMessages.format("category.duplicate.name",
                                    "Categories", pendingName),
                            categoryImage);
                    nameText.setText(pendingName);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Focuses the name field, makes sure a recipe row is selected, and then syncs the bookshelf. A
     * stored category is selected there and the recipe view's context menu is refreshed; a new
     * category selects the "Categories" node instead.
     */
    public void setFocus() {
        Category ccategory;
        this.nameText.setFocus();
        final StructuredSelection selection = (StructuredSelection) this.recipeViewer.getSelection();
        if (selection.isEmpty()) {
            EditorManager.getInstance().selectFirstItem(this.recipeViewer);
        }
        ccategory = ((CategoryEditorInput) this.getEditorInput()).getCategory();
        BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
        if (bookshelfView != null) {
            if (ccategory.getId() != null) {
                bookshelfView.selectDescriptor(ccategory, null, false);
                RecipeView recipeView = PerspectiveManager.getRecipeView();
                if (recipeView != null) {
                    recipeView.refreshContextMenu();
                }
            } else {
                bookshelfView.selectDescriptor("Categories", null, false);
                PerspectiveManager.getRecipeView();
            }
        }
    }

    /**
     * Loads the input into this editor, building the controls on first use, and returns the editor
     * that now shows the input. If there are unsaved changes, the user's answer decides what
     * happens. Answer 0 saves, and the method stays on the current content if the save failed.
     * Answer 2 keeps the current content. Answer 3 opens the input in a separate CategoryEditor
     * part and returns that part. Any other answer drops the changes and loads the input here.
     */
    public final CategoryEditor openInEditor(final CategoryEditorInput input,
                                final Composite composite) {
        CategoryEditor ce;
        int selection;
        if (form == null) {
            createPartControl(composite);
        }
        if (isDirty()) {
            NotificationService notificationService = NotificationService.getInstance();
            selection = notificationService.askEditorSave(
                    EditorManager.saveCategoryTitle, getTitle(), categoryImage);
            if (selection == 0) {
                saveCategory();
                if (isDirty()) {
                    return this;
                }
            } else if (selection == 2) {
                return this;
            } else if (selection == 3) {
                IWorkbenchPage page;
                page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // The input is marked stale before the new part opens, and that part then loads it
                // and pushes it into its own history.
                input.markStale(true);
                try {
                    ce = (CategoryEditor) page.openEditor(input,
                            "com.taldelin.dralevia.ui.CategoryEditor");
                    ce.openInEditor(input, composite);
                    ce.pushHistory(input);
                    page.activate(ce);
                    return ce;
                } catch (PartInitException e) {
                    e.printStackTrace();
                    Status status = new Status(
                            IStatus.ERROR,
                            "com.taldelin.dralevia.ui",
                            e.getMessage(), e);
                    log.log(status);
                    return this;
                }

            }
        }
        if (form == null) {
            createPartControl(composite);
        }
        // The input must be set before refreshFromInput reads it, and the form must be loaded
        // before pushHistory updates the toolbar.
        setInput(input);
        refreshFromInput();
        pushHistory(input);
        return this;
    }

    /**
     * The edit and delete recipe buttons are enabled only for stored categories; a new category
     * has no recipes to act on.
     */
    private void setButtonsEnabled(final boolean enabled) {
        editRecipeButton.setEnabled(enabled);
        deleteRecipeButton.setEnabled(enabled);
    }

    /**
     * Returns NO when the editor is clean, when the user discards changes, or after a successful
     * save, since the save has then already happened. It returns CANCEL when the user cancels or
     * when the save fails validation, which keeps the editor open. The page activates this editor
     * first, so the prompt appears over the editor it concerns.
     */
    public int promptToSaveOnClose() {
        int selection = 1;
        IWorkbenchPage page = null;
        if (dirty) {
            page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage();
            page.activate(this);
            selection = NotificationService.getInstance().askSaveChanges(
                    EditorManager.saveMenuTitle, getTitle(), categoryImage);
            if (selection == 0) {
                saveCategory();
                if (dirty) {
                    return ISaveablePart2.CANCEL;
                }
            } else if (selection == 2) {
                return ISaveablePart2.CANCEL;
            }
        }
        return ISaveablePart2.NO;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference
     * )
     */
    public void partActivated(final IWorkbenchPartReference partRef) {
        // Back is enabled when historyIndex is above 0. Forward is enabled when the index is
        // neither -1 nor the last position. For example, with three entries at index 1 both are
        // enabled, and at index 2 only back is.
        if (partRef.getId().equals("com.taldelin.dralevia.ui.CategoryEditor")) {
            if (historyIndex <= 0) {
                ToolbarController.getInstance().setBackEnabled(false);
            } else {
                ToolbarController.getInstance().setBackEnabled(true);
            }
            if (historyIndex == -1 || historyIndex == historySize() - 1) {
                ToolbarController.getInstance().setForwardEnabled(false);
            } else {
                ToolbarController.getInstance().setForwardEnabled(true);
            }
        }
    }

    /**
     * Applies the same back and forward rules as partActivated, so the toolbar is also right when
     * the tab is brought forward without activation.
     */
    public void partBroughtToTop(final IWorkbenchPartReference partRef) {
        if (partRef.getId().equals("com.taldelin.dralevia.ui.CategoryEditor")) {
            if (historyIndex <= 0) {
                ToolbarController.getInstance().setBackEnabled(false);
            } else {
                ToolbarController.getInstance().setBackEnabled(true);
            }
            if (historyIndex == -1 || historyIndex == historySize() - 1) {
                ToolbarController.getInstance().setForwardEnabled(false);
            } else {
                ToolbarController.getInstance().setForwardEnabled(true);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference
     * )
     */
    public void partClosed(final IWorkbenchPartReference arg0) {
        // Stores the selected tab index under the "Editor.TabIndex" preference when this editor or
        // the abstract editor closes, but only for stored categories.
        IPreferenceStore prefs = null;
        if (arg0.getId().equals("com.taldelin.dralevia.ui.CategoryEditor")
                || arg0.getId().equals("com.taldelin.dralevia.ui.AbstractEditor")) {
            if (existing) {
                prefs = PlatformUI.getPreferenceStore();
                prefs.putValue("Editor.TabIndex",
                        String.valueOf(tabs.getSelectionIndex()));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference
     * )
     */
    public void partDeactivated(final IWorkbenchPartReference partRef) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference
     * )
     */
    public void partHidden(final IWorkbenchPartReference partRef) {
        // Only this editor's own hide event re-enables the capture tools.
        if (!partRef.getId().equals("com.taldelin.dralevia.ui.CategoryEditor")) {
            return;
        }
        ToolbarController.getInstance().disableCaptureTools(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference
     * )
     */
    public void partInputChanged(final IWorkbenchPartReference partRef) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference
     * )
     */
    public void partOpened(final IWorkbenchPartReference partRef) {
        // Opening this editor switches the workbench to the recipe browser perspective.
        if (partRef.getId().equals("com.taldelin.dralevia.ui.CategoryEditor")) {
            PerspectiveManager.switchPerspective(
                    "com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference
     * )
     */
    public void partVisible(final IWorkbenchPartReference partRef) {
    }

    private void pushHistory(final IEditorInput input) {
        // Inputs are compared with the current entry, which is the last one unless the user
        // navigated back. Two new categories (null ids) count as the same, and so do two
        // categories with equal ids; in either case nothing is added. Otherwise, entries after the
        // current index are dropped and the input is appended. For example, [A, B, C] at index 1
        // plus D gives [A, B, D] at index 2.
        IEditorInput last;
        // don't add the input again if it shows the same category as the
        // current history entry
        if (historyIndex != -1) {
            last = history.get(history.size() - 1);
            if (historyIndex != history.size() - 1) {
                last = history.get(historyIndex);
            }
            if (last instanceof CategoryEditorInput) {
                Category lastCategory = ((CategoryEditorInput) last).getCategory();
                if (((CategoryEditorInput) input).getCategory().getId() == null) {
                    if (lastCategory.getId() == null) {
                        return;
                    }
                } else {
                    if (lastCategory.getId() != null
                            && lastCategory.getId().longValue() == ((CategoryEditorInput) input)
                            .getCategory().getId().longValue()) {
                        return;
                    }
                }
            }
            // Dropping the forward entries means that after any push the index is the last
            // position, so forward is always disabled below.
            history = history.subList(0, historyIndex + 1);
        }
        history.add(input);
        historyIndex = history.size() - 1;
        if (historyIndex <= 0) {
            ToolbarController.getInstance().setBackEnabled(false);
        } else {
            ToolbarController.getInstance().setBackEnabled(true);
        }
        if (historyIndex == -1 || historyIndex == historySize() - 1) {
            ToolbarController.getInstance().setForwardEnabled(false);
        } else {
            ToolbarController.getInstance().setForwardEnabled(true);
        }
    }

    private int historySize() {
        return history.size();
    }

    /**
     * Help requests receive a provider bound to this editor's context id; all other adapters go to
     * the superclass.
     */
    public Object getAdapter(final Class adapter) {
        if (adapter.equals(IContextProvider.class)) {
            return new MyContextProvider(this);
        }
        return super.getAdapter(adapter);
    }

    /**
     * Builds a detached Category from the untrimmed field text and the input's id. The preview
     * uses it so that unsaved edits show up without touching the stored category.
     */
    public final Category buildCategoryFromForm() {
        Category category;
        category = new Category();
        category.setTitle(nameText.getText());
        category.setDescription(descriptionText.getText());
        category.setId(currentCategory().getId());
        return category;
    }

    /**
     * Stores the chosen file for one media type and redraws the preview. Types other than image,
     * video and audio are ignored, but the preview is still redrawn.
     */
    public final void setMediaPath(String normalizedPath, MediaType type) {
        switch (type) {
            case IMAGE:
                imagePath = normalizedPath;
                break;
            case VIDEO:
                videoPath = normalizedPath;
                break;
            case AUDIO:
                audioPath = normalizedPath;
                break;
            default:
                break;
        }
        refreshBrowser();
    }

    /**
     * Returns true only if a path had been set for that type, so callers can tell whether anything
     * was removed.
     */
    public final boolean clearMediaPath(MediaType type) {
        boolean removed = false;
        switch (type) {
            case IMAGE:
                if (!imagePath.isEmpty()) {
                    imagePath = "";
                    removed = true;
                }
                break;
            case VIDEO:
                if (!videoPath.isEmpty()) {
                    videoPath = "";
                    removed = true;
                }
                break;
            case AUDIO:
                if (!audioPath.isEmpty()) {
                    audioPath = "";
                    removed = true;
                }
                break;
            default:
                break;
        }
        refreshBrowser();
        return removed;
    }

    public final void selectTab(int tabIndex) {
        this.tabs.setSelection(tabIndex);
    }

    /**
     * Shows the category as entered in the form, with the chosen image and
     * video, in the browser tab.
     */
    public final void refreshBrowser() {
        // Passes the form's category to the preview by putting it into EditorManager under a key
        // and adding that key as cid. The key is the category id for stored categories and the
        // current time in milliseconds for new ones. The chosen image's bytes are stored under a
        // time-based key passed as image, and the video path is URL-encoded into vid.
        String url;
        url = "http://localhost:5918/category-editor";
        StringBuilder buildUrl = new StringBuilder(url);
        Long cid = 0l;
        Category category = buildCategoryFromForm();
        if (category.getId() != null) {
            cid = category.getId();
        } else {
            // A time-based key gives each preview of a new category its own slot, since there is
            // no id yet.
            cid = System.currentTimeMillis();
        }
        EditorManager.getInstance().putCategory(cid, category);
        buildUrl.append("?cid=").append(cid);
        if (imagePath != null && !imagePath.isEmpty()) {
            // The key is the current milliseconds followed by "category", so each refresh stores
            // the bytes under a new key.
            String imageKey = String.valueOf(System.currentTimeMillis())
                    + "category";
            byte[] fileContent = AppFileUtils.readFileBytes(new File(imagePath));
            EditorManager.getInstance().putFileBytes(imageKey, fileContent);
            buildUrl.append("&image=").append(imageKey);
        }

        if (videoPath != null && !videoPath.isEmpty()) {
            try {
                // Every Java platform must support UTF-8, so this catch is not expected to run.
                buildUrl.append("&vid=")
                        .append(URLEncoder.encode(videoPath, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        url = buildUrl.toString();
        // Stops any load still in progress before pointing the browser at the new address.
        browser.stop();
        browser.setUrl(url);
    }

    /**
     * Tab 1 is the edit form. forceFocus puts the cursor in the name field even when the field
     * would not normally accept focus.
     */
    public final void showEditTab() {
        this.tabs.setSelection(1);
        this.nameText.forceFocus();
    }

    /**
     * Skips the refresh once the browser widget has been disposed, for example during shutdown.
     */
    private void refreshBrowserIfVisible() {
        if (browser == null || browser.isDisposed()) {
            return;
        }
        refreshBrowser();
    }

    /**
     * Every input change also resets the title image and notifies listeners that the title
     * changed.
     */
    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
        setTitleImage(PluginActivator.getDefault().getImage("category"));
        firePropertyChange(PROP_TITLE);
    }

    /**
     * Re-queries the recipes and, when the preview tab is showing, redraws the preview so both
     * views agree.
     */
    public final void reloadRecipes() {
        this.recipeViewer.refresh();
        if (tabs.getSelectionIndex() == 0) {
            refreshBrowserIfVisible();
        }
    }

    /**
     * Ignores models that are not categories and categories with a different id. For this editor's
     * category, it re-reads the record from the service and copies uuid, ordinal, description and
     * title into the input's category object, so the object identity in the input is kept. The
     * reload that follows clears dirty, so the form shows the stored values.
     */
    @Override
    public void changed(final Model model) {
        Category updatedCategory, stateCategory;
        CategoryService categoryService;
        if (!(model instanceof Category)) {
            return;
        }
        updatedCategory = (Category) model;
        stateCategory = ((CategoryEditorInput) getEditorInput()).getCategory();
        if (updatedCategory.getId().longValue() != stateCategory.getId()
                .longValue()) {
            return;
        }
        categoryService = ServiceFactory.getInstance().getCategoryService();
        updatedCategory = categoryService.findCategory(updatedCategory
                .getId());
        stateCategory.setUuid(updatedCategory.getUuid());
        stateCategory.setDisplayOrdinal(updatedCategory.getDisplayOrdinal());
        stateCategory.setDescription(updatedCategory.getDescription());
        stateCategory.setTitle(updatedCategory.getTitle());
        refreshFromInput();
    }

    /**
     * When a recipe is added, finds every category that holds it. If one is this editor's
     * category, the recipe is appended to the category's content unless a descriptor with the same
     * id is already there, and the table is refreshed. Other categories are skipped.
     */
    @Override
    public void added(final Model model) {
        Recipe addedRecipe;
        CategoryService categoryService;
        Category stateCategory;
        List<Content> content;
        if (model instanceof Menu) {
            return;
        }
        if (!(model instanceof Recipe)) {
            return;
        }
        addedRecipe = (Recipe)model;
        categoryService = ServiceFactory.getInstance().getCategoryService();
        Set<Category> categories = categoryService.findCategoriesForRecipe(addedRecipe.getId());
        stateCategory = ((CategoryEditorInput) getEditorInput()).getCategory();
        for (Category category : categories) {
            if (category.getId().longValue() == stateCategory.getId()
                    .longValue() ) {
                content = stateCategory.getContent();
                if (content == null) {
                    content = new ArrayList<Content>();
                }
                if (!content.isEmpty()) {
                    boolean found = false;
                    for (Content c : content) {
                        if (c instanceof RecipeDescriptor) {
                            RecipeDescriptor rd = (RecipeDescriptor) c;
                            if (addedRecipe.getId().longValue() == rd
                                    .getId().longValue()) {
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        content.add(addedRecipe);
                    }
                } else {
                    content.add(addedRecipe);
                }
                recipeViewer.refresh();
            }
        }
    }

    /**
     * If this editor's category was deleted, every editor showing it is closed; other deletions
     * are ignored.
     */
    public void deleted(final Model model) {
        Category deletedCategory, stateCategory;
        if (!(model instanceof Category)) {
            return;
        }
        deletedCategory = (Category) model;
        stateCategory = ((CategoryEditorInput) getEditorInput()).getCategory();
        if (deletedCategory.getId().longValue() != stateCategory.getId()
                .longValue()) {
            return;
        }
        CookbookActions.closeEditorsForType(stateCategory);
    }

    /**
     * Undoes both registrations from init and createPartControl before the part is disposed, so no
     * callbacks reach a disposed editor.
     */
    @Override
    public void dispose() {
        SyncService syncService = ServiceFactory.getInstance().getSyncService();
        syncService.removeDownSyncProgressListener(this);
        getSite().getPage().removePartListener(this);
        super.dispose();
    }

    /**
     * Switches the form between large and small fonts after the preference.
     */
    public final void applyFonts() {
        // Returns early when the preference matches the mode already applied. Otherwise sections,
        // buttons and labels take their fonts from the registry. In large mode, the table and text
        // fields get larger fonts derived from their current ones; in small mode they are set to
        // null, which restores the default font. The final layout recalculates sizes for the new
        // fonts.
        IPreferenceStore prefs = PlatformUI.getPreferenceStore();
        boolean prefsLargeFonts = prefs.getBoolean("LargeFonts");
        if (largeFonts != null && prefsLargeFonts == largeFonts) {
            return;
        }
        largeFonts = prefsLargeFonts;
        detailsSection.setFont(fonts.get(largeFonts ? "big_section" : "small_section"));
        recipesSection.setFont(fonts.get(largeFonts ? "big_section" : "small_section"));
        saveButton.setFont(fonts.get(largeFonts ? "big_button" : "small_button"));
        saveNewButton.setFont(fonts.get(largeFonts ? "big_button" : "small_button"));
        closeButton.setFont(fonts.get(largeFonts ? "big_button" : "small_button"));
        nameLabel.setFont(fonts.get(largeFonts ? "big_label" : "small_label"));
        descriptionLabel.setFont(fonts.get(largeFonts ? "big_label" : "small_label"));
        recipesLabel.setFont(fonts.get(largeFonts ? "big_label" : "small_label"));
        if (largeFonts) {
            recipeViewer.getTable().setFont(createLargeFont(recipeViewer.getTable()));
            nameText.setFont(createLargeFont(nameText));
            descriptionText.setFont(createLargeFont(descriptionText));
        } else {
            recipeViewer.getTable().setFont(null);
            nameText.setFont(null);
            descriptionText.setFont(null);
        }
        detailsComposite.layout(true, true);
    }

    /**
     * Enlarges the control's current font by 6 points on macOS and 2 elsewhere. For example, a 12
     * point font becomes 18 on a Mac and 14 on other platforms.
     */
    private static Font createLargeFont(Control control) {
        FontDescriptor fontDescriptor = FontDescriptor.createFrom(control.getFont());
        FontDescriptor largeFontDescriptor = fontDescriptor.increaseHeight(
                PlatformSupport.isMac() ? 6 : 2);
        return largeFontDescriptor.createFont(control.getDisplay());
    }

    /**
     * Opens the first selected recipe in the context of this category; it does nothing when the
     * table has no selection.
     */
    void editSelectedRecipe() {
        ISelection selection = recipeViewer.getSelection();
        if (!selection.isEmpty()) {
            Category category = ((CategoryEditorInput) getEditorInput()).getCategory();
            CookbookActions.openDescriptor(
                    (RecipeDescriptor) ((IStructuredSelection) selection).getFirstElement(),
                    recipeViewer, category);
        }
    }

    /**
     * Selects the category in the bookshelf and refreshes its tree, if the bookshelf view is open.
     */
    void refreshBookshelf(Category category) {
        BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
        if (bookshelfView != null) {
            bookshelfView.selectDescriptor(category, null, false);
            bookshelfView.getTreeViewer().refresh();
        }
    }

    /**
     * Closes the page's active editor with save set to false, so the workbench shows no further
     * save prompt.
     */
    void closeActiveEditor() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        page.closeEditor(page.getActiveEditor(), false);
    }

    /**
     * Returns an empty list instead of the selection's list when nothing is selected.
     */
    List getSelectedItems(TableViewer viewer) {
        StructuredSelection selection = (StructuredSelection) viewer.getSelection();
        if (selection.isEmpty()) {
            return new ArrayList();
        }
        return selection.toList();
    }


    /**
     * Handles the Close button. A clean editor closes at once. A dirty one asks to save: answer 0
     * saves and closes only if the save passed, answer 1 discards the changes and closes, and
     * answer 2 or any unknown answer keeps the editor open.
     */
    public static class CancelButtonSelectionListenerAdp extends SelectionAdapter {
    	private CategoryEditor editor;

    	public CancelButtonSelectionListenerAdp(CategoryEditor editor) {
    		this.editor = editor;
    	}

    	public void widgetSelected(SelectionEvent e) {
    		if (editor.dirty) {
    			// Fires PROP_DIRTY before prompting.
    			editor.firePropertyChange(IEditorPart.PROP_DIRTY);
    			int result = NotificationService.getInstance().askSaveChanges(
    					EditorManager.saveCategoryTitle, 
    					editor.getEditorInput().getName(),
    					editor.categoryImage );

    			switch (result) {
    			case 0: // save
    				editor.saveCategory();

    				if (editor.dirty == true) {
    					// still dirty, keep the editor open
    					return;
    				}
    				editor.closeActiveEditor();
    				return;
    			case 2: // cancel
    				return;
    			case 1: // ignore changes
    				// fallthrough - close the editor
    				break;
    			default:
    				return;
    			}
    		}

    		editor.closeActiveEditor();
    	}
    }

    /**
     * Removes the selected recipes from this category after confirmation. The dialog text depends
     * on how many recipes are selected and whether the category has a title. Afterwards the table
     * is reloaded and the row at the first removed index is selected.
     */
    public static class DeleteButtonSelectionListenerAdp extends SelectionAdapter {
    	private CategoryEditor editor;

    	public DeleteButtonSelectionListenerAdp(CategoryEditor editor) {
    		this.editor = editor;
    	}

    	public void widgetSelected(SelectionEvent e) {
    		// An empty table and an empty selection each get their own notice, and nothing is
    		// removed.
    		if (editor.recipeViewer.getTable().getItemCount() == 0) {
    			NotificationService.getInstance().showInfo(
    					AppMessages.getMessage("wait"),
    					AppMessages.getMessage("no.recipes.to.delete"),
    					editor.categoryImage);
    			return;
    		}
    		ISelection invokingSel = editor.recipeViewer.getSelection();
    		Object recipe = ((IStructuredSelection) invokingSel).getFirstElement();
    		CategoryService catService = ServiceFactory.getInstance()
    				.getCategoryService();

    		RecipeDescriptor desc = (RecipeDescriptor) recipe;
    		TableItem itemsToDelete[] = editor.recipeViewer.getTable().getSelection();
    		if (itemsToDelete.length == 0) {
    			NotificationService.getInstance().showInfo(
    					AppMessages.getMessage("wait"),
    					AppMessages.getMessage("select.recipe.to.delete"),
    					editor.categoryImage);
    			return;
    		}

    		Category category = ((CategoryEditorInput) editor
    				.getEditorInput()).getCategory();
    		boolean confirmed = false;

    		if (itemsToDelete.length > 1) {
    			if (category.getTitle() != null && !category.getTitle().isEmpty()) {
    				// Ampersands are doubled so the dialog shows them literally instead of
    				// treating them as mnemonic markers.
    				confirmed = MessageDialog
    						.openQuestion(
    								null,
    								AppMessages
    										.getMessage("delete.theme.title"),
    								AppMessages
    										.getMessage(
    												"multiple.recipe.delete.warn.name",
    												itemsToDelete.length, category.getTitle().replace("&",
    														"&&")));
    			} else {
    				confirmed = MessageDialog.openQuestion(null,
    						AppMessages.getMessage("delete.theme.title"),
    						AppMessages.getMessage(
    								"multiple.recipe.remove.warn",
    								itemsToDelete.length));
    			}
    		} else {
    			if (category.getTitle() != null) {
    				confirmed = MessageDialog
    						.openQuestion(
    								null,
    								AppMessages
    										.getMessage("delete.theme.title"),
    								AppMessages
    										.getMessage(
    												"single.recipe.delete.warn.name",
    												desc.getTitle().replace("&",
    														"&&"), category
    														.getTitle().replace("&",
    																"&&")));
    			} else {
    				confirmed = MessageDialog
    						.openQuestion(
    								null,
    								AppMessages
    										.getMessage(
    												"delete.with.name.title",
    												desc.getTitle()),
    								AppMessages
    										.getMessage(
    												"single.recipe.delete.warn",
    												desc.getTitle().replace("&",
    														"&&")));
    			}
    		}

    		// Declining the dialog leaves the category unchanged.
    		if (!confirmed) {
    			return;
    		}

    		// The first selected row's index is saved before removal, so the selection can move to
    		// the row that takes its place.
    		int index = editor.recipeViewer.getTable().getSelectionIndices()[0];

    		for (TableItem i : itemsToDelete) {
    			RecipeDescriptor rd = (RecipeDescriptor) i.getData();
    			// The category is fetched again by categoryId for each removal, so each service
    			// call sees the stored state.
    			Category cat = catService.findCategory(editor.categoryId);
			
    			catService.removeRecipeFromCategory(rd, cat, SyncOption.SYNC);

    			TreeViewer viewer = null;
    			RecipeView cookTreeControl = PerspectiveManager.getRecipeView();
    			if (null != cookTreeControl) {
    				viewer = cookTreeControl.getTreeViewer();
    			}
    			ContentActions.removeRecipeFromCategory(category, desc,
    					viewer);

    			// Other open editors are refreshed after each removal, so they no longer list the
    			// recipe.
    			CookbookActions.refreshOpenEditors();
    		}
    		// Resetting the input re-queries the service, so the removed rows disappear from the
    		// table.
    		editor.recipeViewer.setInput(category);
    		editor.refreshRecipes(category);

    		EditorManager.getInstance().selectItemAt(index,
    				editor.recipeViewer);
    	}
    }

    public static class EditButtonSelectionListenerAdp extends SelectionAdapter {
    	private CategoryEditor editor;

    	public EditButtonSelectionListenerAdp(CategoryEditor editor) {
    		this.editor = editor;
    	}

    	public void widgetSelected(SelectionEvent e) {
    		editor.showEditTab();
    	}
    }

    public static class MyContextProvider implements IContextProvider {
    	private CategoryEditor editor;

    	public MyContextProvider(CategoryEditor editor) {
    		this.editor = editor;
    	}

    	/**
    	 * NONE tells the help system that the context does not change with the selection, so the
    	 * fixed id below always applies.
    	 */
    	public int getContextChangeMask() {
    		return NONE;
    	}

    	public IContext getContext(Object target) {
    		return HelpSystem.getContext(
    				"com.taldelin.dralevia.ui.categoryeditor");
    	}

    	public String getSearchExpression(Object target) {
    		return null;
    	}
    }

    public static class RecipeTableContentProvider implements IStructuredContentProvider {
    	private CategoryEditor editor;

    	public RecipeTableContentProvider(CategoryEditor editor) {
    		this.editor = editor;
    	}

    	@Override
    	public void dispose() {

    	}

    	/**
    	 * Returns descriptors of the category's recipes from RecipeService. A category without an
    	 * id, or any input that fails the Folder check, yields an empty array. As a side effect it
    	 * records the category id in the editor's categoryId, which the delete button uses.
    	 */
    	@Override
    	public Object[] getElements(Object inputElement) {
    		RecipeService recipeService = ServiceFactory.getInstance()
    				.getRecipeService();

    		if (inputElement instanceof Folder) {
    			Category category = (Category) inputElement;
    			if (category.getId() == null) {
    				return new RecipeDescriptor[0];
    			}
    			editor.categoryId = category.getId();
    			List<RecipeDescriptor> linkedRecipes = recipeService
    					.getRecipesFromCategoryId(category.getId());
    			return linkedRecipes.toArray();
    		}

    		return new Object[0];
    	}

    	@Override
    	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    	}
    }

    public static class SaveButtonSelectionListenerAdp extends SelectionAdapter {
    	private CategoryEditor editor;

    	public SaveButtonSelectionListenerAdp(CategoryEditor editor) {
    		this.editor = editor;
    	}

    	public void widgetSelected(SelectionEvent e) {
    		// Shows the wait cursor during the save; finally restores the default cursor even if
    		// saving throws.
    		final Shell shell = editor.getSite().getShell();
    		try {
    			shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
    			editor.saveCategory();
    		} finally {
    			shell.setCursor(null);
    		}
    	}
    }

    public static class SaveNewButtonSelectionListenerAdp extends SelectionAdapter {
    	private CategoryEditor editor;

    	public SaveNewButtonSelectionListenerAdp(CategoryEditor editor) {
    		this.editor = editor;
    	}

    	public void widgetSelected(SelectionEvent e) {
    		// Same wait-cursor handling as Save, around save-and-open-new.
    		final Shell shell = editor.getSite().getShell();
    		try {
    			shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
    			editor.applyToActiveEditor();
    		} finally {
    			shell.setCursor(null);
    		}
    	}
    }

    /** Opens the property change notification to the listeners of this package. */
    @Override
    protected void firePropertyChange(int propertyId) {
        super.firePropertyChange(propertyId);
    }

    /**
     * Shows the given category in the given container.
     *
     * @param input the category input
     * @param composite the container of the multi page editor
     */
    public final void setEditorInput(CategoryEditorInput input, Composite composite) {
        // Works like openInEditor but discards its result, so when the user chooses to open a
        // separate part, the caller does not learn which editor now shows the input.
        openInEditor(input, composite);
    }

    /** Loads the preview of the category into the browser tab. */
    public final void loadBrowser() {
        refreshBrowser();
    }

    /** Shows the edit tab with the focus in the name field. */
    public final void setEditTabFocus() {
        showEditTab();
    }

    /**
     * Selects the tab with the given index.
     *
     * @param index the tab index
     */
    public final void setFolderSelectionIndex(int index) {
        selectTab(index);
    }

    /** Shows the preview (view) tab. */
    public final void setViewTabFocus() {
        selectTab(0);
    }
}
