package com.taldelin.dralevia.ocr;

import java.io.File;

/**
 * Told by {@link OCRScanner} and {@link PDFScanner} how a scan went. The calls come from the
 * scanning thread.
 */
public interface OCRListener {

	/**
	 * The scan could not produce text.
	 *
	 * @param failureMessage why.
	 */
	void scanFailed(String failureMessage);

	/**
	 * The scan is done.
	 *
	 * @param scannedRecipeFile the page holding the recognised text, in the workspace temp folder.
	 */
	void scanFinished(File scannedRecipeFile);

	/**
	 * The picture the text is read from: the image itself, or the first page of a PDF.
	 *
	 * @param image the picture file.
	 */
	void setImage(File image);

	/**
	 * Records whether scans are handed to the OCR service.
	 *
	 * @param useIt the choice.
	 */
	void useWebService(boolean useIt);
}
