/*
 * Exports cookbooks, chapters, recipes or menus from the workbench into a .dvo export file.
 * doExport works out what to export from a chosen book or from the active view or editor. For
 * single recipes and chapters it first builds a temporary cookbook titled TEMPORARY_TRANSPORT that
 * holds copies of them. It then picks the output path, from a save dialog or from the temp folder,
 * and runs ExportCookbookTask or ExportDraleviaRecipeTask in a progress dialog. The collect
 * methods walk menus and recipes into id lists. While walking, they write theme and media files
 * into the temp folder and record their names in exportFileNames, the list form that addFilesToZip
 * reads. doExport assigns the service fields, so it must run before any helper that uses them.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.VolumeWeightConversion;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.EntityType;
import com.dralevia.ui.ExportProgressDialog;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.ingredients.CookBookTitleCleaner;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler that exports cookbooks, chapters, recipes or menus to a *.dvo file
 * that can be imported again.
 * 
 */
public class ExportDraleviaRecipeFileHandler extends AbstractHandler {

	/**
	 * Filter labels shown in the save dialog; each entry pairs by index with FILTER_EXTENSIONS.
	 */
	private static final String[] FILTER_NAMES = new String[] { "Export Files [*.dvo]" };

	private static final String[] FILTER_EXTENSIONS = new String[] { "*.dvo" };

	/**
	 * Used only to join the Windows dialog's filter path with the chosen file name.
	 */
	private static final String FILE_SEPARATOR = File.separator;

	/**
	 * Names of files written into the temp folder by the collect and export helpers, stored
	 * relative to that folder so addFilesToZip can rebuild their paths and use them as entry
	 * names.
	 */
	List<String> exportFileNames = new ArrayList<String>();

	/**
	 * Ids of themes whose files were already written, so that a theme shared by a recipe, its
	 * chapter and its cookbook is exported once.
	 */
	List<Long> exportedThemeIds = new ArrayList<Long>();

	/**
	 * Menus picked for export; doExport resets it to null on every run and fills it from a
	 * bookshelf multi-selection or the menu planning view.
	 */
	Menu[] selectedMenus = null;

	/**
	 * Assigned from ServiceFactory at the start of each doExport; the transport and copy helpers
	 * read these fields and need them set.
	 */
	CookBookService cookBookService = null;

	FolderService folderService = null;		

	RecipeService recipeService = null;

	private ThemeService themeService = null;

	private MediaService mediaService = null;
	
	/**
	 * True only while a transport cookbook made by this handler exists; it guards
	 * removeTransportBook so that it never deletes a user's book.
	 */
	private boolean transportCreated = false;
	
	String exportPath = null;
	
	/**
	 * Recreated as an empty list on each doExport run and written out by writeRecipeList.
	 */
	List<String> recipeListLines = null;

