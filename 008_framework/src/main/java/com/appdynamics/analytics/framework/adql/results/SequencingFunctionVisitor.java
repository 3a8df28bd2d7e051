/*
 * Visitor contract over sequencing functions; only funnel-handler functions are covered, each
 * visit giving a T.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.parser.function.FunnelHandlerFunction;

public interface SequencingFunctionVisitor<T, Context> {

    T visitFunnelHandlerFunction(final FunnelHandlerFunction funnelHandlerFunction, final Context context);
}
