/*
 * Completes a cookbook purchase. It logs the order, downloads the archive behind a progress dialog
 * on the UI thread, and imports it. It then records either a credit redemption or a member
 * purchase with the sync service, and reloads any open library page. archivePath and cookBookName
 * are package-visible because the download runnable and work read them directly. applyCookBook
 * runs only after the blocking download call has returned.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.CookbookOpener;
import com.dralevia.ui.LibraryDialog;
import com.dralevia.ui.RssPinnable;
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
 * The Class CookBookPurchase.
 */
public final class CookBookPurchase extends OrderReceiptSender {

	/** The archive path. */
	String archivePath;
	
	/** The cook book name. */
	String cookBookName;
	
	/** The use credits. */
	private boolean useCredits = false;

	/** The log url. */
	private static String logUrl = "http://www.orders.example/log_order_cookbook1.php";
	
	/**
	 * Instantiates a new cook book purchase.
	 *
	 * @param _archivePath the archive path
	 * @param _cookBookName the cook book name
	 * @param _useCredits the use credits
	 */
	public CookBookPurchase(String _archivePath, String _cookBookName, boolean _useCredits) {
		super();
		this.archivePath = _archivePath;
		this.cookBookName = _cookBookName;
		this.useCredits = _useCredits;
	}

	/* (non-Javadoc)
	 * @see com.taldelin.dralevia.ui.actions.OrderReceiptSender#sendOrder(com.taldelin.dralevia.ui.support2.ActiveContentHelper, org.eclipse.swt.widgets.Shell)
	 */
	@Override
	public final void sendOrder(ActiveContentHelper order, Shell parentShell) {
		// A null order, such as the one the order dialog sends for a price of 0, means nothing is
		// logged.
		if (order != null)
		{
			try {
				postOrder(order, logUrl);
			} catch (Exception exc) {}
		}
		
		// The shell argument is not used here; the download dialog and the import always use the
		// active workbench window's shell as parent.
		Shell realParentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		// The archive keeps its own file name inside the recipe archive folder, e.g. a location
		// ending in /files/book.dat is saved as book.dat there.
		File file = new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH, FilenameUtils.getName(archivePath));

		// syncExec blocks until the runnable has finished on the UI thread, and its progress
		// dialog runs the download to the end, so the file is written before the import below.
		Display.getDefault().syncExec(new CookBookDownloadRunnable(this, realParentShell, file));

		// The order's ratio carries the charged price, as the order dialog sets it; without an
		// order the recorded price stays 0.0.
		double price = 0.0;
		if (order != null) {
			price = order.getRatio();
		}
		try {
			// Errors from the import, the lookup or the sync calls are discarded, so sendOrder
			// returns normally.
			applyCookBook(realParentShell, file, price);
		} catch (Exception exc) {}
	}

	/**
	 * Apply cook book.
	 *
	 * @param parentShell the parent shell
	 * @param file the file
	 * @param price the price
	 */
	private void applyCookBook(Shell parentShell, File file, double price) {
		CookbookOpener opener = CookbookOpener.getInstance();
		String path = file.getAbsolutePath();

		String name = file.getName();
		
		// The lookup by name below happens after this import, so it sees whatever the import
		// added.
		opener.importCookBook(parentShell, path, false, false);

		SyncService tcService = ServiceFactory.getInstance().getSyncService();
		CookBookService cbService = ServiceFactory.getInstance().getCookBookService();
		CookBook book = cbService.findCookBookByName(cookBookName);
		
		// If no cookbook with this name is found, nothing is sent to the sync service.
		if (book != null)
		{
			// With credits, the redemption is recorded and the store views are refreshed.
			// Otherwise a member purchase is recorded together with the price. Both use the active
			// cloud account's id and the book's product UUID.
			if (this.useCredits)
			{
				tcService.redeemCookbookCredits(tcService.findActiveCloudAccount().getAccountId(), book.getProductUuid(), cookBookName);

				EditorManager manager = EditorManager.getInstance();
				manager.refreshStoreViews();
			}
			else
			{
				tcService.memberCookbookPurchase(tcService.findActiveCloudAccount().getAccountId(), book.getProductUuid(), cookBookName, price);
			}
		}
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
		IEditorReference[] refs = page.getEditorReferences();
		for (IEditorReference r : refs) {
			// getEditor(false) does not create editors that are not yet open. It returns null for
			// them, which fails the instanceof test, so they are skipped.
			IEditorPart part = r.getEditor(false);
			if (part instanceof AbstractCookBookEditor) {
				if (((AbstractCookBookEditor)part).getActivePageInstance() != null)
				{
					if (((AbstractCookBookEditor)part).getActivePageInstance() instanceof RssPinnable) {
						RssPinnable pinnable = (RssPinnable) ((AbstractCookBookEditor)part).getActivePageInstance();
						Browser browser = pinnable.getBrowser();
						if (browser != null) {
							// Only a browser on the local library review page is touched. Its
							// loading stops, the library is reloaded, and then the page is
							// refreshed.
							if (browser.getUrl().startsWith("http://localhost:5918/review-library")) {
								browser.stop();
								LibraryDialog.loadLibrary();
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
		return cookBookName;
	}

}
