/*
 * Builds input for the scan tasks, runs each task through PrintTest.runForked, and reads the
 * result page from ScannedRecipeHandler.lastScanFile with its whitespace squeezed to single
 * spaces. The image test draws two lines of large black text on white, and the PDF test renders
 * two paragraphs to PDF with ITextRenderer; each checks that its text comes back. The last test
 * writes the OCR counters into the preference store to drive CaptureLimits.allowOcr across its
 * daily limit, then restores the defaults.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xhtmlrenderer.pdf.ITextRenderer;

import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.support2.CaptureLimits;

/**
 * Scanning a recipe (OCR by the tesseract program, PDF pages by pdftoppm): the text of the
 * picture or PDF comes out in the page the scan editor shows for copying into the new recipe.
 */
@RunWith(TestRuntime.class)
public class ScanRecipeTest {

	@Test
	public void scannedImageYieldsItsText() throws Exception {
		File png = new File(Files.createTempDirectory("scan").toFile(), "card.png");
		// A wide white canvas with 56-point antialiased text keeps the glyphs large and clear for
		// recognition.
		BufferedImage image = new BufferedImage(1400, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 56));
		// The baselines at 120 and 260 keep the two phrases on separate lines.
		g.drawString("Blueberry Muffins", 60, 120);
		g.drawString("Bake at 400 degrees", 60, 260);
		g.dispose();
		ImageIO.write(image, "png", png);

		PrintTest.runForked(new ScanImageTask(png.getPath()));

		String page = scanPage();
		assertTrue(page, page.contains("Blueberry Muffins"));
		assertTrue(page, page.contains("Bake at 400 degrees"));
		// the page shows the scanned picture, which the capture tool bar's Edit Image edits
		assertTrue(page, page.contains("<img src=\"card.png?src=ws\""));
	}

	@Test
	public void scannedPdfYieldsItsTextAndFirstPagePicture() throws Exception {
		File pdf = new File(Files.createTempDirectory("scan").toFile(), "card.pdf");
		ITextRenderer renderer = new ITextRenderer();
		renderer.setDocumentFromString("<html><body style='font-size:28pt'><p>Ginger Snaps</p>"
				+ "<p>Chill the dough overnight</p></body></html>");
		// layout must run before createPDF so the renderer has pages to write.
		renderer.layout();
		try (OutputStream out = new FileOutputStream(pdf)) {
			renderer.createPDF(out);
		}

		ScanPdfTask task = new ScanPdfTask(pdf.getPath());
		PrintTest.runForked(task);

		String page = scanPage();
		assertTrue(page, page.contains("Ginger Snaps"));
		assertTrue(page, page.contains("Chill the dough overnight"));
		// The task keeps the path of the picture made from the first page, and that path must
		// point to an existing file.
		assertTrue(new File(task.getScannedImagePath()).isFile());
	}

	@Test
	public void nonMembersGetFiveScansADay() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		List<String> titles = new ArrayList<String>();
		// The limit date is stored in month/day/year form; today's date keeps the stored count in
		// force.
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		try {
			store.setValue("ocr.limit.date", today);
			// With 4 scans recorded today, a fifth is still allowed.
			store.setValue("ocr.limit.count", 4);
			assertTrue(CaptureLimits.allowOcr());
			store.setValue("ocr.limit.count", 5);
			// The closer is set up before the refused call opens its dialog, and titles collects
			// each dialog it closes.
			Runnable closer = PrintTest.closeDialogs(titles);
			assertFalse(CaptureLimits.allowOcr());
			// A negative time in timerExec cancels the pending closer.
			Display.getDefault().timerExec(-1, closer);
			assertFalse("no upgrade offer", titles.isEmpty());
			// An old date means the count belongs to another day, so scanning is allowed again.
			store.setValue("ocr.limit.date", "01/01/2000");
			assertTrue(CaptureLimits.allowOcr());
		} finally {
			// Both keys are reset even if an assertion fails, so later tests start from the
			// defaults.
			store.setToDefault("ocr.limit.date");
			store.setToDefault("ocr.limit.count");
		}
	}

	private static String scanPage() throws Exception {
		File page = ScannedRecipeHandler.lastScanFile;
		assertNotNull("no scan result", page);
		// Collapsing whitespace lets phrases match even when the page splits or indents them.
		return FileUtils.readFileToString(page, StandardCharsets.UTF_8).replaceAll("\\s+", " ");
	}
}
