/*
 * Static and instance helpers that adjust the workbench chrome. They locate the main toolbar trim
 * bar of the application's first window, find or remove items in its named toolbars, reorder or
 * hide its trim elements, and show or hide menu items by path. Toolbar lookups go from the e4
 * model (MTrimBar, MToolBar) either to the SWT ToolItem via getWidget() or to the JFace
 * ToolBarManager via the renderer factory. getInstance() creates the singleton and fills the
 * shared toolbarOrder map that reorderToolbars() depends on. createToolBar() builds a separate
 * vertical capture toolbar whose buttons run script in a Browser through
 * ToolItemSelectionListener.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.model.OcrToolItem;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.renderers.swt.ToolBarManagerRenderer;
import org.eclipse.e4.ui.workbench.swt.factories.IRendererFactory;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * A toolbar controller
 *
 */
public final class ToolbarController {
	/**
	 * Singleton instance
	 */
	private static ToolbarController instance = null;
	/**
	 * Mappings for index in the main trim bar
	 * 
	 */
	private final static Map<String, Integer> toolbarOrder = new HashMap<String, Integer>();

	/**
	 * Constructor
	 */
	private ToolbarController() {

	}

	/**
	 * Return the singleton instance
	 * 
	 * @return ToolbarController
	 */
	public static ToolbarController getInstance() {
		// Lazy singleton: the first call creates the instance and fills toolbarOrder. Any instance
		// method, such as reorderToolbars, therefore sees the map populated. Later calls return
		// the same instance and do not refill the map.
		if (instance == null) {
			instance = new ToolbarController();
			// Target positions in the main trim bar, with 0 first. The order is recipe viewing,
			// perspective, main, library, the spacer and then info, six entries in all.
			toolbarOrder.put("com.taldelin.dralevia.ui.toolbars.infoToolbar", 5); //$NON-NLS-1$
			toolbarOrder.put("PerspectiveSpacer", 4); //$NON-NLS-1$
			toolbarOrder.put("com.taldelin.dralevia.ui.toolbars.libraryToolbar", 3); //$NON-NLS-1$
			toolbarOrder.put("com.taldelin.dralevia.ui.toolbars.mainToolbar", 2); //$NON-NLS-1$
			toolbarOrder.put("com.taldelin.dralevia.ui.toolbars.perspectiveToolbar", 1); //$NON-NLS-1$
			toolbarOrder.put("com.taldelin.dralevia.ui.toolbars.recipeViewingToolbar", 0); //$NON-NLS-1$
		}
		return instance;
	}

	/**
	 * Disable the navigation buttons and enable the capture command
	 */
	public static void disableCaptureTools(boolean os) {
		/**
		 * Disable forward button
		 */
		MToolBarElement forwardButton = getInstance().findNavigationItem(true);
		// findNavigationItem returns null when the recipe viewing toolbar or the item is absent,
		// and then the button is left unchanged.
		if (forwardButton != null) {
			ToolItem w = ((ToolItem) forwardButton.getWidget());
			w.setEnabled(false);
		}

		/**
		 * Disable back button
		 */
		MToolBarElement backButton = getInstance().findNavigationItem(false);
		if (backButton != null) {
			ToolItem w = ((ToolItem) backButton.getWidget());
			w.setEnabled(false);
		}
		final ICommandService context = PlatformUI
				.getWorkbench().getService(ICommandService.class);

		/**
		 * Enable the capture command
		 */
		CaptureHandler.enabled = true;

		// CaptureHandler.enabled is already set at this point. Without a command service, only the
		// refresh of the command's enablement is skipped.
		if (context != null) {
			org.eclipse.core.commands.Command c = context
					.getCommand("com.taldelin.dralevia.ui.commands.captureCommand"); //$NON-NLS-1$
			// Command.setEnabled hands the evaluation context, here one whose default variable is
			// Boolean.TRUE, to the command's handler so the handler can recompute its enabled
			// state.
			c.setEnabled(new EvaluationContext(null, Boolean.TRUE));
		}
	}

	/**
	 * Set back enabled state 
	 * @param state state
	 */
	public static void setBackEnabled(boolean state) {
		// Only the SWT widget of the back item is toggled, not the command's own enabled state.
		// Nothing happens if the item is not found.
		MToolBarElement backButton = getInstance().findNavigationItem(false);
		if (backButton != null) {
			ToolItem w = ((ToolItem) backButton.getWidget());
			w.setEnabled(state);
		}
	}
	
