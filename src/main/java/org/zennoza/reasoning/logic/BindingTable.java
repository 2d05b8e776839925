package org.zennoza.reasoning.logic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.zennoza.onto.OntoReasoner;
import org.zennoza.reasoning.partialorderplanner.NameGen;

/**
 * Immutable-style table of positive bindings: every add or remove returns a new copy and leaves
 * this one unchanged. A null result means the requested binding contradicts the table or the
 * constraints.
 */
public class BindingTable {
	private final HashMap positiveBindings;

	// in case we need to perform type hierarchy checks
	private OntoReasoner reasoner = null;

	public BindingTable() {
		positiveBindings = new HashMap();
	}

	public BindingTable(OntoReasoner or) {
		positiveBindings = new HashMap();
		reasoner = or;
	}

	public BindingTable(BindingTable oldbt) {
		// The clone is shallow, so the Vectors are shared; addPositiveBinding puts a new copy of a
		// Vector rather than appending to the shared one.
		positiveBindings = (HashMap) oldbt.positiveBindings.clone();
		reasoner = oldbt.getReasoner();
	}

	private BindingTable addPositiveBinding(Variable var, Argument arg) {
		// Works on a copy so callers holding this table keep their view of the map.
		BindingTable bt = new BindingTable(this);
		if (null == bt.positiveBindings.get(var)) {
			// we start with room for a single argument.
			bt.positiveBindings.put(var, new Vector(1));
		} else {
			bt.positiveBindings.put(var, ((Vector) bt.positiveBindings.get(var)).clone());
		}
		((Vector) bt.positiveBindings.get(var)).add(arg);
		return bt;
	}

	private BindingTable removeAllBindings(Variable var) {
		BindingTable bt = new BindingTable(this);
		bt.positiveBindings.remove(var);
		return bt;
	}

	/**
	 * Dispatch uses the exact class, so subclasses of Variable or Constant fall through to the
	 * error and yield null.
	 */
	public BindingTable addBinding(Argument A1, Argument A2, BindingConstraints bc) {
		if (A1.getClass() == Constant.class) {
			if (A2.getClass() == Constant.class)
				return addBinding((Constant) A1, (Constant) A2, bc);

			if (A2.getClass() == Variable.class)
				return addBinding((Variable) A2, (Constant) A1, bc);

		} else if (A1.getClass() == Variable.class) {
			if (A2.getClass() == Constant.class)
				return addBinding((Variable) A1, (Constant) A2, bc);

			if (A2.getClass() == Variable.class)
				return addBinding((Variable) A1, (Variable) A2, bc);
		}

		System.out
				.println("BindingTable::addBinding: ERROR: Argument type is not Variable or Constant");
		return null;
	}
	// same dispatch as above; the passed reasoner is not used
		public BindingTable addBinding(Argument A1, Argument A2, BindingConstraints bc, OntoReasoner orvar) {
			if (A1.getClass() == Constant.class) {
				if (A2.getClass() == Constant.class)
					return addBinding((Constant) A1, (Constant) A2, bc);

				if (A2.getClass() == Variable.class)
					return addBinding((Variable) A2, (Constant) A1, bc);

			} else if (A1.getClass() == Variable.class) {
				if (A2.getClass() == Constant.class)
					return addBinding((Variable) A1, (Constant) A2, bc);

				if (A2.getClass() == Variable.class)
					return addBinding((Variable) A1, (Variable) A2, bc);
			}

			System.out
					.println("BindingTable::addBinding: ERROR: Argument type is not Variable or Constant");
			return null;
		}

	/**
	 * Two constants unify if they are equal or, given a reasoner, c1 is a subclass of c2. Without
	 * a reasoner, distinct constants always fail.
	 */
	private BindingTable addBinding(Constant c1, Constant c2, BindingConstraints bc) {
		// a1 and a2 are the same constant, thus true
		if (c1.equals(c2))
			return this;

		// quit if we don't have an ontology.
		if (reasoner == null)
			return null;

		// otherwise we need a reasoner to resolve constant argument types
		// according to the ontology. e.g. is a real a complex?

		// now check whether we are having a subclassof relationship

		if (reasoner.subClassOf(c1.getName(), c2.getName()))
			return this;
		else
			return null;
	}

