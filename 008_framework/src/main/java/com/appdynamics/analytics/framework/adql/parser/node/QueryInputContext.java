/*
 * Captures where a parsed ANTLR rule started (the line and column of its first token) and the
 * exact source text it covers, as an immutable value that compares by its fields. The constructor
 * is private, so instances come only from from() or the shared empty() instance.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Holds immutable information about the raw input that built this query object
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class QueryInputContext {

  private static final QueryInputContext EMPTY = new QueryInputContext(0, 0, "");

  private final int lineNumber;
  private final int charPositionInLine;
  private final String rawInputText;

  public static QueryInputContext from(ParserRuleContext ctx) {
    return new QueryInputContext(ctx.getStart().getLine(), ctx.getStart().getCharPositionInLine(),
        getRawTextWithWhitespace(ctx));
  }

  private static String getRawTextWithWhitespace(ParserRuleContext ctx) {
    // The interval runs from the first character of the start token to the last character of the
    // stop token. It therefore keeps the whitespace between tokens, which ctx.getText() would drop
    // when it joins the token texts.
    Interval ctxInterval = new Interval(ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex());
    return ctx.getStart().getInputStream().getText(ctxInterval);
  }

  public static QueryInputContext empty() {
    return EMPTY;
  }
}