	/**
	 * Same as setBackEnabled, but for the forward item of the recipe viewing toolbar.
	 */
	public static void setForwardEnabled(boolean state) {
		MToolBarElement forwardButton = getInstance().findNavigationItem(true);
		if (forwardButton != null) {
			ToolItem w = ((ToolItem) forwardButton.getWidget());
			w.setEnabled(state);
		}
	}

	/**
	 * Navigate backwards for the particular part
	 * 
	 * @param site
	 *            site
	 */
	public static void navigateBack(IWorkbenchPartSite site) {
		final ICommandService commandService = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		final Command c = commandService
				.getCommand("com.taldelin.dralevia.ui.commands.backCommand");
		// The command's current enabled state gates the call, so a disabled back command does
		// nothing. Execution is handed to ActiveContentHelper with the command id and the part
		// site.
		if (c.isEnabled()) {
			ActiveContentHelper.executeCommandForSite(
					"com.taldelin.dralevia.ui.commands.backCommand", site);
		}
	}

	/**
	 * Navigate forwards for the particular part
	 * 
	 * @param site
	 *            The part site
	 */
	public static void navigateForward(IWorkbenchPartSite site) {
		final ICommandService commandService = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		final Command c = commandService
				.getCommand("com.taldelin.dralevia.ui.commands.forwardCommand");

		// Mirror of navigateBack for the forward command.
		if (c.isEnabled()) {
			ActiveContentHelper.executeCommandForSite(
					"com.taldelin.dralevia.ui.commands.forwardCommand", site);
		}
	}

	/**
	 * Add menu listeners to remove icons
	 * 
	 * @param mgr
	 *            menu manager
	 */
	public final void addMenuListeners(IMenuManager mgr) {
		// Only the direct contribution items of mgr are visited, so a MenuManager nested deeper is
		// not reached. A menu is skipped while it is null (not yet created) or disposed. Each call
		// adds another listener to every menu it reaches.
		for (final IContributionItem item : mgr.getItems()) {
			if (item instanceof MenuManager) {
				final MenuManager mmgr = (MenuManager) item;
				final Menu m = mmgr.getMenu();
				if (m != null && !m.isDisposed() && m != null) {
					m.addMenuListener(new MenuShownListener(this));
				}
			}
		}
	}

