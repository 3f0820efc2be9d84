/*
 * Runs a multi-criteria recipe search as a chain of RecipeService queries that each return recipe
 * ids, combines those id lists with set union, subtraction and intersection, and turns the
 * surviving ids into RecipeDescriptor objects. findRecipeDescriptors is the entry point. It has
 * buildSearchParams turn the text, name, rank and time criteria into a map of SQL where-fragments
 * and values. It then either runs a shorter title-only pipeline inline or hands off to
 * searchDescriptors, which calls searchRecipeIds once for the whole input and once per word. Query
 * steps report progress to an optional IProgressMonitor and check for cancellation, returning an
 * empty list when canceled; the singleton instance and the static searchCount trace counter are
 * shared by all calls.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class RecipeSearch {
	/**
	 * Single shared instance, created lazily by getInstance; the private constructor keeps other
	 * code from making another.
	 */
	private static RecipeSearch instance = null;
	/**
	 * Counts completed query steps for the console trace; it is static, so it is shared by every
	 * search and only set back to zero when getInstance is called.
	 */
	private static int searchCount = 0;

	private RecipeSearch() {
	}

	/**
	 * Returns the shared instance, creating it on first use. Each call also resets searchCount, so
	 * a caller that fetches the instance before each search gets a trace numbered from 1.
	 */
	public static RecipeSearch getInstance() {
		if (instance == null) {
			instance = new RecipeSearch();
		}
		searchCount = 0;
		return instance;
	}

	/**
	 * Search path used when the search is not limited to titles. The params map was built from the
	 * complete input. When allWords holds more than one word, a map is built here for each word so
	 * it is matched on its own, and only recipes matching every word survive. Returns an empty
	 * list on cancellation or when no ids remain, otherwise the descriptors fetched for the
	 * surviving ids.
	 */
	private List<RecipeDescriptor> searchDescriptors(Map params, int menuType, String allWords, String wordPhrase, String anyWords,
			String noWords, String cookBookName, String chapterName, String categoryName, boolean requiresPhotos, int minimumRanking, int prepTime, int cookTime, boolean limitToTitleOnly, IProgressMonitor progressMonitor) {
		List<RecipeDescriptor> recipeDescriptors = null;
		List<Long> searchedIds = null;
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		if (!allWords.isEmpty()) {
			// Words are split on single spaces only, so "egg milk" gives two words; the count
			// drives both the per-word loop and the progress total.
			String[] wordCriteria = allWords.split("[ ]");
			if (progressMonitor != null) {
				// Budgets 14 units per searchRecipeIds call, or 15 when photos are required
				// because that adds the photo query; with more than one word there is one extra
				// call for the full input. Example: two words without photos gives 14 * (2 + 1) =
				// 42.
				int total = requiresPhotos ? ((wordCriteria.length > 1) ? 15 * (wordCriteria.length + 1) : 15 * wordCriteria.length) : (wordCriteria.length > 1) ? 14 * (wordCriteria.length + 1) : 14 * wordCriteria.length;
				progressMonitor.beginTask("Searching...", total);
				System.out.println("Total count: " + total);
			}
			// Result for the combined input, kept for the phrase case below; for a single word it
			// is the final result.
			List<Long> recipeIds = searchRecipeIds(params, requiresPhotos, progressMonitor);
			List<Long> recipeIdsFromIncludedWords = null;
			if (wordCriteria.length > 1) {
				for (int i = 0; i < wordCriteria.length; i++) {
					if (progressMonitor != null && progressMonitor.isCanceled()) {
						return new ArrayList<RecipeDescriptor>();
					}
					// Each word gets its own params map in which allWords is just that word, while
					// the phrase, any-words, excluded words and other filters are repeated.
					Map thisParams = buildSearchParams(menuType, wordCriteria[i], wordPhrase, anyWords, noWords, cookBookName, chapterName, categoryName,
							minimumRanking, prepTime, cookTime, limitToTitleOnly);
					List<Long> ids = searchRecipeIds(thisParams, requiresPhotos, progressMonitor);
					if (progressMonitor != null && progressMonitor.isCanceled()) {
						return new ArrayList<RecipeDescriptor>();
					}
					// The first word's ids seed the running set and each later word intersects it,
					// so words A and B leave only ids found by both searches.
					if (recipeIdsFromIncludedWords != null) {
						recipeIdsFromIncludedWords = intersectIds(recipeIdsFromIncludedWords, ids);
					} else {
						recipeIdsFromIncludedWords = ids;
					}
				}
				// Without a phrase the per-word intersection is the answer; with one, it is also
				// intersected with the full-input result so phrase matching still narrows the set.
				if (wordPhrase.isEmpty()) {
					searchedIds = recipeIdsFromIncludedWords;
				} else {
					searchedIds = intersectIds(recipeIds, recipeIdsFromIncludedWords);
				}
			} else {
				searchedIds = recipeIds;
			}
		} else {
			if (progressMonitor != null) {
				// One searchRecipeIds call plus the final descriptor step, budgeted at 16 units,
				// or 17 with photos.
				progressMonitor.beginTask("Searching...", requiresPhotos ? 17 : 16);
			}
			searchedIds = searchRecipeIds(params, requiresPhotos, progressMonitor);
		}

		if (progressMonitor != null && progressMonitor.isCanceled()) {
			return new ArrayList<RecipeDescriptor>();
		}

		// Stops before the descriptor query when nothing matched, so idsToString is never handed
		// an empty list here.
		if (searchedIds.isEmpty()) {
			return new ArrayList<RecipeDescriptor>();
		}
		recipeDescriptors = recipeService.searchRecipeDescriptorsInIds(idsToString(searchedIds));
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<RecipeDescriptor>();
			}
			progressMonitor.worked(1);
		}
		return recipeDescriptors;
	}

	/**
	 * Runs the full filter chain for one params map and returns the surviving recipe ids. Ids
	 * matching the LIKE fragments in ingredients, foods, descriptors or recipe text are unioned;
	 * ids matching the NOT LIKE fragments are unioned and subtracted; the result is then
	 * intersected in turn with the chapter/cookbook, photo, rank, time and category results. The
	 * exclusion set must be complete before the subtraction, and every later step can only shrink
	 * the list.
	 */
	private List<Long> searchRecipeIds(Map params, boolean requiresPhotos, IProgressMonitor progressMonitor) {
		List<Long> filteredIds = null;
		List<Long> ids = null;
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		ids = recipeService.searchIngredientLikes(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			// Each completed step bumps the shared searchCount for the console trace and reports
			// one unit to the monitor.
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		List<Long> foodIds = recipeService.searchIngredientFoodLikes(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		// Union of ingredient-qualifier and food-name matches; the next two union calls add
		// descriptor and instruction matches to the same list.
		filteredIds = unionIds(ids, foodIds);
		ids = recipeService.searchDescriptorLikes(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		filteredIds = unionIds(filteredIds, ids);
		ids = recipeService.searchRecipeLikes(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		filteredIds = unionIds(filteredIds, ids);

		ids = recipeService.searchIngredientNotLikes(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		foodIds = recipeService.searchIngredientFoodNotLikes(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		// Exclusion set: any id matching an excluded word in any of the four sources.
		List<Long> filteredNotIds = unionIds(ids, foodIds);
		ids = recipeService.searchDescriptorNotLikes(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		filteredNotIds = unionIds(filteredNotIds, ids);
		ids = recipeService.searchRecipeNotLikes(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		filteredNotIds = unionIds(filteredNotIds, ids);

		// Removes excluded ids from the matches; e.g. matches [1, 2, 3] minus exclusions [2]
		// leaves [1, 3].
		filteredIds = subtractIds(filteredIds, filteredNotIds);
		
		ids = recipeService.searchChaptersAndCookBooks(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		// Ids from the chapter and cookbook query go back through searchDescriptorsInIds as a
		// comma-separated string, and that second result is what filters the matches.
		ids = recipeService.searchDescriptorsInIds(idsToString(ids));
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		filteredIds = intersectIds(filteredIds, ids);
		// Photo filtering is the only optional step here and is the reason for the extra progress
		// unit when requiresPhotos is set.
		if (requiresPhotos) {
			ids = recipeService.searchPhotos(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<Long>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			filteredIds = intersectIds(filteredIds, ids);
		}

		ids = recipeService.searchRecipeRanks(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		// RANK holds the Integer minimumRanking. When it is 0, recipes found by
		// searchRecipeNullRanks are added to the ranked ones so they also pass the rank filter.
		// params must come from buildSearchParams, which always sets RANK.
		if (params.get("RANK").toString().equals("0")) {
			List<Long> unrankedIds = recipeService.searchRecipeNullRanks(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<Long>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			ids = unionIds(ids, unrankedIds);
		}

		filteredIds = intersectIds(filteredIds, ids);

		// PREP_TIME and COOK_TIME are read back as ints, and one of four time queries is chosen by
		// which of them differ from 100000. Example: PREP_TIME 30 with COOK_TIME 100000 takes the
		// second branch.
		int maxPrepTime = Integer.parseInt(params.get("PREP_TIME").toString());
		int maxCookTime = Integer.parseInt(params.get("COOK_TIME").toString());
		if (maxPrepTime != 100000 && maxCookTime != 100000) {
			ids = recipeService.searchAnyPrepTimeCookTime(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<Long>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			filteredIds = intersectIds(filteredIds, ids);
		} else if (maxPrepTime != 100000) {
			ids = recipeService.searchCookTime(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<Long>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			filteredIds = intersectIds(filteredIds, ids);
		} else if (maxCookTime != 100000) {
			ids = recipeService.searchPrepTime(params);
			if (progressMonitor != null) {
				progressMonitor.worked(1);
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			filteredIds = intersectIds(filteredIds, ids);
		} else {
			ids = recipeService.searchPrepTimeAndCookTimeWithNoCriteria(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<Long>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			filteredIds = intersectIds(filteredIds, ids);
		}

		// The category filter is applied last and is intersected like the other filters.
		ids = recipeService.searchCategories(params);
		if (progressMonitor != null) {
			if (progressMonitor.isCanceled()) {
				return new ArrayList<Long>();
			}
			searchCount++;
			System.out.println("count: " + searchCount);
			progressMonitor.worked(1);
		}
		filteredIds = intersectIds(filteredIds, ids);

		return filteredIds;
	}

	/**
	 * Wraps CollectionUtils.union: an id found in both lists appears as many times as in the list
	 * holding it most, so duplicates from one source are kept. The cast relies on the returned
	 * collection being a List.
	 */
	private static List<Long> unionIds(List<Long> ids, List<Long> foodIds) {
		Collection<Long> union = CollectionUtils.union(ids, foodIds);
		return (List) union;
	}

	/**
	 * Ids present in both lists, each kept as many times as in the list holding it fewer times; it
	 * uses the same List cast as unionIds.
	 */
	private static List<Long> intersectIds(List<Long> ids, List<Long> foodIds) {
		Collection<Long> intersect = CollectionUtils.intersection(ids, foodIds);
		return (List) intersect;
	}

	/**
	 * Ids of the first list with one occurrence removed for each matching id in the second; it
	 * uses the same List cast as unionIds.
	 */
	private static List<Long> subtractIds(List<Long> ids, List<Long> foodIds) {
		Collection<Long> diff = CollectionUtils.subtract(ids, foodIds);
		return (List) diff;
	}

	/**
	 * Turns a list into the comma-separated form the service takes by stripping the brackets from
	 * List.toString: [3, 7, 12] becomes "3, 7, 12", and an empty list becomes an empty string.
	 */
	private static String idsToString(List<Long> ids) {
		String idsString = ids.toString();
		idsString = idsString.replace("[", "");
		idsString = idsString.replace("]", "");
		return idsString;
	}

	/**
	 * Public entry point. Builds the params once. When limitToTitleOnly is set, it runs a
	 * title-only version of the filter chain here; otherwise it delegates to searchDescriptors.
	 * The string arguments must not be null, since buildSearchParams lowercases each one. Returns
	 * an empty list when canceled or when nothing matches.
	 */
	public final List<RecipeDescriptor> findRecipeDescriptors(int menuType, String allWords, String wordPhrase, String anyWords,
			String noWords, String cookBookName, String chapterName, String categoryName, boolean requiresPhotos, int minimumRanking, int prepTime, int cookTime, boolean limitToTitleOnly, IProgressMonitor progressMonitor) {
		Map params = buildSearchParams(menuType, allWords, wordPhrase, anyWords, noWords, cookBookName, chapterName, categoryName,
				minimumRanking, prepTime, cookTime, limitToTitleOnly);
		if (limitToTitleOnly) {
			List<RecipeDescriptor> recipeDescriptors = null;
			// Eight query steps, or nine with the photo step, each reporting one unit when a
			// monitor is given.
			int total = requiresPhotos ? 9 : 8;
			System.out.println("Total count: " + total);
			if (progressMonitor != null) {
				progressMonitor.beginTask("Searching...", total);
			}
			List<Long> filteredIds = null;
			List<Long> ids = null;
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
			
			ids = recipeService.searchDescriptorLikes(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<RecipeDescriptor>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			
			List<Long> ids1 = recipeService.searchDescriptorNotLikes(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<RecipeDescriptor>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			// Title matches minus titles containing an excluded word. Only the descriptor queries
			// are used because title-only params leave the ingredient, food and recipe fragments
			// empty.
			filteredIds = subtractIds(ids, ids1);
			
			ids = recipeService.searchChaptersAndCookBooks(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<RecipeDescriptor>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			ids = recipeService.searchDescriptorsInIds(idsToString(ids));
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<RecipeDescriptor>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			filteredIds = intersectIds(filteredIds, ids);
			
			if (requiresPhotos) {
				ids = recipeService.searchPhotos(params);
				if (progressMonitor != null) {
					if (progressMonitor.isCanceled()) {
						return new ArrayList<RecipeDescriptor>();
					}
					searchCount++;
					System.out.println("count: " + searchCount);
					progressMonitor.worked(1);
				}
				filteredIds = intersectIds(filteredIds, ids);
			}
			
			// Unlike searchRecipeIds, this path does not add unranked recipes when RANK is 0.
			ids = recipeService.searchRecipeRanks(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<RecipeDescriptor>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			filteredIds = intersectIds(filteredIds, ids);

			// Same four-way time choice as in searchRecipeIds, driven by comparing each value with
			// 100000.
			int maxPrepTime = Integer.parseInt(params.get("PREP_TIME").toString());
			int maxCookTime = Integer.parseInt(params.get("COOK_TIME").toString());
			if (maxPrepTime != 100000 && maxCookTime != 100000) {
				ids = recipeService.searchAnyPrepTimeCookTime(params);
				if (progressMonitor != null) {
					if (progressMonitor.isCanceled()) {
						return new ArrayList<RecipeDescriptor>();
					}
					searchCount++;
					System.out.println("count: " + searchCount);
					progressMonitor.worked(1);
				}
				filteredIds = intersectIds(filteredIds, ids);
			} else if (maxPrepTime != 100000) {
				ids = recipeService.searchCookTime(params);
				if (progressMonitor != null) {
					if (progressMonitor.isCanceled()) {
						return new ArrayList<RecipeDescriptor>();
					}
					searchCount++;
					System.out.println("count: " + searchCount);
					progressMonitor.worked(1);
				}
				filteredIds = intersectIds(filteredIds, ids);
			} else if (maxCookTime != 100000) {
				ids = recipeService.searchPrepTime(params);
				if (progressMonitor != null) {
					if (progressMonitor.isCanceled()) {
						return new ArrayList<RecipeDescriptor>();
					}
					searchCount++;
					System.out.println("count: " + searchCount);
					progressMonitor.worked(1);
				}
				filteredIds = intersectIds(filteredIds, ids);
			} else {
				ids = recipeService.searchPrepTimeAndCookTimeWithNoCriteria(params);
				if (progressMonitor != null) {
					if (progressMonitor.isCanceled()) {
						return new ArrayList<RecipeDescriptor>();
					}
					searchCount++;
					System.out.println("count: " + searchCount);
					progressMonitor.worked(1);
				}
				filteredIds = intersectIds(filteredIds, ids);
			}
			
			ids = recipeService.searchCategories(params);
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<RecipeDescriptor>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			
			filteredIds = intersectIds(filteredIds, ids);
			
			// Skips the descriptor query when no ids remain; the final progress unit is still
			// reported.
			if (filteredIds == null || filteredIds.isEmpty()) {
				recipeDescriptors = new ArrayList<RecipeDescriptor>();
			} else {
				recipeDescriptors = recipeService.searchRecipeDescriptorsInIds(idsToString(filteredIds));
			}
			
			
			if (progressMonitor != null) {
				if (progressMonitor.isCanceled()) {
					return new ArrayList<RecipeDescriptor>();
				}
				searchCount++;
				System.out.println("count: " + searchCount);
				progressMonitor.worked(1);
			}
			return recipeDescriptors;
		} else {
			// Passes the already-built params along so the full-input search does not rebuild
			// them.
			return searchDescriptors(params, menuType, allWords, wordPhrase, anyWords, noWords, cookBookName, chapterName, categoryName,
					requiresPhotos, minimumRanking, prepTime, cookTime, limitToTitleOnly, progressMonitor);
		}
	}

	/**
	 * Builds the map of query inputs from the raw criteria. Text criteria are lowercased and
	 * turned into SQL LIKE fragments using the ESCAPE '##' convention. The map also carries RANK,
	 * PREP_TIME and COOK_TIME as Integers, the escaped chapter and cookbook names, the category or
	 * menu filters chosen by menuType, and the lowercased allWords.
	 */
	private Map buildSearchParams(int menuType, String allWords, String wordPhrase, String anyWords, String noWords,
			String cookBookName, String chapterName, String categoryName, int minimumRanking, int prepTime, int cookTime, boolean limitToTitleOnly) {
		Map params = new HashMap();
		allWords = allWords.toLowerCase();
		// The phrase is escaped once here. The clause builders escape the words they split but
		// insert wordPhrase as given, so it must not be escaped again there.
		wordPhrase = StringUtil.escape(wordPhrase.toLowerCase());
		anyWords = anyWords.toLowerCase();
		noWords = noWords.toLowerCase();
		cookBookName = cookBookName.toLowerCase();
		chapterName = chapterName.toLowerCase();
		categoryName = categoryName.toLowerCase();

		String ingredientLike = "";
		// With limitToTitleOnly, only the descriptor fragments are built, on TITLE alone; the
		// ingredient, food and recipe fragments stay empty.
		if (!limitToTitleOnly) {
			ingredientLike = buildLikeClauseBothColumns(allWords, wordPhrase, anyWords, "LCASE (PRE_QUALIFIER)", "LCASE (POST_QUALIFIER)");
		}
		String foodLike = "";
		if (!limitToTitleOnly) {
			foodLike = buildLikeClause(allWords, wordPhrase, anyWords, "LCASE (NAME)");
		}
		String descriptorLike = "";
		if (limitToTitleOnly) {
			descriptorLike = buildLikeClause(allWords, wordPhrase, anyWords, "LCASE (TITLE)");
		} else {
			descriptorLike = buildLikeClauseBothColumns(allWords, wordPhrase, anyWords, "LCASE (TITLE)", "LCASE (DESCRIPTION)");
		}
		String recipeLike = "";
		if (!limitToTitleOnly) {
			recipeLike = buildLikeClause(allWords, wordPhrase, anyWords, "LCASE (INSTRUCTIONS)");
		}

		// Excluded words are joined with or, so a row containing any one of them lands in the
		// exclusion set.
		String ingredientNotLike = "";
		if (!limitToTitleOnly) {
			ingredientNotLike = buildLikeClauseForColumns(noWords, "LCASE (PRE_QUALIFIER)", "LCASE (POST_QUALIFIER)");
		}
		String foodNotLike = "";
		if (!limitToTitleOnly) {
			foodNotLike = buildWordLikeClause(noWords, "LCASE (NAME)");
		}
		String descriptorNotLike = "";
		if (!limitToTitleOnly) {
			descriptorNotLike = buildLikeClauseForColumns(noWords, "LCASE (TITLE)", "LCASE (DESCRIPTION)");
		} else {
			descriptorNotLike = buildWordLikeClause(noWords, "LCASE (TITLE)");
		}
		String recipeNotLike = "";
		if (!limitToTitleOnly) {
			recipeNotLike = buildWordLikeClause(noWords, "LCASE (INSTRUCTIONS)");
		}

		// Non-empty positive fragments get a where prefix; empty ones stay empty strings.
		if (!ingredientLike.equals("")) {
			ingredientLike = "where " + ingredientLike;
		}
		if (!foodLike.equals("")) {
			foodLike = "where " + foodLike;
		}
		if (!descriptorLike.equals("")) {
			descriptorLike = "where " + descriptorLike;
		}
		if (!recipeLike.equals("")) {
			recipeLike = "where " + recipeLike;
		}

		// Empty exclusion fragments are replaced by a fixed fallback where clause, so each
		// NOT_LIKE key always holds a where clause.
		if (!ingredientNotLike.equals("")) {
			ingredientNotLike = "where " + ingredientNotLike;
		} else {
			ingredientNotLike = " where ID like '%a%'";
		}
		if (!foodNotLike.equals("")) {
			foodNotLike = "where " + foodNotLike;
		} else {
			foodNotLike = " where ID like '%a%'";
		}
		if (!descriptorNotLike.equals("")) {
			descriptorNotLike = "where " + descriptorNotLike;
		} else {
			descriptorNotLike = " where ID like '%a%'";
		}
		if (!recipeNotLike.equals("")) {
			recipeNotLike = "where " + recipeNotLike;
		} else {
			recipeNotLike = " where ID like '%a%'";
		}

		params.put("INGREDIENT_LIKE", ingredientLike);
		params.put("FOOD_LIKE", foodLike);
		params.put("DESCRIPTOR_LIKE", descriptorLike);
		params.put("RECIPE_LIKE", recipeLike);

		params.put("INGREDIENT_NOT_LIKE", ingredientNotLike);
		params.put("FOOD_NOT_LIKE", foodNotLike);
		params.put("DESCRIPTOR_NOT_LIKE", descriptorNotLike);
		params.put("RECIPE_NOT_LIKE", recipeNotLike);

		// Stored as an Integer; searchRecipeIds compares its string form with "0".
		params.put("RANK", minimumRanking);
		
		// An empty name becomes the wildcard %, so every chapter or cookbook matches.
		chapterName = StringUtil.escape(chapterName);
		if (chapterName.isEmpty()) {
			chapterName = "%";
		}
		cookBookName = StringUtil.escape(cookBookName);
		if (cookBookName.isEmpty()) {
			cookBookName = "%";
		}
		
		params.put("CHAPTER_NAME", chapterName);
		params.put("COOKBOOK_NAME", cookBookName);

		// menuType 6 keeps recipes linked through RECIPE_CATEGORY to a DESCRIPTOR of TYPE 6 whose
		// TITLE is LIKE the category name. menuType 7 keeps recipes named by INGREDIENT rows whose
		// PARENT_ID is a DESCRIPTOR of TYPE 7 with a matching TITLE. Any other value leaves
		// CAT_MENU empty and puts no MENU_NAME or CATEGORY_NAME.
		if (menuType == 6) {
			params.put("MENU_NAME", "%%");
			params.put("CATEGORY_NAME", StringUtil.escape(categoryName));
			params.put("CAT_MENU", "where ID in (select RECIPE_ID from RECIPE_CATEGORY where CATEGORY_ID in (select ID from DESCRIPTOR where TYPE = 6 and TITLE LIKE '"
					+ StringUtil.escape(categoryName) + "' ESCAPE '##')" + ")");
		} else if (menuType == 7) {
			params.put("MENU_NAME", StringUtil.escape(categoryName));
			params.put("CATEGORY_NAME", "%%");
			params.put("CAT_MENU", "where ID in (select INGREDIENT_RECIPE_ID from INGREDIENT where PARENT_ID in (select ID from DESCRIPTOR where TYPE = 7 and TITLE LIKE '"
					+ StringUtil.escape(categoryName) + "' ESCAPE '##')" + ")");
		} else {
			params.put("CAT_MENU", "");
		}

		params.put("PREP_TIME", prepTime);
		params.put("COOK_TIME", cookTime);
		// Lowercased allWords, kept alongside the fragments.
		params.put("allWords", allWords);
		return params;
	}

	/**
	 * Builds a positive fragment over two columns. All words must appear in the first column or
	 * all in the second: "a b" gives ((C1 LIKE '%a%' ... and C1 LIKE '%b%' ...) OR (C2 LIKE '%a%'
	 * ... and C2 LIKE '%b%' ...)). The phrase adds three or-groups over both columns, and
	 * comma-separated any-words add one group. Returns an empty string when all three inputs are
	 * empty.
	 */
	private static String buildLikeClauseBothColumns(String allWords, String wordPhrase, String anyWords, String columnName, String columnName2) {
		String clause = "";
		if (!allWords.isEmpty()) {
			String[] words = allWords.split("[ ]");
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				if (i != 0) {
					clause = clause + "and " + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else {
					clause = clause + "((" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				}
			}

			clause += ") OR (";
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				if (i != 0) {
					clause = clause + "and " + columnName2 + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else {
					clause = clause + columnName2 + " LIKE '%" + word + "%' ESCAPE '##' ";
				}
			}

			clause += ")) ";
		}
		if (!wordPhrase.isEmpty()) {
			if (clause.isEmpty()) {
				clause = clause + " (" + columnName + " LIKE '%" + wordPhrase + "%' ESCAPE '##' " + " or " + columnName2
						+ " LIKE '%" + wordPhrase + "%' ESCAPE '##' " + " ) or (" + columnName + " LIKE '"
						+ wordPhrase + "' ESCAPE '##' " + " or " + columnName2 + " LIKE '" + wordPhrase
						+ "' ESCAPE '##' " + " )  or (" + columnName + " LIKE '% " + wordPhrase + "' ESCAPE '##' "
						+ " or " + columnName2 + " LIKE ' %" + wordPhrase + "' ESCAPE '##' " + " ) ";
			} else {
				clause = clause + "or (" + columnName + " LIKE '%" + wordPhrase + "%' ESCAPE '##' " + " or "
						+ columnName2 + " LIKE '%" + wordPhrase + "%' ESCAPE '##' " + " ) or (" + columnName
						+ " LIKE '" + wordPhrase + "' ESCAPE '##' " + " or " + columnName2 + " LIKE '" + wordPhrase
						+ "' ESCAPE '##' " + " )  or (" + columnName + " LIKE '% " + wordPhrase + "' ESCAPE '##' "
						+ " or " + columnName2 + " LIKE ' %" + wordPhrase + "' ESCAPE '##' " + " ) ";
			}

		}

		// Any-words are split on commas, not spaces. The first word opens a group, prefixed with
		// or when earlier parts exist, and every word is tried against both columns: "x,y" gives
		// (C1 LIKE '%x%' ... or C1 LIKE '%y%' ... or C2 LIKE '%x%' ... or C2 LIKE '%y%' ...).
		if (!anyWords.isEmpty()) {
			String[] words = anyWords.split("[,]");
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				if (i != 0) {
					clause = clause + "or " + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else if (clause.isEmpty()) {
					clause = clause + " (" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else {
					clause = clause + " or (" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				}
			}
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				clause = clause + "or " + columnName2 + " LIKE '%" + word + "%' ESCAPE '##' ";
			}
			clause += ") ";
		}
		return clause;
	}

	/**
	 * Single-column version: all words are joined with and inside one group, then the phrase and
	 * any-word groups are or-ed on. Example for "egg milk": (C LIKE '%egg%' ESCAPE '##'  and C
	 * LIKE '%milk%' ESCAPE '##' ), with each word first passed through StringUtil.escape.
	 */
	private static String buildLikeClause(String allWords, String wordPhrase, String anyWords, String columnName) {
		String clause = "";
		if (!allWords.isEmpty()) {
			String[] words = allWords.split("[ ]");
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				if (i != 0) {
					clause = clause + " and " + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else {
					clause = clause + "(" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				}
			}
			clause += ")";
		}
		// Phrase groups are joined with or, so a phrase match alone is enough to satisfy this
		// fragment.
		if (!wordPhrase.isEmpty()) {
			if (clause.isEmpty()) {
				clause = clause + " (" + columnName + " LIKE '%" + wordPhrase + " %' ESCAPE '##' " + " )  or ("
						+ columnName + " LIKE '" + wordPhrase + "' ESCAPE '##' " + " )  or (" + columnName + " LIKE '% "
						+ wordPhrase + "' ESCAPE '##' " + " ) ";
			} else {
				clause = clause + " or (" + columnName + " LIKE '" + wordPhrase + "' ESCAPE '##' " + " ) " + " or ("
						+ columnName + " LIKE '" + wordPhrase + "' ESCAPE '##' " + " ) " + " or (" + columnName
						+ " LIKE '% " + wordPhrase + "' ESCAPE '##' " + " ) ";
			}
		}

		// Comma-separated words are or-ed into one group, which opens with or when the clause
		// already has content.
		if (!anyWords.isEmpty()) {
			String[] words = anyWords.split("[,]");
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				if (i != 0) {
					clause = clause + " or " + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else if (clause.isEmpty()) {
					clause = clause + " (" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else {
					clause = clause + " or (" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				}
			}
			clause += ") ";
		}
		return clause;
	}

	/**
	 * Builds an exclusion fragment over two columns: the space-separated words are or-ed across
	 * both, e.g. "nut egg" gives (C1 LIKE '%nut%' ... or C1 LIKE '%egg%' ... or C2 LIKE '%nut%'
	 * ... or C2 LIKE '%egg%' ...). Empty input gives an empty string, which buildSearchParams
	 * replaces with its fallback.
	 */
	private static String buildLikeClauseForColumns(String allWords, String columnName, String columnName2) {
		String clause = "";
		if (!allWords.isEmpty()) {
			String[] words = allWords.split("[ ]");
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				if (i != 0) {
					clause = clause + "or " + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else if (clause.isEmpty()) {
					clause = clause + " (" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else {
					clause = clause + " and (" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				}
			}
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				clause = clause + "or " + columnName2 + " LIKE '%" + word + "%' ESCAPE '##' ";
			}
			clause += ") ";
		}
		return clause;
	}

	/**
	 * Single-column exclusion fragment: the words are or-ed in one group, so a row matching any
	 * word qualifies; empty input returns an empty string.
	 */
	private static String buildWordLikeClause(String allWords, String columnName) {
		String clause = "";
		if (!allWords.isEmpty()) {
			String[] words = allWords.split("[ ]");
			for (int i = 0; i < words.length; i++) {
				String word = words[i];
				word = StringUtil.escape(word);
				if (i != 0) {
					clause = clause + " or " + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else if (clause.isEmpty()) {
					clause = clause + " (" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				} else {
					clause = clause + " and (" + columnName + " LIKE '%" + word + "%' ESCAPE '##' ";
				}
			}
			clause += ") ";
		}
		return clause;
	}

}
