package ej.tool.addon;

import java.io.File;

/**
 * Stand-in for the host's API: a problem a processor reports on a file, at a line (-1 when none).
 */
public class Marker {

	/**
	 * The severity of a marker.
	 */
	public enum MarkerLevel {
		Error
	}

	private final String message;
	private final File file;
	private final int line;
	private final MarkerLevel level;

	/**
	 * The cause is not kept: the launcher prints the message alone.
	 */
	public Marker(String message, File file, int line, Throwable cause, MarkerLevel level) {
		this(message, file, line, level);
	}

	public Marker(String message, File file, int line, MarkerLevel level) {
		this.message = message;
		this.file = file;
		this.line = line;
		this.level = level;
	}

	/**
	 * Returns the marker on one line: level, file, line, message, the message's line breaks made spaces.
	 */
	@Override
	public String toString() {
		return this.level + " " + this.file + ":" + this.line + ": " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ this.message.trim().replaceAll("\\s*\\R\\s*", " "); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
