// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** An individual constant (a name not bound by any quantifier). */
public class Constant extends Term {
  public Constant(String symbol) { super(symbol); }
}
