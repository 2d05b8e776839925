// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** A variable bound by a quantifier. */
public class Variable extends Term {
  public Variable(String symbol) { super(symbol); }
}
