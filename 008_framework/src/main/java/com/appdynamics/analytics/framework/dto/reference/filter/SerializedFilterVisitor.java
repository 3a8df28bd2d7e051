package com.appdynamics.analytics.framework.dto.reference.filter;

/**
 * There is one overload per SerializedFilter subtype, and each subtype's accept selects its
 * overload at compile time. Adding a subtype means adding an overload here, and every
 * implementation must then handle it. T is the result type. Context is passed through unchanged
 * from accept, so a recursive visitor can carry state down through nested And, Or and Not filters.
 */
public interface SerializedFilterVisitor<T, Context> {
    /**
     * Visit a SerializedCompareFilter
     * @param serializedCompareFilter the serializedCompareFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedCompareFilter serializedCompareFilter, Context context);

    /**
     * Visit a SerializedAndFilter
     * @param serializedAndFilter the serializedAndFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedAndFilter serializedAndFilter,Context context);

    /**
     * Visit a SerializedExistsFilter
     * @param serializedExistsFilter the serializedExistsFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedExistsFilter serializedExistsFilter, Context context);

    /**
     * Visit a SerializedLikeFilter
     * @param serializedLikeFilter the serializedLikeFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedLikeFilter serializedLikeFilter, Context context);

    /**
     * Visit a SerializedListFilter
     * @param serializedListFilter the serializedListFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedListFilter serializedListFilter, Context context);

    /**
     * Visit a SerializedNotFilter
     * @param serializedNotFilter the serializedNotFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedNotFilter serializedNotFilter, Context context);

    /**
     * Visit a SerializedOrFilter
     * @param serializedOrFilter the serializedOrFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedOrFilter serializedOrFilter, Context context);

    /**
     * Visit a SerializedRangeFilter
     * @param serializedRangeFilter the serializedRangeFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedRangeFilter serializedRangeFilter, Context context);

    /**
     * Visit a SerializedRegExpFilter
     * @param serializedRegExpFilter the serializedRegExpFilter
     * @param context the context
     * @return the result
     */
    public T visit(SerializedRegExpFilter serializedRegExpFilter, Context context);
}
