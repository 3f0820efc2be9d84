/*
 * Runs OCR on a PDF file as a progress-monitored job and publishes the result file through the
 * static ScannedRecipeImporter.scannedFile field. run clears that field and starts a PDF scanner
 * with this object as its listener. The scanner can hand over an image through setImage, whose
 * path getImagePath then returns, and reports the outcome through scanFinished or scanFailed.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ocr.OCRListener;
import com.taldelin.dralevia.ocr.PDFScanner;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

class PdfOcrImporter implements OCRListener, IRunnableWithProgress {

	private String pdfPath;

	private IProgressMonitor monitor;

	/**
	 * Null until the scanner calls setImage.
	 */
	private String imagePath = null;

	PdfOcrImporter(final String pdfPath) {
		this.pdfPath = pdfPath;
		ScannedRecipeImporter.scannedFile = null;
	}

	public final String getImagePath() {
		return this.imagePath;
	}

	public void scanFailed(final String error) {
		if (monitor != null) {
			monitor.done();
		}
		System.out.println("OCR: scan failed: " + error);
		// syncExec runs the failure dialog on the display thread and waits, since this callback
		// can arrive on the job's thread.
		Display.getDefault().syncExec(new PdfScanFailureNotifier(this));
	}

	public void scanFinished(final File result) {
		System.out.println("OCR: Scan success filename: " + result.getAbsolutePath());
		// The file lands in the shared static field; a failed scan leaves it null because run
		// clears it first.
		ScannedRecipeImporter.scannedFile = result;
		if (monitor != null) {
			monitor.done();
		}
	}

	public void run(final IProgressMonitor monitor) {
		// Cleared again so that a result left over from an earlier scan is not read as this scan's
		// outcome.
		ScannedRecipeImporter.scannedFile = null;
		this.monitor = monitor;
		if (monitor != null) {
			monitor.beginTask("Importing scanned recipe...", IProgressMonitor.UNKNOWN);
		}
		final PDFScanner scanner = new PDFScanner(pdfPath, this, AppMaintenance.isOcrEnabled());
		System.out.println("OCR: Input Image FileName: " + pdfPath);
		scanner.scan();
	}

	public void setImage(final File image) {
		// Only the absolute path is kept, not the File object.
		this.imagePath = image.getAbsolutePath();
	}

	public void useWebService(boolean yes) {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// Stores the flag as the string true or false under the ocr.ws key in the workbench
		// preference store.
		store.putValue("ocr.ws", String.valueOf(yes));
	}

}
