/*
 * Base for annotation parsers that work on test methods. It finds the class that declares the
 * annotated method and builds its full name from the compilation unit's package. It then gets or
 * creates the matching TestClass in the map shared across one file and hands it to the subclass's
 * overload. Methods in a class that carries an ignore annotation are skipped entirely.
 */
package ej.tool.addon.junit;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;

import ej.tool.addon.Marker;
import ej.tool.addon.junit.model.TestClass;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class JUnitAnnotationParser implements MethodAnnotationParser<Map<String, TestClass>> {

	@Override
	public void process(CompilationUnit cu, MethodDeclaration method, AnnotationExpr expr, List<Marker> markers,
			File outputFolder, Map<String, TestClass> testClasses) {

		// Precondition: the method's parent node must be a class or interface declaration, or this
		// cast throws ClassCastException.
		final ClassOrInterfaceDeclaration classOrInterfaceDeclaration = (ClassOrInterfaceDeclaration) method
				.getParentNode();
		if (IgnoreAnnotationHelper.hasIgnoreAnnotation(classOrInterfaceDeclaration.getAnnotations())) {
			return;
		}
		final String className = classOrInterfaceDeclaration.getName();
		final PackageDeclaration packageDeclaration = cu.getPackage();
		// The map key is package.Class, or just the simple name in the default package, matching
		// what AllTestClassesWrapperGenerator and the templates later use.
		String fullName = className;
		String packageName = ""; //$NON-NLS-1$
		if (packageDeclaration != null) {
			packageName = packageDeclaration.getName().toStringWithoutComments();
			fullName = packageName + '.' + fullName;
		}

		TestClass testClass = testClasses.get(fullName);
		// The TestClass is created before the subclass runs, so it can stay without methods if the
		// subclass skips the method.
		if (testClass == null) {
			testClass = new TestClass(packageName, className);
			testClasses.put(fullName, testClass);
		}

		// Passing the TestClass selects the abstract overload, not this method.
		process(cu, method, expr, markers, outputFolder, testClass);
	}

	protected abstract void process(CompilationUnit cu, MethodDeclaration method, AnnotationExpr expr,
			List<Marker> markers, File outputFolder, TestClass testClass);
}
