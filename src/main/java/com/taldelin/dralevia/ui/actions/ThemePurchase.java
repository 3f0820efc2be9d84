/*
 * Completes a theme purchase. It logs the order when there is one, downloads the archive behind a
 * progress dialog on the UI thread, and imports it. It redeems credits when that option was
 * chosen, then reloads the themes of any open library page. archivePath and themeName are
 * package-visible because the runnable and the download work read them. applyTheme runs only after
 * the blocking download has returned.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.LibraryDialog;
import com.dralevia.ui.RssPinnable;
import com.dralevia.ui.ThemeImporter;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The Class ThemePurchase.
 */
public final class ThemePurchase extends OrderReceiptSender {

	/** The log url. */
	private static String logUrl = "http://www.orders.example/log_order_theme.php";
	
	/** The archive path. */
	String archivePath;
	
	/** The theme name. */
	String themeName;
	
	/** The use credits. */
	private boolean useCredits = false;
	
	/**
	 * Instantiates a new theme purchase.
	 *
	 * @param _archivePath the archive path
	 * @param _themeName the theme name
	 * @param _useCredits the use credits
	 */
	public ThemePurchase(String _archivePath, String _themeName, boolean _useCredits) {
		super();
		this.archivePath = _archivePath;
		this.themeName = _themeName;
		this.useCredits = _useCredits;
	}

	/* (non-Javadoc)
	 * @see com.taldelin.dralevia.ui.actions.OrderReceiptSender#sendOrder(com.taldelin.dralevia.ui.support2.ActiveContentHelper, org.eclipse.swt.widgets.Shell)
	 */
	@Override
	public final void sendOrder(ActiveContentHelper order, Shell parentShell) {
		// With no order, as for a price of 0 in the order dialog, nothing is logged.
		if (order != null)
		{
			try {
				postOrder(order, logUrl);
			} catch (Exception exc) {}
		}
		
		// A supplied shell is used as given; only a null one falls back to the active workbench
		// window's shell.
		Shell realParentShell = parentShell != null ? parentShell : 
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		// The theme is saved under the archive's own file name in the recipe archive folder, the
		// same folder cookbook downloads use.
		File file = new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH, FilenameUtils.getName(archivePath));

		// syncExec waits until the dialog has run the download, so the file is written before
		// applyTheme reads it.
		Display.getDefault().syncExec(new ThemePurchaseRunnable(this, realParentShell, file, order));
		
		try {
			// Errors from the import, the lookup or the credit redemption are discarded.
			applyTheme(realParentShell, file);
		} catch (Exception exc) {}
	}

	/**
	 * Apply theme.
	 *
	 * @param parentShell the parent shell
	 * @param file the file
	 */
	private void applyTheme(Shell parentShell, File file)
	{
		ThemeImporter importer = ThemeImporter.getInstance();
		String path = file.getAbsolutePath();

		// The lookup by name below happens after this import, so it sees whatever the import
		// added.
		importer.importTheme(parentShell, path);

		SyncService tcService = ServiceFactory.getInstance().getSyncService();
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		Theme theme = themeService.getThemeByName(themeName);
		// Credits are redeemed only for a theme that is found and visible, and only when credits
		// were chosen; otherwise nothing is sent to the sync service here.
		if (theme != null && theme.isVisible())
		{
			if (this.useCredits)
			{
				tcService.redeemThemeCredits(tcService.findActiveCloudAccount().getAccountId(), this.themeName);

				EditorManager manager = EditorManager.getInstance();
				manager.refreshStoreViews();
			}
		}
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
		IEditorReference[] refs = page.getEditorReferences();
		for (IEditorReference r : refs) {
			// getEditor(false) returns null for editors not yet created, and the instanceof test
			// then skips them.
			IEditorPart part = r.getEditor(false);
			if (part instanceof AbstractCookBookEditor) {
				if (((AbstractCookBookEditor)part).getActivePageInstance() != null)
				{
					if (((AbstractCookBookEditor)part).getActivePageInstance() instanceof RssPinnable) {
						RssPinnable pinnable = (RssPinnable) ((AbstractCookBookEditor)part).getActivePageInstance();
						Browser browser = pinnable.getBrowser();
						if (browser != null) {
							// Only a browser on the local library review page is touched. Its
							// loading stops, the themes are reloaded, and then the page is
							// refreshed.
							if (browser.getUrl().startsWith("http://localhost:5918/review-library")) {
								browser.stop();
								LibraryDialog.loadThemes();
								browser.refresh();
							}
						}
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.taldelin.dralevia.ui.actions.OrderReceiptSender#getProductName()
	 */
	@Override
	public final String getProductName() {
		return themeName;
	}
}
