/*
 * Startup and maintenance helpers for the desktop application, gathered as static methods on one
 * final class. Most are one-time migrations guarded by FeatureUtil flags: they check a named flag,
 * rewrite launcher ini files, workspace property files, the feed cache or the "rss_feeds"
 * preference, and then create the flag so later starts skip the work. The feed migrations share
 * one stored format: newline-separated entries of five "->"-separated fields (username, board
 * name, board id, display name, display order), parsed into RssBoard objects and joined back in
 * that order. The rest are small UI and network helpers (link downloads, mailto handling, browser
 * launch, reachability and search-date checks) and the membership preferences built from the
 * active cloud account. The static searchTerms list is filled only by loadSearchTerms, so
 * getSearchTerms returns null until that has run.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.service.PreferencesService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SocialService;
import com.taldelin.dralevia.core.support.CookbookProductUuidSupport;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.PropertiesUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.pinterest.rss.PinterestRss;
import com.taldelin.dralevia.pinterest.rss.RssBoard;
import com.taldelin.dralevia.sync.client.AccountManagementResult;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.AppFileUtils;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.callbacks.NuclearUpdater;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.joda.time.DateTime;
import org.osgi.framework.Bundle;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Application maintenance tasks: launcher ini updates, feed preference
 * migrations, cache cleanup and membership preferences.
 */
public final class AppMaintenance {

	/**
	 * Path of the dock icon inside the installed app bundle's Contents/Resources folder, relative
	 * to the installation folder; addMacDockIconArg copies the bundled .icns here, and its
	 * "../Resources/DRALEVIA.icns" ini argument points at the same file.
	 */
	private static final String macIconFileName = new StringBuilder("Cook'n.app")
			.append(File.separator)
			.append("Contents")
			.append(File.separator)
			.append("Resources")
			.append(File.separator)
			.append("DRALEVIA.icns")
			.toString();

	/**
	 * Begins with the platform separator, so on non-Windows systems getOutLogPath returns it alone
	 * as "/out.log", while on Windows it is appended to ".metadata".
	 */
	private static final String outLogSuffix = File.separator
			+ "out.log";

	private static final String errLogSuffix = File.separator
			+ "err.log";

	/**
	 * Shared cache of search terms; null means loadSearchTerms has not run yet, and it guards
	 * itself on that null.
	 */
	static List<String> searchTerms;

	static {
		final String[] runtimeDlls = { "concrt140.dll", "mfc140.dll", "mfc140chs.dll", "mfc140cht.dll",
				"mfc140deu.dll", "mfc140enu.dll", "mfc140esn.dll", "mfc140fra.dll", "mfc140ita.dll",
				"mfc140jpn.dll", "mfc140kor.dll", "mfc140rus.dll", "mfc140u.dll", "mfcm140.dll", "mfcm140u.dll",
				"msvcp140.dll", "ucrtbase.dll", "vcamp140.dll", "vccorlib140.dll", "vcomp140.dll",
				"vcruntime140.dll" };
		searchTerms = null;
		// Starts a ThemeRefreshThread as soon as the class is first loaded, so touching any member
		// of this class also starts that thread.
		new ThemeRefreshThread().start();
	}

	/**
	 * Reports true only when a stream to the fixed vendor address could be opened. Any
	 * IOException, including a timeout or DNS failure, gives false after printing the stack trace.
	 * The call blocks the caller for as long as the connection attempt takes.
	 */
	public static boolean isInternetReachable() {
		boolean ok = false;
		URL url;
		try {
			url = new URL("http://www.recipe-vendor.example");
			url.openStream();
			ok = true;
		} catch (final MalformedURLException e) {
			ok = false;
			e.printStackTrace();
		} catch (final IOException e) {
			ok = false;
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * Returns the entries of the map ordered by the entry comparator.
	 *
	 * @param map
	 * @return
	 */
	private static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(
			Map<K, V> map) {

		// The entries are copied into a list because a map cannot be sorted in place. The
		// LinkedHashMap then keeps the order EntryValueComparator gives them, which a HashMap
		// would lose.
		final List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(
				map.entrySet());

		Collections.sort(list, new EntryValueComparator());

		final Map<K, V> result = new LinkedHashMap<K, V>();
		for (final Map.Entry<K, V> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}

		return result;
	}

	/**
	 * On Windows this gives ".metadata" plus separator plus "err.log", a relative path. Elsewhere
	 * it is just the suffix, for example "/err.log".
	 */
	public static String getErrLogPath() {

		if (PlatformSupport.isWin()) {
			return new StringBuilder(".metadata").append(errLogSuffix)
					.toString();
		}

		return errLogSuffix;
	}

	public static String getOutLogPath() {

		if (PlatformSupport.isWin()) {
			return new StringBuilder(".metadata").append(outLogSuffix)
					.toString();
		}

		return outLogSuffix;
	}

	/**
	 * Hand mailto: links in HTML files to the system.
	 *
	 * @param event
	 */
	public static void handleMailtoLink(LocationEvent event) {

		// The check is case-insensitive, so "MAILTO:" links are handled too. Any other location is
		// left for the browser to navigate as usual.
		if (!event.location.toLowerCase().startsWith("mailto:")) {
			return;
		}

		// Navigation is cancelled only when the system actually launched a mail handler. If
		// Program.launch returns false, the browser still tries to follow the link itself.
		if (Program.launch(event.location)) {
			event.doit = false;
		}
	}

	public static boolean isAbbreviatedUnitsEnabled() {

		// Reads the toggle state of the abbreviated-units menu command from the workbench command
		// service, so the result always matches the checked state of that menu item.
		final ICommandService commandService = PlatformUI
				.getWorkbench()
				.getService(ICommandService.class);

		final Command command = commandService.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
		final State command_state = command.getState("org.eclipse.ui.commands.toggleState");

		final Object value = command_state.getValue();
		// The state value is turned into a string and parsed, so only a value whose text is "true"
		// (ignoring case) counts as on; anything else, such as "yes", gives false.
		final String on_off = value.toString();

		boolean use_abbr = false;

		if (Boolean.valueOf(on_off)) {
			use_abbr = true;
		}

		return use_abbr;
	}

	/**
	 * "Save link as": asks for a target file (named after the last part of the url) and downloads
	 * the link into it. Nothing is saved when the dialog is cancelled; a failed download is
	 * printed.
	 *
	 * @param shell
	 * @param url
	 */
	public static void downloadLink(Shell shell, String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		final FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText("Enter name of file to save to...");
		dialog.setOverwrite(true);
		// The suggested file name is the last path segment with any query string removed:
		// "/files/a.pdf?x=1" becomes "/files/a.pdf", and then "a.pdf".
		String name = url;
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		dialog.setFileName(name.substring(name.lastIndexOf("/") + 1));

		final String selected = dialog.open();
		if (selected == null) {
			return;
		}
		try {
			// The wait cursor is reset in the finally block, so it is cleared even when the
			// download fails.
			shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
			// same timeouts as for recipe files
			final int timeout_ms = 1000000;
			// The same value is used for both the connect and the read timeout of commons-io;
			// 1000000 ms is 1000 seconds each.
			FileUtils.copyURLToFile(new URL(url), new File(selected), timeout_ms, timeout_ms);
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			shell.setCursor(null);
		}
	}

	/**
	 * Asks for a target file and downloads the .dvo file from the url into it.
	 *
	 * @param shell
	 * @param url
	 */
	public static void downloadDvoFile(Shell shell, String url) {

		final FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		final String[] filterNames = new String[] { "[*.dvo]" };

		final String[] filterExtensions = new String[] { "*.dvo" };

		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setText("Enter name of file to save to...");
		dialog.setOverwrite(true);

		// Only the part after the last "/" is proposed as the name. Unlike downloadLink, a query
		// string is not stripped here.
		final String incoming_file = url.substring(url.lastIndexOf("/") + 1);
		dialog.setFileName(incoming_file);

		final String selected = dialog.open();
		if (selected == null) {
			return;
		}

		// The target path is rebuilt from the dialog's filter path and file name rather than taken
		// from the returned selection, and ".dvo" is added when it is missing: "recipes" in folder
		// D becomes "D/recipes.dvo".
		final String file_name = dialog.getFileName();
		String fully_qualified_name = null;
		if (!file_name.toLowerCase().endsWith(".dvo")) {
			fully_qualified_name = new StringBuilder(String.valueOf(dialog.getFilterPath()))
					.append(File.separator)
					.append(file_name)
					.append(".dvo")
					.toString();

		} else {
			fully_qualified_name = new StringBuilder(String.valueOf(dialog.getFilterPath()))
					.append(File.separator)
					.append(file_name)
					.toString();
		}

		// Every ".dvo" in the full path is replaced, so the download first lands on a ".tmp"
		// sibling and is only renamed once it is complete.
		final String fully_qual_tmp = fully_qualified_name
				.replace(".dvo", ".tmp");

		try {
			shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));

			// We're reading urls with dvo files, set timeout to 1000 seconds
			final int timeout_ms = 1000000;

			final File fq_tmp_file = new File(fully_qual_tmp);
			FileUtils.copyURLToFile(new URL(url), fq_tmp_file, timeout_ms,
					timeout_ms);

			// Just a temp file, quick rename to the appropriate extension
			// of .dvo
			Files.move(fq_tmp_file.toPath(), new File(fully_qual_tmp.replace(".tmp", ".dvo")).toPath(),
					StandardCopyOption.REPLACE_EXISTING);

			// Unlike downloadLink, there is no finally block here: the cursor is reset separately
			// on success and in each catch, so any other exception type would leave the wait
			// cursor showing.
			shell.setCursor(null);
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			shell.setCursor(null);
		} catch (final IOException e) {
			e.printStackTrace();
			shell.setCursor(null);
		}
	}

