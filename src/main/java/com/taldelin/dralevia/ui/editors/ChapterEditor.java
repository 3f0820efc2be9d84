/*
 * Provides the editing page for one chapter, which is a folder inside a cookbook, with a preview
 * tab holding an embedded browser and an edit tab holding name, description, a recipe table and
 * save/close buttons. init subscribes to down-sync progress and builds a font registry, and
 * createPartControl builds the widgets and actions before calling loadChapter. loadChapter is the
 * one place that copies a Folder into the widgets, flags and action states. saveChapter validates
 * the name, creates or updates the folder, saves pending media for a new chapter, refreshes open
 * cookbook editors and the bookshelf, and reloads. The dirty, existsInDatabase, cookBookId and
 * media path fields are shared by the nested listener classes and by the model callbacks changed,
 * added and deleted.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Chapter;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Model;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.DownSyncProgressListener;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.commands.PSVHandler;
import com.taldelin.dralevia.ui.cloudsync.SyncTimerTask;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.sorting.DescriptorDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.ChapterTabFolder;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.DescriptorTransfer;
import com.dralevia.ui.InputValidator;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.PageType;
import com.dralevia.ui.PublishToggleListener;
import com.dralevia.ui.ShareStateHelper;
import com.dralevia.ui.ShareToggleListener;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;
import com.dralevia.ui.ProgressTitleDialog;
import java.lang.reflect.InvocationTargetException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Editor part that also receives down-sync model events (changed, added, deleted) and workbench
 * part events. It runs as a page of an AbstractCookBookEditor, because loadChapter casts its site
 * to MultiPageEditorSite and that site's editor to AbstractCookBookEditor.
 */
public class ChapterEditor extends EditorPart implements DownSyncProgressListener, IPartListener2 {

	private ThemedFormToolkit		toolkit;
	private ScrolledForm			form;
	Text							nameText;
	private Text					descriptionText;
	private Composite				body;
	private Composite				detailsHolder;
	TableViewer						recipeViewer;
	private Button					newRecipeButton;
	Button							editRecipeButton;
	private Button					deleteRecipeButton;
	private Button					moveUpButton;
	private Button					moveDownButton;
	private boolean					needsReload = false;
	/**
	 * True once the chapter has an id in the store. It chooses between update and create in
	 * saveChapter and switches which duplicate-name check validateChapterName runs.
	 */
	boolean							existsInDatabase = false;
	boolean							saving = false;
	/**
	 * Backs isDirty. A failed name check sets it to true so the save button stays enabled; a
	 * successful save and every loadChapter clear it.
	 */
	boolean							dirty = false;
	/**
	 * Large-font preference that was last applied, or null when none has been applied yet. Null
	 * forces applyFontSettings to run even when the preference has not changed.
	 */
	private Boolean					largeFontsApplied = null;
	/**
	 * Id of the owning cookbook, taken from the input's folder key, and -1 until createPartControl
	 * or setChapterInput reads it. It is the parent for new chapters and the key for name, theme,
	 * share and publish lookups.
	 */
	private long					cookBookId = -1;
	/**
	 * Name that validateChapterName checks. It is read from this package-visible field rather than
	 * from nameText, so it has to hold the current name before saveChapter runs.
	 */
	String							chapterName;
	/**
	 * Trimmed title as last saved or loaded. For a stored chapter, a name equal to it ignoring
	 * case skips the duplicate lookup.
	 */
	private String 					savedTitle;
	/**
	 * Filled by loadRecipes from the recipe service. The table itself is fed by
	 * RecipeTableContentProvider, which queries the service again on every refresh.
	 */
	List<RecipeDescriptor>			recipes = new ArrayList<RecipeDescriptor>();
	/**
	 * Folder being edited. After a create it is replaced by the stored copy so that it carries its
	 * id.
	 */
	Folder							chapter;
	Image							chapterImage = null;
	private Button					previousButton;
	private Button					nextButton;
	private Button					privateShareButton;
	private Button					privatePublishButton;
	private Button                  addPhotoButton;
	private Button                  saveButton;
	private Button                  saveNewButton;
	private Button                  closeButton;
	/**
	 * Paths of media picked for the chapter, each empty when nothing is picked. saveChapter writes
	 * them to the media service only for a new chapter, and loadChapter clears all three on every
	 * load.
	 */
	private String                  imagePath = "",
                                    soundPath = "",
                                    videoPath = "";

	/**
	 * Tab 0 shows the browser preview and tab 1 the edit form. Several methods check the selected
	 * index before reloading the browser.
	 */
	ChapterTabFolder                tabFolder;
	private Browser					browser;
	private CTabItem                editTab;
	private Button					sortButton;
	Action                          newRecipeAction;
	Action                          printAction;
	Action                          exportFileAction;
	Action                          exportHtmlAction;
	Action                          exportPdfAction;
	Action                          changeThemeAction;
	Action							addPhotoAction,
					                removePhotoAction,
			                        addVideoAction,
	                                removeVideoAction;

	/**
	 * Shared with the up/down listeners for reordering, and used by the new-recipe button to open
	 * a recipe editor for this chapter.
	 */
	ContentActions					helper = new ContentActions();
	private CookbookActions         folderUpdater=new CookbookActions();
	private Section                 detailsSection;
	private Section                 recipesSection;
	private Label                   nameLabel;
	private Label                   descriptionLabel;
	/**
	 * Created in init with the named big_* and small_* fonts that applyFontSettings picks from. It
	 * is bound to the shell's display.
	 */
	private FontRegistry			fontRegistry = null;

	public ChapterEditor() {
		super();
	}


	@Override
	protected void setTitleToolTip(String toolTip) {
		super.setTitleToolTip(toolTip);
	}


	/**
	 * Workbench save hook that routes to saveChapter, so a failed name check leaves the editor
	 * dirty instead of saving.
	 */
	public void doSave(IProgressMonitor monitor) {
		saveChapter();
	}


	public void doSaveAs() {
		//NOOP
	}


	/**
	 * Runs before createPartControl. It takes the folder from the input, so the input has to be a
	 * ChapterEditorInput, clears the recipe list and subscribes to down-sync events; dispose
	 * removes that subscription.
	 */
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		chapter = ((ChapterEditorInput) input).getFolder();
		recipes.clear();
		chapterImage = PluginActivator.getDefault().getImage("chapter");

		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		syncService.addDownSyncProgressListener(this);

		//  Update the font set
		fontRegistry = new FontRegistry(getSite().getShell().getDisplay());
		
		// Point sizes for the two font sets are 10 and 8 on Windows and 14 and 12 elsewhere.
		// applyFontSettings chooses the big_* or small_* entries according to the LargeFonts
		// preference.
		int largeFontSize = PlatformSupport.isWin() ? 10 : 14;
		int smallFontSize = PlatformSupport.isWin() ? 8 : 12;
		
		fontRegistry.put("big_label", new FontData[] { new FontData("Tahoma", largeFontSize, SWT.NORMAL) } );
		fontRegistry.put("big_button", new FontData[] { new FontData("Tahoma", largeFontSize, SWT.NORMAL) } );
		fontRegistry.put("big_section", new FontData[] { new FontData("Tahoma", largeFontSize, SWT.BOLD) } );
		
