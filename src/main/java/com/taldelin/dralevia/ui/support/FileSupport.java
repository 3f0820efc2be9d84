package com.taldelin.dralevia.ui.support;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

/**
 * Provides utilities for files and streams in Dralevia.
 */
public class FileSupport {

	/** Reference to the logger. */
	private static ILog LOG = PluginActivator.getDefault().getLog();

	/** Error message if a URL formatted improperly. {0}=URL of the content. */
	private static final String ERR_MALFORMED_URL =
			"A malformed file URL has prevented the file from being read: [{0}]";
	/** Error message if an I/O error occurred reading the file. {0}=URL of the content; {1}=exception message. */
	private static final String ERR_URL_IO_FAILURE =
			"An I/O failure occurred while reading a file from a URL: url=[{0}]; message=[{1}]";
	/** Error message if an I/O error occurred reading the file. {0}=file path of the content; {1}=exception message. */
	private static final String ERR_FILE_IO_FAILURE =
			"An I/O failure occurred while reading a local file: file=[{0}]; message=[{1}]";

	/** Standard character buffer size to use for reading files. */
	private static final int CHAR_BUFFER_SIZE = 4096;

	/**
	 * Downloads the specified URL and returns the contents in a String value.
	 *
	 * @param fileUrl the fully-qualified URL of the target file.
	 *
	 * @return the contents of the file in a String value if successful; null otherwise.
	 */
	public static String downloadFileContent(String fileUrl) {
		InputStream inStream = null;
		InputStreamReader inStreamReader = null;
		BufferedReader reader = null;
		StringBuilder content = new StringBuilder();

		try {
			URL url = new URL(fileUrl);
			inStream = url.openStream();
			// No charset is given, so the platform default encoding decodes the downloaded bytes.
			inStreamReader = new InputStreamReader(inStream);
			reader = new BufferedReader(inStreamReader);
			char[] buffer = new char[CHAR_BUFFER_SIZE];
			int read = 0;
			// Reads in chunks and appends only the count actually read, so a short final chunk
			// adds no stale characters.
			while((read = reader.read(buffer)) != -1) {
				content.append(buffer, 0, read);
			}
		} catch (MalformedURLException e) {
			LOG.log(new Status(Status.ERROR, "com.taldelin.dralevia.ui", "[file-support] " +
					MessageFormat.format(ERR_MALFORMED_URL, fileUrl), e));
			// Setting content to null makes the method return null for any failure, rather than
			// partial text.
			content = null;
		} catch (IOException e) {
			LOG.log(new Status(Status.ERROR, "com.taldelin.dralevia.ui", "[file-support] " +
					MessageFormat.format(ERR_URL_IO_FAILURE, fileUrl, e.getMessage()), e));
			content = null;
		} finally {
			// All three are closed and one failed close skips the rest; the close failure is
			// ignored and content read so far is still returned.
			try {
				if(inStream != null) {
					inStream.close();
				}
				if(inStreamReader != null) {
					inStreamReader.close();
				}
				if(reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				// do nothing...
			}
		}

		// Empty content and failures both return null; otherwise surrounding whitespace is
		// trimmed, so a file of only whitespace returns an empty string.
		return (content != null) && (content.length() >= 1) ? content.toString().trim() : null;
	}

	/**
	 * Ensures the specified directory path exists on the filesystem, creating it if necessary.
	 *
	 * @param path the fully-qualified path of the directory to lookup or create.
	 *
	 * @return a File representing the directory if successful; null otherwise.  If the directory already exists, a
	 * File representing the directory is returned.
	 */
	public static File createDirectoryIfNotExists(String path) {
		if(path == null) {
			return null;
		}
		return createDirectoryIfNotExists(new File(path));
	}

	/**
	 * Ensures the specified directory exists on the filesystem, creating it if necessary.
	 *
	 * @param path the File object representing the target directory.
	 *
	 * @return a File representing the directory if successful; null otherwise.  If the directory already exists, a
	 * File representing the directory is returned.
	 */
	public static File createDirectoryIfNotExists(File path) {
		if(path == null) {
			return null;
		}
		// An existing path counts as success only if it is a directory; a plain file of that name
		// gives null.
		boolean successful = path.exists();
		if(!successful) {
			// mkdirs also creates missing parent folders and returns false if the directory could
			// not be made.
			successful = path.mkdirs();
		} else {
			successful = path.isDirectory();
		}
		return successful ? path : null;
	}

	/**
	 * Reads the contents of the specified file and returns it in a String.
	 *
	 * @param filename the fully-qualified path of the target file.
	 *
	 * @return the contents of the target file if successful; null otherwise.
	 */
	public static String readFileContent(String filename) {
		StringBuilder content = null;
		// A null or empty name, or a missing file, gives a null stream and the method returns null
		// without reading.
		FileInputStream fileIn = openFileInputStream(filename);

		if(fileIn != null) {
			InputStreamReader fileReader = null;
			BufferedReader reader = null;
			try {
				fileReader= new InputStreamReader(fileIn);
				reader = new BufferedReader(fileReader);
				content = new StringBuilder();
				final char[] buffer = new char[CHAR_BUFFER_SIZE];
				int read = 0;
				while((read = reader.read(buffer)) != -1) {
					content.append(buffer, 0, read);
				}
			} catch (IOException e) {
				LOG.log(new Status(Status.ERROR, "com.taldelin.dralevia.ui", "[file-support] " +
						MessageFormat.format(ERR_FILE_IO_FAILURE, filename, e.getMessage()), e));
				content = null;
			} finally {
				try {
					if(fileIn != null) {
						fileIn.close();
					}
					if(fileReader != null) {
						fileReader.close();
					}
					if(reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					// A failure while closing discards content already read, unlike
					// downloadFileContent, which keeps it.
					content = null;
				}
			}
		}

		// Same return rule as downloadFileContent: null for empty or failed reads, trimmed text
		// otherwise.
		return (content != null) && (content.length() >= 1) ? content.toString().trim() : null;
	}

	/**
	 * Opens the specified file and returns a FileInputStream if it exists; null otherwise.
	 *
	 * @param filename the fully-qualified path of the file to be opened.
	 *
	 * @return a FileInputStream for the specified filename if it was successfully opened; null otherwise.
	 */
	public static FileInputStream openFileInputStream(String filename) {
		FileInputStream fileIn = null;
		// Null or empty names return null without logging; only a failed open is logged.
		if((filename != null) && (!filename.isEmpty())) {
			try {
				fileIn = new FileInputStream(new File(filename));
			} catch (FileNotFoundException e) {
				LOG.log(new Status(Status.ERROR, "com.taldelin.dralevia.ui",
						"[file-support] file not found while opening file: " + filename, e));
				fileIn = null;
			}
		}
		return fileIn;
	}

	/**
	 * Creates or replaces the specified file on the filesystem with the given content.
	 *
	 * @param file the target file represented as a File object.
	 * @param content the content to be written as a char array.
	 *
	 * @return the replaced file if successful; null otherwise.
	 */
	public static File createOrReplaceFile(File file, char[] content) {
		File result = file;

		// A null array is written as an empty file instead of failing.
		if(content == null) {
			content = new char[0];
		}

		FileWriter fileWriter = null;
		BufferedWriter writer = null;

		try {
			// the new file is only created if an existing one could be deleted
			boolean deleted = !file.exists() || file.delete();
			// createNewFile returns false if the file reappeared after the delete, and that case
			// returns null without an exception.
			boolean created = deleted && file.createNewFile();
			if(created) {
				fileWriter = new FileWriter(file);
				writer = new BufferedWriter(fileWriter);
				writer.write(content);
				// Flushing the BufferedWriter first pushes its buffered text into the FileWriter;
				// closing the FileWriter first would otherwise lose it.
				writer.flush();
				fileWriter.flush();
			} else {
				result = null;
			}
		} catch (IOException e) {
			LOG.log(new Status(Status.ERROR, "com.taldelin.dralevia.ui",
					"[file-support] error writing/replacing file: " + file, e));
			result = null;
		} finally {
			try {
				// The FileWriter is closed before the BufferedWriter, so its close failure marks
				// the result null, while the later close of the wrapper has nothing left to write
				// and its error is ignored.
				if(fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				result = null;
			}

			try {
				if(writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				// ignore this...
			}
		}

		return result;
	}

	/**
	 * Creates or replaces the specified file on the filesystem with the given content.
	 *
	 * @param filename the target file path.
	 * @param content the content to be written as a char array.
	 *
	 * @return the replaced file if successful; null otherwise.
	 */
	public static File createOrReplaceFile(String filename, char[] content) {
		return createOrReplaceFile(new File(filename), content);
	}

	/**
	 * Creates or replaces the specified file on the filesystem with the given content.
	 *
	 * @param file the target file represented as a File object.
	 * @param content the content to be written as a String object.
	 *
	 * @return the replaced file if successful; null otherwise.
	 */
	public static File createOrReplaceFile(File file, String content) {
		File result = file;

		// A null string is written as an empty file, matching the char-array overload.
		if(content == null) {
			content = "";
		}

		FileWriter fileWriter = null;
		BufferedWriter writer = null;

		try {
			// the new file is only created if an existing one could be deleted
			boolean deleted = !file.exists() || file.delete();
			boolean created = deleted && file.createNewFile();
			if(created) {
				fileWriter = new FileWriter(file);
				writer = new BufferedWriter(fileWriter);
				// The default platform encoding is used by FileWriter, matching the readers in
				// this class.
				writer.write(content);
				writer.flush();
				fileWriter.flush();
			} else {
				result = null;
			}
		} catch (IOException e) {
			LOG.log(new Status(Status.ERROR, "com.taldelin.dralevia.ui",
					"[file-support] error writing/replacing file: " + file, e));
			result = null;
		} finally {
			try {
				if(fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				result = null;
			}

			try {
				if(writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				// ignore this...
			}
		}

		return result;
	}

	/**
	 * Creates or replaces the specified file on the filesystem with the given content.
	 *
	 * @param filename the target file path.
	 * @param content the content to be written as a String object.
	 *
	 * @return the replaced file if successful; null otherwise.
	 */
	public static File createOrReplaceFile(String filename, String content) {
		return createOrReplaceFile(new File(filename), content);
	}

	/**
	 * Returns the File object corresponding to the specified relative filename in the content directory.
	 *
	 * @param filename the relative name of the file in the content directory.
	 *
	 * @return the File object for the given file; the content directory if no filename is given.
	 */
	public static File getContentFile(String filename) {
		// Null or empty names return the folder itself; other names are appended with no separator
		// check, so a leading separator gives a doubled separator.
		if((filename == null) || (filename.isEmpty())) {
			return FileLocations.CONTENT_FOLDER_FILE;
		}
		return new File(FileLocations.CONTENT_FOLDER_PATH + filename);
	}

	/**
	 * Returns the File object representing the content folder.
	 *
	 * @return the File object representing the content directory.
	 */
	public static File getContentFile() {
		return getContentFile(null);
	}

	/**
	 * Returns a File object corresponding to the specified relative filename in the data directory.
	 *
	 * @param filename the relative name of the file in the data directory.
	 *
	 * @return the File object for the given file; the data directory if no filename is given.
	 */
	public static File getDataFile(String filename) {
		if((filename == null) || (filename.isEmpty())) {
			return FileLocations.DATA_FOLDER_FILE;
		}
		return new File(FileLocations.DATA_FOLDER_PATH + filename);
	}

	/**
	 * Returns the File object representing the data folder.
	 *
	 * @return the File object representing the data directory.
	 */
	public static File getDataFile() {
		return getDataFile(null);
	}

	/**
	 * Returns a File object corresponding to the specified relative filename in the workspace directory.
	 *
	 * @param filename the relative name of the file in the workspace directory.
	 *
	 * @return the File object for the given file; the workspace directory if no filename is given.
	 */
	public static File getWorkspaceFile(String filename) {
		if((filename == null) || (filename.isEmpty())) {
			return FileLocations.WORKSPACE_FOLDER_FILE;
		}
		return new File(FileLocations.WORKSPACE_FOLDER_PATH + filename);
	}

	/**
	 * Returns the File object representing the workspace folder.
	 *
	 * @return the File object representing the workspace directory.
	 */
	public static File getWorkspaceFile() {
		return getWorkspaceFile(null);
	}

	/**
	 * Returns a File object representing the backup folder.
	 *
	 * @return the File object representing the backup directory.
	 */
	public static File getBackupFile() {
		return FileLocations.BACKUP_FOLDER_FILE;
	}

}
