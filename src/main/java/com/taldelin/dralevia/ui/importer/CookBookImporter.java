/*
 * Imports cookbooks, their chapters and recipes, and menus into the local stores. The data comes
 * either from content trees already held in memory, which is what readCookBooksFromXml builds, or
 * from records in the temporary tables, looked up by id. importData walks each cookbook, finds or
 * creates the target cookbook and chapter, copies each recipe, and hands its ingredients to
 * processIngredients. That method maps units, foods, brands and referenced recipes onto local
 * records, imports them, or asks the listener what to do with names it cannot match. Per-run state
 * lives in fields so the helpers can share it: created names, rename mappings, placeholder recipe
 * ids and the resolve flags. Static fields carry the last folder, recipe and menu through to the
 * final listener.showRecipes call.
 */
package com.taldelin.dralevia.ui.importer;

import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.taldelin.cloud.services.capture.parser.DefaultIngredientParsingService;
import com.taldelin.cloud.services.capture.parser.IngredientParsingService;
import com.taldelin.dralevia.core.capture.CapturePersistenceServiceImpl;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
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
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.support.MediaSupport;
import com.taldelin.dralevia.ui.TypeInfo;
import com.dralevia.ui.AppFileUtils;
import com.taldelin.dralevia.ui.support.CaptureSupport;
import com.taldelin.dralevia.ui.support.CharsetSupport;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.Fraction;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Node;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Implements the Guice Module so that readCookBooksFromXml can pass this instance to
 * Guice.createInjector; configure supplies the binding that the ingredient parser needs.
 */
public final class CookBookImporter implements Module {
	/**
	 * Receives progress, messages and decisions about unmatched names. When it is null, no prompts
	 * are made, and unmatched units or foods that are already on a history list are dropped.
	 */
	private ImportView listener = null;
	/**
	 * Set by readCookBooksFromXml and read by parseRecipe, so parsing recipe nodes works only
	 * after that setup.
	 */
	private IngredientParsingService parService = null;
	/**
	 * Last answer from listener.loadFolder for a unit name that has no local match.
	 */
	private ListAction listAction;
	/**
	 * Name of the unit being resolved, or the replacement path the listener returned for it, which
	 * is then passed to applyUnitString.
	 */
	private String lastPropertyKey = "";
	/**
	 * When true, unmatched units are imported without asking. importData sets it from
	 * listener.isBusy(), and an AUTOMATICALLY_ADD answer turns it on for the rest of the run.
	 */
	private boolean autoReslove;
	/**
	 * When true, unmatched units take the replacement stored under their name through
	 * listener.getAttribute instead of prompting. A USE_MEMORIZED answer turns it on.
	 */
	private boolean reslveFromHistory;
	/**
	 * Last answer from listener.loadRecipe for a food name that has no local match.
	 */
	private ListAction foodRowAction;
	/**
	 * Name of the food being resolved, or the path the listener returned for it, which is passed
	 * to applyFoodString.
	 */
	private String lastFoodPropertyKey = "";
	/**
	 * Food counterpart of autoReslove; AUTOMATICALLY_ADD sets it.
	 */
	private boolean foodAutoReslove = false;
	/**
	 * Food counterpart of reslveFromHistory; AUTOMATICALLY_USE_MEMORIZED sets it.
	 */
	private boolean foodResloveFromHistory = false;
	/**
	 * Static, so it is reset both in the constructor and in importData. A value above 1 sends a
	 * transport cookbook to a folder the listener chooses rather than staging a single recipe.
	 */
	private static int totalItems = 0;
	/**
	 * Static values for the last recipe written, the last chapter used and the last menu created;
	 * they are handed to showRecipes at the end or on cancel.
	 */
	private static RecipeDescriptor lasrecipeDescriptor = null;
	private static Folder lastSelectedFolder = null;
	private static Menu lastMenu = null;
	/**
	 * Target cookbook for the current pass of the cookbook loop; it is cleared at the start of
	 * each pass.
	 */
	private CookBook crrntCookBook = null;
	/** Default chapter chosen by the listener for transported recipes. */
	private Folder defaultFolder = null;
	/**
	 * Once the listener answers YES_TOALL, every later existing cookbook is reused without asking,
	 * and recipes whose title already exists in the target chapter are skipped.
	 */
	private boolean doSkipAll = false;
	/**
	 * Set by a YES answer; for recipes it has the same effect as doSkipAll: any title already in
	 * the target chapter is skipped.
	 */
	private boolean doReplaceAll = false;
	/**
	 * Cookbooks created or reused in this run, passed to showRecipes. importData checks ids before
	 * adding so a reused cookbook is not listed twice.
	 */
	private List<CookBook> successfulCookBooks = new ArrayList<CookBook>();
	/**
	 * Maps a lowercased source cookbook name to the lowercased name it was created under, so
	 * resolveRecipeDescriptor can follow a renamed cookbook.
	 */
	private Map<String, String> recipesCookBooks = new HashMap<String, String>();
	/**
	 * Source names createCookBook was called with. A second cookbook with the same title in one
	 * run is then not offered for renaming again.
	 */
	private List<String> originalCookBookNames = new ArrayList<String>();
	/**
	 * Ids of placeholder recipes created by resolveRecipeDescriptor. When a later imported recipe
	 * has the same title in the same chapter, it updates the placeholder instead of getting a
	 * numbered title.
	 */
	private List<Long> noConflicRecipe = new ArrayList<Long>();
	
	/**
	 * Resets the static fields as well as the instance fields, because the statics outlive any one
	 * importer.
	 */
	public CookBookImporter(ImportView listener) {
		this.listAction = ListAction.UNKNOWN;
		this.autoReslove = false;
		this.reslveFromHistory = false;
		this.foodRowAction = ListAction.UNKNOWN;
		totalItems = 0;
		lasrecipeDescriptor = null;
		lastSelectedFolder = null;
		lastMenu = null;
		this.listener = listener;
	}

