package ej.tool.addon;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Stand-in for the host's API: a processor that the host runs over a Java project.
 */
public interface AddonProcessor {

	/**
	 * How the host runs a processor.
	 */
	enum ExecutionKind {
		Full
	}

	String getId();

	FolderKind getPreferredOutputFolderKind();

	/**
	 * Returns the filter that selects the files whose changes the processor is given.
	 */
	FilenameFilter getDeltaFilter(JavaProject project);

	List<Marker> execute(ExecutionKind kind, JavaProject project, List<Delta> deltas, File outputFolder);
}
