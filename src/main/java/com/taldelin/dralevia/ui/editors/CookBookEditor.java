/*
 * Edits one cookbook inside a multi-page editor: tab 0 shows a browser preview, tab 1 a form with
 * name, description, a chapter table and a recipe table for the selected chapter. The editor input
 * holds a CookBook; refreshUi copies it into the widgets and enables or disables controls by
 * whether it has an id, and saveCookBook validates the name, writes the book, pending media, theme
 * and chapter changes through the services, then swaps in the bookshelf's object and calls
 * refreshUi again. The fields bookSaved, bookId, dirty and the three media paths are shared by all
 * of these steps. init must run before createPartControl, which builds the fonts, widgets and
 * actions that refreshUi and updateFonts use. Sync notifications (changed, added, deleted) and
 * workbench part events keep the form in step with edits made elsewhere.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Chapter;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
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
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.CookBookTabFolder;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.DescriptorTransfer;
import com.dralevia.ui.InputValidator;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.PageType;
import com.dralevia.ui.PublishToggleListener;
import com.dralevia.ui.ShareStateHelper;
import com.dralevia.ui.ShareToggleListener;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.sorting.ContentTitleComparator;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.cloudsync.SyncTimerTask;
import com.taldelin.dralevia.ui.commands.PSVHandler;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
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
import org.eclipse.swt.dnd.TextTransfer;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * Registered as a down-sync listener in init and as a part listener in createPartControl; dispose
 * removes both registrations.
 */
public class CookBookEditor extends EditorPart implements DownSyncProgressListener, IPartListener2 
{	
		
	/**
	 * Null means no font preference has been applied yet, which makes updateFonts apply fonts even
	 * if the preference is unchanged; otherwise it holds the last applied value.
	 */
	private Boolean largeFontsSetting = null;	
	
	/**
	 * The toolkit creates every widget of the form; scrolledForm stays null until
	 * createPartControl runs, and showInput uses that to know whether the controls exist.
	 */
	private ThemedFormToolkit formToolkit;
	private ScrolledForm scrolledForm;
	
	/**
	 * Package visible; its trimmed text becomes the cookbook title on save and is limited to 81
	 * characters.
	 */
	Text nameText;
	private Text descriptionText;
	
	/**
	 * The chapter table's input is the cookbook's content list, and the recipe table's input is
	 * the chapter (Folder) selected in it.
	 */
	TableViewer chapterViewer;
	TableViewer recipeViewer;

	private Composite bodyComposite;
	private Composite browserComposite;
	/**
	 * bookSaved is true once the input has an id and switches saveCookBook from create to update;
	 * dirty backs isDirty and is set by reorder and sort handlers and cleared by a successful save
	 * or a reload.
	 */
	boolean bookSaved = false;
	boolean dirty = false;
	
	private Set<Folder> folders;
	
	/**
	 * Title as loaded, trimmed; validateName skips the duplicate lookup while the name equals it,
	 * ignoring case.
	 */
	private String originalTitle;
	
	/**
	 * Stays -1 until the first save; saveCookBook uses -1 to detect that save and attach the
	 * pending media to the new id.
	 */
	long bookId = -1;
	/**
	 * Set by validateName to the trimmed contents of the name field.
	 */
	String trimmedName;
	Image editorImage = null;

	private Button privateShareButton;
	private Button publishPrivateButton;
	private Button previousButton;
	private Button nextButton;
	
	private Button newChapterButton;
	private Button editChapterButton;	
	private Button deleteChapterButton;
	private Button upChapterButton;
	private Button downChapterButton;
	private Button addPhotoButton;
	
	private Button newRecipeButton;
	private Button editRecipeButton;
	private Button deleteRecipeButton;	
	private Button upRecipeButton;
	private Button downRecipeButton;
	
	private Button saveButton;	
	private Button saveNewButton;
	private Button closeButton;		
	
	/**
	 * Media files picked before saving; an empty string means none. refreshUi resets all three,
	 * and saveCookBook stores them only on the first save.
	 */
	private String imagePath = "";		
	private String audioPath = "";	
	private String videoPath = "";	
	
    /**
     * Tab 0 is the preview browser and tab 1 the edit form; code throughout compares
     * getSelectionIndex() with 0 to decide whether the preview is visible.
     */
    CookBookTabFolder tabFolder;
    private Browser browser;
    
    private CTabItem editTab;
	private Button sortChaptersButton;
	private Button sortRecipesButton;
	/**
	 * Created at the end of createPartControl, enabled or disabled by refreshUi, setMediaPath and
	 * refreshPreview, and added to the browser's context menu by fillContextMenu.
	 */
	Action newChapterAction;
	Action printAction;
	Action exportFileAction;
	Action exportHtmlAction;
	Action exportPdfAction;
	Action changeThemeAction;
	Action addPhotoAction;
	Action removePhotoAction;
	Action addVideoAction;
	Action removeVideoAction;
	
	/**
	 * descriptorHelper is used after saving an existing book to update its entry on the bookshelf.
	 */
	ContentActions sharedStateHolder = new ContentActions();
	CookbookActions descriptorHelper = new CookbookActions();
	
	private Section detailsSection;
	private Section chaptersSection;
	private Section recipesSection;	
	
	private Label nameLabel;
	private Label descriptionLabel;
	
	/**
	 * Built in init with six entries: big and small variants of label, button and section fonts.
	 */
	private FontRegistry fontRegistry = null;	
	
