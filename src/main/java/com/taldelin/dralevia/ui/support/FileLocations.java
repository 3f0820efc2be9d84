package com.taldelin.dralevia.ui.support;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Provides versions of absolute paths of PC specific directories and files for Cook'n.
 */
public class FileLocations {

	/**
	 * The constructor is private because this class only holds constants.
	 */
	protected FileLocations() {
		// exists only to defeat instantiation.
	}

	/** URL for contents including template files. */
	public final static String DRALEVIA_CONTENT_BASE_URL = "http://www.content-host.example/dralevia10-content/";

	/** URL for Cook'n Software updates. */
	public static final String DRALEVIA_UPDATE_SITE_URL = PlatformSupport.isWin()
			? "http://www.update-host.example/dralevia10-update/" :
			"http://www.update-host.example/dralevia10-update-mac/";

	/** Name of the data folder. */
	public static final String DATA_FOLDER_NAME = "data";

	/** Name of the content folder. */
	public static final String CONTENT_FOLDER_NAME = "homepage";

	/** Name of folder used as Workspace for Cook'n. */
	public static final String WORKSPACE_FOLDER_NAME = "Cook'n10";

	/** Name of folder used as backups for Cook'n. */
	public static final String BACKUP_FOLDER_NAME = "Cook'n Backups";

	/** Absolute path of the Cook'n Workspace folder. */
	public static final String WORKSPACE_FOLDER_PATH;

	/** Absolute path of the Cook'n Workspace folder.  Forward slashes will be used instead of platform separators. */
	public static final String WORKSPACE_FOLDER_PATH_FORWARDSLASH;

	/** Absolute path of the Cook'n Backup folder, located next to the Workspace folder. */
	public static final String BACKUP_FOLDER_PATH;

	/** Absolute path of the Cook'n data folder. */
	public static final String DATA_FOLDER_PATH;

	/** Absolute path of the Cook'n homepage folder. */
	public static final String CONTENT_FOLDER_PATH;

	/** Filename of the Category template file used for homepages. */
	public static final String CATEGORY_TEMPLATE_FILENAME = "category-10.0.1.ftl";

	/** Filename of the Categories template file used for homepages. */
	public static final String CATEGORIES_TEMPLATE_FILENAME = "categories-10.0.1.ftl";

	/** Filename of the Library template file used for homepages. */
	public static final String LIBRARY_TEMPLATE_FILENAME = "library-10.0.1.ftl";

	/** Filename of the Start page trial template file used for homepages. */
	public static final String STARTPAGE_TRIAL_TEMPLATE_FILENAME = "startpage-trial-10.0.1.ftl";

	/** Filename of the Start page template file used for homepages. */
	public static final String STARTPAGE_TEMPLATE_FILENAME = "startpage-10.0.1.ftl";

	/** Filename of the Search Results page template file used for homepages. */
	public static final String SEARCH_RESULTS_TEMPLATE_FILENAME = "search-results-10.0.1.ftl";

	/** Filename of the Menus page template file used for homepages. */
	public static final String MENUS_TEMPLATE_FILENAME = "menus-10.0.1.ftl";

	/** Filename of the "whats new" page template file used for homepages.  This does not have version numbers because
	 * it can be used for all versions. */
	public static final String WHATS_NEW_TEMPLATE_FILENAME = "whats-new.ftl";

	/** Filename of the support page template file used for homepages.  This does not have version numbers because
	 * it can be used for all versions. */
	public static final String SUPPORT_TEMPLATE_FILENAME = "support.ftl";

	/** Filename of the newsletter article page template file used for homepages.  This does not have
	 * version numbers because it can be used for all versions. */
	public static final String NEWSLETTER_ARTICLE_TEMPLATE_FILENAME = "newsletter-article.ftl";

	/** Absolute path of the local Start page template file. */
	public static final String STARTPAGE_TEMPLATE_FILEPATH;

	/** Absolute path of the local Search Results page template file. */
	public static final String SEARCH_RESULTS_TEMPLATE_FILEPATH;

	/** URL of the default category template file. */
	public static final String CATEGORY_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + CATEGORY_TEMPLATE_FILENAME;

	/** URL of the default categories template file. */
	public static final String CATEGORIES_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + CATEGORIES_TEMPLATE_FILENAME;

	/** URL of the default library template file. */
	public static final String LIBRARY_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + LIBRARY_TEMPLATE_FILENAME;

	/** URL of the default startpage trial template file. */
	public static final String STARTPAGE_TRIAL_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + STARTPAGE_TRIAL_TEMPLATE_FILENAME;

