package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.model.BookInfo;
import com.taldelin.dralevia.ui.model.PluginInfo;
import com.taldelin.dralevia.ui.model.ThemeInfo;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileSupport;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.webux.browser.BuyCookbookFunction;
import com.taldelin.dralevia.ui.webux.browser.BuyThemeFunction;
import com.taldelin.dralevia.ui.webux.browser.ExternalCookbookDownloadBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.PurchaseCookbookFunction;
import com.taldelin.dralevia.ui.webux.browser.PurchasePluginFunction;
import com.taldelin.dralevia.ui.webux.browser.PurchaseThemeFunction;
import com.taldelin.dralevia.ui.webux.browser.ReDownloadCookbookFunction;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The cookbook library (store) in a dialog, for editions without the library tab: the
 * review-library page in a browser, with the purchase and download functions the page calls. The
 * static loaders fill the lists the page shows (EditorManager): the books owned and offered, the
 * plugins owned and offered, the themes owned and offered.
 */
public class LibraryDialog extends Dialog {

	private static final Logger logger = Logger.getLogger(LibraryDialog.class);

	/**
	 * The review-library page is loaded from this address on the local machine; the browser
	 * functions created in createDialogArea are what the page calls back into.
	 */
	static final String LIBRARY_URL = "http://localhost:5918/review-library";

	/** The plugin list in the data folder; same layout as the book and theme lists. */
	private static final String PLUGIN_LIST = "pluginlist.txt";

