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
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.reasoner.TriplePattern;
import com.hp.hpl.jena.reasoner.rulesys.ClauseEntry;
import com.hp.hpl.jena.reasoner.rulesys.Rule;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.LocationMapper;
import com.hp.hpl.jena.util.ModelLoader;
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
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.Constant;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.Task;
import org.zennoza.util.Queue;

/**
 * an OntoReasoner implementation using the Jena Semantic Web framework from HP.
 */

public class JenaReasoner extends BasicService implements OntoReasoner {
        
    /**
     * Not read anywhere in this file; it is a String, not a boolean, so any check against it must
     * compare text.
     */
    private static final String debug = "false";


    /** owl constraint source file */
    public URL ontologyFileURL;

    /** prefix for domain name space */
    private static String MW_NS_STR ="http://www.zennoza.org/owl/zennoza.owl#";

    /** file separator */
    private static String sep =File.separator;

    /** the current domain ontology,
     *  containing the domain model and the individuals */
    private OntModel ontModel;

    /** the owl model */
    private Model owlModel;

    /** the current set of individuals */
    private Model indiModel;

    /** the last individual(s) that were added */
    private Model lastModel;

    /** the inference model */
    private InfModel infModel;

    /** the zennoza rules, used for constraint propagation; none are loaded, so the list stays empty */
    private List rules = new ArrayList();

    /** the owl reasoner. */
    private Reasoner owlReasoner;

    /** hash table for anonymous resources */ 
    private Hashtable anonResources;

    /* proto type */
    private static JenaReasoner theInstance = new JenaReasoner().config();

    /**
     * Instance field initialisers run on every construction, clones included, so each instance
     * reads this property again.
     */
    private String policyConfigFile =
	getSystemProperty("mathserv.ontology.policy","MATHSERV_ONTOLOGY_POLICY");

    private LocationMapper locMap =null;

    private FileManager fileManager =null;

    private static Logger logger;

    /** constructor
     */
    public JenaReasoner() {
    }

    /** constructor for cloning another reasoner 
     */
    private JenaReasoner(JenaReasoner reasoner) {
        // Used only to report how long cloning took.
        long t=System.currentTimeMillis();

        // The schema, reasoner and rules are shared with the prototype, not copied. The inference
        // model, the individual models and the blank-node table are new per clone.
        owlModel = reasoner.getOwlModel();  
        // Built with the default ontology spec, not the OWL_LITE spec with the OWL reasoner that
        // config() uses.
        ontModel = ModelFactory.createOntologyModel();
        ontModel.addSubModel(owlModel);
        infModel = ontModel;
        indiModel = ModelFactory.createDefaultModel();
        lastModel = ModelFactory.createDefaultModel();
        owlReasoner = reasoner.getOwlReasoner();
        rules = reasoner.getRules();
       
        System.out.println("... cloning, took me "
                     +(System.currentTimeMillis()-t)+" msecs");
        anonResources = new Hashtable();
    }

    /** set up this reasoner from the configured owl ontology
     */
    protected JenaReasoner config() {
        try {                
            // Plain "file:" prefix, so the property must hold a path that makes a valid file URI
            // after the prefix. Null properties give "file:null".
            String owlUri = "file:"+
                getSystemProperty("mathserv.ontology.owl","MATHSERV_ONTOLOGY_OWL");

            PrintUtil.registerPrefix("mw", MW_NS_STR);

            owlReasoner = ReasonerRegistry.getOWLReasoner();

            // Copies the OWL Lite in-memory spec so that setting the reasoner does not alter the
            // shared OWL_LITE_MEM constant.
            OntModelSpec ontModelSpec = new OntModelSpec(OntModelSpec.OWL_LITE_MEM);
            ontModelSpec.setReasoner(owlReasoner);

            // the policy reader provides the mapping from logical to local URIs
            locMap = OntPolicyReader.theInstance.getMapper();
	    
	    // FileManager.get() is the global Jena file manager, so setting the mapper here affects
	    // every other loader in the process.
	    fileManager = FileManager.get();
            
	    fileManager.setMapper(locMap);

            // create empty ontologymodel             
            ontModel = ModelFactory.createOntologyModel(ontModelSpec, null);

             // Loaded through the file manager so the policy mapper can redirect logical URIs to
             // local copies.
             owlModel = fileManager.loadModel(owlUri);
             ontModel.addSubModel(owlModel);
             infModel = ontModel;
    
            // create an empty model for individuals               
            indiModel = ModelFactory.createDefaultModel();
            lastModel = ModelFactory.createDefaultModel(); 

            // Fresh per instance; ids stored here are only valid for the models of this reasoner.
            anonResources = new Hashtable();

        } catch ( Exception e ){
            System.err.println("Something went wrong!");
            System.err.println(e);
        }

        return this;
    }

