/*
 * Exposes a StreamingObjectParser as an Iterable whose iterators pull parsed objects from it
 * lazily. Every iterator shares the one parser, so a second iteration continues where the first
 * stopped rather than restarting. After closeObject nulls the parser, iterator() throws
 * IllegalStateException.
 */
package com.appdynamics.analytics.shared.rest.client.utils;

import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseObjectIterable<T> implements Iterable<T> {

  private static final Logger log = LoggerFactory.getLogger(ResponseObjectIterable.class);
  private StreamingObjectParser<T> streamingObjectParser;

  public ResponseObjectIterable(StreamingObjectParser<T> streamingObjectParser){
    this.streamingObjectParser = streamingObjectParser;
  }

  @Override
  public Iterator<T> iterator() {
    if (streamingObjectParser != null){
      return new ResponseObjectIterator<>(streamingObjectParser);
    }else{
      throw new IllegalStateException("Response object already closed.");
    }
  }

  public void closeObject() {
    try {
      streamingObjectParser.close();
      // Reached only if close succeeds. After an IOException the field stays set and the error is
      // just logged.
      streamingObjectParser = null;
    } catch (IOException e) {
      log.error("Encountered an error closing stream object parser.", e);
    }
  }
  public T getOnlyElementAndClose(){
    try{
      // getOnlyElement throws when the stream yields no element or more than one. The finally
      // block closes the parser in every case.
      return Iterables.getOnlyElement(this);
    }
    finally{
      closeObject();
    }
  }

}
