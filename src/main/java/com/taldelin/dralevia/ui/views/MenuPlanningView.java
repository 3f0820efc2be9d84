/*
 * Runs a workbench view for editing one menu: its title, its instructions, a tree of qualifier
 * headings with foods and recipes beneath them, and a shared list of menu labels. init must run
 * before createPartControl, because it creates currentMenu and the font registry that reloadData
 * and updateFonts read. populateTree turns the stored ingredients, sorted by display order, into
 * MenuTreeParent nodes. collectIngredients flattens the tree back into a numbered ingredient list
 * for saveMenu, buildMenu and saveMenuAs. The dirty flag, the history list with historyIndex, and
 * the labels vector are shared by the widget listeners, the workbench part callbacks and the
 * entity callbacks changed, added and deleted.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Model;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.DownSyncProgressListener;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.DescriptorTransfer;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.PageType;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.editors.MenuItemTransfer;
import com.taldelin.dralevia.ui.editors.MenuLabelTransfer;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.model.MenuTreeObject;
import com.taldelin.dralevia.ui.model.MenuTreeParent;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;

import java.sql.SQLException;
import org.eclipse.ui.PartInitException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;

/**
 * View for creating and editing menus.
 * 
 */
public class MenuPlanningView extends ViewPart implements DownSyncProgressListener, IPartListener2, ISaveablePart2 {
	/**
	 * Created in createPartControl from the parent's display and used to build every themed widget
	 * of the view.
	 */
	private ThemedFormToolkit toolkit;

	private ScrolledForm scrolledForm;

	/**
	 * Static and not final, so these width hints are shared by every instance of the view.
	 */
	private static int buttonWidth = 75;
	private static int textWidth = 200;

	/**
	 * Entry field for a new label's text; Enter or the add button passes its trimmed content to
	 * addLabel.
	 */
	Text ingredientText;

	/**
	 * Table of menu labels. Its input is the labels vector itself, so code that changes that
	 * vector only has to call refresh.
	 */
	TableViewer ingredientViewer;
	/**
	 * Labels in table order. After loadLabels, each label's display order equals its index here,
	 * which the up and down buttons use as a table index.
	 */
	final Vector<Label> labels = new Vector<Label>();
	/**
	 * Added to removedIds by removeSelected and then reset to 0.
	 */
	long pendingId;
	Label selectedLabel = null;
	private Text titleText;
	Text descriptionText;
	Menu currentMenu;
	TreeViewer menuViewer;
	MenuTreeParent menuRoot;
	Button addFoodButton;
	private Button newsletterButton;
	MenuTreeObject selectedObject;
	/**
	 * Ids gathered by removeSelected, including those of nested ingredients found by
	 * collectIngredientIds.
	 */
	private final ArrayList<Long> removedIds = new ArrayList<Long>();
	/**
	 * Backs isDirty and isSaveOnCloseNeeded. saveMenu, promptToSaveOnClose and setCurrentMenu read
	 * it after a save to tell whether the save went through, because reloadData clears it only on
	 * success.
	 */
	boolean dirty = false;
	/**
	 * True from an accepted dragStart on the menu tree until dragFinished.
	 */
	boolean busy = false;
	Image menuImage = null;
	MenuPlanningView activeView = null;

	/**
	 * Refreshed from the workbench command's toggle state by loadAbbreviationPref before each
	 * ingredient text is built.
	 */
	private boolean useAbbreviatedUnits = false;

	/**
	 * Menus visited in this view; historyIndex is -1 while the list is empty and otherwise points
	 * at the entry being shown.
	 */
	private List<Menu> history = new ArrayList<Menu>();
	private int historyIndex = -1;

	private Button upButton;

	private Button downButton;

	private Button addLabelButton;

	private Button saveButton;

	private Button saveAsButton;

	private Button saveNewButton;

	private Button closeButton;

	private Browser browser;
	CTabFolder tabFolder;

	/**
	 * Both are set back to null by updateFonts after each font change.
	 */
	FontData[] fontData = null;
	Font font = null;
	StyledString.Styler styler = null;
	static ILog log = PluginActivator.getDefault().getLog();

	private final CaptureLimits titleModel = new CaptureLimits("");
	private final CaptureLimits textModel = new CaptureLimits("");

	private final CookbookActions menuHelper = new CookbookActions();

	/**
	 * Created in init with six named fonts: label, button and section, each in a big and a small
	 * size.
	 */
	private FontRegistry fontRegistry = null;

	/**
	 * Null means no font size has been applied yet, which forces the first updateFonts call to
	 * apply one.
	 */
	private Boolean largeFonts = null;

	private Composite editPage;

	private Section detailsSection;

	private Section menuSection;

	private Section labelsSection;

	private org.eclipse.swt.widgets.Label nameLabel;

	private org.eclipse.swt.widgets.Label instructionsLabel;

	Composite pageComposite = null;

	/**
	 * Root of the tree model. It has an empty name, and addItemToTree uses that empty name to
	 * recognise the root level.
	 */
	MenuTreeParent treeRoot;

	private final boolean debug = true;

	/**
	 * Builds the tab folder, an optional browser tab, and the edit tab with the details, menu
	 * tree, labels and button areas, then registers the part listener. reloadData runs partway
	 * through, after the title and description fields exist, so populateTree can fill them; the
	 * tree viewer is created only later, which is why populateTree checks menuViewer for null.
	 */
	public void createPartControl(Composite parent) {
		pageComposite = parent;
		toolkit = new ThemedFormToolkit(parent.getDisplay());
		scrolledForm = toolkit.createScrolledForm(parent);
		scrolledForm.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
		Composite body = scrolledForm.getBody();
		toolkit.adapt(body, true, true);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		body.setLayout(layout);

		// create the tab folder

		GridData gridData = new GridData(GridData.FILL_BOTH);

		// The toolkit receives this view so the folder it builds can refer back to it.
		tabFolder = toolkit.createMenuPlanningFolder(body, SWT.TOP, this);
		tabFolder.setLayoutData(gridData);

		tabFolder.addSelectionListener(new SelectionAdapter() {

			// Each tab switch reapplies the font preference and shows the current menu in the
			// bookshelf. Index 0 is the browser tab when it exists, and refreshBrowser itself
			// returns at once when the browser version check fails.
			public void widgetSelected(SelectionEvent e) {
				updateFonts();
				showInBookshelf();
				if (tabFolder.getSelectionIndex() == 0) {
					refreshBrowser();
				}
			}

		});

		// create the browser tab
		if (Version.isVersion11()) {

			// create a tab in the folder
			CTabItem tabItem = toolkit.createTabItem(tabFolder, SWT.NONE);
			// Only reached when the version check passes; the browser tab is created first and so
			// sits at index 0.
			tabItem.setImage(PluginActivator.getDefault().getImage("recipe"));
			tabItem.setToolTipText(LabelMessages.getMessage("view.menu"));

			GridData gridData2 = new GridData(GridData.FILL_BOTH);
			Composite nestedComposite = toolkit.createComposite(tabFolder);
			GridLayout gl = new GridLayout();
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			gl.horizontalSpacing = 0;
			gl.verticalSpacing = 0;
			gl.numColumns = 2;
			nestedComposite.setLayout(gl);

			// The script editor creates the browser inside nestedComposite; the view keeps only
			// the browser for loadUrl and refreshBrowser.
			MouseUpScriptEditor browserService = new MouseUpScriptEditor(
					nestedComposite, this, PageType.MENU);

			browser = browserService.getBrowser();

			browser.setLayoutData(gridData2);
			nestedComposite.setLayoutData(gridData2);

			tabItem.setControl(nestedComposite);
			tabItem.getControl().setLayoutData(gridData2);

		}

		// create the Menu Planning tab
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.CENTER, Version.isVersion11() ? 1 : 0);
		// The edit tab was inserted at index 1 when the browser tab exists, and at 0 otherwise, so
		// the browser tab stays first.
		tabItem.setImage(PluginActivator.getDefault().getImage("edit_tab"));
		tabItem.setToolTipText(LabelMessages.getMessage("edit.menu"));

		editPage = toolkit.createComposite(tabFolder, SWT.NONE);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 3;
		editPage.setLayout(gridLayout2);

