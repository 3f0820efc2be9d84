package com.taldelin.dralevia.ocr;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The OCR engine and the picture work done before a scan. Text is recognised by the Tesseract
 * engine, run as the {@code tesseract} program (Debian packages tesseract-ocr and
 * tesseract-ocr-eng); PDF pages are turned into pictures first by {@code pdftoppm} (poppler-utils).
 */
public final class OCRHelper {

	private static final OCRHelper INSTANCE = new OCRHelper();

	/** How long one program run may take. */
	private static final long TIMEOUT_MINUTES = 5;

	/** The engine's version line, once {@link #setupOcr()} found it; null when it is missing. */
	private volatile String engineVersion;

	private OCRHelper() {
	}

	public static OCRHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Looks for the OCR engine once at start-up and reports what was found on the console; scans
	 * fail with a message when it is missing.
	 */
	public void setupOcr() {
		try {
			final String out = run(command("tesseract", "--version"), null);
			// Empty version output still counts as found; otherwise only the first line of the
			// output is kept.
			engineVersion = out.trim().isEmpty() ? "tesseract" : out.trim().split("\n")[0];
			System.out.println("OCR: engine " + engineVersion);
		} catch (IOException e) {
			engineVersion = null;
			System.out.println("OCR: no OCR engine (tesseract) found: " + e.getMessage());
		}
	}

	/**
	 * Cuts a rectangle out of a picture; the rectangle is trimmed to the picture.
	 *
	 * @return a new picture holding the rectangle, or the picture itself when nothing is left.
	 */
	public BufferedImage crop(BufferedImage image, int x, int y, int width, int height) {
		// The origin is clamped into the picture and the size to what is left; x = -5 on a 100
		// wide picture gives x0 = 0 and at most 100 wide.
		final int x0 = Math.max(0, Math.min(x, image.getWidth()));
		final int y0 = Math.max(0, Math.min(y, image.getHeight()));
		final int w = Math.min(width, image.getWidth() - x0);
		final int h = Math.min(height, image.getHeight() - y0);
		// An empty rectangle returns the caller's own picture, not a copy, so changes to the
		// result reach the original.
		if (w <= 0 || h <= 0) {
			return image;
		}
		// Drawn into a new picture rather than returning getSubimage, which shares its pixels with
		// the source.
		final BufferedImage out = new BufferedImage(w, h, imageType(image));
		final Graphics2D g = out.createGraphics();
		g.drawImage(image.getSubimage(x0, y0, w, h), 0, 0, null);
		g.dispose();
		return out;
	}

	/**
	 * Turns a picture clockwise by a quarter turn, times times.
	 */
	public BufferedImage rotateRight(BufferedImage image, int times) {
		// Normalised to 0..3, even for negative counts; -1 gives 3.
		return rotate(image, ((times % 4) + 4) % 4);
	}

	/**
	 * Turns a picture counter-clockwise by a quarter turn, times times.
	 */
	public BufferedImage rotateLeft(BufferedImage image, int times) {
		// Left turns become right turns: 1 left is 3 right, and 4 left is 0.
		return rotate(image, (4 - ((times % 4) + 4) % 4) % 4);
	}

	/** Quarter turns clockwise. */
	private static BufferedImage rotate(BufferedImage image, int quarters) {
		if (quarters == 0) {
			return image;
		}
		final int w = image.getWidth();
		final int h = image.getHeight();
		final boolean swap = quarters % 2 == 1;
		final BufferedImage out = new BufferedImage(swap ? h : w, swap ? w : h, imageType(image));
		final AffineTransform at = new AffineTransform();
		// The translation applies after the rotation to each point and moves the turned picture
		// back into positive coordinates; for one quarter turn, (x, y) ends at (h - y, x).
		switch (quarters) {
		case 1:
			at.translate(h, 0);
			break;
		case 2:
			at.translate(w, h);
			break;
		default:
			at.translate(0, w);
			break;
		}
		at.rotate(Math.PI / 2 * quarters);
		final Graphics2D g = out.createGraphics();
		g.drawImage(image, at, null);
		g.dispose();
		return out;
	}

