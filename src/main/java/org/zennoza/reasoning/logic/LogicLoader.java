/*
 * Reads a whitespace-separated text file of logic definitions and builds the matching objects.
 * Each section opens with a word whose prefix (Predicate, Constant, Variable, Literal, Task,
 * Action, State) picks a load method, and that word becomes the section's name. Every result is
 * stored in the things map under that name and in the vector for its kind. Literals, actions and
 * states look up other sections by name in things, so a section must come earlier in the file than
 * anything that names it.
 */
package org.zennoza.reasoning.logic;

import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Vector;

import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.State;
import org.zennoza.reasoning.planning.Task;

public class LogicLoader
{
    /**
     * Maps each section's opening word to its object. A repeated name replaces the map entry while
     * the kind vector keeps both, and an undefined name looks up as null and is stored as null.
     */
    HashMap things;

    Vector constants;
    Vector variables;
    Vector predicates;
    public Vector literals;
    Vector tasks;
    public Vector actions;
    public Vector states;

    public LogicLoader( String file ) { // handle bad file format?
	things = new HashMap();

	constants = new Vector();
	variables = new Vector();
	predicates = new Vector();
	literals = new Vector();
	tasks = new Vector();
	actions = new Vector();
	states = new Vector();

	try {
	    FileReader fr = new FileReader( file );
	    StreamTokenizer params = new StreamTokenizer( fr );
	    String section;
	    Object returned;

	    params.nextToken();
	    // Each load method consumes exactly its own section's tokens, so the nextToken at the
	    // bottom of the loop lands on the next opening word.
	    while( params.ttype != StreamTokenizer.TT_EOF ) {
		section = params.sval;
		if( section.startsWith( "Predicate" ) ) {
		    returned = loadPredicate( params );
		    things.put( section, returned );
		    predicates.add( returned );
		} else if( section.startsWith( "Constant" ) ) {
		    returned = loadConstant( params );
		    things.put( section, returned );
		    constants.add( returned );
		} else if( section.startsWith( "Variable" ) ) {
		    returned = loadVariable( params );
		    things.put( section, returned );
		    variables.add( returned );
		} else if( section.startsWith( "Literal" ) ) {
		    returned = loadLiteral( params );
		    things.put( section, returned );
		    literals.add( returned );
		} else if( section.startsWith( "Task" ) ) {
		    returned = loadTask( params );
		    things.put( section, returned );
		    tasks.add( returned );
		} else if( section.startsWith( "Action" ) ) {
		    returned = loadAction( params );
		    things.put( section, returned );
		    actions.add( returned );
		} else if( section.startsWith( "State" ) ) {
		    returned = loadState( params );
		    things.put( section, returned );
		    states.add( returned );
		} else {
		    System.out.println( "ERROR Loading file: " + section + " not recognized" );
		    return;
		}
		
		params.nextToken();
	    }
	    
	    fr.close();
	}
	catch( IOException e ) {
	    System.out.println( e );
	}
    }

    /**
     * Start is inclusive and end exclusive in load order, e.g. (4, 6) gives the fifth and sixth
     * loaded literals.
     */
    public Vector getLiteralRange( int start, int end ) {
	return new Vector( literals.subList( start, end ) );
    }

    public String toString() {
	String result = "Constants:" + constants + "\n";
	result += "Variables:" + variables + "\n";
	result += "Predicates:" + predicates + "\n";
	result += "Literals:" + literals + "\n";
	result += "Tasks:" + tasks + "\n";
	result += "States:" + states + "\n";
	result += "Actions:" + actions + "\n";
	return result;
    }

    /**
     * Reads the one word after the section name as the name; on a read error null is returned and
     * the constructor still registers it.
     */
    private Constant loadConstant( StreamTokenizer params ) {
	try {
	    params.nextToken();

	    return new Constant( params.sval );
	}
	catch( IOException e ) {
	    System.out.println( e );
	}
	return null;
    }

    private Variable loadVariable( StreamTokenizer params ) {
	try {
	    params.nextToken();

	    return new Variable( params.sval );
	}
	catch( IOException e ) {
	    System.out.println( e );
	}
	return null;
    }