    /**
     * Adds an individual to the problem (or an extension of the problem).
     * @param owlIndi individual to add.
     */
    public boolean tellIndividual(String owlIndi){
        // The OWL text goes through a temporary file because the loader reads from a URI. The
        // finally block deletes the file on both success and failure.
        File indiFile =null;
        try{
            // create a temporary file
            indiFile = File.createTempFile("jena-reasoner-indi",".owl");
            String fileName = indiFile.getAbsolutePath();
            writeFile(indiFile,owlIndi);
            // lastModel is replaced before the merge, so if the merge below throws, lastModel
            // already holds the new individual while indiModel does not.
            lastModel =
                ModelLoader.loadModel("file:"+fileName);

            // replace the sub model of individuals, we lose the inferences!
            ontModel.removeSubModel(indiModel);
            // Triples are added to the existing model, so telling the same text twice adds no
            // duplicates; RDF models are sets.
            indiModel.add(lastModel);
            ontModel.addSubModel(indiModel);
        
            // Unused; the time taken is not reported.
            long time2 =System.currentTimeMillis(); 
            
            return true;

        } catch (Exception e){
            // Any failure, including a parse error in owlIndi, is printed and reported as false;
            // it is not rethrown.
            System.err.println("no solution found!"); 
            e.printStackTrace();
            return false;
	} finally {
	    if ( indiFile != null ){
		indiFile.delete();
	    }
	}
    }


    /**
     * Remove an individual from the problem (or an extension of the problem).
     * @param owlIndi individual to remove.
     */
    public boolean untellIndividual(String owlIndi){
        File indiFile = null;
        try{
            // create a temporary file
            indiFile = File.createTempFile("jena-reasoner-indi",".owl");
            String fileName = indiFile.getAbsolutePath();
            
            writeFile(indiFile,owlIndi);
            Model modelToRemove =
                ModelLoader.loadModel("file:"+fileName);

            // replace the sub model of individuals, we lose the inferences!
            ontModel.removeSubModel(indiModel);
            // difference() returns a new model, so the old one must be detached from ontModel
            // before the field is reassigned. Otherwise it could no longer be removed. Triples
            // absent from indiModel are ignored.
            indiModel =indiModel.difference(modelToRemove);
            ontModel.addSubModel(indiModel);
           
            return true;

        } catch (Exception e){
           System.err.println("untell of individual failed! "+e); 
            e.printStackTrace();
            return false;
	} finally {
	    if ( indiFile != null ){
		indiFile.delete();
	    }
	}
    }


    /** current name of the last individual that has been added.
     *  @param classname name of the class of the individual to find,
     *  without any namespace prefix
     */
    public String nameOfLastIndividual(String classname){
        // Returns the first subject of lastModel that infModel types as the class, or null if none
        // does. Subjects come in iterator order, so with several matches the pick is not fixed.
        String result=null;
        Resource class_resource =
              infModel.getResource(MW_NS_STR+classname);
    
        ResIterator it =
            lastModel.listSubjects();
        while(it.hasNext() && (result==null) ){
            Resource r = it.nextResource();
            Statement s =
                infModel.createStatement(r,RDF.type,class_resource);
            if (infModel.contains(s)){
                // For a blank-node subject, getLocalName gives no usable name.
                result=r.getLocalName();
            }
        }
        return result;
    }

