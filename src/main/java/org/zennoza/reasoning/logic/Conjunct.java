/*
 * Wraps a list of literals read as their conjunction, kept by reference and not copied. It gives a
 * cached hash, the set of variables across all literals, and text that joins the literals with /\
 * inside parentheses.
 */
package org.zennoza.reasoning.logic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Conjunct extends CachedHashCodeObject {
	// A Conjunct is a conjunction of Literals.
	private final ArrayList literals;

	public Conjunct(ArrayList L) {
		literals = L;
	}

	protected void computeHashCode() {
		// XOR over the literal hashes makes the result ignore literal order, e.g. (p, q) and (q,
		// p) hash alike.
		int h = 2;
		for (int i = 0; i < literals.size(); i++)
			h = h ^ ((Literal) literals.get(i)).hashCode();
		myhashcode = h;
	}

	public ArrayList getLiterals() {
		return this.literals;
	}

	public Set getVariables() {
		Set s = new HashSet();
		for (int i = 0; i < literals.size(); i++)
			s.addAll(((Literal) literals.get(i)).getVariables());
		return s;
	}

	public String toString() {
		StringBuffer op = new StringBuffer();
		op.append("(");
		for (int i = 0; i < literals.size(); i++) {
			op.append(((Literal) literals.get(i)).toString());
			if (i < literals.size() - 1)
				op.append(" /\\ ");
		}
		op.append(")");
		return op.toString();

	}
}
