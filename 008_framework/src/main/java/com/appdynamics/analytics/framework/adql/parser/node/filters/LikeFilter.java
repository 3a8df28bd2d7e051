/*
 * Matches a field or transform function against a pattern. from, the only way to build one,
 * rejects every other kind of value reference with ADQLInvalidArgumentException.
 * withValueReference goes back through from, so a replaced input is checked again while the
 * pattern is kept. hasWildcard tells whether the pattern contains wildcards, and both accept
 * methods dispatch to the visitor's like case.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;
import com.appdynamics.analytics.framework.adql.parser.StringHelper;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;

import lombok.Data;

/**
 * Matches a field or transform against a pattern, where * and ? are wildcards.
 */
@Data
public class LikeFilter implements Filter {

    private final ValueReference leftSide;
    private final String pattern;

    private LikeFilter(ValueReference leftSide, String pattern) {
        this.leftSide = leftSide;
        this.pattern = pattern;
    }

    public static LikeFilter from(ValueReference valueReference, String pattern) {
        // Any reference that is neither a field nor a transform fails here, so every LikeFilter's
        // left side is one of those two.
        if (ValueReferenceUtil.isFieldOrTransform(valueReference)) {
            return new LikeFilter(valueReference, pattern);
        } else {
            throw new ADQLInvalidArgumentException("Like filter is only valid on fields and transform functions");
        }
    }

    public LikeFilter withValueReference(ValueReference newInputReference) {
        // Returns a new filter instead of changing this one, since both fields are final.
        return from(newInputReference, pattern);
    }

    public boolean hasWildcard() {
        return StringHelper.hasWildcard(pattern);
    }

    @Override
    public <T> T accept(FilterVisitor<? extends T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T, Context> T accept(FilterVisitorWithContext<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }

    @Override
    public String toString() {
        // Quotes the pattern, so a left side printing as x with pattern a* prints as x like 'a*'.
        return String.format("%s %s '%s'", leftSide, "like", pattern);
    }
}