    /** check if an individual is of a certain type, i.e., class
     * @param individual name of the individual (without namespace prefix).
     * @param type name of the type to check (without namespace prefix)
     */
    public boolean hasClass(String individual, String type){
        Resource individualRes =
               infModel.getResource(MW_NS_STR+individual);
        Resource typeRes =
               infModel.getResource(MW_NS_STR+type);
        // Only asserted or inferred types in infModel count; ontModel is not consulted.
        StmtIterator it =
            infModel.listStatements(individualRes,
                                    RDF.type,typeRes);
        // Calls hasNext twice. This is harmless because hasNext does not consume an element.
        System.out.println("hasClass "+it.hasNext());
        return it.hasNext();
    }


    /** check if a class inherits from a superclass (without namespace prefix!)
     */
    public boolean subClassOf(String classname, String superClassname ){
         Resource classRes =
               ontModel.getResource(MW_NS_STR+classname);
         Resource superClassRes =
               ontModel.getResource(MW_NS_STR+superClassname);
         // Only direct or reasoner-derived subClassOf triples present in ontModel count.
         if( classRes == null || superClassRes == null ){
             return false;
         } else{
             return ontModel.contains(
                       classRes,RDFS.subClassOf,superClassRes);
         }
    }

    /** check if a class inherits from a superclass
     */
    public boolean subClassOf(Resource classRes, Resource superClassRes){
         if( classRes == null || superClassRes == null ){
             return false;
         } else{
             return ontModel.contains(
                       classRes,RDFS.subClassOf,superClassRes);
         }
    }


    /** assert a property between two resources 
     */
    public void assertLiteral(String propName, URI uriObject, URI uriSubject){

	try{
	    // An unknown property name gives null here. The exception that follows is printed and
	    // nothing is added.
	    Property propRes =ontModel.getProperty(MW_NS_STR,propName);
	    Resource objectRes = ontModel.getResource(uriObject.toString());
	    Resource subjectRes = ontModel.getResource(uriSubject.toString());

	    Statement st =
		ontModel.createStatement(objectRes, propRes, subjectRes);
		
	    ontModel.add(st);
	    // Runs after every assertion so the OWL reasoner sees the updated model; the bound
	    // reasoner it returns is discarded.
	    owlReasoner.bindSchema(ontModel);
	} catch(Exception e){
	    System.err.println("could not assert literl!");
	    e.printStackTrace();
	}
    }

    /** the value of an object property for some resource 
     */
    public String valueOf(String propName, URI uriObject){
	Resource objectRes = ontModel.getResource(uriObject.toString());
	return valueOf(ontModel.getProperty(MW_NS_STR,propName), objectRes);
    }
    

    /** the value of an object property for an individual
     * @param propName name of the property (without the namespace!)
     * @param individualName name of the individual 
     */
    public String valueOf(String propName, String individualName){
	Resource indiRes;
	// Ids returned earlier by valueOf take precedence over names in the namespace, so an
	// individual whose local name equals such an id cannot be reached.
	if ( anonResources.containsKey(individualName) ){
	    System.out.println("anonymous "+individualName);
	    indiRes =
	    ontModel.createResource((AnonId) anonResources.get(individualName));
	} else{
	    indiRes =
		ontModel.getResource(MW_NS_STR+individualName);  
	}
	Property propRes =ontModel.getProperty(MW_NS_STR,propName);
	System.out.println("valueOf "+indiRes+" "+propRes);
	return valueOf( propRes, indiRes );
    }

    /***
     *
     *@param propRes property to evaluate for its value
     *@param r resource holding the property, may be anonymous
     */
    public String valueOf(Property propRes, Resource r){
        String result =null;
        try{
	    // Only the first matching statement is used; with several values for the property, which
	    // one is returned depends on the iterator order.
	    Iterator it =
		ontModel.listStatements(r,propRes,(RDFNode) null);
            System.out.println(" results? "+it.hasNext());
            
        
	    if ( it.hasNext() ){
		Statement result_stat =
		    (Statement) it.next();
		RDFNode object_node =
		    result_stat.getObject();
		System.out.println(" statement "+result_stat);
		System.out.println(" value "+object_node);
		System.out.println(" value of type "+object_node.getClass().getName());
		if ( object_node instanceof Resource ){
		    Resource object_res = 
			(Resource) object_node;
		    // Blank nodes are returned as their id string and remembered, e.g. valueOf("p","x")
		    // returns an id that valueOf("q", id) can later resolve.
		    if (object_res.isAnon()){	
			// remember anonymous ids so they can be queried later
			AnonId aid = 
			    object_res.getId();
			result = aid.toString();
			anonResources.put(result, aid);
		    } else{
			result =
			    object_res.getLocalName();
		    }
		} else if ( object_node instanceof Literal ){
		    Literal object_literal =
			(Literal) object_node;
		    // A literal gives its lexical form without datatype or language. Other node kinds
		    // leave the result null.
		    result =
			object_literal.getString();
		}
	    }
	} catch ( Exception e ){
	    System.err.println("no solution found!"); 
	    e.printStackTrace();
	}
        return result;
    }


