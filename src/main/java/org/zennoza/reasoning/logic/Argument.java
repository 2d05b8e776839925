/*
 * Abstract symbol usable as an argument; each subclass reports whether it is a variable.
 */
package org.zennoza.reasoning.logic;

public abstract class Argument extends Symbol {

  public Argument(String name) {
    super(name);
  }

  public abstract boolean isVariable();
}
