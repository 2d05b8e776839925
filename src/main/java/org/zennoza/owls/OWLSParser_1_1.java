/*
 * Turns OWL-S service and query descriptions into ReasoningService, Query and ReasoningProblem
 * objects. Text is either written to a temporary file or read from a given path, then loaded
 * through the shared knowledge base. The process's inputs, outputs, conditions, result effects and
 * existentials are handed to getProblem. Each condition's expression body is parsed as XML, and
 * its SWRL atoms are turned by parseCond and its helpers into Literal, Conjunct and Implication
 * terms; unknown atom kinds become a Constant. The condNames field is shared state: parseRDFConds
 * appends one name per condition and getProblem reads the names back by index, so it clears the
 * list before each parseConds call. When WSDL text is supplied, parseServiceFile stores it under
 * the WSDL directory and repoints each WSDL grounding at that file.
 */
package org.zennoza.owls;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.zennoza.core.BasicService;
import org.zennoza.serv.PostCondition;
import org.zennoza.serv.PreCondition;
import org.zennoza.msdl.Query;
import org.zennoza.msdl.ReasoningProblem;
import org.zennoza.msdl.ReasoningService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Conjunct;
import org.zennoza.reasoning.logic.Constant;
import org.zennoza.reasoning.logic.Implication;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Variable;
import org.mindswap.owl.OWLKnowledgeBaseManager;
import org.mindswap.owl.OWLDataProperty;
import org.mindswap.owl.OWLFactory;
import org.mindswap.owl.OWLKnowledgeBase;
import org.mindswap.owl.OWLIndividualList;
import org.mindswap.owl.OWLIndividual;
import org.mindswap.owls.grounding.AtomicGrounding;
import org.mindswap.owls.grounding.MessageMap;
import org.mindswap.owls.grounding.WSDLAtomicGrounding;
import org.mindswap.owls.expression.Condition;
import org.mindswap.owls.expression.Expression;
import org.mindswap.owls.process.variable.Input;
import org.mindswap.owls.process.variable.Output;
import org.mindswap.owls.process.variable.ProcessVar;
import org.mindswap.owls.process.Result;
import org.mindswap.owls.profile.Profile;
import org.mindswap.owls.service.Service;

/**
 * Parser for OWL-S 1.1.
 * Reading OWL-S files and return instances of Problem.
 * 
 */
