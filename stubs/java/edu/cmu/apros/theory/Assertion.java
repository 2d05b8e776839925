// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.theory;

import edu.cmu.apros.language.Formula;
import java.util.List;

/** A claim that the goal follows from the premises; toString writes it as "{P1, P2} |= G". */
public class Assertion {
  private final String name;
  private final Formula[] premises;
  private final Formula goal;

  public Assertion(String name, List<Formula> premises, Formula goal) {
    this.name = name;
    this.premises = premises.toArray(new Formula[0]);
    this.goal = goal;
  }

  /** The name the assertion had in its source (an OMDoc id), or null. */
  public String getName() { return name; }

  public int getNumPremises() { return premises.length; }

  public Formula getPremise(int i) { return premises[i]; }

  public Formula getGoal() { return goal; }

  public String toString() {
    StringBuilder b = new StringBuilder("{");
    for (int i = 0; i < premises.length; i++) b.append(i > 0 ? ", " : "").append(premises[i]);
    return b.append("} |= ").append(goal).toString();
  }
}
