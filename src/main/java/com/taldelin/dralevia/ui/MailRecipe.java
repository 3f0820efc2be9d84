/*
 * Builds plain-text listings of recipes for display or mail. getRecipes expands each selected
 * cookbook, category, folder or recipe descriptor into recipes through the services from
 * ServiceFactory, and loads each recipe's ingredients. It appends getRecipe's text for each one,
 * separated by blank lines, and reports progress to the monitor. getRecipe prints the title,
 * optional book and chapter lines, timing lines, one line per ingredient built with getUnitName
 * and getFoodName, and the instructions. The toMail flag, set by getRecipesToMail, makes getRecipe
 * skip the book and chapter lookup.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.AbstractDescriptor;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class MailRecipe 
{
	/**
	 * Holds the recipe currently being formatted; each loop iteration in getRecipes overwrites it.
	 */
	private Recipe recipe;
	private static final String DOUBLE_LINE_BREAK = "\n\n";
	private static final String SINGLE_LINE_BREAK = "\n";

	/**
	 * Only getRecipesToMail sets this and nothing clears it, so later getRecipes calls on the same
	 * instance also omit book and chapter lines.
	 */
	private boolean toMail = false;
	
	public MailRecipe()
	{
		
	}
	
	public String getRecipesToMail(ArrayList<AbstractDescriptor> objs, 
			IProgressMonitor monitor, String monitorMsg)
	{
		toMail = true;
		return getRecipes(objs, monitor, monitorMsg);
	}
	
	/**
	 * Every recipe is prefixed with a blank line, so non-empty output starts with "\n\n"; an empty
	 * list returns "", and objects of other types are ignored.
	 */
	public String getRecipes(ArrayList<AbstractDescriptor> objs, 
			IProgressMonitor monitor, String monitorMsg)
	{
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		StringBuffer recipeDetails = new StringBuffer();
		Set<RecipeDescriptor> allRD = new HashSet<RecipeDescriptor>();
		for (AbstractDescriptor obj : objs)
		{
			if ((obj instanceof CookBook))
			{
				CookBook cb = (CookBook)obj;
				// Reset per cookbook; being a set, a descriptor equal to one already found in
				// another chapter is printed once.
				allRD = new HashSet<RecipeDescriptor>();
				Set<Folder> chapters = folderService.findAllFoldersWithParent(cb.getId());
				monitor.beginTask(monitorMsg, chapters.size());
				for (Folder folder : chapters)
				{
					allRD.addAll(recipeService.findAllRecipeDescsWithParent(folder.getId()));
					monitor.worked(1);
				}
				monitor.beginTask(monitorMsg, allRD.size());
				for (RecipeDescriptor rd : allRD)
				{
					recipe = recipeService.findRecipe(rd);
					recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));
					recipeDetails.append(DOUBLE_LINE_BREAK + getRecipe(recipe));
					monitor.worked(1);
				}
			}
			else if ((obj instanceof Category))
			{
				Category category = (Category)obj;
				List<RecipeDescriptor> recipeDescriptors = new ArrayList<RecipeDescriptor>();
				recipeDescriptors = recipeService.getRecipesFromCategoryId(category.getId());
				monitor.beginTask(monitorMsg, recipeDescriptors.size());
				for (RecipeDescriptor rd : recipeDescriptors)
				{
					recipe = recipeService.findRecipe(rd);
					recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));
					recipeDetails.append(DOUBLE_LINE_BREAK + getRecipe(recipe));
					monitor.worked(1);
				}
			}
			else if ((obj instanceof Folder))
			{
				Folder folder = (Folder)obj;
				allRD = recipeService.findAllRecipeDescsWithParent(folder.getId());
				monitor.beginTask(monitorMsg, allRD.size());
				for (RecipeDescriptor rd : allRD)
				{
					recipe = recipeService.findRecipe(rd);
					recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));
					recipeDetails.append(DOUBLE_LINE_BREAK + getRecipe(recipe));
					monitor.worked(1);
				}
			}
			else if ((obj instanceof RecipeDescriptor))
			{
				RecipeDescriptor recipeDescriptor = (RecipeDescriptor)obj;
				// descriptors without an id get -1
				long entityId = -1;
				// A null id is also written back onto the caller's descriptor as -1 before the
				// lookup.
				if(recipeDescriptor.getId() != null)
					entityId = recipeDescriptor.getId();
				else
					recipeDescriptor.setId(entityId);
				// A full Recipe with its ingredients (an editor's) is printed as passed in; a listed
				// recipe comes without ingredients and is reloaded.
				if (obj instanceof Recipe && ((Recipe)obj).getIngredients() != null)
					recipe = (Recipe)obj;
				else
				{
					recipe = recipeService.findRecipe(entityId);
					recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));
				}
				recipeDetails.append(DOUBLE_LINE_BREAK + getRecipe(recipe));
				// This branch calls no beginTask, so its step counts against whatever task an
				// earlier selection began.
				monitor.worked(1);
			}
		}
		return recipeDetails.toString();
	}
	
  /**
   * The parameter shadows the recipe field; only the parameter is read here.
   */
  private String getRecipe(Recipe recipe)
  {
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
    StringBuffer recipeDetails = new StringBuffer();
    Folder chapter = null;

    recipeDetails.append(recipe.getTitle() + DOUBLE_LINE_BREAK);

    if(!toMail)
    {
    	// The recipe id is passed as a string; when a recipe sits in several chapters, only the
    	// first chapter and its book are printed.
    	List<Folder> chapters = folderService.findChaptersByRecipes(""+recipe.getId());
    	CookBookDescriptor bookDescriptor = null;
    	if((chapters != null) && (chapters.size() != 0))
    	{
    		chapter = chapters.get(0);
    		bookDescriptor = cookBookService.findCookBookDescriptorByChapter(chapter.getId());
    		recipeDetails.append("Book: "+bookDescriptor.getTitle()+"\n");
    		recipeDetails.append("Chapter: "+chapter.getTitle()+DOUBLE_LINE_BREAK);
    	}
    }
    // Serves of 1 or less is omitted; getServes must not return null because intValue is called on
    // it.
    if(recipe.getServes().intValue() > 1)
    	recipeDetails.append("Serves: " + recipe.getServes()+"\n");
    // Prep and cook end with a space rather than a line break so they share one line; a value of
    // "0" or ":0", even padded, counts as unset, while "0:30" is printed.
    if(	(recipe.getPrepTimeString() != null) && (!recipe.getPrepTimeString().isEmpty()) &&
    		(!recipe.getPrepTimeString().trim().equals("0")) && (!recipe.getPrepTimeString().trim().equals(":0")) )
    	recipeDetails.append("Prep: " + recipe.getPrepTimeString() + " ");
    if(	(recipe.getCookTimeString() != null) && (!recipe.getCookTimeString().isEmpty()) &&
    		(!recipe.getCookTimeString().trim().equals("0")) && (!recipe.getCookTimeString().trim().equals(":0")) )
    		recipeDetails.append("Cook: " + recipe.getCookTimeString() + " ");
    if( (recipe.getYield() != null) && (!recipe.getYield().isEmpty()) &&
    		(!recipe.getYield().trim().equals("0")) )
    	recipeDetails.append("Yield: " + recipe.getYield() +DOUBLE_LINE_BREAK);
    
    Collection<Ingredient> ingredients = null;
    // A List is used as is; any other collection is cast to Set, so a non-Set, non-List collection
    // would fail the cast.
    if (recipe.getIngredients() instanceof List)
    	ingredients = recipe.getIngredients();
    else
    	ingredients = (Set<Ingredient>)recipe.getIngredients();

    for (Ingredient ingredient : ingredients)
    {
      StringBuffer buffer = new StringBuffer();
      if (ingredient.getAmount() != null)
      {
        // A quantity of "0" is dropped so only the unit shows; quantity "2" with a unit pluralised
        // as "cups" gives "2 cups ".
        if ((ingredient.getAmount().getQuantityString() != null) && (!ingredient.getAmount().getQuantityString().equals("0")))
        {
          buffer.append(ingredient.getAmount().getQuantityString());
        }
        if (!buffer.toString().isEmpty()) {
          buffer.append(" ");
        }
        Unit unit = ingredient.getAmount().getUnit();
        if (unit != null) {
          buffer.append(getUnitName(ingredient.getAmount(), unit, false));
        }
      }
      buffer.append(ingredient.getPreQualifier());
      // A name is added only when exactly one of food or recipe descriptor is set; with both or
      // neither, the line has no name.
      if ((ingredient.getFood() != null) && (ingredient.getRecipeDescriptor() == null)) {
        buffer.append(getFoodName(ingredient));
      }else if((ingredient.getFood() == null) && (ingredient.getRecipeDescriptor() != null)){
        buffer.append(getFoodName(ingredient));
      }
      buffer.append(ingredient.getPostQualifier() + " ");
      String text = buffer.toString();
      // null qualifiers were appended as the text "null"
      text = text.replace("null", " ");
      recipeDetails.append(text.trim());
      // A line that trims to empty gets no line break, so it leaves no blank line.
      if(!text.trim().isEmpty())
    	  recipeDetails.append(SINGLE_LINE_BREAK);
    }
    // Instructions follow after one line break; string concatenation turns null instructions into
    // "null".
    recipeDetails.append(SINGLE_LINE_BREAK + recipe.getInstructions());
    
    return recipeDetails.toString();
  }

  /**
   * The u argument is not read; the unit always comes from amount. A missing unit or blank unit
   * name yields "", and any other result ends in one space.
   */
  private static String getUnitName(Amount amount, Unit u, boolean useAbbreviation) {
    String text = "";
    if ((amount != null) && (amount.getUnit() != null))
    {
      Unit unit = amount.getUnit();

      if ((unit.getName() != null) && (!unit.getName().trim().isEmpty())) {
        if (useAbbreviation) {
          text = unit.getAbbreviation();
        }

        boolean plural = false;
        if ((amount != null) && (amount.getQuantity() != null)) {
          float val = amount.getQuantity().floatValue();
          // Only quantities above 1 are plural: 1.0 stays singular and 1.5 takes the plural name.
          if (val > 1.0F) plural = true;
        }
        if ((plural) && (!useAbbreviation)) {
          text = unit.getPluralName();
        }
        // An empty abbreviation or plural name falls back to the singular name.
        if ((text == null) || (text.isEmpty())) {
          text = unit.getName();
        }
        if (text == null) {
          text = "";
        }
        if (!text.isEmpty()) {
          text = text + " ";
        }
        return text;
      }
    }return text;
  }

  private static String getFoodName(Ingredient ingredient)
  {
    String text = "";

    // A brand name takes precedence over the food and is returned without the food's name.
    if ((ingredient.getBrand() != null) && (ingredient.getBrand().getName() != null))
    {
      text = ingredient.getBrand().getName();
      if (!text.isEmpty()) {
        text = text + " ";
      }
      if ((ingredient.getPreQualifier() != null) && (!ingredient.getPreQualifier().isEmpty()))
      {
        // The leading space keeps the brand from running into a non-empty pre-qualifier appended
        // just before it.
        text = " " + text;
      }
    }
    else if ((ingredient.getFood() != null) && (ingredient.getFood().getName() != null))
    {
      if ((ingredient.getRecipeDescriptor() != null) && (ingredient.getRecipeDescriptor().getTitle() != null)) {
        return ingredient.getRecipeDescriptor().getTitle();
      }

      boolean plural = false;
      Amount amount = ingredient.getAmount();
      if ((amount != null) && (amount.getQuantity() != null)) {
        float val = amount.getQuantity().floatValue();
        if (val > 1.0F) plural = true;
      }
      if (plural)
      {
        text = ingredient.getFood().getPluralName();
        if ((text == null) || (text.isEmpty())) {
          text = ingredient.getFood().getName();
        }

      }
      else
      {
        text = ingredient.getFood().getName();
      }
      if (!text.isEmpty())
      {
        // The trailing space is left out before a comma, so "onion" with post-qualifier ",
        // chopped" reads "onion, chopped".
        if ((ingredient.getPostQualifier() == null) || (!ingredient.getPostQualifier().startsWith(",")))
        {
          text = text + " ";
        }
        if ((ingredient.getPreQualifier() != null) && (!ingredient.getPreQualifier().isEmpty()))
        {
          text = " " + text;
        }
      }
    }

    return text;
  }
}
