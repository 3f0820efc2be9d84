/*
 * Starts and stops the desktop UI plugin and serves its shared images and form colors. When the
 * OSGi framework calls start, it stores the singleton and bundle context, sends the framework log
 * to the workspace metadata folder, and opens up permissions on the instance area. It then points
 * System.err and System.out at log files in that area, looks up the PackageAdmin service, and on
 * Windows sets the SWT XULRunner path. AbstractUIPlugin builds the image registry lazily on first
 * use through initializeImageRegistry, which links each key constant to a file under
 * resources/images/icons, and getImage reads from that registry. stop clears the singleton, so
 * getDefault returns null before start and after stop.
 */
package com.taldelin.dralevia.ui.plugin;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

/**
 * The main plugin class to be used in the desktop.
 *
 */
public class PluginActivator extends AbstractUIPlugin {

	/**
	 * Bundle symbolic name passed to imageDescriptorFromPlugin and used as the plugin id in every
	 * Status this class logs.
	 */
	public static final String PLUGIN_ID = "com.taldelin.dralevia.ui";
	public static final String PATH = "data/";
	public static final String BOOK_LIST = "booklist.txt";
	public static final String THEME_LIST = "themelist.txt";

	//****** Images Begin *********
	private FormColors formColors;
	/**
	 * Each IMG_ and TOOL_ value is a key in one shared image registry, so all values must differ;
	 * ImageRegistry.put rejects a key that is already present, and registerImage catches and logs
	 * that rejection, so the first binding stays.
	 */
	public static final String IMG_FORM_BG = "formBg";
	public static final String IMG_ADD = "equivAdd";
	public static final String IMG_DELETE ="delete";
	public static final String IMG_COPY ="copy";
	public static final String IMG_DUPLICATE ="duplicate";
	/**
	 * Always bound to the _11 file, whatever Version reports, unlike IMG_DUPLICATE and IMG_CLOSE.
	 */
	public static final String IMG_DELETE_11 ="delete11";
	public static final String IMG_CANCEL = "cancel";
	public static final String IMG_CLOSE = "close";
	public static final String IMG_SAVE = "save";
	public static final String IMG_SAVE_NEW = "save_new";
	public static final String IMG_EQUIV_DELETE = "equivDelete";
	public static final String IMG_BTN_ICON = "btnIcon";
	public static final String IMG_FAV_SELECT = "favSelected";
	public static final String IMG_FAV_DESELECT = "favDeselected";
	public static final String IMG_EDIT = "edit";
	public static final String IMG_UP = "up";
	public static final String IMG_AUTO = "auto";
	public static final String IMG_DOWN = "down";
	public static final String IMG_WELCOME = "welcome";
	public static final String IMG_CHECK = "check";
	public static final String IMG_UNCHECK = "uncheck";
	public static final String IMG_CHAPTER = "chapter";
	public static final String IMG_LIBRARY = "library";
	public static final String IMG_REVIEW = "review";
	public static final String IMG_COOKBOOK = "cookbook";
	public static final String IMG_RECIPE = "recipe";
	public static final String IMG_EDIT_TAB = "edit_tab";
	public static final String IMG_RECIPE_PHOTO = "recipe_photo";
	public static final String IMG_RECIPE_VIDEO = "recipe_video";
	public static final String IMG_MENU = "menu";
	public static final String IMG_LABEL = "label";
	public static final String IMG_SEARCH = "search";
	public static final String IMG_FOOD = "food";
	public static final String IMG_BRAND = "brand";
	public static final String IMG_UNITS = "unit";
	public static final String IMG_GROUPS = "group";
	public static final String IMG_SHOPPING = "shop";
	public static final String IMG_SHOPPING_BIG = "shop_big";
	public static final String IMG_SHOPPING_SETTINGS = "shop_settings";
	public static final String IMG_SHOPPING_SYNC = "shop_sync";
	public static final String IMG_CATEGORY = "category";
	public static final String IMG_SMART_FOLDER_ROOT = "smart_folder_root";
	public static final String IMG_SMART_FOLDER = "smart_folder";
	public static final String IMG_EMAIL = "email";
	public static final String IMG_PRINT = "print";
	public static final String IMG_EXPORT = "export_16";
	public static final String IMG_EMAIL_13 = "email_13";
	public static final String IMG_KITCHEN_VIEW = "kv";
	public static final String IMG_HOME = "home";
	public static final String IMG_NUTRITION = "nutrition";
	public static final String IMG_PREVIOUS  = "previous";
	public static final String IMG_NEXT  = "next";
	public static final String IMG_HELP  = "help";
	public static final String IMG_SHARE = "share";   
	public static final String IMG_PRIVATE = "private"; 
	public static final String IMG_PARTIAL = "parital";
	public static final String IMG_PUBLISH_SHARE = "publish.share";   
	public static final String IMG_PUBLISH_PRIVATE = "publish.private"; 
	public static final String IMG_PUBLISH_PARTIAL = "publish.parital";
	public static final String IMG_GO = "go";
	public static final String IMG_NEXT_16 = "next_16";
	public static final String IMG_APP = "app";
	public static final String IMG_SORT = "sort";
	public static final String IMG_NEW_RECIPE = "newrecipe";
	public static final String IMG_BOOK_DEFAULT = "icon_book_default";
	public static final String IMG_ICLOUD = "icon_icloud";
	public static final String IMG_ME = "icon_me";
	public static final String IMG_GMAIL = "icon_gmail";
	public static final String IMG_YAHOO = "icon_yahoo";
	public static final String IMG_AOL = "icon_aol";
	public static final String IMG_HOTMAIL = "icon_hotmail";
	public static final String IMG_OTHER = "icon_other";
	public static final String IMG_ADD_PHOTO = "icon_add_photo";
	public static final String IMG_ADD_VIDEO = "icon_add_video";
	public static final String IMG_VOLUME = "vwc";
	public static final String IMG_WEIGHT = "wvc";
	public static final String IMG_IMPERIAL = "imperial";
	public static final String IMG_METRIC = "metric";
	public static final String IMG_SYNC = "icon_sync";
	public static final String IMG_FACEBOOK = "facebook";
	public static final String IMG_PIN_IT = "pinit";
	public static final String IMG_TWITTER = "twitter";
	public static final String IMG_GPLUS = "gplus";
	public static final String IMG_ROTATE_LEFT = "icon_rotate_left";
	public static final String IMG_ROTATE_RIGHT = "icon_rotate_right";
	public static final String IMG_CROP = "icon_crop";

