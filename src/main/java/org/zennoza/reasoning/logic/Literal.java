package org.zennoza.reasoning.logic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.zennoza.reasoning.partialorderplanner.NameGen;

/**
 * The args array is stored without copying; changing it after hashing breaks the cached hash and
 * equality.
 */
public class Literal extends CachedHashCodeObject {
	private final Predicate predicate;
	private final Argument[] arguments;
	private final boolean truth;

	// truth is false if this literal is negated.
	public Literal(Predicate pred, Argument[] args, boolean truth) {
		this.predicate = pred;
		this.arguments = args;
		this.truth = truth;
	}

	/**
	 * Stricter than equals: any variable in either literal makes the result false, so only ground
	 * literals can match.
	 */
	public boolean equalsExactly(Literal l2) {
		if (!predicate.equals(l2.predicate))
			return false;
		if (truth != l2.truth)
			return false;
		if (arguments.length != l2.arguments.length)
			return false;

		for (int i = 0; i < arguments.length; i++) {
			// if we have no variables as the arguments then the argument
			// equality will suffice here.
			if (arguments[i].isVariable() || l2.arguments[i].isVariable())
				return false;
			if (!arguments[i].equals(l2.arguments[i]))
				return false;
		}
		return true;
	}

	/**
	 * Arguments are compared positionally with their own equals, so variables match only by
	 * variable equality, not by unification.
	 */
	public boolean equals(Literal l2) {

		if (truth != l2.truth)
			return false;
		if (!predicate.equals(l2.predicate))
			return false;
		if (arguments.length != l2.arguments.length)
			return false;
		for (int i = 0; i < arguments.length; i++) {
			if (!arguments[i].equals(l2.arguments[i]))
					return false;
		}
		return true;
	}

	/**
	 * Any non-Literal argument yields false through the cast failure.
	 */
	public boolean equals(Object o) {
		try {
			return equals((Literal) o);
		} catch (ClassCastException e) {
			return false;
		}
	}

	protected void computeHashCode() {
		// Order-independent over arguments, so p(a,b) and p(b,a) hash alike; equals still tells
		// them apart.
		int h = predicate.hashCode() ^ (new Boolean(truth)).hashCode();
		for (int i = 0; i < arguments.length; i++) {
			h = h ^ arguments[i].hashCode();
		}
		myhashcode = h;
	}

	public int getNumArguments() {
		return arguments.length;
	}

	/**
	 * Turns a bad index into IllegalArgumentException; getArgumentAt throws the raw array
	 * exception instead.
	 */
	public Argument getArgument(int index) {
		try {
			return arguments[index];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("getArgument(" + index
					+ ") when we have " + this.arguments.length + " args.");
		}
	}

	public String toString() {
		String o = "";
		if (!truth)
			o = o + "NOT ";

		o = o + predicate + "(";
		for (int i = 0; i < arguments.length; i++) {
			o = o + arguments[i];
			if (i != arguments.length - 1)
				o = o + ", ";
		}
		o = o + ")";
		return o;
	}

	
	


	public boolean isTrue() {
		return truth;
	}

	/**
	 * Returns the negation of this literal.
	 */
	public Literal not() {
		// Shares the arguments array with this literal.
		return new Literal(predicate, arguments, !truth);
	}

	public Predicate getPredicate() {
		return predicate;
	}

	public Argument getArgumentAt(int i) {
		return arguments[i];
	}

	public int getArgumentCount() {
		return arguments.length;
	}

	/** Returns true if and only if this literal contains no variables. */

	public boolean isBound() {
		for (int i = 0; i < arguments.length; i++) {
			if (arguments[i].isVariable())
				return false;
		}
		return true;
	}

	public Set getVariables() {
		Set V = new HashSet();

		for (int i = 0; i < arguments.length; i++) {
			if (arguments[i].isVariable())
				V.add(arguments[i]);
		}

		return V;
	}
	
	public Set getArguments() {
		HashSet set = new HashSet();

		for (int i = 0; i < arguments.length; i++)
			set.add(arguments[i]);

		return set;
	}

	/**
	 * Create a copy of this literal with ground variable bindings from b.
	 * Variables not in b will not be bound.
	 */
	public Literal applyBindings(HashMap b) {
		Argument[] newargs = new Argument[arguments.length];
		for (int i = 0; i < newargs.length; i++) {
			// do we know a constant for this variable?
			if (arguments[i].getClass() == Variable.class) {
				Argument A = (Argument) b.get(arguments[i]);
				if (null != A)
					newargs[i] = A;
				else
					newargs[i] = arguments[i];
			} else
				newargs[i] = arguments[i];
		}

		Literal l = new Literal(predicate, newargs, truth);
		// if the substitutions did not affect anything, return ourselves back.
		if (l.equals(this))
			return this;
		return l;
	}

	/**
	 * Construct a copy of this literal, with new names drawn from ng, for ALL
	 * variables in the literal. We can use this, for example,
	 * in forward chaining or in Rule construction.
	 * 
	 * Uses renamings from old to new, if we did already rename variables which
	 * we find; new renamings are recorded in old.
	 */
	public Literal renameVariables(NameGen ng, HashMap old) {
		Argument[] newargs = new Argument[arguments.length];

		for (int i = 0; i < arguments.length; i++) {
			if (arguments[i].isVariable()) {
				// use or set renaming
				Argument A = (Argument) old.get(arguments[i]);
				if (null == A) {
					A = ((Variable) arguments[i]).rename(ng.getNext());
					old.put(arguments[i], A);
				}
				newargs[i] = A;
			} else {
				newargs[i] = arguments[i];
			}
		}
		return new Literal(predicate, newargs, truth);
	}

}
