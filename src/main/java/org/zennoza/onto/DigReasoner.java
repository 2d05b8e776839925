/*
 * Wraps an OWL ontology in a Jena ontology model whose inference comes from an external DIG
 * reasoner, and answers class-membership, subclass and property-value queries against it. config
 * builds every model and must run before any query; getInstance runs it on first use. Individuals
 * arrive as OWL text, are written to a temp file, parsed, and merged into indiModel, which is
 * attached to ontModel as a submodel so the reasoner sees them beside the ontology. infModel is
 * the same object as ontModel, while owlModel is a second, inference-free load of the ontology
 * used for listing instances and for the breadth-first class walk that getProdigyClassTree prints
 * as ptype-of lines.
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
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.reasoner.dig.DIGReasoner;
import com.hp.hpl.jena.reasoner.dig.DIGReasonerFactory;
import com.hp.hpl.jena.util.ModelLoader;
import com.hp.hpl.jena.util.PrintUtil;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.ReasonerVocabulary;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.zennoza.core.BasicService;
import org.zennoza.util.Queue;

public class DigReasoner extends BasicService implements OntoReasoner {

    private static final String debug = "false";
    public URL ontologyFileURL;
    /**
     * Namespace prepended to every short class, individual and property name the string-based
     * queries accept, so "Foo" becomes this prefix followed by "Foo".
     */
    private static String MW_NS_STR = "http://www.zennoza.org/owl/zennoza.owl#";
    private static String sep = File.separator;
    /**
     * Ontology model backed by the DIG reasoner; queries on it include inferred statements.
     */
    private OntModel ontModel;
    /**
     * Separate plain load of the same ontology file with no reasoner, so lookups on it see only
     * asserted triples.
     */
    private Model owlModel;
    /**
     * Accumulates every individual told so far; it is a submodel of ontModel.
     */
    private Model indiModel;
    /**
     * Holds only the statements of the most recent tellIndividual call, which nameOfLastIndividual
     * searches.
     */
    private Model currentModel;
    private InfModel infModel;
    private List rules;
    private Reasoner owlReasoner;
    /**
     * Maps the id string handed out by valueOf for a blank node back to its AnonId, so a later
     * valueOf(String, String) call can address that blank node.
     */
    private Hashtable anonResources;
    /**
     * Singleton slot, set at the end of config and read by getInstance.
     */
    private static DigReasoner theInstance = null;
    private static Logger logger;



    /**
     * Builds the reasoner and all models from the ontology path returned by getSystemProperty; on
     * any exception it prints the error and still stores and returns this object, so fields set
     * after the failing step stay null.
     */
    protected DigReasoner config() {
        try {
            String ontologyName_owl = "file:" + getSystemProperty( "mathserv.ontology.owl", "MATHSERV_ONTOLOGY_OWL" );

            // register the zennoza namespace prefix for printing
            PrintUtil.registerPrefix( "mw", MW_NS_STR );

            // create DIG reasoner
            Model spec = ModelFactory.createDefaultModel();
            // The reasoner configuration is an anonymous resource carrying the external reasoner's
            // address; the factory reads it in create.
            Resource rs = spec.createResource();
            rs.addProperty( ReasonerVocabulary.EXT_REASONER_URL, spec.createResource( "http://localhost:8081") );
            // Jena no longer registers its DIG reasoner factory itself
            ReasonerRegistry.theRegistry().register( DIGReasonerFactory.theInstance() );
            // The factory is fetched back by its registry URI right after registering it, and the
            // cast depends on that URI resolving to the DIG factory.
            DIGReasonerFactory drf = (DIGReasonerFactory) ReasonerRegistry.theRegistry().getFactory( "http://jena.hpl.hp.com/2003/DIGReasoner" );
            DIGReasoner dr = (DIGReasoner) drf.create( rs );

            // create OntModel with DIG Reasoner
            OntModelSpec ontModelSpec = new OntModelSpec( OntModelSpec.OWL_DL_MEM);
            // The OWL DL in-memory spec is copied first, so replacing the reasoner does not change
            // the shared OWL_DL_MEM constant.
            ontModelSpec.setReasoner( dr );
            ontModel = ModelFactory.createOntologyModel( ontModelSpec, null );
            ontModel.read( ontologyName_owl );
            // create empty individuals model
            indiModel = ModelFactory.createDefaultModel();
            currentModel = ModelFactory.createDefaultModel();
            System.out.println( " indi model empty: " + indiModel.isEmpty() );
            // Attaching the empty model now lets later statements added to indiModel become
            // visible through ontModel.
            ontModel.addSubModel( indiModel );

            // the inference model is ontModel, so it sees the told individuals too
            owlModel = ModelLoader.loadModel( ontologyName_owl );
            owlReasoner = dr;
            // Aliasing means infModel queries and ontModel queries run against one model and one
            // reasoner.
            infModel = ontModel;
            anonResources = new Hashtable();
            
        } catch( Exception e ) {
            System.err.println( "Something went wrong!" );
            System.err.println( e );
        }
        theInstance = this;
        return this;
    }



    /* updates the reasoner with a new individual, using the previously
        * loaded background theory.
        * We assume the template was instantiated correctly.
        */
    public boolean tellIndividual( String theIndividual ) {
        // 0.5 take file and save to file
        File tempFile = null;
        // ModelLoader reads from a URL, so the OWL string is first written to a temp file and
        // loaded by its file path.
        String tempURLString = null;
        try {
            tempFile = File.createTempFile( "jena-reasoner-indi", ".owl" );
            tempURLString = tempFile.getAbsolutePath();
            writeFile( tempFile, theIndividual );
            // 1-- load ABox again
            currentModel = ModelLoader.loadModel( "file:" + tempURLString );
            // 2-- clear ABox from reasoner and from ontModel
            System.out.println(" hi1 ");
            // indiModel is detached while the new statements are merged and attached again
            // afterwards; earlier individuals stay in it, so each call adds to the ABox rather
            // than replacing it.
            if( !indiModel.isEmpty() ) {
                ontModel.removeSubModel(indiModel);
            }
            System.out.println(" hi2 ");
            indiModel.add( currentModel);
            System.out.println(" hi3 ");
            ontModel.addSubModel( indiModel );
            System.out.println(" hi4 ");
            long te = System.currentTimeMillis();
            te = System.currentTimeMillis() - te;
            System.out.println("... computing huge inference took me "+ te + " msecs");
            System.out.println(" huge inference Model: ");
            // Dumps every statement ontModel now holds, told and inferred.
            StmtIterator it = ontModel.listStatements();
             while ( it.hasNext() ) { System.out.println( " + " + it.next() ); }

        } catch( Exception e ) {
            System.err.println( e );
            e.printStackTrace();
            // Any failure while writing, parsing or merging reports false; the temp file is still
            // deleted by the finally block.
            return false;
        } finally {
            if( tempFile != null ) {
                tempFile.delete();
            }
        }
        return true;
    }



    /* subtracts the previously added individual from the reasoner's model
        * Note: only subtracts the ABox!
        * Again, we assume the template was instantiated correctly.
        */
    public boolean untellIndividual( String theIndividual ) {
        // 0.5 take file
        
        File tempFile = null;
        String tempURLString = null;
        try {
            tempFile = File.createTempFile( "jena-reasoner-indi", ".owl" );
            tempURLString = tempFile.getAbsolutePath();
            writeFile( tempFile, theIndividual );
            // 1-- load ABox
            Model tempModel = ModelLoader.loadModel( "file:" + tempURLString );
            // 2-- clear ABox from reasoner 
            ontModel.removeSubModel( indiModel );
            // Removal works triple by triple, so a triple also asserted by another told individual
            // disappears too; for example, if two individuals both stated the same rdf:type
            // triple, untelling one removes it for both.
            indiModel.remove( tempModel );
            ontModel.addSubModel( indiModel );
            
        } catch( Exception e ) {
            System.err.println( "untell of individual failed! " + e );
            e.printStackTrace();
            return false;
        } finally {
            if( tempFile != null ) {
                tempFile.delete();
            }
        }
        return true;
    }


