/*
 * Benchmarks broker registration and query times as the service registry grows. The constructor
 * fills a pool of 40 concept names. config parses six OWL-S service files and one query file under
 * msHome, and it must run before createRandomServices, which mixes those real services into
 * generated ones whose problems come from createRandomProblem. eval calls config itself, then for
 * each run builds a fresh Broker, registers every service, times one brokerService call and
 * appends one line per run to a dated data file.
 */
package org.zennoza.broker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.zennoza.core.BasicService;
import org.zennoza.serv.Input;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.Output;
import org.zennoza.serv.Query;
import org.zennoza.serv.ReasoningProblem;
import org.zennoza.serv.ReasoningService;
import org.zennoza.onto.JenaReasoner;

public class Evaluation extends BasicService {
	private Logger logger = Logger.getLogger("Evaluation");
	
	private Random rand = new Random();
	private List concepts; 
	/**
	 * With maxInputs 3, createRandomProblem draws nextInt(2)+1, so each problem gets one or two
	 * inputs.
	 */
	private int maxInputs = 3;
	private int maxOutputs = 1;
	/**
	 * Size of the concept pool, set in the constructor; every random type index is drawn below it.
	 */
	private int numConcepts = 0;
	
	/**
	 * Number of real service files config reads; eval adds six to the random count when it reports
	 * totals.
	 */
	private static final int numRealServices = 6;
	
	
	private JenaReasoner reasoner;
	private Broker broker;
	private String logFileName = getSystemProperty("eval.log.file", "EVAL_LOG_FILE");
	
	
	private List staticServices;
	private String query;

	
	public Evaluation() {
		this.broker = new Broker(false);
		this.reasoner = JenaReasoner.getInstance();
		this.concepts = new ArrayList();		

		logger.setLevel(Level.ALL);
		FileAppender  fileApp = null;
        PatternLayout  logLayout = new PatternLayout("%m %n");
        try {
			// The false append flag truncates the log file at each start, and the layout writes
			// only the message and a newline.
			fileApp = new FileAppender(logLayout, logFileName, false);
		}
		catch (Exception e) {
		}
		logger.addAppender(fileApp);
		
		
		// Concept names X0 to X39 serve as the input and output types of generated problems.
		for(int i=0; i<40; i++)
			concepts.add(new String("X"+i));
		
		this.numConcepts = concepts.size();
		logger.info(numConcepts+" concepts");
	}
	
	
	/**
	 * Each of the six OWL-S files is parsed into a ReasoningService and appended to staticServices
	 * in file order. A parse error is printed and that service is skipped, and the query text is
	 * stored only after a successful parse.
	 */
	public void config() {
		OWLSParser parser = new OWLSParser();
		staticServices = new ArrayList();
		
		String[] strService = new String[numRealServices];
        System.out.println("service cnf");
		strService[0] = readFile(msHome + "/etc/services/owls/1.1/TrampCNFService.owl");
        System.out.println("service nd");
        strService[1] = readFile(msHome + "/etc/services/owls/1.1/TrampNDService.owl");
        System.out.println("service e");
        strService[2] = readFile(msHome + "/etc/services/owls/1.1/EService.owl");
        System.out.println("service otter");
        strService[3] = readFile(msHome + "/etc/services/owls/1.1/OtterfierService.owl");
        strService[4] = readFile(msHome + "/etc/services/owls/1.1/OtterService.owl");
        strService[5] = readFile(msHome + "/etc/services/owls/1.1/SpassService.owl");

        System.out.println("query");
        String strQuery = readFile(msHome + "/examples/queries/nd-query1.xml");
		
		
		// The query text is kept in the field on every pass; the broker parses it when asked.
		for (int i=0; i < numRealServices; i++) {
		   try {
			   ReasoningService next = parser.parseService(strService[i]);
			   if (next.getName() == null) System.out.println("The service has no name!!!");
			   staticServices.add(next);
			   query = strQuery;
			   
		   } catch (Exception e) {
 	             e.printStackTrace();
		   }
	       
		}
	}
	

	
	
