/*
 * Exports recipes as HTML pages. A progress dialog runs an export runnable, and writeRecipeHtml
 * renders one recipe through a FreeMarker template, saves its image beside the page and writes the
 * page to disk. Each sub-recipe that an ingredient refers to is rendered first by a recursive
 * call, and the returned path is stored as that ingredient's recipe descriptor description.
 * Calorie figures come from a shopping-list crunch of a copy of the recipe, summed over ingredient
 * brands and divided per serving. The static nutrients map is shared state: computeNutrients
 * replaces it, scaleByServings rescales it in place and writeRecipeHtml reads it, so these calls
 * must keep that order.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutrientType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.adjust.ShopList;
import com.dralevia.ui.ShellProgressDialog;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.actions.CookbookActions;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class ExportCCRhtml {

	static ILog log = PluginActivator.getDefault().getLog();
	/**
	 * Thirteen link labels, indexed 0 to 12. writeRecipeHtml reads MARKET_DESCRIPTIONS[marketIdx],
	 * and toHourIndex keeps the indexes for recursive calls within 0 to 11.
	 */
	private static String[] MARKET_DESCRIPTIONS = {"Recipe Software", "Recipe Software", "Recipe Software", "Recipe Program", "Menu Planning Software", "Recipe Computer Software", "Cookbook Software", "Cooking Software", "Grocery List Software", "Meal Planning Software", "Menu Planner", "Recipe Card Software", "Recipe Software"};
	/**
	 * Holds the per-serving tallies of the most recently processed recipe only, because every
	 * recipe and sub-recipe export overwrites it.
	 */
	private static Map<String, Float> nutrients = new HashMap<String, Float>();

	
	/**
	 * Overload with no output folder and no base file name. In writeRecipeHtml a null base name
	 * sends the page to the workspace HTML_files directory, under a name built from the cookbook,
	 * chapter and recipe titles.
	 */
	public static void exportHtml(Descriptor activeNode, boolean abbreviateUnits, List<Descriptor> descList,
			Shell shell) {
		exportHtml(activeNode, abbreviateUnits, descList, shell, null, null);
	}

	public static void exportHtml(Descriptor activeNode, boolean abbreviateUnits, List<Descriptor> descList,
			Shell shell, File outfolder, String baseFilename) {


		// show progress dialog
		ProgressMonitorDialog dialog = new ShellProgressDialog(shell );
		ExportRecipesRunnable runnable = new ExportRecipesRunnable(descList, activeNode, abbreviateUnits, outfolder, baseFilename);
		try {
			// Runs the runnable off the UI thread with a cancel button. Failures inside it arrive
			// wrapped in InvocationTargetException and, like interruptions, are only logged, so
			// the caller gets no error.
			dialog.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",e.getMessage(),e);
			ExportCCRhtml.log.log(status);
		} catch (InterruptedException e) {
			Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",e.getMessage(),e);
			ExportCCRhtml.log.log(status);
		}

	}

	/**
	 * Wraps an index into the range 0 to 11.
	 * @param recipeIndex the index to wrap
	 * @return the wrapped index
	 */
	static int toHourIndex(int recipeIndex) {

		// if index is greater than 12 mod by 12
		int hour = (recipeIndex > 12) ? recipeIndex % 12 : recipeIndex;
		
		// shift down by one so the result starts at 0
		if (hour > 0) {
			 // Worked values: 13 becomes 1 and then 0, 12 stays 12 and then becomes 11, 5 becomes
			 // 4, and 0 stays 0. Any non-negative input therefore lands in 0 to 11.
			 hour--;
		}
		
		return hour;
	}

	/**
	 * Renders one recipe to an HTML file and returns the file's absolute path. With baseFilename
	 * null, the page and its image go to the workspace HTML_files directory; otherwise both are
	 * named after baseFilename inside outfolder. The recipe's instructions are rewritten in place,
	 * so the caller's object holds the HTML-formatted text afterwards. marketIdx must be a valid
	 * index into MARKET_DESCRIPTIONS.
	 */
	static String writeRecipeHtml(Recipe recipe, boolean units, int marketIdx, IProgressMonitor monitor, File outfolder, String baseFilename) throws IOException, ParserConfigurationException, TransformerException {

		Configuration cfg = new Configuration();
		MediaService ms = ServiceFactory.getInstance().getMediaService();
		
		// -- load the freemarker template --
		// get bundle object for this plug-in
		Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");
		// obtain the path to the file we wish to load
		URL resURL = bundle.getEntry("startpage/recipe-export.ftl");
		// convert the URL into a file path
		File templateFile = new File(FileLocator.toFileURL(resURL).getPath());		
		// FileLocator.toFileURL gives the bundle entry a local file path, so the template's folder
		// can be used as a FreeMarker directory loader.
		cfg.setDirectoryForTemplateLoading(templateFile.getParentFile());
		// Load template:
		Template template = cfg.getTemplate(templateFile.getName());
		
		File outDir;
		// The HTML_files directory is created on every call, even when an explicit outfolder is
		// given. mkdir creates only the last level of the path.
		if((outDir = FileSupport.getWorkspaceParentFile("HTML_files")).exists()==false) {
			outDir.mkdir();
		}
		
		// get the image data
		String imageUrl = "";
		Media recipeImage  = null;
		recipeImage = ms.findImage(recipe.getId(),MediaType2.typeOf(MediaType2.RECIPE));
		// An image is saved only when it exists and has at least one byte of data; otherwise
		// imageurl stays empty.
		if(recipeImage!=null) {
			if(recipeImage.getMediaData()!=null) {
				if(recipeImage.getMediaData().length>0) {
					imageUrl = saveMediaFile(outDir, recipeImage, outfolder, baseFilename);
				}
			}
		}
		
		recipe.setImageurl(recipe.getImageurl());
		
		// -- add values to the recipe --
		
		Map<String, Object> input = new HashMap<String, Object>();
		
		// we need to format the recipe direction
		// so that line breaks will appear correctly in html
		String directions = recipe.getInstructions();
		String formatted;
		// Newlines become <BR> before the footer is appended, and the degree sign then becomes the
		// &deg entity across both parts. For example, "Bake at 350°\nServe" becomes "Bake at
		// 350&deg<BR>Serve" followed by the footer.
		directions = directions.replace("\n", "<BR>");
		formatted = "<P align=left><br>";
		// The footer's link label is chosen by marketIdx. An index outside 0 to 12 throws
		// ArrayIndexOutOfBoundsException.
		formatted = formatted + "Recipe formatted with the Kitchen Helper <a href=\"http://www.kitchenhelper.example/index.html?CID=export_to_html_feature\">" + MARKET_DESCRIPTIONS[marketIdx] + "</a> from Example Software.";
		directions = directions+formatted;
		directions = directions.replace("\u00b0","&deg");
		
		// we also use the Ingredient list and change recipe names to recipe file names
		recipe.setInstructions(directions);
		input.put("obj",recipe);
		// Minutes become ISO 8601 durations: a prep time of 90 gives "PT1H30M", and zero gives an
		// empty string.
		String prep = toIsoDuration(recipe.getPrepTime());
		input.put("prepTimeformatted",prep);
		prep = toIsoDuration(recipe.getCookTime());
		input.put("cookTimeformatted",prep);
		input.put("imageurl",imageUrl);
		// set units
		input.put("useAbbreviation",String.valueOf(units));
		
		// create an ingredient copy to contain html file names instead of recipe names
		Collection<Ingredient> ingredients = recipe.getIngredients();		
		Ingredient[] ingrArray = new Ingredient[ingredients.size()];
		ingredients.toArray(ingrArray);
		// The loop below updates the recipe descriptors reached through this result, not through
		// recipe.getIngredients().
		Collection<Ingredient> ingredientCopy = CookbookActions.copyIngredients(ingrArray);
		
		// get the nutrient list
		ExportCCRhtml.computeNutrients(CookbookActions.copyRecipe(recipe), monitor);
		nutrients = ExportCCRhtml.scaleByServings(nutrients,recipe.getServes());
		// A recipe with no tallied calories still gets 0, so the template receives a number
		// instead of null.
		if(ExportCCRhtml.nutrients.get("CALORIES") == null) {
			ExportCCRhtml.nutrients.put("CALORIES", new Float(0));
		}
		input.put("calories",nutrients.get("CALORIES"));
		
		// map the recipe descriptor(s) for each ingredient copy to its corresponding html file name.
		for (Iterator<Ingredient> iterator = ingredientCopy.iterator(); iterator.hasNext();) {
			Ingredient ingredient = iterator.next();
			if(ingredient.getRecipeDescriptor()!=null) {
				if(ingredient.getRecipeDescriptor().getId()!=null) {
					// Each linked sub-recipe moves the index down through toHourIndex, so labels
					// change along the chain (for example 5, then 4, then 3). Because marketIdx is
					// a parameter, the caller's value is unaffected.
					marketIdx = ExportCCRhtml.toHourIndex(marketIdx);
					RecipeDescriptor temp = ingredient.getRecipeDescriptor();
					RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
					IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
					// The sub-recipe is reloaded with its full ingredient list and exported with a
					// null monitor, folder and base name. It therefore always lands in the
					// HTML_files directory under a title-derived name, and its returned absolute
					// path replaces the descriptor's description.
					Recipe subRecipe = recipeService.findRecipe(temp.getId());
					subRecipe.setIngredients(ingredientService.getAllIngredientsForRecipe(subRecipe.getId()));
					String recipeUrl = ExportCCRhtml.writeRecipeHtml(subRecipe, units, marketIdx, null, null, null);
					ingredient.getRecipeDescriptor().setDescription(recipeUrl);
				}
			}
		}
		

		String filename = null;
		CharArrayWriter out = null;
		try {
			out = new CharArrayWriter();
			IStatus status;
			status = new Status(IStatus.INFO, "com.taldelin.dralevia.ui","[Export html] calling process on freemarker template: "+template.getName());
			ExportCCRhtml.log.log(status);
		   // Output is rendered into memory first. On a TemplateException the error is only
		   // logged, and writing continues below with whatever is in the buffer.
		   template.process(input, out);
		} catch (TemplateException e1) {
			IStatus status;
			status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui","[servlet-support] error processing freemarker template",e1);
			ExportCCRhtml.log.log(status);
		} finally {
			if(out != null) {
				out.flush();
				out.close();
			}
		}

		// Without a base name, the file name joins the cookbook title, chapter title and recipe
		// title with underscores, using the first chapter that holds the recipe. A recipe that is
		// in no chapter uses its title alone.
		if(baseFilename==null) {
			StringBuilder sb = new StringBuilder(outDir.getAbsolutePath()).append(File.separator);
	
			RecipeDescriptor rd = recipe;

			StringBuffer filenameBuff = new StringBuffer();
			CookBookService cbs = ServiceFactory.getInstance().getCookBookService();
			FolderService fs = ServiceFactory.getInstance().getFolderService();
			
			List<Folder> found = null;
			found = fs.findChaptersByRecipes(String.valueOf(rd.getId()));					
			if(found!=null) {
				if(found.size()!=0) {
				    Folder folder = found.get(0);
				    CookBookDescriptor cbd = cbs.findCookBookDescriptorByChapter(folder.getId());
				    filenameBuff.append(cbd.getTitle()+"_");
					filenameBuff.append(folder.getTitle()+"_");
				}
			}
			
			filename = filenameBuff.append(rd.getTitle()).toString();
			// Example: cookbook "Family Meals", chapter "Soups" and recipe "Chili: Hot?" yield
			// Family_Meals_Soups_Chili-_Hot-.html once spaces become underscores and the listed
			// characters become hyphens.
			filename = filename.replaceAll(" ","_"); // don't want any spaces in our file names that people decide to export
			filename = filename.replace("\\", "-");
			filename = filename.replace("/", "-");
			filename = filename.replace(":", "-");
			filename = filename.replace("*", "-");
			filename = filename.replace("?", "-");
			filename = filename.replace("<", "-");
			filename = filename.replace(">", "-");
			filename = filename.replace("!", "-");
			filename = filename.replace("\"", "-");
			
			sb.append(filename).append(".html");
			filename = sb.toString();
		} else {
			// With a base name, the page goes into outfolder as baseFilename.html, next to the
			// image saved under the same base name.
			filename = new File(outfolder,baseFilename+".html").getAbsolutePath();
		}
		
		if(filename!=null && out != null) {
				FileSupport.createOrReplaceFile(filename, out.toCharArray());
		}
		
		return filename;
	}

	/**
	 * Formats minutes as an ISO 8601 duration. Under an hour gives minutes only (45 gives
	 * "PT45M"); otherwise it gives hours plus any remaining minutes (90 gives "PT1H30M", 120 gives
	 * "PT2H"). Zero returns an empty string.
	 */
	private static String toIsoDuration(int timeInMinutes) {
		if(timeInMinutes==0)
			return "";
		// Duration is a String of the form: PnYnMnDTnHnMnS, where the nY designates the number of years, 
		// nM the number of months, nD the number of days. The capital T is a separator. 
		// nH that of hours, nM of minutes and nS of seconds.
		String format = "PT";
		
		int min = timeInMinutes;
		if(timeInMinutes<60) {
			format = format+min+"M";
		} else {
			// hours
			int hour = min/60;
			min = min%60;
			format = format+hour+"H";
			if(min>0) {
				format = format+min+"M";
			}
		}
		
		return format;
	}
	/**
	 * generate the sum of all calorie nutrients
	 * 
	 * @param recipe
	 * @param monitor
	 */
	private static void computeNutrients(Recipe recipe, IProgressMonitor monitor) {
		RecipeService rs = ServiceFactory.getInstance().getRecipeService();
		rs.findRecipe(((RecipeDescriptor)recipe).getId());

		ShopList list = new ShopList();
		// ShopList.crunch turns the recipe into shopping-list items using the given monitor, which
		// is null for sub-recipes. Only each item's ingredient is kept for summing.
		Vector<ShoppingListItem> ingredientsList = list.crunch(recipe,false,1,1,false,false,false,1,false,true,monitor);

		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		for (Iterator<ShoppingListItem> itt = ingredientsList.iterator(); itt.hasNext();) {
			ShoppingListItem sli = itt.next();
			ingredients.add(sli.getIngredient());
		}

		
		// This replaces the shared map rather than merging into it, so tallies from an earlier
		// recipe do not carry over.
		ExportCCRhtml.nutrients = ExportCCRhtml.sumCalorieNutrients(ingredients);
	}
		

	/**
	 * Sums two nutrients over all ingredients: type id 1 named CALORIES and type id 2 named
	 * CALORIES_FROM_FAT. Names are matched ignoring case and keyed by the type's name as stored.
	 * Other nutrient types are ignored, and an empty collection gives an empty map.
	 */
	private static Map<String, Float> sumCalorieNutrients(Collection<Ingredient> ingredients) {

		Map<String, Float> tallies = new HashMap<String, Float>();

		for (Iterator<Ingredient> itt = ingredients.iterator(); itt.hasNext();) { // Ingredient (1) for (2..n) Nutrient
			Ingredient ingredient = itt.next();

			// use the ingredient's brand, or the food's default brand
			Brand brand = ingredient.getBrand();			
			// An ingredient with no brand uses its food's default brand. One with no food, an
			// unsaved food (null id) or no default brand adds nothing.
			if(brand==null) {
				if(ingredient.getFood()==null)
					continue;
				else {
					if(ingredient.getFood().getId() == null) {
						continue;
					} else {
						brand = ingredient.getFood().getDefaultBrand();
						if(brand==null)
							continue;
					}
				}
			}

			List<Nutrient> nutrients = brand.getNutrients();

			for (Iterator<Nutrient> itt2 = nutrients.iterator(); itt2.hasNext();) {

				Nutrient nutrient = itt2.next();
				NutrientType facts = nutrient.getType();
				int id = facts.getId().intValue();
				String name = facts.getName();

				if(id == 1) {
					if(name.equalsIgnoreCase("CALORIES")) {
						addNutrient(tallies, nutrient, name);							
					}
				} else if(id == 2) {
					if(name.equalsIgnoreCase("CALORIES_FROM_FAT")) {
						addNutrient(tallies, nutrient, name);
					}
				}

			} // end for all nutrient
		} // end for ingredient

		return tallies;
	}

	/**
	 * private utility method to keep track of nutrients
	 * 
	 * @param tallies
	 * @param nutrient
	 * @param name
	 */
	private static void addNutrient(Map<String, Float> tallies, Nutrient nutrient, String name) {

		// Example: tallies {CALORIES=120} and a nutrient of 80 give {CALORIES=200}. A name not yet
		// present starts at the nutrient's quantity.
		if(tallies.containsKey(name)) {
			Float sum = tallies.get(name);
			float quantity = sum.floatValue();
			quantity += nutrient.getQuantity().floatValue();
			tallies.put(name, quantity);
		} else {
			tallies.put(name, nutrient.getQuantity().floatValue());
		}
	}

	/**
	 * divide all tallies by the recipe serving count
	 * 
	 * @param tallies
	 * @param servings
	 * @return
	 */
	private static Map<String, Float> scaleByServings(Map<String, Float> tallies, int servings) {

		// A serving count of one or fewer, including zero and negative counts, returns the totals
		// unchanged, which also avoids dividing by zero.
		if(servings<=1) {
			return tallies;
		}

		// get all keys
		Set<String> keys = tallies.keySet();
		String key;
	
		for(Iterator<String> i = keys.iterator(); i.hasNext(); ) {

			key = i.next();
			Float sum = tallies.get(key);

			// skip missing values
			if(sum != null) {
				// Each value is divided and rounded half up to a whole number: 850 calories over 4
				// servings is 212.5, stored as 213.0. The map is changed in place, but putting an
				// existing key leaves the key set unchanged, so the iteration is unaffected.
				sum = sum / servings;
				sum = (float)java.lang.Math.round(sum);
				tallies.put(key, sum);
			}
		}

		return tallies;
	}
	
	
	private static String saveMediaFile(File outDir, Media recipeImage, File outfolder, String baseFilename) {
		// write the image file next to the exported html
		
		String tmpfilename = (baseFilename==null) ? recipeImage.getId() + imageExtension(recipeImage.getMediaContentType()) : baseFilename+imageExtension(recipeImage.getMediaContentType());
		String altfilename = (baseFilename==null) ? new StringBuilder(outDir.getAbsolutePath()).append(File.separator).append(tmpfilename).toString() : new File(outfolder,tmpfilename).getAbsolutePath();
		File tmpFile = null;
		// Any older file at that path is deleted first and then rewritten with the media bytes.
		if((tmpFile = new File(altfilename)).exists()) {
			tmpFile.delete();
		}
			
		try {
			
			tmpFile.createNewFile();
			FileOutputStream fout = new FileOutputStream(tmpFile);
			fout.write(recipeImage.getMediaData());
			fout.close();
			
		} catch (IOException e) {
			// A write failure is logged and printed, and the file name is returned either way.
			Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",e.getMessage(),e);
			ExportCCRhtml.log.log(status);
			e.printStackTrace();
		}

		// Only the bare file name is returned, not the path, so the HTML refers to the image
		// relative to the page's own folder.
		return tmpfilename;
	}
	
	/**
	 * Maps image MIME types, ignoring case, to file extensions. image/jpg and image/jpeg both give
	 * .jpg, and any other type gives an empty extension.
	 */
	private static String imageExtension(String mediaContentType) {		
		String fext = "";
		if(mediaContentType.equalsIgnoreCase("image/bmp")) {
			fext = ".bmp";
		} else if(mediaContentType.equalsIgnoreCase("image/jpg")) {
			fext = ".jpg";
		} else if(mediaContentType.equalsIgnoreCase("image/jpeg")) {
			fext = ".jpg";
		} else if(mediaContentType.equalsIgnoreCase("image/gif")) {
			fext = ".gif";
		} else if(mediaContentType.equalsIgnoreCase("image/png")) {
			fext = ".png";
		}
		return fext;
	}
	
}
