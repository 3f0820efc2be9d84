/*
 * Runs OCR on one image file as a progress-monitored job and reports the outcome through the
 * static ScannedRecipeImporter.scannedFile field. run clears that field and starts the scanner
 * with this object as its listener. The scanner's callbacks then either store the result file and
 * close the monitor, or close the monitor and show a failure message on the UI thread.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ocr.OCRListener;
import com.taldelin.dralevia.ocr.OCRScanner;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

class ImageOcrImporter implements OCRListener, IRunnableWithProgress {

	private final String imagePath;

	private IProgressMonitor monitor;

	ImageOcrImporter(final String imagePath) {
		this.imagePath = imagePath;
		ScannedRecipeImporter.scannedFile = null;
	}

	public void scanFailed(final String error) {
		if (monitor != null) {
			monitor.done();
		}
		System.out.println("OCR: scan failed: " + error);
		// syncExec runs the failure dialog on the display thread and waits for it, since this
		// callback can arrive on the job's thread.
		Display.getDefault().syncExec(new ImageScanFailureNotifier(this));
	}

	public void scanFinished(final File result) {
		System.out.println("OCR: Scan success filename: " + result.getAbsolutePath());
		// The file lands in the shared static field; a failed scan leaves the field null because
		// run clears it first.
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
		final OCRScanner scanner = new OCRScanner(imagePath, this, AppMaintenance.isOcrEnabled());
		System.out.println("OCR: Input Image FileName: " + imagePath);
		scanner.scan(true, false);
	}

	public void setImage(final File image) {
	}

	public void useWebService(boolean yes) {
	    IPreferenceStore store = PlatformUI.getPreferenceStore();
	    // Stores the flag as the string true or false under the ocr.ws key in the workbench
	    // preference store.
	    store.putValue("ocr.ws", String.valueOf(yes));
	}
}