	/**
	 * Binding v to c when v already has bindings: every prior partner must also unify with c, so
	 * they are re-added against c one by one.
	 */
	private BindingTable addBinding(Variable v, Constant c, BindingConstraints bc) {
		// we are making a positive binding
		Vector pos = getPositiveBindings(v);
		if (null != pos) { // we have existing positive bindings
			// check to see if we are double binding to the same constant.
			if (pos.size() == 1 && pos.get(0).equals(c))
				return this;
			// we are binding with multiple different things
			// that is: make sure this variable is bound to only c, and not
			// other stuff

			// first strip all the existing positive bindings from T
			BindingTable t = removeAllBindings(v);
			// now re-add all of them
			BindingTable suppost;
			Iterator iter = pos.iterator();
			while (iter.hasNext()) {
				Argument addme = (Argument) iter.next();
				// Each prior partner is bound to c, not to v, so a partner constant differing from
				// c fails here.
				suppost = t.addBinding(addme, c, bc);
				if (null == suppost)
					return null; // there's a contradiction if we
									// couldn't re-add
				else
					t = suppost;
			}
			// okay now add this new binding.
			suppost = t.addBinding(v, c, bc);
			if (null == suppost)
				return null;
			else
				return suppost;
		}

		// we want to bind a variable to a constant, however, the constant will
		// definitely
		// not be the same object, thus we have to make sure this variable is
		// not
		// being negatively bound to something that might be equivalent to c.
		if (bc.isViolation(v, c, this))
			return null;

		// okay I guess we can do it now.
		return addPositiveBinding(v, c);
	}

	/**
	 * Binding two variables records both directions, so equality sets are reachable from either
	 * side.
	 */
	private BindingTable addBinding(Variable v1, Variable v2, BindingConstraints bc) {
		// a variable bound to itself is trivially true, so nothing changes.
		if (v1.equals(v2))
			return this;

		// x = y => y = x
		// check ineq first
		if (bc.isViolation(v1, v2, this))
			return null;

		// otherwise do up some symmetric bindings
		BindingTable sym = addPositiveBinding(v1, v2);
		sym = sym.addPositiveBinding(v2, v1);
		return sym;
	}

	/**
	 * Returns null, not an empty Vector, for an unbound variable.
	 */
	public Vector getPositiveBindings(Variable v) {
		Vector res = (Vector) positiveBindings.get(v);
		if (null == res)
			return null;
		else
			return ((Vector) res.clone()); // return a copy so that elements
											// cannot be inserted and
											// invalidate ourselves.
	}

	public Iterator getKeysIter() {
		return positiveBindings.keySet().iterator();
	}

