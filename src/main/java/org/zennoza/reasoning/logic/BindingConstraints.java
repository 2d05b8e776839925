/*
 * Set of inequality constraints keyed by variable: each variable maps to the HashSet of arguments
 * it must differ from. A constraint between two variables is stored under both of them. Adding
 * constraints or applying bindings works on a copy and returns it, and getConstraints returns a
 * copy, so none of the public methods change the receiver. Queries test a pair directly, or,
 * through isViolation, across the equality sets a BindingTable gives both sides. toBindingTable
 * feeds every stored pair into a BindingTable.
 */
package org.zennoza.reasoning.logic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BindingConstraints extends CachedHashCodeObject implements Serializable {

  /**
   * Keys are arguments whose isVariable is true, which other methods cast to Variable; values are
   * HashSets of Arguments.
   */
  private HashMap constraints;

  public BindingConstraints() {
    constraints = new HashMap();
  }

  /**
   * Each set is cloned so that additions to the copy do not reach oldb; the Argument elements
   * themselves are shared.
   */
  public BindingConstraints(BindingConstraints oldb) {
    constraints = new HashMap();
    for (Iterator i = oldb.constraints.keySet().iterator(); i.hasNext();) {
      Object newvariable = i.next();
      constraints.put(newvariable, ((HashSet) oldb.constraints.get(newvariable)).clone());
    }
  }

  public boolean isEmpty() {
    return constraints.isEmpty();
  }

  protected void computeHashCode() {
    myhashcode = constraints.hashCode();
  }

  public boolean equals(BindingConstraints b) {
    return constraints.equals(b.constraints);
  }

  public boolean equals(Object b) {
    try {
      return equals((BindingConstraints) b);
    } catch (ClassCastException e) {
      return false;
    }
  }

  public int getNumConstraints() {
    return constraints.size();
  }

  /**
   * Returns a new object holding this object's constraints plus every pair stored in b; duplicates
   * collapse in the sets, and b's two-way entries are simply re-added.
   */
  public BindingConstraints addAll(BindingConstraints b) {
    BindingConstraints newconstraints = new BindingConstraints(this);
    for (Iterator i = b.constraints.keySet().iterator(); i.hasNext();) {
      Variable v = (Variable) i.next();
      for (Iterator j = ((HashSet) b.constraints.get(v)).iterator(); j.hasNext();) {
        Argument w = (Argument) j.next();
        addConstraintMutable(newconstraints, v, w);
      }
    }

    return newconstraints;
  }

  /**
   * Writes into bc in place, so public callers pass a fresh copy. Example: X != Y with both
   * variables gives X→{Y} and Y→{X}; X != c with c not a variable gives only X→{c}. A null
   * argument, or an argument paired with itself, throws IllegalArgumentException.
   */
  private static void addConstraintMutable(BindingConstraints bc, Argument a1, Argument a2) {
    if (a1 == null || a2 == null) {
      throw new IllegalArgumentException("Can not add null variables as constraints");
    }

    if (a1.equals(a2)) {
      throw new IllegalArgumentException("Adding constraint <" + a1 + " != " + a2 + ">");
    }

    if (a1.isVariable()) { //add ones that go from a1 to a2
      HashSet oldset = (HashSet) bc.constraints.get(a1);
      if (oldset == null) {
        oldset = new HashSet();
        bc.constraints.put(a1, oldset);
      }
      oldset.add(a2);
    }
    if (a2.isVariable()) { //add ones from a2 to a1
      HashSet oldset = (HashSet) bc.constraints.get(a2);
      if (oldset == null) {
        oldset = new HashSet();
        bc.constraints.put(a2, oldset);
      }
      oldset.add(a1);
    }
    return;
  }

  public BindingConstraints addConstraint(Argument a1, Argument a2) {
    BindingConstraints newconstraints = new BindingConstraints(this);
    addConstraintMutable(newconstraints, a1, a2);
    return newconstraints;
  }

  /**
   * Returns a copy, or a new empty set for an unconstrained variable, so callers may change the
   * result freely.
   */
  public Set getConstraints(Variable v) {
    HashSet returnset = (HashSet) constraints.get(v);
    if (returnset == null) {
      return new HashSet();
    }

    return (Set) returnset.clone();
  }

  /**
   * Direct lookup only; equalities from a BindingTable are taken into account in isViolation.
   */
  public boolean isConstrained(Variable v, Argument a) {
    Set vconstraints = (Set) constraints.get(v);
    if (null == vconstraints) {
      return false;
    }

    return vconstraints.contains(a);
  }

  /**
   * Filled lazily on first use by isConstrained.
   */
  static Class variableClass; //will hold the class object of Variable once it is loaded
  /**
   * If either side's class is exactly Variable, the lookup goes through that variable's set. Two
   * non-variables count as constrained exactly when they differ: two distinct constants give true,
   * the same constant gives false.
   */
  public boolean isConstrained(Argument a1, Argument a2) {

    if (a1.getClass() == (null == variableClass ? (variableClass = classForName("org.zennoza.reasoning.logic.Variable")) : variableClass)) {
      return isConstrained((Variable) a1, a2);
    } else if (a2.getClass() == (null == variableClass ? (variableClass = classForName("org.zennoza.reasoning.logic.Variable")) : variableClass)) {
      return isConstrained((Variable) a2, a1);
    } else if (a1.equals(a2)) {
      return false;
    }
    return true;
  }

  /**
   * Tells whether binding v to p would break a constraint. Both sides are widened to their
   * equality sets from bt plus themselves, and every cross pair is tested. Example: if bt says v =
   * X and X != p is stored, the pair (X, p) returns true.
   */
  public boolean isViolation(Variable v, Argument p, BindingTable bt) {

    HashSet vequalset = bt.getEqualitySet(v);
    HashSet pequalset = bt.getEqualitySet(p);

    vequalset.add(v);
    pequalset.add(p);

    //check if there are constraints between allowed literals
    for (Iterator i = vequalset.iterator(); i.hasNext();) {
      Argument candidate = (Argument) i.next();
      for (Iterator j = pequalset.iterator(); j.hasNext();) {
        Argument candidate2 = (Argument) j.next();
        if (isConstrained(candidate, candidate2)) {
          return true;
        }
      }
    }

    //there are no violations
    return false;
  }

  /**
   * Builds a fresh object by substituting bindings into both sides of each stored constraint;
   * unbound arguments stay as they are. Entries whose key is bound to a non-variable are dropped,
   * but the partner's reverse entry still yields the constraint. Example: X != Y with X bound to c
   * gives Y→{c}. If a substitution makes both sides equal, addConstraintMutable throws.
   */
  public BindingConstraints applyBindings(HashMap bindings) {
    BindingConstraints newbc = new BindingConstraints();

    for (Iterator i = constraints.keySet().iterator(); i.hasNext();) {
      Variable oldvariable = (Variable) i.next();
      {
        Argument binding = (Argument) bindings.get(oldvariable);
        if (null == binding) {
          binding = oldvariable;
        }
        if (binding.isVariable()) { //otherwise we ignore this, as "tokyo" != "tokyo" <- duh!
          for (Iterator j = getConstraints(oldvariable).iterator(); j.hasNext();) {
            Argument oldargument = (Argument) j.next();
            Argument binding2 = (Argument) bindings.get(oldargument);
            if (null == binding2) {
              binding2 = oldargument;
            }
            addConstraintMutable(newbc, (Variable) binding, binding2);
          }
        }
      }
    }
    return newbc;
  }

  /**
   * Adds each stored pair to a BindingTable through its returning addBinding, checked against bc;
   * a variable pair is visited twice, once from each key.
   */
  public BindingTable toBindingTable(BindingConstraints bc) {
    BindingTable bt = new BindingTable();
    for (Iterator i = constraints.keySet().iterator(); i.hasNext();) {
      Variable key = (Variable) i.next();
      for (Iterator j = getConstraints(key).iterator(); j.hasNext();) {
        Argument a = (Argument) j.next();
        bt = bt.addBinding(key, a, bc);
      }
    }
    return bt;
  }

  /**
   * Flattens the map into BindingConstraint objects; a variable pair appears as both (X, Y) and
   * (Y, X) because BindingConstraint equality depends on order.
   */
  public Set getSet() {
    HashSet returnset = new HashSet();
    for (Iterator i = constraints.keySet().iterator(); i.hasNext();) {
      Variable v = (Variable) i.next();
      for (Iterator j = ((HashSet) constraints.get(v)).iterator(); j.hasNext();) {
        Argument a = (Argument) j.next();
        returnset.add(new BindingConstraint(v, a));
      }
    }

    return returnset;
  }

  /**
   * One tab-indented line per stored direction; the result is the empty string when there are no
   * constraints.
   */
  public String toString() {
    String printrep = "";
    for (Iterator i = constraints.keySet().iterator(); i.hasNext();) {
      Variable variable = (Variable) i.next();
      for (Iterator j = ((HashSet) constraints.get(variable)).iterator(); j.hasNext();) {
        Argument ta = (Argument) j.next();
        printrep += "\t\t<" + variable + " != " + ta + ">\n";
      }
    }
    return printrep;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so isConstrained can call it
   * inside an expression.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException exception) {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
}
