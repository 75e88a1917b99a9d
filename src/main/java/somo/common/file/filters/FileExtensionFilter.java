package somo.common.file.filters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File filter
 * Accepts files whose name ends with the given extension
 */
public class FileExtensionFilter implements FilenameFilter {

	private final String extension;

	/**
	 * @param extension the extension without the dot, e.g. "csv"
	 */
	public FileExtensionFilter(String extension) {
		this.extension = "." + extension;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(extension);
	}
}
