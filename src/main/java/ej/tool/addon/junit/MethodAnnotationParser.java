package ej.tool.addon.junit;

import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;

import ej.tool.addon.Marker;

import java.io.File;
import java.util.List;

/**
 * Processes one annotation of a method, collecting what it finds into the given context.
 *
 * @param <T>
 *            the type of the context the results are collected into.
 */
public interface MethodAnnotationParser<T> {

	void process(CompilationUnit cu, MethodDeclaration method, AnnotationExpr expr, List<Marker> markers,
			File outputFolder, T context);
}
