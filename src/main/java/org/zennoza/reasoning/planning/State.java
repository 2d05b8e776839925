/*
 * Immutable collection of positive literals describing a world state. addLiteral and removeLiteral
 * return new State objects instead of changing this one. Equality ignores order, and the hash is
 * an XOR of the literal hashes, so it is order-independent too. isSatisfiedBy checks that every
 * literal of this state appears in another state.
 */
package org.zennoza.reasoning.planning;

import java.util.Vector;

import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Literal;

public class State extends CachedHashCodeObject
{
	private final Literal[] literals;

	// all literals must be positive
	public State(Literal[] l)
	{
		// The array is cloned so later changes to the caller's array do not reach this state, and
		// each literal is checked to be positive.
		literals = (Literal[]) l.clone();

		for (int i = 0; i < literals.length; i++)
		{
			if (!literals[i].isTrue())
			{
				throw new IllegalArgumentException("Negative literal in state");
			}
		}
	}

	// allows private literals[] to be set directly
	private State(Literal[] l, boolean dummy)
	{
		// Stores the given array as is, with no copy and no positivity check, so the caller must
		// not change it afterwards.
		literals = l;
	}

	public State(State s)
	{
		literals = (Literal[]) s.literals.clone();
	}

	// does not check for redundancies
	public boolean equals(State s)
	{
		// Checks equal length, then looks for each literal of this state in s, so order does not
		// matter: {p,q} equals {q,p}.
		if (literals.length != s.literals.length)
		{
			return false;
		}

		for (int i = 0; i < literals.length; i++)
		{
			boolean found = false;

			for (int j = 0; !found && j < s.literals.length; j++)
			{
				if (this.literals[i].equals(s.literals[j]))
				{
					found = true;
				}
			}

			if (!found)
			{
				return false;
			}
		}

		return true;
	}

	public boolean equals(Object s)
	{
		try
		{
			// An argument that is not a State fails the cast and yields false.
			return equals((State) s);
		}
		catch (ClassCastException e)
		{
			return false;
		}
	}

	public String toString()
	{
		String s = "";
		for (int i = 0; i < literals.length; i++)
		{
			s += "\t" + literals[i].toString() + " ";
			if (i != literals.length - 1)
			{
				s += ", \n";
			}
			else
			{
				s += "\n";
			}

		}

		return s;
	}

	public int getLiteralsCount()
	{
		return literals.length;
	}

	// remove every occurrence of the negation of the given negative literal
	public State removeLiteral(Literal l)
	{
		if (l.isTrue())
		{
			throw new IllegalArgumentException("Not designed to delete positive literals");
		}

		// The target is the positive form of l, and every equal copy is dropped. If none is
		// present, the result is a new state with the same content.
		l = l.not();

		Vector updatedLiterals = new Vector();

		for (int i = 0; i < literals.length; i++)
		{
			if (!literals[i].equals(l))
			{
				updatedLiterals.add(literals[i]);
			}
		}

		Literal[] update = new Literal[updatedLiterals.size()];
		return new State((Literal[]) updatedLiterals.toArray(update));
	}

	public State addLiteral(Literal l)
	{
		// Appends without checking for duplicates, so adding a literal already present raises the
		// count by one. The public constructor is used, so a negative l throws
		// IllegalArgumentException.
		Literal[] n = new Literal[literals.length + 1];
		for (int i = 0; i < literals.length; i++)
		{
			n[i] = literals[i];
		}
		n[n.length - 1] = l;

		return new State(n);
	}

	// to copy the literals, use:
	public Literal[] copyLiteralsInto(Literal[] a)
	{
		// a needs at least getLiteralsCount() slots or an ArrayIndexOutOfBoundsException is
		// thrown, and any extra slots are left untouched.
		for (int i = 0; i < literals.length; i++)
		{
			a[i] = literals[i];
		}
		return a;
	}

	public Vector copyLiteralsInto(Vector v)
	{
		// The vector is cleared first, so it ends up holding only this state's literals.
		v.clear();
		for (int i = 0; i < literals.length; i++)
		{
			v.add(literals[i]);
		}
		return v;
	}

	private static boolean contains(Literal[] literals, Literal l)
	{
		for (int i = 0; i < literals.length; i++)
		{
			if (literals[i].equals(l))
			{
				return true;
			}
		}

		return false;
	}

	// literals of 'this' must be contained in the s's literals
	// literal counts do not need to match
	public boolean isSatisfiedBy(State s)
	{
		// Example: this {p} against s {p,q} gives true. An empty state is satisfied by any s.
		for (int i = 0; i < literals.length; i++)
		{
			if (!contains(s.literals, literals[i]))
			{
				return false;
			}
		}

		return true;
	}

	protected void computeHashCode()
	{
		// XOR keeps the hash independent of literal order, which matches equals. The result is
		// stored in the inherited myhashcode field.
		int hashCode = 0;
		for (int i = 0; i < literals.length; i++)
		{
			hashCode ^= literals[i].hashCode();
		}

		myhashcode = hashCode;
	}
}
