package com.appdynamics.analytics.framework.adql.parser;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Shows the lexer every character in upper case, so keywords match in any case, while the text of
 * the tokens is read from the original input and keeps its case.
 */
public class CaseInsensitiveStream implements CharStream
{
  private final ANTLRInputStream stream;

  public CaseInsensitiveStream(ANTLRInputStream stream)
  {
    this.stream = stream;
  }

  @Override
  public int LA(int i)
  {
    int c = stream.LA(i);
    if (c <= 0) {
      return c;
    }
    return Character.toUpperCase(c);
  }

  @Override
  public String getText(Interval interval)
  {
    return stream.getText(interval);
  }

  @Override
  public void consume()
  {
    stream.consume();
  }

  @Override
  public int mark()
  {
    return stream.mark();
  }

  @Override
  public void release(int marker)
  {
    stream.release(marker);
  }

  @Override
  public int index()
  {
    return stream.index();
  }

  @Override
  public void seek(int index)
  {
    stream.seek(index);
  }

  @Override
  public int size()
  {
    return stream.size();
  }

  @Override
  public String getSourceName()
  {
    return stream.getSourceName();
  }
}
