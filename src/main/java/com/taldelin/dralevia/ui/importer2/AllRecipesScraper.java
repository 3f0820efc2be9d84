/*
 * Imports recipe boxes from one recipe site into a local cookbook, using jsoup and the cookies
 * stored in the base class. collectChapterLinks loads the start page and picks out links to box
 * and menu pages. It then loads each of those pages and gathers its folder links and titles, drops
 * folders whose title shows "(0)", and strips the count from the other titles. importChapter loads
 * one chapter page and passes each titled recipe link to importRecipe. If the page yields no
 * recipe links, the chapter URL itself is imported as a single recipe. pageTitle is shared state,
 * written by every page load and returned by getChapterTitle.
 */
package com.taldelin.dralevia.ui.importer2;

import com.taldelin.dralevia.core.model.Recipe;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class AllRecipesScraper extends RecipeScraper  {
	
	@Override
	protected void importChapter(String chapterLink, long chapterId, IProgressMonitor monitor) {
		
		// Stays false when the page fails to load or has no qualifying title anchors; the chapter
		// URL is then imported as one recipe, with document still null if the load failed.
		boolean foundRecipesInPage = false;
		Document document = null;
		
		try {
			Connection jsoupConnection = applyCookies(Jsoup.connect(chapterLink));
			document = jsoupConnection.get();
			// Stored so getChapterTitle, which ignores its argument, reports the title of the most
			// recently loaded page.
			pageTitle = document.title();
			
			// Matches the whole class attribute value, so a row whose class attribute also lists
			// other classes is not picked up.
			Elements elements = document.getElementsByAttributeValue("class", "recipe-box-list-row");
			if ((elements != null) && (elements.size() > 0)) {
				for (Element element : elements) {
					for (Element child : element.getElementsByTag("a")) {
						// abs:href resolves the link against the page URL and gives an empty
						// string when there is no href, so the isEmpty test is the one that
						// filters; each matching anchor in a row is imported separately.
						if ((child.hasClass("title")) && ((child.attr("abs:href") != null) && (!child.attr("abs:href").isEmpty()))) {
							foundRecipesInPage = true;
							String recipeWebPageUrl = child.attr("abs:href");
							importRecipe(element, recipeWebPageUrl, chapterId, monitor);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (!foundRecipesInPage) {
			importRecipe(document, chapterLink, chapterId, monitor);
		}
	}

	@Override
	public String getCookBookTitle(String webPageUrl) {
		return "Allrecipes";
	}
	
	private String pageTitle = "";

	@Override
	public String getChapterTitle(String webPageUrl) {
		return pageTitle;
	}
	
	@Override
	public Map<String, String> collectChapterLinks(String startingUrl) {
		// The first map holds box and menu pages from the start page, keyed by URL; the second
		// maps each chapter folder URL to its raw title, so a URL seen twice keeps only its last
		// title.
		Map<String, String> collectedChapterLinks = new HashMap<String, String>();
		Map<String, String> collectedChapterLinks2 = new HashMap<String, String>();
		Document document;
		Elements  anchors;
		try {
			Connection jsoupConnection = applyCookies(Jsoup.connect(startingUrl));
			document = jsoupConnection.get();
			anchors = document.getElementsByAttribute("href");
			for (Element anchor : anchors) {
				String url = anchor.attr("abs:href");
				System.out.println(url);
				if (url.toLowerCase().contains("my/recipebox") 
						|| (url.toLowerCase().contains("my/menus")) ) {
					collectedChapterLinks.put(url, anchor.text());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		for (String chapterLink : collectedChapterLinks.keySet()) {
			try {

				Connection jsoupConnection = applyCookies(Jsoup.connect(chapterLink));
				document = jsoupConnection.get();
				pageTitle = document.title();
				
				Elements boxes = document.getElementsByAttributeValue("data-title", "Uncategorized");
				if (boxes.size() > 0) {
					for (Element box : boxes) {
						String chapterTitle = box.text();
						if (chapterTitle != null) {
							Element anchor = getFirstElementByTag(box, "a");
							if (anchor != null) {
								String webPageUrl = anchor.absUrl("href");
								if ((webPageUrl != null) && (!webPageUrl.isEmpty()) ) {
									collectedChapterLinks2.put(webPageUrl, chapterTitle);
								}
							}
						}
					}
				}
				
				// Prefix match on the class attribute, double space included.
				anchors = document.getElementsByAttributeValueStarting("class", "folderItem  recipeBoxSprite");
				if (anchors.size() > 0) {
					for (Element anchor : anchors) {
						String chapterTitle = anchor.text();
						if (chapterTitle != null) {
							Element element = getFirstElementByTag(anchor, "a");
							if (element != null) {
								String webPageUrl = element.absUrl("href");
								if ((webPageUrl != null) && (!webPageUrl.isEmpty())) {
									collectedChapterLinks2.put(webPageUrl, chapterTitle);
								}
							}
						}
					}
				}
				
				// Only the first matching element and its first count label are read: text such as
				// "(42)" sets 42 total steps for the progress monitor; text that does not parse as
				// an integer is printed and ignored.
				anchors = document.getElementsByAttributeValueEnding("data-title", "All");
				for (Element anchor : anchors) {
					anchors = anchor.getElementsByAttributeValueEnding("id", "lblItemCount");
					for (Element index : anchors) {
						if ((index.text().contains("(")) && (index.text().contains(")"))) {
							try {
								setTotalSteps(Integer.parseInt(index.text().replace("(", "").replace(")", "")));
							}catch(Exception exc) {
								exc.printStackTrace();
							}
						}
						break;
					}
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Map<String, String> chapterLinks = new HashMap<String, String>();
		for (String key : collectedChapterLinks2.keySet()) {
			
			String title = collectedChapterLinks2.get(key);
			// A title such as "Desserts (0)" marks an empty folder and is left out.
			if(title.contains("(0)")) {
				continue;
			}
			
			//Get rid of the number of recipes from the title string.
			if((title.contains("(")) && (title.contains(")"))) {
				// Cuts at the first "(", so "Desserts (12)" becomes "Desserts " with its trailing
				// space. Replacing the value of an existing key leaves the key set unchanged, so
				// the loop over it keeps going.
				title = title.substring(0, title.indexOf("("));
				collectedChapterLinks2.put(key, title);
			}
			chapterLinks.put(key, title);
		}
		
		
		return chapterLinks;
	}
	
	@Override
	public void reset() {
	}

	@Override
	public Recipe fillMissingRecipeFields(Recipe recipe, String recipeWebPageUrl, Element recipeElement) {
		
		// A field counts as missing when it is null or empty; instructions serve as the source
		// field.
		boolean missingName = (recipe.getTitle() == null) || (recipe.getTitle() != null && recipe.getTitle().isEmpty());
		boolean missingImage = (recipe.getImageurl() == null) || (recipe.getImageurl() != null && recipe.getImageurl().isEmpty());
		boolean missingSource = (recipe.getInstructions() == null) || (recipe.getInstructions() != null && recipe.getInstructions().isEmpty());
		
		Document document;
		if(missingName) {
			try {
				// Fetched without the stored cookies; if the fetch fails, the title stays missing.
				document = Jsoup.connect(recipeWebPageUrl).get();
				String recipeTitle = document.title();
				recipe.setTitle(recipeTitle);
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
			
			// Find recipe image
		if (missingImage) {
			Element imgElement = getFirstElementByTag(recipeElement, "img");
			// attr returns an empty string, not null, when src is absent, so an img without src
			// still sets an empty URL.
			if ((imgElement != null) && (imgElement.tagName().equals("img")) && (imgElement.attr("src") != null)) {
				recipe.setImageurl(imgElement.attr("src"));
			}
		}

		if (missingSource) {
			recipe.setInstructions("Source: <a href=\""+recipeWebPageUrl+"\">"+extractDomain(recipeWebPageUrl)+"</a>");
		}

		return recipe;
	}

}
