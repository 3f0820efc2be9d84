package com.taldelin.dralevia.fop;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;

/**
 * Lays a recipe out on index cards: the text (title, times, yield, servings, description,
 * ingredients, directions) is cut into cards of the given size, which are placed row by row on
 * letter pages, {@code columns} cards across, and rendered into a PDF with Apache FOP. The XSL-FO
 * document is kept as {@code resultxml2fo.fo} and the PDF written as {@code recipe_print.pdf} in
 * the given folder.
 */
public final class RecipeCardSplitter {

	private static final RecipeCardSplitter INSTANCE = new RecipeCardSplitter();

	/** Letter paper, in inches. */
	private static final double PAGE_WIDTH = 8.5;
	private static final double PAGE_HEIGHT = 11.0;

	/** Space between a card's edge and its text, in inches. */
	private static final double PADDING = 0.2;

	/** The average width of a character, as a share of the font size. */
	private static final double CHAR_WIDTH = 0.5;

	private RecipeCardSplitter() {
	}

	public static RecipeCardSplitter getInstance() {
		return INSTANCE;
	}

	/** One line of card text and its style. */
	private static final class Line {
		final String text;
		final boolean heading;

		Line(String text, boolean heading) {
			this.text = text;
			this.heading = heading;
		}
	}

	/**
	 * Splits a recipe over cards and renders them.
	 *
	 * @param title the recipe's title, repeated (with "(cont.)") on every following card.
	 * @param description the description text.
	 * @param ingredients the formatted ingredient lines.
	 * @param instructions the directions text; each line is a step.
	 * @param times the prep and cook time line.
	 * @param yield the yield line.
	 * @param folder the folder the FO document and the PDF are written to; the background picture
	 *            is looked up there too.
	 * @param serves the servings; shown when above 1.
	 * @param cardWidth a card's width in inches.
	 * @param cardHeight a card's height in inches.
	 * @param marginLeft the page's left margin in inches.
	 * @param marginTop the page's top margin in inches.
	 * @param columns how many cards go across a page.
	 * @param showPhotos whether the background picture is printed on the cards.
	 * @param horizontalGap space between two cards side by side, in inches.
	 * @param verticalGap space between two rows of cards, in inches.
	 * @param fontSize the text size in points.
	 * @param lineSpacing space added between lines, in points.
	 * @param landscape whether the pages are turned.
	 * @param backgroundImage the background picture's file name in the folder; empty for none.
	 * @return the PDF file.
	 * @throws FOPException if the cards cannot be laid out or written.
	 */
	public File splitRecipe(String title, String description, String[] ingredients, String instructions,
			String times, String yield, String folder, int serves, double cardWidth, double cardHeight,
			double marginLeft, double marginTop, int columns, boolean showPhotos, double horizontalGap,
			double verticalGap, int fontSize, int lineSpacing, boolean landscape, String backgroundImage)
			throws FOPException {
		// Non-positive font sizes and column counts fall back to 10 pt and one column, which also
		// keeps the divisions below from dividing by zero.
		if (fontSize <= 0) {
			fontSize = 10;
		}
		if (columns <= 0) {
			columns = 1;
		}
		// Landscape swaps the letter sides, giving an 11 by 8.5 inch page.
		final double pageWidth = landscape ? PAGE_HEIGHT : PAGE_WIDTH;
		final double pageHeight = landscape ? PAGE_WIDTH : PAGE_HEIGHT;
		// Heights are in points, 72 per inch, and negative spacing counts as 0; 10 pt with spacing
		// 2 gives 12 pt lines and 15 pt headings.
		final double lineHeightPt = fontSize + Math.max(0, lineSpacing);
		final double headingHeightPt = fontSize * 1.3 + Math.max(0, lineSpacing);
		// Estimated characters per line, at least 10; a 3 inch card at 10 pt gives (2.6 * 72) / 5
		// = 37.
		final int charsPerLine = Math.max(10,
				(int) (((cardWidth - 2 * PADDING) * 72) / (fontSize * CHAR_WIDTH)));
		final double textHeightPt = (cardHeight - 2 * PADDING) * 72;

		// the lines of the whole recipe, wrapped to the card's width
		final List<Line> lines = new ArrayList<Line>();
		final List<Line> header = new ArrayList<Line>();
		// Header lines come before the description and are wrapped as body text, not as headings.
		if (!isEmpty(times)) {
			header.add(new Line(times, false));
		}
		final StringBuilder sy = new StringBuilder();
		if (!isEmpty(yield)) {
			sy.append(yield);
		}
		// Yield and servings share one line, two spaces apart; servings of 1 or fewer are left
		// out.
		if (serves > 1) {
			sy.append(sy.length() > 0 ? "  " : "").append("Servings: ").append(serves);
		}
		if (sy.length() > 0) {
			header.add(new Line(sy.toString(), false));
		}
		for (Line l : header) {
			wrap(l.text, charsPerLine, false, lines);
		}
		if (!isEmpty(description)) {
			for (String paragraph : description.split("\n")) {
				wrap(paragraph, charsPerLine, false, lines);
			}
		}
		// Section headings go in unwrapped, and only when their section has content.
		if (ingredients != null && ingredients.length > 0) {
			lines.add(new Line("Ingredients", true));
			for (String ingredient : ingredients) {
				wrap(ingredient, charsPerLine, false, lines);
			}
		}
		if (!isEmpty(instructions)) {
			lines.add(new Line("Directions", true));
			for (String step : instructions.split("\n")) {
				wrap(step, charsPerLine, false, lines);
			}
		}

		// cut the lines into cards; each card starts with the title
		final List<List<Line>> cards = new ArrayList<List<Line>>();
		List<Line> card = null;
		double used = 0;
		for (Line line : lines) {
			final double h = line.heading ? headingHeightPt : lineHeightPt;
			// A new card opens when the next line would pass the text height, and its title
			// heading counts toward used. A line too tall even for a fresh card still goes there
			// and is clipped by overflow="hidden".
			if (card == null || used + h > textHeightPt) {
				card = new ArrayList<Line>();
				cards.add(card);
				final String cardTitle = cards.size() == 1 ? title : title + " (cont.)";
				card.add(new Line(cardTitle, true));
				used = headingHeightPt;
			}
			card.add(line);
			used += h;
		}
		// A recipe with no text lines still prints one card holding only the title.
		if (cards.isEmpty()) {
			final List<Line> only = new ArrayList<Line>();
			only.add(new Line(title, true));
			cards.add(only);
		}

		final File base = new File(folder);
		final File background = isEmpty(backgroundImage) ? null : new File(base, backgroundImage);
		// The picture is used only when photos are shown, a name is given and that file exists;
		// otherwise the cards have no background.
		final boolean useBackground = showPhotos && background != null && background.isFile();
		// Rows that fit down the page, at least 1. Each row takes a card plus a gap, and the last
		// row needs no gap: 11 in page, 0.5 margin, 3 in cards, 0.25 gap gives 10.75 / 3.25 = 3
		// rows.
		final int rows = Math.max(1,
				(int) ((pageHeight - marginTop + verticalGap) / (cardHeight + verticalGap)));
		final int perPage = rows * columns;

		final StringBuilder fo = new StringBuilder();
		fo.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		fo.append("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">\n");
		fo.append("<fo:layout-master-set><fo:simple-page-master master-name=\"cards\" page-width=\"")
				.append(in(pageWidth)).append("\" page-height=\"").append(in(pageHeight))
				.append("\" margin=\"0in\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>\n");
		// One page sequence per page's worth of cards, so each batch starts on a new page.
		for (int first = 0; first < cards.size(); first += perPage) {
			fo.append("<fo:page-sequence master-reference=\"cards\"><fo:flow flow-name=\"xsl-region-body\">\n");
			for (int i = first; i < Math.min(cards.size(), first + perPage); i++) {
				final int slot = i - first;
				// Slots fill in reading order; with 2 columns, slot 3 is the second card of the
				// second row.
				final double left = marginLeft + (slot % columns) * (cardWidth + horizontalGap);
				final double top = marginTop + (slot / columns) * (cardHeight + verticalGap);
				fo.append("<fo:block-container absolute-position=\"absolute\" left=\"").append(in(left))
						.append("\" top=\"").append(in(top)).append("\" width=\"").append(in(cardWidth))
						.append("\" height=\"").append(in(cardHeight))
						.append("\" border=\"0.5pt dashed #999999\" padding=\"").append(in(PADDING))
						.append("\" overflow=\"hidden\"");
				if (useBackground) {
					fo.append(" background-image=\"url('").append(escape(background.toURI().toString()))
							.append("')\" background-repeat=\"no-repeat\"");
				}
				fo.append(">\n");
				for (Line line : cards.get(i)) {
					// Headings print at 1.2 times the font size but keep the 1.3 line height the
					// cut was measured with. no-wrap stops FOP from breaking lines again after
					// they were measured here.
					fo.append("<fo:block font-family=\"sans-serif\" font-size=\"")
							.append(line.heading ? Math.round(fontSize * 1.2) : fontSize).append("pt\"")
							.append(line.heading ? " font-weight=\"bold\"" : "")
							.append(" line-height=\"").append(String.format(Locale.ROOT, "%.1fpt", line.heading ? headingHeightPt : lineHeightPt))
							.append("\" wrap-option=\"no-wrap\">").append(escape(line.text.isEmpty() ? "\u00a0" : line.text))
							.append("</fo:block>\n");
				}
				fo.append("</fo:block-container>\n");
			}
			fo.append("</fo:flow></fo:page-sequence>\n");
		}
		fo.append("</fo:root>\n");

		final File foFile = new File(base, "resultxml2fo.fo");
		final File pdf = new File(base, "recipe_print.pdf");
		try {
			// The FO document is saved before rendering, so it stays on disk even when the
			// conversion fails.
			Files.write(foFile.toPath(), fo.toString().getBytes(StandardCharsets.UTF_8));
			ApacheFopPDFConverter.convert(new StreamSource(new StringReader(fo.toString())), base, pdf);
		} catch (IOException e) {
			// IO and XML failures reach the caller wrapped in FOPException, the only checked
			// exception declared.
			throw new FOPException(e);
		} catch (TransformerException e) {
			throw new FOPException(e);
		}
		return pdf;
	}

	/** Breaks a paragraph into lines of at most width characters, at spaces where it can. */
	private static void wrap(String text, int width, boolean heading, List<Line> out) {
		// Null or blank text adds no lines; a word longer than the width is cut mid-word.
		String rest = text == null ? "" : text.trim();
		if (rest.isEmpty()) {
			return;
		}
		while (rest.length() > width) {
			// Finds the last space at or before width. When there is none, or it sits at 0, the
			// line is cut hard at width; for width 10, "aaaa bbbbbbbbbb" is cut at 4.
			int cut = rest.lastIndexOf(' ', width);
			if (cut <= 0) {
				cut = width;
			}
			out.add(new Line(rest.substring(0, cut).trim(), heading));
			rest = rest.substring(cut).trim();
		}
		if (!rest.isEmpty()) {
			out.add(new Line(rest, heading));
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String in(double inches) {
		// Locale.ROOT keeps a dot as the decimal separator in FO lengths; 0.2 becomes 0.200in.
		return String.format(Locale.ROOT, "%.3fin", inches);
	}

	private static String escape(String s) {
		final StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default:
				// Control characters other than tab, including line breaks, are dropped, as XML
				// 1.0 does not allow most of them.
				if (c >= 0x20 || c == '\t') {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
