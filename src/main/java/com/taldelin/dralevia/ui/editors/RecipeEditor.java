/*
 * Edits one recipe inside an Eclipse editor part. createPartControl builds a toolbar row and a
 * three-tab folder (browser preview, edit form, category check boxes), init or initFromInput take
 * the recipe and its chapter from the input, and populate copies the recipe into the widgets while
 * the loading flag keeps those writes from marking the editor dirty. Field listeners and the
 * ingredient table's editing support change the in-memory recipe or call setModified. storeRecipe
 * checks title and chapter, writes the form back through collectRecipe and resolveIngredients,
 * creates or updates the recipe with its categories and pending media through the services, then
 * repopulates. The preview is loaded by refreshPreview from a copy made by buildRecipe and
 * registered with EditorManager under a time key. The editor also listens to down-sync and
 * workbench part events, keeps its own back/forward input history, and releases its listeners,
 * photo and font in dispose.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Model;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.DownSyncProgressListener;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.DescriptorTransfer;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.IngredientContentProvider;
import com.dralevia.ui.InputValidator;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.PageType;
import com.dralevia.ui.PublishButtonListener;
import com.dralevia.ui.RecipeTabFolder;
import com.dralevia.ui.ShareStateHelper;
import com.dralevia.ui.ShareToggleListener;
import com.dralevia.ui.SpellCheckTextEditor;
import com.dralevia.ui.UpgradeDialog;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.IngredientsLabelProvider;
import com.taldelin.dralevia.ui.MakeServingsDialog;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.commands.PSVHandler;
import com.taldelin.dralevia.ui.commands.ScannedRecipeHandler;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.ingredients.CellMouseDownListener;
import com.taldelin.dralevia.ui.ingredients.CopyRecipeAction;
import com.taldelin.dralevia.ui.ingredients.DeleteIngredientListener;
import com.taldelin.dralevia.ui.ingredients.DeleteRecipeAction;
import com.taldelin.dralevia.ui.ingredients.IngredientComparator;
import com.taldelin.dralevia.ui.ingredients.IngredientNavigationListener;
import com.taldelin.dralevia.ui.ingredients.IngredientTableTraverseListener;
import com.taldelin.dralevia.ui.ingredients.MoveDownListener;
import com.taldelin.dralevia.ui.ingredients.MoveUpListener;
import com.taldelin.dralevia.ui.ingredients.NavigationSelectionListener;
import com.taldelin.dralevia.ui.ingredients.OpenViewAction;
import com.taldelin.dralevia.ui.ingredients.OpenViewListener;
import com.taldelin.dralevia.ui.ingredients.RecipeDropAdapter;
import com.taldelin.dralevia.ui.ingredients.RecipeEditorHelpContextProvider;
import com.taldelin.dralevia.ui.ingredients.RecipeIdAction;
import com.taldelin.dralevia.ui.ingredients.TableEditorActivationListener;
import com.taldelin.dralevia.ui.ingredients.UnitSystemListener;
import com.taldelin.dralevia.ui.ingredients.UnitTypeConverterListener;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.part.EditorPart;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Recipe editor. Shows one recipe in two tabs, a browser preview (tab 0) and the edit form (tab
 * 1: cookbook and chapter, title, description, servings, yield, times, ingredients, directions,
 * photo), plus a third tab with the recipe's categories. It works as a page of the cookbook editor
 * (AbstractCookBookEditor) and as a workbench editor of its own (id
 * com.taldelin.dralevia.ui.editors.recipeEditor). Its input is a RecipeEditorInput.
 */
