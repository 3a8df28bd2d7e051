/*
 * Jackson deserializer that builds a DataTable from a JSON value by buffering the whole value as a
 * tree, then handing its text to DataTableJsonFormat to parse.
 */
package com.appdynamics.analytics.metrics.api.serde;

import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.framework.adql.results.json.DataTableJsonFormat;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.base.Preconditions;

import java.io.IOException;

public class DataTableDeserializer extends StdDeserializer<DataTable> {

    public DataTableDeserializer() {
        super(DataTable.class);
    }

    @Override
    public DataTable deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        Preconditions.checkNotNull(jsonParser, "jsonParser can't be null");
        // Reads the entire current value, nested objects and arrays included, so the parser is
        // left just past it for whatever follows.
        TreeNode node = jsonParser.readValueAsTree();
        // The tree is rendered back to JSON text because the parser here takes a string, not a
        // tree.
        return DataTableJsonFormat.parseTable(node.toString());
    }

}
