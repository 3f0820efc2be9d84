package com.taldelin.dralevia.ui.html.layouts;

import java.io.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * <h1>Right Column Layout</h1>
 *  <p>
 *  Extension of the LayoutParser class that reads HTML documents using the
 *  "right", "center", "ritem", "noindent" and "img" classes. <br>
 */
public final class RightColumnLayout extends LayoutParser {
	private Document document;
	
	/**
	 * Stores the document to parse.
	 */
	public RightColumnLayout(Document doc) {
		document = doc;
	}

	@Override
	public final String getTip(Element element) {
		String contributor = null;
		String tip = null;
		
		// Text under "right" is put in front of the "center" text when it is not empty.
		if ((contributor = getFirstClassText(element, "right")) != null && 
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
		return getJoinedClassText(element, "ritem");
	}

	/**
	 * Joins the "noindent" texts, followed by the "text2" texts if any.
	 */
	@Override
	public final String getDirections(Element element) {
		
		// getJoinedClassText never returns null, so directions is at least the empty string.
		String directions = getJoinedClassText(element, "noindent");
		
		String text = "";
		// The "text2" texts come after the "noindent" texts. A newline is placed between them only
		// when both parts are non-empty.
		if ((text = getJoinedClassText(element, "text2")) != null && text.isEmpty() == false) {
			if (directions != null && directions.isEmpty() == false)
				directions += "\n";
			
			directions += text;
		}
		
		return directions;
	}

	/**
	 * Returns the text of the first element with an "href" attribute.
	 */
	@Override
	public final String getTitle(Element element) {

		Elements elements;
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
		document.addAll(this.document.getElementsByTag("body"));
		
		return document;
	}
	
	@Override
	public final boolean matchesLayout() {
		Elements classElements = null;
		if ((classElements = document.getElementsByClass("right")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("center")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("ritem")).isEmpty() == true)
			return false;
		if ((classElements = document.getElementsByClass("noindent")).isEmpty() == true)
			return false;
		// "img" is checked here as a class name, not as a tag name.
		if ((classElements = document.getElementsByClass("img")).isEmpty() == true)
			return false;

		return true;
	}
}
