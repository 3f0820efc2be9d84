/*
 * Supplies autocomplete proposals for a JFace content-assist field. They come either from a fixed
 * string array or, when filtering is on and an item type is set, from ingredient, unit or brand
 * records fetched through ServiceFactory services. getProposals is the single entry point and
 * picks a source by itemType. The database paths turn the typed words into two WHERE clauses, run
 * the prefix query first and append contains-only matches after it. The Amount held in amt decides
 * whether ingredient and unit names are offered in plural form, and every result string is wrapped
 * by makeContentProposal. Filtering is off by default, so setFiltering(true) must be called before
 * any type-specific or word-based matching happens.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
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

public class CustomContentProposalProvider implements IContentProposalProvider {

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	/**
	 * Amount the proposals are built for; a quantity above 1 makes ingredient and unit lookups
	 * prefer plural names.
	 */
	private Amount amt=null;
	/**
	 * Case-insensitive selector for getProposals: "Ingredient", "Units" or "Brand" switch to a
	 * database lookup, while any other value or null uses the proposals array.
	 */
	private String itemType = null;	
	/**
	 * Its elements are joined with commas and passed as the second argument to
	 * searchBrandByNameFromId in the brand branch.
	 */
	ArrayList aList = new ArrayList();
	private String[] proposals;

	/**
	 * Cache of the unfiltered proposals, built lazily by getProposals and cleared by setProposals
	 * and setFiltering so it never outlives the array it was built from.
	 */
	private IContentProposal[] contentProposals;

	public Amount getAmt() {
		return amt;
	}

	private boolean filterProposals = false;
	private boolean isIngredient = false;


	/**
	 * Construct a content proposal provider that will not filter, but will
	 * instead return all of the proposals.
	 * 
	 * @param proposals
	 *            the array of proposals to return, unfiltered
	 */
	public CustomContentProposalProvider(String[] proposals) {
		this.proposals = proposals;
	}

	/**
	 * Stores the amount and item type, but filtering stays off until setFiltering(true), so until
	 * then getProposals still returns the whole array.
	 */
	public CustomContentProposalProvider(String[] proposals, Amount amt,
			String itemType) {
		this.proposals = proposals;
		this.amt = amt;
		this.itemType = itemType;
	}

	/**
	 * When filtering, routes by itemType; otherwise returns the cached wrapping of every proposal,
	 * ignoring contents and position.
	 */
	public IContentProposal[] getProposals(String contents, int position) {
		if (filterProposals) {
			if (itemType != null && itemType.equalsIgnoreCase("Ingredient")) {
				return getIngredientProposals(contents, position);
			}
			if (itemType != null && itemType.equalsIgnoreCase("Units")) {				
				return getUnitProposals(contents, position,false);				
			}
			if (itemType != null && itemType.equalsIgnoreCase("Brand")) {
				
				String brandRow="";
				StringBuilder sb= new StringBuilder();
				BrandService service = ServiceFactory.getInstance().getBrandService();
				// condition[1] is the prefix clause and condition[0] the contains clause; both are
				// empty when contents has no words.
				String[] condition =getConditionString(contents);
				List<Brand> brandsList = null;
				Map<String,Brand> mBrands = new HashMap<String,Brand>();
				
				if(!condition[1].isEmpty()){
					for (Object obj : aList) {
						sb.append(obj).append(",");
					}
					// Drops the comma left after the last element.
					sb.replace(sb.length() - 1, sb.length(), "");
					brandRow = sb.toString();
					// Prefix matches are queried first so they head the list; contains matches are
					// appended only if their id, compared as a string, is not already present, so
					// no brand appears twice.
					brandsList = service.searchBrandByNameFromId(condition[1], brandRow);
					List<Brand> secondaryList = service.searchBrandByNameFromId(condition[0], brandRow);
					for(Brand fBrand : brandsList){
						mBrands.put(fBrand.getId().toString(), fBrand);
					}
					for(Brand sBrand : secondaryList){
						if(!mBrands.containsKey(sBrand.getId().toString())){
							brandsList.add(sBrand);
						}
					}				
					
				}else{
					// With nothing typed every brand is offered, and aList is not used.
					brandsList = service.getAllBrands();
				}
				
				int j = 0;
				String[] brands = new String[brandsList.size()];
				for (Brand brand: brandsList) {
					brands[j] = brand.getName();
					j++;
				}
				
				ArrayList< IContentProposal >temp = new ArrayList< IContentProposal >();
								
				for (String brand : brands) {
					temp.add(makeContentProposal(brand));
				}			
				return temp.toArray(new IContentProposal[temp.size()]);
				
				
				
				
			}
			// The TreeSet only detects duplicates; strings keeps the order in which proposals were
			// accepted.
			Set<String> list = new TreeSet<String>();
			ArrayList<String> strings= new ArrayList<String>();
			// Empty input offers every proposal in array order.
			if(contents.isEmpty()){
				for (String proposal: proposals) {				
					list.add(proposal);
					strings.add(proposal);
				}
				
			}else{
				// Splitting on single spaces means a leading or doubled space yields an empty
				// word, and every proposal starts with and contains the empty string.
				String[] searchText = contents.split("[ ]");
				
				// First pass: only the first word counts (i==0), accepting proposals that start
				// with it, ignoring case. Example: proposals {"Apple pie", "Green apple", "Pear"}
				// and input "app" give "Apple pie" here.
				for(int i=0;i<searchText.length;i++){
					String partOfText = searchText[i];
					
					for (String proposal: proposals) {	
						if(i==0){
							if (proposal.toLowerCase().startsWith(
									partOfText.toLowerCase())) {
								if(list.add(proposal)){
									strings.add (proposal);
								}
							}	
						}
						
						
						
					}
					
				}
				// Second pass: proposals that contain any word but do not start with that same
				// word are appended, so in the example "Green apple" follows "Apple pie" and
				// "Pear" is left out. A proposal needs to match only one word, not all of them.
				for(int i=0;i<searchText.length;i++){
					String partOfText = searchText[i];
					
					for (String proposal: proposals) {	
											
						if (proposal.toLowerCase().contains(
								partOfText.toLowerCase())) {
							if(!proposal.toLowerCase().startsWith(
									partOfText.toLowerCase())){
								if(list.add(proposal)){
									strings.add (proposal);
								}
							}
						}
						
					}
				}
					
				
				
				
			}
			
						
			ArrayList< IContentProposal >temp = new ArrayList< IContentProposal >();
						
			for (String string : strings) {
				temp.add(makeContentProposal(string));
			}
			
			return temp.toArray(new IContentProposal[temp.size()]);
		}

		// Built once and reused until setProposals or setFiltering clears it.
		if (contentProposals == null) {
			contentProposals = new IContentProposal[proposals.length];
			for (int i = 0; i < proposals.length; i++) {
				contentProposals[i] = makeContentProposal(proposals[i]);
			}
		}
		return contentProposals;
	}

	private String[] getBrandProposals(String contents, int position) {
		
		BrandService service = ServiceFactory.getInstance().getBrandService();
		String[] condition =getConditionString(contents);
		List<Brand> brandsList = null;
		Map<String,Brand> mBrands = new HashMap<String,Brand>();
		if(!condition[1].isEmpty()){
			brandsList = service.searchBrandByName(condition[1]);
			List<Brand> secondaryList = service.searchBrandByName(condition[0]);
			for(Brand fBrand : brandsList){
				mBrands.put(fBrand.getId().toString(), fBrand);
			}
			for(Brand sBrand : secondaryList){
				if(!mBrands.containsKey(sBrand.getId().toString())){
					brandsList.add(sBrand);
				}
			}				
			
		}else{
			brandsList = service.getAllBrands();
		}
		int j = 0;
		String[] brands = new String[brandsList.size()];
		for (Brand brand: brandsList) {
			brands[j] = brand.getName();
			j++;
		}
		return brands;
	}

	private IContentProposal[] getUnitProposals(String contents, int position,boolean useAbbreviation) {
		
		// The toggle state of the abbreviated-units command overrides the argument: when it is
		// true, abbreviations are both searched and shown; when false, the argument passed in
		// decides.
		ICommandService cmdServ = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command cmd = cmdServ.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
		String abbreviate = cmd.getState("org.eclipse.ui.commands.toggleState").getValue().toString();
		 if (Boolean.valueOf(abbreviate) == true){
			 	useAbbreviation =true;	
		 }					
		ArrayList<IContentProposal> temp = new ArrayList<IContentProposal>();
		String[] condition = getUnitConditionString(contents,useAbbreviation);
		
		UnitsService service = ServiceFactory.getInstance().getUnitsService();
		List<Unit> units = null;
		Map<String,Unit> mUnits= new HashMap<String,Unit>();
		List<Unit> secondaryList=null;
		// Empty input lists all units by frequency; otherwise prefix matches come first and
		// contains matches are appended.
		if(condition[1].isEmpty()){
			units = service.findAllUnitsOrderedByFrequency();
		}
		else{
			units = service.searchUnitByName(condition[1]);
			secondaryList = service.searchUnitByName(condition[0]);
		}
		
		// Keyed by unit name, so a secondary unit with the same name as a primary one is not added
		// again.
		for(Unit fUnit : units){
			mUnits.put(fUnit.getName(), fUnit);
		}
		if(secondaryList != null){
			for(Unit sUnit : secondaryList){
				if(!mUnits.containsKey(sUnit.getName())){
					units.add(sUnit);
				}
			}
		}
		
		
		Amount amt = null; 
		boolean addPlurals = false;
		amt= getAmt();
		float val = 0;
		// Plurals are used only for a quantity strictly above 1; a quantity of 1, 0.5 or none
		// keeps singular names.
		if(amt!=null && amt.getQuantity()!= null)
		{
			val = amt.getQuantity().floatValue();
				if(val>1){
					addPlurals=true;
				}
				else{
					if(val==1 && amt.getUnit() != null && amt.getUnit().getId() != null){
						addPlurals = false;
					}
					else{
						addPlurals = false;
					}
				}
		}
		
		
		int j = 0;
		ArrayList<String> list = new ArrayList<String>();
		
		// Example: quantity 2 and a unit named "cup" with plural "cups" gives "cups"; a unit with
		// a null or empty plural falls back to its name. In abbreviation mode the abbreviation is
		// shown whatever the quantity.
		for (Unit unit : units) {
			if(useAbbreviation == false){
				boolean addedPlural= false;
				if(addPlurals && val>1){
					if(unit.getPluralName()!=null && !unit.getPluralName().isEmpty()){
						list.add(unit.getPluralName());
						addedPlural = true;
					}
				}
				if(!addedPlural){
					list.add(unit.getName());
				}				
			}
			else{
				list.add(unit.getAbbreviation());
			}			
			j++;
		}
		
		String[] strings = list.toArray(new String[0]);
		for (String string : strings) {
			temp.add(makeContentProposal(string));
		}

		return temp.toArray(new IContentProposal[temp.size()]);
	}

	/**
	 * This method gets the appropriate ingredient items from the data. It is
	 * capable of getting records that might be made up of a combination of 1 or
	 * more ingredient words. It searches the ingredient table for each word in
	 * the phrase. In order for a record to match, all the words in the phrase
	 * have to be present in the ingredient information in the database.<br>
	 * 
	 * @param contents
	 *            - the records retrieved based on the contents of this parameter
	 * @param position
	 *            - the cursor position in the field
	 * @return returns a list of ingredients that match the contents.
	 */
	public IContentProposal[] getIngredientProposals(String contents,int position) 
	{
	
		ArrayList <IContentProposal> temp =  new ArrayList <IContentProposal>();
		String[] condition = getConditionString(contents);
		List<Food> foods = null;
		Map<String,Food> mfoods = new HashMap<String,Food>();
		IngredientService ingImpl = ServiceFactory.getInstance().getIngredientService();
		// With no words the whole food list, ordered by frequency, is offered.
		if(condition[1].isEmpty()){
			foods = ingImpl.getAllFoodItemsOrderedByFrequency();
			for(Food fFood : foods){
				mfoods.put(fFood.getName(), fFood);
			}
		}
		else{
			// Prefix matches lead; contains matches are appended only when no food of the same
			// name is already present.
			foods = ingImpl.searchFoodByName(condition[1]);
			List<Food> secondaryList = ingImpl.searchFoodByName(condition[0]);
			for(Food fFood : foods){
				mfoods.put(fFood.getName(), fFood);
			}
			for(Food sFood : secondaryList){
				if(!mfoods.containsKey(sFood.getName())){
					foods.add(sFood);
				}
			}				
		}
		
		Amount amt =null;		
		boolean addPlurals = false;
		amt= getAmt();
		// Same rule as for units: only a quantity above 1 switches to plural names.
		if(amt!=null && amt.getQuantity()!= null){			
			float val = amt.getQuantity().floatValue();
				if(val>1 ){
					addPlurals=true;
				}
				else{
					if(val==1 && amt.getUnit() != null && amt.getUnit().getId() != null){
						addPlurals = false;
					}
					else{
						addPlurals = false;
					}
				}
		}			
		
	
		ArrayList<String> list = new ArrayList<String>();
		// Each food contributes one string: its plural name when plurals apply and it has a
		// non-empty one, otherwise its name.
		for (Food food : foods) {
			boolean addedPlural= false;
			if(addPlurals){
				if(food.getPluralName()!=null && !food.getPluralName().isEmpty()){
					list.add(food.getPluralName());
					addedPlural = true;
				}
			} 
			if(!addedPlural){
				list.add(food.getName());
			}				
		}
		
		String[] strings = list.toArray(new String[0]);
		for (String string : strings) {
			temp.add(makeContentProposal(string));
		}

		return temp.toArray(new IContentProposal[temp.size()]);
	}

	/**
	 * Builds two WHERE clauses from the words of the filter: the first matches
	 * every word anywhere in the name, the second requires the name to start
	 * with the first word.
	 */
	private String[] getConditionString(String filter) {
		// Example: "red apple" gives condition[0] "WHERE NAME LIKE '%red%' AND NAME LIKE
		// '%apple%'" and condition[1] "WHERE NAME LIKE 'red%' AND NAME LIKE '%apple%'", before any
		// change made by StringUtil.escape. Blank input leaves both strings empty.
		String condition = "";
		String condition1 = "";
		// Tokenizing on spaces skips runs of spaces, so unlike the split in getProposals no empty
		// words are produced.
		StringTokenizer st = new StringTokenizer(filter, " ");
		int i = 1;
		int end = st.countTokens();
		while (st.hasMoreTokens()) {
			String temp = st.nextToken();
			temp = StringUtil.escape(temp);
			if (i == 1) {
				condition = "WHERE ";
				condition1 = "WHERE ";
			}
			condition +="NAME LIKE '%" + temp + "%'";
			if (i == 1){
				condition1 +="NAME LIKE '" + temp + "%'";
			}
			else{
				condition1 +="NAME LIKE '%" + temp + "%'";
			}			
			// The connector goes only between words, which is why the token count is taken before
			// the loop.
			if (i != end)
			{
				condition +=" AND ";
				condition1 +=" AND ";
			}
					
			i++;
		}
		String[] query={condition,condition1};
		return query;
	}
	
	/**
	 * Built the same way as getConditionString, but it matches the ABBREVIATION column instead of
	 * NAME when useAbbreviation is true. Example: "t" with abbreviations gives "WHERE ABBREVIATION
	 * LIKE '%t%'" and "WHERE ABBREVIATION LIKE 't%'".
	 */
	private String[] getUnitConditionString(String filter,boolean useAbbreviation) {
		String condition = "";
		String condition1 = "";
		StringTokenizer st = new StringTokenizer(filter, " ");
		int i = 1;
		int end = st.countTokens();
		while (st.hasMoreTokens()) {
			String temp = st.nextToken();
			temp = StringUtil.escape(temp);
			if (i == 1) {
				condition = "WHERE ";
				condition1 = "WHERE ";
			}
				
			if(useAbbreviation){
				condition +="ABBREVIATION LIKE '%" + temp + "%'";
				if (i == 1){
					condition1 +="ABBREVIATION LIKE '" + temp + "%'";
				}
				else{
					condition1 +="ABBREVIATION LIKE '%" + temp + "%'";
				}
			}else{
				condition +="NAME LIKE '%" + temp + "%'";
				if (i == 1){
					condition1 +="NAME LIKE '" + temp + "%'";
				}
				else{
					condition1 +="NAME LIKE '%" + temp + "%'";
				}
			}
			if (i != end)
			{
				condition +=" AND ";
				condition1 +=" AND ";
			}
			i++;
		}
		String[] query={condition,condition1};
		return query;
	}

	/**
	 * Set the array of proposals that this provider is filtering.
	 * 
	 * @param items
	 *            the array of items to be returned, never <code>null</code>
	 */
	public void setProposals(String[] items) {
		this.proposals = items;
		// Clearing the cache makes the next unfiltered call rebuild it from the new items.
		this.contentProposals = null;
	}

	/**
	 * Set the receiver's filtering flag. When configured to filter, the content
	 * proposals returned by this provider are from among the original items
	 * whose name matches the contents of the field. When not filtering, this
	 * provider will return all of the original items as content proposals.
	 * 
	 * @param filterProposals
	 *            <code>true</code> if the provider should filter the original
	 *            items, <code>false</code> if all original items should be
	 *            returned regardless.
	 */
	public void setFiltering(boolean filterProposals) {
		this.filterProposals = filterProposals;
		// Also clears the cache, so switching back to unfiltered mode rebuilds it.
		this.contentProposals = null;
	}

	/**
	 * Wraps text as a proposal with no label or description; the cursor lands after the inserted
	 * text, for example at position 4 for "cups".
	 */
	private IContentProposal makeContentProposal(final String proposal) {
		return new IContentProposal() {
			public String getContent() {
				return proposal;
			}

			public String getDescription() {
				return null;
			}

			public String getLabel() {
				return null;
			}

			public int getCursorPosition() {
				return proposal.length();
			}
		};
	}

	/**
	 * Sets the amount item associated with this provider.
	 *
	 * @param amt the amount associated with this provider
	 */
	public void setAmt(Amount amt){
		// Takes effect on the next getProposals call, since the plural choice is read there each
		// time.
		this.amt = amt;
	}
}
