package com.taldelin.dralevia.ui.importer;

import com.taldelin.dralevia.ui.support.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.utils.XMLChar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;

/**
 * Base for importers that build a DOM cookbook from a source file and serialize it as indented
 * UTF-8 XML. Subclasses supply the tree through populate and the item total through countItems.
 */
public abstract class CookbookXmlWriter {
private ProgressListener progressListener = null;

protected String outputPath = null;

private static Document createDocument() {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder docBuilder;

	try {
		docBuilder = factory.newDocumentBuilder();
	}
	catch (ParserConfigurationException e) {
		e.printStackTrace();
		// sneakyThrow always throws, so this throw statement is never reached; it only lets the
		// compiler see that docBuilder is assigned on every path.
		throw sneakyThrow(e);
	}

	return docBuilder.newDocument();
}

/** Rethrows a checked exception without declaring it */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow (final Throwable thrown) throws T {
	throw (T) thrown;
}

/**
 * The element is appended even when text is null or empty, so empty tags such as an empty
 * description still appear in the output.
 */
public final Element appendTextElement (final Element parent, final Document outputDocument, final String text, final String elementType) {
	Element textElement = outputDocument.createElement(elementType);

	if (text != null && !text.isEmpty()) {
		String textClean = stripNonValidXMLCharacters(text);
		// Characters XML cannot hold are dropped first, then &, < and > are replaced by entities
		// before setTextContent; for example "a<b" is stored as "a&lt;b".
		textElement.setTextContent(escapeXml(textClean));
	}

	parent.appendChild(textElement);
	return textElement;
}

protected final Element addCookbook (final Document document, final Element parent, final String title, final String description, final String imageUrl) {
	Element cookbookElem = document.createElement("cookbook");
	appendTextElement(cookbookElem, document, title, "title");
	appendTextElement(cookbookElem, document, description, "description");
	appendTextElement(cookbookElem, document, imageUrl, "image");

	parent.appendChild(cookbookElem);

	return cookbookElem;
}

protected final Element addChapter (final Document document, final Element parent, final String title, final String description, final String imageUrl) {
	Element chapterElem = document.createElement("chapter");

	appendTextElement(chapterElem, document, title, "title");
	appendTextElement(chapterElem, document, description, "description");
	appendTextElement(chapterElem, document, imageUrl, "image");

	parent.appendChild(chapterElem);

	return chapterElem;
}

public final void writeXml (final String sourcePath, final String destinationPath, final ProgressListener progressListener) throws ParserConfigurationException, IOException, TransformerException {
	// The listener and path are kept in fields because populate, advanceProgress and setTotalFrom
	// reach them without parameters.
	this.progressListener = progressListener;
	this.outputPath = sourcePath;

	Document doc = createDocument();
	populate(sourcePath, doc);

	// write the xml file
	TransformerFactory transformerFactory = TransformerFactory.newInstance();
	Transformer transformer = transformerFactory.newTransformer();

	transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
	transformer.setOutputProperty(OutputKeys.METHOD, "xml");

	// This processing instruction is placed before the root's first child, so populate must have
	// appended a document element; with none, getDocumentElement returns null and this line
	// throws.
	ProcessingInstruction dpi1 = doc.createProcessingInstruction(StreamResult.PI_DISABLE_OUTPUT_ESCAPING, "&nbsp; &amp; &apos; &lt; &gt; &quot;");
	doc.getDocumentElement().insertBefore(dpi1, doc.getDocumentElement().getFirstChild());

	DOMSource source = new DOMSource(doc);
	OutputStreamWriter outputStream = new OutputStreamWriter(new FileOutputStream(new File(destinationPath)), "utf-8");
	StreamResult result = new StreamResult(outputStream);

	transformer.transform(source, result);
	// The stream is closed only when transform succeeds; if it throws, the writer stays open.
	outputStream.close();

	// completed is sent only after the file has been written and closed.
	if (this.progressListener != null) this.progressListener.completed();
}

protected abstract void populate (final String sourcePath, final Document doc);

/**
 * Works one char at a time, so each surrogate half is tested separately. Null or empty input
 * yields "".
 */
public static String stripNonValidXMLCharacters (final String in) {
	StringBuffer out = new StringBuffer(); // Used to hold the output.
	char current; // Used to reference the current character.

	if (in == null || ("".equals(in))) return ""; // vacancy test.
	for (int i = 0; i < in.length(); i++) {
		current = in.charAt(i); // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
		if ((XMLChar.isValid(current))) out.append(current);
	}
	return out.toString();
}

/**
 * The & replacement must run first; otherwise the & inside the new &lt; and &gt; entities would be
 * escaped a second time.
 */
private static String escapeXml (final String input) {
	String output = input.replace("&", "&amp;");
	output = output.replace("<", "&lt;");
	output = output.replace(">", "&gt;");
	return output;
}

/** Takes several strings and appends them to one another properly (accounting for spaces).
 * Null or empty parts are skipped; the others are trimmed and joined with single spaces.
 * @return the joined text, XML-escaped
 */
protected final String joinParts (final String join0, final String join1, final String join2, final String join3, final String join4, final String join5) {
	String result = "";

	if (join0 != null && !join0.isEmpty()) {
		result = join0.trim();
	}
	if (join1 != null && !join1.isEmpty()) {
		if (!result.isEmpty()) result += " ";
		result += join1.trim();
	}
	if (join2 != null && !join2.isEmpty()) {
		if (!result.isEmpty()) result += " ";
		result += join2.trim();
	}
	if (join3 != null && !join3.isEmpty()) {
		if (!result.isEmpty()) result += " ";
		result += join3.trim();
	}
	if (join4 != null && !join4.isEmpty()) {
		if (!result.isEmpty()) result += " ";
		result += join4.trim();
	}
	if (join5 != null && !join5.isEmpty()) {
		if (!result.isEmpty()) result += " ";
		result += join5.trim();
	}

	// Six parts go in and one string comes out; for example (" a ", null, "", "b&c", null, null)
	// gives "a b&amp;c".
	return escapeXml(result);
}

/** Advances the progress listener
 * 
 * @param increment Requested increase of the progress (the listener is always advanced by 1)
 */
protected final void advanceProgress (final int increment) {
	// The listener always receives 1 here, whatever increment is passed.
	if (this.progressListener != null) this.progressListener.setProgress(1);
}

/**Given the source of the importer, calculates the item (e.g. recipe) count and sets that in the progressListener for the caller
 * 
 * @param source The importable object that contains or can be used to determine the total number of items
 * @param docs The JSoup Document objects used to crawl the source for items (and include in the total count)
 */
public final void setTotalFrom (Object source, final org.jsoup.nodes.Document[] docs) {
	int totalCount = countItems(source, docs);

	if (this.progressListener != null) this.progressListener.setTotalCount(totalCount);
}

protected abstract int countItems (Object source, final org.jsoup.nodes.Document[] docs);
}
