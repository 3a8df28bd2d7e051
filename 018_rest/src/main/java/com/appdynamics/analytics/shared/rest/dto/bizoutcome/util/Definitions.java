package com.appdynamics.analytics.shared.rest.dto.bizoutcome.util;

import com.appdynamics.analytics.shared.rest.client.addl.EventSchemaUtil;

public final class Definitions {

    private Definitions() {
    }

    /**
     * Determines whether the specified term represents a constant or not, i.e. whether the value is not evaluated and
     * rather constant or a field name.
     * <p>
     * It is considered that if the term is a string value surrounded via single quotation marks then it represents a
     * constant and not the name of a field in the (biz) event.
     *
     * @param term the term to consider.
     *
     * @return true if the term represents a constant value, and false if represents the name of the field that is
     * actually going to be evaluated.
     */
    public static boolean isConstantTerm(final Object term) {
        // Null is not a String, so a null term falls to the else branch and counts as a constant.
        if (term instanceof String) {
            final String termStr = (String) term;
            // Quotes are not stripped here. A lone "'" counts as a constant because it both starts
            // and ends with a quote; an empty string does not.
            return termStr.startsWith("'") && termStr.endsWith("'");
        } else {
            // The term is a literal value and not a field name
            return true;
        }
    }

    /**
     * Finds the field inside a potential path, i.e. when the element contains dots in the name.
     *
     * @param path the potential path to find the field from.
     *
     * @return the field name.
     */
    public static String findFieldNameFromPath(final String path) {
        final String fieldName;
        // "order.item.price" yields "price"; a name without dots is returned unchanged. A null
        // path throws NullPointerException.
        if (path.contains(Constants.DOT_SEPARATOR)) {
            // The field could be inside an object hierarchy and thus that last field is the one that we want
            final String[] fields = findFieldsInPath(path);
            // Trailing empty parts are dropped by split, so "a.b." yields "b"; a path of only dots
            // splits to an empty array and this index throws.
            fieldName = fields[fields.length - 1];
        } else {
            // The field belongs directly to the (biz) event
            fieldName = path;
        }

        return fieldName;
    }

    /**
     * Extracts the fields in the specified path.
     *
     * @param path the path to analyze.
     *
     * @return the fields that are included in the path.
     */
    public static String[] findFieldsInPath(final String path) {
        // Splits on every literal dot
        return path.split("\\.");
    }

    /**
     * Finds the (backend) event type name that matches the specified (biz) event type name.
     * <p>
     * Returns null if the specified event type is null.
     *
     * @param eventType the (biz) event type name.
     *
     * @return the corresponding backend event name.
     */
    public static String findMatchingBackendEventType(final String eventType) {
        if (eventType == null) {
            return null;
        }
        // Null is answered here, before the lookup is called.
        return EventSchemaUtil.getEsEventTypeFromSchemaName(eventType);
    }

    /**
     * Generates a predictable name that is used for storing the value in the milestone, if the milestone has a default
     * field.
     *
     * @param milestoneName the name of the milestone which will eventually hold the value for the default
     *                      field.
     * @param defaultField  the path of the default field whose last part names the field inside the milestone.
     *
     * @return the target name for the default field inside the milestone object.
     */
    public static String generateNameInMilestoneForDefaultField(final String milestoneName,
                                                                final String defaultField) {
        // We don't want to store the whole path because it might contain several levels
        // and that is going to be complicated (and useless) in the UI.
        final String fieldName = findFieldNameFromPath(defaultField);
        // Milestone "checkout" with default field "order.totalTime" gives "checkout.totalTime".
        return milestoneName + Constants.DOT_SEPARATOR + fieldName;
    }
}
