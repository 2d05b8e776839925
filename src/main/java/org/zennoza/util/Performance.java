/*
 * Reads a space-separated prover performance report from the 2006 performance folder under msHome
 * and turns each data row into a Perform element. Each Perform has a Condition naming the problem
 * class and an Effect naming a result status taken from substrings of the problem name, plus the
 * row's probability, truncated cost and a fixed reward. The report's first line supplies the base
 * URI used in every atom argument and bound to the "serv" prefix. Because performance() is an
 * instance method, the constructor has already set the resource attribute on the two static
 * predicate templates that every Perform clones. main chains construction, conversion and writing
 * the resulting string to a file.
 */
package org.zennoza.util;

import java.io.File;

import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

/**
 * Class to convert ATP Performance TPTP Reports to the OWL representation in
 * terms of atomic reactions
 *
 *          This Class works for the 2006 Performance Files
 */
public class Performance extends BasicService {

	private Quoter quoter = new Quoter();

	private static String xmlBase = "http://www.tptp.org/Problems#";

	/**
	 * Shared converter instance; its newXMLDocument result for the finished root is what
	 * performance() returns as a string.
	 */
	private static OWLJDom owlJDom = OWLJDom.getInstance();

	/**
	 * Platform path separator used to build the input path; main builds its output path with
	 * literal slashes instead.
	 */
	private static String sep = File.separator;


    /**
     * Template for the problemClass predicate. It is never attached itself: each Perform gets a
     * clone, because a JDOM element may have only one parent and adding this same instance to a
     * second Perform would throw.
     */
    private static Element probClass = new Element("propertyPredicate",OWLJDom.SWRLX_NS);

    /**
     * Template for the status predicate, cloned into each Effect the same way as probClass.
     */
    private static Element status = new Element("propertyPredicate",OWLJDom.SWRLX_NS);

    /**
     * Sets the rdf:resource of both static templates; every instance writes the same values again,
     * so constructing several Performance objects leaves the templates unchanged.
     */
    public Performance() {
        probClass.setAttribute(
                "resource",
                "http://www.zennoza.org/owl/zennoza.owl#problemClass",
                OWLJDom.RDF_NS);
        status.setAttribute(
                "resource",
                "http://www.zennoza.org/owl/zennoza.owl#status",
                OWLJDom.RDF_NS);
    }