	private static int imageType(BufferedImage image) {
		// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such pictures are
		// drawn into ARGB.
		return image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
	}

	/**
	 * Reads the text of a picture with the engine.
	 *
	 * @param image the picture.
	 * @param singleColumn whether the page is read as one column of text rather than laid out
	 *            automatically.
	 * @return the text.
	 * @throws IOException if the engine is missing or fails.
	 */
	String recognise(File image, boolean singleColumn) throws IOException {
		// The text is printed to standard output, which run reads back; only English is requested.
		return run(command("tesseract", image.getAbsolutePath(), "stdout", "-l", "eng", "--psm",
				singleColumn ? "4" : "3"), null);
	}

	/**
	 * Renders the pages of a PDF into PNG pictures.
	 *
	 * @param pdf the PDF.
	 * @param folder where the pictures go.
	 * @param prefix the start of their names.
	 * @return the pictures, in page order.
	 * @throws IOException if the renderer is missing or fails, or the PDF has no pages.
	 */
	List<File> renderPdf(File pdf, File folder, String prefix) throws IOException {
		folder.mkdirs();
		// Pages come out in folder as prefix-N.png at 300 dpi.
		run(command("pdftoppm", "-r", "300", "-png", pdf.getAbsolutePath(),
				new File(folder, prefix).getAbsolutePath()), null);
		final List<File> pages = new ArrayList<File>();
		final File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				// Only files with this prefix are picked, so other files in the folder are left
				// out.
				if (f.getName().startsWith(prefix + "-") && f.getName().endsWith(".png")) {
					pages.add(f);
				}
			}
		}
		// pdftoppm numbers the pages with as many digits as the last page needs
		pages.sort((a, b) -> Integer.compare(pageNumber(a, prefix), pageNumber(b, prefix)));
		if (pages.isEmpty()) {
			throw new IOException("The PDF has no pages: " + pdf.getName());
		}
		return pages;
	}

	private static int pageNumber(File f, String prefix) {
		// The number between "prefix-" and ".png"; with the prefix page, page-07.png gives 7.
		// Names that do not parse sort last.
		final String n = f.getName().substring(prefix.length() + 1, f.getName().length() - 4);
		try {
			return Integer.parseInt(n);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	private static List<String> command(String... parts) {
		final List<String> cmd = new ArrayList<String>();
		for (String p : parts) {
			cmd.add(p);
		}
		return cmd;
	}

	/** Runs a program and returns what it printed; a failure carries its error output. */
	private static String run(List<String> cmd, File dir) throws IOException {
		final ProcessBuilder pb = new ProcessBuilder(cmd);
		if (dir != null) {
			pb.directory(dir);
		}
		// Error output goes to a temp file rather than a pipe, so a program that writes a lot
		// there cannot stall while stdout is read.
		final File err = File.createTempFile("ocr", ".err");
		pb.redirectError(err);
		final Process p = pb.start();
		final String out;
		try (InputStream in = p.getInputStream()) {
			final ByteArrayOutputStream buf = new ByteArrayOutputStream();
			final byte[] b = new byte[8192];
			int n;
			// Standard output is read to its end before waiting, so the program cannot stall on a
			// full pipe.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			out = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		}
		try {
			// The wait starts only after the output has ended, so the timeout bounds just the time
			// from then to exit.
			if (!p.waitFor(TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
				p.destroyForcibly();
				throw new IOException(cmd.get(0) + " took too long");
			}
			if (p.exitValue() != 0) {
				final String message = new String(java.nio.file.Files.readAllBytes(err.toPath()),
						StandardCharsets.UTF_8).trim();
				throw new IOException(cmd.get(0) + " failed: " + message);
			}
		} catch (InterruptedException e) {
			p.destroyForcibly();
			// The interrupt status is restored before the IOException is thrown, so callers
			// further up still see it.
			Thread.currentThread().interrupt();
			throw new IOException(cmd.get(0) + " was interrupted");
		} finally {
			// Once the program has started, the error file is removed whether it succeeded,
			// failed, timed out or was interrupted.
			err.delete();
		}
		return out;
	}
}
