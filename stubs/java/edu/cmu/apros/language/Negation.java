// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** ~ subformula 0. */
public class Negation extends Formula {
  public Negation(Formula body) { super(FormulaType.NEGATION, body); }

  public String toString() { return "~" + getSubformula(0); }
}
