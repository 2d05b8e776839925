/*
 * Loads a planning problem from a fixed file and prints a chain of variable bindings, so the
 * binding code can be checked by reading the output. test builds the chain from the arguments of
 * the first action's first precondition. If loading fails in the constructor, the exception is
 * only printed.
 */
package org.zennoza.reasoning.partialorderplanner;

import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.BindingTable;
import org.zennoza.reasoning.logic.Constant;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.reasoning.parser.Parser;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.LogicSystem;

/**
 * Verify that the binding code is working properly
 */
public class BindingTests
{
	Parser pp;

	public BindingTests()
	{
		try
		{
			/* Load the planning problem description */
			pp = Parser.loadFromFile( "partialorderplanner/bindingtests.txt" );
			// Only the construction over the parsed actions matters here; the LogicSystem instance
			// is not kept.
			new LogicSystem( pp.getActions() );
		}
		catch( Exception e )
		{
			System.out.println( e );
		}
	}

	public void test()
	{
		// This literal must have at least eight arguments, the first six variables and the last
		// two constants, or the lookups and casts below throw.
		Literal l = ((Action)pp.getActions().get(0)).getPrecondition( 0 );
		System.out.println(l);
		Variable v0 = (Variable)l.getArgument( 0 );
		Variable v1 = (Variable)l.getArgument( 1 );
		Variable v2 = (Variable)l.getArgument( 2 );
		Variable v3 = (Variable)l.getArgument( 3 );
		Variable v4 = (Variable)l.getArgument( 4 );
		Variable v5 = (Variable)l.getArgument( 5 );
		Constant a = (Constant)l.getArgument( 6 );
		Constant b = (Constant)l.getArgument( 7 );
		
		System.out.println(v0+" "+v1+" "+v2+" "+v3+" "+v4+" "+v5+" "+a+" "+b);
    BindingTable bt = new BindingTable();
    BindingConstraints bc = new BindingConstraints();
    BindingTable bt1 = new BindingTable();
    System.out.println("\nVariable to multiple constant test1");
    // The calls are chained on each returned table: v0 to v1, then v0 to v2, then v2 to v3, all
    // against the same constraint set bc.
    bt = bt1.addBinding(v0,v1,bc).addBinding(v0,v2,bc).addBinding(v2,v3,bc);
    System.out.println(bt);
    // The result of also binding v2 to the constant a is kept in bt1, so it prints separately from
    // the chained table.
    bt1 = bt.addBinding(v2,a,bc);
    System.out.println("addBinding(v2-->a)\n"+bt1);    
	}

	public static void main( String[] args )
	{
		try
		{
			System.out.println( "Binding Tests" );
			System.out.println( "---------------" );

			new BindingTests().test();
		}
		catch( Exception e )
		{
			System.err.println( e.getMessage() );
			e.printStackTrace();
		}
	}
}
