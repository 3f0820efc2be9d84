/*
 * Produces thumbnails for recipes, media and cookbooks, either as SWT icons or as PNG bytes
 * written to a servlet response. Most response paths take the same two steps. First,
 * getFittedImageSize reads the source's pixel bounds through SWT, and fitDimension scales them
 * into a box 100 pixels larger than the requested size; the image is resized to that size into a
 * temp file. Then Thumbnailator crops around the center to exactly width by height. When media or
 * its data is missing, a bundled placeholder or a downloaded cookbook cover is used instead, and
 * errors on those paths are swallowed.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.commands.PrintCCR;
import com.taldelin.dralevia.ui.imageedit.ImageReader;
import com.taldelin.dralevia.ui.model.BookInfo;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;

import javax.imageio.IIOException;
import javax.servlet.ServletResponse;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FileUtils;
import org.apache.sanselan.ImageReadException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.osgi.framework.Bundle;

public final class ThumbnailHelper
{
	private static ThumbnailHelper instance = null;

	private ThumbnailHelper()
	{
	}

	public static ThumbnailHelper getInstance()
	{
		if (instance == null) {
			instance = new ThumbnailHelper();
		}
		return instance;
	}

	/**
	 * Picks the list icon: before version 11 it is always the plain recipe icon. Otherwise a video
	 * for the recipe wins over a photo, and a photo counts only if its image has data.
	 */
	public static Image getRecipeImage(RecipeDescriptor descriptor)
	{
		if (!Version.isVersion11()) { return PluginActivator.getDefault().getImage("recipe"); }
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();
		Media media = mediaService.findVideo(descriptor.getId(), 4L);
		if (media != null) { return PluginActivator.getDefault().getImage("recipe_video"); }
		media = mediaService.findImage(descriptor.getId(), 4L);
		if (media != null && media.getMediaData() != null) {
			return PluginActivator.getDefault().getImage("recipe_photo"); }
		return PluginActivator.getDefault().getImage("recipe");
	}

	public static String saveMediaToTempFile(Media media, String prefix)
	{
		if (media != null && media.getMediaData() != null && media.getMediaContentType() != null) {
			// The file name is the prefix plus an extension derived from the content type, and an
			// existing file of that name is replaced.
			File tempFile = FileSupport.getTempFile(prefix + PrintCCR.getFileExtension(media.getMediaContentType()));
			String fileStr = tempFile.getAbsolutePath();
			File file = new File(fileStr);
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(media.getMediaData());
				fos.close();
			} catch (IOException e) {
				// A write failure is only printed, and the path is still returned.
				e.printStackTrace();
			}
			// On macOS, backslashes become forward slashes. The empty string returned below means
			// that media, data or content type was missing.
			if (PlatformSupport.isMac()) {
				fileStr = fileStr.replace("\\", "/");
			}
			return fileStr;
		}
		return "";
	}

	public static void writeMediaThumbnail(Media media, ServletResponse response) throws IOException
	{
		// Missing media yields the bundled recipe icon scaled to 30 by 30; any failure there is
		// swallowed, so the response may stay empty.
		if (media == null || media.getMediaData() == null) {
			Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
			URL url = bundle.getEntry("resources/images/icons/icon_recipes_32@1.5x.png");
			try {
				File tmpFile = new File(FileLocator.toFileURL(url).getPath());
				response.setContentType(MediaType.getContentType(".png"));
				Thumbnails.Builder<?> builder = Thumbnails.of(tmpFile.getAbsolutePath()).size(30,
						30).outputFormat("png");
				builder.toOutputStream(response.getOutputStream());
			} catch (Exception e) {
			}
		} else {
			response.setContentType(MediaType.getContentType(".png"));
			// Stored media is read from the data folder under media/<uuid>, not from the in-memory
			// bytes, and errors here propagate to the caller.
			File file = FileSupport.getDataFile("media" + File.separator + media.getUuid());
			Thumbnails.Builder<File> builder = Thumbnails.of(file).size(30, 30).outputFormat("png");
			builder.toOutputStream(response.getOutputStream());
		}
	}

	// Scales size down to fit into bounds, keeping the aspect ratio.
	private static Dimension fitDimension(Dimension size, Dimension bounds)
	{
		int iw = size.width;
		int ih = size.height;
		int bw = bounds.width;
		int bh = bounds.height;

		// Width is clamped first and height second, each time scaling the other side by the same
		// ratio with integer division. For example, 800x400 into 300x300 gives 300x150. A 400x800
		// source becomes 300x600 after the first step and then 150x300. Sizes already within
		// bounds are not enlarged.
		int w = iw;
		int h = ih;
		if (iw > bw) {
			w = bw;
			h = bw * ih / iw;
		}
		if (h > bh) {
			h = bh;
			w = bh * iw / ih;
		}
		return new Dimension(w, h);
	}

	public final void writeThumbnail(Media media, Long cookBookId, boolean noPlacehoder,
			ServletResponse response, int width, int height) throws IOException
	{
		// Holds the intermediate resized image that each branch writes before cropping.
		File destFile = FileSupport.getTempFileWithExtension("jpg");
		if (media == null || media.getMediaData() == null) {
			// With placeholders allowed, a cookbook cover is tried first, and the generic cookbook
			// image is the fallback when no cover could be written.
			if (!noPlacehoder && !writeBookCoverThumbnail(cookBookId, response, width, height)) {
				Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
				URL url = bundle.getEntry("resources/images/icons/generic-cookbook.jpg");
				try {
					File tmpFile = new File(FileLocator.toFileURL(url).getPath());
					// Scaling into a box 100 pixels larger leaves margin for the center crop to
					// trim to width by height. For example, 120x90 requested from an 800x600
					// source fits into 220x190 as 220x165, which is then cropped.
					Dimension size = getFittedImageSize(tmpFile, width + 100, height + 100);
					net.coobird.thumbnailator.Thumbnails.Builder<?> builder = Thumbnails.of(tmpFile).size(
							size.width, size.height);
					builder.toFile(destFile);

					// The crop reads the intermediate file rather than the source, and the result
					// is written to the response as PNG.
					net.coobird.thumbnailator.Thumbnails.Builder<?> builder2 = Thumbnails.of(destFile)
							.crop(net.coobird.thumbnailator.geometry.Positions.CENTER).size(width, height)
							.outputFormat("png");
					builder2.toOutputStream(response.getOutputStream());
				} catch (Exception e) {
				}
				return;
			}
			// This point is reached when noPlacehoder is true or a book cover was already written.
			// A written book cover ends here; otherwise the recipe placeholder is written.
			if (!noPlacehoder) {
				return;
			}
			Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
			URL url = bundle.getEntry("resources/images/icons/recipe-thumbnail-placeholder_320.png");
			try {
				File tmpFile = new File(FileLocator.toFileURL(url).getPath());
				Dimension size = getFittedImageSize(tmpFile, width + 100, height + 100);
				net.coobird.thumbnailator.Thumbnails.Builder<?> builder = Thumbnails.of(tmpFile).size(
						size.width, size.height);
				builder.toFile(destFile);

				net.coobird.thumbnailator.Thumbnails.Builder<?> builder2 = Thumbnails.of(destFile)
						.crop(net.coobird.thumbnailator.geometry.Positions.CENTER).size(width, height)
						.outputFormat("png");
				builder2.toOutputStream(response.getOutputStream());
			} catch (Exception e) {
			}
			return;
		} else {
			// Exceptions from reading or scaling the stored media reach the caller, unlike in the
			// placeholder branches.
			response.setContentType(MediaType.getContentType(".png"));
			File dataFile = FileSupport.getDataFile("media" + File.separator + media.getUuid());
			Dimension size = getFittedImageSize(dataFile, width + 100, height + 100);
			net.coobird.thumbnailator.Thumbnails.Builder<File> builder = Thumbnails.of(dataFile).size(
					size.width, size.height);
			builder.toFile(destFile);
			net.coobird.thumbnailator.Thumbnails.Builder<?> builder2 = Thumbnails.of(destFile)
					.crop(net.coobird.thumbnailator.geometry.Positions.CENTER).size(width, height)
					.outputFormat("png");
			builder2.toOutputStream(response.getOutputStream());
		}
	}

	/**
	 * Looks up the cookbook by id and searches the editor's cached books for one whose name equals
	 * its title. The first such book whose image URL downloads and scales successfully is written,
	 * and the method returns true. A failure on one match is swallowed and the search continues;
	 * false means no cover was written.
	 */
	private boolean writeBookCoverThumbnail(Long cookBookId, ServletResponse response, int width,
			int height)
	{
		CookBookDescriptor descriptor = ServiceFactory.getInstance().getCookBookService()
				.findCookBookDescriptor(cookBookId);
		if (descriptor == null) return false;
		EditorManager manager = EditorManager.getInstance();
		for (BookInfo book : manager.getCachedBooks()) {
			if (book.getBookName().equals(descriptor.getTitle())) {
				String url = book.getImage();
				if (url != null && !url.isEmpty()) {
					try {
						File tmpFile = FileSupport.getTempFileWithExtension("png");
						FileUtils.copyURLToFile(new URL(url), tmpFile);
						Dimension size = getFittedImageSize(tmpFile, width + 100, height + 100);
						net.coobird.thumbnailator.Thumbnails.Builder<?> builder = Thumbnails.of(tmpFile)
								.size(size.width, size.height);
						// The resized image overwrites the downloaded temp file, which is then
						// cropped.
						builder.toFile(tmpFile);
						net.coobird.thumbnailator.Thumbnails.Builder<?> builder2 = Thumbnails.of(tmpFile)
								.crop(net.coobird.thumbnailator.geometry.Positions.CENTER)
								.size(width, height).outputFormat("png");
						builder2.toOutputStream(response.getOutputStream());
						return true;
					} catch (Exception e) {
					}
				}
			}
		}
		return false;
	}

	public final void writeThumbnailWithFallback(Media media, boolean isRecipeReference,
			ServletResponse response, int width, int height) throws IOException
	{
		try {
			File destFile = FileSupport.getTempFileWithExtension("png");
			// Without media data, plain references get a transparent black square and recipe
			// references get the recipe placeholder; both paths swallow their own errors.
			if (media == null || media.getMediaData() == null) {
				if (!isRecipeReference) {
					Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
					URL url = bundle.getEntry("resources/images/icons/transparent_black_256.png");
					try {
						File tmpFile = new File(FileLocator.toFileURL(url).getPath());
						Dimension size = getFittedImageSize(tmpFile, width + 100, height + 100);
						net.coobird.thumbnailator.Thumbnails.Builder<?> builder = Thumbnails.of(tmpFile).size(
								size.width, size.height);
						builder.toFile(destFile);
						net.coobird.thumbnailator.Thumbnails.Builder<?> builder2 = Thumbnails.of(destFile)
								.crop(net.coobird.thumbnailator.geometry.Positions.CENTER)
								.size(width, height).outputFormat("png");
						builder2.toOutputStream(response.getOutputStream());
					} catch (Exception e) {
					}
					return;
				} else {
					Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
					URL url = bundle.getEntry("resources/images/icons/recipe-thumbnail-placeholder_320.png");
					try {
						File tmpFile = new File(FileLocator.toFileURL(url).getPath());
						Dimension size = getFittedImageSize(tmpFile, width + 100, height + 100);
						net.coobird.thumbnailator.Thumbnails.Builder<?> builder = Thumbnails.of(tmpFile).size(
								size.width, size.height);
						builder.toFile(destFile);
						net.coobird.thumbnailator.Thumbnails.Builder<?> builder2 = Thumbnails.of(destFile)
								.crop(net.coobird.thumbnailator.geometry.Positions.CENTER)
								.size(width, height).outputFormat("png");
						builder2.toOutputStream(response.getOutputStream());
					} catch (Exception e) {
					}
					return;
				}
			}
			response.setContentType(MediaType.getContentType(".png"));
			File dataFile = FileSupport.getDataFile("media" + File.separator + media.getUuid());
			Dimension size = getFittedImageSize(dataFile, width + 100, height + 100);
			net.coobird.thumbnailator.Thumbnails.Builder<File> builder = Thumbnails.of(dataFile).size(
					size.width, size.height);
			builder.toFile(destFile);
			net.coobird.thumbnailator.Thumbnails.Builder<?> builder2 = Thumbnails.of(destFile)
					.crop(net.coobird.thumbnailator.geometry.Positions.CENTER).size(width, height)
					.outputFormat("png");
			builder2.toOutputStream(response.getOutputStream());
		} catch (IIOException e) {
			// The image could not be read by ImageIO, decode it with the own reader instead
			File destFile = FileSupport.getTempFileWithExtension("png");
			// The placeholder branches catch their own exceptions, so failures handled here come
			// from reading the stored media file. That file goes through the same resize and crop
			// once decoded, with its size still taken from SWT bounds.
			File dataFile = FileSupport.getDataFile("media" + File.separator + media.getUuid());
			BufferedImage image = loadBufferedImage(dataFile);
			Dimension size = getFittedImageSize(dataFile, width + 100, height + 100);
			net.coobird.thumbnailator.Thumbnails.Builder<?> builder = Thumbnails.of(image).size(size.width,
					size.height);
			builder.toFile(destFile);
			net.coobird.thumbnailator.Thumbnails.Builder<?> builder2 = Thumbnails.of(destFile)
					.crop(net.coobird.thumbnailator.geometry.Positions.CENTER).size(width, height)
					.outputFormat("png");
			builder2.toOutputStream(response.getOutputStream());
			return;
		}
	}

	/**
	 * Returns null when the reader reports an ImageReadException; other exceptions propagate.
	 */
	private static BufferedImage loadBufferedImage(File file)
	{
		try {
			ImageReader reader = new ImageReader();
			return reader.readImage(file);
		} catch (ImageReadException e) {
			return null;
		}
	}

	// Square images keep their size, all others are fitted into the given bounds.
	private static Dimension getFittedImageSize(File file, int width, int height) throws MalformedURLException
	{
		// The file path is turned into a file URL because ImageDescriptor loads from URLs.
		URL imageUrl = Paths.get(file.getAbsolutePath()).toUri().toURL();
		// The SWT image is created only to read its bounds and is disposed right after.
		Image image = ImageDescriptor.createFromURL(imageUrl).createImage();
		Rectangle bounds = image.getBounds();
		image.dispose();
		// For example, a 500x500 source keeps 500x500 for the intermediate file even when the box
		// passed in is 220x190.
		if (bounds.width == bounds.height) {
			return new Dimension(bounds.width, bounds.height);
		}
		return fitDimension(new Dimension(bounds.width, bounds.height),
				new Dimension(width, height));
	}
}
