package com.taldelin.dralevia.ocr;

import com.taldelin.dralevia.core.support.FileLocations;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads the text of a recipe PDF: its pages are rendered into pictures in the workspace temp
 * folder, each is read by the OCR engine, and the listener gets a page of the text (see
 * {@link HTMLMaker}) and the first page's picture.
 */
public class PDFScanner {

	private final String pdfPath;
	private final OCRListener listener;

	/**
	 * @param pdfPath the PDF's path.
	 * @param listener told how the scan went.
	 * @param useWebService the user's choice of handing scans to the OCR service; the engine
	 *            serving the scans is the one {@link OCRHelper} runs either way.
	 */
	public PDFScanner(String pdfPath, OCRListener listener, boolean useWebService) {
		this.pdfPath = pdfPath;
		this.listener = listener;
	}

	/**
	 * Scans the PDF, on the calling thread; the outcome goes to the listener.
	 */
	public void scan() {
		final File pdf = pdfPath == null ? null : new File(pdfPath);
		if (pdf == null || !pdf.isFile()) {
			listener.scanFailed("PDF file not found: " + pdfPath);
			return;
		}
		try {
			// The timestamp prefix keeps this scan's rendered pages apart from earlier ones in the
			// shared temp folder.
			final List<File> pages = OCRHelper.getInstance().renderPdf(pdf,
					new File(FileLocations.TEMP_FOLDER_PATH), "pdfscan_" + System.currentTimeMillis());
			// The first rendered page stands for the whole PDF, both here and as the picture of
			// the result page.
			listener.setImage(pages.get(0));
			final StringBuilder text = new StringBuilder();
			for (File page : pages) {
				final String pageText = OCRHelper.getInstance().recognise(page, false);
				// Blank pages add nothing. Each kept page is trimmed and followed by a blank line,
				// so pages "a" and "b" give "a\n\nb\n\n".
				if (!pageText.trim().isEmpty()) {
					text.append(pageText.trim()).append("\n\n");
				}
			}
			if (text.length() == 0) {
				listener.scanFailed("No text was recognised in " + pdf.getName());
				return;
			}
			// A PDF always yields a page, never a text file.
			listener.scanFinished(result(text.toString(), true, pages.get(0)));
		} catch (IOException e) {
			listener.scanFailed(e.getMessage());
		}
	}

	/** Writes a scan's text as a page showing the scanned picture, or as a text file of the workspace temp folder. */
	static File result(String text, boolean asHtml, File image) throws IOException {
		if (asHtml) {
			return HTMLMaker.makeHtml(null, text, image);
		}
		final File folder = new File(FileLocations.TEMP_FOLDER_PATH);
		// The folder may not exist yet. If it can't be made, Files.write throws the IOException to
		// the caller.
		folder.mkdirs();
		// Names are unique only to the millisecond.
		final File file = new File(folder, "scan_" + System.currentTimeMillis() + ".txt");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
