/*
 * Predicate symbol compared by name like Symbol; equals(Object) returns false for any object that
 * is not a Predicate.
 */
package org.zennoza.reasoning.logic;

/**
 * Represents a class of logic symbol (predicate). 
 */

public class Predicate extends Symbol
{
    public Predicate( String n ) {
        super( n );
    }

    public boolean equals( Predicate sym ) {
	return super.equals( sym );
    }

    public boolean equals( Object o ) {
	try {
	    return equals( (Predicate)o );
	}
	catch( ClassCastException e ) {
	    return false;
	}
    }
}
