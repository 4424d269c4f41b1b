/*
 * Collects, from test classes that have at least one test method, the longest package prefix they
 * all share. It then writes one Java source named _AllTestClasses in that package, rendered from
 * the AllTestClassesWrapper template, which lists the fully qualified names of the per-class
 * wrappers made by TestWrapperGenerator. The template is created in the constructor and filled by
 * generate, so each instance serves one generate call; JUnitAddonProcessor creates a new one per
 * run. Example: classes in a.b.c, a.b and a.d.e give the package a.
 */
package ej.tool.addon.junit;

import ej.tool.addon.junit.model.TestClass;
import ej.tool.addon.junit.model.TestMethod;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * Generator of a marker class used to gather all the test
 * classes defined in current project.
 */
public class AllTestClassesWrapperGenerator {

	private static final String PACKAGE_NAME_ATTRIBUTE = "packageName"; //$NON-NLS-1$
	private static final String TESTCLASSES_ATTRIBUTE = "testClasses"; //$NON-NLS-1$

	/**
	 * Simple name of the aggregate class, used both as the file name and as the
	 * directory-independent part of the path.
	 */
	private static final String ALLTESTCLASSES_WRAPPER_NAME = "_AllTestClasses"; //$NON-NLS-1$
	private static final String ALLTESTCLASSES_WRAPPER_EXTENSION = ".java"; //$NON-NLS-1$

	private final STGroup group;
	private final ST template;

	AllTestClassesWrapperGenerator() {
		super();

		this.group = new STGroupFile("templates/allTestClassesWrapper.stg"); //$NON-NLS-1$

		// General template
		this.template = this.group.getInstanceOf("AllTestClassesWrapper"); //$NON-NLS-1$
	}

	public void generate(Collection<TestClass> testClasses, File outputFolder) throws IOException {
		List<String> currentPackageParts = null;
		List<String> testClassesName = new ArrayList<String>();
		for (TestClass t : testClasses) {
			// Classes whose methods were all skipped (for example by an ignore annotation) carry
			// no test methods, so they affect neither the prefix nor the listed names.
			if (!t.getTestMethods().isEmpty()) {
				// compute current package split parts
				final String packageName = t.getPackageName();
				// A default-package class yields the single part "", which does not equal any real
				// first part, so it shrinks the prefix to empty.
				final String[] packageParts = packageName.split("\\."); //$NON-NLS-1$
				if (currentPackageParts != null) {
					// Truncating first keeps the index loop below within packageParts. Example:
					// with current [a,b,c] and parts [a,b], the current list becomes [a,b] before
					// comparing.
					if (packageParts.length < currentPackageParts.size()) {
						// reduce current package part to smallest package of
						// test classes.
						currentPackageParts = currentPackageParts.subList(0, packageParts.length);
					}
					for (int i = 0; i < currentPackageParts.size(); i++) {
						if (!currentPackageParts.get(i).equals(packageParts[i])) {
							// Cuts the prefix at the first differing part. Example: current [a,b]
							// against [a,d,e] stops at i=1 and leaves [a].
							currentPackageParts = currentPackageParts.subList(0, i);
							break;
						}
					}
				} else {
					currentPackageParts = Arrays.asList(packageParts);
				}

				testClassesName.add(getFullTestClassName(t));
			}
		}

		// No class had any test method, so the aggregate is written at the output root with an
		// empty list of names.
		if (currentPackageParts == null) {
			currentPackageParts = new ArrayList<>();
		}
		final String packageName = computePackageName(currentPackageParts);
		final String pathName = packageName.replace('.', File.separatorChar).concat(File.separator);
		final String filePath = pathName.concat(ALLTESTCLASSES_WRAPPER_NAME).concat(ALLTESTCLASSES_WRAPPER_EXTENSION);
		File file = new File(outputFolder.getAbsolutePath() + File.separator + filePath);
		// create folders if needed
		file.getParentFile().mkdirs();
		try (PrintWriter writer = new PrintWriter(file)) {
			// For the default package the package attribute is left unset.
			if (!packageName.isEmpty()) {
				this.template.add(PACKAGE_NAME_ATTRIBUTE, packageName);
			}
			this.template.add(TESTCLASSES_ATTRIBUTE, testClassesName);
			String wrapper = this.template.render();
			writer.print(wrapper);
		}
	}

	/**
	 * Builds the name of the class wrapper that TestWrapperGenerator writes for this class.
	 * Example: package p and class Foo give p._AllTests_Foo; with an empty package the result is
	 * _AllTests_Foo.
	 */
	private String getFullTestClassName(TestClass testClass) {
		final String className = TestWrapperGenerator.TESTCLASS_WRAPPER_PREFIX + testClass.getClassName();
		if ("".equals(testClass.getPackageName())) { //$NON-NLS-1$
			return className;
		}
		return testClass.getPackageName() + '.' + className;
	}

	/**
	 * Joins the parts with dots and drops the trailing dot. An empty list gives "", and the single
	 * part "" also gives "" because its lone dot is removed.
	 */
	private String computePackageName(List<String> currentPackageParts) {
		final StringBuilder builder = new StringBuilder();
		for (String s : currentPackageParts) {
			builder.append(s).append('.');
		}
		if (builder.length() != 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Runs generate on three sample classes, each with one method foo, and writes the result into
	 * a fixed local folder.
	 */
	public static void main(String[] args) throws IOException {
		final File outputFolder = new File("/Users/someuser/Git/J0168_JUnit/ej.tool.addon.junit.processor/target~"); //$NON-NLS-1$
		final List<TestClass> testClasses = new ArrayList<>();
		TestClass t = new TestClass("com.mycompany.mylib", "MyFeatureTestSubClass"); //$NON-NLS-1$ //$NON-NLS-2$
		t.getTestMethods().add(new TestMethod("foo")); //$NON-NLS-1$
		testClasses.add(t);
		t = new TestClass("com.mycompany", "MyFeatureTestSubSubClass"); //$NON-NLS-1$ //$NON-NLS-2$
		t.getTestMethods().add(new TestMethod("foo")); //$NON-NLS-1$
		testClasses.add(t);
		t = new TestClass("com.mycompany.my2lib", "MyFeatureTest"); //$NON-NLS-1$ //$NON-NLS-2$
		t.getTestMethods().add(new TestMethod("foo")); //$NON-NLS-1$
		testClasses.add(t);

		new AllTestClassesWrapperGenerator().generate(testClasses, outputFolder);
	}

}
