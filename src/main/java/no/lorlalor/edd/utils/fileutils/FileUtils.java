package no.lorlalor.edd.utils.fileutils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Static helpers for reading and writing files.
 */
public class FileUtils {

	/**
	 * Write a text to a file as UTF-8, replacing what the file held.
	 * 
	 * @param fileName
	 *            the path of the file to write.
	 * @param text
	 *            the text to write.
	 * @throws IOException
	 *             if the file cannot be written, e.g. when its folder is missing.
	 */
	public static void writeTextFile(String fileName, String text) throws IOException {
		Files.write(Paths.get(fileName), text.getBytes(StandardCharsets.UTF_8));
	}

}
