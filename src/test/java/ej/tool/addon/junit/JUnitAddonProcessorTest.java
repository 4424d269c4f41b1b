package ej.tool.addon.junit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ej.tool.addon.FolderKind;
import ej.tool.addon.JavaProject;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the processor over small test projects, the way the launcher does.
 */
public class JUnitAddonProcessorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File project;
	private File testFolder;

	private JavaProject newProject() throws IOException {
		this.project = this.temp.newFolder("project"); //$NON-NLS-1$
		this.testFolder = new File(this.project, "src/test/java"); //$NON-NLS-1$
		return new JavaProject(this.project,
				Collections.singletonMap(FolderKind.TestJava, Collections.singletonList(this.testFolder)));
	}

	@Test
	public void deltaFilterAcceptsOnlyJavaFilesOfTheTestFolder() throws IOException {
		final FilenameFilter filter = new JUnitAddonProcessor().getDeltaFilter(newProject());
		final File inTests = new File(this.testFolder, "com/acme"); //$NON-NLS-1$
		assertTrue(filter.accept(inTests, "FooTest.java")); //$NON-NLS-1$
		assertFalse(filter.accept(inTests, "notes.txt")); //$NON-NLS-1$
		assertFalse(filter.accept(new File(this.project, "src/main/java"), "Foo.java")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