	/**
	 * Returns num generated services with the real services inserted at random positions. num must
	 * be positive, because nextInt(0) throws, and staticServices must already hold numRealServices
	 * entries from config. For example, num 94 yields 100 services.
	 */
	public List createRandomServices(int num) {
		List res = new ArrayList();
		
		for (int i=0; i < num; i++) {
			ReasoningService service = new ReasoningService();
			service.name = "RandomService"+i;
			service.uri = "http://www.zennoza.org/services/RandomService"+i+".owl";
			service.directive = "random";
			service.setWsdlGrounding(null,null);
			// The loop index doubles as the problem seed, so service i gets parameter names built
			// from i.
			service.problem = createRandomProblem(i);
			res.add(service);
		}
		
		for (int i=0; i < numRealServices; i++) {
			res.add(rand.nextInt(num), staticServices.get(i));
		}
		
		return res;
	}
	
	/**
	 * The problem has one or two inputs and exactly one output, each typed by a concept picked
	 * uniformly from the pool, and repeats are allowed; preconditions and effects stay empty. The
	 * seed only labels names: seed 7 gives inputs random_7_0 and random_7_1 and output random_7.
	 */
	public ReasoningProblem createRandomProblem(int seed) {
		// The seed is drawn from the generator itself, so each call starts a different random sequence.
		rand.setSeed(rand.nextLong());
		ReasoningProblem res = new ReasoningProblem();
		List inputs = new ArrayList();
		List outputs = new ArrayList();
		List preconds = new ArrayList();
		List postconds = new ArrayList();
		
		// choose inputs 
		int numInputs = rand.nextInt(maxInputs-1)+1; 
		for (int i=0; i<numInputs; i++) {
			String inputName = "random_"+seed+"_"+i;
			int idx = rand.nextInt(numConcepts);
			String inputType = (String)concepts.get(idx);
			inputs.add(new Input(inputName, inputType));
		}
		
		// choose a single output
			String outputName = "random_"+seed;
			int idx = rand.nextInt(numConcepts);
			String outputType = (String)concepts.get(idx);
			outputs.add(new Output(outputName, outputType));
		
		res.inputs = inputs;
		res.outputs = outputs;
		res.preconds = preconds;
		res.effects = postconds;
		return res;
	}
	
	
	/**
	 * Runs 40 measurements and grows the random part by 100 each time, from 94 up to 3994 random
	 * services. With the six real ones, the totals go from 100 to 4000.
	 */
	public void eval() {
		this.config();
		int numServicesStart = 94;
		int step = 100;
		int numRuns = 40;
		int runNumber = 1;
		
		Calendar cal = Calendar.getInstance();
		// The name embeds the day, Calendar's zero-based month, the year and the fixed run number,
		// so a second evaluation on the same day overwrites the first.
		String outputFileName = msHome + "/etc/data/broker/broker-run-"+cal.get(Calendar.DAY_OF_MONTH)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.YEAR)+"-"+runNumber+".dat";
		String out = "";
		
	    int numServices = numServicesStart;
	    for (int i=0; i<numRuns; i++) {
	    	
	    	List randServices = this.createRandomServices(numServices);
	    	// A fresh broker per run keeps earlier registrations out of the next measurement.
	    	broker = new Broker(false);
	    	
	    	// measure register time
	    	long reg_t1 = System.currentTimeMillis();
	    	for(int s=0; s<randServices.size(); s++) {
	    		broker.registerService((ReasoningService)randServices.get(s));
	    	}
	    	long reg_t2 = System.currentTimeMillis();
	    	long reg_dt = reg_t2-reg_t1;
	    	
	    	
	    	// measure query time
	    	long query_t1 = System.currentTimeMillis();
	    	String x = broker.brokerService(query, -1);
	    	long query_t2 = System.currentTimeMillis();
	    	long query_dt = query_t2-query_t1;
	    	

            // Each line holds the total services, registration ms, query ms and the broker's
            // answer text.
            out += (numServices+6)+" "+reg_dt+" "+query_dt+" "+x+"\n";
	    	logger.debug((numServices+6)+" "+reg_dt+" "+query_dt+" "+x);
	    	numServices += step;
	    }
		
	    // The file is written once, after all runs.
	    writeFile(outputFileName, out);
	}
	
	
	
	
	public static void main(String[] args) throws Exception {
		Evaluation e = new Evaluation();
		e.eval();

	}

}
