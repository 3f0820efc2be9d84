/*
 * Turns recipes and shopping lists into shareable output: an HTML body for a shopping-list e-mail,
 * a plain-text dump of selected recipes, and rendered recipe pages that are uploaded and returned
 * as links. Selections of cookbooks, categories, folders or single recipes are expanded through
 * the service factory's services into recipe descriptors. Each recipe is then loaded with its
 * ingredients and either formatted as text or rendered through its theme's recipe template. Page
 * rendering recurses into ingredients that are themselves recipes, so those pages are uploaded
 * first and linked from the parent page. The currentRecipe field is overwritten for each recipe
 * rendered.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.themes.ThemeTemplates;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.RecipeSharer;
import com.taldelin.dralevia.ui.support2.ThumbnailHelper;

import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.Bundle;

public class RecipeExporter {

	private boolean busy = false;
	
	/**
	 * Set by renderRecipesByTitle for each recipe it loads, so after a call it holds the last
	 * recipe rendered.
	 */
	private Recipe currentRecipe;
  private Map<String, String> htmlCache = new HashMap<String,String>();
  private Map<String, String> titleCache = new HashMap<String,String>();
  private Map<String, String> linkCache = new HashMap<String,String>();

	
	
	/**
	 * Builds the HTML body of the shopping list e-mail for the editor's current shopping list.
	 */
	public final String buildShoppingListMessage(ShoppingList sl, String buildNote) {
		String content = "";
		// The version check picks between rendering a FreeMarker template and building the HTML by
		// hand. Both branches read the editor's current shopping list in place of the sl argument.
		if (Version.isVersion11()){
			sl = EditorManager.getInstance().getShoppingList();
		    // The template sees the list as obj, the caller's note as message and the list's items
		    // as items. Renaming a key needs the same change in the .ftl file.
		    Map<String, Object> root = new HashMap<String, Object>();
		    root.put("obj",sl);
		    root.put("message",buildNote);
		    root.put("items",sl.getItems());
		    
		    Configuration cfg = new Configuration();

		    try {
				String filepathStr = "startpage/shop-list-email.ftl";
		        Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");

		        URL url1 = bundle.getEntry(filepathStr);

		        // FileLocator.toFileURL yields a filesystem path for the bundle entry. The entry's
		        // parent directory then serves as FreeMarker's template directory, and its file
		        // name as the template name.
		        File templateDir = new File(FileLocator.toFileURL(url1).getPath());
				cfg.setDirectoryForTemplateLoading(templateDir.getParentFile());
				Template template = cfg.getTemplate(templateDir.getName());
				// Output is written to a workspace file, which is read back below as the return
				// value. The writer is flushed and closed before that read.
				FileWriter writer = new FileWriter(FileLocations.WORKSPACE_FOLDER_PATH + "shop-list-mail.html");          
				Environment env = template.createProcessingEnvironment(root, writer);
				env.setOutputEncoding("utf-8");
				env.process();
				cfg.clearTemplateCache();
				writer.flush();
				writer.close();    
			} 
		    
		    catch (IOException e) 
			{
				// Failures are only printed, and execution goes on to the file read below.
				e.printStackTrace();
			}
			catch (TemplateException e) 
			{
				e.printStackTrace();
			}
			
			
			// Returns whatever text shop-list-mail.html holds in the workspace folder.
			content = AppFileUtils.readFileText(FileSupport.getWorkspaceFile("shop-list-mail.html"));
			return content;
		} 
		else{
			
			
			sl = EditorManager.getInstance().getShoppingList();
			ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
			Command command = service.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
			State state = command.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
			// Boolean.valueOf gives true only for the string true in any letter case; every other
			// value of the toggle state gives false.
			Boolean abbrevs = Boolean.valueOf(state.getValue().toString());
			
			//Generate Shop List Text
	        StringBuffer ingredients = new StringBuffer();
		        // Each item becomes one HTML line. A header sits between line breaks, and every
		        // other item is indented with five non-breaking spaces.
		        for (ShoppingListItem si  : sl.getItems()) {
		        	if (si.isHeader()) {
		        		ingredients.append("<br/>" + si.getItemName() + "<br/>");
		        	} else if (si.getIngredient() != null) {
		        		// Measure, item name and best buy are joined with single spaces, and empty
		        		// parts are skipped. For example, measure "2 cups", name "flour" and best
		        		// buy "" give "2 cups flour".
		        		String shopString = "";
		        		String shopQuantity = si.getItemName();
		        		String shopUnit = si.getMeasure();
		        		String shopBestBuy = si.getBestBuy();
		        		// The measure is trimmed without a null check, so items that carry an
		        		// ingredient are expected to have a non-null measure.
		        		shopString = shopString + shopUnit.trim();

		        		if(shopQuantity != null && shopQuantity.isEmpty() == false)
		        		{
		        			if(shopString.isEmpty() == false)
		        			{
		        				shopString = shopString + " ";
		        			}
		        			shopString = shopString + shopQuantity.trim();
		        		}		        		
		        		if(shopBestBuy != null && shopBestBuy.toString().isEmpty() == false)
		        		{
		        			if(shopString.isEmpty() == false)
		        			{
		        				shopString = shopString + " ";
		        			}
		        			shopString = shopString + shopBestBuy.toString().trim();
		        		}

		        		ingredients.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + shopString + "<br/>");
		        	} else {
		        		// An item that is neither a header nor tied to an ingredient shows only
		        		// its name.
		        		ingredients.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + si.getItemName()  + "<br/>");
		        	}
		        }				
			
	        // The leading break separates the list from whatever precedes it in the message.
	        return "<br/>" + ingredients.toString();
		}
	}
	
	/**
	 * Builds the name part of an ingredient line with a trailing space, plus a leading space when
	 * a pre-qualifier is present. Cases are tried in order: the brand name, then the sub-recipe
	 * title when there is no food, then the food name (or the sub-recipe title if one is also
	 * set). For example, food egg/eggs with quantity 3 and pre-qualifier "large" gives " eggs ".
	 * The result is "" when no case matches.
	 */
	private static String describeIngredient(Ingredient ing) {
		String amount = "";
		
		if (ing.getBrand() != null && ing.getBrand().getName() != null) {
			amount = ing.getBrand().getName();
			if (!amount.isEmpty()) {
				amount += " ";
			}
			if (ing.getPreQualifier() != null && !ing.getPreQualifier().isEmpty()) {
				amount = " " + amount;
			}
		} else if (ing.getFood() == null && ing.getRecipeDescriptor() != null && ing.getRecipeDescriptor().getTitle() != null) {
			amount = ing.getRecipeDescriptor().getTitle();
			if (!amount.isEmpty()) {
				amount += " ";
				if (ing.getPreQualifier() != null && !ing.getPreQualifier().isEmpty()) {
					amount = " " + amount;
				}
			}
		} else if (ing.getFood() != null && ing.getFood().getName() != null) {
			if (ing.getRecipeDescriptor() != null && ing.getRecipeDescriptor().getTitle() != null) {
				amount = ing.getRecipeDescriptor().getTitle();
			} else {
				boolean plural = false;
				Amount a = ing.getAmount(); 
				// Only a quantity strictly above 1 counts as plural; 1, fractions and a missing
				// amount all use the singular name.
				if (a != null && a.getQuantity() != null && a.getQuantity().floatValue() > 1.0F) {
					plural = true;
				}
				if (plural) {
					amount = ing.getFood().getPluralName();
					// Falls back to the singular name when the food has no plural form.
					if (amount == null || amount.isEmpty()) {
						amount = ing.getFood().getName(); 
					}
				} else {
					amount = ing.getFood().getName(); 
				}
				if (!amount.isEmpty()) {
					// No space is added when the post-qualifier starts with a comma, so "egg" and
					// ", beaten" join as "egg, beaten".
					if (ing.getPostQualifier() == null || !ing.getPostQualifier().startsWith(",")) {
						amount += " ";
					}
					if (ing.getPreQualifier() != null && !ing.getPreQualifier().isEmpty()) {
						amount = " " + amount;
					}
				}
			}
		}
		return amount;
	}
	
	
	
	/**
	 * Maps an image MIME type to a file extension, comparing without regard to case. Both
	 * image/jpg and image/jpeg give .jpg, and any other type gives an empty string. mimeType must
	 * not be null.
	 */
	public static String extensionForMimeType(String mimeType) {
		String ext = "";
			if (mimeType.equalsIgnoreCase("image/bmp")) {
				ext = ".bmp";
			} else if (mimeType.equalsIgnoreCase("image/jpg") || mimeType.equalsIgnoreCase("image/jpeg")) {
				ext = ".jpg";
			} else if (mimeType.equalsIgnoreCase("image/gif")) {
				ext = ".gif";
			} else if (mimeType.equalsIgnoreCase("image/png")) {
				ext = ".png";
			}
		return ext;
	}
	
	
	/**
	 * Writes each selected recipe as a text block: a line of five @ signs, then the title, notes,
	 * ingredients and instructions, each section preceded by a line holding |. Blocks are
	 * separated by a line of five underscores. The list is not deduplicated, so a recipe selected
	 * twice is written twice. The monitor gets one unit of work per recipe.
	 */
	public final String exportRecipesAsText(List<Descriptor> selectedDescriptors, IProgressMonitor monitor) {
		RecipeService rs = ServiceFactory.getInstance().getRecipeService();
		IngredientService is = ServiceFactory.getInstance().getIngredientService();
		FolderService fs = ServiceFactory.getInstance().getFolderService();
		String result = "";
		
		List<RecipeDescriptor> listToDisplay = new ArrayList<RecipeDescriptor>();
		// Each selected descriptor adds its recipes to listToDisplay. A cookbook contributes
		// the recipes of all of its folders.
		for (Descriptor sd : selectedDescriptors) {
			if (sd instanceof CookBook) {
				Set<Folder> folders = fs.findAllFoldersWithParent(((CookBook) sd).getId());
				for (Folder f : folders) {
					listToDisplay.addAll(rs.findAllRecipeDescsWithParent(f.getId().longValue()));
				}
			} else if (sd instanceof Category) {
				listToDisplay.addAll(rs.getRecipesFromCategoryId(((Category) sd).getId()));
			} else if (sd instanceof Folder) {
				Folder folder = (Folder) sd;
				listToDisplay.addAll(rs.findAllRecipeDescsWithParent(folder.getId().longValue()));
			} else if (sd instanceof RecipeDescriptor) {
				listToDisplay.add((RecipeDescriptor) sd);
			}
		}
		// Total work equals the number of descriptors collected, matching the single worked(1)
		// call in each pass of the loop below.
		monitor.beginTask("Exporting Recipes...", listToDisplay.size());
		for (RecipeDescriptor rd : listToDisplay) {
			Recipe r = rs.findRecipe(rd);
			// The recipe returned by findRecipe is given its ingredients explicitly before it is
			// formatted.
			r.setIngredients(is.getAllIngredientsForRecipe(r.getId()));
			String text = "";
			String sTitle = r.getTitle();
			String sNotes = "";
			
			if (r.getDescription() != null && !r.getDescription().isEmpty()) {
				sNotes = r.getDescription();
			}
			
			// The serving count appears only when it is above one, and note lines are joined with
			// newlines. For example, serves 4 and prep "10 min" give "Serves: 4\nPrep Time: 10
			// min".
			if (r.getServes() > 1) {
				if (sNotes != null && !sNotes.isEmpty()) {
					sNotes += "\n";
				}
				sNotes += "Serves: " + r.getServes();
			}
			
			if (r.getPrepTimeString() != null && !r.getPrepTimeString().isEmpty()) {
				if (sNotes != null && !sNotes.isEmpty()) {
					sNotes += "\n";
				}
				sNotes += "Prep Time: " +r.getPrepTimeString();
			}
			
			if (r.getCookTimeString() != null && !r.getCookTimeString().isEmpty()) {
				if (sNotes != null && !sNotes.isEmpty()) {
					sNotes += "\n";
				}
				sNotes += "Cook Time: " + r.getCookTimeString();
			}
			
			if (r.getYield() != null && !r.getYield().isEmpty()) {
				if (sNotes != null && !sNotes.isEmpty()) {
					sNotes += "\n";
				}
				sNotes += "Yield: " + r.getYield();
			}
			
			// The default is a newline rather than "". As a result, the ingredients section and
			// its | line are always written, even for a recipe without ingredients; the
			// instructions default below does the same.
			String sIngredients = "\n";
			
			if (r.getIngredients() != null && r.getIngredients().size() > 0) {
				sIngredients = ingredientsAsText(r);
			}
			
			String instructions = "\n";
			
			if (r.getInstructions() != null && !r.getInstructions().isEmpty()) {
				instructions = r.getInstructions();
			}

			// Example block: "@@@@@\nPancakes\n|\nServes: 4\n|\n2 cups flour\n|\nMix and fry."
			String sDelimiter = "@@@@@";
			
			text += sDelimiter + "\n";
			//adds recipe title
			text += sTitle;
			//add notes (prep time, yield, etc.)
			if (sNotes!= null && !(sNotes.isEmpty())) {
				text += "\n";
				text += "|";
				text += "\n";
				text += sNotes;
			}
			//adds ingredients
			if (sIngredients != null && !(sIngredients.isEmpty())) {
				
				text += "\n";
				text += "|";
				text += "\n";
				text += sIngredients;
			}
			//adds instructions
			if (instructions != null && !(instructions.isEmpty())) {
				text += "\n";
				text += "|";
				text += "\n";
				text += instructions;
			}
			//appends the recipe, separated from the previous one
			if (text != null && !(text.isEmpty())) {
				// The underscore separator goes only between blocks, never before the first one.
				if (!result.isEmpty()) {
					result += "\n";
					result += "_____";
					result += "\n";
				}
				result += text;
			}
			monitor.worked(1);
		}
		
		return result;
	}

	/**
	 * Writes one line per ingredient: quantity, unit, pre-qualifier, name and post-qualifier.
	 * Ingredients that yield only whitespace are dropped. Lines are joined with newlines, with
	 * none at the end.
	 */
	private static String ingredientsAsText(Recipe recipe) {
		
		String text = "";
		Iterator itr = recipe.getIngredients().iterator();
		
		while (itr.hasNext()) {
			StringBuffer amount = new StringBuffer();
			Ingredient ing = (Ingredient)itr.next();
			
					if (ing.getAmount() != null) {
						// A quantity string of exactly "0" is left out, and the following space is
						// added only when a quantity was written.
						if (ing.getAmount().getQuantityString() != null && ing.getAmount().getQuantityString().equals("0") == false) {
							amount.append(ing.getAmount().getQuantityString());
						}
						if(amount.toString().isEmpty() == false){
							amount.append(" ");
						}
						Unit unit = ing.getAmount().getUnit();
						if (unit != null) {
							Amount a = ing.getAmount();
							boolean plural = false;

							String sUnit = "";
							if (a != null && a.getUnit() != null) {
								Unit u = a.getUnit();
								// A unit whose name is blank adds nothing, even if it has a plural
								// name.
								if (u.getName() != null && !u.getName().trim().isEmpty()) {
									// The plural unit name is used only when the quantity exceeds
									// 1 and a plural name exists. For example, quantity 2 with
									// unit cup/cups gives "2 cups ".
									if (a != null && a.getQuantity() != null && a.getQuantity().floatValue() > 1.0F) {
										plural = true;
									}
									if (plural) {
										sUnit = u.getPluralName();
									}
									if (sUnit == null || sUnit.isEmpty()) {
										sUnit = u.getName();
									}
									if (sUnit == null) {
										sUnit = "";
									}
									if (!sUnit.isEmpty()) {
										sUnit += " ";
									}
								}
							}
							amount.append(sUnit);
						}
					}
					// The name from describeIngredient is added only when exactly one of food and
					// recipe descriptor is set. With both set or neither, only the qualifiers are
					// written.
					String descr = ing.getPreQualifier();
					if (ing.getFood() != null && ing.getRecipeDescriptor() == null) {
						descr += describeIngredient(ing);				
					} else if (ing.getFood() == null && ing.getRecipeDescriptor() != null) {
						descr += describeIngredient(ing);	
					}
					amount.append(descr);
					amount.append(ing.getPostQualifier() + " ");
				
				// A null pre- or post-qualifier is concatenated as the text null. Replacing it
				// with a space and trimming removes it, along with the trailing space after the
				// post-qualifier.
				String ingResult = amount.toString().replace("null", " ").trim();
				if (ingResult != null && !ingResult.isEmpty()) {

					if (!text.isEmpty()) {
						text += "\n";
					}
					text += ingResult;
				}
		}
		
		return text;
	}
	
	/**
	 * Renders and uploads a page for each recipe in the selection. Returns, keyed by recipe title,
	 * the page-link-to-image-link map from renderRecipeEmail. Recipes that share a title overwrite
	 * each other, and a value is null when rendering produced nothing.
	 */
	public final Map<String, Map<String, String>> renderRecipesByTitle(List<Descriptor> selectedDescriptors) {
		RecipeService rs = ServiceFactory.getInstance().getRecipeService();
		IngredientService is = ServiceFactory.getInstance().getIngredientService();
		FolderService fs = ServiceFactory.getInstance().getFolderService();
		
		List<RecipeDescriptor> listToDisplay;
		Set<RecipeDescriptor> recipeDescs = new HashSet<RecipeDescriptor>();
    Map<String, Map<String,String>> recipes = new HashMap<String, Map<String,String>>();
				
		for (Descriptor sd : selectedDescriptors) {			
			if (sd instanceof CookBook) {
				Set<Folder> folders = fs.findAllFoldersWithParent(((CookBook) sd).getId());
				for(Folder f: folders) {
					recipeDescs.addAll(rs.findAllRecipeDescsWithParent(f.getId()));
				}
				for (RecipeDescriptor rd : recipeDescs) {
					currentRecipe = rs.findRecipe(rd);
					currentRecipe.setIngredients(is.getAllIngredientsForRecipe(currentRecipe.getId()));
					recipes.put(currentRecipe.getTitle(), renderRecipeEmail(currentRecipe, true));
				}
			} 
			else if (sd instanceof Category) {
				listToDisplay = new ArrayList<RecipeDescriptor>();
				listToDisplay = rs.getRecipesFromCategoryId(((Category) sd).getId());
				for (RecipeDescriptor rd : listToDisplay) {
					currentRecipe = rs.findRecipe(rd);
					currentRecipe.setIngredients(is.getAllIngredientsForRecipe(currentRecipe.getId()));
					recipes.put(currentRecipe.getTitle(), renderRecipeEmail(currentRecipe, true));
				}
			} 
			else if (sd instanceof Folder) {
				recipeDescs = rs.findAllRecipeDescsWithParent(((Folder)sd).getId());
				for (RecipeDescriptor rd : recipeDescs) {
					currentRecipe = rs.findRecipe(rd);
					currentRecipe.setIngredients(is.getAllIngredientsForRecipe(currentRecipe.getId()));					
					recipes.put(currentRecipe.getTitle(), renderRecipeEmail(currentRecipe, true));
				}
			} 
			else if (sd instanceof RecipeDescriptor) {
				RecipeDescriptor rd = (RecipeDescriptor) sd;
				// A descriptor without an id is given -1 and, unless it is itself a Recipe, looked
				// up by that index. A Recipe instance is used as passed, and its ingredients are
				// not reloaded.
				Long index = new Long(-1);
				if (rd.getId() != null) {
					index = rd.getId();
				}
				else {
					rd.setId(new Long(-1));
				}
				if (sd instanceof Recipe) {
					currentRecipe = (Recipe) sd;
				}
				else {
					currentRecipe = rs.findRecipe(index);
					currentRecipe.setIngredients(is.getAllIngredientsForRecipe(currentRecipe.getId()));
				}
				recipes.put(currentRecipe.getTitle(), renderRecipeEmail(currentRecipe, true));
			}
		}
		return recipes;
	}
	
	
	/**
	 * Renders the recipe page, uploads it and returns a map from the page link to its image link.
	 */
	@SneakyThrows
	private Map<String, String> renderRecipeEmail(Recipe r, boolean reformatLink) {	
		// Returns null for a missing recipe or one without an id. Both calling paths treat null as
		// nothing rendered.
		if (r == null || r.getId() == null) return null;
		
		FolderService fs = ServiceFactory.getInstance().getFolderService();
		ThemeService ts = ServiceFactory.getInstance().getThemeService();
		RecipeService rs = ServiceFactory.getInstance().getRecipeService();
		MediaService ms = ServiceFactory.getInstance().getMediaService();
		String html = "";
		Theme theme;
		ThemeFile file = null;
		// The recipe's chapter folder and that folder's cookbook supply the titles passed to the
		// sharer. Both lookups are dereferenced without null checks.
		Folder parentFolder = rs.findChapterOfRecipe(r.getId());
		CookBook parentCookbook = fs.findCookBookForFolder(parentFolder.getId());
		// The same timestamp is passed to the temporary image file and to the sharer that
		// generates the page.
		String timestamp = RecipeSharer.timestamp();
		File img = null;
		ThumbnailHelper.getInstance();
		Media imageMedia = ms.findImage(r.getId(), MediaType2.toId(MediaType2.RECIPE));
		r.getTitle();
		// A null or empty path means no image: img stays null, and the sharer is configured with
		// an empty image label.
		String mediaFilePath2 = ThumbnailHelper.saveMediaToTempFile(imageMedia, timestamp);
		if (mediaFilePath2 != null && !mediaFilePath2.isEmpty()) {
			img = new File(mediaFilePath2);
		}
		
		if (r.getId() == null) {
			theme = ts.findDefaultTheme();
		} else {
			theme = ts.getThemeForDescriptor(r.getId());
		}
		
		if (theme == null) return null;
		
		// if any of the ingredients are recipes, we have to generate other docs
		Collection<Ingredient> ilist = r.getIngredients();
		List<RecipeDescriptor> rlist = new ArrayList<RecipeDescriptor>();
		for (Ingredient ing : ilist) {
			if (ing.getRecipeDescriptor() != null) {
				rlist.add(ing.getRecipeDescriptor());
			}
		}
		
    // Maps each sub-recipe's descriptor id to the link of its uploaded page.
    Map<Long, String> linkMap = new HashMap<Long, String>();
	  if (rlist.isEmpty() == false) {
		  for (RecipeDescriptor rd : rlist) {
		    Recipe recipe = rs.findRecipe(rd.getId());
        if (recipe != null) {
          recipe.setIngredients(ServiceFactory.getInstance().getIngredientService().getAllIngredientsForRecipe(recipe.getId()));
          // Recursion renders and uploads each sub-recipe before this page. The first key of the
          // returned map is that sub-recipe's page link.
          Map<String,String> subLinks = renderRecipeEmail(recipe, reformatLink);
          
          if (subLinks != null && subLinks.isEmpty() == false) {
            linkMap.put(rd.getId(), subLinks.keySet().iterator().next());
          }
        }
		  }
		}
		
    
    // Storing the link as the descriptor's external id lets the link rewrite below point the
    // template's sub-recipe links at the uploaded pages.
    for (Ingredient ing : r.getIngredients()) {
      if (ing.getRecipeDescriptor() != null) {
        String link = linkMap.get(ing.getRecipeDescriptor().getId());
        if (link != null) ing.getRecipeDescriptor().setExternalId(link);
      }
    }
    
    StringBuilder builder = new StringBuilder();
    if (r.getInstructions() != null) {
      builder.append(r.getInstructions());
    }
    
    // The newline separates any existing instructions from the footer markup appended next.
    if (builder.toString().isEmpty() == false) {
      builder.append("\n");
    }
    // The footer markup is appended to the recipe's own instructions while the page is
    // generated. The original instructions are put back afterwards.
    builder.append("</div>\t" +
    " <div style=\"text-align: center; padding-top: 6px; padding-bottom: 10px\">\t\t<p style=\"font-family: 'Quattrocento Sans', sans-serif; font-size: 14px; font-weight: bold; padding-top: 12px;\">\t\t\tCook&#39;n is a next generation recipe app that makes it fun and easy to share favorite recipes.\t\t</p>\t\t<h4 style=\"font-family: 'Quattrocento Sans', sans-serif; font-size: 16px;\">\t\t\tClick here to get Cook&#39;n (it's free!)<br />\t\t</h4>\t\t<div style=\"width: 100%; text-align: center; font-family: 'Quattrocento Sans', sans-serif; font-size: 16px; color: #43413f; font-size: 16px; line-height: 150%; font-weight: bold; padding-bottom: 20px;\">\t\t\t\t<a href=\"http://www.recipe-host.example\" target=\"_blank\" style=\"display: inline-block; min-width: 30%; text-align: center; margin: auto; background-color: #f94343; color: #ffffff; border-radius: 21px; padding: 13px 30px; font-size: 16px; line-height: 1; letter-spacing: 0.5px; font-weight: bold; word-wrap: break-word; -ms-text-size-adjust: 100%; -webkit-text-size-adjust: 100%; color: #ffffff; font-weight: bold; text-decoration: none; cursor: pointer;\">\t\t\t\t\tGet Cook'n\t\t\t\t</a>\t\t</div>\t</div>" +
      "\t<div style=\"margin:auto; width: 60%\">\t\t<center>" +
      "\t\t\t<div style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">\t\t\t  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\" src=\"https://www.youtube.com/embed/aE2gFR8qAfo?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>\t\t\t</div>\t\t\t<br>\t\t\t<br>" +
      "\t\t\t<div style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">\t\t\t  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\" src=\"https://www.youtube.com/embed/w2WAZJ1Tdi8?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>\t\t\t</div>\t\t\t<br>\t\t\t<br>" +
      "\t\t\t<div  style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">\t\t\t  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\" src=\"https://www.youtube.com/embed/CY-_G7082MQ?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>\t\t\t</div>\t\t\t<br>\t\t\t<br>" +
      "\t\t\t<div style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">\t\t\t  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\" src=\"https://www.youtube.com/embed/ivE_aMupCQ4?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>\t\t\t</div>\t\t\t<br>\t\t\t<br>" +
      "\t\t\t<div style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">\t\t\t  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\"src=\"https://www.youtube.com/embed/vt-q_8fOdBQ?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>\t\t\t</div>\t\t\t<br>\t\t\t<br>"
+ "\t\t</center>    </div>\t<div style=\"text-align: center; padding-top: 6px; padding-bottom: 10px\">\t\t<p style=\"font-family: 'Quattrocento Sans', sans-serif; font-size: 14px; font-weight: bold; padding-top: 12px;\">\t\t\tCook&#39;n is a next generation recipe app that makes it fun and easy to share favorite recipes.\t\t</p>\t\t<h4 style=\"font-family: 'Quattrocento Sans', sans-serif; font-size: 16px;\">\t\t\tClick here to get Cook&#39;n (it's free!)<br />\t\t</h4>\t\t<div style=\"width: 100%; text-align: center; font-family: 'Quattrocento Sans', sans-serif; font-size: 16px; color: #43413f; font-size: 16px; line-height: 150%; font-weight: bold; padding-bottom: 20px;\">\t\t\t\t<a href=\"http://www.recipe-host.example\" target=\"_blank\" style=\"display: inline-block; min-width: 30%; text-align: center; margin: auto; background-color: #f94343; color: #ffffff; border-radius: 21px; padding: 13px 30px; font-size: 16px; line-height: 1; letter-spacing: 0.5px; font-weight: bold; word-wrap: break-word; -ms-text-size-adjust: 100%; -webkit-text-size-adjust: 100%; color: #ffffff; font-weight: bold; text-decoration: none; cursor: pointer;\">\t\t\t\t\tGet Cook'n\t\t\t\t</a>\t\t</div>"
);
    // Kept so the instructions can be restored both on the early return and after page generation.
    String originalInstructions = r.getInstructions();
    r.setInstructions(builder.toString());
    
		IPreferenceStore prefs = PlatformUI.getPreferenceStore();
		// The dvo.format preference decides which of the two recipe templates is tried first; the
		// other is the fallback. For example, with the preference false, RECIPE_2 is used when the
		// theme has it, otherwise RECIPE.
		boolean dvoFormat = prefs.getBoolean("dvo.format");
		
		if (dvoFormat) {
			file = theme.getThemeFile(ThemeTemplates.RECIPE.fileName());
			if (file == null) {
				file = theme.getThemeFile(ThemeTemplates.RECIPE_2.fileName());
			}
		} else {
			file = theme.getThemeFile(ThemeTemplates.RECIPE_2.fileName());
			if (file == null) {
				file = theme.getThemeFile(ThemeTemplates.RECIPE.fileName());
			}
		}
		// With no usable template, the instructions are restored and null is returned, which both
		// callers skip.
		if (file == null || file.getTextContent() == null) {
			r.setInstructions(originalInstructions);
			return null;
		}
    
    
		html = RecipeSharer.replaceThemeUrls(file.getTextContent(), theme.getDisplayName());

		if (img != null) {
			// The placeholder is filled with the bare image file name, so the page refers to the
			// image relative to itself.
			html = html.replace("${imageurl}", img.getName());
		}
		// quote the url(...) arguments of background images
		if (html.contains("url(http://www.recipe-host.example")) {
		  html = html.replace("url(http://www.recipe-host.example", "url('http://www.recipe-host.example");
		}
		// Together with the opening quote added just above, url(...photo.png) becomes
		// url('...photo.png'); the same is done for jpg, jpeg and gif.
		if (html.contains("png)")) {
		  html = html.replace("png)", "png')");
		}
		if (html.contains("jpg)")) {
      html = html.replace("jpg)", "jpg')");
    }
    if (html.contains("jpeg)")) {
      html = html.replace("jpeg)", "jpeg')");
    }
    if (html.contains("gif)")) {
      html = html.replace("gif)", "gif')");
    }
    
    // The editor-opening handler in the template's sub-recipe links becomes navigation to the
    // descriptor's externalId, which was set above to the sub-recipe's page link.
    html = html.replace("return _openEditor(7, ${x.recipeDescriptor.id?c})", "location.href='${x.recipeDescriptor.externalId}'");
		RecipeSharer sharer = new RecipeSharer();
		// The finally block puts back the original instructions even when configuring or
		// generating the page throws.
		try {
			// The image label is "image" only when an image file exists. The same folder name is
			// used for the upload and the link base below.
			sharer.configure(html, timestamp, img == null ? "" : "image", img, 
			    "BestRecipes3", r, parentCookbook.getTitle(), parentFolder.getTitle(), "email");

			sharer.generatePage();
		} finally {
			r.setInstructions(originalInstructions);
		}


		// Upload runs after the instructions are restored, so a failure here leaves the recipe's
		// instructions as they were.
		sharer.uploadFiles("BestRecipes3");
		String linkBase = "http://www.recipe-host.example/BestRecipes3/";
		String sPostfix = sharer.getHtmlFileName() + "?CID=email";
		String url;
		
		// The link is the generated page's file name under the base, followed by the query
		// CID=email.
		url = linkBase + sPostfix;

    Map<String, String> links = new HashMap<String, String>();
    String image = sharer.getImageFileName();
    // The single entry maps the page link to the image link, or to null when the sharer reports no
    // image file name.
    links.put(url, image == null || image.isEmpty() ? null : linkBase + image);
    
    return links;
	}
	
	
	

}
