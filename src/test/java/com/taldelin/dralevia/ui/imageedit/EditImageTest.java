/*
 * Opens the real image editor on generated pictures and checks the file it saves. halves() paints
 * a red and blue test picture, and openShown() opens the dialog and pumps the display until its
 * canvas holds the picture. The tests then drive the dialog through buttonPressed and read
 * savedPath back with ImageIO. Because the colour layout is known, pixel checks show which turns
 * and crops were applied.
 */
package com.taldelin.dralevia.ui.imageedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.ui.TestRuntime;

/** The image editor turns and crops a recipe picture, and Save writes the edited copy. */
@RunWith(TestRuntime.class)
public class EditImageTest {

	@Test
	public void rotatedAndCroppedPictureIsSaved() throws Exception {
		// 300 x 200: red left half, blue right half
		File png = new File(Files.createTempDirectory("photo").toFile(), "photo.png");
		ImageIO.write(halves(300, 200), "png", png);

		Shell parent = new Shell(Display.getDefault());
		EditImageDialog dialog = openShown(parent, png.getPath());
		assertNotNull("picture not shown", dialog.canvas.image2);

		// two left turns: upside down, blue now on the left
		dialog.buttonPressed(0);
		dialog.buttonPressed(0);
		Rectangle shown = dialog.canvas.image2.getBounds();
		// The selection covers the left half of the picture as shown, which after the two turns is
		// the blue half.
		dialog.canvas.rect = new Rectangle(0, 0, shown.width / 2, shown.height);
		dialog.buttonPressed(4);
		dialog.buttonPressed(5);
		parent.dispose();

		// savedPath must have been filled in by the presses above.
		assertFalse(dialog.savedPath.isEmpty());
		BufferedImage saved = ImageIO.read(new File(dialog.savedPath));
		// Compared as doubles within 2 pixels, which allows for rounding between the rectangle on
		// the shown picture and the saved pixels; 300 x 200 cut in half gives 150 x 200.
		assertEquals(150, saved.getWidth(), 2);
		assertEquals(200, saved.getHeight(), 2);
		// Points 5 pixels in from the top-left and bottom-right corners must both be blue; a
		// missing turn or a crop of the other half would show red there.
		for (int[] p : new int[][] { { 5, 5 }, { saved.getWidth() - 5, saved.getHeight() - 5 } }) {
			// OR-ing 0xff000000 sets the alpha byte, so the pixel compares equal to Color.BLUE's
			// opaque RGB whether or not the saved image has alpha.
			assertEquals("pixel " + p[0] + "," + p[1], Color.BLUE.getRGB(), saved.getRGB(p[0], p[1]) | 0xff000000);
		}
		// The source file is still in place after saving.
		assertTrue(png.isFile());
	}

	@Test
	public void iconIsShownAndSaved() throws Exception {
		// a 32 x 32 icon (24-bit bitmap with its mask): red left half, blue right half
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(halves(32, 32), "bmp", bmp);
		byte[] b = bmp.toByteArray();
		// Size: 22 bytes of icon header plus one directory entry, the bitmap without its 14-byte
		// file header, and 128 bytes of mask (32 rows of 4 bytes); allocate zero-fills, so the
		// mask is left as zeros.
		ByteBuffer ico = ByteBuffer.allocate(22 + b.length - 14 + 128).order(ByteOrder.LITTLE_ENDIAN);
		ico.putShort((short) 0).putShort((short) 1).putShort((short) 1);
		ico.put((byte) 32).put((byte) 32).putShort((short) 0).putShort((short) 1).putShort((short) 24)
				.putInt(b.length - 14 + 128).putInt(22);
		// putInt(22 + 8, 64) rewrites the bitmap's height field to 64, twice the icon height, as
		// the ICO format counts the image and its mask together.
		ico.put(b, 14, b.length - 14).putInt(22 + 8, 64);
		File icon = new File(Files.createTempDirectory("icon").toFile(), "recipe.ico");
		Files.write(icon.toPath(), ico.array());

		Shell parent = new Shell(Display.getDefault());
		EditImageDialog dialog = openShown(parent, icon.getPath());
		assertNotNull("icon not shown", dialog.canvas.image2);
		dialog.buttonPressed(5);
		parent.dispose();

		assertFalse(dialog.savedPath.isEmpty());
		BufferedImage saved = ImageIO.read(new File(dialog.savedPath));
		assertEquals(32, saved.getWidth());
		// (2, 2) lies in the red half and (29, 29) in the blue half; nothing was turned, so the
		// layout is unchanged.
		assertEquals(Color.RED.getRGB(), saved.getRGB(2, 2) | 0xff000000);
		assertEquals(Color.BLUE.getRGB(), saved.getRGB(29, 29) | 0xff000000);
	}

	/** A picture with a red left half and a blue right half. */
	private static BufferedImage halves(int width, int height) {
		BufferedImage source = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = source.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width / 2, height);
		g.setColor(Color.BLUE);
		// width - width / 2 covers odd widths, e.g. 301 gives 150 red and 151 blue columns.
		g.fillRect(width / 2, 0, width - width / 2, height);
		g.dispose();
		return source;
	}

	/** Opens the editor on the file and waits until it shows the picture. */
	private static EditImageDialog openShown(Shell parent, String path) throws InterruptedException {
		parent.setSize(1000, 700);
		EditImageDialog dialog = new EditImageDialog(parent, path, null);
		dialog.open();
		// Waits at most 10 seconds; on timeout it returns anyway, and the caller's assertNotNull
		// reports the failure.
		long until = System.currentTimeMillis() + 10000;
		while (dialog.canvas.image2 == null && System.currentTimeMillis() < until) {
			// readAndDispatch runs pending UI events; the 20 ms sleep happens only when none were
			// waiting.
			if (!parent.getDisplay().readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		return dialog;
	}
}
