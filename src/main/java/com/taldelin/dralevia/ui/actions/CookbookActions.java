/*
 * Static UI-side helpers that connect workbench parts (the bookshelf tree, the recipe view, table
 * viewers and editors) to the model services from ServiceFactory, together with payment,
 * cloud-account, recipe-capture, export and feed helpers. Most actions follow the same path: look
 * the entity up again through a service, act on it, then refresh the BookshelfView and RecipeView
 * trees and any open editors so they show the change. The refresh and close helpers match editors
 * through activeEditorOf and sameId, so they see only AbstractCookBookEditor wrappers, and they
 * match by numeric id. Shared state lives outside the class, in BookshelfView's static books,
 * menus and categories collections and in the workbench preference store. Methods that touch SWT
 * widgets or the workbench page must run on the display thread, as SWT requires.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.core.json.JsonArray;
import com.taldelin.dralevia.core.json.JsonException;
import com.taldelin.dralevia.core.json.JsonObject;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.payment.Card;
import com.taldelin.dralevia.payment.Charge;
import com.taldelin.dralevia.payment.Customer;
import com.taldelin.dralevia.payment.Payment;
import com.taldelin.dralevia.sync.client.AccountManagementResult;
import com.taldelin.dralevia.sync.client.CloudAccountMgmtClient;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.errors.CaptureErrorCode;
import com.taldelin.dralevia.ui.errors.CaptureException;
import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.commands.ExportDraleviaRecipeFileHandler;
import com.taldelin.dralevia.ui.crypto.AesEncryptor;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditor;
import com.taldelin.dralevia.ui.editors.MenuHomeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.editors.SearchEditor;
import com.taldelin.dralevia.ui.importer2.RecipeCapture;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.sorting.DescriptorTitleComparator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.views.RecipeView;
import com.taldelin.dralevia.ui.wrapper.ChapterWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.Fraction;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.eclipse.core.commands.Command;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Has no fields. updateDescriptorInShelf and updateMenuInShelf are the only instance methods;
 * every other member is static.
 */
public class CookbookActions {

	
	/**
	 * Charges the payment customer that getCloudAccountKey resolves, in whole cents. Returns true
	 * once Payment.charge returns, and false after any exception, whose message is then shown
	 * through an ErrorMessageTask.
	 */
	public static boolean chargeCustomer(double amount, String description) {
		try {
			Customer customer = Payment.getCustomer(getCloudAccountKey());
			Charge charge = new Charge();
			// The amount is sent as a string of cents. Rounding matters here, not truncation:
			// 19.99 * 100 evaluates to 1998.9999999999998 in double arithmetic, which Math.round
			// turns into 1999 while a plain cast would give 1998.
			charge.setAmount(String.valueOf((int)Math.round(amount * 100)));
			charge.setCurrency("USD");
			charge.setDescription(description);
			charge.setCustomer(customer.getId());
			Payment.charge(charge);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			String message = e.getMessage();
			ErrorMessageTask task = new ErrorMessageTask(message);
			// syncExec runs the task on the display thread and waits for it to finish, so false is
			// returned only afterwards. This also lets the method be called from a non-UI thread.
			Display.getDefault().syncExec(task);
			return false;
		}
	}

	/**
	 * Adds an element to the bookshelf unless BookshelfView.findEntry already finds it, which
	 * keeps duplicate entries out. When no bookshelf view is open, a null tree viewer is passed
	 * on.
	 */
	public static void addToBookshelf(Descriptor descriptor, Object element) {
		ContentActions ca = new ContentActions();
		BookshelfView view = PerspectiveManager.getBookshelfView();
		if(BookshelfView.findEntry(descriptor, element) != null) return;
		ca.addToBookshelf(descriptor, element, (view != null) ? view.getTreeViewer() : null);
	}
	
	/**
	 * Copies the title, description and theme id of an edited descriptor onto the matching cached
	 * object in BookshelfView's static collections, matching by numeric id, then refreshes the
	 * trees. Each branch returns after its own refresh; a descriptor of any other type changes
	 * nothing and triggers no refresh. Each loop breaks on its first match, so only one cached
	 * object is updated.
	 */
	public void updateDescriptorInShelf(Descriptor descriptor) {
		if(descriptor instanceof CookBook) {
			for(CookBook book : BookshelfView.books) {
				if(book.getId().longValue() == descriptor.getId().longValue()) {
					book.setTitle(descriptor.getTitle());
					book.setDescription(descriptor.getDescription());
					book.setThemeId(descriptor.getThemeId());
					break;
				}
			}
			refreshViews();

			return;
		}
		
		if(descriptor instanceof Menu) {
			for(Menu menu : BookshelfView.menus) {
				if(menu.getId().longValue() == descriptor.getId().longValue()) {
					menu.setTitle(descriptor.getTitle());
					menu.setDescription(descriptor.getDescription());
					menu.setThemeId(descriptor.getThemeId());
					break;
				}
			}
			refreshViews();

			return;
		}

		// A recipe is not held directly in the shelf cache, so its cookbook is found through the
		// recipe's parent folder. If either the recipe or that cookbook no longer exists, the
		// method returns without refreshing.
		if(descriptor instanceof RecipeDescriptor) {
			RecipeService rs = ServiceFactory.getInstance().getRecipeService();
			Recipe rd = rs.findRecipe(descriptor.getId());
			if(rd == null) return;
			FolderService fs = ServiceFactory.getInstance().getFolderService();
			CookBook book = fs.findCookBookForFolder(rd.getParentId());
			if(book == null) return;

			for(CookBook b : BookshelfView.books) {
				if(b.getId().longValue() == book.getId().longValue()) {
					for(Content content : b.getContent()) {
						if(content instanceof Folder) {
							Folder folder = (Folder)content;
							if(folder.getId().longValue() == rd.getParentId().longValue()) {
								// The chapter's recipe list is loaded from the recipe service
								// rather than read from the folder object, and the descriptor in
								// it with the same id receives the new values.
								List<RecipeDescriptor> recipes = 
									rs.findRecipesByChapterId(folder.getId());
								for(RecipeDescriptor recipe : recipes) {
									if(recipe.getId().longValue() == descriptor.getId().longValue()) {
										recipe.setTitle(descriptor.getTitle());
										recipe.setDescription(descriptor.getDescription());
										recipe.setThemeId(descriptor.getThemeId());
										break;
									}
								}
								break;
							}
						}
					}
					break;
				}
			}
			refreshViews();
			return;
		}

		if(descriptor instanceof Category) {
			for(Category category : BookshelfView.categories) {
				if(category.getId().longValue() == descriptor.getId().longValue()) {
					category.setTitle(descriptor.getTitle());
					category.setDescription(descriptor.getDescription());
					category.setThemeId(descriptor.getThemeId());
					break;
				}
			}
			refreshViews();

			return;
		}

		// A chapter is found by first matching its parent id against the cached cookbooks, then
		// scanning that book's folder contents for the chapter id.
		if(descriptor instanceof Folder) {
			for(CookBook book : BookshelfView.books) {
				if(book.getId().longValue() == descriptor.getParentId().longValue()) {
					for(Content content : book.getContent()) {
						if(content instanceof Folder) {
							Folder folder = (Folder)content;
							if(folder.getId().longValue() == descriptor.getId().longValue()) {
								folder.setTitle(descriptor.getTitle());
								folder.setDescription(descriptor.getDescription());
								folder.setThemeId(descriptor.getThemeId());
								break;
							}
						}
					}
					break;
				}
			}

			refreshViews();
			return;
		}
		
		return;
	}
	
	/**
	 * Refreshes the bookshelf and recipe trees, skipping whichever view is not open.
	 */
	private static void refreshViews() {
		BookshelfView bv = PerspectiveManager.getBookshelfView();
		if(bv != null) {
			bv.getTreeViewer().refresh();
		}
		RecipeView rv = PerspectiveManager.getRecipeView();
		if(rv != null) {
			rv.getTreeViewer().refresh();
		}
	}
	
