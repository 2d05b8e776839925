/*
 * Turns OWL-S service advertisements and queries into the planner's ReasoningService and Query
 * objects. parseQuery and parseServiceFile read a description through the OWL-S knowledge base,
 * then getProblem converts the process inputs, outputs, local variables, condition bodies and
 * result effects into a ReasoningProblem. Condition and effect bodies are XML strings: parseConds
 * parses them with JDOM and passes them through parseRDFConds to the recursive parseCond, which
 * builds Literal, Conjunct, Disjunct and Implication objects from SWRL atoms using the static
 * XPath fields. The instance fields currentURI, currentParameters and condNames carry state
 * between these steps, so the callers set currentURI and currentParameters before getProblem runs,
 * and every parse overwrites them. parseStochEffects adds probability, cost and reward data from
 * profile service parameters, and parseServiceFile can also store a WSDL document and point the
 * atomic groundings at it.
 */
package org.zennoza.owls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.xpath.XPath;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.CachedHashCodeObject;
import org.zennoza.reasoning.logic.Conjunct;
import org.zennoza.reasoning.logic.Constant;
import org.zennoza.reasoning.logic.Disjunct;
import org.zennoza.reasoning.logic.Implication;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.serv.Effect;
import org.zennoza.serv.Input;
import org.zennoza.serv.Output;
import org.zennoza.serv.PreCondition;
import org.zennoza.serv.Query;
import org.zennoza.serv.ReasoningProblem;
import org.zennoza.serv.ReasoningService;
import org.zennoza.serv.StochasticEffect;
import org.zennoza.serv.TaxonomyEntry;
import org.mindswap.owl.OWLKnowledgeBaseManager;
import org.mindswap.owl.OWLDataProperty;
import org.mindswap.owl.OWLDataValue;
import org.mindswap.owl.OWLFactory;
import org.mindswap.owl.OWLIndividualList;
import org.mindswap.owl.OWLKnowledgeBase;
import org.mindswap.owl.OWLIndividual;
import org.mindswap.owls.grounding.AtomicGrounding;
import org.mindswap.owls.grounding.MessageMap;
import org.mindswap.owls.grounding.WSDLAtomicGrounding;
import org.mindswap.owls.expression.Condition;
import org.mindswap.owls.expression.Expression;
import org.mindswap.owls.process.variable.ProcessVar;
import org.mindswap.owls.process.Result;
import org.mindswap.owls.profile.Profile;
import org.mindswap.owls.profile.ServiceCategory;
import org.mindswap.owls.profile.ServiceParameter;
import org.mindswap.owls.service.Service;

/**
 * One knowledge base and one JDOM builder are reused across parses, and each parse overwrites the
 * per-parse fields, so overlapping parses on one instance would mix their parameters and condition
 * names.
 */