	public static final String IMG_LINK = "icon_link";
	public static final String IMG_EMBED = "icon_embed";
	public static final String IMG_EMBED_13 = "icon_embed_13";
	public static final String IMG_CHANGE_THEME_13 = "icon_change_theme_13";

	/**
	 * TOOL_ keys share the registry namespace with the IMG_ keys above, so a new TOOL_ value must
	 * not repeat any IMG_ value.
	 */
	public final static String TOOL_NAME = "tool_name";
	public final static String TOOL_DESC = "tool_desc";
	public final static String TOOL_ING = "tool_ing";
	public final static String TOOL_DIR = "tool_dir";
	public final static String TOOL_PHOTO = "tool_photo";
	public final static String TOOL_SERVINGS = "tool_servings";
	public final static String TOOL_COOK = "tool_cook";
	public final static String TOOL_CLEAR = "tool_clear";
	public final static String TOOL_EDIT_IMG = "tool_edit_img";
	public final static String TOOL_DONE = "tool_done";
	public final static String TOOL_PREP = "tool_prep";
	public final static String TOOL_YIELD = "tool_yield";
	public final static String TOOL_SNIP_IT = "tool_snip_it";
	public final static String TOOL_SNIP_IT_LOGO = "tool_snip_it_logo";
	public final static String IMG_SCAN = "scan";
	public final static String IMG_WEB = "web";
	public final static String IMG_CLIPBOARD = "clipboard";
	public final static String IMG_SNIPIT = "snipit";
	public final static String IMG_DRALEVIA_FRIENDS = "dralevia_friends"; 

	// Cloud account logo
	public final static String IMG_DRALEVIA_CLOUD_ACCOUNT_LOGO = "cloud_logo";

	//^^^^^^ Images End ^^^^^^^^^^^^


