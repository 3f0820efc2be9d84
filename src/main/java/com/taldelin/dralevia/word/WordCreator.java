package com.taldelin.dralevia.word;

import java.io.File;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.docx4j.XmlUtils;
import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.model.table.TblFactory;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.openpackaging.parts.WordprocessingML.DocumentSettingsPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.openpackaging.parts.relationships.RelationshipsPart.AddPartBehaviour;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.Br;
import org.docx4j.wml.CTSettings;
import org.docx4j.wml.Color;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.Hdr;
import org.docx4j.wml.HdrFtrRef;
import org.docx4j.wml.HeaderReference;
import org.docx4j.wml.HpsMeasure;
import org.docx4j.wml.Jc;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.R;
import org.docx4j.wml.RPr;
import org.docx4j.wml.STBrType;
import org.docx4j.wml.SectPr;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;

/**
 * Builds a Word (.docx) document of recipes with docx4j: titles, headings, paragraphs, pictures,
 * ingredient tables, nutrition facts, page headers, a table of contents and an index. The table of
 * contents and the index are Word fields, which Word fills in when it opens the document.
 */
public class WordCreator {

	/**
	 * Declared on each field snippet so XmlUtils can unmarshal its w: elements on their own.
	 */
	private static final String W_NS = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";

	/** The accent color of headings. */
	private static final String ACCENT = "7598C4";

	/** Widest picture, in twips (about 4 inches). */
	private static final int MAX_IMAGE_TWIPS = 5760;

	/** Text width of a letter page with the default margins, in twips. */
	private static final int TEXT_WIDTH_TWIPS = 9360;

	/**
	 * Labels, units and daily values of the nutrients the facts table shows, keyed by nutrient type
	 * name; a daily value of 0 shows no percentage, a negative one shows the amount as the
	 * percentage.
	 */
	private static final Object[][] NUTRIENTS = {
		{"CALORIES", "Calories", "", 0},
		{"CALORIES_FROM_FAT", "Calories from Fat", "", 0},
		{"TOTAL_FAT", "Total Fat", "g", 65},
		{"SATURATED_FAT", "Saturated Fat", "g", 20},
		{"CHOLESTEROL", "Cholesterol", "mg", 300},
		{"SODIUM", "Sodium", "mg", 2400},
		{"TOTAL_CARBOHYDRATE", "Total Carbohydrate", "g", 300},
		{"DIETARY_FIBER", "Dietary Fiber", "g", 25},
		{"SUGARS", "Sugars", "g", 0},
		{"PROTEIN", "Protein", "g", 0},
		{"VITAMIN_A", "Vitamin A", "", -1},
		{"VITAMIN_C", "Vitamin C", "", -1},
		{"CALCIUM", "Calcium", "", -1},
		{"IRON", "Iron", "", -1},
	};

	private final ObjectFactory factory = new ObjectFactory();

	private WordprocessingMLPackage wordMLPackage;

	private MainDocumentPart mainPart;

	/** The header of the section being written; null until createHeader. */
	private Relationship currentHeader;

	/**
	 * Each picture takes two ids, id and id + 1: the first uses 1 and 2, the second 3 and 4.
	 */
	private int imageId = 1;

	/**
	 * Starts an empty document; Word is asked to update the fields (contents, index) on opening.
	 *
	 * @throws InvalidFormatException if docx4j cannot create the package.
	 */
	public void initializeDocument() throws InvalidFormatException {
		// docx4j finds its JAXB implementation through the context class loader, which inside the
		// OSGi runtime must be this bundle's loader (the libraries are embedded in it).
		final Thread thread = Thread.currentThread();
		final ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(WordCreator.class.getClassLoader());
		try {
			wordMLPackage = WordprocessingMLPackage.createPackage();
		} finally {
			// Restored in finally, so a failed createPackage does not leave this bundle's loader
			// on the caller's thread.
			thread.setContextClassLoader(previous);
		}
		mainPart = wordMLPackage.getMainDocumentPart();
		// Cleared so a new document never refers to a header part of the previous package.
		currentHeader = null;
		final DocumentSettingsPart settingsPart = mainPart.getDocumentSettingsPart(true);
		CTSettings settings = settingsPart.getJaxbElement();
		if (settings == null) {
			settings = factory.createCTSettings();
			settingsPart.setJaxbElement(settings);
		}
		// Makes Word offer to update all fields on opening; without it the contents and index show
		// only their placeholder text.
		settings.setUpdateFields(new BooleanDefaultTrue());
	}

