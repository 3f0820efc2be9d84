/*
 * Renders cookbooks into a Word document through a WordCreator that is shared by every method.
 * exportCookBooks first counts the recipe descriptors in every folder of every book to set the
 * progress total. It then writes, per book, the title, description, image and table of contents,
 * and calls exportFolder for each folder. exportFolder writes the chapter heading, description and
 * image, then one page per recipe: title, timing attributes, HTML description, ingredient table,
 * directions and optional nutrition facts. Cancellation is polled between books, folders and
 * recipes, and an early return skips createIndex. save may only be called after exportCookBooks
 * has created the document.
 */
package com.taldelin.dralevia.ui.export;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.commands.PrintCCR;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.word.WordCreator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.Fraction;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class WordExporter2 {

	/**
	 * Created fresh by each exportCookBooks call and written by every other method, so save before
	 * any export throws NullPointerException.
	 */
	private WordCreator wordCreator = null;

	public WordExporter2() {
	}

	public final void exportCookBooks(List<CookBook> arg_cookbookList,
			ProgressMonitor arg_progMonitor, boolean arg_useFoodAbbreviation,
			boolean arg_includeNutritionFacts) throws Docx4JException, JAXBException {
		FolderService folderService = ServiceFactory.getInstance()
				.getFolderService();
		RecipeService recipeService = ServiceFactory.getInstance()
				.getRecipeService();
		MediaService mediaService = ServiceFactory.getInstance()
				.getMediaService();

		// First pass only counts. For two books whose folders hold 3, 4 and 5 recipes, the total
		// is 12, and exportFolder's advance(1) per recipe reaches 12 if nothing is cancelled.
		int totalRecipes = 0;
		wordCreator = new WordCreator();
		wordCreator.initializeDocument();
		int currentIndex = 0;
		for (CookBook cookBook : arg_cookbookList) {
			if (arg_progMonitor.isCancelled()) {
				return;
			}
			Set<Folder> folders = folderService.findAllFoldersWithParent(cookBook.getId());
			for (Folder folder : folders) {
				if (arg_progMonitor.isCancelled()) {
					return;
				}
				totalRecipes += recipeService
						.findAllRecipeDescsWithParent(folder.getId()).size();
			}
		}
		// Set before any advance call so the monitor knows the full range before progress starts.
		arg_progMonitor.setTotal(totalRecipes);

		for (CookBook cookBook : arg_cookbookList) {
			if (arg_progMonitor.isCancelled()) {
				return;
			}
			// Add a page break as book title needs been rendered in a new page
			if (currentIndex != 0) {
				// currentIndex counts finished books, so only books after the first start with a
				// break.
				wordCreator.addPageBreak();
			}
			// Create book title
			String bookTitle = cookBook.getTitle();
			boolean isBold = true;
			String color = "#7598C4";
			// The book title is rendered bold in a fixed blue colour, followed by one line break.
			wordCreator.getStyledParagraph(bookTitle, isBold, "90", true, false,
					color, false);
			wordCreator.addLineBreak(1);
			// Add optional book description
			String bookDescription;
			// The description is split on newlines. Blank lines are dropped, each remaining line
			// is trimmed into its own paragraph, and one empty paragraph closes the block.
			if (cookBook.getDescription() != null
					&& !(bookDescription = cookBook.getDescription()).isEmpty()) {
				String[] description = cookBook.getDescription().split("[\n]");
				for (String paragraph : description) {
					if (paragraph.trim().isEmpty()) {
						continue;
					}
					paragraph = paragraph.trim();
					wordCreator.getStyledParagraph(paragraph, false, "22", false,
							true, null, false);
				}
				wordCreator.addEmptyParagraph();
			}
			// Add book photo
			Media cookBookMedia = mediaService.findImage(cookBook.getId(),
					MediaType2.toTypeCode(MediaType2.COOKBOOK));
			// An image is added only when a media record exists and its byte array is non-empty; a
			// missing or zero-length image adds nothing.
			if (cookBookMedia != null && cookBookMedia.getMediaData() != null
					&& cookBookMedia.getMediaData().length != 0) {
				wordCreator.addImage(cookBookMedia.getMediaData());
			}
			// Add a page break as index needs to be created in a new page.
			wordCreator.addPageBreak();
			// Create index after book title
			wordCreator.addTableOfContent();
			// Process folders
			Set<Folder> folders = folderService.findAllFoldersWithParent(cookBook
					.getId());
			for (Folder folder : folders) {
				if (arg_progMonitor.isCancelled()) {
					return;
				}
				// Create a page break before new folder is created
				wordCreator.addPageBreak();
				// The header for the folder's pages is built from both the book title and the
				// folder title.
				wordCreator.createHeader(cookBook.getTitle(), folder.getTitle());
				exportFolder(folder, true, arg_progMonitor,
						arg_useFoodAbbreviation, arg_includeNutritionFacts);
			}
			++currentIndex;
		}
		// Reached only when no cancellation occurred; every early return above leaves the document
		// without this index.
		wordCreator.createIndex();
	}

	/**
	 * Renders one chapter and all of its recipes into the shared document. The caller must already
	 * have added the page break and header for this chapter.
	 */
	private void exportFolder(Folder arg_folder, boolean arg_isCreateTitle,
			ProgressMonitor arg_progressMonitor,
			boolean arg_useFoodAbbreviation, boolean arg_renderNutritionFacts) throws Docx4JException, JAXBException {
		RecipeService recipeService = ServiceFactory.getInstance()
				.getRecipeService();
		MediaService mediaService = ServiceFactory.getInstance()
				.getMediaService();
		String folderTitle = arg_folder.getTitle();
		// The chapter title uses the Heading1 style, which presumably lets addTableOfContent and
		// createIndex pick it up.
		wordCreator.addHeading("Heading1", folderTitle, true, false);
		wordCreator.addEmptyParagraph();
		String folderDescription;
		if ((folderDescription = arg_folder.getDescription()) != null
				&& !(folderDescription = arg_folder.getDescription()).isEmpty()) {
			String[] description = arg_folder.getDescription().split("[\n]");
			for (String paragraph : description) {
				if (paragraph.trim().isEmpty()) {
					continue;
				}
				paragraph = paragraph.trim();
				wordCreator.getStyledParagraph(paragraph, false, "22", false,
						true, null, false);
			}
			wordCreator.addEmptyParagraph();
		}
		Media folderMedia = mediaService.findImage(arg_folder.getId(),
				MediaType2.toTypeCode(MediaType2.CHAPTER));
		if (folderMedia != null && folderMedia.getMediaData() != null
				&& folderMedia.getMediaData().length != 0) {
			wordCreator.addImage(folderMedia.getMediaData());
		}
		// The same lookup as the counting pass, so the number of advance calls here matches what
		// was added to the total for this folder.
		Set<RecipeDescriptor> recipeList = recipeService
				.findAllRecipeDescsWithParent(arg_folder.getId());
		boolean includeNutritionFacts = arg_renderNutritionFacts;
		boolean useFoodAbbreviations = arg_useFoodAbbreviation;
		ProgressMonitor progressMonitor = arg_progressMonitor;
		boolean firstRecipe = true;

		RecipeService recipeService2 = ServiceFactory.getInstance()
				.getRecipeService();

		// Separates the chapter intro from the first recipe; the check below adds breaks between
		// later recipes.
		wordCreator.addPageBreak();
		int recipeCount = 0;
		for (RecipeDescriptor recipeDescriptor : recipeList) {
			// break rather than return: the method ends normally and exportCookBooks sees the
			// cancellation on its next check.
			if (progressMonitor.isCancelled()) {
				break;
			}
			// Start each recipe after the first on a new page.
			if (recipeCount != 0) {
				wordCreator.addPageBreak();
			}

			Recipe recipe = recipeService2.findRecipe(recipeDescriptor.getId());

			MediaService mediaService2 = ServiceFactory.getInstance()
					.getMediaService();
			// add recipe name
			// The servings count is shown only above 1. Otherwise a single space is passed, so the
			// title row keeps its layout. getServes must not be null here.
			if (recipe.getServes().intValue() > 1) {
				wordCreator.addTitleAndServings(
						recipe.getTitle(),
						"Servings: " + recipe.getServes());
			} else {
				wordCreator.addTitleAndServings(
						recipe.getTitle(), " ");
			}
			wordCreator.addEmptyParagraph();
			wordCreator.addEmptyParagraph();

			// process recipe attr that are written in a single line
			List<String> attributes = new ArrayList<>();
			// Attributes are gathered in the order prep, cook, yield, and only when non-empty.
			// createPOfSingleLine still receives the list when all three are missing.
			if (recipe.getPrepTimeString() != null && !recipe.getPrepTimeString().isEmpty()) {
				attributes.add("Prep Time: " + recipe.getPrepTimeString());
			}
			if (recipe.getCookTimeString() != null && !recipe.getCookTimeString().isEmpty()) {
				attributes.add("Cook Time: " + recipe.getCookTimeString());
			}
			if (recipe.getYield() != null && !recipe.getYield().isEmpty()) {
				attributes.add("Yield: " + recipe.getYield());
			}

			// recipe image
			byte[] imageToShow = null;
			// The recipe image is held back and later placed in the ingredient table together with
			// the rows.
			Media recipeMedia = mediaService2.findImage(recipe.getId(),
					MediaType2.toTypeCode(MediaType2.RECIPE));
			if (recipeMedia != null && recipeMedia.getMediaData() != null && recipeMedia.getMediaData().length != 0) {
				imageToShow = recipeMedia.getMediaData();
			}
			// render the recipe attributes
			wordCreator.createPOfSingleLine(attributes);

			// add recipe description if present
			if (recipe.getDescription() != null && !recipe.getDescription().trim().isEmpty()) {
				wordCreator.createSubHeading("Description");
				// Each non-blank description line is passed separately to addHtmlContent, so an
				// img tag must lie within one line to be turned into an image.
				String[] description = recipe.getDescription().split("[\n]");
				for (String paragraph : description) {
					if (paragraph.trim().isEmpty()) {
						continue;
					}
					addHtmlContent(paragraph);
				}
				wordCreator.addEmptyParagraph();
			}

			// Render ingredients section header if ingredients does exists.
			boolean ingredientsExists = false;
			// ingredientsExists also controls the Directions heading and the nutrition facts
			// further down.
			if (recipe.getIngredients() != null && recipe.getIngredients().size() != 0) {
				wordCreator.createSubHeading("Ingredients");
				ingredientsExists = true;
			}
			// Added whether or not the Ingredients heading was written.
			wordCreator.addEmptyParagraph();

			// Render ingredients in a table
			List<String> ingredientRows = new ArrayList<>();
			if (recipe.getIngredients() != null) {
				for (Ingredient ingredient : recipe.getIngredients()) {


					StringBuffer buffer = new StringBuffer();
					// The stored quantity string is used as is; a plain "0" is shown as no amount.
					String amountString = ingredient.getAmount() != null && ingredient.getAmount().getQuantityString() != null
							? ingredient.getAmount().getQuantityString() : "";
					if (amountString.equals("0")) {
						amountString = "";
					}
					String amountUnitString = "";
					if (ingredient.getAmount() != null) {
						Amount amount = ingredient.getAmount();
						ingredient.getAmount().getUnit();
						String unitString = "";
						if (amount != null && amount.getUnit() != null) {
							Unit unit;
							// A unit appears only when its name is non-blank. The abbreviation is
							// chosen when abbreviations are on. The plural is chosen when the
							// quantity is above 1 and abbreviations are off. An empty choice falls
							// back to the name. Example: quantity 2, name "cup", plural "cups"
							// gives "cups", or the abbreviation when abbreviations are on, even
							// for 2.
							if ((unit = amount.getUnit()).getName() != null && !unit.getName().trim().isEmpty()) {
								String unitName;
								if (useFoodAbbreviations) {
									unitName = unit.getAbbreviation();
								} else {
									unitName = unit.getName();
								}
								boolean gtOne = false;
								float actualQuantity;
								// Strictly greater than 1, so a quantity of exactly 1 keeps the
								// singular unit name.
								if (amount != null && amount.getQuantity() != null && (actualQuantity = amount.getQuantity().floatValue()) > 1.0F) {
									gtOne = true;
								}
								if (gtOne && !useFoodAbbreviations) {
									unitName = unit.getPluralName();
								}
								if (unitName == null || unitName.isEmpty()) {
									unitName = unit.getName();
								}
								if (unitName == null) {
									unitName = "";
								}
								unitString = unitName;
							}
						}
						amountUnitString = unitString;
					}
					String preQualifier = "";
					if (ingredient.getPreQualifier() != null) {
						preQualifier = ingredient.getPreQualifier();
					}
					// The food name follows the same rule as the unit: plural above 1 when a
					// non-empty plural exists, otherwise the singular name.
					boolean gtOne = false;
					String foodName = "";
					String foodPluralName;
					if (ingredient.getFood() != null) {
						Amount amount;
						if ((amount = ingredient.getAmount()) != null && amount.getQuantity() != null) {
							float amountSize = amount.getQuantity().floatValue();
							if (amountSize > 1.0F) {
								gtOne = true;
							}
						}
						if (gtOne) {
							foodName = (foodPluralName = ingredient.getFood().getPluralName()) != null && !foodPluralName.isEmpty() ? foodPluralName : ingredient.getFood().getName();
						} else {
							foodName = ingredient.getFood().getName();
						}
					}
					String postQualifier = "";
					if (ingredient.getPostQualifier() != null) {
						postQualifier = ingredient.getPostQualifier();
					}
					String brand = "";
					if (ingredient.getBrand() != null) {
						brand = ingredient.getBrand().getName();
					}
					// Parts are joined with single spaces, and only non-empty parts are used.
					// Amount "2", unit "cups", pre "chopped", food "onions", post "finely" and
					// brand "B" give "2 cups chopped onions finely B".
					buffer.append(amountString);
					if (!amountUnitString.isEmpty()) {
						if (!buffer.toString().isEmpty()) {
							buffer.append(" ");
						}
						buffer.append(amountUnitString);
					}
					String buffer2 = "";
					if (preQualifier != null && !preQualifier.isEmpty()) {
						if (!buffer2.isEmpty()) {
							buffer2 = String.valueOf(buffer2) + " ";
						}
						buffer2 = String.valueOf(buffer2) + preQualifier.trim();
					}
					if (foodName != null && !foodName.isEmpty()) {
						if (!buffer2.isEmpty()) {
							buffer2 = String.valueOf(buffer2) + " ";
						}
						buffer2 = String.valueOf(buffer2) + foodName.trim();
					}
					if (postQualifier != null && !postQualifier.isEmpty()) {
						if (!buffer2.isEmpty()) {
							buffer2 = String.valueOf(buffer2) + " ";
						}
						buffer2 = String.valueOf(buffer2) + postQualifier.trim();
					}
					if (brand != null && !brand.isEmpty()) {
						if (!buffer2.isEmpty()) {
							buffer2 = String.valueOf(buffer2) + " ";
						}
						buffer2 = String.valueOf(buffer2) + brand.trim();
					}
					if (!buffer2.isEmpty()) {
						if (!buffer.toString().isEmpty()) {
							buffer.append(" ");
						}
						buffer.append(buffer2);
					}
					// A row is added for every ingredient, so one with no amount, unit, food or
					// qualifiers adds an empty string row.
					ingredientRows.add(buffer.toString());
				}
			}
			// if table rows exists OR image is available then write table
			// to the doc
			if (!ingredientRows.isEmpty() || imageToShow != null) {
				wordCreator.createTable(ingredientRows, imageToShow);
				wordCreator.addEmptyParagraph();
			}
			// If instructions exists then render directions section title
			// if ingredients exist.
			String allInstructions;
			// The Directions heading is written only when an Ingredients heading came before it;
			// otherwise the instructions follow without a heading.
			if ((allInstructions = recipe.getInstructions()) != null && !allInstructions.isEmpty()) {
				if (ingredientsExists) {
					wordCreator.addEmptyParagraph();
					wordCreator.createSubHeading("Directions");
				}
				String[] instructions = recipe.getInstructions().split("[\n]");
				addInstructions(instructions);
				if (includeNutritionFacts) {
					wordCreator.addEmptyParagraph();
				}
			}
			// Compute the nutrition facts
			if (includeNutritionFacts) {
				// Serving size is the reduced fraction 1/serves, with zero serves treated as 1.
				// Serves 4 gives "1/4", and serves 1 gives "1".
				Fraction servingSize = Fraction.getReducedFraction(1, recipe.getServes()
						.intValue() == 0 ? 1 : recipe.getServes().intValue());
				Map nutrientMap;
				// Nutrition facts need both ingredients and a non-empty nutrient map from
				// PrintCCR.computeNutrients.
				if (ingredientsExists && (nutrientMap = PrintCCR.computeNutrients(recipe)).size() > 0) {
					wordCreator.createNutritionFacts(servingSize.toProperString(), nutrientMap);
				}
			}
			// update progress monitor
			++recipeCount;
			if (progressMonitor != null) {
				// Advances by one per fully rendered recipe; a cancelled recipe is not counted.
				progressMonitor.advance(1);
			}
		}

	}

	/**
	 * Writes the document built by the last exportCookBooks call to the given location.
	 */
	public final void save(String arg_location) throws Docx4JException {
		wordCreator.saveDocument(arg_location);

	}

	/*
	 * Add the contents of html field to word document.
	 */
	private void addHtmlContent(String arg_htmlContent) {
		// Splits one line into text paragraphs and images. For each img element jsoup finds, the
		// element's serialized form is searched in the remaining raw text. If the line writes the
		// tag differently from jsoup's serialization, no match is found and the tag stays in the
		// text. With "Mix <img src=\"x.png\"> well", "Mix" becomes a paragraph, the image is
		// fetched, and "well" follows.
		String htmlContent = arg_htmlContent;

		Document doc = Jsoup.parse(arg_htmlContent);
		Elements imgs = doc.getElementsByTag("img");

		for (Element img : imgs) {
			String imgTag = img.outerHtml();
			int imgTagIndex = htmlContent.indexOf(imgTag);
			if (imgTagIndex != -1) {
				// get the html part prior to img tag.
				String content = htmlContent.substring(0,
						htmlContent.indexOf(imgTag));
				if (!content.trim().isEmpty()) {
					content = content.trim();
					wordCreator.getStyledParagraph(content, false, "22", false,
							true, null, false);
				}
				// add image.
				try {
					// abs:src resolves against the parse's base URI, which Jsoup.parse(String)
					// leaves empty, so only absolute sources yield a URL. Any failure while
					// fetching or adding the image is swallowed and the surrounding text is still
					// written.
					byte[] imageBytes = IOUtils.toByteArray(new URL(img
							.attr("abs:src")));
					wordCreator.addImage(imageBytes);
				} catch (Exception ignore) {
				}
				// remove the image tag component
				htmlContent = htmlContent.substring(htmlContent.indexOf(imgTag)
						+ imgTag.length());
			}
		}
		if (!htmlContent.trim().isEmpty()) {
			htmlContent = htmlContent.trim();
			wordCreator.getStyledParagraph(htmlContent, false, "22", false,
					true, null, false);
		}

	}

	/**
	 * Same img splitting as addHtmlContent, with each text piece written as an instruction instead
	 * of a styled paragraph. Text before an image is passed untrimmed, while the final remainder
	 * is trimmed. A null or empty array writes nothing, and blank lines are skipped.
	 */
	private void addInstructions(String[] arg_instructionsList) {
		if (arg_instructionsList != null && arg_instructionsList.length != 0) {
			for (String instruction : arg_instructionsList) {
				if (instruction.trim().isEmpty()) {
					continue;
				}
				String htmlContent = instruction;

				Document doc = Jsoup.parse(instruction);
				Elements imgs = doc.getElementsByTag("img");

				for (Element img : imgs) {
					String imgTag = img.outerHtml();
					int imgTagIndex = htmlContent.indexOf(imgTag);
					if (imgTagIndex != -1) {
						// get the html part prior to img tag.
						String content = htmlContent.substring(0,
								htmlContent.indexOf(imgTag));
						if (!content.trim().isEmpty()) {
							wordCreator.addInstruction(content);
						}
						// add image.
						try {
							byte[] imageBytes = IOUtils.toByteArray(new URL(
									img.attr("abs:src")));
							wordCreator.addImage(imageBytes);
						} catch (Exception ignore) {
						}
						// remove the image tag component
						htmlContent = htmlContent.substring(htmlContent
								.indexOf(imgTag) + imgTag.length());
					}
				}
				if (!htmlContent.trim().isEmpty()) {
					wordCreator.addInstruction(htmlContent.trim());
				}
			}
		}

	}

}
