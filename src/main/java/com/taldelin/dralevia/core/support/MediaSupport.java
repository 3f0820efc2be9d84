package com.taldelin.dralevia.core.support;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Fills media records (images, videos, sounds) with the bytes of a file or a download.
 */
public final class MediaSupport {

	/** Connect and read time-out for downloads, in milliseconds. */
	private static final int URL_TIMEOUT = 30000;

	/**
	 * Created eagerly; the class holds no state, so one instance serves every caller.
	 */
	private static final MediaSupport INSTANCE = new MediaSupport();

	private MediaSupport() {
	}

	/**
	 * @return the shared instance.
	 */
	public static MediaSupport getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads a file into a media record: its bytes become the media data, and the content type is
	 * taken from the file name when the record has none yet.
	 *
	 * @param file the file.
	 * @param media the record to fill.
	 * @return true if the data was read; on failure the record's data is left as it was.
	 */
	public boolean readMediaDataFromFile(File file, Media media) {
		// A missing path or a folder returns false before anything is read.
		if (file == null || !file.isFile()) {
			return false;
		}
		try {
			// The data is set only after the whole file has been read, so a read failure leaves
			// the old data in place.
			media.setMediaData(FileUtils.readFileToByteArray(file));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// A content type already on the record is kept; only a null or empty one is derived from
		// the file's extension.
		if (media.getMediaContentType() == null || media.getMediaContentType().isEmpty()) {
			media.setMediaContentType(MediaType.getContentType(file.getName()));
		}
		return true;
	}

	/**
	 * Reads the file at a path into a media record, as {@link #readMediaDataFromFile(File, Media)}.
	 *
	 * @param path the file's path.
	 * @param media the record to fill.
	 * @return true if the data was read.
	 */
	public boolean readMediaDataFromFilepath(String path, Media media) {
		// Checked first because new File(null) throws NullPointerException.
		return path != null && readMediaDataFromFile(new File(path), media);
	}

	/**
	 * Downloads a URL into a media record: the response body becomes the media data and the
	 * response's content type (for example "text/html" when the address gave a page instead of an
	 * image) replaces the record's content type.
	 *
	 * @param url the address.
	 * @param media the record to fill.
	 * @return true if the data was downloaded; on failure the record is left as it was.
	 */
	public boolean readMediaDataFromUrl(String url, Media media) {
		if (url == null || url.isEmpty()) {
			return false;
		}
		InputStream in = null;
		try {
			final URLConnection connection = new URL(url).openConnection();
			// Without these a stalled server would block the caller indefinitely, since 0 means no
			// limit.
			connection.setConnectTimeout(URL_TIMEOUT);
			connection.setReadTimeout(URL_TIMEOUT);
			connection.setRequestProperty("User-Agent", PlatformSupport.userAgent());
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).setInstanceFollowRedirects(true);
			}
			in = connection.getInputStream();
			// The whole body is held in memory.
			final byte[] data = IOUtils.toByteArray(in);
			media.setMediaData(data);
			String type = connection.getContentType();
			// A response without a content type keeps the record's current type.
			if (type != null) {
				// Parameters are dropped, so "image/png; charset=x" becomes "image/png".
				final int semi = type.indexOf(';');
				if (semi >= 0) {
					type = type.substring(0, semi);
				}
				media.setMediaContentType(type.trim());
			}
			return true;
		} catch (IOException e) {
			// A malformed URL is also an IOException and ends here.
			System.out.println("[media-support] could not download " + url + ": " + e.getMessage());
			return false;
		} finally {
			// in is still null when connecting failed; closeQuietly accepts that.
			IOUtils.closeQuietly(in);
		}
	}
}