	/**
	 * Adds a paragraph of styled text.
	 *
	 * @param text the text.
	 * @param bold whether it is bold.
	 * @param size the font size in half points ("22" is 11 pt).
	 * @param center whether it is centered.
	 * @param justify whether it is justified (when not centered).
	 * @param color the color as "#RRGGBB"; null for the default.
	 * @param italic whether it is italic.
	 * @return the paragraph.
	 */
	public P getStyledParagraph(String text, boolean bold, String size, boolean center, boolean justify,
			String color, boolean italic) {
		final P p = factory.createP();
		// Centering wins when both flags are set; with neither, the paragraph gets no properties.
		if (center || justify) {
			final PPr ppr = factory.createPPr();
			final Jc jc = factory.createJc();
			jc.setVal(center ? JcEnumeration.CENTER : JcEnumeration.BOTH);
			ppr.setJc(jc);
			p.setPPr(ppr);
		}
		p.getContent().add(run(text, bold, italic, size, color));
		mainPart.addObject(p);
		return p;
	}

	/**
	 * Adds a paragraph holding the given number of line breaks.
	 */
	public void addLineBreak(int lines) {
		final P p = factory.createP();
		final R r = factory.createR();
		// A count of zero or less still adds a paragraph, holding an empty run.
		for (int i = 0; i < lines; i++) {
			r.getContent().add(factory.createBr());
		}
		p.getContent().add(r);
		mainPart.addObject(p);
	}

	public void addEmptyParagraph() {
		mainPart.addObject(factory.createP());
	}

	/**
	 * Starts a new page.
	 */
	public void addPageBreak() {
		final P p = factory.createP();
		final R r = factory.createR();
		final Br br = factory.createBr();
		br.setType(STBrType.PAGE);
		r.getContent().add(br);
		p.getContent().add(r);
		mainPart.addObject(p);
	}

	/**
	 * Adds a "Contents" title and a table of contents of the headings.
	 *
	 * @throws JAXBException if the field cannot be built.
	 */
	public void addTableOfContent() throws JAXBException {
		getStyledParagraph("Contents", true, "32", false, false, "#" + ACCENT, false);
		mainPart.addObject(field("TOC \\o &quot;1-3&quot; \\h \\z \\u",
				"Update this field to show the table of contents."));
	}

	/**
	 * Adds a heading paragraph, which the table of contents lists.
	 *
	 * @param styleId the heading's style, e.g. "Heading1".
	 * @param text the heading.
	 * @param bold whether it is bold.
	 * @param italic whether it is italic.
	 */
	public void addHeading(String styleId, String text, boolean bold, boolean italic) {
		final P p = mainPart.createStyledParagraphOfText(styleId, null);
		p.getContent().add(run(text, bold, italic, null, null));
		mainPart.addObject(p);
	}

	/**
	 * Adds a recipe's title as a heading (listed in the contents and the index) and its servings
	 * line.
	 *
	 * @throws JAXBException if the index entry cannot be built.
	 */
	public void addTitleAndServings(String title, String servings) throws JAXBException {
		final String name = title == null ? "" : title;
		final P p = mainPart.createStyledParagraphOfText("Heading2", null);
		p.getContent().add(run(name, true, false, "36", "#" + ACCENT));
		// A blank title gets no index entry.
		if (!name.trim().isEmpty()) {
			// A double quote would end the quoted entry, so it becomes an apostrophe. A colon
			// would start a sub entry, so it is escaped with a backslash. The text is then
			// XML-escaped for the attribute.
			final P xe = field("XE &quot;" + escape(name.replace("\"", "'").replace(":", "\\:")) + "&quot;", "");
			p.getContent().addAll(xe.getContent());
		}
		mainPart.addObject(p);
		if (servings != null && !servings.trim().isEmpty()) {
			final P sp = factory.createP();
			final PPr ppr = factory.createPPr();
			final Jc jc = factory.createJc();
			jc.setVal(JcEnumeration.RIGHT);
			ppr.setJc(jc);
			sp.setPPr(ppr);
			sp.getContent().add(run(servings, false, true, "22", null));
			mainPart.addObject(sp);
		}
	}