	/**
	 * Command entry point: always asks the user for the target file and lets the active part
	 * decide what is exported.
	 */
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);
		return doExport(window, true, null, null, null, null);
	}

	/**
	 * With promptForFile false, the file goes to the temp folder under a name derived from the
	 * selection, unless no such name could be derived.
	 */
	public final Object exportActive(IWorkbenchWindow window, boolean promptForFile) {
		return doExport(window, promptForFile, null, null, null, null);
	}

	/**
	 * Create a file dialog for the actual export.
	 * 
	 * @param window
	 *            the current workbench window
	 * @return Always <code>null</code>
	 */
	public final Object doExport(IWorkbenchWindow window, boolean promptForFile, IWorkbenchPart activePart, Object selectedElement, CookBook chosenBook, String targetPath) {

		// Resolution order: a saved chosenBook wins. Otherwise the active part is inspected. If
		// nothing exportable results, the user is told and null is returned. The selection's title
		// seeds the suggested file name.
		UsageTracker.track(UsageEvent.EXPORT_A_DVO_FILE);
		Shell shell = window.getShell();
		CookBook exportBook = chosenBook;
		CookBook[] books = null;	
		Menu menu = null;
		selectedMenus = null;
		String exportPath = targetPath;
		String bookName = null;
		

		// Find all services
		cookBookService = ServiceFactory.getInstance().getCookBookService();
		// Services are fetched on every run rather than once, so the helpers below always see the
		// current factory's instances.
		folderService = ServiceFactory.getInstance().getFolderService();
		recipeService = ServiceFactory.getInstance().getRecipeService();
		themeService = ServiceFactory.getInstance().getThemeService();
		mediaService = ServiceFactory.getInstance().getMediaService();

		Image icon = PluginActivator.getDefault().getImage("app");

		recipeListLines = new ArrayList<String>();

		// Remove transport cookbooks left over from earlier exports
		if (exportBook == null
				|| (exportBook != null && !exportBook.getTitle().equals(
						"TEMPORARY_TRANSPORT"))) {
			// Sweeps every cookbook titled TEMPORARY_TRANSPORT left by earlier runs. The
			// createTransport methods look their new book up by that title, so the title must be
			// unique before they run. Removal failures are ignored so the export can go on. The
			// sweep is skipped when the chosen book is itself the transport book, which is then
			// exported as the only book.
			Set<CookBook> books2 = cookBookService.findAllCookBooks();
			for (CookBook book : books2) {
				if (book.getTitle().equals("TEMPORARY_TRANSPORT")) {
					try {
						cookBookService.removeCookBook(book, SyncOption.NO_SYNC);
					} catch (Exception e) {

					}

				}
			}
		} else {			
			books = new CookBook[] { exportBook };
		}

		// Find selected item, if none, then grab the CookBook
		if ((exportBook == null || exportBook.getId() == null)) {
			// Reached when no book was passed or the passed one was never saved (null id); the
			// active part decides what to export.
			IWorkbenchPart activeView2 = window.getActivePage().getActivePart();
			if (activeView2 instanceof BookshelfView) {
				BookshelfView view = (BookshelfView) window.getActivePage()
						.findView("com.taldelin.dralevia.ui.views.bookshelfView");
				if (view != null) {
					StructuredSelection selection = (StructuredSelection) view
							.getTreeViewer().getSelection();
					if (!selection.isEmpty()) {
						Object element = selection.getFirstElement();
						if (element != null && !(element instanceof String)) {
							// Several cookbooks can be selected at once; without a prompt they go
							// to books.dvo, and a single book goes to its sanitized title, e.g.
							// "My Soups" becomes My_Soups.dvo.
							if (element instanceof CookBook) {
								exportBook = (CookBook) element;

								TreeItem[] selectedItems = view
										.getTreeViewer().getTree()
										.getSelection();
								// The tree selection, not just the first element, decides which
								// books go out; selected items that are not cookbooks are skipped.
								// bookName ends up as the title of the last selected cookbook.
								List<CookBook> bookList = new ArrayList<CookBook>();
								for (int i = 0; i < selectedItems.length; i++) {
									if (selectedItems[i].getData() instanceof CookBook) {
										CookBook selectedBook = (CookBook) selectedItems[i].getData();
										bookList.add(selectedBook);
										bookName = selectedBook.getTitle();
									}
								}
								books = bookList.toArray(new CookBook[bookList.size()]);

								if (!promptForFile) {
									if (books.length > 1) {
										exportPath = FileLocations.TEMP_FOLDER_PATH + "books.dvo";
									} else {
										exportPath = FileLocations.TEMP_FOLDER_PATH + sanitizeFileName(books[0].getTitle()) + ".dvo";
									}
								}
							} else if (element != null && !(element instanceof String)
									&& element instanceof Menu) {
								// Every selected tree item is cast to Menu here, so the title
								// suggested in the dialog ends up as the last selected menu's
								// title.
								menu = (Menu) element;
								TreeItem[] selectedItems = view
										.getTreeViewer().getTree()
										.getSelection();
								selectedMenus = new Menu[selectedItems.length];
								for (int i = 0; i < selectedMenus.length; i++) {
									selectedMenus[i] = (Menu) selectedItems[i]
											.getData();
									bookName = selectedMenus[i].getTitle();
								}
							} else if (element != null && !(element instanceof String)
									&& element instanceof Folder) {
								// A chapter is exported through a transport cookbook holding a
								// copy of the chapter and its recipes; transportCreated is set
								// only when that book was made.
								Folder folder = (Folder) element;									
								CookBook tempBook = createTransportFromChapter(folder);
								bookName = folder.getTitle();
								if(tempBook != null) {
									books = new CookBook[] { tempBook };
									exportBook = tempBook;
									transportCreated = true;									
									if (!promptForFile) {											
										exportPath = FileLocations.TEMP_FOLDER_PATH + sanitizeFileName(folder.getTitle()) + ".dvo";																						
									}
								}								
							}
						}
					}

				}
			} else if (activeView2 instanceof RecipeView) {

				// Create cookBook for transport from the actual recipes
				RecipeView view = (RecipeView) window.getActivePage()
						.findView("com.taldelin.dralevia.ui.views.recipeView");
				if (view != null) {
					StructuredSelection selection = (StructuredSelection) view
							.getTreeViewer().getSelection();
					if (!selection.isEmpty()) {
						Object element = selection.getFirstElement();
						if (element != null && !(element instanceof String)) {
							// The first selected element only decides that recipes are exported;
							// all selected tree items are then copied into one transport cookbook.
							if (element instanceof RecipeDescriptor) {
								RecipeDescriptor rd = (RecipeDescriptor) element;
								bookName = rd.getTitle();

								TreeItem[] selectedItems = view
										.getTreeViewer().getTree()
										.getSelection();
								CookBook tempBook = createTransportFromItems(selectedItems);
								if (tempBook != null) {
									books = new CookBook[] { tempBook };
									exportBook = tempBook;
									transportCreated = true;
									// Several selected recipes share the name recipes.dvo; one
									// recipe uses its sanitized title.
									if (!promptForFile) {											
										if (view.getTreeViewer().getTree().getSelectionCount() > 1) {
											exportPath = FileLocations.TEMP_FOLDER_PATH + "recipes.dvo";
										} else {
											exportPath = FileLocations.TEMP_FOLDER_PATH + sanitizeFileName(rd.getTitle()) + ".dvo";
										}												
									}
								}

							}
						}
					}

				}
			} else if (activeView2 instanceof AbstractCookBookEditor) {
				// Editors are handled by the active page of the multi-page cookbook editor; each
				// case needs a saved entity with a non-null id, otherwise an info dialog asks the
				// user to save first.
				AbstractCookBookEditor editor = (AbstractCookBookEditor) activeView2;
				IEditorPart activeEditor = editor.getActiveEditor();
				if (activeEditor instanceof CookBookEditor) {
					CookBookEditor editor2 = (CookBookEditor) activeEditor;
					CookBookEditorInput input = (CookBookEditorInput) editor2
							.getEditorInput();
					CookBook cookBook = input.getCookBook();
					bookName = cookBook.getTitle();
					if (cookBook.getId() != null) {
						books = new CookBook[1];
						books[0] = cookBook;
						exportBook = cookBook;
						
						if (!promptForFile) {
							exportPath = FileLocations.TEMP_FOLDER_PATH + sanitizeFileName(cookBook.getTitle()) + ".dvo";							
						}
					} else {
						Dialogs.getInstance().showInfo("Export", "Save the CookBook to export.",
								icon);
						
					}
				} else if (activeEditor instanceof ChapterEditor) {
					ChapterEditor editor2 = (ChapterEditor) activeEditor;
					ChapterEditorInput input = (ChapterEditorInput) editor2
							.getEditorInput();
					Folder ch = input.getFolder();
					bookName = ch.getTitle();
					// The books array is set even when createTransportFromChapter returns null;
					// transportCreated then stays false so nothing is removed later.
					if (ch.getId() != null) {
						CookBook tempBook = createTransportFromChapter(ch);
						books = new CookBook[1];
						books[0] = tempBook;
						exportBook = tempBook;
						transportCreated = tempBook != null;
						if (!promptForFile) {
							exportPath = FileLocations.TEMP_FOLDER_PATH + sanitizeFileName(ch.getTitle()) + ".dvo";								
						}
					} else {
						Dialogs.getInstance().showInfo("Export", "Save the Chapter to export.",
								icon);
					}
				} else if (activeEditor instanceof RecipeEditor) {
					RecipeEditor editor2 = (RecipeEditor) activeEditor;
					RecipeEditorInput input = (RecipeEditorInput) editor2
							.getEditorInput();
					Recipe recipe2 = input.getRecipe();					
					bookName = recipe2.getTitle();
					if (recipe2.getId() != null) {
						
						// The editor's Recipe is passed where a RecipeDescriptor is expected, and
						// only its id is used to reload the recipe.
						CookBook tempBook = createTransportFromRecipe(recipe2);
						books = new CookBook[1];
						books[0] = tempBook;
						exportBook = tempBook;
						transportCreated = tempBook != null;
						if (!promptForFile) {
							exportPath = FileLocations.TEMP_FOLDER_PATH + sanitizeFileName(recipe2.getTitle()) + ".dvo";							
						}
					} else {
						Dialogs.getInstance().showInfo("Export", "Save the Recipe to export.",
								icon);
					}
				}

			} else if (activeView2 instanceof MenuPlanningView) {
				// The menu planning view always exports its current menu alone.
				MenuPlanningView view = (MenuPlanningView) activeView2;				
				menu = view.getCurrentMenu();			
				selectedMenus = new Menu[] { menu };
				bookName = menu.getTitle();
			}
		}

		// A menu alone is enough: exportBook stays null for menu exports and the menu branch below
		// handles them.
		if (exportBook == null && menu == null) {
			Dialogs.getInstance().showInfo("Nothing to Export",
					"Select the cookbook or menu that you want to export.", icon);
			return null;
		}

		String fileName = bookName;
		// For a menu export, books is null and this holds a single null entry, which only the
		// cookbook branch would read.
		CookBook[] returnedBooks = books != null ? books : new CookBook[] { exportBook };
		// The dialog also opens when no prompt was wanted but no temp path could be derived, e.g.
		// a chosen book passed without targetPath.
		if (promptForFile || exportPath == null) {
			FileDialog dialog = new FileDialog(shell, SWT.SAVE);
			dialog.setFilterNames(FILTER_NAMES);
			dialog.setFilterExtensions(FILTER_EXTENSIONS);
			dialog.setText("Export Data...");
			dialog.setFileName(fileName);
			dialog.setOverwrite(true);
			String fileString = dialog.open();
	
			// Cancelling the dialog removes a transport book made for this run, if any, before
			// returning.
			if (fileString == null && books != null) {
				removeTransportBook(books[0]);			
				return null;
			} else if (fileString == null) {
				return null;
			}
			/* Check filename had extension */
			if (PlatformSupport.isWin() != true) {
				// Off Windows the full returned path is kept and .dvo is added when missing; the
				// check is case-insensitive, so /home/a/Soup.DVO stays as it is and /home/a/Soup
				// becomes /home/a/Soup.dvo.
				String file = fileString.substring(fileString
						.lastIndexOf(File.separator) + 1);
				if (!file.toLowerCase().endsWith(".dvo")) {					
					file += ".dvo";
					fileString += ".dvo";
				}
				fileName = fileString;
			} else {
				// On Windows the path is rebuilt from the filter path and the bare file name, e.g.
				// C:\Exports plus Soup gives C:\Exports\Soup.dvo.
				String file = dialog.getFileName();
				if (!file.toLowerCase().endsWith(".dvo")) {
					file += ".dvo";
				}
				fileName = dialog.getFilterPath() + FILE_SEPARATOR + file;
			}
			
			
		} else {
			// No prompt: the temp-folder path derived above, or the caller's targetPath, is used
			// as is.
			fileName = exportPath;
		}

		// Transport books are made self-contained only after a file was chosen, so a cancelled
		// dialog never pays for the recipe copies.
		cleanTransportBooks(books);
		exportPath = fileName;
		ProgressMonitorDialog monitor;
		if (exportBook != null) {

			CookBook book = exportBook;
			String ids = ""; 
			// Titles are cleaned on each book and the ids are joined with commas, e.g. books 12
			// and 15 give "12,15".
			for(int i = 0; i < returnedBooks.length; i++) {
				CookBookTitleCleaner.getInstance().cleanTitles(returnedBooks[i]);
				if(i==0) {
					ids = returnedBooks[i].getId()+"";
				} else {
					ids = ids + "," + returnedBooks[i].getId();
				}
			}
			String cookbooks = ids;
			
			monitor = new ExportProgressDialog(shell);
			// run(true, true, ...) forks the task off the UI thread and lets the user cancel it.
			// The transport book is removed here only when the run throws, and leftover transport
			// books are swept at the start of the next doExport.
			IRunnableWithProgress operation = new ExportCookbookTask(this, cookbooks, returnedBooks, exportPath, shell, book, promptForFile);

			try {

				monitor.run(true, true, operation);
			} catch (InvocationTargetException e) {
				removeTransportBook(book);
				e.printStackTrace();
			} catch (InterruptedException e) {
				removeTransportBook(book);
				e.printStackTrace();
			}
		} else if (menu != null) {
			// Menu exports run forked but cannot be cancelled, and no transport book exists to
			// remove.
			monitor = new ExportProgressDialog(shell);
			IRunnableWithProgress operation = new ExportDraleviaRecipeTask(this, icon, shell, exportPath);

			try {
				monitor.run(true, false, operation);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Copies recipes referenced by ingredients of transport cookbooks into
	 * the transport chapter so that the export is self-contained.
	 * @param cookBooks
	 */
	private static void cleanTransportBooks(CookBook[] cookBooks) {
		// A null array means no cookbook was resolved, as in a menu export.
		if(cookBooks == null) {
			return;
		}
		
		for(CookBook book : cookBooks) {
			// Only transport books are touched, so recipes in the user's own books are never
			// copied or repointed.
			if(book.getTitle().equals("TEMPORARY_TRANSPORT")) {
				FolderService folderServ = ServiceFactory.getInstance().getFolderService();
				for(Folder folder : folderServ.findAllFoldersWithParent(book.getId())) {
					RecipeService recSrv = ServiceFactory.getInstance().getRecipeService();
					for(RecipeDescriptor descriptor : recSrv.findAllRecipeDescsWithParent(folder.getId())) {
						IngredientService iSrv = ServiceFactory.getInstance().getIngredientService();
						for(Ingredient ing : iSrv.getAllIngredientsForRecipe(descriptor.getId())) {
							// An ingredient that points to another recipe gets that recipe copied
							// into the transport chapter. The ingredient is then repointed to the
							// copy, so the nested recipe travels with the export. Each copy is
							// placed at the chapter's current maximum display order.
							if(ing.getRecipeDescriptor() != null && ing.getRecipeDescriptor().getId() != null) {
								Long revisedId = folderServ.copyRecipe(ing.getRecipeDescriptor().getId(), folder.getId(), recSrv.getMaxDisplayOrder(folder.getId()), SyncOption.NO_SYNC);
								RecipeDescriptor import2 = recSrv.findRecipeDescriptor(revisedId);
								ing.setRecipeDescriptor(import2);
								iSrv.updateIngredient(ing, SyncOption.NO_SYNC);
							}
						}						
					}
				}
			}
		}
		
	}

	/**
	 * Collects the ids of a menu and of everything it references.
	 */
	void collectMenu(ArrayList<Long> cookbooksIds,
			ArrayList<Long> chaptersIds, ArrayList<Long> recipeIds,
			ArrayList<Long> unitIds, ArrayList<Long> foodIds,
			MenuPlannerService menuPlannerService, RecipeService recipeService,
			FolderService folderService, CookBookService cookBookService,
			Menu menu, IProgressMonitor monitor) {


		// The menu is reloaded by id so its ingredients are the stored ones, not those of the
		// possibly stale object passed in.
		Menu menu2 = menuPlannerService.getMenu(menu.getId());

		// The menu's own id goes into foodIds, which also receives recipe ids during the walk
		// below.
		foodIds.add(menu2.getId());
		// Arguments are reordered to match collectDescriptor: the list passed here as recipeIds
		// collects ingredient ids.
		collectDescriptor(recipeIds, menuPlannerService, recipeService, menu2,
				cookbooksIds, chaptersIds, unitIds, folderService,
				cookBookService, foodIds, monitor);
	}

	/**
	 * Collects the ingredient, recipe, chapter, cookbook and unit ids
	 * referenced by a descriptor and exports the related themes and media.
	 */
	private void collectDescriptor(ArrayList<Long> ingredients,
			MenuPlannerService menuPlannerService, RecipeService recipeService,
			Descriptor descriptor, ArrayList<Long> cookbooks,
			ArrayList<Long> chapters, ArrayList<Long> units,
			FolderService folderService, CookBookService cookBookService,
			ArrayList<Long> foods, IProgressMonitor monitor) {
		// Walks a menu or recipe depth first. Each ingredient's units are collected, and any
		// recipe it names is visited before the ingredient's own id is appended. Nested ingredient
		// ids therefore come before the outer one.
		monitor.beginTask("Exporting Menus...", ingredients.size());

		UnitsService us = ServiceFactory.getInstance().getUnitsService();
		if (descriptor instanceof Menu) {
			for (Ingredient ingredient : ((Menu) descriptor).getIngredients()) {
				collectIngredientUnits(ingredient, units, us);
				if (ingredient.getRecipeDescriptor() != null) {
					collectDescriptor(ingredients, menuPlannerService,
							recipeService, ingredient.getRecipeDescriptor(),
							cookbooks, chapters, units, folderService,
							cookBookService, foods, monitor);
				}
				ingredients.add(ingredient.getId());
			}
		} else if (descriptor instanceof RecipeDescriptor) {
			// A recipe descriptor that has no recipe behind it is tried as a menu in the else
			// branch below, so menus nested in menus are walked too.
			Recipe recipe = recipeService
					.findRecipe(((RecipeDescriptor) descriptor).getId());
			if (recipe != null) {
				Iterator<Ingredient> keys = recipe.getIngredients().iterator();

				// The recipe id goes into the foods list; chapter and cookbook ids below are
				// appended without a duplicate check, so two recipes of one chapter add its id
				// twice.
				foods.add(recipe.getId());
				while (keys.hasNext()) {
					Ingredient ingredient = keys.next();
					
					collectIngredientUnits(ingredient, units, us);
					if (ingredient.getRecipeDescriptor() != null) {
						collectDescriptor(ingredients, menuPlannerService,
								recipeService,
								ingredient.getRecipeDescriptor(), cookbooks,
								chapters, units, folderService, cookBookService,
								foods, monitor);
					}
					ingredients.add(ingredient.getId());
				}
				
				ThemeService ts = ServiceFactory.getInstance().getThemeService();
				
				// Recipe, chapter and cookbook themes are each written once per handler, checked
				// against exportedThemeIds. A theme without files yields "", and that name is not
				// recorded.
				Theme recipeTheme = ts.getThemeForDescriptor(recipe.getId());
				if (recipeTheme != null) {
					long themeId = recipeTheme.getId();
					if (!exportedThemeIds.contains(themeId)) {
						exportedThemeIds.add(themeId);
						String fileList = exportThemeFiles(recipeTheme, null);
						if (!fileList.isEmpty()) {
							exportFileNames.add(fileList);
						}
					}
				}

				

				// The chapter and its cookbook are looked up so their ids, themes and media travel
				// with the recipe.
				Folder chapter = recipeService.findChapterOfRecipe(recipe
						.getId());
				chapters.add(chapter.getId());
				
				Theme chapterTheme = ts.getThemeForDescriptor(chapter.getId());
				if (chapterTheme != null) {
					long themeId = chapterTheme.getId();
					if (!exportedThemeIds.contains(themeId)) {
						exportedThemeIds.add(themeId);
						String fileList = exportThemeFiles(chapterTheme, null);
						if (!fileList.isEmpty()) {
							exportFileNames.add(fileList);
						}
					}
				}


				CookBook cookBook = folderService
						.findCookBookForFolder(chapter.getId());
				cookbooks.add(cookBook.getId());		
				
				Theme cookbookTheme = ts.getThemeForDescriptor(cookBook.getId());
				if (cookbookTheme != null) {
					long themeId = cookbookTheme.getId();
					if (!exportedThemeIds.contains(themeId)) {
						exportedThemeIds.add(themeId);
						String fileList = exportThemeFiles(cookbookTheme, null);
						if (!fileList.isEmpty()) {
							exportFileNames.add(fileList);
						}
					}
				}

				// Media of the cookbook, recipe and chapter are copied without a progress monitor,
				// since copyMediaOfType accepts null.
				copyMedia(cookBook.getId(),
						EntityType.getCode(EntityType.COOKBOOK), null);
				copyMedia(recipe.getId(),
						EntityType.getCode(EntityType.RECIPE), null);
				copyMedia(chapter.getId(),
						EntityType.getCode(EntityType.CHAPTER), null);
								
				
			} else {
				// The descriptor id is reused as a menu id here; collectMenu receives the lists in
				// its own order, so each list keeps its role.
				Menu m = menuPlannerService.getMenu(((RecipeDescriptor) descriptor).getId());
				if(m!=null) {
					collectMenu(cookbooks, chapters, ingredients, units,
							foods, menuPlannerService, recipeService,
							folderService, cookBookService, m, monitor);
				}
				
			}
		}
		// One unit of work is reported per descriptor visited, including nested ones.
		monitor.worked(1);
	}

	/**
	 * Adds to units every unit id reachable from the ingredient's amount and from each brand of
	 * its food. For brands that means package size, serving size and both sides of every
	 * volume-weight conversion. Brands are reloaded by id so their stored sizes and conversions
	 * are used. Units without an id are skipped at each step.
	 */
	void collectIngredientUnits(Ingredient ingredient,
			ArrayList<Long> units, UnitsService us) {

		// Collect the units
		if (ingredient.getAmount() != null && ingredient.getAmount().getUnit() != null && ingredient.getAmount().getUnit().getId()!=null) {
			
			Unit unitToWalk = ingredient.getAmount().getUnit();
			collectUnitChain(unitToWalk, units, us);
		}
		
		// Collect from brand if defined
		if (ingredient.getFood() != null) 
		{
			BrandService bs = ServiceFactory.getInstance().getBrandService();
			for (Brand b : ingredient.getFood().getBrands()) {
				Brand brand2 = bs.findBrand(b.getId());
				
				if(brand2.getPackageSize()!=null &&  brand2.getPackageSize().getUnit()!=null && brand2.getPackageSize().getUnit().getId()!=null) {
					Unit unitToWalk = brand2.getPackageSize().getUnit();
					collectUnitChain(unitToWalk, units, us);
				}
				if(brand2.getServingSize()!=null && brand2.getServingSize().getUnit()!=null && brand2.getServingSize().getUnit().getId()!=null) {
					Unit unitToWalk = brand2.getServingSize().getUnit();
					collectUnitChain(unitToWalk, units, us);
				}
				for (VolumeWeightConversion v : brand2.getVolumeWeightConversions()) {
					if(v.getVolume()!=null && v.getVolume().getUnit()!=null && v.getVolume().getUnit().getId()!=null) {
						Unit unitToWalk = v.getVolume().getUnit();
						collectUnitChain(unitToWalk, units, us);
					}
					if(v.getWeight()!=null && v.getWeight().getUnit()!=null && v.getWeight().getUnit().getId()!=null) {
						Unit unitToWalk = v.getWeight().getUnit();
						collectUnitChain(unitToWalk, units, us);
					}
				}		
			}
		} 		

	}

	/**
	 * Follows conversion-unit links from unitToWalk, adding ids until a unit is already present or
	 * has no conversion unit. Example: 7 converts to 3, 3 to 1, and 1 has none, so 7, 3 and 1 are
	 * added. A later walk from 5 to 3 adds 5 and stops at 3. Stopping at a known id also ends
	 * cyclic chains. Each next unit is reloaded through the service by id.
	 */
	private void collectUnitChain(Unit unitToWalk, ArrayList<Long> units,
			UnitsService us) {
		
		Unit unit2 = unitToWalk;
		while (unit2 != null && unit2.getId()!=null) {
			if(!units.contains(unit2.getId())) {
				units.add(unit2.getId());
			} else {
				break;
			}
			
			if(unit2.getConversionUnit()!=null && unit2.getConversionUnit().getId()!=null) {
				unit2 = us.findUnit(unit2.getConversionUnit().getId());
			} else {
				break;
			}
		}
		
	}

	/**
	 * Streams each named temp-folder file into out as an entry named by its bare name, using a
	 * 1000-byte buffer. Files that do not exist are skipped. An I/O error on one file skips it and
	 * the loop goes on. The stream is returned still open, so the caller must finish and close it.
	 */
	static ZipOutputStream addFilesToZip(ZipOutputStream out,
			List<String> exportFileNames) {
		BufferedInputStream origin = null;
		byte data[] = new byte[1000];

		for (String exportFileName : exportFileNames) {
			try {
				String tempFile = FileLocations.TEMP_FOLDER_PATH
						+ exportFileName;
				File file2 = new File(tempFile);
				if (file2.exists()) {
					FileInputStream fi = new FileInputStream(file2);
					origin = new BufferedInputStream(fi, 1000);
					ZipEntry entry = new ZipEntry(exportFileName);
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, 1000)) != -1) {
						out.write(data, 0, count);
					}
					out.closeEntry();
				}
			} catch (FileNotFoundException e1) {
				continue;
			} catch (IOException ex) {
			} finally {
				try {
					if (origin != null)
						origin.close();
				} catch (IOException e) {
				}
			}
		}
		return out;
	}

	/**
	 * Copies the image, audio and video attached to one entity, each looked up by entity id and
	 * type code; monitor may be null.
	 */
	void copyMedia(long id, long lookupTypeCode, IProgressMonitor monitor) {
		copyMediaOfType(id, lookupTypeCode, MediaType.IMAGE, monitor);
		copyMediaOfType(id, lookupTypeCode, MediaType.AUDIO, monitor);
		copyMediaOfType(id, lookupTypeCode, MediaType.VIDEO, monitor);
	}

	private void copyMediaOfType(long id, long lookupTypeCode,
			MediaType mediaType, IProgressMonitor monitor) {
		MediaService creationService = ServiceFactory.getInstance()
				.getMediaService();
		Media media = null;

		if (mediaType == MediaType.IMAGE) {
			media = creationService.findImage(id, lookupTypeCode);
		} else if (mediaType == MediaType.AUDIO) {
			media = creationService.findAudio(id, lookupTypeCode);
		} else if (mediaType == MediaType.VIDEO) {
			media = creationService.findVideo(id, lookupTypeCode);
		}

		// Media records without an id count as absent. The file is found by the media uuid and
		// copied to a temp file named by the media id, and that id string is what exportFileNames
		// records.
		if (media != null && media.getId() != null) {
			if (monitor != null) {
				monitor.setTaskName("Exporting media");				
			}
			
			File fileToExport = FileSupport.getMediaFile(media.getUuid() + "");
			

			// A missing source file is skipped and not recorded, so the zip step never looks for
			// it.
			if (fileToExport.exists()) {
				try {
					AppFileUtils.copyFile(fileToExport.getAbsolutePath(),
							FileSupport.getTempFile(media.getId() + "")
									.getAbsolutePath());
					exportFileNames.add(media.getId() + "");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes each theme file to the temp folder as <themeId>_<fileName>, taking binary content
	 * over text. It then writes a list file Theme_<themeId> naming them, one per line, and returns
	 * the list file's name; a theme with no files yields "". Example: theme 4 with bg.png and
	 * style.css gives 4_bg.png, 4_style.css and Theme_4. monitor may be null.
	 */
	String exportThemeFiles(Theme theme, IProgressMonitor monitor) {
		List<ThemeFile> files = theme.getThemeFiles();
		String fileList = "";
		if (!files.isEmpty()) {
			for (ThemeFile file : files) {
				File fileToExport = new File(FileLocations.TEMP_FOLDER_PATH
						+ String.valueOf(theme.getId()) + "_"
						+ file.getFileName());
				// A file already present in the temp folder is neither rewritten nor named again
				// in this run's list file.
				if (!fileToExport.exists()) {
					try {
						if (monitor != null) {
							monitor.setTaskName("Exporting "
									+ file.getFileName());
						}

						FileUtils.forceMkdir(fileToExport.getParentFile());
						fileToExport.createNewFile();
						if (file.getBinaryContent() != null) {
							FileUtils.writeByteArrayToFile(fileToExport, file
									.getBinaryContent());
						} else if (file.getTextContent() != null) {
							FileUtils.writeStringToFile(fileToExport, file
									.getTextContent());
						}
						// Each written file is recorded both in the theme's list file and directly
						// in exportFileNames, so both the content and its index get zipped.
						fileList += fileToExport.getName() + "\n";
						exportFileNames.add(fileToExport.getName());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			File fileList2 = new File(FileLocations.TEMP_FOLDER_PATH
					+ "Theme_" + String.valueOf(theme.getId()));
			try {
				fileList2.createNewFile();
				FileOutputStream fos = new FileOutputStream(fileList2);
				fos.write(fileList.getBytes());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return fileList2.getName();
		}

		return "";
	}

	/**
	 * Builds a transport cookbook with one chapter, both titled TEMPORARY_TRANSPORT, holding
	 * copies of the selected recipes. It returns null for an empty selection. Non-recipe items in
	 * the selection are skipped.
	 */
	private CookBook createTransportFromItems(TreeItem[] selectedItems) {
		if (selectedItems.length == 0) {
			return null;
		}
		
		// Create cookBook for transport
		CookBook book2 = new CookBook();
		book2.setTitle("TEMPORARY_TRANSPORT");
		book2.setDescription("");				
		// The title was just set to TEMPORARY_TRANSPORT, so this test always picks NO_SYNC.
		cookBookService.createCookBook(book2, false, book2.getTitle().toUpperCase().equals("TEMPORARY_TRANSPORT") ? SyncOption.NO_SYNC : SyncOption.SYNC);
		// The book is fetched back by title to get its stored id, which relies on the sweep at the
		// start of doExport having left no other book with that title.
		CookBook cb = cookBookService.findCookBookByName("TEMPORARY_TRANSPORT");
		
		Folder folder = new Folder();
		folder.setTitle("TEMPORARY_TRANSPORT");
		folder.setDescription("");
		
		long chId = folderService.createFolder(folder, cb.getId(), folder.getTitle().toUpperCase().equals("TEMPORARY_TRANSPORT") ? SyncOption.NO_SYNC : SyncOption.SYNC);
		Folder folder2 = folderService.findFolder(chId);			
		
		for(TreeItem item : selectedItems) {
			if (item.getData() instanceof Descriptor && item.getData() instanceof RecipeDescriptor) {
				RecipeDescriptor recipe2 = (RecipeDescriptor) item.getData();
				Recipe recipe = this.recipeService.findRecipe(recipe2.getId());
				copyRecipeToFolder(recipe, folder2);
			}
		}
		
				
		return cb;
	}

	/**
	 * Like createTransportFromItems for one recipe; returns null, creating nothing, when the
	 * recipe cannot be loaded.
	 */
	private CookBook createTransportFromRecipe(RecipeDescriptor descriptor) {
		Recipe recipe = this.recipeService.findRecipe(descriptor.getId());
		if (recipe == null) {
			return null;
		}

		// Create cookBook for transport
		CookBook book2 = new CookBook();
		book2.setTitle("TEMPORARY_TRANSPORT");
		book2.setDescription("");
		cookBookService.createCookBook(book2, false, book2.getTitle().toUpperCase().equals("TEMPORARY_TRANSPORT") ? SyncOption.NO_SYNC : SyncOption.SYNC);
		CookBook cb = cookBookService.findCookBookByName("TEMPORARY_TRANSPORT");

		Folder folder = new Folder();
		folder.setTitle("TEMPORARY_TRANSPORT");
		folder.setDescription("");

		long chId = folderService.createFolder(folder, cb.getId(), folder.getTitle().toUpperCase().equals("TEMPORARY_TRANSPORT") ? SyncOption.NO_SYNC : SyncOption.SYNC);
		copyRecipeToFolder(recipe, folderService.findFolder(Long.valueOf(chId)));
		return cb;
	}

	/**
	 * Builds a transport cookbook whose chapter keeps the source chapter's title, description and
	 * theme id, then copies every recipe of the chapter into it. Recipes that cannot be loaded are
	 * skipped, and null is returned when the chapter is gone.
	 */
	private CookBook createTransportFromChapter(Folder item) {
		Folder chapter = folderService.findFolder(item.getId());
		if(chapter==null) {
			return null;
		}
		SyncOption option = SyncOption.NO_SYNC;
		// Create cookBook for transport
		CookBook book2 = new CookBook();
		book2.setTitle("TEMPORARY_TRANSPORT");
		book2.setDescription("");		
		cookBookService.createCookBook(book2, false, option);
		CookBook cb = cookBookService.findCookBookByName("TEMPORARY_TRANSPORT");
			
		Folder folder = new Folder();
		folder.setTitle(chapter.getTitle());
		folder.setDescription(chapter.getDescription());
		folder.setThemeId(chapter.getThemeId());
		long chId = folderService.createFolder(folder, cb.getId(), option);
		Folder folder2 = folderService.findFolder(chId);	
			
		List<RecipeDescriptor> recipes = recipeService
				.findRecipesByChapterId(chapter.getId());
		for (RecipeDescriptor recipe : recipes) {
			Recipe recipe2 = recipeService.findRecipe(recipe.getId());
			if(recipe2==null) {
				continue;
			}
			copyRecipeToFolder(recipe2, folder2);
		}
		return cb;
	}

	/**
	 * Creates a new recipe in folder2 from the scalar fields of recipe2 and its ingredients. It
	 * then attaches the source recipe's image, audio and video and links the same theme.
	 * Everything is stored with NO_SYNC. Media is read before the copy is created so the lookups
	 * still target the source recipe's id.
	 */
	private void copyRecipeToFolder(Recipe recipe2, Folder folder2) {
		Media mediaImage = mediaService.findImage(recipe2.getId(), EntityType.getCode(EntityType.RECIPE));
		Media mediaAudio = mediaService.findAudio(recipe2.getId(), EntityType.getCode(EntityType.RECIPE));
		Media mediaVideo = mediaService.findVideo(recipe2.getId(), EntityType.getCode(EntityType.RECIPE));
		Recipe newRecipe = new Recipe();
		newRecipe.setTitle(recipe2.getTitle());
		newRecipe.setDescription(recipe2.getDescription());
		newRecipe.setDisplayOrdinal(recipe2.getDisplayOrdinal());
		newRecipe.setThemeId(recipe2.getThemeId());
		newRecipe.setCookTime(recipe2.getCookTime());
		newRecipe.setCookTimeString(recipe2.getCookTimeString());
		// Time and yield strings that are "0" after trimming are stored as empty, e.g. " 0 "
		// becomes "".
		if(newRecipe.getCookTimeString()!=null && newRecipe.getCookTimeString().trim().equals("0")) {
			newRecipe.setCookTimeString("");
		}
		newRecipe.setInstructions(recipe2.getInstructions());
		newRecipe.setPrepTime(recipe2.getPrepTime());
		newRecipe.setPrepTimeString(recipe2.getPrepTimeString());
		if(newRecipe.getPrepTimeString()!=null && newRecipe.getPrepTimeString().trim().equals("0")) {
			newRecipe.setPrepTimeString("");
		}
		newRecipe.setRank(recipe2.getRank());
		newRecipe.setServes(recipe2.getServes());
		newRecipe.setYield(recipe2.getYield());
		if(newRecipe.getYield()!=null && newRecipe.getYield().trim().equals("0")) {
			newRecipe.setYield("");
		}
		newRecipe.setIngredients(new ArrayList<Ingredient>());
		
		// Add ingredients
		for(Ingredient i : recipe2.getIngredients()) {
			// Ingredients without an id are left out. A nested recipe reference is reloaded as a
			// full Recipe by its descriptor id.
			if(i.getId()!=null) {					
				Ingredient ingredient = new Ingredient();
				ingredient.setAmount(i.getAmount());
				ingredient.setBrand(i.getBrand());
				ingredient.setFood(i.getFood());
				ingredient.setPostQualifier(i.getPostQualifier());
				ingredient.setPreQualifier(i.getPreQualifier());
				ingredient.setDisplayOrder(i.getDisplayOrder());
				Recipe asReceipt = null;
				if(i.getRecipeDescriptor()!=null) {
					asReceipt = recipeService.findRecipe(i.getRecipeDescriptor().getId());
				}
				ingredient.setRecipeDescriptor(asReceipt);
				newRecipe.getIngredients().add(ingredient);	
			}
		}
		// The folder is reloaded by id before createRecipe, so the recipe is created under the
		// stored folder.
		Recipe newRecipe2 = recipeService.createRecipe(newRecipe, folderService.findFolder(folder2.getId()), SyncOption.NO_SYNC);
		long id = newRecipe2.getId();
		if(mediaImage!=null) {
			saveMediaForRecipe(id, mediaService, mediaImage);
		}
		if(mediaAudio!=null) {
			saveMediaForRecipe(id, mediaService, mediaAudio);
		}
		if(mediaVideo!=null) {
			saveMediaForRecipe(id, mediaService, mediaVideo);
		}
		Theme theme = themeService.getThemeForDescriptor(recipe2.getId());
		if (theme != null) {
			themeService.updateDescriptorTheme(theme.getId(), newRecipe2, SyncOption.NO_SYNC);
		}
	}

	/**
	 * Turns a looked-up Media object into a new record on the copied recipe by pointing it at that
	 * recipe and clearing id and uuid, so addMedia stores a fresh entry. The object passed in is
	 * changed in place. Media without data is skipped.
	 */
	private static void saveMediaForRecipe(long id, MediaService mediaService,
			Media media) {
		if(media.getMediaData()==null) {
			return;
		}
		
		media.setMediaData(media.getMediaData());
		media.setEntityId(id);
		media.setEntityType(EntityType.getCode(EntityType.RECIPE));
		media.setId(null);
		media.setUuid(null);		
		mediaService.addMedia(media, SyncOption.NO_SYNC);
		
	}

	/**
	 * Deletes the transport book only if this handler made one, then clears the flag, so a second
	 * call does nothing.
	 */
	void removeTransportBook(CookBook book) {
		if(transportCreated) {
			cookBookService.removeCookBook(book, SyncOption.NO_SYNC);
			transportCreated = false;
		}
	}

	/**
	 * Writes the recipe list next to the export file when the "recipelist"
	 * feature flag is set.
	 */
	void writeRecipeList(String path) {
		// Writes recipeListLines next to the export file with a .txt extension, e.g. /out/Soup.dvo
		// gives /out/Soup.txt, only when the flag exists; a write failure is ignored.
		if (FeatureUtil.flagExists("recipelist")) {
			String baseName = FilenameUtils.getBaseName(path);
			File file = new File(FilenameUtils.getFullPath(path), baseName + ".txt");
			try {
				FileUtils.writeLines(file, recipeListLines);
			} catch (IOException e) {
			}
		}
	}

   /**
    * Builds a file name from a title by mapping each character on its own: spaces become '_', the
    * listed accented letters become plain ones, and the listed punctuation becomes '-'. Other
    * characters stay and the length is unchanged. Example: "Mom's Café, v.2" becomes
    * "Mom-s_Cafe-_v-2". from must not be null.
    */
   private static String sanitizeFileName(String from) {
	   char[] chars = from.toCharArray();
	   for(int i = 0; i < chars.length; i++) {
		   if(chars[i] == ' ') {
			   chars[i] = '_';
		   } else if(chars[i] == 'â' || chars[i] == 'á') {
			   chars[i] = 'a';
		   } else if(chars[i] == 'ø') {
			   chars[i] = 'o';
		   } else if(chars[i] == 'é' || chars[i] == 'ê'|| chars[i] == 'è') {
			   chars[i] = 'e';
		   } else if(chars[i] == 'ç') {
			   chars[i] = 'c';
		   } else if(chars[i] == 'ñ') {
			   chars[i] = 'n';
		   } else if(chars[i] == '/' || chars[i] == '\"' || chars[i] == '\'' || chars[i] == '’' ||
				   chars[i] == ':' || chars[i] == '*' || chars[i] == '®' || chars[i] == '.' || chars[i] == ','
				    || chars[i] == '?'	|| chars[i] == '<'	 || chars[i] == '>' || chars[i] == '|' || chars[i] == '#' ||
				   chars[i] == ' '	|| chars[i] == '{' || chars[i] == '}' || chars[i] == '%' || chars[i] == '~' || chars[i] == '&') {
			   chars[i] = '-';
		   }
	   }
	   
	   return new String(chars);
   }

   public final String getExportPath() {
	   return this.exportPath;
   }
   
}
