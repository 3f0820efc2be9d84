package com.taldelin.dralevia.ui.html.layouts;

import java.io.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * <h1>Anchor Layout</h1>
 *  <p>
 *  Extension of the LayoutParser class that reads HTML documents split by
 *  anchors with an "id", using the "recipe-name", "contributor", "lead-in",
 *  "ingredients", "spot-placeholder" and "directions" classes. <br>
 */
public final class AnchorLayout extends LayoutParser {
	private Document document;

	/**
	 * Stores the document to parse.
	 */
	public AnchorLayout(Document doc) {
		document = doc;
	}
	
	@Override
	public final String getTip(Element element) {
		String contributor = null;
		String tip = null;
		
		// The contributor is put in front of the "lead-in" text when it is not empty.
		if ((contributor = getFirstClassText(element, "contributor")) != null && 
			 contributor.isEmpty() == false)
		{
			tip = contributor + "\n" + getFirstClassText(element, "lead-in");
		}
		else {
			tip = getFirstClassText(element, "lead-in");
		}
		
		return tip;
	}

	@Override
	public final String getIngredients(Element element) {
		return getJoinedClassText(element, "ingredients");
	}

	/**
	 * Joins the "directions" texts, followed by the "tip-quote" text if any.
	 */
	@Override
	public final String getDirections(Element element) {
		String directions = getJoinedClassText(element, "directions");
		
		String text = null;
		// The "tip-quote" text follows the directions. A newline is placed between them only when
		// both parts are non-empty.
		if ((text = getFirstClassText(element, "tip-quote")) != null && text.isEmpty() == false) {
			if (directions != null && directions.isEmpty() == false)
				directions += "\n";
			
			directions += text;
		}
		
		return directions;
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
	 * Adds sibling elements <i>after</i> the first anchor with an "id" to a new body.
	 * Each further anchor with an "id" adds the current body to the output and
	 * starts a new body with it.
	 */
	@Override
	public final Elements splitSections() {
		Elements output = new Elements();
		Element doc = new Element(Tag.valueOf("body"), document.baseUri());
		Elements classElements = null;
		
		// Any element with an "id" is found here. The loop skips everything that is not an "a" and
		// walks only from the first anchor.
		if ((classElements = document.getElementsByAttribute("id")).isEmpty())
			return null;
		
		for (Element e : classElements) {
			if (e.tagName().equals("a")) {
				// The first anchor is not copied itself, because the walk begins at the sibling
				// after it.
				Element element = e.nextElementSibling();
				
				while (element != null) {
					Element newElement = element.clone();
					element = element.nextElementSibling();
					
					// Only an "a" with an "id" splits a section. The current body is added even if
					// it is empty, and the new body begins with that anchor.
					if (newElement.tagName().equals("a") && newElement.hasAttr("id")) {
						output.add(doc);
						
						doc = new Element(Tag.valueOf("body"), document.baseUri());
						doc.appendChild(newElement);
					}
					else {
						doc.appendChild(newElement);
					}
				}
				
				break;
			}
		}
		
		// The final body is always added. If no anchor has an "id", this is the only entry and it
		// is empty.
		output.add(doc);
		return output;
	}

	@Override
	public final boolean matchesLayout() {
		Elements classElements = null;
		// All six classes must be present for the layout to match.
		if ((classElements = document.getElementsByClass("recipe-name")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("contributor")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("lead-in")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("ingredients")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("spot-placeholder")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("directions")).isEmpty() == true)
			return false;
		
		return true;
	}
}
