/*
 * Wraps a Jena OWL DL ontology model backed by the Pellet reasoner. config loads the ontology file
 * through OntPolicyReader's location mapper and attaches it as a sub-model. Individuals told as
 * OWL text accumulate in a second sub-model, indiModel, which is detached and reattached around
 * each change. The String-based queries resolve local names in the fixed namespace and read
 * ontModel, so they see Pellet's inferences over both sub-models. getProdigyClassTree exports the
 * asserted class hierarchy and rulesToActions turns stored rules into planner actions. A shared
 * instance is built at class load, and getNewReasoner gives a fresh reasoner that reuses its
 * loaded ontology model.
 */
package org.zennoza.onto;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.TriplePattern;
import com.hp.hpl.jena.reasoner.rulesys.ClauseEntry;
import com.hp.hpl.jena.reasoner.rulesys.Rule;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.LocationMapper;
import com.hp.hpl.jena.util.PrintUtil;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.zennoza.core.BasicService;
import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.Constant;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.Task;
import org.zennoza.util.Queue;
import org.mindswap.pellet.jena.PelletReasoner;

public class PellReasoner extends BasicService implements OntoReasoner {


    private static final String debug="false";
    
    public URL ontologyFileURL;
    /**
     * Namespace prepended to the local class, property and individual names taken by the
     * String-based query methods.
     */
    private static String MW_NS_STR = "http://www.zennoza.org/owl/zennoza.owl#";
    private static String sep = File.separator;
    private OntModel ontModel;
    private Model owlModel;
    private Model indiModel;
    private Model lastModel;
    private InfModel infModel;
    /**
     * Read by rulesToActions; nothing in this class adds to it, so entries arrive only through the
     * live list returned by getRules.
     */
    private List rules = new ArrayList();
    private Reasoner owlReasoner;
    /**
     * Maps the id strings of blank nodes returned by valueOf to their AnonId, so
     * valueOf(String,String) and untellIndividual can turn such a string back into the same blank
     * node.
     */
    private Hashtable anonResources;
    /**
     * Holds results of valueOf(String, URI), keyed by the property name directly followed by the
     * individual's URI string.
     */
    private Hashtable valueOfCache;
    private int maxCacheSize=20;
    /**
     * Built during class initialization, so the ontology is loaded the first time the class is
     * used; MW_NS_STR is declared above, so it is already set when config registers it.
     */
    private static PellReasoner theInstance = (PellReasoner) new PellReasoner().config();
    private static Logger logger;

    
    /**
     * Instance initializers, so they run for every constructor, including the copy constructor,
     * which does not read them.
     */
    private String owlFileUrlStr = "file://"+getSystemProperty("mathserv.ontology.owl", "MATHSERV_ONTOLOGY_OWL");
    private String policyConfigFile = getSystemProperty("mathserv.ontology.policy", "MATHSERV_ONTOLOGY_POLICY");
    private LocationMapper locMap = null;
    private FileManager fileManager = null;

    
    /**
     * Leaves every model and the reasoner unset; config must run before any query.
     */
    public PellReasoner(){
    }

    /**
     * Shares the source's loaded ontology model object instead of reloading it, but gives the copy
     * its own Pellet reasoner, ontology model, told-individual models and both maps, so
     * individuals told to one reasoner are not seen by the other.
     */
    private PellReasoner(PellReasoner r) {
        owlModel = r.getOwlModel();
        
        owlReasoner = new PelletReasoner();
        // OWL_DL_MEM is copied into a new spec so that setting the reasoner does not change the
        // shared constant spec.
        OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_DL_MEM);
        spec.setReasoner(owlReasoner);
        ontModel = ModelFactory.createOntologyModel(spec, null);