public class RecipeEditor extends EditorPart implements DownSyncProgressListener, IPartListener2, ISaveablePart2,
		ModifyListener {

	/** The editor id in plugin.xml. */
	public static final String ID = "com.taldelin.dralevia.ui.editors.recipeEditor";

	/** Title shown in gray for the example recipe; typing over it makes it a real title. */
	static final String EXAMPLE_TITLE = "Creamy Chicken Stew";

	/** Title of a recipe that has no title yet. */
	static final String NEW_RECIPE_TITLE = "[New Recipe]";

	/** Media entity type of recipes (MediaType2.RECIPE). */
	private static final long RECIPE_MEDIA_TYPE = 4L;

	/** How many example recipes have been offered; RecipeHelper stops offering after three. */
	public static int instanceCount = 0;

	/** Set once a captured recipe has been shared, so later captures are not marked ready. */
	public static boolean sharedFlag = false;

	/**
	 * Creates every widget of the form with the themed look; createPartControl sets it first, so
	 * each create method below depends on it.
	 */
	private ThemedFormToolkit		toolkit;
	/**
	 * Scrolled form whose body holds the toolbar row and the tab folder; applyFontSize reflows it,
	 * and updateDisplay treats a null or disposed form as a closed editor.
	 */
	private ScrolledForm			form;
	private Composite				body;
	/**
	 * Folder with the preview (index 0), edit (1) and category (2) tabs; refreshPreview reads its
	 * selection to skip unforced loads, and canInsertPhoto requires index 1.
	 */
	RecipeTabFolder					tabFolder;
	private CTabItem				viewTab;
	private CTabItem				editTab;
	/**
	 * Kept across rebuilds of the category content: createCategoryTab makes a new tab item only
	 * when this is null or disposed, and dispose sets it back to null.
	 */
	private CTabItem				categoryTab;
	/**
	 * Preview browser; the page's selected text comes back through its status text, and the
	 * context menu is attached to it.
	 */
	private Browser					browser;
	private Menu					contextMenu;

	// edit tab
	TitleField						titleField;
	SpellCheckTextEditor			descriptionField;
	SpellCheckTextEditor			instructionsField;
	/** The text editor that had focus last; symbols and photos are inserted there. */
	SpellCheckTextEditor			detailView;
	Text							bookText;
	Text							chapterNameText;
	Text							yieldText;
	Text							prepTimeText;
	Text							cookTimeText;
	/**
	 * Proposal adapter on the chapter field, not the book field; filterChapters fills it, and
	 * PlaceCommitListener checks whether its popup is open before committing on focus loss.
	 */
	PlaceProposalAdapter			bookSuggestions;
	/**
	 * Proposal adapter on the book field, filled by filterCookBooks.
	 */
	PlaceProposalAdapter			bookContentAssist;
	/**
	 * Table of the recipe's ingredients with the recipe itself as input; columns 0 to 5 are
	 * quantity, unit, pre-qualifier, food, post-qualifier and brand, matching the column numbers
	 * of IngredientEditingSupport.
	 */
	TableViewer						ingredientsViewer;
	Button							servingsButton;
	Button							addButton;
	Button							deleteIngredientButton;
	private Button					upButton;
	private Button					downButton;
	Button							saveButton;
	private Button					saveNewButton;
	Button							cancelButton;
	private Label					imageLabel;
	/**
	 * The picture shown in imageLabel, owned by this editor: setImage and clearImage dispose the
	 * previous one before it is replaced or dropped.
	 */
	private Image					recipeImage;

	// toolbar
	private Button					shareButton;
	Button							publishButton;
	/**
	 * Five star buttons; updateRanking shows button i as selected when i is below rank.
	 */
	private Button[]				favoriteButtons = new Button[5];
	private Button					previousButton;
	private Button					nextButton;

	// category tab
	Composite						bottomComposite;
	Text							newCategoryText;
	/**
	 * Categories checked on the category tab; populate refills it, createCategoryTab checks each
	 * box whose category id is in it, and storeCategories compares it with the stored links by id.
	 */
	List<Category>					categories = new ArrayList<Category>();

	// context menu actions
	private Action					emailAction;
	private Action					printAction;
	private Action					exportFileAction;
	private Action					exportPdfAction;
	private Action					changeThemeAction;
	private Action					addPhotoAction;
	private Action					removePhotoAction;
	private Action					copyRecipeAction;
	private Action					duplicateRecipeAction;
	private Action					deleteRecipeAction;
	private Action					backAction;
	private Action					forwardAction;
	private Action					copyTextAction;
	private Action					servingsAction;

	/** The recipe shown; its fields are written from the form on save. */
	Recipe							recipe;
	/** This editor; the servings dialog is opened for it. */
	RecipeEditor					parentEditor = this;
	/** Id of the cookbook named in the book field, -1 when none. */
	long							recipeId = -1;
	/** Adds new cookbooks and chapters to the bookshelf. */
	CookbookActions					editorState = new CookbookActions();
	/** Text last selected in the preview; "Copy" puts it on the clipboard. */
	String							searchField = "";
	/** Servings before the servings dialog was opened. */
	int								lastTab;
	/** Star rating 0 to 5. */
	int								rank = 0;
	/**
	 * Backs isDirty; setModified changes it only while not loading, whereas keepDirty,
	 * markModified2, populate, storeRecipe and the name listener write it directly.
	 */
	boolean							dirty = false;
	/** True when the recipe has no chapter yet, so saving first asks for one. */
	boolean							canEdit = false;
	/** Set when the chapter field lost focus, so the next click selects its text. */
	boolean							busy = false;
	/** Set when the book field gained focus, so the next click selects its text. */
	boolean							dirtyFlagC = false;
	/** False while the tab is selected by code, so that selection is not stored. */
	boolean							enabled = true;

	/**
	 * Id of the recipe's chapter folder, -1 when unknown; it comes from the input's timestamp,
	 * initFromInput looks it up when missing, and storeRecipe sets it to the chapter the recipe
	 * was saved in.
	 */
	private long					chapterId = -1;
	/**
	 * Category of the input; populate uses it as the only category of an unstored recipe that has
	 * none, and selectInBookshelf selects the recipe under it.
	 */
	private Category				category;
	/**
	 * Taken from the input's isSaved flag; when true, loadRecipe does not prefill the last used
	 * book and chapter.
	 */
	private boolean					isNew = false;
	/**
	 * Taken from the input's isDirty flag; isAutoSave returns it, and selectInBookshelf then
	 * selects the recipe without a folder.
	 */
	private boolean					readOnly = false;
	/**
	 * True while populate or loadRecipe write into the widgets; setModified, modifyText, the name
	 * listener and PlaceCommitListener ignore events while it is set, so filling the form neither
	 * dirties the editor nor commits the place fields.
	 */
	private boolean					loading = false;
	private boolean					ready = false;
	/**
	 * True while the recipe's directions link to a source page; refreshPreview then loads linkUrl
	 * instead of building the recipe page.
	 */
	private boolean					hasLink = false;
	private String					linkUrl = "";
	private String					captureUrl = "";
	/**
	 * Address of a captured recipe's photo; startImageDownload fetches it, and collectRecipe
	 * writes it to the recipe only when not empty, so an address already on the recipe is never
	 * replaced by an empty one.
	 */
	private String					imageUrl = "";
	/**
	 * Photo, sound and video files picked for the recipe; refreshPreview sends their bytes to the
	 * preview, storePendingMedia stores them when the recipe is created, and both populate and
	 * storePendingMedia clear all three.
	 */
	private String					imagePath = "";
	private String					soundPath = "";
	private String					videoPath = "";
	/**
	 * Last committed book and chapter texts; PlaceCommitListener does nothing when a field's text
	 * equals its value, so each new name is resolved, or offered for creation, once.
	 */
	private String					lastBook = "";
	private String					lastChapter = "";
	/**
	 * Ingredient whose brand the user went to set up in the brands editor; applyPendingBrand
	 * resolves it when this editor gets focus back and then clears it.
	 */
	private Ingredient				brandIngredient;
	private boolean					brandSetupClicked = false;
	/**
	 * Font made by applyFontSize for the title, description, directions and table; the editor owns
	 * it, disposes the previous one on each change and this one in dispose.
	 */
	private Font					textFont;

	/**
	 * Inputs shown in this editor, in order; historyIndex points at the current one and is -1
	 * while empty. A new entry added after going back cuts off the forward part.
	 */
	private List<IEditorInput>		inputHistory = new ArrayList<IEditorInput>();
	private int						historyIndex = -1;

	public RecipeEditor() {
		super();
	}

	/**
	 * Binds the editor to its input recipe and registers for down-sync events; dispose removes the
	 * registration.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		// The input must be a RecipeEditorInput; any other input fails this cast.
		RecipeEditorInput recipeInput = (RecipeEditorInput) input;
		recipe = recipeInput.getRecipe();
		// The input's timestamp carries the chapter id; -1 means no chapter is known.
		chapterId = recipeInput.getTimestamp();
		category = recipeInput.getCategory();
		// isNew mirrors the input's isSaved flag; loadRecipe reads it to decide whether to prefill
		// the place fields.
		isNew = recipeInput.isSaved();
		if (recipe != null) {
			setPartName(titleOf(recipe));
		}
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		syncService.addDownSyncProgressListener(this);
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// Besides storing the input, sets the recipe title image and fires PROP_TITLE so the tab
		// shows the new input's name.
		setTitleImage(PluginActivator.getDefault().getImage("recipe"));
		firePropertyChange(IEditorPart.PROP_TITLE);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The monitor is not used; storeRecipe leaves the editor dirty when a check fails, which
		// promptToSaveOnClose looks at afterwards.
		storeRecipe();
	}

	@Override
	public void doSaveAs() {
		// NOOP
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/** Made reachable for the listeners of this package. */
	@Override
	public void firePropertyChange(int propertyId) {
		super.firePropertyChange(propertyId);
	}

	/** Fires a property change of the given editor. */
	static void fireEditorPropertyChange(RecipeEditor editor, int propertyId) {
		editor.firePropertyChange(propertyId);
	}

	/** Same as firePropertyChange. */
	final void notifyPropertyChange(int propertyId) {
		firePropertyChange(propertyId);
	}

	@Override
	public void setFocus() {
		// Skips the folder when it has not been built yet or is already disposed.
		if (tabFolder != null && !tabFolder.isDisposed()) {
			tabFolder.setFocus();
		}
		// Focus comes back here after the brands editor, so a brand set up there is picked up now.
		applyPendingBrand();
	}

	// ------------------------------------------------------------------ controls

	@Override
	public void createPartControl(Composite parent) {
		// The toolkit must exist before any of the create methods below runs.
		toolkit = new ThemedFormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));

		body = form.getBody();
		// Two columns: the toolbar's two composites share the first row, and the tab folder spans
		// both columns below them.
		GridLayout bodyLayout = new GridLayout();
		bodyLayout.numColumns = 2;
		bodyLayout.marginLeft = 5;
		bodyLayout.marginWidth = 0;
		bodyLayout.marginRight = 0;
		bodyLayout.marginHeight = 0;
		bodyLayout.verticalSpacing = 0;
		body.setLayout(bodyLayout);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		toolkit.adapt(body, true, true);

		// Built before the folder so that its two composites take the first grid row.
		createToolbar(body);

		tabFolder = toolkit.createRecipeFolder(body, SWT.TOP, this);
		// TabSelectionAdapter handles tab changes in general; the listener added next only loads
		// the preview when tab 0 becomes selected.
		tabFolder.addSelectionListener(new TabSelectionAdapter(this));
		// A click on the view tab does not go through RecipeTabFolder.setSelection(int), so the
		// preview is loaded here as well.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tabFolder.getSelectionIndex() == 0) {
					refreshPreview(true);
				}
			}
		});
		GridData folderData = new GridData(GridData.FILL_BOTH);
		folderData.horizontalSpan = 2;
		tabFolder.setLayoutData(folderData);
		tabFolder.setBorderVisible(true);

		// Tabs are created in index order 0, 1, 2; the context menu below is made on the browser,
		// so createViewTab must have run before it.
		createViewTab(tabFolder);
		createEditTab(tabFolder);
		createCategoryTab(tabFolder);
		createActions();

		MenuManager menuManager = new MenuManager("#PopupMenu");
		// With remove-all-when-shown the menu is emptied each time it opens, so RecipeMenuListener
		// refills it through fillContextMenu with current enablement.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new RecipeMenuListener(this));
		contextMenu = menuManager.createContextMenu(browser);
		browser.setMenu(contextMenu);

		// Fonts are set before the first layout; the edit tab is then selected with enabled false
		// so this selection by code is not stored.
		applyFontSize();
		enabled = false;
		tabFolder.setSelection(1);
		enabled = true;

		// Registered on the page, so partActivated and partHidden receive events of every part and
		// filter by id and instance.
		getSite().getPage().addPartListener(this);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.taldelin.dralevia.ui.recipeeditor");
	}

	/** Share/publish toggles, the five rating stars, save and previous/next buttons. */
	private void createToolbar(Composite parent) {
		Composite buttonBar = toolkit.createComposite(parent);
		GridLayout bar = new GridLayout();
		bar.verticalSpacing = 0;
		bar.marginWidth = 0;
		bar.marginHeight = 1;
		// Two columns: the optional share toggle and the publish holder.
		bar.numColumns = 2;
		buttonBar.setLayout(bar);
		buttonBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		// The share toggle needs version 12 and the publish toggle version 13, as in the chapter
		// editor.
		if (Version.isVersion12()) {
			shareButton = toolkit.createButton(buttonBar, "", SWT.FLAT);
			shareButton.addSelectionListener(new ShareToggleListener(this));
			shareButton.setImage(PluginActivator.getDefault().getImage("private"));
			// The button starts as private; updateShareButtons redraws it from the recipe's share
			// state later.
			shareButton.setData(ShareState.PRIVATE);
		}
		// The publish toggle always exists because the book field's listener sets its visibility;
		// without version 13 it sits in a hidden holder, so it is never shown.
		Composite publishHolder = toolkit.createComposite(buttonBar);
		publishHolder.setLayout(new GridLayout());
		GridData holderData = new GridData();
		// exclude together with setVisible(false) takes the holder out of the layout, so it uses
		// no space.
		if (!Version.isVersion13()) {
			holderData.exclude = true;
			publishHolder.setVisible(false);
		}
		publishHolder.setLayoutData(holderData);
		publishButton = toolkit.createButton(publishHolder, "", SWT.FLAT);
		publishButton.addSelectionListener(new PublishButtonListener(this));
		publishButton.setImage(PluginActivator.getDefault().getImage("publish.private"));
		publishButton.setData(PublishState.PRIVATE);

		Composite navigation = toolkit.createComposite(parent);
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginHeight = 1;
		gl.marginRight = 42;
		// Nine columns, one per control: five stars, quick save, e-mail, previous and next.
		gl.numColumns = 9;
		navigation.setLayout(gl);
		navigation.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));

		// Each star carries its own name under the "fav" key, so the pressed star can be told
		// apart although all five use the same listener class.
		String[] stars = { "one", "two", "three", "four", "five" };
		for (int i = 0; i < stars.length; i++) {
			favoriteButtons[i] = toolkit.createButton(navigation, "", SWT.PUSH);
			favoriteButtons[i].setImage(PluginActivator.getDefault().getImage("favDeselected"));
			favoriteButtons[i].setData("fav", stars[i]);
			favoriteButtons[i].addSelectionListener(new FavoriteSelectionAdapter(this));
		}

		// The toolbar save uses SaveRecipeQuietListener, while the form's Save button uses
		// SaveRecipeListener.
		Button quickSave = toolkit.createButton(navigation, "", SWT.PUSH);
		quickSave.setImage(PluginActivator.getDefault().getImage("save"));
		quickSave.setToolTipText(ButtonMessages.getMessage("save"));
		quickSave.addSelectionListener(new SaveRecipeQuietListener(this));

		Button emailButton = toolkit.createButton(navigation, "", SWT.PUSH);
		emailButton.setImage(PluginActivator.getDefault().getImage("email_13"));
		emailButton.setToolTipText(ButtonMessages.getMessage("email.recipe"));
		emailButton.addSelectionListener(new OpenViewListener(this, "com.taldelin.dralevia.ui.commands.emailRecipeCommand"));

		// Both navigation buttons use the same listener class; the boolean gives the direction,
		// false for previous and true for next. populate enables them only for stored recipes.
		previousButton = toolkit.createButton(navigation, "", SWT.PUSH);
		previousButton.setToolTipText(ButtonMessages.getMessage("previous"));
		previousButton.setImage(PluginActivator.getDefault().getImage("previous"));
		previousButton.addSelectionListener(new NavigationSelectionListener(this, false));

		nextButton = toolkit.createButton(navigation, "", SWT.PUSH);
		nextButton.setToolTipText(ButtonMessages.getMessage("next"));
		nextButton.setImage(PluginActivator.getDefault().getImage("next"));
		nextButton.addSelectionListener(new NavigationSelectionListener(this, true));
	}

	/** Tab 0: the browser preview of the recipe. */
	private void createViewTab(CTabFolder folder) {
		viewTab = toolkit.createTabItem(folder, 0);
		viewTab.setImage(PluginActivator.getDefault().getImage("recipe"));
		viewTab.setToolTipText(LabelMessages.getMessage("view.recipe"));

		Composite divider = toolkit.createComposite(folder);
		GridLayout divLayout = new GridLayout();
		divLayout.marginHeight = 0;
		divLayout.marginWidth = 0;
		divLayout.horizontalSpacing = 0;
		divLayout.verticalSpacing = 0;
		divLayout.numColumns = 1;
		divider.setLayout(divLayout);
		GridData gData = new GridData(GridData.FILL_BOTH);
		// MouseUpScriptEditor wraps a browser for recipe pages; only its browser is kept.
		browser = new MouseUpScriptEditor(divider, this, PageType.RECIPE).getBrowser();
		browser.setLayoutData(gData);
		// The mouse-up script of the page reports the selected text as "SCRIPT01<text>".
		browser.addStatusTextListener(new StatusTextListener() {
			public void changed(StatusTextEvent event) {
				if (event.text != null && event.text.startsWith("SCRIPT01")) {
					// Strips the marker: "SCRIPT01garlic" leaves "garlic" in searchField, which
					// fillContextMenu checks before offering Copy.
					searchField = event.text.substring("SCRIPT01".length());
				}
			}
		});
		divider.setLayoutData(gData);
		viewTab.setControl(divider);
	}

	/** Tab 1: the edit form. */
	private void createEditTab(CTabFolder folder) {
		editTab = toolkit.createTabItem(folder, 1);
		editTab.setImage(PluginActivator.getDefault().getImage("edit_tab"));
		editTab.setToolTipText(LabelMessages.getMessage("edit.recipe"));

		Composite holder = toolkit.createComposite(folder);
		// Two columns: the place row spans both, then come the left form column and the right
		// photo column.
		GridLayout ll = new GridLayout();
		ll.marginHeight = 2;
		ll.numColumns = 2;
		holder.setLayout(ll);
		holder.setLayoutData(new GridData(GridData.FILL_BOTH));
		editTab.setControl(holder);

		// --- cookbook and chapter
		Composite placeHolder = toolkit.createComposite(holder);
		GridLayout pl = new GridLayout();
		// Four columns: book label, book field, chapter label, chapter field.
		pl.numColumns = 4;
		placeHolder.setLayout(pl);
		GridData pd = new GridData(GridData.FILL_HORIZONTAL);
		pd.horizontalSpan = 2;
		placeHolder.setLayoutData(pd);

		toolkit.createLabel(placeHolder, LabelMessages.getMessage("cookbook"));
		bookText = toolkit.createText(placeHolder, "");
		// The data "book" or "chapter" lets PlaceCommitListener tell the two fields apart.
		bookText.setData("book");
		bookText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bookText.addFocusListener(new TitleFieldFocusListener(this));
		bookText.addListener(SWT.MouseUp, new TitleFieldMouseUpListener(this));

		toolkit.createLabel(placeHolder, LabelMessages.getMessage("chapter"));
		chapterNameText = toolkit.createText(placeHolder, "");
		chapterNameText.setData("chapter");
		chapterNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		chapterNameText.addFocusListener(new BookFieldFocusListener(this));
		chapterNameText.addListener(SWT.MouseUp, new BookFieldMouseUpListener(this));

		// Enter or leaving the field commits the cookbook or chapter name; a new name is offered
		// for creation.
		CookBookChapterSelectionListener placeListener = new CookBookChapterSelectionListener(this);
		// One listener commits both fields on Enter and on focus loss; it forwards to
		// CookBookChapterSelectionListener only when the text differs from the last committed
		// value.
		Listener commit = new PlaceCommitListener(this, placeListener);
		bookText.addListener(SWT.DefaultSelection, commit);
		bookText.addListener(SWT.FocusOut, commit);
		chapterNameText.addListener(SWT.DefaultSelection, commit);
		chapterNameText.addListener(SWT.FocusOut, commit);
		// Any edit of either place field recomputes canEdit, so it always reflects whether a
		// chapter can be found for the current text.
		ModifyListener placeModify = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateCanEdit();
			}
		};
		bookText.addModifyListener(placeModify);
		chapterNameText.addModifyListener(placeModify);

		// The book field's adapter goes to bookContentAssist and the chapter field's to
		// bookSuggestions.
		bookContentAssist = createProposalAdapter(bookText);
		bookSuggestions = createProposalAdapter(chapterNameText);

		// --- left column: title, description, servings, times, ingredients, directions
		Composite left = toolkit.createComposite(holder);
		GridLayout leftLayout = new GridLayout();
		leftLayout.numColumns = 1;
		left.setLayout(leftLayout);
		left.setLayoutData(new GridData(GridData.FILL_BOTH));

		Section detailsSection = toolkit.createSection(left, Section.TITLE_BAR);
		detailsSection.setText(LabelMessages.getMessage("recipe.details"));
		detailsSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite details = toolkit.createComposite(detailsSection);
		GridLayout dl = new GridLayout();
		dl.numColumns = 2;
		details.setLayout(dl);
		detailsSection.setClient(details);

		toolkit.createLabel(details, LabelMessages.getMessage("title"));
		Composite titleHolder = toolkit.createComposite(details);
		titleHolder.setLayout(new GridLayout());
		titleHolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleField = new TitleField(titleHolder, "", SWT.SINGLE | SWT.BORDER, true);
		titleField.getTextWidget().setData("name");
		// Title changes go to RecipeNameModifyListener instead of this editor, because the example
		// title needs its own handling.
		titleField.getTextWidget().addModifyListener(new RecipeNameModifyListener(this, titleField));
		titleField.getTextWidget().addVerifyKeyListener(new TabOrderVerifyListener(this));
		titleField.getTextWidget().addFocusListener(new RecipeFocusListenerP(this));

		toolkit.createLabel(details, LabelMessages.getMessage("description"));
		Composite descriptionHolder = toolkit.createComposite(details);
		descriptionHolder.setLayout(new GridLayout());
		GridData descriptionData = new GridData(GridData.FILL_HORIZONTAL);
		descriptionData.heightHint = 50;
		descriptionHolder.setLayoutData(descriptionData);
		descriptionField = new SpellCheckTextEditor(descriptionHolder, "", SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL, false);
		descriptionField.getTextWidget().setData("description");
		// Description, directions, yield and times report to this editor's modifyText, which marks
		// it dirty unless loading.
		descriptionField.getTextWidget().addModifyListener(this);
		descriptionField.getTextWidget().addVerifyKeyListener(new TabOrderVerifyListener(this));
		descriptionField.getTextWidget().addFocusListener(new RecipeFocusListenerQ(this));
		descriptionField.getTextWidget().addTraverseListener(new TabTraverseListener(this));

		// servings, yield, preparation and cooking time
		Composite numbers = toolkit.createComposite(details);
		GridLayout nl = new GridLayout();
		// Seven columns: the servings button and three label and field pairs.
		nl.numColumns = 7;
		numbers.setLayout(nl);
		GridData nd = new GridData(GridData.FILL_HORIZONTAL);
		nd.horizontalSpan = 2;
		numbers.setLayoutData(nd);

		servingsButton = toolkit.createButton(numbers, "", SWT.PUSH);
		servingsButton.setToolTipText(LabelMessages.getMessage("change.serving.size"));
		servingsButton.addSelectionListener(new SelectionAdapter() {
			// servingsAction is created later by createActions; it is only read when the button is
			// clicked, by which time it exists.
			public void widgetSelected(SelectionEvent e) {
				servingsAction.run();
			}
		});

		toolkit.createLabel(numbers, LabelMessages.getMessage("yield"));
		yieldText = toolkit.createText(numbers, "", SWT.BORDER);
		yieldText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		yieldText.addFocusListener(new NameFieldFocusListener(this));
		yieldText.addModifyListener(this);
		// Enter in the yield or a time field saves the recipe through handleEnterKey.
		yieldText.addKeyListener(new EnterKeySaveListener(this));

		toolkit.createLabel(numbers, LabelMessages.getMessage("prep.time"));
		prepTimeText = toolkit.createText(numbers, "", SWT.BORDER);
		prepTimeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		prepTimeText.addFocusListener(new SearchFieldFocusListener(this));
		prepTimeText.addModifyListener(this);
		prepTimeText.addKeyListener(new EnterKeySaveListener(this));

		toolkit.createLabel(numbers, LabelMessages.getMessage("cook.time"));
		cookTimeText = toolkit.createText(numbers, "", SWT.BORDER);
		cookTimeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cookTimeText.addFocusListener(new SearchFieldFocusAdapter(this));
		cookTimeText.addTraverseListener(new IngredientTableTraverseListener(this, prepTimeText));
		cookTimeText.addModifyListener(this);
		cookTimeText.addKeyListener(new EnterKeySaveListener(this));

		// The ingredients sit between the numbers and the directions in the left column.
		createIngredientSection(left);

		Section directionsSection = toolkit.createSection(left, Section.TITLE_BAR);
		directionsSection.setText(LabelMessages.getMessage("directions"));
		directionsSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite directions = toolkit.createComposite(directionsSection);
		directions.setLayout(new GridLayout());
		directionsSection.setClient(directions);
		instructionsField = new SpellCheckTextEditor(directions, "", SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL, false);
		GridData instructionsData = new GridData(GridData.FILL_BOTH);
		instructionsData.heightHint = 120;
		instructionsField.getTextWidget().setLayoutData(instructionsData);
		instructionsField.getTextWidget().setData("instructions");
		instructionsField.getTextWidget().addModifyListener(this);
		instructionsField.getTextWidget().addVerifyKeyListener(new TabOrderVerifyListener(this));
		instructionsField.getTextWidget().addFocusListener(new RecipeFocusListenerDefault(this));

		// --- right column: photo and buttons
		Composite right = toolkit.createComposite(holder);
		GridLayout rl = new GridLayout();
		rl.numColumns = 1;
		right.setLayout(rl);
		// The right column does not grab extra width, so the form column gets it.
		right.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		imageLabel = toolkit.createLabel(right, "", SWT.BORDER | SWT.CENTER);
		GridData imageData = new GridData(SWT.FILL, SWT.TOP, false, false);
		// 200 by 150 is also the box setImage scales photos into.
		imageData.widthHint = 200;
		imageData.heightHint = 150;
		imageLabel.setLayoutData(imageData);
		// Files dragged onto the photo area are handled by ImageDropAdapter.
		DropTarget dropTarget = new DropTarget(imageLabel, DND.DROP_COPY | DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dropTarget.addDropListener(new ImageDropAdapter(this));

		Button addPhotoButton = toolkit.createButton(right, ButtonMessages.getMessage("add.photo"), SWT.PUSH);
		addPhotoButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addPhotoButton.addSelectionListener(new OpenViewListener(this, "com.taldelin.dralevia.ui.commands.addPhotoCommand"));

		saveButton = toolkit.createButton(right, ButtonMessages.getMessage("save"), SWT.PUSH);
		saveButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		saveButton.addSelectionListener(new SaveRecipeListener(this));

		saveNewButton = toolkit.createButton(right, ButtonMessages.getMessage("save.new"), SWT.PUSH);
		saveNewButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Save and New only starts a new recipe when the save left the editor clean.
		saveNewButton.addSelectionListener(new SaveNewButtonSelectionListenerAdp(this));

		cancelButton = toolkit.createButton(right, ButtonMessages.getMessage("cancel"), SWT.PUSH);
		cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancelButton.addSelectionListener(new CancelButtonSelectionListenerAdp(this));
	}

	/** The ingredient table with its buttons. */
	private void createIngredientSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(LabelMessages.getMessage("ingredients"));
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite client = toolkit.createComposite(section);
		GridLayout cl = new GridLayout();
		cl.numColumns = 2;
		client.setLayout(cl);
		section.setClient(client);

		Composite tableContainer = toolkit.createComposite(client);
		tableContainer.setLayout(new GridLayout());
		GridData td = new GridData(GridData.FILL_BOTH);
		td.heightHint = 160;
		tableContainer.setLayoutData(td);

		ingredientsViewer = new TableViewer(tableContainer, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = ingredientsViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The creation order here fixes the indices 0 to 5 that IngredientEditingSupport switches
		// on; reordering these lines changes what each column edits.
		TableViewerColumn quantityColumn = createColumn(LabelMessages.getMessage("quantity"), 0);
		TableViewerColumn unitColumn = createColumn(LabelMessages.getMessage("unit"), 1);
		TableViewerColumn preQualifierColumn = createColumn(LabelMessages.getMessage("ingredient.info"), 2);
		TableViewerColumn ingredientColumn = createColumn(LabelMessages.getMessage("ingredient"), 3);
		TableViewerColumn postQualifierColumn = createColumn(LabelMessages.getMessage("ingredient.info"), 4);
		TableViewerColumn brandColumn = createColumn(LabelMessages.getMessage("brand"), 5);
		// IngredientColumnResizer gets all six columns and the container, and adjusts the widths
		// when the container is resized.
		tableContainer.addControlListener(new IngredientColumnResizer(this, postQualifierColumn, ingredientColumn,
				brandColumn, tableContainer, unitColumn, preQualifierColumn, quantityColumn));

		ingredientsViewer.setContentProvider(new IngredientContentProvider());
		ingredientsViewer.setLabelProvider(new IngredientsLabelProvider());
		// IngredientComparator decides the row order shown; resolveIngredients sorts by display
		// order separately when saving.
		ingredientsViewer.setComparator(new IngredientComparator());

		// The focus cell manager and TableViewerEditor give keyboard cell editing: Tab moves
		// across columns and on to the neighbouring row, and editing can start from the keyboard.
		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(ingredientsViewer,
				new FocusCellOwnerDrawHighlighter(ingredientsViewer), new ColumnNavigationStrategy(this));
		TableViewerEditor.create(ingredientsViewer, focusCellManager, new EditorActivationStrategy(this, ingredientsViewer),
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
						| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		ingredientsViewer.getColumnViewerEditor().addEditorActivationListener(new TableEditorActivationListener(ingredientsViewer));
		// The cook time field is stored on the viewer under "textCook" for listeners that reach it
		// through the viewer.
		ingredientsViewer.setData("textCook", cookTimeText);

		table.addMouseListener(new CellMouseDownListener(this));
		table.addListener(SWT.MouseVerticalWheel, new TableFocusRestoreListener(this));
		// Recipe descriptors dropped onto the table are handled by RecipeDropAdapter.
		ingredientsViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE,
				new Transfer[] { DescriptorTransfer.getInstance() }, new RecipeDropAdapter(ingredientsViewer, this));

		Composite buttons = toolkit.createComposite(client);
		GridLayout bl = new GridLayout();
		bl.numColumns = 1;
		buttons.setLayout(bl);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		addButton = toolkit.createButton(buttons, ButtonMessages.getMessage("add"), SWT.PUSH);
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new EditorActionListener(this));
		addButton.addTraverseListener(new NewIngredientTraverseListener(this));

		deleteIngredientButton = toolkit.createButton(buttons, ButtonMessages.getMessage("delete"), SWT.PUSH);
		deleteIngredientButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deleteIngredientButton.addSelectionListener(new DeleteIngredientListener(this));

		upButton = toolkit.createButton(buttons, ButtonMessages.getMessage("up"), SWT.PUSH);
		upButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		upButton.addSelectionListener(new MoveUpListener(this));

		downButton = toolkit.createButton(buttons, ButtonMessages.getMessage("down"), SWT.PUSH);
		downButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		downButton.addSelectionListener(new MoveDownListener(this));

		Button nextIngredient = toolkit.createButton(buttons, ButtonMessages.getMessage("next"), SWT.PUSH);
		nextIngredient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nextIngredient.addSelectionListener(new IngredientNavigationListener(this));

		Button importButton = toolkit.createButton(buttons, ButtonMessages.getMessage("import"), SWT.PUSH);
		importButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		importButton.addSelectionListener(new RecipeSnagitSelectionListener(this));

		Button linkButton = toolkit.createButton(buttons, ButtonMessages.getMessage("add.recipe"), SWT.PUSH);
		linkButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		linkButton.addSelectionListener(new RecipeBrowserSelectionAdapter(this));

		Button multiplyButton = toolkit.createButton(buttons, ButtonMessages.getMessage("multiply"), SWT.PUSH);
		multiplyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		multiplyButton.addSelectionListener(new RecipeSelectionListener(this));

		// Imperial and metric share UnitSystemListener, volume and weight share
		// UnitTypeConverterListener; each button's data string tells the listener which one was
		// pressed.
		Button imperialButton = toolkit.createButton(buttons, ButtonMessages.getMessage("imperial"), SWT.PUSH);
		imperialButton.setData("imperial");
		imperialButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		imperialButton.addSelectionListener(new UnitSystemListener(this));

		Button metricButton = toolkit.createButton(buttons, ButtonMessages.getMessage("metric"), SWT.PUSH);
		metricButton.setData("metric");
		metricButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		metricButton.addSelectionListener(new UnitSystemListener(this));

		Button volumeButton = toolkit.createButton(buttons, ButtonMessages.getMessage("volume"), SWT.PUSH);
		volumeButton.setData("volume");
		volumeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		volumeButton.addSelectionListener(new UnitTypeConverterListener(this));

		Button weightButton = toolkit.createButton(buttons, ButtonMessages.getMessage("weight"), SWT.PUSH);
		weightButton.setData("weight");
		weightButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		weightButton.addSelectionListener(new UnitTypeConverterListener(this));
	}

	private TableViewerColumn createColumn(String text, int index) {
		TableViewerColumn column = new TableViewerColumn(ingredientsViewer, SWT.NONE);
		column.getColumn().setText(text);
		// Column 3 holds the food name and gets 160 pixels; every other column gets 80.
		column.getColumn().setWidth(index == 3 ? 160 : 80);
		column.getColumn().setResizable(true);
		// Each column gets its own editing support bound to its index.
		column.setEditingSupport(new IngredientEditingSupport(this, ingredientsViewer, index));
		return column;
	}

	/** A proposal popup on a text field; the proposals are set on focus. */
	private static PlaceProposalAdapter createProposalAdapter(final Text text) {
		KeyStroke keyStroke = null;
		try {
			// Ctrl+Space opens the popup; if that stroke can not be parsed, the adapter is made
			// with a null key stroke.
			keyStroke = KeyStroke.getInstance("Ctrl+Space");
		} catch (ParseException e) {
			keyStroke = null;
		}
		// Starts with no proposals; filterCookBooks and filterChapters install names later, and
		// filtering narrows them to the typed text.
		SimpleContentProposalProvider provider = new SimpleContentProposalProvider(new String[0]);
		provider.setFiltering(true);
		PlaceProposalAdapter adapter = new PlaceProposalAdapter(text, provider, keyStroke);
		// An accepted proposal replaces the whole text of the field.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		// An accepted proposal commits the field like Enter does.
		adapter.addContentProposalListener(new IContentProposalListener() {
			public void proposalAccepted(IContentProposal proposal) {
				text.notifyListeners(SWT.DefaultSelection, new Event());
			}
		});
		return adapter;
	}

	/**
	 * Tab 2: one check box for each category and a field to create a new category. The content
	 * (bottomComposite) is built again when a category is created.
	 */
	final void createCategoryTab(Object folder) {
		CTabFolder tabs = (CTabFolder) folder;
		if (categoryTab == null || categoryTab.isDisposed()) {
			categoryTab = toolkit.createTabItem(tabs, 2);
			categoryTab.setImage(PluginActivator.getDefault().getImage("category"));
			categoryTab.setToolTipText(LabelMessages.getMessage("categories"));
		}
		// The content composite is always new; populate disposes the old one before calling this.
		bottomComposite = toolkit.createComposite(tabs);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		bottomComposite.setLayout(layout);

		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		List<Category> all = new ArrayList<Category>(categoryService.findAllCategories());
		// Sorted by display ordinal, a null ordinal counting as 0: ordinals 2.0, null and 1.5 give
		// the order null, 1.5, 2.0.
		java.util.Collections.sort(all, new java.util.Comparator<Category>() {
			public int compare(Category a, Category b) {
				double da = a.getDisplayOrdinal() == null ? 0 : a.getDisplayOrdinal().doubleValue();
				double db = b.getDisplayOrdinal() == null ? 0 : b.getDisplayOrdinal().doubleValue();
				return Double.compare(da, db);
			}
		});
		// One listener serves every check box; each box carries its Category as data.
		CategoryCheckListener checkListener = new CategoryCheckListener(this, (byte) 0);
		for (Category c : all) {
			Button check = toolkit.createButton(bottomComposite, c.getTitle(), SWT.CHECK);
			check.setData(c);
			// A box starts checked when a category with the same id is in categories.
			check.setSelection(containsCategory(c));
			check.addSelectionListener(checkListener);
		}

		Composite create = toolkit.createComposite(bottomComposite);
		GridLayout cl = new GridLayout();
		cl.numColumns = 2;
		create.setLayout(cl);
		GridData cd = new GridData(GridData.FILL_HORIZONTAL);
		// Spans all three columns so the new-category row sits below the boxes.
		cd.horizontalSpan = 3;
		create.setLayoutData(cd);
		newCategoryText = toolkit.createText(create, "", SWT.BORDER);
		newCategoryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button createButton = toolkit.createButton(create, ButtonMessages.getMessage("new.category"), SWT.PUSH);
		createButton.addSelectionListener(new CreateCategoryListener(this));

		categoryTab.setControl(bottomComposite);
	}

	/**
	 * Matches by id, not by identity, since categories come from separate service calls; a
	 * category without an id never matches.
	 */
	private boolean containsCategory(Category c) {
		for (Category x : categories) {
			if (x.getId() != null && c.getId() != null && x.getId().longValue() == c.getId().longValue()) {
				return true;
			}
		}
		return false;
	}

	/** Context menu entries of the preview. */
	private void createActions() {
		// Most entries run workbench commands by id through OpenViewAction; the others are action
		// classes of their own.
		emailAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.emailRecipeCommand");
		emailAction.setText("E-Mail");
		printAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.printCommand");
		printAction.setText("Print");
		exportFileAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.exportDraleviaRecipeFileCommand");
		exportFileAction.setText("Export DVO File");
		exportPdfAction = new ExportPdfAction2(this);
		exportPdfAction.setText("Export to PDF");
		changeThemeAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.changeThemeCommand");
		changeThemeAction.setText("Change Theme");
		addPhotoAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.addPhotoCommand");
		addPhotoAction.setText("Add Photo");
		removePhotoAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.removePhotoCommand");
		removePhotoAction.setText("Remove Photo");
		copyRecipeAction = new RecipeIdAction(this);
		copyRecipeAction.setText("Copy Recipe");
		duplicateRecipeAction = new CopyRecipeAction(this);
		duplicateRecipeAction.setText("Duplicate Recipe");
		deleteRecipeAction = new DeleteRecipeAction(this);
		deleteRecipeAction.setText("Delete Recipe");
		// Back and Forward are enabled from the commands of the same purpose each time the menu is
		// filled.
		backAction = new RecipeToolbarAction(this, (byte) 0);
		backAction.setText("Back");
		forwardAction = new OpenSettingsAction(this);
		forwardAction.setText("Forward");
		copyTextAction = new CopyTextAction(this);
		copyTextAction.setText("Copy");
		servingsAction = new ServingsAction(this);
		servingsAction.setText(LabelMessages.getMessage("change.serving.size"));
	}

	/** Fills the preview's context menu; rebuilt each time it is shown. */
	void fillContextMenu(IMenuManager menuManager) {
		// The actions are created once and only their enablement is updated here before the menu
		// is refilled.
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command backCommand = commandService.getCommand("com.taldelin.dralevia.ui.commands.backCommand");
		backAction.setEnabled(backCommand.isEnabled());
		Command forwardCommand = commandService.getCommand("com.taldelin.dralevia.ui.commands.forwardCommand");
		forwardAction.setEnabled(forwardCommand.isEnabled());
		// Entries that need the recipe in the database are disabled while it has no id.
		boolean stored = recipe != null && recipe.getId() != null;
		exportFileAction.setEnabled(stored);
		copyRecipeAction.setEnabled(stored);
		duplicateRecipeAction.setEnabled(stored);
		deleteRecipeAction.setEnabled(stored);
		// Remove Photo needs a pending or stored photo; hasImage may query the media service for
		// the latter.
		removePhotoAction.setEnabled(hasImage());

		// Copy is offered only when the preview reported a non-blank text selection.
		if (searchField != null && !searchField.trim().isEmpty()) {
			menuManager.add(copyTextAction);
			menuManager.add(new Separator());
		}
		menuManager.add(emailAction);
		menuManager.add(printAction);
		menuManager.add(exportFileAction);
		menuManager.add(exportPdfAction);
		menuManager.add(changeThemeAction);
		menuManager.add(addPhotoAction);
		menuManager.add(removePhotoAction);
		menuManager.add(servingsAction);
		menuManager.add(new Separator());
		menuManager.add(copyRecipeAction);
		menuManager.add(duplicateRecipeAction);
		menuManager.add(deleteRecipeAction);
		menuManager.add(new Separator());
		menuManager.add(backAction);
		menuManager.add(forwardAction);
	}

	/** Sets the editor fonts from the "LargeFonts" preference. */
	public final void applyFontSize() {
		// Nothing to do before createPartControl built the title or after it was disposed.
		if (titleField == null || titleField.getTextWidget().isDisposed()) {
			return;
		}
		boolean large = PlatformUI.getPreferenceStore().getBoolean("LargeFonts");
		// Large fonts use height 14, normal ones 10.
		int size = large ? 14 : 10;
		Font old = textFont;
		// Copies the title's current font data and changes only the height, so face and style are
		// kept.
		FontData[] data = titleField.getTextWidget().getFont().getFontData();
		for (FontData fd : data) {
			fd.setHeight(size);
		}
		// The new font is set on the widgets before the old one is disposed, so no widget ever
		// holds a disposed font.
		textFont = new Font(titleField.getTextWidget().getDisplay(), data);
		titleField.getTextWidget().setFont(textFont);
		descriptionField.getTextWidget().setFont(textFont);
		instructionsField.getTextWidget().setFont(textFont);
		ingredientsViewer.getTable().setFont(textFont);
		if (old != null && !old.isDisposed()) {
			old.dispose();
		}
		// Reflows because the new text height changes the form's layout.
		form.reflow(true);
	}

	/** Redraws the form after a display setting changed, and the preview when force is set. */
	public final void updateDisplay(boolean force) {
		// A closed editor ignores display updates.
		if (form == null || form.isDisposed()) {
			return;
		}
		applyFontSize();
		if (ingredientsViewer != null && !ingredientsViewer.getTable().isDisposed()) {
			ingredientsViewer.refresh();
		}
		// Without force the preview only reloads when it is the selected tab.
		refreshPreview(force);
	}

	/** The ingredient viewer. */
	public final Viewer getViewer() {
		return ingredientsViewer;
	}

	public final TableViewer getIngredientViewer() {
		return ingredientsViewer;
	}

	// ------------------------------------------------------------------ input

	/**
	 * Takes a new input: the recipe, its chapter (looked up when the input has none) and
	 * category. Controls are not touched; populate, loadRecipe or reload fill them.
	 */
	public void initFromInput(RecipeEditorInput recipeEditorInput) {
		setInput(recipeEditorInput);
		recipe = recipeEditorInput.getRecipe();
		// Only a stored recipe counts as an opened recipe for usage tracking.
		if (recipe != null && recipe.getId() != null) {
			UsageTracker.track(UsageEvent.OPEN_A_RECIPE);
		}
		chapterId = recipeEditorInput.getTimestamp();
		// Without a chapter in the input, a stored recipe's chapter is looked up and written back
		// to the input, so later uses of that input skip the lookup.
		if (chapterId == -1 && recipe != null && recipe.getId() != null) {
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
			Folder folder = recipeService.findChapterOfRecipe(recipe.getId());
			if (folder != null && folder.getId() != null) {
				chapterId = folder.getId();
				recipeEditorInput.setTimestamp(chapterId);
			}
		}
		category = recipeEditorInput.getCategory();
		// isNew and readOnly follow the input's isSaved and isDirty flags.
		isNew = recipeEditorInput.isSaved();
		readOnly = recipeEditorInput.isDirty();
		if (recipe != null) {
			setPartName(titleOf(recipe));
			// Publishes the current recipe id in the preferences, "0" for an unstored recipe;
			// partActivated does the same when this editor becomes active.
			PlatformUI.getPreferenceStore().putValue("Recipe_Obj_Id",
					recipe.getId() == null ? "0" : recipe.getId().toString());
		}
	}

	/** Same as initFromInput, used by older callers. */
	public final void setEditorInput(RecipeEditorInput recipeEditorInput) {
		initFromInput(recipeEditorInput);
	}

	public void setRecipe(Recipe recipe) {
		// Recipes listed by the services (recipe view, bookshelf) come without their ingredients.
		if (recipe != null && recipe.getId() != null && recipe.getIngredients() == null) {
			recipe.setIngredients(ServiceFactory.getInstance().getIngredientService().getAllIngredientsForRecipe(recipe.getId()));
		}
		// The input is kept pointing at the same recipe, so history navigation and reopening see
		// the current one.
		this.recipe = recipe;
		if (getEditorInput() instanceof RecipeEditorInput) {
			((RecipeEditorInput) getEditorInput()).setRecipe(recipe);
		}
	}

	public Recipe getRecipe() {
		return recipe;
	}

	/** Fills the controls from the recipe; also used when the recipe was stored. */
	public final void populate(boolean selectInBookshelf) {
		// Does nothing without a recipe, or before the controls exist, or after they are disposed.
		if (recipe == null || titleField == null || titleField.getTextWidget().isDisposed()) {
			return;
		}
		loading = true;
		try {
			// The example title is a placeholder only for an unstored recipe; a stored recipe with
			// that title shows it as ordinary text.
			boolean example = recipe.getId() == null && EXAMPLE_TITLE.equals(recipe.getTitle());
			showTitle(recipe.getTitle(), example);
			setWidgetText(descriptionField, recipe.getDescription());
			setWidgetText(instructionsField, recipe.getInstructions());
			yieldText.setText(nz(recipe.getYield()));
			prepTimeText.setText(timeText(recipe.getPrepTimeString(), recipe.getPrepTime()));
			cookTimeText.setText(timeText(recipe.getCookTimeString(), recipe.getCookTime()));
			updateServingsButton();
			// A null rank shows as no stars.
			rank = recipe.getRank() == null ? 0 : recipe.getRank().intValue();
			updateRanking();
			// Pending media files are forgotten; a stored photo is read again from the media
			// service by loadRecipeImage below.
			imagePath = "";
			soundPath = "";
			videoPath = "";
			imageUrl = recipe.getImageurl() == null ? "" : recipe.getImageurl();

			// Categories come, in order of precedence, from the stored links of a stored recipe,
			// else the recipe's own list, else the input's category.
			categories.clear();
			if (recipe.getId() != null) {
				Set<Category> stored = ServiceFactory.getInstance().getCategoryService().findCategoriesForRecipe(recipe.getId());
				if (stored != null) {
					categories.addAll(stored);
				}
			} else if (recipe.getCategories() != null) {
				categories.addAll(recipe.getCategories());
			} else if (category != null) {
				categories.add(category);
			}
			// The category tab content is rebuilt so its check boxes show the list just filled.
			if (bottomComposite != null && !bottomComposite.isDisposed()) {
				bottomComposite.dispose();
			}
			createCategoryTab(tabFolder);

			showPlace();
			showIngredients(recipe);
			loadRecipeImage();
			updateShareButtons();
			previousButton.setEnabled(recipe.getId() != null);
			nextButton.setEnabled(recipe.getId() != null);
		} finally {
			// loading is cleared in finally, so a failure while filling can not leave setModified
			// ignoring all later edits.
			loading = false;
		}
		// The form now matches the recipe, so the editor is clean, and canEdit is recomputed from
		// the place fields just filled.
		dirty = false;
		updateCanEdit();
		firePropertyChange(IEditorPart.PROP_DIRTY);
		setPartName(titleOf(recipe));
		if (selectInBookshelf) {
			selectInBookshelf();
		}
		// Reloads the preview only if it is the selected tab.
		refreshPreview(false);
	}

	/** Same as populate(false). */
	public final void update() {
		populate(false);
	}

	/** Sets up the editor for a recipe that is not stored yet. */
	public void loadRecipe() {
		// Without a recipe, RecipeHelper supplies a new unstored one.
		if (recipe == null) {
			recipe = RecipeHelper.getInstance().createNewRecipe();
			setRecipe(recipe);
		}
		populate(false);
		// Prefills only when the input gave no chapter and isNew is false; prepareNew makes isNew
		// true, so Save and New keeps the chapter just saved in.
		if (chapterId == -1 && !isNew) {
			// Without a given chapter, the last used book and chapter are offered.
			IPreferenceStore store = PlatformUI.getPreferenceStore();
			loading = true;
			bookText.setText(store.getString("BookName"));
			chapterNameText.setText(store.getString("ChapterName"));
			loading = false;
			// Recording the prefill as committed means leaving the fields unchanged does not
			// resolve or prompt for them again.
			lastBook = bookText.getText();
			lastChapter = chapterNameText.getText();
			updateCanEdit();
		}
		// The preview is blanked; selecting the view tab loads it again.
		browser.setUrl("about:blank");
		setPartName(NEW_RECIPE_TITLE);
		selectTab(1);
		titleField.getTextWidget().setFocus();
	}

	/** Same as loadRecipe. */
	public final void clearControls() {
		loadRecipe();
	}

	/** Shows the recipe again, dropping unsaved changes in the form. */
	public void reload() {
		// An unstored recipe is set up again as new; a stored one is shown from the in-memory
		// recipe, which refresh reloads from the database first.
		if (recipe != null && recipe.getId() == null) {
			loadRecipe();
		} else {
			populate(false);
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart active = page.getActiveEditor();
		// When a cookbook editor is active, its tab text follows this editor's input name.
		if (active instanceof AbstractCookBookEditor && getEditorInput() != null) {
			((AbstractCookBookEditor) active).setPartName(getEditorInput().getName());
		}
	}

	/** Reloads the recipe from the database and shows it. */
	public final void refresh() {
		// Only a stored recipe can be reloaded; if the database no longer has it, the in-memory
		// recipe is shown again.
		if (recipe != null && recipe.getId() != null) {
			Recipe stored = ServiceFactory.getInstance().getRecipeService().findRecipe(recipe.getId());
			if (stored != null) {
				setRecipe(stored);
			}
		}
		reload();
	}

	private void showTitle(String title, boolean example) {
		StyledText widget = titleField.getTextWidget();
		titleField.clearPlaceholder(true);
		// The example title is drawn in a non-black color; RecipeNameModifyListener tests the red
		// component of the foreground to tell this placeholder (red not 0) from real text (black,
		// red 0).
		if (example) {
			titleField.setText2(EXAMPLE_TITLE);
			widget.setText(EXAMPLE_TITLE);
			widget.setForeground(new Color(widget.getDisplay(), 0x77, 0x88, 0x99));
		} else {
			titleField.setText2("");
			widget.setForeground(new Color(widget.getDisplay(), 0, 0, 0));
			// NEW_RECIPE_TITLE names untitled recipes and is not text to edit, so it shows as an
			// empty field.
			widget.setText(title == null || NEW_RECIPE_TITLE.equals(title) ? "" : title);
		}
	}

	private void showPlace() {
		String book = "";
		String chapter = "";
		// recipeId is reset and set again only when the chapter's cookbook is found.
		recipeId = -1;
		if (chapterId != -1) {
			FolderService folderService = ServiceFactory.getInstance().getFolderService();
			Folder folder = folderService.findFolder(chapterId);
			if (folder != null && folder.getId() != null) {
				chapter = nz(folder.getTitle());
				CookBook book2 = folderService.findCookBookForFolder(folder.getId());
				if (book2 != null && book2.getId() != null) {
					book = nz(book2.getTitle());
					recipeId = book2.getId();
				}
			}
		}
		bookText.setText(book);
		chapterNameText.setText(chapter);
		// Recorded as committed, so PlaceCommitListener ignores both fields until the user changes
		// one.
		lastBook = book;
		lastChapter = chapter;
		if (publishButton != null) {
			// Publishing needs a stored recipe, so the toggle is hidden for an unstored one.
			publishButton.setVisible(recipe != null && recipe.getId() != null);
		}
	}

	/** Puts the recipe's ingredients in the table. */
	public final void showIngredients(Recipe recipe) {
		if (ingredientsViewer == null || ingredientsViewer.getTable().isDisposed()) {
			return;
		}
		// A null list becomes an empty one so the content provider and later additions have a list
		// to work on.
		if (recipe.getIngredients() == null) {
			recipe.setIngredients(new ArrayList<Ingredient>());
		}
		ingredientsViewer.setInput(recipe);
		ingredientsViewer.refresh();
	}

	/**
	 * True while the table still shows the example ingredients of a new recipe; they are of an
	 * Ingredient subclass and are replaced as soon as the user starts on the table.
	 */
	public final boolean hasScannedIngredients() {
		if (recipe == null || recipe.getIngredients() == null) {
			return false;
		}
		for (Ingredient i : recipe.getIngredients()) {
			// Any row whose class is a subclass of Ingredient counts; a single such row makes the
			// result true.
			if (i != null && i.getClass() != Ingredient.class) {
				return true;
			}
		}
		return false;
	}

	/** Removes all ingredients from the recipe and the table. */
	public final void clearIngredients() {
		if (recipe != null) {
			recipe.setIngredients(new ArrayList<Ingredient>());
		}
		if (ingredientsViewer != null) {
			ingredientsViewer.setInput(recipe);
			ingredientsViewer.refresh();
		}
		setModified(true);
	}

	/** Adds captured ingredients after the existing ones. */
	public final void addIngredients(List<Ingredient> list) {
		if (recipe == null || list == null) {
			return;
		}
		// Example rows are dropped before captured ones are added, so the two are never mixed.
		if (hasScannedIngredients()) {
			recipe.setIngredients(new ArrayList<Ingredient>());
		}
		if (recipe.getIngredients() == null) {
			recipe.setIngredients(new ArrayList<Ingredient>());
		}
		// Display orders continue after the existing rows: with 3 rows present, two added ones get
		// 3 and 4.
		int order = recipe.getIngredients().size();
		for (Ingredient i : list) {
			i.setDisplayOrder(order++);
			recipe.getIngredients().add(i);
		}
		showIngredients(recipe);
		setModified(true);
	}

	// ------------------------------------------------------------------ capture

	public final void appendTitle(String title) {
		// Blank text is ignored; otherwise the title is replaced, not appended, and shown as real
		// text.
		if (title == null || title.trim().isEmpty()) {
			return;
		}
		showTitle(title.trim(), false);
		setModified(true);
	}

	public final void appendDescription(String text) {
		appendTo(descriptionField, text);
	}

	public final void appendInstructions(String text) {
		appendTo(instructionsField, text);
	}

	public final void appendYield(String text) {
		appendTo(yieldText, text);
	}

	public final void appendPrepTime(String text) {
		appendTo(prepTimeText, text);
	}

	public final void appendCookTime(String text) {
		appendTo(cookTimeText, text);
	}

	/**
	 * Captured text goes on a new line after what is there, for example "Mix." then "Bake." give
	 * the two lines; empty input changes nothing.
	 */
	private void appendTo(SpellCheckTextEditor field, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		StyledText widget = field.getTextWidget();
		String old = widget.getText();
		widget.setText(old.isEmpty() ? text : old + "\n" + text);
		setModified(true);
	}

	/**
	 * Single-line fields join with a space and trim the new part: "1 hour" plus " 20 min " gives
	 * "1 hour 20 min".
	 */
	private void appendTo(Text field, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		String old = field.getText();
		field.setText(old.isEmpty() ? text.trim() : old + " " + text.trim());
		setModified(true);
	}

	/** The source page of a captured recipe. */
	public final void setCaptureChapter(String url) {
		// null is kept as an empty string.
		captureUrl = url == null ? "" : url;
	}

	/** Same as setCaptureChapter. */
	public final void assignUrl(String url) {
		setCaptureChapter(url);
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	public final boolean getReady() {
		return ready;
	}

	/**
	 * After the first save of a captured recipe, shares it with the user's friends when a cloud
	 * account is active. Only the first captured recipe of a session is shared this way.
	 */
	public final void shareCapturedRecipe() {
		// sharedFlag is static, so once any editor has shared a captured recipe no later one does.
		if (recipe == null || recipe.getId() == null || sharedFlag) {
			return;
		}
		// Without an active cloud account nothing is shared and the flag stays clear, so a later
		// recipe may still be shared.
		if (ServiceFactory.getInstance().getSyncService().findActiveCloudAccount() == null) {
			return;
		}
		sharedFlag = true;
		// applyShareState writes the new state through the recipe service and redraws the toggle.
		applyShareState(ShareState.SHARED);
	}

	/** Image of a captured recipe: remembered for saving and downloaded for display. */
	public final void setImageUrl(String url) {
		imageUrl = url == null ? "" : url;
		// Forces a download even if a picture is already shown.
		startImageDownload(true);
	}

	/** Loads the remembered image address in the background and shows the picture. */
	public final void startImageDownload(boolean force) {
		if (imageUrl == null || imageUrl.isEmpty()) {
			return;
		}
		// Without force an already shown picture is kept and nothing is downloaded.
		if (!force && recipeImage != null) {
			return;
		}
		// The download runs on a new thread so the UI does not wait for the network.
		new Thread(new RecipeImageLoader(this, imageUrl)).start();
	}

	/** Shows a downloaded image; may be called from any thread. */
	final void updateImage(final Image image) {
		// Widgets may only be touched on the UI thread, so the work is posted with asyncExec.
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				if (imageLabel == null || imageLabel.isDisposed()) {
					// If the editor closed meanwhile, the picture has no owner and is disposed
					// here.
					image.dispose();
					return;
				}
				setImage(image);
			}
		});
	}

	/** Shows the stored or pending image again a moment later, after capture has finished. */
	public final void refreshImage() {
		new RecipeDelayedRefreshThread(this).start();
	}

	/** True when a text field of the form has focus, so a photo can be inserted there. */
	public final boolean canInsertPhoto() {
		// Needs a remembered text field and the edit tab being selected.
		return getFocusedEditor() != null && tabFolder != null && tabFolder.getSelectionIndex() == 1;
	}

	/** Inserts an uploaded photo as an image tag at the caret of the focused text field. */
	public final void insertPhoto(String url) {
		// An empty address means the upload gave nothing; the user is told and nothing is
		// inserted.
		if (url == null || url.isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("insert.photo.failure.msg"),
					PluginActivator.getDefault().getImage("recipe"));
			return;
		}
		// Falls back to the directions field when no text field has had focus yet.
		SpellCheckTextEditor target = getFocusedEditor() != null ? getFocusedEditor() : instructionsField;
		StyledText widget = target.getTextWidget();
		// Inserted as an HTML img tag at the caret, the address placed in its src attribute.
		widget.insert("<img src=\"" + url + "\"/>");
		setModified(true);
	}

	/** The text field that had focus last, or null. */
	public final SpellCheckTextEditor getFocusedEditor() {
		return detailView;
	}

	/** The import of a recipe from a scan of the "Scanned Recipes" book, as in the kitchen view. */
	public void handleScannedRecipe() {
		// Imports only a stored recipe whose title starts with "Scan", in a chapter of the
		// cookbook titled "Scanned Recipes", with stored image data; any failed check returns
		// silently.
		if (recipe == null || recipe.getId() == null || recipe.getTitle() == null || !recipe.getTitle().startsWith("Scan")) {
			return;
		}
		Folder folder = ServiceFactory.getInstance().getRecipeService().findChapterOfRecipe(recipe.getId());
		if (folder == null || folder.getId() == null) {
			return;
		}
		CookBook cookBook = ServiceFactory.getInstance().getFolderService().findCookBookForFolder(folder.getId());
		if (cookBook == null || !"Scanned Recipes".equals(cookBook.getTitle())) {
			return;
		}
		Media media = ServiceFactory.getInstance().getMediaService().findImage(recipe.getId(), RECIPE_MEDIA_TYPE);
		if (media == null || media.getId() == null || media.getMediaData() == null) {
			return;
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Without version 11 the upgrade dialog is shown instead of importing.
		if (!Version.isVersion11()) {
			new UpgradeDialog(shell).open();
			return;
		}
		// The scan is read from its media file, found by uuid, and this editor is then recorded as
		// CaptureHandler's last recipe editor.
		File mediaFile = FileSupport.getMediaFile(media.getUuid());
		ScannedRecipeHandler.importScannedFile(mediaFile.getAbsolutePath(), shell, false, false);
		CaptureHandler.lastRecipeEditor = this;
	}

	/**
	 * A recipe whose directions start with "source:" links to its source page; the preview then
	 * shows that page instead of the built one.
	 */
	public void updateSourceLink() {
		if (recipe != null && AppMaintenance.isSourceRecipe(recipe)) {
			String link = null;
			// The directions are parsed as HTML and the first anchor's href is taken as the source
			// page.
			Document document = Jsoup.parse(nz(recipe.getInstructions()));
			Elements links = document.getElementsByTag("a");
			if (!links.isEmpty()) {
				link = links.get(0).attr("href");
			}
			if (link != null && !link.isEmpty()) {
				hasLink = true;
				// The preview reloads only when the link changed, so repeated calls with the same
				// directions do not reload it.
				if (!link.equals(linkUrl)) {
					linkUrl = link;
					refreshPreview(false);
				}
			}
		} else if (hasLink) {
			hasLink = false;
			linkUrl = "";
			refreshPreview(false);
		}
	}

	// ------------------------------------------------------------------ servings

	private void updateServingsButton() {
		int serves = getServings();
		servingsButton.setText(LabelMessages.getMessage("servings") + " " + serves);
		// Lays out the parent so the button resizes to its new text.
		servingsButton.getParent().layout();
	}

	public final int getServings() {
		// null servings count as 1.
		if (recipe == null || recipe.getServes() == null) {
			return 1;
		}
		return recipe.getServes().intValue();
	}

	/** Sets the servings without changing quantities (captured recipes). */
	public final void setServings(int servings) {
		setServings(servings, false, false);
	}

	/**
	 * Sets the servings. With adjustQuantities the ingredient quantities are scaled from the
	 * old servings to the new; adjustUnits is kept in the preferences by the dialog.
	 */
	public final void setServings(int servings, boolean adjustQuantities, boolean adjustUnits) {
		// Values below 1 are raised to 1.
		if (servings < 1) {
			servings = 1;
		}
		int old = getServings();
		// Scaling needs a positive old value and a real change; the factor is new over old, so
		// going from 4 to 6 servings scales by 6/4.
		if (adjustQuantities && old > 0 && old != servings) {
			scaleIngredients(Fraction.getFraction(servings, old));
		}
		recipe.setServes(Integer.valueOf(servings));
		updateServingsButton();
		setModified(true);
	}

	/** Multiplies the recipe: the servings and, with adjust, the quantities. */
	public final void makeServingsModified(int factor, boolean adjust) {
		// Factors below 1 are ignored. Factor 2 on 4 servings gives 8, and with adjust every
		// quantity is doubled as well.
		if (factor < 1) {
			return;
		}
		if (adjust) {
			scaleIngredients(Fraction.getFraction(factor, 1));
		}
		recipe.setServes(Integer.valueOf(getServings() * factor));
		updateServingsButton();
		setModified(true);
	}

	private void scaleIngredients(Fraction factor) {
		if (recipe.getIngredients() == null) {
			return;
		}
		for (Ingredient i : recipe.getIngredients()) {
			Amount amount = i.getAmount();
			// Rows without an amount or a parsed quantity are left as typed.
			if (amount == null || amount.getQuantity() == null) {
				continue;
			}
			// Worked example: 3/4 times 3/2 is 9/8, written "1 1/8"; 2 times 3/2 reduces to 3/1
			// and is written "3".
			Fraction scaled = amount.getQuantity().multiplyBy(factor).reduce();
			amount.setQuantityString(scaled.getDenominator() == 1 ? String.valueOf(scaled.getNumerator()) : scaled.toProperString());
		}
		ingredientsViewer.refresh();
	}

	/** Opens the dialog that multiplies the recipe. */
	final void openDialog(Shell shell) {
		new MakeServingsDialog(shell, this).open();
	}

	/** Enter in the yield or time fields saves the recipe. */
	final void handleEnterKey(Object source) {
		// The source must be the shell; its cursor shows wait during the save and is reset in
		// finally even if saving throws.
		Shell shell = (Shell) source;
		try {
			shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
			saveRecipe();
		} finally {
			shell.setCursor(null);
		}
	}

	// ------------------------------------------------------------------ rating, share, publish

	/** Shows the rating as selected stars. */
	final void updateRanking() {
		// With rank 3, stars 0, 1 and 2 are selected and 3 and 4 are not.
		for (int i = 0; i < favoriteButtons.length; i++) {
			if (favoriteButtons[i] != null && !favoriteButtons[i].isDisposed()) {
				favoriteButtons[i].setImage(PluginActivator.getDefault().getImage(i < rank ? "favSelected" : "favDeselected"));
			}
		}
	}

	/** Same as setModified(true). */
	final void markDirty() {
		setModified(true);
	}

	/** Shares or unshares the stored recipe. */
	public final void applyShareState(ShareState state) {
		if (recipe == null) {
			return;
		}
		// Only a stored recipe is updated through the service; an unstored one keeps the state in
		// memory only.
		if (recipe.getId() != null) {
			ServiceFactory.getInstance().getRecipeService().setRecipeShareState(recipe, state, SyncOption.SYNC);
		}
		recipe.setShareState(state);
		updateShareButtons();
	}

	/** Publishes or unpublishes the stored recipe. */
	public final void applyPublishState(PublishState state) {
		if (recipe == null || recipe.getId() == null || !Version.isVersion13()) {
			return;
		}
		// The state returned by the validator, not the requested one, becomes the recipe's state
		// and drives the toggle.
		PublishState result = InputValidator.getInstance().publishRecipe(recipe.getId(), state);
		recipe.setPublishState(result);
		updateShareButtons();
	}

	private void updateShareButtons() {
		if (shareButton != null && !shareButton.isDisposed()) {
			// A recipe without a state shows as private, and sharing stays disabled until the
			// recipe is stored.
			ShareState ss = recipe.getShareState() == null ? ShareState.PRIVATE : recipe.getShareState();
			ShareStateHelper.updateShareButton(shareButton, ss, DescriptorType.RECIPE);
			shareButton.setEnabled(recipe.getId() != null);
		}
		if (publishButton != null && !publishButton.isDisposed()) {
			PublishState ps = recipe.getPublishState() == null ? PublishState.PRIVATE : recipe.getPublishState();
			InputValidator.updatePublishButton(publishButton, ps, DescriptorType.RECIPE);
		}
	}

	// ------------------------------------------------------------------ dirty state

	/** Text of description, directions, yield and times changed. */
	@Override
	public void modifyText(ModifyEvent e) {
		modifyText();
	}

	/** A spelling fix changed a text field. */
	public final void modifyText() {
		// Events during loading come from populate filling the widgets and are ignored.
		if (loading) {
			return;
		}
		setModified(true);
	}

	public void setModified(boolean modified) {
		// Ignored while loading, so populate's setText calls do not dirty the editor; PROP_DIRTY
		// lets the workbench update its save state and the tab's dirty marker.
		if (loading) {
			return;
		}
		dirty = modified;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void markModified() {
		setModified(true);
	}

	/** Clears the dirty state, e.g. after the input was replaced through history navigation. */
	public final void markModified2() {
		// Unlike setModified this also works while loading.
		dirty = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/** True when the recipe is picked in the bookshelf without a folder, so navigation saves. */
	public boolean isAutoSave() {
		return readOnly;
	}

	/** Updates canEdit: a recipe without a known chapter has to be placed before it is saved. */
	final void updateCanEdit() {
		// findChapter may query the cookbook and folder services, so this runs a lookup on each
		// change of a place field.
		canEdit = findChapter() == null;
	}

	@Override
	public int promptToSaveOnClose() {
		// A clean editor closes without asking.
		if (!isDirty()) {
			return ISaveablePart2.NO;
		}
		int choice = Dialogs.getInstance().askSaveChanges(EditorManager.saveRecipeTitle,
				getEditorInput() == null ? "" : getEditorInput().getName(), PluginActivator.getDefault().getImage("recipe"));
		// Answer 0 saves; if a failed check kept the editor dirty, the close is cancelled so
		// nothing is lost.
		if (choice == 0) {
			doSave(new NullProgressMonitor());
			return isDirty() ? ISaveablePart2.CANCEL : ISaveablePart2.YES;
		}
		// Answer 2 cancels the close; any other answer closes without saving.
		if (choice == 2) {
			return ISaveablePart2.CANCEL;
		}
		return ISaveablePart2.NO;
	}

	// ------------------------------------------------------------------ save

	/** Saves the form (save buttons). */
	void saveRecipe() {
		storeRecipe();
	}

	/**
	 * Writes the form into the recipe and stores it with its ingredients, categories, chapter and
	 * pending media. The editor stays dirty when the form is not valid.
	 */
	private void storeRecipe() {
		// Without a recipe or with disposed controls there is nothing to save.
		if (recipe == null || titleField == null || titleField.getTextWidget().isDisposed()) {
			return;
		}
		Image icon = PluginActivator.getDefault().getImage("recipe");
		// The title is trimmed; an empty one stops the save with a message and leaves the editor
		// dirty, as every failed check below does.
		String title = titleField.getTextWidget().getText().trim();
		if (title.isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("enter.a.name"), icon);
			keepDirty();
			return;
		}
		// A cookbook or chapter name typed without Enter (saved from the menu or with Ctrl+S) is
		// committed first, as leaving the field would.
		bookText.notifyListeners(SWT.DefaultSelection, new Event());
		chapterNameText.notifyListeners(SWT.DefaultSelection, new Event());
		// Needs both book and chapter names resolving, or both fields empty with a known chapter
		// id.
		Folder folder = findChapter();
		if (folder == null) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("chapter.name.empty"), icon);
			keepDirty();
			return;
		}
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		// Another recipe of the same title in the target chapter blocks the save; a match with
		// this recipe's own id is allowed, so resaving under the same title works.
		RecipeDescriptor sameName = recipeService.findRecipesNameForGivenChapterId(title, folder.getId());
		if (sameName != null && (recipe.getId() == null || sameName.getId().longValue() != recipe.getId().longValue())) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("recipe.exists.in.chapter", title), icon);
			keepDirty();
			return;
		}

		// The form is copied into the recipe only after every check passed, so a refused save
		// leaves the recipe object unchanged.
		collectRecipe(recipe);
		recipe.setTitle(title);
		// Empty rows are dropped and foods, units and brands are resolved to stored ones before
		// the recipe is written.
		recipe.setIngredients(resolveIngredients(recipe.getIngredients()));

		boolean created = recipe.getId() == null;
		// A stored recipe moves when its saved chapter differs from the one now named.
		boolean moved = !created && chapterId != folder.getId().longValue();
		if (created) {
			// New and moved recipes go to the end of the chapter: with a maximum display order of
			// 7 they get 8.
			recipe.setDisplayOrdinal(recipeService.getMaxDisplayOrder(folder.getId()) + 1);
			recipe.setShareState(ShareState.PRIVATE);
			recipe.setPublishState(PublishState.PRIVATE);
			recipe.setParentId(folder.getId());
			// The returned recipe replaces the editor's, so it carries the new id that the media,
			// theme and category steps need.
			recipe = recipeService.createRecipe(recipe, folder, SyncOption.SYNC);
			storePendingMedia();
			ThemeService themeService = ServiceFactory.getInstance().getThemeService();
			// A new recipe takes the theme of its chapter when that chapter has one.
			Theme theme = themeService.getThemeForDescriptor(folder.getId());
			if (theme != null) {
				themeService.updateDescriptorTheme(theme.getId(), recipe, SyncOption.SYNC);
			}
		} else {
			if (moved) {
				recipe.setDisplayOrdinal(recipeService.getMaxDisplayOrder(folder.getId()) + 1);
			}
			recipeService.updateRecipe(recipe, folder, SyncOption.SYNC);
		}
		// Category links are written after create or update, when the recipe has an id.
		storeCategories();

		chapterId = folder.getId().longValue();
		RecipeEditorInput input = (RecipeEditorInput) getEditorInput();
		// The input learns the chapter and that it is saved, so later uses of it show the stored
		// state.
		input.setTimestamp(chapterId);
		input.setSaved(true);
		setRecipe(recipe);
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// The place is kept in the preferences, and loadRecipe offers it for the next new recipe.
		store.putValue("BookName", bookText.getText().trim());
		store.putValue("ChapterName", chapterNameText.getText().trim());

		// A created recipe is shown in its chapter; an updated one is refreshed where it already
		// is on the shelf.
		if (created) {
			RecipeHelper.showRecipeInFolder(recipe, chapterId);
		} else {
			editorState.updateDescriptorInShelf(recipe);
		}
		// Open chapter editors list the recipe under its new title or in its new chapter.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (activePage instanceof WorkbenchPage) {
			EditorManager.refreshChapterEditors(((WorkbenchPage) activePage).getSortedEditors(), folder, (WorkbenchPage) activePage);
		}

		// The save went through, so the editor is clean and named after the stored title.
		dirty = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
		setPartName(titleOf(recipe));
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null && page.getActiveEditor() instanceof AbstractCookBookEditor) {
			((AbstractCookBookEditor) page.getActiveEditor()).setPartName(titleOf(recipe));
		}
		// populate reloads the form from the saved recipe, including its stored categories and
		// photo.
		populate(false);
	}

	/**
	 * Marks the editor dirty even if nothing was changed; prepareNew and promptToSaveOnClose test
	 * isDirty after saving to detect a refused save.
	 */
	private void keepDirty() {
		dirty = true;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/** Writes the form fields (except the title) into the given recipe. */
	private void collectRecipe(Recipe target) {
		target.setDescription(descriptionField.getTextWidget().getText());
		target.setInstructions(instructionsField.getTextWidget().getText());
		target.setYield(yieldText.getText().trim());
		String prep = prepTimeText.getText().trim();
		target.setPrepTimeString(prep);
		// Each time is kept twice: the text as typed and its parsed minutes.
		target.setPrepTime(Integer.valueOf(minutesOf(prep)));
		String cook = cookTimeText.getText().trim();
		target.setCookTimeString(cook);
		target.setCookTime(Integer.valueOf(minutesOf(cook)));
		target.setRank(Integer.valueOf(rank));
		// A copy, so later changes to the check box list reach the recipe only at the next
		// collect.
		target.setCategories(new ArrayList<Category>(categories));
		// imageUrl is written only when set, keeping any address already on the recipe.
		if (imageUrl != null && !imageUrl.isEmpty()) {
			target.setImageurl(imageUrl);
		}
		// A recipe without servings is stored as serving 1.
		if (target.getServes() == null) {
			target.setServes(Integer.valueOf(1));
		}
	}

	/**
	 * Empty text gives 0, and text RecipeHelper can not parse also gives 0 instead of failing the
	 * save.
	 */
	private static int minutesOf(String time) {
		if (time == null || time.isEmpty()) {
			return 0;
		}
		String clean = time.trim().toLowerCase();
		try {
			return (int) RecipeHelper.parseTimeValue(clean, 0, RecipeHelper.detectTimeFormat(clean));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Drops empty rows and gives every food, unit and brand typed in the table its stored
	 * counterpart; foods and brands that are not stored yet are created.
	 */
	static List<Ingredient> resolveIngredients(List<Ingredient> list) {
		// Returns a new list; a null input gives an empty one.
		List<Ingredient> result = new ArrayList<Ingredient>();
		if (list == null) {
			return result;
		}
		IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		int order = 0;
		// in table order: Add, Move Up and Move Down change only the rows' display order
		List<Ingredient> rows = new ArrayList<Ingredient>(list);
		// Rows are processed in display order, so orders 2, 0, 1 are handled as 0, 1, 2.
		java.util.Collections.sort(rows, (a, b) -> Integer.compare(a.getDisplayOrder(), b.getDisplayOrder()));
		for (Ingredient original : rows) {
			// Empty rows are skipped and use up no order number.
			if (RecipeHelper.isIngredientEmpty(original)) {
				continue;
			}
			Ingredient i = original;
			// A row of an Ingredient subclass is copied field by field into a plain Ingredient;
			// the copy shares the amount, food and brand objects.
			if (original.getClass() != Ingredient.class) {
				// example rows become plain ingredients once stored
				i = new Ingredient();
				i.setAmount(original.getAmount());
				i.setPreQualifier(original.getPreQualifier());
				i.setFood(original.getFood());
				i.setPostQualifier(original.getPostQualifier());
				i.setBrand(original.getBrand());
				i.setRecipeDescriptor(original.getRecipeDescriptor());
			}
			Food food = i.getFood();
			// Only an unstored food with a non-blank name is resolved: the first stored food of
			// that trimmed name is used, otherwise the food is created and receives the new id.
			if (food != null && food.getId() == null && food.getName() != null && !food.getName().trim().isEmpty()) {
				List<Food> foods = ingredientService.findFoodByName(food.getName().trim());
				if (foods != null && !foods.isEmpty()) {
					i.setFood(foods.get(0));
				} else {
					food.setName(food.getName().trim());
					food.setId(ingredientService.createFoodItem(food, SyncOption.SYNC));
				}
			}
			// A typed unit without id is swapped for a stored unit found by name, abbreviation or
			// plural; if none is found the typed unit stays.
			if (i.getAmount() != null && i.getAmount().getUnit() != null && i.getAmount().getUnit().getId() == null) {
				Unit unit = findUnit(i.getAmount().getUnit().getName());
				i.getAmount().setUnit(unit != null ? unit : i.getAmount().getUnit());
			}
			Brand brand = i.getBrand();
			// Brands follow the food rule, taking one stored brand of that name from the returned
			// set.
			if (brand != null && brand.getId() == null && brand.getName() != null && !brand.getName().trim().isEmpty()) {
				Set<Brand> stored = brandService.findAllBrandsByName(brand.getName().trim());
				if (stored != null && !stored.isEmpty()) {
					i.setBrand(stored.iterator().next());
				} else {
					brand.setName(brand.getName().trim());
					brand.setId(brandService.createBrand(brand, SyncOption.SYNC));
				}
			}
			// Orders are renumbered from 0 without gaps: rows with orders 0, 1 (empty) and 2 end
			// up as 0 and 1.
			i.setDisplayOrder(order++);
			result.add(i);
		}
		return result;
	}

	/** The stored unit with this name, abbreviation or plural name, or null. */
	static Unit findUnit(String name) {
		// Blank names give null without any lookup.
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		String n = name.trim();
		UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
		// Tried as full name, then as abbreviation, then as plural name; the first unit of the
		// first non-empty result is returned.
		List<Unit> units = unitsService.findUnitByName(n);
		if (units == null || units.isEmpty()) {
			units = unitsService.findUnitByAbbrv(n);
		}
		if (units == null || units.isEmpty()) {
			units = unitsService.findUnitByPluralName(n);
		}
		return units == null || units.isEmpty() ? null : units.get(0);
	}

	/** Links the recipe to the checked categories and unlinks it from the others. */
	private void storeCategories() {
		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		Set<Category> stored = categoryService.findCategoriesForRecipe(recipe.getId());
		List<Category> storedList = stored == null ? new ArrayList<Category>() : new ArrayList<Category>(stored);
		// Adds a link for each checked category whose id is not among the stored ones; matching is
		// by id, so both lists need categories with ids.
		for (Category c : categories) {
			boolean present = false;
			for (Category s : storedList) {
				if (s.getId().longValue() == c.getId().longValue()) {
					present = true;
				}
			}
			if (!present) {
				categoryService.addRecipeToCategory(recipe, c, null, null, SyncOption.SYNC);
			}
		}
		// Removes each stored link whose category is no longer checked, so afterwards the stored
		// links equal the check boxes.
		for (Category s : storedList) {
			boolean kept = false;
			for (Category c : categories) {
				if (s.getId().longValue() == c.getId().longValue()) {
					kept = true;
				}
			}
			if (!kept) {
				categoryService.removeRecipeFromCategory(recipe, s, SyncOption.SYNC);
			}
		}
	}

	/** Stores the photo, sound and video chosen before the recipe was stored. */
	private void storePendingMedia() {
		// Called right after createRecipe, since the media are attached to the new recipe id.
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();
		// Parallel arrays: index 0 image, 1 audio, 2 video.
		String[] paths = { imagePath, soundPath, videoPath };
		MediaType[] types = { MediaType.IMAGE, MediaType.AUDIO, MediaType.VIDEO };
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] != null && !paths[i].isEmpty()) {
				File file = new File(paths[i]);
				// A path whose file no longer exists is skipped.
				if (file.exists()) {
					Media media = new Media();
					media.setMediaType(types[i]);
					PSVHandler.saveMediaToService(this, mediaService, recipe.getId(), MediaType2.toTypeId(MediaType2.RECIPE), media, file);
				}
			}
		}
		// All paths are cleared afterwards, stored or not, so they are never stored twice.
		imagePath = "";
		soundPath = "";
		videoPath = "";
	}

	/** The chapter named in the book and chapter fields, or the input's chapter; null if none. */
	private Folder findChapter() {
		if (bookText == null || bookText.isDisposed()) {
			return null;
		}
		String book = bookText.getText().trim();
		String chapter = chapterNameText.getText().trim();
		// Both names given: the chapter is looked up by name inside the cookbook of that name; an
		// unknown cookbook gives null.
		if (!book.isEmpty() && !chapter.isEmpty()) {
			CookBook cookBook = ServiceFactory.getInstance().getCookBookService().findCookBookByName(book);
			if (cookBook == null) {
				return null;
			}
			return ServiceFactory.getInstance().getFolderService().findChapterByName(chapter, cookBook.getId());
		}
		// Both empty: the known chapter id is used. One filled and one empty, such as book
		// "Desserts" without a chapter, gives null.
		if (book.isEmpty() && chapter.isEmpty() && chapterId != -1) {
			return ServiceFactory.getInstance().getFolderService().findFolder(chapterId);
		}
		return null;
	}

	/** Fills the book and chapter fields, e.g. with the chapter picked to save a new recipe in. */
	public final void setPlace(String book, String chapter) {
		// null is written as empty text.
		bookText.setText(book == null ? "" : book);
		chapterNameText.setText(chapter == null ? "" : chapter);
		updateCanEdit();
	}

	/** Saves the recipe and, if that worked, starts a new recipe in the same chapter. */
	public void prepareNew() {
		storeRecipe();
		// isDirty after storeRecipe shows whether the save was refused; then the form is left as
		// it is.
		if (isDirty()) {
			return;
		}
		Recipe fresh = RecipeHelper.getInstance().createNewRecipe();
		// The new input carries the saved chapter id, and setSaved makes initFromInput set isNew,
		// so loadRecipe does not overwrite the place with remembered names.
		RecipeEditorInput input = new RecipeEditorInput(fresh, true, null, chapterId);
		input.setSaved(true);
		initFromInput(input);
		setRecipe(fresh);
		loadRecipe();
		// showPlace fills book and chapter from that chapter id.
		showPlace();
		updateCanEdit();
	}

	// ------------------------------------------------------------------ book and chapter fields

	/** Names of the cookbooks starting with the typed text (all when it is empty). */
	final String[] filterCookBooks(String text, boolean refresh) {
		List<String> names = new ArrayList<String>();
		// Case-insensitive prefix match: "ba" keeps "Baking" and "barbecue" but not "Cakes"; empty
		// or null text keeps every titled cookbook.
		String prefix = text == null ? "" : text.trim().toLowerCase();
		for (CookBook book : ServiceFactory.getInstance().getCookBookService().findAllCookBooks()) {
			if (book.getTitle() != null && book.getTitle().toLowerCase().startsWith(prefix)) {
				names.add(book.getTitle());
			}
		}
		java.util.Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		String[] result = names.toArray(new String[0]);
		// With refresh the names become the book field's proposals.
		if (refresh && bookContentAssist != null) {
			setContentProposals(result, bookContentAssist, bookText, chapterNameText, null, false);
		}
		return result;
	}

	/** Names of the chapters of the named cookbook starting with chapterText. */
	final String[] filterChapters(String bookName, boolean refresh, String chapterText) {
		List<String> names = new ArrayList<String>();
		// Also sets recipeId to the named cookbook's id, or -1 if none, which
		// getChapterDisplayOrdinal then uses for a new chapter.
		recipeId = -1;
		if (bookName != null && !bookName.trim().isEmpty()) {
			CookBook book = ServiceFactory.getInstance().getCookBookService().findCookBookByName(bookName.trim());
			if (book != null) {
				recipeId = book.getId();
				String prefix = chapterText == null ? "" : chapterText.trim().toLowerCase();
				for (Folder f : ServiceFactory.getInstance().getFolderService().findAllFoldersWithParent(book.getId())) {
					if (f.getTitle() != null && f.getTitle().toLowerCase().startsWith(prefix)) {
						names.add(f.getTitle());
					}
				}
			}
		}
		java.util.Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		String[] result = names.toArray(new String[0]);
		// With refresh the names become the chapter field's proposals.
		if (refresh && bookSuggestions != null) {
			setContentProposals(result, bookSuggestions, chapterNameText, titleField.getControl(), bookText, false);
		}
		updateCanEdit();
		return result;
	}

	/**
	 * Gives a proposal adapter new proposals. next is focused after a proposal was accepted,
	 * previous is kept for the caller's tab order.
	 */
	final void setContentProposals(String[] proposals, Object adapter, Object field, Object next, Object previous,
			boolean open) {
		// Adapters of other types are ignored, and proposals are replaced only when the provider
		// is a SimpleContentProposalProvider.
		if (!(adapter instanceof ContentProposalAdapter)) {
			return;
		}
		ContentProposalAdapter proposalAdapter = (ContentProposalAdapter) adapter;
		if (proposalAdapter.getContentProposalProvider() instanceof SimpleContentProposalProvider) {
			((SimpleContentProposalProvider) proposalAdapter.getContentProposalProvider()).setProposals(proposals);
		}
		// With open, the field receives focus.
		if (open && field instanceof Control && !((Control) field).isDisposed()) {
			((Control) field).setFocus();
		}
	}

	/** Asks whether a cookbook or chapter of that name should be created; 0 means yes. */
	final int createNewType(String name, String type) {
		return Dialogs.getInstance().askYesNo(type, AppMessages.getMessage("create.new.type", name, type));
	}

	/** Display ordinal for a new cookbook. */
	final double getDisplayOrdinal() {
		// One more than the largest cookbook ordinal puts the new cookbook last.
		return ServiceFactory.getInstance().getCookBookService().findCookBookDisplayOrderMaxValue() + 1;
	}

	/** Display ordinal for a new chapter of the cookbook in the book field. */
	final double getChapterDisplayOrdinal() {
		// Relies on recipeId holding the cookbook id set by filterChapters or showPlace.
		return ServiceFactory.getInstance().getFolderService().getMaxDisplayOrderOfChapterInCookBook(Long.valueOf(recipeId)) + 1;
	}

	/** Display ordinal for a new category. */
	final double nextDisplayOrdinal() {
		return ServiceFactory.getInstance().getCategoryService().findMaxDisplayOrderForCategory() + 1;
	}

	final BookshelfView getBookshelfView() {
		return PerspectiveManager.getBookshelfView();
	}

	/** Keeps the category check boxes and the recipe's list in step. */
	final void updateCategories(boolean modified) {
		if (recipe != null) {
			// The recipe gets a copy of the list, so buildRecipe and later saves see the checked
			// categories.
			recipe.setCategories(new ArrayList<Category>(categories));
		}
		if (modified) {
			setModified(true);
		}
	}

	private void selectInBookshelf() {
		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
		// Only a stored recipe can be selected, and only while a bookshelf is open.
		if (bookshelfView == null || recipe == null || recipe.getId() == null) {
			return;
		}
		// readOnly selects without a folder, an input category selects under that category,
		// otherwise the recipe's chapter is used.
		if (readOnly) {
			bookshelfView.selectDescriptor(recipe, null, false);
		} else if (category != null) {
			bookshelfView.selectDescriptor(recipe, category, false);
		} else {
			bookshelfView.selectDescriptor(recipe, ServiceFactory.getInstance().getFolderService().findFolder(Long.valueOf(chapterId)), false);
		}
	}

	// ------------------------------------------------------------------ chapter info

	public long getChapterId() {
		return chapterId;
	}

	/** Title of the recipe's chapter, or "" when it has none. */
	public final String getChapterTitle() {
		// Looks the folder up on each call; -1 or a missing folder give an empty title.
		Folder folder = chapterId == -1 ? null : ServiceFactory.getInstance().getFolderService().findFolder(chapterId);
		return folder == null ? "" : nz(folder.getTitle());
	}

	/** The recipe's chapter as a key for shared pages (its id). */
	public final String getChapterName() {
		return String.valueOf(chapterId);
	}

	// ------------------------------------------------------------------ preview and tabs

	public final void selectTab(int index) {
		// Out-of-range indices and a missing or disposed folder are ignored.
		if (tabFolder == null || tabFolder.isDisposed() || index < 0 || index >= tabFolder.getItemCount()) {
			return;
		}
		enabled = false;
		tabFolder.setSelection(index);
		enabled = true;
	}

	/** Same as selectTab. */
	public final void setFolderSelectionIndex(int index) {
		selectTab(index);
	}

	/** Sets the text of the cookbook editor tab that shows this page. */
	public final void setSearchResultTitle(String title) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null && page.getActiveEditor() instanceof AbstractCookBookEditor) {
			((AbstractCookBookEditor) page.getActiveEditor()).setCurrentPageText(title);
		}
	}

	/** Loads the preview page again. */
	public final void loadBrowser() {
		refreshPreview(true);
	}

	public void refreshPreview() {
		refreshPreview(true);
	}

	/**
	 * Loads the preview: the source page of a linked recipe, or the recipe page built from the
	 * form's current values (registered with EditorManager under a time key). Without force the
	 * preview is only loaded while it is the selected tab.
	 */
	public final void refreshPreview(boolean force) {
		if (browser == null || browser.isDisposed() || recipe == null) {
			return;
		}
		// Without force the load is skipped unless the preview tab is selected.
		if (!force && tabFolder.getSelectionIndex() != 0) {
			return;
		}
		// A source recipe shows its linked page and nothing is built.
		if (hasLink && !linkUrl.isEmpty()) {
			browser.stop();
			browser.setUrl(linkUrl);
			return;
		}
		// The current time is the key the built copy is registered under, so each load gets its
		// own entry the page can fetch.
		long cacheKey = System.currentTimeMillis();
		EditorManager.getInstance().putRecipe(cacheKey, buildRecipe());
		String folderName = "";
		String bookName = "";
		if (chapterId != -1) {
			FolderService folderService = ServiceFactory.getInstance().getFolderService();
			Folder folder = folderService.findFolder(chapterId);
			if (folder != null && folder.getId() != null) {
				// & in names is written as %26 so it does not end the query parameter: "Fish &
				// Chips" becomes "Fish %26 Chips".
				folderName = nz(folder.getTitle()).replaceAll("&", "%26");
				CookBook book = folderService.findCookBookForFolder(folder.getId());
				if (book != null && book.getId() != null) {
					bookName = nz(book.getTitle()).replaceAll("&", "%26");
				}
			}
		}
		// The page is loaded from a local HTTP address with the key, chapter and book in its
		// query.
		String url = "http://localhost:5918/recipe-editor?rid=" + cacheKey + "&chapter=" + folderName + "&book=" + bookName;
		if (imagePath != null && !imagePath.isEmpty()) {
			// The pending photo's bytes are registered under the time key plus "recipe".
			String key = cacheKey + "recipe";
			EditorManager.getInstance().putFileBytes(key, AppFileUtils.readFileBytes(new File(imagePath)));
			url += "&image=" + key;
		}
		if (soundPath != null && !soundPath.isEmpty()) {
			// Sound and video keys are their file paths with & escaped and spaces removed.
			String key = soundPath.replace("&", "%26").replace(" ", "");
			EditorManager.getInstance().putFileBytes(key, AppFileUtils.readFileBytes(new File(soundPath)));
			url += "&sound=" + key;
		}
		if (videoPath != null && !videoPath.isEmpty()) {
			String key = videoPath.replace("&", "%26").replace(" ", "");
			EditorManager.getInstance().putFileBytes(key, AppFileUtils.readFileBytes(new File(videoPath)));
			url += "&video=" + key;
		}
		// Stops a load still running before the new one starts.
		browser.stop();
		browser.setUrl(url);
	}

	/**
	 * A copy of the recipe with the form's current values, for previews, printing and sharing;
	 * the editor's recipe is not changed.
	 */
	public Recipe buildRecipe() {
		if (recipe == null) {
			return null;
		}
		// Share, publish and parent values are set on the copy explicitly.
		Recipe copy = CookbookActions.copyRecipe(recipe);
		copy.setShareState(recipe.getShareState());
		copy.setPublishState(recipe.getPublishState());
		copy.setParentId(recipe.getParentId());
		// With live controls the form's values overwrite the copy's, and a blank title becomes
		// NEW_RECIPE_TITLE.
		if (titleField != null && !titleField.getTextWidget().isDisposed()) {
			collectRecipe(copy);
			String title = titleField.getTextWidget().getText().trim();
			copy.setTitle(title.isEmpty() ? NEW_RECIPE_TITLE : title);
		}
		return copy;
	}

	// ------------------------------------------------------------------ media

	/** Key of the pending photo (its file path), "" when there is none. */
	public String getMediaKey() {
		return imagePath;
	}

	/** A photo, sound or video chosen for a recipe that is not stored yet. */
	public void setMediaPath(String path, MediaType mediaType) {
		switch (mediaType) {
			case IMAGE:
				imagePath = path;
				break;
			case VIDEO:
				videoPath = path;
				break;
			case AUDIO:
				soundPath = path;
				break;
			// Other media types change nothing.
			default:
				break;
		}
		// The preview reloads only if it is the selected tab.
		refreshPreview(false);
	}

	/** Same as setMediaPath; the recipe is marked modified. */
	public final void setMediaFile(String path, MediaType mediaType) {
		setMediaPath(path, mediaType);
		// Also shows the picture in the form and marks the editor dirty.
		showImage();
		setModified(true);
	}

	/** Drops a pending media file; false when there was none of that type. */
	public boolean clearMedia(MediaType mediaType) {
		// Clearing IMAGE when no photo is pending returns false; the path is emptied either way.
		boolean cleared = false;
		switch (mediaType) {
			case IMAGE:
				cleared = imagePath != null && !imagePath.isEmpty();
				imagePath = "";
				break;
			case VIDEO:
				cleared = videoPath != null && !videoPath.isEmpty();
				videoPath = "";
				break;
			case AUDIO:
				cleared = soundPath != null && !soundPath.isEmpty();
				soundPath = "";
				break;
			default:
				break;
		}
		refreshPreview(false);
		return cleared;
	}

	/** Shows the pending photo, or else the stored one. */
	public final void showImage() {
		// The pending file is preferred; if it is missing or SWT can not load it, the stored photo
		// is shown instead.
		if (imagePath != null && !imagePath.isEmpty() && new File(imagePath).exists()) {
			try {
				setImage(new Image(Display.getDefault(), imagePath));
				return;
			} catch (RuntimeException e) {
				// not an image: fall back to the stored one
			}
		}
		loadRecipeImage();
	}

	/** Shows the stored photo of the recipe, or the downloaded photo of a captured recipe. */
	public final void loadRecipeImage() {
		if (imageLabel == null || imageLabel.isDisposed()) {
			return;
		}
		Media media = null;
		if (recipe != null && recipe.getId() != null) {
			media = ServiceFactory.getInstance().getMediaService().findImage(recipe.getId(), RECIPE_MEDIA_TYPE);
		}
		if (media != null) {
			try {
				InputStream in;
				// Bytes in the media record are used directly; otherwise the file named by the
				// media uuid is read.
				if (media.getMediaData() != null) {
					in = new ByteArrayInputStream(media.getMediaData());
				} else {
					in = new java.io.FileInputStream(FileSupport.getMediaFile(media.getUuid()));
				}
				try {
					setImage(new Image(imageLabel.getDisplay(), in));
				} finally {
					// The stream is closed even when the picture can not be built.
					in.close();
				}
				return;
			} catch (Exception e) {
				// unreadable media: shown as no photo
			}
		}
		// No stored photo, or one that fails to load: the area is cleared and a captured recipe's
		// address is downloaded; recipeImage was just cleared, so the unforced download is not
		// skipped.
		clearImage();
		startImageDownload(false);
	}

	/** Removes the photo from the form. */
	public final void clearImage() {
		if (imageLabel != null && !imageLabel.isDisposed()) {
			imageLabel.setImage(null);
		}
		if (recipeImage != null && !recipeImage.isDisposed()) {
			recipeImage.dispose();
		}
		recipeImage = null;
	}

	private boolean hasImage() {
		if (imagePath != null && !imagePath.isEmpty()) {
			return true;
		}
		return recipe != null && recipe.getId() != null
				&& ServiceFactory.getInstance().getMediaService().findImage(recipe.getId(), RECIPE_MEDIA_TYPE) != null;
	}

	/** Shows the image scaled into the photo area; the editor owns and disposes it. */
	private void setImage(Image image) {
		// Pictures larger than 200 by 150 are scaled with aspect ratio kept: 800 by 600 gives
		// scale 0.25 and 200 by 150, while 400 by 100 gives scale 0.5 and 200 by 50.
		Rectangle bounds = image.getBounds();
		int maxW = 200;
		int maxH = 150;
		Image shown = image;
		if (bounds.width > maxW || bounds.height > maxH) {
			double scale = Math.min((double) maxW / bounds.width, (double) maxH / bounds.height);
			// Math.max keeps each side at least 1 pixel: 1000 by 2 scales to 200 by 1.
			ImageData data = image.getImageData().scaledTo(Math.max(1, (int) (bounds.width * scale)),
					Math.max(1, (int) (bounds.height * scale)));
			shown = new Image(image.getDevice(), data);
			// The unscaled picture is disposed once the scaled one exists; the editor then owns
			// only the scaled one.
			image.dispose();
		}
		// clearImage disposes the previous picture before the new one is stored.
		clearImage();
		recipeImage = shown;
		imageLabel.setImage(shown);
		imageLabel.getParent().layout();
	}

	// ------------------------------------------------------------------ ingredients and brands

	/**
	 * The user went to the brands editor to set up the brand typed for this ingredient; the brand
	 * is looked up again when this editor gets the focus back.
	 */
	public final void setBrandSetupClickedAndIngredient(boolean clicked, Ingredient ingredient) {
		brandSetupClicked = clicked;
		brandIngredient = ingredient;
	}

	/** Gives the ingredient of a brand set-up the brand that is now stored under its name. */
	private void applyPendingBrand() {
		if (!brandSetupClicked || brandIngredient == null) {
			return;
		}
		// The flag is reset before the lookup, so a later focus does not repeat it.
		brandSetupClicked = false;
		Brand brand = brandIngredient.getBrand();
		// Only a brand still without id is looked up; if none is stored under that name, the
		// ingredient keeps its typed brand.
		if (brand != null && brand.getId() == null && brand.getName() != null && !brand.getName().trim().isEmpty()) {
			Set<Brand> stored = ServiceFactory.getInstance().getBrandService().findAllBrandsByName(brand.getName().trim());
			if (stored != null && !stored.isEmpty()) {
				brandIngredient.setBrand(stored.iterator().next());
				if (ingredientsViewer != null && !ingredientsViewer.getTable().isDisposed()) {
					ingredientsViewer.refresh(brandIngredient);
				}
				setModified(true);
			}
		}
		brandIngredient = null;
	}

	/**
	 * Drops the brand typed for an ingredient when the user left the brand dialog for the brands
	 * editor without creating it, so no unknown brand is stored with the recipe.
	 */
	public final void startDeleteIngredient(boolean delete, Ingredient ingredient) {
		// Does nothing unless delete is true and an ingredient is given.
		if (!delete || ingredient == null) {
			return;
		}
		// Only an unstored brand is replaced, by an empty Brand; a stored brand stays.
		if (ingredient.getBrand() != null && ingredient.getBrand().getId() == null) {
			ingredient.setBrand(new Brand());
			if (ingredientsViewer != null && !ingredientsViewer.getTable().isDisposed()) {
				ingredientsViewer.refresh(ingredient);
			}
			setModified(true);
		}
	}

	// ------------------------------------------------------------------ history

	/** Records an input in this editor's history; later entries are dropped. */
	public final void addToHistory(RecipeEditorInput input) {
		// Example: history A, B, C at index 0 after going back twice; adding D keeps A, drops B
		// and C, and gives A, D with index 1.
		if (historyIndex != -1 && historyIndex < inputHistory.size() - 1) {
			inputHistory = new ArrayList<IEditorInput>(inputHistory.subList(0, historyIndex + 1));
		}
		inputHistory.add(input);
		historyIndex = inputHistory.size() - 1;
	}

	public IEditorInput getPreviousInput() {
		// Steps back over null entries; at index 0 or with an empty history it returns null and
		// the index stays.
		while (historyIndex > 0) {
			IEditorInput input = inputHistory.get(historyIndex - 1);
			historyIndex--;
			if (input != null) {
				return input;
			}
		}
		return null;
	}

	public IEditorInput getNextInput() {
		// Steps forward over null entries; returns null when already at the last entry or when the
		// history is empty (index -1).
		while (historyIndex != -1 && historyIndex != inputHistory.size() - 1) {
			IEditorInput input = inputHistory.get(historyIndex + 1);
			historyIndex++;
			if (input != null) {
				return input;
			}
		}
		return null;
	}

	public int getHistoryIndex() {
		return historyIndex;
	}

	public int getHistorySize() {
		return inputHistory.size();
	}

	// ------------------------------------------------------------------ down-sync

	/** A recipe changed by a sync is shown again unless the user has unsaved changes. */
	@Override
	public void changed(Model model) {
		// Only a change to the recipe with this editor's id matters.
		if (!((Object) model instanceof Recipe) || recipe == null || recipe.getId() == null) {
			return;
		}
		Recipe changed = (Recipe) (Object) model;
		// Unsaved edits win over synced data: a dirty editor ignores the change.
		if (changed.getId() == null || changed.getId().longValue() != recipe.getId().longValue() || dirty) {
			return;
		}
		// The recipe is read again from the database rather than taken from the event.
		Recipe stored = ServiceFactory.getInstance().getRecipeService().findRecipe(recipe.getId());
		if (stored != null) {
			setRecipe(stored);
			reload();
		}
	}

	@Override
	public void added(Model model) {
		// a new recipe does not change this one
	}

	/** When this recipe is deleted by a sync, its unsaved changes can not be kept. */
	@Override
	public void deleted(Model model) {
		if (!((Object) model instanceof Recipe) || recipe == null || recipe.getId() == null) {
			return;
		}
		Recipe deleted = (Recipe) (Object) model;
		if (deleted.getId() != null && deleted.getId().longValue() == recipe.getId().longValue()) {
			// The editor is made clean so closing it does not ask to save a recipe that no longer
			// exists.
			dirty = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	// ------------------------------------------------------------------ part listener

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// The listener gets events for every part on the page, so it acts only for this editor's
		// id and this very instance.
		if (!ID.equals(partRef.getId()) || partRef.getPart(false) != this) {
			return;
		}
		// Back is possible above index 0 and forward while not at the last entry; index 1 of 3
		// enables both.
		ToolbarController.setBackEnabled(historyIndex > 0);
		ToolbarController.setForwardEnabled(historyIndex != -1 && historyIndex != getHistorySize() - 1);
		if (recipe != null) {
			PlatformUI.getPreferenceStore().putValue("Recipe_Obj_Id", recipe.getId() == null ? "0" : recipe.getId().toString());
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		// Coming to the top is handled like activation, so the toolbar and preference follow this
		// editor.
		partActivated(partRef);
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// nothing to release here; dispose does it
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		// NOOP
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		if (ID.equals(partRef.getId()) && partRef.getPart(false) == this) {
			ToolbarController.disableCaptureTools(false);
		}
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		// NOOP
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// NOOP
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		// NOOP
	}

	@Override
	public void dispose() {
		// Removes itself from the page and the sync service so neither calls into a disposed
		// editor.
		if (getSite() != null && getSite().getPage() != null) {
			getSite().getPage().removePartListener(this);
		}
		ServiceFactory.getInstance().getSyncService().removeDownSyncProgressListener(this);
		// Disposes the shown photo and the font, both created by this editor.
		clearImage();
		if (textFont != null && !textFont.isDisposed()) {
			textFont.dispose();
		}
		textFont = null;
		// Dropped so that a later createCategoryTab would make a new tab item.
		categoryTab = null;
		super.dispose();
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Supplies the help context for this editor; other adapters come from EditorPart.
		if (IContextProvider.class.equals(adapter)) {
			return new RecipeEditorHelpContextProvider();
		}
		return super.getAdapter(adapter);
	}

	// ------------------------------------------------------------------ helpers

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String titleOf(Recipe r) {
		// Untitled recipes are named NEW_RECIPE_TITLE in the part name.
		return r.getTitle() == null || r.getTitle().isEmpty() ? NEW_RECIPE_TITLE : r.getTitle();
	}

	private static String timeText(String text, Integer minutes) {
		// Typed text wins; otherwise the minutes are shown as a number, so null text and 45 give
		// "45", and 0 or null minutes give "".
		if (text != null && !text.isEmpty()) {
			return text;
		}
		return minutes == null || minutes.intValue() == 0 ? "" : String.valueOf(minutes);
	}

	private static void setWidgetText(SpellCheckTextEditor field, String text) {
		field.getTextWidget().setText(nz(text));
	}

	// ------------------------------------------------------------------ nested types

	/** The title field; the control of the title is its text widget. */
	static final class TitleField extends SpellCheckTextEditor {

		TitleField(Composite parent, String text, int styles, boolean highlightOnClick) {
			super(parent, text, styles, highlightOnClick);
		}

		/**
		 * filterChapters passes this control as the field that follows the chapter field.
		 */
		Control getControl() {
			return getTextWidget();
		}
	}

	/** Proposals of cookbook or chapter names for the place fields. */
	static final class PlaceProposalAdapter extends ContentProposalAdapter {

		PlaceProposalAdapter(Text text, SimpleContentProposalProvider provider, KeyStroke keyStroke) {
			super(text, new TextContentAdapter(), provider, keyStroke, null);
		}

		/** The popup handle; open() shows the proposals. */
		PlaceProposalAdapter getProposalPopup() {
			return this;
		}

		void open() {
			// openProposalPopup is protected in ContentProposalAdapter; this makes it reachable
			// from this package.
			openProposalPopup();
		}
	}

	/**
	 * Listens for changes to the recipe name and updates the editor's dirty state.
	 */
	public static class RecipeNameModifyListener implements ModifyListener {
		private final SpellCheckTextEditor nameHolder;
		private RecipeEditor editor;

		public RecipeNameModifyListener(RecipeEditor editor, SpellCheckTextEditor holder) {
			this.editor = editor;
			this.nameHolder = holder;
		}

		@Override
		public void modifyText(ModifyEvent e) {
			modifyText();
		}

		/** Also called by hand when a spelling fix changed the name. */
		public final void modifyText() {
			// Events while populate fills the title are ignored.
			if (editor.loading) {
				return;
			}
			String txt = nameHolder.getTextWidget().getText();
			// An emptied field whose holder text is the example title, while still in the
			// placeholder color, names the recipe NEW_RECIPE_TITLE.
			if (txt.isEmpty() && nameHolder.getText().equals(EXAMPLE_TITLE)) {
				if (nameHolder.getTextWidget().getForeground().getRed() != 0) {
					editor.recipe.setTitle(NEW_RECIPE_TITLE);
				}
			}
			// Typed text that differs from the holder's own text turns the foreground black,
			// making it a real title.
			if (!txt.isEmpty() && !txt.equals(nameHolder.getText())) {
				Color color = new Color(nameHolder.getTextWidget().getDisplay(), 0, 0, 0);
				nameHolder.getTextWidget().setForeground(color);
			}
			// Dirty follows the color: black (red 0) marks the editor dirty, the placeholder color
			// sets it clean again.
			editor.dirty = nameHolder.getTextWidget().getForeground().getRed() == 0;
			RecipeEditor.fireEditorPropertyChange(editor, IEditorPart.PROP_DIRTY);
			nameHolder.updateUndo();
		}

		public final void showPlaceholder() {
			editor.dirty = true;
			RecipeEditor.fireEditorPropertyChange(editor, IEditorPart.PROP_DIRTY);
			nameHolder.updateUndo();
		}
	}

	/** "Save and New": saves and starts a new recipe. */
	public static class SaveNewButtonSelectionListenerAdp extends SelectionAdapter {
		private RecipeEditor editor;

		public SaveNewButtonSelectionListenerAdp(RecipeEditor editor) {
			this.editor = editor;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			final Shell shell = editor.getSite().getShell();
			try {
				// Wait cursor during the save; finally restores it even if prepareNew throws.
				shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
				editor.prepareNew();
			} finally {
				shell.setCursor(null);
			}
		}
	}

	/** "Cancel": drops the changes after asking, and shows the recipe as stored. */
	public static class CancelButtonSelectionListenerAdp extends SelectionAdapter {
		private RecipeEditor editor;

		public CancelButtonSelectionListenerAdp(RecipeEditor editor) {
			this.editor = editor;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// A clean editor is reloaded without asking.
			if (editor.isDirty()) {
				int rc = Dialogs.getInstance().askSaveChanges(EditorManager.saveRecipeTitle,
						editor.getEditorInput().getName(), PluginActivator.getDefault().getImage("recipe"));
				// Answer 2 keeps editing, 0 saves instead of dropping, and any other answer
				// discards by reloading from the database.
				if (rc == 2) {
					return;
				}
				if (rc == 0) {
					editor.saveRecipe();
					return;
				}
			}
			editor.refresh();
		}
	}

	/**
	 * Commits the book or chapter field on Enter or when it loses focus: the typed name is
	 * resolved (or offered for creation) once for each new value.
	 */
	static final class PlaceCommitListener implements Listener {
		private final RecipeEditor editor;
		private final CookBookChapterSelectionListener delegate;

		PlaceCommitListener(RecipeEditor editor, CookBookChapterSelectionListener delegate) {
			this.editor = editor;
			this.delegate = delegate;
		}

		@Override
		public void handleEvent(Event event) {
			// Commits while loading come from filling the fields and are ignored.
			if (editor.loading) {
				return;
			}
			// Focus moves to the proposal popup while a proposal is being picked; the field is
			// committed when the proposal is accepted.
			if (event.type == SWT.FocusOut && (editor.bookContentAssist.isProposalPopupOpen()
					|| editor.bookSuggestions.isProposalPopupOpen())) {
				return;
			}
			// The data string set at creation tells the book field from the chapter field.
			Text text = (Text) event.widget;
			boolean book = "book".equals(text.getData());
			String value = text.getText().trim();
			String last = book ? editor.lastBook : editor.lastChapter;
			// Unchanged text is not committed again, so pressing Enter twice on "Soups" resolves
			// it once.
			if (value.equals(last)) {
				return;
			}
			if (book) {
				editor.lastBook = value;
			} else {
				editor.lastChapter = value;
			}
			// The SWT event is wrapped as a SelectionEvent for the selection-listener delegate.
			delegate.widgetSelected(new SelectionEvent(event));
			// A name refused at the prompt is cleared from its field; typed again, it is asked again.
			if (editor.bookText.getText().isEmpty()) {
				editor.lastBook = "";
			}
			if (editor.chapterNameText.getText().isEmpty()) {
				editor.lastChapter = "";
			}
			// canEdit is recomputed from the fields as the delegate left them.
			editor.updateCanEdit();
		}
	}

	/**
	 * Text editing of one ingredient column: 0 quantity, 1 unit, 2 pre-qualifier, 3 food, 4
	 * post-qualifier, 5 brand. Units, foods and brands are looked up when the recipe is saved.
	 */
	static final class IngredientEditingSupport extends EditingSupport {
		private final RecipeEditor editor;
		private final int column;
		private final TextCellEditor cellEditor;

		IngredientEditingSupport(RecipeEditor editor, ColumnViewer viewer, int column) {
			super(viewer);
			this.editor = editor;
			this.column = column;
			// One text cell editor per column, reused for every row.
			this.cellEditor = new TextCellEditor((Composite) viewer.getControl());
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return cellEditor;
		}

		@Override
		protected boolean canEdit(Object element) {
			// Only Ingredient rows are editable.
			if (!(element instanceof Ingredient)) {
				return false;
			}
			// a row that names another recipe has no food, unit or brand of its own
			Ingredient ingredient = (Ingredient) element;
			// Columns 0, 2 and 4 stay editable on such rows.
			return ingredient.getRecipeDescriptor() == null || column == 0 || column == 2 || column == 4;
		}

		@Override
		protected Object getValue(Object element) {
			Ingredient i = (Ingredient) element;
			// Missing parts read as empty text, and column 3 shows the linked recipe's title on a
			// recipe row.
			switch (column) {
				case 0:
					return i.getAmount() == null ? "" : nz(i.getAmount().getQuantityString());
				case 1:
					return i.getAmount() == null || i.getAmount().getUnit() == null ? "" : nz(i.getAmount().getUnit().getName());
				case 2:
					return nz(i.getPreQualifier());
				case 3:
					if (i.getRecipeDescriptor() != null) {
						return nz(i.getRecipeDescriptor().getTitle());
					}
					return i.getFood() == null ? "" : nz(i.getFood().getName());
				case 4:
					return nz(i.getPostQualifier());
				case 5:
					return i.getBrand() == null ? "" : nz(i.getBrand().getName());
				default:
					return "";
			}
		}

		@Override
		protected void setValue(Object element, Object value) {
			Ingredient i = (Ingredient) element;
			// Input is trimmed and compared with the current text, so committing an unchanged cell
			// neither changes the row nor dirties the editor.
			String text = value == null ? "" : value.toString().trim();
			if (text.equals(getValue(element))) {
				return;
			}
			// Any edit first gives the row an Amount, even an edit of a qualifier or brand.
			if (i.getAmount() == null) {
				i.setAmount(new Amount());
			}
			switch (column) {
				case 0:
					i.getAmount().setQuantityString(text);
					break;
				case 1: {
					// A known unit is taken from the database; otherwise a new Unit with the typed
					// name is kept until the save resolves it.
					Unit unit = findUnit(text);
					if (unit == null) {
						unit = new Unit();
						unit.setName(text);
					}
					i.getAmount().setUnit(unit);
					break;
				}
				case 2:
					i.setPreQualifier(text);
					break;
				case 3: {
					// The first stored food of that name is taken; an unknown name gets a new
					// unstored Food, and empty text gives a Food with an empty name that the save
					// leaves unresolved.
					List<Food> foods = text.isEmpty() ? null : ServiceFactory.getInstance().getIngredientService().findFoodByName(text);
					Food food;
					if (foods != null && !foods.isEmpty()) {
						food = foods.get(0);
					} else {
						food = new Food();
						food.setName(text);
					}
					i.setFood(food);
					break;
				}
				case 4:
					i.setPostQualifier(text);
					break;
				case 5: {
					// Brands work like foods: any stored brand of that name, else a new unstored
					// Brand with the typed name.
					Set<Brand> brands = text.isEmpty() ? null : ServiceFactory.getInstance().getBrandService().findAllBrandsByName(text);
					Brand brand = brands == null || brands.isEmpty() ? null : brands.iterator().next();
					if (brand == null) {
						brand = new Brand();
						brand.setName(text);
					}
					i.setBrand(brand);
					break;
				}
				default:
					break;
			}
			// The row is redrawn and the editor marked dirty.
			getViewer().update(element, null);
			editor.setModified(true);
		}
	}
}
