/*
 * Exposes an OWL translation service whose otterfy method ignores its input and always returns an
 * OWL failure document with no problem id, a fixed message and the call's wall-clock and CPU start
 * times. test reads an example OWL file under msHome, passes it through otterfy and logs the
 * reply, and main runs that test.
 */
package org.zennoza.trans;

import dk.almeren.tc.JProf;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.atp.TSTP2X;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.onto.OntoReasoner;

public class Otterfier  extends BasicService {
    static boolean verbose = true;
    protected static  String resultConcept = "TstpCnfBrFPRefutation";
    private static TSTP2X tstp2X = new TSTP2X();
    private static OWLJDom owlJDom;
    private static OntoReasoner reasoner;

    private static String sep = File.separator;
    public final static int defaultNice = 15;
    public Throwable exception;

    private static Logger logger = Logger.getLogger("Otterfier");
    public Otterfier() {
        // The OWLJDom instance goes into a static field, so all Otterfier objects share the one
        // stored by the latest constructor.
        owlJDom = OWLJDom.getInstance();
        logger.setLevel(Level.ALL);
    }

    public String otterfy(String input) {
        long startTime = System.currentTimeMillis();
        long cpuStartTime = JProf.getCurrentThreadCpuMillis();

	String errMsg="Error: Otterfier hasn't been integrated yet!";
        // A null problem id is passed because the input is never parsed.
        return owlJDom.createFailure(null,
                                     startTime, cpuStartTime, errMsg);
    }

    private String createResult(String otterResult,
				String problemId, String prooflogicId) {
	return null;
    }

    public void shutdown() {
    }


    public void test() {
	try {
	    String raw =
		readFile(msHome+"/examples/owl/otterfier-in.owl");
	
	    String answer = otterfy(raw);
	    logger.info(answer);
	}
	catch (Exception ex) {
	    ex.printStackTrace() ;
	}
    }
    public static void main(String args[]) throws Exception {
	Otterfier otterfier = new Otterfier();
	otterfier.test();
    }
}
