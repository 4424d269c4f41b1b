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

	private final File projectFolder;
	private final File sourceFolder;
	private final File delta;
	private final DeltaKind kind;
	private final FolderKind folderKind;

	public Delta(File projectFolder, File sourceFolder, File delta, DeltaKind kind, FolderKind folderKind) {
		this.projectFolder = projectFolder;
		this.sourceFolder = sourceFolder;
		this.delta = delta;
		this.kind = kind;
		this.folderKind = folderKind;
	}

	/**
	 * Returns the changed file.
	 */
	public File getDelta() {
		return this.delta;
	}
}
