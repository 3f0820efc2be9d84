package com.taldelin.dralevia.ui.html.layouts;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * <h1>Layout Parser</h1>
 * <p>
 * An abstract helper class for parsing HTML recipe documents. Extensions of this
 * class add support for specificly formatted HTML recipe files. The method
 * <i>matchesLayout()</i> determines if an extension class is viable for the
 * input. <br>
 */
public abstract class LayoutParser {
	/**
	 * Returns the tip text from the element argued.
	 */
	public abstract String getTip(Element element);

	/**
	 * Returns the ingredients text from the element argued.
	 */
	public abstract String getIngredients(Element element);

	/**
	 * Returns the directions text from the element argued.
	 */
	public abstract String getDirections(Element element);

	/**
	 * Returns the title text from the element argued.
	 */
	public abstract String getTitle(Element element);

	/**
	 * Returns the path to the first image in the element argued, resolved
	 * against the folder of the document.
	 */
	public abstract String getImagePath(Element element);

	/**
	 * Returns the document split into sections, based on specific criteria
	 * used by each extension class.
	 */
	public abstract Elements splitSections();

	/**
	 * Returns true if the input document meets the requirements of a specific
	 * extension class.
	 */
	public abstract boolean matchesLayout();

	/**
	 * Returns the text of the first element with the given class name, an empty
	 * string if there is none, or null if the element is null.
	 */
	protected static String getFirstClassText(Element element, String className) {
		// A null element gives null, while an element with no match gives the empty string;
		// callers tell the two apart this way.
		if (element == null)
			return null;
		
		String text = "";
		Elements elements = element.getElementsByClass(className);
		if (elements == null || elements.size() <= 0)
			return text;

		// Only the first match is read, because the loop returns on its first pass.
		for (Element e : elements)
			return e.text();

		return text;
	}

	/**
	 * Returns the texts of the elements found using the className appended to one
	 * another, divided by the newline character.
	 */
	protected static String getJoinedClassText(Element element, String className) {
		// The element must not be null, since this method has no null check of its own.
		String text = "";
		Elements elements = element.getElementsByClass(className);
		
		for (Element e : elements) {
			// A newline goes only between texts, so "a" and "b" give "a\nb" with no leading or
			// trailing newline. No matches give the empty string.
			if (text.isEmpty() == false)
				text += "\n";
			text += e.text();
		};
		
		return text;
	}
}
