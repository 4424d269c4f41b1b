package ej.tool.addon;

/**
 * Stand-in for the host's API: the kinds of source folders of a Java project.
 */
public enum FolderKind {
	TestJava
}
