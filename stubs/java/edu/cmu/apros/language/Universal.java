// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** (A.variable) subformula 0. */
public class Universal extends Formula {
  private final Variable variable;

  public Universal(Variable variable, Formula body) {
    super(FormulaType.UNIVERSAL, body);
    this.variable = variable;
  }

  public Variable getVariable() { return variable; }

  public String toString() { return "(A." + variable + ")" + getSubformula(0); }
}