        ontModel.addSubModel(owlModel);
        indiModel = ModelFactory.createDefaultModel();
        lastModel = ModelFactory.createDefaultModel();
        anonResources = new Hashtable();
        valueOfCache = new Hashtable();
    }


    /**
     * Registers the "mw" print prefix, creates a Pellet-backed ontology model, installs the mapper
     * so the ontology URL can be redirected, then loads the ontology and attaches it. Any
     * exception is printed and swallowed and this is still returned, so fields after the failing
     * step stay unset.
     */
    protected PellReasoner config() {
	try {
		PrintUtil.registerPrefix("mw",MW_NS_STR);
		owlReasoner = new PelletReasoner();
		OntModelSpec spec = new OntModelSpec(OntModelSpec.OWL_DL_MEM);
		spec.setReasoner(owlReasoner);                
		ontModel = ModelFactory.createOntologyModel(spec, null);
		// configure location mapper
		locMap = OntPolicyReader.theInstance.getMapper();
		// create FileManager and set map-location
		fileManager = FileManager.get();
		// FileManager.get() is the global instance, so this mapper also applies to other loads
		// made through it.
		fileManager.setMapper(locMap);
		
		// load Ontology		
		owlModel = fileManager.loadModel(owlFileUrlStr);
		ontModel.addSubModel(owlModel);
		
		indiModel = ModelFactory.createDefaultModel();
		lastModel = ModelFactory.createDefaultModel();
		anonResources = new Hashtable();
		valueOfCache = new Hashtable();
		
	} catch (Exception e) {
		e.printStackTrace();
		System.err.println("Something went wrong!");
		System.err.println(e);
	}
	return this;
    }
    

      /*-------------- INTERFACE IMPLEMENTATION --------------------------------------------------*/

    /** tell an individual to the ontology
     * @param content the owl document as String
     * @return  true on success, false otherwise */
    public boolean tellIndividual(String content) {
        File tmpFile = null;
        try {
            // The OWL text goes through a temporary file because the model is read from a file
            // URL; the finally block deletes the file whether or not reading succeeds.
            tmpFile = File.createTempFile("pell-reasoner-indi",".owl");
            String tmpFileName = tmpFile.getAbsolutePath();

            // write file:
            writeFile(tmpFile, content);

           // model is different to ontology-model,  which is build by whole ontology
           lastModel = ModelFactory.createDefaultModel();

            // read modell from temp-file:
            lastModel.read("file:"+tmpFileName);

            // remove old model from ontmodel, if exists
            ontModel.removeSubModel(indiModel);

            // add the new model to indiModel:
            indiModel.add(lastModel);
            // add new indis-Model to ontology and bind it:
            ontModel.addSubModel(indiModel);
            // Rebinding after reattaching lets the Pellet reasoner take the changed model; because
            // statements are merged into indiModel, each told document adds to earlier ones
            // instead of replacing them.
            owlReasoner.bindSchema(ontModel);

            return true;
        } catch (Exception e) {
            System.err.println("no solution found!");
            e.printStackTrace();
            return false;
        } finally {
            if (tmpFile !=null) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Finds the individual by a blank-node id string recorded by valueOf, or else uses the name as
     * a full URI with no namespace added. It then deletes every statement in indiModel that has it
     * as subject, detaching the sub-model during removal. Statements naming it as object, and
     * anything added by assertLiteral, remain.
     */
    public boolean untellIndividual(String localName) {
        try {
            Resource res = null;
            if(anonResources.containsKey(localName)) {
                res = ontModel.createResource((AnonId) anonResources.get(localName));
            } else {
                res = ontModel.getResource(localName);
            }
            ontModel.removeSubModel(indiModel);
            indiModel.removeAll(res, (Property) null, (RDFNode) null);
            ontModel.addSubModel(indiModel);
            return true;
        } catch (Exception e) {
            System.err.println("untell of individual failed! "+e);
            e.printStackTrace();
            return false;
        }
    }

    /** return name of the first individual of the given class
     * 
     * @param className name of the class
     * @return
     */
    public String nameOfLastIndividual(String className) {
        // Only subjects of lastModel, the most recently told document, are checked, but the test
        // runs on ontModel, so an inferred rdf:type counts; returns the local name of the first
        // match in iteration order, or null.
        String name = null;
        Resource parent = ontModel.getResource(MW_NS_STR+className);

        ResIterator iter = lastModel.listSubjects();
        while(iter.hasNext() && name == null) {
            Resource ontClass = (Resource) iter.nextResource();
            Statement rdfType = ontModel.createStatement(ontClass, RDF.type, parent);
            if (ontModel.contains(rdfType)) {
                name = ontClass.getLocalName();
            }
        }
        return name;
    }


    /** hasClass returns true if the first argument belongs to the class given by
     * the string argument. The string is only the local name for the class. All
     * prefixes are expanded to the zennoza-namespace.
     * @param individual name of individual
     * @param className name of class (without namespace)
     * @return true on success, false otherwise
     */
    public boolean hasClass(String individual, String className) {
        // Because the statement is listed from ontModel, a type inferred by the reasoner also
        // makes this true, not only an asserted one.
        Resource subject = ontModel.getResource(MW_NS_STR+individual);

        Resource obj = ontModel.getResource(MW_NS_STR+className);
        StmtIterator iter = ontModel.listStatements(subject, RDF.type, obj);

        return iter.hasNext();
    }

    /**
     * True when class1 is a subclass of class2, despite the local variable names:
     * subClassOf("TstpFOFProblem", "TstpProblem") asks whether TstpFOFProblem rdfs:subClassOf
     * TstpProblem holds in the inferred model.
     */
    public boolean subClassOf(String class1, String class2) {
        Resource parent = ontModel.getResource(MW_NS_STR+class1);
        Resource child = ontModel.getResource(MW_NS_STR+class2);

        if(parent == null || child == null) {
            return false;
        } else {
            return ontModel.contains(parent, RDFS.subClassOf, child);
        }
    }

    /**
     * Same test for already resolved resources; a null argument gives false.
     */
    public boolean subClassOf(Resource class1, Resource class2) {
        if(class1 == null || class2 == null) {
            return false;
        } else {
            return ontModel.contains(class1, RDFS.subClassOf, class2);
        }
    }

    /**
     * Adds the triple, with the property in the zennoza namespace and both ends taken as full
     * URIs, directly to the ontology model rather than to indiModel, then rebinds the schema;
     * failures are printed and ignored.
     */
    public void assertLiteral(String property, URI subject, URI object) {
        try {
            Property p = ontModel.getProperty(MW_NS_STR, property);
            Resource sbj = ontModel.getResource(subject.toString());
            Resource obj = ontModel.getResource(object.toString());
            Statement stm = ontModel.createStatement(sbj, p, obj);
            ontModel.add(stm);
            owlReasoner.bindSchema(ontModel);
        } catch (Exception e) {
            System.err.println("could not assert literl!");
            e.printStackTrace();
        }
    }


    /** Implementation of the abstract valueOf */
    public String valueOf(String property, URI individual) {
    	// The key comes from concatenation, so it is never null and the null checks below always
    	// pass.
    	String key = property+individual.toString();
    	if(key != null && valueOfCache.containsKey(key)) {
    		return (String) valueOfCache.get(key);
    	}
        Resource res = ontModel.getResource(individual.toString());
        Property p = ontModel.getProperty(MW_NS_STR, property);
        String result = valueOf(p, res);
        // Only non-null results are stored, and only while fewer than maxCacheSize (20) entries
        // exist; after 20, new results are computed each call and old entries are never evicted.
        if(key != null && result != null && valueOfCache.size() < maxCacheSize) {
        	valueOfCache.put(key, result);
        }
        return result;
    }

    /**
     * Resolves an id string that valueOf returned earlier back to its blank node, and otherwise
     * treats the name as a local name in the zennoza namespace; unlike the URI overload, this
     * result is not cached.
     */
    public String valueOf(String property, String individual) {
        Resource res = null;
        if(anonResources.containsKey(individual)) {
            res = ontModel.createResource((AnonId) anonResources.get(individual));
        } else {
            res = ontModel.getResource(MW_NS_STR+individual);
        }
        Property p = ontModel.getProperty(MW_NS_STR, property);
        return valueOf(p, res);
    }

    /**
     * @param property same as arity(X, Y) , X is the Property
     * @param individual NamedIndividual
     * @return Some Literal (in X it will be primaryValue, format, encoding or comments)
     * 'value' of Y, if X = Property
     * classname, if X = InstanceOf
     * if Y is some RDF:about (namedIndividual or binding-Variable e.g.) and X = OnPath
     */
    public String valueOf(Property property, Resource individual) {

        // Reads only the first object found for the property; with several values, which one is
        // returned depends on the model's iteration order.
        String value = null;
        try {
            Iterator it = this.ontModel.listObjectsOfProperty(individual, property);
            if(it.hasNext()){
                RDFNode node  = (RDFNode) it.next();
                if (node instanceof Resource) {
                    // subject in statement
                    Resource actual = (Resource) node;
                    // A blank-node value is returned as its id string and recorded in
                    // anonResources, so that string can later be passed back in as an individual
                    // name.
                    if (actual.isAnon()) {
                        AnonId aId = actual.getId();
                        value = aId.toString();
                        anonResources.put(value, aId);
                    } else {
                        value = actual.getURI();
                    }
                } else if(node instanceof Literal) {
                    // A literal yields its lexical form; no value, or an exception, yields null.
                    value = ((Literal)node).getString();
                }
            }
        } catch (Exception e) {
            System.err.println("no solution found!");
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Asks the reasoner-backed model for a validity report and returns only its overall verdict.
     */
    public boolean isValid() {
        return ontModel.validate().isValid();
    }

    /**
     * Collects resources whose asserted rdf:type is the given class, read only from the loaded
     * ontology model, so inferred types and told individuals are not included; blank nodes and
     * entries that throw are left out.
     */
    public ArrayList getAllSubclasses(String className) {
        ArrayList result = new ArrayList();
        Resource parent = ontModel.getResource(MW_NS_STR+className);

        ResIterator iter = owlModel.listSubjectsWithProperty(RDF.type, parent);
        while (iter.hasNext()) {
            try {
                Resource ontClass = (Resource) iter.next();
                if (! ontClass.isAnon()) {
                    result.add(ontClass.getLocalName());
                }
            } catch (Exception e) { /* do not add to result */ }
        }
        return result;
    }

    /**
     * Turns each colon into a hyphen, e.g. "mw:Proof" becomes "mw-Proof".
     */
    private String lispName(String name) {
        return name.replaceAll("[:]", "-");
    }
    
    /*
       Builds the class hierarchy of the ontology as prodigy "ptype-of" facts:
       classes without a named superclass hang below OWL-Thing, all others are
       added level by level (breadth first) below their superclasses.
    */

    public StringBuffer getProdigyClassTree() {
    
	 
    	 StringBuffer result = new StringBuffer();
    	 ResIterator iter; //Iterator mit dem wir durch owl interieren ....
    	 Resource temp; //Hilfsresourcevariabel
    	 ArrayList allClass = new ArrayList(); //Hier haengen wir alle Klassen rein, um ueber sie mit java zu gehen
    	 String prodigyPrefix = "OWL-"; 
    	 ArrayList fieldArray = new ArrayList(); //Fuer die fertige prodigyString-Darstellung der Klasse
    	 // The first fact hangs OWL-Thing under :top-type; every later entry pairs an
    	 // "OWL-"-prefixed child with its parent.
    	 fieldArray.add(new String [] {"OWL-Thing",":top-type"});
    	 int counterClass = 0; // Zum Zaehlen der Klassen ...
    	 int counterRestriction = 0;  // Zum Zaehlen der Restrictions ....
    	 //Erstmal nimmt allClass alles auf, was Class oder Restriction ist 
    	   	 
    	 
    	 iter = owlModel.listSubjectsWithProperty(RDF.type, OWL.Class);
 		 while (iter.hasNext()) 
 		 {
	 		              try 
	 		              {
	 		            	 temp = (Resource) iter.next();
	 		            	 counterClass++;
	 		            	 allClass.add(temp);
	 	                  } 
	 		            	 catch (Exception e) 
 		            	  { 
	 	                } 
 		              
		}
	
 		 // Restrictions are gathered too; anonymous ones can count as roots but are never written,
 		 // and their subclasses are not followed.
 		 iter = owlModel.listSubjectsWithProperty(RDF.type, OWL.Restriction);
 		
	      while (iter.hasNext()) 
 		 {
 		              try 
	 		              {
	 		            	 temp = (Resource) iter.next();
	 		            	 counterRestriction++;
	 		            	allClass.add(temp);
	 		                  } 
		 		         catch (Exception e) 
         	 		 { 
	 		         } 
 		              
		}
       
      ArrayList hilfsInitArray = new ArrayList ();
       int higher =0;
       //Klassen ohne benannte Oberklasse in allClass bilden die oberste Ebene
 	 for(int i=0; i < allClass.size(); i++)
	 {
	 	 Resource first = (Resource) allClass.get(i);
	 	 higher = 0;
		 // A resource is a root when it has no asserted rdfs:subClassOf to any named resource in
		 // the list; links to anonymous restrictions do not count. Setting j to the size ends the
		 // scan at the first named superclass.
		 for(int j=0; j < allClass.size(); j++)
		 {
	    
			 Resource other = (Resource)allClass.get(j);
			 if(!other.isAnon() && owlModel.contains(first, RDFS.subClassOf, other)) //haengt er woanders drauf ?
			 {
				 higher = 1;
				 j = allClass.size();
				 
			 }
	    }
	  	
		
		if(higher == 0) //Gibt es mich woanders ?
		{
			hilfsInitArray.add(first);
				
		}
	}
    	
 	// Breadth-first queue in which the "*" string closes each group, so the inner loop can dequeue
 	// exactly one group at a time.
 	Queue switcherA = new Queue();
 	
 	//String, das angibt, wann eine Ebene in der Queue zu Ende ist
 	String nextLevel = "*";
 	
 	//Schreibe fuer jeden am hoechsten stehenden Eintrag ins array, sich an OWL-Thing aufzuhaengen
 	for(int u = 0; u < hilfsInitArray.size(); u++ )
 	{
 		temp = (Resource) hilfsInitArray.get(u);
 		allClass.remove(temp);
 		switcherA.enqueue(temp);
 	
 		
 		//anonyme Klassen werden uebersprungen
 		if(!temp.isAnon())
 		{
 			String out = temp.getLocalName();
 			fieldArray.add(new String [] {prodigyPrefix+out,"OWL-Thing"});
 		}
 		
 		
 	}
 	
 	switcherA.enqueue(nextLevel);
 	
 	//endet, sobald die Queue leer ist
 	boolean keepGoing = false;
 	// Each pass dequeues up to the next "*". For every resource in that group it emits a fact for
 	// each named direct subclass, then enqueues those subclasses followed by a new "*". A group
 	// therefore holds the children of one parent, not a whole level, and the loop ends once a pass
 	// leaves the queue empty.
 	while(!keepGoing)
 	{
 		ArrayList levelA = new ArrayList();
 		boolean dontCheckThis = false;
 		while(!dontCheckThis)
 		{
 			Object hop = switcherA.dequeue();
 		
 			if(hop instanceof String)
 			{
 				if(((String)hop).equals(nextLevel))
 				{
 					dontCheckThis = true;
 				}
 			}
 			else if((hop instanceof Resource))
 			{
 				levelA.add(hop);
 			}
 		}
 			for(int level = 0; level < levelA.size(); level++)
 			{
 				    Resource Top = (Resource) levelA.get(level);
 				    
 					ArrayList Hilfsarray123 = new ArrayList();
 					iter = owlModel.listSubjectsWithProperty(RDFS.subClassOf,Top);
 					
 					while (iter.hasNext()) 
 		 			{
	 		            	temp = (Resource) iter.next();
 			    		
	 		            	//anonyme Klassen werden uebersprungen
	 		            	if(!temp.isAnon() && !Top.isAnon())
	 		        		{
 			    				String out = Top.getLocalName();
 			    				String out1 = temp.getLocalName();
 			    				fieldArray.add(new String [] {prodigyPrefix+out1,prodigyPrefix+out}); //fuegt sich seinem oberem hinzu
 			    				Hilfsarray123.add(temp);
	 		        		}
 		 			}
 					//fuegt sich mit dem nextlevel an, damit wir diese ebene brechen koennen 
 				if(!Hilfsarray123.isEmpty())
 				{
 					for( int sdf= 0; sdf < Hilfsarray123.size(); sdf++)
 					{
 						// A class already waiting in the queue is not enqueued twice, but one
 						// reached again through another parent after being dequeued is processed
 						// again; each parent link still yields its own fact.
 						if(!switcherA.contains(Hilfsarray123.get(sdf)))
 						{
 			    			switcherA.enqueue(Hilfsarray123.get(sdf));
 			    		}
 			    	}
 			    	
 					
 					switcherA.enqueue(nextLevel);
 				
 				
 			
 				}
 			
 				//Queue leer -> fertig
 			    if(switcherA.isEmpty())
 			    {
 			    	keepGoing = true;
 			    	
 			    }
	    		
 			}
 			keepGoing = switcherA.isEmpty();
 
 	}
 	
 	// One line per pair, e.g. TstpFOFProblem under TstpProblem gives (ptype-of OWL-TstpFOFProblem
 	// OWL-TstpProblem).
 	for (int i= 0; i < fieldArray.size(); i++)
 	{
 		String [] temphi = (String [])fieldArray.get(i);
 		result.append("(ptype-of "+temphi[0]+" "+temphi[1]+")\n"); 
 		
 	}
 	
     return result;
    }

    
    
    public static PellReasoner getInstance() {
        return theInstance;
    }

    /**
     * A separate reasoner with its own told individuals that reuses the shared instance's loaded
     * ontology model.
     */
    public static PellReasoner getNewReasoner() {
        return new PellReasoner(theInstance);
    }
    
    
    public Model getOntModel() {
        return ontModel;
    }

    public Model getOwlModel() {
        return owlModel;
    }

    /**
     * Returns ontModel, which serves as the inference model because its spec carries the Pellet
     * reasoner.
     */
    public InfModel getInfModel() {
        return ontModel;
    }

    /**
     * Returns the live list, so callers' additions are what rulesToActions later converts.
     */
    public List getRules() {
        return this.rules;
    }

    public Reasoner getOwlReasoner() {
        return owlReasoner;
    }

    /**
     * Turns each stored rule into an Action named "ontology_" plus the rule name, with one
     * constraint literal per body clause as preconditions and one per head clause as effects;
     * every clause must be a TriplePattern, or the cast throws.
     */
    public List rulesToActions() {
    	TriplePattern triple = null;
    	ClauseEntry[] body = null;
    	ClauseEntry[] head = null;
    	List actions = new ArrayList();

    	for (int i=0; i < rules.size(); i++) {
    		Rule rule = (Rule) rules.get(i);
    		Action action = null;
	    	String name = "ontology_"+ rule.getName();
    		body = rule.getBody();
    		String subj = "", pred="", obj ="";
    		org.zennoza.reasoning.logic.Literal[] precond = new org.zennoza.reasoning.logic.Literal[body.length];
    		
    		
    		for (int b = 0; b<body.length; b++){
    			triple = (TriplePattern) body[b];
    			// The triple's text is split on spaces and the first character of each of the
    			// first three tokens is dropped; with fewer than three tokens, the previous
    			// clause's values, or empty strings, are kept.
    			String[] br = triple.toString().split(" ");
    			if (br.length > 2) {
    				subj = br[0].substring(1);
    				pred = br[1].substring(1);
    				obj  = br[2].substring(1);
    			}
    			// Each clause becomes constraint(pred, subj, obj), with the predicate as a
    			// Constant, subject and object as Variables, and true as the literal's third
    			// argument.
    			Predicate p = new Predicate("constraint");
    			Argument[] ar = new Argument[3];
    			ar[0] =   new Constant(pred);
    			ar[1] =  new Variable(subj);
    			ar[2] =  new Variable(obj);
    			precond[b] = new org.zennoza.reasoning.logic.Literal(p, ar, true);
   
    		}
    		head = rule.getHead();
    		org.zennoza.reasoning.logic.Literal[] effects = new org.zennoza.reasoning.logic.Literal[head.length];
       	
    		// Head clauses are parsed exactly like body clauses and continue from the last body
    		// values when a head clause has fewer than three tokens.
    		for (int h = 0; h<head.length; h++){
    			triple = (TriplePattern) head[h];
    			String[] br = triple.toString().split(" ");
    			if (br.length > 2) {
    				subj = br[0].substring(1);
    				pred = br[1].substring(1);
    				obj  = br[2].substring(1);
    			}
    			Predicate p = new Predicate("constraint");
    			Argument[] ar = new Argument[3];
    			ar[0] =   new Constant(pred);
    			ar[1] =  new Variable(subj);
    			ar[2] =  new Variable(obj);
    			effects[h] = new org.zennoza.reasoning.logic.Literal(p, ar, true);
   
    		}
    		
	   
    		
    		// Each action gets an empty BindingConstraints.
    		action = new Action(new Task(name), precond, effects, new BindingConstraints());
    		
    		
    		
    		actions.add(action);
    	}    	    		
    		return actions;
    }
    
    
    
    /**
     * Tells three example documents under msHome in turn, so their individuals accumulate in the
     * shared reasoner, then prints sample valueOf, subClassOf and hasClass results and the
     * validity verdict.
     */
    public static void main(String[] args) throws Exception {
    	
    	PellReasoner reasoner = PellReasoner.getInstance();
    	    	
    	reasoner.tellIndividual(readFile(msHome+"/examples/owl/omdoc1.owl"));
    	System.out.println("told ind 1 ");
    	
    	reasoner.tellIndividual(readFile(msHome+"/examples/owl/proof1.owl"));
    	System.out.println("told ind 2 ");
    	
    	reasoner.tellIndividual(readFile(msHome+"/examples/owl/proof2.owl"));
    	System.out.println("told ind 3 ");
    	
    	
    	
    	System.out.println("language "+reasoner.valueOf("language", "test_omdoc_problem"));
    	System.out.println("valueOf(format, test_fof_problem123)  "+reasoner.valueOf("language","test_fof_problem123"));
    	System.out.println("valueOf(formalDescription, test_fof_problem123)  "+reasoner.valueOf("formalDescription", "test_fof_problem123"));
    	System.out.println("subclass "+reasoner.subClassOf("TstpCNFRefutation", "Proof"));         
        System.out.println("subclass "+reasoner.subClassOf("TstpFOFProblem", "TstpProblem"));
        System.out.println("subclass "+reasoner.subClassOf("TstpCNFProblem", "TstpProblem"));
        System.out.println("hasClass "+reasoner.hasClass("test_brfp_refutation2", "Proof"));
        System.out.println("hasClass "+reasoner.hasClass("test_fof_problem123", "TstpProblem"));
        
        System.out.println("valid? "+reasoner.isValid());
        
    }
    
}
