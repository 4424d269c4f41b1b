/*
 * Runs the JUnit add-on processor over throwaway projects built in a temporary folder and checks
 * the files it writes and the markers it returns. Each test must call newProject first, because it
 * sets the project, test source and output fields that write, generated and the processor calls
 * all resolve paths against. The main test then compiles the test sources together with the
 * generated wrappers and runs their main methods, comparing what they print. The other tests check
 * the delta filter and the error markers for sources that cannot be parsed or processed.
 */
package ej.tool.addon.junit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ej.tool.addon.AddonProcessor.ExecutionKind;
import ej.tool.addon.FolderKind;
import ej.tool.addon.JavaProject;
import ej.tool.addon.Marker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the processor over small test projects, the way the launcher does.
 */
public class JUnitAddonProcessorTest {

	/**
	 * A fresh root is created for each test and deleted after it, so the fixed folder names
	 * "project" and "out" never clash between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File project;
	private File testFolder;
	private File output;

	private JavaProject newProject() throws IOException {
		this.project = this.temp.newFolder("project"); //$NON-NLS-1$
		this.testFolder = new File(this.project, "src/test/java"); //$NON-NLS-1$
		// The output sits under the temporary root but outside the project, so compile, which
		// takes every .java file under the root, picks up the generated wrappers along with the
		// test sources.
		this.output = new File(this.temp.getRoot(), "out"); //$NON-NLS-1$
		return new JavaProject(this.project,
				Collections.singletonMap(FolderKind.TestJava, Collections.singletonList(this.testFolder)));
	}

	/**
	 * The path is relative to the test source folder; FileUtils.writeLines creates missing parent
	 * folders and ends each given line with the platform line separator.
	 */
	private File write(String path, String... lines) throws IOException {
		final File file = new File(this.testFolder, path);
		FileUtils.writeLines(file, Arrays.asList(lines));
		return file;
	}

	/**
	 * The path is relative to the output folder; false when the file is missing or is a directory.
	 */
	private boolean generated(String path) {
		return new File(this.output, path).isFile();
	}

	@Test
	public void deltaFilterAcceptsOnlyJavaFilesOfTheTestFolder() throws IOException {
		final FilenameFilter filter = new JUnitAddonProcessor().getDeltaFilter(newProject());
		final File inTests = new File(this.testFolder, "com/acme"); //$NON-NLS-1$
		assertTrue(filter.accept(inTests, "FooTest.java")); //$NON-NLS-1$
		assertFalse(filter.accept(inTests, "notes.txt")); //$NON-NLS-1$
		// A .java file is rejected when its folder is outside every test source folder of the
		// project.
		assertFalse(filter.accept(new File(this.project, "src/main/java"), "Foo.java")); //$NON-NLS-1$ //$NON-NLS-2$

		// Every folder of the TestJava kind counts, not just the first one listed.
		final File otherTests = new File(this.project, "src/it/java"); //$NON-NLS-1$
		final FilenameFilter twoFolders = new JUnitAddonProcessor().getDeltaFilter(new JavaProject(this.project,
				Collections.singletonMap(FolderKind.TestJava, Arrays.asList(this.testFolder, otherTests))));
		assertTrue(twoFolders.accept(inTests, "FooTest.java")); //$NON-NLS-1$
		assertTrue(twoFolders.accept(otherTests, "BarTest.java")); //$NON-NLS-1$
	}

