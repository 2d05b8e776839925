/*
 * Loads the blocks domain through Parser and plans with BasicPlanner over a LogicSystem of the
 * file's actions. With those actions the plan has exactly two steps, unstack and then stack. With
 * an empty action vector, generatePlan returns null.
 */
package org.zennoza.reasoning.basicplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;
import org.zennoza.reasoning.parser.Parser;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.LogicSystem;
import org.zennoza.reasoning.planning.Plan;

public class BasicPlannerTest {

    private static final String BLOCKS = System.getProperty("mathserv.home") + "/examples/planning/blocks.txt";

    /** The PlannerTest job: forward iterative deepening finds unstack(C, A) and then stack(A, B). */
    @Test
    public void findsTheTwoStepPlanForTheBlocksDomain() throws Exception {
        Parser pp = Parser.loadFromFile(BLOCKS);
        Plan plan = new BasicPlanner(new LogicSystem(pp.getActions()))
            .generatePlan(pp.getInitialState(), pp.getGoalState());

        Iterator steps = plan.iterator();
        Action first = (Action) steps.next();
        Action second = (Action) steps.next();
        assertEquals("unstack", first.getTask().getName());
        // Precondition 1 of the unstack step is on(C, A), so C is the block taken off A.
        assertEquals("on(C, A)", first.getPrecondition(1).toString());
        assertEquals("stack", second.getTask().getName());
        assertEquals("on(A, B)", second.getPostcondition(0).toString());
        // No third step, so the plan is exactly two actions long.
        assertEquals(false, steps.hasNext());
    }

    @Test
    public void noApplicableActionMeansNoPlan() throws Exception {
        Parser pp = Parser.loadFromFile(BLOCKS);
        // With no actions there is nothing to apply to the initial state, and the result is null
        // rather than an empty plan.
        assertNull(new BasicPlanner(new LogicSystem(new Vector()))
            .generatePlan(pp.getInitialState(), pp.getGoalState()));
    }
}