	/** URL of the default startpage template file. */
	public static final String STARTPAGE_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + STARTPAGE_TEMPLATE_FILENAME;

	/** URL of the default search results template file. */
	public static final String SEARCH_RESULTS_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + SEARCH_RESULTS_TEMPLATE_FILENAME;

	/** URL of the default menus template file. */
	public static final String MENUS_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + MENUS_TEMPLATE_FILENAME;

	/** URL of the default "whats new" template file. */
	public static final String WHATS_NEW_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + WHATS_NEW_TEMPLATE_FILENAME;

	/** URL of the default support template file. */
	public static final String SUPPORT_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + SUPPORT_TEMPLATE_FILENAME;

	/** URL of the default "newsletter article" template file. */
	public static final String NEWSLETTER_ARTICLE_TEMPLATE_URL = DRALEVIA_CONTENT_BASE_URL + NEWSLETTER_ARTICLE_TEMPLATE_FILENAME;

	/** File representing the Cook'n Workspace folder. */
	public static final File WORKSPACE_FOLDER_FILE;

	/** File representing the Cook'n data folder. */
	public static final File DATA_FOLDER_FILE;

	/** File representing the Cook'n content folder. */
	public static final File CONTENT_FOLDER_FILE;

	/** File representing the backup directory in Cook'n. */
	public static final File BACKUP_FOLDER_FILE;

	// initialize the paths and locations.
	static {
		// The instance location can be unset or have no URL; the path then stays empty and
		// resolves against the current working directory, so every path below is still non-null.
		final Location instanceLoc = Platform.getInstanceLocation();
		String tmpPath = "";
		if(instanceLoc != null && instanceLoc.getURL() != null) {
			tmpPath = instanceLoc.getURL().getPath();
		}
		// wsFile is kept unnormalised because the backup folder is placed beside it; with an empty
		// path its parent is null and the backup folder becomes relative to the working directory.
		File wsFile = new File(tmpPath);
		tmpPath = wsFile.getAbsolutePath();
		// Every folder path ends in the platform separator so later code can append names
		// directly, e.g. "C:\Users\x\Cook'n10\" + "data" + separator gives the data folder.
		if(!tmpPath.endsWith(java.io.File.separator)) {
			tmpPath = tmpPath + java.io.File.separator;
		}
		WORKSPACE_FOLDER_PATH = tmpPath;
		// The pattern is an escaped Java string for a regex matching one backslash, so "C:\a\b\"
		// becomes "C:/a/b/"; on systems with forward-slash separators nothing changes.
		final Pattern p = Pattern.compile("\\\\");
		final Matcher m = p.matcher(WORKSPACE_FOLDER_PATH);
		WORKSPACE_FOLDER_PATH_FORWARDSLASH = m.replaceAll("/");
		// The backup folder is a sibling of the workspace folder, not inside it, so backups sit
		// next to the workspace folder rather than under the data tree.
		File bakFile = new File(wsFile.getParentFile(), BACKUP_FOLDER_NAME);
		tmpPath = bakFile.getAbsolutePath();
		if(!tmpPath.endsWith(java.io.File.separator)) {
			tmpPath = tmpPath + java.io.File.separator;
		}
		BACKUP_FOLDER_PATH = tmpPath;
		// Derived paths depend on WORKSPACE_FOLDER_PATH already ending in a separator; this order
		// of assignment must be kept, since each path builds on the one before.
		DATA_FOLDER_PATH = WORKSPACE_FOLDER_PATH + DATA_FOLDER_NAME + java.io.File.separator;
		CONTENT_FOLDER_PATH = DATA_FOLDER_PATH + CONTENT_FOLDER_NAME + java.io.File.separator;
		STARTPAGE_TEMPLATE_FILEPATH = CONTENT_FOLDER_PATH + STARTPAGE_TEMPLATE_FILENAME;
		SEARCH_RESULTS_TEMPLATE_FILEPATH = CONTENT_FOLDER_PATH + SEARCH_RESULTS_TEMPLATE_FILENAME;
		// The File constants are built from the separator-terminated strings; File drops a
		// trailing separator, so these compare equal to the plain folder paths.
		WORKSPACE_FOLDER_FILE = new File(WORKSPACE_FOLDER_PATH);
		DATA_FOLDER_FILE = new File(DATA_FOLDER_PATH);
		CONTENT_FOLDER_FILE = new File(CONTENT_FOLDER_PATH);
		BACKUP_FOLDER_FILE = new File(BACKUP_FOLDER_PATH);
	}

}
