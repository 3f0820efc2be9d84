/*
 * Static helpers around the Eclipse workbench: switching perspectives while keeping toolbar and
 * menu bar visibility and the perspective toolbar toggles in step, finding the app's views,
 * minimizing or restoring views, building browser context menus fed by the shared menuActions
 * list, closing kitchen-view browser editors, and applying themes through the CSS theme engine.
 * Most methods reach the workbench through PlatformUI's active window and page, so they expect a
 * window to be open. Only switchPerspective and switchPerspectiveAndReset return early when there
 * is none. menuActions is shared state: callers add actions before a browser menu opens, and
 * ActionMenuListener adds them to that menu and then clears the list.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.KitchenViewRecipeEditor;
import com.dralevia.ui.RssPinnable;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.KitchenView;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.jeeeyul.eclipse.themes.JThemesCore;
import net.jeeeyul.eclipse.themes.ui.hotswap.RewriteCustomTheme;
import net.jeeeyul.eclipse.themes.ui.preference.JThemePreferenceStore;
import net.jeeeyul.eclipse.themes.ui.preference.internal.PropertiesUtil;
import net.jeeeyul.eclipse.themes.ui.preference.preset.IJTPreset;
import net.jeeeyul.swtend.SWTExtensions;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.osgi.framework.Bundle;

/**
 * Utility class for switching perspectives
 */

public final class PerspectiveManager {

	/**
	 * Actions for the next browser context menu to open; the listener installed by
	 * createBrowserContextMenu adds them all and then clears the list.
	 */
	public static List<IAction> menuActions = new ArrayList<IAction>();

	/**
	 * Shows perspective id in the active window, then adjusts views, bar visibility, editor stacks
	 * and the perspective toolbar toggles to match; checkEditors decides whether editor stacks
	 * grouped by an ongoing recipe capture are ungrouped.
	 */
	public static void switchPerspective(String id, boolean checkEditors) {

		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null)
				return;

			// A WorkbenchException from here jumps to the catch at the end, so none of the later
			// adjustments happen.
			PlatformUI.getWorkbench().showPerspective(id, window);

			// For the two recipe perspectives, a missing recipe view makes the page reset to the
			// perspective's default layout.
			if (id.equals("com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView")
					|| id.equals("com.taldelin.dralevia.ui.application.recipeBrowserPerspective")) {
				RecipeView recipeView = PerspectiveManager.getRecipeView();
				if (recipeView == null) {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().resetPerspective();
				}

				MenuPlanningView mp = EditorManager.getInstance().getMenuPlanningView();

				// For the recipe browser, a menu planning view that is still found also triggers a
				// reset.
				if (id.equals("com.taldelin.dralevia.ui.application.recipeBrowserPerspective")) {
					if (mp != null) {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().resetPerspective();
					}
				}

			}

			// The kitchen view hides both toolbar and menu bar. Every other perspective shows them
			// and clears the theme id that applyKitchenTheme caches, so the kitchen theme does not
			// carry over.
			if (id.equals("com.taldelin.dralevia.ui.application.kitchenViewPerspective")) {
				ToolbarController.getInstance().setToolbarVisible(false);
				ToolbarController.getInstance().setMenuBarVisible(false);
			} else {
				StartPageTemplates.cachedId = null;
				ToolbarController.getInstance().setToolbarVisible(true);
				ToolbarController.getInstance().setMenuBarVisible(true);
			}

			if (id.equals("com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView"))
				;

			// unstack if we were capturing recipes
			if (EditorManager.recipeCapturing && checkEditors) {
				// Clearing the flag makes the ungrouping happen once per capture rather than on
				// every later switch.
				EditorManager.getInstance().ungroupEditorStacks();
				EditorManager.recipeCapturing = false;
			}

			// Relies on the workbench object also implementing the e4 IWorkbench, which gives
			// access to the application model; the first model window is treated as the main
			// window.
			IWorkbench workbench = (IWorkbench) PlatformUI.getWorkbench();

			// With no model window there is no toolbar to sync; the perspective and bars have
			// already been switched by this point.
			if (workbench.getApplication().getChildren() == null)
				return;
			if (workbench.getApplication().getChildren().size() == 0)
				return;

