package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Nutrient;
import com.taldelin.dralevia.core.model.NutrientType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.core.util.list.Convertor;
import com.taldelin.dralevia.core.util.list.ShoppingListIngredient;
import com.taldelin.dralevia.ui.FileUtil;
import com.taldelin.dralevia.ui.MessageBoxHelper;
import com.taldelin.dralevia.ui.Messages;
import com.taldelin.dralevia.ui.PrintProgressMonitorDialog;
import com.taldelin.dralevia.ui.TypeInfo;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.editors.Refresher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrintCCR {

	private final static String TEMP = "temp";

	private static ILog logger = PluginActivator.getDefault().getLog();

	private static Map<String, Float> nutrientSumMap = new HashMap<String, Float>();

	public static void printXml(BookshelfView.TreeObject obj, boolean onlyTitle, boolean formatted, boolean useAbbreviation, ArrayList<RecipeDescriptor> recipeDescs) throws ParserConfigurationException, TransformerException, IOException {

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

		Document document = documentBuilder.newDocument();

		// root element
		Element rootElement = document.createElement("dvo-print-job");
		document.appendChild(rootElement);

		String fileName = "";

		Recipe recipe;
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();

		FolderService folderService = ServiceFactory.getInstance().getFolderService();

		// This empties the temp folder, or creates it, before any images are written. Image files
		// from an earlier print job are removed here.
		checkTempDir();

		if (obj != null) {
			if (obj.getTypeInstance() instanceof Folder) {

				// Categories are excluded here and handled by the Category branch below.
				if (!(obj.getTypeInstance() instanceof Category)) {
					Folder folder = (Folder) obj.getTypeInstance();
					long chapId = -1;
					if (folder.getId() != null) {
						chapId = folder.getId();
					}

					Element cbEle = document.createElement("cookbook");

					if (!onlyTitle) {
						Set<RecipeDescriptor> recipeList = recipeService.findAllRecipeDescsWithParent(chapId);
						// For an empty chapter, obj is switched to a CookBook that carries the
						// chapter's title and description. The recursive call then prints it as a
						// title page with its own preview. obj gets the folder back afterwards,
						// and nothing more is printed.
						if (recipeList.isEmpty()) {
							CookBook book = new CookBook();
							book.setTitle(folder.getTitle());
							book.setDescription(folder.getDescription());
							obj.setTypeInstance(book);
							printXml(obj, true, formatted, useAbbreviation, recipeDescs);
							obj.setTypeInstance(folder);
							return;
						}
						for (RecipeDescriptor _recipe : recipeList) {
							recipe = recipeService.findRecipe(_recipe.getId());
							recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));

							Media media = mediaService.findImage(_recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
							Element recipeElement = printRecipeXml(recipe, document, media, useAbbreviation);
							rootElement.appendChild(recipeElement);
						}
						fileName = "recipes.xml";
					} else {

						rootElement.appendChild(cbEle);
						// A stored folder takes priority. The in-memory folder is used only when
						// no folder is found for the id.
						Folder temp = folderService.findFolder(chapId);
						Folder chapter = null;

						if (temp != null) {
							chapter = temp;
						} else {
							chapter = folder;
						}

						Element chapNameEle = document.createElement("title");
						chapNameEle.setTextContent(StringUtil.tranformString(chapter.getTitle()));
						cbEle.appendChild(chapNameEle);

						Element chapDescEle = document.createElement("subtitle");
						chapDescEle.setTextContent(StringUtil.tranformString(chapter.getDescription()));
						cbEle.appendChild(chapDescEle);
						fileName = "cookbook.xml";
					}
				}

			}

			if (obj.getTypeInstance() instanceof Category) {
				Category category = (Category) obj.getTypeInstance();
				long catId = category.getId();
				List<RecipeDescriptor> recipeList = recipeService.getRecipesFromCategoryId(catId);

				for (RecipeDescriptor _recipe : recipeList) {
					recipe = recipeService.findRecipe(_recipe.getId());
					recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));

					Media media = mediaService.findImage(_recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
					Element recipeElement = printRecipeXml(recipe, document, media, useAbbreviation);
					rootElement.appendChild(recipeElement);
				}

				fileName = "recipes.xml";
			} else if (obj.getTypeInstance() instanceof Menu) {
				boolean canPrint = false;
				Menu menuDetails = (Menu) obj.getTypeInstance();
				Collection<Ingredient> arrayList = menuDetails.getIngredients();
				for (Iterator iterator = arrayList.iterator(); iterator.hasNext();) {
					Ingredient ingredient = (Ingredient) iterator.next();
					if (ingredient.getRecipeDescriptor() != null) {
						recipe = recipeService.findRecipe(ingredient.getRecipeDescriptor().getId());
						if (recipe != null) {
							recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));
							Media media = mediaService.findImage(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
							rootElement.appendChild(printRecipeXml(recipe, document, media, useAbbreviation));
							canPrint = true;
						}
					}
				}
				// If no ingredient resolved to a recipe, this shows a message instead of an empty
				// preview.
				if (!canPrint) {
					MessageBoxHelper.getInstance().displayMessageBox("Print", Messages.getString("MenuEditor.noRecipe.msg"), 2);
					return;
				}

				fileName = "recipes.xml";
				FileUtil.launchPPreview(fileName, document);
				return;
			}

			else if (obj.getTypeInstance() instanceof RecipeDescriptor) {
				RecipeDescriptor recipeDescriptor = (RecipeDescriptor) obj.getTypeInstance();
				// A descriptor without an id is given -1, both locally and on the descriptor
				// itself.
				long entityId = -1;
				if (recipeDescriptor.getId() != null) {
					entityId = recipeDescriptor.getId();
				} else {
					recipeDescriptor.setId(entityId);
				}

				// A full Recipe is printed as given. A bare descriptor is reloaded, and its
				// ingredients are fetched separately.
				if (obj.getTypeInstance() instanceof Recipe) {
					recipe = (Recipe) obj.getTypeInstance();
				} else {
					recipe = recipeService.findRecipe(entityId);
					recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));
				}
				Media media = mediaService.findImage(entityId, TypeInfo.valueOfType(TypeInfo.RECIPE));
				Element recipeElement = printRecipeXml(recipe, document, media, useAbbreviation);
				rootElement.appendChild(recipeElement);
				fileName = "recipe.xml";
			}

			else if (obj.getTypeInstance() instanceof CookBook) {
				CookBook cookBook = (CookBook) obj.getTypeInstance();

				Element cbEle = document.createElement("cookbook");

				// With formatted output, the title element is added even when the recipes are
				// printed too, because the chapters are nested inside it.
				if (onlyTitle || formatted) {
					rootElement.appendChild(cbEle);
					Element cbNameEle = document.createElement("title");
					cbNameEle.setTextContent(StringUtil.tranformString(cookBook.getTitle()));
					cbEle.appendChild(cbNameEle);

					Element cbDescEle = document.createElement("subtitle");
					cbDescEle.setTextContent(StringUtil.tranformString(cookBook.getDescription()));
					cbEle.appendChild(cbDescEle);

					fileName = "cookbook.xml";
				}
				if (!onlyTitle) {

					Set<Folder> chapters = folderService.findAllFoldersWithParent(cookBook.getId());
					for (Folder chapter : chapters) {
						Set<RecipeDescriptor> recipeList = recipeService.findAllRecipeDescsWithParent(chapter.getId());

						Element chapEle = document.createElement("chapter");

						if (formatted) {
							chapEle.setAttribute("name", chapter.getTitle());
							cbEle.appendChild(chapEle);

							Element chapDescEle = document.createElement("subtitle");
							chapDescEle.setTextContent(StringUtil.tranformString(chapter.getDescription()));
							chapEle.appendChild(chapDescEle);
						}

						for (RecipeDescriptor _recipe : recipeList) {
							recipe = recipeService.findRecipe(_recipe.getId());
							recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));

							Media media = mediaService.findImage(_recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
							Element recipeElement = printRecipeXml(recipe, document, media, useAbbreviation);
							// With formatted output, recipes go inside their chapter element.
							// Otherwise they are added flat under the root.
							if (formatted)
								chapEle.appendChild(recipeElement);
							else
								rootElement.appendChild(recipeElement);
						}
					}
					if (formatted) {
						fileName = "cookbook.xml";
					} else {
						fileName = "recipes.xml";
					}
				}
			}
		}

		else if (recipeDescs != null && recipeDescs.size() != 0) {

			for (RecipeDescriptor _recipe : recipeDescs) {
				recipe = recipeService.findRecipe(_recipe.getId());
				recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));

				Media media = mediaService.findImage(_recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
				Element recipeElement = printRecipeXml(recipe, document, media, useAbbreviation);
				rootElement.appendChild(recipeElement);

			}
			fileName = "recipes.xml";

		}

		FileUtil.launchPPreview(fileName, document);

	}

	private static Element printRecipeXml(Recipe recipe, Document document, Media media, boolean useAbbreviation) {

		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();

		Element recipeElement = document.createElement("recipe");

		if (media != null && media.getMediaData() != null && media.getMediaData().length > 0) {
			String fileName = getFileName(media);
			if (fileName != null && !(fileName.isEmpty())) {
				try {
					Element recipeImageEle = document.createElement("image");
					recipeImageEle.setTextContent(StringUtil.tranformString(fileName));
					recipeElement.appendChild(recipeImageEle);
				} catch (DOMException e) {
					IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
					logger.log(status);
				}
			}
		}

		List<Folder> chapters = folderService.findChaptersByRecipes(recipe.getId() + "");
		CookBookDescriptor cookBook = null;
		Folder chapter = null;

		// Only the first chapter found for the recipe sets the book and chapter lines.
		if (chapters != null && chapters.size() != 0) {
			chapter = chapters.get(0);

			cookBook = cookBookService.findCookBookDescriptorByChapter(chapter.getId());

			Element recipeBookElem = document.createElement("book");
			recipeBookElem.setTextContent(StringUtil.tranformString(cookBook.getTitle()));
			recipeElement.appendChild(recipeBookElem);

			Element recipeChapElem = document.createElement("chapter");
			recipeChapElem.setTextContent(StringUtil.tranformString(chapter.getTitle()));
			recipeElement.appendChild(recipeChapElem);

		}

		Element recipeNameEle = document.createElement("name");
		recipeNameEle.setTextContent(StringUtil.tranformString(recipe.getTitle()));
		recipeElement.appendChild(recipeNameEle);

		// The servings element is written only for more than one serving.
		if (recipe.getServes() > 1) {
			Element recipeServEle = document.createElement("servings");
			recipeServEle.setTextContent(String.valueOf(recipe.getServes()));
			recipeElement.appendChild(recipeServEle);
		}

		if (recipe.getYield() != null && !recipe.getYield().isEmpty() && !recipe.getYield().trim().equals("0")) {
			Element recipeYieldEle = document.createElement("yield");
			recipeYieldEle.setTextContent(recipe.getYield().trim());
			recipeElement.appendChild(recipeYieldEle);
		}

		// The time strings "0" and ":0" count as no time, so the element is left out.
		if ((recipe.getCookTimeString() != null) && !(recipe.getCookTimeString().isEmpty()) && !(recipe.getCookTimeString().trim().equals("0")) && !(recipe.getCookTimeString().trim().equals(":0"))) {
			Element recipeCookTimeEle = document.createElement("cook-time");
			recipeCookTimeEle.setTextContent(recipe.getCookTimeString().trim());
			recipeElement.appendChild(recipeCookTimeEle);
		}

		if ((recipe.getPrepTimeString() != null) && !(recipe.getPrepTimeString().isEmpty()) && !(recipe.getPrepTimeString().trim().equals("0")) && !(recipe.getPrepTimeString().trim().equals(":0"))) {
			Element recipePrepTimeEle = document.createElement("prep-time");
			recipePrepTimeEle.setTextContent(recipe.getPrepTimeString().trim());
			recipeElement.appendChild(recipePrepTimeEle);
		}

		Element recipeDescEle = document.createElement("description");
		if (null != recipe.getDescription()) {
			recipeDescEle.setTextContent(StringUtil.tranformString(recipe.getDescription()));
		} else {
			recipeDescEle.setTextContent("");
		}
		recipeElement.appendChild(recipeDescEle);

		Element recipeIngsEle = document.createElement("ingredients");

		List<Ingredient> ingredients = new ArrayList<Ingredient>(recipe.getIngredients());
		if (ingredients != null) {
			for (Ingredient ingredient : ingredients) {

				Element ingEle = document.createElement("ingredient");
				StringBuffer ingVal = new StringBuffer();
				if (ingredient.getAmount() != null) {
					if ((ingredient.getAmount().getQuantityString() != null)) {
						// A quantity of "0" is left out, so the line starts with the unit or the
						// food name.
						if (!ingredient.getAmount().getQuantityString().equals("0"))
							ingVal.append(ingredient.getAmount().getQuantityString());
					}

					if (!ingVal.toString().isEmpty()) {
						ingVal.append(" ");
					}
					Unit unit = null;
					if ((unit = ingredient.getAmount().getUnit()) != null) {
						// Either getUnitName returns text ending in a space or it returns an empty
						// string, so the food name never runs into the unit.
						ingVal.append(getUnitName(ingredient.getAmount(), unit, useAbbreviation));
					}
				}

				ingVal.append(ingredient.getPreQualifier());

				// The name is shown only when exactly one of food and recipe descriptor is set.
				// When both or neither are set, only the qualifiers print.
				if (ingredient.getFood() != null && ingredient.getRecipeDescriptor() == null) {
					ingVal.append(getFoodName(ingredient));
				} else if (ingredient.getFood() == null && ingredient.getRecipeDescriptor() != null) {
					ingVal.append(getFoodName(ingredient));
				}
				ingVal.append(ingredient.getPostQualifier() + " ");
				String value = ingVal.toString();
				// A null quantity, qualifier or name appends the text "null" to the buffer or
				// string. Removing "null" here stops it from showing in the printed line.
				value = value.replaceAll("null", "").trim();
				ingEle.setTextContent(StringUtil.tranformString(value));
				recipeIngsEle.appendChild(ingEle);
			}
			recipeElement.appendChild(recipeIngsEle);
		}

		Element recipeInstructionEle = document.createElement("instructions");
		if (null != recipe.getInstructions()) {
			recipeInstructionEle.setTextContent(StringUtil.tranformString(recipe.getInstructions()));
		} else {
			recipeInstructionEle.setTextContent("");
		}
		recipeElement.appendChild(recipeInstructionEle);

		// This must run before adjustNutrientPerServings and before the nutrition block, because
		// all three share the static nutrientSumMap.
		getNutrientValue(ingredients, recipe, Display.getCurrent() == null ? null : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

		// The adjustment changes the shared map in place. Per-serving figures are whole numbers,
		// for example 250 calories over 4 servings gives 62.5, which rounds to 63.
		nutrientSumMap = adjustNutrientPerServings(nutrientSumMap, recipe.getServes());

		// The nutrition block appears only when at least one known nutrient was summed. Any key
		// that is still missing is set to 0 first, so intValue() never sees null.
		if (nutrientSumMap != null && !nutrientSumMap.isEmpty()) {
			Element nutInfoElem = document.createElement("nutrition-info");
			recipeElement.appendChild(nutInfoElem);

			Element caloriesElem = document.createElement("calories");

			if (nutrientSumMap.get("CALORIES") == null) {
				nutrientSumMap.put("CALORIES", new Float(0));
			}

			caloriesElem.setAttribute("amt", String.valueOf(nutrientSumMap.get("CALORIES").intValue()));
			if (nutrientSumMap.get("CALORIES_FROM_FAT") == null) {
				nutrientSumMap.put("CALORIES_FROM_FAT", new Float(0));
			}

			caloriesElem.setAttribute("from-fat", String.valueOf(nutrientSumMap.get("CALORIES_FROM_FAT").intValue()));
			nutInfoElem.appendChild(caloriesElem);

			Element dailyValElem = document.createElement("daily-values");
			nutInfoElem.appendChild(dailyValElem);

			Element tfRowElem = document.createElement("row");
			tfRowElem.setAttribute("indent", "0");

			if (nutrientSumMap.get("TOTAL_FAT") == null) {
				nutrientSumMap.put("TOTAL_FAT", new Float(0));
			}

			int tf = nutrientSumMap.get("TOTAL_FAT").intValue();
			// pdv is the amount as a percent of the divisor passed here. amt is the whole-number
			// amount with its unit suffix.
			tfRowElem.setAttribute("pdv", getDailyValue(tf, 65) + "%");
			tfRowElem.setAttribute("amt", String.valueOf(tf) + "g");
			tfRowElem.setAttribute("name", "Total Fat");
			dailyValElem.appendChild(tfRowElem);

			Element sfRowElem = document.createElement("row");
			sfRowElem.setAttribute("name", "Saturated Fat");
			sfRowElem.setAttribute("indent", "1");

			if (nutrientSumMap.get("SATURATED_FAT") == null) {
				nutrientSumMap.put("SATURATED_FAT", new Float(0));
			}

			int sf = nutrientSumMap.get("SATURATED_FAT").intValue();
			sfRowElem.setAttribute("pdv", getDailyValue(sf, 20) + "%");
			sfRowElem.setAttribute("amt", String.valueOf(sf) + "g");
			dailyValElem.appendChild(sfRowElem);

			Element cholRowElem = document.createElement("row");
			cholRowElem.setAttribute("name", "Cholesterol");
			cholRowElem.setAttribute("indent", "0");

			if (nutrientSumMap.get("CHOLESTEROL") == null) {
				nutrientSumMap.put("CHOLESTEROL", new Float(0));
			}

			int chol = nutrientSumMap.get("CHOLESTEROL").intValue();
			cholRowElem.setAttribute("pdv", getDailyValue(chol, 300) + "%");
			cholRowElem.setAttribute("amt", String.valueOf(chol) + "mg");
			dailyValElem.appendChild(cholRowElem);

			Element sodiumRowElem = document.createElement("row");
			sodiumRowElem.setAttribute("name", "Sodium");
			sodiumRowElem.setAttribute("indent", "0");

			if (nutrientSumMap.get("SODIUM") == null) {
				nutrientSumMap.put("SODIUM", new Float(0));
			}

			int sodium = nutrientSumMap.get("SODIUM").intValue();
			sodiumRowElem.setAttribute("pdv", getDailyValue(sodium, 2400) + "%");
			sodiumRowElem.setAttribute("amt", String.valueOf(sodium) + "mg");
			dailyValElem.appendChild(sodiumRowElem);

			Element tcRowElem = document.createElement("row");
			tcRowElem.setAttribute("name", "Total Carbohydrate");
			tcRowElem.setAttribute("indent", "0");

			if (nutrientSumMap.get("TOTAL_CARBOHYDRATE") == null) {
				nutrientSumMap.put("TOTAL_CARBOHYDRATE", new Float(0));
			}

			int tc = nutrientSumMap.get("TOTAL_CARBOHYDRATE").intValue();
			tcRowElem.setAttribute("pdv", getDailyValue(tc, 300) + "%");
			tcRowElem.setAttribute("amt", String.valueOf(tc) + "g");
			dailyValElem.appendChild(tcRowElem);

			Element dtRowElem = document.createElement("row");
			dtRowElem.setAttribute("name", "Dietary Fiber");
			dtRowElem.setAttribute("indent", "1");

			if (nutrientSumMap.get("DIETARY_FIBER") == null) {
				nutrientSumMap.put("DIETARY_FIBER", new Float(0));
			}

			int dt = nutrientSumMap.get("DIETARY_FIBER").intValue();
			dtRowElem.setAttribute("pdv", getDailyValue(dt, 25) + "%");
			dtRowElem.setAttribute("amt", String.valueOf(dt) + "g");
			dailyValElem.appendChild(dtRowElem);

			Element sgRowElem = document.createElement("row");
			sgRowElem.setAttribute("name", "Sugars");
			sgRowElem.setAttribute("indent", "1");

			if (nutrientSumMap.get("SUGARS") == null) {
				nutrientSumMap.put("SUGARS", new Float(0));
			}

			sgRowElem.setAttribute("amt", String.valueOf(nutrientSumMap.get("SUGARS").intValue()) + "g");
			dailyValElem.appendChild(sgRowElem);

			Element ptRowElem = document.createElement("row");
			ptRowElem.setAttribute("name", "Protein");
			ptRowElem.setAttribute("indent", "0");

			if (nutrientSumMap.get("PROTEIN") == null) {
				nutrientSumMap.put("PROTEIN", new Float(0));
			}

			ptRowElem.setAttribute("amt", String.valueOf(nutrientSumMap.get("PROTEIN").intValue()) + "g");
			dailyValElem.appendChild(ptRowElem);

			Element vitaminsElem = document.createElement("vitamins");
			nutInfoElem.appendChild(vitaminsElem);

			Element vitAElem = document.createElement("vitamin");
			vitAElem.setAttribute("name", "Vitamin A");

			if (nutrientSumMap.get("VITAMIN_A") == null) {
				nutrientSumMap.put("VITAMIN_A", new Float(0));
			}

			// The vitamin and mineral values are printed directly as percents, with no divisor.
			vitAElem.setAttribute("pdv", String.valueOf(nutrientSumMap.get("VITAMIN_A").intValue()) + "%");
			vitaminsElem.appendChild(vitAElem);

			Element vitCElem = document.createElement("vitamin");
			vitCElem.setAttribute("name", "Vitamin C");

			if (nutrientSumMap.get("VITAMIN_C") == null) {
				nutrientSumMap.put("VITAMIN_C", new Float(0));
			}

			vitCElem.setAttribute("pdv", String.valueOf(nutrientSumMap.get("VITAMIN_C").intValue()) + "%");
			vitaminsElem.appendChild(vitCElem);

			Element calElem = document.createElement("vitamin");
			calElem.setAttribute("name", "Calcium");

			if (nutrientSumMap.get("CALCIUM") == null) {
				nutrientSumMap.put("CALCIUM", new Float(0));
			}

			calElem.setAttribute("pdv", String.valueOf(nutrientSumMap.get("CALCIUM").intValue()) + "%");
			vitaminsElem.appendChild(calElem);

			Element ironElem = document.createElement("vitamin");
			ironElem.setAttribute("name", "Iron");

			if (nutrientSumMap.get("IRON") == null) {
				nutrientSumMap.put("IRON", new Float(0));
			}

			ironElem.setAttribute("pdv", String.valueOf(nutrientSumMap.get("IRON").intValue()) + "%");
			vitaminsElem.appendChild(ironElem);
		}

		return recipeElement;
	}

	/**
	 * The cards laid out by the last recipe card print (the PDF of the cards); null until one ran.
	 */
	public static File recipeCardData = null;

	/**
	 * Prints recipes through the print preview: a book, chapter, category, menu or recipe, or the
	 * given recipes, are written into a print document and shown as a PDF.
	 *
	 * @param descriptor what to print; null to print only the given recipes.
	 * @param cover whether a cookbook or chapter starts with its title page.
	 * @param bookFormat whether a cookbook's recipes are printed grouped in their chapters.
	 * @param useAbbreviation whether units are abbreviated.
	 * @param recipes the recipes to print; when not empty they are printed instead of the
	 *            descriptor's.
	 * @param monitor reports the progress; may be null.
	 * @param printNutrition whether the nutrition facts are printed.
	 * @param printPhotos whether the recipe photos are printed.
	 * @param listener told the name of the printed file; may be null.
	 * @param recipeMode whether a single recipe is printed as a recipe rather than as a list.
	 */
	public static void printRecipes(Descriptor descriptor, boolean cover, boolean bookFormat, boolean useAbbreviation,
			List recipes, IProgressMonitor monitor, boolean printNutrition, boolean printPhotos, Refresher listener,
			boolean recipeMode) throws ParserConfigurationException, TransformerException, IOException {
		final IProgressMonitor pm = monitor != null ? monitor : new NullProgressMonitor();
		final RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		final FolderService folderService = ServiceFactory.getInstance().getFolderService();
		final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		final Element rootElement = document.createElement("dvo-print-job");
		document.appendChild(rootElement);
		checkTempDir();

		String fileName = "recipes.xml";
		// (chapter element or null, recipe descriptor) pairs in print order
		final List<Object[]> toPrint = new ArrayList<Object[]>();
		if (recipes != null && !recipes.isEmpty()) {
			for (Object o : recipes) {
				toPrint.add(new Object[] {rootElement, o});
			}
			if (recipeMode && recipes.size() == 1) {
				fileName = "recipe.xml";
			}
		} else if (descriptor instanceof Menu) {
			for (Ingredient ingredient : ((Menu) descriptor).getIngredients()) {
				if (ingredient.getRecipeDescriptor() != null) {
					toPrint.add(new Object[] {rootElement, ingredient.getRecipeDescriptor()});
				}
			}
		} else if (descriptor instanceof RecipeDescriptor) {
			toPrint.add(new Object[] {rootElement, descriptor});
			fileName = "recipe.xml";
		} else if (descriptor instanceof Category) {
			for (RecipeDescriptor rd : recipeService.<RecipeDescriptor> getRecipesFromCategoryId(descriptor.getId())) {
				toPrint.add(new Object[] {rootElement, rd});
			}
		} else if (descriptor instanceof Folder) {
			if (cover) {
				appendTitle(document, rootElement, descriptor.getTitle(), descriptor.getDescription());
				fileName = "cookbook.xml";
			}
			for (Object rd : recipeService.findAllRecipeDescsWithParent(descriptor.getId())) {
				toPrint.add(new Object[] {rootElement, rd});
			}
		} else if (descriptor instanceof CookBookDescriptor) {
			Element parent = rootElement;
			if (cover || bookFormat) {
				parent = appendTitle(document, rootElement, descriptor.getTitle(), descriptor.getDescription());
				fileName = "cookbook.xml";
			}
			for (Folder chapter : folderService.findAllFoldersWithParent(descriptor.getId())) {
				Element chapterParent = rootElement;
				if (bookFormat) {
					chapterParent = document.createElement("chapter");
					chapterParent.setAttribute("name", chapter.getTitle());
					final Element sub = document.createElement("subtitle");
					sub.setTextContent(StringUtil.tranformString(chapter.getDescription()));
					chapterParent.appendChild(sub);
					parent.appendChild(chapterParent);
				}
				for (Object rd : recipeService.findAllRecipeDescsWithParent(chapter.getId())) {
					toPrint.add(new Object[] {chapterParent, rd});
				}
			}
		}

		pm.beginTask("Preparing Print Preview ..", toPrint.size() + 1);
		final IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
		final MediaService mediaService = ServiceFactory.getInstance().getMediaService();
		for (Object[] entry : toPrint) {
			if (pm.isCanceled()) {
				return;
			}
			final RecipeDescriptor rd = (RecipeDescriptor) entry[1];
			final Recipe recipe = (rd instanceof Recipe && !(rd instanceof Menu) && ((Recipe) rd).getIngredients() != null)
					? (Recipe) rd : recipeService.findRecipe(rd.getId());
			if (recipe == null) {
				continue;
			}
			pm.subTask(recipe.getTitle());
			if (recipe.getIngredients() == null || recipe.getIngredients().isEmpty()) {
				recipe.setIngredients(ingredientService.getAllIngredientsForRecipe(recipe.getId()));
			}
			final Media media = printPhotos ? mediaService.findImage(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE)) : null;
			final Element recipeElement = printRecipeXml(recipe, document, media, useAbbreviation);
			if (!printNutrition) {
				removeChildren(recipeElement, "nutrition-info");
			}
			((Element) entry[0]).appendChild(recipeElement);
			pm.worked(1);
		}
		if (toPrint.isEmpty() && !"cookbook.xml".equals(fileName)) {
			pm.done();
			return;
		}

		final String printFile = fileName;
		final IOException[] failure = new IOException[1];
		final Runnable preview = new Runnable() {
			public void run() {
				try {
					FileUtil.launchPPreview(printFile, document);
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		};
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(preview);
		} else {
			preview.run();
		}
		pm.done();
		if (failure[0] != null) {
			throw failure[0];
		}
		if (listener != null) {
			final String base = printFile.equals("recipes.xml") ? "chapter" : printFile.substring(0, printFile.length() - 4);
			listener.setPrintedFileName(FileLocations.WORKSPACE_FOLDER_PATH + base + ".pdf");
		}
	}

	/** Adds a cookbook title page element (title, subtitle) and returns it. */
	private static Element appendTitle(Document document, Element root, String title, String subtitle) {
		final Element cbEle = document.createElement("cookbook");
		root.appendChild(cbEle);
		final Element titleEle = document.createElement("title");
		titleEle.setTextContent(StringUtil.tranformString(title));
		cbEle.appendChild(titleEle);
		final Element subtitleEle = document.createElement("subtitle");
		subtitleEle.setTextContent(StringUtil.tranformString(subtitle));
		cbEle.appendChild(subtitleEle);
		return cbEle;
	}

	private static void removeChildren(Element parent, String tagName) {
		final org.w3c.dom.NodeList nodes = parent.getElementsByTagName(tagName);
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			nodes.item(i).getParentNode().removeChild(nodes.item(i));
		}
	}

	/**
	 * Turns rich text (recipe description, instructions) into plain text: paragraphs and line
	 * breaks become line ends, tags are dropped and entities decoded.
	 *
	 * @param text the text; null gives "".
	 * @param lineEnd the line end to use; null for "\n".
	 * @return the plain text.
	 */
	public static String formatText(String text, String lineEnd) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		final String eol = lineEnd == null ? "\n" : lineEnd;
		final String marked = text.replaceAll("(?i)<br\\s*/?>", "\u0001").replaceAll("(?i)</p>|</div>|</li>", "\u0001")
				.replace("\r\n", "\u0001").replace('\n', '\u0001');
		final String plain = org.jsoup.Jsoup.parse(marked).text();
		final StringBuilder sb = new StringBuilder();
		for (String line : plain.split("\u0001")) {
			final String l = line.trim();
			if (!l.isEmpty()) {
				if (sb.length() > 0) {
					sb.append(eol);
				}
				sb.append(l);
			}
		}
		return sb.toString();
	}

	/**
	 * One ingredient as a printed line: quantity, unit, qualifiers and the food, brand or recipe
	 * name, e.g. "2 cups fresh basil, chopped".
	 *
	 * @param ingredient the ingredient.
	 * @param useAbbreviation whether the unit is abbreviated.
	 * @return the line.
	 */
	public static String formatIngredient(Ingredient ingredient, boolean useAbbreviation) {
		final StringBuffer ingVal = new StringBuffer();
		if (ingredient.getAmount() != null) {
			final String qty = ingredient.getAmount().getQuantityString();
			if (qty != null && !qty.equals("0")) {
				ingVal.append(qty);
			}
			if (ingVal.length() > 0) {
				ingVal.append(" ");
			}
			if (ingredient.getAmount().getUnit() != null) {
				ingVal.append(getUnitName(ingredient.getAmount(), ingredient.getAmount().getUnit(), useAbbreviation));
			}
		}
		if (ingredient.getPreQualifier() != null) {
			ingVal.append(ingredient.getPreQualifier());
		}
		if ((ingredient.getFood() != null) != (ingredient.getRecipeDescriptor() != null) || ingredient.getBrand() != null) {
			ingVal.append(getFoodName(ingredient));
		}
		if (ingredient.getPostQualifier() != null) {
			ingVal.append(ingredient.getPostQualifier());
		}
		return StringUtil.tranformString(ingVal.toString().replaceAll("\\s+", " ").trim());
	}

	/**
	 * The nutrient amounts of one serving of a recipe, keyed by nutrient type name (CALORIES,
	 * TOTAL_FAT, ...), summed over its ingredients (sub-recipes included).
	 */
	public static Map<String, Float> computeNutrients(Recipe recipe) {
		final Map<String, Float> sums = sumNutrients(recipe);
		final Integer serves = recipe.getServes();
		return adjustNutrientPerServings(sums, serves == null ? 1 : serves.intValue());
	}

	/**
	 * The nutrition facts of one serving of a recipe; see {@link #computeNutrients(Recipe)}.
	 */
	public static Map<String, Float> getNutritionFacts(Recipe recipe) {
		return computeNutrients(recipe);
	}

	/** Sums the nutrients of a recipe's ingredients, sub-recipes resolved into theirs. */
	private static Map<String, Float> sumNutrients(Recipe recipe) {
		final Vector<ShoppingListIngredient> crunch = new Convertor().crunch(recipe, false, 1, 1, false, false, false, 1,
				false, new NullProgressMonitor());
		final List<Ingredient> ingrs = new ArrayList<Ingredient>();
		for (ShoppingListIngredient shop : crunch) {
			ingrs.add(shop.getIngredient());
		}
		return getNutrientValueSummed(ingrs);
	}

	/**
	 * This returns the brand name, the linked recipe title, or the food name, with spacing chosen
	 * so the pre- and post-qualifiers join cleanly. For example, pre "fresh", food "basil" and
	 * post ", chopped" give "fresh basil, chopped".
	 */
	private static String getFoodName(Ingredient ingredient) {
		String text = "";
		if (ingredient.getBrand() == null || ingredient.getBrand().getName() == null) {
			if (ingredient.getRecipeDescriptor() != null && ingredient.getRecipeDescriptor().getTitle() != null) {
				String title = ingredient.getRecipeDescriptor().getTitle();
				if (!title.isEmpty()) {
					title = " " + title;
				}
				return title;
			}
			if (ingredient.getFood() == null || ingredient.getFood().getName() == null) {
				return text;
			}
			boolean plural = false;

			Amount amount = ingredient.getAmount();

			if (amount != null && amount.getQuantity() != null) {

				float val = amount.getQuantity().floatValue();
				// Only quantities above 1 use the plural, so a quantity of 1 stays singular.
				if (val > 1) {
					plural = true;
				}
			}

			if (plural) {
				text = ingredient.getFood().getPluralName();
				// When the plural name is empty, the singular name is used instead.
				if (text == null || text.isEmpty()) {
					text = ingredient.getFood().getName();
				}
			} else {
				text = ingredient.getFood().getName();
			}

			if (!text.isEmpty()) {
				// No trailing space is added when the post-qualifier starts with a comma, so the
				// comma sits right after the name.
				if (ingredient.getPostQualifier() == null || !ingredient.getPostQualifier().startsWith(","))
					text = text + " ";
				if (ingredient.getPreQualifier() != null && !ingredient.getPreQualifier().isEmpty())
					text = " " + text;
			}
			return text;
		} else {
			// A brand name takes priority over both the food name and the recipe title, and it is
			// never pluralised.
			text = ingredient.getBrand().getName();
			if (!text.isEmpty())
				text = text + " ";
			if (ingredient.getPreQualifier() != null && !ingredient.getPreQualifier().isEmpty())
				text = " " + text;

			return text;
		}
	}

	/**
	 * The cast to float comes before the division so it is not integer division. The result is cut
	 * down to an int, not rounded. For example, 10 g against 65 gives 15.38, which prints as "15".
	 */
	private static String getDailyValue(int forNutrient, int calcBy) {

		Float value = (float) forNutrient / calcBy * 100;
		return String.valueOf(value.intValue());
	}

	public static void getNutrientValue(final Collection<Ingredient> ingredients, final Recipe recipe, Shell shell) {
		if (Display.getCurrent() == null) {
			// A forked print job cannot open the progress dialog: the sums are made right here.
			nutrientSumMap = sumNutrients(ServiceFactory.getInstance().getRecipeService().findRecipe(recipe.getId()));
			return;
		}
		ProgressMonitorDialog dialog = new PrintProgressMonitorDialog(shell);

		// Runs in the dialog's forked thread. It reloads the recipe by id and writes the shared
		// static nutrientSumMap. printRecipeXml reads that map right after this method returns, so
		// the dialog must finish the runnable before run() returns.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				Recipe rcp = ServiceFactory.getInstance().getRecipeService().findRecipe(recipe.getId());

				Convertor conv = new Convertor();
				// The crunch result is reduced to a flat list of its ingredients, and only that
				// list feeds the nutrient sums.
				Vector<ShoppingListIngredient> crunch = conv.crunch(rcp, false, 1, 1, false, false, false, 1, false, monitor);

				Iterator<ShoppingListIngredient> itr = crunch.iterator();
				List<Ingredient> ingrs = new ArrayList<Ingredient>();
				while (itr.hasNext()) {
					ShoppingListIngredient shop = itr.next();
					ingrs.add(shop.getIngredient());
				}

				if (ingrs != null) {
					// This replaces the whole shared map, so totals from the previous recipe never
					// carry into this one.
					nutrientSumMap = getNutrientValueSummed(ingrs);
				}
				monitor.worked(1);
				monitor.done();
			}
		};

		try {
			// Failures are only logged. In that case nutrientSumMap stays empty, so no nutrition
			// figures are printed.
			nutrientSumMap = new HashMap<String, Float>();
			dialog.run(true, false, runnable);
		} catch (InvocationTargetException exception) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", exception.getMessage(), exception);
			logger.log(status);
		} catch (InterruptedException exception) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", exception.getMessage(), exception);
			logger.log(status);
		}
	}

	/**
	 * This divides every value by servings and rounds to a whole number. For one serving or fewer,
	 * the map is returned unchanged.
	 */
	private static Map<String, Float> adjustNutrientPerServings(Map<String, Float> nutrientSumMap, int servings) {
		if (servings > 1) {
			Set<String> keys = nutrientSumMap.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				Float floatval = nutrientSumMap.get(key);
				if (floatval != null) {
					float temp = (float) Math.round(floatval / servings);
					nutrientSumMap.put(key, temp);
				}
			}
			return nutrientSumMap;
		}
		return nutrientSumMap;
	}

	/**
	 * This sums nutrient quantities per type name over all ingredients. It uses the ingredient's
	 * brand first. If there is no brand, it uses the food's default brand, but only when the food
	 * has an id. Ingredients with neither are skipped.
	 */
	public static Map<String, Float> getNutrientValueSummed(Collection<Ingredient> ingredients) {

		Map<String, Float> nutrientSumMap = new HashMap<String, Float>();
		if (ingredients != null) {
			for (Ingredient ingredient : ingredients) {
				Brand br = ingredient.getBrand();
				if (br == null) {
					if (ingredient.getFood() != null && ingredient.getFood().getId() != null)
						br = ingredient.getFood().getDefaultBrand();
					else
						continue;

					if (br == null) {
						continue;
					}
				}

				List<Nutrient> nutrients = br.getNutrients();

				// A nutrient counts only when both its type id and its name match one of the pairs
				// below. Any other type is ignored.
				for (Nutrient nutrient : nutrients) {
					NutrientType type = nutrient.getType();
					int typeId = type.getId().intValue();
					String typeName = type.getName();

					// Calories
					if ((typeId == 1) && typeName.equalsIgnoreCase("CALORIES")) {

						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Calories from Fat
					else if ((typeId == 2) && typeName.equalsIgnoreCase("CALORIES_FROM_FAT")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Total Fat
					else if ((typeId == 3) && typeName.equalsIgnoreCase("TOTAL_FAT")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Saturated Fat
					else if ((typeId == 4) && typeName.equalsIgnoreCase("SATURATED_FAT")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Cholesterol
					else if ((typeId == 6) && typeName.equalsIgnoreCase("CHOLESTEROL")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Sodium
					else if ((typeId == 7) && typeName.equalsIgnoreCase("SODIUM")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Total Carbohydrate
					else if ((typeId == 8) && typeName.equalsIgnoreCase("TOTAL_CARBOHYDRATE")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Dietary Fiber
					else if ((typeId == 9) && typeName.equalsIgnoreCase("DIETARY_FIBER")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Sugars
					else if ((typeId == 10) && typeName.equalsIgnoreCase("SUGARS")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Protein
					else if ((typeId == 11) && typeName.equalsIgnoreCase("PROTEIN")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Vitamin A
					else if ((typeId == 12) && typeName.equalsIgnoreCase("VITAMIN_A")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Vitamin C
					else if ((typeId == 13) && typeName.equalsIgnoreCase("VITAMIN_C")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Calcium
					else if ((typeId == 14) && typeName.equalsIgnoreCase("CALCIUM")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
					// Iron
					else if ((typeId == 15) && typeName.equalsIgnoreCase("IRON")) {
						sumNutrientFor(nutrientSumMap, nutrient, typeName);
					}
				}

			}
		}

		return nutrientSumMap;

	}

	/**
	 * The first occurrence of a type stores its quantity, and later ones add to it.
	 */
	private static void sumNutrientFor(Map<String, Float> nutrientSumMap, Nutrient nutrient, String typeName) {
		float value;
		if (nutrientSumMap.containsKey(typeName)) {
			value = nutrientSumMap.get(typeName).floatValue();
			value = value + nutrient.getQuantity().floatValue();
			nutrientSumMap.put(typeName, value);
		} else {
			nutrientSumMap.put(typeName, nutrient.getQuantity().floatValue());
		}
	}

	/**
	 * The abbreviation is preferred when requested. The plural name is used only when no
	 * abbreviation is requested and the quantity is above 1. Otherwise the unit name is used. A
	 * unit with a blank name always yields an empty string, even if it has an abbreviation.
	 */
	private static String getUnitName(Amount amount, Unit unitArg, boolean useAbbreviation) {
		String text = "";
		if (amount != null && amount.getUnit() != null) {
			Unit unit = amount.getUnit();
			if (unit.getName() == null || unit.getName().trim().isEmpty()) {
				return text;
			}
			if (useAbbreviation) {
				text = unit.getAbbreviation();
			}

			boolean plural = false;
			if (amount != null && amount.getQuantity() != null) {

				float val = amount.getQuantity().floatValue();
				if (val > 1) {
					plural = true;
				}
			}

			if (plural && !useAbbreviation) {
				text = unit.getPluralName();
			}

			// If the abbreviation or the plural name is missing or empty, this falls back to the
			// plain name.
			if (text == null || text.isEmpty()) {
				text = unit.getName();
			}
			if (text == null) {
				text = "";
			}
			// Append white space after the unit
			if (!text.isEmpty()) {
				text = text + " ";
			}
			return text;
		}
		return text;
	}

	/**
	 * The files inside the folder are deleted one by one, while the folder itself is kept.
	 */
	private static void checkTempDir() {
		File tempDir = new File(FileLocations.WORKSPACE_FOLDER_PATH + TEMP);
		if (tempDir.exists()) {
			File[] files = tempDir.listFiles();
			for (File file : files) {
				file.delete();
			}
		} else {
			tempDir.mkdirs();
		}
		return;

	}

	/**
	 * This writes the image bytes to temp/<media id><extension> and returns that path, even if the
	 * write failed. Any older file with the same name is replaced.
	 */
	private static String getFileName(Media media) {

		String fileName = FileLocations.WORKSPACE_FOLDER_PATH + TEMP + File.separator + media.getId() + getExtension(media.getMediaContentType());

		File f = new File(fileName);
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(media.getMediaData());
			fos.close();
		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);

			e.printStackTrace();
		}
		return fileName;

	}

	/**
	 * The file extension for a media content type, e.g. ".jpg" for "image/jpeg"; "" when unknown.
	 */
	public static String getFileExtension(String contentType) {
		if (contentType == null) {
			return "";
		}
		if (contentType.equalsIgnoreCase("image/jpeg")) {
			return ".jpg";
		}
		return getExtension(contentType);
	}

	/**
	 * Unrecognised content types get no extension.
	 */
	private static String getExtension(String contentType) {
		String extension = "";

		if (contentType.equalsIgnoreCase("image/bmp")) {
			extension = ".bmp";
		} else if (contentType.equalsIgnoreCase("image/jpg")) {
			extension = ".jpg";
		} else if (contentType.equalsIgnoreCase("image/gif")) {
			extension = ".gif";
		} else if (contentType.equalsIgnoreCase("image/png")) {
			extension = ".png";
		}

		return extension;
	}

}