// get the name of the recently added individual of a certain base class
    public String nameOfLastIndividual( String baseClass ) {
        // Only subjects of the last told individual are tried, but the type test runs on infModel,
        // so an inferred membership in baseClass also matches; the first match's local name is
        // returned, or null when none matches.
        String res = null;
        Resource bc = infModel.getResource( MW_NS_STR+baseClass );
        ResIterator it = currentModel.listSubjects();
        Resource r;
        Statement st;
        while( it.hasNext() && res==null ) {
            r = it.nextResource();
            st = infModel.createStatement( r, RDF.type , bc );
            if( infModel.contains( st ) ) {
                res = r.getLocalName();
            }
        }
        return res;
    }



    /* checks if the individual belongs to the specified class */
    public boolean hasClass( String ind0, String cls ) {
        Resource ind = infModel.getResource( MW_NS_STR+ind0 );
        Resource cls0 = infModel.getResource( MW_NS_STR+cls );
        // The query runs on the inference model, so class membership derived by the reasoner
        // counts, not only asserted types.
        StmtIterator it = infModel.listStatements( ind, RDF.type, cls0 );
        System.out.println("hasClass " + it.hasNext());
        return it.hasNext();
    }



    /* subClassOf checks inheritance of classes */
    public boolean subClassOf( String sc0, String c0 ) {
        Resource sc = ontModel.getResource( MW_NS_STR+sc0 );
        Resource c = ontModel.getResource( MW_NS_STR+c0 );
        if( sc==null || c==null ) {
            return false;
        }
        // Asked of the reasoner-backed model, so an inferred subsumption between the two named
        // classes returns true as well as a told one.
        return ontModel.contains( sc, RDFS.subClassOf, c );
    }

    public boolean subClassOf( Resource sc, Resource c ) {
        if( sc==null || c==null ) {
            return false;
        }
        return ontModel.contains( sc, RDFS.subClassOf, c );
    }



    public String valueOf( String attribute, String ind0 ) {
        // property on a special individual,
        // if that individual is anonymous, it has to be
        // treated differently
        System.out.println("valueOf");
        Resource ind;
        // A name previously returned by valueOf for a blank node is rebuilt from its stored
        // AnonId, because a blank node cannot be found under the namespace.
        if( anonResources.containsKey( ind0 ) ) {
            System.out.println("anonymous "+ ind0);
            ind = ontModel.createResource( (AnonId) anonResources.get(ind0) );
        } else {
            ind = ontModel.getResource( MW_NS_STR+ind0 );
        } 
        System.out.println("ind "+ ind);
        // The property is looked up under the fixed namespace, with the attribute as its local
        // name.
        Property prop = infModel.getProperty( MW_NS_STR, attribute );
        System.out.println("valueOf "+ ind+" "+prop);
        return valueOf( prop, ind );
    }

    public void assertLiteral( String property, URI subject, URI object ) {
        // Adds a resource-to-resource triple directly to ontModel rather than to indiModel, so
        // untellIndividual never removes it.
        ontModel.add( ontModel.getResource( subject.toString() ), infModel.getProperty( MW_NS_STR, property ), ontModel.getResource( object.toString() ) );
    }

    public String valueOf( String attribute, URI individual ) {
        // Unlike the string variant, the individual is addressed by its full URI, and no
        // blank-node lookup is done.
        return valueOf( infModel.getProperty( MW_NS_STR, attribute ), ontModel.getResource( individual.toString() ) );
    }

    /**
     * Uses only the first statement found: a blank-node object yields its id string, which is also
     * recorded in anonResources, a named resource yields its local name, and a literal yields its
     * lexical string, so a literal "abc" gives "abc"; no statement or any exception gives null.
     */
    public String valueOf( Property prop, Resource ind ) {
        // property on an individual, if we have an attribute query.
        String res = null;
        try {
        // should be exactly one listed element
            Statement stmt;
            // The null object acts as a wildcard, matching every value of prop on ind.
            Iterator it = ontModel.listStatements( ind, prop, (RDFNode) null );
            System.out.println(" results? " + it.hasNext() );
            if ( it.hasNext() ) {
                stmt = (Statement)it.next();
                System.out.println(" statement " + stmt);
                RDFNode value = stmt.getObject();
                System.out.println(" value " + value);
                System.out.println(" value of type " + value.getClass().getName() );
                if( value instanceof Resource ) {
                    Resource valueResource = (Resource)value;
                    if( valueResource.isAnon() ) {
                        AnonId id = valueResource.getId();
                        res = id.toString();
                        anonResources.put( res, id );
                    } else {
                        System.out.println(" value "+ valueResource.getLocalName() + " " + valueResource.getNameSpace() );

                        res = valueResource.getLocalName();
                    }
                } else if ( value instanceof Literal ) {
                    res = ((Literal)value).getString();
                }
            }
        } catch( Exception e ) {
            System.err.println( "no solution found!" );
            e.printStackTrace();
        }
        return res;
    }



    /* isValid validates the current knowledge base.
        * Returns false if the knowledge base is inconsistent. */ 
    public boolean isValid() {
        // Validation covers the ontology and the told individuals, through the DIG reasoner.
        boolean v = infModel.validate().isValid();
        // Validation runs on the reasoner-backed model, so it covers both the ontology and all
        // told individuals.
        return v;
    }



    /* getAllSubclasses lists the named resources typed with the given class */
    public ArrayList getAllSubclasses( String theClass ) {
        ArrayList result = new ArrayList();
        Resource req = ontModel.getResource( MW_NS_STR+theClass );
        // Queried on owlModel, so only asserted rdf:type triples in the ontology file count, with
        // no inferred types and no told individuals; blank nodes are skipped below.
        ResIterator it = owlModel.listSubjectsWithProperty( RDF.type, req );
        Resource l = null;
        while( it.hasNext() ) {
            try { 
                l = (Resource)it.next();
                System.out.println( l );
                if( !l.isAnon() ) result.add( l.getLocalName() );
            } catch( Exception e ) {
            }
        }
        return result;
    }



    /* auxiliary functions to print the lisp code from the query results */
    private String lispName( String s ) {
        // Replaces each colon with a hyphen, so "a:b" becomes "a-b".
        return s.replaceAll("[:]", "-");
    }



    /* getProdigyClassTree computes the whole class tree of classes and outputs
        * them as prodigy code.
        */ 
    public StringBuffer getProdigyClassTree() {
        StringBuffer res = new StringBuffer();
        // Collects every asserted owl:Class from the inference-free model, named or anonymous.
        ResIterator it = owlModel.listSubjectsWithProperty( RDF.type, OWL.Class);
        Resource l = null;
        // iterate through classes
        int i = 0;
        ArrayList classes = new ArrayList();
        ArrayList supers = new ArrayList();
        // Each entry is a pair of subtype name and supertype name; the first pair places OWL-Thing
        // under :top-type.
        supers.add( new String[]{"OWL-Thing",":top-type"} );
        while( it.hasNext() ) {
            try {
                l = (Resource)it.next();
                System.out.println( i + " " + l );
                i++;
                classes.add( l );
            } catch( Exception e ) { }
        }
        // iterate through restrictions
        it = owlModel.listSubjectsWithProperty( RDF.type, OWL.Restriction );
        l = null;
        i = 0;
        while( it.hasNext() ) {
            try {
                l = (Resource)it.next();
                System.out.println( i + " " + l );
                i++;
                classes.add( l );
            } catch( Exception e ) { }
        }
        

//      find the root classes, then traverse the hierarchy level by level
        
        ArrayList startClasses = new ArrayList();
        Queue toDo = new Queue();
        String line = "*";

        for ( i = 0; i < classes.size(); i++ ) {
            l = (Resource)classes.get(i);
            Resource iter;
            boolean gotSuper = false;
            for ( int j = 0; j < classes.size(); j++ ) {
                iter = (Resource)classes.get(j);
                // Only a named class in the collected list counts as a superclass; setting j to
                // the list size ends the inner loop at the first one found.
                if( !iter.isAnon() && owlModel.contains( l, RDFS.subClassOf, iter ) ) {
                    System.out.println(l + "<<" + iter);
                    gotSuper = true;
                    j = classes.size();
                }
            }
            // A class with no named superclass among the collected classes is a root.
            if( gotSuper == false ) startClasses.add(l);
            
        }
        for ( i = 0; i < startClasses.size(); i++ ) {
            l = (Resource)startClasses.get(i);
            // Roots leave the class list and seed the queue, and each named root is placed
            // directly under OWL-Thing.
            classes.remove( l );
            toDo.enqueue( l );
            System.out.println("root  "+l);
            if( !l.isAnon() ) {
                String ls = l.getLocalName();
                supers.add( new String[]{"OWL-"+ls,"OWL-Thing"} );
            }
        }
        // The "*" string is a level separator; the loop below collects resources until it dequeues
        // one.
        toDo.enqueue(line);
        
//      printout of initial subclass tree; "*" marks the end of a level in the queue
        boolean trueness = false;
        while ( trueness==false ) {
            ArrayList nodes = new ArrayList();
            boolean finishedLevel = false;
            while( finishedLevel==false ) {
                Object o = toDo.dequeue();
                if( o instanceof String ) {
                    if( ((String)o).equals(line)) finishedLevel=true;
                } else if( o instanceof Resource ) {
                    nodes.add(o);
                }
            }
            for ( i = 0; i < nodes.size(); i++ ) {
                l = (Resource)nodes.get(i);
                System.out.println("node  "+l);
                ArrayList subclasses = new ArrayList();
                // Finds the told direct subclasses of the current node in owlModel.
                it = owlModel.listSubjectsWithProperty( RDFS.subClassOf, l );
                while( it.hasNext() ) {
                    Resource root = (Resource)it.next();
                    System.out.println("subclass  "+root);
                    // A blank node, either as parent or as child, produces no pair and is not
                    // enqueued, so anonymous parts of the hierarchy are cut off below them.
                    if( l.isAnon() ) continue;
                    if( root.isAnon() ) continue;
                    String ll = l.getLocalName();
                    String rr = root.getLocalName();
                    System.out.println(rr+"<<"+ll);
                    // Records the subclass and its parent, both prefixed with "OWL-"; a class with
                    // several named parents gets one pair for each.
                    supers.add( new String[]{"OWL-"+rr,"OWL-"+ll} );
                    subclasses.add( root );
                }
                if( !subclasses.isEmpty() ) {
                    for ( int j = 0; j < subclasses.size(); j++ ) {
                        // A class already waiting in the queue is not enqueued again, and a
                        // separator follows each node that had subclasses.
                        if(!toDo.contains(subclasses.get(j))) toDo.enqueue(subclasses.get(j));
                    }
                    toDo.enqueue(line);
                }
                
            }
            // The end is checked after each level is handled, once nothing is left in the
            // queue.
            if( toDo.isEmpty() ) trueness = true;
        }
            
            
        for ( int j = 0; j < supers.size(); j++ ) {
            String[] thepp = (String[])supers.get(j);
            // Each pair becomes one line, so the pair OWL-B and OWL-A is printed as "(ptype-of
            // OWL-B OWL-A)".
            res.append( "(ptype-of "+thepp[0]+" "+thepp[1]+")"+"\n" );
        }
        System.out.println(res);
        return res;
    }

  /* MiscMethods */
    public static DigReasoner getInstance() {
        // The first call builds and configures the instance; later calls return the stored one.
        if( theInstance == null ) theInstance = new DigReasoner().config();
        return theInstance;
    }
    public Model getOntModel() {
        return ontModel;
    }
    public Model getOwlModel() {
        return owlModel;
    }
    public InfModel getInfModel() {
        return infModel;
    }
    public List getRules() {
        return rules;
    }
    public Reasoner getOwlReasoner() {
        return owlReasoner;
    }
    
  /* MainMethod */
    public static void main( String[] args ) throws Exception {
        // Builds its own configured instance, tells the example individual read from the examples
        // folder under msHome, and prints the value of the language property of one individual in
        // it.
        DigReasoner digOntoc = new DigReasoner().config();
        String exn = digOntoc.readFile(msHome + "/examples/owl/proof1.owl");
        digOntoc.tellIndividual(exn);
        System.out.println("valueOf(format, test_fof_problem123)  " + digOntoc.valueOf("language", "test_fof_problem123"));
    }
    
    
}
