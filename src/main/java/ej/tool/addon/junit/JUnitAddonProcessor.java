/*
 * Plugs into the addon framework as the processor with id junit. Its filter accepts .java files
 * under the project's test folders. Each execution is a full rebuild: it empties the output folder
 * and parses every .java file in every test folder. Method annotations are dispatched to parser
 * classes found by name, each file's wrappers are written, and finally the aggregate class
 * covering all files is written. Parse and lexer errors become error markers and processing moves
 * on, while I/O failures are rethrown as RuntimeException.
 */
package ej.tool.addon.junit;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseException;
import com.github.javaparser.TokenMgrError;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;

import ej.tool.addon.AddonProcessor;
import ej.tool.addon.Delta;
import ej.tool.addon.FolderKind;
import ej.tool.addon.JavaProject;
import ej.tool.addon.Marker;
import ej.tool.addon.junit.model.TestClass;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class JUnitAddonProcessor implements AddonProcessor {
	private static final String[] TEST_FILES_EXTENSIONS = { "java" }; //$NON-NLS-1$
	private static final String PROBLEM_PROCESSING_THIS_ANNOTATION = "Problem processing this annotation"; //$NON-NLS-1$
	private static final String PROCESSOR_ID = "junit"; //$NON-NLS-1$

	@Override
	public String getId() {
		return PROCESSOR_ID;
	}

	@Override
	public FolderKind getPreferredOutputFolderKind() {
		return FolderKind.TestJava;
	}

	@Override
	public FilenameFilter getDeltaFilter(final JavaProject project) {

		return new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				// only java files
				if (!name.endsWith(".java")) { //$NON-NLS-1$
					return false;
				}

				// only files located in the test folders
				for (File testFolder : project.getFolders(FolderKind.TestJava)) {
					// Path.startsWith compares whole name elements, so files in any subfolder of a
					// test folder match, but a sibling folder whose name merely begins with the
					// test folder's name does not.
					if (dir.toPath().startsWith(testFolder.toPath())) {
						return true;
					}
				}

				return false;
			}
		};
	}

	@Override
	public List<Marker> execute(ExecutionKind kind, JavaProject project, List<Delta> deltas, File outputFolder) {

		final long start = System.currentTimeMillis();
		final List<Marker> markers = new LinkedList<Marker>();

		// delete whole output folder
		try {
			// Deleting first ensures wrappers for removed test classes or methods do not remain
			// from an earlier run.
			FileUtils.deleteDirectory(outputFolder);
			outputFolder.mkdirs();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		final Collection<TestClass> allTestClasses = new ArrayList<>();
		for (final File testFolder : project.getFolders(FolderKind.TestJava)) {
			for (final File testFile : FileUtils.listFiles(testFolder, TEST_FILES_EXTENSIONS, true)) {
				// Each file is wrapped as an Added delta only so that getDelta supplies the file
				// handed to processFile and to markers.
				final Delta delta = new Delta(project.getProjectFolder(), testFolder, testFile, Delta.DeltaKind.Added,
						FolderKind.TestJava);

				try {
					final Collection<TestClass> testClasses = processFile(delta.getDelta(), outputFolder, markers);
					allTestClasses.addAll(testClasses);
				} catch (ParseException e) {
					// A syntax error marks the whole file, using -1 as the line, and the remaining
					// files are still processed.
					markers.add(new Marker(e.getMessage(), delta.getDelta(), -1, e, Marker.MarkerLevel.Error));
				} catch (TokenMgrError e) {
					markers.add(new Marker(e.getMessage(), delta.getDelta(), -1, e, Marker.MarkerLevel.Error));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		// Generate the class gathering all test classes.
		try {
			// This runs after every file has been parsed, so the common package prefix covers all
			// test classes in the project.
			new AllTestClassesWrapperGenerator().generate(allTestClasses, outputFolder);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		System.out.println("JUnit Addon Processor execution time: " + (System.currentTimeMillis() - start)); //$NON-NLS-1$

		return markers;
	}

	public Collection<TestClass> processFile(final File file, final File outputFolder, final List<Marker> markers)
			throws ParseException, IOException {

		// Annotation parsers are looked up in this class's own package by annotation simple name
		// plus Parser. Example: @Test resolves to ej.tool.addon.junit.TestParser.
		final String packagePrefix = this.getClass().getPackage().getName() + '.';
		// parse the file
		final CompilationUnit cu = JavaParser.parse(file);

		// prepare a map of TestClass
		final Map<String, TestClass> testClasses = new HashMap<>();

		// extract imports
		final List<ImportDeclaration> importStatements = cu.getImports();
		// Import texts are passed on to the wrapper templates, which are rendered with the imports
		// of the file the test class came from.
		final List<String> imports = new ArrayList<>();
		if (importStatements != null) {
			for (ImportDeclaration importStmt : importStatements) {
				imports.add(importStmt.toStringWithoutComments());
			}
		}

		// create a visitor to process method with annotation
		new VoidVisitorAdapter<Void>() {

			@SuppressWarnings("unchecked")
			@Override
			public void visit(MethodDeclaration method, Void arg) {
				for (final AnnotationExpr ann : method.getAnnotations()) {
					try {
						// try to find an associated parser to process the annotation
						final String annotationName = ann.getName().getName();
						// A new parser instance is made by reflection for every annotation, so
						// parser subclasses need a public no-argument constructor and should keep
						// no state between calls.
						final Class<JUnitAnnotationParser> annotationParserClass = (Class<JUnitAnnotationParser>) Class
								.forName(packagePrefix + annotationName + "Parser"); //$NON-NLS-1$
						final JUnitAnnotationParser annotationParser = annotationParserClass.newInstance();
						// invoke annotation parser
						annotationParser.process(cu, method, ann, markers, outputFolder, testClasses);
					} catch (@SuppressWarnings("unused") ClassNotFoundException e) {
						// annotations without an associated parser are ignored
					} catch (InstantiationException | IllegalAccessException e) {
						// A parser class that exists but cannot be instantiated is reported at the
						// method's first line, and the method's other annotations are still tried.
						markers.add(new Marker(PROBLEM_PROCESSING_THIS_ANNOTATION, file, method.getBeginLine(),
								Marker.MarkerLevel.Error));
					}
				}
			}
		}.visit(cu, null);

		// Generate template files.
		final TestWrapperGenerator classGenerator = new TestWrapperGenerator();
		// Wrappers are written per source file, so every test class in the map shares this file's
		// import list.
		classGenerator.generate(imports, testClasses.values(), outputFolder);

		// Keys are full class names, so several annotated methods of one class end up in a single
		// TestClass.
		return testClasses.values();
	}

}
