/*
 * Adapts a StreamingObjectParser to Iterator by reading one object ahead. cachedObject has three
 * states: null means nothing has been read yet, absent means the parser returned null (end of
 * stream), and present holds an object not yet handed out. hasNext fills it, and next consumes it
 * and resets it to null.
 */
package com.appdynamics.analytics.shared.rest.client.utils;

import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseObjectIterator<T> implements Iterator<T> {
  private static final Logger log = LoggerFactory.getLogger(ResponseObjectIterator.class);
  StreamingObjectParser<T> streamingObjectParser;
  Optional<T> cachedObject;

  ResponseObjectIterator(StreamingObjectParser<T> streamingObjectParser) {
    this.streamingObjectParser = streamingObjectParser;
    cachedObject = null;
  }

  @Override
  public boolean hasNext() {
    if (cachedObject == null) {
      populateCachedObject();
    }
    // Once absent, cachedObject is not null, so later hasNext calls keep returning false without
    // touching the parser again.
    return cachedObject.isPresent();
  }

  @Override
  public T next() {
    if (cachedObject != null) {
      return getNextAsCachedObject();
    } else {
      populateCachedObject();
      return getNextAsCachedObject();
    }
  }

  private void populateCachedObject(){
    try{
      cachedObject = Optional.fromNullable(streamingObjectParser.nextObject());
    }catch(IOException e){
      String errorMessage = "Failed to parse the streamed object";
      log.warn("{}, {}", errorMessage, e.getMessage());
      // Iterator methods cannot throw checked exceptions, so the IOException becomes
      // NoSuchElementException. Only its message is logged; the cause is not attached.
      throw new NoSuchElementException(errorMessage);
    }
  }

  private T getNextAsCachedObject() {
    if (cachedObject.isPresent()) {
      T obj = cachedObject.get();
      // Resetting to null makes the next hasNext or next call read ahead again.
      cachedObject = null;
      return obj;
    } else {
      throw new NoSuchElementException();
    }
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

}