	/**
	 * Opens the editor for a descriptor after checking through its service that the entity still
	 * exists. If it is gone, an information notice names the stale title, and the row is removed
	 * from the table viewer when one was given, so it cannot be picked again. The second argument
	 * to openItemEditor is the opening context: null for cookbooks, categories and menus, the
	 * owning cookbook for a chapter, and the supplied object or the recipe's chapter for a recipe.
	 * Editor start-up failures are only printed, and other descriptor types are ignored.
	 */
	public static void openDescriptor(Descriptor descriptor, TableViewer viewer, Object object) {
		
		Image image = PluginActivator.getDefault().getImage("app");

		if(descriptor instanceof CookBook) {
			CookBookService cookBookService = 
					ServiceFactory.getInstance().getCookBookService();		
			CookBook cb = cookBookService.findCookBook(
					((CookBook)descriptor).getId());
			if(cb == null) {
				NotificationService.getInstance().showInfo(
					AppMessages.getMessage("wait"), 
					AppMessages.getMessage("no.entity.exists", 
						((CookBook)descriptor).getTitle()),
					image);
				if(viewer != null) viewer.remove(descriptor);
				return;
			}

			try {
				DescriptorActions.openItemEditor(descriptor, null, false);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
			return;
		}

		if(descriptor instanceof Category) {
			CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
			Category category = categoryService.findCategory(
					((Category)descriptor).getId());
			if(category == null) {
				NotificationService.getInstance().showInfo(
					AppMessages.getMessage("wait"), 
					AppMessages.getMessage("no.entity.exists", 
						((Category)descriptor).getTitle()), 
					image);
				if(viewer != null) viewer.remove(descriptor);
				return;
			}

			try {
				DescriptorActions.openItemEditor(descriptor, null, false);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
			return;
		}

		if(descriptor instanceof Folder) {
			FolderService folderService = ServiceFactory.getInstance().getFolderService();
			Folder folder = folderService.findFolder(
					((Folder)descriptor).getId());

			if(folder == null) {
				NotificationService.getInstance().showInfo(
					AppMessages.getMessage("wait"), 
					AppMessages.getMessage("no.entity.exists", 
						((Folder)descriptor).getTitle()),
					image);
				if(viewer != null) viewer.remove(descriptor);
				return;
			}

			try {
				// The owning cookbook is passed as context so the chapter editor opens within its
				// book.
				CookBook book = folderService.findCookBookForFolder(descriptor.getId());
				DescriptorActions.openItemEditor(descriptor, book, false);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
			return;
		}
	
		if(descriptor instanceof Menu) {
			MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
			Menu menu = service.getMenu(descriptor.getId());
			
			if(menu == null) {
				NotificationService.getInstance().showInfo(
					AppMessages.getMessage("wait"), 
					AppMessages.getMessage("no.entity.exists", 
						((Menu)descriptor).getTitle()),
					image);
				if(viewer != null) viewer.remove(descriptor);
				return;
			}

			try {
				DescriptorActions.openItemEditor(descriptor, null, false);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
			return;
		}
		
		if(descriptor instanceof RecipeDescriptor) {
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
			RecipeDescriptor rd = 
				recipeService.findRecipe(descriptor.getId());

			if(rd == null) {
				NotificationService.getInstance().showInfo(
					AppMessages.getMessage("wait"), 
					AppMessages.getMessage("no.entity.exists", 
						((RecipeDescriptor)descriptor).getTitle()),
					image);
				if(viewer != null) viewer.remove(descriptor);
				return;
			}

			try {
				// A context supplied by the caller takes precedence; otherwise the chapter holding
				// the recipe is looked up.
				if(object == null) 
					object = recipeService.findChapterOfRecipe(rd.getId());
				DescriptorActions.openItemEditor(descriptor, object, false);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
			return;
		}
	}
	
	/**
	 * Moves the selected descriptor one row up. Its target position goes to the ContentActions
	 * ordinal setter for its type, with the current table contents as the sibling list and false
	 * as the direction flag; with row 3 selected, the target index is 2. Recipe and
	 * RecipeDescriptor call the same setter. Afterwards the bookshelf, the recipe view and the
	 * table itself are refreshed so all three show the new order.
	 */
	public static void moveSelectionUp(IStructuredSelection ss, ContentActions contentActions, TableViewer viewer) {
		int index = viewer.getTable().getSelectionIndex();
		index--;
		
		Descriptor descriptor = (Descriptor) ss.getFirstElement();
		if(descriptor instanceof Menu) {
			contentActions.setMenuOrdinal(descriptor, index, 
				DescriptorActions.getMenus(viewer), false);
		}else
		if(descriptor instanceof Recipe) {
			contentActions.setRecipeOrdinal(descriptor, index,
				DescriptorActions.getRecipeDescriptors(viewer), false);
		}else
		if(descriptor instanceof RecipeDescriptor) {
			contentActions.setRecipeOrdinal(descriptor, index,
					DescriptorActions.getRecipeDescriptors(viewer), false);
		}else
		if(descriptor instanceof Category) {
			contentActions.setCategoryOrdinal(descriptor, index, 
				DescriptorActions.getCategories(viewer), false);
		}else
		if(descriptor instanceof CookBook) {
			contentActions.setCookBookOrdinal(descriptor, index, 
				DescriptorActions.getCookBookDescriptors(viewer), false);
		}else
		if(descriptor instanceof Folder) {
			contentActions.setChapterOrdinal(descriptor, index, 
				DescriptorActions.getFolders(viewer), false);
		}
		
		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
		if(bookshelfView != null) {			
			bookshelfView.getTreeViewer().refresh();
		}
		RecipeView recipeView = PerspectiveManager.getRecipeView();
		if(recipeView != null) {			
			recipeView.getTreeViewer().refresh();
		}
		
		viewer.refresh();
	}
	
	/**
	 * Mirrors moveSelectionUp, but passes true as the direction flag and the selection index plus
	 * two as the target, so row 3 selected yields 5. The dispatch by type and the refresh of all
	 * three viewers are the same.
	 */
	public static void moveSelectionDown(IStructuredSelection ss, ContentActions contentActions, TableViewer viewer) {

		int index = viewer.getTable().getSelectionIndex();
		index += 2;
		
		Descriptor descriptor = (Descriptor) ss.getFirstElement();
		if(descriptor instanceof Menu) {
			contentActions.setMenuOrdinal(descriptor, index, 
				DescriptorActions.getMenus(viewer), true);
		}else
		if(descriptor instanceof Recipe) {
			contentActions.setRecipeOrdinal(descriptor, index,
					DescriptorActions.getRecipeDescriptors(viewer), true);
		}else
		if(descriptor instanceof RecipeDescriptor) {
			contentActions.setRecipeOrdinal(descriptor, index,
				DescriptorActions.getRecipeDescriptors(viewer), true);
		}else
		if(descriptor instanceof Category) {
			contentActions.setCategoryOrdinal(descriptor, index, 
				DescriptorActions.getCategories(viewer), true);
		}else
		if(descriptor instanceof CookBook) {
			contentActions.setCookBookOrdinal(descriptor, index, 
				DescriptorActions.getCookBookDescriptors(viewer), true);
		}else
		if(descriptor instanceof Folder) {
			contentActions.setChapterOrdinal(descriptor, index, 
				DescriptorActions.getFolders(viewer), true);
		}
		
		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
		if(bookshelfView != null) {			
			bookshelfView.getTreeViewer().refresh();
		}
		RecipeView recipeView = PerspectiveManager.getRecipeView();
		if(recipeView != null) {			
			recipeView.getTreeViewer().refresh();
		}
		viewer.refresh();
	}
	
	/**
	 * Renumbers each row's display ordinal to its position under DescriptorTitleComparator, then
	 * restores the viewer's own comparator. The temporary sort and refresh are needed because the
	 * loop reads positions from the table items, and those follow the viewer's current sort. Only
	 * rows whose ordinal is null or differs from the index are saved and propagated. For example,
	 * a row at position 2 with ordinal 2.5 is rewritten to 2.0, while a row already at 2.0 is left
	 * alone.
	 */
	public static void reorderDisplayOrdinals(TableViewer viewer, final ContentActions contentActions, boolean syncItems) {
		
		ViewerComparator vc = viewer.getComparator();
		viewer.setComparator(null);
		viewer.setComparator(new DescriptorTitleComparator());
		viewer.refresh();
		
		TableItem[] items = viewer.getTable().getItems();
		if(items != null) {
			for(int index = 0; index < items.length; index++) {
				Descriptor descriptor = (Descriptor) items[index].getData();
				// The comparison unboxes the Double and widens the int index, so 2.0 counts as
				// equal to 2.
				if(descriptor.getDisplayOrdinal() == null ||
						descriptor.getDisplayOrdinal() != index) {	
					descriptor.setDisplayOrdinal(Double.valueOf(index));
					contentActions.saveDescriptorOrdinal(descriptor);
					Folder folder = null;
					// For a plain recipe row with syncItems set, the chapter folder is looked up
					// by parent id and passed to updateDisplayOrdinal. Otherwise, or if that
					// lookup finds nothing, the descriptor's own parent descriptor is used.
					if(descriptor instanceof RecipeDescriptor && descriptor.getContentType() == DescriptorType.RECIPE && 
							syncItems) {
						FolderService folderService = ServiceFactory.getInstance().getFolderService();
						folder = folderService.findFolder(descriptor.getParentId());
					}
					DescriptorActions.updateDisplayOrdinal(descriptor, folder != null ? folder : descriptor.getParentDescriptor());
				}
			}
		}
		
		// Restoring the saved comparator, which may be null, returns the table to the order in use
		// before the renumbering.
		viewer.setComparator(vc);
		viewer.refresh();
		
		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
		if(bookshelfView != null) {			
			bookshelfView.getTreeViewer().refresh();
		}
		RecipeView recipeView = PerspectiveManager.getRecipeView();
		if(recipeView != null) {			
			recipeView.getTreeViewer().refresh();
		}
	}
	
	/**
	 * Asks each open editor to reload its contents, using the refresh call that fits its type.
	 * IEditorReference.getEditor(false) does not restore editors that were never instantiated;
	 * those give null and are passed over by the null check after activeEditorOf.
	 */
	public static void refreshOpenEditors() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorReference[] eRefs = page.getEditorReferences();
		if(eRefs.length == 0) return;
		
		for(IEditorReference r : eRefs) {
			IEditorPart editor = r.getEditor(false);
			// Only the active inner editor of an AbstractCookBookEditor is inspected; any other
			// part maps to null and is skipped.
			editor = activeEditorOf(editor);
			if(editor == null) continue;
			if(editor instanceof CookBookLibraryEditor) {
				CookBookLibraryEditor ed = (CookBookLibraryEditor) editor;
				ed.refreshLibrary(null);
			}else
			if(editor instanceof CookBookEditor) {
				CookBookEditor ed = (CookBookEditor) editor;
				ed.refreshViewers();
			}else
			if(editor instanceof ChapterEditor) {
				ChapterEditor ed = (ChapterEditor) editor;	
				ed.refreshRecipes();
			}else
			if(editor instanceof RecipeEditor) {
				// recipe editors are left as they are
			}else
			if(editor instanceof CategoryHomeEditor) {
				CategoryHomeEditor ed = (CategoryHomeEditor) editor;
				ed.refreshViewers();
			}else
			if(editor instanceof CategoryEditor) {
				CategoryEditor ed = (CategoryEditor) editor;
				ed.reloadRecipes();
			}else
			if(editor instanceof MenuHomeEditor) {
				MenuHomeEditor ed = (MenuHomeEditor) editor;
				ed.refreshTable();
			}
		}
	}
	
	
	/**
	 * Closes the editors that show a descriptor or its contents. The descriptor's type code is
	 * first set from its class (1 cookbook, 2 chapter, 4 recipe, 6 category, 7 menu) and drives
	 * the switch. A descriptor of any other class keeps whatever type it had. Editors are closed
	 * without saving. The menu case needs no open editor, which is why it bypasses both early
	 * returns.
	 */
	public static void closeEditorsForType(Descriptor descriptor) {
	
		if(descriptor instanceof CookBook) {
			descriptor.setType(1);
		}else
		if(descriptor instanceof Category) {
			descriptor.setType(6);
		}else
		if(descriptor instanceof Menu) {
			descriptor.setType(7);
		}else
		if(descriptor instanceof Folder) {
			descriptor.setType(2);
		}else
		if(descriptor instanceof RecipeDescriptor) {
			descriptor.setType(4);
		}		
		// A switch on a null Integer would throw, so descriptors without a type code stop here;
		// menus have already been typed above.
		if(descriptor.getType() == null && !(descriptor instanceof Menu))
			return;

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorReference[] eRefs = page.getEditorReferences();
		// With no editors open there is nothing to close, except for menus, whose handling touches
		// only the menu planning view.
		if(eRefs.length == 0 && !(descriptor instanceof Menu)) return;

		if(descriptor instanceof Menu)
			descriptor.setType(7);		

		switch(descriptor.getType()) {
		
			case 1: { // cookbook
				for(IEditorReference r : eRefs) {
					IEditorPart editor = r.getEditor(false);
					editor = activeEditorOf(editor);
					if(editor == null) continue;
					if(editor instanceof CookBookEditor) {
						CookBookEditor ed = (CookBookEditor) editor;
						CookBookEditorInput i = (CookBookEditorInput) ed.getEditorInput();
						// page.closeEditor receives the outer part from the reference, not the
						// inner active editor that was used for matching.
						if(sameId(i.getCookBook(), descriptor)) {
							page.closeEditor(r.getEditor(false), false);
						}
					}
					FolderService fs = ServiceFactory.getInstance().getFolderService();
					// Chapter and recipe editors are closed when the service can no longer find
					// their entity. This catches items of a removed cookbook without walking its
					// tree.
					if(editor instanceof ChapterEditor) {
						ChapterEditor ed = (ChapterEditor) editor;
						ChapterEditorInput i = (ChapterEditorInput) ed.getEditorInput();
						Folder folder = fs.findFolder(i.getFolder().getId());
						if(folder == null) {
							page.closeEditor(r.getEditor(false), false);
						}
					}
					RecipeService rs = ServiceFactory.getInstance().getRecipeService();
					if(editor instanceof RecipeEditor) {
						RecipeEditor ed = (RecipeEditor) editor;
						RecipeEditorInput i = (RecipeEditorInput) ed.getEditorInput();
						Recipe rd = rs.findRecipe(i.getRecipe().getId());
						if(rd == null) {
							page.closeEditor(r.getEditor(false), false);
						}
					}
				}
				// Each chapter of the cookbook is then passed to closeChapterEditors. The cast
				// requires every content entry of a cookbook to be a Folder; any other entry would
				// throw ClassCastException.
				CookBook book = (CookBook) descriptor;
				if(book.getContent() != null) {
					List<Content> contents = book.getContent();
					for(Content content : contents) {
						Folder folder = (Folder) content;
						closeChapterEditors(folder, eRefs, page);
					}
				}
				break;
			}
				
			// A menu has no editor closed here. If the menu planning view currently shows this
			// menu, it is given an empty new Menu instead.
			case 7: { // menu
				
				Descriptor currentMenu = descriptor;
				
				EditorManager.getInstance();
				MenuPlanningView menuPlanner = EditorManager.getMenuPlanningView();
				if(menuPlanner != null) {
					Menu cm = menuPlanner.getCurrentMenu();
					// Ids are compared only when both are set, so a menu that was never saved does
					// not match.
					if(cm.getId() != null && currentMenu.getId() != null) {
						if(cm.getId().longValue() == currentMenu.getId().longValue())
							menuPlanner.setCurrentMenu(new Menu());
					}
				}
				
				break;
			}
				
			// Closes the editors for the chapter itself, then the recipe editors for each recipe
			// it contains. The cast requires chapter content to be RecipeDescriptor instances.
			case 2: { // chapter
				closeChapterEditors(descriptor, eRefs, page);
				Folder folder = (Folder) descriptor;	
				if(folder.getContent() != null) {
					List<Content> contents = folder.getContent();
					for(Content content : contents) {
						RecipeDescriptor recipe = (RecipeDescriptor) content;
						closeRecipeEditors(recipe, eRefs, page);
					}
				}
				break;
			}
				
			case 4: { // recipe
				closeRecipeEditors(descriptor, eRefs, page);
				break;
			}
				
			case 6: { // category
				for(IEditorReference r : eRefs) {
					IEditorPart editor = r.getEditor(false);
					editor = activeEditorOf(editor);
					if(editor == null) continue;
					if(editor instanceof CategoryEditor) {
						CategoryEditor ed = (CategoryEditor) editor;
						CategoryEditorInput i = (CategoryEditorInput) ed.getEditorInput();
						if(sameId(i.getCategory(), descriptor)) {
							page.closeEditor(r.getEditor(false), false);
						}
					}
				}
				break;
			}
		}
		return;
	}
	
	/**
	 * Closes every recipe editor whose recipe has the descriptor's id.
	 */
	private static void closeRecipeEditors(Descriptor descriptor, IEditorReference[] eRefs, IWorkbenchPage page) {
		for(IEditorReference r : eRefs) {
			IEditorPart editor = r.getEditor(false);
			editor = activeEditorOf(editor);
			if(editor == null) continue;
			if(editor instanceof RecipeEditor) {
				RecipeEditor ed = (RecipeEditor) editor;
				RecipeEditorInput i = (RecipeEditorInput) ed.getEditorInput();
				if(sameId(i.getRecipe(), descriptor)) {
					page.closeEditor(r.getEditor(false), false);
				}	
			}
		}
	}
	
	/**
	 * Closes chapter editors for this chapter by id and, in the same pass, any recipe editor whose
	 * recipe the service no longer finds.
	 */
	private static void closeChapterEditors(Descriptor descriptor, IEditorReference[] eRefs, IWorkbenchPage page) {
		for(IEditorReference r : eRefs) {
			IEditorPart editor = r.getEditor(false);
			editor = activeEditorOf(editor);
			if(editor == null) continue;
			if(editor instanceof ChapterEditor) {
				ChapterEditor ed = (ChapterEditor) editor;
				ChapterEditorInput i = (ChapterEditorInput) ed.getEditorInput();
				if(sameId(i.getFolder(), descriptor)) {
					page.closeEditor(r.getEditor(false), false);
				}
			}
			
			RecipeService rs = ServiceFactory.getInstance().getRecipeService();
			if(editor instanceof RecipeEditor) {
				RecipeEditor ed = (RecipeEditor) editor;	
				RecipeEditorInput i = (RecipeEditorInput) ed.getEditorInput();
				Recipe recipe = rs.findRecipe(i.getRecipe().getId());
				if(recipe == null) {
					page.closeEditor(r.getEditor(false), false);
				}
			}
		}
	}
	
	/**
	 * Unwraps a multi-page AbstractCookBookEditor to its currently active inner editor, which is
	 * what the type checks in this class test. A null input, any other editor type, or a wrapper
	 * with no active editor yields null.
	 */
	private static IEditorPart activeEditorOf(IEditorPart editor) {
		if(editor instanceof AbstractCookBookEditor) {
			return (((AbstractCookBookEditor)editor).getActiveEditor() != null ?
					((AbstractCookBookEditor)editor).getActiveEditor() : null);
		}
		return null;
	}
	
	/**
	 * True only when both ids are non-null and have the same long value. Comparing longValue
	 * avoids comparing boxed Longs by reference.
	 */
	private static boolean sameId(Descriptor d1, Descriptor d2) {
		if(d1.getId() != null && d2.getId() != null) {
			if(d1.getId().longValue() == d2.getId().longValue()) return true;
		}
		return false;
	}
	
	
	/**
	 * Runs search() on the first open SearchEditor. Unlike the other editor helpers, it checks the
	 * part directly without unwrapping it.
	 */
	public static void performSearch() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorReference[] eRefs = page.getEditorReferences();
		if(eRefs.length == 0) return;

		for(IEditorReference r : eRefs) {
			IEditorPart editor = r.getEditor(false);
			if(editor instanceof SearchEditor) {
				((SearchEditor)editor).search();
				break;
			}
		}
	}
	
	/**
	 * True only when getCloudAccountKey resolves a payment customer; the ProcessingException
	 * thrown in every other case becomes false.
	 */
	public static boolean hasCloudAccount() {
		try {
			if(CookbookActions.getCloudAccountKey() != null) return true;
		} catch (ProcessingException e) {
		}
		return false;
	}
	
	/**
	 * Resolves the identifier under which the active cloud account is known to the payment
	 * service. The account id is tried first, then the email address, and the first one that
	 * returns a customer is the key. Lookup exceptions are swallowed so that the email is still
	 * tried. A ProcessingException is thrown when no account is active, or when neither identifier
	 * finds a customer.
	 */
	public static String getCloudAccountKey() throws ProcessingException {
		CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		
		if(cloudAccount == null) {
			throw new ProcessingException("No Cook'n Cloud Account found. Please login with "
				+ "the Cook'n Cloud Account with which you have scubscribed.");
		}
		
		Customer customer = null;
		try {
			customer = Payment.getCustomer(cloudAccount.getAccountId());

			if(customer != null) {
				return cloudAccount.getAccountId();
			}
		} catch (Exception e) {
			//ignore
		}
		
		try {
			// customer is still null here whether the first lookup threw or returned nothing, so
			// the email attempt runs in both cases.
			if(customer == null) {
				customer = Payment.getCustomer(cloudAccount.getEmailAddress());
				
				if(customer != null) {
					return cloudAccount.getEmailAddress();
				}
			}
		} catch (Exception e) {
			//ignore
		}

		throw new ProcessingException("Please login with "
			+ "the Cook'n Cloud Account with which you have scubscribed.");
	}
	
	/**
	 * Pre-fills the billing preferences from the customer's first stored card. This happens only
	 * when an active cloud account resolves to a payment customer and all seven billing fields
	 * tested below are empty, so values already entered in those fields are kept. A customer with
	 * no card sources leaves the preferences unchanged. Payment and key errors are printed and
	 * leave the preferences as they were.
	 */
	public static void fillBillingFromCard() {
		CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		
		if(cloudAccount == null) return;
		
		if(CookbookActions.hasCloudAccount()) {
			try {
				String customerId = CookbookActions.getCloudAccountKey();
				if(customerId == null || customerId.isEmpty()) return;
				IPreferenceStore store = PlatformUI.getPreferenceStore();
				if(!store.getString("bill.first.name").isEmpty() || 
					!store.getString("bill.last.name").isEmpty() ||
					!store.getString("bill.address.1").isEmpty() ||
					!store.getString("bill.city").isEmpty() || 
					!store.getString("bill.STATE").isEmpty() ||
					!store.getString("bill.zip.code").isEmpty() ||
					!store.getString("bill.country").isEmpty()) {
					return;
				}
				
				try {
					Customer customer = Payment.getCustomer(customerId);
					if(customer != null) {
						if(customer.getSources() == null || 
							customer.getSources().getTotal_count() == 0) {
							return;
						}
					
						// The loop body runs for the first card only and then breaks. The
						// customer's email is stored alongside the card's address fields.
						for(Card card : customer.getSources().getData()) {
							IPreferenceStore prefs = PlatformUI.getPreferenceStore();
							prefs.setValue("bill.first.name", card.getName());
							prefs.setValue("bill.address.1", card.getAddress_line1());
							prefs.setValue("bill.address.2", card.getAddress_line2());
							prefs.setValue("bill.city", card.getAddress_city());
							prefs.setValue("bill.STATE", card.getAddress_state());
							prefs.setValue("bill.zip.code", card.getAddress_zip());
							prefs.setValue("bill.country", card.getAddress_country());
							prefs.setValue("bill.email", customer.getEmail());
							break;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			} catch (ProcessingException e) {
				e.printStackTrace();
			}
		} 		
	}
	
	/**
	 * Serialises the email, the password and the current time as a JSON object and encrypts that
	 * text with AesEncryptor. Returns null if building the JSON fails. Because of the timestamp,
	 * two calls in different milliseconds encrypt different text.
	 */
	public static String encryptCredentials(String emailAddress, String password) {
		String encryptedToken = null;
		JsonObject jo = new JsonObject();
		
		try {
			jo.put("email", emailAddress); 
			jo.put("password", password);
			jo.put("timestamp", System.currentTimeMillis());
			
			String json = jo.toString();
			encryptedToken = AesEncryptor.encrypt("<CIPHER_KEY>", "<CIPHER_IV>", json);
		} catch (JsonException e) {
		}
	
		return encryptedToken; 
	}	
	
	/**
	 * Exports one recipe by first copying it into a throw-away cookbook, since doExport takes a
	 * CookBook. The copy is created without syncing.
	 */
	public static void exportRecipe(RecipeDescriptor recipeDescriptor, String filepath) {
		CookBook copy = copyToTemporaryCookBook(recipeDescriptor);
		ExportDraleviaRecipeFileHandler handler = new ExportDraleviaRecipeFileHandler();
		handler.doExport(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), 
				false, null, null, copy, filepath);
	}

	/**
	 * Builds a new cookbook titled TEMPORARY_TRANSPORT holding one chapter of the same name and a
	 * copy of the recipe, and returns the book; a null descriptor gives null. Existing temporary
	 * books are deleted first, so the lookup by name below finds only the new one. Both titles
	 * equal the marker, so both create calls resolve their sync option to NO_SYNC.
	 */
	private static CookBook copyToTemporaryCookBook(RecipeDescriptor rd) {
	
		if(rd == null) return null;
		
		deleteTemporaryCookBooks();//cleanup any existing 'TEMPORARY' cookbooks
		
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		CookBook cook = new CookBook();
		cook.setTitle("TEMPORARY_TRANSPORT");
		cook.setDescription("");
		
		cookBookService.createCookBook(cook, false,  
			(cook.getTitle().toUpperCase().equals("TEMPORARY_TRANSPORT") ? SyncOption.NO_SYNC : SyncOption.SYNC));
		// The value returned by createCookBook is not kept, so the book is read back by name to
		// get the id that the chapter needs as its parent.
		CookBook book = cookBookService.findCookBookByName("TEMPORARY_TRANSPORT");
		
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		Folder folder = new Folder();
		folder.setTitle("TEMPORARY_TRANSPORT");
		folder.setDescription("");
		
		long id = folderService.createFolder(folder, book.getId(),  
			(folder.getTitle().toUpperCase().equals("TEMPORARY_TRANSPORT") ? SyncOption.NO_SYNC : SyncOption.SYNC));
		folder = folderService.findFolder(id);
	
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

		Recipe recipe = recipeService.findRecipe(rd.getId());
		copyRecipeInto(recipe, folder);
		
		return book;
	}
	
	/**
	 * Creates a copy of a recipe in the given chapter and attaches copies of its image, audio,
	 * video and theme. Media is read before the copy exists, keyed by the source recipe's id. Time
	 * and yield strings of "0" become empty. Ingredients with a null id are skipped, and linked
	 * recipes are fetched again by id. Kept ingredients carry their display order over unchanged,
	 * so a skipped one leaves a gap rather than a renumbering.
	 */
	private static void copyRecipeInto(Recipe recipe, Folder folder) {
		
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();

		Media recipeImage = mediaService.findImage(recipe.getId(), 
			MediaType2.toCode(MediaType2.RECIPE));
		Media recipeAudio = mediaService.findAudio(recipe.getId(), 
			MediaType2.toCode(MediaType2.RECIPE));
		Media recipeVideo = mediaService.findVideo(recipe.getId(), 
			MediaType2.toCode(MediaType2.RECIPE));

		Recipe copy = new Recipe();
		
		copy.setTitle(recipe.getTitle());
		copy.setDescription(recipe.getDescription());
		copy.setDisplayOrdinal(recipe.getDisplayOrdinal());
		copy.setThemeId(recipe.getThemeId());
		copy.setCookTime(recipe.getCookTime());
		copy.setCookTimeString(recipe.getCookTimeString());
		if(copy.getCookTimeString() != null && copy.getCookTimeString().trim().equals("0")) {
			copy.setCookTimeString("");
		}
		copy.setInstructions(recipe.getInstructions());
		copy.setPrepTime(recipe.getPrepTime());
		copy.setPrepTimeString(recipe.getPrepTimeString());
		if(copy.getPrepTimeString() != null && copy.getPrepTimeString().trim().equals("0")) {
			copy.setPrepTimeString("");
		}
		copy.setRank(recipe.getRank());
		copy.setServes(recipe.getServes());
		copy.setYield(recipe.getYield());
		if(copy.getYield() != null && copy.getYield().trim().equals("0")) {
			copy.setYield("");
		}
		copy.setIngredients(new ArrayList<>());
		List<Ingredient> mi = recipe.getIngredients();
		for(Ingredient ingredient : mi) {
			if(ingredient.getId() == null) continue;
			Ingredient duplicate = new Ingredient();
			duplicate.setAmount(ingredient.getAmount());
			duplicate.setBrand(ingredient.getBrand());
			duplicate.setFood(ingredient.getFood());
			duplicate.setPostQualifier(ingredient.getPostQualifier());
			duplicate.setPreQualifier(ingredient.getPreQualifier());
			duplicate.setDisplayOrder(ingredient.getDisplayOrder());
			
			RecipeDescriptor linkedRecipe = null;
			if(ingredient.getRecipeDescriptor() != null) {
				linkedRecipe = recipeService.findRecipe(ingredient.getRecipeDescriptor().getId());
			}
			
			duplicate.setRecipeDescriptor(linkedRecipe);
			copy.getIngredients().add(duplicate);
		}
		
		// The chapter is reloaded by id so createRecipe receives the stored folder. The new
		// recipe's id is then used for the media and theme copies.
		Recipe rec = recipeService.createRecipe(copy, folderService.findFolder(folder.getId()), 
			SyncOption.NO_SYNC);
		
		long copyId = rec.getId();
		if(recipeImage != null) copyMedia(copyId, mediaService, recipeImage);
		if(recipeAudio != null) copyMedia(copyId, mediaService, recipeAudio);
		if(recipeVideo != null) copyMedia(copyId, mediaService, recipeVideo);
		
		Theme theme = themeService.getThemeForDescriptor(recipe.getId());
		if(theme != null) {
			themeService.updateDescriptorTheme(theme.getId(), rec, SyncOption.NO_SYNC);
		}
	}
	
	/**
	 * Re-points an existing media object at the copied recipe and clears its id and uuid, so that
	 * addMedia stores it as a new record rather than updating the source one. The passed object
	 * itself is modified. Media without data is skipped.
	 */
	private static void copyMedia(long id, MediaService mediaService, Media media) {
		if(media.getMediaData() == null) return;
		media.setMediaData(media.getMediaData());
		media.setEntityId(id);
		media.setEntityType(MediaType2.toCode(MediaType2.RECIPE));
		media.setId(null);
		media.setUuid(null);
		mediaService.addMedia(media, SyncOption.NO_SYNC);
	}
	
	/**
	 * Removes every cookbook whose title is exactly TEMPORARY_TRANSPORT, without syncing. A
	 * failure on one book is ignored, so the remaining books are still tried.
	 */
	public static void deleteTemporaryCookBooks() {
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		Set<CookBook> books = cookBookService.findAllCookBooks();
		for(CookBook book : books) {
			if(book.getTitle().equals("TEMPORARY_TRANSPORT")) {
				try {
					cookBookService.removeCookBook(book, SyncOption.NO_SYNC);
				} catch(Exception e) {
				}
			}
		}
	}
	
	/**
	 * Fetches capture JSON for a URL and turns it into an unsaved Recipe. A null or blank response
	 * gives null; parse problems surface as a CaptureException from parseCaptureResult.
	 */
	public static Recipe captureRecipe(String sourceUrl) {
		String json = RecipeCapture.fetchCaptureJson(sourceUrl);
		if(json == null || json.trim().isEmpty()) return null;

		Recipe recipe = parseCaptureResult(json);
		
		return recipe;
	}
	
	/**
	 * Maps a capture response to a Recipe. Two layouts are accepted: a newer one with a data
	 * object that carries a version and the recipe, and an older one with the recipe at the top
	 * level. They differ in the description key (description or summary) and the image key
	 * (imageUrl or photo). A missing recipe object returns null. Any exception raised while
	 * reading fields is rethrown as a CaptureException with PARSE_FAILED.
	 */
	private static Recipe parseCaptureResult(String json) {
		Recipe recipe = new Recipe();
	
		JsonObject jo = new JsonObject(json);
		String code = jo.getAsString("code");
		
		String message = null;
		if(jo.has("message")) {
			message = jo.getAsString("message");
		}
		
		// A missing code, or any code other than the success or unknown-format values, rejects the
		// response with SERVER_REJECTED. The unknown-format code still goes on to field
		// extraction.
		if(code == null || (!code.equalsIgnoreCase("com.taldelin.cloud.api.model.RecipeCaptureResult.Code.SUCCESS") && 
				!code.equalsIgnoreCase("com.taldelin.cloud.services.capture.ErrorCode.RECIPE_FORMAT_UNKNOWN"))) {
			// A missing or blank server message falls back to a generic failure text.
			if(message == null || message.trim().equals("")) message = "Recipe Capture Failed";
			throw new CaptureException(
				CaptureErrorCode.SERVER_REJECTED, message);
		}
		
		JsonObject data = null;
		if(jo.has("data")) {
			data = jo.getAsJsonObject("data");
		}
		boolean newVersion = (data != null);
		
		if(newVersion && data != null) {
			// Only version 1 of the data layout is read. This check is outside the try, so the
			// caller receives SERVER_REJECTED rather than PARSE_FAILED.
			int version = data.getAsInt("version");
			if(version != 1) throw new CaptureException(
					CaptureErrorCode.SERVER_REJECTED, "Unsupported data version");
		}
		
		JsonObject jRecipe = null;
		try {
			if(newVersion) jRecipe = data.getAsJsonObject("recipe");
			else jRecipe = jo.getAsJsonObject("recipe");
			if(jRecipe == null) return null;
			if(jRecipe.has("format")) {
				if(!jRecipe.isNonNullPrimitive("format")) {
					String s = jRecipe.getAsString("format", null);
					boolean pn = ("UNKNOWN".equalsIgnoreCase(s));
				}
			}

			String s = (newVersion ? "description" : "summary");
			recipe.setDescription(jRecipe.getAsString(s, null));
			String author = jRecipe.getAsString("author", null);
			String totalTime = jRecipe.getAsString("totalTime", null);
			String recipeType = jRecipe.getAsString("recipeType", null);
			String review = jRecipe.getAsString("review", null);
			
			// Author, recipe type, total time and review are gathered as extra lines for the
			// description. For example, recipeType "Soup" and totalTime "1h" give "Recipe Type:
			// Soup\nTotal Time: 1h", which joinNonEmptyLines turns into the same two lines
			// separated by a blank line. Review text is added without a label.
			StringBuilder sb = new StringBuilder();
			if(author != null && !author.trim().equals("")) {
				if(sb.length() > 0) sb.append('\n');
				sb.append("Author: ");
				sb.append(author);
			}
			if(recipeType != null && !recipeType.trim().equals("")) {
				if(sb.length() > 0) sb.append('\n');
				sb.append("Recipe Type: ");
				sb.append(recipeType);
			}
			if(totalTime != null && !totalTime.trim().equals("")) {
				if(sb.length() > 0) sb.append('\n');
				sb.append("Total Time: ");
				sb.append(totalTime);
			}
			if(review != null && !review.trim().equals("")) {
				if(sb.length() > 0) sb.append('\n');
				sb.append(review);
		 	}
			
			String summary = sb.toString();
			if(!summary.isEmpty()) {
				String description = recipe.getDescription();
				if(description != null && !description.isEmpty()) description += "\n";
				summary = joinNonEmptyLines(summary);
				if(!summary.isEmpty()) {
					description += summary;
					description = description.replace("(null)", "");
					description = description.replace("null", "");
					recipe.setDescription(description);
				}
			}
			
			String pt = jRecipe.getAsString("prepTime", null);
			recipe.setPrepTimeString(pt);
			String ct = jRecipe.getAsString("cookTime", null);
			recipe.setCookTimeString(ct);
			
			// Instruction steps are joined one per line, then joinNonEmptyLines drops empty steps
			// and puts a blank line between the others.
			if(jRecipe.isNonNullArray("instructions")) {
				JsonArray instructions = jRecipe.getAsJsonArray("instructions");
				if(instructions.length() > 0) {
					StringBuilder sBuilder = new StringBuilder();
					for(int i = 0; i < instructions.length(); i++) {
						if(sBuilder.length() > 0) sBuilder.append('\n');
						sBuilder.append(instructions.getAsString(i));
					}
					s = joinNonEmptyLines(sBuilder.toString());
					recipe.setInstructions(s);
				}
			}
	
			String sourceUrl = jRecipe.getAsString("sourceUrl", null);
			if(sourceUrl != null && !sourceUrl.trim().equals("")) {
				String source = sourceUrl;
				if(source != null && !source.trim().equals("")) {
					source = source.replace("https", "");
					source = source.replace("http", "");
					source = source.replace("//", "");
					source = source.replace(":", "");
					String[] items = source.split("/");
					if(items[0] != null && !items[0].trim().equals("")) {
						source = items[0];
						source = source.replace("www.", "");
					}
				}
				String scheme = sourceUrl.trim().toLowerCase();
				if(scheme.startsWith("http:") || scheme.startsWith("https:")) {
					s = "Source: <a href=\"";
					s += StringEscapeUtils.escapeHtml(sourceUrl);
					s += "\">";
					s += StringEscapeUtils.escapeHtml(source);
					s += "</a>";
				} else {
					s = "Source: ";
					s += StringEscapeUtils.escapeHtml(source);
				}
				
				String text;
				if(s != null && !s.trim().equals("")) {
					String instructions = recipe.getInstructions();
					if(instructions != null && !instructions.trim().equals("")) {
						text = instructions + '\n' + '\n';
						text += s;
					} else {
						text = s;
					}
					recipe.setInstructions(text);
				}
			}
			
			s = jRecipe.getAsString("name", null);
			recipe.setTitle(s);
			
			String imageurl = jRecipe.getAsString(newVersion ? "imageUrl" : "photo", null);
			recipe.setImageurl(imageurl);
			
			// Yield defaults to an empty string, not null, when absent.
			s = jRecipe.getAsString("yield", "");
			recipe.setYield(s);
			
			// Serves takes the first run of digits left after letters are removed, and defaults to
			// 1 when the text is missing, has no digits or parses to zero. For example, "Serves
			// 4-6" becomes "4-6" and then 4, while "a dozen" loses every letter and falls back to
			// 1. A digit run too large for an int throws NumberFormatException, which the catch
			// turns into PARSE_FAILED.
			s = jRecipe.getAsString("serves", null);
			if(s != null && !s.trim().equals("")) {
				String ss = s.replaceAll("[a-zA-Z]", "");
				if(ss != null && !ss.trim().equals("")) {
					s = ss.trim();
					int value = 0;
					if(s != null) {
						Pattern pattern = Pattern.compile("\\d+", Pattern.DOTALL);
						Matcher matcher = pattern.matcher(s);
						if(matcher.find()) {
							value = Integer.parseInt(matcher.group());
						}
					}
					if(value > 0)
						recipe.setServes(value);
					else recipe.setServes(1);
				} else recipe.setServes(1);
			} else recipe.setServes(1);
			
			// Ingredients are parsed only from a non-empty array; otherwise setIngredients is not
			// called here.
			if(jRecipe.isNonNullArray("ingredients")) {
				JsonArray jsonArray = jRecipe.getAsJsonArray("ingredients");
				if(jsonArray.length() > 0) {
					parseIngredients(jsonArray, recipe);
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
			throw new CaptureException(
				CaptureErrorCode.PARSE_FAILED, e.getMessage());
		}
		return recipe;
	}
	
	/**
	 * Converts captured ingredient objects into unsaved Ingredient entries, in array order, and
	 * sets them on the recipe. Null array entries are skipped without using up a display order, so
	 * the orders run contiguously from 0. The ingredient text is matched against food names, first
	 * singular then plural, taking the first hit. Text that matches no food is kept as the
	 * post-qualifier.
	 */
	private static void parseIngredients(JsonArray array, Recipe recipe) {
		Collection<Ingredient> ingredients = new ArrayList<Ingredient>();
		IngredientService ingredientService = 
				ServiceFactory.getInstance().getIngredientService();
		UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
		int index = 0;
		for(int i = 0; i < array.length(); i++) {
			JsonObject object = array.getAsJsonObject(i);
			if(object == null) continue;
			
			Ingredient ingredient = new Ingredient();
			ingredient.setDisplayOrder(index++);
			String s = object.getAsString("ingredient", null);
			if(s != null && !s.trim().equals("")) {
				if(s != null && !s.trim().equals("")) {
					List<Food> foods = ingredientService.findFoodByName(s);
					if(foods != null && !foods.isEmpty()) {
						Food food = foods.get(0);
						ingredient.setFood(food);
					} else {
						foods = ingredientService.findFoodByPluralName(s);
						if(foods != null && !foods.isEmpty()) {
							Food food = foods.get(0);
							ingredient.setFood(food);
						}else {
							ingredient.setPostQualifier(s);
						}
					}
				}
			}
			
			// The suffix is joined to any unmatched ingredient text with a space; for example,
			// text "shallot" with suffix "minced" gives the post-qualifier "shallot minced".
			s = object.getAsString("ingredientSuffix", null);
			if(s != null && !s.trim().equals("")) {
				String q1 = ingredient.getPostQualifier();
				if(q1 != null) {
					q1 += " ";
					q1 += s;
					ingredient.setPostQualifier(q1);
				}
				else ingredient.setPostQualifier(s);
			}
			
			s = object.getAsString("ingredientPrefix", null);
			if(s != null && !s.trim().equals("")) {
				ingredient.setPreQualifier(s);
			}
			String quantity = object.getAsString("quantity", null);
			String units = object.getAsString("units", null);
			// With neither quantity nor units, an empty Amount is still set, so every parsed
			// ingredient has a non-null amount.
			if((quantity == null || quantity.trim().equals(""))
				&& (units == null || units.trim().equals(""))) {
				ingredient.setAmount(new Amount());
			}else {		
				Amount amount = new Amount();
				if(quantity != null && !quantity.trim().equals("")) {
					amount.setQuantityString(quantity);
				}
				if(units != null && !units.trim().equals("")) {
					String s1 = units;
					// Units are looked up by name, then plural name, then abbreviation, then by
					// abbreviation with a trailing dot removed, then with a trailing s removed
					// from what remains. For example, "Tbsps." is tried as "Tbsps." in the first
					// three lookups, then as the abbreviation "Tbsps", then as "Tbsp". The first
					// match of the first successful lookup wins.
					List<Unit> matches = unitsService.findUnitByName(s1);
					if(!matches.isEmpty()) amount.setUnit(matches.get(0));
					else {
						matches = unitsService.findUnitByPluralName(s1);
						if(!matches.isEmpty()) amount.setUnit(matches.get(0));
						else {
							matches = unitsService.findUnitByAbbrvName(s1);

							if(matches.isEmpty()) {
								if(s1.endsWith(".")) {
									s1 = s1.substring(0, s1.lastIndexOf("."));
									matches = unitsService.findUnitByAbbrvName(s1);
								}
							}
							
							if(matches.isEmpty()) {
								if(s1.endsWith("s")) {
									matches = unitsService.findUnitByAbbrvName(s1.substring(0, s1.lastIndexOf("s")));
								}
							}

							if(!matches.isEmpty()) amount.setUnit(matches.get(0));
							else 
								if(ingredient.getPreQualifier() != null) {
								String qualifier = ingredient.getPreQualifier();
								qualifier = object.getAsString("units", null) + " " + qualifier;
								ingredient.setPreQualifier(qualifier); 
							} else ingredient.setPreQualifier(
								object.getAsString("units", null));
						}
					}
				}
				
				ingredient.setAmount(amount);
			}
			
			// When nothing structured was recognised, the full text of the line becomes the
			// post-qualifier, so the ingredient is not left blank.
			if(ingredient.getFood() == null && ingredient.getPreQualifier() == null &&
					ingredient.getPostQualifier() == null && (quantity == null || quantity.trim().equals(""))
					&& (units == null || units.trim().equals(""))) {
				s = object.getAsString("ingredientFulltext", null);
				if(s != null && !s.trim().equals("")) {
					ingredient.setPostQualifier(s);		
				}
			}
			
			ingredients.add(ingredient);
		}
		recipe.setIngredients(ingredients);
	}
	
	/**
	 * Splits on newlines, drops lines that are empty or only whitespace, and rejoins the rest with
	 * a blank line between them; null gives "". For example, "a\n\n b\n" yields "a\n\n b", keeping
	 * the leading space of " b".
	 */
	private static String joinNonEmptyLines(String s) {
		if(s == null) return "";
		String[] ss = s.split("[\n]");
		StringBuilder sBuilder = new StringBuilder();
		for(String str : ss) {
			if(str.trim().equals("")) continue;
			if(!sBuilder.toString().equals("")) sBuilder.append("\n\n");
			sBuilder.append(str);
		}
		return sBuilder.toString();
	}

	
	/**
	 * Sets the static CaptureHandler.enabled flag, then asks the capture command to re-evaluate
	 * its enablement against a new EvaluationContext.
	 */
	public static void enableCaptureCommand(boolean enable) {
		ICommandService commandService = PlatformUI.getWorkbench().getService(
				ICommandService.class);
		Command command = commandService.getCommand("com.taldelin.dralevia.ui.commands.captureCommand");
		CaptureHandler.enabled = true;
		EvaluationContext evalContext = new EvaluationContext(null, Boolean.TRUE);
		command.setEnabled(evalContext);
	}


	/**
	 * Disables the back and forward navigation tool items that ToolbarController finds; an item
	 * that is not found is skipped.
	 */
	public static void disableToolbarButtons(boolean disable) {
		
		MToolBarElement navBack = ToolbarController.getInstance().
			findNavigationItem(true);
		if(navBack != null) ((ToolItem)navBack.getWidget()).setEnabled(false);
		
		MToolBarElement navFwd = ToolbarController.getInstance().
			findNavigationItem(false);
		if(navFwd != null) ((ToolItem)navFwd.getWidget()).setEnabled(false);
	}
	
	/**
	 * Creates a personal cookbook, shared and published, with seven standard chapters for the
	 * active cloud account. Unless force is set, this runs only when exactly one cookbook exists
	 * and it carries one specific stock title. Nothing is created when no account is active. A
	 * RuntimeException is thrown when creation returns an id below 1.
	 */
	public static void createDefaultCookBook(boolean force) {
		
		if(!force) {
			CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
			List<CookBookDescriptor> list = cookBookService.findAllCookBookDescriptors();
			
			if(list == null || list.size() != 1) return;
			CookBookDescriptor cbd = list.get(0);
			if(!cbd.getTitle().equals("The Ultimate Cook'n Cookbook")) return;
		}
	
		CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		
		if(cloudAccount == null) return;

		String name = cloudAccount.getFirstName();
		// Without a stored first name, the user name comes from the current membership, and
		// looking that up needs the trial status from an account-info request first.
		if(name == null || name.isEmpty()) {
			boolean trial = false;
			AccountManagementResult amr = CookbookActions
				.requestAccountInfo(cloudAccount.getEmailAddress(), 
					cloudAccount.getPasswordPlainText());		
			trial = amr.isTrial();
			UsageMetricsService service2 = ServiceFactory.getInstance().getUsageMetricsService();
			amr = service2.getCurrentMembership(cloudAccount, trial);
			name = amr.getUserName();
		}
		
		CookBook cookBook = new CookBook();
		name = String.format("%s's Recipes", name);
		// The display order and ordinal are both set to -10, below any value counted from zero
		// such as the chapter orders here or those reorderDisplayOrdinals assigns.
		cookBook.setDisplayOrder(-10);
		cookBook.setDisplayOrdinal((double)-10);
		cookBook.setTitle(name);
		cookBook.setShareState(ShareState.SHARED);
		cookBook.setPublishState(PublishState.SHARED);
		
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		long id = cookBookService.createCookBook(cookBook, false, SyncOption.SYNC);
		
		if(id < 1) {
			throw new RuntimeException("Unknown error occurred");
		}
		
		List<String> names = new ArrayList<String>();
		names.add("Breakfasts");
		names.add("Desserts");
		names.add("Main Dishes");
		names.add("Salads");
		names.add("Sandwiches");
		names.add("Side Dishes");
		names.add("Soups");

		// Each chapter's display order and ordinal equal its list index, from 0 for Breakfasts to
		// 6 for Soups. Only the first chapter's id is stored, under the capture.chapter.id
		// preference.
		for(int i = 0; i < names.size(); i++) {
			String chapterName = names.get(i);
			Folder folder = new Folder();
			folder.setTitle(chapterName);
			int displayOrder = i;
			folder.setDisplayOrder(displayOrder);
			folder.setDisplayOrdinal((double)displayOrder);
			folder.setShareState(ShareState.SHARED);
			folder.setPublishState(PublishState.SHARED);
			
			FolderService fs = ServiceFactory.getInstance().getFolderService();
			Long chapterId = fs.createFolder(folder, id, SyncOption.SYNC);
			
			if(i == 0) {
				IPreferenceStore store = PlatformUI.getPreferenceStore();
				store.setValue("capture.chapter.id", chapterId.longValue());
			}
		}
	}
	
	/**
	 * Delegates to the cloud account management client from ServiceFactory and returns its result
	 * unchanged.
	 */
	public static AccountManagementResult requestAccountInfo(String username, String password) {
		ServiceFactory sf = ServiceFactory.getInstance();

		CloudAccountMgmtClient client = sf.getCloudAccountMgmtClient();
		AccountManagementResult amr = client.requestInfo(username, password);
		return amr;
	}
	
	/**
	 * Queries the search service with the query, the OS name and, on version 13, an extra v=3
	 * parameter, and returns the response body as text. A non-200 status, or any URI or I/O error,
	 * returns the literal "Search Failed." instead, so callers must test for that string rather
	 * than for null.
	 */
	public static String searchRecipes(String query) {
		
		String json = null;
		
		try {
			final URIBuilder builder = new URIBuilder();
			
			builder
				.setScheme("http")
				.setHost("search.vendor.example")
				.setPath("/api/v2/search/find2")
				.setParameter("q", query)
				.setParameter("p", PlatformSupport.osName());
			if(Version.isVersion13()) builder.addParameter("v", "3");
			final URI uri = builder.build();

            final HttpGet request = new HttpGet(uri);
            final HttpClient httpclient = HttpClientBuilder.create().build();
            
			final HttpResponse response = httpclient.execute(request);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "Search Failed.";
			}

			final HttpEntity entity = response.getEntity();
			final Header ce = entity.getContentEncoding();
			// The charset is taken from the entity's Content-Encoding header value when present
			// and supported; otherwise UTF-8 is used.
			String charset = (ce == null ? null : ce.getValue());
			charset = (charset == null ? "UTF-8" : charset.trim());
			final Charset cs = (Charset.isSupported(charset) ? Charset.forName(charset) : Charset.forName("UTF-8"));
			final BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), cs));
			
			String strLine = null;
			final StringBuilder sBuilder = new StringBuilder();
			// Lines are rejoined with '\n', so line endings become '\n' and a trailing line break
			// is dropped.
			while((strLine = reader.readLine()) != null) {
				if(sBuilder.length() > 0) sBuilder.append('\n');
				sBuilder.append(strLine);
			}
			json = sBuilder.toString();
		} catch(URISyntaxException e) {
		} catch(UnsupportedEncodingException e) {
		} catch(ClientProtocolException e) {
		} catch(IOException e) {
		}
		
		if(json == null) json = "Search Failed.";
		return json;
	}
	
	/**
	 * Returns a new Recipe with the same id and field values. Ingredients are rebuilt through
	 * copyIngredients, so they come back reloaded from the services, sorted and trimmed. A null
	 * ingredient collection stays unset.
	 */
	public static Recipe copyRecipe(Recipe recipe) {
		Recipe m = new Recipe();
		m.setId(recipe.getId());
		m.setCategories(recipe.getCategories());
		m.setCookTime(recipe.getCookTime());
		m.setCookTimeString(recipe.getCookTimeString());
		m.setDescription(recipe.getDescription());
		m.setDisplayOrdinal(recipe.getDisplayOrdinal());
		if(recipe.getIngredients() != null)
			m.setIngredients(copyIngredients(recipe.getIngredients().toArray(new Ingredient[]{})));
		m.setInstructions(recipe.getInstructions());
		m.setPrepTime(recipe.getPrepTime());
		m.setPrepTimeString(recipe.getPrepTimeString());
		m.setRank(recipe.getRank());
		m.setServes(recipe.getServes());
		m.setTitle(recipe.getTitle());
		m.setYield(recipe.getYield());
		m.setImageurl(recipe.getImageurl());
		return m;
	}
	
	/**
	 * Builds a new Menu with the menu's id, title, description and ordinal. Its ingredients come
	 * from the separate list argument, copied through copyIngredients, not from the menu.
	 */
	public static Menu copyMenu(Menu menu, ArrayList<Ingredient> ingredients) {
		Menu m = new Menu();
		m.setId(menu.getId());
		m.setDescription(menu.getDescription());
		m.setDisplayOrdinal(menu.getDisplayOrdinal());
		m.setIngredients(copyIngredients(ingredients.toArray(new Ingredient[0])));
		m.setTitle(menu.getTitle());
		return m;
	}
	
	/**
	 * Rebuilds each ingredient with the same id, display order and qualifiers, and a new Amount
	 * holding the quantity string and unit of the ingredient being copied. Brand and food are
	 * reloaded from the ingredient service by id. The results are returned sorted and trimmed. An
	 * ingredient that links a recipe but has no amount gets an empty Amount with a blank Unit.
	 */
	public static Collection<Ingredient> copyIngredients(Ingredient[] ingredients) {
		List<Ingredient> copies = new ArrayList<Ingredient>();
		IngredientService ingredientService = 
				ServiceFactory.getInstance().getIngredientService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		for(Ingredient original : ingredients) {
			Ingredient ingredient = new Ingredient();
			ingredient.setId(original.getId());
			Amount originalAmount = original.getAmount();
			Amount amount = (originalAmount == null ? null : new Amount());
			if(amount != null) {
				if(originalAmount.getQuantity() != null) originalAmount.setQuantity(Fraction.getFraction(
					(originalAmount.getQuantity() + "")));
				amount.setQuantityString(originalAmount.getQuantityString());
				amount.setUnit(originalAmount.getUnit());
			}
			ingredient.setAmount(amount);
			
			ingredient.setBrand(null);
			if(original.getBrand() != null)
				if(original.getBrand().getId() != null)
					ingredient.setBrand(ingredientService.getBrandById(
						original.getBrand().getId()));
			
			ingredient.setDisplayOrder(original.getDisplayOrder());
			ingredient.setFood(null);
			
			if(original.getFood() != null)
				if(original.getFood().getId() != null)
					ingredient.setFood(ingredientService.getFoodItem(
						original.getFood().getId()));
			
			if(original.getRecipeDescriptor() != null)
				if(original.getRecipeDescriptor().getId() != null)
					ingredient.setRecipeDescriptor(recipeService.findRecipeDescriptor(
						original.getRecipeDescriptor().getId()));
			
			ingredient.setPostQualifier(original.getPostQualifier());
			ingredient.setPreQualifier(original.getPreQualifier());
			ingredient.setRecipeDescriptor(original.getRecipeDescriptor());
			if(original.getRecipeDescriptor() != null && original.getAmount() == null) {
				amount = new Amount();
				amount.setUnit(new Unit());
				ingredient.setAmount(amount);
			}
			copies.add(ingredient);
		}
		return sortIngredients(copies);
	}
	
	/**
	 * Orders ingredients by ascending display order with an in-place exchange sort, then hands the
	 * list to RecipeHelper.trimIngredients. For example, orders [2, 0, 1] become [0, 2, 1] when
	 * position 0 is compared with position 1, then [0, 1, 2] when positions 1 and 2 are compared.
	 */
	private static Collection<Ingredient> sortIngredients(Collection<Ingredient> ingredients) {
		Ingredient[] array = ingredients.toArray(new Ingredient[ingredients.size()]);
		
        for(int index1 = 0; index1 < array.length-1; index1++) {
            for(int index2 = index1+1; index2 < array.length; index2++) {
            	if(array[index2].getDisplayOrder() < array[index1].getDisplayOrder()) {
            		Ingredient t = array[index1];
            		array[index1] = array[index2];
            		array[index2] = t;
            	}
            }
        }		
		List<Ingredient> list = new ArrayList<Ingredient>();
		for(Ingredient i : array) list.add(i);
		return RecipeHelper.getInstance().trimIngredients(list, false);
	}

	/**
	 * Copies the collection into a new ArrayList in its iteration order; toFolderList does the
	 * same for folders.
	 */
	public static List<Category> toCategoryList(Collection<Category> categories) {
		List<Category> list = new ArrayList<Category>();
		Iterator<Category> iterator = categories.iterator();
		while(iterator.hasNext()) list.add(iterator.next());
		return list;
	}

	public static List<Folder> toFolderList(Collection<Folder> folders) {
		List<Folder> list = new ArrayList<Folder>();
		Iterator<Folder> iterator = folders.iterator();
		while(iterator.hasNext()) list.add(iterator.next());
		return list;
	}
	
	/**
	 * Builds a JSON feed of up to 25 randomly chosen recipes that have photos. Each item has the
	 * title, the description, an _openEditor(7, id) action string in the sourceUrl field, an image
	 * address on the local image endpoint, and a favicon address. An empty photo search returns
	 * the feed with itemCount 0. A JsonException ends the build silently, and whatever was built
	 * so far is returned.
	 */
	public static String buildFeedJson() {
		JsonObject jo = new JsonObject();
		JsonArray feedItems = new JsonArray();

		try {
			jo.put("timestamp", System.currentTimeMillis());
			jo.put("itemCount", feedItems.length());
			jo.put("feedItems", feedItems);
			RecipeService rs = ServiceFactory.getInstance().getRecipeService();
			List<Long> ids = rs.searchPhotos(new HashMap<>());
			if(ids.isEmpty()) {
				return jo.toString();
			}
			List<Long> selectedIds = new ArrayList<Long>();
			Random r = new Random();
			int count = (ids.size() >= 25 ? 25 : ids.size());
			// Ids are drawn at random and kept only if not already chosen; the loop keeps drawing
			// until count distinct ids are held, with count capped at 25 and at the list size.
			while(selectedIds.size() < count) {
				long id = ids.get(r.nextInt(ids.size()));
				if(!selectedIds.contains(id))
					selectedIds.add(id);
			}

			for(Long id : selectedIds) {
				RecipeDescriptor rd = rs.findRecipeDescriptor(id);
				// A descriptor that no longer resolves is skipped, so itemCount can be lower than
				// the number of ids chosen.
				if(rd != null) {
					JsonObject item = new JsonObject();
					item.put("title", rd.getTitle());
					item.put("sourceUrl", "_openEditor(7, " + rd.getId() + ")");
					String s = "http://localhost:5918/getImage?rid=" + rd.getId() + 
							"&entity=4";
					item.put("imageUrl", s);
					String description = rd.getDescription();
					if(description == null) description = "";
					item.put("description", description);
					item.put("faviconUrl", "http://www.vendor.example/favicon.ico");
					feedItems.put(item);
				}
			}

			// The header fields are written again so that itemCount reflects the items actually
			// added.
			jo.put("timestamp", System.currentTimeMillis());
			jo.put("itemCount", feedItems.length());
			jo.put("feedItems", feedItems);

		} catch(JsonException e) {
		}

		return jo.toString();
	}

	
	/**
	 * Wraps each chapter of a saved cookbook with its thumbnail URLs and recipe count. A book with
	 * a null id gives an empty list.
	 */
	public static List<ChapterWrapper> buildChapterWrappers(CookBook book) {		
		List<ChapterWrapper> wrappers = new ArrayList<ChapterWrapper>();
		
		if(book.getId() == null) return wrappers;

		FolderService fs = ServiceFactory.getInstance().getFolderService(); 
		Set<Folder> folders = fs.findAllFoldersWithParent(book.getId());
		for(Folder folder : folders) {
			ChapterWrapper wrapper = new ChapterWrapper();
			wrapper.setFolder(folder);
			wrapper.setImages(findChapterImages(folder, wrapper));
			wrappers.add(wrapper);
		}
		return wrappers;
	}
	
	/**
	 * Collects thumbnail URLs for a chapter and records the chapter's recipe count on the wrapper.
	 * Recently added recipes with stored image data come first. The chapter's other recipes with
	 * image data are then added while fewer than six are held, skipping any id already taken.
	 * Finally a fixed inline placeholder image pads the list up to six entries.
	 */
	private static List<String> findChapterImages(Folder folder, ChapterWrapper wrapper) {
		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		List<Long> ids = categoryService.findRecentlyAddedRecipeIds(folder.getId());
		List<Long> validIds = new ArrayList<Long>();
		List<String> imageUrls = new ArrayList<String>();
		for(Long id : ids) {
			Media image = ServiceFactory.getInstance().getMediaService().findImage(id, 
				MediaType2.toCode(MediaType2.RECIPE));
			if(image != null) {
				if(image.getMediaData() == null) continue;
				validIds.add(id);
				imageUrls.add("http://localhost:5918/getResizedImage?rid=" + 
					id + "&entity=4&w=90&h=90&d=false");
			}
		}
		
		List<RecipeDescriptor> recipes = recipeService.findRecipesByChapterId(folder.getId());
		wrapper.setRecipesCount(recipes.size());

		// For example, two recent recipes with images leave room for four more from the chapter
		// before the placeholder is needed.
		if(validIds.size() < 6) {
			for(RecipeDescriptor recipe : recipes) {
				Media image = ServiceFactory.getInstance().getMediaService().findImage(recipe.getId(), 
					MediaType2.toCode(MediaType2.RECIPE));
				if(validIds.size() < 6) {
					if(!validIds.contains(recipe.getId())) {
						if(image != null) {
							if(image.getMediaData() == null) continue;
							imageUrls.add("http://localhost:5918/getResizedImage?rid=" + 
								recipe.getId() + "&entity=4&w=90&h=90&d=false");
							validIds.add(recipe.getId());
						}
					}
				}
				else break;
			}
		}
		
		// pad with a blank placeholder image up to six entries
		while(imageUrls.size() < 6) {
			imageUrls.add("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAFoAAABaCAQAAACSoYmJAAAAXElEQVR42u3OAQkAAAgDMJ/cyFawhSBsCZbpeifS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tLS0tcWMg6BB3pe/2UAAAAASUVORK5CYII=");
		}

		return imageUrls;
	}

	// ------------------------------------------------------------------ bookshelf and library actions

	/** Adds a new menu to a section of the bookshelf (e.g. "Menus"). */
	public static void addMenuToFolder(Menu menu, String folderName) {
		// The folder name is passed to addToBookshelf as the element, which skips the add if that
		// pair is already present. Open editors are refreshed either way.
		addToBookshelf(menu, folderName);
		refreshOpenEditors();
	}

	/** Shows a changed menu under its new name in the bookshelf. */
	public void updateMenuInShelf(Menu menu) {
		// Updates the cached menu entry through updateDescriptorInShelf, then reloads open
		// editors, including any MenuHomeEditor table.
		updateDescriptorInShelf(menu);
		refreshOpenEditors();
	}

	/**
	 * A recipe was deleted in its editor: its editors are closed and it leaves the bookshelf and
	 * the recipe view.
	 */
	public static void onRecipeDeleted(Recipe recipe) {
		if (recipe == null) {
			return;
		}
		// The parent chapter is looked up before the editors are closed and is passed to
		// removeFromBookshelf. A recipe without a parent id is removed with a null parent.
		Folder parent = recipe.getParentId() == null ? null
			: ServiceFactory.getInstance().getFolderService().findFolder(recipe.getParentId());
		// A Recipe is a RecipeDescriptor, so closeEditorsForType tags it with type 4 and closes
		// its recipe editors.
		closeEditorsForType(recipe);
		BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
		ContentActions.removeFromBookshelf(recipe, parent, bookshelfView != null ? bookshelfView.getTreeViewer() : null);
		refreshViews();
	}
}
