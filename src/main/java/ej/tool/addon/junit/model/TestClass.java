package ej.tool.addon.junit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A test class found in a test source: its package, its simple name and its test methods.
 */
public class TestClass {

	private final String packageName;
	private final String className;
	private final List<TestMethod> testMethods = new ArrayList<>();

	public TestClass(String packageName, String className) {
		this.packageName = packageName;
		this.className = className;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public String getClassName() {
		return this.className;
	}

	public List<TestMethod> getTestMethods() {
		return this.testMethods;
	}
}
