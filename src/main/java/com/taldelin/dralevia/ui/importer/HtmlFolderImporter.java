/*
 * Imports a folder of HTML recipe pages into the XML cookbook, naming the cookbook and its one
 * chapter after the folder. populate either follows the links in a file ending "_index.htm" or
 * gathers the ".htm" and ".html" files it finds. Each page is searched for comments wrapped in
 * "@BOBEGIN--" and "@BOEND". Every such comment becomes its own recipe document, mapped back to
 * its page for image lookup, and pages without one are imported whole. The getters read uppercase
 * tags under a "Recipe" element when there is one, and otherwise fall back to class-based markup
 * ("fn", "ingredient", "instructions") in the document.
 */
package com.taldelin.dralevia.ui.importer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Document.OutputSettings;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public final class HtmlFolderImporter extends AbstractRecipeImporter {
	/**
	 * Filled by populate, either through collectLinks or straight from the folder listing.
	 */
	private List<File> htmlFiles = new ArrayList<File>();


	
	@Override
	public final String getTitle(Document doc, Element recipeElement) {
		String title = null;
		
		
		// Set Base Title
		if (recipeElement != null) {
			// Yields "" when the Recipe element has no TITLE tag, which makes buildRecipe skip it.
			title = getTagText(recipeElement, "TITLE");
		} else {
			// Otherwise look for an element with class fn
			Element titleElement = findByAttribute(doc, "class", "fn");
			if (titleElement != null) {
				title = titleElement.text();
			}
		}
		
		return title;
	}

	@Override
	public final String getDescription(Element recipeElement) {
		return "";
	}

	@Override
	public final String getImage(Document recipeDoc, Element recipeElement, Document imageDoc) {
		// imageDoc is the page that holds the recipe. Jsoup sets its baseUri to the file's
		// absolute path, and relative src values are resolved against that file's folder.
		if (imageDoc == null) {
			return null;
		}
		
		String result = "";
		File htmlFile = new File(imageDoc.baseUri());
		Elements images = imageDoc.getElementsByTag("img");
		if (images != null && images.size() > 0) {
			// Look for image tags with image names
			// that match the title
			String originalTitle = getTitle(recipeDoc, recipeElement);
			// For example, the title "Apple Pie" gives "apple_pie", which matches src
			// "img/Apple_Pie.jpg" in the first test below, while "apple pie.jpg" is caught by the
			// second test.
			String safeTitle = originalTitle.toLowerCase().replace(" ", "_");
			for (Element image : images) {
				String src = image.attr("src");
				// An image is skipped unless its resolved path lies inside the page's folder, so a
				// src such as "../x.jpg" is never returned.
				if (src == null || !isWithin(htmlFile.getAbsoluteFile().getParentFile(),
						new File(htmlFile.getParent() + File.separator + src))) {
					continue;
				}
				if (src.toLowerCase().contains(safeTitle)) {
					result = htmlFile.getParent() + File.separator + src;
					break;
				} else if (src.toLowerCase().contains(originalTitle.toLowerCase())) {
					result = htmlFile.getParent() + File.separator + src;
					break;
				}
			}
		}

		// "" when no image name matches; null only when there is no imageDoc.
		return result;
	}

	@Override
	public final String getInstructions(Document recipeDoc, Element recipeElement) {
		if (recipeElement != null) {
			String instructions = "";
			// Only the first INSTRUCTIONS tag is read. Its direct text nodes are joined with
			// newlines, so "Mix.<br>Bake." gives "Mix.\nBake.", and text inside child elements is
			// dropped unless the tag has no direct text at all.
			Elements tags = recipeElement.getElementsByTag("INSTRUCTIONS");
			if (tags != null && tags.size() > 0) {
				for (Element tag : tags) {
					List<TextNode> textNodes = tag.textNodes();
					if (textNodes.isEmpty()) {
						instructions = tag.text();
					} else {
						StringBuffer buffer = new StringBuffer();
						for (TextNode textNode : textNodes) {
							if (buffer.toString().isEmpty() == false) {
								buffer.append("\n");
							}
							buffer.append(textNode.getWholeText());
						}
						instructions = buffer.toString();
					}
					break;
				}
			}
			return instructions;
		}
		// Without a Recipe element the instructions come from page markup.
		return getInstructionsText(recipeDoc);
	}

	@Override
	public final String getPrepTime(Element recipeElement) {
		return "";
	}

	@Override
	public final String getCookTime(Element recipeElement) {
		return "";
	}

	@Override
	public final Object getIngredients(Document recipeDoc, Element recipeElement) {
		Object result;
		if (recipeElement != null) {
			// INGREDIENTLINE elements are not li, so buildRecipe reads each one by its parts;
			// class="ingredient" elements that are li are used whole.
			result = recipeElement.getElementsByTag("INGREDIENTLINE");
		} else {
			result = recipeDoc.getElementsByAttributeValue("class", "ingredient");
		}
		
		return result;
	}

	@Override
	public final String getServings(Element recipeElement) {
		// YIELDQTY feeds servings and YIELDTEXT feeds yield; a null recipeElement gives null for
		// both.
		return getTagText(recipeElement, "YIELDQTY");
	}

	@Override
	public final String getYield(Element recipeElement) {
		return getTagText(recipeElement, "YIELDTEXT");
	}

	@Override
	public final String getIngredientName(
			org.jsoup.nodes.Element ingredientNode) {
		return getTagText(ingredientNode, "NAME");
	}


	@Override
	public final String getIngredientQuantity(
			org.jsoup.nodes.Element ingredientNode) {
		// getTagText returns null only for a null node, so DBLQTY is also read when TEXTQTY
		// gives empty text.
		String result = getTagText(ingredientNode, "TEXTQTY");
		if (result == null || result.isEmpty()) {
			result = getTagText(ingredientNode, "DBLQTY");
		}
		
		return result;
	}

	@Override
	public final String getIngredientMeasure(
			org.jsoup.nodes.Element ingredientNode) {
		return getTagText(ingredientNode, "MEASURE");
	}

	@Override
	public final String getIngredientNotes(
			org.jsoup.nodes.Element ingredientNode) {
		return getTagText(ingredientNode, "PREPNOTES");
	}

	/**
	 * Same join as getInstructions, applied to the first element whose class is exactly
	 * "instructions".
	 */
	private static String getInstructionsText(Document doc) {
		String instructions = "";
		
		Elements tags = doc.getElementsByAttributeValue("class", "instructions");
		if (tags != null && tags.size() > 0) {
			for (org.jsoup.nodes.Element tag : tags) {
				List<TextNode> textNodes = tag.textNodes();
				if (textNodes.isEmpty()) {
					instructions = tag.text();
				} else {
					StringBuffer buffer = new StringBuffer();
					for (TextNode textNode : textNodes) {
						if (buffer.toString().isEmpty() == false) {
							buffer.append("\n");
						}
						buffer.append(textNode.getWholeText());
					}
					instructions = 
							buffer.toString();
				}
				break;
			}
		}
		return instructions;
	}

	@Override
	public final String createDocument() {
		return "";
	}
	
	@Override
	public final String getIngredientSuffix() {
		return "";
	}
	
	@Override
	protected final void populate(String dataURL, org.w3c.dom.Document xmlDoc) {
		// Look in folder
		File dir = new File(dataURL);
		String bookName = dir.getName();
		
		File[] files = dir.listFiles();
		for (File file : files) {
			// Check for Index file
			if (file.getName().toLowerCase().endsWith("_index.htm")) {
				// collectLinks clears the list, discarding files added earlier in the listing, and
				// the break leaves later files unexamined.
				collectLinks(file, htmlFiles);
				break;
			} else if (file.getName().toLowerCase().endsWith(".htm")) {
				htmlFiles.add(file);
			} else if (file.getName().toLowerCase().endsWith(".html")) {
				htmlFiles.add(file);
			}
		}
		
		if (htmlFiles == null && htmlFiles.size() <= 0) {
			return;
		}

		// Build basic Cookbook Structure
		org.w3c.dom.Element rootNode = xmlDoc.createElement("dvo");
		xmlDoc.appendChild(rootNode);
		org.w3c.dom.Element cookbookNode = addCookbook(xmlDoc, rootNode, bookName, "", "");
		
		org.w3c.dom.Element chapterNode = addChapter(xmlDoc, cookbookNode, bookName, "", "");

		// Parse Each file
		List<Document> docs = new ArrayList<Document>();
		Map<Document, Document> imageSources = new HashMap<Document, Document>();
		for (File htmlFile : htmlFiles) {
			try {
				// Pages are decoded as windows-1252 whatever charset they declare.
				Document doc = Jsoup.parse(htmlFile, "windows-1252");
				boolean isCommented = false;
				// Is the Recipe within an HTML Comment Tag?
				// If so, add it to the collection
				Iterator<org.jsoup.nodes.Element> it = doc.getAllElements().iterator();
				while(it.hasNext()) {
					org.jsoup.nodes.Element element = it.next();
					List<Node> children = element.childNodes();
					for (Node child : children) {
						if (child instanceof Comment) {
							Comment com = (Comment) child;
							String data = com.getData();
							if (data == null || data.isEmpty()) {
								continue;
							}
							
							// Both markers must sit in one comment. They are stripped, and the
							// rest is parsed as a body fragment, so one page can yield several
							// recipe documents.
							if (data.contains("@BOBEGIN--") && data.contains("@BOEND")) {
								isCommented = true;
								data = data.replace("@BOBEGIN--", "");
								data = data.replace("@BOEND", "");
								Document recipeDoc;
								recipeDoc = Jsoup.parseBodyFragment(data);
								OutputSettings outputSettings = new OutputSettings();
								// Pretty printing is turned off in the fragment's output settings,
								// so its serialized HTML gets no added indentation.
								outputSettings.prettyPrint(false);
								recipeDoc.outputSettings(outputSettings);
								
								// Maps the fragment to its enclosing page, so getImage resolves
								// src paths against the page file.
								imageSources.put(recipeDoc, doc);
								docs.add(recipeDoc);
							}
						}
					}
				}
				
				// A page with no marked comment is imported whole.
				if (isCommented == false) {
					// Add the full doc
					docs.add(doc);
				}

			} catch (IOException e) {
				// A file that fails to read is skipped, and the other files still load.
				e.printStackTrace();
			}
		}
		
		// Prepare progress for the documents to import
		setTotalFrom(null, docs.toArray(new Document[0]));
		
		// Import Each Recipe
		for (Document doc : docs) {
			// Recipes are wrapped in a 'Recipe' tag
			Element recipeElement = findTag(doc, "Recipe");
			if (recipeElement != null) {
				importRecipe(xmlDoc, chapterNode, doc, recipeElement, imageSources.get(doc));
			} else {
				importRecipe(xmlDoc, chapterNode, doc, recipeElement, doc);
			}
		}
	}
	
	@Override
	protected final int countItems(Object unused, Document[] docs) {
		int result = 0;

		if (docs == null || docs.length <= 0) {
			return result;
		}
		
		for (Document doc : docs) {
			// Count the 'Recipe' tags in each document
			Elements recipeElements = doc.getElementsByTag("Recipe");
			if (recipeElements != null && recipeElements.size() > 0) {
				result += recipeElements.size();
			}
		}
		
		return result;
	}
	

	/**
	 * Replaces the list with the href targets, resolved relative to the index file's folder.
	 * Targets that resolve outside that folder, such as "../other.htm", are dropped.
	 */
	private static void collectLinks(File indexFile, List<File> fileList) {
		fileList.clear();

		Document indexDoc;
		try {
			indexDoc = Jsoup.parse(indexFile, "windows-1252");
			Elements links = indexDoc.select("a[href]");
			File baseDir = indexFile.getAbsoluteFile().getParentFile();
			for (Element link : links) {
				String url = link.attr("href");
				File linkedFile = new File(indexFile.getParent()+File.separator+url);
				if (isWithin(baseDir, linkedFile)) {
					fileList.add(linkedFile);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve "..", and the separator-suffixed prefix keeps "/book2" from counting
	 * as inside "/book". A null base or an I/O error gives false.
	 */
	private static boolean isWithin(File baseDir, File file) {
		if (baseDir == null) {
			return false;
		}
		try {
			String base = baseDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
