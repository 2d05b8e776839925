/*
 * Loads four OWL-S service descriptions into a single knowledge base and prints parts of two of
 * them to standard output. From the Otter service it reads the profile's service parameter and
 * that parameter's onParameter and inClass properties. From the TrampND service it prints the
 * process result's effects, then the RDF properties, expression language and expression body of
 * the first effect. Any failure outside the inner property loop ends the run with a stack trace.
 */
package org.zennoza.broker;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.net.URI;
import java.util.Iterator;

import org.zennoza.core.BasicService;
import org.zennoza.owls.Listener;
import org.mindswap.owl.OWLFactory;
import org.mindswap.owl.OWLIndividual;
import org.mindswap.owl.OWLKnowledgeBase;
import org.mindswap.owls.profile.ServiceParameter;
import org.mindswap.owls.service.Service;
import org.mindswap.owls.vocabulary.OWLS;

class Test extends BasicService {

    /**
     * Property URIs used at the end of test to read the first effect's expression language and
     * expression body.
     */
    private static URI exprLang =
    URI.create("http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#expressionLanguage");

	private static URI exprBody =
	URI.create("http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#expressionBody");

	/**
	 * Resolved to an object property of the knowledge base so that the matching service parameter
	 * can be found in the Otter profile.
	 */
	private static URI serviceParameter = URI.create("http://www.daml.org/services/owl-s/1.2/ServiceParameter.owl#serviceParameter");

	/**
	 * Read from the service parameter's individual; a missing property simply prints as whatever
	 * the getter returns.
	 */
	private static URI onParameter = URI.create("http://www.zennoza.org/owl/zennoza.owl#onParameter");
	private static URI inClass = URI.create("http://www.zennoza.org/owl/zennoza.owl#inClass");

	public void test() {
	        // The service files are OWL-S 1.2, the vocabulary used for hasEffect.
	        OWLKnowledgeBase reader = OWLFactory.createKB();
	        reader.getReader().setErrorHandler( new Listener() );
	        // The API reads the OWL-S ontologies from its own local copies.
	        reader.getManager().setCaching(true);
	        Service service  = null;
	        Service testService = null;
	        org.mindswap.owls.process.Process process = null;
		try {
			// Each readService call adds to the same knowledge base; only the Otter and TrampND
			// services are kept in variables.
			service = reader.readService( new URI("file://" + msHome + "/etc/services/owls/1.1/OtterService.owl") );
			reader.readService(new URI("file://" + msHome + "/etc/services/owls/1.1/TrampCNFService.owl"));
			testService = reader.readService(new URI("file://" + msHome + "/etc/services/owls/1.1/TrampNDService.owl"));
			reader.readService(new URI("file://" + msHome + "/etc/services/owls/1.1/EService.owl"));
			URI hasEffect = OWLS.Process.hasEffect.getURI();
			System.out.println("service: " + service);
			System.out.println("process: " + service.getProcess());
			System.out.println("hasEff: " + hasEffect);
			// If the profile has no such parameter, the following dereference throws and the outer
			// catch prints the trace.
			ServiceParameter sParam = service.getProfile().getServiceParameter(reader.getObjectProperty(serviceParameter));
			OWLIndividual param = sParam.getParameter();
			OWLIndividual zennozaParam = param.getPropertyAsIndividual(onParameter);
			System.out.println(zennozaParam);
			OWLIndividual inClass2 = param.getPropertyAsIndividual(inClass);
			System.out.println(inClass2);
			process = testService.getProcess();
			System.out.println("effects: " + process.getResult().getEffects());
			Iterator it = process.getResult().getEffects().iterator();
			while (it.hasNext())
				System.out.println("Effect  : " + it.next());
			// With no effects, get(0) throws here, outside the inner try, so the outer catch
			// handles it; failures while listing properties are swallowed.
			Resource rdfResource = (Resource) process.getResult().getEffects().get(0).getImplementation();
			try {
				StmtIterator it2 = rdfResource.listProperties();
				while (it2.hasNext()) {
					RDFNode propObj = it2.nextStatement().getObject();
					System.out.println("Property  : " + propObj);
				}
			}
			catch (Exception e) {}
			// Same first effect as above, now read through the OWL-S individual view rather than
			// as a raw RDF resource.
			OWLIndividual effect = process.getResult().getEffects().get(0);
			System.out.println("Language  : " + effect.getPropertyAsIndividual(exprLang));
			System.out.println("Expression: " + effect.getPropertyAsDataValue(exprBody, null));

			} catch (Exception e) {
			e.printStackTrace();
	        }
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws Exception {
		new Test().test();
	}
}
