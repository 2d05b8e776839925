/*
 * Checks Parser on the blocks domain file and on bad input. The file gives a five-literal initial
 * state, a one-literal goal and two actions; the second is an unstack whose third postcondition is
 * a negated on. A second initial block raises an exception, and both a constraint over constants
 * and an unclosed literal parse to null.
 */
package org.zennoza.reasoning.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.reasoning.planning.Action;

public class ParserTest {

    /** The file the planners read: initial and goal states and the two actions with their constraints. */
    @Test
    public void readsTheBlocksDomain() throws Exception {
        Parser pp = Parser.loadFromFile(System.getProperty("mathserv.home") + "/examples/planning/blocks.txt");

        assertEquals(5, pp.getInitialState().getLiteralsCount());
        // toString puts a tab before each literal and a space and a newline after it.
        assertEquals("\ton(A, B) \n", pp.getGoalState().toString());
        Action[] actions = pp.getActionsArray();
        assertEquals(2, actions.length);
        assertEquals("unstack", actions[1].getTask().getName());
        Literal deleted = actions[1].getPostcondition(2);
        assertFalse(deleted.isTrue());
        assertEquals("on", deleted.getPredicate().getName());
        // Fresh Variable objects are passed, so the constraint lookup goes by variable name, not
        // by object identity.
        assertTrue(actions[1].getBindingConstraints().isConstrained(new Variable("b"), new Variable("c")));
    }

    @Test
    public void rejectsASecondInitialState() {
        try {
            new Parser("initial {on(A, B)} initial {on(B, A)}");
        } catch (Exception e) {
            assertEquals("Multiple initial states!", e.getMessage());
            return;
        }
        // Reached only when the constructor accepted both initial blocks.
        throw new AssertionError("two initial states were accepted");
    }

    @Test
    public void constraintsNameVariablesOnly() {
        // Here A and B are constants, as in the blocks domain, so a constraint between them is not
        // accepted.
        assertNull(Parser.parseBindingConstraints("{A != B}"));
        assertNull(Parser.parseLiteral("on(x, y"));
    }
}