	private static PluginActivator instance;
	/**
	 * Set during start from the framework's PackageAdmin lookup; stop does not read it.
	 */
	private ServiceReference packageAdminReference;

	/*
	 *
	 * Bundle Context service for the plugin
	 */
	public static BundleContext bundleContext = null;


	/**
	 * The order of steps matters: the superclass starts first, then the singleton is set, the logs
	 * are redirected, permissions are granted, the standard streams are replaced, and the
	 * XULRunner path is set last, so its println already goes to the new out log.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// Runs first so that getLog and the other plugin facilities used below are ready.
		super.start(context);
		// Set before anything that can throw, so getDefault works even if a later step fails and
		// start exits with an exception.
		instance = this;
		bundleContext = context;

		// Enable write/execute permissions
		String instanceArea = "";
		// The instance location or its URL can be null; in either case instanceArea stays empty.
		Location instanceLocation = Platform.getInstanceLocation();

		if (instanceLocation != null) {
			if (instanceLocation.getURL() != null) {
				// Only the path part of the URL is kept. The log file paths below are built by
				// plain string concatenation with it, so no separator is added between this path
				// and the AppMaintenance paths.
				instanceArea = instanceLocation.getURL().getPath();
			}
		}

		// Uses Equinox's internal platform to reach the FrameworkLog, which can then be given a
		// new file.
		FrameworkLog fwLogger = InternalPlatform.getDefault().getFrameworkLog();

		final File dir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		File metadata = new File(dir, ".metadata");
		// Resolves to <workspace root>/.metadata/log.log; setFile is given append=true, so earlier
		// runs' entries remain, and the instance area's permissions are opened before the log
		// files are created inside it.
		File logFile = new File(metadata, "log.log");

		// Redirect the framework log into the workspace meta-data folder
		fwLogger.setFile(logFile, true);
		// Make sure we can write to the instance area
		this.grantFileAccess(new File(instanceArea), true, true);

		// Only the stream redirection is guarded; on an I/O failure startup continues with the
		// original System.err and System.out.
		try{

			File instanceAreaDirectory = new File(instanceArea);
			// mkdir creates only the last directory level; if a parent is missing it returns false
			// quietly, and the createNewFile calls below then throw an IOException, which is
			// caught.
			if (instanceAreaDirectory.isDirectory() ==false)
			{
				instanceAreaDirectory.mkdir();
			}

			// Both paths are the instance area string followed directly by the path that
			// AppMaintenance returns.
			File log = new File(instanceArea + AppMaintenance.getErrLogPath());
			File logOut = new File(instanceArea + AppMaintenance.getOutLogPath());

			// createNewFile throws IOException when the parent directory does not exist, which
			// skips both redirections.
			if (log.exists() ==false) log.createNewFile();
			if (logOut.exists() ==false) logOut.createNewFile();

			// new PrintStream(File) truncates the file, so each start empties the error and output
			// logs, while the framework log above is appended to.
			System.setErr(new PrintStream(log)); 
			System.setOut(new PrintStream(logOut));
		}
		catch(FileNotFoundException e)
		{
			// Printed to whichever System.err is current, which is the original stream unless
			// setErr had already run.
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}

		// Get a reference to the package admin service
		packageAdminReference = bundleContext.getServiceReference(PackageAdmin.class.getName());
		// The returned service object is not stored; only the reference is kept in the field.
		bundleContext.getService(this.packageAdminReference);
		// Set the XULRunner path
		this.configureXulRunnerPath();
	}



	/**
	 * Walks a file tree depth first. In java.io.File the second argument of setWritable and
	 * setExecutable is ownerOnly, and the executable flag takes canWrite; with the (true, true)
	 * call from start, every file and directory becomes writable and executable for its owner
	 * only.
	 */
	private void grantFileAccess(File file, boolean canWrite,	boolean canExecute) {

		// A missing path, such as an instance area that was never found, is left unchanged.
		if (file.exists()==false) {
			return;
		}

		// The boolean results are ignored, so a file whose permissions cannot change stays as it
		// was, with no error.
		file.setWritable(canWrite, canExecute);
		file.setExecutable(canWrite, canExecute);

		// For a directory A holding file f and subdirectory B with file g, the order is A, f, B,
		// then the recursive call sets B again before g.
		if (file.isDirectory()) {

			// listFiles returns null when the directory cannot be read; such a directory's
			// contents are skipped.
			File[] children = file.listFiles();
			if (children == null) {
				return;
			}
			for (File cFile : children) {

				// Each child gets its flags here, even if it is a directory; the recursive call
				// then sets that directory again and handles its own children.
				cFile.setWritable(canWrite, canExecute);
				cFile.setExecutable(canWrite, canExecute);

				if (cFile.isDirectory()) {
					this.grantFileAccess(cFile, canWrite, canExecute);
				}
			}
		}
	}
	
