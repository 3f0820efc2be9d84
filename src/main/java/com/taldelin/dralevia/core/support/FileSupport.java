package com.taldelin.dralevia.core.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The file helpers of {@link com.taldelin.dralevia.ui.support.FileSupport} (workspace, data, content
 * and backup files, reading and writing text), inherited here, plus the installation, media, feed,
 * sync and temp folders, properties files and downloads.
 */
public final class FileSupport extends com.taldelin.dralevia.ui.support.FileSupport {

	/** Name of the media folder inside the data folder. */
	private static final String MEDIA_FOLDER_NAME = "media";

	/** Name of the feed folder inside the data folder. */
	private static final String FEED_FOLDER_NAME = "feeds";

	/** Name of the sync working folder inside the workspace folder. */
	private static final String SYNC_FOLDER_NAME = "sync";

	/** Name of the launcher settings file in the installation folder. */
	private static final String INI_FILE_NAME = "Cook'n.ini";

	/** Connect and read time-out for downloads, in milliseconds. */
	private static final int URL_TIMEOUT = 30000;

	private FileSupport() {
		// exists only to defeat instantiation.
	}

	/**
	 * Deletes a directory with everything inside it.
	 *
	 * @param directory the directory to delete.
	 * @return true if the directory no longer exists.
	 */
	public static boolean deleteDirectory(File directory) {
		if (directory == null) {
			return false;
		}
		// deleteQuietly reports no errors, so the answer is read from the file system afterwards.
		// It is also true when the directory never existed.
		FileUtils.deleteQuietly(directory);
		return !directory.exists();
	}

	/**
	 * Deletes the temp folder and its contents.
	 *
	 * @return true if the temp folder no longer exists.
	 */
	public static boolean deleteTempDirectory() {
		// Files that cannot be deleted keep the folder in place, and the answer is false.
		return deleteDirectory(new File(FileLocations.TEMP_FOLDER_PATH));
	}

	/**
	 * @return the launcher settings file in the installation folder.
	 */
	public static File getDraleviaIniFile() {
		return getInstallationFile(INI_FILE_NAME);
	}

	/**
	 * Returns a file of the feed folder (feed list, icon cache, stored feed pages).
	 *
	 * @param filename the relative name of the file; null or empty for the folder itself.
	 * @return the file in the feed folder, or the feed folder.
	 */
	public static File getFeedFile(String filename) {
		final File folder = getDataFile(FEED_FOLDER_NAME);
		if ((filename == null) || filename.isEmpty()) {
			return folder;
		}
		return new File(folder, filename);
	}

	/**
	 * @return the installation folder.
	 */
	public static File getInstallationFile() {
		return getInstallationFile(null);
	}

	/**
	 * Returns a file of the installation folder.
	 *
	 * @param filename the relative name of the file; null or empty for the folder itself.
	 * @return the file in the installation folder, or the installation folder.
	 */
	public static File getInstallationFile(String filename) {
		if ((filename == null) || filename.isEmpty()) {
			return new File(FileLocations.INSTALLATION_FOLDER_PATH);
		}
		// No separator is added, which works because INSTALLATION_FOLDER_PATH always ends with
		// one.
		return new File(FileLocations.INSTALLATION_FOLDER_PATH + filename);
	}

	/**
	 * @return the media folder of the data folder.
	 */
	public static File getMediaFile() {
		return getMediaFile(null);
	}

	/**
	 * Returns the stored file of a media item.
	 *
	 * @param uuid the media item's uuid, which names its file; null or empty for the folder itself.
	 * @return the media file, or the media folder.
	 */
	public static File getMediaFile(String uuid) {
		final File folder = getDataFile(MEDIA_FOLDER_NAME);
		if ((uuid == null) || uuid.isEmpty()) {
			return folder;
		}
		return new File(folder, uuid);
	}

	/**
	 * @return the sync working folder of the workspace.
	 */
	public static File getSyncFile() {
		return getWorkspaceFile(SYNC_FOLDER_NAME);
	}

	/**
	 * Returns the temp folder, creating it if needed.
	 *
	 * @return the temp folder.
	 */
	public static File getTempFile() {
		final File folder = new File(FileLocations.TEMP_FOLDER_PATH);
		// The folder is created on every call, so a deleted temp folder comes back on the next
		// call.
		createDirectoryIfNotExists(folder);
		return folder;
	}

