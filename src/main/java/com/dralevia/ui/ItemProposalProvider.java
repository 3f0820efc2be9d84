package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Provides the list of <code>IContentProposal</code>s for a proposal pop-up,
 * drawn from fixed items or from the ingredient, unit and brand services.
 */
public class ItemProposalProvider implements IContentProposalProvider {
	
	private String[] items;
	private Amount amount = null;
	private String proposalType = null;
	private UnitType unitType = null;
	private Food food = null;
	
	private IContentProposal[] cachedProposals;
	
	ArrayList proposals = new ArrayList();
	
	private boolean enabled = false;

	private boolean brandNameSearch = false;
	
	/**
	 * Sets the type of proposal
	 */
	public final void setProposalType(String proposalType) {
		this.proposalType = proposalType;
	}
	
	/**
	 * Sets the unit type
	 */
	public final void setUnitType(UnitType unitType) {
		this.unitType = unitType;
	}
	
	/**
	 * Sets food
	 */
	public final void setFood(Food food) {
		this.food = food;
	}
	
	/**
	 * Constructs a <code>ItemProposalProvider</code> with the predefined items that
	 * should provide the basis of all <code>IContentProposal</code>s supplied by this 
	 * <code>ItemProposalProvider</code>. The items stored in the filter drive the matching
	 * performed by <code>getProposals</code>, therefore changing the filter contents will
	 * alter the proposals.
	 * 
	 * @param	items a <code>String[]</code> that the app wants to turn into 
	 * 		proposals.
	 */
	public ItemProposalProvider(String[] items) {
		this.items = items;
	}
	
	/**
	 * Constructs a <code>ItemProposalProvider</code> with the predefined items that
	 * should provide the basis of all <code>IContentProposal</code>s supplied by this 
	 * <code>ItemProposalProvider</code>. The items stored in the filter drive the matching
	 * performed by <code>getProposals</code>, therefore changing the filter contents will
	 * alter the proposals.
	 * 
	 * @param	items a <code>String[]</code> that the app wants to turn into 
	 * 		proposals.
	 */
	public ItemProposalProvider(String[] items,
			Amount amount,
			Food food,
			String proposalType) {
		
		this.items = items;
		this.amount = amount;
		this.proposalType = proposalType;
		this.food = food;
		
	}
	
