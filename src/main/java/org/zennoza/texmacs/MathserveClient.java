/*
 * Translates a TeXmacs XML dump into a TPTP first-order problem, sends it through Axis SOAP to a
 * broker's proveProblemOpt operation, and turns the XML reply into an S-expression string.
 * callMathserve drives the flow: it reads the dump, picks one formula under each axiom element and
 * under the first conj element, and passes each to the recursive translateFormula. It then saves
 * the TPTP text to a fixed file under msHome and invokes the broker. The reply, or on any
 * exception a failure document built by the shared OWLJDom instance, is rendered by the recursive
 * xml2SExpr.
 */
package org.zennoza.texmacs;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.XMLType;
import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Text;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

/**
 * Client that translates a TeXmacs XML dump into a TPTP problem
 * and sends it to a MathServe broker.
 */
public class MathserveClient extends BasicService {

    /**
     * Shared OWLJDom instance that parses every XML string here into a root Element and builds the
     * failure documents returned when something goes wrong.
     */
    private OWLJDom owl;

    /**
     * The constructor must set owl, since callMathserve, including its error path, parses
     * everything through it.
     */
    public MathserveClient(){
        super();
        owl = OWLJDom.getInstance();
    }


    /**
     * calls a Mathserve-Instance.
     *
     *
     */
    public String callMathserve(String addr, String texmacsXMLFileName, int parameterTypes, String serializedTPTPFileName)
    {
        //the OWL serialization of the problem is stored in this file
        String owlXML = readFile(msHome + "/examples/owl/e-proof2.owl");
        //tptpXML will hold the TPTP problem we send to Mathserve
        StringBuffer tptpXML = null;

        // Parsing, translation and the SOAP call share one try, so any exception, including
        // translation errors, becomes a failure reply in the catch below rather than escaping to
        // the caller.
        try{
            //test if it is OWL-XML
            Element owlroot = owl.getRootElement(owlXML);

            //now read the texmacs file
            String texmacsXML = readFile(texmacsXMLFileName);

            //will be filled with the new TPTP serialization
            tptpXML = new StringBuffer();

            /* ----------------------------------
             below is the code for translating the TeXmacs XML to tstp syntax
             */
            tptpXML.append("%---------------------------------------\n");
            tptpXML.append("%--- This file was automatically generated from a TeXmacs XML buffer dump.\n\n");

            // Only direct children of the root named axiom and conj are read; other elements of
            // the dump are ignored.
            Element root = owl.getRootElement(texmacsXML);
            System.out.println("root: "+root.getName());

            //first translate the axioms
            java.util.List axioms = root.getChildren("axiom");
            java.util.List ax = new ArrayList();
            System.out.println("" + axioms.size() + " axioms");
            // The loop index names each axiom, so labels follow document position even when an
            // axiom is skipped; if the second of three axioms has no formula child, the labels are
            // ax_0 and ax_2.
            for(int i = 0; i < axioms.size(); i++){
                Element currentAxiom = (Element)axioms.get(i);
                ax = new ArrayList();
                // Candidates are gathered by tag in this fixed order, not in document order, and
                // only the first is translated; an mexists child therefore wins over an mforall
                // that precedes it in the document.
                ax.addAll(currentAxiom.getChildren("mexists"));
                ax.addAll(currentAxiom.getChildren("mforall"));
                ax.addAll(currentAxiom.getChildren("mappl"));
                ax.addAll(currentAxiom.getChildren("meq"));
                ax.addAll(currentAxiom.getChildren("mimpl"));
                ax.addAll(currentAxiom.getChildren("mand"));
                ax.addAll(currentAxiom.getChildren("mor"));
                ax.addAll(currentAxiom.getChildren("mneg"));
                // An axiom with none of the eight formula tags is skipped without any message.
                if (ax.size() > 0) {
                    tptpXML.append("fof(ax_" + i + ",axiom,\n   ");
                    tptpXML.append(translateFormula((Element)ax.get(0)));
                    tptpXML.append(").\n\n");
                }
            }

            //then translate the conjectures
            java.util.List conjectures = root.getChildren("conj");
            // Only the first conj element is used and always gets the label conj_1; any further
            // conj elements are ignored.
            if (conjectures.size() > 0) {
                Element currentConjecture = (Element)conjectures.get(0);
                ax = new ArrayList();
                ax.addAll(currentConjecture.getChildren("mexists"));
                ax.addAll(currentConjecture.getChildren("mforall"));
                ax.addAll(currentConjecture.getChildren("mappl"));
                ax.addAll(currentConjecture.getChildren("meq"));
                ax.addAll(currentConjecture.getChildren("mimpl"));
                ax.addAll(currentConjecture.getChildren("mand"));
                ax.addAll(currentConjecture.getChildren("mor"));
                ax.addAll(currentConjecture.getChildren("mneg"));
                if (ax.size() > 0) {
                    tptpXML.append("fof(conj_1, conjecture,\n   ");
                    tptpXML.append(translateFormula((Element)ax.get(0)));
                    tptpXML.append(").\n");
                }
            }

            // Echoes the generated problem to stdout before it is saved and sent.
            System.out.println(tptpXML);

            //we save the tptp serialization
            this.writeFile(msHome + "/etc/data/tstp/example.tstp", tptpXML.toString());

            //construct url to webservice
            String url = "http://" + addr + ":8080/axis/services/Broker";
            // Name of the broker operation invoked below; it must match the operation the endpoint
            // exposes.
            String serviceName = "proveProblemOpt";

            //make call
            FileProvider engineConfiguration = new FileProvider(msHome +
                    "/conf/client-config.wsdd");
            // The Service is configured from client-config.wsdd under msHome rather than Axis's
            // default configuration.
            Service service = new Service(engineConfiguration);

            Call call = (Call) service.createCall();
            call.setTargetEndpointAddress(new URL(url));
            call.setOperationName(serviceName);
            // in0 carries the TPTP text and in1 the parameterTypes integer, matching the order of
            // the array passed to invoke.
            call.addParameter("in0", XMLType.SOAP_STRING, ParameterMode.IN);
            call.addParameter("in1", XMLType.SOAP_INT, ParameterMode.IN);
            call.setReturnType(XMLType.SOAP_STRING);
            // Axis timeouts are in milliseconds, so 600000 allows the prover ten minutes.
            call.setTimeout(new Integer(600000));
            // The broker's reply is expected to be an XML string, which is parsed on the next
            // line.
            String prooftxt = (String)call.invoke(new Object[] {tptpXML.toString(), new Integer(parameterTypes)});

            // The reply becomes an S-expression; a reply that is not well-formed XML throws and
            // falls through to the failure path.
            return xml2SExpr(owl.getRootElement(prooftxt)).toString();
        }
        catch(Exception e){
            e.printStackTrace();
            String prooftxt = null;
            try {
                // The exception message is wrapped into a failure document and rendered the same
                // way, so callers receive the same S-expression shape on success and on failure.
                prooftxt = owl.createFailure(e.getMessage());
                return xml2SExpr(owl.getRootElement(prooftxt)).toString();
            } catch (Exception ee) {
                // If even the failure document cannot be built or parsed, the Scheme false literal
                // is returned.
                return "#f";
            }
        }

    }