    /** is model valid
     *  @return yes iff the knowledge base is consistent
     */
    public boolean isValid(){
        // validate() runs the bound reasoner's consistency check over infModel.
        return infModel.validate().isValid();
    }



    /** retrieve the local names of all resources whose rdf:type is a certain class
     * @param superClassName the name of the class without namespace prefix
     * @return <code>java.util.ArrayList</code> with the <code> String
     * </code>'s of the local names
     */
    public ArrayList getAllSubclasses(String superClassName){
        // Despite the name, this collects the instances of the class, i.e. subjects typed with it.
        // Only asserted types in owlModel count, with no inference.
        ArrayList result = new ArrayList();
       
        Resource superclassRes =
            ontModel.getResource(MW_NS_STR+superClassName);
        ResIterator it =
                  owlModel.listSubjectsWithProperty(RDF.type,superclassRes);
        Object o=null;
        while(it.hasNext()){
            try{
	        Resource cls =
                    (Resource) it.next();
                System.out.println(cls);
                if(!cls.isAnon()){
                    result.add(cls.getLocalName());
                }
	    }catch(Exception e){}
        }

        return result;
    }


    /** replace colons by dashes for use as a Lisp name */
    private String lispName(String name){
        // E.g. "mw:Proof" becomes "mw-Proof".
        return name.replaceAll("[:]","-");
    }

