package com.taldelin.dralevia.ocr;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Turns plain text (a scan's recognised text, pasted text) into a page of the workspace temp
 * folder, which the Scan-It browser shows through the static file servlet so the user can copy
 * parts of it into a recipe.
 */
public final class HTMLMaker {

	private HTMLMaker() {
	}

	/**
	 * Writes the page: text blocks separated by blank lines become paragraphs, and the lines of
	 * a block are kept as lines.
	 *
	 * @param title the page's title; null for "Scanned Recipe".
	 * @param text the text; null for an empty page.
	 * @return the page, {@code <workspace>/temp/scan_<time>.htm}.
	 * @throws IOException if the page cannot be written.
	 */
	public static File makeHtml(String title, String text) throws IOException {
		return makeHtml(title, text, null);
	}

	/**
	 * Writes the page with the scanned picture above the text, so the capture tool bar's Edit
	 * Image finds it; the picture is one of the workspace temp folder, as the page is.
	 *
	 * @param image the scanned picture; null for none.
	 */
	public static File makeHtml(String title, String text, File image) throws IOException {
		// Only null gets the default title; an empty title is kept as it is.
		final String heading = title == null ? "Scanned Recipe" : title;
		final StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\"/>\n<title>")
				.append(escape(heading)).append("</title>\n")
				.append("<style>body{font-family:sans-serif;font-size:14px;margin:16px;}p{margin:0 0 12px 0;}</style>\n")
				.append("</head>\n<body>\n");
		if (image != null) {
			// Referenced by its bare file name, relative to the page, so it resolves only when the
			// picture sits in the temp folder next to the page.
			html.append("<p><img src=\"").append(escape(image.getName())).append("?src=ws\" alt=\"\" style=\"max-width:100%\"/></p>\n");
		}
		if (text != null) {
			// Windows and old Mac line ends become \n first, so the block and line splits below
			// see only one kind.
			final String normalised = text.replace("\r\n", "\n").replace('\r', '\n');
			// Blocks split on a blank line, including one holding only spaces; "a\nb\n \nc" gives
			// the paragraphs "a<br/>b" and "c".
			for (String block : normalised.split("\n\\s*\n")) {
				if (block.trim().isEmpty()) {
					continue;
				}
				html.append("<p>");
				boolean first = true;
				for (String line : block.split("\n")) {
					if (line.trim().isEmpty()) {
						continue;
					}
					if (!first) {
						html.append("<br/>\n");
					}
					html.append(escape(line.trim()));
					first = false;
				}
				html.append("</p>\n");
			}
		}
		html.append("</body>\n</html>\n");

		// mkdirs does nothing when the folder exists; if the folder cannot be made, Files.write
		// throws the IOException.
		final File folder = new File(FileLocations.TEMP_FOLDER_PATH);
		folder.mkdirs();
		final File page = new File(folder, "scan_" + System.currentTimeMillis() + ".htm");
		Files.write(page.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
		return page;
	}

	private static String escape(String s) {
		// & is replaced first, so the entities added after it are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
