/*
 * Represents a reference to a named field, or to the all-field '*', inside a query's value
 * expressions. Instances come from the nested Builder, which keeps the plain name and the
 * qualified name in step, or from withQueryInputContext, which copies both names into a new
 * instance that carries the context. Lombok generates equality over both names plus the base
 * check, and both accept methods dispatch to visitFieldReference. The '*' case is a private
 * subclass exposed as a shared instance.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.QueryInputContext;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Data
@EqualsAndHashCode(callSuper = true)
public class FieldReference extends AbstractValueReference {

    /**
     * The shared instance has no query input context. withQueryInputContext returns a fresh
     * AllFieldReference, so the subtype is kept.
     */
    private static final FieldReference ALL_FIELD = new AllFieldReference();
    private final String fieldName;
    private final QualifiedName qualifiedName;

    private FieldReference(String fieldName, QualifiedName qualifiedName) {
        this.fieldName = fieldName;
        this.qualifiedName = qualifiedName;
    }

    private FieldReference(QueryInputContext queryInputContext, String fieldName, QualifiedName qualifiedName) {
        super(queryInputContext);
        this.fieldName = fieldName;
        this.qualifiedName = qualifiedName;
    }

    /**
     * Only the plain field name is carried over; the builder derives a single-part qualified name
     * from it, and no query input context is set.
     */
    public Builder toBuilder() {
        return Builder.newBuilder().setFieldName(fieldName);
    }

    public static FieldReference allField() {
        return ALL_FIELD;
    }

    // Convenience method
    public static FieldReference named(QualifiedName fieldName) {
        return newBuilder().setFieldName(fieldName).build();
    }

    // Convenience method
    public static FieldReference named(String fieldName) {
        return newBuilder().setFieldName(fieldName).build();
    }

    public static FieldReference.Builder newBuilder() {
        return new FieldReference.Builder();
    }

    public static class Builder {
        @Getter
        private String fieldName;
        private QualifiedName qualifiedName;

        public static FieldReference.Builder newBuilder() {
            return new FieldReference.Builder();
        }

        /**
         * Both names derive from the one string, with the qualified name produced by
         * QualifiedName.singleName, so they cannot drift apart.
         */
        public FieldReference.Builder setFieldName(String fieldName) {
            this.fieldName = fieldName;
            this.qualifiedName = QualifiedName.singleName(fieldName);
            return this;
        }

        /**
         * The plain name is taken from the qualified name's string form, so the two stay
         * consistent.
         */
        public FieldReference.Builder setFieldName(QualifiedName fieldName) {
            this.fieldName = fieldName.getNameAsString();
            this.qualifiedName = fieldName;
            return this;
        }

        /**
         * Fields that were never set stay null, because build performs no checks.
         */
        public FieldReference build() {
            return new FieldReference(fieldName, qualifiedName);
        }
    }

    /**
     * The label and the default lookup are both the plain field name; for example, a field x is
     * labeled and looked up as "x".
     */
    @Override
    public String getDefaultLabel() {
        return fieldName;
    }

    @Override
    public String getDefaultLookup() {
        return getDefaultLabel();
    }

    /**
     * Only the '*' subclass overrides this.
     */
    public boolean isAllField() {
        return false;
    }

    @Override
    public String toString() {
        return fieldName;
    }

    @Override
    public String toFriendlyString() {
        return getDefaultLabel();
    }

    /**
     * Keeps both names and attaches the context. The result equals this reference, because the
     * context is excluded from equality.
     */
    @Override
    public ValueReference withQueryInputContext(QueryInputContext queryInputContext) {
        return new FieldReference(queryInputContext, fieldName, qualifiedName);
    }

    @Override
    public <T> T accept(EmptyContextValueReferenceVisitor<T> visitor) {
        return visitor.visitFieldReference(this, EmptyContextValueReferenceVisitor.EmptyContext.INSTANCE);
    }

    @Override
    public <T, Context> T accept(ValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visitFieldReference(this, context);
    }

    /**
     * Lombok gives this class its own canEqual, so it is never equal to a plain FieldReference
     * named "*", even though the names match.
     */
    @EqualsAndHashCode(callSuper = true)
    private static class AllFieldReference extends FieldReference {
        private AllFieldReference() {
            super("*", QualifiedName.singleName("*"));
        }

        private AllFieldReference(QueryInputContext queryInputContext) {
            super(queryInputContext, "*", QualifiedName.singleName("*"));
        }

        /**
         * Overridden so that attaching a context keeps the all-field subtype and its isAllField
         * result.
         */
        @Override
        public ValueReference withQueryInputContext(QueryInputContext queryInputContext) {
            return new AllFieldReference(queryInputContext);
        }

        @Override
        public boolean isAllField() {
            return true;
        }
    }
}
