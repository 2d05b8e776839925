// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** (E.variable) subformula 0. */
public class Existential extends Formula {
  private final Variable variable;

  public Existential(Variable variable, Formula body) {
    super(FormulaType.EXISTENTIAL, body);
    this.variable = variable;
  }

  public Variable getVariable() { return variable; }

  public String toString() { return "(E." + variable + ")" + getSubformula(0); }
}
