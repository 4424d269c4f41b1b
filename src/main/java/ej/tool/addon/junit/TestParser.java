/*
 * Handles @Test through the name-based lookup in JUnitAddonProcessor. It records the annotated
 * method as a TestMethod on its class, together with the expected exception if one is given.
 * Methods that carry an ignore annotation are not recorded.
 */
package ej.tool.addon.junit;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;

import ej.tool.addon.Marker;
import ej.tool.addon.junit.model.TestClass;
import ej.tool.addon.junit.model.TestMethod;

import java.io.File;
import java.util.List;

/**
 * Parses methods annotated with @Test, including the expected exception.
 */
public class TestParser extends JUnitAnnotationParser {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * A regular expression anchored at the end, so only a trailing .class is removed. Example:
	 * IOException.class becomes IOException.
	 */
	private static final String CLASS_EXTENSION = ".class$"; //$NON-NLS-1$

	@Override
	public void process(CompilationUnit cu, MethodDeclaration method, AnnotationExpr expr, List<Marker> markers,
			File outputFolder, TestClass testClass) {

		if (IgnoreAnnotationHelper.hasIgnoreAnnotation(method.getAnnotations())) {
			return;
		}
		String expectedException = null;

		if (expr instanceof NormalAnnotationExpr) {

			final List<MemberValuePair> pairs = ((NormalAnnotationExpr) expr).getPairs();
			for (MemberValuePair pair : pairs) {
				// Only the expected member is read; any other members of @Test are ignored.
				if ("expected".equals(pair.getName())) { //$NON-NLS-1$
					expectedException = pair.getValue().toStringWithoutComments().replaceAll(CLASS_EXTENSION,
							EMPTY_STRING);
					break;
				}
			}
		} else if (expr instanceof SingleMemberAnnotationExpr) {
			// For the single-value form the value text is used unchanged.
			expectedException = ((SingleMemberAnnotationExpr) expr).getMemberValue().toStringWithoutComments();
		}

		// A plain @Test with no arguments leaves the expected exception null.
		final TestMethod testMethod = new TestMethod(method.getName(), expectedException);
		testClass.getTestMethods().add(testMethod);
	}
}
