package com.taldelin.dralevia.ocr;

import java.io.File;
import java.io.IOException;

/**
 * Reads the text of a recipe picture with the OCR engine and hands the listener a page of the
 * text (see {@link HTMLMaker}).
 */
public class OCRScanner {

	private final String imagePath;
	private final OCRListener listener;

	/**
	 * @param imagePath the picture's path.
	 * @param listener told how the scan went.
	 * @param useWebService the user's choice of handing scans to the OCR service; the engine
	 *            serving the scans is the one {@link OCRHelper} runs either way.
	 */
	public OCRScanner(String imagePath, OCRListener listener, boolean useWebService) {
		this.imagePath = imagePath;
		this.listener = listener;
	}

	/**
	 * Scans the picture, on the calling thread; the outcome goes to the listener.
	 *
	 * @param asHtml whether the result is a page (otherwise a text file).
	 * @param singleColumn whether the picture is read as one column of text.
	 */
	public void scan(boolean asHtml, boolean singleColumn) {
		// A null path gets the same "not found" failure as a missing file, so the listener always
		// hears how the scan went.
		final File image = imagePath == null ? null : new File(imagePath);
		if (image == null || !image.isFile()) {
			listener.scanFailed("Image file not found: " + imagePath);
			return;
		}
		// The listener gets the picture before recognition starts, so it has it even when the scan
		// then fails.
		listener.setImage(image);
		try {
			final String text = OCRHelper.getInstance().recognise(image, singleColumn);
			// Text that is only whitespace counts as no text at all.
			if (text.trim().isEmpty()) {
				listener.scanFailed("No text was recognised in " + image.getName());
				return;
			}
			listener.scanFinished(PDFScanner.result(text, asHtml, image));
		} catch (IOException e) {
			listener.scanFailed(e.getMessage());
		}
	}
}
