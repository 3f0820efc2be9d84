package com.taldelin.dralevia.ui.html.layouts;

import java.io.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * <h1>Centered Layout</h1>
 *  <p>
 *  Extension of the LayoutParser class that reads HTML documents using the
 *  "centerb", "center", "hang1", "image" and "prep" classes. <br>
 */
public final class CenteredLayout extends LayoutParser {
	private Document document;
	
	/**
	 * Stores the document to parse.
	 */
	public CenteredLayout(Document doc) {
		document = doc;
	}

	@Override
	public final String getTip(Element element) {
		String contributor = null;
		String tip = null;
		
		// Text under "centerb" is put in front of the "center" text when it is not empty.
		if ((contributor = getFirstClassText(element, "centerb")) != null && 
			 contributor.isEmpty() == false)
		{
			tip = contributor + "\n" + getFirstClassText(element, "center");
		}
		else {
			tip = getFirstClassText(element, "center");
		}
		
		return tip;
	}

	@Override
	public final String getIngredients(Element element) {
		// This reads class "hang1", the same class that matchesLayout checks.
		return getJoinedClassText(element, "hang1");
	}

	@Override
	public final String getDirections(Element element) {
		return getJoinedClassText(element, "prep");
	}

	/**
	 * Returns the text of the first element with an "href" attribute.
	 */
	@Override
	public final String getTitle(Element element) {

		Elements elements;
		// The title is the text of the first element that has an "href". The result is null when
		// there is none.
		if ((elements = element.getElementsByAttribute("href")).isEmpty() == true)
			return null;

		return elements.get(0).text();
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
	 * Returns the body elements of the document as the sections.
	 */
	@Override
	public final Elements splitSections() {
		Elements document = new Elements();
		// Each body element becomes one section, so a usual document gives a single section for
		// the whole page.
		document.addAll(this.document.getElementsByTag("body"));
		
		return document;
	}
	
	@Override
	public final boolean matchesLayout() {
		Elements classElements = null;
		// All five classes are required for a match.
		if ((classElements = document.getElementsByClass("centerb")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("center")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("hang1")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("image")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("prep")).isEmpty() == true)
			return false;
		
		return true;
	}
}
