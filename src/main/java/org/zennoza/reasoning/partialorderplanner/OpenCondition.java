/*
 * Pairs a condition with the action that still needs it, as an immutable value compared on both
 * fields. The hash is cached. applyBindings makes a substituted copy only when the substitution
 * changes something.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.util.HashMap;

import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.planning.Action;

public class OpenCondition extends CachedHashCodeObject
{
	/** The condition */
	private final Literal condition;
	/** The action that needs the condition */
	private final Action owner;

	public OpenCondition( Literal condition, Action owner )
	{
		this.condition = condition;
		this.owner = owner;
	}

	protected void computeHashCode()
	{
		// XOR of both field hashes, matching equals, which also uses both fields.
		myhashcode = condition.hashCode();
		myhashcode ^= owner.hashCode();
	}    

	/**
	 * The Object overload casts and delegates here, returning false when the argument is another
	 * type.
	 */
	public boolean equals( OpenCondition oc )
	{
		return 
			condition.equals( oc.condition ) &&
			owner.equals( oc.owner );
	}

	public boolean equals( Object o )
	{
		try
		{
			return equals( (OpenCondition)o );
		}
		catch( ClassCastException e )
		{
			return false;
		}
	}

	public Literal getCondition()
	{
		return condition;
	}

	public Action getOwner()
	{
		return owner;
	}

	public OpenCondition applyBindings( HashMap bindings )
	{
		OpenCondition newOc = new OpenCondition( condition.applyBindings( bindings ),
											   owner.applyBindings( bindings ) );

		// Returning the original when nothing changed keeps the same object for unaffected
		// conditions.
		if( newOc.equals( this ) )
			return this;
		else
			return newOc;
	}

	public String toString()
	{
		return condition + "; \tOwner: "+owner;			   
	}
}
