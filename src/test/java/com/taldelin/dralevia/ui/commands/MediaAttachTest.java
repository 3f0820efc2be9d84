/*
 * Creates a book, a chapter and a recipe in the store, writes image and sound files to a temp
 * directory, and passes each file to PSVHandler.attachFile with the recipe id and entity type 4.
 * MediaService.findImage and findAudio then read back what is stored for that pair of values. The
 * first test checks that a wide photo is scaled, that the stored record is reused when a photo is
 * replaced, and that sound is stored raw and also served over HTTP. The second test checks a
 * replacement after the stored row's UUID column has been cleared.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;

/** Photo and sound attached to a stored recipe through PSVHandler, as the add photo/sound commands do; the page server plays the sound. */
@RunWith(TestRuntime.class)
public class MediaAttachTest {

	@Test
	public void widePhotoIsScaledStoredAndReplacedAndSoundIsStoredAsIs() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Media Book " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Media Chapter");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		// The id is set to 0 before addRecipeToFolder, whose returned id is used for every media
		// lookup.
		recipe.setId(0L);
		recipe.setTitle("Media Pie");
		Long recipeId = ContentActions.addRecipeToFolder(recipe, chapterId);
		// get(0) takes the only recipe of the new chapter as the descriptor that attachFile
		// receives.
		RecipeDescriptor rd = sf.getRecipeService().findRecipesByChapterId(chapterId).get(0);
		// The same value goes to attachFile and to every lookup, because media is found by recipe
		// id and this type together.
		long recipeType = 4L;

		File dir = Files.createTempDirectory("media").toFile();
		File wide = new File(dir, "wide.png");
		// The image is blank; only its 2000 by 500 size matters for the scaling check.
		ImageIO.write(new BufferedImage(2000, 500, BufferedImage.TYPE_INT_RGB), "png", wide);
		File small = new File(dir, "small.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", small);
		File sound = new File(dir, "timer.wav");
		// These eight bytes are compared byte for byte after storing and after serving.
		Files.write(sound.toPath(), new byte[] { 'R', 'I', 'F', 'F', 1, 2, 3, 4 });

		MediaService service = sf.getMediaService();
		Shell shell = new Shell(Display.getDefault());
		try {
			// No image exists yet, so the record found after this first attach is the one a
			// replacement must reuse.
			assertNull(service.findImage(recipeId, recipeType));
			PSVHandler.attachFile(MediaType.IMAGE, wide, shell, null, rd, recipeId, recipeType, media(MediaType.IMAGE), false);
			Media stored = service.findImage(recipeId, recipeType);
			assertNotNull(stored);
			assertEquals("image/png", stored.getMediaContentType());
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(stored.getMediaData()));
			// Width 2000 became 1000 and height 500 became 250, so the image was halved and kept
			// its 4:1 ratio.
			assertEquals(1000, image.getWidth());
			assertEquals(250, image.getHeight());

			// a second photo replaces the first one (the record found for the recipe is reused)
			PSVHandler.attachFile(MediaType.IMAGE, small, shell, null, rd, recipeId, recipeType,
					service.findImage(recipeId, recipeType), false);
			Media replaced = service.findImage(recipeId, recipeType);
			// The same id shows that the existing record was updated, and the 40 by 30 file is
			// stored unchanged, byte for byte.
			assertEquals(stored.getId(), replaced.getId());
			assertArrayEquals(Files.readAllBytes(small.toPath()), replaced.getMediaData());

			PSVHandler.attachFile(MediaType.AUDIO, sound, shell, null, rd, recipeId, recipeType, media(MediaType.AUDIO), false);
			assertArrayEquals(Files.readAllBytes(sound.toPath()), service.findAudio(recipeId, recipeType).getMediaData());
			// the recipe page's player plays it from the page server
			try (java.io.InputStream in = new java.net.URL("http://localhost:5918/getSound?rid=" + recipeId + "&entity=" + recipeType).openStream()) {
				// The whole response body must equal the file written above.
				assertArrayEquals(Files.readAllBytes(sound.toPath()), in.readAllBytes());
			}
		} finally {
			// Disposing in finally keeps a failed assertion from leaving the shell open.
			shell.dispose();
		}
	}

	@Test
	public void photoReplacingAStoredPhotoWithoutUuidIsKept() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Uuid Book " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Uuid Chapter");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setId(0L);
		recipe.setTitle("Uuid Pie");
		Long recipeId = ContentActions.addRecipeToFolder(recipe, chapterId);
		RecipeDescriptor rd = sf.getRecipeService().findRecipesByChapterId(chapterId).get(0);
		long recipeType = 4L;
		File dir = Files.createTempDirectory("media").toFile();
		File first = new File(dir, "first.png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", first);
		File second = new File(dir, "second.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", second);

		MediaService service = sf.getMediaService();
		Shell shell = new Shell(Display.getDefault());
		try {
			PSVHandler.attachFile(MediaType.IMAGE, first, shell, null, rd, recipeId, recipeType, media(MediaType.IMAGE), false);
			// The id of this row is used to clear its UUID column with raw SQL run through the
			// export service.
			Media stored = service.findImage(recipeId, recipeType);
			// a photo stored without a uuid, as older data has it
			sf.getExportService().executeScript("UPDATE MEDIA SET UUID = NULL WHERE ID = " + stored.getId() + ";");
			PSVHandler.attachFile(MediaType.IMAGE, second, shell, null, rd, recipeId, recipeType,
					service.findImage(recipeId, recipeType), false);
			// After the replacement, findImage must return the second picture's bytes.
			assertArrayEquals(Files.readAllBytes(second.toPath()), service.findImage(recipeId, recipeType).getMediaData());
		} finally {
			shell.dispose();
		}
	}

	/** A new media record of the type, as uploadMedia hands it to attachFile. */
	private static Media media(MediaType type) {
		Media media = new Media();
		media.setMediaType(type);
		return media;
	}
}
