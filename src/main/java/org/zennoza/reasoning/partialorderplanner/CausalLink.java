/*
 * Records that one action supplies a condition another action needs, as an immutable triple
 * compared by value. Equality and the cached hash both use all three fields. applyBindings
 * rebuilds the link from substituted parts.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.util.HashMap;

import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.planning.Action;

public class CausalLink extends CachedHashCodeObject
{
	/** The action that produces the condition */
	private final Action achiever;
	/** The action that needs the condition */
	private final Action needer;
	/** The condition */
	private final Literal condition;

	public CausalLink(Action achiever, Action needer, Literal condition)
	{
		this.achiever = achiever;
		this.needer = needer;
		this.condition = condition;
	}

	/**
	 * Compares field by field; the Object overload casts and delegates here, returning false for
	 * other types.
	 */
	public boolean equals(CausalLink cl)
	{
		return 
			achiever.equals(cl.achiever) &&
			needer.equals(cl.needer) &&
			condition.equals(cl.condition);
	}

	public boolean equals(Object o)
	{
		try
		{
			return equals((CausalLink)o);
		}
		catch( ClassCastException e )
		{
			return false;
		}
	}

	protected void computeHashCode()
	{
		// Combining with XOR covers all three fields like equals, but ignores order: swapping
		// achiever and needer gives the same hash.
		myhashcode = achiever.hashCode();
		myhashcode ^= needer.hashCode();
		myhashcode ^= condition.hashCode();
	}    

	public Action getAchiever()
	{
		return achiever;
	}

	public Action getNeeder()
	{
		return needer;
	}

	public Literal getCondition()
	{
		return condition;
	}

	public CausalLink applyBindings( HashMap bindings )
	{
		CausalLink newCl = new CausalLink( achiever.applyBindings( bindings ),
										   needer.applyBindings( bindings ),
										   condition.applyBindings( bindings ) );

		// When the substitution changes nothing, the existing link is returned, so callers keep
		// the same object and can test for a change by identity.
		if( newCl.equals( this ) )
			return this;
		else
			return newCl;
	}

	public String toString()
	{
		return "["+ achiever +"]--["+ condition +"]-->["+ needer +"]";
	}
}
