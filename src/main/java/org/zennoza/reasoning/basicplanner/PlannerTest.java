/*
 * Command-line driver that loads a planning problem from the file named by the first argument. It
 * builds a LogicSystem from the file's actions and a BasicPlanner over it, then plans from the
 * file's initial state to its goal state. It prints both states, the start and end times, the
 * resulting plan and the number of search nodes created.
 */
package org.zennoza.reasoning.basicplanner;

import java.util.Date;

import org.zennoza.reasoning.parser.Parser;
import org.zennoza.reasoning.planning.LogicSystem;
import org.zennoza.reasoning.planning.Plan;
import org.zennoza.reasoning.planning.State;

public class PlannerTest {
  BasicPlanner planner;
  LogicSystem ls;
  Parser pp;

  public PlannerTest(String url) throws Exception {
    pp = Parser.loadFromFile(url);
    ls = new LogicSystem(pp.getActions());
    planner = new BasicPlanner(ls);
  }

  public void test(State initialstate, State goalstate) {
    System.out.println("INITIAL:");
    System.out.println(initialstate);
    System.out.println("GOAL:");
    System.out.println(goalstate);
    Date startDate = new Date();
    Plan plan = planner.generatePlan(initialstate, goalstate);
    Date endDate = new Date();
    System.out.println(startDate + "\n" + endDate);
    System.out.println("PLAN:");
    // Prints null when the planner finds no solution.
    System.out.println(plan);
  }

  /**
   * Any failure, including a missing argument, is reported with its message and stack trace rather
   * than thrown.
   */
  public static void main(String[] args) {
    try {
      System.out.println("Planner test 1:");
      System.out.println("---------------");

      // scan file
      PlannerTest pt = new PlannerTest(args[0]);

      pt.test(pt.pp.getInitialState(), pt.pp.getGoalState());

      // The static counter has not been reset, so it counts every node built during this single
      // run.
      System.out.println("Num nodes: "+BasicPlannerNode.nodeCount);
    } catch (Exception e) {
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
  }
}
