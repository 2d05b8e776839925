/*
 * Searches for a plan that turns an initial state into one satisfying a goal, asking the
 * LogicSystem which bound actions apply in each state. Each node pairs a state with the plan that
 * reaches it and a depth. Nodes go onto an IterativeDeepeningStack fringe, which decides the order
 * of expansion. The first node taken off the fringe whose state satisfies the goal returns its
 * plan; if the fringe runs empty, null is returned.
 */
package org.zennoza.reasoning.basicplanner;

import java.util.Iterator;
import java.util.Vector;

import org.zennoza.reasoning.planning.BoundAction;
import org.zennoza.reasoning.planning.LogicSystem;
import org.zennoza.reasoning.planning.Plan;
import org.zennoza.reasoning.planning.Planner;
import org.zennoza.reasoning.planning.State;
import org.zennoza.reasoning.search.Fringe;
import org.zennoza.reasoning.search.IterativeDeepeningStack;

public class BasicPlanner implements Planner { //Iterative Deepening Planner

  private LogicSystem logicsystem;

  public BasicPlanner(LogicSystem logicsystem) {
    this.logicsystem = logicsystem;
  }

  public Plan generatePlan(State initialstate, State goalstate) {
    Plan emptyplan = new Plan(); //plan without any actions
    BasicPlannerNode initialnode = new BasicPlannerNode(0, initialstate, emptyplan);

    Fringe fringe = new IterativeDeepeningStack();
    fringe.addToFringe(initialnode);
    while (fringe.hasNext()) {
      BasicPlannerNode currentnode = (BasicPlannerNode) fringe.getNext();
      State currentstate = currentnode.getState();
      Plan currentplan = currentnode.getPlan();
      int currentdepth = currentnode.getDepth();
      // The goal test runs when a node is taken off the fringe, not when it is generated, so an
      // initial state that already satisfies the goal yields the empty plan.
      if (goalstate.isSatisfiedBy(currentstate)) {
        return currentplan;
      }

      Vector applicableactions = logicsystem.getApplicableActions(currentstate);
      for (Iterator i = applicableactions.iterator(); i.hasNext();) {
        BoundAction currentaction = (BoundAction) i.next();
        Plan planwithappliedaction = currentplan.addActionToEnd(currentaction);
        // Each child is one level deeper than its parent and holds the state produced by applying
        // the action to the parent's state.
        BasicPlannerNode newnode = new BasicPlannerNode(currentdepth + 1, currentaction.applyAction(currentstate), planwithappliedaction);
        fringe.addToFringe(newnode);

      }
    }
    System.out.println("BasicPlanner::generatePlan: No Solution Found");
    // Null signals that no plan was found; callers must check for it.
    return null;
  }
}