	/**
	 * Gives the pages from here on a header "book - chapter"; the pages before keep theirs.
	 *
	 * @throws InvalidFormatException if the header part cannot be added.
	 */
	public void createHeader(String bookTitle, String chapterTitle) throws InvalidFormatException {
		// A section's properties sit on its last paragraph, and the body's own sectPr describes
		// the last section. So the previous header's section is closed by a paragraph with a copy
		// of the body's page settings and that header. "continuous" avoids a page break.
		if (currentHeader != null) {
			// end the section that has the previous header
			final P end = factory.createP();
			final PPr ppr = factory.createPPr();
			final SectPr sectPr = copyBodySectPr();
			final SectPr.Type type = factory.createSectPrType();
			type.setVal("continuous");
			sectPr.setType(type);
			setHeaderReference(sectPr, currentHeader);
			ppr.setSectPr(sectPr);
			end.setPPr(ppr);
			mainPart.addObject(end);
		}
		final HeaderPart headerPart = new HeaderPart();
		final Hdr hdr = factory.createHdr();
		final P p = factory.createP();
		final PPr ppr = factory.createPPr();
		final Jc jc = factory.createJc();
		jc.setVal(JcEnumeration.RIGHT);
		ppr.setJc(jc);
		p.setPPr(ppr);
		final StringBuilder text = new StringBuilder();
		if (bookTitle != null && !bookTitle.isEmpty()) {
			text.append(bookTitle);
		}
		if (chapterTitle != null && !chapterTitle.isEmpty()) {
			// " - " only when both parts are given: "Soups" alone, or "Family Book - Soups".
			text.append(text.length() > 0 ? " - " : "").append(chapterTitle);
		}
		p.getContent().add(run(text.toString(), false, true, "18", "#" + ACCENT));
		hdr.getContent().add(p);
		headerPart.setJaxbElement(hdr);
		// Each header gets its own part name, so earlier sections keep their headers.
		currentHeader = mainPart.addTargetPart(headerPart, AddPartBehaviour.RENAME_IF_NAME_EXISTS);
	}

	/**
	 * Adds, on a new page, an "Index" title and an index of the recipe titles.
	 *
	 * @throws JAXBException if the field cannot be built.
	 */
	public void createIndex() throws JAXBException {
		addPageBreak();
		getStyledParagraph("Index", true, "32", false, false, "#" + ACCENT, false);
		// \c "2" lays out the index in two columns; it lists the XE entries from
		// addTitleAndServings.
		mainPart.addObject(field("INDEX \\c &quot;2&quot;",
				"Update this field to show the index."));
	}

	/**
	 * Adds a sub heading ("Description", "Ingredients", "Directions").
	 */
	public void createSubHeading(String text) {
		getStyledParagraph(text, true, "26", false, false, "#" + ACCENT, false);
	}

	/**
	 * Adds one paragraph holding the items one after the other.
	 */
	public void createPOfSingleLine(List<String> items) {
		if (items == null || items.isEmpty()) {
			return;
		}
		final StringBuilder line = new StringBuilder();
		for (String item : items) {
			if (line.length() > 0) {
				// The five spaces survive in Word because run() sets xml:space="preserve".
				line.append("     ");
			}
			line.append(item);
		}
		getStyledParagraph(line.toString(), false, "20", false, false, null, true);
	}

	/**
	 * Adds a paragraph of a recipe's directions.
	 */
	public void addInstruction(String text) {
		final P p = getStyledParagraph(text, false, "22", false, true, null, false);
		final PPr ppr = p.getPPr() != null ? p.getPPr() : factory.createPPr();
		final PPrBase.Spacing spacing = factory.createPPrBaseSpacing();
		// 120 twips is 6 pt below each direction paragraph; this replaces any spacing set before.
		spacing.setAfter(BigInteger.valueOf(120));
		ppr.setSpacing(spacing);
		p.setPPr(ppr);
	}

	/**
	 * Adds a picture in a paragraph of its own, no wider than about 4 inches.
	 *
	 * @throws Docx4JException if the picture cannot be read.
	 */
	public void addImage(byte[] imageData) throws Docx4JException {
		final P p = factory.createP();
		p.getContent().add(imageRun(imageData, MAX_IMAGE_TWIPS));
		mainPart.addObject(p);
	}

