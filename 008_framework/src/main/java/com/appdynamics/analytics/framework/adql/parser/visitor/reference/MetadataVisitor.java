/*
 * Produces field metadata for a value reference by consulting a QuerySchema. Fields are resolved
 * directly by the schema, and functions are unwrapped to their aggregation input and resolved
 * recursively. Expressions and constants get metadata built from the schema's type and their own
 * default label, and filter references are rejected. Unlike EventSchemaQuerySchemaVisitor, which
 * reports a function's output, this visitor describes what a function reads.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

import java.beans.ConstructorProperties;

/**
 * Visitor for getting metadata from various value references.
 */
class MetadataVisitor extends EmptyContextValueReferenceVisitor<ReadOnlyFieldMetadata> {

    /** The underlying query schema. */
    private final QuerySchema querySchema;

    @Override
    public ReadOnlyFieldMetadata visitFieldReference(FieldReference fieldReference) {
        return this.querySchema.getFieldMetadata(fieldReference);
    }

    @Override
    public ReadOnlyFieldMetadata visitFunctionReference(FunctionReference functionReference) {
        // The function is viewed as an aggregation and replaced by its input, so a function over
        // field x yields x's own metadata, not metadata for the function's result. Nested
        // functions unwrap repeatedly through this same visitor.
        return functionReference.getQueryFunction().asAggregationFunction().getInputValueReference().accept(this);
    }

    @Override
    public ReadOnlyFieldMetadata visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
        return this.defaultMetadata(binaryExpressionReference);
    }

    @Override
    public ReadOnlyFieldMetadata visitConstantReference(ConstantReference constantReference) {
        return this.defaultMetadata(constantReference);
    }

    @Override
    public ReadOnlyFieldMetadata visitFilterReference(FilterReference filterReference) {
        // Any filter reached, even inside a function's input, aborts with
        // ADQLIllegalStateException.
        throw new ADQLIllegalStateException("Filters do not have metadata");
    }

    /**
     * Default metadata for value references.
     *
     * @param valueReference Value reference to build metadata for.
     * @return Metadata.
     */
    private ReadOnlyFieldMetadata defaultMetadata(ValueReference valueReference) {
        // Metadata is assembled from two sources: the query schema supplies the type, and the
        // reference supplies the name through its default label.
        return FieldMetadata.Builder.newBuilder()
                                    .setFieldType(this.querySchema.getFieldType(valueReference))
                                    .setFieldName(valueReference.getDefaultLabel())
                                    .build()
                                    .freezeValues();
    }

    @ConstructorProperties({"querySchema"})
    public MetadataVisitor(QuerySchema querySchema) {
        this.querySchema = querySchema;
    }
}