		fontRegistry.put("small_label", new FontData[] { new FontData("Tahoma", smallFontSize, SWT.NORMAL) } );
		fontRegistry.put("small_button", new FontData[] { new FontData("Tahoma", smallFontSize, SWT.NORMAL) } );
		fontRegistry.put("small_section", new FontData[] { new FontData("Tahoma", smallFontSize, SWT.BOLD) } );
		
		
	}


	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		// Save As is not offered, which is why doSaveAs does nothing.
		return false;
	}

	/**
	 * Builds all widgets and actions and then shows an empty chapter. The loadChapter call near
	 * the end touches every button, action and the browser, so it has to stay after them.
	 * setChapterInput calls this method lazily while form is still null.
	 */
	@Override
	public void createPartControl(Composite parent) {
		toolkit = new ThemedFormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);

		form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));

		body = form.getBody();
		GridLayout bodyLayout = new GridLayout();
		// The body has two columns: share buttons on the left and navigation on the right, with
		// the tab folder below spanning both.
		bodyLayout.numColumns = 2;
		bodyLayout.marginLeft = 5;
		bodyLayout.marginWidth = 0;
		bodyLayout.marginRight = 0;
		bodyLayout.marginHeight = 0;
		bodyLayout.verticalSpacing = 0;
		body.setLayout(bodyLayout);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		body.setLayoutData(layoutData);

		body = form.getBody();
		// Registers body with the toolkit, with focus and keyboard tracking turned on.
		toolkit.adapt(body, true, true);

		// The share button, and on version 13 the publish button, exist only on these versions.
		// Otherwise the navigation bar spans both columns so the top row stays filled.
		if (Version.isVersion12()) {

			// 	Share Buttons
			Composite buttonBar = toolkit.createComposite(body);
			GridLayout bar = new GridLayout();
			bar.verticalSpacing = 0;
			bar.marginWidth = 0;
			bar.marginHeight = 1;
			bar.numColumns = Version.isVersion13() ? 2 : 1;
			buttonBar.setLayout(bar);
			buttonBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

			privateShareButton = toolkit.createButton(buttonBar, "", SWT.FLAT);
			privateShareButton.addSelectionListener(new ShareToggleListener(this));
			privateShareButton.setImage(PluginActivator.getDefault().getImage("private"));
			// Starts out marked private. loadChapter later sets the shown state through
			// ShareStateHelper.
			privateShareButton.setData(ShareState.PRIVATE);
			
			
							if(Version.isVersion13()){
							privatePublishButton = toolkit.createButton(buttonBar, "", SWT.FLAT);
							privatePublishButton.addSelectionListener(new PublishToggleListener(this));
							privatePublishButton.setImage(PluginActivator.getDefault().getImage("publish.private"));
							privatePublishButton.setData(PublishState.PRIVATE);
							}
			
			
		}

		//  Previous/Next buttons
		Composite navigation = toolkit.createComposite(body);
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginHeight = 1;
		gl.marginRight = 42;
		gl.numColumns = 2;
		navigation.setLayout(gl);
		// The bar spans one column beside the share bar on version 12, and both columns otherwise.
		navigation.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, Version.isVersion12() ? 1 : 2, 1));

		previousButton = toolkit.createButton(navigation, "", SWT.PUSH);
		previousButton.setToolTipText(ButtonMessages.getMessage("previous"));
		previousButton.addSelectionListener(new ChapterEditorActionAdapter(this));
		GridData gd = new GridData();
		previousButton.setLayoutData(gd);
		previousButton.setImage(PluginActivator.getDefault().getImage("previous"));

		nextButton = toolkit.createButton(navigation, "", SWT.PUSH);
		nextButton.setToolTipText(ButtonMessages.getMessage("next"));
		nextButton.addSelectionListener(new ChapterEditorOpenAdapter(this));
		gd = new GridData();
		nextButton.setLayoutData(gd);
		nextButton.setImage(PluginActivator.getDefault().getImage("next"));

		tabFolder = toolkit.createChapterFolder(body, SWT.TOP, this);
		
		tabFolder.addSelectionListener(new TabIndexSaver(this));
		GridData tableLayoutData;
		tableLayoutData = new GridData(GridData.FILL_BOTH);
		tableLayoutData.horizontalSpan = 2;
		tabFolder.setLayoutData(tableLayoutData);
		tabFolder.setBorderVisible(true);
		
		// Tab index 0 is the read-only preview rendered by the embedded browser.
		CTabItem bookTab = toolkit.createTabItem(tabFolder, 0);
		bookTab.setImage(PluginActivator.getDefault().getImage("recipe"));
		bookTab.setToolTipText(LabelMessages.getMessage("view.chapter"));
		
		GridData gData = new GridData(GridData.FILL_BOTH);

		//
		//  Wrap it in a composite
		Composite divider = toolkit.createComposite(tabFolder);
		GridLayout divLayout = new GridLayout();
		divLayout.marginHeight = 0;
		divLayout.marginWidth = 0;
		divLayout.horizontalSpacing = 0;
		divLayout.verticalSpacing = 0;
		divLayout.numColumns = 2;
		divider.setLayout(divLayout);

		// The browser comes from a MouseUpScriptEditor created for a chapter page. It later
		// receives the preview URL from updateBrowserUrl and the context menu built further down.
		browser = new MouseUpScriptEditor(divider, this, PageType.CHAPTER).getBrowser();
		
		browser.setLayoutData(gData);
		divider.setLayoutData(gData);
		
		bookTab.setControl(divider);
		bookTab.getControl().setLayoutData(gData);

		// Tab index 1 is the edit form. loadChapter and focusNameField select it for new chapters.
		editTab = toolkit.createTabItem(tabFolder, 1);
		editTab.setImage(PluginActivator.getDefault().getImage("edit_tab"));
		editTab.setToolTipText(LabelMessages.getMessage("edit.chapter"));

		detailsHolder = toolkit.createComposite(tabFolder);
		GridLayout ll = new GridLayout();
		ll.marginHeight = 2;
		ll.numColumns = 2;
		detailsHolder.setLayout(ll);
		GridData gdd = new GridData(GridData.FILL_BOTH);
		detailsHolder.setLayoutData(gdd);

		detailsSection = toolkit.createSection(detailsHolder, Section.TITLE_BAR);
		detailsSection.setText(LabelMessages.getMessage("chapter.details"));

		GridData gd2 = new GridData(SWT.FILL, GridData.FILL_BOTH, false, false, 2, 1);
		gd2.horizontalSpan = 2;
		detailsSection.setLayoutData(gd2);

		Composite tableComposite = toolkit.createComposite(detailsSection);
		GridLayout gll = new GridLayout();
		gll.numColumns = 1;
		tableComposite.setLayout(gll);
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		tableComposite.setLayoutData(gd5);

		//  Container composite for detail elements
		Composite elementHolder = toolkit.createComposite(tableComposite);
		GridLayout detailLayout = new GridLayout();
		detailLayout.numColumns = 3;
		elementHolder.setLayout(detailLayout);
		gd5 = new GridData(GridData.FILL_HORIZONTAL);
		elementHolder.setLayoutData(gd5);

		detailsSection.setClient(tableComposite);

		GridData afData = new GridData(SWT.NONE, SWT.FILL, false, false);
		nameLabel = toolkit.createLabel(elementHolder, LabelMessages.getMessage("chapter.name"));
		nameLabel.setLayoutData(afData);

		afData = new GridData(GridData.FILL_HORIZONTAL);
		afData.horizontalIndent = 20;
		nameText = toolkit.createText(elementHolder, "");
		nameText.addModifyListener(new ChapterTextModifyListener(this));
		// Caps the chapter name at 81 characters.
		nameText.setTextLimit(81);
		nameText.setLayoutData(afData);
		nameText.addModifyListener(new TitleTextListener(this));
		
		addPhotoButton = toolkit.createButton(elementHolder, "", SWT.PUSH);
		GridData gd4 = new GridData();
		gd4.widthHint = 30;
		gd4.heightHint = 25;
		addPhotoButton.setLayoutData(gd4);
		addPhotoButton.setToolTipText(ButtonMessages.getMessage("add.photo"));
		addPhotoButton.setImage(PluginActivator.getDefault().getImage("icon_add_photo"));
		// The add-photo button runs its command by id through ChapterEditorCommandAdapter rather
		// than calling a method of this class.
		addPhotoButton.addSelectionListener(new ChapterEditorCommandAdapter(this, "com.taldelin.dralevia.ui.commands.addPhotoCommand"));


		//  Description label and text
		afData = new GridData(SWT.NONE, SWT.FILL, false, false);
		descriptionLabel = toolkit.createLabel(elementHolder, LabelMessages.getMessage("chapter.description"), SWT.TOP);
		descriptionLabel.setLayoutData(afData);

		afData = new GridData(SWT.FILL, SWT.NONE, false, false);
		afData.horizontalIndent = 20;
		afData.widthHint = 400;
		afData.heightHint = 60;
		afData.horizontalSpan = 2;
		descriptionText = toolkit.createText(elementHolder, "", SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		descriptionText.addModifyListener(new ChapterTextModifyListener(this));
		toolkit.adapt(descriptionText, true, true);
		descriptionText.setLayoutData(afData);
		
		
		recipesSection = toolkit.createSection(detailsHolder, Section.TITLE_BAR);
		recipesSection.setText(LabelMessages.getMessage("recipes"));

		gd2 = new GridData(SWT.FILL, GridData.FILL_BOTH, false, false, 2, 1);
		gd2.horizontalSpan = 2;
		recipesSection.setLayoutData(gd2);

		Control control = toolkit.createCompositeSeparator(detailsHolder);
		control.setBackground(detailsHolder.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
		gd2 = new GridData(SWT.FILL, GridData.FILL_BOTH, false, false, 2, 1);
		gd2.horizontalSpan = 2;
		gd2.heightHint = 2;
		control.setLayoutData(gd2);
		
		//
		//  Recipe Table Layout
		
		afData = new GridData(SWT.NONE, SWT.FILL, false, false);
		
		Composite tablesComposite = toolkit.createComposite(detailsHolder);
		GridLayout tLayout = new GridLayout();
		tLayout.numColumns = 2;
		tablesComposite.setLayout(tLayout);
		GridData gdt = new GridData(GridData.FILL_VERTICAL);
		// Size hints keep the recipe table at about 350 by 170 pixels, leaving room for the button
		// column on its right.
		gdt.heightHint = 170;
		gdt.widthHint = 350;
		
		// SWT.MULTI lets several recipes be selected at once, and getSelectedItems returns all of
		// them as a list.
		recipeViewer = new TableViewer(tablesComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		recipeViewer.setContentProvider(new RecipeTableContentProvider(this));
		recipeViewer.setLabelProvider(new DescriptorLabelProvider());
		
		recipeViewer.getTable().setLayoutData(gdt);
		
		// Rows are ordered by this comparator, whatever order the content provider returns them
		// in.
		recipeViewer.setComparator(new DescriptorDisplayOrdinalComparator());
		recipeViewer.addDoubleClickListener(new ChapterDoubleClickListener(this));
		// The recipe pop-up menu is built once here and then handed, together with the viewer, to
		// SelectionMenuListener below.
		Menu menu = RecipePopUpHelper.getInstance().buildMenu(tablesComposite, recipeViewer, this, chapter, null);

		//
		//  Drop Listener
		DropTarget target = new DropTarget(recipeViewer.getTable(), DND.DROP_MOVE);
		target.setTransfer(new Transfer[] { DescriptorTransfer.getInstance() });
		target.addDropListener(new ChapterDropListener(this));

		recipeViewer.addSelectionChangedListener(new SelectionMenuListener(this, menu));

		
		//  Drag Sources
		Transfer[] transferTypes = new Transfer [] { DescriptorTransfer.getInstance(), TextTransfer.getInstance() };
		recipeViewer.addDragSupport(DND.DROP_MOVE, transferTypes, new ChapterDragListener(this));

		afData = new GridData(SWT.NONE, SWT.FILL, false, false);
		afData.widthHint = 130;
		
		
		Composite rightHandComposite = toolkit.createComposite(tablesComposite);
		GridLayout ccLayout = new GridLayout();
		ccLayout.numColumns = 1;
		rightHandComposite.setLayout(ccLayout);
		new GridData();
		GridData cData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		cData.heightHint = 25;
		
		Composite newButtonComposite = toolkit.createComposite(rightHandComposite);
		GridLayout ddLayout = new GridLayout();
		ddLayout.horizontalSpacing = 0;
		ddLayout.numColumns = 1;
		newButtonComposite.setLayout(ddLayout);

		GridData dBData = new GridData();
		dBData.heightHint = 25;
		newRecipeButton = toolkit.createButton(newButtonComposite, "", SWT.PUSH);
		newRecipeButton.setToolTipText(ButtonMessages.getMessage("new.recipe"));
		newRecipeButton.addSelectionListener(new NewButtonSelectionListenerAdp(this));
		newRecipeButton.setImage(PluginActivator.getDefault().getImage("equivAdd"));
		newRecipeButton.setLayoutData(dBData);

		editRecipeButton = toolkit.createButton(newButtonComposite, "", SWT.PUSH);
		editRecipeButton.setToolTipText(ButtonMessages.getMessage("edit.recipe"));
		editRecipeButton.addSelectionListener(new EditButtonSelectionListenerAdp(this));
		editRecipeButton.setImage(PluginActivator.getDefault().getImage("edit"));
		editRecipeButton.setLayoutData(dBData);
		
		deleteRecipeButton = toolkit.createButton(newButtonComposite, "", SWT.PUSH);
		deleteRecipeButton.setToolTipText(ButtonMessages.getMessage("delete.recipe"));
		deleteRecipeButton.addSelectionListener(new DeleteButtonSelectionListenerAdp(this));
		deleteRecipeButton.setImage(PluginActivator.getDefault().getImage("delete"));
		deleteRecipeButton.setLayoutData(dBData);

		Composite upDownButtonComposite = toolkit.createComposite(rightHandComposite);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.horizontalSpacing = 0;
		buttonLayout.numColumns = 1;
		upDownButtonComposite.setLayout(buttonLayout);

		moveUpButton = toolkit.createButton(upDownButtonComposite, "", SWT.PUSH | SWT.DOWN);
		moveUpButton.setToolTipText(ButtonMessages.getMessage("move.up"));
		moveUpButton.addSelectionListener(new UpButtonSelectionListenerAdp(this));
		moveUpButton.setImage(PluginActivator.getDefault().getImage("up"));
		moveUpButton.setLayoutData(dBData);
		
		moveDownButton = toolkit.createButton(upDownButtonComposite, "", SWT.PUSH);
		moveDownButton.setToolTipText(ButtonMessages.getMessage("move.down"));
		moveDownButton.addSelectionListener(new DownButtonSelectionListenerAdp(this));
		moveDownButton.setImage(PluginActivator.getDefault().getImage("down"));
		moveDownButton.setLayoutData(dBData);

		
		sortButton = toolkit.createButton(upDownButtonComposite, "", SWT.PUSH);
		sortButton.addSelectionListener(new SortRecipesButtonSelectionListenerAdp(this));
		sortButton.setImage(PluginActivator.getDefault().getImage("sort"));
		sortButton.setLayoutData(dBData);
		sortButton.setToolTipText(ButtonMessages.getMessage("sort.alphabetically"));

		cData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		cData.grabExcessVerticalSpace = true;
		upDownButtonComposite.setLayoutData(cData);

		cData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		cData.grabExcessVerticalSpace = true;
		newButtonComposite.setLayoutData(cData);

		rightHandComposite.setLayoutData(afData);
		
		// This first layout data is replaced straight away by tablesData, so only the second
		// setLayoutData call takes effect.
		tablesComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridData tablesData = new GridData(GridData.FILL_BOTH);
		tablesData.grabExcessVerticalSpace = true;
		tablesData.horizontalIndent = 15;
		tablesComposite.setLayoutData(tablesData);

		Label bar = toolkit.createSeparator(detailsHolder, SWT.HORIZONTAL);
		gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.horizontalSpan = 2;
		gd2.heightHint = 20;
		bar.setLayoutData(gd2);

		//
		//  Bottom Buttons
		Composite buttonComposite = toolkit.createComposite(detailsHolder);
		GridLayout cellComp = new GridLayout();
		cellComp.numColumns = 3;
		buttonComposite.setLayout(cellComp);
		buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));

		//
		//  Save - Button
		
		saveButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("save"), SWT.PUSH);
		saveButton.addSelectionListener(new SaveButtonSelectionListenerAdp(this));
		saveButton.setImage(PluginActivator.getDefault().getImage("save"));
		
		GridData gh = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
		gh.heightHint = 25;
		gh.widthHint = 70;
		saveButton.setLayoutData(gh);		

		saveNewButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("save.new"), SWT.PUSH);
		saveNewButton.addSelectionListener(new SaveNewButtonSelectionListenerAdp(this));
		saveNewButton.setImage(PluginActivator.getDefault().getImage("save_new"));
		
		GridData gi = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
		gi.widthHint = 100;
		saveNewButton.setLayoutData(gi);		

		closeButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("close"), SWT.PUSH);
		closeButton.addSelectionListener(new CancelButtonSelectionListenerAdp(this));		
		closeButton.setImage(PluginActivator.getDefault().getImage("close"));
		closeButton.setLayoutData(gi);		

		// Attach the details to the edit tab
		editTab.setControl(detailsHolder);
		
		gData = new GridData(GridData.FILL_BOTH);
		editTab.getControl().setLayoutData(gData);

		// Read here because init does not set cookBookId. The actions below and the loadChapter
		// call depend on it.
		cookBookId  = ((ChapterEditorInput) getEditorInput()).getFolderKey();
		newRecipeAction = new ChapterEditorInputAction(this);
		newRecipeAction.setText("New Recipe");
		
		printAction = new PrintAction(this);
		printAction.setText("Print");
		
		exportFileAction = new ExportNativeFileAction(this);
		exportFileAction.setText("Export Book File");
		
		exportHtmlAction = new ExportHtmlAction(this);
		exportHtmlAction.setText("Export to HTML");
		
		exportPdfAction = new ExportPdfAction(this);
		exportPdfAction.setText("Export to PDF");
		
		changeThemeAction = new ChangeThemeAction(this);
		changeThemeAction.setText("Change Theme");
		
		addPhotoAction = new AddPhotoAction(this);
		addPhotoAction.setText("Add Photo");

		removePhotoAction = new RemovePhotoAction(this);
		removePhotoAction.setText("Remove Photo");

		addVideoAction = new AddVideoAction(this);
		addVideoAction.setText("Add Video");

		removeVideoAction = new RemoveVideoAction(this);
		removeVideoAction.setText("Remove Video");

		// setRemoveAllWhenShown empties the menu before each display, so its items come from
		// ContextMenuListener every time it opens. fillContextMenu adds the ten chapter actions.
		MenuManager menuManager = new MenuManager("#PopupMenu");
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new ContextMenuListener(this));
		Menu contextMenu = menuManager.createContextMenu(browser);
		browser.setMenu(contextMenu);

		// Starts with a blank Folder that has no id. This selects the edit tab, disables the
		// recipe buttons and the book-level actions, and titles the part [New Chapter].
		loadChapter(new Folder());

		form.reflow(true);
		getSite().getPage().addPartListener(this);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.taldelin.dralevia.ui.chaptereditor");


		//  Reset so the fonts get applied now that all controls exist
		largeFontsApplied = null;
		applyFontSettings();

	}

	/**
	 * Validates the name, then either updates the stored folder or creates a new one under
	 * cookBookId, then clears dirty, refreshes open cookbook editors and the bookshelf, and
	 * reloads. On a failed name check it sets dirty and returns; saveAndOpenNew and the close
	 * button test dirty afterwards to tell that nothing was saved.
	 */
	final void saveChapter() {
		
		FolderService chapterService = ServiceFactory.getInstance().getFolderService();
		
		if(!validateChapterName(null)){
			dirty = true;
			 // make the save button enable
		    firePropertyChange(PROP_DIRTY);
			return;
		}
		
		// For an existing chapter only the trimmed title and description change. The saved title
		// is kept for the next duplicate check, and the shelf descriptor is updated.
		if(existsInDatabase) {
			chapter.setTitle(nameText.getText().trim());
            chapter.setDescription(descriptionText.getText().trim());
            chapter.setDisplayOrdinal(chapter.getDisplayOrdinal());
            chapterService.updateFolder(chapter, SyncOption.SYNC);
			savedTitle = chapter.getTitle();
			folderUpdater.updateDescriptorInShelf(chapter);
        } else {
			chapter.setTitle(nameText.getText().trim());
            chapter.setDescription(descriptionText.getText().trim());
            // A new chapter is placed after the cookbook's other chapters (see nextDisplayOrdinal)
            // and starts shared for both its share and publish states.
            chapter.setDisplayOrdinal(nextDisplayOrdinal());
            chapter.setShareState(ShareState.SHARED);
            chapter.setPublishState(PublishState.SHARED);          
            long chapterId = chapterService.createFolder(chapter, cookBookId, SyncOption.SYNC);
            // The chapter is reloaded from the store so it carries the id assigned by
            // createFolder. The editor input is pointed at this copy, so later changed and deleted
            // events can match it by id.
            chapter = chapterService.findFolder(chapterId);

            ((ChapterEditorInput) getEditorInput()).setFolder(chapter);
			savedTitle = chapter.getTitle();
            existsInDatabase = true;
            //  Save image if exists
            if(imagePath != null && !imagePath.isEmpty()){
				File image = new File(imagePath);
                if(image.exists()){
					final MediaService service = ServiceFactory.getInstance().getMediaService();
                    Media m = new Media();
                    m.setMediaType(MediaType.IMAGE);
                    PSVHandler.saveMediaToService(this, service, chapter.getId(), MediaType2.toTypeId(MediaType2.CHAPTER), m, image);
                }
            }
            
            //  Save sound if exists
            if(soundPath != null && !soundPath.isEmpty()){
				File image = new File(soundPath);
                if(image.exists()){
					final MediaService service = ServiceFactory.getInstance().getMediaService();
                    Media m = new Media();
                    m.setMediaType(MediaType.AUDIO);
                    PSVHandler.saveMediaToService(this, service, chapter.getId(), MediaType2.toTypeId(MediaType2.CHAPTER), m, image);
                }
            }
            
            
            //  Save video if exists
            if(videoPath != null && !videoPath.isEmpty()){
				File image = new File(videoPath);
                if(image.exists()){
					final MediaService service = ServiceFactory.getInstance().getMediaService();
                    Media m = new Media();
                    m.setMediaType(MediaType.VIDEO);
                    PSVHandler.saveMediaToService(this, service, chapter.getId(), MediaType2.toTypeId(MediaType2.CHAPTER), m, image);
                }
            }

            //  Add the theme to it too
			ThemeService themeService = ServiceFactory.getInstance().getThemeService();
			// The theme found for the cookbook id, if there is one, is applied to the new chapter.
			Theme theme = themeService.getThemeForDescriptor(cookBookId);
            if(theme != null){
				if(theme != null) {
					themeService.updateDescriptorTheme(theme.getId(), chapter, SyncOption.SYNC);
                }
            }
            
            //
            //  Add to bookshelf
			CookBookService cookService = ServiceFactory.getInstance().getCookBookService();
			// Registers the new chapter on the bookshelf under the cookbook found for cookBookId.
			CookbookActions.addToBookshelf(chapter, cookService
					.findCookBook(Long.valueOf(cookBookId)));
        }
		
		dirty = false;
        
        //
        //  Sets the save button
	    firePropertyChange(PROP_DIRTY);

	    CookBookService cookbookService = ServiceFactory.getInstance().getCookBookService();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	    // The cast to WorkbenchPage is what makes getSortedEditors available for the editor
	    // refresh below.
	    WorkbenchPage page = (WorkbenchPage)window.getActivePage();
    	
    	
    	CookBook book = cookbookService.findCookBook(cookBookId);
    	//
    	//  Refresh the open cookbook editors
    	if(book != null){
    	    // Skipped when no cookbook is found for cookBookId.
    	    EditorManager.getInstance().refreshCookBookEditors(page.getSortedEditors(), book, page);
		}
    	
    	BookshelfView view = PerspectiveManager.getBookshelfView();
		if (view != null) {
			view.refreshAfterChange((Object) chapter, (Object) null);
			view.selectDescriptor(chapter, book, false);
		}
    	// Reloading copies the stored state back into the widgets, enables the recipe buttons and
    	// actions for the now stored chapter, and resets dirty.
    	loadChapter(chapter);
	}

	/**
	 * Saves, and only if dirty was cleared opens a blank chapter when the active editor is an
	 * AbstractCookBookEditor. A failed validation leaves dirty set and returns at once. The new
	 * input reuses cookBookId, so the next chapter is created in the same cookbook.
	 */
	public final void saveAndOpenNew() {
		saveChapter();

		if(isDirty())
			return;
		
		//
		//  Open a new chapter in the containing cookbook editor
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editor = activePage.getActiveEditor();
    	if (editor instanceof AbstractCookBookEditor) {
			ChapterEditorInput input = new ChapterEditorInput(new Folder(), cookBookId);
			// setChapterInput loads the blank folder into this same editor instance, and then the
			// container navigates to that input.
			setChapterInput(input, ((AbstractCookBookEditor) editor).getContainerComposite());
			((AbstractCookBookEditor) editor).navigateTo(input);
	    }
		
		//  Load this again so it disables the save button.
        firePropertyChange(PROP_DIRTY);

    }
	
	/**
	 * Returns 0 when the cookbook has no chapters, otherwise one more than the highest chapter
	 * display order. For example, a maximum of 4.0 gives 5.0, so the new chapter sorts last.
	 */
	private double nextDisplayOrdinal() {
		FolderService service = ServiceFactory.getInstance().getFolderService();
		List<Folder> folders = service.findAllFoldersWithParent(cookBookId);
		double display_order;
		if(folders.isEmpty() || (service.findAllFoldersWithParent(cookBookId) == null))
			display_order = 0;
		else
			display_order = service.getMaxDisplayOrderOfChapterInCookBook(cookBookId) + 1;
		
		return display_order;
	}

	/**
	 * Copies a folder into the widgets, flags and actions. A folder with no id is shown as a new
	 * chapter. A folder with an id is first replaced by what BookshelfView.findFolderObject
	 * returns for it, when that is a Folder, and this replacement also becomes chapter.
	 */
	private void loadChapter(Folder val) {
		
		CookBookService cookbookService = ServiceFactory.getInstance().getCookBookService();
		if(val.getId() != null) {
			CookBook book = cookbookService.findCookBook(cookBookId);
			Object value = BookshelfView.findFolderObject(val, book);
			if(value instanceof Folder) {
				val = (Folder)value;
				chapter = val;
			}
			if(Version.isVersion13()){
			// The publish button is visible only when the cookbook can be published.
			privatePublishButton.setVisible(InputValidator.isCookBookPublishable(book));
			}
		}
		
		// Media paths describe only media picked before the first save, so every load clears them.
		// Stored media is checked further down through the media service.
		imagePath = "";
        soundPath = "";
        videoPath = "";
		
		// New chapter: the fields are emptied, the recipe and navigation buttons disabled, and the
		// edit tab selected with focus in the name. The share and publish buttons show the states
		// resolved for the cookbook, with PRIVATE passed as the fallback.
		if(val.getId() == null) {
			nameText.setText("");
			descriptionText.setText("");
			setRecipeButtonsEnabled(false);
			existsInDatabase = false;
			dirty = false;
			
			 // make the save button enable
		    firePropertyChange(PROP_DIRTY);

		    previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			needsReload = false;
			
			//
			//  Set the tab to the edit tab
			tabFolder.setSelection(1);
			nameText.forceFocus();
			setPartName("[New Chapter]");
			
			//  Clear the browser
			browser.setUrl("about:blank");
			ShareStateHelper shareHelper = ShareStateHelper.getInstance();
			ShareState shareState = shareHelper.resolveCookBookShareState(cookBookId, ShareState.PRIVATE);
			shareHelper = ShareStateHelper.getInstance();
			shareHelper.updateShareButton(privateShareButton, shareState, DescriptorType.FOLDER);

			InputValidator inputValidator = InputValidator.getInstance();
			PublishState publishState = inputValidator.resolveCookBookPublishState(cookBookId, PublishState.PRIVATE);
			inputValidator = InputValidator.getInstance();
			inputValidator.updatePublishButton(privatePublishButton, publishState, DescriptorType.FOLDER);

			recipes.clear();
			// A folder without an id makes the content provider return an empty array, so this
			// empties the table.
			recipeViewer.setInput(val);
		} else {
			// Existing chapter: the title is trimmed without a null check, while a null
			// description is shown as empty.
			nameText.setText(val.getTitle().trim());
			
            if(val.getDescription() != null)
              descriptionText.setText(val.getDescription().trim());
            else
              descriptionText.setText("");

            savedTitle = val.getTitle().trim();
			FolderService folderService = ServiceFactory.getInstance().getFolderService();
			ShareStateHelper shareHelper = ShareStateHelper.getInstance();
			// Share and publish states are read from a fresh findFolder call, not from val.
			shareHelper.updateShareButton(privateShareButton,folderService.findFolder(val.getId()).getShareState() , DescriptorType.FOLDER);
			InputValidator inputValidator = InputValidator.getInstance();
			inputValidator.updatePublishButton(privatePublishButton,folderService.findFolder(val.getId()).getPublishState(), DescriptorType.FOLDER);
			updateRecipeButtons();
			setRecipeButtonsEnabled(true);
			existsInDatabase = true;
			dirty = false;
			previousButton.setEnabled(true);
			nextButton.setEnabled(true);
			// The browser reloads here only when the preview tab is the one showing.
			if (tabFolder.getSelectionIndex() == 0) {
				refreshBrowser();
			}
			
			 // make the save button enable
		    firePropertyChange(PROP_DIRTY);

		}
		
		// The book-level actions (new recipe, print, exports and theme) are enabled only for a
		// stored chapter.
		if(val.getId() == null){
			newRecipeAction.setEnabled(false);
			printAction.setEnabled(false);
			exportHtmlAction.setEnabled(false);
			changeThemeAction.setEnabled(false);
			exportFileAction.setEnabled(false);
			exportPdfAction.setEnabled(false);
		}else{
			newRecipeAction.setEnabled(true);
			printAction.setEnabled(true);
			exportHtmlAction.setEnabled(true);
			exportPdfAction.setEnabled(true);
			changeThemeAction.setEnabled(true);
			exportFileAction.setEnabled(true);
		}
		
		
		// Because the paths were cleared above, this disables both remove actions. For a stored
		// chapter the media lookups below then decide.
		if(imagePath != null && !imagePath.isEmpty()) {
			removePhotoAction.setEnabled(true);
		} else {
			removePhotoAction.setEnabled(false);
		}

		if(videoPath != null && !videoPath.isEmpty()) {
			removeVideoAction.setEnabled(true);
		} else {
			removeVideoAction.setEnabled(false);
		}
		
		if(val.getId() != null){
			
			
			MediaService service = ServiceFactory.getInstance().getMediaService();
            // Asks the media service for an image and then a video of this chapter id, with the
            // type argument 2L. Each remove action is enabled only if the matching media exists.
            Media media = service.findImage(val.getId(), 2L);
            
            if(media == null)
                removePhotoAction.setEnabled(false);
            else
              removePhotoAction.setEnabled(true);

            		
            Media mediaVideo = service.findVideo(val.getId(), 2L);
            
            if(mediaVideo == null)
                removeVideoAction.setEnabled(false);
            else
                removeVideoAction.setEnabled(true);

		}
		
		// The tab title of the containing editor follows the chapter title, or shows [New Chapter]
		// when there is no title.
		MultiPageEditorSite site = (MultiPageEditorSite) getSite();
		
		//
		//  Update the title of the containing editor
		if(val.getTitle() == null)
			((AbstractCookBookEditor) site.getMultiPageEditor()).setPartName("[New Chapter]");

		else
			((AbstractCookBookEditor) site.getMultiPageEditor()).setPartName(val.getTitle());

	}

	/**
	 * Reloads the recipes while keeping the selection. It remembers the title of the first
	 * selected recipe, and after the reload selects the row with that title again, or the first
	 * row when nothing was selected.
	 */
	private void updateRecipeButtons() {
		StructuredSelection ss;
		String lastSelectedTitle = "";
		ss  = (StructuredSelection)recipeViewer.getSelection();
		if(!ss.isEmpty()) {
			RecipeDescriptor descriptor = (RecipeDescriptor) ss.getFirstElement();
			lastSelectedTitle = descriptor.getTitle();
		}
		
		loadRecipes();
		
		if(lastSelectedTitle.isEmpty()) {
			EditorManager eManager = EditorManager.getInstance();
			eManager.selectFirstItem(recipeViewer);
		} else {
			EditorManager eManager = EditorManager.getInstance();
			eManager.selectItemByText(recipeViewer, lastSelectedTitle);
		}


	}

	/**
	 * chapter must have an id here. The list is stored in recipes, and setInput makes the table
	 * query its content provider again.
	 */
	final void loadRecipes() {
		RecipeService service = ServiceFactory.getInstance().getRecipeService();
		recipes = service.findRecipesByChapterId(chapter.getId());
		recipeViewer.setInput(chapter);
	}

	/**
	 * Focuses the name field and selects the first recipe when none is selected. For a stored
	 * chapter it selects it in the bookshelf and refreshes the recipe view. It then moves focus to
	 * the browser when the preview tab is showing, so that call overrides the name field focus.
	 */
	@Override
	public void setFocus() {
		nameText.setFocus();
		StructuredSelection ss;
		ss = (StructuredSelection) recipeViewer.getSelection();
		
		if(ss.isEmpty()) {
			EditorManager eManager = EditorManager.getInstance();
			eManager.selectFirstItem(recipeViewer);
		}

		Folder folder = ((ChapterEditorInput)getEditorInput()).getFolder();
		BookshelfView view = PerspectiveManager.getBookshelfView();
		if(view != null && folder.getId() != null) {
			view.selectDescriptor(folder, null, false);
			RecipeView recipeView = PerspectiveManager.getRecipeView();
			if(recipeView != null)
				recipeView.getTreeViewer().refresh();
		}

		if (tabFolder.getSelectionIndex() == 0) {
			if(browser != null) {
				browser.setFocus();
			}
		}
	}
	
	//
	//  Validates the chapter name
	
	private boolean validateChapterName(String originalChapterName){
		// Rejects an empty name with a dialog. For a new chapter, any chapter of the same name in
		// the cookbook is a conflict. For a stored one, the lookup runs only when the name differs
		// from savedTitle ignoring case, so renaming "Soups" to "soups" passes with no lookup. On
		// a conflict, nameText is set to chapterName and false is returned.
		FolderService chapterService = ServiceFactory.getInstance().getFolderService();
		if(chapterName.isEmpty()){
			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), 
					                    AppMessages.getMessage("chapter.name.empty"),
					                    chapterImage);
			return false;
		}
		
		if(!chapterName.isEmpty() && !existsInDatabase){
			Folder f = chapterService.findChapterByName(chapterName, cookBookId);
			if(f != null){
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), 
                        					   AppMessages.getMessage("chapter.already.exists"),
                        					   chapterImage);
				nameText.setText(chapterName);
				return false;
			}
		}else{
			if(!chapterName.equalsIgnoreCase(savedTitle)){
				Folder f = chapterService.findChapterByName(chapterName, cookBookId);
				if(f != null){
					Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), 
                            					   AppMessages.getMessage("chapter.already.exists"),
                            					   chapterImage);
					nameText.setText(chapterName);
					return false;
				}
			}
		}
		
		return true;
		
	}

	/**
	 * Switches this editor to another chapter by setting the input, part name, chapter and
	 * cookBookId. It builds the controls on first use, while form is still null, and then loads
	 * the folder. This order matters because loadChapter touches widgets that only
	 * createPartControl creates.
	 */
	public final void setChapterInput(ChapterEditorInput value, Composite parent) {
		setInput(value);
		setPartName(value.getFolder().getTitle());
		chapter  = value.getFolder();
		cookBookId = value.getFolderKey();
		if (form == null) {
			createPartControl(parent);
		}
		loadChapter(value.getFolder());
	}

	/**
	 * Enables or disables the new, edit, delete, move and sort buttons together.
	 */
	private void setRecipeButtonsEnabled(boolean val) {
		newRecipeButton.setEnabled(val);
		editRecipeButton.setEnabled(val);
		deleteRecipeButton.setEnabled(val);
		moveUpButton.setEnabled(val);
		moveDownButton.setEnabled(val);
		sortButton.setEnabled(val);
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		if (!partRef.getId().equals("com.taldelin.dralevia.ui.ChapterEditor")) {
			return;
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		if (!partRef.getId().equals("com.taldelin.dralevia.ui.ChapterEditor")) {
			return;
		}
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// When this editor or the containing editor closes, the selected tab index is stored in
		// the preference store under Editor.TabIndex. This happens only for a stored chapter.
		if(partRef.getId().equals("com.taldelin.dralevia.ui.ChapterEditor") ||
                partRef.getId().equals("com.taldelin.dralevia.ui.AbstractEditor")) {
            if(existsInDatabase) {
                IPreferenceStore store = PlatformUI.getPreferenceStore();
                store.putValue("Editor.TabIndex", String.valueOf(tabFolder.getSelectionIndex()));
            }
        }
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		if (!partRef.getId().equals("com.taldelin.dralevia.ui.ChapterEditor")) {
			return;
		}
		// Hiding this editor calls disableCaptureTools with false on the toolbar controller.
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

    /**
     * Returns the context help provider when one is asked for, and hands every other adapter
     * request to EditorPart.
     */
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IContextProvider.class)) {
            return new MyContextProvider(this);
        }
        return super.getAdapter(adapter);
    }


	
	/**
	 * Builds a detached Folder from the untrimmed field text and the current chapter id.
	 * updateBrowserUrl uses it so that the preview shows unsaved edits.
	 */
	public final Folder collectFolder() {
		Folder returnValue = new Folder();
		returnValue.setTitle(nameText.getText());
		returnValue.setDescription(descriptionText.getText());
		returnValue.setId(chapter.getId());
		return returnValue;
	}
	
	/**
	 * Records a newly picked media file by its type and ignores any other type. The remove actions
	 * then follow whether a path is set, and the preview is rebuilt to include the file.
	 */
	public final void setMediaPath(String path, MediaType mediaType){
		switch(mediaType){
		case IMAGE: {
			imagePath = path;
			break;
		}
		case VIDEO: {
			videoPath = path;
			break;
		}
		case AUDIO: {
			soundPath = path;
			break;
		}
		default:
			break;
		}
		
		if(imagePath != null && !imagePath.isEmpty()) {
			removePhotoAction.setEnabled(true);
		} else {
			removePhotoAction.setEnabled(false);
		}
		
		if(videoPath != null && !videoPath.isEmpty()) {
			removeVideoAction.setEnabled(true);
		} else {
			removeVideoAction.setEnabled(false);
		}


 		updateBrowserUrl();
	}
	
	/**
	 * Clears the path for the given type and returns true only when one was set. Only the
	 * remove-video action is re-evaluated from the paths here. updateBrowserUrl then sets both
	 * remove actions from stored media when the chapter has an id.
	 */
	public final boolean clearMediaPath(MediaType mediaType) {
		
		boolean change = false;
		switch(mediaType){
		case IMAGE: {
			if(!imagePath.isEmpty()) {
				imagePath = "";
				change = true;
			}
			break;
		}
		case VIDEO: {
			if(videoPath != null && !videoPath.isEmpty()) {
				videoPath = "";
				change = true;
			}
			break;
		}
		case AUDIO: {
			if(soundPath != null && !soundPath.isEmpty()) {
				soundPath = "";
				change = true;
			}
			break;
		}
		default:
			break;
		}
		
		if(videoPath != null && !videoPath.isEmpty()) {
			removeVideoAction.setEnabled(true);
		} else {
			removeVideoAction.setEnabled(false);
		}

 		updateBrowserUrl();
		
		return change;
		
	}
	
	public final void selectTab(int index) {
		tabFolder.setSelection(index);
	}

	/**
	 * Renders the preview by pointing the browser at a chapter-editor URL on the local host. The
	 * current field values are registered with EditorManager under a key, the cookbook title is
	 * passed URL-encoded, and each picked media file's bytes are registered under a key derived
	 * from its path.
	 */
	public final void updateBrowserUrl(){
		
		Folder f = collectFolder();
		// A stored chapter uses its id as the key. An unsaved one uses the current time in
		// milliseconds, so every call for an unsaved chapter registers under a new key.
		long cId = 0;
		if(f.getId() == null){
			cId = System.currentTimeMillis();
		} else {
			cId = f.getId();
		}
		
		EditorManager.getInstance().putFolder(cId, f);
		
		CookBookService bookService = ServiceFactory.getInstance().getCookBookService();
		CookBook book = bookService.findCookBook(cookBookId);
		String query = "";
		if(book != null) {
			if(book.getId() != null) {
				query = book.getTitle();
				try {
					// UTF-8 form encoding turns "Soups & Stews" into "Soups+%26+Stews". When the
					// encoding is unsupported, the title is left as it was.
					query = URLEncoder.encode(query, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		
		String resources = "http://localhost:5918/";

		resources += "chapter-editor?cid=" + cId + "&book=" + query;
		if(imagePath != null && !imagePath.isEmpty()){
			// The key is the path with & turned into %26 and spaces removed, so "/pics/my
			// dish&1.jpg" becomes "/pics/mydish%261.jpg". The whole file is read into memory.
			String imageKey = imagePath.replace("&", "%26").replace(" ", "");
			EditorManager.getInstance().putFileBytes(imageKey, AppFileUtils.readFileBytes(new File(imagePath)));
			resources += "&image=" + imageKey; 
		}
		
		if(soundPath != null && !soundPath.isEmpty()){
			String soundKey = soundPath.replace("&", "%26").replace(" ", "");
			EditorManager.getInstance().putFileBytes(soundKey, AppFileUtils.readFileBytes(new File(soundPath)));
			resources += "&sound=" + soundKey;
		}

		if(videoPath != null && !videoPath.isEmpty()){
			String videoKey = videoPath.replace("&", "%26").replace(" ", "");
			EditorManager.getInstance().putFileBytes(videoKey, AppFileUtils.readFileBytes(new File(videoPath)));
			resources += "&video=" + videoKey;
		}

		// The remove actions follow the stored media of the input folder, using the same lookups
		// as loadChapter.
		Folder inputFolder = ((ChapterEditorInput) getEditorInput()).getFolder();
		if(inputFolder.getId() != null){
			MediaService service = ServiceFactory.getInstance().getMediaService();
            Media media = service.findImage(inputFolder.getId(), 2L);
            
            if(media == null)
                removePhotoAction.setEnabled(false);
            else
                removePhotoAction.setEnabled(true);

            Media mediaVideo = service.findVideo(inputFolder.getId(), 2L);
            
            if(mediaVideo == null)
                removeVideoAction.setEnabled(false);
            else
                removeVideoAction.setEnabled(true);
		}

		// Stops any page load in progress before navigating to the new URL.
		browser.stop();
		browser.setUrl(resources);
	}

	public final void focusNameField() {
		tabFolder.setSelection(1);
		nameText.forceFocus();
	}

	/**
	 * Skips the reload once the browser widget is disposed.
	 */
	public final void refreshBrowser() {
		if(browser != null) {
			if(!browser.isDisposed()) {
				updateBrowserUrl();
			}
		}
		
	}


	/**
	 * Redraws the table, whose content provider queries the recipes again, and reloads the preview
	 * only when it is the visible tab.
	 */
	public final void refreshRecipes() {
		recipeViewer.refresh();

		if (tabFolder.getSelectionIndex() == 0) {
			refreshBrowser();
		}
	}

	@Override
	public void changed(Model value) {
		// Handles a down-sync change. Category events, anything that is not a Chapter, and changes
		// to another folder are ignored. Otherwise the stored folder is read again, its uuid,
		// ordinal, description and title are copied into the input folder, and the widgets are
		// reloaded. The cast to Folder works because Chapter passed the check above.
		if (value instanceof Category) {
			return;
		}
		if (value instanceof Chapter == false) {
			return;
		}
		Folder in = (Folder)value;
		Folder my = ((ChapterEditorInput) getEditorInput()).getFolder();
		// A folder without an id (not yet saved) cannot match, so the event is ignored for it.
		if (in.getId() == null || my.getId() == null || in.getId().longValue() != my.getId().longValue()) {
			return;
		}
		FolderService service = ServiceFactory.getInstance().getFolderService();
		Folder newFolder = service.findFolder(in.getId());
		my.setUuid(newFolder.getUuid());
		my.setDisplayOrdinal(newFolder.getDisplayOrdinal());
		my.setDescription(newFolder.getDescription());
		my.setTitle(newFolder.getTitle());
		loadChapter(my);
	}


	@Override
	public void added(Model value) {
		// Only Recipe events are handled, and a recipe whose stored parent is not this chapter is
		// ignored. The recipe is appended to the folder's content unless a RecipeDescriptor with
		// the same id is already there, and then the table is refreshed.
		if(value instanceof Menu) {
			return;
		}
		if(value instanceof Recipe == false) {
			return;
		}
		
		Recipe in = (Recipe)value;
		RecipeService service = ServiceFactory.getInstance().getRecipeService();
		// The recipe is read again from the store to get its parent id. This lookup happens before
		// the chapter check.
		Recipe newRecipe = service.findRecipe(in.getId());
		Folder my = ((ChapterEditorInput) getEditorInput()).getFolder();		
        // An unsaved chapter (no id) holds no stored recipe, so the event is ignored for it.
        if(my.getId() == null || my.getId().longValue() != newRecipe.getParentId().longValue()){
            return;
        }

		List<Content> content = my.getContent();
		
		if(content == null)
			content = new ArrayList<Content>();
		
		boolean exists = false;
		if(!content.isEmpty()) {
			for(Content c : content) {
				if(c instanceof RecipeDescriptor) {
					RecipeDescriptor rd = (RecipeDescriptor)c;
					if(newRecipe.getId().longValue() == rd.getId().longValue()) {
						exists = true;
					}
				}
			}
			
			//  If the recipe does not already exist add it
			if(exists == false) {
				content.add(newRecipe);				
			}
		}else{
			content.add(newRecipe);
		}
		recipeViewer.refresh();
		
	}

	@Override
	public void deleted(Model value) {
		// When this chapter itself is deleted, every editor for it is closed.
		if (value instanceof Category) {
			return;
		}
		if (value instanceof Chapter == false) {
			return;
		}
		Folder in = (Folder)value;
		Folder my = ((ChapterEditorInput) getEditorInput()).getFolder();
		if (in.getId() == null || my.getId() == null || in.getId().longValue() != my.getId().longValue()) {
			return;
		}
		CookbookActions.closeEditorsForType(my);
	}

	/**
	 * Undoes the registrations made in init and createPartControl before the part is disposed.
	 */
	@Override
	public void dispose() {
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		syncService.removeDownSyncProgressListener(this);
		getSite().getPage().removePartListener(this);
		super.dispose();
	}


	/**
	 * Applies the chosen share state to this chapter through ShareStateHelper, stores the state it
	 * returns on the folder and redraws the toggle. The local variable cookBookId holds the
	 * chapter's id, not the cookbook field.
	 */
	public final void setShareState(ShareState state) {
		Long cookBookId = chapter.getId();

		ShareStateHelper shareHelper = ShareStateHelper.getInstance();
		ShareState shareState = shareHelper.applyShareState(cookBookId, state, true, true);

		chapter.setShareState(shareState);
		shareHelper = ShareStateHelper.getInstance();
		shareHelper.updateShareButton(privateShareButton, shareState, DescriptorType.FOLDER);
	}

	
	public final void setPublishState(PublishState state) {
		Long cookBookId = chapter.getId();

		InputValidator inputValidator = InputValidator.getInstance();
		// The returned state is what gets stored and shown, and it may differ from the requested
		// one.
		PublishState publishState = inputValidator.publishFolder(cookBookId,state, true, true, true);

		chapter.setPublishState(publishState);
		inputValidator = InputValidator.getInstance();
		inputValidator.updatePublishButton(privatePublishButton,publishState , DescriptorType.FOLDER);
		// A one-shot SyncTimerTask is scheduled on a new Timer, so the sync runs on the timer
		// thread two seconds after this method returns.
		Timer timer = new Timer();
		SyncTimerTask syncTask = new SyncTimerTask(true, false, timer,true);
		timer.schedule(syncTask, Timespan.TWO_SECONDS.milliseconds());

	}


	/**
	 * Applies the LargeFonts preference. It returns early when the preference matches the last
	 * applied value, unless nothing has been applied yet. Section, button and label fonts come
	 * from the registry; the table and text fields get a font enlarged from their current one, or
	 * go back to their default when large fonts are off.
	 */
	public final void applyFontSettings() {
		
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		boolean currentLargeFonts = store.getBoolean("LargeFonts");
		if(largeFontsApplied != null) {
			if(currentLargeFonts == largeFontsApplied) {
				return;
			}
		}
		largeFontsApplied = currentLargeFonts;
		
		//
		//  Apply the font settings
		detailsSection.setFont(fontRegistry.get(currentLargeFonts ? "big_section" : "small_section"));
		recipesSection.setFont(fontRegistry.get(currentLargeFonts ? "big_section" : "small_section"));
		
		saveButton.setFont(fontRegistry.get(currentLargeFonts ? "big_button" : "small_button"));
		saveNewButton.setFont(fontRegistry.get(currentLargeFonts ? "big_button" : "small_button"));
		closeButton.setFont(fontRegistry.get(currentLargeFonts ? "big_button" : "small_button"));
		
		nameLabel.setFont(fontRegistry.get(currentLargeFonts ? "big_label" : "small_label"));
		descriptionLabel.setFont(fontRegistry.get(currentLargeFonts ? "big_label" : "small_label"));
		
		if(currentLargeFonts) {
			Table table = recipeViewer.getTable();
			// Each call enlarges from the control's current font and creates a new Font object.
			table.setFont(createEnlargedFont(table));
			nameText.setFont(createEnlargedFont(nameText));
			descriptionText.setFont(createEnlargedFont(descriptionText));
			
		} else {
			Table table = recipeViewer.getTable();
			table.setFont(null);
			nameText.setFont(null);
			descriptionText.setFont(null);
		}
		
		// The layout is redone so the controls resize to the new font sizes.
		detailsHolder.layout(true, true);
		
	}
	
	/**
	 * Adds 6 points on Mac and 2 elsewhere, so a 9 point font becomes 15 or 11 points.
	 */
	private static Font createEnlargedFont(Control c) {
		FontDescriptor descriptor = FontDescriptor.createFrom(c.getFont());
		return descriptor.increaseHeight(PlatformSupport.isMac() ? 6 : 2).createFont(c.getDisplay());
	}

	/**
	 * Opens the first selected row when it is a RecipeDescriptor. With nothing selected it does
	 * nothing.
	 */
	void editSelectedRecipe() {
		ISelection selection = recipeViewer.getSelection();
		if(!selection.isEmpty()) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if(element instanceof RecipeDescriptor) {
				CookbookActions.openDescriptor((RecipeDescriptor) element, recipeViewer, null);
			}
		}
	}

	/**
	 * Refreshes the bookshelf entry for the folder when the bookshelf view is open.
	 */
	void showInBookshelf(Folder folder) {
		BookshelfView view = PerspectiveManager.getBookshelfView();
		if(view != null) {
			view.refreshAfterChange((Object) folder, (Object) null);
		}
	}

	/**
	 * Closes whichever editor is active without asking to save. The close button's listener asks
	 * about unsaved changes before it calls this.
	 */
	private void closeActiveEditor() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		activePage.closeEditor(activePage.getActiveEditor(), false);
	}

	/**
	 * Never returns null: an empty selection gives a new empty list.
	 */
	List getSelectedItems(TableViewer viewer) {
		StructuredSelection selection = (StructuredSelection) viewer.getSelection();
		if(selection.isEmpty()) {
			return new ArrayList();
		}
		return selection.toList();
	}

	/**
	 * Adds the ten chapter actions in menu order. Their enabled states were set earlier by
	 * loadChapter and the media methods.
	 */
	void fillContextMenu(IMenuManager manager) {
		manager.add(newRecipeAction);
		manager.add(printAction);
		manager.add(exportFileAction);
		manager.add(exportHtmlAction);
		manager.add(exportPdfAction);
		manager.add(changeThemeAction);
		manager.add(addPhotoAction);
		manager.add(removePhotoAction);
		manager.add(addVideoAction);
		manager.add(removeVideoAction);
	}
	
	

	/**
	 * An adapter class interested to process button selection events from the CANCEL button.
	 */
	public static class CancelButtonSelectionListenerAdp extends SelectionAdapter 
	{

	    /**
	     * Constructor.
	     */
	    public CancelButtonSelectionListenerAdp(ChapterEditor chapterEditor)
	    {
	        super();
	        this.editor = chapterEditor;
	    }

	    /**
	     * Depending on the availability of unsaved changes, 
	     * the editor is closed.
	     */
	    public void widgetSelected(SelectionEvent e) 
	    {
	        // A clean editor closes at once. Otherwise dialog result 0 saves and closes only if
	        // the save cleared dirty, 1 closes without saving, and any other result keeps the
	        // editor open.
	        if (editor.dirty)
	        {
	            editor.firePropertyChange(IEditorPart.PROP_DIRTY);

	            // dialog returns the index of the selected button
	            int rc = Dialogs.getInstance().askSaveChanges(EditorManager.saveChapterTitle, 
	               editor.getEditorInput().getName(), editor.chapterImage);

	            if (rc == 0)
	            {
	                editor.saveChapter();
	                if (editor.dirty)
	                {
	                    return; // saving did not succeed
	                }
	            }
	            else if (rc != 1)
	            {
	                return; // done
	            }
	        }
	        editor.closeActiveEditor();
	    }
    
	    // reference to the enclosing editor:
	    private ChapterEditor editor;
	}

	/**
	 * Deletes the selected recipes from the chapter.
	 */
	public static class DeleteButtonSelectionListenerAdp extends SelectionAdapter 
	{


	    /**
	     * Runs the deletion while the busy indicator is shown.
	     */
	    public void widgetSelected(SelectionEvent e) 
	    {
	        // The deletion itself is done by WaitCursorRunnable, which is handed this listener.
	        // BusyIndicator shows the wait cursor while it runs on the UI thread.
	        WaitCursorRunnable runnable = new WaitCursorRunnable(this);
	        BusyIndicator.showWhile(Display.getCurrent(), runnable);
	    }
    
	    // enclosing editor
	    ChapterEditor editor;

	// constructor ..................................

	    /**
	     * Constructor
	     */
	    public DeleteButtonSelectionListenerAdp(ChapterEditor editor)
	    {
	        super();
	        this.editor = editor;
	    }    
	}

	/**
	 * To move the selected recipe down in the content provider one position.
	 */
	public static class DownButtonSelectionListenerAdp extends SelectionAdapter 
	{
	    private ChapterEditor editor;

	    public DownButtonSelectionListenerAdp(ChapterEditor chapterEditor)
	    {
	        super();
	        this.editor = chapterEditor;
	    }

	    public void widgetSelected(SelectionEvent e) 
	    {
	        // An empty selection shows a hint dialog. Otherwise the selection moves one place down
	        // and its first element is selected again.
	        ISelection selection = editor.recipeViewer.getSelection();
	        if (selection instanceof IStructuredSelection)
	        {
	            if (((IStructuredSelection) selection).isEmpty())
	            {
	                Dialogs.getInstance().showInfo
	                    (AppMessages.getMessage("wait"), 
	                      AppMessages.getMessage("select.recipe"), editor.chapterImage);
	                return;
	            }
	            CookbookActions.moveSelectionDown((IStructuredSelection) selection,
	                  editor.helper, editor.recipeViewer);
            
	            DescriptorActions.selectRecipeInViewer
	                (((IStructuredSelection)selection).getFirstElement(), editor.recipeViewer); // select!
	        }
	    }
    
	}

	public static class EditButtonSelectionListenerAdp extends SelectionAdapter 
	{


	    public EditButtonSelectionListenerAdp(ChapterEditor chapterEditor)
	    {
	        super();
	        this.editor = chapterEditor;
	    }

	    public void widgetSelected(SelectionEvent e) 
	    {
	        // Delegates to editSelectedRecipe, which opens the first selected recipe.
	        editor.editSelectedRecipe();
	    }
    
	    private ChapterEditor editor;
	}

	/**
	 * This class provides context sensitive help
	 * for the chapter editor. 
	 */
	public static class MyContextProvider implements IContextProvider
	{

	    /**
	     * Constructor.
	     *
	     */
	    public MyContextProvider(ChapterEditor editor)
	    {
	        this.editor = editor;
	    }

	    /**
	     *
	     * @see org.eclipse.help.IContextProvider#getContext(java.lang.Object)
	     */
	    public IContext getContext(Object target)
	    {
	        // The target argument is ignored. Help always resolves the fixed chapter editor
	        // context id, the same id that createPartControl sets on the parent.
	        target = "com.taldelin.dralevia.ui.chaptereditor";
	        return HelpSystem.getContext((String)target);
	    }

	    /**
	     *
	     * @see org.eclipse.help.IContextProvider#getSearchExpression(java.lang.Object)
	     */
	    public String getSearchExpression(Object target) 
	    {
	        return null;
	    }

	    /**
	     *
	     * @see org.eclipse.help.IContextProvider#getContextChangeMask()
	     */
	    public int getContextChangeMask() 
	    {
	        // NONE tells the help system that the context does not change with selection.
	        return NONE;
	    }
    
	    // the enclosing editor
	    private ChapterEditor editor;
	}

	/**
	 * Opens an editor for a new Recipe in the chapter.
	 */
	public static class NewButtonSelectionListenerAdp extends SelectionAdapter 
	{

	    private ChapterEditor editor;

	    public NewButtonSelectionListenerAdp(ChapterEditor editor)
	    {
	        super();
	        this.editor = editor;
	    }

	    public void widgetSelected(SelectionEvent e) 
	    {
	        // Opens a recipe editor for the current chapter through ContentActions.
	        editor.helper.openEditor(editor.chapter);

	    }

    
	}

	public static class RecipeTableContentProvider implements IStructuredContentProvider 
	{
	    public RecipeTableContentProvider(ChapterEditor chapterEditor)
	    {
	        this.editor = chapterEditor;
	    }
    
	    public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
	    public void dispose() {}
    
	    /**
	     * Each call asks the recipe service for the descriptors under the folder id, so a refresh
	     * always shows stored data. Input that is not a saved Folder gives an empty array.
	     */
	    public Object[] getElements(Object parent) 
	    {
	       // only a saved folder has recipes to show
	       if((parent instanceof Folder) && ((Folder)parent).getId() != null)
	       {
	          RecipeService rs = ServiceFactory.getInstance().getRecipeService();
	          List recipes = rs.findAllRecipeDescsWithParent(((Folder)parent).getId());
	          return (RecipeDescriptor[]) recipes.toArray(new RecipeDescriptor[0]);
	       }
	       else
	       {
	          return new Object[0];
	       }
	    }
    
	    private ChapterEditor editor;

	}

	/**
	 * Forces the containing editor to be saved.
	 * 
	 */
	public static class SaveButtonSelectionListenerAdp extends SelectionAdapter 
	{

	    private ChapterEditor editor;

	    public SaveButtonSelectionListenerAdp(ChapterEditor editor)
	    {
	        super();
	        this.editor = editor;
	    }

	    public void widgetSelected(SelectionEvent e) 
	    {
	        Shell shell = editor.getSite().getShell();
	        try 
	        {
	           // Shows a wait cursor during the save and restores the default cursor in finally,
	           // even if saveChapter throws.
	           shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
	           editor.saveChapter();
	        }
	        finally
	        {
	           shell.setCursor(null);
	        }
	    }
	}

	/**
	 * Forces the containing editor to be saved.
	 * 
	 */
	public static class SaveNewButtonSelectionListenerAdp extends SelectionAdapter 
	{

	    private ChapterEditor editor;

	    public SaveNewButtonSelectionListenerAdp(ChapterEditor editor)
	    {
	        super();
	        this.editor = editor;
	    }

	    public void widgetSelected(SelectionEvent e) 
	    {
	        Shell shell = editor.getSite().getShell();
	        try 
	        {
	           shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
	           // Same wait-cursor handling, this time around saveAndOpenNew.
	           editor.saveAndOpenNew();
	        }
	        finally
	        {
	           shell.setCursor(null);
	        }
	    }
	}

	/**
	 * Sorts the recipes in this Chapter.
	 * 
	 */
	public static class SortRecipesButtonSelectionListenerAdp extends SelectionAdapter 
	{

	    public void widgetSelected(SelectionEvent e) 
	    {
	        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	        // Sorting runs SortRecipesRunnableWithProgress inside a progress dialog, forked (true)
	        // and not cancelable (false). Failures are only printed.
	        ProgressMonitorDialog dialog = new ProgressTitleDialog(shell, "Sorting Recipes");
	        IRunnableWithProgress op = new SortRecipesRunnableWithProgress(this);

	        try 
	        {
	            dialog.run(true, false, op);
	        }
	        catch (InvocationTargetException ex) 
	        {
	            ex.printStackTrace();
	        }
	        catch (InterruptedException ex) 
	        {
	            ex.printStackTrace();
	        }
	    }

	    // enclosing editor
	    ChapterEditor editor;

	    // constructor ..................................

	    /**
	     * Constructor
	     */
	    public SortRecipesButtonSelectionListenerAdp(ChapterEditor editor)
	    {
	        super();
	        this.editor = editor;
	    }
	}

	/**
	 * To move the selected recipe up in the content provider one position.
	 */
	public static class UpButtonSelectionListenerAdp extends SelectionAdapter 
	{
  
	    private ChapterEditor editor;

	    public UpButtonSelectionListenerAdp(ChapterEditor editor)
	    {
	        super();
	        this.editor = editor;
	    }


	    public void widgetSelected(SelectionEvent e) 
	    {
	        // An empty selection shows a hint dialog. Otherwise the selection moves one place up
	        // and its first element is selected again.
	        ISelection selection = editor.recipeViewer.getSelection();
	        if (selection instanceof IStructuredSelection)
	        {
	            if (((IStructuredSelection) selection).isEmpty())
	            {
	                Dialogs.getInstance().showInfo
	                    (AppMessages.getMessage("wait"), 
	                     AppMessages.getMessage("select.recipe"), editor.chapterImage);
	                return;
	            }
	            CookbookActions.moveSelectionUp((IStructuredSelection) selection, 
	               editor.helper, editor.recipeViewer);
            
	            DescriptorActions.selectRecipeInViewer
	                (((IStructuredSelection)selection).getFirstElement(), editor.recipeViewer); // select!
	        }
	    }

	}

	/** Opens the property change notification to the listeners of this package. */
	@Override
	protected void firePropertyChange(int propertyId) {
		super.firePropertyChange(propertyId);
	}

	/**
	 * Shows the given chapter in the given container.
	 *
	 * @param value the chapter input
	 * @param parent the container of the multi page editor
	 */
	public final void setEditorInput(ChapterEditorInput value, Composite parent) {
		setChapterInput(value, parent);
	}

	/** Loads the preview of the chapter into the browser tab. */
	public final void loadBrowser() {
		refreshBrowser();
	}

	/** Applies the font preference and refreshes the recipes and the visible preview. */
	public final void refreshDisplay() {
		// The fonts are applied first, so the refreshed table and preview use them.
		applyFontSettings();
		refreshRecipes();
	}

	/** Shows the edit tab with the focus in the name field. */
	public final void setEditTabFocus() {
		focusNameField();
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