	/**
	 * Empty on purpose for this editor: titles shown to the user come from setPartName here and on
	 * the containing editor.
	 */
	@Override
	protected void setTitle(String title) 
	{		
		
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void doSave(IProgressMonitor monitor) 
    {
    	// Ignores the progress monitor; if name validation fails, the save stops and the editor
    	// stays dirty.
    	saveCookBook();    	
    	
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    @Override
    public void doSaveAs() 
    {       	
    	
    }
    
	/* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) 
    {
        // Site and input come first because the rest of the editor reads them through getSite and
        // getEditorInput.
        setSite(site);
        setInput(input);
              
        editorImage = PluginActivator.getDefault().getImage("cookbook");
        
        // Makes this editor receive changed, added and deleted callbacks; dispose removes the
        // registration.
        SyncService syncService = ServiceFactory.getInstance().getSyncService();
        syncService.addDownSyncProgressListener(this);
        
    	// The registry is tied to the shell's display, and the fonts it creates live with that
    	// display.
    	fontRegistry = new FontRegistry(getSite().getShell().getDisplay());
    	
    	// Point sizes for large and small fonts: 10 and 8 on Windows, 14 and 12 on other
    	// platforms, so on Linux the big section font is Tahoma 14 bold.
    	int big = 10;
    	int sml = 8;
    	
    	if(!PlatformSupport.isWin()) {
    		big = 14;
    		sml = 12;    		
    	}
    	
        // Each key pairs a size with a role; only the section fonts are bold, and updateFonts
        // picks big or small by the LargeFonts preference.
        fontRegistry.put("big_label", new FontData[] {new FontData("Tahoma", big, SWT.NORMAL)});
        fontRegistry.put("big_button", new FontData[] {new FontData("Tahoma", big, SWT.NORMAL)});
        fontRegistry.put("big_section", new FontData[] {new FontData("Tahoma", big, SWT.BOLD)});
        
        fontRegistry.put("small_label", new FontData[] {new FontData("Tahoma", sml, SWT.NORMAL)});
        fontRegistry.put("small_button", new FontData[] {new FontData("Tahoma", sml, SWT.NORMAL)});
    	fontRegistry.put("small_section", new FontData[] {new FontData("Tahoma", sml, SWT.BOLD)});
     
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#isDirty()
     */
    @Override
    public boolean isDirty() 
    {       	
    	// Reported to the workbench each time firePropertyChange(PROP_DIRTY) is fired after the
    	// flag changes.
    	return dirty;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
     */
    @Override
    public boolean isSaveAsAllowed() 
    {        	
    	// Save As is not offered; doSaveAs has an empty body, and "save as new" goes through
    	// saveAsNew instead.
    	return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPartControl(Composite parent) 
    {        
    	// The form is a two-column grid: the top row holds the share and publish buttons and the
    	// previous/next buttons, and the tab folder below spans both columns.
    	formToolkit = new ThemedFormToolkit(parent.getDisplay());
    	
		scrolledForm = formToolkit.createScrolledForm(parent);

		scrolledForm.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
		
		bodyComposite = scrolledForm.getBody();
		GridLayout gridLayout = new GridLayout();
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginLeft = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginRight = 0;
		gridLayout.verticalSpacing = 0;
		
		bodyComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		bodyComposite.setLayoutData(gridData);
		
		// The share toggle is built only when Version.isVersion12() holds, and the publish toggle
		// only when isVersion13() also holds; otherwise those button fields stay null.
		if (Version.isVersion12()) {
		
			Composite shareStateComp = formToolkit.createComposite(bodyComposite);
			GridLayout gd2 = new GridLayout();
			gd2.verticalSpacing = 0;
			gd2.marginWidth = 0;
			gd2.marginHeight = 1;
			// Two columns when both the share and publish buttons are shown, one when only the
			// share button is.
			gd2.numColumns = (Version.isVersion13()) ? 2 : 1;
			shareStateComp.setLayout(gd2);
			GridData gd3 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			shareStateComp.setLayoutData(gd3);
			
			privateShareButton = formToolkit.createButton(shareStateComp, "", SWT.FLAT);				
			privateShareButton.addSelectionListener(new ShareToggleListener(this));
			privateShareButton.setImage(PluginActivator.getDefault().getImage("private"));		
			// Each toggle carries its current state as widget data, starting as PRIVATE.
			privateShareButton.setData(ShareState.PRIVATE);		
		
			if (Version.isVersion13()) {
				
				publishPrivateButton = formToolkit.createButton(shareStateComp, "", SWT.FLAT);				
				publishPrivateButton.addSelectionListener(new PublishToggleListener(this));
				publishPrivateButton.setImage(PluginActivator.getDefault().getImage("publish.private"));		
				publishPrivateButton.setData(PublishState.PRIVATE);
			}	
			
		} 
		
		Composite navComposite = formToolkit.createComposite(bodyComposite);
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginHeight = 1;
		gl.marginRight = 42;
		gl.numColumns = 2;
		navComposite.setLayout(gl);
		
		// The navigation row takes one column when the share buttons fill the first one, and both
		// columns otherwise, so the buttons stay right aligned either way.
		GridData gd1 = new GridData(SWT.RIGHT, SWT.CENTER, true, false, (Version.isVersion12()) ? 1 : 2, 1);
		navComposite.setLayoutData(gd1);		
		
		previousButton = formToolkit.createButton(navComposite, "", SWT.PUSH);
		previousButton.setToolTipText(ButtonMessages.getMessage("previous"));
		previousButton.addSelectionListener(new PreviousPageListener(this));
		GridData gd = new GridData();
		previousButton.setLayoutData(gd);		
		previousButton.setImage(PluginActivator.getDefault().getImage("previous"));
		
		nextButton = formToolkit.createButton(navComposite, "", SWT.PUSH);
		nextButton.addSelectionListener(new NextPageListener(this));
		nextButton.setToolTipText(ButtonMessages.getMessage("next"));
		nextButton.setLayoutData(gd);		
		nextButton.setImage(PluginActivator.getDefault().getImage("next"));

		
		// The tab folder gets a reference to this editor, and CookBookTabListener reacts to tab
		// switches.
		tabFolder = formToolkit.createCookBookFolder(bodyComposite, SWT.TOP, this);
        tabFolder.addSelectionListener(new CookBookTabListener(this));
        
        GridData gridData2 = new GridData(GridData.FILL_BOTH);
        gridData2.horizontalSpan = 2;
        tabFolder.setLayoutData(gridData2); 
        tabFolder.setBorderVisible(true);
        
        // Created first, so the preview is tab index 0; selectTab, setFocus and refreshViewers
        // rely on that order.
        CTabItem browserTab = formToolkit.createTabItem(tabFolder, SWT.NONE);
        browserTab.setImage(PluginActivator.getDefault().getImage("recipe"));     
        browserTab.setToolTipText(LabelMessages.getMessage("view.cookbook"));     
        
        browserComposite = formToolkit.createComposite(tabFolder);
        GridLayout glBrowser =  new GridLayout();
        glBrowser.marginHeight = 0;
        glBrowser.marginWidth = 0;
        glBrowser.horizontalSpacing = 0;
        glBrowser.verticalSpacing = 0;
        glBrowser.numColumns = 2;
        browserComposite.setLayout(glBrowser);
        // The browser comes from a MouseUpScriptEditor built for this editor with
        // PageType.COOKBOOK.
        browser = new MouseUpScriptEditor(browserComposite, this, PageType.COOKBOOK).getBrowser();
        // A single GridData (fill both, spanning two columns) is reused here for the browser, its
        // composite and the tab control.
        browser.setLayoutData(gridData2);
        browserComposite.setLayoutData(gridData2);
        browserTab.setControl(browserComposite);	
        browserTab.getControl().setLayoutData(gridData2);
        
        // Second tab, index 1; refreshUi and focusEditTab select index 1 to show this form.
        editTab = formToolkit.createTabItem(tabFolder, 1);      
        editTab.setImage(PluginActivator.getDefault().getImage("edit_tab"));
        editTab.setToolTipText(LabelMessages.getMessage("edit.cookbook"));         
        
        Composite editComposite = formToolkit.createComposite(tabFolder);
		gl = new GridLayout();
		gl.marginHeight = 2;
		gl.numColumns = 2;
		editComposite.setLayout(gl);
		editComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The details section holds a three-column grid: label, input field and, on the name row,
		// the photo button.
		detailsSection = formToolkit.createSection(editComposite, Section.TITLE_BAR);
		detailsSection.setText(LabelMessages.getMessage("cookbook.details"));
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		gridData3.horizontalSpan = 2;
		detailsSection.setLayoutData(gridData3);
		
		Composite sectionClient = formToolkit.createComposite(detailsSection);
		GridLayout glClient =  new GridLayout();
		glClient.numColumns = 1;
		sectionClient.setLayout(glClient);
		sectionClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// detailBody has three columns: label, field, button; the description field spans the last
		// two.
		Composite detailBody = formToolkit.createComposite(sectionClient);
		GridLayout detailLayout =  new GridLayout();
		detailLayout.numColumns = 3;
		detailBody.setLayout(detailLayout);
		detailBody.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				
		detailsSection.setClient(sectionClient);	
		
		GridData gridData4 = new GridData(SWT.NONE, SWT.FILL, false, false);
		nameLabel = formToolkit.createLabel(detailBody, LabelMessages.getMessage("cookbook.name"));
		nameLabel.setLayoutData(gridData4);
		
		GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
		gridData6.widthHint = 400;  
		// Two modify listeners watch the name: DirtyTextListener and CookBookTextListener.
		nameText = formToolkit.createText(detailBody, "", SWT.SINGLE | SWT.BORDER);
		nameText.addModifyListener(new DirtyTextListener(this));
		nameText.setLayoutData(gridData6); 
		nameText.addModifyListener(new CookBookTextListener(this));
		nameText.setTextLimit(81);
		
		// Runs the add-photo command through CommandSelectionListener; clickPhotoEditButton fires
		// this same listener from code.
		addPhotoButton = formToolkit.createButton(detailBody, "", SWT.PUSH);
		
		GridData gridData5 = new GridData();
		gridData5.widthHint = 30;
		gridData5.heightHint = 25;		
		addPhotoButton.setLayoutData(gridData5);
		addPhotoButton.setToolTipText(ButtonMessages.getMessage("add.photo"));	
		addPhotoButton.setImage(PluginActivator.getDefault().getImage("icon_add_photo"));
		addPhotoButton.addSelectionListener(new CommandSelectionListener(this, "com.taldelin.dralevia.ui.commands.addPhotoCommand"));		
		
		GridData gridData9 = new GridData(SWT.NONE, SWT.FILL, false, false);
		// The description row spans the field and button columns, 400 by 80 pixels, with wrapping
		// and both scroll bars.
		descriptionLabel = formToolkit.createLabel(detailBody, LabelMessages.getMessage("description"), SWT.TOP);
		descriptionLabel.setLayoutData(gridData9);
		
		GridData gridData10 = new GridData(SWT.FILL, SWT.NONE, false, false);
		gridData10.widthHint = 400;
		gridData10.heightHint = 80;
		gridData10.horizontalSpan = 2;
		gridData10.grabExcessVerticalSpace = true;
		descriptionText = formToolkit.createText(detailBody, "",  SWT.NULL | SWT.WRAP | SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		descriptionText.addModifyListener(new DirtyTextListener(this));
        // Adapts the multi-line text to the toolkit so it follows the form's colours, focus and
        // keyboard tracking.
        formToolkit.adapt(descriptionText, true, true);
		descriptionText.setLayoutData(gridData10);		
		
		Composite sectionsComp = formToolkit.createComposite(editComposite);
		GridData sectionsGridData = new GridData(GridData.FILL_BOTH);
		sectionsGridData.horizontalSpan = 2;
		sectionsComp.setLayoutData(sectionsGridData); 
		GridLayout sectionLayout =  new GridLayout();
		sectionLayout.numColumns = 2;
		sectionsComp.setLayout(sectionLayout);
		
		// Chapter and recipe sections sit side by side; each client has two columns, the table and
		// a button column.
		chaptersSection = formToolkit.createSection(sectionsComp, Section.TITLE_BAR);
		chaptersSection.setText(LabelMessages.getMessage("chapters"));
		GridData gridData11 = new GridData(GridData.FILL_BOTH);
		chaptersSection.setLayoutData(gridData11);
		Composite section2Client = formToolkit.createComposite(chaptersSection);
		GridLayout glClient2 =  new GridLayout();
		glClient2.numColumns = 2;
		section2Client.setLayout(glClient2);
		chaptersSection.setClient(section2Client);	
		
		// Puts a 2-pixel dark green separator across the section's two columns.
		addSeparator(formToolkit, chaptersSection);
		
		GridData gridData33 = new GridData(GridData.FILL_BOTH);
		gridData33.heightHint = 220;
		gridData33.widthHint = 150;
        chapterViewer = new TableViewer(section2Client, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        // The chapter popup menu is built for this table and also passed to the selection
        // listener.
        Menu chapterMenu = ChapterPopUpHelper.getInstance().createMenu(section2Client, chapterViewer, null);
        chapterViewer.setContentProvider(new ChapterTableContentProvider());      
        chapterViewer.setLabelProvider(new DescriptorLabelProvider());
        chapterViewer.getTable().setLayoutData(gridData33);
        // Rows are ordered by display ordinal, so the move and sort handlers reorder rows by
        // rewriting ordinals and refreshing.
        chapterViewer.setComparator(new DescriptorDisplayOrdinalComparator());
        
        // Chapters can be dragged as a descriptor or as text, move only.
        Transfer[] DRAG_TYPES = new Transfer[] { DescriptorTransfer.getInstance(), TextTransfer.getInstance() };
        chapterViewer.addDragSupport(DND.DROP_MOVE, DRAG_TYPES, new CookBookDragListener(this));
        
        chapterViewer.addDoubleClickListener(new CookBookDoubleClickListener(this));
        
        chapterViewer.addSelectionChangedListener(new ChapterSelectionChangedListener(this, chapterMenu));
        
        // The chapter table accepts only descriptor drops, as moves, handled by
        // ChapterDropTargetListener.
        DropTarget dropTarget = new DropTarget(chapterViewer.getTable(), DND.DROP_MOVE);

        dropTarget.setTransfer(new Transfer[] { DescriptorTransfer.getInstance() });
        dropTarget.addDropListener(new ChapterDropTargetListener(this, chapterViewer));
        
        GridData gridDataComp = new GridData(GridData.FILL_BOTH);
        GridData gridDataComp2 = new GridData(GridData.FILL_VERTICAL | GridData.BEGINNING);
        
        // The button column has two stacked groups: new, edit, delete on top and up, down, sort
        // below.
        Composite buttonComposite2 = formToolkit.createComposite(section2Client);
        GridLayout glComposite2 = new GridLayout();
        glComposite2.numColumns = 1;
        buttonComposite2.setLayout(glComposite2);
        GridData gridDataComp3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridDataComp3.heightHint = 25;
        
        Composite buttonComposite3 = formToolkit.createComposite(buttonComposite2);
        GridLayout glComposite3 = new GridLayout();
        glComposite3.horizontalSpacing = 0;
        glComposite3.numColumns = 1;
        buttonComposite3.setLayout(glComposite3);
        
        GridData chapterButtonData = new GridData();
        chapterButtonData.heightHint = 25;
        
		newChapterButton = formToolkit.createButton(buttonComposite3, "", SWT.PUSH);
		newChapterButton.setToolTipText(ButtonMessages.getMessage("new.chapter"));
		newChapterButton.addSelectionListener(new NewChapterButtonSelectionListenerAdp());
		newChapterButton.setImage(PluginActivator.getDefault().getImage("equivAdd"));
		newChapterButton.setLayoutData(chapterButtonData);
		
		editChapterButton = formToolkit.createButton(buttonComposite3, "", SWT.PUSH);
		editChapterButton.setToolTipText(ButtonMessages.getMessage("edit.chapter"));
		editChapterButton.addSelectionListener(new EditChapterButtonSelectionListenerAdp());
		editChapterButton.setImage(PluginActivator.getDefault().getImage("edit"));
		editChapterButton.setLayoutData(chapterButtonData);
		
		deleteChapterButton = formToolkit.createButton(buttonComposite3, "", SWT.PUSH);
		deleteChapterButton.setToolTipText(ButtonMessages.getMessage("delete.chapter"));
		deleteChapterButton.addSelectionListener(new DeleteChapterButtonSelectionListenerAdp());
		deleteChapterButton.setImage(PluginActivator.getDefault().getImage("delete"));		
		deleteChapterButton.setLayoutData(chapterButtonData);
		
	
		Composite buttonComposite4 = formToolkit.createComposite(buttonComposite2);
		GridLayout glComposite4 = new GridLayout();
		glComposite4.horizontalSpacing = 0;
        glComposite4.numColumns = 1;
        buttonComposite4.setLayout(glComposite4);        
        
        upChapterButton = formToolkit.createButton(buttonComposite4, "", SWT.PUSH | SWT.DOWN);	
        upChapterButton.setToolTipText(ButtonMessages.getMessage("move.up"));
        upChapterButton.addSelectionListener(new UpChapterButtonSelectionListenerAdp());
        upChapterButton.setImage(PluginActivator.getDefault().getImage("up"));
        upChapterButton.setLayoutData(chapterButtonData);
		
        downChapterButton = formToolkit.createButton(buttonComposite4, "", SWT.PUSH);
        downChapterButton.setToolTipText(ButtonMessages.getMessage("move.down"));
        downChapterButton.addSelectionListener(new DownChapterButtonSelectionListenerAdp());
        downChapterButton.setImage(PluginActivator.getDefault().getImage("down"));
        downChapterButton.setLayoutData(chapterButtonData);
        
		sortChaptersButton = formToolkit.createButton(buttonComposite4, "", SWT.PUSH);			
		sortChaptersButton.addSelectionListener(new SortChaptersButtonSelectionListenerAdp());
		sortChaptersButton.setImage(PluginActivator.getDefault().getImage("sort"));
		sortChaptersButton.setLayoutData(chapterButtonData);
		sortChaptersButton.setToolTipText(ButtonMessages.getMessage("sort.alphabetically"));
		
		buttonComposite4.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		
        buttonComposite3.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));	
		
		recipesSection = formToolkit.createSection(sectionsComp, Section.TITLE_BAR);
		recipesSection.setText(LabelMessages.getMessage("recipes"));
		GridData gridData111 = new GridData(GridData.FILL_BOTH);
		recipesSection.setLayoutData(gridData111);
		Composite section3Client = formToolkit.createComposite(recipesSection);
		GridLayout glClient3 =  new GridLayout();
		glClient3.numColumns = 2;
		section3Client.setLayout(glClient3);
		recipesSection.setClient(section3Client);	
		section3Client.setLayoutData(gridData111);
	
		addSeparator(formToolkit, recipesSection);
		
		GridData gridDataComp4 = new GridData(GridData.FILL_HORIZONTAL);
		GridData gridDataComp5 = new GridData(GridData.FILL_VERTICAL | GridData.BEGINNING);
        
		GridData gridData35 = new GridData(GridData.FILL_BOTH);
		gridData35.heightHint = 220;
        // The recipe content provider gets this editor; the input is set to a Folder by refreshUi
        // and updateRecipeViewerInput.
        recipeViewer = new TableViewer(section3Client, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        recipeViewer.setLabelProvider(new DescriptorLabelProvider());
        recipeViewer.setContentProvider(new RecipeContentProvider(this));
        recipeViewer.getTable().setLayoutData(gridData35);
        recipeViewer.setComparator(new DescriptorDisplayOrdinalComparator());
        
        // The recipe popup menu also receives the chapter table, and the selection listener gets
        // the built menu.
        Menu menu = RecipePopUpHelper.getInstance().buildMenu(section3Client,recipeViewer, this, null, chapterViewer);
        
        recipeViewer.addSelectionChangedListener(new RecipeSelectionChangedListener(this, menu));
        
        Transfer[] DRAG_TYPES2 = new Transfer[] { DescriptorTransfer.getInstance(), TextTransfer.getInstance() };
        recipeViewer.addDragSupport(DND.DROP_MOVE, DRAG_TYPES2, new RecipeDragSourceListener(this));
        recipeViewer.addDoubleClickListener(new RecipeDoubleClickListener(this));
        
        Composite buttonComposite = formToolkit.createComposite(section3Client);
        GridLayout glComposite = new GridLayout();
        glComposite.numColumns = 1;
        buttonComposite.setLayout(glComposite);
        GridData gridDataComp6 = new GridData();
        GridData gridDataComp7 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridDataComp7.heightHint = 25;
        
        Composite butTop = formToolkit.createComposite(buttonComposite);
        GridLayout glButTop = new GridLayout();
        glButTop.horizontalSpacing = 0;
        glButTop.numColumns = 1;
        butTop.setLayout(glButTop);
        
        GridData recipeButtonData = new GridData();
        recipeButtonData.heightHint = 25;
        
		newRecipeButton = formToolkit.createButton(butTop, "", SWT.PUSH);
		newRecipeButton.setToolTipText(ButtonMessages.getMessage("new.recipe"));
		newRecipeButton.addSelectionListener(new NewRecipeButtonSelectionListenerAdp());
		newRecipeButton.setImage(PluginActivator.getDefault().getImage("equivAdd"));
		newRecipeButton.setLayoutData(recipeButtonData);
		
		editRecipeButton = formToolkit.createButton(butTop, "", SWT.PUSH);
		editRecipeButton.setToolTipText(ButtonMessages.getMessage("edit.recipe"));
		editRecipeButton.addSelectionListener(new EditRecipeButtonSelectionListenerAdp());
		editRecipeButton.setImage(PluginActivator.getDefault().getImage("edit"));
		editRecipeButton.setLayoutData(recipeButtonData);
		
		deleteRecipeButton = formToolkit.createButton(butTop, "", SWT.PUSH);
		deleteRecipeButton.setToolTipText(ButtonMessages.getMessage("delete.recipe"));
		deleteRecipeButton.addSelectionListener(new DeleteRecipeButtonSelectionListenerAdp());
		deleteRecipeButton.setImage(PluginActivator.getDefault().getImage("delete"));
		deleteRecipeButton.setLayoutData(recipeButtonData);		
		
        Composite butBot = formToolkit.createComposite(buttonComposite);
		GridLayout glButBot = new GridLayout();
		glButBot.horizontalSpacing = 0;
        glButBot.numColumns = 1;
        butBot.setLayout(glButBot);
        
		upRecipeButton = formToolkit.createButton(butBot, "", SWT.PUSH | SWT.DOWN);
		upRecipeButton.setToolTipText(ButtonMessages.getMessage("move.up"));        
		upRecipeButton.addSelectionListener(new UpRecipeButtonSelectionListenerAdp());
		upRecipeButton.setImage(PluginActivator.getDefault().getImage("up"));
		upRecipeButton.setLayoutData(recipeButtonData);
		
		downRecipeButton = formToolkit.createButton(butBot, "", SWT.PUSH);
		downRecipeButton.setToolTipText(ButtonMessages.getMessage("move.down"));        
		downRecipeButton.addSelectionListener(new DownRecipeButtonSelectionListenerAdp());
		downRecipeButton.setImage(PluginActivator.getDefault().getImage("down"));
		downRecipeButton.setLayoutData(recipeButtonData);	
		
						
		sortRecipesButton = formToolkit.createButton(butBot, "", SWT.PUSH);			
		sortRecipesButton.addSelectionListener(new SortRecipesButtonSelectionListenerAdp());
		sortRecipesButton.setImage(PluginActivator.getDefault().getImage("sort"));
		sortRecipesButton.setLayoutData(recipeButtonData);
		sortRecipesButton.setToolTipText(ButtonMessages.getMessage("sort.alphabetically"));
		
		// A 20-pixel separator across both columns, then a right-aligned row with Save, Save New
		// and Close.
		GridData separatorFillData = new GridData(GridData.FILL_BOTH | GridData.BEGINNING);
		Label separator = formToolkit.createSeparator(editComposite, SWT.HORIZONTAL);
		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		separatorData.horizontalSpan = 2;
		separatorData.heightHint = 20;
		separator.setLayoutData(separatorData);
              
		Composite buttonComposite5 = formToolkit.createComposite(editComposite);
        GridLayout glComposite5 = new GridLayout();
        glComposite5.numColumns = 3;
        buttonComposite5.setLayout(glComposite5);
        GridData gridDataComp8 = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 2, 1);
		buttonComposite5.setLayoutData(gridDataComp8);
        
		saveButton = formToolkit.createButton(buttonComposite5, ButtonMessages.getMessage("save"), SWT.PUSH);
		saveButton.addSelectionListener(new SaveButtonSelectionListenerAdp());
		saveButton.setImage(PluginActivator.getDefault().getImage("save"));
		GridData gridDataComp9 = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
		gridDataComp9.widthHint = 70;
		saveButton.setLayoutData(gridDataComp9);
		
		saveNewButton = formToolkit.createButton(buttonComposite5, ButtonMessages.getMessage("save.new"), SWT.PUSH);
		saveNewButton.addSelectionListener(new SaveNewButtonSelectionListenerAdp());
		saveNewButton.setImage(PluginActivator.getDefault().getImage("save_new"));
		GridData gridDataComp10 = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
		gridDataComp10.widthHint = 100;
		saveNewButton.setLayoutData(gridDataComp10);
		
		closeButton = formToolkit.createButton(buttonComposite5, ButtonMessages.getMessage("close"), SWT.PUSH);
		closeButton.addSelectionListener(new CancelButtonSelectionListenerAdp());
		closeButton.setImage(PluginActivator.getDefault().getImage("close"));
		closeButton.setLayoutData(gridDataComp10);
		
		editTab.setControl(editComposite);
		GridData gridData8 = new GridData(GridData.FILL_BOTH);
        editTab.getControl().setLayoutData(gridData8);
                
	
        // Actions are created after all widgets; their labels are set in code, not from the
        // message bundles.
        newChapterAction = new NewChapterAction(this);
        newChapterAction.setText("New Chapter ");	
        
        printAction = new PrintAction2(this);
        printAction.setText("Print");
        
        exportFileAction = new ExportDraleviaFileAction(this);
        exportFileAction.setText("Export to Cook'n File");
        
        exportHtmlAction = new ExportCookBookHtmlAction(this);
        exportHtmlAction.setText("Export to HTML");    
        
        exportPdfAction = new ExportCookBookPdfAction(this);
        exportPdfAction.setText("Export to PDF");   

        changeThemeAction = new CookBookChangeThemeAction(this);
        changeThemeAction.setText("Change Theme");
        
        addPhotoAction = new CookBookAddPhotoAction(this);
        addPhotoAction.setText("Add Photo");
        
        removePhotoAction = new CookBookRemovePhotoAction(this);
        removePhotoAction.setText("Remove Photo");     
        
        addVideoAction = new CookBookAddVideoAction(this);
        addVideoAction.setText("Add Video");
        
        removeVideoAction = new CookBookRemoveVideoAction(this);
        removeVideoAction.setText("Remove Video"); 
        
    	// The menu is emptied each time it opens, and CookBookMenuListener refills it, so current
    	// action states are shown; it is attached to the browser.
    	MenuManager menuManager = new MenuManager("#PopupMenu"); 
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new CookBookMenuListener(this));
		final Menu menu1 = menuManager.createContextMenu(browser); 
		browser.setMenu(menu1); 
		
		// Must come after every widget and action above, since refreshUi sets their text and
		// enabled state.
		refreshUi();
        
        scrolledForm.reflow(true);    
        
        // Listens to all part events on this page; each callback filters on the part id.
        getSite().getPage().addPartListener(this);
        
        // Same help context id that MyContextProvider returns.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.taldelin.dralevia.ui.cookbookeditor");
        
       	// Clearing the cached setting makes updateFonts apply fonts now, whatever the preference
       	// holds.
       	largeFontsSetting = null;
       	this.updateFonts();
    }
    
    /**
     * Saves the form: validate the name, create or update the book, attach pending media and the
     * default theme on first save, write chapter deletions and order, update the bookshelf, then
     * reload the form from the saved object.
     */
    final void saveCookBook() 
    {      
        CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        
        // validateName has already shown why; the editor is marked dirty so the unsaved state
        // stays visible.
        if(!validateName(null)) {
        	dirty = true;
        	firePropertyChange(PROP_DIRTY);
        	return;
        }
  		
		CookBook c = new CookBook();
		 
		// An existing book is reloaded from the service so fields the form does not edit are kept;
		// a new book starts SHARED for both share and publish state.
		if(bookSaved) {
			c = cookBookService.findCookBook(bookId);	
		} else {
			c.setShareState(ShareState.SHARED);
			c.setPublishState(PublishState.SHARED);			
		}
			
		c.setTitle(this.nameText.getText().trim());
		c.setDescription(descriptionText.getText().trim());

		// A new book goes after all others: 0.0 if no cookbooks exist, otherwise max ordinal + 1,
		// so with ordinals 0, 1 and 4 it gets 5.0.
		if(bookSaved) {
			c.setDisplayOrdinal(c.getDisplayOrdinal());
		} else {
			if(cookBookService.findAllCookBooks().size() == 0) {
				c.setDisplayOrdinal(0.0);				
			} else {
				c.setDisplayOrdinal(nextDisplayOrdinal());
			}
		}
		
		// bookSaved tells the service whether this is an update; the returned id is only used on
		// the first save.
		long id = cookBookService.createCookBook(c, bookSaved, SyncOption.SYNC);		
		
		// Dirty is raised here and cleared only after chapters are written, so a failure in
		// between leaves the editor marked unsaved.
		dirty = true;
		firePropertyChange(PROP_DIRTY);
		
		// First save only: adopt the new id and store each pending image, audio and video file
		// that exists on disk; missing files are skipped without notice.
		if(bookId == -1) {
			bookId = id;
			c.setId(bookId);				
		
			//save image if any
			if(imagePath != null && !imagePath.isEmpty()) {
				
				File file = new File(imagePath);
				
				if(file.exists()) {
				
			        MediaService mediaService = ServiceFactory.getInstance().getMediaService();
			        
			        Media media = new Media();
			        media.setMediaType(MediaType.IMAGE);  	
			        // Media is attached to the book id with the type id for cookbook owners.
			        long tid = MediaType2.typeIdOf(MediaType2.COOKBOOK);
			        PSVHandler.saveMediaToService(this, mediaService, c.getId(), tid, media, file); 	
				}
			}
			
			//save audio if any
			if(audioPath != null && !audioPath.isEmpty()) { 
				
				File file = new File(audioPath);
				
				if(file.exists()) {
				
			        MediaService mediaService = ServiceFactory.getInstance().getMediaService();
			        
			        Media media = new Media();
			        media.setMediaType(MediaType.AUDIO);  
			        long tid = MediaType2.typeIdOf(MediaType2.COOKBOOK);	      
			        PSVHandler.saveMediaToService(this, mediaService, c.getId(), tid, media, file); 	
				}
			}
			
			//save video if any
			if(videoPath != null && !videoPath.isEmpty()) {
				
				File file = new File(videoPath);
				
				if(file.exists()) {
				
			        MediaService mediaService = ServiceFactory.getInstance().getMediaService();
			        
			        Media media = new Media();
			        media.setMediaType(MediaType.VIDEO);  
			        long tid = MediaType2.typeIdOf(MediaType2.COOKBOOK);
			        PSVHandler.saveMediaToService(this, mediaService, c.getId(), tid, media, file); 	
				}
			}
		}
		
		// A new book gets the default theme, if one is defined.
		if(!bookSaved) {
			ThemeService themeService = ServiceFactory.getInstance().getThemeService();
			Theme dt = themeService.findDefaultTheme();
			if(dt != null) {
				themeService.updateDescriptorTheme(dt.getId(), c, SyncOption.SYNC);
			}
		}
		
		// chapters still listed are updated, the others are deleted
		Set<Folder> folders = folderService.findAllFoldersWithParent(c.getId());
		
		// Each chapter stored under this book is matched by id against the table rows; unmatched
		// ones are deleted, matched ones are updated from the row object, which carries any new
		// ordinal set by the move or sort handlers.
		for(Folder f : folders) {
			Folder target = f;
			boolean contains = false;
			
			TableItem[] items = this.chapterViewer.getTable().getItems();
			
			for(TableItem i : items) {
				Folder data = (Folder) i.getData();
				
				if(data.getId() == null) {
					target = data;
					contains = true;
					break;					
				}
				
				// Compares longValue() because == on two Long objects tests identity, not value.
				if(target.getId().longValue() == data.getId().longValue()) {
					target = data;
					contains = true;
					break;					
				}
			}
			
			if(!contains) {
				folderService.deleteFolder(target, SyncOption.SYNC);	
			} else {			
				folderService.updateFolder(target, SyncOption.SYNC);
			}
		}
		
		// Reached only after every chapter is written; this clears the unsaved mark.
		dirty = false;
		firePropertyChange(PROP_DIRTY);
		
		// A new book is added under the "Cookbook Library" shelf node; an existing one has its
		// shelf entry updated.
		if(!bookSaved) {
			CookbookActions.addToBookshelf(c, "Cookbook Library");
		} else {
			descriptorHelper.updateDescriptorInShelf((Descriptor) c);
		}
		
		// The editor input is then pointed at the bookshelf's tree object for this book, so the
		// next refreshUi sees the saved id.
		refreshBookshelf(c);	
	
		((CookBookEditorInput) getEditorInput()).setCookBook((CookBook)BookshelfView.findTreeObject(c, null));	
		
		// Reloads from that object: switches to saved mode, enables chapter and recipe controls
		// and resets the media paths.
		refreshUi();
    }    
    
    /**
     * Saves, then opens a blank cookbook in the same multi-page container so another book can be
     * started.
     */
    public final void saveAsNew() 
    {       
        saveCookBook();
        
        // Still dirty means validation failed; the blank book is not opened.
        if(isDirty()) { 
        	return;
        }        
        
        // Uses the page's active editor, the multi-page container, not this inner part.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editor = page.getActiveEditor(); 
		
		if(editor instanceof AbstractCookBookEditor) {
			CookBook cookBook = new CookBook();
			CookBookEditorInput input = new CookBookEditorInput(cookBook);		
			showInput(input, ((AbstractCookBookEditor) editor).getContainerComposite());	
			((AbstractCookBookEditor)editor).navigateTo(input);	
		}
             
	    firePropertyChange(PROP_DIRTY);        
	    
    }
    
    /**
     * Does nothing when the bookshelf view is not open; otherwise it refreshes that book and
     * selects it.
     */
    private static void refreshBookshelf(CookBook c) {
    	
    	BookshelfView bsView = PerspectiveManager.getBookshelfView();
        
		if(bsView != null) {
			bsView.refreshAfterChange(c, null);
			bsView.selectDescriptor(c, null, false);
		}
    }
    
    /**
     * Opens only the first selected element, for a recipe or a chapter; other types and an empty
     * selection are ignored.
     */
    public final void openSelectedItem(TableViewer tableViewer) {
        StructuredSelection selection = (StructuredSelection) tableViewer.getSelection();

        if (selection.isEmpty()) {
            return;
        }

        Object obj = selection.getFirstElement();

        if (obj instanceof RecipeDescriptor) {
        	CookbookActions.openDescriptor((RecipeDescriptor) obj, tableViewer, null);          
            
        } else if (obj instanceof Folder) {
        	CookbookActions.openDescriptor((Folder) obj, tableViewer, null);                    
        }
    }
    
    /**
     * Same as openSelectedItem but limited to chapters in the chapter table.
     */
    public final void openSelectedFolder() {
        StructuredSelection selection = (StructuredSelection) chapterViewer
                .getSelection();

        if (selection.isEmpty()) {
            return;
        }

        Object obj = selection.getFirstElement();
        
        if (obj instanceof Folder) {
        	CookbookActions.openDescriptor((Folder) obj, chapterViewer, null);                   
        }

    }
    
    
    /**
     * Loads the form from the editor input; for a saved book the bookshelf's tree object is
     * preferred when it is a CookBook, so content matches the shelf.
     */
    private void refreshUi() 
    {    	    	
    	FolderService folderService = ServiceFactory.getInstance().getFolderService();
    	CookBook cookBook = ((CookBookEditorInput) getEditorInput()).getCookBook();
    	
    	if(cookBook.getId() != null) {
    		Object node = BookshelfView.findTreeObject(cookBook, null);
    		if(node instanceof CookBook) {
    			cookBook = (CookBook) node;
    		}
    	}
       	
    	// Pending media belongs to the previous input and is dropped on every reload.
    	imagePath = "";    	
    	audioPath = "";
    	videoPath = "";
    	
    	// Unsaved book: blank fields, disable navigation and all chapter and recipe buttons,
    	// select the edit tab, focus the name and blank the preview.
    	if(cookBook.getId() == null) {	 
    		
    		nameText.setText("");
    		originalTitle = "";
    		
    		descriptionText.setText("");		
    		folders = null;
    
    		bookSaved = false;
    		bookId = -1;
    		dirty = false;
    		firePropertyChange(PROP_DIRTY);
    		previousButton.setEnabled(false);
    		nextButton.setEnabled(false);
    		
    		newChapterButton.setEnabled(false); 
    		editChapterButton.setEnabled(false);
    		deleteChapterButton.setEnabled(false);
    		upChapterButton.setEnabled(false);
    		downChapterButton.setEnabled(false); 
	
    		newRecipeButton.setEnabled(false);
    		editRecipeButton.setEnabled(false);
    		deleteRecipeButton.setEnabled(false);    		
    		upRecipeButton.setEnabled(false);		
    		downRecipeButton.setEnabled(false);    
    		
    		sortRecipesButton.setEnabled(false);
    		sortChaptersButton.setEnabled(false);
    		
    		// A new CookBook's content; ChapterTableContentProvider gives no rows for any input
    		// that is not a List.
    		chapterViewer.setInput(cookBook.getContent());
    		chapterViewer.refresh(); 		
    		
    		tabFolder.setSelection(1);
    		nameText.forceFocus();
    		
    		this.setPartName(AppMessages.getMessage("new.cookbook"));
    		
    		browser.setUrl("about:blank");
    		
    		chapterViewer.refresh();
    		recipeViewer.refresh();	
    		
    		// A new book shows its share and publish buttons as PRIVATE.
    		ShareStateHelper.getInstance().updateShareButton(privateShareButton, ShareState.PRIVATE, DescriptorType.COOK_BOOK);    		
    		InputValidator.getInstance().updatePublishButton(publishPrivateButton, PublishState.PRIVATE, DescriptorType.COOK_BOOK);   		
    		
    		if (Version.isVersion13()) {
    			publishPrivateButton.setVisible(InputValidator.isCookBookPublishable(cookBook));
    		}
    		
    	} else {  
    		
    		// Saved book: the id, trimmed title and description (null shown as empty) come from
    		// the input.
    		this.bookId = cookBook.getId();
    		nameText.setText(cookBook.getTitle().trim());    
    		originalTitle = cookBook.getTitle().trim();    		
	    
    		descriptionText.setText((cookBook.getDescription() != null) ? 
    				cookBook.getDescription().trim() : "");
    		
    		chapterViewer.setInput(cookBook.getContent());
    		chapterViewer.refresh();
    		
    		CookBookService cbs = ServiceFactory.getInstance().getCookBookService();

    		// Share and publish states are read from the service, not from the input object.
    		ShareStateHelper.getInstance().updateShareButton(privateShareButton, cbs.findCookBook(cookBook.getId()).getShareState(), DescriptorType.COOK_BOOK);    		
    		InputValidator.getInstance().updatePublishButton(publishPrivateButton, cbs.findCookBook(cookBook.getId()).getPublishState(), DescriptorType.COOK_BOOK);    			    		
    	        	   	    
    		// Marks saved mode: later saves update this book, and renames are checked against
    		// originalTitle.
    		folders = folderService.findAllFoldersWithParent(cookBook.getId());
    		bookSaved = true;
    		dirty = false;
    	    
    	    // The preview is rebuilt only when its tab is showing.
    	    if(this.tabFolder.getSelectionIndex() == 0) {
    	    	this.refreshPreviewIfVisible();
    	    }

    	    firePropertyChange(PROP_DIRTY);
    	    
    	    previousButton.setEnabled(true);
    	    nextButton.setEnabled(true);
    	
    		newChapterButton.setEnabled(true);  
    		editChapterButton.setEnabled(true);
    		deleteChapterButton.setEnabled(true); 
    		upChapterButton.setEnabled(true); 
    		downChapterButton.setEnabled(true);
    	
    		newRecipeButton.setEnabled(true);
    		editRecipeButton.setEnabled(true);
    		deleteRecipeButton.setEnabled(true);   		
    		upRecipeButton.setEnabled(true);		
    		downRecipeButton.setEnabled(true);  
    		
    		sortRecipesButton.setEnabled(true);
    		sortChaptersButton.setEnabled(true);
    		
    		if (Version.isVersion13()) {
    			publishPrivateButton.setVisible(InputValidator.isCookBookPublishable(cookBook));
    		}    		    		    		    	   	    		    	    
    	}
    	
    	//menu actions
    	if(cookBook.getId() == null) {
    		// Menu actions that need a stored book stay disabled until the book has an id.
    		newChapterAction.setEnabled(false);
    		printAction.setEnabled(false);	
    		exportFileAction.setEnabled(false);	
    		exportHtmlAction.setEnabled(false);	
    		exportPdfAction.setEnabled(false);	
    		changeThemeAction.setEnabled(false);		
    	} else {
    		newChapterAction.setEnabled(true);
    		printAction.setEnabled(true);	
    		exportFileAction.setEnabled(true);	
    		exportHtmlAction.setEnabled(true);	
    		exportPdfAction.setEnabled(true);	
    		changeThemeAction.setEnabled(true);	
    	}
    	    	
    	//photo and video actions    	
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
    	
    	// For a saved book the remove actions follow what the media service holds: enabled when an
    	// image or video record is found.
    	if(cookBook.getId() != null) {	
    		//check DB for photos and videos
    		MediaService mediaService = ServiceFactory.getInstance().getMediaService(); 	
    		
    		Media media = mediaService.findImage(cookBook.getId(), 1L);    		
    		
    		if(media == null) {
    			removePhotoAction.setEnabled(false);
    		} else {
    			removePhotoAction.setEnabled(true);
    		}
    		
    		Media video = mediaService.findVideo(cookBook.getId(), 1L);    		
    		
    		if(video == null) {
    			removeVideoAction.setEnabled(false);
    		} else {
    			removeVideoAction.setEnabled(true);
    		}
    		
    	}
    	
    	// Selects the first chapter and shows its recipes.
    	if(this.chapterViewer.getTable().getItemCount() > 0) {
    		
    		TableItem tableItem = this.chapterViewer.getTable().getItem(0);    
    		Object content = tableItem.getData();
    		this.chapterViewer.setSelection(new StructuredSelection(content));
  
    		// The content provider only yields Folders, so the first row's data is a Folder.
    		this.recipeViewer.setInput((Folder) content);
		}
    	
    	        	
    	// This editor runs as a page of a multi-page editor; the container's tab shows the book
    	// title, or the new-cookbook message when there is none.
    	MultiPageEditorSite editorSite = (MultiPageEditorSite) this.getSite(); 
    	  
    	if(cookBook.getTitle() == null) {       		
    	    ((AbstractCookBookEditor) (Object) editorSite.getMultiPageEditor()).setPartName(AppMessages.getMessage("new.cookbook"));	    	    
    	} else {    
    		((AbstractCookBookEditor) (Object) editorSite.getMultiPageEditor()).setPartName(cookBook.getTitle());   		    		
    	}
    }	
    
    /**
     * Returns 0.0 with no cookbooks, else the largest stored ordinal + 1; for ordinals 0, 1 and 3
     * it returns 4.0.
     */
    private static double nextDisplayOrdinal()
	{ 
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService(); 
		double nextOrdinal = 0.0;
		
	    
			if(cookBookService.findAllCookBooks().isEmpty()) {
				nextOrdinal = 0.0;			
			} else {		
				nextOrdinal = cookBookService.findCookBookDisplayOrderMaxValue() + 1;		
	 		}
	 		
			
	    return nextOrdinal;
	}

    /**
     * Returns false and shows a dialog when the name is empty, equals the reserved "Cookbook
     * Library" (any case) for a new book, or matches an existing book; true otherwise.
     */
    private boolean validateName(String prefix) {
    	
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService(); 
		CookBook c = null;
        
		// Trimmed, so "  Soups " is checked as "Soups".
		trimmedName = nameText.getText().trim();
		
		if(trimmedName.isEmpty()) {
    		Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
    				AppMessages.getMessage("book.name.empty"), editorImage);
 				    		
    		return false;   		    		
    	}
	    
		// New book: refuse the library name and any name the service already finds.
		if(!trimmedName.isEmpty() && !bookSaved) {
	    	
	    	if(trimmedName.equalsIgnoreCase("Cookbook Library"))
	   		{
	   			Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), 
	   					AppMessages.getMessage("book.name.is.library"), editorImage);	
	    		
	    		// Puts the trimmed name back in the field, so "  Soups " shows as "Soups".
	    		nameText.setText(trimmedName);
	    		
	   			return false;	
	   		}
	    	
	    	if((c = cookBookService.findCookBookByName(trimmedName)) != null) {	      		
	    		Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), 
	    				AppMessages.getMessage("book.already.exists"), editorImage);
	    		
	    		nameText.setText(trimmedName);
	    		
	    		return false;

	    	}
		} else {
			// Saved book: look up duplicates only when the name changed, ignoring case, so
			// renaming "Soups" to "soups" skips the lookup.
			if(!trimmedName.equalsIgnoreCase(originalTitle)) {
				if((c = cookBookService.findCookBookByName(trimmedName)) != null) {	     		
		    		Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), 
		    				AppMessages.getMessage("book.already.exists"), editorImage);
		    		
		    		nameText.setText(trimmedName);
		    		
		    		return false;

		    	}				
			}
		}
	    
    	return true;
    }
    
    /**
     * Builds a 2-pixel dark green separator spanning two grid columns in the given section.
     */
    private static void addSeparator(FormToolkit toolkit, Composite composite) {
		
    	Control sep = toolkit.createCompositeSeparator(composite);
		sep.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));

		GridData gd = new GridData(SWT.FILL, GridData.FILL_BOTH, false, false, 2, 1);
		gd.horizontalSpan = 2;
		gd.heightHint = 2;
		sep.setLayoutData(gd);
	}
    
    /**
     * Focuses the name field, then syncs the bookshelf selection: a saved book is selected unless
     * it is part of a multi-selection there, and an unsaved one selects the library node.
     */
    @Override    
    public void setFocus() 
    { 
    	nameText.setFocus();
    	
    	CookBook cookBook = ((CookBookEditorInput) getEditorInput()).getCookBook();
    	
		BookshelfView bsView = PerspectiveManager.getBookshelfView();
		
		if(bsView != null) {
			if(cookBook.getId() != null) {
				
				// Returns early so the user's multi-selection on the shelf is kept; the tab focus
				// step below is skipped too.
				if(bsView.isMultiSelectionContaining(cookBook.getId())) {
					 return;
				}
				
				bsView.selectDescriptor(cookBook, null, false);			
				
				RecipeView rView = PerspectiveManager.getRecipeView();
				if(rView != null) {
					rView.refreshContextMenu()	;		
				}				

			} else {
				bsView.selectDescriptor("Cookbook Library", null, false);				
				PerspectiveManager.getRecipeView();
			}
		}
		
		// With the preview tab showing, focus goes to the browser instead of the name field.
		if(this.tabFolder.getSelectionIndex() == 0) {
			if(browser != null) {
				browser.setFocus();
			}
		}
		
    }
    /**
     * Lets the container reuse this editor for another cookbook: set the input and part name,
     * build controls only on first use, then reload the form.
     */
    public final void showInput(CookBookEditorInput input, Composite parent)
    {
    	setInput(input);
        String name = input.getCookBook().getTitle();
        if(name == null) {
        	name = AppMessages.getMessage("new.cookbook");
        }
        setPartName(name);  
        if(scrolledForm == null) {
        	createPartControl(parent);        	
        }
        refreshUi();
        
    }

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		if(!partRef.getId().equals("com.taldelin.dralevia.ui.CookBookEditor")) {
			return;
		}		
		
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		if(!partRef.getId().equals("com.taldelin.dralevia.ui.CookBookEditor")) {
			return;
		}		
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) 
	{
		// On close of this editor or its container, a saved book stores the current tab index in
		// the "Editor.TabIndex" preference, for example "1" when the edit tab was showing.
		if (partRef.getId().equals("com.taldelin.dralevia.ui.CookBookEditor") || partRef.getId().equals("com.taldelin.dralevia.ui.AbstractEditor"))  {
			if(this.bookSaved) {
				IPreferenceStore prefs = PlatformUI.getPreferenceStore();
				prefs.putValue("Editor.TabIndex", String.valueOf(this.tabFolder.getSelectionIndex()));				
			}			
		}
		
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) 
	{		
		
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		if(!partRef.getId().equals("com.taldelin.dralevia.ui.CookBookEditor")) {
			return;
		}			
		ToolbarController.getInstance().disableCaptureTools(false);
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		if(!partRef.getId().equals("com.taldelin.dralevia.ui.CookBookEditor")) {
			return;
		}	
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		
	}

	/**
	 * Gives the help system a context provider for this editor; other adapters come from the
	 * superclass.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) 
	{
		if (adapter.equals(IContextProvider.class)) 
		{
			return new MyContextProvider();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Supplies the cookbook editor help context and a search expression from the label messages.
	 */
	class MyContextProvider implements IContextProvider 
	{
		/**
		 * NONE: the help context does not change with selection.
		 */
		public int getContextChangeMask()
		{
			return NONE;
		}

		public IContext getContext(Object target)
		{
			return HelpSystem.getContext("com.taldelin.dralevia.ui.cookbookeditor");
		}

		public String getSearchExpression(Object target)
		{
			return LabelMessages.getMessage("help.editor.cookbook"); 
		}
	}
	
	/**
	 * Builds a transient book from the untrimmed form text, with the id only when saved;
	 * refreshPreview uses it and nothing stores it.
	 */
	public final CookBook buildCookBook() 
	{
		CookBook cookBook = new CookBook();
		cookBook.setTitle(nameText.getText());
		cookBook.setDescription(descriptionText.getText());
				
		if(bookSaved) {
			cookBook.setId(bookId);
		}

		return cookBook;
	}    
    
    /**
     * Records a pending media path; types other than IMAGE, VIDEO and AUDIO are ignored. The
     * remove actions then follow the pending paths and the preview is rebuilt.
     */
    public final void setMediaPath(String path, MediaType mediaType) 
    {     
		
		switch (mediaType) {

			case IMAGE :
				imagePath = path;
				break;

			case VIDEO :
				videoPath = path;
				break;

			case AUDIO :
				audioPath = path;				
				break;

			default :				
				break;
		}
		
		//menu actions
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
    	
    	refreshPreview();
    }
    
    /**
     * Returns true only if a pending path of that type was set and is now cleared; the preview is
     * rebuilt either way.
     */
    public final boolean clearMediaPath(MediaType mediaType) 
    {    	
    	boolean clear = false;     
		
		switch (mediaType) {

			case IMAGE :
				if(!imagePath.isEmpty())
				{
					imagePath = "";
					clear = true;
				}
				break;

			case VIDEO :
				if(!videoPath.isEmpty()) 
				{
					videoPath = "";
					clear = true;
				}
				break;

			case AUDIO :
				if(!audioPath.isEmpty()) 
				{
					audioPath = "";		
					clear = true;
				}
				break;

			default :				
				break;
		}
		
		refreshPreview();
		
		return clear;    	
    }
    
    /**
     * Selecting the preview tab also moves keyboard focus to the browser.
     */
    public final void selectTab(int tabIndex)
    {
    	tabFolder.setSelection(tabIndex);
    	if(tabIndex == 0 ) {
    		browser.setFocus();
    	}
    }
    
    /**
     * Publishes the form's current state to the preview: the book is stored in EditorManager under
     * an id, pending media bytes are stored by name, and the browser loads a local URL carrying
     * the id and those names.
     */
    public final void refreshPreview()
    {	
    	CookBook book = buildCookBook();   	
    	
    	// An unsaved book has no id, so the current time in milliseconds is used, giving a new key
    	// on each refresh.
    	long id = (book.getId() == null) ? System.currentTimeMillis() : book.getId().longValue();
    	EditorManager.getInstance().putCookBook(id, book);
    	// preview page URL with the book id and any media not saved yet
    	String url = "http://localhost:5918/cookbook-editor?bid=" + id;
    	
    	if(imagePath != null && !imagePath.isEmpty()) {
    		// Name for a pending file: '&' becomes "%26" and spaces are removed, so "/home/me/my
    		// soup&co.jpg" becomes "/home/me/mysoup%26co.jpg"; the bytes are stored under that
    		// same name.
    		String imagePathForward = imagePath.replace("&", "%26");   
    		String name = imagePathForward.replace(" ", "");     		
    		EditorManager.getInstance().putFileBytes(name, AppFileUtils.readFileBytes(new File(imagePath)));
    		url = url + "&image=" +  name;
    	}
    	
    	if(audioPath != null && !audioPath.isEmpty()) { 
    		String audioPathForward = audioPath.replace("&", "%26");
    		String name = audioPathForward.replace(" ", ""); 
    		EditorManager.getInstance().putFileBytes(name, AppFileUtils.readFileBytes(new File(audioPath)));
    		url = url + "&sound=" + name;
    	}
    	
    	if(videoPath != null && !videoPath.isEmpty()) { 
    		String videoPathForward = videoPath.replace("&", "%26");
    		String name = videoPathForward.replace(" ", ""); 
    		EditorManager.getInstance().putFileBytes(name, AppFileUtils.readFileBytes(new File(videoPath)));
    		url = url + "&video=" + name;
    	}
    	
    	CookBook cb = ((CookBookEditorInput) getEditorInput()).getCookBook();
    	
    	// For a saved book the remove actions follow the media service, overriding the states set
    	// from pending paths.
    	if(cb.getId() != null) {	
    		//check DB for photos and videos
    		MediaService mediaService = ServiceFactory.getInstance().getMediaService(); 	
    		
    		Media media = mediaService.findImage(cb.getId(), 1L);    		
    		
    		if(media == null) {
    			removePhotoAction.setEnabled(false);
    		} else {
    			removePhotoAction.setEnabled(true);
    		}
    		
    		Media video = mediaService.findVideo(cb.getId(), 1L);    		
    		
    		if(video == null) {
    			removeVideoAction.setEnabled(false);
    		} else {
    			removeVideoAction.setEnabled(true);
    		}
    		
    	}
    	
    	// Stops any load still running before loading the new URL.
    	browser.stop();  
    	browser.setUrl(url); 
    }
    
    public final void focusEditTab() {
    	tabFolder.setSelection(1);
    	nameText.forceFocus();
    }
    
    /**
     * Checks only that the browser exists and is not disposed, not which tab is showing; callers
     * check the tab index themselves.
     */
    public final void refreshPreviewIfVisible() {
    	
		if(this.browser != null && !this.browser.isDisposed())
        {
			this.refreshPreview();
        }
    }
    
    /**
     * Refreshes both tables, and the preview when its tab is showing.
     */
    public final void refreshViewers() 
    {
    	chapterViewer.refresh();
    	recipeViewer.refresh();    	
    	
	    if(this.tabFolder.getSelectionIndex() == 0) {
	    	this.refreshPreviewIfVisible();
	    }	    
    }
    
	/**
	 * Sync callback: only a CookBook with this editor's saved id is handled; the stored book is
	 * read back and copied into the input before the form reloads.
	 */
	@Override
	public void changed(Model changedObject) 
	{
		if (!(changedObject instanceof CookBook)) {
			return;
		}	
		
		CookBook cb = (CookBook) changedObject;
		
		CookBook origCb = ((CookBookEditorInput) getEditorInput()).getCookBook();
		
		// An unsaved editor has no id and ignores every change.
		if(origCb.getId() == null || cb.getId().longValue() != origCb.getId().longValue()) {
			return;
		}
		
		CookBookService service = ServiceFactory.getInstance().getCookBookService();		
		cb = service.findCookBook(cb.getId());
		
		// Copies fields into the existing input object so other holders of it see the update;
		// refreshUi then overwrites the form and clears dirty.
		origCb.setUuid(cb.getUuid());
		origCb.setDisplayOrdinal(cb.getDisplayOrdinal());	
		origCb.setDescription(cb.getDescription());		
		origCb.setTitle(cb.getTitle());		
		
		
		refreshUi();	
	}

	/**
	 * Sync callback for a new chapter: if it belongs to this saved book and its id is not already
	 * in the content list, it is appended and the chapter table refreshed.
	 */
	@Override
	public void added(Model obj) 
	{
		if (!(obj instanceof Chapter)) {
			return;
		}	
		
		Folder folder = (Folder) obj;
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		// Re-read by id so the parent id and other fields come from the service.
		folder = folderService.findFolder(folder.getId());	

		CookBook cb = ((CookBookEditorInput) getEditorInput()).getCookBook();
		
		// Skips an unsaved editor and chapters of other books.
		if(cb.getId() == null || cb.getId().longValue() != folder.getParentId().longValue()) {
			return;
		}
		
		List<Content> contents = cb.getContent();
	
		if(contents == null)
		{
			contents = new ArrayList<Content>();			
		}
	
		boolean contains = false;
		
		// Appends only when no Folder in the list has the same id, so repeated notifications add
		// no duplicate rows.
		if(!contents.isEmpty()) 
		{
			for(Content content : contents) 
			{
				if(content instanceof Folder) 
				{					
					Folder existing = (Folder) content;
					if(folder.getId().longValue() == existing.getId().longValue()) {
						contains = true;
					}
				} 
			}
			
			if(!contains) {
				contents.add(folder);
			}
		} else {
			contents.add(folder);
		}	

		this.chapterViewer.refresh();
	}

	/**
	 * Sync callback: when this editor's book is deleted, its editors are closed.
	 */
	@Override
	public void deleted(Model obj) 
	{		
		if (!(obj instanceof CookBook)) {
			return;
		}	
		
		CookBook cb = (CookBook) obj;
		
		CookBook origCb = ((CookBookEditorInput) getEditorInput()).getCookBook();
		
		if(origCb.getId() == null || cb.getId().longValue() != origCb.getId().longValue()) {
			return;
		}
		
		CookbookActions.closeEditorsForType(origCb);
		
	}

	/**
	 * Undoes both registrations made in init and createPartControl before the part is disposed.
	 */
	@Override
    public void dispose() 
	{		
        SyncService syncService = ServiceFactory.getInstance().getSyncService();
        syncService.removeDownSyncProgressListener(this);
        
        getSite().getPage().removePartListener(this);
        
        super.dispose();
    }  

	/**
	 * Stores the share state for the book identified by bookId, so it expects a saved book; unless
	 * the state is PARTIAL, the same state is written to every chapter of the book.
	 */
	public final void setShareState2(ShareState shareState) 
    {   
		ShareStateHelper shareStateHelper = ShareStateHelper.getInstance();
		
    	
		//save share state to service
        CookBookService cbs = ServiceFactory.getInstance().getCookBookService();
        CookBook book = cbs.findCookBook(bookId);
        cbs.setCookbookShareState(book, shareState, SyncOption.SYNC);
        
        // PARTIAL leaves chapter states as they are; any other state is pushed to each chapter and
        // applied through the helper.
        if(shareState != ShareState.PARTIAL) {       
	        
	        FolderService folderService = ServiceFactory.getInstance().getFolderService();
	        Set<Folder> folders = folderService.findAllFoldersWithParent(bookId);
	        
	        if(!folders.isEmpty()) {
	        	
	        	for(Folder f : folders) {
	        		folderService.setFolderShareState(f, shareState, SyncOption.SYNC);
	        		shareStateHelper.applyShareState(f.getId(), shareState, false, true);
	        	}		        	     
	        }      
        
        }
        
        // The input object and button are updated after the service calls, so the toggle shows the
        // stored state.
        book = ((CookBookEditorInput)this.getEditorInput()).getCookBook();        
        book.setShareState(shareState);	
        
        ShareStateHelper.getInstance().updateShareButton(privateShareButton, shareState, DescriptorType.COOK_BOOK);
                     
    }
	
	/**
	 * The requested state is resolved by InputValidator with the book id and may differ; the
	 * result goes on the input and the button, and a sync runs two seconds later.
	 */
	public final void setPublishState(PublishState publishState) 
	{   
		PublishState state = InputValidator.resolveCookBookPublishState(Long.valueOf(bookId), publishState);
                           
        CookBook book = ((CookBookEditorInput)this.getEditorInput()).getCookBook();             
               
        book.setPublishState(state);	                         
        InputValidator.getInstance().updatePublishButton(publishPrivateButton, state, DescriptorType.COOK_BOOK);
        
       	// A new Timer per call; the task receives the timer it runs on.
       	Timer timer = new Timer();
       	timer.schedule(new SyncTimerTask(true, false, timer, true), Timespan.TWO_SECONDS.milliseconds());        
     
	}	
	
	/**
	 * Applies the LargeFonts preference; it acts only on the first call or when the preference
	 * differs from the last applied value.
	 */
	public final void updateFonts() 
	{
    	IPreferenceStore prefStore = PlatformUI.getPreferenceStore();
    	
    	boolean useLarge = prefStore.getBoolean("LargeFonts");
    	
        if(largeFontsSetting == null || useLarge != largeFontsSetting)
        {
        	largeFontsSetting = useLarge;
        	
            detailsSection.setFont(fontRegistry.get(largeFontsSetting ? "big_section" : "small_section"));
            chaptersSection.setFont(fontRegistry.get(largeFontsSetting ? "big_section" : "small_section"));
            recipesSection.setFont(fontRegistry.get(largeFontsSetting ? "big_section" : "small_section"));
            
            saveButton.setFont(fontRegistry.get(largeFontsSetting ? "big_button" : "small_button"));
            saveNewButton.setFont(fontRegistry.get(largeFontsSetting ? "big_button" : "small_button"));
            closeButton.setFont(fontRegistry.get(largeFontsSetting ? "big_button" : "small_button"));	    	
            
            nameLabel.setFont(fontRegistry.get(largeFontsSetting ? "big_label" : "small_label"));
            descriptionLabel.setFont(fontRegistry.get(largeFontsSetting ? "big_label" : "small_label"));
        	
            // Tables and text fields get a derived larger font; the small setting passes null,
            // which restores the control's default font.
            if(largeFontsSetting)
            {
    	    	chapterViewer.getTable().setFont(createLargeFont(chapterViewer.getTable()));
    	    	recipeViewer.getTable().setFont(createLargeFont(recipeViewer.getTable()));
    	    	nameText.setFont(createLargeFont(nameText));
    	    	descriptionText.setFont(createLargeFont(descriptionText));
            }
            else
            {
            	chapterViewer.getTable().setFont(null);
            	recipeViewer.getTable().setFont(null);
            	nameText.setFont(null);
            	descriptionText.setFont(null);
            }
                        
        	// Re-lays out the browser composite after the font change.
        	browserComposite.layout(true, true);
        }
		
	}	
	
    /**
     * Derives a font from the control's current one, 6 points taller on macOS and 2 elsewhere, so
     * 11 becomes 17 on a Mac and 13 on Windows.
     */
    private static Font createLargeFont(Control control)
    {
    	FontDescriptor fd = FontDescriptor.createFrom(control.getFont());
    	
    	int incr = (PlatformSupport.isMac()) ? 6 : 2;
    	
    	fd = fd.increaseHeight(incr);
    	
    	return fd.createFont(control.getDisplay());
    }
    
    /**
     * Returns the first selected chapter, or null when nothing is selected or it is not a Folder.
     */
    Folder getSelectedFolder() {
    	Folder folder = null;
    	StructuredSelection selection = (StructuredSelection) chapterViewer.getSelection();
    	
    	if(!selection.isEmpty()) {
    		Object obj = selection.getFirstElement();
    		if(obj instanceof Folder) {
    			folder = (Folder) obj;
    		}
    	}
    	return folder;
    }
    
    /**
     * Runs DeleteChaptersTask with a busy cursor; Display.getCurrent() is only non-null on the UI
     * thread, so this must be called from it.
     */
    void runWithBusyIndicator() {
    	DeleteChaptersTask runnable = new DeleteChaptersTask(this);
    	BusyIndicator.showWhile(Display.getCurrent(), runnable);
    }
    
    /**
     * Closes the page's active editor without a save prompt; unsaved changes are discarded.
     */
    void closeActiveEditor() {
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	page.closeEditor(page.getActiveEditor(), false);
    }
    
    /**
     * Returns an empty list when nothing is selected, otherwise the selection as a list.
     */
    List<?> getSelectedElements(TableViewer viewer) {
    	StructuredSelection selection = (StructuredSelection) viewer.getSelection();
    	
    	if(selection.isEmpty()) {
    		return new ArrayList<Object>();
    	}
    	return selection.toList();
    }
    
    /**
     * Shows the recipes of the first selected chapter, or clears the recipe table when no chapter
     * is selected.
     */
    void updateRecipeViewerInput() {
    	ISelection selection = chapterViewer.getSelection();
    	
    	if(!selection.isEmpty()) {
    		Folder folder = (Folder) ((IStructuredSelection) selection).getFirstElement();
    		recipeViewer.setInput(folder);
    		return;
    	}
    	recipeViewer.setInput(null);
    }
    
    /**
     * Items are added in this order each time the menu opens, and their enabled state comes from
     * refreshUi and setMediaPath.
     */
    void fillContextMenu(IMenuManager manager) {
    	manager.add(newChapterAction);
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
	 * Turns the cookbook's content list into table rows, keeping only Folder elements; any input
	 * that is not a List yields no rows.
	 */
	public class ChapterTableContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object inputElement) {
			List<Object> chapters = new ArrayList<Object>();
			
			if(inputElement instanceof List) {
				for(Object element : (List<?>) inputElement) {
					if(element instanceof Folder) {
						chapters.add(element);
					}
				}
			}
			return chapters.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	/**
	 * Save button; widgetDefaultSelected forwards to widgetSelected here and in every button
	 * listener below.
	 */
	public class SaveButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) {

            saveCookBook();  
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	public class CancelButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) {
			
			closeActiveEditor();			
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	public class SaveNewButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
            saveAsNew();                
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}		

	
	public class NewChapterButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			newChapterAction.run();
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	public class EditChapterButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			openSelectedFolder();
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Deletes the selected chapters through the service after confirmation, and removes them from
	 * the input list so the table drops them right away.
	 */
	public class DeleteChapterButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			List<?> selected = getSelectedElements(chapterViewer);

			if (selected.isEmpty()) {
				return;
			}

			if (Dialogs.getInstance().showQuestion(AppMessages.getMessage("dralevia.common.confirmation"), 
					AppMessages.getMessage("delete.recipe.confirm"), editorImage) != SWT.OK) {
				return;
			}

			FolderService folderService = ServiceFactory.getInstance().getFolderService();
			Object input = chapterViewer.getInput();

			// Non-Folder selections are skipped.
			for (Object obj : selected) {
				if (obj instanceof Folder) {
					folderService.deleteFolder((Folder) obj, SyncOption.SYNC);

					if (input instanceof List) {
						((List<?>) input).remove(obj);
					}
				}
			}

			refreshViewers();
			updateRecipeViewerInput();
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Moves the first selected chapter up one row and renumbers every row 0..n-1: rows A, B, C
	 * with C selected become A, C, B with ordinals 0, 1, 2.
	 */
	public class UpChapterButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			// -1 means no selection and 0 is the top row; both leave the order unchanged.
			int index = chapterViewer.getTable().getSelectionIndex();
			
			if (index <= 0) {
				return;
			}
			
			List<Folder> chapters = new ArrayList<Folder>();
			for (TableItem item : chapterViewer.getTable().getItems()) {
				chapters.add((Folder) item.getData());
			}
			Folder selected = chapters.get(index);
			
			// renumber the chapters with the selected one moved up
			Collections.swap(chapters, index, index - 1);
			for (int k = 0; k < chapters.size(); k++) {
				chapters.get(k).setDisplayOrdinal((double) k);
			}
			
			// Chapter order lives only in memory until saveCookBook writes each listed chapter,
			// hence the dirty mark.
			dirty = true;
			firePropertyChange(PROP_DIRTY);
			
			refreshViewers();
			chapterViewer.setSelection(new StructuredSelection(selected));
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Moves the first selected chapter down one row with the same renumbering.
	 */
	public class DownChapterButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			int index = chapterViewer.getTable().getSelectionIndex();
			
			// Returns with no selection or on the last row: with 3 rows, index 2 is not below 2
			// and nothing moves.
			if (index < 0 || index >= chapterViewer.getTable().getItemCount() - 1) {
				return;
			}
			
			List<Folder> chapters = new ArrayList<Folder>();
			for (TableItem item : chapterViewer.getTable().getItems()) {
				chapters.add((Folder) item.getData());
			}
			Folder selected = chapters.get(index);
			
			// renumber the chapters with the selected one moved down
			Collections.swap(chapters, index, index + 1);
			for (int k = 0; k < chapters.size(); k++) {
				chapters.get(k).setDisplayOrdinal((double) k);
			}
			
			dirty = true;
			firePropertyChange(PROP_DIRTY);
			
			refreshViewers();
			chapterViewer.setSelection(new StructuredSelection(selected));
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Creates a recipe in the selected chapter right away through the service, titled with the
	 * default recipe message, then selects it.
	 */
	public class NewRecipeButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			Folder folder = getSelectedFolder();
			
			if (folder == null) {
				return;
			}
    		
    		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
    		
    		Recipe recipe = RecipeHelper.getInstance().createNewRecipe();

    		recipe.setTitle(AppMessages.getMessage("recipe"));           		
    		
    		// Only the id is kept; the recipe is read back after the refresh so the selected
    		// object is the stored one.
    		long id = recipeService.createRecipe(recipe, folder, SyncOption.SYNC).getId();
    		
    		refreshViewers();
			   
    		recipe = recipeService.findRecipe(id);   
    			
    		recipeViewer.setSelection(new StructuredSelection(recipe));    			
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	public class EditRecipeButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			openSelectedItem(recipeViewer);
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Deletes the selected recipes through the service after confirmation; the change is stored
	 * immediately, so dirty is not touched.
	 */
	public class DeleteRecipeButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			List<?> selected = getSelectedElements(recipeViewer);

			if (selected.isEmpty()) {
				return;
			}

			if (Dialogs.getInstance().showQuestion(AppMessages.getMessage("dralevia.common.confirmation"), 
					AppMessages.getMessage("delete.recipe.confirm"), editorImage) != SWT.OK) {
				return;
			}

			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();     

			for (Object obj : selected) {
				if (obj instanceof RecipeDescriptor) {
					recipeService.deleteRecipe((RecipeDescriptor) obj, SyncOption.SYNC);
				}
			}

			refreshViewers();
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Sorts chapters by title and renumbers them 0..n-1 in memory; saveCookBook writes the new
	 * ordinals.
	 */
	public class SortChaptersButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			List<Folder> chapters = new ArrayList<Folder>();
			for (TableItem item : chapterViewer.getTable().getItems()) {
				chapters.add((Folder) item.getData());
			}

			//sort descriptors
			Collections.sort(chapters, new ContentTitleComparator());

			for (int k = 0; k < chapters.size(); k++) {
				chapters.get(k).setDisplayOrdinal((double) k);
			}

			dirty = true;
			firePropertyChange(PROP_DIRTY);

			refreshViewers();
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Sorts recipes by title and renumbers them 0..n-1; for a saved book each recipe is written at
	 * once, and the editor is marked dirty in both cases.
	 */
	public class SortRecipesButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{	
			List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
			for (TableItem item : recipeViewer.getTable().getItems()) {
				recipes.add((RecipeDescriptor) item.getData());
			}

			//sort descriptors
			Collections.sort(recipes, new ContentTitleComparator());

			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

			for (int k = 0; k < recipes.size(); k++) {
				RecipeDescriptor recipe = recipes.get(k);
				recipe.setDisplayOrdinal((double) k);

				if (bookSaved) {
					recipeService.updateRecipeDescriptor(recipe, SyncOption.SYNC);
				}
			}

			dirty = true;
			firePropertyChange(PROP_DIRTY);

			refreshViewers();
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Moves the first selected recipe up one row and renumbers every row 0..n-1, writing each
	 * recipe at once for a saved book.
	 */
	public class UpRecipeButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			int index = recipeViewer.getTable().getSelectionIndex();
			
			if (index <= 0) {
				return;
			}
			
			List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
			for (TableItem item : recipeViewer.getTable().getItems()) {
				recipes.add((RecipeDescriptor) item.getData());
			}
			RecipeDescriptor selected = recipes.get(index);
			
			// renumber the recipes with the selected one moved up
			Collections.swap(recipes, index, index - 1);
			
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
			
			for (int k = 0; k < recipes.size(); k++) {
				RecipeDescriptor recipe = recipes.get(k);
				recipe.setDisplayOrdinal((double) k);
				
				if (bookSaved) {
					recipeService.updateRecipeDescriptor(recipe, SyncOption.SYNC);
				}
			}
			
			// Only an unsaved book needs the dirty mark, since a saved one was just written.
			if (!bookSaved) {
				dirty = true;
				firePropertyChange(PROP_DIRTY);
			}
			
			refreshViewers();
			recipeViewer.setSelection(new StructuredSelection(selected));
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
	
	/**
	 * Moves the first selected recipe down one row with the same renumbering and storage rules as
	 * moving up.
	 */
	public class DownRecipeButtonSelectionListenerAdp implements SelectionListener 
	{
		public void widgetSelected(SelectionEvent event) 
		{
			int index = recipeViewer.getTable().getSelectionIndex();
			
			// Returns with no selection or on the last row: with 4 rows, index 3 is not below 3
			// and nothing moves.
			if (index < 0 || index >= recipeViewer.getTable().getItemCount() - 1) {
				return;
			}
			
			List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
			for (TableItem item : recipeViewer.getTable().getItems()) {
				recipes.add((RecipeDescriptor) item.getData());
			}
			RecipeDescriptor selected = recipes.get(index);
			
			// renumber the recipes with the selected one moved down
			Collections.swap(recipes, index, index + 1);
			
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
			
			for (int k = 0; k < recipes.size(); k++) {
				RecipeDescriptor recipe = recipes.get(k);
				recipe.setDisplayOrdinal((double) k);
				
				if (bookSaved) {
					recipeService.updateRecipeDescriptor(recipe, SyncOption.SYNC);
				}
			}
			
			if (!bookSaved) {
				dirty = true;
				firePropertyChange(PROP_DIRTY);
			}
			
			refreshViewers();
			recipeViewer.setSelection(new StructuredSelection(selected));
		}

		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}

    /** Opens the property change notification to the listeners of this package. */
    @Override
    protected void firePropertyChange(int propertyId) {
        super.firePropertyChange(propertyId);
    }

    /** Presses the add-photo button, as if the user had clicked it. */
    public final void clickPhotoEditButton() {
        // Fires a bare selection event so the add-photo command listener runs; does nothing before
        // the button is built or after it is disposed.
        if (addPhotoButton != null && !addPhotoButton.isDisposed()) {
            addPhotoButton.notifyListeners(SWT.Selection, new Event());
        }
    }

    /** Loads the preview of the cookbook into the browser tab. */
    public final void loadBrowser() {
        // Rebuilds the preview whenever the browser is alive, whichever tab is showing.
        refreshPreviewIfVisible();
    }

    /** Applies the font preference and refreshes the tables and the visible preview. */
    public final void refreshDisplay() {
        // Fonts change only if the LargeFonts preference changed since it was last applied.
        updateFonts();
        refreshViewers();
    }

    /** Shows the edit tab with the focus in the name field. */
    public final void setEditTabFocus() {
        focusEditTab();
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

    /**
     * Shows the given cookbook in the given container.
     *
     * @param input the cookbook input
     * @param parent the container of the multi page editor
     */
    public final void setEditorInput(CookBookEditorInput input, Composite parent) {
        // Builds the controls on the first call, then reloads the form from the given input.
        showInput(input, parent);
    }
}
