/*
 * States that one action comes before another, as an immutable pair compared by value with a
 * cached hash. applyBindings maps both actions through a substitution.
 */
package org.zennoza.reasoning.partialorderplanner;

import java.util.HashMap;

import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.planning.Action;

public class OrderConstraint extends CachedHashCodeObject
{
	private final Action early;
	private final Action late;

	public OrderConstraint(Action early, Action late)
	{
		this.early = early;
		this.late = late;
	}

	protected void computeHashCode()
	{
		// XOR is symmetric, so a constraint and its reverse share a hash, while equals still tells
		// them apart by direction.
		myhashcode = early.hashCode();
		myhashcode ^= late.hashCode();
	}    

	public boolean equals( OrderConstraint o )
	{
		return 
			early.equals( o.early ) &&
			late.equals( o.late );
	}

	public boolean equals(Object o)
	{
		try
		{
			return equals((OrderConstraint)o);
		}
		catch( ClassCastException e )
		{
			return false;
		}
	}

	public Action getEarly()
	{
		return early;
	}

	public Action getLate()
	{
		return late;
	}

	public String toString()
	{
		return early+ " Before "+ late;
	}

	public OrderConstraint applyBindings( HashMap bindings )
	{
		OrderConstraint newOc =
			new OrderConstraint( early.applyBindings( bindings ), late.applyBindings( bindings ) );

		// An unchanged constraint is returned as itself instead of an equal copy.
		if( newOc.equals( this ) )
			return this;
		else 
			return newOc;
	}
}
