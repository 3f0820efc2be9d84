package com.dralevia.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads file contents.
 */
public final class FileContentReader {

	private FileContentReader() {
	}

	/**
	 * Reads a whole file into memory.
	 */
	public static byte[] readBytes(File file) throws IOException {
		// Reads the whole file into one array. A file too large for an array throws
		// OutOfMemoryError.
		return Files.readAllBytes(file.toPath());
	}
}
