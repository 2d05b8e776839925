// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** A binary formula: subformula 0 & subformula 1. */
public class Conjunction extends Formula {
  public Conjunction(Formula left, Formula right) { super(FormulaType.CONJUNCTION, left, right); }

  public String toString() { return "(" + getSubformula(0) + " & " + getSubformula(1) + ")"; }
}