    /**
     * Recursively traverses the root Element and puts
     * out an S-Expression that can be parsed by Guile.
     */
    private StringBuffer xml2SExpr(Element ele){

        // getChildren yields element children only; text and CDATA are collected separately below.
        java.util.List children = ele.getChildren();
        java.util.List attrs = ele.getAttributes();

        StringBuffer res = new StringBuffer();
        // Output shape is (name attributes children "text"); for example, <a x="1">hi</a> yields
        // (a (= "x" "1") "hi"), and an empty <b/> yields (b ).
        res.append("("+ele.getName()+" ");

        for(int i=0;i<attrs.size();i++){
            Attribute tmpattr = (Attribute)attrs.get(i);
            // Each attribute becomes a (= "name" "value") pair, with the value inserted as it
            // stands.
            res.append("(= \""+tmpattr.getName()+"\" \""+tmpattr.getValue()+"\") ");
        }

        for(int i=0;i<children.size();i++){
            res.append(xml2SExpr((Element)children.get(i)));
            res.append(" ");
        }

        // Text pieces are trimmed and concatenated without a separator, so text " a " and "b"
        // around a child element become "ab", emitted after all children.
        java.util.List content = ele.getContent();
        String contentstring = "";
        for(int i=0;i<content.size();i++){
            Object o = content.get(i);
            if(o instanceof Text) {
                contentstring += ((Text) o).getText().trim();
            } else if (o instanceof CDATA) {
                contentstring += o.toString().trim();
            }
        }

        // Whitespace-only content produces no string at all, keeping structural elements free of
        // empty "" entries.
        if(contentstring != null && !contentstring.equals("")){
            res.append("\"");
            res.append(contentstring);
            res.append("\"");
        }

        res.append(")");

        return res;

    }

