/*
 * Renders two templates from testWrapper.stg under the output folder, inside each class's package
 * directory. One source file is written per test class that has methods, named
 * _AllTests_<Class>.java, and one per test method, named _SingleTest_<Class>_<method>.java. The
 * template instances are reused for every file, so each attribute is removed before it is set
 * again.
 */
package ej.tool.addon.junit;

import ej.tool.addon.junit.model.TestClass;
import ej.tool.addon.junit.model.TestMethod;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * Generator of wrapper classes for test classes and test methods.
 */
public class TestWrapperGenerator {

	private static final String IMPORTS_ATTRIBUTE = "imports"; //$NON-NLS-1$
	private static final String TESTCLASS_ATTRIBUTE = "testClass"; //$NON-NLS-1$
	private static final String TESTMETHOD_ATTRIBUTE = "testMethod"; //$NON-NLS-1$
	private static final String WRAPPER_PREFIX_ATTRIBUTE = "wrapperPrefix"; //$NON-NLS-1$

	/**
	 * Package-private because AllTestClassesWrapperGenerator uses the class prefix to name the
	 * wrappers it lists.
	 */
	static final String TESTCLASS_WRAPPER_PREFIX = "_AllTests_"; //$NON-NLS-1$
	static final String TESTMETHOD_WRAPPER_PREFIX = "_SingleTest_"; //$NON-NLS-1$

	private static final String WRAPPER_EXTENSION = ".java"; //$NON-NLS-1$

	private final STGroup group;
	private final ST templateForClass;
	private final ST templateForMethod;

	TestWrapperGenerator() {
		super();

		this.group = new STGroupFile("templates/testWrapper.stg"); //$NON-NLS-1$

		// Class template
		this.templateForClass = this.group.getInstanceOf("TestClassWrapper"); //$NON-NLS-1$
		// The prefix is constant, so it is set once per instance and never removed.
		this.templateForClass.add(WRAPPER_PREFIX_ATTRIBUTE, TESTCLASS_WRAPPER_PREFIX);

		// Method template
		this.templateForMethod = this.group.getInstanceOf("TestMethodWrapper"); //$NON-NLS-1$
		this.templateForMethod.add(WRAPPER_PREFIX_ATTRIBUTE, TESTMETHOD_WRAPPER_PREFIX);
	}

	public void generate(List<String> imports, Collection<TestClass> testClasses, File outputFolder) throws IOException {
		// Create test classes wrappers before test method wrappers.
		for (final TestClass clazz : testClasses) {
			if (!clazz.getTestMethods().isEmpty()) {
				// An empty package gives just a separator, so the file lands directly in the
				// output folder.
				final String pathName = clazz.getPackageName().replace('.', File.separatorChar)
						.concat(File.separator);
				final String filePath = pathName.concat(TESTCLASS_WRAPPER_PREFIX).concat(clazz.getClassName())
						.concat(WRAPPER_EXTENSION);
				File file = new File(outputFolder.getAbsolutePath() + File.separator + filePath);
				// create folders if needed
				file.getParentFile().mkdirs();
				try (PrintWriter writer = new PrintWriter(file)) {
					// In StringTemplate, add on an attribute that already has a value appends to
					// it, so without remove the imports and class of earlier files would pile up.
					this.templateForClass.remove(IMPORTS_ATTRIBUTE);
					this.templateForClass.add(IMPORTS_ATTRIBUTE, imports);
					this.templateForClass.remove(TESTCLASS_ATTRIBUTE);
					this.templateForClass.add(TESTCLASS_ATTRIBUTE, clazz);
					String wrapper = this.templateForClass.render();
					writer.print(wrapper);
				}
			}
		}

		// Classes without methods need no check here, because the inner loop then writes nothing.
		for (final TestClass clazz : testClasses) {
			// Imports and class are set once per class; only the method attribute changes for each
			// file below.
			this.templateForMethod.remove(IMPORTS_ATTRIBUTE);
			this.templateForMethod.add(IMPORTS_ATTRIBUTE, imports);
			this.templateForMethod.remove(TESTCLASS_ATTRIBUTE);
			this.templateForMethod.add(TESTCLASS_ATTRIBUTE, clazz);
			for (TestMethod testMethod : clazz.getTestMethods()) {
				final String pathName = clazz.getPackageName().replace('.', File.separatorChar)
						.concat(File.separator);
				// Example: package a.b, class Foo and method bar give
				// a/b/_SingleTest_Foo_bar.java.
				final String filePath = pathName.concat(TESTMETHOD_WRAPPER_PREFIX).concat(clazz.getClassName())
						.concat("_") //$NON-NLS-1$
						.concat(testMethod.getName()).concat(WRAPPER_EXTENSION);
				File file = new File(outputFolder.getAbsolutePath() + File.separator + filePath);
				// create folders if needed
				file.getParentFile().mkdirs();
				try (PrintWriter writer = new PrintWriter(file)) {
					this.templateForMethod.remove(TESTMETHOD_ATTRIBUTE);
					this.templateForMethod.add(TESTMETHOD_ATTRIBUTE, testMethod);
					String wrapper = this.templateForMethod.render();
					writer.print(wrapper);
				}
			}
		}
	}
}