	/**
	 * Returns the set of <code>IContentProposal</code>s from the filter 
	 * that match the current contents of the field.
	 * 
	 * @param	contents the contents of the field
	 * @param	position the current position of the cursor which is ignored.
	 * 
	 * @see org.eclipse.jface.fieldassist.IContentProposalProvider#getProposals
	 */
	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		
		// When filtering is off, every item is offered whatever the contents are, through a cached
		// array that is rebuilt only after setItems or setEnabled.
		if (enabled) {
			
			// The type names are matched ignoring case. A null or unknown type falls through to
			// filtering the fixed items.
			if (proposalType != null && proposalType.equalsIgnoreCase("Ingredient")) {
				
				// This guard is required: buildNameClauses returns a zero-length array for empty
				// contents, so indexing it would throw.
				if (contents.isEmpty()) {
					return new IContentProposal[0];
				}
				
				ArrayList allProposals = new ArrayList();
				
				String[] nameClauses = buildNameClauses(contents);
				String[] pluralNameClauses = buildPluralNameClauses(contents);
	
				List<Food> foods = null;

				List<Food> foodsNamesContains = null;
				List<Food> foodsPluralsStartsWith = null;
				List<Food> foodsPluralsContains = null;
				
				Map foodMap = new HashMap();
				
				IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
					
				// Contents made only of spaces yield no tokens, so both clauses are empty and
				// every food is offered, ordered by frequency.
				if (nameClauses[1].isEmpty()) {
					foods = ingredientService.getAllFoodItemsOrderedByFrequency();
					for (Food food : foods) {
						foodMap.put(food.getId(), food);
					}
				}
				else {
					// The query order sets the ranking: name prefix, then plural prefix, then name
					// contains, then plural contains. foodMap keys on id so a food stays at its
					// first (best) position. The later hits are appended to the list the first
					// query returned.
					foods = ingredientService.searchFoodByName(nameClauses[1]);
					foodsPluralsStartsWith = ingredientService.searchFoodByName(pluralNameClauses[1]);
					foodsNamesContains = ingredientService.searchFoodByName(nameClauses[0]);
					foodsPluralsContains = ingredientService.searchFoodByName(pluralNameClauses[0]);
					
					for (Food food : foods) {
						foodMap.put(food.getId(), food);
					}

					
					for (Food food : foodsPluralsStartsWith) {
						if (!foodMap.containsKey(food.getId())) {
							foodMap.put(food.getId(), food);
							foods.add(food);
						}
					}
					

					for (Food food : foodsNamesContains) {
						if (!foodMap.containsKey(food.getId())) {
							foodMap.put(food.getId(), food);
							foods.add(food);
						}
					}

					for (Food food : foodsPluralsContains) {
						if (!foodMap.containsKey(food.getId())) {
							foods.add(food);
						}
					}
				}
				
				// Plural names are used when the quantity is above 1, or exactly 1 with a unit
				// that has an id. For example, 2 gives plural, 1 with a unit gives plural, and 1
				// without a unit or 0.5 gives singular.
				boolean plural = false;
				// should I use plural?
				if (amount != null && amount.getQuantity() != null) {

					// compare
					float quantity = amount.getQuantity().floatValue();
					
					if (quantity > 1.0f) {
						plural = true;
					}
					else if (quantity == 1.0f) {
						
						if (amount.getUnit() != null) {
							if (amount.getUnit().getId() != null) {
								plural = true;
							}
						}
					}
				}
				
				// Build return array
				ArrayList mergedlist = new ArrayList();
				for (Food food : foods) {
					boolean isPlural = false;
					// A food with a null or empty plural name falls back to its singular name.
					if (plural && food.getPluralName() != null && !food.getPluralName().isEmpty()) {
						mergedlist.add(food.getPluralName());
						isPlural = true;
					}
					if (!isPlural)
						mergedlist.add(food.getName());
				}

				String[] data = (String[])mergedlist.toArray(new String[0]);
			    
				for (String stringItem : data) {
					allProposals.add(createProposal(stringItem));
				}				

				// Proposals equal to the contents, ignoring case, are moved to the front.
				promoteExactMatches(allProposals, contents);
				
				return (IContentProposal[]) allProposals
						.toArray(new IContentProposal[allProposals.size()]);
			}
			else if (proposalType != null && proposalType.equalsIgnoreCase("Units")) {
				
				return getUnitProposals(contents, false);
				
			}
			else if (proposalType != null && proposalType.equalsIgnoreCase("Brand")) {
				

				return getBrandProposals(contents, food);

			}
			else {
				
				
				// The TreeSet only drops duplicates; the output order follows allProposals. The
				// output holds first the items that start with the first word, then the items that
				// contain any word without starting with it. Items need to match only one word,
				// unlike matchItems.
				Set matchingItems = new TreeSet();
				ArrayList allProposals = new ArrayList();
		
				if (contents.isEmpty()) {
					for (String item : items) {
						matchingItems.add(item);
						allProposals.add(item);
					}
				}
				else {
			
					// This splits on single spaces. A leading space makes the first part empty,
					// and every item starts with an empty string, so all items are offered.
					String[] contentsAsParts = contents.split("[ ]");
					for (int contentsIdx = 0; contentsIdx < contentsAsParts.length; contentsIdx++) {
						String theContent = contentsAsParts[contentsIdx];
						for (String item : items) {
							if (contentsIdx==0 && item.toLowerCase().startsWith(theContent.toLowerCase())) {
								if (matchingItems.add(item)) {
									allProposals.add(item);
								}
							}
						}
					}
					for (int contentsIdx = 0; contentsIdx < contentsAsParts.length; contentsIdx++) {
							String theContent = contentsAsParts[contentsIdx];
							for (String item : items) {
								if (!item.toLowerCase().startsWith(theContent.toLowerCase()) && item.toLowerCase().contains(theContent.toLowerCase())) {
									if (matchingItems.add(item)) {
										allProposals.add(item);
									}
								}
							}
					}
			        
				}
				ArrayList proposals = new ArrayList();
				for (Iterator itr = allProposals.iterator(); itr.hasNext();) {
					String item = (String) itr.next();
					proposals.add(createProposal(item));
				}
				promoteExactMatches(proposals, contents);
				return (IContentProposal[]) proposals.toArray(new IContentProposal[proposals.size()]);
				
			}
		}