	public LibraryDialog(Shell parentShell) {
		super(parentShell);
		// Resize and maximize are added to the default style so the browser area can be enlarged
		// beyond its 900 by 600 hint.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Cookbook Store");
		newShell.setImage(PluginActivator.getDefault().getImage("review"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The three lists are filled before the browser loads the page, so the page reads
		// up-to-date owned and offered lists on its first load.
		loadLibrary();
		loadPluginList();
		loadThemes();
		Browser browser = new Browser(area, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 900;
		data.heightHint = 600;
		browser.setLayoutData(data);
		Shell shell = getParentShell();
		// The functions are created before setUrl so the page can call them from its first load.
		// None is kept; each is created only for its effect on the browser.
		new PurchaseCookbookFunction(browser, shell);
		new BuyCookbookFunction(browser, shell);
		new PurchaseThemeFunction(browser, shell);
		new PurchasePluginFunction(browser, shell);
		new ExternalCookbookDownloadBrowserFunction(browser);
		new ReDownloadCookbookFunction(browser, shell);
		new BuyThemeFunction(browser, shell);
		browser.setUrl(LIBRARY_URL);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is Close, and it carries the OK id, so closing this way returns OK.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	/**
	 * Splits the book list into the books whose cookbooks are all in the database (owned) and the
	 * others (offered).
	 */
	public static void loadLibrary() {
		List<BookInfo> books = EditorManager.getInstance().getCachedBooks();
		Collection<CookBook> cookBooks = ServiceFactory.getInstance().getCookBookService().findAllCookBooks();
		List<BookInfo> owned = new ArrayList<BookInfo>();
		List<BookInfo> offered = new ArrayList<BookInfo>();
		// A book whose cookbook list is empty counts as owned. Titles match ignoring case, and
		// cookbooks without a title never match.
		for (BookInfo book : books) {
			boolean available = true;
			for (String title : book.getCookbooks()) {
				boolean found = false;
				for (CookBook cookBook : cookBooks) {
					if (cookBook.getTitle() != null && cookBook.getTitle().equalsIgnoreCase(title)) {
						found = true;
						break;
					}
				}
				if (!found) {
					available = false;
					break;
				}
			}
			if (available) {
				owned.add(book);
			} else {
				offered.add(book);
			}
		}
		EditorManager.getInstance().setBookInfos(owned);
		EditorManager.getInstance().setSampleBookInfos(offered);
	}

	/**
	 * Splits the plugin list into the plugins whose feature flag exists (owned) and the others
	 * (offered).
	 */
	public static void loadPluginList() {
		List<PluginInfo> owned = new ArrayList<PluginInfo>();
		List<PluginInfo> offered = new ArrayList<PluginInfo>();
		// Every entry has six values and none is null, so these indexes are always in range.
		for (String[] entry : readEntries(FileSupport.getDataFile(PLUGIN_LIST))) {
			PluginInfo plugin = new PluginInfo();
			plugin.setPluginName(entry[0]);
			plugin.setUrl(entry[1]);
			plugin.setImage(entry[2]);
			plugin.setPrice(entry[3]);
			plugin.setSku(entry[4]);
			plugin.setFlagName(entry[5]);
			// A plugin with an empty flag name is always offered.
			if (entry[5] != null && !entry[5].isEmpty() && FeatureUtil.flagExists(entry[5])) {
				owned.add(plugin);
			} else {
				offered.add(plugin);
			}
		}
		EditorManager.getInstance().setPluginInfos(owned);
		EditorManager.getInstance().setFeaturedPluginInfos(offered);
	}

	/**
	 * Splits the theme list into the themes installed (owned) and the others (offered).
	 */
	public static void loadThemes() {
		List<Theme> installed = ServiceFactory.getInstance().getThemeService().getAllThemes();
		List<ThemeInfo> owned = new ArrayList<ThemeInfo>();
		List<ThemeInfo> offered = new ArrayList<ThemeInfo>();
		for (ThemeInfo info : readThemeList()) {
			boolean found = false;
			for (Theme theme : installed) {
				// Installed themes match list entries by display name, ignoring case; themes
				// without a display name never match.
				if (theme.getDisplayName() != null && theme.getDisplayName().equalsIgnoreCase(info.getThemeName())) {
					found = true;
					break;
				}
			}
			if (found) {
				owned.add(info);
			} else {
				offered.add(info);
			}
		}
		EditorManager.getInstance().setThemeInfos(owned);
		EditorManager.getInstance().setFeaturedThemeInfos(offered);
	}

	/**
	 * The themes of the theme list (data/themelist.txt).
	 */
	public static List<ThemeInfo> readThemeList() {
		List<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		for (String[] entry : readEntries(FileSupport.getDataFile(PluginActivator.THEME_LIST))) {
			ThemeInfo theme = new ThemeInfo();
			theme.setThemeName(entry[0]);
			// For example, Chef's "Best" becomes Chef\'s &quot;Best&quot;.
			theme.setThemeNameEscaped(entry[0].replace("'", "\\'").replace("\"", "&quot;"));
			theme.setUrl(entry[1]);
			theme.setImage(entry[2]);
			theme.setPrice(entry[3]);
			theme.setSku(entry[4]);
			theme.setDownloadUrl(entry[5]);
			themes.add(theme);
		}
		return themes;
	}

	/**
	 * Reads a list in the layout of the book list: an entry starts with a line "AppName:" and the
	 * next line holds its name; then come its page link and its image link (lines starting with
	 * "http://"), and a line starting with "$" (the price) followed by the SKU and one more value
	 * (the download link, or the feature flag of a plugin).
	 *
	 * @return per entry: name, link, image, price, SKU, last value (missing values are empty)
	 */
	private static List<String[]> readEntries(File file) {
		List<String[]> entries = new ArrayList<String[]>();
		// A missing file and a read failure both give an empty list, which leaves both the owned
		// and the offered lists empty.
		if (file == null || !file.exists()) {
			return entries;
		}
		List<String> lines;
		try {
			lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return entries;
		}
		String[] entry = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			// The marker must be the whole trimmed line. The line after it is always taken as the
			// name, even when it is blank. A marker on the last line ends the read.
			if (line.equals("AppName:")) {
				if (i + 1 >= lines.size()) {
					break;
				}
				entry = new String[] { lines.get(++i).trim(), "", "", "", "", "" };
				entries.add(entry);
			} else if (entry == null || line.isEmpty()) {
				continue;
			} else if (line.startsWith("http://") || line.startsWith("https://")) {
				// The first link is the page link; every later link overwrites the image.
				if (entry[1].isEmpty()) {
					entry[1] = line;
				} else {
					entry[2] = line;
				}
			} else if (line.startsWith("$")) {
				entry[3] = line;
				if (i + 1 < lines.size()) {
					entry[4] = lines.get(++i).trim();
				}
				if (i + 1 < lines.size()) {
					entry[5] = lines.get(++i).trim();
				}
			}
		}
		return entries;
	}
}
