/*
 * HTTP Accept and Content-type header names as constants, in a class the private constructor keeps
 * from being instantiated.
 */
package com.appdynamics.analytics.shared.rest.client.utils;

/**
 * Header constants
 */
public final class Headers {

  public static final String ACCEPT                        = "Accept";
  public static final String CONTENT_TYPE                        = "Content-type";

  private Headers() {}
}
