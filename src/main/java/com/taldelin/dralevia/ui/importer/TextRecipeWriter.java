package com.taldelin.dralevia.ui.importer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** This class is for importing recipes that have been copied and pasted into text files. Each recipe starts with a line
 * beginning with @@@@@; a line beginning with _____ ends the current recipe. Within a recipe, sections are separated
 * by lines holding a single pipe character (|) or, if the file has none, by the first three blank lines.
 */
public final class TextRecipeWriter extends CookbookXmlWriter {

@Override
protected final void populate (String sourcePath, Document doc) {
	File targetFile = new File(sourcePath);

	// Throws if the file name has no dot; "soup.txt" gives the book name "soup".
	String bookName = targetFile.getName().substring(0, targetFile.getName().indexOf("."));

	Element cookbookDocElem = doc.createElement("dvo");
	doc.appendChild(cookbookDocElem);

	List<List<String>> recipeData = readRecipes(sourcePath);
	// With no recipes the output has only an empty dvo root.
	if (recipeData == null || recipeData.size() == 0) {
		return;
	}
	this.setTotalFrom(recipeData, null);

	String cookbookTitle = "TEMPORARY_TRANSPORT";

	// a single recipe goes into a chapter named like the cookbook, several into one named after the file
	String chapterTitle;

	if (recipeData.size() == 1)
		chapterTitle = cookbookTitle;
	else
		chapterTitle = bookName;

	Element cookbookElem = addCookbook(doc, cookbookDocElem, cookbookTitle, "", "");

	Element chapterElem = addChapter(doc, cookbookElem, chapterTitle, "", "");

	for (List<String> rDat : recipeData) {
		// Only 3-section recipes (no description) and 4-section recipes are kept; others are
		// skipped but still count toward progress.
		if (rDat.size() == 3) {
			String curRecTitle = rDat.get(0);
			String curRecIngredients = rDat.get(1);
			String curRecDirections = rDat.get(2);
			String curRecDescription = "";

			addRecipe(chapterElem, doc, curRecTitle, curRecDescription, curRecDirections, curRecIngredients);
		}
		else if (rDat.size() == 4) {
			String curRecTitle = rDat.get(0);
			String curRecDescription = rDat.get(1);
			String curRecIngredients = rDat.get(2);
			String curRecDirections = rDat.get(3);

			addRecipe(chapterElem, doc, curRecTitle, curRecDescription, curRecDirections, curRecIngredients);
		}
		this.advanceProgress(1);
	}
}

private void addRecipe (Element chapterElem, Document doc, String title, String description, String directions, String ingredients) {
	Element curRecipeElem = appendTextElement(chapterElem, doc, "", "recipe");
	appendTextElement(curRecipeElem, doc, title, "title");
	appendTextElement(curRecipeElem, doc, description, "description");
	appendTextElement(curRecipeElem, doc, directions, "instructions");
	appendTextElement(curRecipeElem, doc, "", "preptime");
	appendTextElement(curRecipeElem, doc, "1", "servings");// servings default to 1
	appendTextElement(curRecipeElem, doc, "", "yield");
	
	if (ingredients != null) {
		// Splits on LF only, so CR characters from CRLF files stay at the end of each ingredient.
		String[] ingredientsArray = ingredients.split("[\n]");

		for (String ingr : ingredientsArray) {
			appendTextElement(curRecipeElem, doc, ingr, "ingredient");
		}
	}
}

private List<List<String>> readRecipes (final String filename) {
	File txt = new File(filename);
	try {
		// readLines without a charset uses the platform default encoding.
		List<String> lines = FileUtils.readLines(txt);
		return parseRecipes(lines);
	}
	catch (IOException e) {
		e.printStackTrace();
	}
	return null;
}

@Override
protected final int countItems (Object source, final org.jsoup.nodes.Document[] docs) {
	if (source != null && source instanceof List) {
		List<List<String>> recipes = (List<List<String>>) source;
		
		return recipes.size();
	}
	
	return 0;
}

/**
 * The separator style is chosen for the whole file: a single "|" line anywhere means every recipe
 * is split on pipes. If the file has neither blank lines nor pipe lines, no recipe is returned.
 */
private List<List<String>> parseRecipes (List<String> data) {
	// Learn recipe format:
	boolean hasNewlineItems = false;// Using single blank lines to separate items within a recipe:
	boolean hasDelimitedItems = false;// Using | delimiters to separate items within a recipe:
	for (String s : data) {
		String sTrim = s.trim();
		
		if (sTrim.isEmpty()) {
			hasNewlineItems = true;
		}
		else if (sTrim.equals("|")) {
			hasDelimitedItems = true;
		}
	}
	
	List<List<String>> recipes = new ArrayList<>();
	List<String> recipeLines = null;
	// Lines before the first @@@@@ marker, or after a _____ marker and before the next @@@@@, are
	// ignored.
	for (String s : data) {
		String sTrim = s.trim();
		
		if (sTrim.startsWith("@@@@@")) {
			// mark the beginning of a recipe
			if (recipeLines != null) {
				recipes.add(recipeLines);
			}
			// next recipe:
			recipeLines = new ArrayList<>();
		}
		else if (sTrim.startsWith("_____")) {
			// mark the end of a book of recipes:
			if (recipeLines != null) {
				recipes.add(recipeLines);
			}
			// If _____ comes with no recipe open, nothing is added.
			recipeLines = null;
		}
		else {
			if (recipeLines != null) {
				recipeLines.add(s);
			}
		}
	}
	// Just in case there are things already added:
	if (recipeLines != null)
		recipes.add(recipeLines);

	// parse the individual recipes:
	List<List<String>> splitRecipes = new ArrayList<>();
	for (List<String> recipe : recipes) {
		if (hasDelimitedItems) {
			splitRecipes.add(splitPipeItems(recipe));
		}
		else if (hasNewlineItems) {
			splitRecipes.add(splitSections(recipe));
		}
	}

	return splitRecipes;
}

private static List<String> splitSections (final List<String> data) {
	List<String> recipeSections = new ArrayList<>();
	String cur = "";
	int numBlankBuffer = 0;
	for (String d : data) {
		String dTrim = d.trim();

		if (dTrim.isEmpty()) {
			// the first three blank lines close the current section:
			if (numBlankBuffer < 3) {
				recipeSections.add(cur);
				cur = "";
				numBlankBuffer++;
			}
			else {
				// empty line
				cur += "\n";
			}
		}
		else {
			if (!cur.isEmpty()) {
				// separate from the previous line
				cur += "\n";
			}
			// The untrimmed line is kept, so indentation survives inside a section.
			cur += d;
		}
	}
	recipeSections.add(cur);

	return recipeSections;
}

private static List<String> splitPipeItems (final List<String> data) {
	List<String> recipeSections = new ArrayList<>();
	String cur = "";
	for (String d : data) {
		String dTrim = d.trim();

		if (dTrim.equals("|")) {
			// a pipe line closes the current section
			recipeSections.add(cur);
			cur = "";
		}
		else {
			if (!cur.isEmpty()) {
				// separate from the previous line
				cur += "\n";
			}
			cur += d;
		}
	}
	// The trailing text is always added, so n pipe lines produce n+1 sections.
	recipeSections.add(cur);

	return recipeSections;
}
}