	/**
	 * A titled recipe whose instructions start with "source:".
	 *
	 * @param r
	 */
	public static boolean isSourceRecipe(final Recipe r) {

		boolean is_source = false;
		// A recipe with a null or empty title is never a source recipe. The "source:" prefix test
		// on the instructions ignores case, so "Source: ..." matches.
		if (r.getTitle() != null && !r.getTitle().isEmpty()) {
			final String rinstr = r.getInstructions();
			if (rinstr != null
					&& rinstr.toLowerCase().startsWith("source:")) {
				is_source = true;
			}
		}

		return is_source;
	}

	/**
	 * Try to read the duration from the workspace branding.properties file,
	 * defaulting to 30.
	 *
	 * @return
	 */
	public static int getSplashDuration() {

		// 30 is used when the properties file has no "duration" key or its value is blank. A value
		// that is not an integer throws NumberFormatException out of this method.
		int duration = 30;

		final File props_file = FileSupport
				.getWorkspaceFile("branding.properties");
		final Properties props = FileSupport.readProperties(props_file);

		if (props.containsKey("duration")) {
			final String dur = props.getProperty("duration");
			if (dur != null && !dur.trim().isEmpty()) {
				duration = Integer.parseInt(dur);
			}
		}

		return duration;
	}

	/**
	 * Sorts the items between two headers.
	 *
	 * @param items
	 */
	public static void sortShoppingListByHeaders(final List<ShoppingListItem> items) {

		// Works in sections: items are collected into temp until a header or sub-header is met,
		// then temp is sorted with ShoppingItemNameComparator and emitted before that header. For
		// example [B, A, H1, D, C, H2] becomes [A, B, H1, C, D, H2]. Headers never move relative
		// to each other, and items before the first header form a section too.
		final List<ShoppingListItem> sorted = new ArrayList<>();
		List<ShoppingListItem> temp = new ArrayList<>();
		for (final ShoppingListItem item : items) {
			if (item.isHeader() || item.isSubHeader()) {
				if (temp != null && !temp.isEmpty()) {
					Collections.sort(temp, new ShoppingItemNameComparator());
					sorted.addAll(temp);
					sorted.add(item);
				} else {
					sorted.add(item);
				}
				// A fresh section begins after every header, so items are never sorted across
				// header boundaries.
				temp = new ArrayList<>();
			} else {
				if (temp != null) {
					temp.add(item);
				}
			}
		}

		// Items after the last header are still in temp when the loop ends and have to be flushed
		// here, otherwise they would be dropped.
		if (temp != null && !temp.isEmpty()) {
			Collections.sort(temp, new ShoppingItemNameComparator());
			sorted.addAll(temp);
		}

		// The caller's list is refilled in place, so anyone holding a reference to it sees the new
		// order.
		items.clear();
		items.addAll(sorted);
	}

	/**
	 *
	 * @param url
	 */
	public static void openInSystemBrowser(final String url) {

		// Windows uses SWT's Program.launch and Mac runs the "open" command. On any other platform
		// nothing happens, and an IOException from exec is ignored.
		final Runtime run = Runtime.getRuntime();
		try {

			if (PlatformSupport.isWin()) {
				Program.launch(url);

			} else if (PlatformSupport.isMac()) {
				run.exec(new String[] { "open", url });
			}
		} catch (final IOException e) {
			// ignore
		}
	}

	public static boolean isOcrEnabled() {

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		// getBoolean gives false when the "ocr.ws" key is not set and has no default.
		final boolean ocr = store.getBoolean("ocr.ws");
		return ocr;
	}

	/**
	 *
	 * @param message
	 */
	public static void showMessageOnUiThread(final String message) {
		// syncExec blocks the calling thread until FileOpenTask has run on the UI thread, so this
		// can be called from background threads; on the UI thread itself it runs the task
		// directly.
		final Display display = Display.getDefault();
		Runnable task = new FileOpenTask(message);
		display.syncExec(task);
	}

	/**
	 * Copies the settings of org.eclipse.ui.workbench.prefs into
	 * org.eclipse.ui.prefs where a key is not already present.
	 */
	public static void mergeWorkbenchPrefs() {

		// Both preference files live in the workspace under
		// .metadata/.plugins/org.eclipse.core.runtime/.settings.
		final String props_path = new StringBuilder(".metadata")
				.append(File.separator)
				.append(".plugins")
				.append(File.separator)
				.append("org.eclipse.core.runtime")
				.append(File.separator)
				.append(".settings")
				.append(File.separator)
				.toString();

		final String workbench_str = new StringBuilder(props_path)
				.append("org.eclipse.ui.workbench.prefs")
				.toString();
		final Properties workbench_props = AppFileUtils.loadProperties(FileSupport
				.getWorkspaceFile(workbench_str));

		final String workspace_str = new StringBuilder(props_path)
				.append("org.eclipse.ui.prefs")
				.toString();
		final File workspace_file = FileSupport.getWorkspaceFile(workspace_str);
		Properties workspace_props = AppFileUtils.loadProperties(workspace_file);

		// When the workbench prefs are missing or empty, nothing is written, so the target file is
		// not created or touched.
		if (workbench_props == null || workbench_props.isEmpty()) {
			return;
		}

		if (workspace_props == null) {
			workspace_props = new Properties();
		}

		// Only keys missing from org.eclipse.ui.prefs are copied, so a setting already in the
		// workspace file always wins over the workbench file.
		for (final Object key : workbench_props.keySet()) {
			final String key_str = (String) key;
			if (!workspace_props.containsKey(key_str)) {
				workspace_props.put(key_str, workbench_props.get(key_str));
			}
		}

		AppFileUtils.saveProperties(workspace_props, workspace_file);
	}

	/**
	 * Remove the legacy xsl directory, once.
	 */
	public static void deleteLegacyXsl() {

		// The "delete_xsl" flag makes this run once per installation. The flag is created even
		// when the folder did not exist or could not be fully deleted.
		if (FeatureUtil.flagExists("delete_xsl")) {
			return;
		}

		final File xsl = FileSupport.getInstallationFile("xsl");
		if (xsl.exists()) {
			AppFileUtils.deleteRecursively(xsl);
		}

		FeatureUtil.createFlag("delete_xsl");
	}