public class OWLSParser_1_1 extends BasicService {
	//namespaces
	public final static Namespace RDF_NS = 
		Namespace.getNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
	public final static Namespace RDFS_NS = 
		Namespace.getNamespace("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
	public final static Namespace OM_NS = 
		Namespace.getNamespace("om", "http://www.openmath.org/OpenMath");
	public final static Namespace OMDOC_NS = 
		Namespace.getNamespace("omdoc", "http://www.openmath.org/omdoc");
	public final static Namespace OWL_NS = 
		Namespace.getNamespace("owl", "http://www.w3.org/2002/07/owl#");
	public final static Namespace OWLX_NS = 
		Namespace.getNamespace("owlx", "http://www.w3.org/2003/05/owl-xml#");
	public final static Namespace RULEML_NS = 
		Namespace.getNamespace("ruleml", "http://www.ruleml.org/inspec#");
	public final static Namespace SWRL_NS = 
		Namespace.getNamespace("swrl", "http://www.daml.org/services/owl-s/1.2/generic/swrlx.owl#");
	public final static Namespace WSDL_NS = 
		Namespace.getNamespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");
	public final static Namespace WSDL_SOAP_NS = 
		Namespace.getNamespace("wsdlsoap", "http://schemas.xmlsoap.org/wsdl/soap/");
	public final static Namespace PROFILE_NS = 
		Namespace.getNamespace("profile", "http://www.daml.org/services/owl-s/1.2/Profile.owl#");
	public final static Namespace PROCESS_NS = 
		Namespace.getNamespace("process", "http://www.daml.org/services/owl-s/1.2/Process.owl#");

	/** bindings for query */
	public final static XPath serviceLocation = newXPath(
	"./wsdl:service/wsdl:port/wsdlsoap:address/@location");
	/**
	 * Static fields initialize in declaration order, so the namespace constants must stay above
	 * these XPath fields; otherwise newXPath would read them as null.
	 */
	public final static XPath wsdlName = newXPath(
	"./wsdl:service/@name");
	public final static XPath queryidx = newXPath(
	"./process:AtomicProcess/@rdf:ID");
	public final static XPath queryProfileidx = newXPath(
	"./profile:Profile/@rdf:ID");

	/** bindings for atomic module */
	public final static XPath namex = newXPath(
	"./@name");
	public final static XPath contentsx = newXPath(
	"./rdf:RDF");

	/** bindings for preds */
	public final static XPath atomClassx = newXPath(
	"./owlx:Class/@owlx:name");

	public final static XPath atomVarx = newXPath(
	"./ruleml:var");

	public final static XPath atomArg1x = newXPath(
	"./swrl:argument1/@rdf:resource");
  
	public final static XPath atomArg2x = newXPath(
	"./swrl:argument2/@rdf:resource");

	public final static XPath atomPropx = newXPath(
	"./swrl:propertyPredicate/@rdf:resource");

	public final static XPath bodyx = newXPath(
	"./swrl:body");

	public final static XPath headx = newXPath(
	"./swrl:head/*");

	/**
	 * These two paths are evaluated against an swrl:body or swrl:rest element while walking an
	 * AtomList chain.
	 */
	public final static XPath listFirstx = newXPath(
	"./swrl:AtomList/swrl:first/*");

	public final static XPath listRestx = newXPath(
	"./swrl:AtomList/swrl:rest/*");

	/**
	 * Holds the rdf:ID names, possibly null, of the conditions from the current parseConds run, in
	 * parse order; getProblem resets it and reads entry i as the name of condition i.
	 */
	private ArrayList condNames;
	/**
	 * Reused for every condition body parsed in parseConds.
	 */
	protected SAXBuilder builder;
	protected static boolean expandEntities= false;
	private static Logger logger = Logger.getLogger("OWLSParser_1_1");
	private OWLKnowledgeBase kb;
    OWLKnowledgeBaseManager cache;

	private String owlsDir = getSystemProperty("mathserv.owls.dir", "MATHSERV_OWLS_DIR");
	private String wsdlFileDir = getSystemProperty("mathserv.wsdl.directory", "MATHSERV_WSDL_DIRECTORY");

	private static URI rdfID = URI.create(RDF_NS.getURI()+"ID");
	private static URI exprLang = URI.create("http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#expressionLanguage");
	private static URI exprBody = URI.create("http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#expressionBody");
	private static URI servNameURI = URI.create("http://www.daml.org/services/owl-s/1.2/Profile.owl#serviceName");
	private static URI serviceParameter = 
		URI.create(PROFILE_NS.getURI()+"serviceParameter");

	private static URI onParameter = 
		URI.create("http://www.zennoza.org/owl/zennoza.owl#onParameter");
	private static URI inClass = 
		URI.create("http://www.zennoza.org/owl/zennoza.owl#inClass");

	private static URI serviceName = 
		URI.create(PROFILE_NS.getURI()+"serviceName");

	private static URI paramValue = URI.create(PROCESS_NS.getURI()+"parameterValue");


	private OWLJDom owlJDom = OWLJDom.getInstance();

	/** creates new OWL-S parser */
	public OWLSParser_1_1() {
        this.builder= new SAXBuilder();
        // Entity references stay unexpanded because expandEntities is false.
        this.builder.setExpandEntities(expandEntities);
        // condition bodies come from service descriptions; do not resolve external entities
        this.builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        this.builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        OWLKnowledgeBaseManager cache = OWLFactory.createKBManager();
        System.out.println("owls dir: "+owlsDir);
        // Caching is turned on before the manager is handed to the knowledge base that every
        // service read goes through.
        cache.setCaching(true);
        kb = OWLFactory.createKB(cache);
        
        // The logger is static, so constructing any parser sets this level for all instances.
        logger.setLevel(Level.ALL);
	}

	/** parses a query read from the given file */
	public Query parseQueryFile(String file) {
		String serv = readFile(file);
		return parseQuery(serv);
	}

	/** parses a query given as OWL-S text */
	public Query parseQuery(String serv) {
		File client_service = null;
		// On failure this Query is still returned, holding whatever fields were set before the
		// exception.
		Query res = new Query();		
		try {
			client_service = File.createTempFile("owls-query", ".owl");

			String path = client_service.getAbsolutePath();
			URI servuri = URI.create("file://"+path);
			writeFile(client_service, serv);
			Service s = kb.readService(servuri);
			org.mindswap.owls.process.Process proc = s.getProcess();

			URI servRootURI = s.getURI();
			// Keeps only the authority and path of the service URI under an http scheme, dropping
			// any fragment or query.
			String ruri = "http://"+servRootURI.getAuthority()+servRootURI.getPath();

			res.setOwlsService(s);
			res.setProblem(getProblem(proc.getInputs(), proc.getOutputs(),
				proc.getConditions(), proc.getResults(), proc.getExistentials(), proc.toString()));
			res.name = (servRootURI.toString().substring(7));
			res.setURI(ruri);
		} catch (Exception e) {
			System.err.println("no solution found!");
			e.printStackTrace();
		} finally {
			// Removes the temporary copy on success and on failure alike.
			if (client_service != null) client_service.delete();
		}
		return res;
	}

	public ReasoningService parseService(String service) {
		return parseService(service, null);
	}

	public ReasoningService parseService(String service, String wsdl) {
		File client_service = null;
		try {
			// The text is copied to a temporary file because the knowledge base reads services by
			// URI.
			client_service = File.createTempFile("owls-service", ".owl");
			writeFile(client_service, service);
			return parseServiceFile(client_service.getAbsolutePath(), wsdl);
		} catch (Exception e) {
			logger.debug("[OWLS] Exception "+e);
			// Callers get null for any failure here; the cause is logged only at debug level.
			return null;
		} finally {
			try {
				if (client_service != null) client_service.delete();
			} catch (Exception e2) {
				logger.debug("[OWLS] Exception "+e2);
			}
		}
	}

    public ReasoningService parseServiceFile(String serviceFile) {
        return parseServiceFile(serviceFile, null);
    }

    public ReasoningService parseServiceFile(String serviceFile, String wsdlText) {
        ReasoningService result = new ReasoningService();
        String wsdlPath = null;
		// serviceFile should be an absolute path, since with a relative one the first path segment
		// would become the URI's authority.
		URI servuri = URI.create("file://"+serviceFile);
		try{
			Service s = kb.readService(servuri);
			org.mindswap.owls.process.Process proc = s.getProcess();
			Profile prof = s.getProfile();

			URI servRootURI = s.getURI();
			String ruri = "http://"+servRootURI.getAuthority()+servRootURI.getPath();

			// The profile's service name is also used below as the WSDL file name.
			result.name = (prof.getServiceName());
			result.setURI(ruri);
			result.setOwlsService(s);
            result.problem = getProblem(
					proc.getInputs(), 
					proc.getOutputs(),
            		proc.getConditions(), 
					proc.getResults(), 
					proc.getExistentials(), 
					proc.toString());
            
            if (wsdlText != null) {
            	// For a service named Foo this gives the WSDL directory, the separator and then
            	// Foo.xml.
            	wsdlPath = wsdlFileDir+sep+result.name+".xml";
            	// Rejects service names that resolve outside the WSDL directory, such as ones
            	// containing ../, before anything is written.
            	if (!isInsideDirectory(new File(wsdlFileDir+sep), new File(wsdlPath))) {
            		throw new IOException("service name leads outside the WSDL directory: "+result.name);
            	}
            	writeFile(wsdlPath, wsdlText);
            	List atomics = s.getGrounding().getAtomicGroundings();
            	for (int i=0; i<atomics.size(); i++) {
            		AtomicGrounding ag = (AtomicGrounding) atomics.get(i);
            		// Only WSDL groundings are repointed. Each of their output mappings keeps its
            		// fragment and takes the new file as its base, so a part fragment out becomes
            		// file:<wsdlPath>#out.
            		if (ag instanceof WSDLAtomicGrounding) {
            			((WSDLAtomicGrounding) ag).setWSDL(URI.create("file:"+wsdlPath));
            			// the output parts are looked up by their URI in the new WSDL
            			for (Object m : ag.getOutputMappings())
            				((MessageMap) m).setGroundingParameter("file:"+wsdlPath+"#"+((MessageMap) m).getGroundingParameterAsURI().getFragment());
            		}
            	}
            }
            return result;
		} catch(Exception e) {
            System.out.println(" error "+e.getMessage());
            e.printStackTrace();
            // Any failure, including a rejected service name, returns null and discards the partly
            // filled result.
            return null;
		}
    }

	/** tells whether the target file lies below the given directory */
	private static boolean isInsideDirectory(File dir, File target) throws IOException {
		// Canonical paths resolve .. segments and symbolic links before the prefix comparison.
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			// The trailing separator stops a sibling with the same prefix from matching: for
			// directory /a/wsdl, the path /a/wsdl2/x.xml does not start with /a/wsdl/.
			dirPath = dirPath + File.separator;
		}
		return target.getCanonicalPath().startsWith(dirPath);
	}