    /**
     * Recursively translates the Formula described by the given element into TPTP syntax.
     */
    private StringBuffer translateFormula(Element form) throws Exception {
        // Declared outside the try so the catch block can name the failing tag and its children.
        String label2="";
        java.util.List children = new ArrayList();

        try {

            StringBuffer ret = new StringBuffer();

            label2 = form.getName();
            // TPTP treats upper-case names as variables, so a var named x becomes X.
            if (label2.equals("var")) {
                String varname = form.getAttributeValue("name");
                return new StringBuffer(varname.toUpperCase());
            } else if (label2.equals("arg")) {
                String varname = form.getAttributeValue("name");
                // An arg starting with a capital is lower-cased into a constant (Foo gives foo),
                // and any other is upper-cased (y gives Y); an empty or missing name throws and is
                // reported by the catch below.
                if (varname.substring(0, 1).matches("[A-Z]")) {
                    //erroneaously a capital letter - that is bad since it means variable in TPTP
                    return new StringBuffer(varname.toLowerCase());
                }
                return new StringBuffer(varname.toUpperCase());
            } else if (label2.equals("mappl")) {
                children = form.getChildren();
                // An mappl named f with children var x and var y yields f(X, Y); with no children
                // only the bare name is emitted, which serves constants and propositional atoms.
                ret.append(form.getAttributeValue("name"));
                if (children.size() > 0) {
                    ret.append("(");
                    for(int i=0;i<children.size();i++){
                        ret.append(translateFormula((Element)children.get(i)));
                        if(i<children.size()-1){
                            ret.append(", ");
                        }
                    }
                    ret.append(")");
                }
            } else if (label2.equals("mand")) {
                children = form.getChildren();
                // Binary connectives need exactly two children; any other count leaves ret empty,
                // and an empty string is returned without an error.
                if (children.size() == 2) {
                    ret.append("(");
                    Element a1 = (Element)children.get(0);
                    Element a2 = (Element)children.get(1);
                    ret.append(translateFormula(a1));
                    ret.append(" & ");
                    ret.append(translateFormula(a2));
                    ret.append(")");
                }
            } else if (label2.equals("mor")) {
                children = form.getChildren();
                if (children.size() == 2) {
                    ret.append("(");
                    Element a1 = (Element)children.get(0);
                    Element a2 = (Element)children.get(1);
                    ret.append(translateFormula(a1));
                    ret.append(" | ");
                    ret.append(translateFormula(a2));
                    ret.append(")");
                }
            } else if (label2.equals("meq")) {
                children = form.getChildren();
                if (children.size() == 2) {
                    ret.append("(");
                    Element a1 = (Element)children.get(0);
                    Element a2 = (Element)children.get(1);
                    ret.append(translateFormula(a1));
                    ret.append(" = ");
                    ret.append(translateFormula(a2));
                    ret.append(")");
                }
            } else if (label2.equals("mimpl")) {
                children = form.getChildren();
                if (children.size() == 2) {
                    ret.append("(");
                    Element a1 = (Element)children.get(0);
                    Element a2 = (Element)children.get(1);
                    ret.append(translateFormula(a1));
                    ret.append(" => ");
                    ret.append(translateFormula(a2));
                    ret.append(")");
                }
            } else if (label2.equals("mneg")) {
                children = form.getChildren();
                if (children.size() == 1) {
                    // Negation takes exactly one child and wraps it as ~(...).
                    ret.append("~(");
                    ret.append(translateFormula((Element)children.get(0)));
                    ret.append(")");
                }
            } else if (label2.equals("mforall")) {
                children = form.getChildren();
                if (children.size() == 2) {
                    Element var = (Element)children.get(0);
                    Element frm = (Element)children.get(1);
                    // The first child is the bound variable and the second the body, giving ( !
                    // [X] : followed by the body on a new line and a closing parenthesis.
                    ret.append("( ! [");
                    ret.append(translateFormula(var));
                    ret.append("] : \n");
                    ret.append(translateFormula(frm));
                    ret.append(")");
                }
            } else if (label2.equals("mexists")) {
                children = form.getChildren();
                if (children.size() == 2) {
                    Element var = (Element)children.get(0);
                    Element frm = (Element)children.get(1);
                    ret.append("( ? [");
                    ret.append(translateFormula(var));
                    ret.append("] : \n");
                    ret.append(translateFormula(frm));
                    ret.append(")");
                }
            } else {
                // An unknown tag raises MyException, whose message reaches the failure reply
                // unchanged.
                throw new MyException(this, "Error: Don't know how to translate at application of " + label2);
            }
            return ret;
        } catch (Exception e) {
            //if it is the message following, we simply forward it
            if (e instanceof MyException) {
                // Rethrowing MyException as it is keeps the innermost message across the
                // recursion; any other exception is wrapped anew at every level, so its final
                // message names the outermost formula.
                throw e;
            }

            // For an mand whose children are an mappl named p and one without a name, the message
            // reads "Error: Don't know how to translate near mand(p,...".
            String message = "Error: Don't know how to translate near " + label2 + "(";
            for (int i = 0; i < children.size(); i++) {
                String str = ((Element) children.get(i)).getAttributeValue("name");
                if (str != null)
                    message += str;
                else
                    message += "...";
                if (i < children.size() - 1)
                    message += ",";

            }
            throw new Exception(message);
        }
    }

    /**
     * a central method for testing the service
     */
    public static void main(String args[]) throws Exception
    {
        // Five arguments are required: broker address, dump file, parameter integer, TPTP file
        // name and output file; with fewer, main does nothing.
        if (args.length > 4){
            MathserveClient msc = new MathserveClient();
            String addr = args[0];
            String texmacsxml = args[1];
            int parametertypes = Integer.parseInt(args[2]);
            String serializedTPTPFile = args[3];
            String result = msc.callMathserve(addr, texmacsxml, parametertypes, serializedTPTPFile);
            // The S-expression, or the failure form, is written to the file named by the fifth
            // argument.
            msc.writeFile( args[4], result);
        }
    }

    /**
     * an Exception with a more telling name
     */
    private static class MyException extends Exception {
        private final MathserveClient owner;

        /**
         * The message passed here is what callMathserve turns into the failure document via
         * getMessage.
         */
        public MyException (MathserveClient owner, String message) {
            super(message);
            this.owner = owner;
        }

    }




}
