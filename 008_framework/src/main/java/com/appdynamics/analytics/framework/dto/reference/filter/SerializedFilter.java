package com.appdynamics.analytics.framework.dto.reference.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The concrete class is chosen from the type name, which is written as a JSON property next to the
 * fields. These names are part of the wire format. Adding a subtype needs an entry here and a
 * visit method in SerializedFilterVisitor. Unknown properties are ignored instead of rejected.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({ @JsonSubTypes.Type(value = SerializedAndFilter.class, name = "and"),
        @JsonSubTypes.Type(value = SerializedCompareFilter.class, name = "compare"),
        @JsonSubTypes.Type(value = SerializedExistsFilter.class, name = "exists"),
        @JsonSubTypes.Type(value = SerializedLikeFilter.class, name = "like"),
        @JsonSubTypes.Type(value = SerializedListFilter.class, name = "list"),
        @JsonSubTypes.Type(value = SerializedNotFilter.class, name = "not"),
        @JsonSubTypes.Type(value = SerializedOrFilter.class, name = "or"),
        @JsonSubTypes.Type(value = SerializedRangeFilter.class, name = "range"),
        @JsonSubTypes.Type(value = SerializedRegExpFilter.class, name = "regexp")
})
@JsonIgnoreProperties(ignoreUnknown = true)
public interface SerializedFilter {
    // Several subtypes share these keys, so renaming one changes the JSON of all of them.
    public static final String LEFT_SIDE_NAME = "left";
    public static final String RIGHT_SIDE_NAME = "right";

    /**
     * Accept a SerializedFilterVisitor
     *
     * @param visitor the SerializedFilterVisitor
     * @param context the context to pass to the SerializedFilterVisitor
     * @param <T> the return type
     * @param <Context> the type of context
     * @return the result of the visit
     */
    <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context);
}