	/** creates the problem */
	private ReasoningProblem getProblem(OWLIndividualList<Input> inputs, OWLIndividualList<Output> outputs, 
		OWLIndividualList<Condition> preconds, OWLIndividualList<Result> results, OWLIndividualList<? extends ProcessVar> localParams, String wsdl) {

		ReasoningProblem p = new ReasoningProblem();
		// The copies let each element be replaced in place by its org.zennoza.serv counterpart;
		// index i addresses both the copy and the original list.
		ArrayList inputVector = new ArrayList(inputs);
		ArrayList outputVector = new ArrayList(outputs);
		ArrayList cl = new ArrayList(preconds);
        OWLIndividualList<Expression> eff = OWLFactory.createIndividualList();
        HashMap locals = new HashMap();
        ArrayList types = new ArrayList();
        // Takes one effect expression per result; these are parsed below into the postconditions.
        for(int i = 0; i < results.size(); i++)        	
        	eff.add(results.get(i).getEffect());
        for(int i = 0; i < localParams.size(); i++){
        	ProcessVar p_aux = localParams.get(i);
        	// Maps each existential's local name to the fragment of its type URI.
        	locals.put(p_aux.getLocalName(), p_aux.getParamType().getURI().getFragment());
        }
        String value;
		for(int i = 0; i < inputVector.size(); i++) {
			Input ins = inputs.get(i);
			String name = ins.getLocalName();
			value = null; 
			// The value stays null when the knowledge base has no parameterValue property or the
			// input does not carry it.
			OWLDataProperty dp = kb.getDataProperty(paramValue);    	
			if(dp != null && ins.hasProperty(dp))
				value = ins.getProperty(dp).getLexicalValue();
			
			// The type is the fragment of the type URI, so a type ending in #Integer gives
			// Integer.
			String type = ins.getParamType().getURI().getFragment();   
			inputVector.set(i, new org.zennoza.serv.Input(name, type, value));
		}
		// move the first TimeResource input to the last position
		int index = inputVector.size() - 1;   
		for(int i = 0; i < inputVector.size(); i++){
			org.zennoza.serv.Input pair = (org.zennoza.serv.Input) inputVector.get(i);   
			if(pair.getType().equals("TimeResource")){
				Object aux = inputVector.get(index);
				inputVector.set(index, pair);
				inputVector.set(i, aux);
				break;
			}
		}
		for(int i = 0; i < outputVector.size(); i++) {
			Output outs = outputs.get(i);
			String name = outs.getLocalName();
			String type = outs.getParamType().getURI().getFragment();   
			outputVector.set(i, new org.zennoza.serv.Output(name, type));
		}
		// Reset before each parseConds call, because parseRDFConds appends to this list and entry
		// i must name condition i of the list it returns.
		condNames = new ArrayList();
		ArrayList preconds_aux = parseConds(preconds);
		for(int i = 0; i < preconds_aux.size(); i++) {
			CachedHashCodeObject temp = (CachedHashCodeObject) preconds_aux.get(i);
			PreCondition pre = new PreCondition();
			pre.condition = temp;
			// Names and conditions stay aligned because parseRDFConds adds both together; a body
			// that failed to parse in parseConds adds neither.
			pre.setName((String)condNames.get(i));   
			preconds_aux.set(i, pre);
		}
		condNames = new ArrayList();
		ArrayList postconds_aux = parseConds(eff);
		for(int i = 0; i < postconds_aux.size(); i++) {
			CachedHashCodeObject temp = (CachedHashCodeObject) postconds_aux.get(i);
			PostCondition post = new PostCondition();
			post.condition = temp;
			post.setName((String)condNames.get(i));   
			postconds_aux.set(i, post);
		}
		// Both callers pass the process's toString as this last argument.
		p.name = wsdl;
		p.inputs = inputVector;
		p.outputs = outputVector;
		p.preconds = preconds_aux;
		p.postconds = postconds_aux;
		p.locals = locals;
		return p;
	}