	/**
	 * Generates an OWL representation in terms of Atomic Reactions of an
	 * ATP performance report
	 *
	 * @param fileName
	 *            corresponds to the ATP performance report from TPTP
	 * @return OWL performance represented in terms of reactions, or null on failure
	 */
	public String performance(String fileName) {
		// Any exception from reading, number parsing or element building is caught below, printed
		// and turned into a null result, so one malformed numeric field discards the whole report
		// rather than a single row.
		try {

			String content = readFile(msHome + sep
					+ "thirdParty" + sep + "TPTPWorld" + sep + "performance" + sep
					+ "2006" + sep + fileName);

            // Splits on \n only; String.split drops trailing empty strings, so a trailing newline
            // adds no extra row.
            String[] lines = content.split("\n");

            // Zero lines happen only when the content consists solely of newline characters; an
            // empty string still yields one element, which becomes the base URI with no rows and
            // gives an empty Performance root.
            if (lines.length <= 0)
                return null;

            // The header line is taken verbatim as the base URI: it prefixes #tstp_problem and
            // #atp_result in every atom and, with a trailing #, becomes the serv namespace.
            String baseUri = lines[0];
            Namespace ns = Namespace.getNamespace("serv", baseUri+"#");

			// Root element; declaring all four namespaces here puts the prefixes in scope for
			// every nested Perform.
			Element perf = new Element("Performance",OWLJDom.PERF_NS);
            perf.addNamespaceDeclaration(OWLJDom.RDF_NS);
            perf.addNamespaceDeclaration(OWLJDom.SWRLX_NS);
            perf.addNamespaceDeclaration(OWLJDom.PERF_NS);
            perf.addNamespaceDeclaration(ns);

            // Rows start at index 1 because index 0 is the base URI; each row is read as problem,
            // probability and cost, and any tokens after the third are ignored.
            for (int i=1; i<lines.length; i++) {
                // Echoes each data row to stdout, including rows that are skipped just below.
                System.out.println("line " + lines[i]);
                String[] arr = lines[i].split(" ");

                // Rows with fewer than three tokens, including blank lines, are skipped instead of
                // failing the conversion.
                if (arr.length <= 2)
                    continue;

                String problem = arr[0];
                // new Float accepts forms such as 0.75 or 1e-3 and throws NumberFormatException on
                // anything else, which aborts the whole conversion through the outer catch.
                Float probability = new Float(arr[1]);
                // Cost is parsed as a float and truncated toward zero, so 12.9 becomes 12 and 0.4
                // becomes 0.
                int cost = (new Float(arr[2])).intValue();

                // With FOF in the name, _CSA is tested before _SAT and anything else is Theorem;
                // without FOF, _SAT gives Satisfiable and anything else Unsatisfiable. A name
                // containing FOF and _SAT therefore maps to Satisfiable, and one containing CNF
                // but no _SAT maps to Unsatisfiable.
                String statusName = null;
                if (problem.indexOf("FOF") > -1) {
                    if (problem.indexOf("_CSA") > -1) {
                        statusName = "CounterSatisfiable";
                    } else if (problem.indexOf("_SAT") > -1) {
                        statusName = "Satisfiable";
                    } else {
                        statusName = "Theorem";
                    }
                } else {
                    if (problem.indexOf("_SAT") > -1) {
                        statusName = "Satisfiable";
                    } else {
                        statusName = "Unsatisfiable";
                    }
                }
                // The same reward of 300000 goes into every entry, including the extra variants
                // built below.
                Integer reward = new Integer(300000);

                // Each Perform holds Condition, then Effect, then Probability, AverageCost and
                // Reward, in that append order.
                Element perform = new Element("Perform",OWLJDom.PERF_NS);

                Element condition = new Element("Condition",OWLJDom.PERF_NS);

                Element classAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                // Cloning keeps the static template parentless, so it can be reused on the next
                // row.
                Element predicate = (Element) probClass.clone();

                Element arg1 = new Element("argument1",OWLJDom.SWRLX_NS);
                Element arg2 = new Element("argument2",OWLJDom.SWRLX_NS);

                arg1.setAttribute(
                        "resource",
                        baseUri+"#tstp_problem",
                        OWLJDom.RDF_NS);
                // The class resource is the zennoza ontology URI followed by the raw problem name.
                arg2.setAttribute(
                        "resource",
                        "http://www.zennoza.org/owl/zennoza.owl#" + problem,
                        OWLJDom.RDF_NS);

                classAtom.addContent(predicate);
                classAtom.addContent(arg1);
                classAtom.addContent(arg2);

                condition.addContent(classAtom);

                perform.addContent(condition);

                Element effect = new Element("Effect",OWLJDom.PERF_NS);

                Element statusAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                Element status_pred = (Element) status.clone();

                Element arg1_status = new Element("argument1",OWLJDom.SWRLX_NS);
                Element arg2_status = new Element("argument2",OWLJDom.SWRLX_NS);

                // The Effect atom relates the base URI's atp_result to the status individual
                // chosen above in status.owl.
                arg1_status.setAttribute(
                        "resource",
                        baseUri+"#atp_result",
                        OWLJDom.RDF_NS);
                arg2_status.setAttribute(
                        "resource",
                        "http://www.zennoza.org/owl/status.owl#" + statusName,
                        OWLJDom.RDF_NS);

                statusAtom.addContent(status_pred);
                statusAtom.addContent(arg1_status);
                statusAtom.addContent(arg2_status);

                effect.addContent(statusAtom);

                perform.addContent(effect);

                Element prob = new Element("Probability", OWLJDom.PERF_NS);
                // The datatype URI is written as a type attribute in the performance namespace,
                // not as rdf:datatype.
                prob.setAttribute(
                        "type",
                        "http://www.w3.org/2001/XMLSchema#float",
                        OWLJDom.PERF_NS);
                // Float.toString gives text such as 0.5, and scientific form such as 1.0E-4 for
                // values below 0.001.
                prob.addContent(probability.toString());

                Element cos = new Element("AverageCost", OWLJDom.PERF_NS);
                cos.setAttribute(
                        "type",
                        "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                        OWLJDom.PERF_NS);
                // Concatenating with an empty string turns the truncated int into its decimal
                // text.
                cos.addContent("" + cost);

                Element rew = new Element("Reward", OWLJDom.PERF_NS);
                rew.setAttribute(
                        "type",
                        "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                        OWLJDom.PERF_NS);
                rew.addContent(reward.toString());
                perform.addContent(prob);
                perform.addContent(cos);
                perform.addContent(rew);

                // The base entry is attached before any variants, so in the output it always comes
                // before them.
                perf.addContent(perform);

                // Names containing both CNF and _SAT get extra entries that reuse the same status,
                // probability, cost and reward: one for the _NKS variant, then either two more for
                // RFO_EQU_NUE names or one more for _RFO_NEQ names. A row therefore yields one to
                // four entries; a CNF _SAT RFO_EQU_NUE row yields four.
                if ((problem.indexOf("CNF") > -1) && (problem.indexOf("_SAT") > -1)) {

                    // additionally NKS

                    String naked = problem.replaceAll("_SAT","_NKS");

                    // naked came from replaceAll, which takes a regex, but this pattern and the
                    // later ones hold only letters and underscores, so each acts as a literal
                    // replacement of every occurrence. Reassigning the locals starts a fresh tree,
                    // and the previous Perform is already attached to perf.
                    perform = new Element("Perform",OWLJDom.PERF_NS);

                    condition = new Element("Condition",OWLJDom.PERF_NS);

                    classAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                    predicate = (Element) probClass.clone();

                    arg1 = new Element("argument1",OWLJDom.SWRLX_NS);
                    arg2 = new Element("argument2",OWLJDom.SWRLX_NS);

                    arg1.setAttribute(
                            "resource",
                            baseUri+"#tstp_problem",
                            OWLJDom.RDF_NS);
                    // Only the class resource differs from the base entry: it names the _NKS
                    // variant.
                    arg2.setAttribute(
                            "resource",
                            "http://www.zennoza.org/owl/zennoza.owl#" + naked,
                            OWLJDom.RDF_NS);

                    classAtom.addContent(predicate);
                    classAtom.addContent(arg1);
                    classAtom.addContent(arg2);

                    condition.addContent(classAtom);

                    perform.addContent(condition);

                    effect = new Element("Effect",OWLJDom.PERF_NS);

                    statusAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                    status_pred = (Element) status.clone();

                    arg1_status = new Element("argument1",OWLJDom.SWRLX_NS);
                    arg2_status = new Element("argument2",OWLJDom.SWRLX_NS);

                    arg1_status.setAttribute(
                            "resource",
                            baseUri+"#atp_result",
                            OWLJDom.RDF_NS);
                    arg2_status.setAttribute(
                            "resource",
                            "http://www.zennoza.org/owl/status.owl#" + statusName,
                            OWLJDom.RDF_NS);

                    statusAtom.addContent(status_pred);
                    statusAtom.addContent(arg1_status);
                    statusAtom.addContent(arg2_status);

                    effect.addContent(statusAtom);

                    perform.addContent(effect);

                    prob = new Element("Probability", OWLJDom.PERF_NS);
                    prob.setAttribute(
                            "type",
                            "http://www.w3.org/2001/XMLSchema#float",
                            OWLJDom.PERF_NS);
                    prob.addContent(probability.toString());

                    cos = new Element("AverageCost", OWLJDom.PERF_NS);
                    cos.setAttribute(
                            "type",
                            "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                            OWLJDom.PERF_NS);
                    cos.addContent("" + cost);

                    rew = new Element("Reward", OWLJDom.PERF_NS);
                    rew.setAttribute(
                            "type",
                            "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                            OWLJDom.PERF_NS);
                    rew.addContent(reward.toString());
                    perform.addContent(prob);
                    perform.addContent(cos);
                    perform.addContent(rew);

                    perf.addContent(perform);
                    // The test looks at the original name, but the substitutions below run on
                    // naked, which keeps any _RFO_EQU_NUE segment because only _SAT was replaced.
                    if (problem.indexOf("RFO_EQU_NUE") > -1) {
                        // First variant: in the _NKS name, _RFO_EQU_NUE becomes _RFO_SEQ_NHN, for
                        // example A_RFO_EQU_NUE_NKS becomes A_RFO_SEQ_NHN_NKS.
                        String naked2 = naked.replaceAll("_RFO_EQU_NUE","_RFO_SEQ_NHN");
                        perform = new Element("Perform",OWLJDom.PERF_NS);

                        condition = new Element("Condition",OWLJDom.PERF_NS);

                        classAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                        predicate = (Element) probClass.clone();

                        arg1 = new Element("argument1",OWLJDom.SWRLX_NS);
                        arg2 = new Element("argument2",OWLJDom.SWRLX_NS);

                        arg1.setAttribute(
                                "resource",
                                baseUri+"#tstp_problem",
                                OWLJDom.RDF_NS);
                        arg2.setAttribute(
                                "resource",
                                "http://www.zennoza.org/owl/zennoza.owl#" + naked2,
                                OWLJDom.RDF_NS);

                        classAtom.addContent(predicate);
                        classAtom.addContent(arg1);
                        classAtom.addContent(arg2);

                        condition.addContent(classAtom);

                        perform.addContent(condition);

                        effect = new Element("Effect",OWLJDom.PERF_NS);

                        statusAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                        status_pred = (Element) status.clone();

                        arg1_status = new Element("argument1",OWLJDom.SWRLX_NS);
                        arg2_status = new Element("argument2",OWLJDom.SWRLX_NS);

                        arg1_status.setAttribute(
                                "resource",
                                baseUri+"#atp_result",
                                OWLJDom.RDF_NS);
                        arg2_status.setAttribute(
                                "resource",
                                "http://www.zennoza.org/owl/status.owl#" + statusName,
                                OWLJDom.RDF_NS);

                        statusAtom.addContent(status_pred);
                        statusAtom.addContent(arg1_status);
                        statusAtom.addContent(arg2_status);

                        effect.addContent(statusAtom);

                        perform.addContent(effect);

                        prob = new Element("Probability", OWLJDom.PERF_NS);
                        prob.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#float",
                                OWLJDom.PERF_NS);
                        prob.addContent(probability.toString());

                        cos = new Element("AverageCost", OWLJDom.PERF_NS);
                        cos.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                                OWLJDom.PERF_NS);
                        cos.addContent("" + cost);

                        rew = new Element("Reward", OWLJDom.PERF_NS);
                        rew.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                                OWLJDom.PERF_NS);
                        rew.addContent(reward.toString());
                        perform.addContent(prob);
                        perform.addContent(cos);
                        perform.addContent(rew);

                        perf.addContent(perform);
                        // The second variant is again derived from naked, not from the first
                        // variant, so it reads _RFO_PEQ_NUE where the original had _RFO_EQU_NUE.
                        naked2 = naked.replaceAll("_RFO_EQU_NUE","_RFO_PEQ_NUE");
                        perform = new Element("Perform",OWLJDom.PERF_NS);

                        condition = new Element("Condition",OWLJDom.PERF_NS);

                        classAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                        predicate = (Element) probClass.clone();

                        arg1 = new Element("argument1",OWLJDom.SWRLX_NS);
                        arg2 = new Element("argument2",OWLJDom.SWRLX_NS);

                        arg1.setAttribute(
                                "resource",
                                baseUri+"#tstp_problem",
                                OWLJDom.RDF_NS);
                        arg2.setAttribute(
                                "resource",
                                "http://www.zennoza.org/owl/zennoza.owl#" + naked2,
                                OWLJDom.RDF_NS);

                        classAtom.addContent(predicate);
                        classAtom.addContent(arg1);
                        classAtom.addContent(arg2);

                        condition.addContent(classAtom);

                        perform.addContent(condition);

                        effect = new Element("Effect",OWLJDom.PERF_NS);

                        statusAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                        status_pred = (Element) status.clone();

                        arg1_status = new Element("argument1",OWLJDom.SWRLX_NS);
                        arg2_status = new Element("argument2",OWLJDom.SWRLX_NS);

                        arg1_status.setAttribute(
                                "resource",
                                baseUri+"#atp_result",
                                OWLJDom.RDF_NS);
                        arg2_status.setAttribute(
                                "resource",
                                "http://www.zennoza.org/owl/status.owl#" + statusName,
                                OWLJDom.RDF_NS);

                        statusAtom.addContent(status_pred);
                        statusAtom.addContent(arg1_status);
                        statusAtom.addContent(arg2_status);

                        effect.addContent(statusAtom);

                        perform.addContent(effect);

                        prob = new Element("Probability", OWLJDom.PERF_NS);
                        prob.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#float",
                                OWLJDom.PERF_NS);
                        prob.addContent(probability.toString());

                        cos = new Element("AverageCost", OWLJDom.PERF_NS);
                        cos.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                                OWLJDom.PERF_NS);
                        cos.addContent("" + cost);

                        rew = new Element("Reward", OWLJDom.PERF_NS);
                        rew.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                                OWLJDom.PERF_NS);
                        rew.addContent(reward.toString());
                        perform.addContent(prob);
                        perform.addContent(cos);
                        perform.addContent(rew);

                        perf.addContent(perform);

                    } else if (problem.indexOf("_RFO_NEQ") > -1) {
                        System.out.println("RFO_NEQ of " + fileName);
                        System.out.println(probability);
                        // Reached only when the name lacks RFO_EQU_NUE but contains _RFO_NEQ. It
                        // adds one variant whose _RFO_NEQ becomes _RFO_NEQ_NHN, for example
                        // B_RFO_NEQ_NKS becomes B_RFO_NEQ_NHN_NKS.
                        String naked2 = naked.replaceAll("_RFO_NEQ","_RFO_NEQ_NHN");
                        perform = new Element("Perform",OWLJDom.PERF_NS);

                        condition = new Element("Condition",OWLJDom.PERF_NS);

                        classAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                        predicate = (Element) probClass.clone();

                        arg1 = new Element("argument1",OWLJDom.SWRLX_NS);
                        arg2 = new Element("argument2",OWLJDom.SWRLX_NS);

                        arg1.setAttribute(
                                "resource",
                                baseUri+"#tstp_problem",
                                OWLJDom.RDF_NS);
                        arg2.setAttribute(
                                "resource",
                                "http://www.zennoza.org/owl/zennoza.owl#" + naked2,
                                OWLJDom.RDF_NS);

                        classAtom.addContent(predicate);
                        classAtom.addContent(arg1);
                        classAtom.addContent(arg2);

                        condition.addContent(classAtom);

                        perform.addContent(condition);

                        effect = new Element("Effect",OWLJDom.PERF_NS);

                        statusAtom = new Element("IndividualPropertyAtom",OWLJDom.SWRLX_NS);

                        status_pred = (Element) status.clone();

                        arg1_status = new Element("argument1",OWLJDom.SWRLX_NS);
                        arg2_status = new Element("argument2",OWLJDom.SWRLX_NS);

                        arg1_status.setAttribute(
                                "resource",
                                baseUri+"#atp_result",
                                OWLJDom.RDF_NS);
                        arg2_status.setAttribute(
                                "resource",
                                "http://www.zennoza.org/owl/status.owl#" + statusName,
                                OWLJDom.RDF_NS);

                        statusAtom.addContent(status_pred);
                        statusAtom.addContent(arg1_status);
                        statusAtom.addContent(arg2_status);

                        effect.addContent(statusAtom);

                        perform.addContent(effect);

                        prob = new Element("Probability", OWLJDom.PERF_NS);
                        prob.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#float",
                                OWLJDom.PERF_NS);
                        prob.addContent(probability.toString());

                        cos = new Element("AverageCost", OWLJDom.PERF_NS);
                        cos.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                                OWLJDom.PERF_NS);
                        cos.addContent("" + cost);

                        rew = new Element("Reward", OWLJDom.PERF_NS);
                        rew.setAttribute(
                                "type",
                                "http://www.w3.org/2001/XMLSchema#nonNegativeInteger",
                                OWLJDom.PERF_NS);
                        rew.addContent(reward.toString());
                        perform.addContent(prob);
                        perform.addContent(cos);
                        perform.addContent(rew);

                        perf.addContent(perform);

                    }
                }
            }

            // Serialization is delegated to the shared OWLJDom instance once all rows have been
            // appended.
            return owlJDom.newXMLDocument(perf);

		} catch (Exception e) {
			// The stack trace goes to stderr, and callers see only the null.
			e.printStackTrace();
			return null;
		}
	}

	/**
		 * Converts the performance file named by args[0] and writes the result
		 * to the file named by args[1] in the performance output directory
		 */
		public static void main(String[] args) {
			// Constructing the instance sets up the static predicate templates before conversion.
			Performance performance = new Performance();
            // args[0] is resolved inside the 2006 performance folder. With fewer than two
            // arguments an ArrayIndexOutOfBoundsException is thrown, at args[0] before conversion
            // or at args[1] after it.
            String content = performance.performance(args[0]);
            System.out.println(content);
            // The output path uses literal slashes under msHome/etc/data/util; a null result from
            // a failed conversion is passed on as it is.
            performance.writeFile(msHome + "/etc/data/util/"+args[1], content);

            // Ends the JVM with status 0 once writing returns, also after a failed conversion.
            System.exit(0);
    }
}
