/*
 * Builds a Word document from recipe categories. exportCategories first counts the recipes in all
 * categories to size the progress monitor. It then writes each category's styled title,
 * description lines, page break and table of contents, passes the category's recipes to
 * writeRecipes, and ends with an index. The wordCreator field is created fresh by exportCategories
 * and shared by every helper, so save works only after an export has run. addHtmlContent and
 * addInstructions split text around embedded img tags so that text and downloaded images
 * alternate. Cancellation is checked before each category and each recipe and leaves a partial
 * document.
 */
package com.taldelin.dralevia.ui.export;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.CategoryService;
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

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.Fraction;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class WordExporter {

	/**
	 * Null until exportCategories assigns a new, initialized creator; writeRecipes and the HTML
	 * helpers all write into this one instance.
	 */
	private WordCreator wordCreator = null;

	/**
	 * flag reaches writeRecipes as isAbbreviateUnits and flag1 as isIncludeNutritionFacts.
	 */
	public final void exportCategories(List<Category> categories, ProgressMonitor monitor, boolean flag, boolean flag1) throws Docx4JException, JAXBException {
		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		this.wordCreator = new WordCreator();
		wordCreator.initializeDocument();
		// The first pass only counts, so that the monitor total equals the number of advance(1)
		// calls writeRecipes makes; each category's recipes are looked up again in the second
		// pass.
		int nRecipes = 0;
		for (Category category : categories) {

			// Returning here or in the second loop skips createIndex, so the creator keeps
			// whatever was written so far.
			if (monitor.isCancelled())
				return;
			List<RecipeDescriptor> descriptors = categoryService.findRecipesForCategory(category.getId());
			nRecipes += descriptors.size();
		}

		monitor.setTotal(nRecipes);

		for (Category category : categories) {

			if (monitor.isCancelled())
				return;

			wordCreator.getStyledParagraph(category.getTitle(), true, "90", true, false, "#7598C4", false);
			wordCreator.addLineBreak(1);

			if (category.getDescription() != null && !category.getDescription().isEmpty()) {
				// Splits on newlines and drops blank lines, so each non-blank line becomes its own
				// trimmed paragraph.
				for (String s : category.getDescription().split("[\n]")) {
					if (!s.trim().isEmpty()) {
						wordCreator.getStyledParagraph(s.trim(), false, "22", false, true, null, false);
					}
				}
				wordCreator.addEmptyParagraph();
			}

			wordCreator.addPageBreak();
			wordCreator.addTableOfContent();

			writeRecipes(categoryService.findRecipesForCategory(category.getId()), true, monitor, flag, flag1);
		}

		wordCreator.createIndex();
	}

	private void writeRecipes(List<RecipeDescriptor> descriptors, boolean addCover, ProgressMonitor monitor,
			boolean isAbbreviateUnits, boolean isIncludeNutritionFacts) throws Docx4JException, JAXBException {

		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

		// This break separates the recipes from the category's table of contents, so the loop
		// below adds breaks only between recipes.
		wordCreator.addPageBreak();

		int i = 0;

		// The header is created only when the category has at least one recipe.
		if (descriptors.size() > 0)
			wordCreator.createHeader("", "");

		for (RecipeDescriptor descriptor : descriptors) {
			if (monitor.isCancelled()) {
				return;
			}
			if (i != 0) {
				wordCreator.addPageBreak();
			}

			Recipe r = recipeService.findRecipe(descriptor.getId());

			// A recipe that serves 0 or 1 gets a blank servings label rather than "Servings: 1".
			if (r.getServes() > 1)
				wordCreator.addTitleAndServings(r.getTitle(), "Servings: " + r.getServes());
			else
				wordCreator.addTitleAndServings(r.getTitle(), " ");

			wordCreator.addEmptyParagraph();

			wordCreator.addEmptyParagraph();

			List<String> oneLineInfo = new ArrayList<String>();
			if (r.getPrepTimeString() != null && !r.getPrepTimeString().isEmpty())
				oneLineInfo.add("Prep Time: " + r.getPrepTimeString());

			if (r.getCookTimeString() != null && !r.getCookTimeString().isEmpty())
				oneLineInfo.add("Cook Time: " + r.getCookTimeString());

			if (r.getYield() != null && !r.getYield().isEmpty())
				oneLineInfo.add("Yield: " + r.getYield());

			byte[] imageData = null;

			MediaService mediaService = ServiceFactory.getInstance().getMediaService();
			// The image is optional; a missing record, null data or zero-length data all leave
			// imageData null.
			Media m = mediaService.findImage(r.getId(), MediaType2.toCode(MediaType2.RECIPE));
			if (m != null && m.getMediaData() != null && m.getMediaData().length != 0) {
				imageData = m.getMediaData();
			}

			wordCreator.createPOfSingleLine(oneLineInfo);

			if (r.getDescription() != null && !r.getDescription().trim().isEmpty()) {
				wordCreator.createSubHeading("Description");
				for (String line : r.getDescription().split("[\n]")) {
					if (!line.trim().isEmpty()) {

						addHtmlContent(line);
					}
				}
				wordCreator.addEmptyParagraph();
			}

			boolean hasIngredients = false;

			if (r.getIngredients() != null && r.getIngredients().size() != 0) {
				hasIngredients = true;

				wordCreator.createSubHeading("Ingredients");
			}

			wordCreator.addEmptyParagraph();

			List<String> ingredientsList = new ArrayList<String>();
			if (r.getIngredients() != null) {
				for (Ingredient ingredient : r.getIngredients()) {
					boolean usePlural = false;

					StringBuffer ingredientBuffer = new StringBuffer();

					// A quantity string of "0" is treated as no amount, so the line starts with
					// the unit or label instead.
					String amountString = (ingredient.getAmount() != null && ingredient.getAmount()
							.getQuantityString() != null) ? ingredient.getAmount().getQuantityString() : "";
					
					if(amountString.equals("0"))
						amountString="";

					String unitString = "";

					if (ingredient.getAmount() != null) {
						Amount amount = ingredient.getAmount();
						Unit unit = ingredient.getAmount().getUnit();
						unitString = "";
						if (amount != null && amount.getUnit() != null) {
							unit = amount.getUnit();

							if (unit.getName() != null && !unit.getName().trim().isEmpty()) {
								// The unit text is the abbreviation when abbreviating, otherwise
								// the name, or the plural name when the quantity exceeds 1; an
								// empty result falls back to the name. For example, quantity 2
								// with a unit named cup gives its plural name, while abbreviating
								// never uses a plural.
								unitString = (isAbbreviateUnits) ? unit.getAbbreviation() : unit.getName();

								usePlural = false;
								if ((amount != null && amount.getQuantity() != null && amount.getQuantity()
										.floatValue() > 1)) {
									usePlural = true;
								}

								if (usePlural && !isAbbreviateUnits) {
									unitString = unit.getPluralName();
								}

								if (unitString == null || unitString.isEmpty()) {
									unitString = unit.getName();
								}

								if (unitString == null) {
									unitString = "";
								}

							}
						}
					}

					String preQual = (ingredient.getPreQualifier() != null) ? ingredient.getPreQualifier() : "";
					usePlural = false;
					String foodString = "";
					if (ingredient.getFood() != null) {
						Amount amount = ingredient.getAmount();
						// Food uses its plural name when the quantity exceeds 1, falling back to
						// the singular name if no plural is set.
						if ((amount != null && amount.getQuantity() != null && amount.getQuantity().floatValue() > 1)) {
							usePlural = true;
						}

						if (usePlural) {
							foodString = ingredient.getFood().getPluralName();
							if (foodString == null || (foodString != null && foodString.isEmpty())) {
								foodString = ingredient.getFood().getName();
							}
						} else {
							foodString = ingredient.getFood().getName();
						}
					}

					String postQual = (ingredient.getPostQualifier() != null) ? ingredient.getPostQualifier() : "";

					String brandName = (ingredient.getBrand() != null) ? ingredient.getBrand().getName() : "";
					// The line is amount, unit, then a label made of pre-qualifier, food,
					// post-qualifier and brand, joined by single spaces. Tracing amount "2", unit
					// "cups", pre "chopped", food "onions", post "finely": the label becomes
					// "chopped, onions, finely" and the line "2 cups chopped, onions, finely".
					ingredientBuffer.append(amountString);
					if (!unitString.isEmpty()) {
						if (!ingredientBuffer.toString().isEmpty())
							ingredientBuffer.append(" ");
						ingredientBuffer.append(unitString);
					}


					String label = "";
					if (preQual != null && !preQual.isEmpty()) {
						if (!label.isEmpty())
							label += " ";
						label += preQual.trim();
					}

					if (foodString != null && !foodString.isEmpty()) {
						if (preQual != null && !preQual.isEmpty())
							label += ",";

						if (!label.isEmpty())
							label += " ";
						label += foodString.trim();
					}

					if (postQual != null && !postQual.isEmpty()) {
						// No comma is added if the post-qualifier already begins with one, which
						// avoids a doubled comma.
						if (foodString != null && !foodString.isEmpty() && !postQual.startsWith(","))
							label += ",";

						if (!label.isEmpty())
							label += " ";
						label += postQual.trim();
					}

					if (brandName != null && !brandName.isEmpty()) {

						if (!label.isEmpty())
							label += " ";
						label += brandName.trim();
					}

					if (!label.isEmpty()) {
						if (!ingredientBuffer.toString().isEmpty())
							ingredientBuffer.append(" ");
						ingredientBuffer.append(label);
					}

					// Every ingredient adds an entry, even one whose text ends up empty.
					ingredientsList.add(ingredientBuffer.toString());
				}
			}

			// An image alone still produces the table, with an empty ingredient list beside it.
			if (!ingredientsList.isEmpty() || imageData != null) {
				wordCreator.createTable(ingredientsList, imageData);
				wordCreator.addEmptyParagraph();
			}

			if (r.getInstructions() != null && !r.getInstructions().isEmpty()) {

				// The Directions heading appears only when the recipe has ingredients.
				if (hasIngredients) {
					wordCreator.addEmptyParagraph();
					wordCreator.createSubHeading("Directions");
				}

				String[] instructions = r.getInstructions().split("[\n]");
				addInstructions(instructions);
				if (isIncludeNutritionFacts)
					wordCreator.addEmptyParagraph();
			}

			if (isIncludeNutritionFacts) {
				// Nutrition is reported per serving as the reduced fraction 1/serves; serves 0 is
				// treated as 1 to avoid a zero denominator, so serves 4 gives "1/4".
				Fraction servings = Fraction.getReducedFraction(1, (r.getServes() == 0) ? 1 : r.getServes());
				if (hasIngredients) {
					// Nutrition facts are written only for recipes with ingredients and only when
					// the returned map is not empty.
					Map nutritionInfo = PrintCCR.getNutritionFacts(r);

					if (nutritionInfo.size() > 0) {
						wordCreator.createNutritionFacts(servings.toProperString(), nutritionInfo);
					}
				}
			}
			i++;

			// Each recipe written advances the monitor by one, which matches the total counted in
			// exportCategories.
			if (monitor != null)
				monitor.advance(1);
		}
	}

	/**
	 * Requires an earlier exportCategories call, since wordCreator is null until then.
	 */
	public final void save(String saveFile) throws Docx4JException {
		this.wordCreator.saveDocument(saveFile);

	}

	/**
	 * Each img found by Jsoup is located in the raw line by its serialized outerHtml. The text
	 * before it becomes a styled paragraph, the image is fetched, and scanning continues after the
	 * tag. If the serialized form differs from the raw markup, indexOf fails and the tag stays in
	 * the text.
	 */
	private void addHtmlContent(String content) {

		String textContent = content;
		Document doc = Jsoup.parse(content);
		Elements imgElements = doc.getElementsByTag("img");

		for (Element imgElement : imgElements) {
			String html = imgElement.outerHtml();
			if (textContent.indexOf(html) != -1) {
				String text = textContent.substring(0, textContent.indexOf(html));
				if (!text.trim().isEmpty()) {
					wordCreator.getStyledParagraph(text.trim(), false, "22", false, true, null, false);
				}
				try {
					// No base URI is given to the parse, so a relative src resolves to an empty
					// abs:src; the URL constructor then throws and the image is skipped.
					byte[] imageData = IOUtils.toByteArray(new URL(imgElement.attr("abs:src")));
					wordCreator.addImage(imageData);
				} catch (Exception e) {
					// images that cannot be loaded are skipped
				}
				textContent = textContent.substring(textContent.indexOf(html) + html.length());
			}
		}

		if (!textContent.trim().isEmpty())
			wordCreator.getStyledParagraph(textContent.trim(), false, "22", false, true, null, false);
	}

	/**
	 * Works like addHtmlContent but on each non-blank instruction line, emitting text through
	 * addInstruction; the text before an image is passed untrimmed, and the trailing text trimmed.
	 */
	private void addInstructions(String[] instructions) {
		if (instructions == null || instructions.length == 0) {
			return;
		}

		for (String instructionText : instructions) {
			if (!instructionText.trim().isEmpty()) {

				String textContent = instructionText;
				Document doc = Jsoup.parse(instructionText);
				Elements imgElements = doc.getElementsByTag("img");

				for (Element imgElement : imgElements) {
					String html = imgElement.outerHtml();
					if (textContent.indexOf(html) != -1) {
						String text = textContent.substring(0, textContent.indexOf(html));
						if (!text.trim().isEmpty()) {
							wordCreator.addInstruction(text);
						}
						byte[] b = null;
						try {
							b = IOUtils.toByteArray(new URL(imgElement.attr("abs:src")));
							wordCreator.addImage(b);
						} catch (Exception e) {
							// images that cannot be loaded are skipped
						}

						textContent = textContent.substring(textContent.indexOf(html) + html.length());
					}
				}

				if (!textContent.trim().isEmpty())
					wordCreator.addInstruction(textContent.trim());
			}
		}
	}
}
