package ej.tool.addon.junit.model;

/**
 * A test method: its name and the exception it is expected to throw, as written in the source.
 */
public class TestMethod {

	private final String name;
	private final String expectedException;

	public TestMethod(String name) {
		this(name, null);
	}

	/**
	 * @param expectedException
	 *            the expected exception type, or null when none is expected.
	 */
	public TestMethod(String name, String expectedException) {
		this.name = name;
		this.expectedException = expectedException;
	}

	public String getName() {
		return this.name;
	}

	public String getExpectedException() {
		return this.expectedException;
	}
}
