package com.appdynamics.analytics.framework.adql.parser.function;

/**
 * Indicates whether results are at the document top level or nested.
 */
public enum NestingState { DOCUMENT_TOP_LEVEL, NESTED }