	/**
	 * Delete legacy launcher files from the installation path, once.
	 */
	public static void deleteLegacyLauncherFiles() {

		// The "oxygen_script" flag guards this, and it is created after the delete attempts
		// whether or not File.delete succeeded, so failed deletes are not retried.
		if (FeatureUtil.flagExists("oxygen_script")) {
			return;
		}

		/* Delete Luna script. */
		final File oxy = FileSupport.getInstallationFile(FileLocations.LUNA_SCRIPT_FILENAME);
		if (oxy.exists()) {
			oxy.delete();
		}

		// The two rename helper executables are only looked for on Windows.
		if (PlatformSupport.isWin()) {
			final File ru = FileSupport.getInstallationFile("RenameDraleviaUpdate.exe");
			if (ru.exists()) {
				ru.delete();
			}

			final File rc = FileSupport.getInstallationFile("RenameDralevia.exe");
			if (rc.exists()) {
				rc.delete();
			}
		}

		FeatureUtil.createFlag("oxygen_script");
	}

	public static void runAsyncMaintenance() {
		new WebSearchThread().start();
	}

	/**
	 * Fire and forget - post today's date to the search dates page.
	 */
	protected static void reportSearchDate() {

		// The date is sent as MM/dd/yyyy, the same pattern isSearchDateToday stores.
		final String today = new SimpleDateFormat("MM/dd/yyyy")
				.format(new Date());

		final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost("http://www.recipe-vendor.example/searchdates.php");
		httppost.addHeader("user-agent", PlatformSupport.userAgent());

		try {
			// Add our data to the request
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					1);
			final NameValuePair pair = new BasicNameValuePair("date", today);
			nameValuePairs.add(pair);
			// The date goes as a URL-encoded form field named "date" in the POST body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute and read the response
			final HttpResponse response = httpclient.execute(httppost);
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));
			// The response body is read to its end and discarded; consuming the entity is how this
			// client releases the connection, even though nothing is done with the text.
			while (reader.readLine() != null) {
				// drain
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether the stored search date is today; true when it cannot be read.
	 * Today's date is stored in any case.
	 *
	 * @return
	 */
	static boolean isSearchDateToday() {
		// Compares the stored "search_date" from backup.properties with today. It returns true
		// when the file cannot be read or the date cannot be parsed, and false when no date is
		// stored yet. Whatever the outcome, the finally block writes today's date, so a second
		// call on the same day returns true.
		boolean eq = false;
		final SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
		final Date today = new Date();
		final String todays_date = date_format.format(today);
		final File props = new File(
				FileSupport.getDataFileName("backup.properties"));

		try {
			final Object search_date = PropertiesUtil.getProperty(props,
					"search_date");
			if (search_date != null && !search_date.toString().isEmpty()) {
				final DateTime now = new DateTime(today);
				final Date prevDate = date_format.parse(search_date.toString());
				final DateTime past = new DateTime(prevDate);
				// Only the calendar dates are compared, via Joda LocalDate, so the time of day
				// does not matter; the stored string has no time part anyway.
				eq = now.toLocalDate().isEqual(past.toLocalDate());
			}
		} catch (final IOException e) {
			return true;
		} catch (final ParseException e) {
			return true;
		} finally {
			try {
				// This runs even after the early "return true" in the catch blocks; a failure to
				// write is ignored.
				PropertiesUtil.writeProperty(props, "search_date", todays_date,
						true);
			} catch (final IOException e) {
				// ignore
			}
		}

		return eq;
	}

	/**
	 * Set the heap arguments of the launcher ini files to 1024M, once.
	 */
	public static void raiseIniHeapLimits() {

		// The "mheap" flag is created only after both writes succeed, so an IOException leaves it
		// unset and the change is tried again on the next start.
		if (FeatureUtil.flagExists("mheap")) {
			return;
		}

		final File ini_path = FileSupport.getInstallationFile("Cook'n.ini");
		if (!ini_path.exists()) {
			return;
		}

		try {
			final List<String> lines = FileUtils.readLines(ini_path);
			final List<String> updated = new ArrayList<String>();

			for (final String line : lines) {
				// Any line that contains "-xms" or "-xmx", in any case, is replaced as a whole,
				// whatever value it had: "-Xmx256m" and "-Xmx2g" both become "-Xmx1024m".
				if (line.toLowerCase().contains("-xms")) {
					updated.add("-Xms1024m");
				} else if (line.toLowerCase().contains("-xmx")) {
					updated.add("-Xmx1024m");
				} else {
					updated.add(line);
				}
			}

			FileUtils.writeLines(ini_path, updated);

			final File backup_path = FileSupport.getInstallationFile("Cook'n_backup.ini");
			if (backup_path.exists()) {
				final List<String> backup_lines = FileUtils
						.readLines(backup_path);
				// The same list object is reused for the backup file, so it is cleared first to
				// drop the main file's lines.
				updated.clear();
				for (final String line : backup_lines) {
					if (line.toLowerCase().contains("-xms")) {
						updated.add("-Xms1024m");
					} else if (line.toLowerCase().contains("-xmx")) {
						updated.add("-Xmx1024m");
					} else {
						updated.add(line);
					}
				}
			}

			FileUtils.writeLines(backup_path, updated);
			FeatureUtil.createFlag("mheap");
		} catch (final IOException e) {
			// OK - ignore.
		}
	}

	/**
	 * Cap the memory allocation to nothing less than 512M.
	 */
	public static void capIniHeapLimits() {

		// Unlike raiseIniHeapLimits, this has no flag and runs every time it is called. It only
		// raises heap values under 512 MB and never lowers larger ones.
		final File ini_path = FileSupport.getInstallationFile("Cook'n.ini");
		if (!ini_path.exists()) {
			return;
		}

		try {
			final List<String> lines = FileUtils.readLines(ini_path);
			final List<String> updated = new ArrayList<String>();

			for (final String line : lines) {
				if (line.toLowerCase().contains("-xms")) {
					// parseMemoryValue gets the lowercased line, so "-Xms256M" is read as
					// "-xms256m" and gives 256, which is then raised to "-Xms512m".
					final int value = parseMemoryValue(line.toLowerCase(), "-xms");
					// A value that cannot be parsed (-1), such as "-Xmx2g", is kept as it is,
					// because only plain megabyte numbers can be compared with 512.
					if (value != -1 && value < 512) {
						updated.add("-Xms512m");
					} else {
						updated.add(line);
					}
				} else if (line.toLowerCase().contains("-xmx")) {
					final int value = parseMemoryValue(line.toLowerCase(), "-xmx");
					if (value != -1 && value < 512) {
						updated.add("-Xmx512m");
					} else {
						updated.add(line);
					}
				} else {
					updated.add(line);
				}
			}

			FileUtils.writeLines(ini_path, updated);

			final File backup_path = FileSupport.getInstallationFile("Cook'n_backup.ini");
			if (backup_path.exists()) {
				final List<String> backup_lines = FileUtils
						.readLines(backup_path);
				updated.clear();
				for (final String line : backup_lines) {
					if (line.toLowerCase().contains("-xms")) {
						final int value = parseMemoryValue(line.toLowerCase(), "-xms");
						if (value != -1 && value < 512) {
							updated.add("-Xms512m");
						} else {
							updated.add(line);
						}
					} else if (line.toLowerCase().contains("-xmx")) {
						final int value = parseMemoryValue(line.toLowerCase(), "-xmx");
						if (value != -1 && value < 512) {
							updated.add("-Xmx512m");
						} else {
							updated.add(line);
						}
					} else {
						updated.add(line);
					}
				}
			}

			FileUtils.writeLines(backup_path, updated);
		} catch (final IOException e) {
			// OK - ignore.
		}
	}

	/**
	 * Megabytes after the argument, or -1 if they cannot be parsed.
	 */
	private static int parseMemoryValue(final String line, final String arg) {
		// Takes whatever follows the first occurrence of arg and drops one trailing "m":
		// "-xmx384m" gives "384m", then "384", then 384. Units other than m, or extra text, make
		// parseInt fail, and the catch turns that into -1.
		String work = line;
		if (line.contains(arg)) {
			final int end_pos = line.indexOf(arg)
					+ arg.length();
			work = line.substring(end_pos);
		}

		if (work.endsWith("m")) {
			work = work.substring(0, work.length() - 1);
		}

		int value = -1;
		try {
			value = Integer.parseInt(work);
		} catch (final Exception e) {
			// ignore
		}

		return value;
	}

	/**
	 * Add -clean to the launcher ini files, unless the framework already runs
	 * with it.
	 */
	public static void addCleanLaunchArg() {

		// The framework arguments come from the EnvironmentInfo OSGi service, found through the
		// plugin's bundle context. The tracker is closed right after the lookup because only a
		// single read is needed.
		final ServiceTracker tracker = new ServiceTracker(PluginActivator.bundleContext,
				EnvironmentInfo.class.getName(), null);
		tracker.open();
		final EnvironmentInfo info = (EnvironmentInfo) tracker.getService();
		tracker.close();

		if (info != null) {
			final String[] args = info.getFrameworkArgs();
			for (final String arg : args) {
				System.out.println(arg);
				// If the current run was already started with -clean, the ini files are left
				// alone.
				if (arg.toLowerCase().equals("-clean")) {
					return;
				}
			}
		}

		final File ini_path = FileSupport.getInstallationFile("Cook'n.ini");
		if (!ini_path.exists()) {
			return;
		}

		try {
			final List<String> lines = FileUtils.readLines(ini_path);

			boolean already_present = false;

			for (final String line : lines) {
				if (line.toLowerCase().contains("-clean")) {
					already_present = true;
				}
			}

			/* Add as first argument. */
			if (!already_present) {
				// "-clean" is inserted as the very first line, ahead of all other launcher
				// options.
				lines.add(0, "-clean");
				FileUtils.writeLines(ini_path, lines);
			}

			boolean in_backup = false;

			final File backup_path = FileSupport.getInstallationFile("Cook'n_backup.ini");
			// The backup ini is optional; without it the method ends after the main file.
			if (!backup_path.exists()) {
				return;
			}

			final List<String> back_lines = FileUtils.readLines(backup_path);
			for (final String line : back_lines) {
				if (line.toLowerCase().contains("-clean")) {
					in_backup = true;
				}
			}

			/* We need to add a directive here. */
			if (!in_backup) {
				back_lines.add(0, "-clean");
				FileUtils.writeLines(backup_path, back_lines);
			}

		} catch (final IOException e) {
			// OK - ignore.
		}
	}

	/**
	 * Update launcher arguments.
	 */
	public static void addLauncherArguments() {

		// Makes sure both ini files contain "--launcher.defaultAction" and "openFile" before
		// "-vmargs". Both inserts use the same index, so the second lands in front of the first:
		// [-startup, x, -vmargs, -Xmx] becomes [-startup, x, --launcher.defaultAction, openFile,
		// -vmargs, -Xmx].
		final File ini_path = FileSupport.getInstallationFile("Cook'n.ini");
		if (!ini_path.exists()) {
			return;
		}

		try {
			final List<String> lines = FileUtils.readLines(ini_path);

			boolean higher_priority = false;
			boolean open_file = false;
			int index = 0;
			int vmargs_index = 0;
			for (final String line : lines) {
				if (line.contains("--launcher.defaultAction")) {
					higher_priority = true;
				}
				if (line.contains("openFile")) {
					open_file = true;
				}
				// The index of the last line containing "-vmargs" wins. With no such line it stays
				// 0 and both arguments go to the top of the file.
				if (line.toLowerCase().contains("-vmargs")) {
					vmargs_index = index;
				}
				index++;
			}

			if (!open_file) {
				lines.add(vmargs_index, "openFile");
			}

			if (!higher_priority) {
				lines.add(vmargs_index, "--launcher.defaultAction");
			}

			// The main file is only rewritten when at least one of the two arguments was missing.
			if (!higher_priority || !open_file) {
				FileUtils.writeLines(ini_path, lines);
			}

			// The scan state is reset so the backup file is judged on its own content, not the
			// main file's.
			higher_priority = false;
			open_file = false;
			index = 0;
			vmargs_index = 0;

			final File backup_path = FileSupport.getInstallationFile("Cook'n_backup.ini");
			if (!backup_path.exists()) {
				return;
			}

			final List<String> back_lines = FileUtils.readLines(backup_path);
			for (final String line : back_lines) {
				if (line.contains("--launcher.defaultAction")) {
					higher_priority = true;
				}
				if (line.contains("openFile")) {
					open_file = true;
				}
				if (line.toLowerCase().contains("-vmargs")) {
					vmargs_index = index;
				}
				index++;
			}

			if (!open_file) {
				back_lines.add(vmargs_index, "openFile");
			}

			if (!higher_priority) {
				back_lines.add(vmargs_index, "--launcher.defaultAction");
			}

			if (higher_priority && open_file) {
				return;
			}

			FileUtils.writeLines(backup_path, back_lines);

		} catch (final IOException e) {
			// OK - ignore.
		}
	}

	/**
	 * Copy the bundled dictionary to the data folder. Only do this if it
	 * doesn't already exist.
	 */
	public static void copyDefaultDictionary() {

		// An existing dictionary in the data folder is never overwritten, so user changes to it
		// are kept.
		final File dict_file = FileSupport.getDataFile("DVODict.txt");
		if (dict_file.exists()) {
			return;
		}

		final Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
		final URL fileUrl = bundle.getEntry("resources/files/DVODict.txt");
		if (fileUrl == null) {
			return;
		}

		try {
			// FileLocator.toFileURL gives a plain file path for the bundle entry, extracting it to
			// a cache if the bundle is packed, so it can be copied with FileUtils.
			final File f = new File(FileLocator.toFileURL(fileUrl).getPath());
			if (!f.exists()) {
				return;
			}

			FileUtils.copyFile(f, dict_file);
		} catch (final IOException e) {
			// ignore
		}
	}

	/**
	 * On Mac, make the bundled jspawnhelper executable. If it still is not
	 * executable, feeds are no longer opened externally.
	 */
	public static void fixJspawnhelperPermissions() {

		if (!PlatformSupport.isMac()) {
			return;
		}

		// Four places are tried in order: two inside the installation folder, then the same two
		// layouts in the folder next to it. The first one that exists is used.
		File jspawn = FileSupport.getInstallationFile("jre/Contents/Home/jre/lib/jspawnhelper");
		if (!jspawn.exists()) {

			jspawn = FileSupport.getInstallationFile("jre/lib/jspawnhelper");
			if (!jspawn.exists()) {

				// Look next to the installation folder.
				jspawn = new File(new StringBuilder(String.valueOf(FileSupport.getInstallationFile()
						.getParent()))
						.append("/jre/lib/jspawnhelper")
						.toString());

				if (!jspawn.exists()) {

					// Last ditch effort - check next to it again.
					jspawn = new File(new StringBuilder(String.valueOf(FileSupport.getInstallationFile()
							.getParent()))
							.append("/jre/Contents/Home/jre/lib/jspawnhelper")
							.toString());

					if (!jspawn.exists()) {
						return;
					}
				}
			}
		}

		if (!jspawn.exists()) {
			return;
		}

		final Path path = java.nio.file.Paths.get(jspawn.getAbsolutePath());
		if (!Files.isExecutable(path)) {
			// The permissions amount to rwxr-xr-x, that is 755: owner read, write and execute;
			// group and others read and execute.
			final Set<PosixFilePermission> perms = new HashSet<>();
			perms.add(PosixFilePermission.OWNER_READ);
			perms.add(PosixFilePermission.OWNER_WRITE);
			perms.add(PosixFilePermission.OWNER_EXECUTE);
			perms.add(PosixFilePermission.GROUP_READ);
			perms.add(PosixFilePermission.GROUP_EXECUTE);
			perms.add(PosixFilePermission.OTHERS_READ);
			perms.add(PosixFilePermission.OTHERS_EXECUTE);

			try {
				Files.setPosixFilePermissions(path, perms);
				jspawn.setExecutable(true);
			} catch (final IOException e) {
				e.printStackTrace();
			}

			// When the helper is still not executable after the change, opening feeds externally
			// is switched off, both as the default and as the current value.
			if (!Files.isExecutable(path)) {
				final IPreferenceStore prefs = PlatformUI.getPreferenceStore();
				prefs.setDefault("OpenFeedsExternal", false);
				prefs.setValue("OpenFeedsExternal", false);
			}
		}
	}

	/**
	 * Delete the leftover update files without asking.
	 */
	public static void deleteLogs() {
		// Both files come from NuclearUpdater and are removed only if they exist; the result of
		// delete is not checked.
		final File update_info = NuclearUpdater.getUpdateInfoFile();
		if (update_info.exists()) {
			update_info.delete();
		}

		final File update_cmd = NuclearUpdater.getNuclearFile();
		if (update_cmd.exists()) {
			update_cmd.delete();
		}
	}

	/**
	 * Values starting with http or www are returned as they are; otherwise the
	 * words around the first dot are returned, or null if there are none.
	 *
	 * @param domain
	 * @return
	 */
	public static String normalizeDomain(final String domain) {

		if (domain == null || domain.isEmpty()) {
			return null;
		}

		final String down = domain.toLowerCase();
		// The prefix test ignores case, but the original spelling is returned, not the lowercased
		// one.
		if (down.startsWith("http") || down.startsWith("www")) {
			return domain;
		}

		if (!domain.contains(".")) {
			return null;
		}

		// Only the first dot splits: "a.b.c" gives site "a" and end "b.c", so the result is
		// "a.b.c".
		String site = StringUtils.substringBefore(domain, ".");
		final String end = StringUtils.substringAfter(domain, ".");
		if (site == null || site.isEmpty()) {
			return null;
		}

		if (end == null || end.isEmpty()) {
			return null;
		}

		if (site.contains(" ")) {
			final String[] spaced = site.split("[ ]");
			if (spaced != null && spaced.length > 0) {
				site = spaced[spaced.length - 1];
			}
		}

		String the_end = end;
		if (the_end.contains(" ")) {
			final String[] spaced = the_end.split("[ ]");
			if (spaced != null && spaced.length > 0) {
				the_end = spaced[0];
			}
		}

		return new StringBuilder(site)
				.append(".")
				.append(the_end)
				.toString();
	}

	/**
	 * Remove the Chow feeds, once.
	 */
	public static void removeChowFeeds() {

		// Keeps each well-formed five-field entry whose username field is not "chow_" (ignoring
		// case) and joins them back with newlines. Entries without exactly five fields are dropped
		// from the rewritten value. The flag is created even when no feeds were stored.
		if (FeatureUtil.flagExists("rchow_")) {
			return;
		}

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final String sbrds = store.getString("rss_feeds");
		if (sbrds != null && !sbrds.isEmpty()) {
			String boards = "";

			// "[\n]" splits on newlines only, so entries saved with Windows line endings keep a
			// trailing "\r" in their last field.
			for (final String brd : sbrds.split("[\n]")) {
				final String[] parts = brd.split("->");
				if (parts.length == 5) {
					if (!parts[0].equalsIgnoreCase("chow_")) {
						if (!boards.isEmpty()) {
							boards = new StringBuilder(boards).append("\n")
									.toString();
						}
						boards = new StringBuilder(boards).append(brd).toString();
					}
				}
			}

			store.setValue("rss_feeds", boards);
		}

		FeatureUtil.createFlag("rchow_");
	}

	/**
	 * Remove the Epicurious feeds, once.
	 */
	public static void removeEpicuriousFeeds() {

		// Same filter as removeChowFeeds, with the username "epicurious" and its own flag.
		if (FeatureUtil.flagExists("repicurious_")) {
			return;
		}

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final String sbrds = store.getString("rss_feeds");
		if (sbrds != null && !sbrds.isEmpty()) {
			String boards = "";

			for (final String brd : sbrds.split("[\n]")) {
				final String[] parts = brd.split("->");
				if (parts.length == 5) {
					if (!parts[0].equalsIgnoreCase("epicurious")) {
						if (!boards.isEmpty()) {
							boards = new StringBuilder(boards).append("\n")
									.toString();
						}
						boards = new StringBuilder(boards).append(brd).toString();
					}
				}
			}

			store.setValue("rss_feeds", boards);
		}

		FeatureUtil.createFlag("repicurious_");
	}

	/**
	 * Remove the Gourmet Live feeds, once.
	 */
	public static void removeGourmetFeeds() {

		// Same filter as removeChowFeeds, with the username "gourmetlive" and its own flag.
		if (FeatureUtil.flagExists("rgourmet_")) {
			return;
		}

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final String sbrds = store.getString("rss_feeds");
		if (sbrds != null && !sbrds.isEmpty()) {
			String boards = "";

			for (final String brd : sbrds.split("[\n]")) {
				final String[] parts = brd.split("->");
				if (parts.length == 5) {
					if (!parts[0].equalsIgnoreCase("gourmetlive")) {
						if (!boards.isEmpty()) {
							boards = new StringBuilder(boards).append("\n")
									.toString();
						}
						boards = new StringBuilder(boards).append(brd).toString();
					}
				}
			}

			store.setValue("rss_feeds", boards);
		}

		FeatureUtil.createFlag("rgourmet_");
	}

	/**
	 * Replace pillsburyideas with pillsbury in the stored feeds, once.
	 */
	public static void fixPillsburyFeedUrl() {

		if (FeatureUtil.flagExists("epillsbury_")) {
			return;
		}

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final String sbrds = store.getString("rss_feeds");

		// A plain text replace over the whole stored value, so the old name is changed in every
		// field and entry where it occurs, not only in usernames.
		if (sbrds != null && !sbrds.isEmpty() && sbrds.contains("pillsburyideas")) {
			store.setValue("rss_feeds",
					sbrds.replace("pillsburyideas", "pillsbury"));
		}

		FeatureUtil.createFlag("epillsbury_");
	}

	/**
	 * Add the dock icon argument, and the icon, out in Resources.
	 */
	public static void addMacDockIconArg() {

		if (!PlatformSupport.isMac()) {
			return;
		}

		final File ini_path = FileSupport.getInstallationFile("Cook'n.ini");
		if (!ini_path.exists()) {
			return;
		}

		try {

			final List<String> lines = FileUtils.readLines(ini_path);
			boolean already_present = false;

			for (final String line : lines) {
				// The match is exact and case-sensitive, so a dock argument with another path or
				// spelling is not seen as present.
				if (line.contains("-Xdock:icon=../Resources/DRALEVIA.icns")) {
					already_present = true;
				}
			}

			if (!already_present) {
				final Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
				final URL fileUrl = bundle.getEntry("resources/images/icons/DRALEVIA.icns");

				System.out.println("DOCK URL: " + fileUrl);
				if (fileUrl == null) {
					return;
				}

				// The bundled icon is resolved to a file path and copied into the app bundle's
				// Resources folder before the argument is added, so the ini never points at an
				// icon that does not exist.
				final String path = FileLocator.toFileURL(fileUrl).getPath();

				FileUtils.copyFile(new File(path),
						FileSupport.getInstallationFile(macIconFileName));

				// The dock argument is appended at the end of the file, after -vmargs, as a JVM
				// option.
				lines.add("-Xdock:icon=../Resources/DRALEVIA.icns");
				FileUtils.writeLines(ini_path, lines);
			}

			boolean in_backup = false;

			final File backup_path = FileSupport.getInstallationFile("Cook'n_backup.ini");
			if (!backup_path.exists()) {
				return;
			}

			final List<String> back_lines = FileUtils.readLines(backup_path);
			for (final String line : back_lines) {
				if (line.contains("-Xdock:icon=../Resources/DRALEVIA.icns")) {
					in_backup = true;
				}
			}

			if (!in_backup) {
				back_lines.add("-Xdock:icon=../Resources/DRALEVIA.icns");
				FileUtils.writeLines(backup_path, back_lines);
			}

		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the product uuid on all cookbooks. The result is stored, and once
	 * it is true this does nothing.
	 */
	public static void updateCookbookProductUuids(boolean alreadySetup) {

		// The stored "cookbook.product.uuid.state" preference is the only guard: once it holds
		// true this returns at once. A false result is stored too, so the update runs again on the
		// next call.
		final PreferencesService prefsService = ServiceFactory.getInstance().getPreferencesService();
		boolean prefsValue = prefsService.getBoolean("cookbook.product.uuid.state", Boolean.FALSE);
		if (prefsValue) {
			return;
		}

		boolean success = false;

		try {
			success = CookbookProductUuidSupport.updateAllCookbooksProductUuid(new NullProgressMonitor());
			// If updateAllCookbooksProductUuid throws, nothing is stored and the preference keeps
			// its old value, so the next start tries again.
			prefsService.setValue("cookbook.product.uuid.state", success);
			prefsService.storePreferences();
		} catch (Exception e) {
			// -- we'll check next time the app is loaded.
		}
	}

	/**
	 * Warn when the Mac OS version is older than 10.6.8.
	 */
	public static void warnOldMacOs() {

		if (!PlatformSupport.isMac()) {
			return;
		}

		// Compared with the Version class: any host version that sorts below 10.6.8, such as 10.5,
		// shows a warning dialog; equal or newer versions show nothing.
		final Version hostMacOSVersion = new Version(PlatformSupport.OS_VERSION);
		final Version minimalMacOSVersion = new Version("10.6.8");
		final int comp = hostMacOSVersion.compareTo(minimalMacOSVersion);
		if (comp < 0) {
			// Dialogs.prepare is called before the message box is shown; the order is kept as the
			// code has it.
			Dialogs.prepare();
			Dialogs.showMessageBox(AppMessages.getMessage("mac.os.version.old.title"),
					AppMessages.getMessage("mac.os.version.old.msg", PlatformSupport.OS_VERSION), SWT.ICON_WARNING);
		}
	}

	/**
	 * Replace the stored video boards with the current ones, spread over the
	 * feed list, once.
	 */
	public static void updateVideoFeeds() {

		if (FeatureUtil.flagExists("videoFeed")) {
			return;
		}

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		// Entries are parsed into RssBoard objects; Integer.valueOf on the fifth field throws
		// NumberFormatException if an order is not a number.
		final String sbrds = store.getString("rss_feeds");
		final List<RssBoard> notOnPinterest = new ArrayList<>();
		for (final String brd : sbrds.split("[\n]")) {
			final String[] parts = brd.split("->");
			if (parts.length == 5) {
				final RssBoard rssBoard = new RssBoard(parts[0], parts[1], parts[2], parts[3], Integer.valueOf(parts[4]));
				notOnPinterest.add(rssBoard);
			}
		}

		/* Eliminate the ones that are no longer on Pinterest. */
		boolean delDralevia = false;
		boolean delTipHero = false;
		boolean delTasty = false;
		boolean delDelish = false;
		// Notes which of the four old video board ids are present in the stored list.
		for (final RssBoard board : notOnPinterest) {
			if (board.getBoardId().equals("dralevia-recipe-videos")) {
				delDralevia = true;
			} else if (board.getBoardId().equals("tiphero-videos")) {
				delTipHero = true;
			} else if (board.getBoardId().equals("tasty")) {
				delTasty = true;
			} else if (board.getBoardId().equals("delish-videos")) {
				delDelish = true;
			}
		}

		// When all four ids are found, only the "videoFeed" flag is set and the stored list is
		// left as it is.
		if (delDralevia && delTipHero && delTasty && delDelish) {
			FeatureUtil.createFlag("videoFeed");
			return;
		}

		// Collects the list positions of boards with any of the four ids; indexOf gives the
		// position of the first equal element in the list.
		List<Integer> delete = new ArrayList<>();
		for (final RssBoard board : notOnPinterest) {
			if (board.getBoardId().equals("dralevia-recipe-videos")
					|| board.getBoardId().equals("tiphero-videos")
					|| board.getBoardId().equals("tasty")
					|| board.getBoardId().equals("delish-videos")) {
				delete.add(notOnPinterest.indexOf(board));
			}
		}

		// Remove by index, last first, so earlier indexes stay valid.
		for (int idx = delete.size() - 1; idx >= 0; idx--) {
			notOnPinterest.remove(delete.get(idx).intValue());
		}

		final List<RssBoard> videos = PinterestRss.getInstance().getVideoBoards();
		// New video boards are spread through the list at positions 6, 9, 12 and so on, and
		// appended once a position is past the end. With 10 boards and 3 videos: insert at 6 (size
		// 11), at 9 (size 12), then 12 is past the last index 11, so the third is appended.
		int displayOrder = 6;
		for (final RssBoard pin : videos) {
			if (displayOrder <= notOnPinterest.size() - 1) {
				notOnPinterest.add(displayOrder, pin);
			} else {
				notOnPinterest.add(pin);
			}
			displayOrder = displayOrder + 3;
		}

		// Display orders are renumbered 0, 1, 2, ... in list order, so the stored order always
		// matches the position after the inserts and removals.
		int displayOrderYea = 0;
		for (final RssBoard board : notOnPinterest) {
			if (board.getDisplayOrder() != displayOrderYea) {
				board.setDisplayOrder(displayOrderYea);
			}
			displayOrderYea++;
		}

		// Written back in the five-field "->" format, one board per line with no trailing newline,
		// the same way saveRssBoards does it.
		String boards = "";
		for (final RssBoard brd : notOnPinterest) {
			if (!boards.isEmpty()) {
				boards = new StringBuilder(boards).append("\n").toString();
			}
			final StringBuilder buffer = new StringBuilder(String.valueOf(brd.getUsername()));
			buffer.append("->");
			buffer.append(brd.getBoardname());
			buffer.append("->");
			buffer.append(brd.getBoardId());
			buffer.append("->");
			buffer.append(brd.getDisplayname());
			buffer.append("->");
			buffer.append(brd.getDisplayOrder());
			boards = new StringBuilder(boards).append(buffer.toString()).toString();
		}

		store.setValue("rss_feeds", boards);
		FeatureUtil.createFlag("videoFeed");
	}

	/**
	 * Remove the Taste of Home entry from the feed cache.
	 */
	public static void removeTohCacheEntry() {

		// The key is removed from the feed cache properties and the file is written back. The
		// "toh_ico" flag is created but not checked here, so each call repeats the removal.
		final File cache_file = FileSupport.getFeedFile("cache.properties");
		final Properties props = FileSupport.readProperties(cache_file);
		if (props.containsKey("www.tasteofhome.com")) {
			props.remove("www.tasteofhome.com");
		}

		FileSupport.writeProperties(props, cache_file);
		FeatureUtil.createFlag("toh_ico");
	}

	/**
	 * Remove the first three given domains from the feed cache, once.
	 */
	public static void clearCacheEntries(final String[] domains) {

		// Only domains[0] to domains[2] are used: the array must have at least three entries, and
		// any further ones are ignored. The flag makes this run a single time.
		if (FeatureUtil.flagExists("clear_ico_cache")) {
			return;
		}

		final File cache_file = FileSupport.getFeedFile("cache.properties");
		final Properties props = FileSupport.readProperties(cache_file);
		for (int i = 0; i < 3; i++) {
			final String domain = domains[i];
			if (props.containsKey(domain)) {
				props.remove(domain);
			}
		}

		FileSupport.writeProperties(props, cache_file);
		FeatureUtil.createFlag("clear_ico_cache");
	}

	/**
	 * Delete everything in the feeds folder except the feeds catalog and the
	 * cache properties, once.
	 */
	public static void clearFeedCache() {

		if (FeatureUtil.flagExists("clf")) {
			return;
		}

		final File dralevia_feeds = FileSupport.getFeedFile(null);
		if (dralevia_feeds.exists()) {
			// Only direct children are visited. File.delete on a folder that is not empty returns
			// false and leaves it in place, so such folders stay.
			for (final File file : dralevia_feeds.listFiles()) {
				if (file.getName().equals("feeds.json")) {
					continue;
				}

				if (file.getName().equals("cache.properties")) {
					continue;
				}

				file.delete();
			}
		}

		FeatureUtil.createFlag("clf");
	}

	/**
	 * Delete the folders in the sync folder; its files are deleted on exit.
	 */
	public static void cleanSyncFolder() {

		// Sub-folders are deleted right away and recursively, while plain files are only marked
		// with deleteOnExit and disappear when the JVM exits.
		final File dralevia_sync = FileSupport.getSyncFile();
		if (!dralevia_sync.exists()) {
			return;
		}

		for (final File file : dralevia_sync.listFiles()) {

			if (file.isDirectory()) {
				AppFileUtils.deleteRecursively(file);
			} else {
				file.deleteOnExit();
			}
		}
	}

	/**
	 * Turn the "Tasty Recipe Videos" board into the BuzzFeed videos board, once.
	 */
	public static void renameTastyBoard() {

		if (FeatureUtil.flagExists("bzz")) {
			return;
		}

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final String sbrds = store.getString("rss_feeds");

		final List<RssBoard> boards = new ArrayList<>();
		for (final String brd : sbrds.split("[\n]")) {
			final String[] parts = brd.split("->");
			if (parts.length == 5) {
				final RssBoard rssBoard = new RssBoard(parts[0], parts[1], parts[2], parts[3], Integer.valueOf(parts[4]));
				boards.add(rssBoard);
			}
		}

		boolean update = false;
		for (final RssBoard board : boards) {
			// Only the first board with the exact board name "Tasty Recipe Videos" is rewritten,
			// to username "buzzfeedvideo", an empty board name, id "tasty" and a new display name;
			// its display order is kept.
			if (board.getBoardname().equals("Tasty Recipe Videos")) {
				board.setUsername("buzzfeedvideo");
				board.setBoardname("");
				board.setBoardId("tasty");
				board.setDisplayname("BuzzFeed Videos");
				update = true;
				break;
			}
		}

		// The feeds preference is rewritten only when a board was changed, but the flag is set
		// either way, so this check runs once.
		if (update) {
			String brds = "";
			for (final RssBoard board : boards) {
				if (!brds.isEmpty()) {
					brds = new StringBuilder(brds).append("\n").toString();
				}
				final StringBuilder buffer = new StringBuilder(String.valueOf(board.getUsername()));
				buffer.append("->");
				buffer.append(board.getBoardname());
				buffer.append("->");
				buffer.append(board.getBoardId());
				buffer.append("->");
				buffer.append(board.getDisplayname());
				buffer.append("->");
				buffer.append(board.getDisplayOrder());
				brds = new StringBuilder(brds).append(buffer.toString()).toString();
			}

			store.setValue("rss_feeds", brds);
		}

		FeatureUtil.createFlag("bzz");
	}

	public static void setOpenFeedsExternalDefault() {
		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		// Only the default is set, so a value the user has already stored keeps taking precedence.
		store.setDefault("OpenFeedsExternal", true);
	}

	/**
	 * Delete the paths listed in the lock file three folders above the
	 * installation, then the lock file itself.
	 */
	public static void deleteStaleLockFolders() {
		// The lock file is looked for three levels above the installation folder. The null checks
		// on the parents avoid a NullPointerException when the installation sits too close to the
		// file system root.
		System.out.println("INstallation Path: " + FileSupport.getInstallationFile().getAbsolutePath());
		if (FileSupport.getInstallationFile().getParentFile().getParentFile() != null &&
				FileSupport.getInstallationFile().getParentFile().getParentFile().getParentFile() != null) {
			final File lock_store = new File(FileSupport.getInstallationFile().getParentFile().getParentFile().getParentFile()
					+ File.separator + "lock");
			if (!lock_store.exists()) {
				return;
			}

			try {
				// Each line of the lock file is taken as a path: folders are deleted recursively,
				// files with delete. The lock file itself is removed only if every line was
				// processed without an IOException.
				for (String path : FileUtils.readLines(lock_store)) {
					final File lock = new File(path);
					if (lock.exists()) {
						if (lock.isDirectory()) {
							FileUtils.deleteDirectory(lock);
						} else {
							lock.delete();
						}
					}
				}

				lock_store.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On Windows, add 'browser.xul.error_pages.enabled' to the Mozilla prefs,
	 * once.
	 */
	public static void ensureXulErrorPagesPref() {
		if (!PlatformSupport.isWin()) {
			return;
		}

		// The "xul_pref" flag is created once the pref is already in the file or has been
		// appended. An IOException returns before the flag, so it is tried again next time.
		if (FeatureUtil.flagExists("xul_pref")) {
			return;
		}

		final String home_dir = System.getProperty("user.home");
		if (home_dir == null || home_dir.isEmpty()) {
			return;
		}

		final File userHome = new File(home_dir);
		if (!userHome.exists()) {
			return;
		}

		// The prefs.js file is looked up under the user's AppData\Roaming folder; if it does not
		// exist nothing is written and no flag is set.
		final File prefsFile = new File(home_dir + File.separator + "AppData" + File.separator + "Roaming" + File.separator + "Mozilla" +
				File.separator + "eclipse" + File.separator + "prefs.js");
		if (!prefsFile.exists()) {
			return;
		}

		try {
			final String prefsContent = FileUtils.readFileToString(prefsFile);
			if (prefsContent.contains("user_pref(\"browser.xul.error_pages.enabled\", true);")) {
				FeatureUtil.createFlag("xul_pref");
				return;
			}
			// The pref line is appended (the last argument, true, means append), so the existing
			// prefs are kept.
			FileUtils.writeStringToFile(prefsFile, "user_pref(\"browser.xul.error_pages.enabled\", true);", true);
		} catch (IOException ex) {
			// -- Unexpected, but might be wise to log this occurrence.
			return;
		}

		FeatureUtil.createFlag("xul_pref");
	}

	/**
	 * On Windows, delete the Mozilla profile folder when the clear_cache flag
	 * is set.
	 */
	public static void clearMozillaCache() {
		if (!PlatformSupport.isWin()) {
			return;
		}

		// Works the other way round from the other flags: it runs only while "clear_cache" exists,
		// and the flag is deleted only after the folder was removed, so a failed delete is
		// retried.
		if (!FeatureUtil.flagExists("clear_cache")) {
			return;
		}

		final String home_dir = System.getProperty("user.home");
		if (home_dir == null || home_dir.isEmpty()) {
			return;
		}

		final File userHome = new File(home_dir);
		if (!userHome.exists()) {
			return;
		}

		final File mozillaCache = new File(home_dir + File.separator + "AppData" + File.separator + "Roaming" + File.separator + "Mozilla" +
				File.separator + "eclipse");
		if (!mozillaCache.exists()) {
			return;
		}

		try {
			FileUtils.deleteDirectory(mozillaCache);
		} catch (IOException ex) {
			// -- Unexpected, but might be wise to log this occurrence.
			return;
		}

		// Only delete the flag if we were able to remove the directory.
		FeatureUtil.deleteFlag("clear_cache");
	}

	public static List<String> getSearchTerms() {
		// Returns the shared list as it is, without a copy, and gives null until loadSearchTerms
		// has run.
		return searchTerms;
	}

	/**
	 * Add the premium feed for premium members, remove it otherwise.
	 */
	public static void updatePremiumFeedEntry() {

		// Members with premium get the board added if none of the stored text contains "Cook'n
		// Premium"; everyone else has it removed by removePremiumFeedEntry.
		if (CaptureLimits.isPremiumMember()) {
			final IPreferenceStore store = PlatformUI.getPreferenceStore();
			final String sbrds = store.getString("rss_feeds");
			if (!sbrds.contains("Cook'n Premium")) {
				final List<RssBoard> boards = new ArrayList<>();
				int displayOrder = 0;
				for (final String brd : sbrds.split("[\n]")) {
					final String[] parts = brd.split("->");
					if (parts.length == 5) {
						// The premium board goes in just before the third well-formed board, and
						// every board after it moves down by one: A, B, C becomes A0, B1, premium
						// 2, C3. With fewer than three well-formed boards it is never added, and
						// the stored orders are replaced by new ones starting at 0.
						if (displayOrder == 2) {
							boards.add(new RssBoard("premiumfeedowner", "Cook'n Premium", "dralevia-premium", "", displayOrder));
							displayOrder = displayOrder + 1;
						}

						boards.add(new RssBoard(parts[0], parts[1], parts[2], parts[3], displayOrder));
						displayOrder = displayOrder + 1;
					}
				}

				saveRssBoards(store, boards);
			}
		} else {
			removePremiumFeedEntry();
		}
	}

	private static void removePremiumFeedEntry() {
		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final String sbrds = store.getString("rss_feeds");
		if (!sbrds.contains("Cook'n Premium")) {
			return;
		}

		final List<RssBoard> boards = new ArrayList<>();
		int displayOrder = 0;
		for (final String brd : sbrds.split("[\n]")) {
			final String[] parts = brd.split("->");
			if (parts.length == 5) {
				// Boards are filtered by the exact board name field, and the remaining ones are
				// renumbered from 0 so no gap is left.
				if (!parts[1].equals("Cook'n Premium")) {
					boards.add(new RssBoard(parts[0], parts[1], parts[2], parts[3], displayOrder));
					displayOrder = displayOrder + 1;
				}
			}
		}

		saveRssBoards(store, boards);
	}

	private static void saveRssBoards(final IPreferenceStore store, final List<RssBoard> boards) {

		String boardsText = "";
		// An empty list stores an empty string, which clears the feeds preference.
		if (boards.size() > 0) {
			for (int idx = 0; idx < boards.size(); idx++) {
				RssBoard board = boards.get(idx);
				StringBuilder sb = new StringBuilder("");
				if (!boardsText.isEmpty()) {
					boardsText = new StringBuilder(boardsText).append("\n").toString();
				}

				sb.append(board.getUsername());
				sb.append("->");
				sb.append(board.getBoardname());
				sb.append("->");
				sb.append(board.getBoardId());
				sb.append("->");
				sb.append(board.getDisplayname());
				sb.append("->");
				sb.append(board.getDisplayOrder());

				boardsText = new StringBuilder(boardsText).append(sb.toString()).toString();
			}
		}

		store.setValue("rss_feeds", boardsText);
	}

	/**
	 * Store the membership level, cloud user name and avatar url of the active
	 * cloud account.
	 */
	public static void updateMembershipPreferences() {

		// Every branch writes its values with putValue, which sets them in the store without
		// firing property change events.
		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final CloudAccount foundAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		// Without an active cloud account, the membership falls back to "Non-Member" and the user
		// name is cleared; the avatar url is left as it was.
		if (foundAccount == null) {
			store.putValue("current.membership", "Non-Member");
			store.putValue("cloud.username", "");
			return;
		}

		AccountManagementResult membership = ServiceFactory.getInstance().getUsageMetricsService()
				.getCurrentMembership(foundAccount, AppFileUtils.hasSamplerFile());
		if (membership == null) {
			store.putValue("current.membership", "Non-Member");
			store.putValue("cloud.username", "");
			store.putValue("cloud.avatar.url", "");
			return;
		}

		final String remoteUser = membership.getUserName();
		if (remoteUser == null || remoteUser.isEmpty()) {
			// When the server has no user name, one is built from the lowercased first, middle (if
			// present) and last names joined together, for example "ann" and "lee" give "annlee".
			// The next free variant is then registered; if the update fails, an empty user name is
			// stored.
			final String localUser = foundAccount.getFirstName().toLowerCase() + (foundAccount.getMiddleName() == null ? "" : foundAccount.getMiddleName().toLowerCase()) + foundAccount.getLastName()
					.toLowerCase();
			final String remote = findAvailableUsername(localUser);
			final boolean updated = ServiceFactory.getInstance().getUsageMetricsService().updateUserName(foundAccount, remote);
			if (updated) {
				store.putValue("cloud.username", remote);
			} else {
				store.putValue("cloud.username", "");
			}
		} else {
			store.putValue("cloud.username", remoteUser);
		}


		// The level is chosen from the membership type and plan length: 12 or more months count as
		// annual, fewer as monthly. For premium, a trial is checked first. If none of the three
		// types apply, "Non-Member" is kept.
		String membershipLevel = "Non-Member";
		if (membership.isBasicMembership()) {
			if (membership.getPlanDurationMonths() >= 12) {
				membershipLevel = "Basic Annual";
			} else {
				membershipLevel = "Basic Monthly";
			}
		} else if (membership.isPremiumMembership()) {
			if (membership.isTrial()) {
				membershipLevel = "Premium Trial";
			} else if (membership.getPlanDurationMonths() >= 12) {
				membershipLevel = "Premium Annual";
			} else {
				membershipLevel = "Premium Monthly";
			}

		} else if (membership.isStandardMembership()) {
			if (membership.getPlanDurationMonths() >= 12) {
				membershipLevel = "Standard Annual";
			} else {
				membershipLevel = "Standard Monthly";
			}
		}

		store.putValue("current.membership", membershipLevel);

		if (membership.getAvatarUrl() != null) {
			store.putValue("cloud.avatar.url", membership.getAvatarUrl());
		} else {
			store.putValue("cloud.avatar.url", "");
		}
	}

	/**
	 * The base name if it is available, else the base name followed by 2, 3,
	 * ... until one is available.
	 *
	 * @param baseUserName
	 * @return
	 */
	private static String findAvailableUsername(String baseUserName) {
		String remoteAvailable;
		String baseUser = baseUserName;
		int index = 1;
		// Each name is checked with the usage metrics service, once per loop and over the network:
		// "annlee", then "annlee2", "annlee3", and so on. The loop does not end until one is
		// reported as available.
		while (!ServiceFactory.getInstance().getUsageMetricsService().isUsernameAvailable(baseUser)) {
			index = index + 1;
			remoteAvailable = baseUserName + index;
			baseUser = remoteAvailable;
		}

		return baseUser;
	}

	public static void setDefaultTitleFontSize() {
		if (FeatureUtil.flagExists("default_title_size")) {
			return;
		}

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final String titleSize = store.getString("titlefontsize");
		// When a title size is stored, it is reset to "20"; when none is stored, nothing changes.
		// In both cases the flag means this runs a single time.
		if (titleSize != null && !titleSize.isEmpty()) {
			store.putValue("titlefontsize", "20");
			FeatureUtil.createFlag("default_title_size");
			return;
		}

		FeatureUtil.createFlag("default_title_size");
	}

	public static void migrateWebExtensionPref() {

		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		final boolean hasExtension = store.getBoolean("web.extension.available");
		if (hasExtension) {
			// OpenFeedsExternal is changed from a boolean to the string "plugin". Storing "" in
			// web.extension.available makes getBoolean return false afterwards, so the migration
			// does not run again.
			store.setValue("OpenFeedsExternal", "plugin");
			store.setValue("web.extension.available", "");
		}
	}

	/**
	 * Load the search terms once: start from the stored file, then store and
	 * reload the terms of the social service, sorted.
	 */
	static void loadSearchTerms() {
		// Runs only while searchTerms is null, and sets it to a list before anything else, so a
		// later call does nothing even if loading failed. When Version.isVersion13 is false the
		// list simply stays empty.
		if (searchTerms == null) {
			searchTerms = new ArrayList<>();
			if (Version.isVersion13()) {
				final File terms_file = FileSupport.getWorkspaceFile("search-terms.txt");
				try {
					searchTerms = FileUtils.readLines(terms_file);
				} catch (final IOException e) {
					// ignore
				}

				final List<String> terms = new ArrayList<>();
				final SocialService socialService = ServiceFactory.getInstance().getSocialService();
				// The social service's terms, requested with the argument 12, are ordered by
				// sortByValue, and only their keys are kept as the terms list.
				final Map sorted = sortByValue(socialService.getInternetSearchTerms(12));
				for (final Object entry : sorted.entrySet()) {
					terms.add((String) ((Map.Entry) entry).getKey());
				}

				try {
					// The terms are written to the file and read back, so searchTerms ends up
					// matching the file content. If writing or reading fails, the list from the
					// earlier file read stays in place.
					FileUtils.writeLines(terms_file, terms);
					searchTerms = FileUtils.readLines(terms_file);
				} catch (final IOException e) {
					// ignore
				}
			}
		}
	}

	/** The length of the test drive, in days from the first start. */
	private static final int TEST_DRIVE_DAYS = 30;

	/**
	 * The length of the test drive in days; start-up counts the days left from the date of the
	 * first start.
	 */
	public static int getTestDriveDays() {
		// The value is the fixed TEST_DRIVE_DAYS constant, 30 days, with no preference or file
		// lookup.
		return TEST_DRIVE_DAYS;
	}
}
