/*
 * Shows one recipe inside an embedded browser and keeps that view in step with the data services
 * and the workbench. init and initFromInput take the recipe, chapter id and category from a
 * RecipeEditorInput, and createPartControl builds a toolbar of sharing, star and navigation
 * buttons above a browser that has a popup menu. reload or loadRecipe then set the star images and
 * action states, and refreshCategoryButtons points the browser either at the recipe's source link
 * or at a local page keyed by a cached recipe and any media bytes. Change and delete notifications
 * reach changed and deleted, which act only on the recipe whose id matches this editor's input.
 * The editor also listens to page parts, using its history index to enable back and forward tools
 * and writing the shown recipe's id to the preference store. It registers with the sync service in
 * init and with the page in createPartControl, and dispose removes both listeners.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Model;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.PageType;
import com.dralevia.ui.UpgradeDialog;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchWindowAdvisor;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.commands.ScannedRecipeHandler;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.ingredients.CopyRecipeAction;
import com.taldelin.dralevia.ui.ingredients.DeleteRecipeAction;
import com.taldelin.dralevia.ui.ingredients.NavigationSelectionListener;
import com.taldelin.dralevia.ui.ingredients.OpenViewAction;
import com.taldelin.dralevia.ui.ingredients.OpenViewListener;
import com.taldelin.dralevia.ui.ingredients.RecipeEditorHelpContextProvider;
import com.taldelin.dralevia.ui.ingredients.RecipeIdAction;
import com.taldelin.dralevia.ui.ingredients.RecipeShareListener;
import com.taldelin.dralevia.ui.ingredients.TimeFormat;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 厨房视图食谱编辑器
 */
public class KitchenViewRecipeEditor extends RecipeEditor {

    /**
     * Serving count, copied from the recipe when loadRecipe prepares a blank editor.
     */
    private int servings = 1;
    /**
     * Star rating that validateInput turns into lit favorite buttons; reload takes it from the
     * recipe's rank, or 0 when the rank is null, and loadRecipe resets it to 0.
     */
    int rank2 = 0;
    /**
     * Cursor into inputHistory; -1 means no position, which disables forward navigation and, being
     * at most 0, back navigation too.
     */
    private int chapterIndex = -1;
    private String title = "";
    /**
     * Paths of local media files picked for the recipe; an empty string means none, and
     * refreshCategoryButtons reads each non-empty one into memory and adds its key to the page
     * URL.
     */
    private String imagePath = "";
    private String soundPath = "";
    private String videoPath = "";
    /**
     * First link href found in a source recipe's instructions; it becomes the browser URL only
     * while hasLink is true and this string is non-empty.
     */
    private String linkUrl = "";
    /**
     * Holds the input's isSaved value; loadRecipe uses it to choose between finding the chapter
     * from preferences and looking it up by chapterId.
     */
    private boolean isNew = false;
    private boolean loaded = false;
    /**
     * Backs isDirty; markModified, setModified and loadRecipe fire PROP_DIRTY after changing it,
     * while reload and setDirty change it without firing.
     */
    boolean dirty = false;
    /**
     * Taken from the input's isDirty value in initFromInput; returned by isAutoSave and, when
     * true, makes the bookshelf select the recipe with no folder.
     */
    private boolean readOnly;
    private boolean busy = false;
    private boolean pending = false;
    private boolean showPreview = true;
    /**
     * Set by updateSourceLink for source recipes; together with a non-empty linkUrl it makes
     * refreshCategoryButtons load the link instead of the local page.
     */
    private boolean hasLink = false;
    /**
     * Id of the folder holding the recipe, with -1 meaning unknown; initFromInput fills it from
     * the input's timestamp and, if that is still -1, from the recipe service.
     */
    private long chapterId = -1;
    private TimeFormat timeFormat = TimeFormat.ANY;
    private TimeFormat otherTimeFormat = TimeFormat.ANY;

    /**
     * Recipe currently shown; setRecipe keeps this field and the input's recipe pointing at the
     * same object.
     */
    private Recipe recipeData;
    private ThemedFormToolkit toolkit;
    private ScrolledForm form2;

    // 工具栏按钮
    private Button emailButton;
    private Button favoriteOneButton;
    private Button favoriteTwoButton;
    private Button favoriteThreeButton;
    private Button favoriteFourButton;
    private Button favoriteFiveButton;
    private Button previousButton;
    private Button nextButton;
    private Button facebookButton2;
    private Button pinterestButton2;
    private Button twitterButton2;
    private Button googlePlusButton;
    private Button linkButton2;
    private Button embedButton;
    private Button changeThemeButton2;

    private Composite contentComposite;
    private Composite toolbarComposite;
    private Composite browserComposite = null;
    /**
     * Category the recipe was opened from; when set, initFromInput has the bookshelf select the
     * recipe under it rather than under its folder.
     */
    private Category category;

    // 历史记录
    private List<IEditorInput> inputHistory = new ArrayList<IEditorInput>();

    /**
     * Browser created by MouseUpScriptEditor; every render goes through setUrl on it.
     */
    private Browser browser;

    // 右键菜单动作
    Action emailAction;
    Action printAction;
    Action exportDvoAction;
    Action exportHtmlAction;
    Action changeThemeAction;
    Action addPhotoAction;
    Action removePhotoAction;
    Action addVideoAction;
    Action removeVideoAction;
    Action backAction;
    Action forwardAction;
    Action copyRecipeAction;
    Action duplicateRecipeAction;
    Action deleteRecipeAction;
    IAction copyAction;
    /**
     * Popup menu attached to the browser; replaced each time findBookshelf runs.
     */
    private Menu contextMenu = null;

    // 裁剪状态
    CaptureLimits textState = new CaptureLimits("");

    @Override
    public void init(IEditorSite editorSite, IEditorInput editorInput) {
        // The input must be a RecipeEditorInput, since the lines below cast to it and any other
        // input type throws ClassCastException.
        this.setSite(editorSite);
        this.setInput(editorInput);
        recipeData = ((RecipeEditorInput) editorInput).getRecipe();
        // The chapter id is read from the input's timestamp value; -1 there means no chapter is
        // known.
        chapterId = ((RecipeEditorInput) editorInput).getTimestamp();
        category = ((RecipeEditorInput) editorInput).getCategory();
        isNew = ((RecipeEditorInput) editorInput).isSaved();
        if (recipeData != null) {
            // A null recipe leaves the part name untouched.
            this.setPartName(recipeData.getTitle());
        }

        SyncService syncService = ServiceFactory.getInstance().getSyncService();
        // Registers this editor for down-sync progress callbacks; dispose removes it again, so
        // each init is paired with a dispose.
        syncService.addDownSyncProgressListener(this);
    }

