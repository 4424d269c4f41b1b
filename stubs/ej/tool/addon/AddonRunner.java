package ej.tool.addon;

import ej.tool.addon.AddonProcessor.ExecutionKind;
import ej.tool.addon.junit.JUnitAddonProcessor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the host: runs the JUnit add-on processor over a project whose tests are in
 * src/test/java and prints the markers it returns, one a line.
 */
public class AddonRunner {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Usage: AddonRunner <project folder> <output folder>"); //$NON-NLS-1$
			System.exit(2);
		}
		final File projectFolder = new File(args[0]);
		final File testFolder = new File(projectFolder, "src/test/java"); //$NON-NLS-1$
		final JavaProject project = new JavaProject(projectFolder,
				Collections.singletonMap(FolderKind.TestJava, Collections.singletonList(testFolder)));

		final AddonProcessor processor = new JUnitAddonProcessor();
		final FilenameFilter filter = processor.getDeltaFilter(project);
		final List<Delta> deltas = new ArrayList<>();
		for (File file : FileUtils.listFiles(projectFolder, null, true)) {
			if (filter.accept(file.getParentFile(), file.getName())) {
				deltas.add(new Delta(projectFolder, testFolder, file, Delta.DeltaKind.Added, FolderKind.TestJava));
			}
		}

		for (Marker marker : processor.execute(ExecutionKind.Full, project, deltas, new File(args[1]))) {
			System.out.println(marker);
		}
	}
}
