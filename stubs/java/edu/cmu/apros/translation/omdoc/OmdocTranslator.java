// Stand-in for AProS (natural-deduction proof search), written for this project: only what the project calls.
package edu.cmu.apros.translation.omdoc;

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
import nu.xom.Element;
import nu.xom.Elements;

/**
 * Reads an OMDoc document (OMDoc 1.2 with OpenMath formulas, as in examples/omdoc) into an Assertion.
 * The goal is the last &lt;assertion&gt; whose type is not axiom/hypothesis/assumption; every &lt;axiom&gt;
 * and every other &lt;assertion&gt; with an FMP is a premise. An FMP holding &lt;assumption&gt;s and a
 * &lt;conclusion&gt; adds the assumptions as premises. Formulas are OpenMath: logic1 and/or/implies/not/
 * equivalent/true/false, quant1 forall/exists (OMBIND over an OMBVAR), relation1 eq/neq; any other
 * OMA is a relation (in formula place) or function (in term place) applied to its arguments; an OMV
 * bound by a quantifier is a Variable, any other OMV or OMS a Constant (or, in formula place, an atom).
 */
public class OmdocTranslator {
  private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

  public OmdocTranslator() {}

  public Assertion parseAssertion(Element omdoc) throws ParseException {
    List<Element> statements = new ArrayList<Element>();
    collect(omdoc, statements);
    Element goalElem = null;
    for (Element e : statements)
      if (e.getLocalName().equals("assertion") && !isHypothesis(e)) goalElem = e;
    if (goalElem == null) throw new ParseException("no assertion to prove in " + omdoc.getLocalName(), 0);
    List<Formula> premises = new ArrayList<Formula>();
    Formula goal = null;
    for (Element e : statements) {
      Element fmp = child(e, "FMP");
      if (fmp == null) continue;
      Element conclusion = child(fmp, "conclusion");
      if (conclusion == null) {
        Formula f = formula(object(fmp), new ArrayDeque<String>());
        if (e == goalElem) goal = f; else premises.add(f);
        continue;
      }
      for (Element a : children(fmp, "assumption")) premises.add(formula(object(a), new ArrayDeque<String>()));
      Formula f = formula(object(conclusion), new ArrayDeque<String>());
      if (e == goalElem) goal = f; else premises.add(f);
    }
    if (goal == null) throw new ParseException("assertion " + id(goalElem) + " has no FMP", 0);
    return new Assertion(id(goalElem), premises, goal);
  }

  private static void collect(Element e, List<Element> out) {
    String n = e.getLocalName();
    if (n.equals("assertion") || n.equals("axiom")) out.add(e);
    for (Element c : children(e, null)) collect(c, out);
  }

  private static boolean isHypothesis(Element e) {
    String type = e.getAttributeValue("type");
    return "axiom".equals(type) || "hypothesis".equals(type) || "assumption".equals(type);
  }

  private static String id(Element e) {
    String id = e.getAttributeValue("id", XML_NS);
    return id != null ? id : e.getAttributeValue("id");
  }

  /** The formula element inside an FMP, assumption or conclusion (unwrapping OMOBJ). */
  private static Element object(Element holder) throws ParseException {
    List<Element> cs = children(holder, null);
    if (cs.size() != 1) throw new ParseException(holder.getLocalName() + " must hold one formula", 0);
    Element o = cs.get(0);
    return o.getLocalName().equals("OMOBJ") ? object(o) : o;
  }

  private Formula formula(Element e, Deque<String> bound) throws ParseException {
    String n = e.getLocalName();
    if (n.equals("OMS") || n.equals("OMV")) {
      String name = e.getAttributeValue("name");
      if (n.equals("OMS") && "logic1".equals(e.getAttributeValue("cd")) && (name.equals("true") || name.equals("false")))
        return new AtomicFormula("$" + name, new ArrayList<Term>());
      return new AtomicFormula(name, new ArrayList<Term>());
    }
    if (n.equals("OMBIND")) {
      List<Element> cs = children(e, null);
      String q = symbol(cs.get(0));
      if (cs.size() != 3 || !(q.equals("forall") || q.equals("exists")))
        throw new ParseException("unknown binder " + q, 0);
      List<Element> vars = children(cs.get(1), "OMV");
      for (Element v : vars) bound.push(v.getAttributeValue("name"));
      Formula f = formula(cs.get(2), bound);
      for (int i = vars.size() - 1; i >= 0; i--) {
        bound.pop();
        Variable v = new Variable(vars.get(i).getAttributeValue("name"));
        f = q.equals("forall") ? new Universal(v, f) : new Existential(v, f);
      }
      return f;
    }
    if (!n.equals("OMA")) throw new ParseException("unexpected " + n + " in a formula", 0);
    List<Element> cs = children(e, null);
    String head = symbol(cs.get(0));
    List<Element> args = cs.subList(1, cs.size());
    String cd = cs.get(0).getAttributeValue("cd");
    if ("logic1".equals(cd) && (head.equals("and") || head.equals("or")) && args.size() > 0) {
      Formula f = formula(args.get(0), bound);
      for (int i = 1; i < args.size(); i++) {
        Formula g = formula(args.get(i), bound);
        f = head.equals("and") ? new Conjunction(f, g) : new Disjunction(f, g);
      }
      return f;
    }
    if ("logic1".equals(cd) && head.equals("not") && args.size() == 1) return new Negation(formula(args.get(0), bound));
    if ("logic1".equals(cd) && head.equals("implies") && args.size() == 2)
      return new Implication(formula(args.get(0), bound), formula(args.get(1), bound));
    if ("logic1".equals(cd) && head.equals("equivalent") && args.size() == 2) {
      Formula a = formula(args.get(0), bound), b = formula(args.get(1), bound);
      return new Conjunction(new Implication(a, b), new Implication(b, a));
    }
    if ("relation1".equals(cd) && (head.equals("eq") || head.equals("neq")) && args.size() == 2) {
      Formula eq = new AtomicFormula("=", terms(args, bound));
      return head.equals("eq") ? eq : new Negation(eq);
    }
    return new AtomicFormula(head, terms(args, bound));
  }

  private List<Term> terms(List<Element> args, Deque<String> bound) throws ParseException {
    List<Term> ts = new ArrayList<Term>();
    for (Element a : args) ts.add(term(a, bound));
    return ts;
  }

  private Term term(Element e, Deque<String> bound) throws ParseException {
    String n = e.getLocalName();
    if (n.equals("OMV") || n.equals("OMS")) {
      String name = e.getAttributeValue("name");
      return n.equals("OMV") && bound.contains(name) ? new Variable(name) : new Constant(name);
    }
    if (!n.equals("OMA")) throw new ParseException("unexpected " + n + " in a term", 0);
    List<Element> cs = children(e, null);
    return new ComplexTerm(symbol(cs.get(0)), terms(cs.subList(1, cs.size()), bound));
  }

  private static String symbol(Element e) throws ParseException {
    if (!e.getLocalName().equals("OMS") && !e.getLocalName().equals("OMV"))
      throw new ParseException("symbol expected, found " + e.getLocalName(), 0);
    return e.getAttributeValue("name");
  }

  private static Element child(Element e, String localName) {
    List<Element> cs = children(e, localName);
    return cs.isEmpty() ? null : cs.get(0);
  }

  private static List<Element> children(Element e, String localName) {
    List<Element> out = new ArrayList<Element>();
    Elements cs = e.getChildElements();
    for (int i = 0; i < cs.size(); i++)
      if (localName == null || cs.get(i).getLocalName().equals(localName)) out.add(cs.get(i));
    return out;
  }
}
