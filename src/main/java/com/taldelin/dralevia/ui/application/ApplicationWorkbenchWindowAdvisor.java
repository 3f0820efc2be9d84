/*
 * Sets up and starts the main workbench window: preWindowOpen sets the window chrome before the
 * shell opens, and postWindowOpen runs all startup work on the opened window in a fixed order.
 * That order is themes, a size correction, perspective switches, an optional home editor,
 * maintenance calls, a set of java.util.Timer jobs, and then hiding menu and toolbar entries by
 * version checks and workspace marker files. postWindowOpen reads the menu manager from the action
 * bar advisor that createActionBarAdvisor stored. The two shell timers live in static fields so
 * the static stop and start methods can reach and replace them.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.model.UsageFeature;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncConfiguration;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.PropertiesUtil;
import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.BypassableShellTimer;
import com.dralevia.ui.CdInfoImportTask;
import com.dralevia.ui.CheckTimerTask;
import com.dralevia.ui.DailySyncTask;
import com.dralevia.ui.DownloadFolderTask;
import com.dralevia.ui.HourlyMaintenanceTask;
import com.dralevia.ui.PeriodicCheckTask;
import com.dralevia.ui.ReusableFormEditorInput;
import com.dralevia.ui.ShellDelayedTimer;
import com.dralevia.ui.SqlFileScanTask;
import com.dralevia.ui.ThemeFileScanTask;
import com.dralevia.ui.ToggleableShellTimer;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.pref.DVOPreferenceDialog;
import com.taldelin.dralevia.ui.support.MetricsApiSupport;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.DailyUsageTrackerTask;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.StartupController;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.support2.UsageLogTimerTask;
import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedManager;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Timer;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends
		WorkbenchWindowAdvisor implements Listener {

	/**
	 * Set to true in postWindowOpen only when AppFileUtils.isClubMember() returns true; nothing in
	 * this class sets it back to false.
	 */
	public static boolean trialMode = false;

	/**
	 * Baseline shell bounds and maximized flag, captured at the end of postWindowOpen after any
	 * resize there; the listeners added then are given this advisor.
	 */
	Rectangle savedBounds = null;
	boolean wasMaximized = false;
	public static ViewerCell selectedCell = null;
	
	/**
	 * Null until createActionBarAdvisor runs; postWindowOpen dereferences it for every menu
	 * change, so it must be set before the window opens.
	 */
	private ApplicationActionBarAdvisor actionBarAdvisor = null;

	static {
		// Runs once at class load; PluginActivator.getDefault() is dereferenced, so it must return
		// an activator by then or class initialization fails.
		PluginActivator.getDefault().getLog();
	}

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
	    super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
	    actionBarAdvisor = new ApplicationActionBarAdvisor(configurer);
	    return actionBarAdvisor;
	}
	
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

        // Window starts at 1024x768, with no perspective bar and no status line, but with the cool
        // bar (main toolbar) shown.
        configurer.setInitialSize(new Point(1024, 768));
        configurer.setShowPerspectiveBar(false);
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(false);
        configurer.setTitle("Cook'n ");
    }

	/**
	 * Static so the static stop and start methods can reach the timers postWindowOpen created;
	 * startBackgroundTasks overwrites both fields.
	 */
	private static ToggleableShellTimer secondaryBackgroundTask = null;
	private static BypassableShellTimer primaryBackgroundTask = null;
	public static DVOPreferenceDialog preferenceDialog = null;
	
	public void postWindowOpen() {
		super.postWindowOpen();

		PerspectiveManager.applyDefaultTheme();
		StartupController.importGrapeSorbetTheme();
		StartupController.importDraleviaX3Theme();
		PerspectiveManager.applyStyledTextThemeFix();
		
		String installation = FileSupport.getInstallationFile().getAbsolutePath()
				+ "Installtion File";
		
		System.out.println(installation);

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		Shell shell = configurer.getWindow().getShell();
		// Bounds are read once here, so both size checks below test the size the shell opened
		// with.
		Rectangle bounds = shell.getBounds();

		// Only an exact match resizes: a shell opening at 132x38 becomes 1200x750 and is laid out
		// again; 133x38 or any other size is left as is.
		if (bounds.width == 132 && bounds.height == 38) {
			shell.setSize(1200, 750);
			shell.layout();
		}

		if (PlatformSupport.isMac()) {
			// Mac-only variant for a 69x22 shell; both checks use the same original bounds, which
			// cannot match both sizes, so at most one resize happens.
			if (bounds.width == 69 && bounds.height == 22) {
				shell.setSize(1200, 750);
				shell.layout();
			}
		}

		// customize the perspective toolbar.
		ToolbarController.getInstance().reorderToolbars();

		File workspaceFile = FileSupport.getWorkspaceFile("branding.properties");
		// partner.id from the workspace's branding.properties decides whether the shop command
		// stays in the info toolbar: a missing key or any value other than the one tested
		// (ignoring case) removes it.
		Properties props = FileSupport.readProperties(workspaceFile);
		String partnerId = props.getProperty("partner.id");
		if (partnerId == null
				|| !partnerId.equalsIgnoreCase("breville")) {
			ToolbarController.getInstance().removeToolbarItem(
					"com.taldelin.dralevia.ui.toolbars.infoToolbar",
					"com.taldelin.dralevia.ui.commands.shopBreville");
		}

		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		final IWorkbenchWindow activeWorkbenchWindow = PlatformUI
				.getWorkbench().getActiveWorkbenchWindow();
		// The active page is dereferenced directly, so this assumes an active window with an
		// active page exists at this point.
		final IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
		page.getPerspective();
		

		// The home page perspective is shown first; the optional home editor below opens while it
		// is active, and only then does the recipe browser perspective take over.
		PerspectiveManager
				.switchPerspective(
						"com.taldelin.dralevia.ui.application.homePagePerspective",
						true);

		final Shell activeShell = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell();

		
		// These maintenance calls and the feed refresh run inline on the UI thread, before any
		// timer is started.
		AppMaintenance.clearFeedCache();
		AppMaintenance.renameTastyBoard();
		AppMaintenance.fixJspawnhelperPermissions();
		
		PinterestFeedManager.getInstance().refreshFeedsSilently();
		
		// Runs once after Timespan.ONE_SECOND; like the other timer tasks below, the task is
		// handed its own Timer.
		Timer usageTrackerTimer = new Timer();
		usageTrackerTimer.schedule(new DailyUsageTrackerTask(usageTrackerTimer), Timespan.ONE_SECOND.milliseconds());

		IEditorPart part = null;

		final IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		final SyncService ss = ServiceFactory.getInstance().getSyncService();
		
		// Only with an active cloud account is a locked home editor opened; any exception while
		// opening is printed and startup carries on with part still null.
		if (ss.findActiveCloudAccount() != null) {
            try {
                ReusableFormEditorInput input = new ReusableFormEditorInput("Cook'n Home");
                input.lock(true);
                part = wp.openEditor(input,
                        "com.taldelin.dralevia.ui.AbstractEditor");
                
            } catch (Exception e) {
                e.printStackTrace();

            }
		}
		
		PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);

		AppMaintenance.updateMembershipPreferences();
		
		StartupController.getInstance().startBackgroundTasks();
		
		ToolbarController.getInstance().refreshLayout();
		
		Timer cdImportTimer = new Timer();
		// Starts at once (delay 0) and repeats every 20000 ms, i.e. 20 s; java.util.Timer measures
		// each wait from the start of the previous run, so a slow run pushes later ones back.
		cdImportTimer.schedule(new CdInfoImportTask(activeShell), 0,
				20000);

		// The SQL-file and download-folder timers go into the static fields so stopBackgroundTasks
		// can reach them; each task gets the timer that runs it.
		primaryBackgroundTask = new BypassableShellTimer(activeShell);
		primaryBackgroundTask.schedule(
				new SqlFileScanTask(activeShell, primaryBackgroundTask), 0);
		
		secondaryBackgroundTask = new ToggleableShellTimer(activeShell);
		secondaryBackgroundTask
				.schedule(new DownloadFolderTask(activeShell,
						secondaryBackgroundTask), 0);

		final ShellDelayedTimer themeScanTimer = new ShellDelayedTimer(
				activeShell);
		themeScanTimer.schedule(
				new ThemeFileScanTask(activeShell, themeScanTimer), 0);

		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		SyncConfiguration config = syncService.getClientConfiguration();
		
		Timer scheduledIncrementalSyncTimer = new Timer();
		scheduledIncrementalSyncTimer.schedule(new com.taldelin.dralevia.ui.cloudsync.SyncTimerTask(true, false, scheduledIncrementalSyncTimer, true),
				config.getIncrementalDelay().milliseconds(), config.getIncrementalPeriod().milliseconds());
		
		// Each new Timer starts its own thread. By the constants used: periodic check after a
		// minute then hourly, daily sync daily, check task every ten minutes, maintenance hourly,
		// usage log after ten seconds then every twenty minutes.
		Timer periodicCheckTimer = new Timer();
		periodicCheckTimer.schedule(new PeriodicCheckTask(periodicCheckTimer), Timespan.ONE_MINUTE.milliseconds(), Timespan.ONE_HOUR.milliseconds());
		
		Timer dailySyncTimer = new Timer();
		dailySyncTimer.schedule(new DailySyncTask(dailySyncTimer), Timespan.ONE_DAY.milliseconds(), Timespan.ONE_DAY.milliseconds());
		
		Timer checkTimerTask = new Timer();
		checkTimerTask.schedule(new CheckTimerTask(checkTimerTask, activeShell), Timespan.TEN_MINUTES.milliseconds(), Timespan.TEN_MINUTES.milliseconds());

		Timer hourlyTimerTask = new Timer();
		hourlyTimerTask.schedule(new HourlyMaintenanceTask(hourlyTimerTask), Timespan.ONE_HOUR.milliseconds(), Timespan.ONE_HOUR.milliseconds());
		
		Timer usageLogTimerTask = new Timer();
		usageLogTimerTask.schedule(new UsageLogTimerTask(usageLogTimerTask), Timespan.TEN_SECONDS.milliseconds(),Timespan.TWENTY_MINUTES.milliseconds());
		
		// Done after every perspective switch and timer setup, so the home editor, when opened, is
		// the one left in front.
		if (part != null) {
			wp.activate(part);
		}
		
		MetricsApiSupport.logFeatureUsage(UsageFeature.LAUNCH_APP);

		// Capture the old size
		savedBounds = shell.getBounds();
		wasMaximized = shell.getMaximized();
		shell.addControlListener(new WindowBoundsListener(this, shell));
		shell.addFocusListener(new EditorFocusListener(this));

		// For club members trialMode is set and the trial recipe count is loaded into the recipe
		// service; otherwise the activate entry in the help menu is hidden.
		if (AppFileUtils.isClubMember()) {
            trialMode = true;
			Properties properties = new Properties();
			try {
				File trialFile = FileSupport.getDataFile("trial.properties");
				properties = PropertiesUtil.readProperties(trialFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			String count = properties.getProperty("count");
			
			RecipeService rs = ServiceFactory.getInstance().getRecipeService();
			
			// Example: count=7 in trial.properties gives 7; a missing key gives 0; a non-numeric
			// value makes Integer.parseInt throw NumberFormatException, which is not caught here.
			if (count != null) {
				rs.setNumberOfTrialRecipesCreated(Integer.parseInt(count));
			} else {
				rs.setNumberOfTrialRecipesCreated(0);
			}
			
		} else {
			IMenuManager mm = actionBarAdvisor.getMenuManager();
			IContributionItem ci = mm
					.findUsingPath("com.taldelin.dralevia.ui.application.menu.helpMenu/com.taldelin.dralevia.ui.menus.activateCommand");
			if (ci != null) {
				ci.setVisible(false);
			}
		}

		File liteFile = FileSupport.getWorkspaceFile("lite.settings");
		if (liteFile.exists()) {

		}
		
		// Each Version check that returns false hides the matching menu entries and removes
		// toolbar commands; the sync settings file-menu item is looked up with an empty menu path.
		if (!Version.isVersion11()) {
			ToolbarController
					.getInstance()
					.hideFileMenuItem(
							"com.taldelin.dralevia.ui.application.menu.fileImportSubMenu",
							"com.taldelin.dralevia.ui.menus.snipitCommand",
							actionBarAdvisor.getMenuManager());
			ToolbarController.getInstance()
					.removeToolbarItem(
							"com.taldelin.dralevia.ui.toolbars.libraryToolbar",
							"com.taldelin.dralevia.ui.commands.snipitCommand");
			ToolbarController.getInstance()
					.removeToolbarItem(
							"com.taldelin.dralevia.ui.toolbars.libraryToolbar",
							"com.taldelin.dralevia.ui.commands.syncSettingsCommand");

			ToolbarController
					.getInstance()
					.hideFileMenuItem("",
							"com.taldelin.dralevia.ui.menus.syncSettingsCommand",
							actionBarAdvisor.getMenuManager());
		}

		if (!Version.isVersion12()) {
			ToolbarController.getInstance().hideThemeItem(
					actionBarAdvisor.getMenuManager());
			ToolbarController.getInstance().hideKitchenViewItem(
					actionBarAdvisor.getMenuManager());
			ToolbarController
					.getInstance()
					.removeToolbarItem(
							"com.taldelin.dralevia.ui.toolbars.libraryToolbar",
							"com.taldelin.dralevia.ui.commands.draleviaFriendsCommand");
		}

		if (!Version.isVersion13()) {
			ToolbarController
					.getInstance()
					.hideEditInsertItem(
							actionBarAdvisor.getMenuManager(),
							"com.taldelin.dralevia.ui.menus.insertESymbolCommand");
			ToolbarController
					.getInstance()
					.hideEditInsertItem(
							actionBarAdvisor.getMenuManager(),
							"com.taldelin.dralevia.ui.menus.insertFoodPhotoHandler");
			ToolbarController
					.getInstance()
					.hideEditInsertItem(
							actionBarAdvisor.getMenuManager(),
							"com.taldelin.dralevia.ui.menus.insertNSymbolCommand");
		}

		// These optional import and export entries stay visible only when their marker file exists
		// in the workspace; a missing file hides them.
		File rhodesFile = FileSupport.getWorkspaceFile("plugin.rhodes");
		if (!rhodesFile.exists()) {
			ToolbarController
					.getInstance()
					.hideFileMenuItem(
							"com.taldelin.dralevia.ui.application.menu.fileImportSubMenu",
							"com.taldelin.dralevia.ui.menus.importRhodesRecipeCommand",
							actionBarAdvisor.getMenuManager());
		}

		File kindleFile = FileSupport.getWorkspaceFile("plugin.kindle");

		if (!kindleFile.exists()) {
			ToolbarController
					.getInstance()
					.hideFileMenuItem(
							"com.taldelin.dralevia.ui.application.menu.fileImportSubMenu",
							"com.taldelin.dralevia.ui.menus.importKindleFileCommand",
							actionBarAdvisor.getMenuManager());
		}

		if (!Version.isVersion11()) {
			ToolbarController
					.getInstance()
					.hideFileMenuItem(
							"com.taldelin.dralevia.ui.application.menu.fileExportSubMenu",
							"com.taldelin.dralevia.ui.menus.exportToWordCommand",
							actionBarAdvisor.getMenuManager());
		}

		File epubFile = FileSupport.getWorkspaceFile("plugin.kindle");

		if (!epubFile.exists()) {
			ToolbarController
					.getInstance()
					.hideFileMenuItem(
							"com.taldelin.dralevia.ui.application.menu.fileExportSubMenu",
							"com.taldelin.dralevia.ui.menus.exportEPubFileCommand",
							actionBarAdvisor.getMenuManager());
		}
		ToolbarController.getInstance().addMenuListeners(
				actionBarAdvisor.getMenuManager());

		ToolbarController.getInstance().hideHelpOnMac(actionBarAdvisor.getMenuManager());

		try {
			PerspectiveManager.noOp();
		} catch (Exception e) {
		}
		StartupController.getInstance().focusCookBookPage();
	}
    
    /**
     * Disables each timer's delay and purges it; an exception from purge is printed and does not
     * stop the second timer being handled. primaryBackgroundTask is cleared afterwards, so a
     * second call skips it.
     */
    public static void stopBackgroundTasks() {
        if (primaryBackgroundTask != null) {
            primaryBackgroundTask.disableDelay();
            try {
                primaryBackgroundTask.purge();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            primaryBackgroundTask = null;
        }
        if (secondaryBackgroundTask != null) {
            secondaryBackgroundTask.disableDelay();
            try {
                secondaryBackgroundTask.purge();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public static void startBackgroundTasks() {
        try {
            // Blocks the calling thread for one second; an interrupt only ends the wait early and
            // is otherwise ignored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        
        // getShell() is called on the active window without a null check, so this must run where
        // an active workbench window exists; the new timers replace whatever the fields held.
        final Shell activeShell = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell();
        
        primaryBackgroundTask = new BypassableShellTimer(activeShell);
        primaryBackgroundTask.schedule(
                new SqlFileScanTask(activeShell, primaryBackgroundTask), 0);
        
        secondaryBackgroundTask = new ToggleableShellTimer(activeShell);
        secondaryBackgroundTask
                .schedule(new DownloadFolderTask(activeShell,
                        secondaryBackgroundTask), 0);
    }

    public void handleEvent(Event event) {

        final IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        Shell shell = configurer.getWindow().getShell();
        shell.setVisible(true);
        shell.setActive();
        shell.setFocus();
        shell.setMinimized(false);

	}

	/**
	 * Any exception on the way, for example from a missing active window or page, is swallowed and
	 * yields null.
	 */
	static IEditorPart getActiveEditor2() {
        try {
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().getActiveEditor();
        } catch (Exception e) {
        }
        return null;
	}

	public boolean preWindowShellClose() {
		return super.preWindowShellClose();
	}
}
