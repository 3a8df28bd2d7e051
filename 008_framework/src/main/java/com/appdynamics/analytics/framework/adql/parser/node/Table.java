/*
 * Immutable parse-tree node for a table reference, holding a table name, an optional alias label
 * and a character position. Instances come only from the nested mutable Builder, and toBuilder
 * copies one back into a Builder so an altered copy can be made.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

public class Table implements Node {

    /**
     * Setters return the same Builder for chaining; build reads the current fields, so later
     * setter calls do not change Tables already built.
     */
    public static class Builder {

        private String tableName;
        private String label;
        private Integer charPositionInLine;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setCharPositionInLine(Integer charPositionInLine) {
            this.charPositionInLine = charPositionInLine;
            return this;
        }

        public Table build() {
            return new Table(tableName, label, charPositionInLine);
        }
        public String getTableName() {
            return this.tableName;
        }

        public String getLabel() {
            return this.label;
        }
    }

    private final String tableName;

    private final String label;

    /**
     * Boxed Integer, left null when the Builder's setter was never called.
     */
    private final Integer charPositionInLine;

    private Table(String tableName, String label, Integer charPositionInLine) {
        this.tableName = tableName;
        this.label = label;
        this.charPositionInLine = charPositionInLine;
    }

    public Builder toBuilder() {
        return Builder.newBuilder().setTableName(tableName).setLabel(label).setCharPositionInLine(charPositionInLine);
    }

    @Override
    public String toString() {
        // For table "logs" with label "l" this gives "logs as l"; with a null label it gives just
        // "logs".
        if (label != null) {
            return tableName + " as " + label;
        }

        return tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getLabel() {
        return label;
    }

    public Integer getCharPositionInLine() {
        return charPositionInLine;
    }
}
