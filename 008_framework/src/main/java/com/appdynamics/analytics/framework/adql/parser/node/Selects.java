/*
 * Holds a query's select list as labeled references in order, plus a distinct flag. The
 * constructor copies the list into an ImmutableList, so later changes to the caller's list do not
 * show, and the copy rejects null elements.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Getter;

public class Selects implements Node {

  @Getter
  private final List<LabeledReference> labeledReferences;

  @Getter
  private final boolean isDistinct;

  public Selects(List<LabeledReference> labeledReferences, boolean isDistinct) {
    this.labeledReferences = ImmutableList.copyOf(labeledReferences);
    this.isDistinct = isDistinct;
  }
}
