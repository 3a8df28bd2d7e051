package com.appdynamics.analytics.shared.rest.client.adql;

import org.apache.commons.lang3.StringUtils;

/**
 * The result of {@link AdqlMiniParser#parse(String)}.
 */
public class MiniParsedQuery {

    /**
     * The full ADQL string that this object instance represents.
     */
    String originalQuery;

    /**
     * The SELECT section of the ADQL string.
     */
    String select;

    /**
     * The FROM section of the ADQL string.
     */
    String from;

    /**
     * The WHERE section of the ADQL string.
     */
    String where;

    /**
     * The ORDER BY section of the ADQL string.
     */
    String orderby;

    /**
     * The LIMIT section of the ADQL string.
     */
    String limit;

    /**
     * Returns the name after the FROM keyword, lowercased and mapped to its friendly name when a
     * mapping exists. Returns null when no FROM section is set. The section must contain a space,
     * because indexOf returning -1 makes substring throw.
     */
    public String getFromEventType() {
        if (StringUtils.isNotBlank(from)) {
            final String schemaName = getFrom()
                    .substring(getFrom().indexOf(' '))
                    .trim()
                    .toLowerCase();

            if ( SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.containsKey(schemaName) ) {
                return SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.get(schemaName);
            }

            return schemaName;
        }
        return null;
    }

    /**
     * Joins the sections in parse order. Each section keeps its trailing whitespace, so the result
     * matches the parsed query from "select" onward.
     */
    public String compiledQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append(getSelect());
        sb.append(getFrom());
        if (getWhere() != null) {
            sb.append(getWhere());
        }
        if (getOrderby() != null) {
            sb.append(getOrderby());
        }
        if (getLimit() != null) {
            sb.append(getLimit());
        }

        return sb.toString();
    }

    public String getOriginalQuery() {
        return originalQuery;
    }

    public String getSelect() {
        return select;
    }

    public String getFrom() {
        return from;
    }

    public String getWhere() {
        return where;
    }

    public String getOrderby() {
        return orderby;
    }

    public String getLimit() {
        return limit;
    }

    public void setOriginalQuery(String originalQuery) {
        this.originalQuery = originalQuery;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