	/**
	 * Adds a table of the ingredients, one a line, with the picture beside them when there is one.
	 *
	 * @throws Docx4JException if the picture cannot be read.
	 */
	public void createTable(List<String> ingredients, byte[] imageData) throws Docx4JException {
		// An empty byte array counts as no picture.
		final boolean withImage = imageData != null && imageData.length > 0;
		final int columns = withImage ? 2 : 1;
		// Columns share the text width equally: 9360 twips for one, 4680 each for two.
		final Tbl table = TblFactory.createTable(1, columns, TEXT_WIDTH_TWIPS / columns);
		table.getTblPr().setTblBorders(null);
		final Tr row = (Tr) table.getContent().get(0);
		final Tc left = (Tc) row.getContent().get(0);
		// The cell's default paragraph is removed so the ingredients start at the top.
		left.getContent().clear();
		if (ingredients != null) {
			for (String ingredient : ingredients) {
				final P p = factory.createP();
				p.getContent().add(run(ingredient, false, false, "22", null));
				left.getContent().add(p);
			}
		}
		// A Word table cell must hold at least one paragraph, so a null or empty list still leaves
		// one.
		if (left.getContent().isEmpty()) {
			left.getContent().add(factory.createP());
		}
		if (withImage) {
			final Tc right = (Tc) row.getContent().get(1);
			right.getContent().clear();
			final P p = factory.createP();
			// 200 twips narrower than the column (4480) so the picture stays inside the cell.
			p.getContent().add(imageRun(imageData, TEXT_WIDTH_TWIPS / 2 - 200));
			right.getContent().add(p);
		}
		mainPart.addObject(table);
	}

	/**
	 * Adds the nutrition facts of a serving.
	 *
	 * @param servingSize the share of the recipe a serving is, e.g. "1/4".
	 * @param nutrients amounts per serving keyed by nutrient type name (CALORIES, TOTAL_FAT, ...).
	 */
	public void createNutritionFacts(String servingSize, Map nutrients) {
		getStyledParagraph("Nutrition Facts", true, "28", false, false, null, false);
		getStyledParagraph("Serving size: " + servingSize + " of recipe", false, "20", false, false, null, false);
		final Map<String, String[]> rows = new LinkedHashMap<String, String[]>();
		// Rows follow the NUTRIENTS order, not the map's; missing or non-numeric amounts are left
		// out. A null map throws.
		for (Object[] n : NUTRIENTS) {
			final Object value = nutrients.get(n[0]);
			if (!(value instanceof Number)) {
				continue;
			}
			final int amount = ((Number) value).intValue();
			final int daily = ((Integer) n[3]).intValue();
			// Amounts are truncated to whole numbers, and the percentage is truncated too. Total
			// Fat 13 of 65 gives "13g" and 20%. Vitamin C 15 gives an empty amount and "15%".
			// Protein 7 gives "7g" and no percentage.
			final String pdv = daily > 0 ? (int) ((float) amount / daily * 100) + "%" : daily < 0 ? amount + "%" : "";
			rows.put((String) n[1], new String[] {daily < 0 ? "" : amount + (String) n[2], pdv});
		}
		// With no known nutrient, the two lines above stay but no table is added.
		if (rows.isEmpty()) {
			return;
		}
		// Label, amount and percentage columns, each a quarter of the text width (2340 twips).
		final Tbl table = TblFactory.createTable(rows.size(), 3, TEXT_WIDTH_TWIPS / 4);
		int i = 0;
		for (Map.Entry<String, String[]> e : rows.entrySet()) {
			final Tr tr = (Tr) table.getContent().get(i++);
			setCell((Tc) tr.getContent().get(0), e.getKey(), true);
			setCell((Tc) tr.getContent().get(1), e.getValue()[0], false);
			setCell((Tc) tr.getContent().get(2), e.getValue()[1], false);
		}
		mainPart.addObject(table);
	}

	/**
	 * Writes the document.
	 *
	 * @param fileName the .docx file.
	 * @throws Docx4JException if it cannot be written.
	 */
	public void saveDocument(String fileName) throws Docx4JException {
		if (currentHeader != null) {
			// The body's sectPr is the last section, so it takes the latest header. Without
			// createHeader, the body settings are not touched.
			SectPr body = mainPart.getJaxbElement().getBody().getSectPr();
			if (body == null) {
				body = factory.createSectPr();
				mainPart.getJaxbElement().getBody().setSectPr(body);
			}
			setHeaderReference(body, currentHeader);
		}
		wordMLPackage.save(new File(fileName));
	}

