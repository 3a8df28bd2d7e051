/*
 * Works out the field metadata (name and type) that a value reference in a query would produce,
 * using a fixed event schema for plain fields. Field references are looked up in the schema by
 * qualified name. Functions and binary expressions recurse into their inputs with this same
 * visitor and derive their output from the results, while constants report their own type and
 * filters are rejected. The result therefore depends only on the reference and on the schema given
 * at construction.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.EventSchema;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

/**
 * This visitor is able to look up metadata about a reference in the context of an event schema.
 */
class EventSchemaQuerySchemaVisitor extends EmptyContextValueReferenceVisitor<ReadOnlyFieldMetadata> {

    /** Underlying schema. */
    private final EventSchema eventSchema;

    @Override
    public ReadOnlyFieldMetadata visitFieldReference(FieldReference fieldReference) {
        // The all-fields reference has no schema entry, so it gets synthetic metadata typed
        // UNKNOWN instead of a lookup.
        if (fieldReference.isAllField()) {
            return FieldMetadata.from(fieldReference.getFieldName(), EventFieldType.UNKNOWN);
        } else {
            return this.eventSchema.getFieldMetadata(fieldReference.getQualifiedName());
        }
    }

    @Override
    public ReadOnlyFieldMetadata visitFunctionReference(FunctionReference functionReference) {
        // The input is resolved first, and the function then turns that input metadata into its
        // own output metadata, so a function over a schema field ends in a schema lookup for that
        // field.
        return functionReference.getQueryFunction().getOutputFieldMetadata(
                functionReference.getQueryFunction().getInputValueReference().accept(this));
    }

    @Override
    public ReadOnlyFieldMetadata visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
        // Both operands are typed recursively, so nested expressions resolve bottom-up before
        // getOutputFieldType combines the two types. Operand names are dropped, and the result
        // carries the expression's default label.
        final EventFieldType leftType = binaryExpressionReference.getLeft().accept(this).getFieldType();
        final EventFieldType rightType = binaryExpressionReference.getRight().accept(this).getFieldType();

        return FieldMetadata.from(binaryExpressionReference.getDefaultLabel(),
                binaryExpressionReference.getOutputFieldType(leftType, rightType));
    }

    @Override
    public ReadOnlyFieldMetadata visitConstantReference(ConstantReference constantReference) {
        return FieldMetadata.from(constantReference.getDefaultLabel(), constantReference.getOutputFieldType());
    }

    @Override
    public ReadOnlyFieldMetadata visitFilterReference(FilterReference filterReference) {
        // Reaching a filter anywhere in the reference tree aborts the whole traversal, including
        // an enclosing function or expression.
        throw new ADQLIllegalStateException("Can not get output type for filterReference");
    }

    EventSchemaQuerySchemaVisitor(EventSchema eventSchema) {
        this.eventSchema = eventSchema;
    }
}
