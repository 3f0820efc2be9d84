/*
 * Lets the user pick a scanned recipe file and shows its OCR result beside a recipe editor.
 * importScannedRecipe opens a file dialog and checks the extension. PDFs then go through
 * convertPdf, and other images through importScannedImage. Both paths run an OCR job inside a
 * progress dialog, then ask the controller to show a local page named after the static
 * scannedFile. Afterwards importScannedRecipe updates a per-day scan count in the workbench
 * preferences. The editor, controller and shell given to the constructor are shared by every
 * method.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Perform the action of importing a scanned recipe.
 * 
 */
public class ScannedRecipeImporter {

	/**
	 * The filter name and extension arrays are parallel, with one entry each. They list the same
	 * seven types that importScannedRecipe checks again by hand.
	 */
	private static final String[] filterNames = { "Image Files (*.jpg, *.jpeg, *.bmp, *.gif, *.png, *.tiff, *.pdf)" };
	private static final String[] filterExtensions = { "*.jpg;*.jpeg;*.bmp;*.gif;*.png;*.tiff;*.pdf" };

	private RecipeEditor editor;
	
	private SnipItPage controller;
	
	private Shell shell;
	/**
	 * Static, so one value is shared by every instance. importScannedImage and runOcr read its
	 * name to build the result page address.
	 */
	static File scannedFile;

	/**
	 * Constructor.
	 * 
	 * @param theEditor
	 *            RecipeEditor
	 * @param theController
	 *            SnipItPage
	 * @param theShell
	 *            Shell
	 */
	public ScannedRecipeImporter(final RecipeEditor theEditor,
			final SnipItPage theController, final Shell theShell) {
		super();
		this.editor = null;
		this.controller = null;
		this.shell = null;

		this.editor = theEditor;
		this.controller = theController;
		this.shell = theShell;
	}

	/**
	 * Perform the action of importing a scanned recipe.
	 */
	public final void importScannedRecipe() {
		// Tracked before the dialog opens, so a cancelled selection is still recorded.
		UsageTracker.track(UsageEvent.SCAN_A_RECIPE);
		final Image imgShell = PluginActivator.getDefault().getImage("app");

		final FileDialog fd = new FileDialog(shell, SWT.OPEN);
		fd.setFilterNames(filterNames);
		fd.setFilterExtensions(filterExtensions);
		fd.setText("Import Scanned Recipe...");
		// open returns null when the user cancels, which ends the import before any file or
		// preference work.
		final String selected = fd.open();

		if (selected == null) {
			return;
		}

		final String name = fd.getFileName();

		// Lower-casing makes the check case-insensitive, so a name like Menu.PNG passes. Any other
		// extension gets an info dialog and no import.
		if (!(name.toLowerCase().endsWith(".jpg")
				|| name.toLowerCase().endsWith(".jpeg")
				|| name.toLowerCase().endsWith(".bmp")
				|| name.toLowerCase().endsWith(".gif")
				|| name.toLowerCase().endsWith(".png")
				|| name.toLowerCase().endsWith(".tiff") || name.toLowerCase()
					.endsWith(".pdf"))) {
			Dialogs.getInstance().showInfo(
					AppMessages.getMessage("scan.import.failed.title"),
					AppMessages.getMessage("scan.select.file"), imgShell);
			return;
		}

		final String filterPath = fd.getFilterPath();
		// The path is rebuilt from the filter folder and the file name rather than taken from the
		// value open returned.
		final String fullPath = filterPath + File.separator + fd.getFileName();

		if (fullPath.toLowerCase().endsWith(".pdf")) {
			convertPdf(fullPath, shell, true, false);
		} else {
			importScannedImage(fullPath, shell);
		}
		
		//save OCR statistics
		IPreferenceStore store = PlatformUI.getPreferenceStore();		
		// The count is updated whenever a file with an accepted extension was chosen, whether or
		// not the import above succeeded. If the stored MM/dd/yyyy date equals today and the count
		// is 4, the count becomes 5. An empty stored date or a different day resets the count to
		// 1.
		String lastDate = store.getString("ocr.limit.date");
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		
		if (lastDate == null || lastDate.isEmpty()) {
			store.setValue("ocr.limit.count", 1);
		}
		else {
			int count = store.getInt("ocr.limit.count");
			if (lastDate.equals(formatter.format(now))) {
				store.setValue("ocr.limit.count", ++count);
			} else {
				store.setValue("ocr.limit.count", 1); // this scan is the first of a new day
			}
		}
		// The date is written on every pass so the next scan compares against today.
		store.setValue("ocr.limit.date", formatter.format(now));
	}

