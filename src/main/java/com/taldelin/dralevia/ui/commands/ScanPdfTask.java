package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ocr.OCRListener;
import com.taldelin.dralevia.ocr.PDFScanner;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * creates a progress runnable for scanning.
 * 
 */
class ScanPdfTask implements OCRListener, IRunnableWithProgress {
	private String pdfPath;
	
	private IProgressMonitor monitor;
	/**
	 * Null until the scanner calls setImage, so getScannedImagePath returns null before that.
	 */
	private String scannedImagePath = null;

	ScanPdfTask(final String imgNamePage) {
		this.pdfPath = imgNamePage;
		// Clearing the shared static result here and in run stops a file from an earlier scan from
		// passing as this scan's result.
		ScannedRecipeHandler.lastScanFile = null;
	}
	
	public final String getScannedImagePath() {
		return scannedImagePath;
	}
	
	/**
	 * On failure lastScanFile stays null, the monitor is finished, and ScanFailureNotifier is run
	 * on the UI thread through syncExec.
	 */
	public void scanFailed(String failureMessage) {
		if (monitor != null) {
			monitor.done();
		}
		System.out.println("OCR: scan failed: " + failureMessage);
		Display.getDefault().syncExec(new ScanFailureNotifier(this));
	}

	public void scanFinished(final File scannedRecipeFile) {
		System.out.println("OCR: Scan success filename: " + scannedRecipeFile.getAbsolutePath());
		// The scanned file reaches ScannedRecipeHandler only through this static field; the null
		// check covers a callback that arrives before run.
		ScannedRecipeHandler.lastScanFile = scannedRecipeFile;
		if (monitor != null) {
			monitor.done();
		}
	}

	public void run(IProgressMonitor monitor) {
		ScannedRecipeHandler.lastScanFile = null;
		this.monitor = monitor;
		if (this.monitor != null) {
			this.monitor.beginTask("Importing scanned recipe...", IProgressMonitor.UNKNOWN);
		}

		PDFScanner scanner = new PDFScanner(pdfPath, this,
				AppMaintenance.isOcrEnabled());
		System.out.println("OCR: Input Image FileName: " + pdfPath);
		scanner.scan();
	}

	public void setImage(final File image) {
		// Keeps the absolute path of the image the scanner reports, which getScannedImagePath
		// returns.
		this.scannedImagePath = image.getAbsolutePath();
	}
	
	public void useWebService(final boolean useIt) {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// putValue stores "true" or "false" under ocr.ws without firing a property change event.
		store.putValue("ocr.ws", String.valueOf(useIt));
	}
}
