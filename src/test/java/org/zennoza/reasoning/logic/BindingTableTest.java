/*
 * Exercises BindingTable and Actor.bindLiteral. Each addBinding call takes the BindingConstraints
 * and returns a table to chain on, or null when the binding breaks a constraint. The tests show
 * three rules: variables bound together share any constant bound to one of them, an inequality
 * between two variables blocks linking them through a third, and addBinding leaves the table it is
 * called on unchanged. bindLiteral gives a table only when predicate, sign and constants all
 * agree.
 */
package org.zennoza.reasoning.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.zennoza.reasoning.parser.Parser;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.Actor;

public class BindingTableTest {

    /** The BindingTests job: binding one of four chained variables to a constant binds them all. */
    @Test
    public void aConstantReachesEveryVariableBoundTogether() throws Exception {
        Parser pp = Parser.loadFromFile(System.getProperty("mathserv.home")
            + "/examples/planning/partialorderplanner/bindingtests.txt");
        // In bindingtests.txt, arguments 0 to 3 of the first action's first precondition are
        // variables, and argument 6 is the constant A.
        Literal l = ((Action) pp.getActions().get(0)).getPrecondition(0);
        Variable v0 = (Variable) l.getArgument(0), v1 = (Variable) l.getArgument(1);
        Variable v2 = (Variable) l.getArgument(2), v3 = (Variable) l.getArgument(3);
        Constant a = (Constant) l.getArgument(6);
        BindingConstraints bc = new BindingConstraints();

        // Chain: v0 with v1, v0 with v2, v2 with v3, then A on v2. A must reach v0, v1 and v3,
        // although only v2 was bound to it directly.
        BindingTable bt = new BindingTable().addBinding(v0, v1, bc).addBinding(v0, v2, bc).addBinding(v2, v3, bc)
            .addBinding(v2, a, bc);

        for (Variable v : new Variable[] {v0, v1, v2, v3}) {
            assertEquals("[A]", String.valueOf(bt.getPositiveBindings(v)));
        }
    }

    @Test
    public void anInequalityBlocksBindingThroughAnEqualVariable() {
        Variable x = new Variable("x"), y = new Variable("y"), z = new Variable("z");
        BindingConstraints bc = new BindingConstraints().addConstraint(x, y);
        // xz holds x=z. Binding z to y would then make x equal y, which the x,y constraint
        // forbids, so the result is null.
        BindingTable xz = new BindingTable().addBinding(x, z, bc);

        assertNull(xz.addBinding(z, y, bc));
    }

    @Test
    public void bindingInANewTableLeavesTheTableItCameFrom() {
        Variable x = new Variable("x"), y = new Variable("y"), z = new Variable("z");
        BindingConstraints bc = new BindingConstraints();
        BindingTable xy = new BindingTable().addBinding(x, y, bc);

        // The returned table is dropped. xy still maps x only to y, so addBinding does not change
        // the table it is called on.
        xy.addBinding(x, z, bc);
        assertEquals("[y]", String.valueOf(xy.getPositiveBindings(x)));
    }

    @Test
    public void literalsWithOtherConstantsOrSignDoNotUnify() {
        Literal pattern = Parser.parseLiteral("on(x, A)");
        BindingConstraints none = new BindingConstraints();

        // on(B, C) fails because its constant C does not match the pattern's A, and !on(B, A)
        // fails on sign alone; on(B, A) below binds x to B.
        assertNull(Actor.bindLiteral(pattern, Parser.parseLiteral("on(B, C)"), new BindingTable(), none));
        assertNull(Actor.bindLiteral(pattern, Parser.parseLiteral("!on(B, A)"), new BindingTable(), none));
        assertEquals("[B]", String.valueOf(Actor.bindLiteral(pattern, Parser.parseLiteral("on(B, A)"), new BindingTable(), none)
            .getPositiveBindings(new Variable("x"))));
    }
}