public class OWLSParser
    extends BasicService
{
    /**
     * Sets up the XML builder with entity expansion off, a knowledge base whose manager caches
     * loaded documents, and file logging to logs/parser.log under msHome.
     */
    public OWLSParser()
    {
        super();
        
        builder = new SAXBuilder();
        builder.setExpandEntities(expandEntities);
        
        Format format = Format.getPrettyFormat();
        format.setLineSeparator("\n");
        
	OWLKnowledgeBaseManager cache = OWLFactory.createKBManager();
	cache.setCaching(true);
	kb = OWLFactory.createKB(cache);

        logger.setLevel(Level.ALL);
        FileAppender fa = newAppender(msHome + "/logs/" + "parser.log");
        // The logger is static and shared by every instance, so the appender is added only when
        // none exists yet; otherwise each new parser would make every line appear once more in the
        // log.
        if(logger.getAllAppenders().hasMoreElements() == false)
        {
            logger.addAppender(fa);
        }
    }
    /**
     * Returns the current knowledge base; parseQuery replaces it with a fresh one, so a reference
     * taken earlier may not be the one later parses use.
     */
    public OWLKnowledgeBase getKB()
    {
        return kb;
    }
 
    private CachedHashCodeObject getLiteralForAppl(Element e)
    {
        String predName = e.getAttributeValue("func");
        String[] parts = predName.split("#");
        if(parts.length > 1)
	    predName = parts[1];

	List elementArgs = e.getChildren();
	    
	if(elementArgs.size() == 2)
	{
	    Element e0   = (Element) elementArgs.get(0);
	    Element e1   = (Element) elementArgs.get(1);
		
	    Argument arg0;
	    Argument arg1;
		
	    if(e0.getName().equals("var"))
		arg0 = new Variable(e0.getAttributeValue("name"));
	    else
		arg0 = new Constant(e0.getAttributeValue("name"));

	    if(e1.getName().equals("var"))
		arg1 = new Variable(e1.getAttributeValue("name"));
	    else
		arg1 = new Constant(e1.getAttributeValue("name"));
		    
	    Argument[] args = {arg0, arg1};
	    return new Literal(new Predicate(predName), args, true);
	}
	else
	    return null;
	
    }

    /**
     * parse the given abstract query and return a
     * corresponding Query object.
     */
    public Query parseAbstractQuery(String query)
    {
	Query serv = new Query();
	ReasoningProblem prob = new ReasoningProblem();

	try
	{
	    Element root = owlJDom.getRootElement(query);

	    System.out.println("root: " + root.getName());

	    // Only a root element named query is accepted; any other root returns null before any
	    // Query field is set.
	    if(!root.getName().equals("query"))
		return null;
		
	    serv.uri = root.getAttributeValue("id");
	    serv.name = serv.uri.substring(7);	    

	    List inList  = root.getChildren("input");
	    List outList = root.getChildren("output");
	    List preList = root.getChildren("precondition");
	    List effList = root.getChildren("effect");
	
	    List inputs  = new ArrayList();
	    List outputs = new ArrayList();
	    List preconds = new ArrayList();
	    List effects = new ArrayList();

	    // all parameters, mapped from their name to the corresponding jdom element
	    Hashtable params = new Hashtable();

	    // parse all inputs
	    for(int i=0; i<inList.size(); i++)
	    {
		Element in = (Element) inList.get(i);
		
		System.out.println("in: " + in);

		String inID = in.getAttributeValue("id");
		List children = in.getChildren();
		// Inputs without a child type element are skipped entirely and are not entered in params.
		if(children.size()>0)
		{
		    Element elInType = (Element) children.get(0);
		    String inType = elInType.getName();

		    System.out.println("query in " + inID + " of type " + inType);

		    String queryInput = null;
		    // When the type element has content of its own, a copy is wrapped in an rdf:RDF root
		    // with an xml:base and the MW namespace declared, and the serialized document becomes
		    // the Input's value. The clone is needed because JDOM refuses to add an element that
		    // still has a parent. A bare type element gives a null value.
		    if(elInType.getChildren().size() > 0)
		    {
			Element elInTypeClone = (Element) elInType.clone();
			Element queryEl = new Element("RDF", OWLJDom.RDF_NS);
			queryEl.setAttribute("base", "http://www.zennoza.org/owl/zennoza.owl#", Namespace.XML_NAMESPACE);
			queryEl.addNamespaceDeclaration(OWLJDom.MW_NS);
			queryEl.addContent(elInTypeClone);
			queryInput = owlJDom.newXMLDocument(queryEl);
		    }

		    params.put(inID, in);
		    Input i0 = new Input(inID, inType, queryInput);
		    inputs.add(i0);
		}
	    }
	
	    // parse all outputs
	    for(int i=0; i<outList.size(); i++)
	    {
		Element out = (Element) outList.get(i);
		
		String outID = out.getAttributeValue("id");
		System.out.println("out: " + outID);
		List children = out.getChildren();
		
		// An output without a type child yields no Output, but unlike an input it is still entered
		// in params.
		if(children.size() > 0)
		{		    
		    Element elOutType = (Element) children.get(0);
		    String outType = elOutType.getName();
 		    System.out.println("query in " + outID + " of type " + outType);
		    
		    Output out0 = new Output(outID, outType);
		    outputs.add(out0);
		}
		params.put(outID, out);
	    }
	    
	    // parse all preconditions
		for(int i=0; i<preList.size(); i++)
		{
		    Element pre = (Element) preList.get(i);
		    String preID = pre.getAttributeValue("id");
		    List appls = pre.getChildren("appl");
		    
		    // Each appl child becomes its own PreCondition, so several conditions can share one
		    // id; a null literal from getLiteralForAppl is stored as it is.
		    for(int j=0; j<appls.size(); j++)
		    {
			Element appl = (Element) appls.get(j);
			
			CachedHashCodeObject cond = getLiteralForAppl(appl);
			
			PreCondition pre0 = new PreCondition(preID, cond);
			preconds.add(pre0);
			System.out.println("appl: " + appl);
		    }
		    
		}
		// parse all effects
		for(int i=0; i<effList.size(); i++)
		{
		    Element eff = (Element) effList.get(i);
		    
		    String effID = eff.getAttributeValue("id");
		    List appls = eff.getChildren("appl");
		    
		    // Effects follow the same scheme as preconditions: one Effect per appl child, each
		    // carrying the effect element's id.
		    for(int j=0; j<appls.size(); j++)
		    {
			Element appl = (Element) appls.get(j);
			
			CachedHashCodeObject cond = getLiteralForAppl(appl);
			
			Effect eff0 = new Effect(effID, cond);
			effects.add(eff0);
		    
		    }
		}
	    
	    
	
	    prob.inputs = inputs;
	    prob.outputs = outputs;
	    prob.preconds = preconds;
	    prob.effects = effects;
	    
	    prob.name = serv.uri.substring(7) + "_Problem";
	    
	    serv.problem = prob;

	    
	}
	catch(Exception e)
	{
	    // Any failure, including a missing id attribute, makes the method return null rather than
	    // a partial Query.
	    e.printStackTrace();
	    System.out.println(e.getMessage());
	    return null;
	}
	return serv;
    }
    
    /**
     * parse the given file and return a
     * corresponding Query object.
     */
    public Query parseQueryFile(String queryFile)
    {
	// The file text goes to parseQuery, so it is read as an OWL-S service description, not in the
	// abstract query format of parseAbstractQuery.
	String query = readFile(queryFile);
	return parseQuery(query);
    }
    
    /**
     * parse the given query and return a Query object.
     * @param query  a query as OWL-S service advertisement
     * @return workflow or null
     */
    public Query parseQuery(String query)
    {
	Query serv = new Query();

	File file = null;
	try
	{
	    // The text goes through a temporary file because the knowledge base reads services from a
	    // URI; the finally block deletes the file whether parsing succeeds or not.
	    file = File.createTempFile("owls-query",".owl");

	    String path = file.getAbsolutePath();			
	    URI uri = URI.create("file://" + path);

	    writeFile(file, query);

	    // each query gets a fresh knowledge base: unload leaves the input values of an earlier
	    // query with the same URIs behind, and they would be read again
	    kb = OWLFactory.createKB(kb.getManager());
	    Service owlsService = kb.readService(uri);

	    org.mindswap.owls.process.Process proc = owlsService.getProcess();


	    URI servURI = owlsService.getURI();
	    String id = "http://" + servURI.getAuthority() + servURI.getPath();
		
	    serv.setOwlsService(owlsService);
	
	    // all parameters, mapped from their name to the corresponding java object
	    currentParameters = new Hashtable();
	    // currentURI prefixes every key in currentParameters, and the SWRL atom parsers look up
	    // argument names under the same prefix to tell variables from constants.
	    this.currentURI = id;

	    
	    // A query passes an empty list of service parameters, so no stochastic effects are
	    // produced for it.
	    ReasoningProblem prob = getProblem(proc.getInputs(),
					       proc.getOutputs(),
					       proc.getConditions(),
					       proc.getResults(),
					       proc.getExistentials(),
					       new ArrayList(),
					       proc.toString());

	    serv.setProblem(prob);	

	    serv.name = id.toString().substring(7);
	    serv.setURI(id);
	
	    // Unloading removes the temporary document from the knowledge base once getProblem has
	    // built the problem from it; it happens only on the success path.
	    kb.unload(uri);
	    	    
	}
	catch(Exception e)
	{
	    // On any failure the method returns null, and the finally block still deletes the
	    // temporary file.
	    logger.debug("Query could not be parsed!" + e);
	    e.printStackTrace();
	    return null;
	}
	finally
	{
	    if (file != null) {
		file.delete();
	    }
	}
	return serv;
    }

    
    /**
     * parse the given service description and return a
     * corresponding ReasoningService object.
     * @param service an OWLS service advertisement

     * @return a ReasoningService object
     */
    public ReasoningService parseService(String service)
    {
	// Passing no WSDL lets parseServiceFile reuse a WSDL stored earlier for the same service id.
	return parseService(service, null);
    }



    
    /**
     * Writes the advertisement to a temporary file and parses it with parseServiceFile. Exceptions
     * here are only logged and leave the result null, and parseServiceFile returns null on its own
     * failures.
     */
    public ReasoningService parseService(String service, String wsdlXML)
    {
	ReasoningService serv = null;

	File file = null;
        try
	{
	    file = File.createTempFile("owls-service",".owl");
	    
	    writeFile(file, service);
	    
	    String path = file.getAbsolutePath();			
	    serv = parseServiceFile(path, wsdlXML);
        }
	catch(Exception e)
	{
            logger.debug("[OWLS] Exception " + e);
	}
	finally
	{
            // Deletion is guarded on its own so a failure there cannot replace the result already
            // computed.
            try
            {
                if (file != null) {
                    file.delete();
                }
	    }
	    catch(Exception e2)
	    {
                logger.debug("[OWLS] Exception " + e2);
	    }
        }

        return serv;
    }
    
    
    /**
     * parse the given file and return a
     * corresponding ReasoningService object.
     * 
     * @param serviceFile name of the OWL-S advertisement file
     */
    public ReasoningService parseServiceFile(String serviceFile)
    {
	// Same as the two-argument form with no WSDL text.
	return parseServiceFile(serviceFile, null);
    }

    
    /**
     * parse the given file and return a
     * corresponding ReasoningService object.
     * 
     * @param serviceFile name of the OWL-S advertisement file
     */
    public ReasoningService parseServiceFile(String serviceFile, String wsdlXML)
    {

	ReasoningService serv = new ReasoningService();

	Object o = null;
	
	
	URI uri = URI.create("file://" + serviceFile);

	try
	{ 
	    Service owlsService = kb.readService(uri);

	    org.mindswap.owls.process.Process proc = owlsService.getProcess();
	    Profile profParsed = owlsService.getProfile();
	    
	    // The profile's service parameters are handed to getProblem, where parseStochEffects reads
	    // performance data from them.
	    OWLIndividualList inputs = profParsed.getServiceParameters();

	    URI servURI = owlsService.getURI();
	    String id = "http://" + servURI.getAuthority() + servURI.getPath();
	    
	    // Unlike parseQuery, the name comes from the profile's serviceName, and it also names the
	    // WSDL file written below.
	    serv.name = profParsed.getServiceName();
	    serv.setURI(id);
	    
	    serv.setOwlsService(owlsService);
	    
	    //set taxonomy
	    
	    ServiceCategory c = profParsed.getCategory();
	    // A taxonomy entry is set only when the profile declares a category.
	    if (c != null) {
		TaxonomyEntry e = new TaxonomyEntry(c.getTaxonomy(), c.getCode());    
		serv.taxonomy = e;
	    }

	    // all parameters, mapped from their name to the corresponding java object
	    currentParameters = new Hashtable();
	    this.currentURI = id;

		
	    ReasoningProblem problem = getProblem(proc.getInputs(),
						  proc.getOutputs(),
						  proc.getConditions(),
						  proc.getResults(),
						  proc.getExistentials(),
						  inputs, 
						  proc.toString());

	    serv.problem = problem;
	    

	    // read again into this knowledge base (a broker registering a deployed service), a description
	    // keeps the WSDL of its first reading: the base then holds one WSDL and one set of output parts
	    if(wsdlXML == null) wsdlXML = (String) serviceWsdls.get(id);
	    //set WSDL entry for atomic grounding
	    if(wsdlXML != null) {
		// Storing the WSDL under the id lets a later parse of the same service without WSDL text
		// pick it up through the lookup above.
		serviceWsdls.put(id, wsdlXML);
		String fileName = wsdlFileDir + sep + serv.name + ".xml";
		// Both paths are made canonical so that a service name containing separators or .. cannot
		// place the file outside wsdlFileDir. For example, the name a/b gives a parent of
		// wsdlFileDir/a, which differs from the directory, and the IOException makes the method
		// return null.
		File wsdlDir = new File(wsdlFileDir + sep + ".").getCanonicalFile();
		File wsdlFile = new File(fileName).getCanonicalFile();
		if (!wsdlDir.equals(wsdlFile.getParentFile())) {
		    throw new IOException("Invalid service name for WSDL file: " + serv.name);
		}
		// The file is written before the groundings change, so the file: URI set on them names a
		// document that exists.
		writeFile(fileName, wsdlXML);

		//update atomic groundings

		List grounding = owlsService.getGrounding().getAtomicGroundings();
		for (int i=0; i < grounding.size(); i++) {
		    AtomicGrounding g_i = (AtomicGrounding) grounding.get(i);
		    // Only WSDL atomic groundings are redirected. Each output message map keeps its
		    // fragment but takes the new file as base, e.g. fragment resultPart becomes
		    // file:<dir>/<name>.xml#resultPart.
		    if (g_i instanceof WSDLAtomicGrounding) {
			((WSDLAtomicGrounding)g_i).setWSDL(URI.create("file:" + fileName));
			// the output parts are looked up by their URI in the new WSDL
			for (Object m : g_i.getOutputMappings())
			    ((MessageMap) m).setGroundingParameter("file:" + fileName + "#" + ((MessageMap) m).getGroundingParameterAsURI().getFragment());
		    }
		    
		}
		
		serv.setWsdlXML(wsdlXML);
		
	    }

	}
	catch(Exception e)
	{
	    // Any failure, including the WSDL path check, returns null rather than a partly filled
	    // service.
	    System.out.println(" error " + e.getMessage());
	    e.printStackTrace();
	    return null;
	}
	return serv;
	
    }

    /**
     * Converts the OWL-S process parts into a ReasoningProblem. It relies on the caller having set
     * currentURI and currentParameters, and it registers locals, inputs and outputs in
     * currentParameters before parsing any condition, because parseIndProperty and parseSameInd
     * choose between Variable and Constant by looking names up there. Condition names arrive
     * through condNames in the same order as the parsed conditions.
     */
    private ReasoningProblem getProblem(OWLIndividualList<org.mindswap.owls.process.variable.Input> ins,
					OWLIndividualList<org.mindswap.owls.process.variable.Output> outs,
					OWLIndividualList<Condition> preconds,
					OWLIndividualList<Result> effects,
					OWLIndividualList<? extends ProcessVar> locals,
					List serviceParams,
					String name)
	{	
	ReasoningProblem problem = new ReasoningProblem();
	
	// These copies start out holding the OWL-S objects and are overwritten slot by slot with Input
	// and Output objects below, keeping the same order.
	ArrayList inputs = new ArrayList(ins);
	ArrayList outputs = new ArrayList(outs);
	ArrayList precondAr = new ArrayList(preconds);
	ArrayList effectsAr = new ArrayList();
	ArrayList stochEffectsAr = new ArrayList();
	HashMap fLocals = new HashMap();
	
	// for the moment: just one list of conditions    
	OWLIndividualList<Expression> effList = OWLFactory.createIndividualList();

	// Only the effect expression of each Result is kept, and it goes through the same condition
	// parser as the preconditions.
	for(int i=0; i < effects.size(); i++) {
	    effList.add(effects.get(i).getEffect());
	}
    
        
	for(int i=0; i < locals.size(); i++)
	{
	    ProcessVar p = locals.get(i);
	    String lName = p.getLocalName();

	    URI typeURI = p.getParamType().getURI();
	    String type = typeURI.getFragment();
	    currentParameters.put(this.currentURI + lName, type);

	    fLocals.put(lName, type);
	    	    
	}

        for(int i=0; i < inputs.size(); i++)
	{
	    org.mindswap.owls.process.variable.Input input  = ins.get(i);
	    String iName = input.getLocalName();
	    
	    String ivalue = null;
	    // The optional parameterValue data property gives an input a fixed value; if the input
	    // lacks it, or the knowledge base has no such property, the value stays null.
	    OWLDataProperty valProp = kb.getDataProperty(paramValue);
	    if (valProp != null && input.hasProperty(valProp)) {
		ivalue = input.getProperty(valProp).getLexicalValue();
	    }
	    
	    URI typeURI = input.getParamType().getURI();
	    String type = typeURI.getFragment();

	    Input in = new Input(iName, type, ivalue);
	    
	    // Inputs are registered as Input objects under the same key scheme as locals.
	    currentParameters.put(this.currentURI + iName, in);
	
	    inputs.set(i, in);
	}

	// hack: move time input to end of list
	// --------------------------------------------------------

	int swapindex = inputs.size()-1;
        // The first input of type TimeResource trades places with the last input so that it ends
        // up last; e.g. types [TimeResource, Formula, Prover] become [Prover, Formula,
        // TimeResource]. Only the first match moves, and an empty list never enters the loop.
        for (int i=0; i < inputs.size(); i++) {
	    Input in = (Input) inputs.get(i);
	    if (in.getType().equals("TimeResource")) {
		Object x2 = inputs.get(swapindex);
		inputs.set(swapindex, in);
		inputs.set(i, x2);
		break;
	    }
	}	


	// --------------------------------------------------------------------------------
	for(int i=0; i < outputs.size(); i++)
	{
	    org.mindswap.owls.process.variable.Output output = outs.get(i);
	    String oName = output.getLocalName();
	    
	    URI typeURI = output.getParamType().getURI();
	    String type = typeURI.getFragment();

	    Output out = new Output(oName, type);

	    // Outputs are registered under the same key scheme as inputs.
	    currentParameters.put(this.currentURI + oName, out);
	    outputs.set(i, out);
	    
	}
	
	// condNames is emptied before each parseConds call, so entry i of condNames names condition i
	// of the list that call returns.
	condNames = new ArrayList();
	ArrayList booleanPreconds = parseConds(preconds);
	    
	// put precondition expressions into PreCondition objects and 
	// names into the PreCondition objects

	for (int i = 0; i < booleanPreconds.size(); i++) {
	    CachedHashCodeObject precond = (CachedHashCodeObject) booleanPreconds.get(i);
	    PreCondition pre0 = new PreCondition();
	    pre0.condition = precond;
	    // Each parsed expression is wrapped in a PreCondition whose name is the rdf:ID of its
	    // element.
	    pre0.setName((String)condNames.get(i));
	    booleanPreconds.set(i, pre0);
	    
	}
	

	condNames = new ArrayList();
	ArrayList booleanEffects = parseConds(effList);

	// put effect expressions into Eff objects and 
	// names into the Effect objects

	for (int i = 0; i < booleanEffects.size(); i++) {
	    CachedHashCodeObject eff = (CachedHashCodeObject) booleanEffects.get(i);
	    Effect eff0 = new Effect();
	    eff0.condition = eff;
	    // Effects are wrapped the same way, taking their names from the second run of condNames.
	    eff0.setName((String) condNames.get(i));
	    booleanEffects.set(i, eff0);
	}
	
	// Stochastic effects are parsed only when service parameters exist; otherwise the empty list
	// made above is used.
	if (serviceParams != null && serviceParams.size() > 0) {
	    stochEffectsAr = parseStochEffects(serviceParams);
	}

	problem.name = name;
	problem.inputs = inputs;
	problem.outputs = outputs;
	problem.setPreconds(booleanPreconds);
	problem.setEffects(booleanEffects);
	problem.setStochEffects(stochEffectsAr);
	problem.locals = fLocals;
	return problem;
    }

    /**
     * Reads probability data attached to profile service parameters. For each parameter, the
     * sParameter data value is parsed as XML; if its root has a perf:file attribute, the document
     * at that URL is used instead. Every Perform child then yields one StochasticEffect from its
     * Condition and Effect (the first child of each, through parseCond), a float Probability and
     * integer AverageCost and Reward. Any exception ends the whole loop, and the effects gathered
     * until then are returned.
     */
    public ArrayList parseStochEffects(List serviceParams) {
	
	OWLDataProperty stochProp = kb.getDataProperty(sParameter);

	ArrayList ret = new ArrayList();

	Iterator it = serviceParams.iterator();
	String fileURL = null;

	try {
	    while (it.hasNext()) {
		ServiceParameter parameter = (ServiceParameter) it.next();
		OWLDataValue val = parameter.getProperty(stochProp);

		Element rdf = null;

		// A parameter without the property gives a null root, so it contributes nothing.
		if (val != null) {
		    String stoch = val.getLexicalValue();
		
		    rdf = owlJDom.getRootElement(stoch);
		}

		fileURL = (rdf != null) ? rdf.getAttributeValue("file", OWLJDom.PERF_NS) : null;
		Element elms = rdf;
		
		// the performance data may be kept in a separate document
		if (fileURL != null) {
		    // The separate document is built with the builder set up in the constructor, so entity
		    // expansion is off there as well.
		    URL url = new URL(fileURL);
		    InputStream is = url.openStream();
		    InputStreamReader ir = new InputStreamReader(is);
		    elms = builder.build(ir).getRootElement();
		}
		
		if (elms != null) {
		    
		    List nodes = elms.getChildren("Perform", OWLJDom.PERF_NS);
		    for (int i = 0; i < nodes.size(); i++) {
			Element ei = (Element) nodes.get(i);
			Element cond = ei.getChild("Condition", OWLJDom.PERF_NS);
			Element eff = ei.getChild("Effect", OWLJDom.PERF_NS);
			Element prob = ei.getChild("Probability", OWLJDom.PERF_NS);
			Element cost = ei.getChild("AverageCost", OWLJDom.PERF_NS);
			Element reward = ei.getChild("Reward", OWLJDom.PERF_NS);
		
			// Probability, AverageCost and Reward must all be present and numeric, e.g. 0.8, 120
			// and 5; a missing element, or text such as 1.5 for a cost, throws and stops the loop.
			Float probVal = new Float(prob.getTextTrim());
			Integer costVal = new Integer(cost.getTextTrim());
			Integer rewardVal = new Integer(reward.getTextTrim());
			    
			CachedHashCodeObject jcond = parseCond((Element)cond.getChildren().get(0));
			PreCondition condObj = new PreCondition();
			condObj.condition = jcond;
			condObj.setName("foo");
			CachedHashCodeObject jeff = parseCond((Element)eff.getChildren().get(0));
			Effect effObj = new Effect();
			effObj.condition = jeff;
			effObj.setName("bar");
			StochasticEffect s = new StochasticEffect(condObj, effObj, probVal, costVal, rewardVal);
			ret.add(s);

		
		    }
		}
	    }
	}
	catch (Exception e) {
	    System.out.println("ERROR: Could not retrieve stochastic effects at " + fileURL);
	}

	return ret;

    }

    
/**
     * just goes through the list of conditions and parses 
     * all conditions one bye one
     * @param    a list of conditions as part of the OWLS advertisement document
     * @return   a list of parsed Conditions
     */
    public ArrayList parseConds(OWLIndividualList<? extends OWLIndividual> preconds)
    {
	// Each condition's expressionBody is read as a string and parsed as an XML document whose root
	// holds the condition elements. A body that is missing or does not parse is printed and
	// skipped, so the result can hold fewer entries than the input list. An empty list gives an
	// empty result.
	ArrayList conds = new ArrayList();
	if(!preconds.isEmpty())
	{
	    for(int precondInd=0; precondInd < preconds.size(); precondInd++)
	    {   
		String cond;

		try
		{
		    cond = preconds.get(precondInd).getProperty(kb.getDataProperty(exprBody)).getLexicalValue();
		    
		    StringReader cond2 = new StringReader(cond);
		    conds.add(builder.build(cond2).getRootElement());
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}            	    
	    }
	}
	return parseRDFConds(conds);
    }
    
    /**
     * just goes through the list of conditions and parses 
     * all conditions one bye one
     * @param    a list of conditions as JDom elements
     * @return   a list of parsed Conditions
     */
    public ArrayList parseRDFConds(ArrayList conds2)
    {
	// Every child of each root is one condition, and its rdf:ID is appended to condNames in the
	// same step, so both lists grow together. condNames has to be a list before this is called, as
	// getProblem ensures. A child without rdf:ID gets a null name.
	ArrayList conds = new ArrayList();
	if (conds2.isEmpty())
	{
	    return conds;
	}
	
	for (int i = 0; i < conds2.size(); i++) {

	    Element cond = (Element)conds2.get(i);

	    
	    ArrayList rdfConds = new ArrayList(cond.getChildren());
	    
	    for(int j = 0; j <rdfConds.size(); j++) {
		Element cc = (Element) rdfConds.get(j);
		
		condNames.add(cc.getAttributeValue("ID", OWLSParser.RDF_NS));
		conds.add(parseCond(cc));

	    }
	}

    	return conds;
    }
    
    /**
     * helper method. puts all elements in the 
     * given list into the shape of Conditions
     * @param    a list of conditions as JDomElement
     * @return   same list in the shape of Conditions
     */
    public ArrayList parseAllConds(ArrayList preconds)
    {
        // Replaces each element in place with its parsed condition, so the list passed in is
        // changed. Every caller passes a list of its own, never a JDOM child list.
        for(int i=0; i<preconds.size(); i++)
            preconds.set(i, parseCond((Element)preconds.get(i)));
        
        return preconds;
    }
    
    /**
     * big method: does all kinds of parsing-stuff
     * like: calls parseConjunct if a conjunction has
     * to be parsed etc.
     * @param    a single condition as JDom element
     * @return   the condition in the shape of Condition objects
     */
    private CachedHashCodeObject parseCond(Element e)
    {
	// Dispatches on the element's local name. Assertion is unwrapped to its first child; And, Or
	// and Imp go to their own parsers, which call back here for nested parts. Any other name
	// yields a Literal whose predicate text reports the unknown type, with constants a and b as
	// arguments, instead of null.
	if(e.getName().equals("ClassAtom"))
	    return parseClassAtom(e);
	else if(e.getName().equals("IndividualPropertyAtom"))
	    return parseIndProperty(e);
	else if(e.getName().equals("SameIndividualAtom"))
	    return parseSameInd(e);
	else if(e.getName().equals("Assertion")){
	    List childs = e.getChildren();
	    return parseCond((Element) childs.get(0));
	}
	else if(e.getName().equals("And")){
	    return parseConjunct(e);
	}
	else if(e.getName().equals("Imp")){
	    return parseImplication(e);
	}
	else if(e.getName().equals("Or")){
	    return parseDisjunct(e);
	}
	else
	{
	    Argument[] testargs={new Constant("a"), new Constant("b")};
	    return new Literal( new Predicate("Condition of type " + e.getName() + " not known!"), testargs, true);
	}
	    }
    
    /**
     * call from parseCond if an And-expression is 
     * to be parsed
     * @param    And-expression as JDom element
     * @return   a Conjunction object
     */
    public CachedHashCodeObject parseConjunct(Element e)
    {
	// The children are copied first because JDOM's getChildren returns a live list, and
	// parseAllConds writes non-Element objects into the list it receives.
	ArrayList al = new ArrayList(e.getChildren());
	ArrayList jel = parseAllConds(al);
	
	return new Conjunct(jel);
    }
    
    /**
     * call from parseCond if an Or-expression is 
     * to be parsed
     * @param    Or-expression as JDom element
     * @return   a Disjunction object
     */
    public CachedHashCodeObject parseDisjunct(Element e)
    {
	// Copied for the same reason as in parseConjunct.
	ArrayList al = new ArrayList(e.getChildren());
	ArrayList jel = parseAllConds(al);
	return new Disjunct(jel);
    }
    
    /**
     * call from parseCond if an Implication has
     * to be parsed
     * @param    Imp-expression as JDom element
     * @return   an Implication object
     */
    public CachedHashCodeObject parseImplication(Element e)
    {
	try
	{
	    // The body is the swrl:body element, and the head is the single atom under swrl:head.
	    Element swrlBody = (Element) bodyx.selectSingleNode(e);
	    Element swrlHead = (Element) headx.selectSingleNode(e);
	    
	    boolean endOfList = false;
	    
	    ArrayList bodies = new ArrayList();
	    // Walks the SWRL atom list. Each pass takes the atom under AtomList/first and then the
	    // AtomList element nested under rest; stepping back to its parent, the rest element, lets
	    // the same relative paths match the next AtomList. The walk ends when a rest has no
	    // element child, so a body with atoms A and B collects [A, B].
	    while(!endOfList)
	    {
		bodies.add((Element) listFirstx.selectSingleNode(swrlBody));
		swrlBody = (Element) listRestx.selectSingleNode(swrlBody);
		if(swrlBody == null)
		    endOfList = true;
		else
		    swrlBody = swrlBody.getParentElement();
	    }
	    
	    // presumably we always have an atom here...
	    ArrayList bodyConds = parseAllConds(bodies);
	    
	    // The head is cast to Literal, so a head that parses to a Conjunct or Disjunct throws, and
	    // the method returns null.
	    Literal head = (Literal) parseCond(swrlHead);
	    return new Implication(head, bodyConds);
	}
	catch(Exception ex)
	{
	    ex.printStackTrace();
	    return null;
	}
    }
    
    /**
     * call from parseCond if a class assertion has
     * to be made
     * @param    classAtom-expression as JDom element
     * @return   a Literal object
     */
    public CachedHashCodeObject parseClassAtom(Element e)
    {
	try
	{
	    String swrlClass = atomClassx.valueOf(e);
	    
	    Element swrlInd = (Element) atomVarx.selectSingleNode(e);
	    
	    String ind = swrlInd.getText();
	    Variable jind = new Variable(ind.toLowerCase());
	    
	    String[] terms = swrlClass.split("#");
	    String namespace = null;
	    if(terms.length > 1)
	    {
		swrlClass = terms[1];
		namespace = terms[0];
	    }
	    else // anonymous class expression
		namespace = OWLJDom.MW_NS.getURI();
	    
	    Constant jclass = new Constant(swrlClass);
	    Predicate pred = new Predicate("type");
	    Argument[] args = {jind, jclass};
	    return new Literal(pred, args, true);
	}
	catch(JDOMException de)
	{
	    return null;
	}
    }
    
    public CachedHashCodeObject parseSameInd(Element e)
    {
	try
	{
	    Argument[] args = new Argument[2];
	    String arg1 = atomArg1x.valueOf(e);
	    String iArg1 = arg1; 
	    String arg2 = atomArg2x.valueOf(e);
	    String iArg2 = arg2;
	    
	    String[] arg1Parts = arg1.split("#");
	    if(arg1Parts.length > 1)
		iArg1 = arg1Parts[1];
	    
	    String[] arg2Parts = arg2.split("#");
	    if(arg2Parts.length > 1)
		iArg2 = arg2Parts[1];
	    
	    if(currentParameters.containsKey(this.currentURI + iArg1))
	    {
		args[0] = new Variable(iArg1);
	    }
	    else
	    {
		args[0] = new Constant(arg1);
	    }
	    if(currentParameters.containsKey(this.currentURI + iArg2))
	    {
		args[1] = new Variable(iArg2);
	    }
	    else
	    {
		args[1] = new Constant(arg2);
	    }
	    Predicate pred = new Predicate("equal");
	    return new Literal(pred, args, true);
	}
	catch(JDOMException de)
	{
	    de.printStackTrace();
	    return null;
	}
	
    }
    
    /**
     * call from parseCond if an individual property atom has
     * to be parsed
     * @param    IndividualPropertyAtom-expression as JDom element
     * @return   a Literal object
     */
    public CachedHashCodeObject parseIndProperty(Element e)
    {
	try
	{
	    Argument[] args = new Argument[2];
	    String pred = atomPropx.valueOf(e);
	    String[] predParts = pred.split("#");
	    String iPred = pred;
	    if(predParts.length > 1)
		iPred = predParts[1];
	    
	    Predicate jpred = new Predicate(iPred);
	    String arg1 = atomArg1x.valueOf(e);
	    String iArg1 = arg1; 
	    String arg2 = atomArg2x.valueOf(e);
	    String iArg2 = arg2;
	    
	    String[] arg1Parts = arg1.split("#");
	    if(arg1Parts.length > 1)
		iArg1 = arg1Parts[1];
	    String[] arg2Parts = arg2.split("#");
	    if(arg2Parts.length > 1)
		iArg2 = arg2Parts[1];
	    
	    if(currentParameters.containsKey(this.currentURI + iArg1))
	    {
		args[0] = new Variable(iArg1);
	    }
	    else
	    {
		args[0] = new Constant(arg1);
	    }
	    if(currentParameters.containsKey(this.currentURI + iArg2))
	    {
		args[1] = new Variable(iArg2);
	    }
	    else
	    {
		args[1] = new Constant(arg2);
	    }
	    
	    return new Literal(jpred, args, true);
	}
	catch(JDOMException de)
	{
	    return null;
	}
    }
 

    /**
     * Compiles an XPath with each namespace prefix used by the static expressions below bound to
     * its namespace. Any failure is swallowed and null returned, so a bad expression leaves its
     * static field null.
     */
    public static XPath newXPath(String xpath)
    {
	try {
	    XPath result = XPath.newInstance(xpath);
	    result.addNamespace(OWLJDom.MW_NS);
	    result.addNamespace(RDF_NS);
	    result.addNamespace(RDFS_NS);
	    result.addNamespace(OMDOC_NS);
	    result.addNamespace(OWL_NS);
	    result.addNamespace(OWLX_NS);
	    result.addNamespace(RULEML_NS);
	    result.addNamespace(SWRL_NS);
	    result.addNamespace(WSDL_NS);
	    result.addNamespace(WSDL_SOAP_NS);
	    result.addNamespace(PROFILE_NS);
	    result.addNamespace(PROCESS_NS);
	    return result;
	}
	catch (Exception e) {}
	
	return null;
    }
    
    
    /**
     * Parses one example query and two example service advertisements below mathserv.home; the
     * results are only collected and are not used further.
     */
    public static void main(String[] args) throws Exception
    {
	OWLSParser parser = new OWLSParser();

	String msHome = System.getProperty("mathserv.home");
	int i = 1;
	
	
	List services = new ArrayList();
    
    parser.parseQueryFile(msHome + "/examples/queries/owls/1.1/anyResult.owl");
    services.add(parser.parseServiceFile(msHome + "/etc/services/owls/1.1/LeoStdService.owl"));
		
    services.add(parser.parseServiceFile(msHome + "/etc/services/owls/1.1/HoSetDefsExpService.owl"));
    
	return;
	
    }

    /**
     * Prefix for currentParameters keys: the id of the service or query being parsed.
     */
    private String currentURI;
    /**
     * Parses condition bodies and separate performance documents.
     */
    protected SAXBuilder builder;

    private static Logger logger = Logger.getLogger("OWLSParser");
    // all local variables with their types
    private Hashtable currentParameters;
    // the WSDL each service was read with, by service URI
    private Hashtable serviceWsdls = new Hashtable();
    /**
     * Shared helper that turns XML strings into root elements and elements back into document
     * strings.
     */
    private OWLJDom owlJDom = OWLJDom.getInstance();
    
    
    /**
     * Replaced for each query by parseQuery; parseServiceFile reads into whichever base is
     * current.
     */
    private OWLKnowledgeBase kb;

     
    /**
     * Names of parsed conditions in parse order, filled by parseRDFConds and reset by getProblem
     * before each parseConds call.
     */
    private ArrayList condNames;
    
    private String owlsDir = BasicService.getSystemProperty("mathserv.owls.dir", "MATHSERV_OWLS_DIR");
    
    // where to find the wsdl files 
    private String wsdlFileDir = BasicService.getSystemProperty("mathserv.wsdl.directory", "MATHSERV_WSDL_DIRECTORY");

    OWLKnowledgeBaseManager cache;
    
    private static URI rdfID = URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#ID");
    private static URI exprLang = URI.create("http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#expressionLanguage");
	
    /**
     * Property whose lexical value is the XML body of a condition or effect, read by parseConds.
     */
    private static URI exprBody = URI.create("http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#expressionBody");
    
    private static URI servNameURI = URI.create("http://www.daml.org/services/owl-s/1.2/Profile.owl#serviceName");
    
    private static URI serviceParameter = URI.create("http://www.daml.org/services/owl-s/1.2/ServiceParameter.owl#serviceParameter");
    
    /**
     * Property carrying the performance data read by parseStochEffects.
     */
    private static URI sParameter = URI.create("http://www.daml.org/services/owl-s/1.2/ServiceParameter.owl#sParameter");

    private static URI onParameter = URI.create("http://www.zennoza.org/owl/zennoza.owl#onParameter"); 

    private static URI inClass = URI.create("http://www.zennoza.org/owl/zennoza.owl#inClass");
    private static URI serviceName = URI.create("http://www.daml.org/services/owl-s/1.2/Profile.owl#serviceName");
    /**
     * Property that can give an input a fixed value, read by getProblem.
     */
    private static URI paramValue = URI.create("http://www.daml.org/services/owl-s/1.2/Process.owl#parameterValue");




    /**
     * Applied in the constructor, so every builder leaves entity references unexpanded.
     */
    protected static boolean expandEntities = false;

  
    /**
     * The prefixes bound here are the ones the XPath expressions below rely on through newXPath.
     */
    public static final Namespace RDF_NS =
	Namespace.getNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
    public static final Namespace RDFS_NS =
	Namespace.getNamespace("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
    public static final Namespace OM_NS =
        Namespace.getNamespace("om", "http://www.openmath.org/OpenMath");
    public static final Namespace OMDOC_NS =
        Namespace.getNamespace("omdoc", "http://www.openmath.org/omdoc");
    public static final Namespace OWL_NS =
        Namespace.getNamespace("owl", "http://www.w3.org/2002/07/owl#");
    public static final Namespace OWLX_NS =
	Namespace.getNamespace("owlx", "http://www.w3.org/2003/05/owl-xml#");
    public static final Namespace RULEML_NS =
        Namespace.getNamespace("ruleml", "http://www.ruleml.org/inspec#");
    public static final Namespace SWRL_NS =
        Namespace.getNamespace("swrl", "http://www.daml.org/services/owl-s/1.2/generic/swrlx.owl#");
    public static final Namespace WSDL_NS =
        Namespace.getNamespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");
    public static final Namespace WSDL_SOAP_NS =
        Namespace.getNamespace("wsdlsoap", "http://schemas.xmlsoap.org/wsdl/soap/");
    public static final Namespace PROFILE_NS =
        Namespace.getNamespace("profile", "http://www.daml.org/services/owl-s/1.2/Profile.owl#");
    public static final Namespace PROCESS_NS =
        Namespace.getNamespace("process", "http://www.daml.org/services/owl-s/1.2/Process.owl#");
    
 
    
    public static final XPath serviceLocation =
        newXPath("./wsdl:service/wsdl:port/wsdlsoap:address/@location");
    public static final XPath wsdlName =
        newXPath("./wsdl:service/@name");
    public static final XPath queryidx =
        newXPath("./process:AtomicProcess/@rdf:ID");
    public static final XPath queryProfileidx =
        newXPath("./profile:Profile/@rdf:ID");
    
    public static final XPath namex =
        newXPath("./@name");
    public static final XPath contentsx =
        newXPath("./rdf:RDF");
    /**
     * The atom paths below are evaluated relative to a SWRL atom element.
     */
    public static final XPath atomClassx =
        newXPath("./owlx:Class/@owlx:name");
    public static final XPath atomVarx =
        newXPath("./ruleml:var");
    public static final XPath atomArg1x =
        newXPath("./swrl:argument1/@rdf:resource");
    public static final XPath atomArg2x =
        newXPath("./swrl:argument2/@rdf:resource");
    public static final XPath atomPropx =
        newXPath("./swrl:propertyPredicate/@rdf:resource");
    /**
     * bodyx, headx and the two list paths serve parseImplication's walk over an AtomList.
     */
    public static final XPath bodyx =
        newXPath("./swrl:body");
    public static final XPath headx =
        newXPath("./swrl:head/*");
    public static final XPath listFirstx =
        newXPath("./swrl:AtomList/swrl:first/*");
    public static final XPath listRestx =
        newXPath("./swrl:AtomList/swrl:rest/*");
}
