/*
 * Represents an action whose literals contain no variables, so it can be run directly on a State.
 * Positive effects are appended to the state, and negative effects delete the matching positive
 * literal. Building one from an Action requires that Action to report itself bound.
 */
package org.zennoza.reasoning.planning;

import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.BindingTable;
import org.zennoza.reasoning.logic.Literal;

// action with no variables
public class BoundAction
	extends
		Action
{
	public BoundAction(Task t, Literal[] p, Literal[] e)
	{
		super(t, p, e, new BindingConstraints());

		if (!this.isBound())
		{
			throw new IllegalArgumentException("BoundAction class with variables");
		}
	}

	/**
	 * Copies the task and literal arrays of a, with fresh empty binding constraints, and rejects
	 * an a that still has variables.
	 */
	public BoundAction(Action a)
	{
		super(a.getTask(), a.preconditions, a.postconditions, new BindingConstraints());
		if (!a.isBound())
		{
			throw new IllegalArgumentException("Can not craete a BoundAction from an Action with variables in it");
		}
	}

	public boolean isBound()
	{
		return true;
	}
	
	public Action applyBindings(BindingTable bt)
	{
		throw new IllegalArgumentException("Can not apply bindings to a bound action");
	}

	// note: caller only responsible for state feasablity

	public State applyAction(State s)
	{
		// apply all effects of the action

		for (int i = 0; i < postconditions.length; i++)
		{
			// Effects are applied in array order, each to the state returned by the previous step,
			// so a later effect can undo an earlier one.
			Literal l = postconditions[i];
			if (l.isTrue())
			{
				s = s.addLiteral(l);
			}
			else
			{
				s = s.removeLiteral(l);
			}
		}

		return s;
	}

}
