// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** A binary formula: subformula 0 v subformula 1. */
public class Disjunction extends Formula {
  public Disjunction(Formula left, Formula right) { super(FormulaType.DISJUNCTION, left, right); }

  public String toString() { return "(" + getSubformula(0) + " v " + getSubformula(1) + ")"; }
}
