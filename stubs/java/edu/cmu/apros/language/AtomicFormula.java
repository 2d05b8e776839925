// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

import java.util.List;

/** A relation symbol applied to terms; with no terms it is a propositional atom. */
public class AtomicFormula extends Formula {
  private final String relationSymbol;
  private final Term[] terms;

  public AtomicFormula(String relationSymbol, List<Term> terms) {
    super(FormulaType.ATOMIC);
    this.relationSymbol = relationSymbol;
    this.terms = terms.toArray(new Term[0]);
  }

  public String getRelationSymbol() { return relationSymbol; }

  public int getNumTerms() { return terms.length; }

  public Term getTerm(int i) { return terms[i]; }

  public String toString() { return ComplexTerm.applied(relationSymbol, terms); }
}