		detailsSection = toolkit.createSection(editPage, Section.TITLE_BAR);
		detailsSection.setText(LabelMessages.getMessage("menu.details"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		detailsSection.setLayoutData(gd);
		createSeparator(toolkit, detailsSection);

		Composite container = toolkit.createComposite(detailsSection);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		container.setLayout(gl);
		detailsSection.setClient(container);

		nameLabel = toolkit.createLabel(container, LabelMessages.getMessage("menu.name"));
		gd = new GridData(0, SWT.FILL, false, false);
		nameLabel.setLayoutData(gd);
		titleText = toolkit.createText(container, "");
		// The same 81 character limit is set on the label entry field.
		titleText.setTextLimit(81);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.widthHint = textWidth;
		titleText.setLayoutData(gd);
		// setText in populateTree also fires this listener; populateTree clears dirty again once
		// it has set the fields, so loading a menu does not leave it marked changed.
		titleText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				setDirty(true);
				firePropertyChange(PROP_DIRTY);
			}

		});

		gd = new GridData(0, SWT.FILL, false, false);
		instructionsLabel = toolkit.createLabel(container, LabelMessages
				.getMessage("menu.instructions"), SWT.TOP);
		instructionsLabel.setLayoutData(gd);
		gd = new GridData(SWT.FILL, 0, true, false);
		gd.widthHint = textWidth;
		gd.heightHint = 80;
		descriptionText = toolkit.createText(container, "", SWT.BORDER | SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.WRAP);
		descriptionText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				setDirty(true);
				firePropertyChange(PROP_DIRTY);
			}

		});
		toolkit.adapt(descriptionText, true, true);
		descriptionText.setLayoutData(gd);

		// Loads labels and the tree model before the viewers exist; treeRoot built here becomes
		// the tree's input further down, and labels becomes the table's input.
		reloadData();

		// the menu tree viewer
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalIndent = 0;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 2;
		menuSection = toolkit.createSection(editPage, Section.TITLE_BAR);
		menuSection.setText(LabelMessages.getMessage("menu"));
		GridData gd2 = new GridData(GridData.FILL_BOTH);
		menuSection.setLayoutData(gd2);
		final Composite menuComposite = toolkit.createComposite(menuSection);
		GridLayout gl_ = new GridLayout();
		gl_.numColumns = 2;
		menuComposite.setLayout(gl_);
		menuComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		menuSection.setClient(menuComposite);
		createSeparator(toolkit, menuSection);

		// Content and label providers must be set before setInput; the default label text of a
		// node is its toString.
		menuViewer = new TreeViewer(menuComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd3 = new GridData(GridData.FILL_BOTH);
		gd3.heightHint = 150;
		menuViewer.getTree().setLayoutData(gd3);

		menuViewer.setContentProvider(new ITreeContentProvider() {

			// Only MenuTreeParent elements have children; any other element yields null.
			public Object[] getElements(Object parent) {
				if (parent instanceof MenuTreeParent)
					return ((MenuTreeParent) parent).getChildren();

				return null;
			}

			public void dispose() {

			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			}

			public Object getParent(Object obj) {
				if (obj instanceof MenuTreeObject)
					return ((MenuTreeObject) obj).getParent();
				return null;
			}

			public Object[] getChildren(Object parent) {
				if (parent instanceof MenuTreeParent)
					return ((MenuTreeParent) parent).getChildren();
				return null;
			}

			// Every MenuTreeParent reports children, even an empty one, so empty qualifier
			// headings still show an expand arrow.
			public boolean hasChildren(Object obj) {
				return obj instanceof MenuTreeParent;
			}

		});
		menuViewer.setLabelProvider(new LabelProvider() {
			public Image getImage(Object obj) {
				String imageKey = ISharedImages.IMG_OBJ_ELEMENT;
				if (obj instanceof MenuTreeParent)
					imageKey = ISharedImages.IMG_DEF_VIEW;
				return PlatformUI.getWorkbench().getSharedImages().getImage(imageKey);
			}

		});

		// expand root
		menuViewer.setInput(treeRoot);
		menuViewer.expandAll();
		// listen for item selections
		menuViewer.addDoubleClickListener(new IDoubleClickListener() {

			// A double click toggles the expanded state of the first selected element.
			public void doubleClick(DoubleClickEvent event) {
				Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (obj != null) {
					menuViewer.setExpandedState(obj, !menuViewer.getExpandedState(obj));
				}
			}
		});

		menuViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			// A new remove menu is built on every selection of a tree object, so removeSelected
			// always sees the selectedObject set here.
			public void selectionChanged(SelectionChangedEvent event) {
				Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (obj instanceof MenuTreeObject) {
					selectedObject = (MenuTreeObject) obj;
					menuViewer.getTree().setMenu(createTreeContextMenu(menuComposite));
				} else {
					selectedObject = null;
					menuViewer.getTree().setMenu(null);
				}
			}

		});
		Transfer[] types = new Transfer[] { MenuItemTransfer.getInstance(),
				DescriptorTransfer.getInstance(), TextTransfer.getInstance() };
		DragSource source = new DragSource(menuViewer.getTree(), DND.DROP_MOVE);
		source.setTransfer(types);
		source.addDragListener(new DragSourceAdapter() {

			// Text transfers receive the node's name; the other transfer types receive the node
			// object itself.
			public void dragSetData(DragSourceEvent event) {
				Object obj = ((IStructuredSelection) menuViewer.getSelection()).getFirstElement();
				if (obj instanceof MenuTreeObject) {
					event.data = TextTransfer.getInstance().isSupportedType(event.dataType)
							? ((MenuTreeObject) obj).getName() : obj;
				}
			}

			// Refuses to drag top-level nodes (whose parent is treeRoot) and parents that still
			// have children, so only leaves and empty headings below the top level can move. busy
			// is then set to the final doit value and cleared again in dragFinished.
			public void dragStart(DragSourceEvent event) {
				Object obj = ((IStructuredSelection) menuViewer.getSelection()).getFirstElement();

				if (obj instanceof MenuTreeObject) {
					MenuTreeObject dragged = (MenuTreeObject) obj;
					if (dragged.getParent() == treeRoot) {
						event.doit = false;
						return;
					}
					if (dragged instanceof MenuTreeParent
							&& ((MenuTreeParent) dragged).getChildren().length > 0) {
						event.doit = false;
					}
				} else {
					event.doit = false;
				}
				// a drag that starts here is a move within the tree (MenuDropAdapter)
				busy = event.doit;
			}

			public void dragFinished(DragSourceEvent event) {
				busy = false;
			}

		});
		// The tree accepts labels, menu items and descriptors, all as moves, and MenuDropAdapter
		// handles what is dropped.
		types = new Transfer[] { MenuLabelTransfer.getInstance(), MenuItemTransfer.getInstance(),
				DescriptorTransfer.getInstance() };
		DropTarget target = new DropTarget(menuViewer.getTree(), DND.DROP_MOVE);
		target.setTransfer(types);
		target.addDropListener(new MenuDropAdapter(this, menuViewer));
		menuViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			// Enables the arrow buttons only when the first element of the label table's selection
			// is a Label.
			public void selectionChanged(SelectionChangedEvent event) {
				Object obj = ((IStructuredSelection) ingredientViewer.getSelection()).getFirstElement();
				boolean movable = obj instanceof Label;
				upButton.setEnabled(movable);
				downButton.setEnabled(movable);
			}

		});
		menuSection.setLayoutData(gd);

		// the labels composite

		GridData labelsData = new GridData(GridData.FILL_BOTH);
		labelsData.horizontalIndent = 0;
		labelsData.grabExcessVerticalSpace = true;
		labelsData.horizontalSpan = 1;
		labelsSection = toolkit.createSection(editPage, Section.TITLE_BAR);
		labelsSection.setText(LabelMessages.getMessage("menu.labels"));
		gd2 = new GridData(GridData.FILL_BOTH);
		labelsSection.setLayoutData(gd2);
		final Composite labelComposite = toolkit.createComposite(labelsSection);
		gl_ = new GridLayout();
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		gl_.numColumns = 2;
		labelComposite.setLayout(gl_);
		labelComposite.setLayoutData(gridData3);
		labelsSection.setClient(labelComposite);
		createSeparator(toolkit, labelsSection);

		container = toolkit.createComposite(labelComposite);
		gl_ = new GridLayout();
		gl_.horizontalSpacing = 0;
		gridData3.horizontalSpan = 2;
		gl_.numColumns = 2;
		container.setLayout(gl_);
		container.setLayoutData(gridData3);

		// The label entry field sits beside the add button in the two-column container.
		ingredientText = toolkit.createText(container, "");
		ingredientText.setTextLimit(81);
		gd = new GridData(GridData.FILL_BOTH);
		ingredientText.setLayoutData(gd);

		addLabelButton = toolkit.createButton(container, ButtonMessages.getMessage("add"),
				SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
		gd.widthHint = 30;
		gd.horizontalIndent = 7;
		addLabelButton.setLayoutData(gd);
		addLabelButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				addLabel();
			}

		});
		ingredientText.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					addLabel();
				}
			}

		});

		ingredientViewer = new TableViewer(labelComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL);
		ingredientViewer.setContentProvider(new IStructuredContentProvider() {

			// Converts the labels vector into a Label array; any other input gives no elements.
			public Object[] getElements(Object input) {
				if (input instanceof Vector) {
					return ((Vector) input).toArray(new Label[0]);
				}
				return null;
			}

			public void dispose() {

			}

			public void inputChanged(Viewer viewer, Object arg1, Object arg2) {

			}

		});
		ingredientViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object obj) {
				if (obj instanceof Label) {
					return ((Label) obj).getLabelText();
				}
				return null;
			}
		});
		ingredientViewer.setInput(labels);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		gd.horizontalIndent = 2;
		ingredientViewer.getTable().setLayoutData(gd);

		// context menu
		final org.eclipse.swt.widgets.Menu ctx = new org.eclipse.swt.widgets.Menu(labelComposite
				.getShell(), SWT.POP_UP);
		MenuItem _mid = new MenuItem(ctx, SWT.PUSH);
		_mid.setText("Delete");
		_mid.addSelectionListener(new SelectionAdapter() {

			// Deletes the label through the service with sync, then removes it from the local
			// vector and refreshes the table.
			public void widgetSelected(SelectionEvent e) {
				if (selectedLabel != null) {
					ServiceFactory.getInstance().getMenuPlannerService().deleteLabel(
							selectedLabel.getId(), SyncOption.SYNC);
					labels.remove(selectedLabel);
					ingredientViewer.refresh();
				}
			}
		});
		ingredientViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			// The delete menu is attached only while a Label is selected, so the delete handler
			// finds selectedLabel set.
			public void selectionChanged(SelectionChangedEvent e) {
				Object _sel = ((IStructuredSelection) e.getSelection()).getFirstElement();
				if (_sel instanceof Label) {
					selectedLabel = (Label) _sel;
					upButton.setEnabled(true);
					downButton.setEnabled(true);

					ingredientViewer.getTable().setMenu(ctx);
				} else {
					ingredientViewer.getTable().setMenu(null);
					selectedLabel = null;
				}
			}

		});
		Transfer[] ttypes = new Transfer[] { MenuLabelTransfer.getInstance(),
				TextTransfer.getInstance() };
		DragSource lsource = new DragSource(ingredientViewer.getTable(), DND.DROP_MOVE);
		lsource.setTransfer(ttypes);
		lsource.addDragListener(new DragSourceAdapter() {

			// Text drops receive the label's text; label drops receive the Label object.
			public void dragSetData(DragSourceEvent event) {
				Object obj = ((IStructuredSelection) ingredientViewer.getSelection())
						.getFirstElement();
				if (obj instanceof Label) {
					event.data = TextTransfer.getInstance().isSupportedType(event.dataType)
							? ((Label) obj).getLabelText() : obj;
				}
			}

		});
		ingredientViewer.addDropSupport(DND.DROP_MOVE, ttypes, new ViewerDropAdapter(ingredientViewer) {

			// Every drop is accepted at this stage; performDrop rejects anything that is not a
			// Label dropped onto another Label.
			public boolean validateDrop(Object dropTarget, int operation, TransferData transferType) {
				return true;
			}

			// Moves the dropped label before or after the target and stores the new order. With
			// labels [A, B, C], dropping C after A removes C to give [A, B], finds A at index 0,
			// adds 1 for LOCATION_AFTER and inserts C at 1, giving [A, C, B]; saveLabelOrder then
			// writes orders 0, 1, 2.
			public boolean performDrop(Object data) {
				Object targetLabel = getCurrentTarget();
				if (!(data instanceof Label) || !(targetLabel instanceof Label)) {
					return false;
				}
				// find the dropped label in the list
				Label dropped = null;
				// Matched by id rather than by identity, so a dropped Label that is a different
				// object with the same id still finds its list entry.
				for (Label label : labels) {
					if (label.getId().longValue() == ((Label) data).getId().longValue()) {
						dropped = label;
					}
				}
				// Dropping a label onto itself changes nothing and reports failure.
				if (dropped == null || dropped == targetLabel) {
					return false;
				}
				labels.remove(dropped);
				// The index is looked up after the removal, so it is the target's position in the
				// shortened list.
				int index = labels.indexOf(targetLabel);
				if (getCurrentLocation() == LOCATION_AFTER) {
					index++;
				}
				labels.insertElementAt(dropped, index);
				saveLabelOrder();
				ingredientViewer.refresh();
				return true;
			}

		});
		labelComposite.setLayoutData(labelsData);

		// now add the button controls
		boolean addNewsletter = FeatureUtil.flagExists("newsletter");
		// addNewsletter comes from the feature flag; without it the button container spans both
		// columns, and with it the newsletter export button is added beside the add-food button.
		container = toolkit.createComposite(editPage);
		gl = new GridLayout();
		gl.numColumns = 2;
		container.setLayout(gl);
		addFoodButton = toolkit.createButton(container, ButtonMessages.getMessage("add.food"),
				SWT.PUSH);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = addNewsletter ? 1 : 2;
		container.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalIndent = 5;
		gd.widthHint = buttonWidth;
		addFoodButton.setLayoutData(gd);
		addFoodButton.addSelectionListener(new AddFoodSelectionListener(this));

		if (addNewsletter) {
			newsletterButton = toolkit.createButton(container, "Export for Newsletter", SWT.PUSH);
			container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			gd = new GridData();
			gd.horizontalIndent = 5;
			gd.widthHint = 120;
			newsletterButton.setLayoutData(gd);
			newsletterButton.addSelectionListener(new NewsletterExportSelectionListener(this));

		}
		// add the up and down buttons
		Composite arrowComp = toolkit.createComposite(container);
		// Up and down buttons sit in their own two-column composite, aligned to the right end.
		GridLayout gl1 = new GridLayout();
		gl1.numColumns = 2;
		gl1.marginRight = 5;
		arrowComp.setLayout(gl1);
		arrowComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL));
		upButton = toolkit.createButton(arrowComp, "", SWT.PUSH);
		upButton.setToolTipText(ButtonMessages.getMessage("up"));
		upButton.addSelectionListener(new UpButtonSelectionListenerAdp(this));
		upButton.setImage(PluginActivator.getDefault().getImage("up"));
		gd = new GridData();
		gd.widthHint = 40;
		upButton.setLayoutData(gd);
		downButton = toolkit.createButton(arrowComp, "", SWT.PUSH);
		downButton.setToolTipText(ButtonMessages.getMessage("down"));
		downButton.addSelectionListener(new DownButtonSelectionListenerAdp(this));
		downButton.setImage(PluginActivator.getDefault().getImage("down"));
		gd.widthHint = 40;
		downButton.setLayoutData(gd);

		// some save buttons
		org.eclipse.swt.widgets.Label sep = toolkit.createSeparator(editPage, SWT.HORIZONTAL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.heightHint = 18;
		sep.setLayoutData(gd);

		// Four columns when the Save As button is created, three otherwise.
		container = toolkit.createComposite(editPage);
		gl = new GridLayout();

		if (Version.isVersion13()) {
			gl.numColumns = 4;
		} else {
			gl.numColumns = 3;
		}

		container.setLayout(gl);
		saveButton = toolkit.createButton(container, ButtonMessages.getMessage("save"), SWT.PUSH);
		gd = new GridData(SWT.RIGHT | SWT.BOTTOM);
		saveButton.setImage(PluginActivator.getDefault().getImage("save"));
		gd.widthHint = buttonWidth;
		saveButton.setLayoutData(gd);
		saveButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				saveMenu();
			}

		});

		if (Version.isVersion13()) {
			saveAsButton = toolkit
					.createButton(container, ButtonMessages.getMessage("save.as"), SWT.PUSH);
			gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
			saveAsButton.setImage(PluginActivator.getDefault().getImage("save"));
			gd.widthHint = buttonWidth;
			saveAsButton.setLayoutData(gd);

			saveAsButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// The dialog is prefilled with the trimmed current title; on OK the trimmed
					// value is saved as a separate new menu by saveMenuAs.
					InputDialog dialog = new InputDialog(getSite().getShell(), ButtonMessages
							.getMessage("save.as"), LabelMessages.getMessage("menu.name"), titleText
							.getText().trim(), null);
					if (dialog.open() == Window.OK) {
						saveMenuAs(dialog.getValue().trim());
					}
				}

			});

		}
		saveNewButton = toolkit.createButton(container, ButtonMessages.getMessage("save.new"),
				SWT.PUSH);
		saveNewButton.addSelectionListener(new SaveNewButtonSelectionListenerAdp(this));
		saveNewButton.setImage(PluginActivator.getDefault().getImage("save_new"));
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
		gd.widthHint = 100;
		saveNewButton.setLayoutData(gd);
		closeButton = toolkit.createButton(container, ButtonMessages.getMessage("close"), SWT.PUSH);
		gd = new GridData(SWT.RIGHT | SWT.BOTTOM);
		gd.widthHint = buttonWidth;
		closeButton.setLayoutData(gd);
		closeButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Hiding the view goes through the workbench's save prompt, which calls
				// promptToSaveOnClose.
				getSite().getPage().hideView(MenuPlanningView.this);
			}

		});
		closeButton.setImage(PluginActivator.getDefault().getImage("close"));
		gd = new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 1, 1);
		gd.horizontalSpan = 3;
		container.setLayoutData(gd);

		// finish, set default control of tab Item to the editPage control
		tabItem.setControl(editPage);

		// Shows the first tab: the browser tab when it exists, otherwise the edit tab.
		tabFolder.setSelection(0);

		scrolledForm.reflow(true);
		// The matching removePartListener call is in dispose.
		getSite().getPage().addPartListener(this);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.taldelin.dralevia.ui.menueditor");
		// Starts the browser on a blank page; refreshBrowser loads the editor page later.
		if (Version.isVersion11())
			browser.setUrl("about:blank");

		// Clearing largeFonts forces updateFonts to apply fonts even if the preference matches an
		// earlier value.
		largeFonts = null;
		updateFonts();

	}

	/**
	 * Removes selectedObject from its parent, records ids in removedIds, selects the old parent
	 * and marks the view dirty. selectedObject must be non-null; the remove item is only built
	 * while a tree object is selected.
	 */
	public final void removeSelected() {
		removedIds.add(pendingId);
		MenuTreeParent p = selectedObject.getParent();
		p.removeChild(selectedObject);
		collectIngredientIds(selectedObject);
		selectedObject.setParent(null);
		menuViewer.refresh();
		pendingId = 0;
		// The first top item is selected first and then replaced by the parent of the removed
		// node.
		if (menuViewer.getTree().getItems().length > 0)
			menuViewer.getTree().setSelection(menuViewer.getTree().getItems()[0]);
		menuViewer.setSelection(new StructuredSelection(p));
		dirty = true;
		firePropertyChange(PROP_DIRTY);

	}

	/**
	 * Walks down through children whose ingredient is an Ingredient and records every non-null id;
	 * children without an ingredient are skipped, along with their subtrees.
	 */
	private void collectIngredientIds(MenuTreeObject obj) {
		if (obj instanceof MenuTreeParent) {
			for (MenuTreeObject o : ((MenuTreeParent) obj).getChildren()) {
				if (o.getIngredient() instanceof Ingredient) {
					if (o.getIngredient().getId() != null) {
						removedIds.add(o.getIngredient().getId());
					}
					collectIngredientIds(o);
				}
			}
		}
	}

	/**
	 * Updates both the model (child and parent links) and the viewer, then scrolls the new child
	 * into view.
	 */
	private void addChildToTree(MenuTreeObject child, MenuTreeParent ref) {
		ref.addChild(child);
		child.setParent(ref);
		menuViewer.add(ref, child);
		menuViewer.reveal(child);
	}

	/**
	 * Reloads labels and rebuilds the tree from the service, then clears dirty, since the shown
	 * data now matches storage.
	 */
	private void reloadData() {
		MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
		loadLabels();
		populateTree(service);
		dirty = false;
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * Reloads the labels and renumbers any whose display order differs from its position, storing
	 * each changed one. For stored orders [0, 2, 5], the second becomes 1 and the third becomes 2,
	 * and both are updated, leaving orders 0 to n-1 that the arrow buttons can use as table
	 * indexes.
	 */
	final void loadLabels() {
		MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();

		this.labels.clear();
		List<Label> _labels = service.getAllLabel(7L);
		for (int i = 0; i < _labels.size(); i++) {
			Label label = _labels.get(i);
			if (label.getDisplayOrder() != i) {
				label.setDisplayOrder(i);
				service.updateLabel(label, SyncOption.SYNC);
			}
			this.labels.add(label);
		}
	}

	/**
	 * For a saved menu, refetches it and builds nodes in display order. An ingredient without food
	 * and recipe is a qualifier: a non-empty pre-qualifier starts a new top-level node, while a
	 * non-empty post-qualifier becomes a child of the latest top-level node. Foods are named with
	 * buildIngredientText and recipes with their title, and both are placed relative to the
	 * previous ingredient. An unsaved menu only fills the text fields and leaves the tree empty.
	 */
	private void populateTree(MenuPlannerService service) {
		ArrayList<Object> mTree = new ArrayList<Object>();
		Ingredient prev = null;
		MenuTreeParent topLevelParent = null;
		if (currentMenu.getId() != null) {
			currentMenu = service.getMenu(currentMenu.getId());

			titleText.setText(currentMenu.getTitle());

			if (currentMenu.getDescription() != null)
				descriptionText.setText(currentMenu.getDescription());

			// Sorting matters because each node is placed relative to the ingredient just before
			// it in display order.
			Ingredient[] ingredients = sortByDisplayOrder(currentMenu.getIngredients());

			for (Ingredient ingredient : ingredients) {

				if (ingredient.getFood() == null && ingredient.getRecipeDescriptor() == null) {
					if (ingredient.getPreQualifier() != null
							&& !ingredient.getPreQualifier().isEmpty()) {
						MenuTreeParent parent = new MenuTreeParent(ingredient.getPreQualifier());
						parent.setIngredient(ingredient);
						mTree.add(parent);
						topLevelParent = parent;
					} else if (ingredient.getPostQualifier() != null
							&& !ingredient.getPostQualifier().isEmpty()) {
						MenuTreeParent parent = new MenuTreeParent(ingredient.getPostQualifier());
						parent.setIngredient(ingredient);
						topLevelParent.addChild(parent);
					}

				} else if (ingredient.getFood() != null) {
					StringBuffer sb = buildIngredientText(ingredient);
					MenuTreeParent parent = new MenuTreeParent(sb.toString());
					parent.setIngredient(ingredient);
					placeIngredientNode(mTree, parent, prev);

				} else if (ingredient.getRecipeDescriptor() != null) {
					RecipeDescriptor recipe = ingredient.getRecipeDescriptor();
					MenuTreeParent parent = new MenuTreeParent(recipe.getTitle());
					parent.setIngredient(ingredient);
					placeRecipeNode(mTree, parent, prev);
				}
				// prev is updated for every ingredient, including qualifiers that produced no
				// node.
				prev = ingredient;
			}

		} else {
			if (currentMenu.getTitle() == null)
				titleText.setText("");
			else
				titleText.setText(currentMenu.getTitle());

			if (currentMenu.getDescription() != null)
				descriptionText.setText(currentMenu.getDescription());
			else
				descriptionText.setText("");
		}

		// set the input to the top-level element
		treeRoot = new MenuTreeParent("");
		for (Object node : mTree) {
			MenuTreeParent parent = (MenuTreeParent) node;
			treeRoot.addChild(parent);
		}
		dirty = false;
		firePropertyChange(PROP_DIRTY);
		// During the first call from createPartControl the viewer does not exist yet, and the tree
		// input is set there instead.
		if (menuViewer != null) {
			menuViewer.setInput(treeRoot);
			menuViewer.expandToLevel(-1);
		}
	}

	/**
	 * Finds, by identity, the node holding prev among the top nodes, their children and their
	 * grandchildren. If prev is a qualifier only, the new node becomes its child; otherwise it is
	 * added to that node's parent as a sibling. A top-level match without a parent is collected in
	 * contract and appended after the loop, because adding to mTree while iterating it would throw
	 * ConcurrentModificationException. With no prev the node goes to the top level.
	 */
	private void placeIngredientNode(ArrayList<Object> mTree, MenuTreeParent parent,
			Ingredient prev) {
		/*
		 * check to see if prev is a qualifier, in which case this node is nested beneath the
		 * qualifier node
		 */
		ArrayList<MenuTreeParent> contract = new ArrayList<MenuTreeParent>();
		if (prev != null) {
			if (isQualifierOnly(prev)) {
				for (Object node : mTree) {
					if (!(node instanceof MenuTreeParent)) {
						continue;
					}
					// check the node's ingredient
					if (((MenuTreeParent) node).getIngredient() == prev) {
						((MenuTreeParent) node).addChild(parent);
					} else {
						for (MenuTreeObject nested : ((MenuTreeParent) node).getChildren()) {
							if (!(nested instanceof MenuTreeParent)) {
								continue;
							}
							if (((MenuTreeParent) nested).getIngredient() == prev) {
								((MenuTreeParent) nested).addChild(parent);
							} else {
								for (MenuTreeObject nested2 : ((MenuTreeParent) nested)
										.getChildren()) {
									if (!(nested2 instanceof MenuTreeParent)) {
										continue;
									}
									if (((MenuTreeParent) nested2).getIngredient() == prev) {
										((MenuTreeParent) nested2).addChild(parent);
									}
								}
							}
						}
					}
				}
			} else {
				for (Object node : mTree) {
					if (!(node instanceof MenuTreeParent)) {
						continue;
					}
					// check the node's ingredient
					if (((MenuTreeParent) node).getIngredient() == prev) {
						MenuTreeParent nestedParent = ((MenuTreeParent) node).getParent();
						if (nestedParent != null) {
							nestedParent.addChild(parent);
						} else {
							contract.add(parent);
						}
					} else {
						for (MenuTreeObject nested : ((MenuTreeParent) node).getChildren()) {
							if (!(nested instanceof MenuTreeParent)) {
								continue;
							}
							if (((MenuTreeParent) nested).getIngredient() == prev) {
								MenuTreeParent nestedParent = ((MenuTreeParent) nested).getParent();
								nestedParent.addChild(parent);
							} else {
								for (MenuTreeObject nested2 : ((MenuTreeParent) nested)
										.getChildren()) {
									if (!(nested2 instanceof MenuTreeParent)) {
										continue;
									}
									if (((MenuTreeParent) nested2).getIngredient() == prev) {
										MenuTreeParent nestedParent = ((MenuTreeParent) nested2).getParent();
										nestedParent.addChild(parent);
									}
								}
							}
						}
					}
				}
			}
		} else {
			mTree.add(parent);
		}
		if (!contract.isEmpty()) {
			mTree.addAll(contract);
		}
	}

	/**
	 * Places a recipe node by the same three-level search and the same child or sibling rule as
	 * placeIngredientNode.
	 */
	private void placeRecipeNode(ArrayList<Object> mTree, MenuTreeParent parent, Ingredient prev) {
		/*
		 * check to see if prev is a qualifier, in which case this node is nested beneath the
		 * qualifier node
		 */
		ArrayList<MenuTreeParent> contract = new ArrayList<MenuTreeParent>();
		if (prev != null) {
			if (isQualifierOnly(prev)) {
				for (Object node : mTree) {
					if (!(node instanceof MenuTreeParent)) {
						continue;
					}
					// check the node's ingredient
					if (((MenuTreeParent) node).getIngredient() == prev) {
						((MenuTreeParent) node).addChild(parent);
					} else {
						for (MenuTreeObject nested : ((MenuTreeParent) node).getChildren()) {
							if (!(nested instanceof MenuTreeParent)) {
								continue;
							}
							if (((MenuTreeParent) nested).getIngredient() == prev) {
								((MenuTreeParent) nested).addChild(parent);
							} else {
								for (MenuTreeObject nested2 : ((MenuTreeParent) nested)
										.getChildren()) {
									if (!(nested2 instanceof MenuTreeParent)) {
										continue;
									}
									if (((MenuTreeParent) nested2).getIngredient() == prev) {
										((MenuTreeParent) nested2).addChild(parent);
									}
								}
							}
						}
					}
				}
			} else {
				for (Object node : mTree) {
					if (!(node instanceof MenuTreeParent)) {
						continue;
					}
					// check the node's ingredient
					if (((MenuTreeParent) node).getIngredient() == prev) {
						MenuTreeParent nestedParent = ((MenuTreeParent) node).getParent();
						if (nestedParent != null) {
							nestedParent.addChild(parent);
						} else {
							contract.add(parent);
						}
					} else {
						for (MenuTreeObject nested : ((MenuTreeParent) node).getChildren()) {
							if (!(nested instanceof MenuTreeParent)) {
								continue;
							}
							if (((MenuTreeParent) nested).getIngredient() == prev) {
								MenuTreeParent nestedParent = ((MenuTreeParent) nested).getParent();
								nestedParent.addChild(parent);
							} else {
								for (MenuTreeObject nested2 : ((MenuTreeParent) nested)
										.getChildren()) {
									if (!(nested2 instanceof MenuTreeParent)) {
										continue;
									}
									if (((MenuTreeParent) nested2).getIngredient() == prev) {
										MenuTreeParent nestedParent = ((MenuTreeParent) nested2).getParent();
										nestedParent.addChild(parent);
									}
								}
							}
						}
					}
				}
			}
		} else {
			mTree.add(parent);
		}
		if (!contract.isEmpty()) {
			mTree.addAll(contract);
		}
	}

	/**
	 * True only for an ingredient with a non-empty pre- or post-qualifier and neither food nor
	 * recipe.
	 */
	private static boolean isQualifierOnly(Ingredient ingredient) {
		if (ingredient.getPreQualifier() != null && !ingredient.getPreQualifier().isEmpty()) {
			return ingredient.getFood() == null && ingredient.getRecipeDescriptor() == null;
		} else if (ingredient.getPostQualifier() != null && !ingredient.getPostQualifier().isEmpty()) {
			return ingredient.getFood() == null && ingredient.getRecipeDescriptor() == null;
		}
		return false;
	}

	/**
	 * Sorts a copy in ascending display order by swapping pairs in place; the order of equal
	 * values is not kept. For orders [3, 1, 2]: i=0 swaps in 1, giving [1, 3, 2]; i=1 swaps in 2,
	 * giving [1, 2, 3]. An empty collection gives an empty array.
	 */
	private static Ingredient[] sortByDisplayOrder(Collection<Ingredient> ingredients) {
		Ingredient[] ing = ingredients.toArray(new Ingredient[ingredients.size()]);
		for (int i = 0; i < ing.length - 1; i++) {
			for (int j = i + 1; j < ing.length; j++) {
				if (ing[j].getDisplayOrder() < ing[i].getDisplayOrder()) {
					Ingredient x = ing[i];
					ing[i] = ing[j];
					ing[j] = x;
				}
			}
		}
		return ing;
	}

	/**
	 * Joins quantity, unit, pre-qualifier, food name and post-qualifier, each followed by a space,
	 * and returns null when none of the unit, qualifier or name parts was added. Quantity string
	 * 3/2 with a cup unit and an egg food gives 3/2 cups egg: the unit uses the plural because 1.5
	 * exceeds 1, while the food stays singular because its whole part is 1. The food must be
	 * non-null, since its name is read unconditionally.
	 */
	private StringBuffer buildIngredientText(Ingredient ingredient) {
		// Read first, so a change of the toggle takes effect on the next text built.
		loadAbbreviationPref();
		StringBuffer sb = new StringBuffer();
		boolean anything = false;
		if (ingredient == null)
			return null;

		if (ingredient.getAmount() != null) {

			// A quantity of exactly 0 is left out of the text.
			if (ingredient.getAmount().getQuantityString() != null
					&& !ingredient.getAmount().getQuantityString().equals("0")) {
				sb.append(new StringBuilder(String.valueOf(ingredient.getAmount()
						.getQuantityString())).append(" ").toString());

			}

			if (ingredient.getAmount().getUnit() != null
					&& ingredient.getAmount().getUnit().getName() != null) {

				// Abbreviated units are used whatever the quantity; singular or plural only
				// matters for full unit names.
				if (useAbbreviatedUnits) {
					sb.append(new StringBuilder(String.valueOf(ingredient.getAmount().getUnit()
							.getAbbreviation())).append(" ").toString());
					anything = true;

				} else {

					String unitName = "";
					if (ingredient.getAmount().getQuantityString() != null) {

						// Fraction.getFraction throws NumberFormatException when the quantity
						// string cannot be parsed.
						Fraction qty = Fraction.getFraction(ingredient.getAmount()
								.getQuantityString());
						if (qty.floatValue() > 1.0f) {

							unitName = ingredient.getAmount().getUnit().getPluralName();

						} else {
							unitName = ingredient.getAmount().getUnit().getName();

						}
						// Falls back to the singular name when no plural is set.
						if (unitName == null || unitName.isEmpty()) {
							unitName = ingredient.getAmount().getUnit().getName();
						}
					}
					sb.append(new StringBuilder(String.valueOf(unitName)).append(" ").toString());
					anything = true;
				}

			}
		}

		if (ingredient.getPreQualifier() != null && !ingredient.getPreQualifier().isEmpty()) {
			sb.append(new StringBuilder(String.valueOf(ingredient.getPreQualifier())).append(" ")
					.toString());
			anything = true;
		}
		if (ingredient.getFood().getName() != null) {

			String foodName = "";
			if (ingredient.getAmount() != null) {
				if (ingredient.getAmount().getQuantity() != null) {
					Fraction qty = ingredient.getAmount().getQuantity();

					if (qty != null) {
						// getProperWhole drops the fractional part, so 5/2 counts as 2 and takes
						// the plural while 3/2 counts as 1.
						int quantity = qty.getProperWhole();

						if (quantity > 1) {
							foodName = ingredient.getFood().getPluralName();

							if (foodName == null || foodName.isEmpty()) {
								foodName = ingredient.getFood().getName();
							}
						} else {
							foodName = ingredient.getFood().getName();
						}
					} else
						foodName = ingredient.getFood().getName();
				}
				// fall back to food name if no plural name found
				if (foodName == null || foodName.isEmpty()) {
					foodName = ingredient.getFood().getName();
				}
			} else {
				foodName = ingredient.getFood().getName();
			}
			sb.append(new StringBuilder(String.valueOf(foodName)).append(" ").toString());
			anything = true;
		}
		// Only null is checked here, so an empty post-qualifier still adds a trailing space and
		// sets anything.
		if (ingredient.getPostQualifier() != null) {
			sb.append(new StringBuilder(String.valueOf(ingredient.getPostQualifier())).append(" ")
					.toString());
			anything = true;
		}
		return anything ? sb : null;
	}

	/**
	 * Saves the edited menu, refusing an empty name, the name Menus in any case, and a name held
	 * by another menu. On success reloadData clears dirty; every refusal leaves dirty unchanged,
	 * which the callers check. For a new menu, currentMenu is set to the fresh copy before the
	 * duplicate check.
	 */
	final void saveMenu() {
		String name_ = titleText.getText().trim();

		if (name_.isEmpty()) {
			showWaitMessage(AppMessages.getMessage("menu.name.empty.warn"));
			return;
		}
		if (name_.equalsIgnoreCase("Menus")) {
			showWaitMessage(AppMessages.getMessage("duplicate.root.name.warn"));
			return;
		}
		ArrayList<Ingredient> ingredients = collectIngredients();
		MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();

		final Menu menu_ = service.findMenuByName(name_);

		boolean add = false;
		Menu copy = null;
		// add is true for a new menu or a renamed one and decides whether the bookshelf is told to
		// show it afterwards.
		if (currentMenu == null || currentMenu.getId() == null) {
			UsageTracker.track(UsageEvent.CREATE_A_NEW_MENU);
			copy = new Menu();
			this.currentMenu = copy;
			add = true;
			// ensure menu does not already exist
			if (menu_ != null && menu_.getTitle().equalsIgnoreCase(name_)) {
				showWaitMessage(AppMessages.getMessage("menu.duplicate.name"));
				return;
			}
		} else {
			copy = currentMenu;
			if (menu_ != null && menu_.getTitle().equalsIgnoreCase(name_)) {
				// The same name is allowed when it belongs to this menu itself.
				if (menu_.getId().longValue() != copy.getId().longValue()) {
					showWaitMessage(AppMessages.getMessage("menu.duplicate.name"));
					return;
				}
			}
			// name changed ?
			if (!currentMenu.getTitle().equals(name_)) {
				add = true;
			}
		}
		copy.setTitle(name_);
		copy.setDescription(descriptionText.getText());
		copy.setIngredients(ingredients);
		// True exactly in the new-menu branch, since currentMenu was then set to the id-less copy.
		boolean wasSaveAs = (currentMenu.getId() == null);
		copy = service.upsert(copy, SyncOption.SYNC);

		// A new menu is fetched again by the id that upsert returned, so currentMenu holds the
		// stored object.
		if (currentMenu.getId() == null) {
			currentMenu = service.getMenu(copy.getId());
		}

		// A new menu is placed in the Menus folder; an existing one is updated where it is already
		// shelved.
		if (wasSaveAs)
			CookbookActions.addMenuToFolder(currentMenu, "Menus");
		else
			menuHelper.updateMenuInShelf(currentMenu);

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BookshelfView bookview = (BookshelfView) page
				.findView("com.taldelin.dralevia.ui.views.bookshelfView");
		if (add && bookview != null)
			bookview.showMenu(currentMenu, null);

		// Rebuilds the tree from storage and clears dirty, which marks the save as successful.
		reloadData();
	}

	/**
	 * Flattens three tree levels in pre-order, numbering display order from 0 and writing
	 * qualifiers back so populateTree can rebuild the same shape. A top-level qualifier is stored
	 * as a pre-qualifier and a second-level one as a post-qualifier. Second-level recipes take the
	 * latest top qualifier as pre, and third-level recipes take both the latest pre and post. For
	 * Dinner > Mains > Soup, the orders are 0, 1, 2 and Soup gets pre Dinner and post Mains. The
	 * tree's Ingredient objects are changed in place.
	 */
	final ArrayList<Ingredient> collectIngredients() {
		ArrayList<Ingredient> ingredients = new ArrayList<Ingredient>();
		int ct = 0;

		// preQ and postQ carry over between siblings and top nodes, holding the latest qualifier
		// seen so far rather than resetting per branch.
		String preQ = "";
		String postQ = "";
		for (MenuTreeObject top : treeRoot.getChildren()) {

			Ingredient ingredient = top.getIngredient();

			if (ingredient.getFood() == null && ingredient.getRecipeDescriptor() == null) {
				if (ingredient.getPostQualifier() != null
						&& !ingredient.getPostQualifier().isEmpty()) {
					ingredient.setPreQualifier(ingredient.getPostQualifier());
					ingredient.setPostQualifier("");
				}
				preQ = ingredient.getPreQualifier();
			} else if (ingredient.getRecipeDescriptor() == null) {
				ingredient.getFood();
			}

			// Every node must carry an ingredient, since its food is read above without a null
			// check.
			ingredient.setDisplayOrder(ct++);
			ingredients.add(ingredient);

			if (top instanceof MenuTreeParent) {
				for (MenuTreeObject nested : ((MenuTreeParent) top).getChildren()) {

					Ingredient nestedIngredient = nested.getIngredient();
					if (nestedIngredient.getFood() == null
							&& nestedIngredient.getRecipeDescriptor() == null) {
						if (nestedIngredient.getPreQualifier() != null
								&& !nestedIngredient.getPreQualifier().isEmpty()) {
							nestedIngredient.setPostQualifier(nestedIngredient.getPreQualifier());
							nestedIngredient.setPreQualifier("");
						}
						postQ = nestedIngredient.getPostQualifier();
					} else if (nestedIngredient.getRecipeDescriptor() != null) {
						nestedIngredient.setPostQualifier("");
						nestedIngredient.setPreQualifier(preQ);

					}

					nestedIngredient.setDisplayOrder(ct++);
					ingredients.add(nestedIngredient);

					if (nested instanceof MenuTreeParent) {
						for (MenuTreeObject grandNested : ((MenuTreeParent) nested).getChildren()) {

							Ingredient grandNestedIngredient = grandNested.getIngredient();
							if (grandNestedIngredient.getRecipeDescriptor() != null) {
								// set the qualifiers
								grandNestedIngredient.setPreQualifier(preQ);
								grandNestedIngredient.setPostQualifier(postQ);
							}

							grandNestedIngredient.setDisplayOrder(ct++);
							ingredients.add(grandNestedIngredient);
						}

					}
				}
			}

		}
		return ingredients;
	}

	/**
	 * Focuses the title and brings the current menu forward in the bookshelf each time the view
	 * gets focus.
	 */
	public void setFocus() {
		titleText.setFocus();
		showInBookshelf();
	}

	/**
	 * Runs before createPartControl: sets an empty current menu, reads the abbreviation toggle,
	 * registers for sync progress, and fills the font registry. Sizes are 10 and 8 on Windows and
	 * 14 and 12 elsewhere.
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		menuImage = PluginActivator.getDefault().getImage("menu");

		activeView = this;
		currentMenu = new Menu();
		loadAbbreviationPref();

		setTitleImage(PluginActivator.getDefault().getImage("menu"));
		firePropertyChange(PROP_TITLE);

		final SyncService syncService = ServiceFactory.getInstance().getSyncService();
		// Unregistered in dispose.
		syncService.addDownSyncProgressListener(this);

		// font setup
		fontRegistry = new FontRegistry(getSite().getShell().getDisplay());
		final int size = PlatformSupport.isWin() ? 10 : 14;
		final int smallSize = PlatformSupport.isWin() ? 8 : 12;
		fontRegistry.put("big_label", new FontData[] { new FontData("Tahoma", size, SWT.NORMAL) });
		fontRegistry.put("big_button", new FontData[] { new FontData("Tahoma", size, SWT.NORMAL) });
		fontRegistry.put("big_section", new FontData[] { new FontData("Tahoma", size, SWT.BOLD) });
		fontRegistry.put("small_label", new FontData[] { new FontData("Tahoma", smallSize,
				SWT.NORMAL) });
		fontRegistry.put("small_button", new FontData[] { new FontData("Tahoma", smallSize,
				SWT.NORMAL) });
		fontRegistry.put("small_section", new FontData[] { new FontData("Tahoma", smallSize,
				SWT.BOLD) });

	}

	/**
	 * Boolean.valueOf on the state's text is true only for the text true in any case, so any other
	 * value turns abbreviations off.
	 */
	private void loadAbbreviationPref() {
		ICommandService cs = PlatformUI.getWorkbench().getService(
				ICommandService.class);
		Command c = cs.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
		Boolean useAbbreviations = Boolean.valueOf(c.getState("org.eclipse.ui.commands.toggleState")
				.getValue().toString());
		if (useAbbreviations) {
			useAbbreviatedUnits = true;
		} else {
			useAbbreviatedUnits = false;
		}

	}

	/**
	 * An unsaved menu has no shelf entry, so the Menus folder is shown instead.
	 */
	private void showInBookshelf() {
		final Menu recipe = currentMenu;
		BookshelfView shelf = getBookshelfView();
		if (shelf != null) {
			if (recipe.getId() != null)
				shelf.showMenu(recipe, null, false);
			else
				shelf.showFolder("Menus", null, false);
		}
	}

	/**
	 * Returns a new array with SWT.BOLD added to each style, keeping each name and height.
	 */
	public static FontData[] boldFontData(FontData[] descriptors, int styleOption) {
		FontData[] bold = new FontData[descriptors.length];
		for (int i = 0; i < bold.length; i++) {
			FontData old = descriptors[i];
			bold[i] = new FontData(old.getName(), old.getHeight(), old.getStyle() | SWT.BOLD);
		}
		return bold;
	}

	/**
	 * Drops the recipe reference and adds the ingredient to the tree again through addItemToTree,
	 * with menuRoot as the target.
	 */
	public final void clearRecipeDescriptor(Ingredient ingredient) {
		ingredient.setRecipeDescriptor(null);
		addItemToTree(menuViewer, menuRoot, ingredient);
	}

	/**
	 * Tries to save first; if the save was refused and the view is still dirty, the new menu is
	 * not started. The second pushHistory returns early, because setCurrentMenu has already put
	 * this id-less menu on top.
	 */
	public final void createNewMenu() {
		// check for unsaved changes
		saveMenu();
		if (isDirty())
			return;
		Menu newMenu = new Menu();
		this.setCurrentMenu(newMenu);
		this.pushHistory(newMenu);
		firePropertyChange(PROP_DIRTY);

	}

	/**
	 * Adds a dropped or chosen object under a target node. Strings must carry rid= and are
	 * resolved to a recipe descriptor; Ingredients with food become food nodes, descriptors become
	 * recipe nodes, and labels or other objects become qualifier text. The level is chosen from
	 * the target: type 1 under the root, type 2 under a top-level node, and type 3 one level
	 * lower, for foods and recipes only. Type 0 adds nothing but still marks the view dirty.
	 */
	void addItemToTree(TreeViewer tree, MenuTreeParent selectedObj, Object obj) {
		// select here the tree item that is the target of the add
		MenuTreeParent node = null;
		Ingredient ingredient = null;
		Food food = null;
		Recipe recipe = null;
		if (obj instanceof String) {
			// dropped text of the form ...rid=<id>
			String str = obj.toString();

			if (!str.contains("rid="))
				return;

			// Everything after the first rid= is the id; for abc rid=1,234 the commas are removed
			// and 1234 is looked up. Any other trailing text makes Long.parseLong throw
			// NumberFormatException.
			int idx = str.indexOf("rid=");
			String val = str.substring(idx + 4);

			long rid = Long.parseLong(val.contains(",") ? val.replace(",", "") : val);

			com.taldelin.dralevia.core.service.RecipeService rs = com.taldelin.dralevia.core.service.ServiceFactory
					.getInstance().getRecipeService();
			com.taldelin.dralevia.core.model.RecipeDescriptor rd = rs.findRecipeDescriptor(rid);

			if (rd == null)
				return;
			obj = rd;

		}

		if (obj instanceof Ingredient) {
			ingredient = (Ingredient) obj;
			food = ((Ingredient) obj).getFood();
		} else if (obj instanceof RecipeDescriptor) {
			RecipeDescriptor descrip = (RecipeDescriptor) obj;
			recipe = new Recipe();
			recipe.setId(descrip.getId());

			recipe.setTitle(descrip.getTitle());
		} else if (obj instanceof Label) {
			node = new MenuTreeParent(((Label) obj).getLabelText());
		} else
			node = new MenuTreeParent(obj.toString());

		if (food != null) {
			StringBuffer sb = buildIngredientText(ingredient);
			if (sb != null) {
				// Removes the literal text null that String.valueOf writes for missing parts, then
				// keeps the node only if some text remains.
				String name = sb.toString().replaceAll("null", "").trim();
				if (!name.trim().isEmpty())
					node = new MenuTreeParent(name);
			}

		} else if (recipe != null) {
			node = new MenuTreeParent(recipe.getTitle());
		}

		int type = 0;

		// With no target, the first top-level node is used, or the root itself when the tree is
		// empty.
		if (selectedObj == null) {
			// default to the first top-level item
			Object input = tree.getInput();
			if (input instanceof MenuTreeParent) {
				MenuTreeObject[] children = ((MenuTreeParent) input).getChildren();
				if (children.length != 0) {
					selectedObj = (MenuTreeParent) children[0];
				} else {
					selectedObj = (MenuTreeParent) input;
				}
			}

		} else if (selectedObj.getIngredient() != null
				&& selectedObj.getIngredient().getRecipeDescriptor() != null) {
			// A food or recipe cannot hold children, so its parent becomes the target.
			selectedObj = selectedObj.getParent();
		} else if (selectedObj.getIngredient() != null
				&& selectedObj.getIngredient().getFood() != null) {
			selectedObj = selectedObj.getParent();
		}

		// A level is chosen only when the target is a heading: no ingredient, or a qualifier
		// without food or recipe.
		if (selectedObj.getIngredient() == null
				|| (selectedObj.getIngredient().getFood() == null && selectedObj.getIngredient()
						.getRecipeDescriptor() == null)) {
			if (selectedObj.getName().equals("")) {
				// Dropping onto the root gives type 1, whether the object is a recipe or not.
				type = (obj instanceof RecipeDescriptor) ? 1 : 1; // add where nothing is
			} else if (selectedObj.getParent().getName().equals("")) {
				type = 2;
			} else if (selectedObj.getParent().getParent().getName().equals("")) {
				type = (food != null || recipe != null) ? 3 : 0; // add at this level
			}
		}

		if (type != 0) // valid
		{

			Ingredient ingredient_ = new Ingredient();
			switch (type) {
			// At root level a plain text becomes a pre-qualifier heading; foods and recipes keep
			// their own ingredient or get a new one holding the recipe.
			case 1: // always a PRE-qualifier (or a food or recipe item)
				if (food != null)
					ingredient_ = ingredient;
				else if (recipe != null)
					ingredient_.setRecipeDescriptor(recipe);
				else
					ingredient_.setPreQualifier(node.getName());
				break;
			// Under a top-level heading text becomes a post-qualifier. node is null only for an
			// Ingredient without food, which is then named by describeIngredient.
			case 2: // always a POST-qualifier
				if (food != null)
					ingredient_ = ingredient;
				else if (recipe != null)
					ingredient_.setRecipeDescriptor(recipe);
				else if (food == null && recipe == null && node == null) {
					node = new MenuTreeParent(describeIngredient(ingredient));
					ingredient_ = ingredient;
				} else
					ingredient_.setPostQualifier(node.getName());
				break;
			// Type 3 is only chosen for foods and recipes, so no qualifier text is set here.
			default:
				if (food != null)
					ingredient_ = ingredient;
				else if (recipe != null)
					ingredient_.setRecipeDescriptor(recipe);
			}

			// Links the node in both directions, adds it to the viewer, and selects it so a
			// following add targets it.
			if (node != null) {
				node.setIngredient(ingredient_);
				selectedObj.addChild(node);
				node.setParent(selectedObj);
				tree.add(selectedObj, node);
				tree.reveal(node);
				tree.refresh();
				if (node != null) {
					selectObject(node);
				}
			}
		}
		dirty = true;
		this.firePropertyChange(PROP_DIRTY);

	}

	/**
	 * Shows an informational notification titled with the wait message and the menu image.
	 */
	private static void showWaitMessage(String message) {
		Image image = PluginActivator.getDefault().getImage("menu");
		NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), message, image);
	}

	/**
	 * Adds a thin separator to the given section.
	 */
	private static void createSeparator(FormToolkit toolkit, Composite inner) {
		Control separator = toolkit.createCompositeSeparator(inner);
		GridData twd = new GridData(SWT.FILL, GridData.FILL_BOTH, false, false, 2, 1);
		twd.horizontalSpan = 2;
		twd.heightHint = 2;
		separator.setLayoutData(twd);
	}

	/**
	 * Selecting through the viewer fires the selection listeners, which update selectedObject and
	 * the context menu.
	 */
	void selectObject(MenuTreeObject node) {
		menuViewer.setSelection(new StructuredSelection(node));
	}

	/**
	 * Uses ISaveablePart2's codes, where 0 is YES, 1 is NO and 2 is CANCEL. On yes the menu is
	 * saved here, and a save refused by validation returns CANCEL so the view stays open.
	 * Otherwise NO is returned, so the workbench does not save a second time.
	 */
	public int promptToSaveOnClose() {
		// 0 = yes; 1 = no; 2 = cancel
		if (dirty) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage();
			page.activate(this);

			int choice = NotificationService.getInstance().askSaveChanges(
					EditorManager.saveMenuTitle, this.getTitle(), menuImage);
			if (choice == 0) {
				saveMenu();
				if (dirty)
					return 2;
			} else if (choice == 2) {
				return 2;
			}
		}
		return ISaveablePart2.NO;
	}

	/**
	 * Null when the bookshelf view is not open on the active page.
	 */
	private static BookshelfView getBookshelfView() {
		IWorkbenchPage currentPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
		BookshelfView bookview = (BookshelfView) currentPage
				.findView("com.taldelin.dralevia.ui.views.bookshelfView");
		return bookview;
	}

	/**
	 * Rebuilds a node's text from its ingredient; the ingredient must have food and give non-null
	 * text, since the result's toString is taken without a check.
	 */
	public final void updateItemName(Object obj) {
		if (menuViewer == null)
			return;
		MenuTreeObject parent = (MenuTreeObject) obj;
		Ingredient ingredient = parent.getIngredient();
		StringBuffer sb = buildIngredientText(ingredient);
		parent.setName(sb.toString());
		menuViewer.update(obj, null);
	}

	/**
	 * Back is enabled only when historyIndex is above 0, and forward only when it is neither -1
	 * nor the last index. With index 0 of 3, back is off and forward on. The tree is then
	 * revalidated and the menu id stored.
	 */
	public void partActivated(IWorkbenchPartReference partRef) {
		if (partRef.getId().equals("com.taldelin.dralevia.ui.views.MenuPlanningView")) {
			if (historyIndex <= 0) {
				ToolbarController.getInstance().setBackEnabled(false);
			} else {
				ToolbarController.getInstance().setBackEnabled(true);
			}
			if (historyIndex == -1 || historyIndex == this.getHistorySize() - 1) {
				ToolbarController.getInstance().setForwardEnabled(false);
			} else {
				ToolbarController.getInstance().setForwardEnabled(true);
			}
			cleanTree();
			storeMenuIdPreference();
		}
	}

	/**
	 * Same toolbar and tree refresh as partActivated, without storing the menu id.
	 */
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		if (partRef.getId().equals("com.taldelin.dralevia.ui.views.MenuPlanningView")) {
			if (historyIndex <= 0) {
				ToolbarController.getInstance().setBackEnabled(false);
			} else {
				ToolbarController.getInstance().setBackEnabled(true);
			}
			if (historyIndex == -1 || historyIndex == this.getHistorySize() - 1) {
				ToolbarController.getInstance().setForwardEnabled(false);
			} else {
				ToolbarController.getInstance().setForwardEnabled(true);
			}
			cleanTree();
		}
	}

	/**
	 * Does nothing before the tree exists or has an input.
	 */
	private void cleanTree() {
		if (menuViewer == null)
			return;
		MenuTreeParent root = (MenuTreeParent) menuViewer.getInput();
		if (root == null)
			return;
		this.normalizeTree(root);
		menuViewer.refresh();
	}

	/**
	 * Revalidates each node's ingredient against storage and renames it from describeIngredient.
	 * Nodes whose description is null, including those whose food or recipe no longer exists, are
	 * removed once the loop ends. Nodes with an empty name are neither renamed nor removed.
	 * Recursion runs before the removals, so children of removed nodes are still processed.
	 */
	private void normalizeTree(MenuTreeParent root) {
		// refresh the names of all entries
		Vector<MenuTreeObject> removes = new Vector<MenuTreeObject>();
		for (MenuTreeObject o : root.getChildren()) {
			// validate references
			Ingredient vi = validateIngredient(o.getIngredient());
			o.setIngredient(vi);
			String name = o.getName();
			String descript = null;

			if (!name.equals("")) {
				descript = describeIngredient(o.getIngredient());
				if (descript != null)
					o.setName(descript);
				else
					removes.add(o);
			}
			if (o instanceof MenuTreeParent) {
				normalizeTree((MenuTreeParent) o);
			}
		}

		// remove those items having removed references
		for (MenuTreeObject o : removes) {
			o.getParent().removeChild(o);
		}

	}

	/**
	 * Picks the first available of food text, recipe title, pre-qualifier and post-qualifier; null
	 * for no ingredient or one with none of these.
	 */
	final String describeIngredient(Ingredient ingred) {

		if (ingred == null)
			return null;
		if (ingred.getFood() != null) {
			return buildIngredientText(ingred).toString();
		} else if (ingred.getRecipeDescriptor() != null) {
			return ingred.getRecipeDescriptor().getTitle();
		} else if (ingred.getPreQualifier() != null && !ingred.getPreQualifier().isEmpty()) {
			return ingred.getPreQualifier();
		} else if (ingred.getPostQualifier() != null && !ingred.getPostQualifier().isEmpty()) {
			return ingred.getPostQualifier();
		}
		return null;
	}

	/**
	 * A unit that can no longer be found is cleared while the ingredient is kept. A missing food
	 * gives null, as does a recipe id found neither as a recipe nor as a menu, so menus can stand
	 * in a menu as recipe entries. Parts without ids are not checked.
	 */
	private static Ingredient validateIngredient(Ingredient ingred) {
		if (ingred == null)
			return null;

		com.taldelin.dralevia.core.service.UnitsService unitsSvc = com.taldelin.dralevia.core.service.ServiceFactory
				.getInstance().getUnitsService();
		com.taldelin.dralevia.core.service.IngredientService ingredSvc = com.taldelin.dralevia.core.service.ServiceFactory
				.getInstance().getIngredientService();
		com.taldelin.dralevia.core.service.RecipeService recipeSvc = com.taldelin.dralevia.core.service.ServiceFactory
				.getInstance().getRecipeService();
		com.taldelin.dralevia.core.service.MenuPlannerService menuSvc = com.taldelin.dralevia.core.service.ServiceFactory
				.getInstance().getMenuPlannerService();

		// check the unit
		Amount amt = ingred.getAmount();
		if (amt != null) {
			Unit _unit = amt.getUnit();

			if (_unit != null && _unit.getId() != null) {
				if (unitsSvc.findUnit(_unit.getId()) == null) {
					ingred.getAmount().setUnit(null);
				}
			}
		}

		// check the food
		Food food = ingred.getFood();
		if (food != null) {

			if (food.getId() != null && ingredSvc.getFoodItem(food.getId()) == null)
				return null; // this can no longer be found
		}

		// check the recipe
		RecipeDescriptor recDescrip = ingred.getRecipeDescriptor();
		if (recDescrip != null) {

			if (recDescrip.getId() != null) {
				if (recipeSvc.findRecipe(recDescrip.getId()) == null) {
					if (menuSvc.getMenu(recDescrip.getId()) == null) {
						return null; // this can no longer be found
					}
				}
			}
		}

		return ingred;
	}

	/**
	 * When no editor reference on the active page has this view's id, switches to the recipe
	 * browser perspective.
	 */
	public void partClosed(IWorkbenchPartReference partRef) {
		if (partRef.getId().equals("com.taldelin.dralevia.ui.views.MenuPlanningView")) {

			IWorkbenchPage currentPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage();
			if (currentPage == null)
				return;
			// check to see if view part is closed in the parent page
			boolean isClosed = true;
			IEditorReference[] editors = currentPage.getEditorReferences();

			for (IEditorReference ed : editors) {
				if (ed.getId().equals("com.taldelin.dralevia.ui.views.MenuPlanningView"))
					isClosed = false;
			}
			if (isClosed) {
				PerspectiveManager.switchPerspective(
						"com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
			}
		}
	}

	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	/**
	 * Reacts only when this view is hidden, calling disableCaptureTools with false.
	 */
	public void partHidden(IWorkbenchPartReference partRef) {
		if (!partRef.getId().equals("com.taldelin.dralevia.ui.views.MenuPlanningView"))
			return;
		ToolbarController.getInstance().disableCaptureTools(false);
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {

	}

	/**
	 * Switches to the menu planning perspective, stores the menu id and starts a LayoutCheckThread
	 * for this view.
	 */
	public void partOpened(IWorkbenchPartReference partRef) {
		if (partRef.getId().equals("com.taldelin.dralevia.ui.views.MenuPlanningView")) {
			PerspectiveManager.switchPerspective(
					"com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView", true);
			storeMenuIdPreference();
			LayoutCheckThread t = new LayoutCheckThread(this);
			t.start();
		}
	}

	/**
	 * The preference holds 0 for an unsaved menu, otherwise the menu's id as text.
	 */
	private void storeMenuIdPreference() {
		Menu current = this.currentMenu;
		if (current.getId() == null) // unsaved menu
		{
			PlatformUI.getPreferenceStore().putValue("Menu_Obj_Id", "0");
		} else {
			PlatformUI.getPreferenceStore().putValue("Menu_Obj_Id", current.getId().toString());
		}
	}

	public void partVisible(IWorkbenchPartReference partRef) {

	}

	/**
	 * Gives the help system a context provider for this view; other adapters come from ViewPart.
	 */
	@Override
	public Object getAdapter(Class obj) {
		if (obj.equals(IContextProvider.class))
			return new MyContextProvider(this);

		return super.getAdapter(obj);
	}

	public void doSave(IProgressMonitor monitor) {
		saveMenu();
	}

	/**
	 * Left empty; isSaveAsAllowed returns false, so the workbench does not offer Save As.
	 */
	public void doSaveAs() {

	}

	public boolean isDirty() {
		return dirty;

	}

	public boolean isSaveAsAllowed() {
		return false;

	}

	public boolean isSaveOnCloseNeeded() {

		return dirty;
	}

	/**
	 * Switches to another menu. A different menu with unsaved edits prompts first: yes saves and
	 * stops if the save was refused, cancel stops, and no discards. The same menu with unsaved
	 * edits returns at once and keeps them. Otherwise labels and tree are reloaded, the menu is
	 * pushed to history, and the bookshelf, browser and stored id preference are updated.
	 */
	public final void setCurrentMenu(Menu aMenu) {
		if (isDifferentMenu(aMenu) && isDirty()) {
			// ask to save changes (unsaved edits)
			Image img = PluginActivator.getDefault().getImage("menu");
			String title = currentMenu.getTitle();
			if (title == null) {
				title = "New Menu";
			}
			int choice = NotificationService.getInstance().askSaveChanges(
					EditorManager.saveMenuTitle, title, img);
			if (choice == 0) {
				this.saveMenu();
				if (dirty) {
					return;
				}
			} else if (choice == 2) {
				return;
			}
		} else if (!isDifferentMenu(aMenu) && isDirty()) {
			// same menu with unsaved changes: keep the edits
			return;
		}

		this.currentMenu = aMenu;
		loadLabels();
		ingredientViewer.setInput(labels);
		// Runs after currentMenu is set, so pushHistory compares the incoming menu with the
		// history entry on top.
		pushHistory(aMenu);
		reloadData();
		titleText.setFocus();
		showInBookshelf();
		if (tabFolder.getSelectionIndex() == 0) {
			refreshBrowser();
		}
		if (this.currentMenu.getId() == null) {

			PlatformUI.getPreferenceStore().putValue("Menu_Obj_Id", "0");
			if (Version.isVersion11()) {
				// A new menu opens on the edit tab, since there is nothing to show in the browser
				// yet.
				tabFolder.setSelection(1); // switch to edit view
			}
			titleText.setFocus();
		} else {
			PlatformUI.getPreferenceStore().putValue("Menu_Obj_Id", this.currentMenu.getId().toString());
		}
	}

	/**
	 * Compares by id only; two unsaved menus count as the same, and ids 5 and 5 give false.
	 */
	private boolean isDifferentMenu(Menu newMenu) {
		if (newMenu.getId() == null && currentMenu.getId() == null) {
			return false;
		}
		if (newMenu.getId() == null && currentMenu.getId() != null) {
			return true;
		}
		if (newMenu.getId() != null && currentMenu.getId() == null) {
			return true;
		}
		if (newMenu.getId().longValue() != currentMenu.getId().longValue()) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the menu to the view history.
	 * 
	 * @param menu
	 */
	private void pushHistory(Menu menu) {
		if (historyIndex != -1) {
			Menu last = history.get(history.size() - 1);
			if (historyIndex != history.size() - 1) {
				last = history.get(historyIndex);
			}
			if (currentMenu.getId() == null) {
				if (last.getId() == null) {
					return; // the last object is already on top
				}
			} else {
				if (last.getId() != null) {
					if (last.getId().longValue() == currentMenu.getId().longValue()) {
						return; // the last object is already on top
					}
				}
			}
			// destroy the tail
			history = history.subList(0, historyIndex + 1);
		}
		history.add(menu);
		historyIndex = history.size() - 1;
		if (historyIndex <= 0) {
			ToolbarController.getInstance().setBackEnabled(false);
		} else {
			ToolbarController.getInstance().setBackEnabled(true);
		}
		if (historyIndex == -1 || historyIndex == this.getHistorySize() - 1) {
			ToolbarController.getInstance().setForwardEnabled(false);
		} else {
			ToolbarController.getInstance().setForwardEnabled(true);
		}
	}

	/**
	 * Moves backward in history and returns the previous menu in the history.
	 */
	public final Menu goBack() {
		while (historyIndex > 0) {
			Menu previous = history.get(historyIndex - 1);
			historyIndex--;
			if (previous != null) {
				return previous;
			}
		}
		return null;
	}

	/**
	 * View has a history of which it can traverse by calling back or forward. This value gives
	 * the current index.
	 * 
	 * @return current index in the history to which the view can perform back or forward
	 */
	public final int getHistoryIndex() {
		return historyIndex;
	}

	/**
	 * Moves forward in history and returns the next menu in the history.
	 */
	public final Menu goForward() {
		// Only moves the index forward, skipping null entries, and returns that menu. Null when
		// the history is empty or already at its last entry.
		while (historyIndex != -1 && historyIndex != history.size() - 1) {
			Menu next = history.get(historyIndex + 1);
			historyIndex++;
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	/**
	 * The size of the history menus of which this view can traverse via back or forward
	 * 
	 * @return
	 */
	public final int getHistorySize() {
		return history.size();
	}

	/**
	 * @return the currentMenu
	 */
	public final Menu getCurrentMenu() {
		return currentMenu;
	}

	/**
	 * Builds a copy of the current menu
	 * 
	 * @return
	 */
	public final Menu buildMenu() {
		// The untrimmed field text is written into currentMenu itself before the copy;
		// collectIngredients also rewrites the qualifiers of the tree's ingredients.
		this.currentMenu.setTitle(titleText.getText());
		currentMenu.setDescription(descriptionText.getText());
		Menu copy = CookbookActions.copyMenu(currentMenu, collectIngredients());
		return copy;
	}

	private void loadUrl(String url) {
		browser.stop();
		browser.setUrl(url);

	}

	/**
	 * Copies the tree into plain nodes for the browser, stores a built menu copy under its id, or
	 * under the current time in milliseconds for an unsaved menu, and loads the local menu-editor
	 * page for that key.
	 */
	public final void refreshBrowser() {
		if (!Version.isVersion11()) {
			return; // nothing
		}
		if (browser != null && !browser.isDisposed()) {
			MenuTreeParent root = (MenuTreeParent) menuViewer.getInput();
			List<MenuTreeParent> childs = new ArrayList<MenuTreeParent>();
			for (MenuTreeObject oo : root.getChildren()) {
				if (oo instanceof MenuTreeParent) {
					childs.add(toBrowserTree(oo));
				}
			}
			Menu menu = buildMenu();
			long mid = menu.getId() != null ? menu.getId().longValue() : System
					.currentTimeMillis();
			EditorManager.getInstance().putMenu(mid, menu);

			System.out.println("Menu Browser refresh");
			System.out.println(childs.size() + ": " + childs);
			EditorManager.getInstance().setMenuTree(childs);
			for (MenuTreeParent m : childs) {
				System.out.println("item name : " + m.getName());
				System.out.println("item name : " + m.toString());
			}

			String url = "http://localhost:5918/menu-editor?mid=" + mid;
			loadUrl(url);

		}
	}

	/**
	 * Copies a node's name and children recursively; leaves get an empty child list. For a recipe
	 * entry, an image link is set when a stored image with data exists, and descriptor type 7
	 * marks the node as a menu, any other type as a recipe. A RuntimeException in the lookup is
	 * printed and leaves both flags unset.
	 */
	private MenuTreeParent toBrowserTree(MenuTreeObject obj) {
		MenuTreeParent o = new MenuTreeParent(obj.getName());
		if (obj instanceof MenuTreeParent) {

			for (MenuTreeObject oo : ((MenuTreeParent) obj).getChildren()) {
				o.addChild(toBrowserTree(oo));
			}
		} else {
			List<MenuTreeObject> noChild = new ArrayList<MenuTreeObject>();
			o.addChilds(noChild);

		}
		if (obj.getIngredient() != null && obj.getIngredient().getRecipeDescriptor() != null) {
			Media m = null;
			MediaService mservice = ServiceFactory.getInstance().getMediaService();
			m = mservice.findImage(obj.getIngredient().getRecipeDescriptor().getId(), 4L);
			Descriptor type;
			if (m != null && m.getMediaData() != null) {
				o.setImg("http://localhost:5918/getImage?rid="
						+ obj.getIngredient().getRecipeDescriptor().getId() + "&entity=4");
			}
			FolderService fService = ServiceFactory.getInstance().getFolderService();
			try {
				type = fService.findDescriptorById(obj.getIngredient().getRecipeDescriptor()
						.getId());
				if (type.getType().intValue() == 7) {
					o.setMenu(true);
					o.setRecipeid(obj.getIngredient().getRecipeDescriptor().getId());
				} else {
					o.setRecipe(true);
					o.setRecipeid(obj.getIngredient().getRecipeDescriptor().getId());
				}
			} catch (RuntimeException e) {

				e.printStackTrace();
			}

		}
		return o;
	}

	/***************************************************************
	 * Entity listener methods
	 */

	public void changed(Model model) {

		// For a Label, copies the stored uuid, order and text into the matching entry. For a
		// change to the current saved menu, copies its stored fields into currentMenu and calls
		// setCurrentMenu with it. Because that is the same menu, unsaved edits make setCurrentMenu
		// return early and the tree is not rebuilt.
		if (!(model instanceof com.taldelin.dralevia.core.model.Menu)
				&& !(model instanceof com.taldelin.dralevia.core.model.Label)) {
			return;
		}
		if (model instanceof com.taldelin.dralevia.core.model.Label) {
			Label label = (Label) model;
			final MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
			Label content = service.getLabel(label.getId());
			for (Label r : labels) {
				if (r.getId().longValue() != content.getId().longValue()) {
					continue;
				}
				r.setUuid(content.getUuid());
				r.setDisplayOrder(content.getDisplayOrder());
				r.setLabelText(content.getLabelText());
				ingredientViewer.refresh();
				return;
			}
			return;
		}
		Menu menu = (Menu) model;
		if (currentMenu.getId() == null
				|| menu.getId().longValue() != currentMenu.getId().longValue()) {
			return;
		}

		final MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
		Menu content = service.getMenu(menu.getId());

		currentMenu.setUuid(content.getUuid());
		currentMenu.setDisplayOrdinal(content.getDisplayOrdinal());
		currentMenu.setDescription(content.getDescription());
		currentMenu.setTitle(content.getTitle());
		currentMenu.setIngredients(content.getIngredients());
		setCurrentMenu(currentMenu);
	}

	public void added(Model model) {
		// Only labels are handled; the stored copy of the label is appended to the table.
		if (!(model instanceof com.taldelin.dralevia.core.model.Label)) {
			return;
		}
		if (model instanceof com.taldelin.dralevia.core.model.Label) {
			Label label = (Label) model;
			final MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
			Label content = service.getLabel(label.getId());

			labels.add(content);
			ingredientViewer.refresh();

			return;
		}
	}

	public void deleted(Model model) {
		// A deleted label is removed by id, and the loop returns right after the removal so the
		// vector is not iterated further once changed. Deleting the current saved menu switches to
		// a new empty menu.
		if (!(model instanceof com.taldelin.dralevia.core.model.Menu)
				&& !(model instanceof com.taldelin.dralevia.core.model.Label)) {
			return;
		}
		if (model instanceof com.taldelin.dralevia.core.model.Label) {
			Label label = (Label) model;

			for (Label r : labels) {
				if (r.getId().longValue() != label.getId().longValue()) {
					continue;
				}
				labels.remove(r);
				ingredientViewer.refresh();
				return;
			}
			return;
		}
		Menu menu = (Menu) model;
		if (currentMenu.getId() == null
				|| menu.getId().longValue() != currentMenu.getId().longValue()) {
			return;
		}

		this.setCurrentMenu(new Menu());

	}

	/*****************************************************************************/

	@Override
	public void dispose() {
		// Undoes the registrations made in init and createPartControl.
		final SyncService syncService = ServiceFactory.getInstance().getSyncService();
		syncService.removeDownSyncProgressListener(this);
		getSite().getPage().removePartListener(this);
		super.dispose();
	}

	/**
	 * Applies the LargeFonts preference only when it differs from the last applied value.
	 * Sections, buttons and labels take fonts from the registry. The tree, table and text fields
	 * get a font built two points larger (six on Mac) from their current font, or the default font
	 * back when small.
	 */
	public final void updateFonts() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		boolean largeRequested = store.getBoolean("LargeFonts");

		if (largeFonts != null) {
			if (largeRequested == largeFonts.booleanValue()) {
				return;
			}
		}
		largeFonts = Boolean.valueOf(largeRequested);

		detailsSection.setFont(fontRegistry.get(largeRequested ? "big_section" : "small_section"));
		labelsSection.setFont(fontRegistry.get(largeRequested ? "big_section" : "small_section"));
		menuSection.setFont(fontRegistry.get(largeRequested ? "big_section" : "small_section"));

		saveButton.setFont(fontRegistry.get(largeRequested ? "big_button" : "small_button"));
		saveNewButton.setFont(fontRegistry.get(largeRequested ? "big_button" : "small_button"));
		closeButton.setFont(fontRegistry.get(largeRequested ? "big_button" : "small_button"));
		addFoodButton.setFont(fontRegistry.get(largeRequested ? "big_button" : "small_button"));
		addLabelButton.setFont(fontRegistry.get(largeRequested ? "big_button" : "small_button"));

		nameLabel.setFont(fontRegistry.get(largeRequested ? "big_label" : "small_label"));
		instructionsLabel
				.setFont(fontRegistry.get(largeRequested ? "big_label" : "small_label"));

		if (largeRequested) {
			this.menuViewer.getTree().setFont(createLargeFont(menuViewer.getTree()));
			ingredientViewer.getTable().setFont(createLargeFont(ingredientViewer.getTable()));

			titleText.setFont(createLargeFont(titleText));
			descriptionText.setFont(createLargeFont(descriptionText));
		} else {
			menuViewer.getTree().setFont(null);
			ingredientViewer.getTable().setFont(null);
			titleText.setFont(null);
			descriptionText.setFont(null);
		}

		font = null;
		fontData = null;

		menuViewer.refresh(true);

		editPage.layout(true, true);

	}

	/**
	 * Built from the control's current font, so applying it twice would grow the font again;
	 * updateFonts avoids this by returning when the preference has not changed.
	 */
	private static Font createLargeFont(Control control) {

		FontData[] fontData = control.getFont().getFontData();

		FontDescriptor fontDescr = FontDescriptor.createFrom(control.getFont());
		fontDescr = fontDescr.increaseHeight(PlatformSupport.isMac() ? 6 : 2);

		Font f = fontDescr.createFont(control.getDisplay());
		return f;

	}

	/**
	 * Adds the trimmed text as a new label unless it is empty or matches an existing label in any
	 * case, showing a notice for either. The new order is the stored maximum plus one, or 0 when
	 * no labels exist: with a maximum of 4 it gets 5. The entry field is cleared in every case.
	 */
	void addLabel() {
		MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
		String text = ingredientText.getText().trim();
		if (!text.isEmpty()) {
			boolean duplicate = false;
			for (Label existing : labels) {
				if (existing.getLabelText().equalsIgnoreCase(text)) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				Label label = new Label();
				label.setLabelText(text);
				int order = -1;
				List<Label> allLabels = service.getAllLabel(7L);
				if (allLabels.size() > 0) {
					order = service.getMenuLabelMaxDisplayOrder();
				}
				order++;
				label.setDisplayOrder(order);
				long labelId = service.createLabel(label, SyncOption.SYNC);
				service.updateLabelParentType(7L, service.getLabel(labelId), SyncOption.SYNC);
				label.setId(labelId);
				labels.add(label);
				ingredientViewer.refresh();
			} else {
				showWaitMessage(AppMessages.getMessage("label.duplicate.name"));
			}
		} else {
			showWaitMessage(AppMessages.getMessage("label.name.empty.warn"));
		}
		ingredientText.setText("");
	}

	/**
	 * Sets the flag only; markDirty also notifies the workbench.
	 */
	void setDirty(boolean value) {
		dirty = value;
	}

	/** Marks the menu changed and tells the workbench, so saving is offered. */
	final void markDirty() {
		setDirty(true);
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * Re-adds the siblings of the target, placing the item before or after it.
	 */
	void insertItem(Object target, int location, MenuTreeObject item) {
		// Removes and re-adds every child of the target's parent in order, putting item before or
		// after the target. Children [A, B, C] with target B and LOCATION_AFTER become A, B, X, C.
		// Any other location re-adds the children without item.
		MenuTreeObject targetObject = (MenuTreeObject) target;
		MenuTreeParent parent = targetObject.getParent();
		MenuTreeObject[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			MenuTreeObject child = children[i];
			parent.removeChild(child);
			if (child.equals(targetObject)) {
				if (location == ViewerDropAdapter.LOCATION_BEFORE) {
					addChildToTree(item, parent);
				}
				addChildToTree(child, parent);
				if (location == ViewerDropAdapter.LOCATION_AFTER) {
					addChildToTree(item, parent);
				}
			} else {
				addChildToTree(child, parent);
			}
		}
	}

	/**
	 * Always creates a separate new menu from copies of the collected ingredients with their ids
	 * cleared, so storing adds new rows. currentMenu and dirty are not changed.
	 */
	void saveMenuAs(String name) {
		if (name.isEmpty()) {
			showWaitMessage(AppMessages.getMessage("menu.name.empty.warn"));
			return;
		}
		if (name.equalsIgnoreCase("Menus")) {
			showWaitMessage(AppMessages.getMessage("duplicate.root.name.warn"));
			return;
		}
		List<Ingredient> ingredients = collectIngredients();
		MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
		Menu menu = new Menu();
		menu.setTitle(name);
		menu.setDescription(descriptionText.getText());
		List<Ingredient> copies = (List<Ingredient>) CookbookActions.copyIngredients(ingredients
				.toArray(new Ingredient[0]));
		for (Ingredient copy : copies) {
			copy.setId(null);
		}
		menu.setIngredients(copies);
		Menu saved = service.upsert(menu, SyncOption.SYNC);
		CookbookActions.addMenuToFolder(saved, "Menus");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BookshelfView bookview = (BookshelfView) page
				.findView("com.taldelin.dralevia.ui.views.bookshelfView");
		if (bookview != null)
			bookview.showMenu(saved, null);
	}

	/**
	 * A new popup menu is built on each call; its one item removes the selected tree node.
	 */
	org.eclipse.swt.widgets.Menu createTreeContextMenu(Composite composite) {
		org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(composite.getShell(),
				SWT.POP_UP);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(ButtonMessages.getMessage("remove"));
		item.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				removeSelected();
			}

		});
		return menu;
	}

	/**
	 * Stores each label's position as its display order, one service update per label.
	 */
	private void saveLabelOrder() {
		MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
		for (int i = 0; i < labels.size(); i++) {
			Label label = labels.get(i);
			label.setDisplayOrder(i);
			service.updateLabel(label, SyncOption.SYNC);
		}
	}


	/**
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public static class DownButtonSelectionListenerAdp extends SelectionAdapter {

	  private MenuPlanningView view;

	  /**
	   * DownButtonSelectionListenerAdp constructor.
	   * @param view view
	   */
	  public DownButtonSelectionListenerAdp(MenuPlanningView view) {
	    super();
	    this.view = view;
	  }

	  /**
	   * Sent when selection occurs in the control.
	   * 
	   * @param e
	   *          An event containing information about the selection.
	   */
	  public void widgetSelected(SelectionEvent e) {
	    // Swaps the selected label with the one below it and stores both. The display order is
	    // used as a table index, which holds because loadLabels numbers labels 0 to n-1 in table
	    // order. Selecting order 1 of orders 0 to 3 swaps it with index 2, giving orders 2 and 1;
	    // the labels are reloaded and the selection moves to index 2.
	    ISelection sel = view.ingredientViewer.getSelection();
	    if (!(sel instanceof IStructuredSelection)) {
	      return;
	    }
	    IStructuredSelection sel1 = (IStructuredSelection) sel;
	    if (sel1.isEmpty()) {
	      NotificationService.getInstance().showInfo(
	          AppMessages.getMessage("wait"),
	          AppMessages.getMessage("select.label"), 
	          view.menuImage);
	      return;
	    }
	    MenuPlannerService serv = ServiceFactory.getInstance().getMenuPlannerService();

	    Label firstChoice = (Label) sel1.getFirstElement();

	    // Last label in the table
	    Label lastLabel = (Label) view.ingredientViewer.getElementAt(view.ingredientViewer.getTable().getItems().length - 1);

	    // No items below "last"
	    if (firstChoice.getDisplayOrder() == lastLabel.getDisplayOrder()) {
	      return;
	    }

	    int displayOrder = firstChoice.getDisplayOrder();

	    Label second = (Label) view.ingredientViewer.getElementAt(displayOrder + 1);

	    firstChoice.setDisplayOrder(second.getDisplayOrder());
	    second.setDisplayOrder(displayOrder);

	    // Persist the swapped order
	    serv.updateLabel(firstChoice, SyncOption.SYNC);
	    serv.updateLabel(second, SyncOption.SYNC);

	    // The table selection index is read before the reload, so the selection can follow the
	    // moved label.
	    int topIndex = view.ingredientViewer.getTable().getSelectionIndex();

	    // Refill
	    view.loadLabels();
	    view.ingredientViewer.setInput(view.labels);

	    EditorManager manager = EditorManager.getInstance();
	    manager.selectItemAt(topIndex + 1, view.ingredientViewer);
	  }
	}

	/**
	 * An <code>IContextProvider</code> for the MenuPlanningView.
	 */
	public static class MyContextProvider implements IContextProvider {

	  private MenuPlanningView view;
  
	  /** MyContextProvider constructor. */
	  public MyContextProvider(MenuPlanningView view) {
	    super();
	    this.view = view;
	  }
  
	  /** Return the context change mask. */
	  public int getContextChangeMask() {
	    // A mask of 0 means the help context does not change with the selection.
	    return 0;
	  }

	  /** Return the IContext object for this IContextProvider. */
	  public IContext getContext(Object target) {
	    return HelpSystem.getContext("com.taldelin.dralevia.ui.menueditor");
	  }

	  /** Return the search expression for this IContextProvider. */
	  public String getSearchExpression(Object target) {
	    return null;
	  }
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public static class SaveNewButtonSelectionListenerAdp extends SelectionAdapter {

	  private MenuPlanningView view;

	  /**
	   * SaveNewButtonSelectionListenerAdp constructor.
	   * @param view view
	   */
	  public SaveNewButtonSelectionListenerAdp(MenuPlanningView view) {
	    this.view = view;
	  }

	  /**
	   * Sent when selection occurs in the control.
	   * 
	   * @param e
	   *          An event containing information about the selection.
	   */
	  public void widgetSelected(SelectionEvent e) {
	    // Shows the wait cursor while createNewMenu runs; the finally block restores the default
	    // cursor even if it throws.
	    Shell shell = view.getSite().getShell();
	    try {
	      shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
	      view.createNewMenu();
	    } finally {
	      shell.setCursor(null);
	    }

	  }
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener
	 */
	public static class UpButtonSelectionListenerAdp extends SelectionAdapter {

	  private MenuPlanningView view;

	  /**
	   * UpButtonSelectionListenerAdp constructor.  
	   * @param view view
	   */
	  public UpButtonSelectionListenerAdp(MenuPlanningView view) {
	    super();
	    this.view = view;
	  }

	  /**
	   * Sent when selection occurs in the control.
	   * 
	   * @param e
	   *          An event containing information about the selection.
	   */
	  public void widgetSelected(SelectionEvent e) {
	    // Swaps the selected label with the one above it. At order 2, index 1 is taken as the
	    // other label, the two get orders 1 and 2, both are stored, and after reloading the
	    // selection moves to index 1. Nothing happens when the first label is selected.
	    ISelection sel = view.ingredientViewer.getSelection();
	    if (!(sel instanceof IStructuredSelection)) {
	      return;
	    }

	    IStructuredSelection sel1 = (IStructuredSelection) sel;
	    if (sel1.isEmpty()) {
	      NotificationService.getInstance().showInfo(
	          AppMessages.getMessage("wait"),
	          AppMessages.getMessage("select.label"), 
	          view.menuImage);
	      return;
	    }
	    MenuPlannerService serv = ServiceFactory.getInstance().getMenuPlannerService();

	    Label firstChoice = (Label) sel1.getFirstElement();

	    // First label in the table
	    Label firstLabel = (Label) view.ingredientViewer.getElementAt(0);

	    // No items before "first"
	    if (firstChoice.getDisplayOrder() == firstLabel.getDisplayOrder()) {
	      return;
	    }

	    int displayOrder = firstChoice.getDisplayOrder();

	    Label second = (Label) view.ingredientViewer.getElementAt(displayOrder - 1);

	    firstChoice.setDisplayOrder(displayOrder - 1);
	    second.setDisplayOrder(displayOrder);

	    // Persist the swapped order
	    serv.updateLabel(firstChoice, SyncOption.SYNC);
	    serv.updateLabel(second, SyncOption.SYNC);

	    int topIndex = view.ingredientViewer.getTable().getSelectionIndex();

	    // Refill
	    view.loadLabels();
	    view.ingredientViewer.setInput(view.labels);

	    EditorManager manager = EditorManager.getInstance();
	    manager.selectItemAt(topIndex - 1, view.ingredientViewer);
	  }
	}
}
