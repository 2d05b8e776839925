package org.zennoza.reasoning.partialorderplanner;

import org.zennoza.reasoning.parser.Parser;
import org.zennoza.reasoning.planning.LogicSystem;

/**
 * This class is mainly needed for debugging POP outside the GUI.
 * It can load an action definition file also reads in an initial state description as well as a goal state description.
 * It then tries to find a plan to go from the initial state to the desired goal state - if such a plan exists.
 */ 

public class POPTests {

    /**
     * Stays null when the constructor's load fails, so test then fails.
     */
    PartialOrderPlanner planner;
    LogicSystem system;
    Parser pp;
    
    /**
     * Parse or setup errors are only printed, leaving the fields null.
     */
    public POPTests(String definitionFile) {
	try {
	    pp = Parser.loadFromFile(definitionFile);
	    
	    system = new LogicSystem(pp.getActions());
	    planner = new PartialOrderPlanner(system,
					      pp.getInitialState(),
					      pp.getGoalState());
	    
	}
	catch(Exception e) {
	    System.out.println(e);
	}
    }

    public void test() {
	System.out.println("INITIAL:\n" + pp.getInitialState());
	System.out.println("GOAL:\n" + pp.getGoalState());
	
	System.out.println("\n<<//==-----Begin-Planning-----==//>>");
	
	PartialOrderPlan plan = planner.generatePlan();
	
	System.out.println("PLAN:");
	System.out.println(plan);
    }

    public static void main(String[] args) {
	try {
	    System.out.println("POP Planner test");
	    System.out.println("---------------");
	    // Needs the definition file path as the first argument.
	    POPTests ft = new POPTests(args[0]);
	    ft.test();
	}
	catch (Exception e) {
	    System.err.println(e.getMessage());
	    e.printStackTrace();
	}
    }

}
