/*
 * Turns one parsed HTML recipe into a "recipe" node of an XML cookbook, reading every field
 * through abstract getters that each subclass implements for its source format. importRecipe wraps
 * buildRecipe and then advances progress by one. buildRecipe drops the recipe when its title is
 * null or empty. Otherwise it appends title, description, yield, instructions, servings, image,
 * prep time and cook time children in that order, then the ingredient children. getIngredients may
 * return jsoup Elements or a newline-separated String, and any other result, null included, adds
 * no ingredients.
 */
package com.taldelin.dralevia.ui.importer;

import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractRecipeImporter extends CookbookXmlWriter {
	
	/**
	 * Progress advances even when buildRecipe drops the recipe for lack of a title, so each call
	 * moves the count by exactly one.
	 */
	public final void importRecipe(Document xmlDocument, Element xmlParent, org.jsoup.nodes.Document recipeDoc,
							org.jsoup.nodes.Element recipeElement, org.jsoup.nodes.Document imageDoc) {
		buildRecipe(xmlDocument, xmlParent, recipeDoc, recipeElement, imageDoc);
		advanceProgress(1);
	}
	
	/**
	 * Does not touch progress, so a caller that uses it directly, as the EPUB page loop does,
	 * steps progress on its own.
	 */
	protected final void buildRecipe(Document xmlDocument, Element xmlParent, org.jsoup.nodes.Document recipeDoc,
			org.jsoup.nodes.Element recipeElement, org.jsoup.nodes.Document imageDoc) {
		// Get the recipe title, if missing, do not process node
		String title = getTitle(recipeDoc, recipeElement);
		// Returning before the recipe node is appended means a title-less element leaves nothing
		// in the XML, not even an empty recipe node.
		if (title == null || title.isEmpty()) {
			return;
		}
		
		// Add recipe node
		Element recipeNode = appendTextElement(xmlParent, xmlDocument, "", "recipe");
		
		// Add properties
		appendTextElement(recipeNode, xmlDocument, title, "title");
		appendTextElement(recipeNode, xmlDocument, getDescription(recipeElement), "description");
		appendTextElement(recipeNode, xmlDocument, getYield(recipeElement), "yield");
		appendTextElement(recipeNode, xmlDocument, getInstructions(recipeDoc, recipeElement), "instructions");
		appendTextElement(recipeNode, xmlDocument, getServings(recipeElement), "servings");
		appendTextElement(recipeNode, xmlDocument, getImage(recipeDoc, recipeElement, imageDoc), "image");
		appendTextElement(recipeNode, xmlDocument, getPrepTime(recipeElement), "preptime");
		appendTextElement(recipeNode, xmlDocument, getCookTime(recipeElement), "cooktime");
		
		// Write ingredients
		Object ingredients = getIngredients(recipeDoc, recipeElement);
		// Each element is either an li, whose whole text becomes one ingredient, or a structured
		// node whose quantity, measure, name and notes are read separately.
		if (ingredients instanceof Elements) {
			Elements elements = (Elements)ingredients;
			for (org.jsoup.nodes.Element element : elements) {
				org.jsoup.nodes.Element ingredientNode;
				// A list item is taken as finished text, so the four part getters are never called
				// for it.
				if (element.tagName().equals("li")) {
					ingredientNode = element;
					appendTextElement(recipeNode, xmlDocument, ingredientNode.text(), "ingredient");
				} else {
					String quantity = getIngredientQuantity(ingredientNode = element);
					String measure = getIngredientMeasure(ingredientNode);
					String name = getIngredientName(ingredientNode);
					String notes = getIngredientNotes(ingredientNode);
					
					// Parts go to joinParts in this order, with createDocument() between measure
					// and name and the suffix last.
					appendTextElement(recipeNode, xmlDocument,
							joinParts(quantity, measure, createDocument(), name, notes, getIngredientSuffix()), "ingredient");
				}
			}
		} else if (ingredients instanceof String) {
			String rawIngredients = ((String)ingredients);
			// Splits on line feed only, and trim() then removes a leftover "\r". For example, "2
			// eggs\n\n 1 cup milk" yields "2 eggs", an empty ingredient and "1 cup milk", because
			// split keeps inner empty strings.
			String[] split = rawIngredients.split("[\n]");
			for (String ingredient : split) {
				appendTextElement(recipeNode, xmlDocument, ingredient.trim(), "ingredient");
			}
		}
	}
	

	
	protected abstract Object getIngredients(org.jsoup.nodes.Document recipeDoc, org.jsoup.nodes.Element recipeElement);
	
	/**
	 * Returns null only for a null element. Otherwise it returns the text of the first element
	 * with that tag (the element itself counts), or "" when none matches.
	 */
	protected static String getTagText(org.jsoup.nodes.Element element, String tagName) {
		if (element == null) {
			return null;
		}
		
		String text = "";
		Elements tags = element.getElementsByTag(tagName);
		if (tags != null && tags.size() > 0) {
			for (org.jsoup.nodes.Element tag : tags) {
				text = tag.text();
				break;
			}
		}
		return text;
	}
	
	/**
	 * Needs a non-null element; returns the first element with the tag, or null when there is
	 * none.
	 */
	protected static org.jsoup.nodes.Element findTag(org.jsoup.nodes.Element element, String tagName) {
		org.jsoup.nodes.Element result = null;
		Elements tags = element.getElementsByTag(tagName);
		if (tags != null && tags.size() > 0) {
			result = tags.get(0);
		}
		return result;
	}
	
	/**
	 * Returns the first element whose attribute equals the whole value, or null. So class="fn
	 * title" does not match "fn".
	 */
	protected static org.jsoup.nodes.Element findByAttribute(org.jsoup.nodes.Document element,
									String attrName, String attrValue) {
		org.jsoup.nodes.Element result = null;
		Elements tags = element.getElementsByAttributeValue(attrName, attrValue);
		for (org.jsoup.nodes.Element tag : tags) {
			result = tag;
			break;
		}
		return result;
	}

	protected abstract String getIngredientSuffix();
	
	protected abstract String createDocument();

	protected abstract String getIngredientNotes(org.jsoup.nodes.Element ingredientNode);

	protected abstract String getIngredientName(org.jsoup.nodes.Element ingredientNode);

	protected abstract String getIngredientMeasure(org.jsoup.nodes.Element ingredientNode);

	protected abstract String getIngredientQuantity(org.jsoup.nodes.Element ingredientNode);

	protected abstract String getCookTime(org.jsoup.nodes.Element recipeElement);

	protected abstract String getPrepTime(org.jsoup.nodes.Element recipeElement);

	protected abstract String getServings(org.jsoup.nodes.Element recipeElement);

	protected abstract String getYield(org.jsoup.nodes.Element recipeElement);

	protected abstract String getInstructions(org.jsoup.nodes.Document recipeDoc, org.jsoup.nodes.Element recipeElement);

	/**
	 * imageDoc may be null; the EPUB import passes null here.
	 */
	protected abstract String getImage(org.jsoup.nodes.Document recipeDoc, org.jsoup.nodes.Element recipeElement,
								org.jsoup.nodes.Document imageDoc);

	protected abstract String getDescription(org.jsoup.nodes.Element recipeElement);

	/**
	 * A null or empty result makes buildRecipe skip the whole recipe.
	 */
	protected abstract String getTitle(org.jsoup.nodes.Document recipeDoc, org.jsoup.nodes.Element recipeElement);
}
