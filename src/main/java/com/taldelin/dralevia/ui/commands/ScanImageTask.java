package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ocr.OCRListener;
import com.taldelin.dralevia.ocr.OCRScanner;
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
class ScanImageTask implements OCRListener, IRunnableWithProgress {
	private final String imagePath;
	
	/**
	 * Set by run; the listener callbacks check it for null, so they still work if they are called
	 * before run stores it.
	 */
	private IProgressMonitor monitor;
	
	ScanImageTask(final String imagePath) {
		this.imagePath = imagePath;
		// Clearing the shared static result here and again in run keeps a file from an earlier
		// scan from being taken as this scan's result.
		ScannedRecipeHandler.lastScanFile = null;
	}
	
	/**
	 * On failure lastScanFile stays null, the monitor is finished and the user is notified on the
	 * UI thread.
	 */
	public void scanFailed(String failureMessage) {
		if (monitor != null) {
			monitor.done();
		}
		System.out.println("OCR: scan failed: " + failureMessage);
		Display.getDefault().syncExec(new ScanFailedRunnable(this));
	}

	public void scanFinished(final File scannedRecipeFile) {
		System.out.println("OCR: Scan success filename: "
				+ scannedRecipeFile.getAbsolutePath());
		// The scanned file reaches ScannedRecipeHandler only through this static field.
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

		OCRScanner scanner = new OCRScanner(imagePath, this,
				AppMaintenance.isOcrEnabled());
		System.out.println("OCR: Input Image FileName: " + imagePath);
		scanner.scan(true, false);
	}

	public void setImage(final File image) {
		// no op
	}
	
	public void useWebService(final boolean useIt) {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// putValue stores "true" or "false" under ocr.ws without sending a property change event.
		store.putValue("ocr.ws", String.valueOf(useIt));
	}
}