	/** parse the conditions */
	public ArrayList parseConds(OWLIndividualList<? extends OWLIndividual> conds) {

		Element fileroot;
		ArrayList fileEls = new ArrayList();
		if(!conds.isEmpty()){
			for(int i = 0; i < conds.size(); i++) {
				try {
					// Reads the expression body as text. A missing property or malformed XML
					// throws, the error is printed and that condition is skipped, so the result
					// may hold fewer entries than conds.
					String conds_ast = 
					conds.get(i).getProperty(kb.getDataProperty(exprBody)).getLexicalValue();      			
					StringReader rin = new StringReader(conds_ast);				
					// Only each body's root element is kept; its children are the actual
					// conditions.
					fileroot = builder.build(rin).getRootElement();
					fileEls.add(fileroot);        	                  
				} catch (Exception e) { e.printStackTrace(); }
			}
		}
		return parseRDFConds(fileEls);
	}			

	/** parses the condition elements below each root element */
	public ArrayList parseRDFConds(ArrayList file) {
		ArrayList res = new ArrayList();
		if(!file.isEmpty()){
			for(int i = 0; i < file.size(); i++) {
				Element element = (Element) file.get(i);
				// Each child of a body root is one condition.
				ArrayList cond_ast = new ArrayList(element.getChildren());  
				for(int j = 0; j < cond_ast.size(); j++) {
					Element el_aux = (Element) cond_ast.get(j);
					// The name is the rdf:ID attribute, or null when it is absent, recorded in the
					// same order as res.
					this.condNames.add(el_aux.getAttributeValue("ID", RDF_NS));
					System.out.println("cond-root: "
								+el_aux+" "+el_aux.getName());
					res.add(parseCond(el_aux));
				}
			}
		}
		return res;
	}            

