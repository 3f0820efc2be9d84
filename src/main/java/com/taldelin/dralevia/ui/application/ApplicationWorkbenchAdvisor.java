/*
 * Manages the workbench lifecycle of a desktop recipe application built on Eclipse RCP and an
 * HSQLDB file database. initialize seeds preference defaults and strips unwanted action sets.
 * preStartup moves the workspace into place, checks, optimizes and re-indexes the database,
 * migrates the datastore and runs one-time data repairs. postStartup configures preferences and
 * runs the per-platform session setup. preShutdown can veto the exit; otherwise it shuts the
 * database down and decides whether to take an automatic backup, and postShutdown restores files,
 * launches a restart command or stages an upgrade script. Public static flags such as
 * restartPending, emptyDatabase and backupChoice carry state between these callbacks and other
 * classes, and most one-time repairs are guarded by a FeatureUtil flag that is created once the
 * repair has run.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.core.perfmon.EventTimer;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.DatastoreMigrationService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.service.VolumeWeightService;
import com.taldelin.dralevia.core.service.impl.DefaultSyncService;
import com.taldelin.dralevia.core.support.ApplicationSupport;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.MediaSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.PropertiesUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ocr.OCRHelper;
import com.taldelin.dralevia.pinterest.rss.PinterestRss;
import com.taldelin.dralevia.pinterest.rss.RssBoard;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.BackupManager;
import com.dralevia.ui.DsvImportFiles;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.ProgressTitleDialog;
import com.dralevia.ui.RegistrationHelper;
import com.dralevia.ui.RestoreProgressDialog;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.actions.OrderReceiptSender;
import com.taldelin.dralevia.ui.callbacks.PluginListFromConfig;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.FeedSupport;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.support2.StartupCleaner;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.support2.UrlHitCounter;
import com.taldelin.dralevia.ui.commands.OpenDocumentHandler;
import com.taldelin.dralevia.ui.commands.RestoreHandler;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.FoodGroupWrapper;
import com.taldelin.dralevia.ui.editors.PreferencesComparator;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.model.BookInfo;
import com.taldelin.dralevia.ui.model.Register;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.DatabaseValidator;
import com.taldelin.dralevia.ui.support.RegisterFileAssociation;

import de.vonloesch.pdf4eclipse.oneflow.billing.PrintBillingListener;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.commands.CommandService;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.model.ContributionComparator;
import org.hsqldb.util.SqlTool;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.osgi.framework.Bundle;

/**
 * Workbench advisor whose callbacks are invoked by the platform in the order initialize,
 * preStartup, postStartup, then preShutdown and postShutdown, with eventLoopIdle called between
 * events; instance fields hold state for the current run, while static fields are shared with
 * dialogs, runnables and listeners elsewhere in the application.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

  /**
   * Set by createWorkbenchWindowAdvisor; it stays null until the workbench creates its first
   * window.
   */
  private ApplicationWorkbenchWindowAdvisor windowAdvisor;

  /**
   * Supplied by the launcher; eventLoopIdle asks it to open queued files whenever the event loop
   * goes idle.
   */
  private OpenDocumentHandler openDocumentHandler;

  /**
   * The handler must be non-null, because eventLoopIdle dereferences it on every idle cycle
   * without a check.
   */
  public ApplicationWorkbenchAdvisor(OpenDocumentHandler openDocumentHandler) {
    super();
    this.openDocumentHandler = openDocumentHandler;
  }

  /**
   * When true, postShutdown copies the database files from the workspace into the data folder and
   * writes upgradeImport.sql, and preShutdown runs the database shutdown dialog even during a
   * restart.
   */
  boolean databaseNeedsRepack = false;

  /**
   * When non-null and non-empty, postShutdown executes this command line and then ends the JVM
   * with System.exit(0).
   */
  public static String[] restartCommand = null;

  /**
   * restartPending flag is set when the workbench is intentionally shutting down to immediately launch another instance
   * of Dralevia.
   */
  public static boolean restartPending = false;

  /** Set by the cloud sync dialog when a failed initial down-sync needs a cloud login after the restart. */
  public static boolean forceCloudLogin = false;

  /** Set by the cloud sync dialog when it restarts the workbench itself. */
  public static boolean restarting = false;

  /**
   * Set together with restartPending when relocateWorkspace requests a restart; preShutdown then
   * deletes the "restart" marker file instead of creating it.
   */
  private static boolean restartHandled = false;

  public static boolean skipMigration = false;

  public static boolean keepOldFiles = true;

  /**
   * Read once in postShutdown, which asks the sync service to delete the database after the
   * workbench has closed.
   */
  public static boolean deleteDatabaseOnShutdown = false;

  /**
   * -1 = unanswered, 0 no, 1 = yes
   */
  public static int backupChoice = -1;

  /**
   * Resolved when the class loads, so PluginActivator.getDefault() must already return the
   * activator before any advisor code runs.
   */
  private static ILog log = PluginActivator.getDefault().getLog();

  /**
   * Image for the application, used by dialogs.
   */
  Image appImage = null;

  /**
   * Not read or written anywhere else in this class.
   */
  protected boolean loaded = false;

  /**
   * Reset to false at the start of each convertMemoryTables call and set to true when that scan
   * meets a MEMORY TABLE MEDIA declaration.
   */
  private boolean mediaTableConverted = false;

  /**
   * The platform calls this for each new window; the stored reference is replaced each time, so
   * getWindowAdvisor returns the advisor of the most recently created window.
   */
  public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
    windowAdvisor = new ApplicationWorkbenchWindowAdvisor(configurer);
    return windowAdvisor;
  }

  /**
   * @return the window advisor
   */
  public final ApplicationWorkbenchWindowAdvisor getWindowAdvisor() {
    // Returns null if the workbench has not yet created a window.
    return windowAdvisor;
  }

  public static boolean showWelcomePage = true;

  /**
   * Filesystem path of the platform install location, taken from its URL at class load;
   * initWindowsSession writes its update.txt probe here and relocateWorkspace merges the
   * dictionary from the plugins folder under it.
   */
  private static String installPath = Platform.getInstallLocation().getURL().getPath();

  public static boolean upgradeNeeded = false;
  /**
   * Set by checkDatabase. Because that check ORs in the previous value, once this flag is true it
   * stays true for the rest of the process.
   */
  public static boolean emptyDatabase = false;

  /**
   * When set, migrateDatastore restarts the workbench after migration and preShutdown runs the
   * database shutdown dialog even while a restart is pending.
   */
  boolean dbShutdownNeeded = false;

  public static boolean cloudInviteShown = false;

  public static boolean updateInProgress = false;

  public static boolean migrationInProgress = false;

  public static IEditorPart currentEditor = null;

  public static boolean indexRebuilt = false;

  /**
   * Preference key name kept as a shared constant so that other classes read and write the same
   * key.
   */
  public static String whatsNewAlertKey = "display_whats_new_alert"; // NON-NLS-1

  public static String pendingMessage = ""; // NON-NLS-1

  public static String pendingTitle = "";

  /**
   * Static map shared across the application and aliased by editorStates below, so an entry put
   * under either name is visible under both.
   */
  public static final Map<String, OrderReceiptSender> orderReceiptSenders = new HashMap<String, OrderReceiptSender>();

  /** The pending purchases by transaction code (the same map as orderReceiptSenders). */
  public static final Map<String, OrderReceiptSender> editorStates = orderReceiptSenders;

  /** Set when the workbench is restarted by the application itself, e.g. after a restore. */
  public static boolean restartByApplication = false;

  /** Set when the ini file was backed up for a software update and must be restored on shutdown. */
  public static boolean restoreIni = false;

  /** Set when a newer version of the software is available. */
  public static boolean updateAvailable = false;

  /** The status text last set by the start page (e.g. the recipe of the day/week pages value). */
  public static String statusText = null;

  /**
   * Static registry keyed by string; nothing in this class adds or removes entries.
   */
  public static final Map<String, PrintBillingListener> printBillingListeners = new HashMap<String, PrintBillingListener>();

  /**
   * preShutdown switches back to this same perspective before exit, so the workbench always saves
   * its state with the recipe browser perspective in front.
   */
  public String getInitialWindowPerspectiveId() {
    return "com.taldelin.dralevia.ui.application.recipeBrowserPerspective"; //$NON-NLS-1$
  }

  /**
   * Save-and-restore is enabled so that window and perspective layout survive between sessions.
   * The preference seeding below must run before any view reads these keys.
   */
  public void initialize(IWorkbenchConfigurer configurer) {
    configurer.setSaveAndRestore(true);

    // All the keys that follow live in the workbench-wide preference store returned by PlatformUI.
    IPreferenceStore store = PlatformUI.getPreferenceStore();

    // getInt returns 0 both for a missing key and for a stored 0, so a default is written only
    // when nothing nonzero is stored. For example, a fresh install reads 0 and stores "35" for the
    // quantity key, while a user's saved 50 is left untouched.
    int temp = store.getInt("RecipeIngredient.Quantity"); //$NON-NLS-1$
    if (temp == 0)
      store.putValue("RecipeIngredient.Quantity", "35"); //$NON-NLS-1$ //$NON-NLS-2$
    temp = store.getInt("RecipeIngredient.Unit"); //$NON-NLS-1$
    if (temp == 0)
      store.putValue("RecipeIngredient.Unit", "60"); //$NON-NLS-1$ //$NON-NLS-2$
    temp = store.getInt("RecipeIngredient.Pre_Qualifier"); //$NON-NLS-1$
    if (temp == 0)
      store.putValue("RecipeIngredient.Pre_Qualifier", "110"); //$NON-NLS-1$ //$NON-NLS-2$
    temp = store.getInt("RecipeIngredient.Ingredient"); //$NON-NLS-1$
    if (temp == 0)
      store.putValue("RecipeIngredient.Ingredient", "180"); //$NON-NLS-1$ //$NON-NLS-2$
    temp = store.getInt("RecipeIngredient.Post_Qualifier"); //$NON-NLS-1$
    if (temp == 0)
      store.putValue("RecipeIngredient.Post_Qualifier", "110"); //$NON-NLS-1$ //$NON-NLS-2$
    temp = store.getInt("RecipeIngredient.Brand"); //$NON-NLS-1$
    if (temp == 0)
      store.putValue("RecipeIngredient.Brand", "100"); //$NON-NLS-1$ //$NON-NLS-2$

    // The shopping-list keys follow the same rule: a value the user has already saved as nonzero
    // is kept, and a missing or zero value gets the listed default.
    temp = store.getInt("ShoppingList.Items");
    if (temp == 0) {
      store.putValue("ShoppingList.Items", "75");
    }
    temp = store.getInt("ShoppingList.Amount");
    if (temp == 0) {
      store.putValue("ShoppingList.Amount", "100");
    }
    temp = store.getInt("ShoppingList.BestBuy");
    if (temp == 0) {
      store.putValue("ShoppingList.BestBuy", "380");
    }
    temp = store.getInt("ShoppingList.Price");
    if (temp == 0) {
      store.putValue("ShoppingList.Price", "75");
    }
    temp = store.getInt("ShoppingList.Print");
    if (temp == 0) {
      store.putValue("ShoppingList.Print", "50");
    }

    // Nutrition keys use the same zero-means-unset test. Their defaults differ per key, so each
    // value is written out separately rather than shared.
    temp = store.getInt("Nutrition.Items");
    if (temp == 0) {
      store.putValue("Nutrition.Items", "75");
    }
    temp = store.getInt("Nutrition.BestBuy");
    if (temp == 0) {
      store.putValue("Nutrition.BestBuy", "125");
    }
    temp = store.getInt("Nutrition.Amount");
    if (temp == 0) {
      store.putValue("Nutrition.Amount", "75");
    }
    temp = store.getInt("Nutrition.Cal");
    if (temp == 0) {
      store.putValue("Nutrition.Cal", "40");
    }
    temp = store.getInt("Nutrition.CalFat");
    if (temp == 0) {
      store.putValue("Nutrition.CalFat", "55");
    }
    temp = store.getInt("Nutrition.TotalFat");
    if (temp == 0) {
      store.putValue("Nutrition.TotalFat", "65");
    }
    temp = store.getInt("Nutrition.SatFat");
    if (temp == 0) {
      store.putValue("Nutrition.SatFat", "65");
    }
    temp = store.getInt("Nutrition.Chol");
    if (temp == 0) {
      store.putValue("Nutrition.Chol", "50");
    }
    temp = store.getInt("Nutrition.Sodium");
    if (temp == 0) {
      store.putValue("Nutrition.Sodium", "50");
    }
    temp = store.getInt("Nutrition.Carbs");
    if (temp == 0) {
      store.putValue("Nutrition.Carbs", "50");
    }
    temp = store.getInt("Nutrition.Fiber");
    if (temp == 0) {
      store.putValue("Nutrition.Fiber", "50");
    }
    temp = store.getInt("Nutrition.Sugar");
    if (temp == 0) {
      store.putValue("Nutrition.Sugar", "50");
    }
    temp = store.getInt("Nutrition.Protien");
    if (temp == 0) {
      store.putValue("Nutrition.Protien", "55");
    }
    temp = store.getInt("Nutrition.VitA");
    if (temp == 0) {
      store.putValue("Nutrition.VitA", "50");
    }
    temp = store.getInt("Nutrition.VitC");
    if (temp == 0) {
      store.putValue("Nutrition.VitC", "50");
    }
    temp = store.getInt("Nutrition.Calcium");
    if (temp == 0) {
      store.putValue("Nutrition.Calcium", "65");
    }
    temp = store.getInt("Nutrition.Iron");
    if (temp == 0) {
      store.putValue("Nutrition.Iron", "35");
    }
    // For these width and sash keys, writing "0" over a value that already reads 0 leaves the
    // integer unchanged. It only stores an explicit entry for the key.
    temp = store.getInt("ingredients.width");
    if (temp == 0) {
      store.putValue("ingredients.width", "0");
    }
    temp = store.getInt("shopping.list.width");
    if (temp == 0) {
      store.putValue("shopping.list.width", "0");
    }
    temp = store.getInt("ingredients.sash.location.x");
    if (temp == 0) {
      store.putValue("ingredients.sash.location.x", "0");
    }
    temp = store.getInt("ingredients.sash.location.y");
    if (temp == 0) {
      store.putValue("ingredients.sash.location.y", "0");
    }
    temp = store.getInt("brands.sash.location.x");
    if (temp == 0) {
      store.putValue("brands.sash.location.x", "0");
    }
    temp = store.getInt("brands.sash.location.y");
    if (temp == 0) {
      store.putValue("brands.sash.location.y", "0");
    }
    temp = store.getInt("units.sash.location.x");
    if (temp == 0) {
      store.putValue("units.sash.location.x", "0");
    }
    temp = store.getInt("units.sash.location.y");
    if (temp == 0) {
      store.putValue("units.sash.location.y", "0");
    }
    temp = store.getInt("groups.sash.location.x");
    if (temp == 0) {
      store.putValue("groups.sash.location.x", "0");
    }
    temp = store.getInt("groups.sash.location.y");
    if (temp == 0) {
      store.putValue("groups.sash.location.y", "0");
    }
    // setDefault changes only the fallback value, so a user's explicit choice for video autoplay
    // still takes precedence.
    store.setDefault("auto_play_videos", true);

    // Prevent some preexisting action sets from displaying
    ActionSetRegistry reg = WorkbenchPlugin.getDefault().getActionSetRegistry();

    // Uses the internal action set registry from WorkbenchPlugin, which is why the internal
    // registry imports are needed here.
    IActionSetDescriptor[] array;
    array = reg.getActionSets();
    // Ids of action sets contributed by other plugins that the application hides; any id not
    // present in the registry is simply never matched.
    String[] unwanted =
        {
            "org.eclipse.search.searchActionSet",
            "org.eclipse.ui.edit.text.actionSet.navigation",
            "org.eclipse.ui.edit.text.actionSet.annotationNavigation",
            "org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo"
        };

    // Each registered action set is compared against every unwanted id. On a match, the action set
    // is removed through the extension that declared it, so the workbench never builds its
    // actions.
    for (int i = 0; i < array.length; i++) {
      boolean remove = false;
      for (int j = 0; j < unwanted.length; j++) {
        if (unwanted[j].equals(array[i].getId()))
          remove = true;
      }
      if (remove) {
        // removeExtension takes the declaring extension plus the objects to drop. Passing only the
        // matched descriptor leaves other action sets from the same extension in place.
        reg.removeExtension(array[i].getConfigurationElement().getDeclaringExtension(), new Object[]
            {
                array[i]
            });
      }
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.application.WorkbenchAdvisor#postShutdown()
   */
  public void postShutdown() {
    // Runs after the workbench has closed its windows, so the file and database work below can no
    // longer be seen by editors or views.
    super.postShutdown();

    // The ini file backed up for a software update is put back once the workbench is down.
    if (restoreIni) {
      // Restores the launcher ini that was backed up before a software update; restoreIni is set
      // elsewhere.
      com.taldelin.dralevia.ui.FileUtil.restoreIniFile();
    }

    // The sync service is fetched here, after shutdown, so the database deletion happens once
    // nothing else holds it open.
    if (deleteDatabaseOnShutdown) {
      SyncService syncService = ServiceFactory.getInstance().getSyncService();
      syncService.deleteDatabase();
    }

    // A successful exec ends the JVM immediately, so the repack steps below are skipped when a
    // restart command runs. If exec throws IOException, the trace is printed and shutdown carries
    // on to the repack.
    if (restartCommand != null && restartCommand.length > 0) {
      try {
        Runtime.getRuntime().exec(restartCommand);
        System.exit(0);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    try {
      // The repack copies dvodb.script, .properties, .data and .backup from the workspace into the
      // data folder, then deletes the workspace copies and the log, and finally stages the SQL
      // script that runDatabaseUpgrade executes on a later start.
      if (databaseNeedsRepack) {
        try {
          AppFileUtils.copyFile(FileSupport.getWorkspaceFileName("dvodb.script"), FileSupport.getDataFileName("dvodb.script"));
          AppFileUtils.copyFile(FileSupport.getWorkspaceFileName("dvodb.properties"), FileSupport.getDataFileName("dvodb.properties"));

          // The target .data file is created empty first when it is missing, so the copy that
          // follows always has an existing destination file.
          File dataFile = FileSupport.getDataFile("dvodb.data");
          if (!dataFile.exists()) {
            dataFile.createNewFile();
          }

          AppFileUtils.copyFile(FileSupport.getWorkspaceFileName("dvodb.data"), FileSupport.getDataFileName("dvodb.data"));

          // The .backup target gets the same create-if-missing treatment as the .data file before
          // its copy.
          File oldBackup = FileSupport.getDataFile("dvodb.backup");
          if (!oldBackup.exists()) {
            oldBackup.createNewFile();
          }

          AppFileUtils.copyFile(FileSupport.getWorkspaceFileName("dvodb.backup"), FileSupport.getDataFileName("dvodb.backup"));
          // The deletions happen only after all four copies have succeeded. An IOException from
          // any copy jumps to the catch below and leaves the workspace copies in place.
          FileSupport.getWorkspaceFile("dvodb.script").delete();
          FileSupport.getWorkspaceFile("dvodb.properties").delete();
          FileSupport.getWorkspaceFile("dvodb.data").delete();
          FileSupport.getWorkspaceFile("dvodb.backup").delete();
          FileSupport.getWorkspaceFile("dvodb.log").delete();

          // SqlTool script: it sets the DSV column delimiter and turns on autocommit, rebuilds two
          // temporary theme tables with SELECT INTO, exports them to .dsv files in the workspace
          // with \m, and creates the MEDIA table with a cascading foreign key to DESCRIPTOR.
          String importCommand = "* *DSV_COL_DELIM = ||||"; //$NON-NLS-1$
          importCommand += "\nSET AUTOCOMMIT TRUE;"; //$NON-NLS-1$
          importCommand += "\n\\a TRUE"; //$NON-NLS-1$
          importCommand += "\nDROP TABLE temp_themes_files_upgrade IF EXISTS;"; //$NON-NLS-1$
          importCommand += "\nDROP TABLE temp_themes_upgrade IF EXISTS;"; //$NON-NLS-1$
          importCommand += "\nselect * INTO temp_themes_upgrade from themes where THEME_ID = 1111111;"; //$NON-NLS-1$
          importCommand += "\nSELECT THEME_ID, CONTENT_TYPE, FILE_NAME, TEXT_CONTENT INTO temp_themes_files_upgrade FROM THEMES_FILES WHERE THEME_ID = 11111111;"; //$NON-NLS-1$
          importCommand += "\n\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_themes_upgrade.dsv"; //$NON-NLS-1$ //$NON-NLS-2$
          importCommand += "\n\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_themes_files_upgrade.dsv"; //$NON-NLS-1$ //$NON-NLS-2$
          importCommand += "\nCREATE CACHED TABLE MEDIA ( ID IDENTITY PRIMARY KEY, UUID VARCHAR_IGNORECASE(36), ENTITY_ID INTEGER, ENTITY_TYPE INTEGER, MEDIA_TYPE VARCHAR(10), MEDIA_CONTENT_TYPE VARCHAR(50));"; //$NON-NLS-1$
          importCommand += "\nALTER TABLE MEDIA ADD FOREIGN KEY (ENTITY_ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE;";

          // A FileOutputStream on an existing file truncates it, so any earlier upgradeImport.sql
          // is replaced by this script and not appended to.
          File upgradeFile = FileSupport.getWorkspaceFile("upgradeImport.sql");
          try {
            if (!upgradeFile.exists())
              upgradeFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(upgradeFile);
            fos.write(importCommand.getBytes());
            fos.close();
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } catch (IOException e) {
          e.printStackTrace();

          // Copy failures are logged to the plugin log under the UI plugin id as well as printed,
          // so they show up in the error log after the restart.
          Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
          log.log(status);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();

      Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
      log.log(status);
    }
  }

  /**
   * Converts legacy image rows returned by getAllUpgradeMedia into MEDIA records, then drops the
   * UPGRADE_MEDIA table. It is called from ensureMediaTable right after createMediaTable has made
   * the target table.
   */
  private void importUpgradeMedia() {
    try {
      MediaService mService = ServiceFactory.getInstance().getMediaService();
      List<Map<String, Object>> oldMediaList = mService.getAllUpgradeMedia();
      for (Map<String, Object> oldMedia : oldMediaList) {
        Media media = new Media();

        // The legacy ID is read through toString(). A row with a null ID throws here, which is
        // caught by the outer handler and ends the import for all remaining rows.
        long oldId = new Long(oldMedia.get("ID").toString());
        // The media type and content type are fixed before conversion, because every imported
        // image is re-encoded as JPEG below.
        media.setMediaType(MediaType.IMAGE);
        media.setMediaContentType("image/jpg");

        String imagePath = oldMedia.get("IMAGE_PATH").toString();

        File f = new File(imagePath);
        // Only files that still exist on disk and end in .bmp, in any letter case, are converted;
        // other rows are skipped and produce no MEDIA record.
        if (f.exists() && imagePath.toLowerCase().endsWith(".bmp")) {
          try {
            // One temporary JPEG path in the workspace is reused for every row; the file is
            // deleted after its bytes have been read into the Media object.
            String tempPath = FileLocations.WORKSPACE_FOLDER_PATH + "tempmedia.jpg";
            BufferedImage img = ImageIO.read(f);
            // ImageIO.read returns null when no registered reader can decode the file; such rows
            // are skipped without an error dialog.
            if (img != null) {
              File temp = new File(tempPath);
              ImageIO.write(img, "jpg", temp);

              MediaSupport.getInstance().readMediaDataFromFilepath(tempPath, media);
              temp.delete();

              // Find the media usage
              Map<String, Object> mUsage = mService.findMediaUsageByMediaId(oldId);
              // A converted image with no usage row has no entity to attach to, so it is dropped
              // rather than stored.
              if (mUsage != null) {
                long entityId = Long.parseLong(mUsage.get("ENTITY_ID").toString());
                int entityType = Integer.parseInt(mUsage.get("ENTITY_TYPE").toString());
                media.setEntityId(entityId);
                media.setEntityType(entityType);
                // NO_SYNC keeps these upgrade inserts out of cloud synchronization.
                mService.addMedia(media, SyncOption.NO_SYNC);
              }
            }
          } catch (IOException ioe) {
            // An IOException on one image shows an error dialog and the loop moves on to the next
            // row.
            Dialogs.getInstance();
            String messageTitle = AppMessages.getMessage("import.media.failed");
            Dialogs.showError(ioe);
          }
        }
      }

      // This script reuses the upgradeImport.sql file name that postShutdown and
      // runDatabaseUpgrade also use, and it is deleted again once SqlTool has run it.
      String deleteCommand = "SET SCHEMA PUBLIC;";
      deleteCommand += "\nSET AUTOCOMMIT TRUE;";
      deleteCommand += "\n\\a TRUE";
      deleteCommand += "\nDROP TABLE UPGRADE_MEDIA IF EXISTS;";

      File deleteFile = FileSupport.getWorkspaceFile("upgradeImport.sql");
      try {
        if (!deleteFile.exists())
          deleteFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(deleteFile);
        fos.write(deleteCommand.getBytes());
        fos.close();
      } catch (IOException e) {
        Dialogs.getInstance();
        String messageTitle = AppMessages.getMessage("import.media.failed");
        Dialogs.showError(e);
        e.printStackTrace();
      }

      try {
        // The upgrade log is reset to an empty file before the run; if SqlTool fails, the handler
        // below shows this file's text to the user.
        File fLog = new File(FileLocations.WORKSPACE_FOLDER_PATH + FileLocations.UPGRADE_LOG_FILE);
        if (!fLog.exists())
          fLog.createNewFile();
        else {
          fLog.delete();
          fLog.createNewFile();
        }

        // The inline rc points SqlTool at the file database under the workspace data folder as
        // user sa with an empty password. shutdown=true makes HSQLDB close the database when the
        // connection ends, so the files are released afterwards.
        String[] cmdParms =
            {
                "--inlineRc",
                "URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb"
                    + ";shutdown=true" + ",USER=" + "sa" + ",password=",
                FileSupport.getWorkspaceFileName("upgradeImport.sql")
            };

        // objectMain runs the script inside this JVM and reports failure by throwing
        // SqlToolException, rather than calling System.exit as the command-line entry point does.
        SqlTool.objectMain(cmdParms);
      } catch (SqlTool.SqlToolException stex) {
        Dialogs.getInstance();
        String messageTitle = AppMessages.getMessage("import.media.failed");

        File err = new File(FileLocations.WORKSPACE_FOLDER_PATH + FileLocations.UPGRADE_LOG_FILE);
        String userMessage = AppFileUtils.readFileText(err);

        Dialogs.showMessage(messageTitle, userMessage);

        stex.printStackTrace();
      } catch (IOException e) {
        Dialogs.getInstance();
        String messageTitle = AppMessages.getMessage("import.media.failed");
        Dialogs.showError(e);
        e.printStackTrace();
      }

      // The script is deleted whether or not SqlTool succeeded, but not when an earlier exception
      // reaches the outer catch.
      deleteFile.delete();
    } catch (Exception ex) {
      Dialogs.getInstance();
      String messageTitle = AppMessages.getMessage("import.media.failed");
      Dialogs.showError(ex);
      ex.printStackTrace();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.application.WorkbenchAdvisor#preStartup()
   */
  public void preStartup() {

    // These two preference adjustments run before the workspace check, so they happen even on a
    // start that ends in an immediate restart.
    AppMaintenance.setOpenFeedsExternalDefault();
    AppMaintenance.setDefaultTitleFontSize();

    // relocateWorkspace returns true only when it has moved files into a new Workspace folder. The
    // restart that follows needs restartPending so preShutdown skips confirmation and backup, and
    // restartHandled so it does not write the restart marker.
    if (relocateWorkspace()) {
      restartPending = true;
      restartHandled = true;

      PlatformUI.getWorkbench().restart();
      return;
    }

    // When the configuration location path contains the PDE core plugin id, the process was
    // launched from a development environment, and a "debug" flag is created once.
    if (Platform.getConfigurationLocation().getURL() != null && Platform.getConfigurationLocation().getURL().getPath().contains("org.eclipse.pde.core")
        && !FeatureUtil.flagExists("debug")) {
      FeatureUtil.createFlag("debug");
    }

    // Launcher ini maintenance runs in this order: heap limits are capped, then raised, then the
    // clean and other launcher arguments are added.
    AppMaintenance.capIniHeapLimits();
    AppMaintenance.raiseIniHeapLimits();
    AppMaintenance.addCleanLaunchArg();
    AppMaintenance.addLauncherArguments();

    FeatureUtil.verifyFlags();

    // Both branches run the same database repair sequence. The Windows branch adds a data-lock
    // check and calls updateBookImages earlier in the sequence; the other branch first relocates a
    // workspace that is not in its expected place.
    if (PlatformSupport.isWin()) {
      // Prints the start time in milliseconds to standard output, to pair with the timestamps that
      // checkDatabase prints.
      System.out.println(System.currentTimeMillis());
      super.preStartup();

      // A locked data file means another process is using the database, so the workbench is closed
      // before any repair touches it. restartPending is set so preShutdown skips the exit prompt
      // and the backup.
      if (isDataLocked()) {
        Status status =
            new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",
                "The Cook'n data files are currently locked by another process which is preventing "
                    + "startup. Shutting down Cook'n.");
        log.log(status);

        restartPending = true;

        Dialogs.getInstance();
        Dialogs.showMessage(AppMessages.getMessage("data.files.locked.title"), AppMessages.getMessage("data.files.locked.msg"));

        PlatformUI.getWorkbench().close();
      } else {
        // Path of the Windows hosts file built from the windir environment variable;
        // ensureLocalhostEntry appends a loopback entry if none is found.
        File f = new File(System.getenv("windir") + File.separator + "system32\\drivers\\etc\\hosts"); //$NON-NLS-1$ //$NON-NLS-2$
        if (f.exists()) {
          ensureLocalhostEntry(f);
        }
        // Runs before optimizeDatabase so that a missing or corrupt schema is recreated before the
        // script file is scanned.
        checkDatabase();

        optimizeDatabase();

        FileSupport.getWorkspaceFile("upgradeImport.sql");

        ensureMediaTable();

        // index.sql is regenerated on every start from DsvImportFiles.buildIndexScript; an
        // IOException while writing it is ignored.
        File indexScriptFile = FileSupport.getDataFile("index.sql");
        if (indexScriptFile.exists()) {
          indexScriptFile.delete();
        }
        try {
          indexScriptFile.createNewFile();
          FileOutputStream fos = new FileOutputStream(indexScriptFile);
          String indexSql = DsvImportFiles.buildIndexScript();
          fos.write(indexSql.getBytes());
          fos.close();
        } catch (IOException e) {
        }

        // Runs index.sql against data/dvodb through SqlTool with the forward-slash workspace path;
        // a SqlToolException is ignored and startup continues.
        try {
          String connectionCommand =
              "URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH_FORWARDSLASH + "data/dvodb" + ";shutdown=true";

          connectionCommand += ",USER=" + "sa" + ",password=";
          String indexCommand = FileSupport.getDataFileName("index.sql");

          String[] cmdParms =
              {
                  "--inlineRc",
                  connectionCommand,
                  indexCommand
              };

          SqlTool.objectMain(cmdParms);
        } catch (SqlTool.SqlToolException stex) {
        }

        // Must follow the index run. If the migration needs a database shutdown, migrateDatastore
        // restarts the workbench.
        migrateDatastore();

        FoodGroupWrapper.assignMissingOrders();

        RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
        // The recipe rank recalculation runs once; the "rank" flag created afterwards prevents it
        // from running again.
        if (!FeatureUtil.flagExists("rank")) {
          recipeService.updateRecipeRank();

          FeatureUtil.createFlag("rank");
        }

        // On Windows the book images are refreshed before the recipe and food repairs; the other
        // branch does this last.
        updateBookImages();

        // fill empty cook time, prep time and yield values
        updateEmptyRecipeFields(recipeService);

        // Runs until its own flag exists, like the duplicate-food, empty-brand, volume-weight and
        // unit repairs that follow.
        emptyRecipeIngredients(recipeService);

        // delete all duplicate foods in the database.
        removeDuplicateFoods();

        // delete all empty brands from database.
        removeEmptyBrands();

        fixVolumeWeightConversions();

        fixUnits();
      }
    } else {
      System.out.println(System.currentTimeMillis());
      super.preStartup();

      // Expected workspace location under the user's Documents folder. It is compared
      // case-insensitively with the current workspace path.
      String expectedUserWorkspace =
          System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Cook'n10" + File.separator + "Workspace";

      // Drops the trailing separator so the path can be compared with expectedUserWorkspace, which
      // has none.
      String currentUserWorkspace = FileLocations.WORKSPACE_FOLDER_PATH.substring(0, (FileLocations.WORKSPACE_FOLDER_PATH.length() - 1));

      // A workspace path containing this marker string is normalized to the fixed Applications
      // path so that the move branch below handles it.
      if (currentUserWorkspace.contains("gobbledegook")) {
        currentUserWorkspace = "/Applications/gobbledegook";
      }

      // Marker file in the installation folder. relocateInstallPath creates it after rewriting the
      // launcher ini, so the relocation is not repeated on the next start.
      File dataCheck = FileSupport.getInstallationFile("dataflag");

      if (!currentUserWorkspace.equalsIgnoreCase(expectedUserWorkspace)) {
        // The old Applications folder is moved to the expected workspace only when that target
        // does not exist yet, but the source is deleted in either case before the ini is rewritten
        // and a restart is requested.
        if (currentUserWorkspace.equalsIgnoreCase("/Applications/gobbledegook")) {
          File start = new File(File.separator + "Applications" + File.separator + "Cook'n");

          // Create Cook'n10/Workspace
          try {

            File finish = new File(expectedUserWorkspace);
            if (!finish.exists()) {
              AppFileUtils.moveRecursively(start, finish);
            }

            AppFileUtils.deleteRecursively(start);
            relocateInstallPath(expectedUserWorkspace, "/Applications/gobbledegook", dataCheck);
          } catch (RuntimeException ioe) {
            ioe.printStackTrace();
          }
        } else {
          // Any other non-standard workspace is relocated only while the marker file is still
          // absent.
          if (!dataCheck.exists()) {
            relocateInstallPath(expectedUserWorkspace, currentUserWorkspace, dataCheck);
          }
        }
      }

      // delete old dralevia10
      if (!currentUserWorkspace.equalsIgnoreCase("/Applications/gobbledegook")) {
        // Removes the leftover Applications folder once the workspace lives somewhere else; a
        // plain file at that path is left alone.
        File deprecatedFolder = new File("/Applications/gobbledegook");
        if (deprecatedFolder.exists()) {
          if (deprecatedFolder.isDirectory()) {
            AppFileUtils.deleteRecursively(deprecatedFolder);
          }
        }
      }

      // The metadata plugin state is marked for deletion when the JVM exits, and a restart is
      // requested once. The flag is created only when the folder existed, so a start without the
      // folder checks again next time.
      if (!FeatureUtil.flagExists("refreshflag0")) {
        File metadata =
            new File(FileLocations.WORKSPACE_FOLDER_PATH + ".metadata" + File.separator + ".plugins");
        if (metadata.exists()) {
          AppFileUtils.deleteOnExitRecursively(metadata);

          FeatureUtil.createFlag("refreshflag0");

          PlatformUI.getWorkbench().restart();
        }
      }

      // The print preview ini in the installation folder is deleted once and the flag records that
      // this was done.
      if (!FeatureUtil.flagExists("ppreviewflag")) {
        File fileToDelete = FileSupport.getInstallationFile("PPreview.ini");
        fileToDelete.delete();

        FeatureUtil.createFlag("ppreviewflag");
      }

      // Same hosts-file check as on Windows. When windir is unset, getenv returns null, the path
      // starts with "null", and the file is not found.
      File f = new File(System.getenv("windir") + File.separator + "system32\\drivers\\etc\\hosts"); //$NON-NLS-1$ //$NON-NLS-2$
      if (f.exists()) {
        ensureLocalhostEntry(f);
      }
      checkDatabase();

      optimizeDatabase();

      FileSupport.getWorkspaceFile("upgradeImport.sql");

      ensureMediaTable();

      // The index script handling matches the Windows branch, except that write failures are
      // printed here instead of ignored.
      File indexScriptFile = FileSupport.getDataFile("index.sql");
      if (indexScriptFile.exists()) {
        indexScriptFile.delete();
      }
      try {
        indexScriptFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(indexScriptFile);
        String indexSql = DsvImportFiles.buildIndexScript();
        fos.write(indexSql.getBytes());
        fos.close();
      } catch (IOException e2) {
        e2.printStackTrace();
      }

      // Unlike the Windows branch, the connection URL here uses the native workspace path, not the
      // forward-slash variant.
      try {
        String connectionCommand = "URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb" + ";shutdown=true";

        connectionCommand += ",USER=" + "sa" + ",password=";

        String indexCommand = FileSupport.getDataFileName("index.sql");

        String[] cmdParms =
            {
                "--inlineRc",
                connectionCommand,
                indexCommand
            };

        SqlTool.objectMain(cmdParms);
      } catch (SqlTool.SqlToolException stex) {
      }

      migrateDatastore();

      FoodGroupWrapper.assignMissingOrders();

      RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
      if (!FeatureUtil.flagExists("rank")) {
        recipeService.updateRecipeRank();
        FeatureUtil.createFlag("rank");
      }

      // fill empty cook time, prep time and yield values
      updateEmptyRecipeFields(recipeService);

      emptyRecipeIngredients(recipeService);

      // delete all duplicate foods in the database.
      removeDuplicateFoods();

      // delete all empty brands from database.
      removeEmptyBrands();

      fixVolumeWeightConversions();

      fixUnits();
      // parse book image sources and update images in the datastore.
      updateBookImages();
    }

    // The "wipecl" flag triggers an admin cleanup of sync accounts and sync events. The flag is
    // deleted in finally, so a failing cleanup is not retried on the next start; a sync service
    // that is not DefaultSyncService throws ClassCastException, which the handler catches.
    if (FeatureUtil.flagExists("wipecl")) {
      SyncService service = ServiceFactory.getInstance().getSyncService();
      try {
        ((DefaultSyncService) service).getAdminCommands().deleteAccounts();
        ((DefaultSyncService) service).getAdminCommands().deleteSyncEvents();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        FeatureUtil.deleteFlag("wipecl");
      }
    }
    // Product UUIDs for cookbooks are updated on every start, and test-drive mode is cleared
    // before the trial state is evaluated below.
    AppMaintenance.updateCookbookProductUuids(false);
    ApplicationSupport.TEST_DRIVE_MODE = false;

    AppMaintenance.migrateWebExtensionPref();

    // Version 12 skips the trial logic and keeps TEST_DRIVE_MODE false.
    if (Version.isVersion12())
      return;

    // The trial start date is stored as MM/dd/yyyy text in .metadata/test-drive; the first start
    // writes today's date and enters test drive with the full number of days.
    File trialTracker = FileSupport.getWorkspaceFile(".metadata/test-drive");
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    if (!trialTracker.exists()) {

      try {
        // Failures creating the parent folder or writing the date are ignored; a missing file
        // simply starts a fresh trial on the next launch.
        FileUtils.forceMkdir(trialTracker.getParentFile());
      } catch (IOException e) {
      }
      try {
        FileUtils.writeStringToFile(trialTracker, sdf.format(new Date(System.currentTimeMillis())));
      } catch (IOException e) {
      }

      ApplicationSupport.TEST_DRIVE_MODE = true;
      ApplicationSupport.TEST_DRIVE_DIFF = AppMaintenance.getTestDriveDays();

      return;
    }
    try {
      Date start = sdf.parse(FileUtils.readFileToString(trialTracker));
      Date now = new Date(System.currentTimeMillis());

      int duration = AppMaintenance.getTestDriveDays();
      // Remaining days are the trial length minus the whole days elapsed. If getTestDriveDays
      // returned 30, a start ten days ago gives 20 and test drive continues; exactly 30 days ago
      // gives 0 and it still continues; 31 days ago gives -1 and it ends.
      int numDays = duration - Days.daysBetween(new LocalDate(start), new LocalDate(now)).getDays();

      if (numDays < 0) {
        ApplicationSupport.TEST_DRIVE_MODE = false;
        ApplicationSupport.TEST_DRIVE_DIFF = -1;
      } else {
        ApplicationSupport.TEST_DRIVE_MODE = true;
        ApplicationSupport.TEST_DRIVE_DIFF = numDays;
      }
    } catch (ParseException e) {

      // An unparsable date ends test drive with a difference of -1, the same result as an expired
      // trial.
      ApplicationSupport.TEST_DRIVE_MODE = false;
      ApplicationSupport.TEST_DRIVE_DIFF = -1;
    } catch (IOException e) {
      ApplicationSupport.TEST_DRIVE_MODE = false;
      ApplicationSupport.TEST_DRIVE_DIFF = -1;
      e.printStackTrace();
    }

  }

  /**
   * Returns true only when moveFilesToWorkspace reports a move, which requires a restart. Every
   * other path finishes the folder setup and feed cleanup below and returns false.
   */
  private boolean relocateWorkspace() {
    File workspace = FileSupport.getWorkspaceFile();

    // Test whether the workspace folder is the Workspace folder
    if (!workspace.getName().equalsIgnoreCase("Workspace")) {
      // A workspace not named Workspace is moved in configure mode: the ini -data entry gets a
      // Workspace subfolder appended and the files are moved into that subfolder.
      return moveFilesToWorkspace(true);
    }

    // A Workspace folder with no data folder while its parent still has one means an earlier move
    // was interrupted, so the move is finished from the parent.
    File data = FileSupport.getDataFile();
    File datadir = FileSupport.getWorkspaceParentFile("data");

    // Test that we weren't interrupted during workspace setup.
    if (!data.exists() && datadir.exists()) {
      return moveFilesToWorkspace(false);
    }

    // Once the workspace is in place, a stale .metadata folder in the parent directory is removed.
    File metadir = FileSupport.getWorkspaceParentFile(".metadata");
    if (metadir.exists()) {
      AppFileUtils.deleteRecursively(metadir);
    }

    // On macOS, old out.log and err.log files left in the parent folder are removed.
    if (PlatformSupport.isMac()) {
      File oldLog = FileSupport.getWorkspaceParentFile("out.log");
      if (oldLog.exists()) {
        oldLog.delete();
      }
      oldLog = FileSupport.getWorkspaceParentFile("err.log");
      if (oldLog.exists()) {
        oldLog.delete();
      }
    }

    // The workspace, data and content folders are created in that order, because the content and
    // data folders live beneath the workspace.
    FileSupport.createDirectoryIfNotExists(FileLocations.WORKSPACE_FOLDER_PATH);

    FileSupport.createDirectoryIfNotExists(FileLocations.DATA_FOLDER_PATH);

    FileSupport.createDirectoryIfNotExists(FileLocations.CONTENT_FOLDER_PATH);

    File homepage = FileSupport.getWorkspaceFile("data" + File.separator + "homepage");

    // A legacy data/homepage folder is copied into the content folder and then deleted, unless it
    // already is the content folder.
    if (homepage.exists() && homepage.isDirectory() && !homepage.equals(FileSupport.getContentFile())) {
      File content = null;
      try {
        content = FileSupport.getContentFile();
        if (!content.exists()) {
          FileUtils.forceMkdir(content);
        }
        FileUtils.copyDirectory(homepage, content);
        FileUtils.deleteDirectory(homepage);
      } catch (IOException | IllegalArgumentException e) {
        e.printStackTrace();
      }
    }

    // The legacy feed_rss archive gets the same copy-then-delete treatment, with the feed folder
    // as its target.
    File feed_archive = FileSupport.getWorkspaceFile("data" + File.separator + "feed_rss");

    if (feed_archive.exists() && feed_archive.isDirectory()) {
      File content = null;
      try {
        content = FileSupport.getFeedFile(null);
        if (!content.exists()) {
          FileUtils.forceMkdir(content);
        }
        FileUtils.copyDirectory(feed_archive, content);
        FileUtils.deleteDirectory(feed_archive);
      } catch (IOException e) {

        e.printStackTrace();
      }
    }

    File feed_json = FileSupport.getDataFile("feeds.json");

    // feeds.json is moved into the feed folder; if the move fails, the old file is deleted
    // instead, so it is not processed again.
    if (feed_json.exists()) {

      try {
        FileUtils.moveFile(feed_json, FileSupport.getFeedFile("feeds.json"));
      } catch (IOException e) {
        feed_json.delete();
      }
    }

    // The cast to the internal CommandService gives access to refreshElements, which updates the
    // toolbar and menu elements bound to each listed command id.
    CommandService commandService = (CommandService) PlatformUI.getWorkbench().getService(ICommandService.class);

    commandService.refreshElements("com.taldelin.dralevia.ui.commands.fileSaveCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.backCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.captureCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.categorycommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.fileCloseCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.forwardCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.homeCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.ReviewLibraryCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.ShoppingAndNutritionCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.menuplanningcommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.recipeNewCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.NutritionCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.printCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.recipesCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.searchCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.syncSettingsCommand", new HashMap<Object, Object>());
    commandService.refreshElements("com.taldelin.dralevia.ui.commands.fileNewCommand", new HashMap<Object, Object>());

    // The existence of the Recipe Archive folder acts as the marker: archive files are moved out
    // of the workspace only on the start that creates it.
    File archival = FileSupport.getWorkspaceParentFile("Recipe Archive");
    if (archival != null && !archival.exists()) {
      try {
        FileSupport.createDirectoryIfNotExists(archival);
        File sourceDir = FileSupport.getWorkspaceFile("");
        AppFileUtils.moveArchiveFiles(sourceDir, archival, true);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // The install directory is created if missing so that mergeDictionaryFile can resolve
    // canonical paths under it.
    File archive = new File(ApplicationWorkbenchAdvisor.installPath);
    if (!archive.exists()) {
      archive.mkdir();
    }

    mergeDictionaryFile(archive);

    AppFileUtils.backupIniFile();

    IPreferenceStore store = PlatformUI.getPreferenceStore();

    // AutomaticBackup defaults to on; preShutdown and optimizeWorkspaceDatabase both read it.
    store.setDefault("AutomaticBackup", true); //$NON-NLS-1$

    // SplitVertical has different association values, clean up if possible.
    String splitValue = store.getString("SplitVertical");
    // getString returns an empty string for a missing key, so both comparisons are safe, and
    // either boolean value is cleared to empty. Any other value is left as it is.
    if (splitValue.equals("true")) {
      store.setValue("SplitVertical", "");
    } else if (splitValue.equals("false")) {
      store.setValue("SplitVertical", "");
    }

    String zvals = store.getString("rss_feeds");
    // A missing, empty, or exact legacy default list is replaced with the current default feed
    // selection; a list the user has changed no longer matches and is kept.
    if (zvals == null || zvals.isEmpty() || zvals
        .equalsIgnoreCase("cooknsoftware->Most Captured Recipe of the Day->->->0\ncooknsoftware->Most Captured Recipe of the Week->->->1\ncooknsoftware->Random Cook'n Recipe->->->2\ncooknsoftware->Cook'n Daily->dralevia-daily->->3\ncooknsoftware->Recipe of the Day->recipe-of-the-day->->4\ncooknsoftware->Whats New->getting-to-know-cook-n->->5\nrachaelrayshow->->feed->rachaelrayshow->6\nbrteam->->feed->brteam->7\nbettycrocker->->feed->bettycrocker->8\nfooddotcom->->feed->fooddotcom->9\ntaste_of_home->->feed->taste_of_home->10\nweightwatchers->->feed->weightwatchers->11\nvegtimes->->feed->vegtimes->12\nbonappetitmag->->feed->bonappetitmag->13\neatingwell->->feed->eatingwell->14\nfinecooking->->feed->finecooking->15\nfoodnetworkuk->->feed->foodnetworkuk->16\ngourmetlive->->feed->gourmetlive->17\nkingarthurflour->->feed->kingarthurflour->18\nkraftrecipes->->feed->kraftrecipes->19\nmccormickspices->->feed->mccormickspices->20\npuffpastry->->feed->puffpastry->21\nrelishrecipes->->feed->relishrecipes->22\nreadyseteat->->feed->readyseteat->23\nwilliamssonoma->->feed->williamssonoma->24\ntestkitchen->->feed->testkitchen->25\njocooks->->feed->jocooks->26\npillsbury->->feed->pillsbury->27\nepicurious->->feed->epicurious->28\nfoodnetwork->->feed->foodnetwork->29")) {
      String feeds = "";
      List<RssBoard> list = PinterestRss.getInstance().getDefaultSelectedFeeds(FeedSupport.getDefaultFeedSource());
      for (int i = 0; i < list.size(); i++) {
        RssBoard b = list.get(i);
        if (!feeds.isEmpty()) {
          feeds = feeds + "\n";
        }
        // Each feed line is username->boardname->boardId->displayname->displayOrder, and lines are
        // joined with newlines without a trailing one, the same format replaceCampchefFeed splits
        // on.
        feeds = feeds + b.getUsername() + "->" + b.getBoardname() + "->" + b.getBoardId() + "->" + b.getDisplayname() + "->"
            + b.getDisplayOrder();
      }

      store.setValue("rss_feeds", feeds);
    }

    // Feed maintenance steps that adjust the stored feed list after the defaults have been
    // settled.
    AppMaintenance.updatePremiumFeedEntry();

    AppMaintenance.updateVideoFeeds();

    AppMaintenance.removeChowFeeds();

    AppMaintenance.removeEpicuriousFeeds();

    AppMaintenance.removeGourmetFeeds();

    AppMaintenance.fixPillsburyFeedUrl();

    // A branding file whose partner.id matches is given a partner-specific replacement line in
    // both the standard and the custom feed lists.
    File brandingFile = FileSupport.getWorkspaceFile("branding.properties");
    Properties props = FileSupport.readProperties(brandingFile);
    String partnerId = props.getProperty("partner.id");
    if (partnerId != null && partnerId.equalsIgnoreCase("campchef")) {
      String campchefFeeds = replaceCampchefFeed(store.getString("rss_feeds"));
      store.setValue("rss_feeds", campchefFeeds);

      String customFeeds = replaceCampchefFeed(store.getString("rss_custom_feeds"));
      store.setValue("rss_custom_feeds", customFeeds);
    }

    // Runs last so that the browser cache is cleared after all feed changes.
    AppMaintenance.clearMozillaCache();

    return false;
  }

  /**
   * Splits the feed list on newlines, replaces any line mentioning the random-recipe board with
   * the partner's board entry at display order 2, and rejoins with newlines. For example, three
   * lines with the middle one matching come back as three lines with only the middle replaced; an
   * empty input splits to one empty line and returns "".
   */
  private static String replaceCampchefFeed(String feeds) {
    String newFeeds = "";
    String[] lines = feeds.split("[\n]");
    for (String feed : lines) {
      String added = "";
      if (!newFeeds.isEmpty()) {
        newFeeds = newFeeds + "\n";
      }

      if (feed.contains("Random Cook'n Recipe")) {
        added = "campchefmfr->->feed->campchefmfr->2";
      } else {
        added = feed;
      }

      newFeeds = newFeeds + added;
    }
    return newFeeds;
  }

  /**
   * Counts cookbooks to decide whether the database is empty. The messages of specific exceptions
   * choose the repair: a missing table creates a new database, and a NegativeArraySizeException
   * creates one with an alert. Other failures leave the database as it is.
   */
  private static void checkDatabase() {
    try {
      System.out.println("Before check db:" + System.currentTimeMillis());

      CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
      int cookbookCount = cookBookService.findCookBookCount().intValue();
      // The previous value of emptyDatabase is ORed in, so a database already flagged as empty
      // stays flagged even if cookbooks now exist.
      if (cookbookCount == 0 || emptyDatabase) {
        emptyDatabase = true;
      } else {
        emptyDatabase = false;
      }

      System.out.println("After check db:" + System.currentTimeMillis());
    } catch (Exception ex) {
      String msg = ex.getMessage();
      if (msg.contains("Table not found in statement")) {
        DatabaseValidator.createNewDatabase();
      } else if (msg.contains("java.lang.NegativeArraySizeException")) {
        DatabaseValidator.createNewDBWithAlert();
      }
    }
  }

  /**
   * Tries to take an exclusive lock on each database file matched by DbFileFilter and returns true
   * on the first one that cannot be locked; locks are released and channels closed right away, so
   * the check holds nothing afterwards.
   */
  private boolean isDataLocked() {

    File dataDir = FileSupport.getDataFile();
    if (dataDir.exists()) {
      for (File f : dataDir.listFiles(new DbFileFilter(this))) {
        if (f.exists()) {
          FileChannel channel = null;
          FileLock lock = null;
          try {
            // Opening in "rw" mode needs write access, so a file that cannot be opened for writing
            // also counts as locked through the IOException handler.
            channel = new RandomAccessFile(f, "rw").getChannel();
            // tryLock returns null when another process holds the lock, and throws
            // OverlappingFileLockException when this JVM already holds one; both cases mean the
            // data is in use.
            lock = channel.tryLock();
            if (lock == null) {
              return true;
            }
          } catch (OverlappingFileLockException e) {
            return true;
          } catch (IOException e) {
            return true;
          } finally {
            if (lock != null) {
              try {
                lock.release();
              } catch (IOException e) {
              }
            }
            if (channel != null) {
              try {
                channel.close();
              } catch (IOException e) {
              }
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Reads the hosts file line by line and checks whether any line contains both localhost and the
   * loopback address. If none does, a tab-separated loopback entry is appended; writing needs
   * write access to the file, and failures are logged.
   */
  private static void ensureLocalhostEntry(File f) {
    try {
      Scanner sc = new Scanner(f);
      sc.useDelimiter("[\n]"); //$NON-NLS-1$
      boolean found = false;
      while (sc.hasNext()) {
        String curVal = sc.next().trim();
        if (curVal.toLowerCase().contains("localhost") && curVal.toLowerCase().contains("127.0.0.1")) {
          found = true;
        }
      }
      if (!found) {
        BufferedWriter write = null;
        try {
          // FileWriter in append mode adds the entry at the end without rewriting the existing
          // lines.
          write = new BufferedWriter(new FileWriter(f, true));
          write.write("127.0.0.1\tlocalhost");
          write.newLine();
          write.flush();
        } catch (IOException e) {
          e.printStackTrace();
          Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
          log.log(status);
        } finally {
          if (write != null) {
            try {
              write.close();
            } catch (IOException e) {
              Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
              log.log(status);
            }
          }
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
      log.log(status);
    }
  }

  /**
   * Runs only when both the "upgrademe" marker and the c8_ddl.sql script are present in the
   * workspace. Restore state is reset first, then DataUpgradeRunnable runs in a forked,
   * non-cancelable progress dialog.
   */
  private boolean runUpgradeIfNeeded() {
    File upgrademe = FileSupport.getWorkspaceFile("upgrademe");
    if (!upgrademe.exists()) {
      return false;
    }
    File foo = FileSupport.getWorkspaceFile("c8_ddl.sql");
    if (!foo.exists()) {
      return false;
    }

    RestoreHandler.resetAfterRestore();

    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    ProgressMonitorDialog pmd = new ProgressTitleDialog(shell, "Upgrading Data...");
    DataUpgradeRunnable upgrader = new DataUpgradeRunnable(this, upgrademe);
    try {
      pmd.run(true, false, upgrader);
      // Returning true makes the session setup stop early; a failed or interrupted upgrade returns
      // false, and setup continues normally.
      return true;
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * postStartup() is a callback from the workbench while its running, for the first time. This is a good place to set
   * default preferences etc. since the workbench extension points are all finished e.g. commands etc and we are ready
   * to interact with the user.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void postStartup() {
    // Calls super first, so the workbench and its services are fully started before the
    // maintenance and preference work below.
    super.postStartup();

    // Launcher and workspace maintenance that runs on every start, before any preferences are
    // read.
    AppMaintenance.addMacDockIconArg();
    AppMaintenance.mergeWorkbenchPrefs();
    AppMaintenance.deleteLegacyXsl();
    AppMaintenance.deleteLegacyLauncherFiles();
    AppMaintenance.copyDefaultDictionary();
    // JDT's spelling engine checks against the program's dictionary as its user dictionary
    // (org.eclipse.jdt.ui PreferenceConstants.SPELLING_USER_DICTIONARY)
    InstanceScope.INSTANCE.getNode("org.eclipse.jdt.ui").put("spelling_user_dictionary", FileSupport.getDataFile("DVODict.txt").getAbsolutePath());
    AppMaintenance.deleteLogs();
    AppMaintenance.removeTohCacheEntry();
    // Browser cache entries for the listed hosts are cleared on every start.
    AppMaintenance.clearCacheEntries(new String[]
        {
            "www.tasteofhome.com",
            "www.kraftrecipes.com",
            "gourmet.com"
        });

    AppMaintenance.deleteStaleLockFolders();

    IPreferenceStore myStore = PlatformUI.getPreferenceStore();

    // Defaults for print, unit adjustment and adjustment checks; setDefault never overrides a
    // value the user has stored.
    myStore.setDefault("printbrand", true);
    myStore.setDefault("CHECK_ADJUST_UNIT", true);
    myStore.setDefault("CHECK_ADJUST", true);

    // remove unneeded preference pages, such as the one for configuring html browsers
    PreferenceManager manager = PlatformUI.getWorkbench().getPreferenceManager();
    // Removes preference pages contributed by platform and third-party plugins, so the preferences
    // dialog shows only the application's own pages.
    manager.remove("org.eclipse.help.ui.browsersPreferencePage");
    manager.remove("org.eclipse.debug.ui.DebugPreferencePage");
    manager.remove("org.eclipse.equinox.internal.p2.ui.sdk.ProvisioningPreferencePage");
    manager.remove("org.eclipse.jdt.ui.preferences.JavaBasePreferencePage");
    manager.remove("org.eclipse.team.ui.TeamPreferences");
    manager.remove("org.eclipse.ui.preferencePages.Workbench");
    manager.remove("de.vonloesch.pdf4eclipse.preferences.MainPreferencePage");

    // Outside version 11 the two feed preference pages are also removed.
    if (!Version.isVersion11()) {
      manager.remove("com.taldelin.dralevia.ui.pinterest.page");
      manager.remove("com.taldelin.dralevia.ui.dralevia.recipe.feed.page");
    }

    IPreferenceStore pst = PlatformUI.getPreferenceStore();
    boolean confirm = pst.getBoolean("ConfirmExit");
    boolean current = myStore.getBoolean("ConfirmExit");
    if (confirm != current) {
      myStore.putValue("ConfirmExit", Boolean.toString(confirm));
    }

    // Marker plugin files select the delivery service. When both files exist, the second check
    // runs last and its value is the one kept.
    File gpf = FileSupport.getWorkspaceFile("gpdb.plugin");
    if (gpf.exists()) {
      pst.setValue("delivery_service", "activate_gpdb");
    }

    gpf = FileSupport.getWorkspaceFile("mygofer.plugin");
    if (gpf.exists()) {
      pst.setValue("delivery_service", "activate_mygofer");
    }

    pst.setDefault("print_option", "print_alert");
    pst.setDefault("publish.to.web.alert", true);

    // OCR is set up before the preference listener is added, so later preference changes can reach
    // it.
    OCRHelper.getInstance().setupOcr();

    // Registered on the same workbench preference store that the defaults above were written to.
    PlatformUI.getPreferenceStore().addPropertyChangeListener(new PreferenceChangeListener(this));

    // Backup paths are set up before preShutdown asks BackupManager for the next backup path.
    BackupManager.initBackupPaths();

    // ensure url hit counter is loaded
    UrlHitCounter.getInstance();

    // For version 10, a one-time statistics request carries the user's email, taken from the
    // sender preference or else from the old registration file. The flag is created only after the
    // request has been made, so a start with no email tries again next time.
    if (Version.isVersion10() && !FeatureUtil.flagExists("log_email")) {
      String email = PlatformUI.getPreferenceStore().getString("EMAIL.SENDER.EMAILID");
      if (email == null || email.isEmpty()) {
        File oldInfo = FileSupport.getInstallationFile("oldinfo");
        if (oldInfo.exists()) {
          Register register = new Register();
          RegistrationHelper.readRegistration(register, oldInfo);

          email = register.getEmail();
        }
      }
      if (email != null && !email.isEmpty()) {
        String inject = null;
        try {
          // UTF-8 support is required on every Java platform, so the UnsupportedEncodingException
          // handler is not expected to run.
          inject = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (inject != null) {
          String url = "http://www.recipe-app.example/version10emailstat.php?email=".concat(inject);
          UrlHitCounter.fetchAndLog(url);
          FeatureUtil.createFlag("log_email");
        }
      }
    }

    // If an upgrade starts, the session setup returns false and postStartup ends here, skipping
    // the file association, the mouse filter, statistics and usage tracking.
    if (PlatformSupport.isWin()) {
      if (!initWindowsSession())
        return;
    } else {
      if (!initMacSession())
        return;
    }

    RegisterFileAssociation.createAssociation(false);

    // The display-wide MouseUp filter lets NavigationButtonListener see mouse releases in every
    // widget of the application.
    Listener listener = new NavigationButtonListener(this);
    PlatformUI.getWorkbench().getDisplay().addFilter(SWT.MouseUp, listener);

    File beta_re_flag = FileSupport.getWorkspaceFile("countflag");
    if (beta_re_flag.exists()) {
      beta_re_flag.delete();
    }

    // Counts of recipes, foods, ingredients and brands are sent once in a statistics request; the
    // "cstat" flag prevents repeats.
    if (!FeatureUtil.flagExists("cstat")) {
      RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
      String rcount = recipeService.selectRecipesCount() + "";
      IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
      String fcount = ingredientService.selectFoodsCount() + "";
      String icount = ingredientService.selectIngredientsCount() + "";
      BrandService brandService = ServiceFactory.getInstance().getBrandService();
      String bcount = brandService.selectBrandsCount() + "";

      UrlHitCounter.getInstance();
      UrlHitCounter.fetchAndLog("http://www.recipe-app.example/cstat.php?r=" + rcount + "&f=" + fcount + "&i=" + icount + "&b=" + bcount);

      FeatureUtil.createFlag("cstat");
    }

    UsageTracker.track(UsageEvent.LAUNCH_DRALEVIA);

    EditorManager.getInstance().uploadSearchTerms();

    // If resendRegistration returns false, the flag is not created and the resend is tried again
    // on the next start.
    if (!FeatureUtil.flagExists("resend_register") && RegistrationHelper.resendRegistration()) {
      FeatureUtil.createFlag("resend_register");
    }

    CookbookActions.fillBillingFromCard();
  }

  /**
   * Windows session setup: it runs any pending data upgrade, checks write access to the install
   * folder, updates the start counters in backup.properties, and then runs cleanup and ini
   * maintenance. It returns false only when an upgrade was started.
   */
  private boolean initWindowsSession() {

    // The application image is loaded before the upgrade so that dialogs shown during it can use
    // it.
    appImage = PluginActivator.getDefault().getImage("app"); //$NON-NLS-1$

    if (runUpgradeIfNeeded()) {
      return false;
    }

    // A legacy folder at the root of drive C is deleted if it still exists.
    File oldLoc = new File("c:" + File.separator + "gobbledegook");
    if (oldLoc.exists()) {
      AppFileUtils.deleteRecursively(oldLoc);
    }

    // Write-access probe: appends a test string to update.txt in the install folder. An
    // IOException, or a file that reports it cannot be written, shows the folder permission
    // warning.
    try {
      File destinationFile = new File(ApplicationWorkbenchAdvisor.installPath);
      if (!destinationFile.exists()) {
        destinationFile.mkdir();
      }
      File myFile = new File(destinationFile + File.separator + "update.txt");
      if (!myFile.exists()) {
        myFile.createNewFile();
      }
      System.out.println(myFile.canWrite());
      FileOutputStream fos = new FileOutputStream(myFile, true);
      fos.write("test result".getBytes());
      fos.close();
      if (!myFile.canWrite()) {
        Dialogs.getInstance();
        Dialogs.showMessageBox(AppMessages.getMessage("warning"), AppMessages.getMessage("folder.permission.warning"), 0);
      }
    } catch (IOException e) {
      Dialogs.getInstance();
      Dialogs.showMessageBox(AppMessages.getMessage("warning"), AppMessages.getMessage("folder.permission.warning"), 0);
    }

    // Calendar.MONTH is zero-based; it is stored zero-based and read back into Calendar.set below,
    // so the stored and computed months stay consistent.
    int currentDoMFromCal = Calendar.getInstance().get(Calendar.DATE);
    int currentMonthFromCal = Calendar.getInstance().get(Calendar.MONTH);
    int currentYearFromCal = Calendar.getInstance().get(Calendar.YEAR);

    int lastDoMFromSettings = 0;
    int lastMonthFromSettings = 0;
    int lastYearFromSettings = 0;
    int countFromSettings = 0;
    int media_count = 0;

    // backup.properties holds the date of the last start, the start count, the day gap and the
    // media usage counter; preShutdown reads count and times from it.
    File f = FileSupport.getDataFile("backup.properties");

    Properties props = null;

    try {
      props = PropertiesUtil.readProperties(f);

      int storedCount = Integer.parseInt(props.getProperty("count", "0"));

      // A missing key defaults to "0". If the file cannot be read at all, the zeros set above
      // remain, which places the last start in year 0 and makes the computed gap very large.
      lastDoMFromSettings = Integer.parseInt(props.getProperty("date", "0"));
      lastMonthFromSettings = Integer.parseInt(props.getProperty("month", "0"));
      lastYearFromSettings = Integer.parseInt(props.getProperty("year", "0"));
      countFromSettings = Integer.parseInt(props.getProperty("times", "0"));
      media_count = Integer.parseInt(props.getProperty("mediausage", "0"));

    } catch (IOException ex) {
      ex.printStackTrace();
    }

    // A fresh Properties object is used, so only the six keys set below are written back; any
    // other keys in the file are not carried over.
    props = new Properties();

    props.setProperty("date", String.valueOf(currentDoMFromCal));

    props.setProperty("month", String.valueOf(currentMonthFromCal));

    props.setProperty("year", String.valueOf(currentYearFromCal));

    Calendar calNow = Calendar.getInstance();
    Calendar calLast = Calendar.getInstance();
    calNow.set(currentYearFromCal, currentMonthFromCal, currentDoMFromCal);
    calLast.set(lastYearFromSettings, lastMonthFromSettings, lastDoMFromSettings);

    // Whole days since the last start, truncated by integer division. For example, last start
    // March 1 and today March 31 gives 30; preShutdown backs up on its fallback path only when
    // this count exceeds 30.
    long diff = calNow.getTimeInMillis() - calLast.getTimeInMillis();
    long dayofyear = diff / (24 * 60 * 60 * 1000);

    // The start counter goes up by one per launch; preShutdown's fallback path also backs up once
    // it exceeds 5.
    countFromSettings++;
    props.setProperty("times", String.valueOf(countFromSettings));
    props.setProperty("count", String.valueOf(dayofyear));

    // mediausage cycles through 0 to 20: a stored 20 wraps to 0, and a stored 5 becomes 6.
    if (media_count >= 20) {
      media_count = 0;
    } else {
      media_count++;
    }

    props.setProperty("mediausage", String.valueOf(media_count));
    try {
      PropertiesUtil.writeProperties(f, props, true);
    } catch (Exception e) {

      e.printStackTrace();
    }

    // getInstance creates the toolbar controller before the static disable call uses it.
    ToolbarController.getInstance();
    ToolbarController.disableCaptureTools(false);
    // Theme and FOP cleanup, help file copying, unit renaming, download cleanup and ini updates
    // all follow the counter update.
    StartupCleaner.getInstance().cleanGarbageThemes();
    StartupCleaner.getInstance().cleanFopFiles();
    copyHelpFiles();
    fixUnitNames();

    cleanDownloads();

    updateIniFile();

    // This browser error-page preference is set only on Windows; initMacSession does not call it.
    AppMaintenance.ensureXulErrorPagesPref();

    return true;
  }

  /**
   * Non-Windows session setup. It matches the Windows version but leaves out the install-folder
   * write probe and the browser error-page preference.
   */
  private boolean initMacSession() {

    // For version 11 a "sampler" marker is deleted and a restart is requested; the method does not
    // return here and carries on with the setup below.
    if (FileSupport.getWorkspaceFile("sampler").exists() && Version.isVersion11()) {
      FileSupport.getWorkspaceFile("sampler").delete();

      restartPending = true;

      PlatformUI.getWorkbench().restart();
    }

    appImage = PluginActivator.getDefault().getImage("app"); //$NON-NLS-1$

    if (runUpgradeIfNeeded()) {
      return false;
    }

    File check = new File("c:" + File.separator + "gobbledegook");
    if (check.exists())
      AppFileUtils.deleteRecursively(check);

    int currentDoMFromCal = Calendar.getInstance().get(Calendar.DATE);
    int currentMonthFromCal = Calendar.getInstance().get(Calendar.MONTH);
    int currentYearFromCal = Calendar.getInstance().get(Calendar.YEAR);

    int lastDoMFromSettings = 0;
    int lastMonthFromSettings = 0;
    int lastYearFromSettings = 0;
    int countFromSettings = 0;
    int media_count = 0;

    // Same backup.properties bookkeeping as in initWindowsSession, with the file resolved from its
    // data-folder name.
    File f = new File(FileSupport.getDataFileName("backup.properties"));

    Properties props = new Properties();

    try {
      props = PropertiesUtil.readProperties(f);

      int storedCount = Integer.parseInt(props.getProperty("count", "0"));

      lastDoMFromSettings =

      Integer.parseInt(props.getProperty("date", "0"));
      lastMonthFromSettings = Integer.parseInt(props.getProperty("month", "0"));
      lastYearFromSettings =

      Integer.parseInt(props.getProperty("year", "0"));
      countFromSettings = Integer.parseInt(props.getProperty("times", "0"));
      media_count = Integer.parseInt(props.getProperty("mediausage", "0"));

    } catch (IOException ex) {
      ex.printStackTrace();
    }

    props = new Properties();
    props.setProperty("date", String.valueOf(currentDoMFromCal));
    props.setProperty("month", String.valueOf(currentMonthFromCal));
    props.setProperty("year", String.valueOf(currentYearFromCal));

    Calendar calNow = Calendar.getInstance();
    Calendar calLast = Calendar.getInstance();
    calNow.set(currentYearFromCal, currentMonthFromCal, currentDoMFromCal);
    calLast.set(lastYearFromSettings, lastMonthFromSettings, lastDoMFromSettings);

    // The day gap is computed the same way as on Windows: whole days since the stored date, with a
    // missing file giving a very large value.
    long diff = calNow.getTimeInMillis() - calLast.getTimeInMillis();
    long dayofyear = diff / (24 * 60 * 60 * 1000);

    // media usage count
    if (media_count >= 20) {
      media_count = 0;
    } else {
      media_count++;
    }

    countFromSettings++;
    props.setProperty("times", String.valueOf(countFromSettings));
    props.setProperty("count", String.valueOf(dayofyear));
    props.setProperty("mediausage", String.valueOf(media_count));
    try {
      PropertiesUtil.writeProperties(f, props, true);
    } catch (Exception e) {

      e.printStackTrace();
    }

    ToolbarController.getInstance();
    ToolbarController.disableCaptureTools(false);

    StartupCleaner.getInstance().cleanGarbageThemes();

    StartupCleaner.getInstance().cleanFopFiles();

    copyHelpFiles();

    fixUnitNames();

    cleanDownloads();

    updateIniFile();

    return true;
  }

  /**
   * Copies help content from the versioned help plugin folder, whose path is built from the bundle
   * version: legacy docs and Program Files content on Windows only, the help data folder on every
   * platform, and a newer activateapp.vbs into the install folder. Any IOException stops the
   * remaining copies.
   */
  private static void copyHelpFiles() {
    try {
      File installPath = new File(FileLocations.INSTALLATION_FOLDER_PATH);

      // The legacy docs folder is created and filled only on Windows.
      File oldDocs = FileSupport.getWorkspaceFile("Dralevia8");
      if (!oldDocs.exists() && PlatformSupport.isWin()) {
        oldDocs.mkdir();
      }

      File helpOldDocs =
          new File(installPath.getCanonicalPath() + File.separator + "plugins" + File.separator + "com.taldelin.dralevia.help_"
              + Platform.getBundle("com.taldelin.dralevia.help").getVersion().toString() + File.separator + "html" + File.separator + "Dralevia8");

      if (helpOldDocs.exists() && PlatformSupport.isWin()) {
        AppFileUtils.copyRecursively(helpOldDocs, oldDocs);
      }

      File helpData = new File(FileLocations.DATA_FOLDER_PATH);
      if (!helpData.exists()) {
        helpData.mkdir();
      }
      Bundle pluginBundle = Platform.getBundle("com.taldelin.dralevia.help");
      // FileLocator.toFileURL turns the bundle entry into a file URL, extracting the contents when
      // the bundle is packed, so the folder can be copied with file APIs.
      URL helpDataUrl = pluginBundle.getEntry("html" + "/data");
      File sourceHelpData = new File(FileLocator.toFileURL(helpDataUrl).getPath());
      if (sourceHelpData.exists())
        AppFileUtils.copyRecursively(sourceHelpData, helpData);

      // Update from plugins directory to installation location
      File helpProgramFiles =
          new File(installPath.getCanonicalPath() + File.separator + "plugins" + File.separator + "com.taldelin.dralevia.help_"
              + Platform.getBundle("com.taldelin.dralevia.help").getVersion().toString() + File.separator + "html" + File.separator + "Program Files");
      // Copying Program Files over the install path overwrites files of the same name in the
      // install folder.
      if (helpProgramFiles.exists() && helpProgramFiles.isDirectory() && PlatformSupport.isWin()) {
        AppFileUtils.copyRecursively(helpProgramFiles, installPath);
      }

      // Update activateapp.vbs file
      File activate = new File(installPath.getCanonicalPath() + File.separator + "activateapp.vbs");
      File newActivate =
          new File(installPath.getCanonicalPath() + File.separator + "plugins" + File.separator + "com.taldelin.dralevia.help_"
              + Platform.getBundle("com.taldelin.dralevia.help").getVersion().toString() + File.separator + "html" + File.separator + "activateapp.vbs");
      // The script is replaced only when the help plugin ships a copy.
      if (newActivate.exists()) {
        AppFileUtils.copyFile(newActivate.getAbsolutePath(), activate.getAbsolutePath());
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces plural unit names with their singular form.
   */
  private static void fixUnitNames() {
    // Runs on every start with no flag. Each unit whose name ends in "s" is cut at its last "s",
    // case-insensitive: "Cups" becomes "Cup" and "Slices" becomes "Slice".
    UnitsService uService = ServiceFactory.getInstance().getUnitsService();
    List<Unit> units = uService.findUnitEndingWith("s");
    for (Unit du : units) {
      String name = du.getName();
      String singular = name.substring(0, name.toLowerCase().lastIndexOf("s"));
      // When the singular name already exists, references move to that unit through replaceUnit
      // with NEW_ID and OLD_ID, and the plural unit is deleted. Otherwise the unit is renamed in
      // place. All changes are synced.
      List<Unit> foundUnits = uService.findUnitByName(singular);
      if (!foundUnits.isEmpty() && (foundUnits.size() != 0)) {
        Unit foundUnit = foundUnits.get(0);
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("NEW_ID", foundUnit.getId());
        parameterMap.put("OLD_ID", du.getId());
        uService.replaceUnit(parameterMap, SyncOption.SYNC);
        // Delete the unit we no longer need
        uService.deleteUnit(du, SyncOption.SYNC);
      } else {
        du.setName(singular);
        uService.updateUnit(du, SyncOption.SYNC);
      }
    }
  }

  /**
   * Rewrites the App Path and Version lines of the legacy ini in windir and copies the result into
   * the workspace. When the windir file is missing, it updates or creates the workspace copy
   * instead. Lines are split on newlines and trimmed, and keys are matched case-insensitively on
   * the text before the first "=".
   */
  private static void updateIniFile() {
    String windirPath = System.getenv("windir");
    File fTarget = new File(windirPath + File.separator + "Cook'n99.ini");
    if (fTarget.exists()) {
      try {
        Scanner sc = new Scanner(fTarget);
        sc.useDelimiter("[\n]");
        StringBuffer entries = new StringBuffer();
        while (sc.hasNext()) {
          String curVal = sc.next().trim();
          if (curVal.contains("=")) {
            String key = curVal.substring(0, curVal.indexOf("="));

            if (key.equalsIgnoreCase("App Path")) {
              // The previous value is parsed but then replaced: App Path always gets the absolute
              // path of the install location.
              String strVal = curVal.substring(curVal.indexOf("=") + 1, curVal.length());
              File f = new File(Platform.getInstallLocation().getURL().getPath());
              strVal = f.getAbsolutePath();
              entries.append(key + "=" + strVal + "\n");
            } else if (key.equalsIgnoreCase("Version")) {
              String strVal = curVal.substring(curVal.indexOf("=") + 1, curVal.length());
              // Version comes from the bundle that defines the running product.
              strVal = Platform.getProduct().getDefiningBundle().getVersion().toString();
              entries.append(key + "=" + strVal + "\n");
            } else {
              entries.append(curVal + "\n");
            }
          } else {
            entries.append(curVal + "\n");
          }
        }

        // The rebuilt text is written over the whole file, with a newline after each line,
        // trailing newline included.
        FileOutputStream fos = new FileOutputStream(fTarget);
        String sPasteData = entries.toString();
        fos.write(sPasteData.getBytes());
        fos.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException ioex) {
        ioex.printStackTrace();
      }

      // The workspace copy is deleted and rewritten byte by byte from the updated windir file.
      File fDestination = FileSupport.getWorkspaceFile("Cook'n99.ini");
      if (fDestination.exists()) {
        fDestination.delete();
      }
      try {
        fDestination.createNewFile();
        FileInputStream fis = new FileInputStream(fTarget);
        FileOutputStream fos = new FileOutputStream(fDestination);

        int b;
        while ((b = fis.read()) != -1) {
          fos.write(b);
        }
        fis.close();
        fos.close();
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    } else {

      File iniFile = FileSupport.getWorkspaceFile("Cook'n99.ini");
      try {
        if (iniFile.exists()) {

          Scanner sc = new Scanner(iniFile);
          sc.useDelimiter("[\n]");
          StringBuffer entries = new StringBuffer();
          while (sc.hasNext()) {
            String curVal = sc.next().trim();
            if (curVal.contains("=")) {
              String key = curVal.substring(0, curVal.indexOf("="));

              if (key.equalsIgnoreCase("App Path")) {
                String strVal = curVal.substring(curVal.indexOf("=") + 1, curVal.length());
                File f = new File(Platform.getInstallLocation().getURL().getPath());
                strVal = f.getAbsolutePath();
                entries.append(key + "=" + strVal + "\n");
              } else if (key.equalsIgnoreCase("Version")) {
                String strVal = curVal.substring(curVal.indexOf("=") + 1, curVal.length());
                strVal = Platform.getProduct().getDefiningBundle().getVersion().toString();
                entries.append(key + "=" + strVal + "\n");
              } else {
                entries.append(curVal + "\n");
              }
            } else {
              entries.append(curVal + "\n");
            }
          }

          FileOutputStream fos = new FileOutputStream(iniFile);
          String sPasteData = entries.toString();
          fos.write(sPasteData.getBytes());
          fos.close();

        } else {

          // A missing workspace ini is created with just two lines, App Path and Version.
          iniFile.createNewFile();

          String appPath = "";
          File f = null;

          f = new File(Platform.getInstallLocation().getURL().getPath());
          appPath = f.getAbsolutePath();
          String version = Platform.getProduct().getDefiningBundle().getVersion().toString();

          String sCommandData = "App Path=" + appPath + "\nVersion=" + version;

          FileOutputStream fos = new FileOutputStream(iniFile);
          fos.write(sCommandData.getBytes());
          fos.close();

        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException ioex) {
        ioex.printStackTrace();
      }
    }
  }

  /**
   * Callback to allow the application to veto the shutdown. Returns true to allow, otherwise false.
   */
  @SuppressWarnings("unused")
  public boolean preShutdown() {

    // Returning false vetoes the shutdown; an update in progress keeps the workbench open and
    // shows an info dialog.
    if (updateInProgress) {
      appImage = PluginActivator.getDefault().getImage("app"); //$NON-NLS-1$

      Dialogs.getInstance().showInfo(AppMessages.getMessage("update.in.progress.title"), AppMessages.getMessage("update.in.progress.msg"), appImage);

      return false;
    }

    // The cloud invite flag is deleted on exit once the invite has been shown while the plugin
    // list is active.
    if (PluginListFromConfig.active && cloudInviteShown) {
      FeatureUtil.deleteFlag("cloudinviteflag");
    }

    // closeAllEditors(true) asks the user to save dirty editors; choosing cancel returns false
    // here and vetoes the shutdown.
    if ((PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)) {
      if (!PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(true)) {
        return false;
      }
    }

    if (PluginListFromConfig.active && !FeatureUtil.flagExists("display_update_progress")) {
      FeatureUtil.createFlag("display_update_progress");
    }

    // The exit prompt appears only for a normal exit with ConfirmExit on; any answer other than 0
    // vetoes the shutdown.
    if (!restartPending) {

      IPreferenceStore myStore = PlatformUI.getPreferenceStore();
      boolean confirmExit = myStore.getBoolean("ConfirmExit");
      if (confirmExit) {
        int shouldClose = Dialogs.getInstance().askYesNo(AppMessages.getMessage("exit.dralevia.title"), AppMessages.getMessage("exit.dralevia.msg"));

        if (shouldClose != 0)
          return false;
      }
    }

    // The workspace "restart" marker is created when a restart is pending and was not requested by
    // relocateWorkspace; otherwise it is deleted.
    File restartFlag = FileSupport.getWorkspaceFile("restart");
    if (restartPending && !restartHandled) {
      try {
        restartFlag.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      restartFlag.delete();
    }

    // Switching to the recipe browser perspective before exit means the saved workbench state
    // reopens in that perspective.
    IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (win != null) {
      try {
        PlatformUI.getWorkbench().showPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", win); //$NON-NLS-1$
      } catch (WorkbenchException e) {
        e.printStackTrace();
      }
    }

    Display display = null;

    // The database is shut down through DatabaseShutdownRunnable in a forked, non-cancelable
    // progress dialog, except on a restart that needs neither a shutdown nor a repack.
    if (!restartPending || dbShutdownNeeded || databaseNeedsRepack) {

      Shell parentShell = null;
      if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      } else {
        display = Display.getDefault();
        parentShell = new Shell(display);
      }

      ProgressMonitorDialog pmd = new ProgressTitleDialog(parentShell, "Shutdown Database...");
      DatabaseShutdownRunnable dsr = new DatabaseShutdownRunnable(this);
      try {
        pmd.run(true, false, dsr);
      } catch (InvocationTargetException e1) {
        e1.printStackTrace();
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }
    }

    RecipeService recipeService = null;
    // In trial mode the number of trial recipes created is saved to trial.properties under
    // "count".
    if (ApplicationWorkbenchWindowAdvisor.trialMode) {
      recipeService = ServiceFactory.getInstance().getRecipeService();

      try {
        PropertiesUtil.writeProperty(FileSupport.getDataFile("trial.properties"), "count",
            String.valueOf(recipeService.getNumberOfTrialRecipesCreated()), true);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    IPreferenceStore store = PlatformUI.getPreferenceStore();
    boolean shouldBackup = store.getBoolean("AutomaticBackup"); //$NON-NLS-1$
    // Backups are suppressed when the "do-not-backup-dralevia" marker exists in the user's documents
    // folder. On Windows the "E:\My Documents" location is checked as a fallback.
    File backupLimit = new File(FileLocations.USER_DOCUMENTS_FOLDER_PATH, "do-not-backup-dralevia");
    if (!backupLimit.exists() && PlatformSupport.isWin()) {
      backupLimit = new File("E:\\My Documents", "do-not-backup-dralevia");
    }

    // A backup needs automatic backup enabled, no pending restart and no marker file.
    if (shouldBackup && !restartPending && !backupLimit.exists()) {
      String backupPath = BackupManager.getInstance().getNextBackupPath();

      // When the next backup path is the first-slot file checked here, backupChoice is forced to 1
      // and the backup is taken.
      if (backupPath.toLowerCase().endsWith("cooknbackup1.ckn")) {
        backupChoice = 1;
      }

      // backupChoice 1 always backs up and 0 never does. Choice 0 returns straight to
      // super.preShutdown, which also skips the temp directory cleanup at the end. The unanswered
      // value -1 falls through to the rules below.
      if (backupChoice == 1) {
        BackupManager.getInstance().backup(backupPath, false, true);

        AppMaintenance.cleanSyncFolder();

        RegisterFileAssociation.createAssociation(true);

      } else if (backupChoice == 0) {
        return super.preShutdown();
      } else {
        recipeService = ServiceFactory.getInstance().getRecipeService();
        // Once five or more recipes have been created, a backup is taken without looking at the
        // start counters.
        if (recipeService.getNumberOfRecipesCreated() >= 5) {

          BackupManager.getInstance().backup(backupPath, false, true);

          AppMaintenance.cleanSyncFolder();

          RegisterFileAssociation.createAssociation(true);

        } else {

          File f = new File(FileSupport.getDataFileName("backup.properties"));
          Properties props = null;
          int count = 0;
          int times = 0;
          try {
            props = PropertiesUtil.readProperties(f);
            count = Integer.parseInt(props.getProperty("count", "0"));

            times = Integer.parseInt(props.getProperty("times", "0"));

          } catch (IOException e) {
            e.printStackTrace();
          }

          // Otherwise the counters written at start decide. For example, count 12 and times 3
          // takes no backup, while count 12 and times 6 does, and so does count 31 whatever times
          // is.
          if (count > 30) {
            // The next backup path is fetched again just before the backup.
            backupPath = BackupManager.getInstance().getNextBackupPath();
            BackupManager.getInstance().backup(backupPath, false, true);

            AppMaintenance.cleanSyncFolder();

            RegisterFileAssociation.createAssociation(true);

          } else if (times > 5) {
            backupPath = BackupManager.getInstance().getNextBackupPath();
            BackupManager.getInstance().backup(backupPath, false, true);

            AppMaintenance.cleanSyncFolder();

            RegisterFileAssociation.createAssociation(true);

          }
        }

      }
    }

    // The temporary directory is removed only on paths that reach this line.
    FileSupport.deleteTempDirectory();

    return super.preShutdown();
  }

  /**
   * Clears the download folder only when it contains a subdirectory named "data", in any letter
   * case. Then files and folders are both deleted, data included; otherwise nothing is touched.
   */
  private static void cleanDownloads() {
    File downloadFolder = new File(FileLocations.DOWNLOAD_FOLDER_PATH);
    if (downloadFolder.exists()) {
      File[] children = downloadFolder.listFiles();
      boolean conditionsMet = false;
      for (File child : children) {
        if (child.isDirectory()) {
          if (child.getName().equalsIgnoreCase("data")) {
            conditionsMet = true;

            break;
          }
        }
      }

      if (conditionsMet) {
        for (File child : children) {
          if (child.isFile()) {
            child.delete();
          } else {
            AppFileUtils.deleteRecursively(child);
          }
        }
      }
    }
  }

  @SuppressWarnings("unused")
  private void ensureMediaTable() {
    MediaService mService = ServiceFactory.getInstance().getMediaService();
    boolean isUpgraded = true;
    Exception testEx;

    try {
      mService.findImage(0L, 0L);
    } catch (Exception e) {
      testEx = e;
      String errMsg = testEx.getMessage();
      if (errMsg.toLowerCase().contains("Table not found in statement".toLowerCase()))
        isUpgraded = false;
    }

    // A second probe of the legacy upgrade media decides whether there is anything to import; when
    // that table is also missing, no MEDIA table is created and no import runs.
    if (!isUpgraded) {
      boolean importNeeded = true;
      try {
        mService.getAllUpgradeMedia();
      } catch (Exception e) {
        testEx = e;
        testEx.printStackTrace();
        String errMsg = testEx.getMessage();
        if (errMsg.toLowerCase().contains("Table not found in statement".toLowerCase()))
          importNeeded = false;
      }
      if (importNeeded) {
        createMediaTable();

        importUpgradeMedia();
      }
    }
  }

  /**
   * Writes upgradeMedia.sql, which creates the MEDIA table with a cascading foreign key to
   * DESCRIPTOR, and runs it through SqlTool against data/dvodb. The script file is left in the
   * workspace afterwards.
   */
  private void createMediaTable() {
    String contract = "";
    contract += "SET SCHEMA PUBLIC;";
    contract += "\nSET AUTOCOMMIT TRUE;";
    contract +=
        "\nCREATE CACHED TABLE MEDIA ( ID IDENTITY PRIMARY KEY, UUID VARCHAR_IGNORECASE(36), ENTITY_ID INTEGER, ENTITY_TYPE INTEGER, MEDIA_TYPE VARCHAR(10), MEDIA_CONTENT_TYPE VARCHAR(50));";
    contract += "\nALTER TABLE MEDIA ADD FOREIGN KEY (ENTITY_ID) REFERENCES DESCRIPTOR (ID) ON DELETE CASCADE;";

    File v6ContractFile = FileSupport.getWorkspaceFile("upgradeMedia.sql");
    try {
      if (!v6ContractFile.exists())
        v6ContractFile.createNewFile();
      FileOutputStream os = new FileOutputStream(v6ContractFile);
      os.write(contract.getBytes());
      os.close();
    } catch (IOException e) {
      Dialogs.getInstance();
      String messageTitle = AppMessages.getMessage("upgrade.media.failed");
      Dialogs.showError(e);
      e.printStackTrace();
    }

    try {
      // The upgrade log is reset before the run, but the SqlTool failure handler reads
      // UPGRADE_ERR_LOG_FILE, not this file.
      File fLog = new File(FileLocations.WORKSPACE_FOLDER_PATH + FileLocations.UPGRADE_LOG_FILE);
      if (!fLog.exists())
        fLog.createNewFile();
      else {
        fLog.delete();
        fLog.createNewFile();
      }
      String[] cmdParms =
          {
              "--inlineRc",
              "URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb" + ";shutdown=true" + ",USER=" + "sa" + ",password=",
              FileSupport.getWorkspaceFileName("upgradeMedia.sql")
          };

      SqlTool.objectMain(cmdParms);
    } catch (SqlTool.SqlToolException stex) {
      Dialogs.getInstance();
      String messageTitle = AppMessages.getMessage("upgrade.failed");

      File err = FileSupport.getWorkspaceFile(FileLocations.UPGRADE_ERR_LOG_FILE);
      String userMessage = AppFileUtils.readFileText(err);

      Dialogs.showMessage(messageTitle, userMessage);

      stex.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      Dialogs.getInstance();
      String messageTitle = AppMessages.getMessage("upgrade.media.failed");
      Dialogs.showError(e);
    }

  }

  private void optimizeDatabase() {

    // Works on the script file in the data folder; a stale .modified file from an earlier run is
    // removed first.
    File origDBFile = FileSupport.getDataFile("dvodb.script");
    File modifiedDBFile = FileSupport.getDataFile("dvodb.script.modified");
    if (modifiedDBFile.exists())
      modifiedDBFile.delete();

    // The progress dialog appears only when the scan finds a MEMORY TABLE declaration to convert.
    // Runnable errors are logged, not shown.
    if (convertMemoryTables(origDBFile)) {

      Display display = Display.getDefault();

      Shell shell = new Shell(display);

      ProgressMonitorDialog pmd = new ProgressTitleDialog(shell, "Optimizing Database");

      DatabaseOptimizeRunnable dor = new DatabaseOptimizeRunnable(this, origDBFile, modifiedDBFile);
      try {
        pmd.run(true, false, dor);
      } catch (InvocationTargetException e) {
        Status status =
            new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
        log.log(status);
      } catch (InterruptedException e) {
        Status status =
            new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
        log.log(status);
      }

    }
  }

  /**
   * Converts the memory tables of the workspace database to cached tables, restoring the latest backup if the
   * conversion fails.
   */
  private void optimizeWorkspaceDatabase(IProgressMonitor monitor) {
    // Works on the database copy in the workspace folder, unlike optimizeDatabase, which uses the
    // data folder. The connection URL below points at workspace/dvodb.
    File origDBFile = FileSupport.getWorkspaceFile("dvodb.script");
    File modifiedDBFile = FileSupport.getWorkspaceFile("dvodb.script.modified");
    if (modifiedDBFile.exists())
      modifiedDBFile.delete();

    String connectionCommand =
        "URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH_FORWARDSLASH + "dvodb;shutdown=true,USER=" + "sa,password=";

    if (convertMemoryTables(origDBFile)) {
      // The monitor is given six units in total: one at the start, two after the backup, and one
      // each for the text format switch, the script conversion and the defragmentation.
      monitor.beginTask("Your database is being optimized. Please wait patiently...", 6);
      monitor.worked(1);

      boolean textFormatSet = false;
      IPreferenceStore store = PlatformUI.getPreferenceStore();
      boolean shouldBackup = store.getBoolean("AutomaticBackup");
      String backupPath = BackupManager.getInstance().getNextBackupPath();
      // BackupRunnable runs through syncExec, so the backup finishes before the optimization
      // continues; backupPath is kept for a possible restore.
      if (shouldBackup) {
        Display.getCurrent().syncExec(new BackupRunnable(this, backupPath));
      }
      monitor.worked(2);

      try {
        // Switching the script format to TEXT and shutting down leaves a plain-text .script file
        // that convertScript can rewrite line by line.
        SqlTool.objectMain(new String[]
            {
                "--inlineRc",
                connectionCommand,
                writeTempScript("SET SCRIPTFORMAT TEXT;\nSHUTDOWN;")
            });
        textFormatSet = true;
        monitor.worked(1);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (textFormatSet) {
        boolean converted;
        // On success, the converted file replaces the original by delete and rename; on failure,
        // the partial .modified file is removed and the original is kept.
        if (convertScript(origDBFile, modifiedDBFile, monitor)) {
          origDBFile.delete();
          modifiedDBFile.renameTo(origDBFile);
          converted = true;
        } else {
          modifiedDBFile.delete();
          converted = false;
        }

        if (converted) {
          boolean defragmented = false;
          try {
            // The second SqlTool run switches back to the binary script format and runs CHECKPOINT
            // DEFRAG, so the tables are rewritten in their new cached form.
            String defragCommand = "SET SCRIPTFORMAT BINARY;" + "CHECKPOINT DEFRAG;";
            SqlTool.objectMain(new String[]
                {
                    "--inlineRc",
                    connectionCommand,
                    writeTempScript(defragCommand)
                });
            defragmented = true;
            monitor.worked(1);
          } catch (SqlTool.SqlToolException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }

          // A failed defragment restores the backup taken above, if automatic backup made one.
          if (!defragmented) {
            modifiedDBFile.delete();
            if (shouldBackup) {
              monitor.setTaskName("Database optimization failed. Restoring old Data.");
              Display display = Display.getDefault();
              restoreBackupWithProgress(backupPath, new Shell(display));
            }
          }
        }
      } else if (shouldBackup) {
        monitor.setTaskName("Database optimization failed. Restoring old Data.");
        Display display = Display.getDefault();
        restoreBackupWithProgress(backupPath, new Shell(display));
      }
    }
  }

  /**
   * Refreshes the active editor of every open cookbook editor.
   */
  private void refreshOpenEditors() {
    // The editor list comes from the internal WorkbenchPage, so this needs an active window and
    // page.
    IEditorReference[] sortedEditors =
        ((WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()).getSortedEditors();
    for (IEditorReference reference : sortedEditors) {
      // getEditor(false) returns null for editors that were never created, and instanceof is false
      // for null, so those editors are skipped instead of being restored.
      IEditorPart editor = reference.getEditor(false);
      if (editor instanceof AbstractCookBookEditor) {
        IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
        // Only the active page of each multi-page cookbook editor is refreshed; recipe editors
        // also refresh their viewer.
        if (activeEditor instanceof RecipeEditor) {
          ((RecipeEditor) activeEditor).updateDisplay(false);
          ((RecipeEditor) activeEditor).getViewer().refresh();
        } else if (activeEditor instanceof ChapterEditor) {
          ((ChapterEditor) activeEditor).refreshDisplay();
        } else if (activeEditor instanceof CookBookEditor) {
          ((CookBookEditor) activeEditor).refreshDisplay();
        }
      }
    }
  }

  /**
   * Extracts the backup archive through ArchiveExtractRunnable in a forked, non-cancelable restore
   * dialog; failures are printed and the caller carries on.
   */
  private void restoreBackupWithProgress(String filepath, Shell shell) {
    ProgressMonitorDialog pmd = new RestoreProgressDialog(shell);

    ArchiveExtractRunnable aer = new ArchiveExtractRunnable(this, filepath);

    try {
      pmd.run(true, false, aer);
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes the script to data/temp.sql, replacing any earlier content, and returns its absolute
   * path; if createOrReplaceFile returns null, an empty string is returned as the path.
   */
  private static String writeTempScript(String script) {

    File temp = FileSupport.getDataFile("temp.sql");
    temp = FileSupport.createOrReplaceFile(temp, script);
    if (temp == null) {
      return "";
    } else {
      return temp.getAbsolutePath();
    }
  }

  /**
   * Decides whether the script file still declares in-memory tables that should be cached. Only
   * the first six 1024-byte blocks, 6144 bytes, are inspected, and the method returns on its
   * seventh read.
   */
  private boolean convertMemoryTables(File origDBFile) {
    mediaTableConverted = false;
    boolean actionTaken = false;
    InputStreamReader isReader = null;
    FileInputStream fis = null;
    try {
      isReader = new InputStreamReader(new FileInputStream(origDBFile));
      // The charset comes from an InputStreamReader created with the platform default encoding;
      // the reader is closed right away, and the bytes are read again through a separate stream.
      String enc = isReader.getEncoding();
      isReader.close();

      fis = new FileInputStream(origDBFile);
      byte[] buffer = new byte[1024];
      int lineCount = 0;
      while (fis.read(buffer) != -1) {
        if (lineCount > 5) {
          if (!actionTaken) {
            return false;
          }// end before modification
          else {
            return true;
          }// end after modification
        }

        String thisLine = new String(buffer, enc);
        // NUTRIENT, INGREDIENT and BRAND are matched by their CREATE prefix; the INGREDIENT and
        // BRAND patterns have no parenthesis, so they also match table names that merely start
        // with those words.
        if (thisLine.contains("MEMORY TABLE NUTRIENT(")) {
          thisLine = thisLine.replace("MEMORY TABLE NUTRIENT(", "CACHED TABLE NUTRIENT(");
          actionTaken = true;
        }
        if (thisLine.contains("MEMORY TABLE INGREDIENT")) {
          thisLine = thisLine.replace("MEMORY TABLE INGREDIENT", "CACHED TABLE INGREDIENT");
          actionTaken = true;
        }
        if (thisLine.contains("MEMORY TABLE BRAND")) {
          thisLine = thisLine.replace("MEMORY TABLE BRAND", "CACHED TABLE BRAND");
          actionTaken = true;
        }
        if (thisLine.contains("MEMORY TABLE MEDIA")) {
          thisLine.replace("MEMORY TABLE MEDIA", "CACHED TABLE MEDIA");
          actionTaken = true;
          mediaTableConverted = true;
        }
        lineCount++;
      }
    } catch (IOException e1) {
      e1.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }
    return false;
  }

  /**
   * Rewrites the whole script line by line, turning MEMORY TABLE declarations for the four tables
   * into CACHED TABLE. For example, "CREATE MEMORY TABLE BRAND(ID ..." becomes "CREATE CACHED
   * TABLE BRAND(ID ...". The output file is written even when nothing changed, and the return
   * value reports whether any line was replaced.
   */
  private static boolean convertScript(File origDBFile, File modifiedDBFile, IProgressMonitor monitor) {
    try {
      @SuppressWarnings("unchecked")
      List<String> lines = FileUtils.readLines(origDBFile);
      List<String> conversions = new ArrayList<String>();
      boolean actionTaken = false;
      for (String thisLine : lines) {
        String buffer = thisLine;

        if (thisLine.contains("MEMORY TABLE NUTRIENT(")) {
          thisLine = thisLine.replace("MEMORY TABLE NUTRIENT(", "CACHED TABLE NUTRIENT(");
          actionTaken = true;
        }
        if (thisLine.contains("MEMORY TABLE INGREDIENT")) {
          thisLine = thisLine.replace("MEMORY TABLE INGREDIENT", "CACHED TABLE INGREDIENT");
          actionTaken = true;
        }
        if (thisLine.contains("MEMORY TABLE BRAND")) {
          thisLine = thisLine.replace("MEMORY TABLE BRAND", "CACHED TABLE BRAND");
          actionTaken = true;
        }
        if (thisLine.contains("MEMORY TABLE MEDIA(")) {
          thisLine = thisLine.replace("MEMORY TABLE MEDIA(", "CACHED TABLE MEDIA(");
          actionTaken = true;
        }

        conversions.add(thisLine);
      }

      FileUtils.writeLines(modifiedDBFile, conversions);
      monitor.worked(1);
      return actionTaken;
    } catch (FileNotFoundException e) {
      e.printStackTrace();

      Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
      log.log(status);
    } catch (IOException e) {
      e.printStackTrace();
      Status status =
          new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
      log.log(status);

    }
    return false;
  }

  /**
   * Replaces every occurrence of the old install directory with the new one in the installation
   * ini, rewrites the file, creates the marker file and requests a restart. Nothing happens when
   * the ini is missing or does not contain the old path.
   */
  private static void relocateInstallPath(String destinationInstallDirectory, String sourceInstallDirectory, File datapushFileFlag) {

    File draleviaIni = new File(FileLocations.INSTALLATION_FOLDER_PATH + "Cook'n.ini");

    if (draleviaIni.exists()) {
      String contractBuffer = AppFileUtils.readFileText(draleviaIni);
      if (contractBuffer.contains(sourceInstallDirectory)) {
        FileOutputStream fos = null;

        contractBuffer = contractBuffer.replace(sourceInstallDirectory, destinationInstallDirectory);
        System.out.println("after changing the location = " + contractBuffer);

        System.out.println(draleviaIni.canWrite());
        System.out.println(draleviaIni.canRead());

        try {

          // The ini is deleted and recreated before writing, and made writable for its owner.
          System.out.println("File delete status =" + draleviaIni.delete());
          System.out.println("File create status =" + draleviaIni.createNewFile());
          draleviaIni.setWritable(true, true);

          fos = new FileOutputStream(draleviaIni);
          fos.write(contractBuffer.getBytes());
          System.out.println("After writing into file...");
          fos.close();
          // restartPending is set before restart() so preShutdown skips the exit prompt and the
          // backup.
          restartPending = true;

          try {
            datapushFileFlag.createNewFile();
          } catch (IOException e) {

            e.printStackTrace();
          }
          PlatformUI.getWorkbench().restart();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();

          Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
          log.log(status);
        }
      }
    }
  }

  /**
   * The three recipe fields are filled once; the "zeroflag" flag stops later runs.
   */
  private static void updateEmptyRecipeFields(RecipeService recipeService) {
    if (!FeatureUtil.flagExists("zeroflag")) {
      recipeService.updateEmptyCookTime();

      recipeService.updateEmptyPrepTime();

      recipeService.updateEmptyYield();

      FeatureUtil.createFlag("zeroflag");
    }
  }

  /**
   * Once per installation, trims the ingredient list of each recipe through RecipeHelper and then
   * clears that list; lists that are null are skipped.
   */
  @SuppressWarnings("unchecked")
  private static void emptyRecipeIngredients(RecipeService recipeService) {
    if (!FeatureUtil.flagExists("emptyingflag")) {
      Set<Recipe> recipes = recipeService.findAllRecipes();
      for (Recipe r : recipes) {
        List<Ingredient> ingredientEntries = r.getIngredients();
        if ((ingredientEntries != null) && (!ingredientEntries.isEmpty())) {
          RecipeHelper.getInstance().trimIngredients(ingredientEntries, true);
        }
        if (ingredientEntries != null) {
          ingredientEntries.clear();
        }
      }

      FeatureUtil.createFlag("emptyingflag");

    }
  }

  /**
   * Deletes, with sync, the brands returned for the empty-name query, once per installation.
   */
  private static void removeEmptyBrands() {
    if (!FeatureUtil.flagExists("emptybrflag")) {
      BrandService brandService = ServiceFactory.getInstance().getBrandService();
      Set<Brand> brands = brandService.findAllBrandsByName("");
      if (!brands.isEmpty()) {
        for (Brand b : brands) {
          brandService.deleteBrandInDb(b, SyncOption.SYNC);
        }
      }

      FeatureUtil.createFlag("emptybrflag");
    }

  }

  /**
   * Once per installation, reloads each brand by id and checks its quantities: unparsable package
   * or serving sizes are set to null and the brand is stored, and a volume-weight conversion with
   * an unparsable weight or volume is deleted.
   */
  private void fixVolumeWeightConversions() {
    if (!FeatureUtil.flagExists("ivbflag")) {
      BrandService brandService = ServiceFactory.getInstance().getBrandService();

      List<Brand> brands = brandService.findAllBrands();

      for (Brand b : brands) {
        Brand brand = brandService.findBrand(b.getId());

        // The brand and conversion services are fetched again for each brand.
        BrandService bSvc = ServiceFactory.getInstance().getBrandService();
        VolumeWeightService vbCrSVc = ServiceFactory.getInstance().getVolumeWeightConverstionService();

        Amount amount = brand.getPackageSize();
        if (amount != null) {
          String quantity = amount.getQuantityString();

          boolean isPackageSizeValid = true;

          isPackageSizeValid = isParsableQuantity(quantity);

          if (!isPackageSizeValid) {
            brand.setPackageSize(null);
            bSvc.storeBrandToDatastore(brand, SyncOption.SYNC);
          }
        }

        amount = brand.getServingSize();
        if (amount != null) {
          String quantity = amount.getQuantityString();

          boolean isServingSizeValid = true;

          isServingSizeValid = isParsableQuantity(quantity);

          if (!isServingSizeValid) {
            brand.setServingSize(null);
            bSvc.storeBrandToDatastore(brand, SyncOption.SYNC);
          }
        }

        Collection<VolumeWeightConversion> vbcrCollection = brand.getVolumeWeightConversions();
        if (vbcrCollection != null) {
          for (VolumeWeightConversion vbcr : vbcrCollection) {
            amount = vbcr.getWeight();
            if (amount != null) {
              String quantity = amount.getQuantityString();

              if (!isParsableQuantity(quantity)) {
                vbCrSVc.deleteVolumeWeightConversionById(brand, vbcr.getId(), SyncOption.SYNC);
                // continue skips the volume check, so a conversion already deleted for its weight
                // is not deleted a second time.
                continue;
              }
            }
            amount = vbcr.getVolume();
            if (amount != null) {
              String quantity = amount.getQuantityString();

              if (!isParsableQuantity(quantity)) {
                vbCrSVc.deleteVolumeWeightConversionById(brand, vbcr.getId(), SyncOption.SYNC);
              }
            }
          }

        }
      }

      FeatureUtil.createFlag("ivbflag");

    }
  }

  /**
   * Null or empty counts as valid. Other text must parse with commons-lang Fraction.getFraction,
   * which accepts "3", "1.5", "1/2" and "1 1/2"; text such as "a cup" throws and is reported as
   * invalid.
   */
  private static boolean isParsableQuantity(String value) {
    boolean isValid = true;
    if ((value != null) && (!value.isEmpty())) {
      try {
        Fraction result = Fraction.getFraction(value);
        result.floatValue();
      } catch (Exception e) {
        isValid = false;
      }
    }

    return isValid;
  }

  /**
   * Runs three unit repairs, each guarded by its own flag and each deleting or updating with sync.
   */
  private static void fixUnits() {
    UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();

    if (!FeatureUtil.flagExists("emptyutflag")) {
      // Units returned for the empty-name query are deleted.
      List<Unit> emptyUnits = unitsService.findUnitByName("");
      if (!emptyUnits.isEmpty()) {
        for (Unit u : emptyUnits) {
          unitsService.deleteUnit(u, SyncOption.SYNC);
        }
      }

      FeatureUtil.createFlag("emptyutflag");
    }
    // Deleting units Medium, Large and Small
    String[] fixableUnits =
        {
            "medium",
            "large",
            "small"
        };

    if (!FeatureUtil.flagExists("ivuflag")) {
      // Units named medium, large and small are deleted in one pass.
      for (String fu : fixableUnits) {
        List<Unit> unitsList = unitsService.findUnitByName(fu);
        if (!unitsList.isEmpty()) {
          for (Unit u : unitsList) {
            unitsService.deleteUnit(u, SyncOption.SYNC);
          }
        }
      }
      FeatureUtil.createFlag("ivuflag");
    }

    // A unit whose conversion unit has a different type loses its conversion. The one exception is
    // "(2-ounce) bottle", which is set to convert as 2 of the first unit named "ounce" when such a
    // unit exists.
    if (!FeatureUtil.flagExists("ivcuflag")) {
      List<Unit> units = unitsService.findAllUnits();
      Unit tempUnit;
      for (Unit u : units) {
        tempUnit = u;
        if ((tempUnit.getConversionUnit() != null) && (tempUnit.getType() != null)) {
          if ((tempUnit.getConversionUnit().getType() != null) && (tempUnit.getType() != tempUnit.getConversionUnit().getType())) {
            if (tempUnit.getName().equals("(2-ounce) bottle")) {
              List<Unit> possibleConverionUnit = unitsService.findUnitByName("ounce");

              if (possibleConverionUnit.isEmpty()) {
                unitsService.updateConversion(tempUnit, null, null, SyncOption.SYNC);
              } else {
                unitsService.updateConversion(tempUnit, "2", possibleConverionUnit.get(0).getId(), SyncOption.SYNC);
              }
            } else {
              unitsService.updateConversion(tempUnit, null, null, SyncOption.SYNC);
            }
          }
        }
      }

      FeatureUtil.createFlag("ivcuflag");
    }
  }

  /**
   * Appends lines from the shipped NewDict.txt that are missing from the user dictionary, using
   * "\n" separators in append mode, and then deletes NewDict.txt so the merge happens once per
   * shipped file. Nothing happens unless both files exist.
   */
  private static void mergeDictionaryFile(File archive) {
    try {
      File userDictionaryFile = FileSupport.getDataFile("DVODict.txt");

      File newDictionaryFile =
          new File(archive.getCanonicalPath() + File.separator + "plugins" + File.separator + "com.taldelin.dralevia.help_"
              + Platform.getBundle("com.taldelin.dralevia.help").getVersion().toString() + File.separator + "html" + File.separator + "data"
              + File.separator + "NewDict.txt");

      if (newDictionaryFile.exists() && userDictionaryFile.exists()) {
        List<?> userDictionaries = FileUtils.readLines(userDictionaryFile);

        List<?> newDictionaries = FileUtils.readLines(newDictionaryFile);

        List<Object> appendList = new ArrayList<Object>();

        for (Object h : newDictionaries) {
          // List.contains compares whole lines exactly, so a word that differs only in letter case
          // is still appended.
          if (!userDictionaries.contains(h)) {
            appendList.add(h);
          }
        }
        if (!appendList.isEmpty()) {
          FileUtils.writeLines(userDictionaryFile, appendList, "\n", true);
        }

        newDictionaryFile.delete();
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Once per installation, matches each cookbook to a cached book by case-insensitive title,
   * fetches that book's web page with Jsoup and stores the page's background image as the cookbook
   * image. Network errors are printed per book, and the flag is created afterwards whatever the
   * outcome.
   */
  private void updateBookImages() {
    if (!FeatureUtil.flagExists("bookimgflag")) {
      CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();

      Set<CookBook> books = cookBookService.findAllCookBooks();

      List<BookInfo> nookBooks = EditorManager.getInstance().getCachedBooks();

      MediaService mediaService = ServiceFactory.getInstance().getMediaService();

      for (CookBook b : books) {
        for (BookInfo nbi : nookBooks) {
          if (nbi.getAppName().equalsIgnoreCase(b.getTitle())) {
            try {
              String source = nbi.getUrl();

              Document data = Jsoup.connect(source).get();
              String html = data.html();
              String[] lines = html.split("[\n]");

              String bgImage = "";
              for (String l : lines) {
                String thisLine = l;
                thisLine = thisLine.toLowerCase();
                // The index positions come from the lowercased line but are applied to the
                // original line, so the path keeps its case. For example, "background:
                // url(images/book_lg.jpg)" yields "images/book_sm.jpg", which then gets the site
                // base prefix.
                if (thisLine.contains("background") && thisLine.contains("url")) {
                  if (thisLine.contains("(") && thisLine.contains(")")) {
                    int sp = thisLine.indexOf('(') + 1;
                    int ep = thisLine.indexOf(')');
                    bgImage = l.substring(sp, ep);
                    if (bgImage.contains("_lg")) {
                      bgImage = bgImage.replace("_lg", "_sm");
                    } else if (bgImage.contains("_xl")) {
                      bgImage = bgImage.replace("_xl", "_sm");
                    }
                    if (!bgImage.toLowerCase().contains("http://www.recipe-app.example/")) {
                      bgImage = "http://www.recipe-app.example/" + bgImage;
                    }

                    break;
                  }
                }
              }

              // only the first background image line of the page is used
              if (!bgImage.isEmpty()) {
                Media m = new Media();
                MediaSupport.getInstance().readMediaDataFromUrl(bgImage, m);

                // A content type containing "text" means the download returned a page rather than
                // an image, so nothing is stored.
                if ((m.getMediaContentType() != null) && (!m.getMediaContentType().toLowerCase().contains("text"))) {
                  long entityId = b.getId().longValue();

                  // An existing image for the cookbook, looked up with media kind 1, is deleted
                  // first so the book ends up with one image.
                  Media img = mediaService.findImage(entityId, 1L);
                  if (img != null) {
                    mediaService.deleteMedia(img, SyncOption.SYNC);
                  }
                  m.setMediaType(MediaType.IMAGE);
                  m.setEntityId(entityId);
                  m.setEntityType(MediaType2.getTypeId(MediaType2.COOKBOOK));

                  // A media object without an id is inserted. One with an id but no UUID copies
                  // its data into the stored record. The remaining case updates the media as it
                  // is.
                  if (m.getId() == null) {
                    mediaService.addMedia(m, SyncOption.SYNC);

                    break;
                  } else if (m.getUuid() == null) {
                    Media currentMedia = mediaService.findMedia(m.getId());

                    if ((currentMedia != null) && (m.getMediaData() != null)) {
                      currentMedia.setMediaData(m.getMediaData());
                      mediaService.updateMedia(currentMedia, SyncOption.SYNC);

                      break;
                    }
                  }

                  mediaService.updateMedia(m, SyncOption.SYNC);

                  break;
                }
              }
            } catch (MalformedURLException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            }

            // Only the first cached book with a matching title is used for each cookbook.
            break;
          }
        }
      }

      FeatureUtil.createFlag("bookimgflag");
    }
  }

  /**
   * Once per installation, merges foods whose names match case-insensitively. For example, "Salt"
   * with id 1 and "salt" with id 2: ingredients of food 2 are repointed to food 1, food 2 is
   * deleted, and its id is recorded so it is not processed again.
   */
  private static void removeDuplicateFoods() {
    if (!FeatureUtil.flagExists("duplicatefoodflag")) {
      IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();

      List<Food> f = ingredientService.getAllDuplicateFoodItems();

      List<Long> integers = new ArrayList<Long>();
      if (!f.isEmpty()) {
        for (Food food : f) {
          if (integers.contains(food.getId())) {
            continue;
          }
          integers.add(food.getId());
          String compare = food.getName();

          // merge only the first duplicate of each food
          for (Food secondFood : f) {
            String testValue = secondFood.getName().toLowerCase();

            if (testValue.equals(compare.toLowerCase()) && (food.getId().longValue() != secondFood.getId().longValue())) {
              integers.add(secondFood.getId());

              Set<Ingredient> ingredients = ingredientService.findIngredientsByFoodId(secondFood.getId());
              if ((ingredients != null) && (!ingredients.isEmpty())) {
                for (Ingredient i : ingredients) {
                  i.setFood(food);
                  ingredientService.updateIngredient(i, SyncOption.SYNC);
                }
              }
              ingredientService.deleteFoodItem(secondFood, SyncOption.SYNC);
              break;
            }
          }

        }
      }

      FeatureUtil.createFlag("duplicatefoodflag");

    }
  }

  /*
   * Moves an existing user's documents into the Workspace folder.
   */
  private boolean moveFilesToWorkspace(boolean isConfigure) {
    // In configure mode the target is a new Workspace subfolder of the current workspace;
    // otherwise it is the current Workspace folder itself, filled from its parent.
    File targetWorkspace;
    if (isConfigure) {
      targetWorkspace = FileSupport.getWorkspaceFile("Workspace");
    } else {
      targetWorkspace = FileSupport.getWorkspaceFile();
    }

    if (isConfigure) {

      File configureFile = FileSupport.getDraleviaIniFile();

      String oldContent = AppFileUtils.readFileText(configureFile);

      String newContent = "";
      // Skip if the -data entry already points at a Workspace folder
      try {
        // The line after "-data" gets the separator and "Workspace" appended, so "C:\Recipes"
        // becomes "C:\Recipes\Workspace". If that line already ends in Workspace, the content is
        // cleared and the method returns false without moving anything.
        List<?> lines = FileUtils.readLines(configureFile);
        boolean next = false;

        for (Object o : lines) {
          String s = o.toString();
          if (next) {
            if (s.toLowerCase().endsWith("Workspace".toLowerCase())) {
              newContent = "";
              break;
            }
            s = s + File.separator + "Workspace";
            newContent += "\n" + s;
            next = false;
            continue;
          }

          // Each line is prefixed with a newline, so the content starts with one; writeTextFile
          // trims it before writing.
          newContent = newContent + "\n" + s;
          if (s.equals("-data")) {
            next = true;
          }
        }

      } catch (IOException e) {
        e.printStackTrace();
        newContent = "";
      }
      if ((newContent == null) || (newContent.isEmpty())) {
        return false;
      }

      writeTextFile(configureFile, newContent);

      // If the Workspace folder cannot be created, the original ini text is written back and false
      // is returned, so the restart is not requested.
      try {
        FileUtils.forceMkdir(targetWorkspace);
      } catch (IOException e) {
        e.printStackTrace();

        writeTextFile(configureFile, oldContent);

        return false;
      }
    }

    File fDir;
    if (isConfigure) {
      fDir = FileSupport.getWorkspaceFile();
    } else {
      fDir = FileSupport.getWorkspaceFile().getParentFile();
    }

    File[] fArr = fDir.listFiles();

    // .metadata and err.log are matched with exact case, the other skipped names ignoring case;
    // the Workspace folder itself is among them, so it is never moved into itself.
    for (File f : fArr) {
      if (f.getName().equals(".metadata")) {
        continue;
      }

      if (f.getName().equals("err.log")) {
        continue;
      }

      if (f.getName().equalsIgnoreCase("out.log")) {
        continue;
      }

      if (f.getName().equalsIgnoreCase("Workspace")) {
        continue;
      }

      if (f.getName().equalsIgnoreCase("Download")) {
        continue;
      }

      if (f.getName().equalsIgnoreCase("Recipe Archive")) {
        continue;
      }

      if (f.getName().equalsIgnoreCase("HTML_files")) {
        continue;
      }

      System.out.println("Moving file: " + f.getName());

      // A failure to move one entry is printed and the loop continues; the method returns true
      // once the loop ends, even if some moves failed.
      if (f.isDirectory()) {
        try {
          AppFileUtils.moveRecursively(f, new File(targetWorkspace.getAbsolutePath() + File.separator + f.getName()));

          System.out.println("Moved file: " + f.getName());
        } catch (RuntimeException e) {
          e.printStackTrace();
        }
      } else {

        try {
          AppFileUtils.moveFile(f.getAbsolutePath(), targetWorkspace.getAbsolutePath() + File.separator + f.getName());

          System.out.println("Moved file: " + f.getName());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return true;
  }

  /**
   * The content is trimmed before writing, which drops the leading newline that
   * moveFilesToWorkspace builds.
   */
  private static void writeTextFile(File file, String newContent) {
    FileWriter fileWriter = null;
    try {
      fileWriter = new FileWriter(file);
      fileWriter.write(newContent.trim());

    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (fileWriter != null) {
        try {
          fileWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void migrateDatastore() {
    // EventTimer measures the migration check and the migration itself; the elapsed time is
    // printed at the end.
    EventTimer timeMigration = new EventTimer("Test database migration state");
    DatastoreMigrationService dms = ServiceFactory.getInstance().getDatastoreMigrationService();

    if (!dms.isMigrated()) {

      Display display = Display.getDefault();
      Shell shell = new Shell(display);
      Rectangle bds = display.getBounds();
      Point p = shell.getSize();
      // Centers the shell on the display. For example, a 1920x1080 display at 0,0 and a 300x200
      // shell give the location (810, 440).
      shell.setLocation(bds.x + (bds.width - p.x) / 2, bds.y + (bds.height - p.y) / 2);

      ProgressMonitorDialog pmd = new ProgressTitleDialog(shell, "Migrating Database...");
      DatastoreMigrationRunnable dmr = new DatastoreMigrationRunnable(this, dms);
      try {
        // The migration runs forked and cannot be cancelled; after it, dbShutdownNeeded decides
        // whether a restart follows.
        pmd.run(true, false, dmr);
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      if (dbShutdownNeeded) {
        restartPending = true;
        PlatformUI.getWorkbench().restart();
      }
    }
    System.out.println(timeMigration.eventElapsed());

  }

  /**
   * Uses a custom comparator to sort the preference pages.
   */
  @SuppressWarnings("rawtypes")
  public ContributionComparator getComparatorFor(String viewId) {
    // The "preference" id gets PreferencesComparator so the preference pages are sorted in the
    // application's own order; other ids use the default comparator.
    if (viewId.equals("preference")) {
      return new PreferencesComparator();
    }
    return super.getComparatorFor(viewId);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.application.WorkbenchAdvisor#eventLoopIdle(org.eclipse.swt.widgets.Display)
   */
  public void eventLoopIdle(Display display) {
    // Pending document open requests are handled on each idle cycle, so files passed to the
    // running application open once the UI is free.
    openDocumentHandler.openPendingFiles();

    super.eventLoopIdle(display);
  }


  // ---------------------------------------------------------------- used by the runnables and
  // listeners of this package

  /** Copies the theme files (data/themes) to the workspace folder "themes_backup" before a data upgrade. */
  static void backupThemes(ApplicationWorkbenchAdvisor advisor) {
    // Nothing is done when there is no data/themes folder; an existing themes_backup is deleted
    // first, so the copy does not mix with older files.
    File themes = FileSupport.getDataFile("themes");
    if (!themes.exists()) {
      return;
    }
    File backup = FileSupport.getWorkspaceFile("themes_backup");
    if (backup.exists()) {
      AppFileUtils.deleteRecursively(backup);
    }
    AppFileUtils.copyRecursively(themes, backup);
  }

  static boolean moveFilesToWorkspace(ApplicationWorkbenchAdvisor advisor, boolean isConfigure) {
    // Gives the package's runnables access to the private instance method through an explicit
    // advisor.
    return advisor.moveFilesToWorkspace(isConfigure);
  }

  /**
   * Runs the data part of an upgrade after the schema script: the upgradeImport.sql script left
   * in the workspace by the last shutdown, which is then deleted.
   */
  static void runDatabaseUpgrade(ApplicationWorkbenchAdvisor advisor, IProgressMonitor monitor) {
    // The script is deleted only after runUpgrade returns normally; after an IOException it stays
    // in place for the next attempt.
    File upgradeImport = FileSupport.getWorkspaceFile("upgradeImport.sql");
    if (!upgradeImport.exists()) {
      return;
    }
    monitor.setTaskName("Importing Data");
    try {
      AppFileUtils.runUpgrade(upgradeImport.getAbsolutePath());
      upgradeImport.delete();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  static String writeTempScript(ApplicationWorkbenchAdvisor advisor, String script) {
    // Package-level bridge to the private writeTempScript for runnables in this package.
    return writeTempScript(script);
  }

  static boolean convertScript(ApplicationWorkbenchAdvisor advisor, File origDBFile, File modifiedDBFile, IProgressMonitor monitor) {
    // Package-level bridge to the private convertScript; it returns whether any line was
    // converted.
    return convertScript(origDBFile, modifiedDBFile, monitor);
  }

  static void restoreBackupWithProgress(ApplicationWorkbenchAdvisor advisor, String filepath, Shell shell) {
    // Package-level bridge that runs the restore dialog on the given advisor.
    advisor.restoreBackupWithProgress(filepath, shell);
  }

  /** The number of open editors; 0 when there is no active page. */
  static int getEditorCount(ApplicationWorkbenchAdvisor advisor) {
    // The window can be null when no workbench window is active, for example during shutdown, so
    // both the window and its page are checked.
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (window == null || window.getActivePage() == null) {
      return 0;
    }
    return window.getActivePage().getEditorReferences().length;
  }

  static void refreshEditors(ApplicationWorkbenchAdvisor advisor) {
    // Package-level bridge to refreshOpenEditors, which expects an active workbench window.
    advisor.refreshOpenEditors();
  }
}
