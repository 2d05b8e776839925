/*
 * Search node holding a state, the plan that reaches it and, through Node, a depth; every
 * construction increments a static counter. Equality and hashing combine Node's own with the plan
 * and the state.
 */
package org.zennoza.reasoning.basicplanner;

import org.zennoza.reasoning.planning.Plan;
import org.zennoza.reasoning.planning.State;
import org.zennoza.reasoning.search.Node;

public class BasicPlannerNode extends Node {

  final private State state;

  final private Plan plan;

  /**
   * Shared by all instances and never reset here, so it totals every node built since the class
   * was loaded.
   */
  public static int nodeCount = 0;

  public BasicPlannerNode(int depth, State state, Plan plan) {
    super(depth);
    this.plan = plan;
    this.state = state;
    nodeCount++;
  }

  public State getState() {
    return state;
  }

  public Plan getPlan() {
    return plan;
  }

  public int hashCode() {
    return super.hashCode() ^ plan.hashCode() ^ state.hashCode();
  }

  public boolean equals(BasicPlannerNode b) {
    return super.equals(b) && plan.equals(b.plan) && state.equals(b.state);
  }

  /**
   * Any argument that is not a BasicPlannerNode makes the cast fail and yields false.
   */
  public boolean equals(Object b) {
    try {
      return equals((BasicPlannerNode) b);
    } catch (ClassCastException e) {
      return false;
    }
  }

  public String toString() {
    return super.toString() + ", plan: " + plan;
  }
}
