/*
 * Turns ADQL text into an ANTLR parse tree and converts syntax errors into ADQLParsingException
 * with friendlier messages. getADQLParser wires a lexer over a case-insensitive stream to a parser
 * and gives both a shared listener that throws on the first error. adqlToParseTree first tries
 * fast SLL prediction, and on ParseCancellationException it rewinds and reparses with full LL. A
 * static initializer builds, once at class load, the table of lexer rule names and readable
 * replacements that the listener applies to messages.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.generated.ADQLLexer;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLParser;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.NoViableAltException;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.atn.ParserATNSimulator;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADQLAntlrParser
{
  private static final Logger log = LoggerFactory.getLogger(ADQLAntlrParser.class);

  /**
   * Longer names come first, so a name is rewritten before any shorter name it contains can break
   * it up.
   */
  private static Map<String, String> remapMessageStrings;

  private ADQLAntlrParser() {}

  private static final String UNEXPECTED_QUERY_TOKEN = "Unexpected query token ";

  /**
   * Shared by every lexer and parser built here. It throws instead of collecting errors, so
   * parsing stops at the first error and keeps its line and column.
   */
  private static final BaseErrorListener ERROR_LISTENER = new BaseErrorListener()
  {
    @Override
    public void syntaxError(
        Recognizer<?, ?> recognizer,
        Object offendingSymbol,
        int line,
        int charPositionInLine,
        String message,
        RecognitionException e
    )
    {
      // Remap the message
      for (Map.Entry<String, String> ruleMap : remapMessageStrings.entrySet()) {
        // Replaces the first occurrence of each rule name with its readable form; for example, a
        // rule named SOME_NAME in the message becomes "some name".
        int index = StringUtils.indexOf(message, ruleMap.getKey());
        if (index > 0) {
          message = StringUtils.substring(message, 0, index) + ruleMap.getValue() + StringUtils.substring(message, index + ruleMap.getKey().length());
        }
      }
      // Friendlier error messages
      if (e instanceof InputMismatchException) {
        message = StringUtils.replace(message, "mismatched input ", "Can't parse query token ");
      }
      if (e instanceof NoViableAltException) {
        message = StringUtils.replace(message, "no viable alternative at input ", UNEXPECTED_QUERY_TOKEN);
      }
      // Extraneous-input reports come without an exception object, so the null case is keyed to
      // that message text.
      if (e == null) {
        message = StringUtils.replace(message, "extraneous input ", UNEXPECTED_QUERY_TOKEN);
      }
      // Shorter error messages
      message = stripExpectedTokens(message);
      throw new ADQLParsingException(message, e, line, charPositionInLine);
    }
  };

  static {
    // Orders by descending length, and equal lengths case-insensitively by alphabet; a 5-character
    // name sorts before a 2-character one.
    Comparator<String> ruleNameComparator = (o1, o2) -> {
      final int o1Length = o1.length();
      final int o2Length = o2.length();
      if (o2Length == o1Length) {
        return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
      } else if (o2Length < o1Length) {
        return -1;
      } else {
        return 1;
      }
    };
    // Sorts a copy so the lexer's own ruleNames array keeps its order.
    String[] ruleNames = ADQLLexer.ruleNames.clone();
    Arrays.sort(ruleNames, ruleNameComparator);
    remapMessageStrings = new LinkedHashMap<>();
    for (String ruleName : ruleNames) {
      // Single-letter names are skipped, so they are never rewritten inside messages.
      if (ruleName.length() == 1 && Character.isLetter(ruleName.charAt(0))) {
        continue;
      }
      final String friendlyName = ruleName.toLowerCase().replace('_', ' ');
      remapMessageStrings.put(ruleName, friendlyName);
    }
    // Added last, after every rule name, so ANTLR's <EOF> token text reads as "end of line".
    remapMessageStrings.put("<EOF>", "end of line");
  }

  private static String stripExpectedTokens(String message)
  {
    return StringUtils.substringBefore(message, " expecting");
  }

  /**
   * Same parse with tracing turned off.
   */
  public static ParseTree adqlToParseTree(String adql)
  {
    return adqlToParseTree(adql, false);
  }

  /**
   * Parses a querystring using ANTLr into a parse tree based on its ADQL grammar.
   *
   * @param adql input querystring to parse
   *
   * @return Non-Null parse tree
   */
  public static ParseTree adqlToParseTree(String adql, boolean trace)
  {
    final ADQLParser parser = getADQLParser(adql, trace);

    ParseTree tree;
    try {
      // first, try parsing with the faster SLL(*) predictor
      parser.getInterpreter().setPredictionMode(PredictionMode.SLL);
      tree = parser.query();

    } catch (ParseCancellationException ex) {
      // The SLL attempt has consumed tokens, so both the parser and the token stream must be
      // rewound before the LL retry.
      resetADQLParser(parser);
      // if we fail, parse with LL(*)
      parser.getInterpreter().setPredictionMode(PredictionMode.LL);

      tree = parser.query();
    }
    return tree;
  }

  public static ADQLParser getADQLParser(String adql, boolean trace)
  {
    ANTLRInputStream input = new ANTLRInputStream(adql);
    // The lexer reads the input through CaseInsensitiveStream rather than the raw stream.
    ADQLLexer lexer = new ADQLLexer(new CaseInsensitiveStream(input));
    final CommonTokenStream tokens = new CommonTokenStream(lexer);

    // Dropping the default listeners leaves ERROR_LISTENER as the only route for lexer and parser
    // errors.
    lexer.removeErrorListeners();
    lexer.addErrorListener(ERROR_LISTENER);

    ADQLParser parser = new ADQLParser(tokens);
    parser.removeErrorListeners();
    parser.addErrorListener(ERROR_LISTENER);
    parser.setTrace(trace);
    return parser;
  }

  private static void resetADQLParser(ADQLParser parser)
  {
    parser.reset();
    CommonTokenStream tokens = (CommonTokenStream) parser.getTokenStream();
    tokens.reset();
  }
}
