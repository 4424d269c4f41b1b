package ej.tool.addon;

import java.io.File;

/**
 * Stand-in for the host's API: a changed file of a project, found in one of its source folders.
 */
public class Delta {

	/**
	 * How the file changed.
	 */
	public enum DeltaKind {
		Added
	}

	private final File delta;

	/**
	 * Only the changed file is kept: nothing here reads the other values.
	 */
	public Delta(File projectFolder, File sourceFolder, File delta, DeltaKind kind, FolderKind folderKind) {
		this.delta = delta;
	}

	/**
	 * Returns the changed file.
	 */
	public File getDelta() {
		return this.delta;
	}
}
