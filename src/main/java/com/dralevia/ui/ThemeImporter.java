/*
 * Imports themes from a zip archive. importTheme unpacks the archive into the temp folder, then
 * loads theme rows either through an HSQLDB SqlTool script or by parsing the exported DSV files
 * itself, and adds or updates each theme through ThemeService and ThemeUpdateService. extractZip
 * sets hasSqlExport when the archive holds temp_themes_export.dsv, and that flag picks the branch,
 * so it has to be reset before extraction. Theme files travel as temp files named with the theme
 * id, an underscore and the file name, which collectThemeFiles gathers back into ThemeFile
 * objects. The wait cursor set at the start is cleared before each return.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.ThemeSource;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.ThemeUpdateService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.ThemeFileSupport;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.hsqldb.util.SqlTool;
import org.hsqldb.util.SqlTool.SqlToolException;

public class ThemeImporter {

	private static ThemeImporter instance = null;
	private boolean hasSqlExport = false;

	/**
	 * Created on the first call and reused, so hasSqlExport is shared by all imports that go
	 * through this instance.
	 */
	public static ThemeImporter getInstance() {
		if (instance == null) {
			instance = new ThemeImporter();
		}
		return instance;
	}

	/**
	 * Import the destination file into the program
	 * 
	 * @param shell
	 *            the application shell
	 * @param destination
	 *            the destination file
	 */
	public final void importTheme(Shell shell, String destination) {
		shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
		FileSupport.getTempFile();
		String tempImportThemes = "ImportThemes.sql";

		// Reset before extractZip, which may set it; both branch checks below read the value that
		// extraction left.
		hasSqlExport = false;

		Image image = PluginActivator.getDefault().getImage("app");

		ArrayList<String> extractedPaths = extractZip(destination);

		// The \m line makes SqlTool import temp_theme.dsv from the temp folder.
		String m = "\\m " + FileLocations.TEMP_FOLDER_PATH + "temp_theme.dsv";
		// delimiters of the DSV input file
		String command = '*' + " " + '*' + "DSV_COL_DELIM = ||||" + '\n' + '*' + " " + '*' + "DSV_ROW_DELIM = ";
		// The same column and row delimiters are used later to split the DSV files by hand.
		command += "!@#%^&*()";
		command += '\n';

		command += "SET AUTOCOMMIT TRUE;" + '\n';
		command += "\\a TRUE" + '\n';
		// Dropping both tables first lets the script run again after an earlier import.
		command += "DROP TABLE temp_theme_export IF EXISTS;" + '\n';
		command += "DROP TABLE temp_theme IF EXISTS;" + '\n';
		// SELECT INTO creates temp_theme with these five THEME columns, as the table that the \m
		// line fills.
		command += "SELECT ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE INTO temp_theme FROM THEME "
				+ "WHERE ID = 11111111;" + '\n';
		command += m + '\n';
		// The script is written in both branches but only run when the archive has no SQL export.
		File f = FileSupport.getDataFile(tempImportThemes);
		try {
			if (!f.exists())
				f.createNewFile();
			FileWriter fstream;
			fstream = new FileWriter(f);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(command);	
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On a write failure the import stops with the failure message, before any database
			// work.
			Dialogs.getInstance().showInfo(AppMessages.getMessage("finished"),
					AppMessages.getMessage("import.theme.failed.msg"), image);
			shell.setCursor(null);
			return;
		}

		// only when the archive holds no SQL export
		if (!hasSqlExport) {
			try {
				// Runs the script against the file database in the workspace data folder as user
				// sa with an empty password; shutdown=true closes the database when the connection
				// ends.
				SqlTool.objectMain(new String[] {
						"--inlineRc",
						"URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data/dvodb;shutdown=true,"
								+ "USER=" + "sa" + ",password=",
						FileSupport.getDataFileName(tempImportThemes) });

				// The DSV inputs are removed once loaded; a file that is not there is skipped.
				for (String s : new String[] { "temp_themes_export.dsv", "temp_themes_files_export.dsv",
						"temp_theme.dsv" }) {
					f = new File(FileLocations.TEMP_FOLDER_PATH + s);
					if (f.exists())
						f.delete();
				}
			} catch (SqlToolException e) {
				// A script failure ends the import without showing a message.
				e.printStackTrace();
				shell.setCursor(null);
				return;
			}
		}

		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		ThemeUpdateService themeUpdateService = ServiceFactory.getInstance().getThemeUpdateService();

		if (!hasSqlExport) {
			for (Theme theme : themeService.getAllTempThemes()) {
				// Every imported theme becomes a visible user theme that is not the default.
				theme.setThemeSource(ThemeSource.USER);
				theme.setDefaultTheme(false);
				theme.setVisible(true);

				String themeName = theme.getDisplayName();
				// When the update service accepts the name, only the preview and visibility
				// change; otherwise the theme gets its files from the temp folder.
				if (themeUpdateService.updateTheme(themeName, null, true, null)) {
					themeUpdateService.updatePreview(themeName, true);
					theme = themeService.getThemeByName(themeName);
					if (theme != null) {
						themeService.setVisible(theme, SyncOption.SYNC);
					}
				} else {
					if (themeService.getThemeByName(themeName) == null) {
						theme.setThemeFiles(collectThemeFiles(theme, theme.getId()));
						// The id is needed first to find the temp files and is then cleared before
						// addTheme stores the theme.
						theme.setId(null);
						themeService.addTheme(theme, SyncOption.SYNC);
					} else {
						Theme existingTheme = themeService.getThemeByName(themeName);
						existingTheme.setVisible(true);
						existingTheme.setThemeFiles(collectThemeFiles(theme, theme.getId()));
						themeService.updateTheme(existingTheme, SyncOption.SYNC);
					}
				}
			}
		} else {
			String themesExportFile = "temp_theme.dsv";
			FileSupport.getTempFile(themesExportFile);

			try {				
				themesExportFile = "temp_themes_files_export.dsv";
				// Pattern.quote wraps the delimiter in \Q and \E, so split treats its ^, *, ( and
				// ) literally.
				String[] themesExportFiles = FileUtils.readFileToString(FileSupport.getTempFile(themesExportFile))
						.split(Pattern.compile(Pattern.quote("!@#%^&*()")).pattern());
				String[] separatedValuesFiles;
				int index = 0;
				for (final String themeExportFile : themesExportFiles) {
					// The first chunk is skipped; only what follows the first row delimiter is
					// read as data.
					if (index == 0) {
						index++;
						continue;
					} else {
						index++;
					}
					separatedValuesFiles = themeExportFile.split(Pattern.compile(Pattern.quote("||||")).pattern());
					// Example: the row 7||||x||||logo.css||||body{} becomes the temp file
					// 7_logo.css holding body{}, which collectThemeFiles later finds for theme id
					// 7 under the name logo.css. A content field of [null] writes no file.
					if (separatedValuesFiles.length == 4 && !separatedValuesFiles[3].equals("[null]")) {
						String toWrite = separatedValuesFiles[0] + "_" + separatedValuesFiles[2];
						FileUtils.write(FileSupport.getTempFile(toWrite), separatedValuesFiles[3]);
					}
				}

				themesExportFile = "temp_theme.dsv";
				String[] themesExportRows = FileUtils.readFileToString(FileSupport.getTempFile(themesExportFile))
						.split(Pattern.compile(Pattern.quote("!@#%^&*()")).pattern());
				String[] separatedValues;
				index = 0;
				for (final String themeExportRow : themesExportRows) {
					if (index == 0) {
						index++;
						continue;
					} else {
						index++;
					}

					// Rows that do not split into exactly three parts are skipped without notice.
					separatedValues = themeExportRow.split(Pattern.compile(Pattern.quote("||||")).pattern());

					// rows carry the theme id first and the display name second
					if (separatedValues.length == 3) {
						Theme theme = new Theme();
						theme.setThemeSource(ThemeSource.USER);
						theme.setDisplayName(separatedValues[1]);
						theme.setDefaultTheme(false);
						theme.setVisible(true);

						String themeName = theme.getDisplayName();
						if (themeUpdateService.updateTheme(themeName, null, true, null)) {
							themeUpdateService.updatePreview(theme.getDisplayName(), true);
						} else {

							Theme existingTheme = themeService.getThemeByName(themeName);
							if (existingTheme == null) {
								// Long.parseLong throws NumberFormatException for a non-numeric
								// id, and the IOException handler below does not catch it.
								theme.setThemeFiles(collectThemeFiles(theme, Long.parseLong(separatedValues[0])));
								themeService.addTheme(theme, SyncOption.SYNC);
							} else {
								existingTheme.setVisible(true);
								existingTheme.setThemeFiles(collectThemeFiles(theme, Long.parseLong(separatedValues[0])));
								themeService.updateTheme(existingTheme, SyncOption.SYNC);
								themeService.setVisible(existingTheme, SyncOption.SYNC);
							}
						}
					}
				}

				themesExportFile = "temp_themes_files_export.dsv";
				themesExportFiles = FileUtils.readFileToString(FileSupport.getTempFile(themesExportFile))
						.split(Pattern.compile(Pattern.quote("!@#%^&*()")).pattern());
				index = 0;
				for (final String themeExportFile : themesExportFiles) {
					if (index == 0) {
						index++;
						continue;
					} else {
						index++;
					}
					separatedValuesFiles = themeExportFile.split(Pattern.compile(Pattern.quote("||||")).pattern());
					if (separatedValuesFiles.length == 4 && separatedValuesFiles[3] != null) {
						String toWrite = separatedValuesFiles[0] + "_" + separatedValuesFiles[2];
						FileUtils.write(FileSupport.getTempFile(toWrite), separatedValuesFiles[3]);
					}
				}
			} catch (IOException e) {
				// A read failure is printed, and the import still cleans up and reports success.
				e.printStackTrace();
			}
		}

		// Removes the unpacked entries and the temp_theme.dsv copy recorded by extractZip.
		for (String path : extractedPaths) {
			File delete = new File(path);
			delete.delete();
		}

		Dialogs.getInstance().showInfo(AppMessages.getMessage("finished"),
				AppMessages.getMessage("import.theme.success.msg"), image);

		shell.setCursor(null);
	}

	/**
	 * theme must already carry its display name and source, because both are copied into each
	 * ThemeFile.
	 */
	private static List<ThemeFile> collectThemeFiles(Theme theme, long themeId) {
		List<ThemeFile> themeFiles = new ArrayList<ThemeFile>();
		String expectedFilePrefix = themeId + "_";
		for (File file : FileSupport.getTempFile().listFiles()) {
			// Only regular, non-hidden files whose name starts with the id and an underscore
			// match, so id 7 takes 7_a.css but not 17_a.css or 70_a.css.
			if (file.getName().startsWith(expectedFilePrefix) && file.isFile() && !file.isHidden()) {
				ThemeFile themeFile = new ThemeFile();
				String fileName = file.getName();

				fileName = fileName.replace(expectedFilePrefix, "");
				themeFile.setFileName(fileName);
				// Binary status and content type are judged from the file name alone.
				boolean isBinary = ThemeFileSupport.isBinary(file.getName());
				themeFile.setBinary(isBinary);
				themeFile.setContentType(ThemeFileSupport.getContentType(file.getName()));
				themeFile.setThemeName(theme.getDisplayName());
				themeFile.setThemeId(themeId);
				themeFile.setThemeSource(theme.getThemeSource());
				try {
					if (themeFile.isBinary()) {
						themeFile.setBinaryContent(FileUtils.readFileToByteArray(file));
					} else {
						themeFile.setTextContent(FileUtils.readFileToString(file));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				themeFiles.add(themeFile);
			}
		}
		return themeFiles;
	}

	private ArrayList<String> extractZip(String destination) {
		File tempDir = FileSupport.getTempFile();
		// The temp folder is created when missing; a failure to create it is only printed.
		if (!tempDir.exists()) {
			try {
				FileUtils.forceMkdir(tempDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ArrayList<String> extractedPaths = new ArrayList<String>();
		try {
			ZipFile zipFile = new ZipFile(destination);
			Enumeration<? extends ZipEntry> extractedZipEntries = zipFile.entries();
			while (extractedZipEntries.hasMoreElements()) {
				ZipEntry zipEntry = extractedZipEntries.nextElement();
				String extractedFilePath = FileLocations.TEMP_FOLDER_PATH + zipEntry.getName();
				// Entries whose canonical path falls outside the temp folder, such as ../x.txt,
				// are skipped and not recorded for deletion.
				if (!isInsideFolder(new File(FileLocations.TEMP_FOLDER_PATH), new File(extractedFilePath))) {
					continue;
				}
				extractedPaths.add(extractedFilePath);
				copyStream(zipFile.getInputStream(zipEntry), new BufferedOutputStream(new FileOutputStream(
						extractedFilePath)));
				// This entry switches importTheme to the DSV parsing branch, and its copy under
				// temp_theme.dsv is the file that branch reads.
				if (zipEntry.getName().equals("temp_themes_export.dsv")) {
					hasSqlExport = true;
					File copyTo = FileSupport.getTempFile("temp_theme.dsv");
					FileUtils.copyFile(new File(extractedFilePath), copyTo); // temp_themes_export
					extractedPaths.add(copyTo.getAbsolutePath());
				}
			}
			zipFile.close();
		} catch (IOException e1) {
			// An IOException stops extraction; the paths recorded so far are still returned for
			// cleanup.
			e1.printStackTrace();
		}
		return extractedPaths;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		// The trailing separator keeps a sibling such as /tmp/ab from passing as inside /tmp/a.
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		// Canonical paths resolve .. segments and links before the prefix test.
		return file.getCanonicalPath().startsWith(folderPath);
	}

	private static void copyStream(final InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;

		// read returns -1 only at end of stream; a read of 0 bytes just loops again.
		while ((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);
		// Both streams are closed here, so callers hand over streams they no longer need.
		in.close();
		out.close();
	}

}
