package com.taldelin.dralevia.ui.html.layouts;

import java.io.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * <h1>Lead-In Layout</h1>
 *  <p>
 *  Extension of the LayoutParser class that reads HTML documents using the
 *  "recipe-name", "contributor", "lead-in", "text-to-photo-divider" and
 *  "spot-placeholder" classes. <br>
 */
public final class LeadInLayout extends LayoutParser {
	private Document document;

	/**
	 * Stores the document to parse.
	 */
	public LeadInLayout(Document doc) {
		document = doc;
	}
	
	@Override
	public final String getTip(Element element) {
		String contributor = null;
		String tip = null;
		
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

	/**
	 * Joins all "text-to-photo-divider" texts except the last one.
	 */
	@Override
	public final String getIngredients(Element element) {
		
		Elements brElements = element.getElementsByClass("text-to-photo-divider");
		String recipeIngredients = "";
		// The last divider is left out here because getDirections uses it. With zero or one
		// divider the result is the empty string. With three dividers "a", "b" and "c" the result
		// is "\na\nb", with no trim.
		for (int i = 0; i < brElements.size() - 1; ++i)
			recipeIngredients += "\n" + brElements.get(i).text();

		return recipeIngredients;
	}

	/**
	 * Returns the last "text-to-photo-divider" text, followed by the "tip-quote" text if any.
	 */
	@Override
	public final String getDirections(Element element) {
		
		Elements brElements = element.getElementsByClass("text-to-photo-divider");
		String recipeDirections = "";
		// Directions start with the last divider's text. This is the same divider that
		// getIngredients leaves out.
		if (brElements.isEmpty() == false)
			recipeDirections = brElements.get(brElements.size() - 1).text();
	
		String text = "";
		// The "tip-quote" text is added after a newline, and only when both parts are non-empty.
		if ((text = getFirstClassText(element, "tip-quote")) != null && text.isEmpty() == false) {
			if (recipeDirections != null && recipeDirections.isEmpty() == false)
				recipeDirections += "\n";
			
			recipeDirections += text;
		}
		
		return recipeDirections;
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
	 * Starting at the sibling element <i>before</i> the first "recipe-name", adds the
	 * siblings to a new body. Each "recipe-name" found adds the current body to the
	 * "output" <i>Elements</i> and starts a new body with it.
	 */
	@Override
	public final Elements splitSections() {
		Elements output = new Elements();
		Element doc = new Element(Tag.valueOf("body"), document.baseUri());
		Elements classElements = null;
		
		// This returns null when the document has no "recipe-name".
		if ((classElements = document.getElementsByClass("recipe-name")).isEmpty())
			return null;
		
		for (Element e : classElements) {
			// The walk starts one sibling before the first "recipe-name". If that name has no
			// previous sibling, the walk starts at the name itself.
			Element element = e.previousElementSibling() != null ? e.previousElementSibling() : e;
			
			while (element != null) {
				Element newElement = element.clone();
				element = element.nextElementSibling();
				
				// Each "recipe-name" closes the current body and starts a new body that begins
				// with it. The first body holds only the elements before the first name.
				if (newElement.hasClass("recipe-name")) {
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
		
		// The last body, which starts at the final "recipe-name", is added after the walk ends.
		output.add(doc);
		return output;
	}
	
	@Override
	public final boolean matchesLayout() {
		Elements classElements = null;
		if ((classElements = document.getElementsByClass("recipe-name")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("contributor")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("lead-in")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("text-to-photo-divider")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("spot-placeholder")).isEmpty() == true)
			return false;

		return true;
	}
}