	/**
	 * Clears the singleton before AbstractUIPlugin.stop, which disposes the image registry, so
	 * getDefault returns null during shutdown.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static PluginActivator getDefault() {
		return instance;
	}

	/**
	 * The path is relative to the bundle root, with no icons prefix, unlike registerImage; the
	 * result is null when no image is found there.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * AbstractUIPlugin calls this once, when getImageRegistry is first used. A file that cannot be
	 * found leaves its key unregistered, and getImage then returns null for that key.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry imageRegistry) {
		//Registering Form Background image
		registerImage(imageRegistry, IMG_FORM_BG, "form_banner.gif");
		registerImage(imageRegistry, IMG_ADD, "add.png");

		registerImage(imageRegistry, IMG_EDIT, "icon_edit_16.png");
		registerImage(imageRegistry, IMG_DELETE, "icon_delete_16.png");
		registerImage(imageRegistry, IMG_COPY, "icon_copy_16_11.png");
		// The version check runs only once, when the registry is filled; on version 11 the _11
		// file is used, otherwise the plain one.
		registerImage(imageRegistry, IMG_DUPLICATE, Version.isVersion11() ? "icon_paste_16_11.png" : "icon_paste_16.png");
		registerImage(imageRegistry, IMG_DELETE_11, "icon_delete_16_11.png");
		registerImage(imageRegistry, IMG_SAVE, "icon_save_16.png");
		registerImage(imageRegistry, IMG_SAVE_NEW, "icon_save_new_16.png");
		registerImage(imageRegistry, IMG_CANCEL, "cancel-icon.png");
		registerImage(imageRegistry, IMG_CLOSE, Version.isVersion11() ? "icon_close_16_11.png" : "icon_close_16.png");		

		registerImage(imageRegistry, IMG_EQUIV_DELETE, "subtract5.png");
		registerImage(imageRegistry, IMG_BTN_ICON, "000_16.gif");
		registerImage(imageRegistry, IMG_FAV_SELECT, "star_icons02.png");
		registerImage(imageRegistry, IMG_FAV_DESELECT, "star_icons03.png");
		registerImage(imageRegistry, IMG_UP, "arrow-up.png");
		registerImage(imageRegistry, IMG_AUTO,"icon_auto16.png");
		registerImage(imageRegistry, IMG_DOWN, "arrow-down.png");	
		registerImage(imageRegistry, IMG_WELCOME, "WALL640.bmp");
		registerImage(imageRegistry, IMG_CHECK, "checked.gif");
		registerImage(imageRegistry, IMG_UNCHECK, "unchecked.gif");
		registerImage(imageRegistry, IMG_CHAPTER, Version.isVersion11() ? "icon_chapter_16_11.png" : "icon_chapter_16.png");
		registerImage(imageRegistry, IMG_LIBRARY, Version.isVersion11() ? "icon_library_16_11.png" : "icon_library_16.png");
		registerImage(imageRegistry, IMG_COOKBOOK, Version.isVersion11() ? "icon_cookbook_16_11.png" : "icon_cookbook_16.png");
		registerImage(imageRegistry, IMG_RECIPE, Version.isVersion11() ? "icon_recipes_16_11.png" : "icon_recipes_16.png");
		registerImage(imageRegistry, IMG_EDIT_TAB, "icon_edit_recipe.png");
		registerImage(imageRegistry, IMG_RECIPE_PHOTO, "icon_recipes_16_photo.png");
		registerImage(imageRegistry, IMG_RECIPE_VIDEO, "icon_recipes_16_video.png");
		registerImage(imageRegistry, IMG_MENU, Version.isVersion11() ? "icon_menus_16_11.png" : "icon_menus_16.png");
		registerImage(imageRegistry, IMG_LABEL, "icon_label_16.gif");
		registerImage(imageRegistry, IMG_SEARCH, "icon_search_16.png");
		registerImage(imageRegistry, IMG_FOOD, Version.isVersion11() ? "icon_foods_16_11.png" : "icon_foods_16.png");
		registerImage(imageRegistry, IMG_BRAND, Version.isVersion11() ? "icon_brands_16_11.png" : "icon_brands_16.png");
		registerImage(imageRegistry, IMG_UNITS, Version.isVersion11() ? "icon_units_16_11.png" : "icon_units_16.png");
		registerImage(imageRegistry, IMG_GROUPS, "icon_groups_16.png");
		registerImage(imageRegistry, IMG_SHOPPING, "icon_shopping-list_16.png");
		registerImage(imageRegistry, IMG_SHOPPING_BIG, "icon_shopping-list_32.png");
		registerImage(imageRegistry, IMG_SHOPPING_SETTINGS, "icon_shopping_list_settings.png");
		registerImage(imageRegistry, IMG_SHOPPING_SYNC, "icon_shopping_list_sync.png");
		// Version 11 uses the categories icon; other versions show the favorites icon under the
		// same key.
		registerImage(imageRegistry, IMG_CATEGORY, Version.isVersion11() ? "icon_catagories_16_11.png" : "icon_favorites_16.png");
		registerImage(imageRegistry, IMG_SMART_FOLDER_ROOT, "icon_smart_folder_root_16.png");
		registerImage(imageRegistry, IMG_SMART_FOLDER, "icon_smart_folder_16.png");
		registerImage(imageRegistry, IMG_EMAIL, "icon_email_16.png");
		registerImage(imageRegistry, IMG_PRINT, "icon_print_16.png");
		registerImage(imageRegistry, IMG_EXPORT, "icon_export_16.gif");
		registerImage(imageRegistry, IMG_EMAIL_13, "icon_email_13.png");
		registerImage(imageRegistry, IMG_KITCHEN_VIEW, "icon_kitchenview_20.png");
		registerImage(imageRegistry, IMG_HOME, "icon_home_16.png");
		registerImage(imageRegistry, IMG_NUTRITION, "icon_nutrition_16.png");
		registerImage(imageRegistry, IMG_PREVIOUS, "arrow-left.png");		
		registerImage(imageRegistry, IMG_NEXT, "arrow-right.png");
		registerImage(imageRegistry, IMG_HELP, "icon_help_13.png");	
		registerImage(imageRegistry, IMG_NEXT_16, "icon_next_16.png");
		registerImage(imageRegistry, IMG_SHARE, "icon_share_20.png");
		registerImage(imageRegistry, IMG_PRIVATE, "icon_private_20.png");
		registerImage(imageRegistry, IMG_PARTIAL, "icon_parital_20.png");
		registerImage(imageRegistry, IMG_PUBLISH_SHARE, "icon_publish_share_20.png");
		registerImage(imageRegistry, IMG_PUBLISH_PARTIAL, "icon_publish_partial_20.png");
		registerImage(imageRegistry, IMG_PUBLISH_PRIVATE, "icon_publish_private_20.png");
		registerImage(imageRegistry, IMG_APP, "strawberry_16.png");
		registerImage(imageRegistry, IMG_SORT, "icon_sort.gif");
		registerImage(imageRegistry, IMG_NEW_RECIPE, "icon_newrecipe_16.png");
		registerImage(imageRegistry, IMG_BOOK_DEFAULT, "icon_book_default.png");
		registerImage(imageRegistry, IMG_REVIEW, "icon_info_16.png");
		registerImage(imageRegistry, IMG_ICLOUD, "icloud-logo.jpg");
		registerImage(imageRegistry, IMG_ME, "microsoft-logo.jpg");
		registerImage(imageRegistry, IMG_GMAIL, "gmail-logo.jpg");
		registerImage(imageRegistry, IMG_YAHOO, "yahoo-logo.jpg");
		registerImage(imageRegistry, IMG_AOL, "aol-logo.jpg");
		registerImage(imageRegistry, IMG_HOTMAIL, "hotmail-logo.jpg");
		registerImage(imageRegistry, IMG_OTHER, "other-logo.jpg");
		registerImage(imageRegistry, IMG_ADD_PHOTO, "icon_add_photo.png");
		registerImage(imageRegistry, IMG_ADD_VIDEO, "icon_add_video.png");
		registerImage(imageRegistry, IMG_VOLUME, "icon_convert_to_volume.png");
		registerImage(imageRegistry, IMG_WEIGHT, "icon_convert_to_weight.png");
		registerImage(imageRegistry, IMG_IMPERIAL, "icon_imperial_16.png");
		registerImage(imageRegistry, IMG_METRIC, "icon_metric_16.png");
		registerImage(imageRegistry, IMG_SYNC, "icon_sync_32_11.png");
		registerImage(imageRegistry, IMG_FACEBOOK, "icon_facebook_13.png");
		registerImage(imageRegistry, IMG_PIN_IT, "icon_pinterest_13.png");
		registerImage(imageRegistry, IMG_TWITTER, "icon_twitter_13.gif");
		registerImage(imageRegistry, IMG_GPLUS, "icon_googleplus_13.png");
		registerImage(imageRegistry, IMG_GO, "icon_go_16.gif");
		registerImage(imageRegistry, IMG_ROTATE_LEFT, "icon_rotate_left.png");
		registerImage(imageRegistry, IMG_ROTATE_RIGHT, "icon_rotate_right.png");
		registerImage(imageRegistry, IMG_CROP, "icon_crop.png");

		registerImage(imageRegistry, TOOL_CLEAR, "icon_tool_clear.png");
		registerImage(imageRegistry, TOOL_COOK, "icon_tool_cooktime.png");
		registerImage(imageRegistry, TOOL_DESC, "icon_tool_description.png");
		registerImage(imageRegistry, TOOL_DIR, "icon_tool_directions.png");
		registerImage(imageRegistry, TOOL_DONE, "icon_tool_done.png");
		registerImage(imageRegistry, TOOL_EDIT_IMG, "icon_tool_editimage.png");
		registerImage(imageRegistry, TOOL_ING, "icon_tool_ingredients.png");
		registerImage(imageRegistry, TOOL_NAME, "icon_tool_name.png");
		registerImage(imageRegistry, TOOL_PHOTO, "icon_tool_photo.png");
		registerImage(imageRegistry, TOOL_PREP, "icon_tool_preptime.png");
		registerImage(imageRegistry, TOOL_SERVINGS, "icon_tool_servings.png");
		registerImage(imageRegistry, TOOL_YIELD, "icon_tool_yield.png");
		registerImage(imageRegistry, TOOL_SNIP_IT_LOGO, "tool_snip-it-logo.png");
		registerImage(imageRegistry, TOOL_SNIP_IT, "tool_snip-it.png");

		registerImage(imageRegistry, IMG_LINK, "icon_link.png");
		registerImage(imageRegistry, IMG_EMBED, "icon_embed.png");
		registerImage(imageRegistry, IMG_EMBED_13, "icon_embed_13.png");
		registerImage(imageRegistry, IMG_CHANGE_THEME_13, "icon_change_theme_13.png");

		registerImage(imageRegistry, IMG_SCAN, "icon_scan_16.png");
		registerImage(imageRegistry, IMG_WEB, "icon_web_16.png");
		registerImage(imageRegistry, IMG_CLIPBOARD, "icon_clipboard_16.png");
		registerImage(imageRegistry, IMG_SNIPIT, "icon_snipit_16.png");

		registerImage(imageRegistry, IMG_DRALEVIA_FRIENDS, "icon_dralevia_friends_32.png");
		registerImage(imageRegistry, IMG_DRALEVIA_CLOUD_ACCOUNT_LOGO, "dralevia-cloud-logo.png");
	}

	/**
	 * Reference to application form colors reference.
	 *
	 * @param display
	 *            SWT display
	 * @return FormColors
	 */
	public FormColors getFormColors(Display display) {
		// Created once on the first call; later calls return the same instance and ignore the
		// display argument, even a different one.
		if (formColors == null) {
			formColors = new FormColors(display);
			// Marks the colors shared, so form toolkits that use them do not dispose them.
			formColors.markShared();
		}
		return formColors;
	}