			MWindow window2 = workbench.getApplication().getChildren().get(0);

			MTrimBar toolbar = ToolbarController.getInstance().findMainTrimBar((MTrimmedWindow) window2);
			// Only the perspective toolbar is touched. Its first item is selected for the recipe
			// browser and its second for menu planning, and both are cleared for any other id, so
			// at most one toggle is on. The toolbar must hold at least two handled tool items.
			for (MTrimElement r : toolbar.getChildren()) {
				if (r.getElementId().equals("com.taldelin.dralevia.ui.toolbars.perspectiveToolbar") && r instanceof MToolBar) {
					if (((MToolBar) r).getChildren() == null)
						return;
					if (((MToolBar) r).getChildren().size() == 0)
						return;
					List<MToolBarElement> list = ((MToolBar) r).getChildren();
					if (id.equals("com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView")) {
						((MHandledToolItem) list.get(1)).setSelected(true);
						((MHandledToolItem) list.get(0)).setSelected(false);
					} else if (id.equals("com.taldelin.dralevia.ui.application.recipeBrowserPerspective")) {
						((MHandledToolItem) list.get(1)).setSelected(false);
						((MHandledToolItem) list.get(0)).setSelected(true);
					} else {
						((MHandledToolItem) list.get(1)).setSelected(false);
						((MHandledToolItem) list.get(0)).setSelected(false);
					}
				}
			}

		} catch (WorkbenchException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows perspective id and resets it to its default layout, without the bar, view, editor and
	 * toggle adjustments that switchPerspective makes; a WorkbenchException is ignored.
	 */
	public static void switchPerspectiveAndReset(String id) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			return;

		IWorkbenchPage wpage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		try {
			PlatformUI.getWorkbench().showPerspective(id, window);
			wpage.resetPerspective();
		} catch (WorkbenchException e) {
		}
	}

	/**
	 * Returns null when the recipe view is not open on the active page; an active window and page
	 * are required.
	 */
	public static RecipeView getRecipeView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		RecipeView recipeView = (RecipeView) activePage.findView("com.taldelin.dralevia.ui.views.recipeView");
		return recipeView;
	}

	/**
	 * Returns null when there is no active page or the bookshelf view is not open.
	 */
	public static BookshelfView getBookshelfView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (activePage == null)
			return null;

		BookshelfView bookshelfView = (BookshelfView) activePage.findView("com.taldelin.dralevia.ui.views.bookshelfView");
		return bookshelfView;
	}

	public static KitchenView getKitchenView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		KitchenView kitchenView = (KitchenView) activePage.findView("com.taldelin.dralevia.ui.views.kitchenView");
		return kitchenView;
	}

	/**
	 * Minimizes the view unless it is absent or already minimized; any exception is swallowed, so
	 * the call never fails for the caller.
	 */
	public static void minimizeView(IWorkbenchPage page, String id) {
		try {
			IViewReference viewRef = page.findViewReference(id);
			if (viewRef == null)
				return;

			int state = page.getPartState(viewRef);
			if (state == IWorkbenchPage.STATE_MINIMIZED) {
				return;
			}
			page.setPartState(viewRef, IWorkbenchPage.STATE_MINIMIZED);
		} catch (Exception e) {
		}
	}

	/**
	 * Counterpart of minimizeView: returns the view to the restored state unless it is absent or
	 * already there, and swallows any exception.
	 */
	public static void restoreView(IWorkbenchPage page, String id) {
		try {
			IViewReference viewRef = page.findViewReference(id);
			if (viewRef == null)
				return;

			int state = page.getPartState(viewRef);
			if (state == IWorkbenchPage.STATE_RESTORED) {
				return;
			}
			page.setPartState(viewRef, IWorkbenchPage.STATE_RESTORED);
		} catch (Exception e) {
		}
	}

	public static void noOp() {
	}

	/**
	 * setRemoveAllWhenShown empties the menu before every showing, so ActionMenuListener rebuilds
	 * it each time from menuActions instead of piling up earlier actions.
	 */
	public static MenuManager createBrowserContextMenu(Browser browser) {
		MenuManager browserMenu = new MenuManager("#PopupMenu");
		browserMenu.setRemoveAllWhenShown(true);
		Menu menu = browserMenu.createContextMenu(browser);
		ActionMenuListener ls = new ActionMenuListener();

		browserMenu.addMenuListener(ls);

		browser.setMenu(menu);
		return browserMenu;
	}

	/**
	 * Closes, without a save prompt, every cookbook editor whose active page is an RssPinnable
	 * browser currently showing the local kitchen-view page. getEditor(false) does not restore
	 * editors that are not yet created; those give null and fail the instanceof check.
	 */
	public static void closeKitchenViewEditors() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		IEditorReference[] editors = activePage.getEditorReferences();

		for (IEditorReference r : editors) {

			IEditorPart part = r.getEditor(false);

			boolean matchingEditor = false;

			if (part instanceof AbstractCookBookEditor) {

				AbstractCookBookEditor rp = (AbstractCookBookEditor) part;

				if (rp.getActivePageInstance() == null)
					continue;

				if (rp.getActivePageInstance() instanceof RssPinnable) {

					RssPinnable rss = (RssPinnable) rp.getActivePageInstance();
					Browser browser = rss.getBrowser();
					if (browser.getUrl().startsWith("http://localhost:5918/kitchen-view")) {
						matchingEditor = true;
					}

				}
			}

			if (matchingEditor) {
				activePage.closeEditor(part, false);
			}

		}
	}

	/**
	 * Looks up the kitchen theme under two names, the short one first; if neither exists nothing
	 * changes. Otherwise its id is cached in StartPageTemplates.cachedId, which switchPerspective
	 * clears when leaving the kitchen view, and the editor's category buttons are refreshed.
	 */
	public static void applyKitchenTheme(KitchenViewRecipeEditor editorPart) {
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		Theme theme = themeService.getThemeByName("KV");
		if (theme == null) {

			theme = themeService.getThemeByName("KV Theme");
		}

		if (theme == null)
			return;

		StartPageTemplates.cachedId = theme.getId();
		editorPart.refreshCategoryButtons();
	}

	/**
	 * A page with no perspective counts as not in the kitchen view.
	 */
	public static boolean isKitchenViewActive() {

		IPerspectiveDescriptor pd = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getPerspective();

		if (pd != null) {
			if (pd.getId().equals("com.taldelin.dralevia.ui.application.kitchenViewPerspective"))
				return true;
		}

		return false;
	}

	/**
	 * Loads the named preset from the top of the app_theme folder, with no subfolder.
	 */
	public static void loadAppTheme(String theme) {
		loadThemePreset(theme, null);
	}

	/**
	 * One-time change for version 12. It stores a user CSS rule in the theme plugin's preference
	 * file under the workspace metadata, writes the file back and re-applies the active theme. It
	 * then records a flag so later calls return at once. A missing workspace, metadata folder or
	 * preference file returns before the flag is set, so a later call tries again.
	 */
	public static void applyStyledTextThemeFix() {
		if (!Version.isVersion12()) {
			return;
		}

		String flagName = "styled_text_theme_fix";
		if (FeatureUtil.flagExists(flagName))
			return;

		File metadataFolder = FileSupport.getWorkspaceFile();
		if (!metadataFolder.exists())
			return;

		File file = new File(metadataFolder, ".metadata");
		if (!file.exists())
			return;

		File settingsFile = new File(file.getAbsolutePath() + File.separator + ".plugins" + File.separator
				+ "org.eclipse.core.runtime" + File.separator + ".settings" + File.separator
				+ "net.jeeeyul.eclipse.themes.ui.prefs");
		if (!settingsFile.exists())
			return;

		Properties p = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(settingsFile);

			p.load(is);

			// put replaces any user CSS already stored under this key rather than appending to it.
			p.put("OTHERS__USER_CSS", ".MPart.Editor StyledText,\r\n"
					+ ".MPart.Editor StyledTextWithoutVerticalBar {\r\n" + "\tjeditor-range-indicator-color: none;\r\n"
					+ "}");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		OutputStream ous = null;
		try {
			ous = new FileOutputStream(settingsFile);
			p.store(ous, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e) {
				}
			}
		}

		MApplication pp = PlatformUI.getWorkbench().getService(MApplication.class);
		IEclipseContext context = pp.getContext();

		IThemeEngine agg = context.get(IThemeEngine.class);
		ITheme activeTheme = agg.getActiveTheme();

		ThemeEngine engine = (ThemeEngine) agg;
		// The cast reaches the internal three-argument setTheme, whose force flag re-applies the
		// unchanged active theme so the rewritten preferences take effect.
		engine.setTheme(activeTheme, true, true);

		FeatureUtil.createFlag(flagName);
	}

	/**
	 * Reads a properties preset from the extension bundle under app_theme/. subFolder is joined
	 * directly to the name, so it needs a trailing slash: "kv/" plus "a.properties" gives
	 * app_theme/kv/a.properties. The preset is merged with the default preset, every key is
	 * written to the theme preference store, the custom theme is rewritten, and it is made active.
	 * A missing entry returns quietly; any other exception is printed and stops the remaining
	 * steps.
	 */
	public static void loadThemePreset(String theme, String subFolder) {
		try {
			Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");

			URL settingsFileUrl = bundle
					.getEntry("app_theme/" + (subFolder != null ? subFolder + theme : theme));

			if (settingsFileUrl == null)
				return;

			// toFileURL makes the bundle entry available as a local file, which File needs.
			File f = new File(FileLocator.toFileURL(settingsFileUrl).getPath());

			Properties loaded = new Properties();
			// The text is turned back into ISO-8859-1 bytes because Properties.load on a stream
			// decodes bytes as ISO-8859-1.
			loaded.load(new ByteArrayInputStream(FileUtils.readFileToString(f).getBytes("ISO-8859-1")));

			IJTPreset defaultPreset = JThemesCore.getDefault().getPresetManager().getDefaultPreset();
			Properties theMergedProperty = PropertiesUtil.merge(defaultPreset.getProperties(), loaded);

			JThemePreferenceStore store = JThemesCore.getDefault().getPreferenceStore();

			for (Object o : theMergedProperty.keySet()) {
				String key = (String) o;
				String value = theMergedProperty.getProperty(key);
				// Tab height is raised to at least the minimum toolbar height: a preset value of
				// 20 with a minimum of 24 stores 24. A non-numeric value throws
				// NumberFormatException and ends the loop.
				if (key.equals("LAYOUT__TAB_HEIGHT")) {
					store.setValue(key, Math.max(Integer.parseInt(value), SWTExtensions.INSTANCE.getMinimumToolBarHeight()));
				} else {
					store.setValue(key, value);
				}
			}

			// Runs after every key is stored, so the rewrite sees the whole merged preset.
			new RewriteCustomTheme(true).rewrite();

			MApplication pp = PlatformUI.getWorkbench().getService(MApplication.class);
			IEclipseContext context = pp.getContext();

			IThemeEngine agg = context.get(IThemeEngine.class);

			// The theme is switched only when it is not already the custom one, which avoids a
			// redundant theme change.
			if (agg.getActiveTheme() == null
					|| !agg.getActiveTheme().getId().equals("net.jeeeyul.eclipse.themes.custom")) {
				agg.setTheme("net.jeeeyul.eclipse.themes.custom", true);

			}

			store.setValue("MEMENTO__LAST_CHOOSED_PRESET", "");
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Without version 12, activates the dummy theme unless it is already active. With version 12,
	 * switches to the default theme whenever the active theme is missing or is anything other than
	 * the custom theme, so a custom theme applied by loadThemePreset is kept.
	 */
	public static void applyDefaultTheme() {
		MApplication pp = PlatformUI.getWorkbench().getService(MApplication.class);
		IEclipseContext context = pp.getContext();

		IThemeEngine agg = context.get(IThemeEngine.class);

		if (!Version.isVersion12()) {
			if (agg.getActiveTheme() == null
					|| !agg.getActiveTheme().getId().equals("com.taldelin.dralevia.ui.dummytheme")) {
				agg.setTheme("com.taldelin.dralevia.ui.dummytheme", true);
			}

		} else {

			if (agg.getActiveTheme() == null
					|| !agg.getActiveTheme().getId().equals("net.jeeeyul.eclipse.themes.custom")) {
				agg.setTheme("com.taldelin.dralevia.ui.defaulttheme", true);

			}

		}

	}

}
