/*
 * Tests the theme service together with the theme exporter and importer. The first test stores a
 * user theme with a text template and a binary file, gives it to a new cookbook, exports it to a
 * file, and deletes it. It then checks that the cookbook falls back to the default theme, imports
 * the file on a throwaway shell, and compares both files with what went in. The second test puts a
 * directory where the exporter's temporary copy of a theme file would go, and expects the export
 * to end in UncheckedIOException.
 */
package com.dralevia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.ThemeSource;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.export.ThemeExporter;

/** A theme applied to a cookbook, exported to a theme file, deleted, and imported back from the file. */
@RunWith(TestRuntime.class)
public class ThemeRoundTripTest {

	@Test
	public void themeSurvivesExportDeleteAndImport() throws Exception {
		ThemeService themes = ServiceFactory.getInstance().getThemeService();
		// The nanoTime suffix gives each run its own name, so getThemeByName finds only this run's
		// theme and the null check after the delete is not upset by themes left from earlier runs.
		String name = "Rustic Linen " + System.nanoTime();
		// Compared byte for byte with the imported copy at the end of the test.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
		Theme theme = new Theme();
		theme.setDisplayName(name);
		theme.setThemeSource(ThemeSource.USER);
		theme.setVisible(true);
		List<ThemeFile> files = new ArrayList<ThemeFile>();
		files.add(file("cookbook.ftl", false, "<h1>${cookbook.title}</h1>", null));
		files.add(file("paper.png", true, null, png));
		theme.setThemeFiles(files);
		Long themeId = themes.addTheme(theme, SyncOption.NO_SYNC);

		// applied to a cookbook as the theme dialog does
		CookBook book = new CookBook();
		book.setTitle("Themed Book " + System.nanoTime());
		long bookId = ServiceFactory.getInstance().getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		// The returned id is put on the book object, because updateDescriptorTheme receives the
		// book itself and getThemeForDescriptor is then asked by that id.
		book.setId(bookId);
		themes.updateDescriptorTheme(themeId, book, SyncOption.NO_SYNC);
		assertEquals(name, themes.getThemeForDescriptor(bookId).getDisplayName());

		File thm = new File(Files.createTempDirectory("theme").toFile(), "rustic.thm");
		ThemeExporter.getInstance().exportTheme(themes.getThemeById(themeId), thm.getPath());
		assertTrue(thm.length() > 0);

		// the cookbook then shows in the default theme (the schema's Classic, made default at start-up)
		if (themes.findDefaultTheme() == null) {
			// Without a default, findDefaultTheme would give null and the fallback check after the
			// delete could not compare ids.
			themes.setDefaultTheme(themes.getThemeByName("Classic").getId());
		}
		themes.deleteTheme(themes.getThemeById(themeId), SyncOption.NO_SYNC);
		assertNull(themes.getThemeByName(name));
		assertEquals(themes.findDefaultTheme().getId(), themes.getThemeForDescriptor(bookId).getId());

		Shell shell = new Shell(Display.getDefault());
		List<String> notices = new ArrayList<String>();
		// Whatever closeDialogs collects in notices goes into the failure message if no theme
		// comes back from the import.
		Runnable closer = com.taldelin.dralevia.ui.commands.PrintTest.closeDialogs(notices);
		try {
			ThemeImporter.getInstance().importTheme(shell, thm.getPath());
		} finally {
			// A negative delay cancels any timer still pending for closer, so it cannot fire
			// later; because it sits in finally, this also runs when the import throws.
			Display.getDefault().timerExec(-1, closer);
			shell.dispose();
		}

		Theme back = themes.getThemeByName(name);
		assertNotNull("theme not imported; notices " + notices, back);
		// The files are fetched by theme id and attached, so getThemeFile can find them by name.
		back.setThemeFiles(themes.getThemeFiles(back.getId()));
		assertEquals("<h1>${cookbook.title}</h1>", back.getThemeFile("cookbook.ftl").getTextContent());
		assertArrayEquals(png, back.getThemeFile("paper.png").getBinaryContent());
	}

	@Test
	public void themeFileThatCannotBeWrittenFailsTheExport() throws Exception {
		ThemeService themes = ServiceFactory.getInstance().getThemeService();
		Theme theme = new Theme();
		theme.setDisplayName("Blocked Linen " + System.nanoTime());
		theme.setThemeSource(ThemeSource.USER);
		theme.setVisible(true);
		List<ThemeFile> files = new ArrayList<ThemeFile>();
		files.add(file("cookbook.ftl", false, "<h1>${cookbook.title}</h1>", null));
		theme.setThemeFiles(files);
		Long themeId = themes.addTheme(theme, SyncOption.NO_SYNC);

		// a folder in the temp place of the theme file makes its write fail
		File blocked = FileSupport.getTempFile(themeId + "_cookbook.ftl");
		// mkdirs returns true only if it made the directory, so a path that already exists fails
		// the test here rather than in the export.
		assertTrue(blocked.mkdirs());
		File thm = new File(Files.createTempDirectory("theme").toFile(), "blocked.thm");
		try {
			ThemeExporter.getInstance().exportTheme(themes.getThemeById(themeId), thm.getPath());
			// fail throws AssertionError, which the catch below does not take, so a silent success
			// fails the test and reports the archive size.
			fail("export reported success without the theme file; archive " + thm.length() + " bytes");
		} catch (UncheckedIOException expected) {
			// the error reaches the export dialog's error message
		} finally {
			blocked.delete();
		}
	}

	/**
	 * Each file is marked as a user file; the caller fills the text or the bytes according to
	 * binary and passes null for the other.
	 */
	private static ThemeFile file(String fileName, boolean binary, String text, byte[] bytes) {
		ThemeFile f = new ThemeFile();
		f.setFileName(fileName);
		f.setBinary(binary);
		f.setTextContent(text);
		f.setBinaryContent(bytes);
		f.setThemeSource(ThemeSource.USER);
		return f;
	}
}