	/**
	 * Registers image in the registry with the specified key.
	 *
	 * @param imageReg
	 *            ImageRegistry
	 * @param key
	 *            Key for the image
	 * @param imageName
	 *            Image Name
	 */
	private void registerImage(ImageRegistry imageReg, String key, String imageName) {
		URL path;
		try {
			// Looks the file up relative to the bundle, so "add.png" becomes
			// resources/images/icons/add.png; find returns null when no such entry exists.
			path = this.find(new Path("resources/images/icons/" + imageName));
			// A missing file is skipped without logging, so the key stays absent from the
			// registry.
			if (path == null) {
				return;
			}
			// The registry stores only the descriptor; the Image is created on the first get and
			// is owned and disposed by the registry.
			imageReg.put(key, ImageDescriptor.createFromURL(path));
		} catch (Exception e) {
			// Any failure, such as a duplicate key, is logged at ERROR severity and does not stop
			// registration of the remaining images.
			Status status = new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
			getLog().log(status);
		}
	}

	/**
	 * Returns Image by the specified key.
	 *
	 * @return Image
	 */
	public Image getImage(String imageKey) {
		// Calling getImageRegistry for the first time fills the registry. The returned Image
		// belongs to the registry, so callers must not dispose it; the result is null for an
		// unknown or unregistered key.
		return getImageRegistry().get(imageKey);
	}

