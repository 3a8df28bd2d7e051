/*
 * Supplies a list of result rows on request.
 */
package com.appdynamics.analytics.framework.adql.results;

import java.util.List;

public interface RowResultListRetriever {
  List<RowResult> getRowResults();
}
