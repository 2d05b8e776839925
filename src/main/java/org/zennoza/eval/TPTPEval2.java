package org.zennoza.eval;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;

import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.log4j.xml.DOMConfigurator;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.Restart;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * TPTPEval2 sends a list of TSTP problems to a remote MathServe broker
 * and writes the results of each run into a report file.
 */

public class TPTPEval2
{
  /* time which will be subtracted from the maximal time limit in each run */
  private static int delay = 1;

  /* the name of the directory in which this MathServe instance is installed */
  protected static String msHome = System.getProperty("mathserv.home");
  /**
   * Built from mathserv.home when the instance is created; if that property is unset, the path
   * begins with the text "null".
   */
  public String TPTP_HOME = msHome + "/thirdParty/TPTPWorld";
  
  /* the ONTO API */
  private static OWLJDom owlJDom = OWLJDom.getInstance();
  
  private boolean busy = false;
  /**
   * Set through shutdown() from the signal handler thread. The loop in evalRemote checks it before
   * each problem and again inside both failure handlers.
   */
  private boolean shutdown = false;
  
  /**
   * Read the contents of a file into a string.
   */
  public String readFile (String fileURL) {
    // Each byte becomes one char with no charset decoding. Any IOException, including a missing
    // file, gives null instead of throwing, so callers must test for null.
    FileInputStream fi = null;
    try {
	fi = new FileInputStream(fileURL);
        StringBuffer sb = new StringBuffer();
        for (int b = fi.read(); b > -1; b = fi.read()) {
          sb.append((char)b);
        }
        fi.close();
        return sb.toString();
    } catch (IOException e) {
      return null;
    } finally {
      if (fi != null) {
        try { fi.close(); } catch (Exception e2) {}
      }
    }
  }
  
  /**
   * Write the contents of a string into a file.
   */
  protected boolean writeFile(String fileName, String content) {
    FileOutputStream fo = null;
    try {
      fo = new FileOutputStream(fileName);
      // getBytes() encodes with the platform default charset.
      fo.write(content.getBytes());
      fo.close();
      return true;
    } catch (IOException e) {
      return false;
    } finally {
      if (fo != null) {
        try { fo.close(); } catch (Exception e2) {}
      }
    }
  }
  
