/*
 * Finds result columns either by lookup path or by position. It also carries a list of integer
 * pairs reported as duplicates.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import org.apache.commons.lang3.tuple.ImmutablePair;

public class ColumnResolver {
  private final ImmutableMap<LookupPath, Column> lookupToIndex;
  private final ImmutableList<Column> allColumns;
  private final ImmutableList<ImmutablePair<Integer, Integer>> duplicates;

  public ColumnResolver(ImmutableMap<LookupPath, Column> lookupToIndex,
      ImmutableList<Column> allColumns,
      ImmutableList<ImmutablePair<Integer, Integer>> duplicates) {
    this.lookupToIndex = lookupToIndex;
    this.allColumns = allColumns;
    this.duplicates = duplicates;
  }

  /**
   * Counts the full column list, not the entries in the path map.
   */
  public int size() {
    return allColumns.size();
  }

  /**
   * Returns null when the path has no mapped column.
   */
  public Column getColumn(LookupPath lookupId) {
    return lookupToIndex.get(lookupId);
  }

  /**
   * Indexes into the full column list, so a number outside 0 to size minus one throws.
   */
  public Column getColumn(int columnNo) {
    return allColumns.get(columnNo);
  }

  public ImmutableList<ImmutablePair<Integer, Integer>> getDuplicates() {
    return duplicates;
  }
}