    @Override
    public void doSave(IProgressMonitor progressMonitor) {
        // 空实现
    }

    @Override
    public void doSaveAs() {
        // 空实现
    }

    @Override
    public boolean isDirty() {
        // Only the flag is reported; doSave does nothing, so a dirty editor stays dirty until
        // reload, loadRecipe or setDirty clears the flag.
        return this.dirty;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        // 空实现
    }

    @Override
    protected void setInput(IEditorInput editorInput) {
        // The input is stored first, then the recipe icon becomes the title image and PROP_TITLE
        // tells the workbench to redraw the tab.
        super.setInput(editorInput);
        setTitleImage(PluginActivator.getDefault().getImage("recipe"));
        firePropertyChange(IEditorPart.PROP_TITLE);
    }

    @Override
    public void changed(Model model) {
        // Menu notifications and any model that is not a Recipe are ignored.
        if ((Object) model instanceof Menu)
            return;

        if (!((Object) model instanceof Recipe))
            return;

        Recipe recipe = (Recipe) (Object) model;
        Recipe r = ((RecipeEditorInput) this.getEditorInput()).getRecipe();

        // Only events for the recipe shown here pass; both ids must be non-null because longValue
        // is called on each.
        if (recipe.getId().longValue() != r.getId().longValue()) {
            return;
        }

        RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
        // The event object is replaced by a fresh read from the recipe service, so the copy below
        // uses the stored values rather than whatever the sender passed.
        recipe = recipeService.findRecipe(recipe.getId());

        // Fields are copied into the input's existing Recipe instead of swapping objects, so every
        // holder of that instance sees the update.
        r.setUuid(recipe.getUuid());
        r.setDisplayOrdinal(recipe.getDisplayOrdinal());
        r.setDescription(recipe.getDescription());
        r.setTitle(recipe.getTitle());
        r.setCookTime(recipe.getCookTime());
        r.setCookTimeString(recipe.getCookTimeString());
        r.setImageurl(recipe.getImageurl());
        r.setIngredients(recipe.getIngredients());
        r.setInstructions(recipe.getInstructions());
        r.setParentDescriptor(recipe.getParentDescriptor());
        r.setParentId(recipe.getParentId());
        r.setPrepTime(recipe.getPrepTime());
        r.setPrepTimeString(recipe.getPrepTimeString());
        r.setRank(recipe.getRank());
        r.setServes(recipe.getServes());
        r.setYield(recipe.getYield());
        r.setCategories(recipe.getCategories());

        // Order matters: initFromInput re-reads recipeData and chapterId from the input before
        // reload redraws, and updateSourceLink and handleScannedRecipe then act on the refreshed
        // recipe; updateSourceLink may load the browser a second time.
        initFromInput((RecipeEditorInput) this.getEditorInput());
        this.setRecipe(r);
        reload();
        updateSourceLink();
        handleScannedRecipe();
    }

    @Override
    public void added(Model model) {
        // 空实现
    }

    @Override
    public void deleted(Model model) {
        if ((Object) model instanceof Menu)
            return;

        if (!((Object) model instanceof Recipe))
            return;

        Recipe recipe = (Recipe) (Object) model;
        Recipe r = ((RecipeEditorInput) this.getEditorInput()).getRecipe();

        if (recipe.getId().longValue() != r.getId().longValue()) {
            return;
        }

        // Deletion of the shown recipe is handed to CookbookActions with the input's recipe, not
        // the event object.
        CookbookActions.onRecipeDeleted(r);
    }