  /**
   * Sends each problem listed in inputFileName, one path per line relative to tptpTestProblemDir,
   * to the broker operation "method". Each problem gets one row in the report: name, CPU seconds,
   * wall seconds, system, status, separated by tabs. The broker is given maxtime minus delay
   * seconds, e.g. 300 gives 299.
   */
  public void evalRemote(
                         String endpoint, 
                         String inputFileName, 
                         String tptpTestProblemDir, 
                         String method, 
                         int maxtime) 
  {
    /* Build the name of the report file */
    String reportFileName = null;
    
    // The label is the last path segment, e.g. "lists/probs.txt" gives "probs.txt".
    String[] tmp = inputFileName.split("/");
    String inputFileLabel;
    if(tmp.length > 1) {
        inputFileLabel = tmp[tmp.length - 1];
    }
    else {
        inputFileLabel = inputFileName;
    }
    
    Calendar cal = Calendar.getInstance();
    // The date is day-month-year without zero padding. Calendar.MONTH counts from zero, hence the
    // +1.
    reportFileName = msHome + "/etc/eval/" 
                     + inputFileLabel 
                     + "-remote-" + method
                     + "-" + maxtime + "sec-"
                     + cal.get(Calendar.DAY_OF_MONTH) 
                     + "-"
                     + (cal.get(Calendar.MONTH)+1) 
                     + "-" 
                     + cal.get(Calendar.YEAR) 
                     + ".dat";
    
    // Stays null if the method name is rejected. The close in the finally block then throws, and
    // that exception is only printed.
    FileOutputStream foTPTPEvalReport = null;
    
    try {
      /* Now start the AXIS client */
      if (method.equals("proveProblemOpt") || 
          method.equals("proveProblemSplit") || 
          method.equals("proveProblemSplitJoin") ||
          method.equals("proveProblemChoice")) {
        
        /* create output stream */
        foTPTPEvalReport = new FileOutputStream(reportFileName);
        
        /* read the problem file */
        String testNamesStr = readFile(inputFileName);
        
        /* split the problem names into an array */
        String testNames[] = testNamesStr.split("\n");
        
        /* get the number of test problems */
        int numberOfTests = testNames.length;
        
        /* constants */
        String[] testProblems = new String[numberOfTests];
        // Loop index. The failure handlers decrement it so the same problem runs once more.
        int i=0;
        // Counts the retry for the current problem. It is reset after a success or a GaveUp row.
        int attempts = 0;
        
        /* get time limit */
        Integer maxTimeI = new Integer(maxtime-delay);
        
        /* create AXIS service and its connection to the endpoint */
        Service serv = new Service();
        Call call = (Call) serv.createCall();
        call.setTargetEndpointAddress(new URL(endpoint));
		call.setOperationName(method);
        // The order of in0 and in1 must match the arguments passed to invoke: problem text, then
        // the time limit.
        call.addParameter("in0", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("in1", XMLType.XSD_INT, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        /* the timout is 2 minutes longer than the time limit */
        call.setTimeout(new Integer((maxtime+120) * 1000)); /* in miliseconds */
        String result = "";
        
        /* now do all the tests from the list */
        String behavior = "nn --";
        attempts = 0;
        String errorMsg = "";
        for (i = 0; i < numberOfTests; i++) {
        
          /* test if shutdown of evaluator is requested */
          if (shutdown) { 
            // Pushing i past the end stops the loop. The remaining problems get no row.
            i = numberOfTests;
            continue;
          }
          
          /* extract the problem name again and add it to the array */
          String[] tmp2 = (testNames[i].trim()).split("/");
          String inputFileLabel2;
          if(tmp2.length > 1) {
    		inputFileLabel2 = tmp2[tmp2.length - 1].trim();
          }
          else {
    		inputFileLabel2 = testNames[i].trim();
          }
          testProblems[i] = inputFileLabel2;

          /* building absolute path to the problem */
          String testProblemName = tptpTestProblemDir + "/" + testNames[i].trim();

          behavior = inputFileLabel2  + " \t 0" + " \t 0" + " \t " + "Unknown" + " \n";
          
          try {
			  /* read the problem file */
			  String testProblem = readFile(testProblemName);
			  // Exiting skips the finally block. Rows already written survive only because each
			  // write is flushed.
			  if (testProblem == null) {
			    System.out.println("Could not read problem file " + testProblemName);
			    System.exit(-1);
			  }
			    
			  /* invoke the broker service */
			  result = (String) call.invoke(new Object[] { testProblem, maxTimeI });

              /* parse the returned report for the
                 condition of an invocation failure by the broker */
              boolean failed;
              Element root = owlJDom.getRootElement(result);
              try {
                // A non-blank failure message means the broker failed. If the message cannot be
                // evaluated, the result is treated as a success.
                errorMsg = (OWLJDom.FAILURE_MESSAGE.valueOf(root));
                failed = (!errorMsg.trim().equals(""));
              } catch (JDOMException jde) {
                failed = false;
              }
              if (!failed) {
                /* the service could be invoced successfully by the broker */
                Double resultTime = (Double) OWLJDom.TIME_RESOURCE_WC.numberValueOf(root);
                Double resultCPUTime = (Double) OWLJDom.TIME_RESOURCE_CPU.numberValueOf(root);
                String resultStatus = OWLJDom.STATUS.valueOf(root);
                OWLJDom.POTENTIAL_ID.valueOf(root);
                String system = OWLJDom.SYSTEM.valueOf(root);
                
                /* did we get a valid system name? */
                if (system == null || system.trim().equals("")) {
                	// Lands in the generic handler below, which restarts the server and retries
                	// the problem.
                	throw new Exception("Could not determine name of the ATP system responsible for result.");
                }
                
                /* did get result status? */
                if (resultStatus == null || resultStatus.equals("")) {
                	resultStatus = "Unknown";
                }
                else {
                	// Keeps the text after the first '#', e.g. "ns#Theorem" gives "Theorem". A
                	// status without '#' is kept whole.
                	String arr[] = resultStatus.split("#");
                	if (arr.length > 1) {
                		resultStatus = arr[1];
                	}
                }

                /* build behaviour string */
                behavior = inputFileLabel2  + " \t" + resultCPUTime.intValue() + " \t" + resultTime.intValue() +
                       " \t" + system + "    \t" + resultStatus + "\n";
                // A success clears the retry state, so the next problem gets its own retry.
                attempts = 0;
                                        	
                /* write behaviour string to output stream */      	
                foTPTPEvalReport.write(behavior.getBytes());
                // Flushing after every row keeps the report complete up to the last problem, even
                // after System.exit.
                foTPTPEvalReport.flush();
              }
              else {
                /* the service could NOT be invoced successfully by the broker */
              	System.out.println("The invocation of some service by the MathServe broker failed:" +
              						"\n " + errorMsg + "\n");
              	// Only this broker failure is recorded as a Timeout row, and the loop continues.
              	// Any other failure message is thrown and handled as an error below.
              	if (errorMsg.indexOf("There is not enough time left") > -1) {
              		/* read the returned time from the report and create the
              		   corresponding abort entry in the report */
              		Double resultTime = (Double) OWLJDom.TIME_RESOURCE_WC.numberValueOf(root);
	                Double resultCPUTime = (Double) OWLJDom.TIME_RESOURCE_CPU.numberValueOf(root);
	                String system = "Broker";
            		String resultStatus = "Timeout";
	                
                    /* build behaviour string */
                    behavior = inputFileLabel2  + " \t" + resultCPUTime.intValue() + " \t" + resultTime.intValue() +
                               " \t" + system + "    \t" + resultStatus + "\n";
                    	
                    /* write behaviour string to output stream */      	
                    foTPTPEvalReport.write(behavior.getBytes());
                    foTPTPEvalReport.flush();
              	} else {
              		/* stop evaluation and throw exception */
              		throw new Exception(errorMsg);
              	}
              }
          }
          catch(AxisFault e) {
				// This handler must precede the Exception handler, because AxisFault is an
				// Exception subclass.
				System.out.println("Server is unreachable!" +
								   " \n" + e.getMessage() + "\n");
				/* test if shutdown of evaluator is requested */
				if (shutdown) { 
					// A shutdown during a failed call exits without restarting the server and
					// without a row for this problem.
					System.exit(-1);
				}
				/* restart server */
				System.out.print("Restarting server via XMLRPC interface...");
				boolean r = Restart.restart();
				if (r == false) {
					System.out.println("failed!");
					System.out.println("Could not restart server! Please restart manually! Exiting now...");
					System.exit(-1);
				} else {
					System.out.println("done!");
				}
                        		
				// On the first failure, i-- cancels the loop's i++ so the same problem is sent
				// again. On a second consecutive failure, a GaveUp row is written and the loop
				// moves on.
				if (attempts == 0 ) {
					attempts++;
                    /* retry the same problem once more */
					if (i >= 0) i--;
				}
				else {
	                attempts = 0;
	                       		
	                /* create error behaviour string */      	
	                behavior = inputFileLabel2  + " \t" + "0" + " \t" + "0" +
	                           " \t" + "Unknown" + "    \t" + "GaveUp" + "\n";
	                 
	                /* write behaviour string to output stream */      	
	                foTPTPEvalReport.write(behavior.getBytes());
	                foTPTPEvalReport.flush();
				}
          }
          catch(Exception e) {
				// Also catches the broker failures thrown above, a missing system name, and result
				// parsing errors.
				System.out.println(e.getClass().getName());
				
				/* test if shutdown of evaluator is requested */
				if (shutdown) { 
					System.exit(-1);
				}
                System.out.println("Some error occured! " + 
                				   "Restarting server via XMLRPC interface!");
				/* restart server */
				boolean r = Restart.restart();
				if (r == false) {
					System.out.println("Could not restart server! Exiting...");
					System.exit(-1);
				}
                        		
				if (attempts == 0 ) {
					attempts++;
                    /* retry the same problem once more */
					if (i >= 0) i--;
				}
				else {
	                attempts = 0;
	                       		
	                /* create error behaviour string */      	
	                behavior = inputFileLabel2  + " \t" + "0" + " \t" + "0" +
	                           " \t" + "Unknown" + "    \t" + "GaveUp" + "\n";
	                 
	                /* write behaviour string to output stream */      	
	                foTPTPEvalReport.write(behavior.getBytes());
	                foTPTPEvalReport.flush();
				}
          }
        }
      } else throw new Exception("The method " + method + " is not valid!");
      
    }
    catch (Exception e) {
      // A rejected method name, a bad endpoint URL, or any error outside the per-problem handlers
      // ends the run here.
      e.printStackTrace();
    }
    finally {
      try {
        foTPTPEvalReport.close();
      }
      catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }
  
  
  /**
   * Only sets the flag. A remote call already in progress runs to completion first.
   */
  public synchronized void shutdown() {
    shutdown = true;
  }
  
  public static void main(String[] args) {
    DOMConfigurator.configure(msHome
						    + File.separator + "conf" 
						    + File.separator + "log4j.xml");
    TPTPEval2 tptpEval = new TPTPEval2();
    
    /* register SIGINT and SIGTERM handlers so that the
       evaluator may terminate gracefully */
    Signal.handle(new Signal("INT"), new MyHandler(tptpEval));    
    Signal.handle(new Signal("TERM"), new MyHandler(tptpEval));
    
    /* parse CLI options */
    try {
      // Six arguments are required. The proxy is used only when both host and port are given.
      if(args.length < 6) {
        System.out.println("Usage: TPTPEval2 <hostname> <port> <method> " +
                           "<dir prefix for TSTP files> <TSTP problem list file> <time limit> [&proxy host &proxy port]");
        System.exit(1);
      }
      else {
	String endPoint;
        String proxyHost = null;
        String proxyPort = null;
        
        // With exactly seven arguments, the seventh is ignored.
        if (args.length > 7) {
            proxyHost = args[6];
            proxyPort = args[7];
        }
	  
        if(proxyHost != null && proxyPort != null) {
          // Empty proxy strings leave the proxy properties unset.
          if(proxyHost.equals("") || proxyPort.equals("")) {
            /* zero string parameters */
          }
          else {
            System.out.println("using proxy: " + proxyHost + ":" + proxyPort);
            System.setProperty("http.proxyHost",proxyHost);
            System.setProperty("http.proxyPort",proxyPort);
          }
        }
        endPoint = "http://" + args[0] + ":" + args[1] + "/axis/services/Broker";
        
        String method = args[2];
        String tptpDirPref = args[3];
        // A non-numeric time limit throws NumberFormatException, which leads to the usage text and
        // exit code 1.
        tptpEval.evalRemote(endPoint, args[4], tptpDirPref, method, new Integer(args[5]).intValue());
      }
      
    } catch(Exception e) {
      e.printStackTrace();
      System.out.println("FAILURE");
      System.out.println("Usage: TPTPEval2 <hostname> <port> <method> " +
                         "<dir prefix for TSTP files> <TSTP problem list file> <time limit> [&proxy host &proxy port]");
      System.exit(1);
    }
    
  }
  
  /**
   * Signal handler implementation for functionality triggered by SIGINT and SIGTERM signals.
   * 
   */
  static class MyHandler implements SignalHandler {
    TPTPEval2 evaluator;
    
    public MyHandler(TPTPEval2 evaluator) {
      this.evaluator = evaluator;
    }
    
    /**
     * Implementation of the signal handler that causes the evaluator
     * to shut down gracefully.
     */
    public void handle(Signal signal) {
      // Runs on the signal thread. It only requests a shutdown, which evalRemote acts on at its
      // next check.
      evaluator.shutdown();
    }
  }
}
