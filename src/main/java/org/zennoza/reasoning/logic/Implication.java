/*
 * Holds a rule as a head literal plus a body list kept by reference. Its hash XORs the body and
 * head hashes over a seed of 2 and is cached by the base class; its variables are the union over
 * body and head.
 */
package org.zennoza.reasoning.logic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Implication extends CachedHashCodeObject {
	// An rule is of form head :- body.
	private final Literal head;
	private final ArrayList body;

	public Implication(Literal h, ArrayList b) {
		head = h;
		body = b;
	}

	protected void computeHashCode() {
		int h = 2;
		for (int i = 0; i < body.size(); i++)
			h = h ^ ((Literal) body.get(i)).hashCode();
		h = h ^ head.hashCode();
		myhashcode = h;
	}

	public ArrayList getBody() {
		return body;
	}

	public Literal getHead() {
		return head;
	}

	public Set getVariables() {
		Set s = new HashSet();
		for (int i = 0; i < body.size(); i++)
			s.addAll(((Literal) body.get(i)).getVariables());
		s.addAll(head.getVariables());
		return s;
	}

	public String toString() {
		StringBuffer op = new StringBuffer();
		op.append("(");
		for (int i = 0; i < body.size(); i++) {
			op.append(((Literal) body.get(i)).toString());
			if (i < body.size() - 1)
				op.append(" /\\ ");
		}
		// Text reads body => head, e.g. (p(x) /\ q(x) => r(x)); an empty body prints as ( =>
		// r(x)).
		op.append(" => ");
		op.append(head.toString());
		op.append(")");
		return op.toString();

	}
}