	/**
	 * Returns a file of the temp folder, creating the folder if needed.
	 *
	 * @param filename the relative name of the file; null or empty for the folder itself.
	 * @return the file in the temp folder.
	 */
	public static File getTempFile(String filename) {
		final File folder = getTempFile();
		if ((filename == null) || filename.isEmpty()) {
			return folder;
		}
		return new File(folder, filename);
	}

	/**
	 * Returns a new, not yet existing file of the temp folder with the given extension.
	 *
	 * @param extension the extension without the dot, for example "png".
	 * @return the file.
	 */
	public static File getTempFileWithExtension(String extension) {
		File file;
		// Only the name is checked free; the file is not created here.
		do {
			file = getTempFile(randomTempFileName(extension));
		} while (file.exists());
		return file;
	}

	/**
	 * Returns a random file name with the given extension.
	 *
	 * @param extension the extension without the dot; null or empty for none.
	 * @return the file name, for example "5f0c...e1.jpg".
	 */
	public static String randomTempFileName(String extension) {
		// Removing the four dashes from the 36-character UUID leaves 32 hex characters.
		final String name = UUID.randomUUID().toString().replace("-", "");
		if ((extension == null) || extension.isEmpty()) {
			return name;
		}
		return name + "." + extension;
	}

	/**
	 * @param filename the relative name of a file in the data folder.
	 * @return its absolute path.
	 */
	public static String getDataFileName(String filename) {
		return getDataFile(filename).getAbsolutePath();
	}

	/**
	 * @param filename the relative name of a file in the workspace folder.
	 * @return its absolute path.
	 */
	public static String getWorkspaceFileName(String filename) {
		return getWorkspaceFile(filename).getAbsolutePath();
	}

	/**
	 * Returns a file of the folder that holds the workspace folder.
	 *
	 * @param filename the relative name of the file; null or empty for the folder itself.
	 * @return the file beside the workspace folder.
	 */
	public static File getWorkspaceParentFile(String filename) {
		if ((filename == null) || filename.isEmpty()) {
			return new File(FileLocations.WORKSPACE_PARENT_FOLDER_PATH);
		}
		// No separator is added, which works because WORKSPACE_PARENT_FOLDER_PATH always ends with
		// one.
		return new File(FileLocations.WORKSPACE_PARENT_FOLDER_PATH + filename);
	}

	/**
	 * Opens the given file for reading.
	 *
	 * @param file the file.
	 * @return the stream, or null if the file is null or cannot be opened.
	 */
	public static FileInputStream openFileInputStream(File file) {
		return file == null ? null : openFileInputStream(file.getAbsolutePath());
	}

	/**
	 * Reads a properties file.
	 *
	 * @param file the properties file.
	 * @return its properties; empty if the file is missing or unreadable.
	 */
	public static Properties readProperties(File file) {
		final Properties props = new Properties();
		// A missing file or a folder gives empty properties rather than an error, so a caller
		// reading "version" sees none.
		if ((file == null) || !file.isFile()) {
			return props;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			props.load(in);
		} catch (IOException e) {
			// Properties read before the failure stay in the result.
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
		}
		return props;
	}

	/**
	 * Writes properties to a file, creating its folder if needed.
	 *
	 * @param props the properties.
	 * @param file the target file.
	 * @return true if the file was written.
	 */
	public static boolean writeProperties(Properties props, File file) {
		OutputStream out = null;
		try {
			// A bare file name has no parent, so no folder is made and the file is written
			// relative to the working directory.
			if (file.getParentFile() != null) {
				FileUtils.forceMkdir(file.getParentFile());
			}
			// Opening the stream truncates the file first, so a failed write can leave it empty or
			// partial.
			out = new FileOutputStream(file);
			// Even with a null comment, store writes a timestamp comment line.
			props.store(out, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Downloads a URL as UTF-8 text.
	 *
	 * @param url the URL.
	 * @return the text, or null if it could not be read.
	 */
	public static String readUrlToString(String url) {
		InputStream in = null;
		try {
			final URLConnection connection = new URL(url).openConnection();
			// Each timeout is 30 seconds. The read timeout applies to each read, so a slow steady
			// download can take longer in total.
			connection.setConnectTimeout(URL_TIMEOUT);
			connection.setReadTimeout(URL_TIMEOUT);
			in = connection.getInputStream();
			// The text is decoded as UTF-8 whatever charset the server declares.
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// MalformedURLException is an IOException, so a malformed URL also answers null.
			System.out.println("[file-support] could not read " + url + ": " + e.getMessage());
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
}
