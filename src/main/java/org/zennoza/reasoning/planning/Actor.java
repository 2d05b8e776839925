package org.zennoza.reasoning.planning;

import java.util.Vector;

import org.zennoza.onto.OntoReasoner;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.BindingTable;
import org.zennoza.reasoning.logic.Literal;

public class Actor
{
	public Actor()
	{
	}

	public static boolean verbose = true;

	// attempt to bind a positive or negative literal to another
	// positive or negative literal
	// result may be null if they can not be bound
	// otherwiese it is the bindings that are needed in order to bind the two
	// literals
	public static BindingTable bindLiteral(Literal pattern, Literal fact, BindingTable bindings,
			BindingConstraints constraints)
	{
		// Tasks and predicates differ by name; a mismatch rules the pair out before any argument
		// is looked at.
		if (!fact.getPredicate().equals(pattern.getPredicate()))
		{
			return null;
		}

		// The sign must match too, so a negative pattern binds only a negative fact.
		if (fact.isTrue() != pattern.isTrue())
		{
			return null;
		}

		BindingTable newBindings = new BindingTable(bindings);
		// Arguments pair up by position, so fact must have at least as many arguments as pattern.
		for (int i = 0; i < pattern.getArgumentCount(); i++)
		{
			newBindings = newBindings.addBinding(pattern.getArgumentAt(i), fact.getArgumentAt(i), constraints);

			// One argument that cannot be bound, or that breaks the constraints, rejects the whole
			// literal.
			if (newBindings == null)
			{
				return null;
			}
		}

		return newBindings;
	}

	// find all possible bindings between conjunction of positive or negative
	// literals (literals) and
	// a list of pos literals (facts)
	// the two lists must have no literals in common
	//
	// also the literals in 'fact' must be atomic
	//
	// constraints are checked as they are added
	public static Vector findBindings(Vector literals, Vector facts, BindingConstraints constraints, OntoReasoner reasoner)
	{
		// Starts from a fresh table built on the reasoner.
		return findBindings(literals, facts, new BindingTable(reasoner), constraints);
	}

	/**
	 * Binds the last literal to each fact in turn and recurses on the rest, so each complete match
	 * gives one table. Facts are not used up, so one fact may serve several literals. With 2
	 * literals each matching 3 facts, up to 9 tables come back.
	 */
	public static Vector findBindings(Vector literals, Vector facts, BindingTable bindings, BindingConstraints constraints)
	{
		Vector all = new Vector();

		// Go through the literals backwards, starting with the last one

		if (literals.size() == 0)
		{
			// Base case: nothing left to bind, so the bindings gathered so far form one complete
			// answer.
			all.add(bindings);
			return all;
		}

		Literal lit = (Literal) literals.lastElement();

		for (int i = 0; i < facts.size(); i++)
		{
			Literal fact = (Literal) facts.get(i);

			BindingTable newBindings = bindLiteral(lit, fact, bindings, constraints);

			if (newBindings != null)
			{
				// recursively attempt to bind the remaining
				// literals

				Vector newLits = (Vector) literals.clone();
				// remove drops the first element equal to lit, which equals the last one anyway.
				newLits.remove(lit);

				Vector newBindingList = findBindings(newLits, facts, newBindings, constraints);
				all.addAll(newBindingList);
			}

		}

		return all;
	}

}
