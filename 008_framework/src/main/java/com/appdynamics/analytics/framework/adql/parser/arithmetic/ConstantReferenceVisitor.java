/*
 * Decides whether a value reference contains no field, function or filter reference. It walks the
 * reference with a visitor whose flag starts true and is cleared when any such reference is
 * visited.
 */
package com.appdynamics.analytics.framework.adql.parser.arithmetic;

import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionTreeVisitor;

public class ConstantReferenceVisitor extends BinaryExpressionTreeVisitor<Void> {

    public static boolean isConstant(ValueReference valueReference) {
        // The result lives in a mutable field, so each call needs a new instance, and the private
        // constructor leaves this method as the only way to get one.
        ConstantReferenceVisitor constantReferenceVisitor = new ConstantReferenceVisitor();
        valueReference.accept(constantReferenceVisitor);
        return constantReferenceVisitor.isConstant;
    }

    private boolean isConstant = true;

    /**
     * Only the three overrides below write the flag, so nothing reached through this default
     * changes the result.
     */
    @Override
    protected Void defaultValue() {
        return null;
    }

    @Override
    public Void visitFieldReference(FieldReference fieldReference) {
        this.isConstant = false;
        return null;
    }

    @Override
    public Void visitFunctionReference(FunctionReference functionReference) {
        this.isConstant = false;
        return null;
    }

    @Override
    public Void visitFilterReference(FilterReference filterReference) {
        this.isConstant = false;
        return null;
    }

    private ConstantReferenceVisitor() {
    }
}