	/**
	 * Remove item from a toolbar
	 * 
	 * @param ts
	 *            toolbar id
	 * @param item
	 *            item id
	 */
	public final void removeToolbarItem(final String ts, final String item) {
		// Works only on the first window of the application model. It expects that window to be an
		// MTrimmedWindow that contains the main toolbar trim bar, because bar is used without a
		// null check.
		final IWorkbench workbench = (IWorkbench) PlatformUI.getWorkbench();
		final List<MWindow> windows = workbench.getApplication().getChildren();
		if (windows != null && windows.size() != 0) {
			final MTrimBar bar = findMainTrimBar((MTrimmedWindow) windows
					.get(0));
			final IEclipseContext context = workbench.getApplication()
					.getContext();
			// The renderer factory maps a toolbar model element to its ToolBarManagerRenderer,
			// which holds the JFace ToolBarManager that the SWT toolbar is built from.
			final IRendererFactory factory = context
					.get(IRendererFactory.class);
			final List<MTrimElement> trimElements = bar.getChildren();
			for (final Object o : trimElements) {
				final MTrimElement trimElem = (MTrimElement) o;
				// Every trim element whose id is ts is searched. Trim elements must have a
				// non-null id, because equals is called on it.
				if (trimElem.getElementId().equals(ts)) {
					if (trimElem instanceof MToolBar) {
						final MToolBar le = (MToolBar) trimElem;
						final List<MToolBarElement> items = le.getChildren();
						final ToolBarManagerRenderer r = (ToolBarManagerRenderer) factory
								.getRenderer(le, null);
						final ToolBarManager mgr = r.getManager(le);
						for (final MToolBarElement j : items) {
							if (j.getElementId() != null && j.getElementId().equals(item)) {
								// The item is removed from the JFace manager by its contribution
								// id, which is assumed to match the model element id. The
								// MToolBarElement itself stays in the model list. update(true)
								// forces the manager to rebuild its SWT items, and the loop stops
								// at the first match.
								mgr.remove(j.getElementId());
								mgr.update(true);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Hide insert menu item
	 * 
	 * @param mgr
	 *            menu manager
	 * @param item
	 *            item to hide
	 */
	public static void hideEditInsertItem(IMenuManager mgr, String item) {
		// The path joins the edit menu id, the insert submenu id and the item id with '/'; for
		// example, itemId gives ...editMenu/...fileInsertSubMenu/itemId. findUsingPath walks one
		// submenu per segment and returns null if any level is missing, so a missing item is
		// silently ignored.
		StringBuffer sb = new StringBuffer();
		sb.append("com.taldelin.dralevia.ui.application.menu.editMenu"); //$NON-NLS-1$
		sb.append("/"); //$NON-NLS-1$
		sb.append("com.taldelin.dralevia.ui.application.menu.fileInsertSubMenu"); //$NON-NLS-1$
		sb.append("/"); //$NON-NLS-1$
		sb.append(item);
		final IContributionItem f = mgr.findUsingPath(sb.toString());
		if (f != null) {
			f.setVisible(false);
		}
	}

	/**
	 * Hide item in the file menu
	 * 
	 * @param leading
	 *            submenu path
	 * @param item
	 *            item id
	 * @param mgr
	 *            menu manager
	 */
	public static void hideFileMenuItem(String leading, String item,
			IMenuManager mgr) {
		StringBuffer sb = new StringBuffer();
		sb.append("com.taldelin.dralevia.ui.application.menu.fileMenu"); //$NON-NLS-1$
		// leading must not be null. An empty leading targets an item directly in the file menu
		// (fileMenu/item), while leading "sub" gives fileMenu/sub/item. leading may itself hold
		// several '/'-separated segments.
		if (!leading.isEmpty()) {
			sb.append("/"); //$NON-NLS-1$
			sb.append(leading);
		}
		sb.append("/"); //$NON-NLS-1$
		sb.append(item);
		// The item is only hidden, not removed from the manager.
		final IContributionItem f = mgr.findUsingPath(sb.toString());
		if (f != null) {
			f.setVisible(false);
		}
	}

	/**
	 * Create a simple tool bar
	 * 
	 * @param parent
	 *            parent
	 * @param isRecipe
	 *            recipe or library part
	 * @param browser
	 *            browser
	 * @return ToolBar
	 */
	public final ToolBar createToolBar(final Composite parent,
			final boolean isRecipe, final Browser browser) {
		// The widget chain is parent, then tcomp with a FillLayout, then a ScrolledComposite with
		// vertical scrolling, then a flat vertical ToolBar as its content. The FillLayout makes
		// the scrolled composite fill tcomp.
		final Composite tcomp = new Composite(parent, SWT.NONE);
		tcomp.setLayout(new FillLayout());
		final ScrolledComposite sComp = new ScrolledComposite(tcomp, SWT.V_SCROLL);

		final ToolBar bar = new ToolBar(sComp, SWT.FLAT | SWT.VERTICAL);
		// All three layers get a white background, so the scroll area behind the buttons matches
		// the toolbar. A new Color is created for each of them on every call.
		bar.setBackground(new Color(bar.getDisplay(), new RGB(255, 255, 255)));
		tcomp.setBackground(new Color(bar.getDisplay(), new RGB(255, 255, 255)));
		sComp.setBackground(new Color(bar.getDisplay(), new RGB(255, 255, 255)));

		// GridData only takes effect when parent uses a GridLayout. FILL_VERTICAL lets the tool
		// column stretch to the parent's height.
		tcomp.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		// The list order is the button order. Photo is added only when isRecipe is false, and Edit
		// Image only when it is true. Both cases therefore end with 11 buttons: 4 copy buttons,
		// Photo or nothing, 5 more (Servings through Clear), Edit Image or nothing, then Done.
		final List<OcrToolItem> items = new ArrayList<OcrToolItem>();
		items.add(new OcrToolItem("", "copyName();", "Name", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_name"))); //$NON-NLS-1$
		items.add(new OcrToolItem("", "copyDescription();", "Description", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_desc"))); //$NON-NLS-1$
		items.add(new OcrToolItem("", "copyIngredients();", "Ingredients", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_ing"))); //$NON-NLS-1$
		items.add(new OcrToolItem("", "copyInstructions();", "Directions", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_dir"))); //$NON-NLS-1$

		if (!isRecipe) {
			items.add(new OcrToolItem("", "copyPhoto();", "Photo", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_photo"))); //$NON-NLS-1$
		}
		items.add(new OcrToolItem("", "copyServings();", "Servings", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_servings"))); //$NON-NLS-1$
		items.add(new OcrToolItem("", "copyYield();", "Yield", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_yield"))); //$NON-NLS-1$
		items.add(new OcrToolItem("", "copyPrepTime();", "Prep Time", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_prep"))); //$NON-NLS-1$
		items.add(new OcrToolItem("", "copyCookTime();", "Cook Time", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_cook"))); //$NON-NLS-1$
		items.add(new OcrToolItem("", "clearHightlight();", "Clear", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_clear"))); //$NON-NLS-1$
		if (isRecipe) {
		items.add(new OcrToolItem("", "_editImage();", "Edit Image", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_edit_img"))); //$NON-NLS-1$
		}
		items.add(new OcrToolItem("", "_closescan();", "Done", //$NON-NLS-1$ //$NON-NLS-2$
				PluginActivator.getDefault().getImage("tool_done"))); //$NON-NLS-1$

		// Two header buttons come first. They are disabled so clicks do nothing, and their
		// disabled image is set to the same picture so they are not drawn greyed out. No selection
		// listener is added to them.
		ToolItem item1 = new ToolItem(bar, 1);
		item1.setText(""); //$NON-NLS-1$
		item1.setImage(PluginActivator.getDefault().getImage("tool_snip_it")); //$NON-NLS-1$
		item1.setEnabled(false);
		item1.setDisabledImage(PluginActivator.getDefault().getImage("tool_snip_it")); //$NON-NLS-1$
		
		// item is reused below for each tool button, so after the loop it refers to the last
		// button created.
		ToolItem item = new ToolItem(bar, 1);
		item.setText(""); //$NON-NLS-1$
		item.setImage(PluginActivator.getDefault().getImage("tool_snip_it_logo")); //$NON-NLS-1$
		item.setEnabled(false);
		item.setDisabledImage(PluginActivator.getDefault().getImage("tool_snip_it_logo")); //$NON-NLS-1$

		for (final OcrToolItem i : items) {
			item = new ToolItem(bar, 1);
			item.setText(i.getName());
			item.setToolTipText(i.getTooltip());
			// The OcrToolItem is stored as widget data because ToolItemSelectionListener reads it
			// back through getData() on each click to find the script to run.
			item.setData(i);
			item.setImage(i.getImage());
			// With a null browser the buttons are still created but get no listener, so clicking
			// them does nothing.
			if (browser != null) {
				item.addSelectionListener(new ToolItemSelectionListener(this,
						item, browser));
			}
			// A separator is inserted right after the item whose tooltip equals "Cook Time". Only
			// on Windows is that separator given an 80 pixel width.
			if (i.getTooltip().equals("Cook Time")) { //$NON-NLS-1$
				final ToolItem iii = new ToolItem(bar, SWT.SEPARATOR);
				if (PlatformSupport.isWin()) {
					iii.setWidth(80);
				}
			}
		}
		// The ScrolledComposite is not set to expand its content, so the toolbar is given a fixed
		// size of 90 by 530 pixels. The vertical bar appears when the visible area is shorter than
		// 530 pixels, and each arrow step scrolls 20 pixels.
		sComp.setContent(bar);
		bar.setSize(90, 530);
		final ScrollBar vBar = sComp.getVerticalBar();
		if (vBar != null) {
			vBar.setIncrement(20);
		}
		return bar;
	}

	/**
	 * Hide unknown trim elements and re-order the main toolbars
	 */
	public final void reorderToolbars() {
		// Relies on the first window and its main toolbar trim bar, as removeToolbarItem does.
		final IWorkbench wb = (IWorkbench) PlatformUI.getWorkbench();
		final List<MWindow> windows = wb.getApplication().getChildren();
		if (windows != null && windows.size() != 0) {
			final MTrimBar bar = findMainTrimBar((MTrimmedWindow) windows
					.get(0));
			final List<MTrimElement> trimElements = bar.getChildren();

			// Elements whose id is not a key of toolbarOrder are collected first and only then
			// hidden and removed, so the list is not changed while it is being iterated.
			// Afterwards only the known toolbars remain, which keeps the target indices 0 to 5
			// within range when all six are present.
			final List<MTrimElement> removed = new ArrayList<MTrimElement>();
			for (final Object o : trimElements) {
				final MTrimElement trimElem = (MTrimElement) o;
				if (!toolbarOrder.containsKey(trimElem.getElementId())) {
					removed.add(trimElem);
				}
			}
			if (!removed.isEmpty()) {
				for (final MTrimElement e : removed) {
					e.setVisible(false);
					trimElements.remove(e);
				}
			}
			// Each known id is moved by removing it and re-inserting it at its target index, which
			// shifts the elements in between. Example: with [perspective, recipeViewing], the
			// recipe viewing toolbar has fromIndex 1 and target 0. Removing it gives
			// [perspective], and inserting it at 0 gives [recipeViewing, perspective]. HashMap key
			// order is unspecified, so the moves happen in no fixed order.
			for (final String str : toolbarOrder.keySet()) {
				int fromIndex = indexOfElement(trimElements, str);
				final int toIndex = toolbarOrder.get(str);
				if (fromIndex != toIndex) {
					int j = toolbarOrder.get(str);
					final MTrimElement from = trimElements.get(fromIndex);
					trimElements.remove(from);
					trimElements.add(j, from);
				}
			}

			// The shell is laid out so that the SWT widgets follow the new model order and
			// visibility.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
					.layout();
		}
	}

	/**
	 * Refresh the UI layout
	 */
	public final void refreshLayout() {
		// Returns at once. The new thread then blocks in syncExec until the UI thread lays out the
		// active shell, so the layout happens on a later pass of the event loop rather than within
		// this call.
		new LayoutThread(this).start();
	}

	/**
	 * Return the index of the specified element in the trim bar
	 * 
	 * @param theList
	 *            list to search
	 * @param elementID
	 *            the element id
	 * @return -1 if failed, or the index of matching element
	 */
	private static int indexOfElement(List<MTrimElement> theList,
			String elementID) {
		// Returns the position of the first element whose id equals elementID, or -1 when none
		// matches. Every element must have a non-null id.
		for (MTrimElement element : theList) {
			if (element.getElementId().equals(elementID)) {
				return theList.indexOf(element);
			}
		}
		return -1;
	}

	/**
	 * Find the main trim bar of the specified theMainTrimmedWindow
	 * 
	 * @param theMainTrimmedWindow
	 * @return MTrimBar
	 */
	public static MTrimBar findMainTrimBar(MTrimmedWindow theMainTrimmedWindow) {
		List<MTrimBar> bars = theMainTrimmedWindow.getTrimBars();
		for (final MTrimBar bar : bars) {
			// Matches the workbench's main toolbar trim bar by its fixed id, and returns null when
			// the window has none.
			if ("org.eclipse.ui.main.toolbar".equals(bar.getElementId())) { //$NON-NLS-1$
				return bar;
			}
		}
		return null;
	}

	/**
	 * Find the MToolBarElement item matching the sync settings item
	 * 
	 * @return MToolBarElement
	 */
	public final MToolBarElement findSyncSettingsItem() {
		// Follows the same path as findNavigationItem, but searches the library toolbar for the
		// sync settings command item. Returns null when the toolbar or the item is missing.
		final IWorkbench workbench = (IWorkbench) PlatformUI.getWorkbench();
		final List<MWindow> windows = workbench.getApplication().getChildren();
		if (windows != null && windows.size() != 0) {
			final MTrimBar bar = findMainTrimBar((MTrimmedWindow) windows
					.get(0));
			final IEclipseContext context = workbench.getApplication()
					.getContext();
			final IRendererFactory factory = context
					.get(IRendererFactory.class);
			final List<MTrimElement> trimElements = bar.getChildren();
			for (final Object o : trimElements) {
				final MTrimElement trimElem = (MTrimElement) o;
				if (trimElem.getElementId().equals("com.taldelin.dralevia.ui.toolbars.libraryToolbar")) { //$NON-NLS-1$
					if (trimElem instanceof MToolBar) {
						final MToolBar le = (MToolBar) trimElem;
						final List<MToolBarElement> items = le.getChildren();
						final ToolBarManagerRenderer r = (ToolBarManagerRenderer) factory
								.getRenderer(le, null);
						r.getManager(le);
						for (final MToolBarElement ts : items) {
							if (ts.getElementId() != null && ts.getElementId().equals("com.taldelin.dralevia.ui.commands.syncSettingsCommand")) { //$NON-NLS-1$
								return ts;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Find the forward or back navigation item in the recipe viewing toolbar
	 * 
	 * @param forwards
	 *            true for the forward item, false for the back item
	 * @return MToolBarElement The MToolBarElement
	 */
	public final MToolBarElement findNavigationItem(boolean forwards) {
		// Looks only in the recipe viewing toolbar of the first window's main trim bar. The flag
		// picks the forward or back command id, and the first matching model element is returned,
		// or null if none matches.
		final IWorkbench workbench = (IWorkbench) PlatformUI.getWorkbench();
		final List<MWindow> windows = workbench.getApplication().getChildren();
		if (windows != null && windows.size() != 0) {
			final MTrimBar bar = findMainTrimBar((MTrimmedWindow) windows
					.get(0));
			final IEclipseContext context = workbench.getApplication()
					.getContext();
			final IRendererFactory factory = context
					.get(IRendererFactory.class);
			final List<MTrimElement> trimElements = bar.getChildren();
			for (final Object o : trimElements) {
				final MTrimElement trimElem = (MTrimElement) o;
				if (trimElem.getElementId().equals("com.taldelin.dralevia.ui.toolbars.recipeViewingToolbar")) { //$NON-NLS-1$
					if (trimElem instanceof MToolBar) {
						final MToolBar le = (MToolBar) trimElem;
						final List<MToolBarElement> items = le.getChildren();
						final ToolBarManagerRenderer r = (ToolBarManagerRenderer) factory
								.getRenderer(le, null);
						r.getManager(le);
						for (final MToolBarElement ts : items) {
							// Items with a null id are skipped before equals is called.
							if (ts.getElementId() != null && ts.getElementId().equals(forwards ? "com.taldelin.dralevia.ui.commands.forwardCommand" : "com.taldelin.dralevia.ui.commands.backCommand")) { //$NON-NLS-1$
								return ts;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Hide the kitchen view item
	 * 
	 * @param mgr
	 *            menu manager
	 */
	public static void hideKitchenViewItem(IMenuManager mgr) {
		// The path is the view menu id, then the kitchen view command id. A missing menu or item
		// leaves everything unchanged.
		final IContributionItem item = mgr
				.findUsingPath("com.taldelin.dralevia.ui.application.menu.viewMenu/com.taldelin.dralevia.ui.menus.kitchenViewCommand"); //$NON-NLS-1$
		if (item != null) {
			item.setVisible(false);
		}
	}

	/**
	 * Hide the theme menu item
	 * 
	 * @param mgr
	 *            menu manager
	 */
	public static void hideThemeItem(IMenuManager mgr) {
		// Same pattern for the theme selection item in the options menu.
		final IContributionItem item = mgr
				.findUsingPath("com.taldelin.dralevia.ui.application.menu.optionsMenu/com.taldelin.dralevia.ui.menus.selectUIThemeCommand"); //$NON-NLS-1$
		if (item != null) {
			item.setVisible(false);
		}
	}

	/**
	 * Set toolbar visible
	 * 
	 * @param vis
	 *            visible state
	 */
	public final void setToolbarVisible(boolean vis) {
		// Shows or hides the whole main trim bar of the first window, with every toolbar in it,
		// rather than a single toolbar.
		final IWorkbench workbench = (IWorkbench) PlatformUI.getWorkbench();
		final List<MWindow> windows = workbench.getApplication().getChildren();
		if (windows != null && windows.size() != 0) {
			final MTrimBar bar = findMainTrimBar((MTrimmedWindow) windows
					.get(0));
			bar.setVisible(vis);
		}
	}

	/**
	 * Set visibility for the main menu bar
	 * 
	 * @param visible
	 *            true to make visible
	 */
	public static void setMenuBarVisible(boolean visible) {
		// Needs an active workbench window that is the internal WorkbenchWindow class, because its
		// menu bar manager is reached through a cast. Each top-level item and the manager itself
		// are given the same visibility.
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		for (final IContributionItem ci : ((WorkbenchWindow) window)
				.getMenuBarManager().getItems()) {
			ci.setVisible(visible);
		}
		((WorkbenchWindow) window).getMenuBarManager().setVisible(visible);
	}

	/**
	 * Hide all the help menu items if on mac
	 * 
	 * @param mgr
	 *            menu manager
	 */
	public static void hideHelpOnMac(IMenuManager mgr) {
		// Acts only on Mac. The top-level contribution with id "help" is hidden and also removed
		// from the manager, so later updates of mgr no longer include it.
		if (PlatformSupport.isMac()) {
			final IContributionItem item = mgr.findUsingPath("help"); //$NON-NLS-1$
			if (item != null) {
				item.setVisible(false);
				mgr.remove(item);
			}
		}
	}

}