	private void setCell(Tc cell, String text, boolean bold) {
		cell.getContent().clear();
		final P p = factory.createP();
		p.getContent().add(run(text, bold, false, "20", null));
		cell.getContent().add(p);
	}

	/**
	 * size is in half points ("22" is 11 pt); a non-numeric size throws NumberFormatException. sz
	 * and szCs both get it so complex-script text matches. Word colours are hex without '#', so a
	 * leading '#' is stripped. Null text gives an empty run.
	 */
	private R run(String text, boolean bold, boolean italic, String size, String color) {
		final R r = factory.createR();
		final RPr rpr = factory.createRPr();
		if (bold) {
			rpr.setB(new BooleanDefaultTrue());
		}
		if (italic) {
			rpr.setI(new BooleanDefaultTrue());
		}
		if (size != null && !size.isEmpty()) {
			final HpsMeasure hps = factory.createHpsMeasure();
			hps.setVal(new BigInteger(size));
			rpr.setSz(hps);
			final HpsMeasure hpsCs = factory.createHpsMeasure();
			hpsCs.setVal(new BigInteger(size));
			rpr.setSzCs(hpsCs);
		}
		if (color != null && !color.isEmpty()) {
			final Color c = factory.createColor();
			c.setVal(color.startsWith("#") ? color.substring(1) : color);
			rpr.setColor(c);
		}
		r.setRPr(rpr);
		final Text t = factory.createText();
		t.setValue(text == null ? "" : text);
		t.setSpace("preserve");
		r.getContent().add(t);
		return r;
	}

	private R imageRun(byte[] imageData, int maxWidthTwips) throws Docx4JException {
		final Inline inline;
		try {
			final BinaryPartAbstractImage imagePart = BinaryPartAbstractImage.createImagePart(wordMLPackage, imageData);
			final int id = imageId++;
			inline = imagePart.createImageInline("image" + id, "recipe picture", id, id + 1, false, maxWidthTwips);
			// Second step reserves id + 1, used above as the picture's other id.
			imageId++;
		} catch (Docx4JException e) {
			throw e;
		} catch (Exception e) {
			// Unreadable or unsupported pictures surface as Docx4JException, the only exception
			// callers handle.
			throw new Docx4JException("Cannot add the picture: " + e.getMessage(), e);
		}
		final R r = factory.createR();
		final Drawing drawing = factory.createDrawing();
		drawing.getAnchorOrInline().add(inline);
		r.getContent().add(drawing);
		return r;
	}

	/** A paragraph holding a simple Word field with the given (XML-escaped) instruction. */
	private static P field(String instruction, String placeholder) throws JAXBException {
		// w:dirty="true" asks Word to recompute the field. The placeholder shows until then; an
		// empty one gives the field no result text.
		final String xml = "<w:p " + W_NS + "><w:fldSimple w:instr=\"" + instruction + "\" w:dirty=\"true\">"
				+ (placeholder.isEmpty() ? "" : "<w:r><w:t>" + escape(placeholder) + "</w:t></w:r>")
				+ "</w:fldSimple></w:p>";
		return (P) XmlUtils.unmarshalString(xml);
	}

	private SectPr copyBodySectPr() {
		final SectPr body = mainPart.getJaxbElement().getBody().getSectPr();
		// A copy keeps the body's references intact. They are cleared because setHeaderReference
		// adds the one this section needs.
		final SectPr copy = body != null ? XmlUtils.deepCopy(body) : factory.createSectPr();
		copy.getEGHdrFtrReferences().clear();
		return copy;
	}

	private static String escape(String s) {
		// "&" goes first so the ampersands of the other entities are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void setHeaderReference(SectPr sectPr, Relationship header) {
		// Earlier header references are dropped, so a section keeps a single default header.
		sectPr.getEGHdrFtrReferences().removeIf(ref -> ref instanceof HeaderReference);
		final HeaderReference ref = factory.createHeaderReference();
		ref.setId(header.getId());
		ref.setType(HdrFtrRef.DEFAULT);
		sectPr.getEGHdrFtrReferences().add(ref);
	}
}
