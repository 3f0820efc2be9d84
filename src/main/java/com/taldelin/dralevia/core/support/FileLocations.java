package com.taldelin.dralevia.core.support;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.ui.PlatformUI;

/**
 * The workspace, data, content and backup locations and the content URLs are those of
 * {@link com.taldelin.dralevia.ui.support.FileLocations}, inherited here; this class adds the
 * folders around the workspace (its parent, the installation, the update and temp folders), the
 * update site files and the remaining file names.
 */
public final class FileLocations extends com.taldelin.dralevia.ui.support.FileLocations {

	private FileLocations() {
		// exists only to defeat instantiation.
	}

	/** Absolute path of the folder holding the workspace folder, ending with a separator. */
	public static final String WORKSPACE_PARENT_FOLDER_PATH;

	/** Absolute path of the installation folder (the launcher's folder), ending with a separator. */
	public static final String INSTALLATION_FOLDER_PATH;

	/** Absolute path of the user's documents folder. */
	public static final String USER_DOCUMENTS_FOLDER_PATH =
			System.getProperty("user.home") + File.separator + "Documents";

	/** Folder beside the workspace into which downloaded .dvo/.zip/.sql/.thm files are dropped. */
	public static final String DOWNLOAD_FOLDER_PATH;

	/** Folder beside the workspace that keeps imported and unrecognised download files. */
	public static final String RECIPE_ARCHIVE_FOLDER_PATH;

	/** Folder for temporary files, removed at shutdown. */
	public static final String TEMP_FOLDER_PATH;

	/** Folder the plug-in updater downloads its files into. */
	public static final String UPDATE_FOLDER_PATH;

	/** URL of the update site. */
	public static final String UPDATE_SITE_URL = DRALEVIA_UPDATE_SITE_URL;

	/** URL of the zipped configuration (config.ini, bundles.info) of the newest release. */
	public static final String CONFIG_URL = UPDATE_SITE_URL + "config.zip";

	/** URL of the zipped features folder of the newest release. */
	public static final String FEATURES_URL = UPDATE_SITE_URL + "features.zip";

	/** URL of the folder holding the plug-in jars and zips of the newest release. */
	public static final String PLUGINS_URL = UPDATE_SITE_URL + "plugins/";

	/** URL of the full installation archive used by the complete ("nuclear") update. */
	public static final String UPDATE_ZIP_URL = UPDATE_SITE_URL + "update.zip";

	/** Local copy of {@link #CONFIG_URL}. */
	public static final String CONFIG_FILE_PATH;

	/** Local copy of {@link #FEATURES_URL}. */
	public static final String FEATURES_FILE_PATH;

	/** Local copy of {@link #UPDATE_ZIP_URL}. */
	public static final String UPDATE_ZIP_FILE_PATH;

	/** Name of the start page template used when pages open in the external browser. */
	public static final String STARTPAGE_EXTERNAL_TEMPLATE_FILENAME = "startpage-external-10.0.1.ftl";

	/** Workspace marker of the sampler edition; removed when the full edition is bought. */
	public static final String SAMPLER_FILENAME = "sampler";

	/** Log of the data upgrade, in the workspace folder. */
	public static final String UPGRADE_LOG_FILE = "upgrade.log";

	/** Error output of the data upgrade, in the workspace folder. */
	public static final String UPGRADE_ERR_LOG_FILE = "upgrade-err.log";

	/** Launcher script of the older (Luna based) installations, in the installation folder. */
	public static final String LUNA_SCRIPT_FILENAME = PlatformSupport.isWin() ? "luna.bat" : "luna.sh";

	/** Feature flag marking that the file associations were registered on this platform. */
	public static final String FILE_ASSOCIATION_FLAG_PLAT =
			"file_association_" + (PlatformSupport.isWin() ? "win" : "mac");

	static {
		// The absolute form gives a relative workspace path a parent. A workspace at the root has
		// none, and "" becomes File.separator through withSeparator.
		String parent = new File(WORKSPACE_FOLDER_PATH).getAbsoluteFile().getParent();
		WORKSPACE_PARENT_FOLDER_PATH = withSeparator(parent == null ? "" : parent);

		String install = "";
		final Location installLoc = Platform.getInstallLocation();
		final URL installUrl = installLoc == null ? null : installLoc.getURL();
		if (installUrl != null) {
			// URL.getPath does not decode, so the path is used as the URL spells it.
			install = installUrl.getPath();
		}
		// Without an install location, "" resolves to the current working directory.
		INSTALLATION_FOLDER_PATH = withSeparator(new File(install).getAbsolutePath());

		// Download and Recipe Archive sit beside the workspace. A workspace at /home/u/D/workspace
		// gives /home/u/D/Download/.
		DOWNLOAD_FOLDER_PATH = WORKSPACE_PARENT_FOLDER_PATH + "Download" + File.separator;
		RECIPE_ARCHIVE_FOLDER_PATH = WORKSPACE_PARENT_FOLDER_PATH + "Recipe Archive" + File.separator;
		// No separator is added here, so WORKSPACE_FOLDER_PATH must end with one. A workspace path
		// of /w/ gives /w/temp/.
		TEMP_FOLDER_PATH = WORKSPACE_FOLDER_PATH + "temp" + File.separator;
		UPDATE_FOLDER_PATH = WORKSPACE_FOLDER_PATH + "update" + File.separator;
		// UPDATE_FOLDER_PATH is assigned before the three files built on it. Each final field is
		// assigned exactly once in this block.
		CONFIG_FILE_PATH = UPDATE_FOLDER_PATH + "config.zip";
		FEATURES_FILE_PATH = UPDATE_FOLDER_PATH + "features.zip";
		UPDATE_ZIP_FILE_PATH = UPDATE_FOLDER_PATH + "update.zip";
	}

	/**
	 * Tells whether recipe pages open in the external browser: the "OpenFeedsExternal" setting is
	 * "true" (system browser) or "plugin" (system browser with the capture extension).
	 *
	 * @return true if pages open outside the program.
	 */
	public static boolean isExternal() {
		// The match is case-sensitive. Any other value, including an empty one, opens pages inside
		// the program.
		final String mode = PlatformUI.getPreferenceStore().getString("OpenFeedsExternal");
		return "true".equals(mode) || "plugin".equals(mode);
	}

	/**
	 * The path must not be null.
	 */
	private static String withSeparator(String path) {
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
