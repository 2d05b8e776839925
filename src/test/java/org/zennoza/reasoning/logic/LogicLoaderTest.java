/*
 * Loads literals, actions and states from files under examples/planning/logic with LogicLoader. It
 * checks two operations. Actor.findBindings matches a two-literal pattern against ground facts and
 * returns one BindingTable per answer. LogicSystem.generateSuccessors applies each applicable
 * action to a state.
 */
package org.zennoza.reasoning.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.zennoza.reasoning.planning.Actor;
import org.zennoza.reasoning.planning.LogicSystem;
import org.zennoza.reasoning.planning.State;

public class LogicLoaderTest {

    private static final String DIR = System.getProperty("mathserv.home") + "/examples/planning/logic/";

    /** LogicTests.findBindingsTestFile: On(v1,v2), On(v2,v3) over four On facts has three answers. */
    @Test
    public void findsEveryChainOfTwoOnFacts() {
        LogicLoader loader = new LogicLoader(DIR + "findBindingsTest1.txt");

        // getLiteralRange(4, 6) gives the two pattern literals and (0, 4) the four facts, so the
        // end index is exclusive: indexes 4 and 5, then 0 to 3.
        Vector result = Actor.findBindings(loader.getLiteralRange(4, 6), loader.getLiteralRange(0, 4),
            new BindingTable(), new BindingConstraints());

        // Each table becomes the string of its v1, v2 and v3 bindings, gathered in a set so the
        // check ignores the order of answers.
        Set answers = new HashSet();
        for (Object o : result) {
            BindingTable bt = (BindingTable) o;
            answers.add(bt.getPositiveBindings(new Variable("v1")) + "" + bt.getPositiveBindings(new Variable("v2"))
                + bt.getPositiveBindings(new Variable("v3")));
        }
        // Size is checked on the vector as well, since the set would hide a duplicate answer.
        assertEquals(3, result.size());
        assertEquals(new HashSet(Arrays.asList("[a][b][c]", "[a][b][e]", "[b][c][d]")), answers);
    }

    /** LogicTests.applyActionTest: the one applicable unstack takes C off A. */
    @Test
    public void unstackingCGivesTheOneSuccessorState() {
        LogicLoader loader = new LogicLoader(DIR + "applyActionTest.txt");

        // Only the first loaded state is used as the start.
        Vector successors = new LogicSystem(loader.actions).generateSuccessors((State) loader.states.get(0));

        assertEquals(1, successors.size());
        State next = (State) successors.get(0);
        Vector lits = next.copyLiteralsInto(new Vector());
        assertTrue(lits.contains(clear("A")));
        // The file's first literal is gone from the successor, so the step removes a literal as
        // well as adding Clear(A).
        assertFalse(lits.contains(loader.literals.get(0)));
    }

    private static Literal clear(String c) {
        // Built to equal the literal in the successor; the trailing true makes it a positive
        // literal.
        return new Literal(new Predicate("Clear"), new Argument[] {new Constant(c)}, true);
    }
}
