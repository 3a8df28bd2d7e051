/*
 * Decides whether a value reference is arithmetic free of transform functions by walking it once
 * with a fresh visitor that sets two flags. Visiting a binary expression or constant marks the
 * tree as math, while visiting a transform function disqualifies it.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionTreeVisitor;

/**
 * Returns {@code true} if the tree is a math expression and does not contain any transform functions, otherwise false.
 */
class IsMathExpressionWithoutTransformVisitor extends BinaryExpressionTreeVisitor<Void> {
    /**
     * Stays false for a tree with no binary expression or constant, such as a lone function.
     */
    private boolean isBinaryExpressionOrConstant = false;
    private boolean containsTransform = false;


    /**
     * A new visitor per call keeps flags from carrying over; a bare constant yields true, a bare
     * non-transform function false.
     */
    static boolean isMathExpressionWithoutTransform(ValueReference valueReference) {
        IsMathExpressionWithoutTransformVisitor visitor = new IsMathExpressionWithoutTransformVisitor();

        valueReference.accept(visitor);

        return visitor.isBinaryExpressionOrConstant && !visitor.containsTransform;
    }

    @Override
    public Void visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
        isBinaryExpressionOrConstant = true;
        // Marks first, then keeps the base class's handling of the expression.
        super.visitExpressionReference(binaryExpressionReference);

        return null;
    }

    @Override
    public Void visitConstantReference(ConstantReference constantReference) {
        isBinaryExpressionOrConstant = true;
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Void defaultValue() {
        // Other node kinds leave both flags unchanged.
        return null;
    }

    @Override
    public Void visitFunctionReference(FunctionReference functionReference) {
        // Non-transform functions leave the flags alone, and this method does not visit the
        // function's arguments.
        if (functionReference.getQueryFunction().isTransformFunction()) {
            containsTransform = true;
        }

        return null;
    }
}
