/*
 * Updates the bookshelf view after an import, run asynchronously on the UI thread by
 * BaseImporter.showRecipes. It first tags imported cookbooks that lack a product uuid and records
 * the outcome in preferences when nothing is owned. It opens the recipe browser perspective when
 * no bookshelf view is shown. It then adds and selects the imported items depending on mode, books
 * and folder, and ends with an optional success notification.
 */
package com.taldelin.dralevia.ui.importer3;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.PreferencesService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.CookbookProductUuidSupport;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

final class RefreshBookshelfTask implements Runnable {
	private BaseImporter importer;
	private final List books;
	/**
	 * A mode of 1 means a single book with a folder inside it; other values fall through to the
	 * list of books or to a lone folder.
	 */
	private final int mode;
	private final Folder folder;
	private final RecipeDescriptor descriptor;
	private final Menu menu;

	RefreshBookshelfTask(BaseImporter importer, List books, int i,
			Folder folder2, RecipeDescriptor descriptor2, Menu menu2) {
		super();
		this.importer = importer;
		this.books = books;
		this.mode = i;
		this.folder = folder2;
		this.descriptor = descriptor2;
		this.menu = menu2;
	}

	@Override
	public final void run() {
		final List idsToUpdate = new ArrayList();
		final List<CookBook> cookBooks = books;
		for(CookBook book : cookBooks) {
			// Only books without a product uuid are passed to the uuid update.
			if(book.getProductUuid() == null) {
				idsToUpdate.add(book);
			}
		}
		boolean somethingOwned = CookbookProductUuidSupport.updateCookbooksProductUuid(idsToUpdate, null);
		// The preference is written only when the update reports false, and it stores false.
		if(!somethingOwned) {
			PreferencesService prefService = ServiceFactory.getInstance().getPreferencesService();
			prefService.setValue("cookbook.product.uuid.state", somethingOwned);
			prefService.storePreferences();
		}

		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView(); 
		if(bookshelfView == null) {
			// When no bookshelf view is open, the perspective is switched to bring one up; if it
			// is still null, only the notification step runs.
			PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
			bookshelfView = PerspectiveManager.getBookshelfView();
		}
		if(bookshelfView != null) {
			if(mode == 1) {
				// Mode 1 needs at least one book; only the first is added, followed by the folder,
				// and the folder is selected without running the default action.
				bookshelfView.addElement(books.get(0), importer.progressMonitor);
				bookshelfView.addElement((Object) folder, (Object) importer.progressMonitor);
				bookshelfView.getViewer().refresh();
				bookshelfView.selectElement(folder, null, false);
				
				RecipeView detailsView = PerspectiveManager.getRecipeView();
				if(detailsView != null) {
					descriptor.getId().longValue();
				}
			} else if(books != null && !books.isEmpty()) {
				// Each book is added, selected and opened with the view's default action, and any
				// open editor for it is reset to its first tab.
				for(CookBook book : cookBooks) {
					bookshelfView.addElement(book, importer.progressMonitor);
					bookshelfView.getViewer().refresh();
					
					if(book != null) {
						bookshelfView.selectElement(book, null, true);
						bookshelfView.getDefaultAction().run();
						BaseImporter.refreshOpenEditor(book);
					}
				}
			} else if(folder != null) {
				CookBookService srv = ServiceFactory.getInstance().getCookBookService();
				// A lone folder is added under its parent cookbook, which is looked up by the
				// folder's parent id.
				final CookBook book = srv.findCookBook(folder.getParentId());
				bookshelfView.addElement((Object) folder, (Object) book);
				bookshelfView.getViewer().refresh();
				bookshelfView.selectElement(folder, null, true);
				bookshelfView.getDefaultAction().run();
				BaseImporter.refreshOpenEditor(folder);
			}
			// A saved menu is added after whichever case ran, without being opened.
			if(menu != null && menu.getId() != null) {
				bookshelfView.addElement(menu, importer.progressMonitor);
				bookshelfView.getViewer().refresh();
				bookshelfView.selectElement(menu, null, false);
			}
		}
		// Subclasses turn this off through setShowSuccessMessage.
		if(importer.showSuccessMessage) {
			Image image = PluginActivator.getDefault().getImage("app");
			NotificationService.getInstance().showInfo(AppMessages.getMessage("dvo.import.success.title"), AppMessages.getMessage("dvo.import.success.msg"), image);
		}
	}
}
