// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.translation.firstorder;

import edu.cmu.apros.language.AtomicFormula;
import edu.cmu.apros.language.ComplexTerm;
import edu.cmu.apros.language.Conjunction;
import edu.cmu.apros.language.Constant;
import edu.cmu.apros.language.Disjunction;
import edu.cmu.apros.language.Existential;
import edu.cmu.apros.language.Formula;
import edu.cmu.apros.language.Implication;
import edu.cmu.apros.language.Negation;
import edu.cmu.apros.language.Term;
import edu.cmu.apros.language.Universal;
import edu.cmu.apros.language.Variable;
import edu.cmu.apros.theory.Assertion;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Reads an assertion written as text:
 * <pre>
 * assertion   := '{' [formula {',' formula}] '}' '|=' formula
 * formula     := disjunction ['->' formula]             (right-associative)
 * disjunction := conjunction {('v' | '|') conjunction}  (left-associative)
 * conjunction := unary {'&amp;' unary}                      (left-associative)
 * unary       := '~' unary | '(A.' name ')' unary | '(E.' name ')' unary | '(' formula ')' | name [args]
 * term        := name [args]         args := '(' term {',' term} ')'
 * </pre>
 * A quantifier, like '~', covers only the unary formula after it. A name in a term is a
 * Variable when a quantifier around it binds it, else a Constant (or, with arguments, a ComplexTerm).
 */
public class FirstOrderTranslator {
  private String text;
  private int pos;
  private Deque<String> bound;

  public FirstOrderTranslator() {}

  public Assertion parseAssertion(String s) throws ParseException {
    text = s;
    pos = 0;
    bound = new ArrayDeque<String>();
    List<Formula> premises = new ArrayList<Formula>();
    expect("{");
    if (!peek("}")) {
      premises.add(formula());
      while (accept(",")) premises.add(formula());
    }
    expect("}");
    expect("|=");
    Formula goal = formula();
    skipSpace();
    if (pos < text.length()) throw error("unexpected '" + text.charAt(pos) + "'");
    return new Assertion(null, premises, goal);
  }

  private Formula formula() throws ParseException {
    Formula left = disjunction();
    if (accept("->")) return new Implication(left, formula());
    return left;
  }

  private Formula disjunction() throws ParseException {
    Formula f = conjunction();
    while (accept("|") || acceptWord("v")) f = new Disjunction(f, conjunction());
    return f;
  }

  private Formula conjunction() throws ParseException {
    Formula f = unary();
    while (accept("&")) f = new Conjunction(f, unary());
    return f;
  }

  private Formula unary() throws ParseException {
    if (accept("~")) return new Negation(unary());
    skipSpace();
    if (text.startsWith("(A.", pos) || text.startsWith("(E.", pos)) {
      boolean universal = text.charAt(pos + 1) == 'A';
      pos += 3;
      Variable v = new Variable(name());
      expect(")");
      bound.push(v.getSymbol());
      Formula body = unary();
      bound.pop();
      return universal ? new Universal(v, body) : new Existential(v, body);
    }
    if (accept("(")) {
      Formula f = formula();
      expect(")");
      return f;
    }
    String symbol = name();
    return new AtomicFormula(symbol, arguments());
  }

  private Term term() throws ParseException {
    String symbol = name();
    if (!peek("(")) return bound.contains(symbol) ? new Variable(symbol) : new Constant(symbol);
    return new ComplexTerm(symbol, arguments());
  }

  private List<Term> arguments() throws ParseException {
    List<Term> args = new ArrayList<Term>();
    if (accept("(")) {
      args.add(term());
      while (accept(",")) args.add(term());
      expect(")");
    }
    return args;
  }

  private String name() throws ParseException {
    skipSpace();
    int start = pos;
    while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
    if (start == pos) throw error("name expected");
    return text.substring(start, pos);
  }

  private void skipSpace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
  }

  private boolean peek(String token) {
    skipSpace();
    return text.startsWith(token, pos);
  }

  private boolean accept(String token) {
    if (!peek(token)) return false;
    pos += token.length();
    return true;
  }

  /** Accepts a word that stands alone (is not the start of a longer name). */
  private boolean acceptWord(String word) {
    if (!peek(word)) return false;
    int end = pos + word.length();
    if (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) return false;
    pos = end;
    return true;
  }

  private void expect(String token) throws ParseException {
    if (!accept(token)) throw error("'" + token + "' expected");
  }

  private ParseException error(String message) {
    return new ParseException(message + " at position " + pos + " of: " + text, pos);
  }
}