	@Test
	public void generatedWrappersRunTheTestsThatAreNotIgnored() throws Exception {
		final JavaProject javaProject = newProject();
		write("com/acme/a/CalcTest.java", "package com.acme.a;", "import java.io.IOException;", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"import org.junit.Ignore;", "import org.junit.Test;", "public class CalcTest {", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"@Test public void passes() {}", //$NON-NLS-1$
				"@Test public void fails() { throw new IllegalStateException(\"boom\"); }", //$NON-NLS-1$
				"@Test(expected = IOException.class) public void throwsIt() throws IOException { throw new IOException(); }", //$NON-NLS-1$
				"@Test(expected = IOException.class) public void throwsNothing() {}", //$NON-NLS-1$
				"@Test(expected = IOException.class) public void throwsOther() { throw new IllegalStateException(); }", //$NON-NLS-1$
				"@Ignore @Test public void skipped() { throw new IllegalStateException(); }", "}"); //$NON-NLS-1$ //$NON-NLS-2$
		write("com/acme/b/OtherTest.java", "package com.acme.b;", "public class OtherTest {", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"@org.junit.Test public void works() {}", "}"); //$NON-NLS-1$ //$NON-NLS-2$
		write("com/acme/b/IgnoredTest.java", "package com.acme.b;", "@org.junit.Ignore public class IgnoredTest {", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"@org.junit.Test public void never() { throw new IllegalStateException(); }", "}"); //$NON-NLS-1$ //$NON-NLS-2$

		// With no deltas and a Full run, the processor is expected to find the test sources on its
		// own.
		final List<Marker> markers = new JUnitAddonProcessor().execute(ExecutionKind.Full, javaProject,
				Collections.emptyList(), this.output);

		assertEquals(Collections.emptyList(), markers);
		// _AllTestClasses is expected in com.acme, the package that com.acme.a and com.acme.b
		// share, and every class or method that is not ignored gets its own wrapper.
		for (String path : new String[] { "com/acme/_AllTestClasses.java", "com/acme/a/_AllTests_CalcTest.java", //$NON-NLS-1$ //$NON-NLS-2$
				"com/acme/a/_SingleTest_CalcTest_passes.java", "com/acme/a/_SingleTest_CalcTest_throwsOther.java", //$NON-NLS-1$ //$NON-NLS-2$
				"com/acme/b/_AllTests_OtherTest.java", "com/acme/b/_SingleTest_OtherTest_works.java" }) { //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(path, generated(path));
		}
		// Both the method-level and the class-level @Ignore, written simple or qualified, must
		// suppress wrappers.
		assertFalse(generated("com/acme/a/_SingleTest_CalcTest_skipped.java")); //$NON-NLS-1$
		assertFalse(generated("com/acme/b/_AllTests_IgnoredTest.java")); //$NON-NLS-1$

		final File classes = compile();
		// The order in which the classes run is not fixed, so the lines are split on any line
		// break and sorted; every FAILED line then sorts before every PASSED line.
		final List<String> lines = new ArrayList<>(Arrays.asList(run(classes, "com.acme._AllTestClasses").split("\\R"))); //$NON-NLS-1$ //$NON-NLS-2$
		Collections.sort(lines);
		// throwsNothing expects IOException but returns normally, so an AssertionError names the
		// type as written in the source; throwsOther throws a different type, which is reported as
		// is.
		assertEquals(Arrays.asList("FAILED: com.acme.a.CalcTest.fails: java.lang.IllegalStateException: boom", //$NON-NLS-1$
				"FAILED: com.acme.a.CalcTest.throwsNothing: java.lang.AssertionError: Expected exception: IOException", //$NON-NLS-1$
				"FAILED: com.acme.a.CalcTest.throwsOther: java.lang.IllegalStateException", //$NON-NLS-1$
				"PASSED: com.acme.a.CalcTest.passes", "PASSED: com.acme.a.CalcTest.throwsIt", //$NON-NLS-1$ //$NON-NLS-2$
				"PASSED: com.acme.b.OtherTest.works"), lines); //$NON-NLS-1$
		// trim drops the line break that ends the single printed line.
		assertEquals("PASSED: com.acme.a.CalcTest.throwsIt", run(classes, "com.acme.a._SingleTest_CalcTest_throwsIt").trim()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Compiles the test sources and the wrappers with JUnit, and returns the classes folder.
	 */
	private File compile() throws Exception {
		final File classes = this.temp.newFolder();
		final List<String> args = new ArrayList<>(Arrays.asList("-d", classes.getPath(), "-cp", //$NON-NLS-1$ //$NON-NLS-2$
				new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()));
		for (File source : FileUtils.listFiles(this.temp.getRoot(), new String[] { "java" }, true)) { //$NON-NLS-1$
			args.add(source.getPath());
		}
		// Null streams make the compiler use the standard ones, and 0 means every file compiled;
		// the call needs a JDK, not just a runtime.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		return classes;
	}

	/**
	 * Runs the main of the given compiled class and returns what it printed.
	 */
	private String run(File classes, String className) throws Exception {
		// Kept so that the finally block restores the console even when main throws.
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The parent loader supplies JUnit, so only the compiled test classes and wrappers come
		// from the classes folder.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() },
				getClass().getClassLoader())) {
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8.name()));
			// The cast passes the empty array as the single main argument instead of spreading it
			// as varargs.
			loader.loadClass(className).getMethod("main", String[].class).invoke(null, (Object) new String[0]); //$NON-NLS-1$
		} finally {
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8.name());
	}

	@Test
	public void sourcesThatFailGiveErrorMarkersAndTheOthersAreStillGenerated() throws IOException {
		final JavaProject javaProject = newProject();
		// "void x( {" cannot be parsed, while DefaultTest parses but carries an annotation the
		// processor cannot handle, on its fourth line.
		final File broken = write("Broken.java", "public class Broken {", "void x( {", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		final File odd = write("DefaultTest.java", "public class DefaultTest {", "@org.junit.Test public void ok() {}", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"", "@JUnitAnnotation", "public void odd() {}", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		final List<Marker> markers = new JUnitAddonProcessor().execute(ExecutionKind.Full, javaProject,
				Collections.emptyList(), this.output);

		assertEquals(markers.toString(), 2, markers.size());
		// The order of the two markers is not fixed, so the parse error is picked by its file
		// name.
		final String parseError = markers.get(markers.get(0).toString().contains("Broken") ? 0 : 1).toString(); //$NON-NLS-1$
		// A parse error has no line, so it is reported at -1.
		assertTrue(parseError, parseError.startsWith("Error " + broken + ":-1: Encountered")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(markers.toString(), markers.toString().contains("Error " + odd + ":4: Problem processing this annotation")); //$NON-NLS-1$ //$NON-NLS-2$
		// DefaultTest is in the default package, so its wrappers land at the root of the output
		// despite the other file's failure.
		assertTrue(generated("_AllTests_DefaultTest.java")); //$NON-NLS-1$
		assertTrue(generated("_AllTestClasses.java")); //$NON-NLS-1$
	}
}