    @Override
    public void createPartControl(Composite parent) {
        // 创建表单头
        this.toolkit = new ThemedFormToolkit(parent.getDisplay());
        // Scrolled form whose body hosts a content column for the toolbar and, below it, the
        // browser area.
        this.form2 = this.toolkit.createScrolledForm(parent);
        this.form2.setFont(new Font(this.form2.getDisplay(), ThemedFormToolkit.getTitleFont()));
        this.form2.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));

        // Horizontal scrolling moves 20 pixels per step.
        this.form2.getHorizontalBar().setIncrement(20);
        Composite composite = this.form2.getBody();
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginLeft = 0;
        gridLayout.marginWidth = 5;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);

        this.contentComposite = this.toolkit.createComposite(composite);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        this.contentComposite.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        this.contentComposite.setLayoutData(gridData);

        // 创建工具栏
        this.toolbarComposite = this.toolkit.createComposite(this.contentComposite);
        gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 0;
        // Fifteen columns hold one row when every optional button exists: email, six sharing
        // buttons, theme, five stars, previous and next. Without versions 1.1 and 1.2 only eight
        // buttons are made and the rest of the row stays empty.
        gridLayout.numColumns = 15;
        gridLayout.marginHeight = 1;
        this.toolbarComposite.setLayout(gridLayout);
        // Right-aligned and grabbing horizontal space, so the toolbar sits at the right edge of
        // the form.
        gridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        this.toolbarComposite.setLayoutData(gridData);

        // 邮件按钮
        if (Version.isVersion11()) {
            this.emailButton = this.toolkit.createButton(this.toolbarComposite, "", SWT.PUSH);
            this.emailButton.setImage(PluginActivator.getDefault().getImage("email_13"));
            this.emailButton.setToolTipText(ButtonMessages.getMessage("email.recipe"));
            // Clicking runs the email command through OpenViewListener, the same command id the
            // popup E-Mail action uses.
            this.emailButton.addSelectionListener(new OpenViewListener(this, "com.taldelin.dralevia.ui.commands.emailRecipeCommand"));
        } else {
            this.emailButton = this.toolkit.createButton(this.toolbarComposite, "", 1);
            this.emailButton.setImage(PluginActivator.getDefault().getImage("email_13"));
            this.emailButton.setToolTipText(ButtonMessages.getMessage("email.recipe"));
            this.emailButton.addSelectionListener(new OpenViewListener(this, "com.taldelin.dralevia.ui.commands.emailRecipeCommand"));
        }

        // 版本1.1+ 新功能按钮
        if (Version.isVersion11()) {
            // All six sharing buttons use RecipeShareListener and differ in the setData string
            // each carries.
            this.facebookButton2 = this.toolkit.createButton(this.toolbarComposite, "", 1);
            this.facebookButton2.setImage(PluginActivator.getDefault().getImage("facebook"));
            this.facebookButton2.addSelectionListener(new RecipeShareListener(this));
            this.facebookButton2.setToolTipText(ButtonMessages.getMessage("post.facebook"));
            this.facebookButton2.setData("FacebookRecipes");

            this.pinterestButton2 = this.toolkit.createButton(this.toolbarComposite, "", 1);
            this.pinterestButton2.addSelectionListener(new RecipeShareListener(this));
            this.pinterestButton2.setToolTipText(ButtonMessages.getMessage("post.pinterest"));
            this.pinterestButton2.setImage(PluginActivator.getDefault().getImage("pinit"));
            this.pinterestButton2.setData("PinterestRecipes");

            this.twitterButton2 = this.toolkit.createButton(this.toolbarComposite, "", 1);
            this.twitterButton2.addSelectionListener(new RecipeShareListener(this));
            this.twitterButton2.setToolTipText(ButtonMessages.getMessage("post.twitter"));
            this.twitterButton2.setImage(PluginActivator.getDefault().getImage("twitter"));
            this.twitterButton2.setData("T");

            this.googlePlusButton = this.toolkit.createButton(this.toolbarComposite, "", 1);
            this.googlePlusButton.addSelectionListener(new RecipeShareListener(this));
            this.googlePlusButton.setToolTipText(ButtonMessages.getMessage("post.google.plus"));
            this.googlePlusButton.setImage(PluginActivator.getDefault().getImage("gplus"));
            this.googlePlusButton.setData("GplusRecipes");

            this.linkButton2 = this.toolkit.createButton(this.toolbarComposite, "", 1);
            this.linkButton2.addSelectionListener(new RecipeShareListener(this));
            this.linkButton2.setToolTipText(ButtonMessages.getMessage("link.recipe"));
            this.linkButton2.setImage(PluginActivator.getDefault().getImage("icon_link"));
            this.linkButton2.setData("link");

            this.embedButton = this.toolkit.createButton(this.toolbarComposite, "", 1);
            this.embedButton.addSelectionListener(new RecipeShareListener(this));
            this.embedButton.setToolTipText(ButtonMessages.getMessage("embed.recipe.page"));
            this.embedButton.setImage(PluginActivator.getDefault().getImage("icon_embed_13"));
            this.embedButton.setData("embed");
        }

        if (Version.isVersion12()) {
            // Made only with version 1.2; it runs the change-theme command, the same one the
            // Change Theme menu action uses.
            this.changeThemeButton2 = this.toolkit.createButton(this.toolbarComposite, "", 1);
            this.changeThemeButton2.addSelectionListener(new OpenViewListener(this, "com.taldelin.dralevia.ui.commands.changeThemeCommand"));
            this.changeThemeButton2.setToolTipText(ButtonMessages.getMessage("change.theme"));
            this.changeThemeButton2.setImage(PluginActivator.getDefault().getImage("icon_change_theme_13"));
            this.changeThemeButton2.setData("embed");
        }

        // 收藏按钮
        this.favoriteOneButton = this.toolkit.createButton(this.toolbarComposite, "", 1);
        this.favoriteOneButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
        this.favoriteOneButton.setData("fav", "one");
        this.favoriteOneButton.addSelectionListener(new FavoriteSelectionListener(this));

        this.favoriteTwoButton = this.toolkit.createButton(this.toolbarComposite, "", 1);
        this.favoriteTwoButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
        this.favoriteTwoButton.setData("fav", "two");
        this.favoriteTwoButton.addSelectionListener(new FavoriteSelectionListener(this));

        this.favoriteThreeButton = this.toolkit.createButton(this.toolbarComposite, "", 1);
        this.favoriteThreeButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
        this.favoriteThreeButton.setData("fav", "three");
        this.favoriteThreeButton.addSelectionListener(new FavoriteSelectionListener(this));

        this.favoriteFourButton = this.toolkit.createButton(this.toolbarComposite, "", 1);
        this.favoriteFourButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
        this.favoriteFourButton.setData("fav", "four");
        this.favoriteFourButton.addSelectionListener(new FavoriteSelectionListener(this));

        this.favoriteFiveButton = this.toolkit.createButton(this.toolbarComposite, "", 1);
        this.favoriteFiveButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
        this.favoriteFiveButton.setData("fav", "five");
        this.favoriteFiveButton.addSelectionListener(new FavoriteSelectionListener(this));

        // 导航按钮
        this.previousButton = this.toolkit.createButton(this.toolbarComposite, "", SWT.PUSH);
        this.previousButton.setToolTipText(ButtonMessages.getMessage("previous"));
        this.previousButton.addSelectionListener(new NavigationSelectionListener(this, false));
        gridData = new GridData();
        this.previousButton.setLayoutData(gridData);
        this.previousButton.setImage(PluginActivator.getDefault().getImage("previous"));

        this.nextButton = this.toolkit.createButton(this.toolbarComposite, "", SWT.PUSH);
        this.nextButton.setToolTipText(ButtonMessages.getMessage("next"));
        this.nextButton.addSelectionListener(new NavigationSelectionListener(this, true));
        this.nextButton.setLayoutData(gridData);
        this.nextButton.setImage(PluginActivator.getDefault().getImage("next"));

        gridData = new GridData();

        gridData = new GridData(GridData.FILL_BOTH);

        gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.numColumns = 1;
        // The browser area is a second child of the form body under the content column; its layout
        // holds the browser, which fills both directions.
        this.browserComposite = this.toolkit.createComposite(composite);
        gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.numColumns = 2;
        this.browserComposite.setLayout(gridLayout);
        // MouseUpScriptEditor creates the browser and receives this editor and PageType.RECIPE;
        // only its Browser is kept.
        this.browser = new MouseUpScriptEditor(this.browserComposite, this, PageType.RECIPE).getBrowser();
        GridData browserData = new GridData(GridData.FILL_BOTH);
        this.browser.setLayoutData(browserData);

        // The popup menu is built here before the actions below exist; this works because the menu
        // is filled only when it is about to show, by which time the actions are set.
        findBookshelf();
        this.browserComposite.setLayoutData(gridData);
        // Popup-menu actions; each OpenViewAction is given the command id it runs.
        this.emailAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.emailRecipeCommand");
        this.emailAction.setText("E-Mail");

        this.printAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.printCommand");
        this.printAction.setText("Print");

        this.exportDvoAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.exportDraleviaRecipeFileCommand");
        this.exportDvoAction.setText("Export DVO File");

        this.exportHtmlAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.exportHtmlFileCommand");
        this.exportHtmlAction.setText("Export to HTML");

        this.changeThemeAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.changeThemeCommand");
        this.changeThemeAction.setText("Change Theme");

        this.addPhotoAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.addPhotoCommand");
        this.addPhotoAction.setText("Add Photo");

        this.removePhotoAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.removePhotoCommand");
        this.removePhotoAction.setText("Remove Photo");

        this.addVideoAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.addVideoCommand");
        this.addVideoAction.setText("Add Video");

        this.removeVideoAction = new OpenViewAction(this, "com.taldelin.dralevia.ui.commands.removeVideoCommand");
        this.removeVideoAction.setText("Remove Video");

        // Copy Recipe is backed by RecipeIdAction and Duplicate Recipe by CopyRecipeAction.
        this.copyRecipeAction = new RecipeIdAction(this);
        this.copyRecipeAction.setText("Copy Recipe");

        this.duplicateRecipeAction = new CopyRecipeAction(this);
        this.duplicateRecipeAction.setText("Duplicate Recipe");

        this.deleteRecipeAction = new DeleteRecipeAction(this);
        this.deleteRecipeAction.setText("Delete Recipe");

        // Back and Forward actions; fillContextMenu syncs their enabled state with the back and
        // forward commands each time the menu opens.
        this.backAction = new KitchenFirstAction(this);
        this.backAction.setText("Back");

        this.forwardAction = new KitchenSecondAction(this);
        this.forwardAction.setText("Forward");

        this.copyAction = new KitchenCopyAction(this);
        this.copyAction.setText("Copy");

        // This second build replaces the menu made above, now with every action in place;
        // addPartListener then makes this editor hear part events for all parts on the page until
        // dispose removes it.
        findBookshelf();
        this.getSite().getPage().addPartListener(this);
        // Help context id registered on the parent composite.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.taldelin.dralevia.ui.recipeeditor");
    }

    private void findBookshelf() {
        // removeAllWhenShown empties the menu before every show, so its listener has to refill it
        // each time; that keeps enabled states and the optional Copy entry current.
        MenuManager menuManager = new MenuManager("#PopupMenu");
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new KitchenMenuListener(this));
        this.contextMenu = menuManager.createContextMenu(this.browser);
        this.browser.setMenu(this.contextMenu);
    }

    // 填充右键菜单，前进/后退按命令状态启用
    void fillContextMenu(IMenuManager menuManager) {
        // Back and Forward mirror the enabled state of the workbench commands, not this editor's
        // history index.
        ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
        Command backCommand = commandService.getCommand("com.taldelin.dralevia.ui.commands.backCommand");
        this.backAction.setEnabled(backCommand.isEnabled());
        Command forwardCommand = commandService.getCommand("com.taldelin.dralevia.ui.commands.forwardCommand");
        this.forwardAction.setEnabled(forwardCommand.isEnabled());
        menuManager.add(this.emailAction);
        menuManager.add(this.printAction);
        menuManager.add(this.exportDvoAction);
        menuManager.add(this.exportHtmlAction);
        menuManager.add(this.changeThemeAction);
        menuManager.add(this.addPhotoAction);
        menuManager.add(this.removePhotoAction);
        menuManager.add(this.addVideoAction);
        menuManager.add(this.removeVideoAction);
        menuManager.add(this.copyRecipeAction);
        menuManager.add(this.duplicateRecipeAction);
        menuManager.add(this.deleteRecipeAction);
        menuManager.add(this.backAction);
        menuManager.add(this.forwardAction);
        // Copy is added only when the text has non-whitespace content; for text made only of
        // spaces the trim test leaves it out.
        if (this.textState != null && !this.textState.text.isEmpty() && !this.textState.text.trim().isEmpty()) {
            menuManager.add(this.copyAction);
        }
    }

    @Override
    public int promptToSaveOnClose() {
        // Closing never asks to save, whatever isDirty reports.
        return ISaveablePart2.NO;
    }

    @Override
    public final void setModified(boolean modified) {
        // Sets dirty to true and fires PROP_DIRTY, the same as markModified.
        this.dirty = true;
        this.firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    @Override
    public final boolean isAutoSave() {
        // Reports the readOnly value taken from the input.
        return this.readOnly;
    }

    /**
     * Redraws the editor from recipeData: part name, stars, page and action states; changed calls
     * it after refreshing the recipe.
     */
    @Override
    public final void reload() {
        // Only the title read is guarded; later lines call recipeData directly, so reload requires
        // a recipe.
        if (this.recipeData != null) {
            this.title = this.recipeData.getTitle();
        }

        // Media paths are cleared on every reload, so the page built below carries no locally
        // picked image, sound or video until setMediaPath sets one again.
        this.imagePath = "";
        this.soundPath = "";
        this.videoPath = "";
        this.browserComposite.layout();
        this.setPartName(this.title);

        if (this.recipeData.getRank() != null) {
            this.rank2 = this.recipeData.getRank();
        } else {
            this.rank2 = 0;
        }

        // Stars are redrawn from rank2 before the page loads; with rank 3, buttons one to three
        // show favSelected and four and five favDeselected.
        validateInput();
        refreshCategoryButtons();
        this.dirty = false;

        // Navigation is re-enabled here after loadRecipe disables it for a blank recipe.
        this.previousButton.setVisible(true);
        this.nextButton.setVisible(true);
        this.previousButton.setEnabled(true);
        this.nextButton.setEnabled(true);

        // With the paths cleared above, these leave both remove actions disabled; for a stored
        // recipe the media lookups below then decide the final state.
        if (this.imagePath == null || this.imagePath.isEmpty()) {
            this.removePhotoAction.setEnabled(false);
        } else {
            this.removePhotoAction.setEnabled(true);
        }

        if (this.videoPath == null || this.videoPath.isEmpty()) {
            this.removeVideoAction.setEnabled(false);
        } else {
            this.removeVideoAction.setEnabled(true);
        }

        // Actions that need a stored recipe are enabled only when it has an id; a recipe without
        // id keeps export, copy, duplicate and delete disabled.
        if (this.recipeData.getId() != null) {
            MediaService mediaService = ServiceFactory.getInstance().getMediaService();
            // Remove Photo and Remove Video follow whether the media service returns an image or
            // video for this recipe id.
            Media media = mediaService.findImage(this.recipeData.getId(), 4L);
            if (media == null) {
                this.removePhotoAction.setEnabled(false);
            } else {
                this.removePhotoAction.setEnabled(true);
            }

            Media media2 = mediaService.findVideo(this.recipeData.getId(), 4L);
            if (media2 == null) {
                this.removeVideoAction.setEnabled(false);
            } else {
                this.removeVideoAction.setEnabled(true);
            }

            this.exportDvoAction.setEnabled(true);
            this.copyRecipeAction.setEnabled(true);
            this.duplicateRecipeAction.setEnabled(true);
            this.deleteRecipeAction.setEnabled(true);
        } else {
            this.exportDvoAction.setEnabled(false);
            this.copyRecipeAction.setEnabled(false);
            this.duplicateRecipeAction.setEnabled(false);
            this.deleteRecipeAction.setEnabled(false);
        }

        // If the active editor is an AbstractCookBookEditor its tab takes the input's name; any
        // other active editor is left alone.
        IWorkbenchPage iWorkbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorPart abstractEditor = iWorkbenchPage.getActiveEditor();
        if (abstractEditor instanceof AbstractCookBookEditor) {
            RecipeEditorInput r = (RecipeEditorInput) this.getEditorInput();
            ((AbstractCookBookEditor) abstractEditor).setPartName(r.getName());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void loadRecipe() {
        // Prepares the editor for a recipe not yet stored: resets fields and buttons, blanks the
        // browser and works out which chapter the new recipe would go into.
        CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        // All steps sit in one try; any exception ends the setup silently at that point, leaving
        // later fields and actions as they were, while the layout after the catch still runs.
        try {
            this.servings = this.recipeData.getServes();
            this.title = this.recipeData.getTitle();
            this.rank2 = 0;
            validateInput();
            this.dirty = false;

            IWorkbenchPage iWorkbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IEditorPart abstractEditor = iWorkbenchPage.getActiveEditor();
            if (abstractEditor instanceof AbstractCookBookEditor) {
                ((AbstractCookBookEditor) abstractEditor).setPartName("[New Recipe]");
            }

            firePropertyChange(IEditorPart.PROP_DIRTY);

            this.previousButton.setEnabled(false);
            this.nextButton.setEnabled(false);
            // about:blank clears the previous page from the browser.
            this.browser.setUrl("about:blank");
            this.imagePath = "";
            this.soundPath = "";
            this.videoPath = "";

            IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
            // When isNew is false, the chapter comes from the ChapterName and BookName
            // preferences, each falling back when blank to the first entry returned. Example:
            // BookName is empty and books A then B come back, so A is used; if A's folders come
            // back as X then Y and ChapterName is empty, chapterId becomes X's id.
            if (!this.isNew) {
                String chapterName = preferenceStore.getString("ChapterName");
                String cookBookName = preferenceStore.getString("BookName");
                if (cookBookName.isEmpty()) {
                    Set<CookBook> cookBookSet = cookBookService.findAllCookBooks();
                    for (CookBook cookBook : cookBookSet) {
                        // The check is true on the first pass, so each loop takes only the first
                        // element.
                        if (cookBookName.isEmpty()) {
                            cookBookName = cookBook.getTitle();
                            break;
                        }
                    }
                }
                // An unknown name or an empty set leaves cookBook null and chapterId unchanged.
                CookBook cookBook = cookBookService.findCookBookByName(cookBookName);
                if (cookBook != null) {
                    if (chapterName.isEmpty()) {
                        Set<Folder> folderSet = folderService.findAllFoldersWithParent(cookBook.getId());
                        for (Folder folder : folderSet) {
                            if (chapterName.isEmpty()) {
                                chapterName = folder.getTitle();
                                break;
                            }
                        }
                    }

                    Folder folder = folderService.findChapterByName(chapterName, cookBook.getId());
                    if (folder != null) {
                        this.chapterId = folder.getId();
                    }
                }
            } else {
                // Otherwise the chapter is looked up by the existing chapterId, together with its
                // cookbook descriptor.
                Folder folder = folderService.findFolder(this.chapterId);
                if (folder != null) {
                    folder.getTitle();
                    CookBookDescriptor cookBookDescriptor = cookBookService.findCookBookDescriptorByChapter(this.chapterId);
                    if (cookBookDescriptor != null) {
                        cookBookDescriptor.getTitle();
                    }
                }
            }

            // A blank recipe has nothing to export, copy, duplicate, delete or strip media from.
            this.exportDvoAction.setEnabled(false);
            this.removePhotoAction.setEnabled(false);
            this.removeVideoAction.setEnabled(false);
            this.copyRecipeAction.setEnabled(false);
            this.duplicateRecipeAction.setEnabled(false);
            this.deleteRecipeAction.setEnabled(false);

        } catch (Exception e) {
            // 静默处理
        }
        // Runs even after a caught exception, so the browser area is laid out again either way.
        this.browserComposite.layout();
    }

    @Override
    public final void setRecipe(Recipe recipe) {
        // Updates both this field and the input's recipe so later reads through getEditorInput
        // match.
        this.recipeData = recipe;
        ((RecipeEditorInput) this.getEditorInput()).setRecipe(recipe);
    }

    final void validateInput() {
        // rank2 from 1 to 5 lights that many stars from the left; 0, negatives and values above 5
        // fall to default and show all five unselected.
        switch (this.rank2) {
            case 1:
                this.favoriteOneButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteTwoButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteThreeButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteFourButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteFiveButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                break;
            case 2:
                this.favoriteOneButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteTwoButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteThreeButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteFourButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteFiveButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                break;
            case 3:
                this.favoriteOneButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteTwoButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteThreeButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteFourButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteFiveButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                break;
            case 4:
                this.favoriteOneButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteTwoButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteThreeButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteFourButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteFiveButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                break;
            case 5:
                this.favoriteOneButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteTwoButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteThreeButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteFourButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                this.favoriteFiveButton.setImage(PluginActivator.getDefault().getImage("favSelected"));
                break;
            default:
                this.favoriteOneButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteTwoButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteThreeButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteFourButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                this.favoriteFiveButton.setImage(PluginActivator.getDefault().getImage("favDeselected"));
                break;
        }
        // Only the five star buttons are laid out again, which picks up their new images without
        // touching the rest of the toolbar.
        this.toolbarComposite.layout(new Control[] {
                this.favoriteOneButton,
                this.favoriteTwoButton,
                this.favoriteThreeButton,
                this.favoriteFourButton,
                this.favoriteFiveButton,
        });
    }

    @Override
    public final void markModified() {
        // Sets the dirty flag and notifies the workbench so the tab shows the modified marker.
        this.dirty = true;
        this.firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    @Override
    public final void initFromInput(RecipeEditorInput recipeEditorInput) {
        RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
        // setInput runs first so getEditorInput below already returns this input.
        this.setInput(recipeEditorInput);
        this.recipeData = recipeEditorInput.getRecipe();
        if (this.recipeData.getId() != null) {
            // Opening is tracked only for recipes that already have an id.
            UsageTracker.track(UsageEvent.OPEN_A_RECIPE);
        }
        this.chapterId = recipeEditorInput.getTimestamp();
        // -1 means the input named no chapter; the recipe's chapter is then looked up and written
        // back into the input, so later use of the same input skips the lookup. A recipe without
        // id keeps -1.
        if (this.chapterId == -1 && this.recipeData.getId() != null) {
            Folder folder = recipeService.findChapterOfRecipe(this.recipeData.getId());
            if (folder != null) {
                this.chapterId = folder.getId();
                recipeEditorInput.setTimestamp(this.chapterId);
            }
        }
        this.category = recipeEditorInput.getCategory();
        this.isNew = recipeEditorInput.isSaved();
        if (this.recipeData != null) {
            this.setPartName(this.recipeData.getTitle());
        }
        // readOnly takes the input's isDirty value.
        this.readOnly = ((RecipeEditorInput) this.getEditorInput()).isDirty();
        Recipe recipe = ((RecipeEditorInput) this.getEditorInput()).getRecipe();
        IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        BookshelfView bookshelfView = (BookshelfView) workbenchPage.findView("com.taldelin.dralevia.ui.views.bookshelfView");
        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        // Bookshelf selection: with readOnly the recipe is selected with no folder; otherwise only
        // a stored recipe is selected, under its category when one is set, else under the folder
        // for chapterId. When the bookshelf view is not open, none of this runs.
        if (bookshelfView != null) {
            if (!this.readOnly) {
                if (recipe.getId() != null) {
                    if (this.category == null) {
                        if (bookshelfView != null) {
                            bookshelfView.selectRecipe(recipe, folderService.findFolder(Long.valueOf(this.chapterId)), false);
                        }
                    } else {
                        if (bookshelfView != null) {
                            bookshelfView.selectRecipe(recipe, this.category, false);
                        }
                    }
                }
            } else {
                if (bookshelfView != null) {
                    bookshelfView.selectRecipe(recipe, null, false);
                }
            }
        }

        // Stores the shown recipe's id in the Recipe_Obj_Id preference, with "0" for a recipe that
        // has no id; saveRecipe writes the same value.
        if (this.recipeData.getId() == null) {
            PlatformUI.getPreferenceStore().putValue("Recipe_Obj_Id", String.valueOf("0"));
        } else {
            PlatformUI.getPreferenceStore().putValue("Recipe_Obj_Id", this.recipeData.getId().toString());
        }
    }

    @Override
    public final Recipe getRecipe() {
        return this.recipeData;
    }

    @Override
    public final Recipe buildRecipe() {
        // Delegates to CookbookActions.copyRecipe with the current recipe; refreshCategoryButtons
        // caches the result for the local page.
        Recipe recipe = CookbookActions.copyRecipe(this.recipeData);
        return recipe;
    }

    @Override
    public void partActivated(IWorkbenchPartReference workbenchPartReference) {
        // Reacts only to recipe editor parts of this class.
        if (!workbenchPartReference.getId().equals("com.taldelin.dralevia.ui.editors.recipeEditor") || !(workbenchPartReference.getPart(false) instanceof KitchenViewRecipeEditor)) {
            return;
        }

        KitchenViewRecipeEditor recipeEditor = (KitchenViewRecipeEditor) workbenchPartReference.getPart(false);
        // Tools are updated only when the activated editor holds this same input object, compared
        // by identity. Back is on when chapterIndex is above 0; forward is off at -1 or on the
        // last entry. Example: three entries and index 1 enable both; index 2 enables back only;
        // index 0 enables forward only.
        if (recipeEditor.getEditorInput() == this.getEditorInput()) {
            if (this.chapterIndex <= 0) {
                ToolbarController.getInstance();
                ToolbarController.setBackEnabled(false);
            } else {
                ToolbarController.getInstance();
                ToolbarController.setBackEnabled(true);
            }

            if (this.chapterIndex == -1 || this.chapterIndex == (this.getHistorySize() - 1)) {
                ToolbarController.getInstance();
                ToolbarController.setForwardEnabled(false);
            } else {
                ToolbarController.getInstance();
                ToolbarController.setForwardEnabled(true);
            }
        }
        // Only when this very editor is activated is its recipe id written to preferences.
        if (recipeEditor == this) {
            saveRecipe();
        }
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference workbenchPartReference) {
        // Same tool updates as partActivated, without the preference write.
        if (!workbenchPartReference.getId().equals("com.taldelin.dralevia.ui.editors.recipeEditor") || !(workbenchPartReference.getPart(false) instanceof KitchenViewRecipeEditor)) {
            return;
        }

        KitchenViewRecipeEditor recipeEditor = (KitchenViewRecipeEditor) workbenchPartReference.getPart(false);
        if (recipeEditor.getEditorInput() == this.getEditorInput()) {
            if (this.chapterIndex <= 0) {
                ToolbarController.getInstance();
                ToolbarController.setBackEnabled(false);
            } else {
                ToolbarController.getInstance();
                ToolbarController.setBackEnabled(true);
            }
            if (this.chapterIndex == -1 || this.chapterIndex == (this.getHistorySize() - 1)) {
                ToolbarController.getInstance();
                ToolbarController.setForwardEnabled(false);
            } else {
                ToolbarController.getInstance();
                ToolbarController.setForwardEnabled(true);
            }
        }
    }

    @Override
    public void partClosed(IWorkbenchPartReference workbenchPartReference) {
        // Closing either a recipe editor or the part with the AbstractEditor id clears the
        // selected cell.
        if (workbenchPartReference.getId().equals("com.taldelin.dralevia.ui.editors.recipeEditor")) {
            ApplicationWorkbenchWindowAdvisor.selectedCell = null;
        } else if (workbenchPartReference.getId().equals("com.taldelin.dralevia.ui.AbstractEditor")) {
            ApplicationWorkbenchWindowAdvisor.selectedCell = null;
        }
    }

    @Override
    public void partDeactivated(IWorkbenchPartReference workbenchPartReference) {
        // 静默处理
    }

    @Override
    public void partOpened(IWorkbenchPartReference workbenchPartReference) {
        // Any recipe editor opening switches to the recipe browser perspective and writes this
        // editor's recipe id; since each editor adds itself as a page part listener, every open
        // one runs this.
        if (workbenchPartReference.getId().equals("com.taldelin.dralevia.ui.editors.recipeEditor")) {
            PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
            saveRecipe();
        }
    }

    @Override
    public void partHidden(IWorkbenchPartReference workbenchPartReference) {
        if (!workbenchPartReference.getId().equals("com.taldelin.dralevia.ui.editors.recipeEditor")) {
            return;
        }
        // When a recipe editor is hidden, capture tools are called with false and the selected
        // cell is cleared.
        ToolbarController.getInstance();
        ToolbarController.disableCaptureTools(false);
        ApplicationWorkbenchWindowAdvisor.selectedCell = null;
    }

    @Override
    public void partVisible(IWorkbenchPartReference workbenchPartReference) {
        // 静默处理
    }

    @Override
    public void partInputChanged(IWorkbenchPartReference workbenchPartReference) {
        // 静默处理
    }

    @Override
    public final IEditorInput getPreviousInput() {
        // Steps back through history, skipping null entries; chapterIndex moves with each step
        // even when nothing is found. Example: history [A, null, C] at index 2 checks index 1
        // (null), then index 0 and returns A with chapterIndex 0. At index 0 or -1 it returns null
        // without moving.
        while (this.chapterIndex > 0) {
            IEditorInput editorInput = this.inputHistory.get(this.chapterIndex - 1);
            this.chapterIndex--;
            if (editorInput != null) {
                return editorInput;
            }
        }

        return null;
    }

    @Override
    public final int getHistoryIndex() {
        return this.chapterIndex;
    }

    @Override
    public final IEditorInput getNextInput() {
        // Steps forward, skipping null entries, up to the last index; -1 returns null at once.
        // Example: history [A, null, C] at index 0 skips index 1 and returns C with chapterIndex
        // 2; [A, null] at index 0 moves to 1 and returns null.
        while (this.chapterIndex != -1 && this.chapterIndex != this.inputHistory.size() - 1) {
            IEditorInput editorInput = this.inputHistory.get(this.chapterIndex + 1);
            this.chapterIndex++;
            if (editorInput != null) {
                return editorInput;
            }
        }

        return null;
    }

    @Override
    public final int getHistorySize() {
        return this.inputHistory.size();
    }

    @Override
    public void dispose() {
        // Undoes the page listener from createPartControl and the sync listener from init before
        // the superclass disposes the part.
        this.getSite().getPage().removePartListener(this);
        SyncService syncService = ServiceFactory.getInstance().getSyncService();
        syncService.removeDownSyncProgressListener(this);

        super.dispose();
    }

    @Override
    public Object getAdapter(Class adapter) {
        Object result = null;

        // Help lookups get a new RecipeEditorHelpContextProvider each time; every other adapter
        // request goes to the superclass.
        if (adapter.equals(IContextProvider.class)) {
            result = new RecipeEditorHelpContextProvider();
        } else {
            result = super.getAdapter(adapter);
        }

        return result;
    }

    void saveRecipe() {
        // Writes the shown recipe's id to the Recipe_Obj_Id preference, "0" when it has none;
        // nothing else about the recipe is stored here.
        if (this.recipeData.getId() == null) {
            PlatformUI.getPreferenceStore().putValue("Recipe_Obj_Id", String.valueOf("0"));
        } else {
            PlatformUI.getPreferenceStore().putValue("Recipe_Obj_Id", this.recipeData.getId().toString());
        }
    }

    /**
     * Reloads the browser with the recipe page; reload, setMediaPath, clearMedia, refreshPreview
     * and updateSourceLink all render through this method.
     */
    public final void refreshCategoryButtons() {
        // A source recipe with a known link shows that page directly; stop cancels any load still
        // running before the new URL is set.
        if (this.hasLink && !this.linkUrl.isEmpty()) {
            this.browser.stop();
            this.browser.setUrl(this.linkUrl);
        } else {
            // Otherwise the page is served locally: the current millisecond time keys the built
            // recipe in EditorManager, and the rid parameter carries that key.
            long cacheKey = System.currentTimeMillis();
            Recipe recipe = this.buildRecipe();
            EditorManager.getInstance().putRecipe(cacheKey, recipe);
            FolderService folderService = ServiceFactory.getInstance().getFolderService();
            Folder folder = folderService.findFolder(this.chapterId);
            String folderName = "";
            String bookName = "";
            // Chapter and book titles are added only when the folder and its cookbook exist with
            // ids; each & becomes %26 so it does not split the query. Example: chapter "Soups &
            // Stews" becomes "Soups %26 Stews"; other characters, such as spaces, pass as they
            // are.
            if (folder != null && folder.getId() != null) {
                folderName = folder.getTitle();
                folderName = folderName.replaceAll("&", "%26");
                CookBook cookBook = folderService.findCookBookForFolder(folder.getId());
                if (cookBook != null && cookBook.getId() != null) {
                    bookName = cookBook.getTitle();
                    bookName = bookName.replaceAll("&", "%26");
                }
            }
            String url = String.valueOf("http://localhost:5918/recipe-editor?rid=") + cacheKey + "&chapter= " + folderName + "&book=" + bookName;
            // The image key is the current millisecond time plus "recipe", e.g. 123recipe, and the
            // file's bytes are stored under that key in EditorManager.
            if (this.imagePath != null && !this.imagePath.isEmpty()) {
                Long imageKey = Long.valueOf(System.currentTimeMillis());
                String mapKey = String.valueOf(imageKey) + "recipe";
                byte[] bytes = AppFileUtils.readFileBytes(new File(this.imagePath));
                EditorManager.getInstance().putFileBytes(mapKey, bytes);
                url = String.valueOf(url) + "&image=" + mapKey;
            }

            // Sound and video use the file path itself as key, with & turned into %26 and spaces
            // removed; e.g. the path "/m/my clip&b.mp4" gives the key "/m/myclip%26b.mp4". Bytes
            // are read from the original path, not from the key.
            if (this.soundPath != null && !this.soundPath.isEmpty()) {
                String key = this.soundPath;
                key = key.replace("&", "%26");
                key = key.replace(" ", "");
                final byte[] readFileBytes = AppFileUtils.readFileBytes(new File(this.soundPath));
                EditorManager.getInstance().putFileBytes(key, readFileBytes);
                url = String.valueOf(url) + "&sound=" + key;
            }

            if (this.videoPath != null && !this.videoPath.isEmpty()) {
                String key = this.videoPath;
                key = key.replace("&", "%26");
                key = key.replace(" ", "");
                final byte[] readFileBytes = AppFileUtils.readFileBytes(new File(this.videoPath));
                EditorManager.getInstance().putFileBytes(key, readFileBytes);
                url = String.valueOf(url) + "&video=" + key;
            }

            this.browser.stop();
            this.browser.setUrl(url);
        }
    }

    @Override
    public final void setMediaPath(String mediaPath, MediaType mediaType) {
        // Stores the path under its media type; other types change nothing but still trigger the
        // refresh below.
        switch (mediaType) {
            case IMAGE:
                this.imagePath = mediaPath;
                break;
            case VIDEO:
                this.videoPath = mediaPath;
                break;
            case AUDIO:
                this.soundPath = mediaPath;
                break;
            default:
                break;
        }
        // Remove Photo and Remove Video follow whether a local path is set; audio has no remove
        // action here.
        if (this.imagePath == null || this.imagePath.isEmpty()) {
            this.removePhotoAction.setEnabled(false);
        } else {
            this.removePhotoAction.setEnabled(true);
        }

        if (this.videoPath == null || this.videoPath.isEmpty()) {
            this.removeVideoAction.setEnabled(false);
        } else {
            this.removeVideoAction.setEnabled(true);
        }
        // Rebuilds the page so the new file's bytes are cached and its key appears in the URL.
        this.refreshCategoryButtons();
    }

    @Override
    public final boolean clearMedia(MediaType mediaType) {
        // Returns true only when a non-empty path was cleared; clearing an already empty path
        // returns false but still refreshes the page. The image case calls isEmpty without a null
        // test, so imagePath must not be null.
        boolean mediaCleared = false;
        switch (mediaType) {
            case IMAGE:
                if (!this.imagePath.isEmpty()) {
                    this.imagePath = "";
                    mediaCleared = true;
                }
                break;
            case VIDEO:
                if (this.videoPath != null && !this.videoPath.isEmpty()) {
                    this.videoPath = "";
                    mediaCleared = true;
                }
                break;
            case AUDIO:
                if (this.soundPath != null && !this.soundPath.isEmpty()) {
                    this.soundPath = "";
                    mediaCleared = true;
                }
                break;
            default:
                break;
        }
        if (this.imagePath == null || this.imagePath.isEmpty()) {
            this.removePhotoAction.setEnabled(false);
        } else {
            this.removePhotoAction.setEnabled(true);
        }
        if (this.videoPath == null || this.videoPath.isEmpty()) {
            this.removeVideoAction.setEnabled(false);
        } else {
            this.removeVideoAction.setEnabled(true);
        }
        this.refreshCategoryButtons();
        return mediaCleared;
    }

    @Override
    public final void refreshPreview() {
        // Skips the refresh once the browser is missing or disposed.
        if (this.browser != null && !this.browser.isDisposed()) {
            this.refreshCategoryButtons();
        }
    }

    @Override
    public final long getChapterId() {
        return this.chapterId;
    }

    @Override
    public final String getMediaKey() {
        // The media key reported is the local image path, empty when none is set.
        return this.imagePath;
    }

    @Override
    public final void prepareNew() {
        // 空实现
    }

    @Override
    public final void updateSourceLink() {
        // Source recipes take their link from the first a tag in the instructions HTML; later
        // anchors are ignored.
        if (this.recipeData != null && AppMaintenance.isSourceRecipe(this.recipeData)) {
            this.hasLink = true;
            String content = this.recipeData.getInstructions();
            Document document = Jsoup.parse(content);
            Elements links = document.getElementsByTag("a");
            String linkContent = null;
            if (!links.isEmpty()) {
                Element linkElement = links.get(0);
                String tempUrl = linkElement.attr("href");
                linkContent = tempUrl;
            }
            // The page reloads only when the href differs from linkUrl, so repeated calls for the
            // same link do nothing. If no anchor is found, hasLink is still true but linkUrl keeps
            // its old value and no refresh happens here.
            if (linkContent != null && !linkContent.equals(this.linkUrl)) {
                this.linkUrl = linkContent;
                this.refreshCategoryButtons();
            }
        } else {
            // Recipes that are not source recipes drop any link and always re-render the local
            // page.
            this.hasLink = false;
            this.linkUrl = "";
            this.refreshCategoryButtons();
        }
    }

    @Override
    public final void handleScannedRecipe() {
        // Only a stored recipe with a title, in a chapter of the cookbook titled exactly "Scanned
        // Recipes", with stored image media that has data and a title starting with "Scan", goes
        // on to import; each failed check returns quietly.
        if (this.recipeData != null && this.recipeData.getId() != null) {
            if (this.recipeData.getTitle() == null || this.recipeData.getTitle().isEmpty()) {
                return;
            }

            RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
            Folder folder = recipeService.findChapterOfRecipe(this.recipeData.getId());
            if (folder == null || folder.getId() == null) {
                return;
            }

            FolderService folderService = ServiceFactory.getInstance().getFolderService();
            CookBook cookBook = folderService.findCookBookForFolder(folder.getId());
            if (cookBook == null || cookBook.getId() == null) {
                return;
            }

            if (!cookBook.getTitle().equals("Scanned Recipes")) {
                return;
            }

            MediaService mediaService = ServiceFactory.getInstance().getMediaService();
            Media media = mediaService.findImage(this.recipeData.getId(), 4L);
            if (media == null || media.getId() == null || media.getMediaData() == null) {
                return;
            }

            if (!this.recipeData.getTitle().startsWith("Scan")) {
                return;
            }

            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            // Without version 1.1 the upgrade dialog is shown instead of importing.
            if (!Version.isVersion11()) {
                UpgradeDialog upgradeDialog = new UpgradeDialog(shell);
                upgradeDialog.open();
                return;
            }

            // The image is located on disk from the media's uuid and passed by absolute path to
            // the scanned-file import; this editor is then recorded in
            // CaptureHandler.lastRecipeEditor.
            File mediaFile = FileSupport.getMediaFile(media.getUuid());
            String imagePath = mediaFile.getAbsolutePath();
            ScannedRecipeHandler.importScannedFile(imagePath, shell, false, false);
            CaptureHandler.lastRecipeEditor = this;
        }
    }

    /**
     * @param dirty whether the recipe has unsaved changes
     */
    final void setDirty(boolean dirty) {
        // Unlike markModified, no PROP_DIRTY event fires, so the workbench is not told of the
        // change.
        this.dirty = dirty;
    }
}
