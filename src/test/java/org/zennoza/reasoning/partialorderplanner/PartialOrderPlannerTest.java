/*
 * Checks PartialOrderPlanner on the blocks domain, and checks the threat handling of
 * PartialOrderPlan directly. Plans are built by chaining: addAction, addOrderConstraint and
 * addCausalLink each return a plan. The test uses free after boxed is made from it, expecting free
 * still to lack the Start-before-clobber ordering. addOrderingsFor returns the set of plans that
 * resolve threats to a causal link, and the set is empty when none can.
 */
package org.zennoza.reasoning.partialorderplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.parser.Parser;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.LogicSystem;
import org.zennoza.reasoning.planning.Task;

public class PartialOrderPlannerTest {

    /**
     * Finds a step by task name; the first match is returned, and an absent name fails the test
     * with the plan printed.
     */
    private static Action named(PartialOrderPlan plan, String task) {
        for (Object o : plan.getActions()) {
            if (((Action) o).getTask().getName().equals(task)) return (Action) o;
        }
        throw new AssertionError("no " + task + " in " + plan);
    }

    /** The POPTests/POPGUI job: C lies on A, so A can be stacked on B only after C is taken off. */
    @Test
    public void findsTheUnstackThenStackPlanForTheBlocksDomain() throws Exception {
        Parser pp = Parser.loadFromFile(System.getProperty("mathserv.home") + "/examples/planning/blocks.txt");
        PartialOrderPlanner planner = new PartialOrderPlanner(
            new LogicSystem(pp.getActions()), pp.getInitialState(), pp.getGoalState());

        PartialOrderPlan plan = planner.generatePlan();

        assertTrue(plan.hasNoOpenConditions());
        // Four actions: the unstack and stack steps plus the Start and Finish ends of the plan.
        assertEquals(4, plan.getActions().size());
        Action unstack = named(plan, "unstack");
        Action stack = named(plan, "stack");
        assertEquals("on(A, B)", stack.getPostcondition(0).toString());
        assertEquals("NOT on(C, A)", unstack.getPostcondition(2).toString());
        // OrderConstraint(unstack, stack) puts unstack first, and the causal link shows unstack
        // supplying clear(A) to stack.
        assertTrue(plan.hasOrderConstraint(new OrderConstraint(unstack, stack)));
        assertTrue(plan.hasCausalLink(new CausalLink(unstack, stack, Parser.parseLiteral("clear(A)"))));
    }

    /** A step that deletes a linked condition and can be moved neither before nor after the link leaves no plan. */
    @Test
    public void anUnmovableThreatToACausalLinkLeavesNoPlan() {
        Literal p = new Literal(new Predicate("p"), new Argument[0], true);
        Action start = new Action(new Task("Start"), new Literal[0], new Literal[] {p}, new BindingConstraints());
        Action finish = new Action(new Task("Finish"), new Literal[] {p}, new Literal[0], new BindingConstraints());
        // p.not() is the negated p, so clobber deletes the very condition that the link from Start
        // to Finish protects.
        Action clobber = new Action(new Task("clobber"), new Literal[0], new Literal[] {p.not()}, new BindingConstraints());
        CausalLink link = new CausalLink(start, finish, p);
        // clobber is already ordered before Finish, so it cannot be demoted after the link;
        // promotion before Start is its only way out.
        PartialOrderPlan free = new PartialOrderPlan(start, finish).addAction(clobber)
            .addOrderConstraint(clobber, finish).addCausalLink(link);
        // Ordering Start before clobber removes that last option too.
        PartialOrderPlan boxed = free.addOrderConstraint(start, clobber);

        // Finish before Start would close a cycle with Start, clobber and Finish.
        assertTrue(boxed.causesConflict(new OrderConstraint(finish, start)));
        // Neither ordering fits, so there is no resolving plan and the set is empty.
        assertTrue(boxed.addOrderingsFor(link).isEmpty());
        // Not yet after Start, the clobber can still be promoted before the link's achiever.
        Set resolved = free.addOrderingsFor(link);
        // The one resolving plan orders clobber ahead of Start.
        assertEquals(1, resolved.size());
        assertTrue(((PartialOrderPlan) resolved.iterator().next()).hasOrderConstraint(new OrderConstraint(clobber, start)));
    }
}
