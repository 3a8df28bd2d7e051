/*
 * Splits a dotted identifier into a table qualifier and a field name, but only when the text
 * before the first dot is a known table alias; otherwise the whole identifier is the field name
 * and the table name is "", which hasTableQualifier tests.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.parser.node.Identifier;

import java.util.Map;

public class TableQualifiedFieldIdentifier {

	public static TableQualifiedFieldIdentifier from(Identifier rawIdentifier, Map<String, String> tableAliases) {
		// The limit of 2 splits only at the first dot: "t.a.b" with alias "t" gives table "t" and
		// field "a.b", while "x.a" without alias "x" stays field "x.a".
		String[] namePieces = rawIdentifier.getIdentifier().split("\\.", 2);

		if(namePieces.length > 1 && tableAliases.containsKey(namePieces[0])) {
			return new TableQualifiedFieldIdentifier(namePieces[1], namePieces[0]);
		} else {
			return new TableQualifiedFieldIdentifier(rawIdentifier.getIdentifier(), "");
		}
	}

	private final String fieldName;
	private final String tableName;

	public boolean hasTableQualifier() {
		return !tableName.isEmpty();
	}

	public String getTableName() {
		return tableName;
	}

	private TableQualifiedFieldIdentifier(String fieldName, String tableName) {
		this.fieldName = fieldName;
		this.tableName = tableName;
	}
	public String getFieldName() {
		return fieldName;
	}

}
