/*
 * Imports an unpacked EPUB directory into the XML cookbook, under one cookbook and one chapter
 * that are both named after the package file's dc:title. populate gathers the files ending in
 * "html" from OEBPS, or from the package file's folder. If the top level holds none, it looks one
 * folder level down. For each page it picks the first of eight layout parsers whose matchesLayout
 * accepts the page. That parser is held in a field and feeds the getters while the page's sections
 * are built into recipes, so the getters work only inside that loop. Progress steps once per page,
 * matched or not.
 */
package com.taldelin.dralevia.ui.importer;

import com.taldelin.dralevia.ui.html.layouts.AnchorLayout;
import com.taldelin.dralevia.ui.html.layouts.CenteredLayout;
import com.taldelin.dralevia.ui.html.layouts.CenteredLayoutParser;
import com.taldelin.dralevia.ui.html.layouts.ChapterSpotLayout;
import com.taldelin.dralevia.ui.html.layouts.DivLayoutParser;
import com.taldelin.dralevia.ui.html.layouts.DividerLayout;
import com.taldelin.dralevia.ui.html.layouts.LayoutParser;
import com.taldelin.dralevia.ui.html.layouts.LeadInLayout;
import com.taldelin.dralevia.ui.html.layouts.RightColumnLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class EpubImporter extends AbstractRecipeImporter {
	/**
	 * Reassigned for each page in populate. Every parser-backed getter dereferences it, so calling
	 * one before a layout matches throws NullPointerException.
	 */
	private LayoutParser parser = null;


	@Override
	public final String createDocument() {
		// Supplies an empty middle part to joinParts for structured ingredient nodes.
		return "";
	}
	
	@Override
	public final String getIngredientSuffix() {
		return "";
	}
	
	@Override
	public final String getTitle(Document recipeDoc, Element recipeElement) {
		return parser.getTitle(recipeElement);
	}

	@Override
	public final String getDescription(Element recipeElement) {
		// The layout's tip text becomes the recipe description.
		return parser.getTip(recipeElement);
	}

	@Override
	public final Object getIngredients(Document recipeDoc, Element recipeElement) {
		// The type the layout returns picks the branch in buildRecipe: Elements, a String, or no
		// ingredients.
		return parser.getIngredients(recipeElement);
	}

	@Override
	public final String getInstructions(Document recipeDoc, Element recipeElement) {
		return parser.getDirections(recipeElement);
	}

	/**
	 * Servings, yield and both times have no source in EPUB pages and are written as empty nodes.
	 */
	@Override
	public final String getServings(Element recipeElement) {
		return "";
	}

	@Override
	public final String getYield(Element recipeElement) {
		return "";
	}

	@Override
	public final String getPrepTime(Element recipeElement) {
		return "";
	}

	@Override
	public final String getCookTime(Element recipeElement) {
		return "";
	}

	/**
	 * These four parts are used only when the layout returns non-li Elements, and each of them
	 * contributes "" to joinParts.
	 */
	@Override
	public final String getIngredientName(
			org.jsoup.nodes.Element ingredientNode) {
		return "";
	}


	@Override
	public final String getIngredientQuantity(
			org.jsoup.nodes.Element ingredientNode) {
		return "";
	}

	@Override
	public final String getIngredientMeasure(
			org.jsoup.nodes.Element ingredientNode) {
		return "";
	}

	@Override
	public final String getIngredientNotes(
			org.jsoup.nodes.Element ingredientNode) {
		return "";
	}

	@Override
	public final String getImage(Document recipeDoc, Element recipeElement, Document imageDoc) {
		// imageDoc is ignored, and the path comes from the layout alone.
		return parser.getImagePath(recipeElement);
	}

	@Override
	protected final void populate(String dataURL, org.w3c.dom.Document xmlDoc) {
		// Check for certain files
		try {
			// Checks content.opf at the root, then OEBPS/package.opf, then OEBPS/content.opf, and
			// the first that exists wins. If none exists, the FileNotFoundException reaches the
			// catch below, so nothing is written.
			File opfFile = new File(dataURL+File.separator+"content.opf");
			if (opfFile.exists() == false) {
				opfFile = new File(dataURL+File.separator+"OEBPS"+File.separator+"package.opf");
				if (opfFile.exists() == false) {
					opfFile = new File(dataURL+File.separator+"OEBPS"+File.separator+"content.opf");
					if (opfFile.exists() == false) {
						throw new FileNotFoundException();
					}
				}
			}
			
			FileReader fileReader = new FileReader(opfFile);
			fileReader.close();
			String charSet = fileReader.getEncoding();
			Document pageDoc = Jsoup.parse(opfFile, charSet);

			// Get the Title
			String title = getTagText(pageDoc, "dc:title");
			if (title != null && title.isEmpty()) {
				return;
			}
			
			// Build basic Cookbook Structure
			org.w3c.dom.Element rootNode = xmlDoc.createElement("dvo");
			xmlDoc.appendChild(rootNode);
			org.w3c.dom.Element cookbookNode = addCookbook(xmlDoc, rootNode, title, "", "");
			
			// Recipes from every page land under this single chapter.
			org.w3c.dom.Element chapterNode = addChapter(xmlDoc, cookbookNode, title, "", "");

			// Get all the files in the OEBPS folder
			// Process all that match the extension
			File folder = new File(dataURL+File.separator+"OEBPS");
			// Without an OEBPS folder the pages lie beside the package file.
			if (!folder.isDirectory()) {
				folder = opfFile.getParentFile();
			}
			List<Document> pages = new ArrayList<Document>();
			
			// Get all the HTML files
			File[] files = folder.listFiles();
			// listFiles returns null for a non-directory or an I/O error; an empty array turns
			// that into "no pages".
			if (files == null) {
				files = new File[0];
			}
			for (File file : files) {
				String fileName = file.getName();
				// The lower-cased "html" test accepts ".html" and ".xhtml" but not ".htm".
				if (fileName.toLowerCase().endsWith("html")) {
					Document page = Jsoup.parse(file, charSet);
					pages.add(page);
				}
			}
			
			// If no files, look for folders
			if (pages.size() == 0) {
				files = folder.listFiles();
				if (files == null) {
					files = new File[0];
				}
				for (File file : files) {
					if (file.isDirectory()) {
						File[] subFiles = file.listFiles();
						for (File file2 : subFiles) {
							String fileName = file2.getName();
							if (fileName.toLowerCase().endsWith("html")) {
								Document page = Jsoup.parse(file2, charSet);
								pages.add(page);
							}
						}
						
					}
				}
			}
			
			// Prepare progress for the pages to import
			setTotalFrom(null, pages.toArray(new Document[0]));

			// Process one file at a time
			for (Document doc : pages) {
				// Find a layout that matches this page
				parser = null;
				LayoutParser candidate;
				// The first match wins, so reordering the chain changes which parser handles a
				// page that several layouts accept.
				if ((candidate = new ChapterSpotLayout(doc)).matchesLayout()) {
					parser = candidate;
				} else if ((candidate = new DividerLayout(doc)).matchesLayout()) {
					parser = candidate;
				} else if ((candidate = new CenteredLayout(doc)).matchesLayout()) {
					parser = candidate;
				} else if ((candidate = new RightColumnLayout(doc)).matchesLayout()) {
					parser = candidate;
				} else if ((candidate = new LeadInLayout(doc)).matchesLayout()) {
					parser = candidate;
				} else if ((candidate = new AnchorLayout(doc)).matchesLayout()) {
					parser = candidate;
				} else if ((candidate = new DivLayoutParser(doc)).matchesLayout()) {
					parser = candidate;
				} else if ((candidate = new CenteredLayoutParser(doc)).matchesLayout()) {
					parser = candidate;
				}
				
				// If no layout found, skip
				if (parser == null) {
					// Update Progress
					advanceProgress(1);
					continue;
				}
				
				// Split into recipes
				Elements recipeElements = parser.splitSections();
				// Import Each Recipe
				for (Element recipeElement : recipeElements) {
					// Calls buildRecipe rather than importRecipe, so progress does not also move
					// per recipe. imageDoc is null because getImage here ignores it.
					buildRecipe(xmlDoc, chapterNode, doc, recipeElement, null);
				}
				// Update Progress
				advanceProgress(1);
			}
		} catch (IOException e) {
			// Any I/O failure ends the remaining import; recipes already built stay in xmlDoc.
			e.printStackTrace();
		}
	}
	
	@Override
	protected final int countItems(Object unused, Document[] docs) {
		int result = 0;

		if (docs == null) {
			return result;
		}
		
		result = docs.length;
		
		return result;
	}
}