    /** prepare a class tree in Lisp format for constraint propagation 
     *  also known as the type hierarchy
     * @return the ptype-of declarations, one per line
     */
    public StringBuffer getProdigyClassTree(){
        StringBuffer result =new StringBuffer();
        
        //iterates over classes and restrictions
        ResIterator it1 =
            owlModel.listSubjectsWithProperty(RDF.type,OWL.Class);
        ArrayList nodes = new ArrayList();
        //define the root nodes
        ArrayList roots = new ArrayList();


        ArrayList lispSubclassEdges= new ArrayList();
        lispSubclassEdges.add(new String[] {"OWL-Thing",":top-type"});
          
        int i = 0;
        while(it1.hasNext()){
            try{
                Resource c = (Resource) it1.next();
                System.out.println(i+" "+c);
                i++;
                nodes.add(c);
            }catch(Exception e){
            }
        }
                
        // Restrictions are included as nodes; a class whose only superclass is a restriction is
        // treated as a root.
        ResIterator it2 =
            owlModel.listSubjectsWithProperty(RDF.type,OWL.Restriction);
        i=0;
        while(it2.hasNext()){
            try{
                Resource c = (Resource) it2.next();
                System.out.println(i+" "+c);
                i++;
                nodes.add(c);
            }catch(Exception e){
            }
        }

        //Detect root nodes, i.e., classes that have no superclasses
        Queue theQueue = new Queue();
        String marker = "*";

        // A node is a root when no asserted direct subClassOf links it to another collected named
        // class; the search is quadratic in the number of nodes.
        for(int ci=0; ci < nodes.size(); ci++ ){
            Resource theClass = (Resource) nodes.get(ci);

            boolean hasParent = false;
            for(int si=0; si < nodes.size(); si++ ){
                Resource superclass = (Resource) nodes.get(si);
                if( !superclass.isAnon() && owlModel.contains(theClass, RDFS.subClassOf, superclass)){
                    System.out.println(theClass+"<<"+superclass);
                    hasParent = true;
                    // Ends the inner loop after the first parent found.
                    si = nodes.size();
                }
            }
            if( !hasParent ){
                roots.add(theClass);
            }
        }
        for(int ci=0; ci < roots.size(); ci++ ){
            Resource root = (Resource) roots.get(ci);
            // delete from nodes (prune already)
            nodes.remove(root);
            theQueue.enqueue(root);
            System.out.println("root  "+root);
            if( !root.isAnon() ){
                String name = root.getLocalName();
                lispSubclassEdges.add
                                 (new String[] {"OWL-"+name, "OWL-Thing"});
            }
        }
        
        //Traverse and write the hierarchy level by level
        theQueue.enqueue(marker);
        boolean done=false;
        while(!done){
           boolean moreNodes =false;
           ArrayList subclassEdges= new ArrayList();
           // Relies on a marker always being in the queue whenever this loop is entered; otherwise
           // dequeue would run on an empty queue.
           while(!moreNodes){
               Object o = theQueue.dequeue();
               //found marker, so have traversed all nodes in queue, since
               //last marker
              
               if( o instanceof String ){
                  String s = (String) o;
                  if( s.equals(marker) ){
                      moreNodes = true;
                  }                  
              } else if( o instanceof Resource ){
                  subclassEdges.add(o);
              }
         
           }

           for(int ci=0; ci<subclassEdges.size(); ci++ ){
               Resource r1 = (Resource) subclassEdges.get(ci);
               System.out.println("node  "+r1);
               ArrayList subclasses = new ArrayList();

               // find subclass       
               ResIterator subIt = 
                   owlModel.listSubjectsWithProperty(RDFS.subClassOf,r1);
               while(subIt.hasNext()){
                   Resource r2 =
                       (Resource) subIt.next();
                   System.out.println("subclass  "+r2);
                   // Edges touching an anonymous class are dropped, and so the anonymous subclass
                   // is not queued either.
                   if( !r1.isAnon() && !r2.isAnon() ){
                       String name1 = r1.getLocalName();
                       String name2 = r2.getLocalName();
                       System.out.println(name2+"<<"+name1);
                       lispSubclassEdges.add
                           (new String[] {"OWL-"+name2, "OWL-"+name1});
                       subclasses.add(r2);
                   }
               }
               if( !subclasses.isEmpty() ){
                   // put them into the queue
                   for( int ai=0; ai < subclasses.size(); ai++){
                       // Skips nodes already waiting in the queue. A node reached again on a later
                       // level is queued again, so it can emit duplicate edges.
                       if( !theQueue.contains(subclasses.get(ai))){
                           theQueue.enqueue(subclasses.get(ai));
                       }
                   }
                   // One marker is added per parent that has named subclasses, so a level may be
                   // split into several passes; every edge is still emitted.
                   theQueue.enqueue(marker);
               }
               
           }

           // Checked after each pass; the loop ends once no node or marker is left.
           if(theQueue.isEmpty()){
               done =true;
           }
        }

        for(int ei=0; ei<lispSubclassEdges.size(); ei++ ){
            String [] names =
                (String []) lispSubclassEdges.get(ei);
            
            result.append("(ptype-of "+names[0]+" "+names[1]+")\n");
        }
        System.out.println(result);
        return result;
    }


   
    /** get the single instance of jena reasoner
     */
    public static JenaReasoner getInstance(){  
        // The shared prototype; its individual models change with every tell on it.
        return theInstance;
    }


    /** get a new instance of jena reasoner
     */
    public static JenaReasoner getNewReasoner(){  
        // Each call gives independent individual models over the shared schema, so separate
        // problems do not see each other's individuals.
        return  new JenaReasoner(theInstance);
    }


    /** Getters */
    
    public Model getOntModel() {
        return ontModel;
    }

    public Model getOwlModel() {
        return owlModel;
    }

    public InfModel getInfModel() {
        return infModel;
    }
   
    public List getRules(){
        return rules;
    }

    public Reasoner getOwlReasoner(){
        return owlReasoner;
    }

