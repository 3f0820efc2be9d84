package com.taldelin.dralevia.ui;

import com.dralevia.ui.AppFileUtils;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;

import de.vonloesch.pdf4eclipse.editors.SimplePDFEditorInput;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

/**
 * File helpers of the older import, print and update code: copying, reading, the launcher
 * settings backup, and starting the helper programs of the installation folder.
 */
public final class FileUtil {

	/** Path of the installation folder, ending with a separator (as the install location URL gives it). */
	public static final String DEFAULTCURRENTFOLDERNAME = Platform.getInstallLocation().getURL().getPath();

	/** Launcher settings file in the installation folder. */
	private static final String INI_FILENAME = "Cook'n.ini";

	/** Backup of the launcher settings file. */
	private static final String INI_BACKUP_FILENAME = "Cook'n_backup.ini";

	private FileUtil() {
		// exists only to defeat instantiation.
	}

	/**
	 * Copies a file, replacing the target.
	 *
	 * @param source the source path.
	 * @param target the target path; its folder is created if needed.
	 * @throws IOException if the copy fails.
	 */
	public static void fileCopy(String source, String target) throws IOException {
		FileUtils.copyFile(new File(source), new File(target));
	}

	/**
	 * Deletes a directory with everything inside it.
	 *
	 * @param directory the directory.
	 * @return true if it no longer exists.
	 */
	public static boolean deleteDirectory(File directory) {
		return FileSupport.deleteDirectory(directory);
	}

	/**
	 * @param file the file.
	 * @return its bytes, or null if it cannot be read.
	 */
	public static byte[] getBytes(File file) {
		try {
			return FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			e.printStackTrace();
			// A failure is only printed, so callers must check for null.
			return null;
		}
	}

	/**
	 * @param file a text file in the platform encoding.
	 * @return its text, or null if it cannot be read.
	 */
	public static String getTextFileContent(File file) {
		try {
			return FileUtils.readFileToString(file, Charset.defaultCharset());
		} catch (IOException e) {
			e.printStackTrace();
			// A failure is only printed, so callers must check for null. The platform encoding
			// means the same file can read differently on another system.
			return null;
		}
	}

	/**
	 * Copies the launcher settings file to its backup before an update may rewrite it.
	 */
	public static void backupIniFile() {
		// Without a settings file nothing is copied, and an older backup stays as it is.
		copyIfExists(FileSupport.getInstallationFile(INI_FILENAME), FileSupport.getInstallationFile(INI_BACKUP_FILENAME));
	}

	/**
	 * Puts the backup of the launcher settings file back in place.
	 */
	public static void restoreIniFile() {
		// Without a backup the current settings file stays untouched.
		copyIfExists(FileSupport.getInstallationFile(INI_BACKUP_FILENAME), FileSupport.getInstallationFile(INI_FILENAME));
	}

	private static void copyIfExists(File source, File target) {
		// A missing source is not an error here.
		if (!source.isFile()) {
			return;
		}
		try {
			FileUtils.copyFile(source, target);
		} catch (IOException e) {
			// A failed copy is only printed, so backup and restore never throw.
			e.printStackTrace();
		}
	}

	/**
	 * Starts a helper program of the installation folder, with that folder as working folder.
	 *
	 * @param exeName the program's file name, for example "register.exe".
	 * @throws IOException if the program is missing or cannot be started.
	 */
	public static void launchExeFile(String exeName) throws IOException {
		final File folder = FileSupport.getInstallationFile();
		final File exe = new File(folder, exeName);
		// A missing program is reported with its full path before any start is tried.
		if (!exe.isFile()) {
			throw new IOException("Program not found: " + exe.getAbsolutePath());
		}
		// Returns once the program has started. The program is not waited for.
		new ProcessBuilder(exe.getAbsolutePath()).directory(folder).start();
	}

	/**
	 * Upgrades an old-format data file that was copied into the workspace's "dralevia8" folder
	 * into the current database.
	 *
	 * @param importFileName the file's name in the "dralevia8" folder.
	 * @throws IOException if the file is missing or the upgrade fails.
	 */
	public static void launchUpgradeExe(String importFileName) throws IOException {
		AppFileUtils.runUpgrade(importFileName);
	}

	/**
	 * Shows the print preview of a print document: the document is written to the workspace
	 * under the given name, turned into a PDF by {@link PDFConverter}, and the PDF is opened in the
	 * PDF editor of the workbench (with no workbench, in the system's PDF viewer).
	 *
	 * @param fileName the document's name: "recipe.xml", "recipes.xml", "cookbook.xml",
	 *            "menu.xml", "shoplist.xml" or "nutrition.xml".
	 * @param document the print document.
	 * @throws IOException if the document cannot be written or no PDF was produced.
	 */
	public static void launchPPreview(String fileName, Document document) throws IOException {
		// WORKSPACE_FOLDER_PATH is joined without a separator, so it has to end with one. An
		// existing file of that name is overwritten.
		final File xmlFile = new File(FileLocations.WORKSPACE_FOLDER_PATH + fileName);
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(xmlFile));
		} catch (TransformerException e) {
			throw new IOException("Cannot write " + xmlFile.getAbsolutePath(), e);
		}
		// The converter gets the folder and the name, not the file. The PDF is looked for in the
		// same folder under pdfNameFor's name.
		PDFConverter.convertXmlToPdf(FileLocations.WORKSPACE_FOLDER_PATH, fileName);
		final File pdf = new File(FileLocations.WORKSPACE_FOLDER_PATH + pdfNameFor(fileName));
		// The converter's outcome is judged only by whether the PDF file exists.
		if (!pdf.isFile()) {
			throw new IOException("No print preview was produced for " + fileName);
		}
		// Takes the first window, not necessarily the active one. A workbench that is not running,
		// or has no window, falls back to the system viewer.
		final IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0 ? PlatformUI.getWorkbench().getWorkbenchWindows()[0] : null;
		if (window == null) {
			// Opens the file with the program the system uses for its type.
			Program.launch(pdf.getAbsolutePath());
			return;
		}
		// as the user's guide (UsersGuideCommand): the preview opens in the PDF editor, whose Print
		// command prints it (PrintHandler)
		try {
			// The editor id has to match the id under which the PDF editor is registered.
			window.getActivePage().openEditor(new SimplePDFEditorInput(EFS.getLocalFileSystem().getStore(Path.fromOSString(pdf.getAbsolutePath()))),
					"de.vonloesch.pdf4eclipse.editors.SimplePDFEditor");
		} catch (PartInitException e) {
			throw new IOException("Cannot open the print preview " + pdf.getAbsolutePath(), e);
		}
	}

	/** The PDF name PDFConverter gives each print document ("recipes.xml" is printed as a chapter). */
	private static String pdfNameFor(String xmlFileName) {
		// For example, "Menu.xml" becomes "menu.pdf" and "recipes.xml" becomes "chapter.pdf". A
		// name without a dot gets ".pdf" appended.
		if (xmlFileName.equalsIgnoreCase("recipes.xml")) {
			return "chapter.pdf";
		}
		final int dot = xmlFileName.lastIndexOf('.');
		return (dot < 0 ? xmlFileName : xmlFileName.substring(0, dot)).toLowerCase() + ".pdf";
	}
}
