package ej.tool.addon.junit;

import com.github.javaparser.ast.expr.AnnotationExpr;

import java.util.List;

/**
 * Tells whether a class or a method is annotated with @Ignore.
 */
public class IgnoreAnnotationHelper {

	private static final String IGNORE_ANNOTATION = "Ignore"; //$NON-NLS-1$

	private IgnoreAnnotationHelper() {
		// static helper
	}

	/**
	 * Returns true when one of the annotations is @Ignore, written with its simple or its qualified
	 * name.
	 */
	public static boolean hasIgnoreAnnotation(List<AnnotationExpr> annotations) {
		for (AnnotationExpr annotation : annotations) {
			if (IGNORE_ANNOTATION.equals(annotation.getName().getName())) {
				return true;
			}
		}
		return false;
	}
}