    /** transform the list of owl rules to prodigy actions
     * @return List containing a list of <code>prodigy.action</code>'s 
     */
    public List rulesToActions(){
        List actions = new ArrayList();
        // Each rule becomes one action named "ontology_" plus the rule name, with one "constraint"
        // literal per body or head triple.
        for ( int i = 0; i < rules.size(); i++){
            Rule owl_rule = (Rule) rules.get(i);
            
            String action_name = "ontology_"+owl_rule.getName();

            ClauseEntry[] owl_body =
                owl_rule.getBody();

            //parameters
            String source = "";
            String property_name = "";
            String target = "";
            
            org.zennoza.reasoning.logic.Literal[] precond = 
                new org.zennoza.reasoning.logic.Literal[owl_body.length];
            //fill in related variables and literals
            for( int j=0; j < owl_body.length; j++){
               TriplePattern tp =
                   (TriplePattern) owl_body[j];
               System.out.println("tp: "+tp);
               // Reads subject, property and object from the printed pattern by splitting on
               // single spaces and dropping the first character of each token. A pattern with
               // fewer than three tokens reuses the values from the previous triple.
               String[] names = tp.toString().split(" ");
               
               //assume (<name_source> <name_prop> <name_target>
               if( names.length >2 ){
                   source =
                       names[0].substring(1);
                   property_name =
                       names[1].substring(1);
                   target =
                       names[2].substring(1);
               }
               //the property name becomes the first argument
               //of a constraint literal
               Predicate owl_prop =
                   new Predicate("constraint");

               //the rest are variabels for the Jena term
               org.zennoza.reasoning.logic.Argument[] args =
                   new org.zennoza.reasoning.logic.Argument[3];
               args[0] = new Constant(property_name);
               args[1] = new org.zennoza.reasoning.logic.Variable(source);
               args[2] = new org.zennoza.reasoning.logic.Variable(target);
               precond[j]=
                   new org.zennoza.reasoning.logic.Literal(owl_prop,args,true);
            }

            ClauseEntry[] owl_head =
                owl_rule.getHead();

            org.zennoza.reasoning.logic.Literal[] effect = 
                new org.zennoza.reasoning.logic.Literal[owl_head.length];
            //fill in related variables and literals
            for( int j=0; j < owl_head.length; j++){
               TriplePattern tp =
                   (TriplePattern) owl_head[j];
               System.out.println("tp: "+tp);
               String[] names = tp.toString().split(" ");
               
               //assume (<name_source> <name_prop> <name_target>
               if( names.length >2 ){
                   source =
                       names[0].substring(1);
                   property_name =
                       names[1].substring(1);
                   target =
                       names[2].substring(1);
               }
               //the property name becomes the first argument
               //of a constraint literal
               Predicate owl_prop =
                   new Predicate("constraint");

               //the rest are variabels for the Jena term
               org.zennoza.reasoning.logic.Argument[] args =
                   new org.zennoza.reasoning.logic.Argument[3];
               args[0] = new Constant(property_name);
               args[1] = new org.zennoza.reasoning.logic.Variable(source);
               args[2] = new org.zennoza.reasoning.logic.Variable(target);
               effect[j]=
                   new org.zennoza.reasoning.logic.Literal(owl_prop,args,true);
            }
            
            // Empty constraints: the action puts no binding restrictions on its variables.
            BindingConstraints constraints =
                new BindingConstraints();

            Task t = new Task(action_name);
            Action a = new Action(t,precond,effect,constraints);
  
            System.out.println("operator: "+a.toLongString());
            actions.add(a);
        }
   
        return actions;
    }


    public static void main( String[] args ) throws Exception {
        JenaReasoner onto = getInstance();

        // Each tell adds to the singleton's individuals, so the third call sees all three files.
        onto.tellIndividual( onto.readFile( msHome + "/examples/owl/omdoc1.owl"));

        System.out.println("told ind 1 ");
        
        onto.tellIndividual( onto.readFile( msHome + "/examples/owl/proof1.owl"));

        System.out.println("told ind 2 "); 

        onto.tellIndividual( onto.readFile( msHome + "/examples/owl/proof2.owl"));

        System.out.println("told ind 3 "); 


        System.out.println("language "+onto.valueOf("language", "test_omdoc_problem"));
    }

   

}