	/**
	 *  Given a binding table, where the variables are almost all bound,
	 *  return a HashMap such that a variable may be renamed according
	 *  to the map, wit the restriction that all variables which are 
	 *  bound to a constant will map to the constant itself.
	 *  (This saves us having to search through innumerable 'x|x' bindings.)
	 *
	 */
	public HashMap compressBindings(NameGen ng) {
		HashMap r = new HashMap();

		Vector varsets = new Vector();

		// construct a cwa relationship
		Iterator puppy = getKeysIter();
		while (puppy.hasNext()) {
			Argument A = (Argument) puppy.next();
			Vector V = (Vector) positiveBindings.get(A);
			if (null == V)
				continue;

			if (V.size() == 1 && V.get(0).getClass() == Constant.class) {
				// A binds to a constant
				r.put(A, V.get(0));
			} else {
				// now A also is reflexive with everything in V
				Iterator puppy2 = V.iterator();
				while (puppy2.hasNext()) {
					Argument Ai = (Argument) puppy2.next();

					// now check if we know varsets that have one of the
					// members.
					boolean found = false;
					Set temp = null;
					// Once A or Ai is found in one set, later sets containing either are merged
					// into it and removed; foo-- keeps the index on the element that shifted down.
					for (int foo = 0; foo < varsets.size(); foo++) {
						Set V2 = (Set) varsets.get(foo);

						if (found) {
							// if the rest of the V2s have Ai or A , then we
							// join.
							if (V2.contains(Ai) || V2.contains(A)) {
								temp.addAll(V2);
								varsets.remove(V2);
								foo--;
							}

						} else if (V2.contains(Ai)) {
							V2.add(A); // we know some set already has ai,
										// throw in A.
							temp = V2;
							found = true;
						} else if (V2.contains(A)) {
							V2.add(Ai);
							temp = V2; // found one of ours.
							found = true;
						}
					}

					if (!found) {
						// We have no varsets at all with A or Ai.
						Set newset = new HashSet(2);
						newset.add(A);
						newset.add(Ai);
						varsets.add(newset);
					}

				}
			}
		}

		// map every member of each varset to its constant, or to one shared fresh variable name
		puppy = varsets.iterator();
		while (puppy.hasNext()) {
			Set S = (Set) puppy.next();
			// We have established that all elements of S are cwa related.
			Argument crap;
			Argument target = null;
			Iterator setshit = S.iterator();
			while (setshit.hasNext()) {
				crap = (Argument) setshit.next();
				r.get(crap);
				if (crap.getClass() == Constant.class)
					target = crap;
			}
			if (null == target) {
				crap = (Argument) S.iterator().next();

				String nom = crap.toString();
				// Keeps the part of the name before the first "@", e.g. "x@3" becomes "x", then
				// appends a new serial from ng.
				String[] tok = nom.split("@");
				// get rid of any other serial numbers in this variable
				// but not in the entire ground set, to make life shorter.
				if (tok.length > 0)
					nom = tok[0];
				target = new Variable(nom + "@" + ng.getNext());
			}
			setshit = S.iterator();
			while (setshit.hasNext())
				r.put(setshit.next(), target);

		}
		return r;
	}

	public HashSet getEqualitySet(Argument a) {
		HashSet r;
		r = new HashSet();
		return getEqualitySet(a, r);
	}

	/**
	 * Returns null for arguments whose class is neither Variable nor Constant.
	 */
	public HashSet getEqualitySet(Argument a, HashSet taboo) {
		if (a.getClass() == Variable.class)
			return getEqualitySet((Variable) a, taboo);
		else if (a.getClass() == Constant.class)
			return getEqualitySet((Constant) a, taboo);
		else
			return null; // serious error.
	}

	/**
	 * r doubles as the visited set, so cyclic bindings like x->y, y->x terminate.
	 */
	private HashSet getEqualitySet(Variable v, HashSet r) {
		// collect every argument transitively bound to v,
		// using r as the set of already visited arguments.
		if (r.contains(v))
			return r; // we have already visited.
		r.add(v);

		Vector pos = getPositiveBindings(v);
		if (null == pos) {
			return r;

		} else {
			Iterator pooch = pos.iterator();
			while (pooch.hasNext()) {
				Argument A = (Argument) pooch.next();
				// we know we were visited, we know we're equal to them.
				getEqualitySet(A, r);
			}
			return r;

		}

	}

	public OntoReasoner getReasoner() {
		return reasoner;
	}

	/**
	 * A constant is not checked against r on entry; recursion stops only via the visited check on
	 * variables.
	 */
	private HashSet getEqualitySet(Constant c, HashSet r) {
		// throw ourselves in the equality set (no taboo this time)
		// and then check for any variables bound to us.
		// if so, add them.
		r.add(c);

		Iterator puppy = getKeysIter();
		while (puppy.hasNext()) {
			Variable V = (Variable) puppy.next();
			// Assumes every key has a non-null Vector; removeAllBindings deletes keys rather than
			// storing null.
			if (getPositiveBindings(V).contains(c))
				getEqualitySet(V, r);
		}
			return r;
	}

	public String toString() {
		String r = "";
		Object[] vars = positiveBindings.keySet().toArray();
		for (int i = 0; i < vars.length; i++) {
			r = r + vars[i] + "-->" + positiveBindings.get(vars[i]) + "\n";
		}
		return r;
	}
}
