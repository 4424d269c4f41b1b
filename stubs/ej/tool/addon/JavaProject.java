package ej.tool.addon;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's API: a Java project, its folder and its folders of each kind.
 */
public class JavaProject {

	private final File projectFolder;
	private final Map<FolderKind, List<File>> folders;

	public JavaProject(File projectFolder, Map<FolderKind, List<File>> folders) {
		this.projectFolder = projectFolder;
		this.folders = folders;
	}

	public File getProjectFolder() {
		return this.projectFolder;
	}

	public List<File> getFolders(FolderKind kind) {
		final List<File> kindFolders = this.folders.get(kind);
		return kindFolders != null ? kindFolders : Collections.<File> emptyList();
	}
}
