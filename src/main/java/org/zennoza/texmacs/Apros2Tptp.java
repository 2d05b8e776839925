/*
 * Turns a parsed Apros assertion into TPTP problem text, with each premise as an axiom and the
 * goal as the conjecture. apros2Tptp writes a comment header and then hands each formula to
 * formula2Tptp. That method recurses over the formula's connectives and passes atom arguments to
 * term2Tptp, which recurses over nested terms. parseAssertion and main run one fixed sample
 * through this chain.
 */
package org.zennoza.texmacs;

import edu.cmu.apros.language.AtomicFormula;
import edu.cmu.apros.language.ComplexTerm;
import edu.cmu.apros.language.Conjunction;
import edu.cmu.apros.language.Constant;
import edu.cmu.apros.language.Disjunction;
import edu.cmu.apros.language.Existential;
import edu.cmu.apros.language.Formula;
import edu.cmu.apros.language.FormulaType;
import edu.cmu.apros.language.Implication;
import edu.cmu.apros.language.Negation;
import edu.cmu.apros.language.Term;
import edu.cmu.apros.language.Universal;
import edu.cmu.apros.language.Variable;
import edu.cmu.apros.theory.Assertion;
import edu.cmu.apros.translation.firstorder.FirstOrderTranslator;

import java.text.ParseException;

public class Apros2Tptp {


	/**
	 * Used only by parseAssertion to turn text into an Assertion.
	 */
	FirstOrderTranslator translator = new FirstOrderTranslator();

	public Apros2Tptp(){

	}



	public String apros2Tptp(Assertion assertion){

		StringBuffer buf = new StringBuffer();
		buf.append("% ============================================="+"\n");
		buf.append("% Apos problem:"+"\n");
		buf.append("% "+assertion.toString()+"."+"\n");
		buf.append("% ============================================="+"\n");

		// translate all formulas


		for (int i=0;i<assertion.getNumPremises();i++){

			Formula form = assertion.getPremise(i);

			// Premises are named premise0, premise1 and so on, in getPremise order.
			buf.append("input_formula(premise"+i+", axiom, ("+"\n");
			buf.append(formula2Tptp(form));

			buf.append(")).\n\n");
		}

		Formula goal = assertion.getGoal();
		// The goal always gets the fixed name conj.
		buf.append("input_formula(conj, conjecture, ("+"\n");
		buf.append(formula2Tptp(goal));
		buf.append(")).\n\n");


		return buf.toString();
	}



	// translate formulas

	private String formula2Tptp(Formula f){

		// Read only for the fallback message at the end.
		FormulaType type = f.getType();


		// The relation symbol is lowercased and the parentheses are left out when there are no
		// arguments, so Member(y,x) becomes member(Y,X) and a nullary P becomes p.
		if (f instanceof AtomicFormula){
			AtomicFormula af = (AtomicFormula)f;
			StringBuffer buf = new StringBuffer();
			String sym = af.getRelationSymbol().toLowerCase();
			int argnum = af.getNumTerms();
			buf.append(sym);
			if (argnum>0) buf.append("(");
			for(int i=0; i <argnum; i++){
				// translate the args
				buf.append(term2Tptp(af.getTerm(i)));
				if (i<argnum-1)
					buf.append(",");
			}
			if (argnum>0) buf.append(")");
			return buf.toString();
		}
		else if (f instanceof Disjunction){
			// Binary connectives read subformulas 0 and 1, and each result is wrapped in
			// parentheses, so nesting never depends on operator precedence.
			return("(" +
					formula2Tptp(f.getSubformula(0)) + " | " +
					formula2Tptp(f.getSubformula(1)) + ")");
		}
		else if (f instanceof Conjunction){
			return("(" +
					formula2Tptp(f.getSubformula(0)) + " & " +
					formula2Tptp(f.getSubformula(1)) + ")");
		}
		else if (f instanceof Implication){
			return("(" +
					formula2Tptp(f.getSubformula(0)) + " => " +
					formula2Tptp(f.getSubformula(1)) + ")");
		}
		else if (f instanceof Existential){
			// The bound variable is uppercased in the same way term2Tptp uppercases variables, so
			// it matches its occurrences in the body.
			return("(? ["+((Existential)f).getVariable().toString().toUpperCase()+"]" + " : \n " +
					formula2Tptp(f.getSubformula(0)) + ")");
		}
		else if (f instanceof Universal){
			return("(! ["+((Universal)f).getVariable().toString().toUpperCase()+"]" + " : \n " +
					formula2Tptp(f.getSubformula(0)) + ")");
		}
		else if (f instanceof Negation){
			return("~(" +
					formula2Tptp(f.getSubformula(0)) +  ")");
		}

		// Unknown formula types are not thrown as errors; this text is placed straight into the
		// generated output.
		return("formula type "+type+" not known. ");

	}


	private String term2Tptp(Term term){

		// In TPTP, uppercase marks variables and lowercase marks constants and functors, which is
		// why case is forced here.
		if (term instanceof Variable){
			return(term.getSymbol().toUpperCase());
		} else if (term instanceof Constant){
			return(term.getSymbol().toLowerCase());
		} else if (term instanceof ComplexTerm){
			// Complex terms follow the same layout as atoms: the symbol is lowercased and the
			// arguments are translated recursively and separated by commas.
			ComplexTerm ct = (ComplexTerm)term;
			StringBuffer buf = new StringBuffer();
			String sym = ct.getSymbol().toLowerCase();
			int argnum = ct.getNumSubterms();
			buf.append(sym);
			if (argnum>0) buf.append("(");
			for(int i=0; i <argnum; i++){
				// translate the args
				buf.append(term2Tptp(ct.getSubterm(i)));
				if (i<argnum-1)
					buf.append(",");
			}
			if (argnum>0) buf.append(")");
			return buf.toString();
		}
		return("Can't translate terms of type "+term.getType()+" right now!");
	}




	/**
	 * Returns null after printing the stack trace when parsing fails; apros2Tptp then throws on
	 * that null, and main catches it.
	 */
	private Assertion parseAssertion(String s){
		Assertion assertion = null;
		try { assertion = translator.parseAssertion(s); }
		catch (ParseException pe){ pe.printStackTrace(); }
		return assertion;
	}

	/**
	 * Parses one fixed sample assertion and prints its translation.
	 */
	public void testtranslate(){
		System.out.println(apros2Tptp(parseAssertion("{}|= (A.x)(Group(x) -> Member(identity(x),x) & (A.y)(Member(y,x) -> (Equal(multiply(x,y,identity(x)), y) & Equal(multiply(x,identity(x),y),y))))")));
	}

	public static void main(String [] args){
		System.out.println("Bonjour!!!");
		try{
			Apros2Tptp a2t = new Apros2Tptp();
			a2t.testtranslate();
		}
		catch (Exception e){
			System.out.println("error on main");
		}
	}
}