		// Instantiate proposals from the filter.
		if (cachedProposals == null) {
			// The cache is built lazily from items, so items must not be null at this point.
			cachedProposals = new IContentProposal[items.length];
			for (int i = 0; i < items.length; i++) {
				cachedProposals[i] = createProposal(items[i]);
			}
		}
		return cachedProposals;
	}
	
	/**
	 * Matches the items against the space-separated words of the contents.
	 * An item matches when it contains every word.
	 * 
	 * @param contents
	 * @param balance when set, the items that did not match are appended after the matches
	 * @return
	 */
	public final IContentProposal[] matchItems(String contents, boolean balance) {
		Set matchingItems = new TreeSet();
		ArrayList allProposals = new ArrayList();

		if (contents.isEmpty()) {
			for (String item : items) {
				matchingItems.add(item);
				allProposals.add(item);
			}
		}
		else {
			String[] contentsAsParts = contents.split("[ ]");

			// An item matches only if it contains every word, in any order. For example, "pie ap"
			// matches "apple pie". An empty part from a double space matches every item, so it
			// does not narrow the result.
			for (String item : items) {
				if (contentsAsParts.length==1) {
					if (item.toLowerCase().contains(contents.toLowerCase())) {
						matchingItems.add(item);
						allProposals.add(item);
					}
				}
				else {
					if (item.toLowerCase().contains(contentsAsParts[0].toLowerCase())) {
						boolean good = true;
						for (int contentsIdx = 1; contentsIdx < contentsAsParts.length; contentsIdx++) {
							if (!item.toLowerCase().contains(contentsAsParts[contentsIdx].toLowerCase())) {
								good = false;
								break;
							}
						}
						if (good) {
							matchingItems.add(item);
							allProposals.add(item);
						}
						
					}
				}
			}
			
		}

		// In balance mode, the items that did not match are appended in their items order, after
		// the matches.
		if (balance) {
			for (String item : items) {
				if (!allProposals.contains(item)) {
					allProposals.add(item);
				}
			}
		}


		ArrayList proposals = new ArrayList();
		for (Iterator itr = allProposals.iterator(); itr.hasNext();) {
			String item = (String) itr.next();
			proposals.add(createProposal(item));
		}
		promoteExactMatches(proposals, contents);
		return (IContentProposal[]) proposals.toArray(new IContentProposal[proposals.size()]);
	}
	
	/*
	 * Promotes the exact match to the front.
	 */
	private void promoteExactMatches(ArrayList<IContentProposal> proposals, String matchName) {

	    // Collects the proposals whose content equals matchName ignoring case. For example, with
	    // [Apple, apple pie, APPLE] and "apple", the result is [Apple, APPLE, apple pie].
	    List<IContentProposal> list = new ArrayList<IContentProposal>();
		
        for (IContentProposal proposal : proposals) {
            if (proposal.getContent().equalsIgnoreCase(matchName)) {
                    list.add(proposal);
            }
        }
		
        if (list.isEmpty()) {
                return;
        }

        // The sort is stable and compares lower-cased content, so exact matches keep their
        // relative order.
        Collections.sort(list, new ProposalComparator(this));

        // If we have an exact match, then it will be promoted
        // to top of the list.
        proposals.removeAll(list);

        // Inserting at index 0 in reverse leaves list.get(0) first and the rest of the sorted
        // order intact.
        for (int i = list.size() - 1; i >= 0; i--) {
        	proposals.add(0, list.get(i));
        }// for
		
	}
	
	private IContentProposal[] getBrandProposals(String contents, Food food) {
		
	    ArrayList proposals = new ArrayList();
	    List brands = null;
	    
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		
		String[] nameClauses = buildNameClauses(contents);
		
		Map<String,Brand> brandMap = new HashMap<String,Brand>();
		
		// With empty or all-space contents, the proposals are the brands linked to the food, or
		// none when there is no food. The isEmpty test must come first because nameClauses is
		// zero-length for empty contents.
		if (contents.isEmpty()) {
			if (food != null) {
				brands = brandService.findBrandsByFoodId(food.getId());
			}
			else {
				brands = new ArrayList();
			}
		}
		else {
			
			if (nameClauses[1].isEmpty()) {
				
				if (food != null) {
					brands = brandService.findBrandsByFoodId(food.getId());
				}
				else {
					brands = new ArrayList();
				}
			}
			else {
				// Brand-name search looks across all brands. Otherwise the search is limited to
				// the food's brands and returns none without a food id. Prefix hits come before
				// contains hits, deduplicated by id string.
				if (brandNameSearch) {
					brands = brandService.searchBrandByName(nameClauses[1]);
					List brandsContains = brandService.searchBrandByName(nameClauses[0]);
					
					for (Brand brand : (List<Brand>)brands) {
						brandMap.put(brand.getId().toString(), brand);
					}
					for (Brand brand : (List<Brand>)brandsContains) {
						if (!brandMap.containsKey(brand.getId().toString())) {
							brands.add(brand);
						}
					}
				}
				else {
					
					if (food != null && food.getId() != null) {
						brands = brandService.searchBrandByNameFromId(nameClauses[1], food.getId());
						List brandsContains = brandService.searchBrandByNameFromId(nameClauses[0], food.getId());
						
						for (Brand brand : (List<Brand>)brands) {
							brandMap.put(brand.getId().toString(), brand);
						}
						for (Brand brand : (List<Brand>)brandsContains) {
							if (!brandMap.containsKey(brand.getId().toString())) {
								brands.add(brand);
							}
						}
					}
					else {
						brands = new ArrayList();
					}
						
					
				}
				
			}
		}
		
		for (Brand brand : (List<Brand>)brands) {
			ProposalAdapter p = new ProposalAdapter(this, brand.getName());
			proposals.add(p);
		}

		promoteExactMatches(proposals, contents);
		
		return (IContentProposal[]) proposals.toArray(new IContentProposal[proposals.size()]);
		
	}
	
    /**
     * Returns the unit proposals matching the contents, restricted to the
     * current unit type if one is set.
     * 
     * @param contents
     * @param expandUnits - Proposes the unit abbreviations instead of the names;
     *            forced on when the abbreviated units toggle is set.
     * 
     * @return
     */
	private IContentProposal[] getUnitProposals(String contents, boolean expandUnits) {
		
		if (contents.isEmpty()) {
			return new IContentProposal[0];
		}
		
		// When the abbreviated-units toggle is on, abbreviations are proposed even if the caller
		// asked for names. The command must define a toggle state, or getState returns no value to
		// read.
		ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = cmdService.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");

		String useAbbreviatedUnits = command.getState("org.eclipse.ui.commands.toggleState").getValue().toString();
		
		if (Boolean.valueOf(useAbbreviatedUnits)) {
			expandUnits = true;
		}
		
	    ArrayList proposals = new ArrayList();
	    
		// The indices are [0] name contains, [1] name prefix, [2] plural prefix and [3] plural
		// contains. This differs from the numbering in the variable names of buildUnitClauses.
		String[] unitClauses = buildUnitClauses(contents, expandUnits);
		
		List<Unit> unitsNamesStartsWith = null;
		List<Unit> unitsPluralsStartsWith = null;
		List<Unit> unitsNamesContains = null;
		List<Unit> unitsPluralsContains = null;
		
		Map unitMap = new HashMap();
		
		UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
        
		// When there are no tokens, the proposals are all units of the current type, or all units
		// by frequency when no type is set.
		if (unitClauses[1].isEmpty()) {
			if (unitType != null) {
				if (unitType == UnitType.VOLUME) {
					unitsNamesStartsWith = unitsService.findAllVolumeUnits();
				}
				else if (unitType == UnitType.WEIGHT) {
					unitsNamesStartsWith = unitsService.findAllWeightUnits();
				}
			}
			else {
				unitsNamesStartsWith = unitsService.findAllUnitsOrderedByFrequency();
			}

		}
		else {
			
			if (unitType != null) {
				if (unitType == UnitType.VOLUME) {
					unitsNamesStartsWith = unitsService.findVolumeUnitByName(unitClauses[1]);
					unitsPluralsStartsWith = unitsService.findVolumeUnitByName(unitClauses[2]);
					unitsNamesContains = unitsService.findVolumeUnitByName(unitClauses[0]);
					unitsPluralsContains = unitsService.findVolumeUnitByName(unitClauses[3]);
				}
				else if (unitType == UnitType.WEIGHT) {
					unitsNamesStartsWith = unitsService.findWeightUnitByName(unitClauses[1]);
					unitsPluralsStartsWith = unitsService.findWeightUnitByName(unitClauses[2]);
					unitsNamesContains = unitsService.findWeightUnitByName(unitClauses[0]);
					unitsPluralsContains = unitsService.findWeightUnitByName(unitClauses[3]);
				}
			}
			else {
				unitsNamesStartsWith = unitsService.searchUnitByName(unitClauses[1]);
				// In abbreviation mode the plural clauses are empty strings, so the untyped plural
				// searches are skipped.
				unitsPluralsStartsWith = expandUnits ? Collections.EMPTY_LIST : unitsService.searchUnitByName(unitClauses[2]);
				unitsNamesContains = unitsService.searchUnitByName(unitClauses[0]);
				unitsPluralsContains = expandUnits ? Collections.EMPTY_LIST : unitsService.searchUnitByName(unitClauses[3]);
			}


			// The merge and deduplication by id follow the same ranking as the ingredient search,
			// appending onto the first query's list.
			for (Unit unit : unitsNamesStartsWith) {
				unitMap.put(unit.getId(), unit);
			}
			
			if (unitsPluralsStartsWith != null)
				for (Unit unit : unitsPluralsStartsWith) {
					if (!unitMap.containsKey(unit.getId())) {
						unitMap.put(unit.getId(), unit);
						unitsNamesStartsWith.add(unit);
					}
			}
			
			if (unitsNamesContains != null)
				for (Unit unit : unitsNamesContains) {
					if (!unitMap.containsKey(unit.getId())) {
						unitMap.put(unit.getId(), unit);
						unitsNamesStartsWith.add(unit);
					}
			}

			if (unitsPluralsContains != null)
				for (Unit unit : unitsPluralsContains) {
					if (!unitMap.containsKey(unit.getId())) {
						unitsNamesStartsWith.add(unit);
					}
			}

		}
		
		boolean plural = false;
		
		float quantity = 0.0f;
		
		// should I use plural?
		if (amount != null && amount.getQuantity() != null) {

			// compare
			quantity = amount.getQuantity().floatValue();
			
			if (quantity > 1.0f) {
				plural = true;
			}
			else if (quantity == 1.0f) {
				
				if (amount.getUnit() != null && amount.getUnit().getId() != null) {
					plural = false;
				}
			}
		}
		
		// Build return array
		ArrayList mergedlist = new ArrayList();
		for (Unit unit : unitsNamesStartsWith) {
			if (!expandUnits) {
				boolean isPlural = false;
				// Units use plural names only when the quantity is above 1, so a quantity of
				// exactly 1 stays singular, unlike ingredients.
				if (plural && quantity > 1.0f && unit.getPluralName() != null && !unit.getPluralName().isEmpty()) {
					mergedlist.add(unit.getPluralName());
					isPlural = true;
				}
				if (!isPlural)
					mergedlist.add(unit.getName());
			}
			else {
				// In abbreviation mode the abbreviation is listed whatever the quantity is.
				mergedlist.add(unit.getAbbreviation());
			}
		}

		String[] data = (String[])mergedlist.toArray(new String[0]);
	    for (String stringItem : data) {
	    	ProposalAdapter p = new ProposalAdapter(this, stringItem);
	    	proposals.add(p);
	    }

		promoteExactMatches(proposals, contents);
		
		return (IContentProposal[]) proposals.toArray(new IContentProposal[proposals.size()]);
		
	}
	
	/*
	 * Build the SQL clauses used to search through the NAME field:
	 * [0] every word anywhere, [1] the first word as a prefix and
	 * the rest anywhere.
	 */
	private static String[] buildNameClauses(String contents) {
		
		// Empty contents give a zero-length array, not two empty clauses, so callers must check
		// for emptiness before indexing.
		if (contents.isEmpty()) {
			return new String[0];
		}
		
		String clause1Names=""; // appended restrictions on NAME field
				
		String clause2Names=""; // appended restrictions on NAME field
		
		String term = "";
		// StringTokenizer skips empty tokens, so repeated spaces collapse. For example, "red  app"
		// gives [0] "WHERE NAME LIKE '%red%' AND NAME LIKE '%app%'" and [1] "WHERE NAME LIKE
		// 'red%' AND NAME LIKE '%app%'".
		StringTokenizer tokens = new StringTokenizer(contents, " ");
		int tokenNum = 1;
		int tokenCount = tokens.countTokens();
							
		while(tokens.hasMoreTokens()) {
			
			// Because I will search by % term % and I need to escape term
			term = StringUtil.escape(tokens.nextToken());
		    
			if (tokenNum == 1) {
				clause1Names = "WHERE ";
				clause2Names = "WHERE ";
			}

			clause1Names += "NAME LIKE '%" + term + "%'";
		    
			// first term%
			// rest %term%
		    if (tokenNum == 1) {
				clause2Names += "NAME LIKE '" + term + "%'";
		    }
		    else {
				clause2Names += "NAME LIKE '%" + term + "%'";
		    }

			// AND joins the terms, so every word must match. No separator follows the last term.
			if (tokenNum != tokenCount) {
				clause1Names += " AND ";
				clause2Names += " AND ";
			}
		    
			tokenNum++;
		}
		
	    String[] data = {clause1Names, clause2Names};
	    return data;
	}
	
	/*
	 * Build the SQL clauses used to search through the PLURAL_NAME field:
	 * [0] every word anywhere, [1] the first word as a prefix and
	 * the rest anywhere.
	 */
	private static String[] buildPluralNameClauses(String contents) {
		
		// Empty contents give a zero-length array. Contents made only of spaces give two empty
		// strings with no WHERE.
		if (contents.isEmpty()) {
			return new String[0];
		}
		
		String clause1Names=""; // appended restrictions on PLURAL_NAME field
				
		String clause2Names=""; // appended restrictions on PLURAL_NAME field
		
		String term = "";
		StringTokenizer tokens = new StringTokenizer(contents, " ");
		int tokenNum = 1;
		int tokenCount = tokens.countTokens();
							
		while(tokens.hasMoreTokens()) {
			
			// Because I will search by % term % and I need to escape term
			term = StringUtil.escape(tokens.nextToken());
		    
			if (tokenNum == 1) {
				clause1Names = "WHERE ";
				clause2Names = "WHERE ";
			}

			clause1Names += "PLURAL_NAME LIKE '%" + term + "%'";
		    
			// first term%
			// rest %term%
		    if (tokenNum == 1) {
				clause2Names += "PLURAL_NAME LIKE '" + term + "%'";
		    }
		    else {
				clause2Names += "PLURAL_NAME LIKE '%" + term + "%'";
		    }

			if (tokenNum != tokenCount) {
				clause1Names += " AND ";
				clause2Names += " AND ";
			}
		    
			tokenNum++;
		}
		
	    String[] data = {clause1Names, clause2Names};
	    return data;
	}
	
	/*
	 * Build the SQL clauses used to search through the unit
	 * NAME (or ABBREVIATION) and PLURAL_NAME fields:
	 * [0] name contains, [1] name starts with,
	 * [2] plural starts with, [3] plural contains.
	 * 
	 * expandUnits determines whether to use ABBREVIATION or NAME field
	 */
	private static String[] buildUnitClauses(String contents, boolean expandUnits) {

		String clause1Names=""; // appended restrictions on NAME or ABBREVIATION field
		String clause1PluralNames=""; // appended restrictions on PLURAL_NAME field
		
		String clause2Names=""; // appended restrictions on NAME or ABBREVIATION field
		String clause2PluralNames=""; // appended restrictions on PLURAL_NAME field
		
		String term = "";
		// Unlike the name builders, this always returns four entries, even for empty contents.
		// Entries are empty strings when there are no tokens.
		StringTokenizer tokens = new StringTokenizer(contents, " ");
		int tokenNum = 1;
		int tokenCount = tokens.countTokens();
				
		while(tokens.hasMoreTokens()) {
			
			// Because I will search by % term % and I need to escape term
			term = StringUtil.escape(tokens.nextToken());
		    
			if (tokenNum == 1) {
				clause1Names = "WHERE ";
				clause1PluralNames = "WHERE ";
				
				
				clause2Names = "WHERE ";
				clause2PluralNames = "WHERE ";
			}
			
			// In abbreviation mode only the name clauses are filled, with ABBREVIATION, and both
			// plural clauses stay empty.
			if (expandUnits) {
				clause1Names += "ABBREVIATION LIKE '%" + term + "%'";
		    	
				if (tokenNum == 1) {
					clause2Names += "ABBREVIATION LIKE '" + term + "%'";
				}
				else {
					clause2Names += "ABBREVIATION LIKE '%" + term + "%'";
				}
				
			}
			else {

				clause1Names += "NAME LIKE '%" + term + "%'";
				clause1PluralNames += "PLURAL_NAME LIKE '%" + term + "%'";
				
				
				if (tokenNum == 1) {
					clause2Names += "NAME LIKE '" + term + "%'";
					clause2PluralNames += "PLURAL_NAME LIKE '" + term + "%'";
				}
				else {
					clause2Names += "NAME LIKE '%" + term + "%'";
					clause2PluralNames += "PLURAL_NAME LIKE '%" + term + "%'";
				}
			}
			
	    	
				
			if (tokenNum != tokenCount) {
				clause1Names += " AND ";
				clause1PluralNames += " AND ";
				
				clause2Names += " AND ";
				clause2PluralNames += " AND ";
			}
		    
			tokenNum++;
			
		}
		
	    // The order is contains, prefix, plural prefix, plural contains. getUnitProposals reads
	    // the entries by these indices.
	    String[] data = {clause1Names, clause2Names, clause2PluralNames, clause1PluralNames};
	    return data;
	    
	}	
	
	/**
	 * Sets the String as the content for this <code>ItemProposalProvider</code>.
	 * This will reset any cached <code>IContentProposal</code>s and recreate them when 
	 * <code>getProposals</code> is called.
	 * 
	 * @param items
	 *            the new <code>String[]</code> used to create 
	 * 		<code>IContentProposal</code>s.
	 */
	public final void setItems(String[] items) {
		this.items = items;
		this.cachedProposals = null;
	}
	
	/**
	 * Turns the filtering of proposals on or off and resets any cached
	 * <code>IContentProposal</code>s.
	 * 
	 * @param set_enabled
	 *            whether proposals are filtered by the field contents
	 */
	public final void setEnabled(boolean set_enabled) {
		this.enabled = set_enabled;
		this.cachedProposals = null;
	}

	
	
	/*
	 * Creates a content proposal with the given content.
	 * 
	 * @param content
	 * 
	 */
	private IContentProposal createProposal(String content) {
		return new ProposalAdapter(this, content);
	}

	public final void setAmount(Amount amount) {
    	this.amount = amount;
    }

	public final void enableBrandNameSearch(boolean enable_brand_name_search) {
		brandNameSearch = enable_brand_name_search;
    }

}/* ItemProposalProvider */
