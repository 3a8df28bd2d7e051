package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;

import org.antlr.v4.runtime.tree.ParseTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADQLQueryParser
{
  private static final Logger log = LoggerFactory.getLogger(ADQLQueryParser.class);

  private ADQLQueryParser() {}

  /**
   * Parses a single querystring into a structured ADQL ParsedQuery object.
   *
   * @param queryString input querystring to parse
   * @return Parsed query object
   * @throws ADQLParsingException is thrown if an error occurs during the ANTLr parse step
   */
  public static ParsedQuery parseQuery(
      String queryString,
      FuzzyEventTypeResolver fuzzyEventTypeResolver
  )
  {
    final ADQLQueryParserVisitor parser = ADQLQueryParserVisitor.createADQLQueryParserVisitor(fuzzyEventTypeResolver);

    final ParseTree parseTree = ADQLAntlrParser.adqlToParseTree(queryString);
    // The visitor returns a builder for a full query; a null result means the tree produced no
    // query.
    ParsedQuery.Builder parsedQueryBuilder = (ParsedQuery.Builder) parser.visit(parseTree);

    if (parsedQueryBuilder != null) {
      return parsedQueryBuilder.build();
    } else {
      // The message includes the whole query text so the failing input can be seen.
      throw new ADQLParsingException(
          String.format(
              "Could not parse query string: [%s]", queryString
          )
      );
    }
  }
}