	/**
	 * Points the SWT browser at the XULRunner bundled for the JVM's architecture.
	 *
	 */
	private void configureXulRunnerPath() {

		// Determine the appropriate bundle identifier for XULRunner 64-bit or 32-bit
		String[] dependencies = new String[1]; 
		// The single candidate bundle id depends on JVM bitness: a 32-bit JVM picks the x86 id,
		// and any other picks the x86.64 id.
		dependencies[0] = PlatformSupport.is32BitJvm() ? "com.taldelin.dralevia.xulrunner.win32.x86" : "com.taldelin.dralevia.xulrunner.win32.x86.64";

		// Technically this only works in Windows
		if (PlatformSupport.isWin()) {

			URL url = null; // relative URL to the XULRunner path
			Bundle bundle = null; // target bundle to retrieve the XULRunner directory from
			// Each bundle that is found overwrites url, so with several candidates the last one
			// found wins; a bundle without the entry sets url to null.
			for (int i = 0; i <= (dependencies.length -1); i++) {
				bundle = Platform.getBundle(dependencies[i]);
				if (bundle != null) {
					url = bundle.getEntry("/xulrunner-sdk-win/bin");
				}
			}

			// With no bundle or no bin entry, the method returns before the log lines at the end,
			// so no path is reported on Windows in that case.
			if (url == null) {
				return;
			}

			File bundleFile = null;
			try {
				// resolve turns the bundle-relative URL into a platform URL, and toFileURL gives a
				// file: URL, extracting the content to disk first if the bundle is packed.
				URL bundleUrl = FileLocator.resolve(url);
				bundleFile = new File(FileLocator.toFileURL(bundleUrl).getFile()); 
			} catch (IOException e) {
				// On failure bundleFile stays null, so the property below is not set.
				e.printStackTrace();
				Status status = new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
				getLog().log(status);
			}

			// If we found the absolute path, set it to the system path
			if (bundleFile != null) {
				// Must run before SWT creates a XULRunner-based browser, which is why it happens
				// during plugin start.
				System.setProperty("org.eclipse.swt.browser.XULRunnerPath", bundleFile.getAbsolutePath());
			}
		}

		// Reached on every non-Windows platform and on Windows once a url is found; if the
		// property was never set, both lines show null.
		System.out.println("XLRunner Path : " + System.getProperty("org.eclipse.swt.browser.XULRunnerPath"));
		this.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "XLRunner Path : " + System.getProperty("org.eclipse.swt.browser.XULRunnerPath")));
	}
}
