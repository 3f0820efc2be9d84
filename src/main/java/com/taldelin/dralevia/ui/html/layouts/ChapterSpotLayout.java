package com.taldelin.dralevia.ui.html.layouts;

import java.io.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * <h1>Chapter Spot Layout</h1>
 *  <p>
 *  Extension of the LayoutParser class that reads HTML documents using the
 *  "chapter-title", "recipe-name", "contributor", "tip", "ingredients",
 *  "spot-placeholder" and "directions" classes. <br>
 */
public final class ChapterSpotLayout extends LayoutParser {
	private Document document;
	
	/**
	 * Stores the document to parse.
	 */
	public ChapterSpotLayout(Document doc) {
		document = doc;
	}
	
	@Override
	public final String getTip(Element element) {
		String contributor = null;
		String tip = null;
		
		// The contributor line is put in front only when it exists and is not empty. For example,
		// "by X" and "Stir well" give "by X\nStir well".
		if ((contributor = getFirstClassText(element, "contributor")) != null && 
			 contributor.isEmpty() == false)
		{
			tip = contributor + "\n" + getFirstClassText(element, "tip");
		}
		else {
			tip = getFirstClassText(element, "tip");
		}
		
		return tip;
	}

	@Override
	public final String getIngredients(Element element) {
		return getJoinedClassText(element, "ingredients");
	}
	
	@Override
	public final String getDirections(Element element) {
		return getJoinedClassText(element, "directions");
	}

	@Override
	public final String getTitle(Element element) {
		return getFirstClassText(element, "recipe-name");
	}
	
	@Override
	public final String getImagePath(Element element) {
		Elements elements = null;
		// Only the first image counts, because the loop returns on its first pass.
		if ((elements = element.getElementsByTag("img")).isEmpty())
			return "";
		
		for (Element e : elements) {
			// The path is resolved against the parent folder of the base URI. A base of
			// "/r/book.html" with a src of "img/a.jpg" gives "/r/img/a.jpg", with "/" turned into
			// the platform separator.
			File file = new File(document.baseUri());
			String src = e.attr("src").replace("/", File.separator);
			String path = file.getParent() + File.separator + src;
			return path;
		}
		
		return "";
	}
	
	/**
	 * Starting at the first "spot-placeholder", adds it and its following <i>sibling</i>
	 * elements to a new body. When a body already holding a "spot-placeholder" gets
	 * another one, the body is added to the output <i>Elements</i> and a new one is started.
	 */
	@Override
	public final Elements splitSections() {
		Elements output = new Elements();
		Element doc = new Element(Tag.valueOf("body"), document.baseUri());
		Elements classElements = null;
		
		// This returns null, not an empty list, when the document has no placeholder.
		if ((classElements = document.getElementsByClass("spot-placeholder")).isEmpty())
			return null;
		
		// Only the first placeholder starts the walk. The break ends the loop after it, and the
		// walk covers that placeholder's later siblings.
		for (Element e : classElements) {
			Element element = e;
			
			while (element != null) {
				// Clones are appended so the source tree is left as it is. The next sibling is
				// read from the original before the clone is added.
				Element newElement = element.clone();
				element = element.nextElementSibling();
				
				// The class name is compared as a whole string, so a placeholder that also has
				// other classes is handled as an ordinary element.
				if (newElement.className().equals("spot-placeholder")) {
					// The first placeholder opens a body. The next one is appended to that same
					// body and then closes it, so each section ends on its second placeholder.
					if (doc.getElementsByClass("spot-placeholder").isEmpty() == true)
						doc.appendChild(newElement);
					else {
						doc.appendChild(newElement);					
						output.add(doc);
						
						doc = new Element(Tag.valueOf("body"), document.baseUri());				
					}
				}
				else {
					doc.appendChild(newElement);
				}
			}
			
			break;
		}
		
		// The trailing body is always added, even when it is empty.
		output.add(doc);
		return output;
	}
	
	@Override
	public final boolean matchesLayout() {
		Elements classElements = null;
		// The layout matches only when all seven classes appear somewhere in the document.
		if ((classElements = document.getElementsByClass("chapter-title")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("recipe-name")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("contributor")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("tip")).isEmpty() == true)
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
