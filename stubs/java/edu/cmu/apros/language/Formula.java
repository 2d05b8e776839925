// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** A first-order formula: its type and its immediate subformulas. toString gives the syntax FirstOrderTranslator reads. */
public abstract class Formula {
  private final FormulaType type;
  private final Formula[] subformulas;

  protected Formula(FormulaType type, Formula... subformulas) {
    this.type = type;
    this.subformulas = subformulas;
  }

  public FormulaType getType() { return type; }

  public Formula getSubformula(int i) { return subformulas[i]; }
}