	/**
	 * Runs the whole import: first every cookbook, chapter by chapter, then the menus, then clears
	 * the temporary tables and reports to the listener. useTemporaryTables true means the
	 * in-memory content of each cookbook is read; false means chapters and recipes are fetched
	 * from the temporary tables. A cancel, a CANCEL answer, a null default folder, or the
	 * single-recipe transport case returns early. The early paths other than cancel skip menus and
	 * the final report.
	 */
	public final void importData(List<CookBook> importData, List<Menu> impMenuData, boolean useTemporaryTables) {
		final UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
		final List<Unit> allUnits;
		final IngredientService ingredienceService = ServiceFactory.getInstance().getIngredientService();
		final List<Food> allfoodItems;
		final RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		final MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();
		final CookBookService cookBookService = ServiceFactory.getInstance()
				.getCookBookService();
		final FolderService folderService = ServiceFactory.getInstance().getFolderService();
		final MediaService mediService = ServiceFactory.getInstance().getMediaService();
		// Reset per run so that state left from an earlier call on the same importer does not leak
		// into this one.
		successfulCookBooks = new ArrayList<CookBook>();
		recipesCookBooks = new HashMap<String, String>();
		originalCookBookNames = new ArrayList<String>();
		noConflicRecipe = new ArrayList<Long>();
		defaultFolder = null;
		// These four lists are shared by every recipe and menu in the run, so a unit or food name
		// the user has already decided on is not asked about again.
		ArrayList<String> conflictUnitIds = new ArrayList<String>();
		ArrayList<String> noConflicUnitIds = new ArrayList<String>();
		ArrayList<String> conflictFodIds = new ArrayList<String>();
		ArrayList<String> noConflicFoodIds = new ArrayList<String>();
		// Keyed by lowercased name so lookups ignore case. If two local units differ only in case,
		// the later one wins.
		HashMap<String, Unit> importedUnitsMap = new HashMap<String, Unit>();
		allUnits = unitsService.findAllUnits();
		for (Unit u : allUnits) {
			importedUnitsMap.put(u.getName().toLowerCase(), u);
		}
		HashMap<String, Food> importedFoodsMap = new HashMap<String, Food>();
		allfoodItems = ingredienceService.getAllFoodItems();
		for (Food f : allfoodItems) {
			// Foods without a name cannot be keyed, so they are left out and never matched.
			if (f.getName() != null) {
				importedFoodsMap.put(f.getName().toLowerCase(), f);
			}
		}
		HashMap<Long, Long> importedRecipesToNewMap = new HashMap<Long, Long>();
		HashMap<Long, Long> importedMenusToNewMap = new HashMap<Long, Long>();
		recipesImported = 0;
		// Counted before anything is written so the listener can size its progress bar. Each
		// content item later ticks it once through setMaxProgress(1).
		totalItems = countItems(importData, useTemporaryTables);
		if (listener != null) {
			listener.setProgress(totalItems);
		}
		boolean BusyInd = false;
		if (listener != null) {
			BusyInd = listener.isBusy();
		}
		// A busy listener cannot answer prompts, so every unmatched unit and food is resolved
		// automatically: imported if autoReslove is on, otherwise taken from history.
		if (BusyInd) {
			autoReslove = true;
			reslveFromHistory = true;
			foodAutoReslove = true;
			foodResloveFromHistory = true;
		} else {
			autoReslove = false;
			reslveFromHistory = false;
			foodAutoReslove = false;
			foodResloveFromHistory = false;
		}
		for (CookBook cbk : importData) {
			crrntCookBook = null;
			// set when the cookbook chosen by the listener is used as is
			boolean doSkip = false;
			CookBook aCookBook = null;
			// A cookbook titled with the transport marker holds recipes being moved rather than a
			// real cookbook.
			if (cbk.getTitle().equals("TEMPORARY_TRANSPORT")) {
				List<Folder> cookBookChapters = getChaptersOfCookBook(
						useTemporaryTables, cbk);
				// Exactly one chapter, also carrying the marker, means a plain transport of
				// recipes. Any other layout falls through to the listener's default cookbook.
				if (cookBookChapters.size() == 1
						&& cookBookChapters.get(0).getTitle()
								.equals("TEMPORARY_TRANSPORT")) {
					Folder chapterByName = cookBookChapters.get(0);
					if (!useTemporaryTables) {
						// With more than one item to move, the listener picks a destination
						// folder. getChaptersInCookBook and getRecipesInChapter then route
						// everything into that folder. A null folder aborts the whole import.
						if (totalItems > 1) {
							defaultFolder = listener
									.getDefaultFolder();
							if (defaultFolder == null) {
								return;
							}
							crrntCookBook = folderService.findCookBookForFolder(defaultFolder
											.getId());
							aCookBook = crrntCookBook;
						} else {
							// With a single item, the first recipe of the chapter is staged
							// through stageRecipe and the method returns. The listener receives it
							// through saveRecipeMedia rather than through showRecipes.
							Set<Recipe> allRecipeOfChapter = recipeService
									.findAllTempRecipesByChapter(chapterByName
											.getId());
							Iterator<Recipe> it = allRecipeOfChapter
									.iterator();
							while (it.hasNext()) {
								Recipe r = it.next();
								stageRecipe(r, conflictUnitIds,
										noConflicUnitIds, conflictFodIds,
										noConflicFoodIds, importedUnitsMap,
										importedFoodsMap,
										importedRecipesToNewMap,
										importedMenusToNewMap);
								// don't check other folders
								return;
							}
						}
					} else {
						List<Recipe> chapterRecipes = getRecipesOfChapter(
								useTemporaryTables, chapterByName);
						Iterator<Recipe> it = chapterRecipes.iterator();
						while (it.hasNext()) {
							Recipe r = it.next();
							stageRecipe(r, conflictUnitIds,
									noConflicUnitIds, conflictFodIds,
									noConflicFoodIds, importedUnitsMap,
									importedFoodsMap, importedRecipesToNewMap,
									importedMenusToNewMap);
							// don't check other folders
							return;
						}
					}
				} else {
					// Transport cookbook with a different chapter layout: its content goes into
					// the listener's default cookbook. doSkip keeps it out of the rename prompt,
					// and the cookbook is skipped entirely when no default is given.
					aCookBook = null;
					doSkip = true;
					if (listener != null) {
						aCookBook = listener.getDefaultCookBook();
						crrntCookBook = aCookBook;
					}
					if (aCookBook == null) {
						continue;
					}
				}
			} else {
				// Ordinary cookbooks are matched to an existing local cookbook by trimmed title.
				aCookBook = cookBookService
						.findCookBookByName(cbk.getTitle().trim());
			}
			// a cookbook with this name already exists: keep it or import under a new name
			if (defaultFolder == null && !doSkip && !doSkipAll
					&& aCookBook != null
					&& !originalCookBookNames.contains(cbk.getTitle())) {
				boolean skipRename = false;
				ImportDescriptor rowAction = ImportDescriptor.NO;
				if (listener != null) {
					// YES_TOALL and YES both keep the existing cookbook. They set doSkipAll or
					// doReplaceAll, which later skip recipes whose titles already exist. NO leads
					// to a renamed copy and CANCEL ends the import. With a null listener the
					// default NO applies.
					rowAction = listener.findDescriptor(cbk.getTitle().trim());
					if (rowAction == ImportDescriptor.YES_TOALL) {
						doSkipAll = true;
						skipRename = true;
					} else if (rowAction == ImportDescriptor.YES) {
						doReplaceAll = true;
						skipRename = true;
					} else if (rowAction == ImportDescriptor.NO) {
						skipRename = false;
					} else if (rowAction == ImportDescriptor.CANCEL) {
						return;
					}
				}
				if (!skipRename) {
					String cookBookName = cbk.getTitle();
					// Tries the title with " 1" through " 100" appended and creates the first name
					// no cookbook has. For example, if "Soups" and "Soups 1" exist, "Soups 2" is
					// created. If all 100 are taken, nothing is created and the existing cookbook
					// is used.
					for (int i = 1; i <= 100; i++) {
						cookBookName = cbk.getTitle() + " " + i;
						if (cookBookService
								.findCookBookByName(cookBookName) == null) {
							String oldCookBookName = cbk.getTitle();
							// The source title is replaced so that the lookup by cbk.getTitle()
							// below finds the renamed cookbook. createCookBook records the
							// old-to-new mapping.
							cbk.setTitle(CharsetSupport.encodeData(cookBookName));
							createCookBook(cookBookService,
									oldCookBookName, cbk.getTitle(),
									cbk.getDescription(),
									cbk.getProductUuid());
							break;
						}
					}
				}
			}
			// No local cookbook has this name, so one is created under the source title.
			if (aCookBook == null) {
				createCookBook(cookBookService, cbk.getTitle(), cbk.getTitle(),
						cbk.getDescription(), cbk.getProductUuid());
			}
			if (crrntCookBook == null) {
				// Looked up by title even right after creation. The id check below avoids a second
				// entry, because createCookBook already added the new cookbook to
				// successfulCookBooks.
				crrntCookBook = cookBookService.findCookBookByName(cbk
						.getTitle()); // find current cookbook by name
				boolean flag = true;
				for (CookBook c : successfulCookBooks) {
					if (c.getId().longValue() == crrntCookBook.getId()
							.longValue()) {
						flag = false;
					}
				}
				if (flag) {
					successfulCookBooks.add(crrntCookBook);
				}
			}
			if (crrntCookBook != null && crrntCookBook.getId() != null) {
				// Only when reading from the temporary tables does the listener get the mapping
				// from the new cookbook to the source id.
				if (!useTemporaryTables) {
					if (listener != null) {
						listener.saveCookBook(crrntCookBook, cbk.getId());
					}
				}
			}
			List<Content> cont = null;
			// The in-memory tree is used as is; otherwise chapters come from the temporary tables,
			// or from the default folder when one was chosen.
			if (useTemporaryTables) {
				cont = cbk.getContent();
			} else {
				cont = getChaptersInCookBook(cbk);
			}
			Iterator<Content> it = cont.iterator();
			while (it.hasNext()) {
				Content f = it.next();
				if (f instanceof Folder) {
					// Checked once per chapter here and again before each recipe. On cancel, the
					// temporary tables are cleared and the listener gets whatever was imported so
					// far.
					if (listener.isCancelled()) {
						cookBookService.clearTemporaryTables();
						listener.showRecipes(successfulCookBooks,
								lastSelectedFolder, lasrecipeDescriptor,
								lastMenu, recipesImported);
						return;
					}
					Folder chapter = (Folder) f;
					if (listener != null) {
						listener.showMessage("Importing from "
								+ chapter.getTitle());
					}
					// Chapters are matched by trimmed title within the target cookbook only, so
					// the same chapter name in another cookbook does not match.
					Folder chapterByName = folderService
							.findChapterByName(chapter.getTitle().trim(),
									crrntCookBook.getId());
					if (chapterByName == null) {
						Folder newChapter = new Folder();
						newChapter.setTitle(CharsetSupport.encodeData(chapter
								.getTitle().trim()));
						newChapter.setDescription(CharsetSupport
								.encodeData(chapter.getDescription().trim()));
						// A new chapter goes after the existing ones. If the highest display order
						// is 3.0 it gets 4.0; if the cookbook has no chapters yet it gets 0.
						long parentId = crrntCookBook.getId();
						double maxOrderOfcrrntCookBookChapter = 0;
						if (!folderService.findAllFoldersWithParent(
								parentId).isEmpty()
								&& folderService.findAllFoldersWithParent(parentId) != null) {
							maxOrderOfcrrntCookBookChapter = folderService
									.getMaxDisplayOrderOfChapterInCookBook(parentId);
							maxOrderOfcrrntCookBookChapter = maxOrderOfcrrntCookBookChapter + 1d;
						}
						newChapter
								.setDisplayOrdinal(maxOrderOfcrrntCookBookChapter);
						// Chapters titled with the transport marker are created without sync; all
						// others are created with sync. The created id is read back into a full
						// Folder.
						chapterByName = folderService
								.findFolder(folderService
										.createFolder(
												newChapter,
												crrntCookBook.getId(),
												(newChapter.getTitle().toUpperCase()
																.equals("TEMPORARY_TRANSPORT")) ? SyncOption.NO_SYNC
														: SyncOption.SYNC));
					}
					if (chapterByName != null && chapterByName.getId() != null) {
						if (chapterByName != null
								&& chapterByName.getId() != null) {
							if (!useTemporaryTables) {
								if (listener != null) {
									listener.saveFolder(chapterByName,
											chapter.getId());
								}
							}
						}
						// Remembered so showRecipes can open the last chapter written to.
						lastSelectedFolder = chapterByName;
						// Counts every content item in the chapter, not only recipes, starting at
						// 0. In the in-memory case it becomes the display ordinal of each recipe.
						int recipePullOrder = -1;

						List<Content> Rcont = null;
						if (useTemporaryTables) {
							Rcont = chapter.getContent();
						} else {
							Rcont = getRecipesInChapter(chapter);
						}
						Iterator<Content> RIt = Rcont.iterator();
						while (RIt.hasNext()) {
							if (listener.isCancelled()) {
								cookBookService.clearTemporaryTables();
								listener.showRecipes(successfulCookBooks,
										lastSelectedFolder, lasrecipeDescriptor,
										lastMenu, recipesImported);
								return;
							}
							Content r = RIt.next();
							recipePullOrder++;
							if (r instanceof Recipe) {
								Recipe rcp = (Recipe) r;
								boolean doSkipRecipe = false;
								if (listener != null) {
									listener.showError("Importing "
											+ rcp.getTitle());
								}
								// Looks for a recipe with the same title in the target chapter.
								// The result decides between skip, numbered title, or updating a
								// placeholder.
								RecipeDescriptor rdesc = recipeService
										.findRecipesNameForGivenChapterId(
												rcp.getTitle(),
												chapterByName.getId());
								// A skipped recipe still counts as imported. The listener gets the
								// existing descriptor under the source id, so later references to
								// it resolve to that recipe.
								if (rdesc != null && (doSkipAll || doReplaceAll)) {
									doSkipRecipe = true;
									recipesImported = recipesImported + 1;
								}
								if (doSkipRecipe) {
									if (listener != null) {
										listener.saveDescriptor(rcp.getId(),
												rdesc, TypeInfo.RECIPE.value());
										listener.setMaxProgress(1);
									}
									continue;
								}

								// A fresh Recipe is filled from the source rather than saving the
								// source object, so the source id never reaches the store.
								Recipe rcpModelForEdit = new Recipe();
								rcpModelForEdit.setTitle(CharsetSupport
										.encodeData(rcp.getTitle()));
								rcpModelForEdit.setDescription(CharsetSupport
										.encodeData(rcp.getDescription()));
								System.out.println(rcpModelForEdit.getTitle());
								// Display order comes from the position in the in-memory tree, or
								// from the existing same-titled recipe, or else from the source
								// recipe.
								if (useTemporaryTables) {
									rcpModelForEdit
											.setDisplayOrdinal((double) recipePullOrder);
								} else if (rdesc != null) {
									rcpModelForEdit.setDisplayOrdinal(rdesc
											.getDisplayOrdinal());
								} else {
									rcpModelForEdit.setDisplayOrdinal(rcp
											.getDisplayOrdinal());
								}
								// A clash with an ordinary recipe gives a numbered title through
								// findUniqueRecipeTitle. A clash with a placeholder made in this
								// run takes its id, so the update below fills the placeholder in.
								if (rdesc != null
										&& !noConflicRecipe
												.contains(rdesc.getId())) {
									rcpModelForEdit
											.setTitle(findUniqueRecipeTitle(
													rcpModelForEdit.getTitle(),
													chapterByName));
								} else if (rdesc != null
										&& noConflicRecipe.contains(rdesc
												.getId())) {
									rcpModelForEdit.setId(rdesc.getId());
								}
								// A missing cook time becomes an empty string, and a time string
								// of "0" is also cleared so no zero time is shown.
								if (rcp.getCookTime() != null) {
									rcpModelForEdit.setCookTime(rcp
											.getCookTime());
									rcpModelForEdit.setCookTimeString(rcp
											.getCookTimeString());
								} else {
									rcpModelForEdit.setCookTimeString("");
								}
								if (rcpModelForEdit.getCookTimeString() != null
										&& rcpModelForEdit.getCookTimeString()
												.trim().equals("0")) {
									rcpModelForEdit.setCookTimeString("");
								}
								rcpModelForEdit.setInstructions(CharsetSupport
										.encodeData(rcp.getInstructions()));
								// With prep minutes, both the number and its string are copied.
								// Without them, the source prep string is copied as is.
								if (rcp.getPrepTime() != null) {
									rcpModelForEdit.setPrepTime(rcp
											.getPrepTime());
									rcpModelForEdit.setPrepTimeString(rcp
											.getPrepTimeString());
								} else if (rcpModelForEdit
										.getPrepTimeString() != null
										&& rcpModelForEdit
												.getPrepTimeString().trim()
												.equals("0")) {
									rcpModelForEdit.setPrepTimeString("");
								} else {
									rcpModelForEdit.setPrepTimeString(rcp
											.getPrepTimeString());
								}
								// A missing rank is stored as 0; serves and yield are copied, and
								// a yield of "0" is cleared below.
								rcpModelForEdit.setRank((rcp.getRank() == null) ? 0
										: rcp.getRank());
								rcpModelForEdit.setServes(rcp.getServes());
								rcpModelForEdit.setYield(rcp.getYield());
								if (rcpModelForEdit.getYield() != null
										&& rcpModelForEdit.getYield().trim()
												.equals("0")) {
									rcpModelForEdit.setYield("");
								}
								// An id here means a placeholder is being filled. Its ingredients
								// and media are deleted first so that the import replaces them
								// rather than adding to them.
								if (rcpModelForEdit.getId() != null) {
									ingredienceService
											.deleteIngredientsByRecipeId(
													rcpModelForEdit,
													SyncOption.SYNC);
									Media dbImage = mediService.findImage(
											rcpModelForEdit.getId(),
											4L);
									if (dbImage != null) {
										mediService.deleteMedia(dbImage,
												SyncOption.SYNC);
									}
									Media dbVideo = mediService.findVideo(
											rcpModelForEdit.getId(),
											4L);
									if (dbVideo != null) {
										mediService.deleteMedia(dbVideo,
												SyncOption.SYNC);
									}
									recipeService.updateRecipe(rcpModelForEdit,
											chapterByName, SyncOption.SYNC);
								} else {
									// createRecipe returns the stored recipe, whose id is used for
									// ingredients and media below.
									rcpModelForEdit = recipeService
											.createRecipe(rcpModelForEdit,
													chapterByName,
													SyncOption.SYNC);
								}
								recipeService.findRecipe(rcpModelForEdit.getId());
								importedRecipesToNewMap.put(rcpModelForEdit
										.getId(), rcpModelForEdit.getId());
								if (rcp.getIngredients() != null) {
									// Ingredients are written against the new recipe one by one,
									// because updateTable is true and the flag passed as
									// useTemporaryTables is false. Referenced recipes are
									// therefore resolved by title. importData's own flag only
									// decides whether display orders are renumbered.
									processIngredients(conflictUnitIds,
											noConflicUnitIds, conflictFodIds,
											noConflicFoodIds, importedUnitsMap,
											importedFoodsMap,
											rcpModelForEdit,
											rcp.getIngredients().iterator(),
											false, true, useTemporaryTables);
								}
								if (rcp.getImageurl() != null
										&& !rcp.getImageurl().isEmpty()) {
									Media media = new Media();
									// Image addresses starting with "http" in any case are
									// downloaded. A failure is only printed, which leaves the
									// media without data so it is not stored.
									if (rcp.getImageurl().toLowerCase()
											.startsWith("http")) {
										try {
											MediaSupport
													.getInstance()
													.readMediaDataFromUrl(
															rcp.getImageurl()
																	.toString(),
															media);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										// read the file as a stream and store to
										// db
										String imgUrl = rcp.getImageurl()
												.toString();
										// The content type comes from the text after the last dot.
										// For "cake.JPG" the extension is "jpg" and the type
										// "image/jpg". A path without a dot uses the whole path as
										// the extension, matches nothing, and gets an empty type.
										int fileExtensionIndex = imgUrl
												.lastIndexOf(".");
										String contentType = "";
										String extension = imgUrl.substring(
												fileExtensionIndex + 1)
												.toLowerCase();
										if (extension.equalsIgnoreCase("bmp")) {
											contentType = "image/bmp";
										} else if (extension
												.equalsIgnoreCase("jpg")
												|| extension
														.equalsIgnoreCase("jpeg")) {
											contentType = "image/jpg";
										} else if (extension
												.equalsIgnoreCase("gif")) {
											contentType = "image/gif";
										} else if (extension
												.equalsIgnoreCase("png")) {
											contentType = "image/png";
										} else if (extension
												.equalsIgnoreCase("wav")) {
											contentType = "audio/wav";
										} else if (extension
												.equalsIgnoreCase("mpg")) {
											contentType = "video/mpeg";
										} else if (extension
												.equalsIgnoreCase("wmv")) {
											contentType = "video/x-ms-wmv";
										} else if (extension
												.equalsIgnoreCase("mp4")) {
											contentType = "video/mp4";
										} else if (extension
												.equalsIgnoreCase("m4v")) {
											contentType = "video/x-m4v";
										} else if (extension
												.equalsIgnoreCase("mov")) {
											contentType = "video/quicktime";
										}
										media.setMediaContentType(contentType);
										File mediaFile = new File(imgUrl);
										// Bytes are read only for a known extension and an
										// existing regular file. Otherwise the media has no data
										// and the check before addMedia skips it.
										if (!contentType.isEmpty()
												&& mediaFile.isFile()) {
											media.setMediaData(AppFileUtils
													.readFileBytes(mediaFile));
										}
									}
									// Id and uuid are cleared so the media is stored as a new
									// record tied to the new recipe.
									media.setId(null);
									media.setUuid(null);
									media.setMediaType(MediaType.IMAGE);
									media.setEntityId(rcpModelForEdit.getId());
									media.setEntityType((int) TypeInfo
											.valueOfType(TypeInfo.RECIPE));
									if (media.getMediaData() != null) {
										mediService.addMedia(media,
												SyncOption.SYNC);
									}
								}
								// Remembered so showRecipes can select the last recipe written.
								lasrecipeDescriptor = rcpModelForEdit;
								if (rcpModelForEdit != null
										&& rcpModelForEdit.getId() != null) {
									if (!useTemporaryTables) {
										// Only when reading from the temporary tables does the
										// listener get the new recipe mapped to its source id.
										if (listener != null) {
											listener.saveRecipe(rcpModelForEdit, rcp
													.getId());
										}
									}
								}
								recipesImported = recipesImported + 1;
							}
							// Ticks once per content item, recipe or not, matching the counting in
							// countItems.
							if (listener != null) {
								listener.setMaxProgress(1);
							}
						}
					}
				}
			}
		}
		// Menus are processed after all cookbooks, so placeholders and renames created by recipe
		// imports are already in place when menu ingredients refer to recipes.
		List<Menu> menus = null;
		menus = impMenuData;
		if (menus != null) {
			for (Menu menu : menus) {
				// Unlike the cookbook loop, this loop does not check listener for null before
				// asking whether the import was cancelled.
				if (listener.isCancelled()) {
					cookBookService.clearTemporaryTables();
					listener.showRecipes(successfulCookBooks,
							lastSelectedFolder, lasrecipeDescriptor, lastMenu,
							recipesImported);
					return;
				}
				// Menus are matched by their source title. A match is updated in place; otherwise
				// a new menu is built.
				Menu exstMenu = menuPlannerService.findMenuByName(menu.getTitle());
				if (exstMenu == null) {
					Menu mp = new Menu();
					mp.setDescription(CharsetSupport.encodeData(menu
							.getDescription()));
					mp.setDisplayOrdinal(menu.getDisplayOrdinal());
					// Passing true as useTemporaryTables makes processIngredients return the
					// ingredients instead of saving them, and resolve recipe references only by
					// id. The list is attached to the menu before createMenuImport.
					mp.setIngredients(processIngredients(conflictUnitIds,
							noConflicUnitIds, conflictFodIds, noConflicFoodIds,
							importedUnitsMap, importedFoodsMap, null, menu
									.getIngredients().iterator(), true,
							true, false));
					mp.setTitle(CharsetSupport.encodeData(menu.getTitle()));
					MenuPlannerService menuPlannerService1 = ServiceFactory
							.getInstance().getMenuPlannerService();
					mp = menuPlannerService1.getMenu(menuPlannerService1
							.createMenuImport(mp, SyncOption.SYNC));
					lastMenu = mp;
					importedMenusToNewMap.put(menu.getId(), mp.getId());
				} else {
					exstMenu.setDescription(CharsetSupport.encodeData(menu
							.getDescription()));
					exstMenu.setIngredients(processIngredients(conflictUnitIds,
							noConflicUnitIds, conflictFodIds, noConflicFoodIds,
							importedUnitsMap, importedFoodsMap, null, menu
									.getIngredients().iterator(), true,
							true, false));
					MenuPlannerService menuPlannerService1 = ServiceFactory
							.getInstance().getMenuPlannerService();
					Menu mp = menuPlannerService1
							.getMenu(menuPlannerService1.createMenuImport(
									exstMenu, SyncOption.SYNC));
					lastMenu = mp;
					importedMenusToNewMap.put(menu.getId(), mp.getId());
				}
			}
		}
		//remove the temporary tables 
		try{
			cookBookService.clearTemporaryTables();
		}catch(Exception e){
			e.printStackTrace();
		}
		if (listener != null) {
			listener.showRecipes(successfulCookBooks, lastSelectedFolder,
					lasrecipeDescriptor, lastMenu, recipesImported);
		}
	}

	/**
	 * Appends " 2", " 3" and so on until the chapter has no recipe with that title. If "Pie" and
	 * "Pie 2" exist, the result is "Pie 3". Numbering starts at 2 so that the original counts as
	 * the first.
	 */
	private static String findUniqueRecipeTitle(String recipeTitle, Folder folder) {
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		String title = recipeTitle;
		RecipeDescriptor rDesc = recipeService.findRecipesNameForGivenChapterId(title
						, folder.getId());
		for (int i = 2; i <= 1000; i++) {
			if (rDesc != null) {
				title = recipeTitle + " " + i;
				rDesc = recipeService.findRecipesNameForGivenChapterId(title, folder.getId());
			} else {
				break;
			}
		}
		return title;
	}

	/**
	 * Adds up the content items of every chapter, whatever their type, so the total matches the
	 * one progress tick per item in importData. Chapters are read the same way importData reads
	 * them for the given flag.
	 */
	private int countItems(List<CookBook> importData, boolean useTemporaryTables) {
		int toatlRecipes = 0;
		if (useTemporaryTables) {
			Iterator<CookBook> cbkIt = importData.iterator();
			while (cbkIt.hasNext()) {
				CookBook cbk = cbkIt.next();
				List<Content> chapters = cbk.getContent();
				Iterator<Content> cIt = chapters.iterator();
				while (cIt.hasNext()) {
					Content f = cIt.next();
					if (f instanceof Folder) {
						Folder chapter = (Folder) f;
						List<Content> recipes = chapter.getContent();
						toatlRecipes = toatlRecipes + recipes.size();
					}
				}
			}
		} else {
			Iterator<CookBook> cbkIt = importData.iterator();
			while (cbkIt.hasNext()) {
				CookBook cbk = cbkIt.next();
				List<Content> chapters = getChaptersInCookBook(cbk);
				Iterator<Content> cIt = chapters.iterator();
				while (cIt.hasNext()) {
					Content f = cIt.next();
					if (f instanceof Folder) {
						Folder chapter = (Folder) f;
						List<Content> recipes = getRecipesInChapter(chapter);
						toatlRecipes = toatlRecipes + recipes.size();
					}
				}
			}
		}
		return toatlRecipes;
	}

	/**
	 * Keeps only the Recipe items of a chapter, read from memory or from the temporary tables
	 * according to the flag.
	 */
	private List<Recipe> getRecipesOfChapter(boolean useTemporaryTables,
			Folder chapter) {
		List<Recipe> chapterRecipes = new ArrayList<Recipe>();
		List<Content> Rcont = null;
		if (useTemporaryTables) {
			Rcont = chapter.getContent();
		} else {
			Rcont = getRecipesInChapter(chapter);
		}
		Iterator<Content> RIt = Rcont.iterator();
		while (RIt.hasNext()) {
			Content r = RIt.next();
			if (r instanceof Recipe) {
				Recipe rcp = (Recipe) r;
				chapterRecipes.add(rcp);
			}
		}
		return chapterRecipes;
	}

	/**
	 * Keeps only the Folder items of a cookbook; used to detect the single-chapter transport
	 * layout.
	 */
	private List<Folder> getChaptersOfCookBook(boolean useTemporaryTables,
			CookBook cbk) {
		List<Folder> cookBookChapters = new ArrayList<Folder>();
		List<Content> cont = null;
		if (useTemporaryTables) {
			cont = cbk.getContent();
		} else {
			cont = getChaptersInCookBook(cbk);
		}
		Iterator<Content> it = cont.iterator();
		while (it.hasNext()) {
			Content f = it.next();
			if (f instanceof Folder) {
				Folder chapter = (Folder) f;
				cookBookChapters.add(chapter);
			}
		}
		return cookBookChapters;
	}

	/**
	 * Read cookbooks data from XML file.
	 * 
	 * @param path
	 *            File location.
	 * @return List of cookbooks.
	 */
	public final List<CookBook> readCookBooksFromXml(String path) throws DocumentException {
		// Entity resolution is replaced so that every external entity resolves to empty input; the
		// file itself is read through SAXReader.
		SAXReader reader = new SAXReader();
		DocumentFactory df = new DOMDocumentFactory();
		reader.setDocumentFactory(df);
		// external entities and DTDs are never loaded
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document d = null;
		// Matches cookbook elements under a dvo element anywhere in the file. Each one is expected
		// to contain title, description and chapter children, and each chapter to contain recipe
		// children.
		String xpath = "//dvo/cookbook";
		List<Node> cookBooksNodes = null;
		d = reader.read(new File(path));
		cookBooksNodes = d.selectNodes(xpath);
		List<CookBook> cookBooks = new ArrayList<CookBook>();
		// Built with this instance as the module so that configure binds the persistence service
		// the parser depends on. parService must be set before parseRecipe is called below.
		Injector injector = Guice.createInjector(this);
		parService = injector.getInstance(DefaultIngredientParsingService.class);
		if (cookBooksNodes != null && !cookBooksNodes.isEmpty()) {
			for (Node cookBook : cookBooksNodes) {
				CookBook cBook = new CookBook();
				// Missing elements become empty strings before encoding, so titles and
				// descriptions are never null.
				cBook.setTitle(CharsetSupport.encodeData(cookBook
						.valueOf("title") == null ? "" : cookBook.valueOf("title")));
				cBook.setDescription(CharsetSupport
						.encodeData(cookBook.valueOf("description") == null ? ""
								: cookBook.valueOf("description")));
				List<Node> chapterNodes = cookBook.selectNodes("chapter");
				List<Content> chapters = new ArrayList<Content>();
				for (Node chapter : chapterNodes) {
					Folder cFolder = new Folder();
					cFolder.setTitle(CharsetSupport
							.encodeData(chapter.valueOf("title") == null ? ""
									: chapter.valueOf("title")));
					cFolder.setDescription(CharsetSupport.encodeData(chapter
							.valueOf("description") == null ? "" : chapter
							.valueOf("description")));
					List<Node> recipeNodes = chapter.selectNodes("recipe");
					List<Content> receipes = new ArrayList<Content>();
					for (Node recipe : recipeNodes) {
						Recipe currentRecipe = parseRecipe(recipe);
						receipes.add(currentRecipe);
					}
					// Chapters and recipes are kept only in memory here; importData later reads
					// them through getContent when its useTemporaryTables flag is true.
					cFolder.setContent(receipes);
					chapters.add(cFolder);
				}
				cBook.setContent(chapters);
				cookBooks.add(cBook);
			}
		}
		return cookBooks;
	}

	/**
	 * Builds an unsaved Recipe from one recipe element, with encoded text fields, parsed servings
	 * and times, and ingredients run through the capture parser.
	 */
	private Recipe parseRecipe(Node recipe) {
		Recipe currentRecipe = new Recipe();
		currentRecipe.setTitle(CharsetSupport
				.encodeData(recipe.valueOf("title") == null ? "" : recipe
						.valueOf("title")));
		currentRecipe.setDescription(CharsetSupport.encodeData(recipe
				.valueOf("description") == null ? "" : recipe
				.valueOf("description")));
		currentRecipe.setImageurl(recipe.valueOf("image") == null ? ""
				: recipe.valueOf("image"));
		String servings = recipe.valueOf("servings") == null ? "" : recipe
				.valueOf("servings");
		if (!servings.isEmpty()) {
			// Letters are removed and the first run of digits is taken. "Serves 4-6 people"
			// becomes "4-6" after trimming, which gives 4. A text with no digits, or a value of 0,
			// gives 1.
			servings = servings.replaceAll("[a-zA-Z]", "");
			servings = servings.trim();
			if (!servings.isEmpty()) {
				String pattern = "\\d+";
				int val = 0;
				Pattern patrn = Pattern.compile(pattern, Pattern.DOTALL);
				Matcher mtchr = null;
				if (servings != null) {
					mtchr = patrn.matcher(servings); // to find if there are any
													// matches
					if (mtchr.find()) {
						val = Integer.parseInt(mtchr.group());
					}
				}
				if (val > 0) {
					currentRecipe.setServes(val);
				} else {
					currentRecipe.setServes(1);
				}
			} else {
				currentRecipe.setServes(1);
			}
		} else {
			currentRecipe.setServes(1);
		}
		currentRecipe.setYield(recipe.valueOf("yield") == null ? "" : recipe
				.valueOf("yield"));
		String tempTime = recipe.valueOf("preptime") == null ? ""
				: recipe.valueOf("preptime");
		// The prep string is always kept. The number is set only when the whole string parses as
		// an integer, so "45" sets 45 while "1 hour" leaves the number unset.
		currentRecipe.setPrepTimeString(tempTime);
		try {
			if (tempTime != null && !tempTime.isEmpty()) {
				currentRecipe.setPrepTime(Integer.parseInt(tempTime));
			}
		} catch (Exception e) {

		}

		tempTime = recipe.valueOf("cooktime") == null ? "" : recipe
				.valueOf("cooktime");
		// Same rule as for prep time: the text is kept and the number is set only for a plain
		// integer.
		currentRecipe.setCookTimeString(tempTime);
		try {
			if (tempTime != null && !tempTime.isEmpty()) {
				currentRecipe.setCookTime(Integer.parseInt(tempTime));
			}
		} catch (Exception e) {

		}
		List<Node> ingredients = recipe.selectNodes("ingredient");
		List<Ingredient> rIngredients = new ArrayList<Ingredient>();
		// Each ingredient element's text is added as full text to one capture recipe, so all lines
		// are parsed in a single call and then converted one by one.
		if (ingredients != null && ingredients.size() > 0) {
			com.taldelin.cloud.model.capture.Recipe cRecipe = new com.taldelin.cloud.model.capture.Recipe();
			for (Node ingred : ingredients) {
				com.taldelin.cloud.model.capture.Ingredient cIngrdient = new com.taldelin.cloud.model.capture.Ingredient();
				cIngrdient.setIngredientFulltext(ingred.getText());
				cRecipe.addIngredient(cIngrdient);
			}
			parService.parseIngredients(cRecipe);
			if (cRecipe.getIngredients() != null) {
				for (com.taldelin.cloud.model.capture.Ingredient ing : cRecipe
						.getIngredients()) {
					rIngredients.add(CaptureSupport.convertIngredient(ing));
				}
			}
		}
		// An empty list is set when there are no ingredient elements, so importData never meets a
		// null list from XML input.
		currentRecipe.setIngredients(rIngredients);
		currentRecipe.setInstructions(CharsetSupport.encodeData(recipe
				.valueOf("instructions") == null ? "" : recipe
				.valueOf("instructions")));
		return currentRecipe;
	}

	/**
	 * Maps a parsed capture ingredient onto local records. Units are matched by name, then plural,
	 * then abbreviation; foods by name, then plural; the brand by name. The first hit of each
	 * lookup is used.
	 */
	private static Ingredient convertIngredient(
			com.taldelin.cloud.model.capture.Ingredient cIng){
		UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		IngredientService ingredienceService = ServiceFactory.getInstance().getIngredientService();
		Ingredient ingredient = new Ingredient(); 
		if((cIng.getQuantity() != null && !cIng.getQuantity().isEmpty())
			|| (cIng.getUnits() != null && !cIng.getUnits().isEmpty())){
			Amount amount = new Amount();
			if(cIng.getQuantity() != null && !cIng.getQuantity().isEmpty()){
				amount.setQuantityString(cIng.getQuantity());
				try{
					// A quantity of "3/2" is stored as a Fraction and shown as "1 1/2". If parsing
					// fails, the raw text stays as the quantity string and no numeric quantity is
					// set.
					amount.setQuantity(Fraction.getFraction(cIng.getQuantity()));
					amount.setQuantityString(Fraction.getFraction(cIng.getQuantity()).toProperString());
				}catch(Exception e){
					
				}
			}
			if(cIng.getUnits() != null && !cIng.getUnits().isEmpty()){
				List<Unit> units = unitsService.findUnitByName(cIng.getUnits());
				if(units != null  && units.size() > 0){
					amount.setUnit(units.get(0));
				} else {
					units = unitsService.findUnitByPluralName(cIng.getUnits());
					if(units != null && units.size()>0){
						amount.setUnit(units.get(0));
					}  else {
						units = unitsService.findUnitByAbbrvName(cIng.getUnits());
						if(units != null && units.size()>0){
							amount.setUnit(units.get(0));
						} 
					}
				} 
			}
			ingredient.setAmount(amount);
		} else {
			// Without quantity or units, the ingredient still gets an Amount holding a blank Unit
			// rather than null.
			ingredient.setAmount(new Amount());
			ingredient.getAmount().setUnit(new Unit());
		}
		ingredient.setPreQualifier(cIng.getIngredientPrefix());
		if(cIng.getIngredient() != null && !cIng.getIngredient().isEmpty()){
			List<Food> food = ingredienceService.findFoodByName(cIng.getIngredient());
			if(food != null && food.size()>0){
				ingredient.setFood(food.get(0));
			} else {
				food = ingredienceService.findFoodByPluralName(cIng.getIngredient());
				if(food != null && food.size()>0){
					ingredient.setFood(food.get(0));
				} 
			}
		}
		ingredient.setPostQualifier(cIng.getIngredientSuffix());
		if(cIng.getBrand() != null  &&  !cIng.getBrand().isEmpty()){
			Set<Brand> brand = brandService.findAllBrandsByName(cIng.getBrand());
			if(brand != null && brand.size()>0){
				ingredient.setBrand(brand.iterator().next());
			} 
		} 
		return ingredient;
	}

	/**
	 * Creates a cookbook and records it in the run's shared state. oldCookBookName is the source
	 * name and cookBookName the name actually used.
	 */
	private void createCookBook(CookBookService cBookService,
			String oldCookBookName, String cookBookName, String description,
			String uuid) {
		CookBook cook = new CookBook();
		cook.setTitle(CharsetSupport.encodeData(cookBookName));
		cook.setDescription(CharsetSupport.encodeData(description));
		cook.setProductUuid(uuid);
		// The first cookbook gets display order 0; later ones go one past the current maximum.
		if (cBookService.findAllCookBooks().isEmpty()) {
			cook.setDisplayOrdinal(0d);
		} else {
			cook.setDisplayOrdinal(cBookService
					.findCookBookDisplayOrderMaxValue() + 1.0);
		}
		// A cookbook named with the transport marker, in any case, is created without sync; all
		// others are created with sync.
		long crrntCookBookId = cBookService.createCookBook(cook,
				false,
				(cookBookName.toUpperCase().equals("TEMPORARY_TRANSPORT")) ? SyncOption.NO_SYNC
						: SyncOption.SYNC);
		successfulCookBooks
				.add(cBookService.findCookBook(crrntCookBookId));
		// The mapping is stored only when the name changed, ignoring case. resolveRecipeDescriptor
		// can then find recipes in a renamed cookbook.
		if (!oldCookBookName.equalsIgnoreCase(cookBookName)) {
			recipesCookBooks.put(oldCookBookName.toLowerCase(),
					cookBookName.toLowerCase());
		}
		// Recorded so a later cookbook with the same source title is not offered for renaming
		// again.
		originalCookBookNames.add(oldCookBookName);
	}

	/**
	 * Resolves each ingredient's unit, food, referenced recipe and brand against local data, then
	 * either stores it against rcpModelForEdit or collects it. The shared lists and maps carry
	 * decisions across calls. useTemporaryTables here picks how references are resolved and
	 * whether saving is possible; updateTable chooses saving when allowed; upDisplayOrder
	 * renumbers from 0.
	 */
	private ArrayList<Ingredient> processIngredients(
					final ArrayList<String> importedConflictedUnits,
					final ArrayList<String> importedNonConflictedUnits,
					final ArrayList<String> importedConflictedFoods,
					final ArrayList<String> importedNonConflictedFoods,
					final HashMap<String, Unit> importedUnitsMap,
					final HashMap<String, Food> importedFoodsMap, 
					final Recipe rcpModelForEdit, 
					final Iterator<Ingredient> it1,
					final boolean useTemporaryTables, final boolean updateTable,
					final boolean upDisplayOrder) {
		UnitsService unitsService = ServiceFactory.getInstance()
				.getUnitsService();
		IngredientService ingredienceService = ServiceFactory.getInstance()
				.getIngredientService();
		// Position of the ingredient in the iterator, starting at 0; used only when upDisplayOrder
		// is set.
		int pullOrder = -1;
		ArrayList<Ingredient> toRet = new ArrayList<Ingredient>();
		while (it1.hasNext()) {
			Ingredient ing = it1.next();
			pullOrder++;
			// When a numeric quantity exists, its text is cut at the first comma, so "2, divided"
			// becomes "2". A string starting with a comma is left unchanged.
			if(ing.getAmount() != null && ing.getAmount().getQuantity() != null){
				if(ing.getAmount().getQuantityString() != null && ing.getAmount().getQuantityString().contains(",")){
					String tempQ = ing.getAmount().getQuantityString().substring(0, ing.getAmount().getQuantityString().indexOf(","));
					if (tempQ != null && !tempQ.isEmpty()) {
						ing.getAmount().setQuantityString(tempQ);
					} else {
						ing.getAmount().setQuantityString(ing.getAmount().getQuantityString());
					}
				} else {
					ing.getAmount().setQuantityString(ing.getAmount().getQuantityString());
				}
			}
			if (ing.getAmount() != null && ing.getAmount().getUnit() != null
					&& ing.getAmount().getUnit().getName() != null
					&& !ing.getAmount().getUnit().getName().isEmpty()) {
				// A case-insensitive hit in the map, which also holds units imported earlier in
				// this run, resolves the unit without asking.
				Unit dbUnit = importedUnitsMap.get(ing.getAmount().getUnit()
						.getName().toLowerCase());
				if (dbUnit != null) {
					ing.getAmount().setUnit(dbUnit);
				} else {
					lastPropertyKey = ing.getAmount().getUnit().getName();
					// Names the user chose to skip earlier in the run are dropped at once.
					if (importedConflictedUnits.contains(lastPropertyKey)) {
						ing.getAmount().setUnit(null);
					} else if (importedNonConflictedUnits
							.contains(lastPropertyKey)) {
						if (listener != null) {
							String propertyValue = listener.getAttribute(lastPropertyKey);
							ing = applyUnitString(unitsService, ing,
									propertyValue);
						} else {
							ing.getAmount().setUnit(null);
						}
					} else {
						if (autoReslove) {
							ing = importIngredientUnit(unitsService, ing,
									importedUnitsMap);
						} else {
							if (reslveFromHistory) {
								if (listener != null) {
									String propertyValue = listener.getAttribute(lastPropertyKey);
									ing = applyUnitString(unitsService, ing,
											propertyValue);
								} else {
									ing.getAmount().setUnit(null);
								}

							} else {
								if (listener != null) {
									// Prompts once for this name. SKIP records the name and drops
									// the unit. ADD_TO_LIST or AUTOMATICALLY_ADD imports it, and
									// the latter turns on automatic import for later units.
									// REPLACE or USE_MEMORIZED stores the listener's target path
									// under the source name and applies it.
									// AUTOMATICALLY_USE_MEMORIZED applies the stored value.
									listAction = listener.loadFolder(lastPropertyKey);
									if (listAction == ListAction.SKIP) {
										importedConflictedUnits.add(ing
												.getAmount().getUnit().getName());
										ing.getAmount().setUnit(null);
									} else if (listAction == ListAction.ADD_TO_LIST
											|| listAction == ListAction.AUTOMATICALLY_ADD) {
										ing = importIngredientUnit(unitsService,
												ing, importedUnitsMap);
										autoReslove = (listAction == ListAction.AUTOMATICALLY_ADD);
									} else if (listAction == ListAction.REPLACE
											|| listAction == ListAction.USE_MEMORIZED) {
										if (listener.getTargetPath() != null && !listener.getTargetPath().isEmpty()) {
											// The target path replaces lastPropertyKey and is
											// stored under the source name, so later ingredients
											// with this unit reuse it through getAttribute.
											lastPropertyKey = listener.getTargetPath();
											listener.setProperty(ing.getAmount()
													.getUnit().getName(), lastPropertyKey);
											reslveFromHistory = (listAction == ListAction.USE_MEMORIZED);
										}
										importedNonConflictedUnits.add(ing
												.getAmount().getUnit().getName());
										ing = applyUnitString(unitsService, ing,
												lastPropertyKey);
									} else if (listAction == ListAction.AUTOMATICALLY_USE_MEMORIZED) {
										String propertyValue = listener.getAttribute(ing.getAmount().getUnit()
													.getName());
										ing = applyUnitString(unitsService, ing,propertyValue);
									}
								}
							}
						}
					}
				}
			}
			if (ing.getFood() != null && ing.getFood().getName() != null
					&& !ing.getFood().getName().isEmpty()) {
				// Food resolution follows the same order as units: local map, skip list, mapped
				// list, automatic import, history, then a prompt through listener.loadRecipe.
				Food dbFood = importedFoodsMap.get(ing.getFood().getName()
						.toLowerCase());
				if (dbFood != null) {
					ing.setFood(dbFood);
				} else {
					lastFoodPropertyKey = ing.getFood().getName();
					if (importedConflictedFoods.contains(lastFoodPropertyKey)) {
						ing.setFood(null);
					} else if (importedNonConflictedFoods
					.contains(lastFoodPropertyKey)) {
						if (listener != null) {
							String propertyValue = listener.getProperty2(lastFoodPropertyKey);
							ing = applyFoodString(ingredienceService, ing, propertyValue);
						} else {
							ing.setFood(null);
						}
					} else {
						if (foodAutoReslove) {
							ing = importIngredientFood(
									ingredienceService, ing,
									unitsService, importedUnitsMap,
									importedFoodsMap);
						} else {
							if (foodResloveFromHistory) {
								if (listener != null) {
									String propertyValue = listener.getProperty2(lastFoodPropertyKey);
									ing = applyFoodString(ingredienceService, ing,
											propertyValue);
								} else {
									ing.setFood(null);
								}
							} else {
								if (listener != null) {
									// SKIP records the name and drops the food. ADD answers import
									// it. REPLACE or USE_MEMORIZED records the name, stores the
									// listener's current path under it and applies that path.
									// AUTOMATICALLY_USE_MEMORIZED also switches on history for
									// later foods.
									foodRowAction = listener.loadRecipe(lastFoodPropertyKey);
									if (foodRowAction == ListAction.SKIP) {
										importedConflictedFoods.add(ing.getFood()
												.getName());
										ing.setFood(null);
									} else if (foodRowAction == ListAction.ADD_TO_LIST
											|| foodRowAction == ListAction.AUTOMATICALLY_ADD) {
										if (foodRowAction == ListAction.AUTOMATICALLY_ADD) {
											foodAutoReslove = true;
										}
										ing = importIngredientFood(
												ingredienceService, ing,
												unitsService, importedUnitsMap,
												importedFoodsMap);
									} else if (foodRowAction == ListAction.REPLACE
											|| foodRowAction == ListAction.USE_MEMORIZED) {
										importedNonConflictedFoods.add(ing
												.getFood().getName());
										if (listener.getCurrentPath() != null && !listener.getCurrentPath().isEmpty()) {
											lastFoodPropertyKey = listener.getCurrentPath();
											listener.addProperty(ing.getFood()
													.getName(),
													lastFoodPropertyKey);
										}
										ing = applyFoodString(ingredienceService, ing,
												lastFoodPropertyKey);
									} else if (foodRowAction == ListAction.AUTOMATICALLY_USE_MEMORIZED) {
										foodResloveFromHistory = true;
										String propertyValue = listener.getProperty2(ing.getFood().getName());
										ing = applyFoodString(ingredienceService, ing,
												propertyValue);
									}
								}
							}
						}
					}
				}
			} 
			if(!useTemporaryTables){
				// Here a referenced recipe is resolved only when it has a title; a failed lookup
				// clears the reference so no dangling descriptor is stored.
				if (ing.getRecipeDescriptor() != null
						&& ing.getRecipeDescriptor().getTitle() != null 
						&& !ing.getRecipeDescriptor().getTitle().isEmpty()) {
					RecipeDescriptor ing2 = resolveRecipeDescriptor(ing.getRecipeDescriptor());
					if (ing2 != null) {
						ing.setRecipeDescriptor(ing2);
					} else {
						ing.setRecipeDescriptor(null);
					}
				}
			} else {
				// Here only references with an id are resolved, and the result, possibly null,
				// replaces the reference.
				if (ing.getRecipeDescriptor() != null  && ing.getRecipeDescriptor().getId() != null) {
					ing.setRecipeDescriptor(resolveRecipeDescriptor(ing.getRecipeDescriptor()));
				}
			}
			if (ing.getBrand() != null && ing.getBrand().getName() != null) {
				// For a stored food, an existing brand of that food with the same name is reused.
				// Otherwise the brand is read from the temporary tables by its source id, imported
				// and attached to the food.
				if (ing.getFood() != null && ing.getFood().getId() != null) {
					// find if food has the same brand
					BrandService brandSerive = ServiceFactory.getInstance()
							.getBrandService();
					List<Brand> brnds = brandSerive.findBrandByFoodIdBrandName(
									ing.getFood().getId(), ing.getBrand().getName());
					if (!brnds.isEmpty()) {
						ing.setBrand(brnds.get(0));
					} else {
						Brand tempBrnd = brandSerive.findTempBrand(ing.getBrand().getId());
						tempBrnd = importBrand(unitsService,
								importedUnitsMap, brandSerive, tempBrnd);
						brandSerive.addBrandToFood(ing.getFood(),
								tempBrnd.getId(), SyncOption.SYNC);
						ing.setBrand(tempBrnd);
					}
				} else {
					// Without a food, the brand is imported on its own. A food without an id
					// leaves the brand untouched.
					if(ing.getFood() == null){
						BrandService brandSerive = ServiceFactory.getInstance()
								.getBrandService();
						Brand brnd = brandSerive.findTempBrand(ing.getBrand().getId());
						ing.setBrand(importBrand(unitsService,
								importedUnitsMap, brandSerive, brnd));
					}
				}
			}
			// The id is cleared so each ingredient is stored as a new row.
			ing.setId(null);
			if (upDisplayOrder) {
				ing.setDisplayOrder(pullOrder);
			}
			// When stored directly, the ingredient gets its new id and is not added to the result,
			// so callers that save receive an empty list.
			if (!useTemporaryTables) {
				if (updateTable) {
					ing.getFood();
					ing.setId(ingredienceService.addIngredientForImport(
							ing, rcpModelForEdit, SyncOption.SYNC));
				} else {
					toRet.add(ing);
				}
			} else {
				toRet.add(ing);
			}
		}
		return toRet;
	}

	/**
	 * Finds or creates the local recipe that an ingredient refers to. The source chapter id is
	 * located among the temporary chapters; the target cookbook follows any rename, or is the
	 * listener's current cookbook when a default folder is set; the chapter is matched by title; a
	 * placeholder recipe is created if needed.
	 */
	private RecipeDescriptor resolveRecipeDescriptor(RecipeDescriptor rDesc) {
		RecipeDescriptor toRet = null;
		CookBookService cookBookService = ServiceFactory.getInstance()
				.getCookBookService();
		FolderService fService = ServiceFactory.getInstance().getFolderService();
		RecipeService recipeService = ServiceFactory.getInstance()
				.getRecipeService();
		// search for recipe so its unique
		if (rDesc.getParentId() == null) {
			return null;
		}
		Set<CookBook> tempCookBooks = cookBookService.findAllTempCookBooks();
		for (CookBook cBook : tempCookBooks) {
			List<Folder> tempChapters = fService.findAllTempChapters(cBook.getId());
			for (Folder cFolder : tempChapters) {
				if (cFolder.getId().longValue() == rDesc.getParentId().longValue()) {
					String cookBookName = cBook.getTitle();
					// If the source cookbook was renamed, for example "baking" to "baking 1", the
					// new name is looked up instead.
					if (recipesCookBooks.containsKey(cBook.getTitle()
							.toLowerCase())) {
						cookBookName = recipesCookBooks.get(cBook.getTitle()
								.toLowerCase());
					}
					// find cookbook by name
					CookBook crrntCookBook = cookBookService
							.findCookBookByName(cookBookName);
					if(defaultFolder != null)
						crrntCookBook = listener.getCurrentCookBook();
					if (crrntCookBook == null) {
						createCookBook(cookBookService, cookBookName,
								cookBookName, cBook.getDescription(),
								cBook.getProductUuid());
						crrntCookBook = cookBookService
								.findCookBookByName(cookBookName);
					}
					if (crrntCookBook == null) {
						return toRet;
					}
					Folder aFolder = fService.findChapterByName(
							cFolder.getTitle(), crrntCookBook.getId());
					// A chapter with the transport marker stands for the listener's current folder
					// rather than a chapter of that name.
					if(cFolder.getTitle().equals("TEMPORARY_TRANSPORT")){
						aFolder = listener.getCurrentFolder();
					}
					// A missing chapter is created after the existing ones, as in importData,
					// using type 2.
					if (aFolder == null) {
						Folder crntFolder = new Folder();
						crntFolder.setTitle(cFolder.getTitle());
						crntFolder.setDescription(cFolder.getDescription());
						crntFolder.setType(2);
						double maxOrderOfcrrntCookBookChapter = 0d;
						if (!fService.findAllFoldersWithParent(
								crrntCookBook.getId()).isEmpty()
								&& ServiceFactory.getInstance()
										.getFolderService()
										.findAllFoldersWithParent(
												crrntCookBook.getId()) != null) {
							maxOrderOfcrrntCookBookChapter = fService
									.getMaxDisplayOrderOfChapterInCookBook(crrntCookBook
											.getId());
							maxOrderOfcrrntCookBookChapter = maxOrderOfcrrntCookBookChapter + 1;
						}
						crntFolder
								.setDisplayOrdinal(maxOrderOfcrrntCookBookChapter);
						aFolder = fService
								.findFolder(fService
										.createFolder(
												crntFolder,
												crrntCookBook.getId(),
												(crntFolder.getTitle()
														.toUpperCase()
														.equals("TEMPORARY_TRANSPORT")) ? SyncOption.NO_SYNC
														: SyncOption.SYNC));
					}
					if (aFolder == null) {
						return toRet;
					}
					RecipeDescriptor aRecipe = recipeService
							.findRecipesNameForGivenChapterId(
									rDesc.getTitle(), aFolder.getId());
					// An existing recipe with the title is returned as is.
					if (aRecipe != null) {
						return aRecipe;
					}
					// Otherwise a placeholder with only a title, serves 1 and rank 0 is created.
					// Its id goes into noConflicRecipe so that the real recipe, when imported into
					// the same chapter, fills it in instead of getting a numbered title.
					Recipe bRecipe = new Recipe();
					bRecipe.setTitle(rDesc.getTitle());
					bRecipe.setServes(1);
					bRecipe.setRank(0);
					toRet = recipeService.createRecipe(bRecipe, aFolder,
							SyncOption.SYNC);
					noConflicRecipe.add(toRet.getId());
				}
			}
		}
		return toRet;
	}

	/**
	 * Applies a stored replacement for a unit. The value holds a unit name and, after the
	 * delimiter character in SCRN_DLMTR, an optional pre-qualifier. For "cup" plus delimiter plus
	 * "heaped" on an ingredient with pre-qualifier "finely", the unit becomes cup and the
	 * pre-qualifier "heaped, finely".
	 */
	private static Ingredient applyUnitString(UnitsService unitsService,
			Ingredient ing, String propVal) {
		// An empty value means the user chose no unit, so the unit is removed.
		if (propVal.isEmpty()) {
			ing.getAmount().setUnit(null);
			return ing;
		}
		final String SCRN_DLMTR = "[\u03d0]";
		// A limit of 2 keeps any further delimiters inside the pre-qualifier part.
		String parts[] = propVal.split(SCRN_DLMTR, 2);
		final String helpTxt = parts[0];
		final String preQali = parts.length > 1 ? parts[1] : "";
		if (!helpTxt.isEmpty()) {
			List<Unit> matchUnitItem = unitsService
					.findUnitByName(helpTxt);
			// Unit names are matched exactly, and the first match is used; no match removes the
			// unit.
			if (matchUnitItem.size() != 0) {
				ing.getAmount().setUnit(matchUnitItem.get(0));
			} else
				ing.getAmount().setUnit(null);
		} else {
			ing.getAmount().setUnit(null);
		}
		String preQaliStr = ing.getPreQualifier();
		if (preQaliStr == null) {
			preQaliStr = "";
		}
		if (preQaliStr.isEmpty()) {
			preQaliStr = preQali;
		} else {
			preQaliStr = preQali + ", " + preQaliStr;
		}
		ing.setPreQualifier(preQaliStr);
		return ing;
	}

	/**
	 * Stores a brand from the temporary tables as a new local brand. Its size and conversion
	 * amounts get local units, importing missing ones. Its group is found or created by name. Ids
	 * are cleared on the brand and its nutrients so they are inserted fresh.
	 */
	private Brand importBrand(final UnitsService unitsService,
			final HashMap<String, Unit> importedUnitsMap, BrandService brndSvc,
			Brand e) {
		if (e.getPackageSize() != null && e.getPackageSize().getUnit() != null
				&& e.getPackageSize().getUnit().getName() != null) {
			e.setPackageSize(importAmount(
					e.getPackageSize(), unitsService,
					importedUnitsMap));
		}
		if (e.getServingSize() != null && e.getServingSize().getUnit() != null
				&& e.getServingSize().getUnit().getName() != null) {
			e.setServingSize(importAmount(e.getServingSize(), unitsService,
					importedUnitsMap));
		}
		ArrayList<VolumeWeightConversion> tempVwcList = new ArrayList<VolumeWeightConversion>();
		for (VolumeWeightConversion vwc : e.getVolumeWeightConversions()) {
			if (vwc.getVolume() != null && vwc.getVolume().getUnit() != null
					&& vwc.getVolume().getUnit().getName() != null) {
				vwc.setVolume(importAmount(vwc.getVolume(), unitsService,
						importedUnitsMap));
			}
			if (vwc.getWeight() != null && vwc.getWeight().getUnit() != null
					&& vwc.getWeight().getUnit().getName() != null) {
				vwc.setWeight(importAmount(vwc.getWeight(), unitsService,
						importedUnitsMap));
			}
			vwc.setId(null);
			tempVwcList.add(vwc);
		}
		if (e.getGroup() != null && e.getGroup().getName() != null &&
				!e.getGroup().getName().isEmpty()) {
			// Groups are matched by name. A missing group is created and looked up again, and the
			// brand ends up with no group only if that second lookup also fails.
			List<Group>res =  brndSvc.findGroupByName(e.getGroup()
					.getName());
			if (res.size() == 0) {
				Group group = e.getGroup();
				group.setUuid(null);
				group.setId(null);
				brndSvc.createGroup(group, SyncOption.SYNC);
				res =  brndSvc.findGroupByName(e.getGroup().getName());
				if (res.size() == 0) {
					// TODO here alert user group has not been created
					e.setGroup(null);
				} else {
					e.setGroup(res.get(0));
				}
			} else {
				e.setGroup(res.get(0));
			}
		}
		for (Nutrient n : e.getNutrients()) {
			if (n != null) {
				n.setId(null);
			}
		}
		e.setId(null);
		e.setUuid(null);
		// The brand is inserted after its units and group are local, and the new id is set on the
		// same object that is returned.
		e.setId(brndSvc.insertBrandToDbForImport(e,SyncOption.SYNC));
		return e;
	}

	/**
	 * Replaces the amount's unit with the local unit of the same name. A missing unit is imported
	 * first, and the unit is dropped if it still cannot be found.
	 */
	private Amount importAmount(Amount e, UnitsService unitsService,
			HashMap<String, Unit> importedUnitsMap) {
		if (e.getUnit() != null && e.getUnit().getName() != null
				&& !e.getUnit().getName().isEmpty()) {
			List<Unit> r = unitsService.findUnitByName(e.getUnit()
							.getName());
			if (r.size() == 0) {
				importUnit(e.getUnit(), unitsService, importedUnitsMap, new ArrayList<String>());
				r = unitsService
						.findUnitByName(e.getUnit().getName());
				if (r.size() == 0) {
					// TODO here alert user unit has not been imported
					e.setUnit(null);
				} else {
					e.setUnit(r.get(0));
				}
			} else {
				e.setUnit(r.get(0));
			}
		}
		return e;
	}

	/**
	 * Stores a unit and, first, the unit it converts to, recursively. The imported list holds
	 * lowercased names already handled in this chain, so a chain that loops back stops instead of
	 * recursing forever.
	 */
	private void importUnit(Unit e, UnitsService unitsService,
			HashMap<String, Unit> importedUnitsMap, ArrayList<String> imported) {
		// Id and uuid are cleared so addUnit creates a new unit.
		e.setId(null);
		e.setUuid(null);
		imported.add(e.getName().toLowerCase());
		if (e.getConversionUnit() != null && e.getConversionUnit().getName() != null 
				&& !e.getConversionUnit().getName().isEmpty() && !imported.contains(e.getConversionUnit().getName().toLowerCase())) {
			// The conversion target is read from the temporary tables by its source id, so it
			// comes with its own conversion link.
			Unit conversionUnit = unitsService.findTempUnit(e.getConversionUnit().getId());
			List<Unit> r = unitsService.findUnitByName(conversionUnit.getName());
			if (r.size() == 0) {
				boolean reverseConversion = false;
				// When A converts to B and B converts back to A, the link from B is cut so that B
				// can be stored first. After A is stored, updateConversion points the local B at
				// the new A, using B's own quantity string.
				if(conversionUnit.getConversionUnit() != null &&
						conversionUnit.getConversionUnit().getName() != null &&
							conversionUnit.getConversionUnit().getName().equals(e.getName())) {
					conversionUnit.setConversionUnit(null);
					reverseConversion = true;
				}
				importUnit(conversionUnit, unitsService, importedUnitsMap, imported);
				r = unitsService.findUnitByName(conversionUnit.getName());
				if (r.size() == 0) {
					// TODO here alert user unit has not been imported
					e.setConversionUnit(null);
				} else {
					e.setConversionUnit(r.get(0));
				}
				Long entityID =  unitsService.addUnit(e, SyncOption.SYNC);
				if(reverseConversion){
					Unit entityUnit =  unitsService.findUnit(entityID);
					if(entityUnit != null && entityUnit.getConversionUnit() != null){
						List<Unit> chckList = unitsService.findUnitByName(entityUnit.getConversionUnit().getName());
						if(chckList.size() > 0){
							unitsService.updateConversion(chckList.get(0), chckList.get(0).getConversionQuantityString(), entityUnit.getId(), SyncOption.SYNC);
						}
					}
				}
				// Recorded in the shared map so later ingredients with this unit name match
				// without asking.
				importedUnitsMap.put(e.getName().toLowerCase(), e);
			} else {
				// The conversion target already exists locally, so it is linked directly.
				e.setConversionUnit(r.get(0));
				unitsService.addUnit(e, SyncOption.SYNC);
				importedUnitsMap.put(e.getName().toLowerCase(), e);
			}
		} else {
			unitsService.addUnit(e, SyncOption.SYNC);
			importedUnitsMap.put(e.getName().toLowerCase(), e);
		}
	}

	/**
	 * Applies a stored replacement for a food. The value splits on the delimiter into at most
	 * three parts. One part is the food name. Two are pre-qualifier and name. Three are
	 * pre-qualifier, name and post-qualifier, so "chopped", "onion", "drained" sets the food to
	 * onion and adds both qualifiers.
	 */
	private static Ingredient applyFoodString(IngredientService ingredienceService, Ingredient ing, String propVal){
		if (propVal.isEmpty()) {
			ing.setFood(null);
			return ing;
		}
		final String SCRN_DLMTR = "[\u03d0]";
		String parts[] = propVal.split(SCRN_DLMTR, 3);
		final String pre = parts.length > 1 ? parts[0] : "";
		final String main = parts.length > 1 ? parts[1] : parts[0];
		final String suf = parts.length > 2 ? parts[2] : "";
		// The food is replaced only when a local food has exactly that name; with no match, the
		// current food stays. An empty name removes the food.
		if(!main.isEmpty()){
			List<Food> foodItem = ingredienceService.findFoodByName(main);
			if(foodItem.size() != 0){
				ing.setFood(foodItem.get(0));
			}
		} else {
			ing.setFood(null);
		}
		String preQaliStr = ing.getPreQualifier();
		String postQaliStr = ing.getPostQualifier();
		if(preQaliStr == null) preQaliStr = "";
		if(postQaliStr == null) postQaliStr = "";
		// New qualifiers are put in front of existing ones, separated by ", ".
		if(!pre.isEmpty()){
			if(preQaliStr.isEmpty()){
				preQaliStr = pre;
			} else {
				preQaliStr = pre + ", " + preQaliStr;	
			}
		}
		if(!suf.isEmpty()){
			if(postQaliStr.isEmpty()){
				postQaliStr = suf;
			} else {
				postQaliStr = suf + ", " + postQaliStr;	
			}
		}
		ing.setPreQualifier(preQaliStr);
		ing.setPostQualifier(postQaliStr);
		return ing;
	}

	/**
	 * Stores a food from the temporary tables together with its brands. The brands are prepared
	 * first, the food is created without a default brand, and it is read back by name. The brands
	 * are then inserted and linked to it, and the default brand is chosen again among local brands
	 * with that name.
	 */
	private void importFood(Food e, IngredientService ingredienceService,
			UnitsService unitsService, HashMap<String, Unit> importedUnitsMap,
			HashMap<String, Food> importedFoodsMap) {
		BrandService brndSvc = ServiceFactory.getInstance().getBrandService();
		Brand defBrand = e.getDefaultBrand();
		List<Brand> origBrnds = e.getBrands();
		ArrayList<Brand> brnds = new ArrayList<Brand>();
		// Each brand gets local units, a local group and cleared ids before the food exists, so it
		// can be inserted as soon as the food has been created.
		for (Brand brnd : origBrnds) {
			if (brnd.getPackageSize() != null
					&& brnd.getPackageSize().getUnit() != null
					&& brnd.getPackageSize().getUnit().getName() != null) {
				brnd.setPackageSize(importAmount(brnd.getPackageSize(),
						unitsService, importedUnitsMap));
			}
			if (brnd.getServingSize() != null
					&& brnd.getServingSize().getUnit() != null
					&& brnd.getServingSize().getUnit().getName() != null) {
				brnd.setServingSize(importAmount(brnd.getServingSize(),
						unitsService, importedUnitsMap));
			}
			ArrayList<VolumeWeightConversion> tempVwcList = new ArrayList<VolumeWeightConversion>();
			for (VolumeWeightConversion vwc : brnd
					.getVolumeWeightConversions()) {
				if (vwc.getVolume() != null && vwc.getVolume().getUnit() != null
						&& vwc.getVolume().getUnit().getName() != null) {
					vwc.setVolume(importAmount(vwc.getVolume(), unitsService,
							importedUnitsMap));
				}
				if (vwc.getWeight() != null && vwc.getWeight().getUnit() != null
						&& vwc.getWeight().getUnit().getName() != null) {
					vwc.setWeight(importAmount(vwc.getWeight(), unitsService,
							importedUnitsMap));
				}
				vwc.setId(null);
				tempVwcList.add(vwc);
			}
			if (brnd.getGroup() != null
					&& brnd.getGroup().getName() != null
					&& !brnd.getGroup().getName().isEmpty()) {
				List<Group> r = brndSvc
						.findGroupByName(brnd.getGroup().getName());
				if (r.size() == 0) {
					Group group = brnd.getGroup();
					group.setId(null);
					group.setUuid(null);
					brndSvc.createGroup(group, SyncOption.SYNC);
					r = brndSvc.findGroupByName(brnd
							.getGroup().getName());
					if (r.size() == 0) {
						// TODO here alert user group has not been created
						brnd.setGroup(null);
					} else {
						brnd.setGroup(r.get(0));
					}
				} else {
					brnd.setGroup(r.get(0));
				}
			}
			for (Nutrient n : brnd.getNutrients()) {
				if (n != null) {
					n.setId(null);
				}
			}
			brnd.setUuid(null);
			brnd.setId(null);
			brnds.add(brnd);
		}
		// import food
		e.setId(null);
		e.setUuid(null);
		// The default brand is cleared before creating the food because its local counterpart does
		// not exist yet; it is set further down.
		e.setDefaultBrand(null);
		ingredienceService.createFoodItem(e, SyncOption.SYNC);
		List<Food> r = ingredienceService.findFoodByName(e.getName());
		// If the food cannot be found after creation, no brands are linked and it is not added to
		// the map.
		if (r.size() == 0) {
			return;
		} else {
			Food n = r.get(0);
			for (Brand brnd : brnds) {
				brnd.setUuid(null);
				brnd.setId(brndSvc.insertBrandToDbForImport(brnd, SyncOption.SYNC));
				brndSvc.addBrandToFood(n, brnd.getId(), SyncOption.SYNC);
			}
			if (defBrand != null && defBrand.getName() != null && !defBrand.getName().isEmpty() ) {
				Brand newDefBrand = null;
				Set<Brand> buffer = brndSvc.findAllBrandsByName(defBrand
						.getName());
				// Among brands with the same name, the first one whose package quantity equals the
				// source's is chosen. Failing that, serving quantity is compared. A brand where
				// both sides lack a package size, or both lack a serving size, is also accepted.
				// Quantities are compared as floats, so 1/3 and 0.3333334 count as equal.
				for (Brand databaseBrand : buffer) {
					if (databaseBrand.getName().equals(defBrand.getName())) {
						if (databaseBrand.getPackageSize() != null
								&& defBrand.getPackageSize() != null) {
							if (databaseBrand.getPackageSize().getQuantity()
									.floatValue() == defBrand.getPackageSize()
									.getQuantity().floatValue()) {
								newDefBrand = databaseBrand;
								break;
							} else {
								continue;
							}
						} else if (databaseBrand.getServingSize() != null
								&& defBrand.getServingSize() != null) {
							if (databaseBrand.getServingSize().getQuantity()
									.floatValue() == defBrand.getServingSize()
									.getQuantity().floatValue()) {
								newDefBrand = databaseBrand;
								break;
							} else {
								continue;
							}
						} else if (databaseBrand.getPackageSize() == null
								&& defBrand.getPackageSize() == null) {
							newDefBrand = databaseBrand;
							break;
						} else if (databaseBrand.getServingSize() == null
								&& defBrand.getServingSize() == null) {
							newDefBrand = databaseBrand;
							break;
						}
					}
				}
				if (newDefBrand != null) {
					n.setDefaultBrand(newDefBrand);
					ingredienceService.updateFoodItem(n, SyncOption.SYNC);
				}
			}
			// Added to the shared map under its lowercased name so later ingredients with this
			// food match without asking.
			importedFoodsMap.put(n.getName().toLowerCase(), n);
		}
	}

	/**
	 * Imports the ingredient's food, then replaces it with the local food of the same name,
	 * dropping it if none is found.
	 */
	private Ingredient importIngredientFood(
					IngredientService ingredienceService, 
					Ingredient ing, UnitsService unitsService,
					HashMap<String, Unit> importedUnitsMap,
					HashMap<String, Food> importedFoodsMap) {
		importFood(ing.getFood(), ingredienceService, unitsService,
				importedUnitsMap, importedFoodsMap);
		List<Food> r =  ingredienceService.findFoodByName(ing
				.getFood().getName());
		if (r.size() == 0) {
			// TODO here alert user food has not been imported
			ing.setFood(null);
		} else {
			ing.setFood(r.get(0));
		}
		return ing;
	}

	/**
	 * Imports the ingredient's unit and its conversion chain, then replaces it with the local unit
	 * of the same name, dropping it if none is found.
	 */
	private Ingredient importIngredientUnit(UnitsService unitsService,
			Ingredient ing, HashMap<String, Unit> importedUnitsMap) {
		importUnit(ing.getAmount().getUnit(), unitsService, importedUnitsMap, new ArrayList<String>());
		List<Unit> r =  unitsService.findUnitByName(ing.getAmount()
						.getUnit().getName());
		if (r.size() == 0 ) {
			// TODO here alert user unit has not been imported
			ing.getAmount().setUnit(null);
		} else {
			Unit unindx = (Unit) ((List) r).get(0);
			ing.getAmount().setUnit(unindx);
		}
		return ing;
	}

	/**
	 * Prepares one recipe for transport without storing it. Fields are copied and encoded, and
	 * ingredients are resolved but returned instead of saved, because updateTable is false.
	 * Referenced recipes are resolved by title. The recipe and any image, audio and video found
	 * for its source id in the temporary tables go to the listener.
	 */
	private void stageRecipe(Recipe recipe,
			ArrayList<String> importedConflictedUnits,
			ArrayList<String> importedNonConflictedUnits,
			ArrayList<String> importedConflictedFoods,
			ArrayList<String> importedNonConflictedFoods,
			HashMap<String, Unit> importedUnitsMap,
			HashMap<String, Food> importedFoodsMap,
			HashMap<Long, Long> importedRecipesToNewMap,
			HashMap<Long, Long> importedMenusToNewMap) {
		MediaService mediService = ServiceFactory.getInstance()
				.getMediaService();
		Recipe rcpModelForEdit = new Recipe();
		rcpModelForEdit.setTitle(CharsetSupport.encodeData(recipe.getTitle()));
		rcpModelForEdit.setDescription(CharsetSupport.encodeData(recipe.getDescription()));
		// Missing times become 0 here, and the converted time strings are used instead of the raw
		// ones.
		rcpModelForEdit.setCookTime(recipe.getCookTime() == null ? 0 : recipe.getCookTime());
		rcpModelForEdit.setCookTimeString(recipe.getCookTimeConvertedString());
		rcpModelForEdit.setPrepTime(recipe.getPrepTime() == null ? 0 : recipe.getPrepTime());
		rcpModelForEdit.setPrepTimeString(recipe.getPrepTimeConvertedString());
		rcpModelForEdit.setInstructions(CharsetSupport.encodeData(recipe.getInstructions()));
		rcpModelForEdit.setRank(recipe.getRank());
		rcpModelForEdit.setServes(recipe.getServes());
		rcpModelForEdit.setYield(recipe.getYield());
		if(rcpModelForEdit.getYield() != null && rcpModelForEdit.getYield().trim().equals("0")){
			rcpModelForEdit.setYield("");
		}
		rcpModelForEdit.setIngredients(processIngredients(importedConflictedUnits,
						importedNonConflictedUnits,
						importedConflictedFoods, importedNonConflictedFoods,
						importedUnitsMap, importedFoodsMap,
						null, recipe.getIngredients().iterator(),
						false, false, false));
		// Media is looked up only for a recipe with a source id; otherwise each stays null.
		Media dbImage = (recipe.getId() == null ? null : mediService.findTempImage(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE)));
		Media dbAudio = (recipe.getId() == null ? null : mediService.findTempAudio(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE)));
		Media dbVideo = (recipe.getId() == null ? null : mediService.findTempVideo(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE)));
		if(listener != null){
			listener.saveRecipeMedia(rcpModelForEdit, dbImage, dbAudio, dbVideo);
		}
	}

	/**
	 * With a default folder chosen, the argument is ignored and every recipe from every temporary
	 * chapter of every temporary cookbook is returned, so all of them go into that folder.
	 * Otherwise only the temporary recipes of the given chapter are returned, in the order of the
	 * returned set.
	 */
	private List<Content> getRecipesInChapter(Folder chapterByName) {
		if(defaultFolder != null){
			CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
			Set<CookBook> tempCookBooks = cookBookService.findAllTempCookBooks();
			List<Content> tempRecipes = new ArrayList<Content>();
			for(CookBook cbk : tempCookBooks){
				FolderService fService = ServiceFactory.getInstance().getFolderService();
				List<Folder> tempChapters =  fService.findAllTempChapters(cbk.getId());
				for(Folder folder : tempChapters){
					RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
					Set<Recipe> chapterRecipes = recipeService.findAllTempRecipesByChapter(folder.getId());
					tempRecipes.addAll(chapterRecipes);
				}
			}
			return tempRecipes;
		} else {
			RecipeService recipeService = ServiceFactory.getInstance()
					.getRecipeService();
			Set<Recipe> chapterRecipes = recipeService
					.findAllTempRecipesByChapter(chapterByName.getId());
			List<Content> categorizedList = new ArrayList<Content>();
			if (chapterRecipes != null && chapterRecipes.size() > 0) {
				Iterator<Recipe> cIt = chapterRecipes.iterator();
				while (cIt.hasNext()) {
					Recipe r = cIt.next();
					categorizedList.add(r);
				}
			}
			return categorizedList;
		}
	}

	/**
	 * With a default folder chosen, it is the only chapter returned, so importData writes
	 * everything there. Otherwise the temporary chapters of the cookbook's id are returned, or an
	 * empty list.
	 */
	private List<Content> getChaptersInCookBook(CookBook cbk) {
		List<Content> categorizedList = new ArrayList<Content>();
		if(defaultFolder != null){
			categorizedList.add(defaultFolder);
			return categorizedList;
		}
		FolderService fService = ServiceFactory.getInstance().getFolderService();
		List<Folder> chapters = fService.findAllTempChapters(cbk.getId());
		if (chapters != null && chapters.size() > 0) {
			Iterator<Folder> cIt = chapters.iterator();
			while (cIt.hasNext()) {
				Folder crnChapter = cIt.next();
				categorizedList.add(crnChapter);
			}
			return categorizedList;
		}
		return categorizedList;
	}

	/**
	 * Recipes written or skipped as already present in this run; reset at the start of importData
	 * and passed to showRecipes.
	 */
	private int recipesImported;

	/**
	 * Binding used by the injector that readCookBooksFromXml creates, so that
	 * DefaultIngredientParsingService can be built with its persistence service.
	 */
	public final void configure(Binder binder) {
		binder.bind(CapturePersistenceService.class).to(
				CapturePersistenceServiceImpl.class);
	}

}
