// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.language;

/** The kinds of formula the project tells apart. */
public enum FormulaType {
  ATOMIC, NEGATION, CONJUNCTION, DISJUNCTION, IMPLICATION, UNIVERSAL, EXISTENTIAL
}
