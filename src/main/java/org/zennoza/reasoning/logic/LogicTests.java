/*
 * Manual checks that print results to the console for comparison by eye; none of them asserts
 * anything. One test loads actions and a start state from a file and prints the successor states;
 * the two binding tests run Actor.findBindings on the same facts and patterns, once loaded from a
 * file and once built in code, and print the expected rows after the actual ones.
 */
package org.zennoza.reasoning.logic;

import java.util.Vector;

import org.zennoza.reasoning.planning.Actor;
import org.zennoza.reasoning.planning.LogicSystem;
import org.zennoza.reasoning.planning.State;

public class LogicTests
{
    /**
     * Left empty, so running the class does nothing; each test is a static method to be called on
     * its own.
     */
    public static void main( String argv[] ) {
    }

    public static void applyActionTest() {
	LogicLoader loader = new LogicLoader( "logic/applyActionTest.txt" );

	System.out.println( loader );

	// only the first loaded State is used as the start state
	State startState = (State)loader.states.get(0);
	
	LogicSystem system = new LogicSystem( loader.actions );

	System.out.println( "Experimental Solution:" );
	Vector<State> successors = (Vector<State>)system.generateSuccessors( startState );
	
	for( State state : successors )
	    System.out.println( "New State:\n" + state + "\n\n" );
    }

    public static void findBindingsTestFile() {
	BindingTable src;
	BindingConstraints dest;
	Vector params;
	Vector bvars;

	LogicLoader loader = new LogicLoader( "logic/findBindingsTest1.txt" );

	// Literals 0 to 3 of the file are the facts and literals 4 and 5 the variable patterns,
	// matching the layout findBindingsTest builds in code.
	bvars = loader.getLiteralRange( 4, 6 );
	params = loader.getLiteralRange( 0, 4 );
	src = new BindingTable();
	dest = new BindingConstraints();

	Vector result = Actor.findBindings( bvars, params, src, dest );

	System.out.println("Experimental Solution:");
        for(int i = 0; i < result.size(); i++ ) {
                System.out.println( result.get(i) );
        }

	System.out.println("Theoretical Solution:");
        System.out.println( "(v1=a,v2=b,v3=c), \n(v1=a,v2=b,v3=e), \n(v1=b,v2=c,v3=d)" );
    }

    public static void findBindingsTest() {
	BindingTable src;
	BindingConstraints dest;
	Vector params;
	Vector bvars;

	Predicate on = new Predicate( "On" );

	Argument[] args0 = new Argument[2];
	args0[0] = new Constant( "a" );
	args0[1] = new Constant( "b" );

	Argument[] args1 = new Argument[2];
	args1[0] = new Constant( "b" );
        args1[1] = new Constant( "c" );

	Argument[] args2 = new Argument[2];
	args2[0] = new Constant( "c" );
        args2[1] = new Constant( "d" );

	Argument[] args3 = new Argument[2];
	args3[0] = new Constant( "b" );
        args3[1] = new Constant( "e" );

	params = new Vector(4);
	params.add( new Literal( on, args0, true ) );
	params.add( new Literal( on, args1, true ) );
	params.add( new Literal( on, args2, true ) );
	params.add( new Literal( on, args3, true ) );

	Argument[] args4 = new Argument[2];
	args4[0] = new Variable( "v1" );
        args4[1] = new Variable( "v2" );

	Argument[] args5 = new Argument[2];
	args5[0] = new Variable( "v2" );
        args5[1] = new Variable( "v3" );

	// Facts On(a,b), On(b,c), On(c,d), On(b,e) against On(v1,v2), On(v2,v3): v1=a,v2=b chains to c
	// or e, v1=b,v2=c chains to d, and v1=c,v2=d or v1=b,v2=e find no fact starting with d or e,
	// giving the three expected rows.
	bvars = new Vector(2);
	bvars.add( new Literal( on, args4, true ) );
	bvars.add( new Literal( on, args5, true ) );

	src = new BindingTable();
	dest = new BindingConstraints();

	Vector result = Actor.findBindings( bvars, params, src, dest );

	System.out.println("Experimental Solution:");
        for(int i = 0; i < result.size(); i++ ) {
                System.out.println( result.get(i) );
        }

	System.out.println("Theoretical Solution:");
        System.out.println( "(v1=a,v2=b,v3=c), \n(v1=a,v2=b,v3=e), \n(v1=b,v2=c,v3=d)" );
    }
}