    private Predicate loadPredicate( StreamTokenizer params ) {
	try {
	    params.nextToken();

	    return new Predicate( params.sval );
	}
	catch( IOException e ) {
	    System.out.println( e );
	}
	return null;
    }

    private Task loadTask( StreamTokenizer params ) {
	try {
	    params.nextToken();

	    return new Task( params.sval );
	}
	catch( IOException e ) {
	    System.out.println( e );
	}
	return null;
    }

    /**
     * Layout: predicate name, an optional sign word, the argument count, then that many argument
     * names. Any sign word other than true gives false, e.g. "PredicateOn false 2 ConstantA
     * ConstantB" builds a negated literal.
     */
    private Literal loadLiteral( StreamTokenizer params ) {
	try {
	    // fill in predicate
	    params.nextToken();
	    Predicate predicate = (Predicate)things.get( params.sval );

	    // fill sign; a number here means the sign was omitted
	    boolean sign;
	    params.nextToken();
	    // A number here is already the argument count, so no further token is read; otherwise the
	    // sign word is consumed and the count comes next.
	    if( params.ttype == StreamTokenizer.TT_NUMBER ) {
		sign = true;
	    } else if( params.sval.equals( "true" ) ) {
		sign = true;
		params.nextToken();
	    } else {
		sign = false;
		params.nextToken();
	    }

	    // fill arguments
	    int numArgs = (int)params.nval;
	    // The count arrives as a double in nval and is truncated to int.
	    Argument[] args = new Argument[ numArgs ];
	    for( int i = 0; i < numArgs; i++ ) {
		params.nextToken();
		args[i] = (Argument)things.get( params.sval );
	    }

	    return new Literal( predicate, args, sign );
	}
	catch( IOException e ) {
	    System.out.println( e );
	}
	return null;
    }

    /**
     * Layout: task name, a precondition count with that many literal names, a postcondition count
     * with that many literal names, then a constraint count with that many pairs of variable
     * names.
     */
    private Action loadAction( StreamTokenizer params ) {
	try {
	    // fill task
	    params.nextToken();
	    Task task = (Task)things.get( params.sval );

	    // fill preconditions
	    params.nextToken();
	    int numPreconditions = (int)params.nval;
	    Literal[] preconditions = new Literal[ numPreconditions ];
	    for( int i = 0; i < numPreconditions; i++ ) {
		params.nextToken();
		preconditions[i] = (Literal)things.get( params.sval );
	    }

	    // fill postconditions
	    params.nextToken();
	    int numPostconditions = (int)params.nval;
	    Literal[] postconditions = new Literal[ numPostconditions ];
	    for( int i = 0; i < numPostconditions; i++ ) {
		params.nextToken();
		postconditions[i] = (Literal)things.get( params.sval );
	    }
	    
	    // fill bindings
	    params.nextToken();
	    int numConstraints = (int)params.nval;
	    BindingConstraints bindings = new BindingConstraints();
	    Variable var1;
	    Variable var2;
	    for( int i = 0; i < numConstraints; i++ ) {
		params.nextToken();
		var1 = (Variable)things.get( params.sval );
		params.nextToken();
		var2 = (Variable)things.get( params.sval );
		// The result of addConstraint is assigned back, so each pair is added to the constraints
		// built from the pairs before it.
		bindings = bindings.addConstraint( var1, var2 );
	    }

	    return new Action( task, preconditions, postconditions, bindings );
	}
	catch( IOException e ) {
	    System.out.println( e );
	}
	return null;
    }

    /**
     * Layout: a literal count followed by that many literal names; the local array shadows the
     * literals field.
     */
    private State loadState( StreamTokenizer params ) {
	try {
	    params.nextToken();

	    int numLiterals = (int)params.nval;
	    Literal[] literals = new Literal[ numLiterals ];
	    for( int i = 0; i < numLiterals; i++ ) {
		params.nextToken();
		literals[i] = (Literal)things.get( params.sval );
	    }

	    return new State( literals );
	}
	catch( IOException e ) {
	    System.out.println( e );
	}
	return null;
    }
}
