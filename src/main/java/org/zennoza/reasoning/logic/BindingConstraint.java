/*
 * A single inequality between two arguments, printed as a1 != a2.
 */
package org.zennoza.reasoning.logic;

public class BindingConstraint extends CachedHashCodeObject {

  Argument a1, a2;

  public BindingConstraint(Argument a1, Argument a2) {
    this.a1 = a1;
    this.a2 = a2;
  }

  public String toString() {
    return a1.toString() + " != " + a2.toString();
  }

  public boolean equals(BindingConstraint bc) {
    System.out.println("BindingConstraint.equals UNTESTED");

    // Order matters: (a1, a2) and (a2, a1) are unequal objects even though the hash below gives
    // them the same value.
    if (a1.equals(bc.a1) && a2.equals(bc.a2)) {
      return true;
    }
    return false;
  }

  public boolean equals(Object bc) {
    System.out.println("BindingConstraint.equals UNTESTED");

    try {
      return equals((BindingConstraint) bc);
    } catch (ClassCastException e) {
      return false;
    }
  }

  /**
   * XOR makes the hash symmetric in the two arguments.
   */
  protected void computeHashCode() {
    myhashcode = a1.hashCode();
    myhashcode ^= a2.hashCode();
  }
}