	/**
	 * Convert PDF to image and run OCR on it.
	 * 
	 * @param pdfName
	 *            String
	 * @param shell
	 *            Shell
	 * @param captureToEditor
	 *            boolean
	 * @param downloadWp
	 *            boolean
	 */
	private void convertPdf(final String pdfName, final Shell shell,
			final boolean captureToEditor, final boolean downloadWp) {

		// When Version.isVersion11 is false, this path and importScannedImage both return at once
		// without showing a dialog.
		if (!Version.isVersion11()) {
			return;
		}

		String image = null;
		
		final ProgressMonitorDialog progressDialog =
			new ImportProgressDialog(shell);

		try {
			final PdfOcrImporter cmd = new PdfOcrImporter(pdfName);
			// Runs the job forked and not cancelable. The image path is read only after run
			// returns, and any failure inside the job arrives wrapped in
			// InvocationTargetException.
			progressDialog.run(true, false, cmd);
			image = cmd.getImagePath();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
			Image imgShell = PluginActivator.getDefault()
					.getImage("app");
			Dialogs.getInstance().showInfo(
					AppMessages.getMessage("scan.import.failed.title"),
					AppMessages.getMessage("scan.import.failed.msg"), imgShell);
			return;
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Image imgShell = PluginActivator.getDefault()
					.getImage("app");
			Dialogs.getInstance().showInfo("Import Failed",
					"Importing scanned recipe failed.", imgShell);
			return;
		}

		// The PDF's image path is passed as imagePath, and captureToEditor is always true here.
		runOcr(image, true, false);
	}

	/**
	 * Copy the image to a temp file, run OCR on it and show the result.
	 * 
	 * @param imageName
	 *            String
	 * @param shell
	 *            Shell
	 */
	public final void importScannedImage(final String imageName, final Shell shell) {

		if (!Version.isVersion11()) {
			return;
		}

		// Starts as the chosen path and is replaced by the temp copy only after the copy succeeds.
		// If copying throws, OCR and the editor media use the original file.
		String imageNameForTemp = imageName;
		
		// The random temp name keeps the source extension, for example png, so the copy stays the
		// same type.
		String file = FileSupport.randomTempFileName(FilenameUtils.getExtension(imageName));
		// getName drops any folder part, so the copy lands in the folder chosen by
		// FileSupport.getTempFile.
		File to = FileSupport.getTempFile(new File(file).getName());
		try {
			AppFileUtils.copyFile(imageNameForTemp, to.getAbsolutePath());
			imageNameForTemp = to.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		ProgressMonitorDialog progressDialog =
			new ImportProgressDialog(shell);

		try {
			ImageOcrImporter cmd = new ImageOcrImporter(imageNameForTemp);
			progressDialog.run(true, false, cmd);
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
			Image imgShell = PluginActivator.getDefault()
					.getImage("app");
			Dialogs.getInstance().showInfo(
					AppMessages.getMessage("scan.import.failed.title"),
					AppMessages.getMessage("scan.import.failed.msg"), imgShell);
			return;
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Image imgShell = PluginActivator.getDefault()
					.getImage("app");
			Dialogs.getInstance().showInfo(
					AppMessages.getMessage("scan.import.failed.title"), 
					AppMessages.getMessage("scan.import.failed.msg"), imgShell);
			return;
		}
		
		// Built the same way as in runOcr but without its null check or slash cleanup, so
		// scannedFile must already be set here.
		String newfile = "/temp/" + scannedFile.getName();
		String url = "http://localhost:5918/staticfile" + newfile + "?src=ws";

		sendToEditor(url);

		// The controller's editor takes the image path and is marked modified, so the change
		// counts as unsaved.
		if (controller != null) { 
			if (controller.getRecipeEditor() != null) {
				controller.getRecipeEditor().setMediaPath(imageNameForTemp, MediaType.IMAGE);
				controller.getRecipeEditor().setModified(true);
			}
		}
	}

	/**
	 * Show the OCR result page and hand the recipe editor to the controller.
	 * 
	 * @param imagePath
	 *            String
	 * @param captureToEditor
	 *            boolean
	 * @param downloadWp
	 *            boolean
	 */
	private void runOcr(final String imagePath, final boolean captureToEditor, final boolean downloadWp) {

		// Without a scanned file there is no page to show. In that case nothing is sent and the
		// controller keeps its current editor.
		if (scannedFile == null) {
			System.out.println("OCR: scanned htmi file is null");
			return;
		}
		

		String shortened = "/temp/" + scannedFile.getName();
		
		String url = "http://localhost:5918/staticfile";
		url = url + shortened + "?src=ws";
		
		System.out.println("OCR: file url " + url);
		// Any run of four slashes is cut to two before the address is sent.
		if (url.contains("////")) {
			url = url.replace("////", "//");
		}

		System.out.println("OCR: file url after replacements " + url);
		sendToEditor(url);

		// Both branches hand this editor to the controller. They differ only in whether the image
		// is added to the editor's media or the editor switches to tab 1.
		if (captureToEditor) {
			captureScan(imagePath);

			if (controller != null) {
				controller.setRecipeEditor(this.editor);
			}

		} else {
			editor.selectTab(1);

			if (controller != null) {
				controller.setRecipeEditor(this.editor);
			}
		}
	}

	/**
	 * Show the given page in the controller.
	 * 
	 * @param url
	 *            String
	 */
	private void sendToEditor(final String url) {
		// controller must be non-null here, because both callers reach this line before any of
		// their own controller checks.
		controller.showWebPage(url);
	}

	/**
	 * Add the scanned image to the editor's media.
	 * 
	 * @param scannedImage
	 *            String
	 */
	private void captureScan(final String scannedImage) {
		try {
			// The static CaptureHandler field is set before the media path, so it names this
			// editor even if setting the media throws. Any such exception is printed and dropped.
			CaptureHandler.lastRecipeEditor = this.editor;			
			this.editor.setMediaPath(scannedImage, MediaType.IMAGE);
		} catch (final Exception e) {
			e.printStackTrace();
			return;
		}
	}
}
