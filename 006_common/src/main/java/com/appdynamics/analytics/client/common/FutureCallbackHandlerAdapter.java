/*
 * Forwards each callback from the HTTP client's future to the wrapped handler: success passes the
 * Boolean result through, and both failure and cancellation reach the handler's failed method.
 */
package com.appdynamics.analytics.client.common;

import java.util.concurrent.CancellationException;

import org.apache.http.concurrent.FutureCallback;

/**
 * Adapts the {@link org.apache.http.concurrent.FutureCallback} to the more general
 * {@link AsyncObjectResponseHandler}.
 */
public class FutureCallbackHandlerAdapter<T> implements FutureCallback<Boolean> {
  private AsyncObjectResponseHandler<T> wrappedHandler;

  public FutureCallbackHandlerAdapter(AsyncObjectResponseHandler<T> handler) {
    wrappedHandler = handler;
  }

  @Override
  public void completed(Boolean result) {
    wrappedHandler.complete(result);
  }

  @Override
  public void failed(Exception ex) {
    wrappedHandler.failed(ex);
  }

  @Override
  public void cancelled() {
    // Cancellation carries no exception of its own, so the handler receives a new
    // CancellationException as the failure cause.
    wrappedHandler.failed(new CancellationException());
  }
}