	/** iterate over this vector and parse all conds */
	public ArrayList parseAllConds(ArrayList in) {
		// Replaces the elements in place, so the caller's own list is changed and then returned.
		for(int i = 0; i < in.size(); i++) {
			Element el = (Element)in.get(i);
			in.set(i, parseCond(el));
		}
		return in;
	}


	/** parses a single condition element */
	private CachedHashCodeObject parseCond(Element el_aux) {
		// getName gives the local name, so namespace prefixes do not affect the dispatch.
		if(el_aux.getName().equals("classAtom")) {
			return parseClassAtom(el_aux);
		} else if(el_aux.getName().equals("individualPropertyAtom")) {
			return parseIndProperty(el_aux);
		} else if(el_aux.getName().equals("and")) {
			return parseConjunct(el_aux);
		} else if(el_aux.getName().equals("Imp")) {
			return parseImplication(el_aux);
		} else {
			// Unknown kinds yield a Constant carrying a message instead of throwing.
			return new Constant("Condition of type "
					+el_aux.getName()+" not known!");
		}
	}

	/** parses a conjunct of conditions */
	public CachedHashCodeObject parseConjunct(Element el) {
		// Each child is parsed through parseCond, so conjunctions may nest any of the four known
		// kinds.
		ArrayList li = new ArrayList(el.getChildren());
		li = parseAllConds(li);      	
		return new Conjunct(li);
	}

	/** parses an implication */
	public CachedHashCodeObject parseImplication(Element el) {
		try {
			// body is the swrl:body element, and head is the first child element of swrl:head.
			Element body = (Element)bodyx.selectSingleNode(el);
			Element head = (Element)headx.selectSingleNode(el);
			ArrayList vec = new ArrayList();
			boolean stop = false;
			// The body is an AtomList chain in which first holds one atom and rest holds the next
			// AtomList; the loop collects each first until rest has no element child.
			while(!stop) {
				vec.add((Element)listFirstx.selectSingleNode(body));
				Element b = (Element)listRestx.selectSingleNode(body);
				if(b != null) {
					// b is the AtomList under swrl:rest, so its parent is the rest element, and
					// the same relative paths evaluated against it find the next first and rest.
					body = b.getParentElement();
				} else {
					stop = true;
				}
			}
			vec = parseAllConds(vec);
			// The head must parse to a Literal; otherwise the cast throws, the exception is
			// printed and null is returned.
			Literal disjunct = (Literal)parseCond(head);
			return new Implication(disjunct, vec);
		} catch(Exception e) { e.printStackTrace(); }
		return null;
	}


