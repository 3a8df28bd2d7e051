/*
 * Jackson deserializer that builds a DataTable from a JSON value. It reads the value as a tree and
 * hands the tree's text to DataTableJsonFormat's string parser.
 */
package com.appdynamics.analytics.metricprocessor.api.serde;

import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.framework.adql.results.json.DataTableJsonFormat;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import static com.google.common.base.Preconditions.checkNotNull;

public class DataTableDeserializer extends StdDeserializer<DataTable> {

  public DataTableDeserializer() {
    super(DataTable.class);
  }

  @Override
  public DataTable deserialize(JsonParser jsonParser, DeserializationContext context)
      throws IOException {
    checkNotNull(jsonParser, "jsonParser can't be null");

    // Reading the whole value as a tree consumes it from the parser. Converting the tree back to
    // text with toString lets the string-based parseTable do the conversion, at the cost of
    // rendering the JSON a second time.
    JsonNode node = jsonParser.readValueAsTree();
    return DataTableJsonFormat.parseTable(node.toString());
  }

}
