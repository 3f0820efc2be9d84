package com.taldelin.dralevia.ui.html.layouts;

import java.io.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * <h1>Divider Layout</h1>
 *  <p>
 *  Extension of the LayoutParser class that reads HTML documents using the
 *  "divider-placeholder", "text-to-photo-divider", "recipe-name", "contributor-new",
 *  "tip", "recipe-ingredients", "recipe-subhead" and "recipe-directions" classes. <br>
 */
public final class DividerLayout extends LayoutParser {
	private Document document;

	/**
	 * Stores the document to parse.
	 */
	public DividerLayout(Document doc) {
		document = doc;
	}

	@Override
	public final String getTip(Element element) {
		String contributor = null;
		String tip = null;
		
		// The contributor comes from "contributor-new" here, and it is put in front of the tip
		// only when it is not empty.
		if ((contributor = getFirstClassText(element, "contributor-new")) != null && 
			 contributor.isEmpty() == false)
		{
			tip = contributor + "\n" + getFirstClassText(element, "tip");
		}
		else {
			tip = getFirstClassText(element, "tip");
		}
		
		return tip;
	}

	/**
	 * Joins the first "recipe-ingredients" element and its following siblings,
	 * as long as they are "recipe-ingredients" or "recipe-subhead" elements.
	 */
	@Override
	public final String getIngredients(Element element) {
		String recipeIngredients = "";
		
		// Only the first "recipe-ingredients" starts the walk. The walk stops at the first sibling
		// whose whole class name is neither of the two accepted classes.
		for (Element e : element.getElementsByClass("recipe-ingredients")) {
			Element current = e;
			while (current != null) {
				Element cloneElement = current.clone();
				current = current.nextElementSibling();
				
				boolean newEntry = false;	
				
				if (cloneElement.className().equals("recipe-ingredients"))
					newEntry = true;
				else if (cloneElement.className().equals("recipe-subhead"))
					newEntry = true;
				else
					break;
				
				if (newEntry)
					recipeIngredients += "\n" + cloneElement.text();
			}
			
			break;
		}
		
		return recipeIngredients.trim();
	}

	@Override
	public final String getDirections(Element element) {
		return getJoinedClassText(element, "recipe-directions");
	}

	@Override
	public final String getTitle(Element element) {
		return getFirstClassText(element, "recipe-name");
	}
	
	@Override
	public final String getImagePath(Element element) {

		Elements elements = null;
		if ((elements = element.getElementsByTag("img")).isEmpty())
			return "";
		
		for (Element e : elements) {
			File file = new File(document.baseUri());
			
			String src = e.attr("src").replace("/", File.separator);
			String path = file.getParent() + File.separator + src;
			
			return path;
		}
		
		return "";
	}
	
	/**
	 * Walks from each "chapter-title" through its following siblings, adding them to
	 * a body; each "text-to-photo-divider" closes the current body.
	 */
	@Override
	public final Elements splitSections() {
		Elements output = new Elements();
		Element doc = new Element(Tag.valueOf("body"), document.baseUri());
		Elements classElements = null;
		

		// Every "chapter-title" starts its own walk, which ends at the next "chapter-title" among
		// its siblings, so that title's own walk carries on from there.
		if ((classElements = document.getElementsByClass("chapter-title")).isEmpty())
			return null;
		
		for (Element e : classElements) {
			Element element = e;
			
			while (element != null && (element == e || !element.hasClass("chapter-title"))) {
				Element newElement = element.clone();
				element = element.nextElementSibling();
				
				// A "divider-placeholder" is only appended. Only "text-to-photo-divider" closes a
				// body, and it stays as that body's last child.
				if (newElement.className().equals("divider-placeholder")) {
					doc.appendChild(newElement);
				}
				else if (newElement.className().equals("text-to-photo-divider")) {
					doc.appendChild(newElement);
					output.add(doc);
					
					doc = new Element(Tag.valueOf("body"), document.baseUri());
				}
				else {
					doc.appendChild(newElement);
				}
			}
		}
		
		// The remaining body is added even when it is empty. This includes the case where the walk
		// ended right after a divider.
		output.add(doc);
		return output;
	}
	
	@Override
	public final boolean matchesLayout() {
		Elements classElements = null;
		// Every listed class must appear in the document for the layout to match.
		if ((classElements = document.getElementsByClass("divider-placeholder")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("text-to-photo-divider")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("recipe-name")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("contributor-new")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("tip")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("recipe-ingredients")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("recipe-subhead")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("divider-placeholder")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("recipe-directions")).isEmpty() == true)
			return false;

		return true;
	}
}