	/** parses a classAtom(individual, class) predicate.
	    the individual must be a variable */
	public CachedHashCodeObject parseClassAtom(Element el) {
		try {
			// The class name comes from owlx:Class/@owlx:name, and the variable name from the
			// ruleml:var text, lowercased.
			String cl = atomClassx.valueOf(el);
			String indid = ((Element)atomVarx.selectSingleNode(el)).getText();
			Variable var = new Variable(indid.toLowerCase());
			System.out.println("classAtom: "+el+" "+cl);
			// For example, class name ns#Matrix with var X gives the positive literal type(x,
			// Matrix); a name without # is used whole.
			String[]  tokens = cl.split("#");
			System.out.println("split: "+tokens.length+" "+tokens[0]+" "
					+(tokens.length > 1 ? tokens[1] : ""));
            String predsign;
            String ns;
            if(tokens.length > 1) {
            	predsign = tokens[1];
                ns = tokens[0];
            } else {
            	predsign = cl;
                ns = OWLJDom.MW_NS.getURI();
            }      			
            Constant cst = new Constant(predsign);
			Predicate pr = new Predicate("type");
			Argument[] arg = new Argument[2];
			arg[0] = var;
			arg[1] = cst;
			return new Literal(pr, arg, true);
		} catch(JDOMException e) {}
        return null;
	}

	/** parses a individualProperty(var1, var2) predicate. vars must be variables */
	public CachedHashCodeObject parseIndProperty(Element el) {
		try {
			Argument[] args = new Argument[2];
			// For example, property ns#hasPart with arguments ns#A and ns#B gives hasPart(a, b); a
			// part without # is used whole.
			String indProperty = atomPropx.valueOf(el);
			String[]  tokens = indProperty.split("#");
			String prop;
            if(tokens.length > 1) {
            	prop = tokens[1];
            } else {
            	prop = indProperty;
            }      

			Predicate pr = new Predicate(prop);
			String arg1 = atomArg1x.valueOf(el);
			String arg2 = atomArg2x.valueOf(el);

			String[] tokens1 = arg1.split("#");
			if(tokens1.length > 1) {
				String id1 = tokens1[1];
				// Both arguments become lowercased variables, never constants.
				args[0] =  new Variable(id1.toLowerCase());
			}else
				args[0] =  new Variable(arg1.toLowerCase());
				
			String[] tokens2 = arg2.split("#");
			if(tokens2.length > 1) {
				String id2 = tokens2[1];
				args[1] =  new Variable(id2.toLowerCase());
			}else
				args[1] =  new Variable(arg2.toLowerCase());

			return new Literal(pr, args, true);
		} catch(JDOMException e) {}
		return null;
	}

	/** constructs a new XPath object for OWL-S modules
	    which includes all namespaces */
	public static XPath newXPath(String exp) {
		try {
			// Every namespace is registered, so an expression may use any of these prefixes.
			XPath x= XPath.newInstance(exp);
			x.addNamespace(OWLJDom.MW_NS);
			x.addNamespace(RDF_NS);
			x.addNamespace(RDFS_NS);
			x.addNamespace(OMDOC_NS);
			x.addNamespace(OWL_NS);
			x.addNamespace(OWLX_NS);
			x.addNamespace(RULEML_NS);
			x.addNamespace(SWRL_NS);
			x.addNamespace(WSDL_NS);
			x.addNamespace(WSDL_SOAP_NS);
			x.addNamespace(PROFILE_NS);
			x.addNamespace(PROCESS_NS);
			
			return x;
		} catch(Exception e) {
		}
		// A failing expression yields null, which leaves the static field holding it null.
		return null;
	}
	

	
	public static void main(String[] args) throws Exception {
		OWLSParser_1_1 p = new OWLSParser_1_1();
		// Only slot 11 is filled, and it is printed with operator number 1.
		ReasoningService[] services = new ReasoningService[29];
		int i = 1;
		services[11] = p.parseServiceFile(msHome + "/etc/services/owls/1.1/EService.owl");
		System.out.println(services[11].toProdigyOperator(i++));
	}
}
