package org.zennoza.broker;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.net.URI;
import java.util.Iterator;

import org.zennoza.core.BasicService;
import org.mindswap.owl.OWLCache;
import org.mindswap.owl.OWLResource;
import org.mindswap.owls.OWLSFactory;
import org.mindswap.owls.io.OWLSReader;
import org.mindswap.owls.io.OWLSReaderListenerConsole;
import org.mindswap.owls.service.Service;
import org.mindswap.owls.vocabulary.OWLS_1_0DL;

class Test extends BasicService {

    private OWLS_1_0DL instance = new OWLS_1_0DL();

    private static URI exprLang =
    URI.create("http://www.daml.org/services/owl-s/1.1B/generic/Expression.owl#expressionLanguage");

	private static URI exprBody =
	URI.create("http://www.daml.org/services/owl-s/1.1B/generic/Expression.owl#expressionBody");

	private static URI serviceParameter = URI.create("http://www.daml.org/services/owl-s/1.0DL/Profile.owl#serviceParameter");

	private static URI onParameter = URI.create("http://www.zennoza.org/owl/zennoza.owl#onParameter");
	private static URI inClass = URI.create("http://www.zennoza.org/owl/zennoza.owl#inClass");

	public void test() {
	        // Reader version 1.0DL matches the OWLS_1_0DL vocabulary used for hasEffect.
	        OWLSReader reader = OWLSFactory.createOWLSReader("1.0DL");
	        reader.setListener( new OWLSReaderListenerConsole() );
	        OWLCache.setLocalCacheDirectory("/home/someuser/import/zennoza/ws/lib/ontology/owls/1.0DL");
	        // Forcing the local cache makes imported ontologies resolve from the directory set
	        // above rather than their remote locations.
	        OWLCache.setForced(true);
	        Service service  = null;
	        Service testService = null;
	        org.mindswap.owls.process.Process process = null;
		try {
			service = reader.read( new URI("file:///home/someuser/import/zennoza/ws/lib/services/owls/OtterService.owl") );
			// Services read without keeping the result are still loaded, so references between the
			// service files can resolve.
			reader.read(new URI("file:///home/someuser/import/zennoza/ws/lib/services/owls/TrampCNFService.owl"));
			testService = reader.read(new URI("file:///home/someuser/import/zennoza/ws/lib/services/owls/TrampNDService.owl"));
			reader.read(new URI("file:///home/someuser/import/zennoza/ws/lib/services/owls/EService.owl"));
			URI hasEffect = instance.Profile.hasEffect;
			System.out.println("service: " + service);
			System.out.println("process: " + service.getProcess());
			System.out.println("hasEff: " + hasEffect);
			// Any of these lookups returning null ends the whole test through the outer catch,
			// after the earlier output has been printed.
			OWLResource sParam = service.getProfile().getServiceParameter(serviceParameter);
			OWLResource param = sParam.getParameter();
			OWLResource zennozaParam = param.getProperty(onParameter);
			System.out.println(zennozaParam);
			OWLResource inClass2 = param.getProperty(inClass);
			System.out.println(inClass2);
			process = testService.getProcess();
			System.out.println("effects: " + process.getEffects());
			Iterator it = process.getEffects().iterator();
			while (it.hasNext())
				System.out.println("Effect  : " + it.next());
			// Takes the first effect of the TrampND process; an empty effect list throws here and
			// skips the remaining output.
			Resource rdfResource = ((OWLResource) process.getEffects().get(0)).getJenaResource();
			// Failures while listing RDF properties are dropped, so the language and body of the
			// effect are still printed.
			try {
				StmtIterator it2 = rdfResource.listProperties();
				while (it2.hasNext()) {
					RDFNode propObj = it2.nextStatement().getObject();
					System.out.println("Property  : " + propObj);
				}
			}
			catch (Exception e) {}
			OWLResource effect = (OWLResource) process.getEffects().get(0);
			System.out.println("Language  : " + effect.getProperty(exprLang));
			System.out.println("Expression: " + effect.getDataProperty(exprBody));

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
