/*
 * Runs a batch of TPTP problems against a remote SOAP broker and records one tab-separated line
 * per problem in a .dat file under etc/eval. main parses the command line, optionally sets an HTTP
 * proxy and calls evalRemote. The INT and TERM handlers call shutdown, which sets the flag that
 * evalRemote checks before each problem, so an interrupted run stops at the next problem and still
 * closes its output file in the finally block. evalRemote reuses one Axis call for all problems,
 * reads each XML reply through OWLJDom's path objects and saves proof or saturation text under the
 * answer id. eval instead passes each listed problem file to TSTPCreator.
 */
package org.zennoza.eval;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.jdom.Element;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class TPTPEval {

    private static int delay = 1;
    protected static String msHome = System.getProperty("mathserv.home");
    public String TPTP_HOME = msHome + "/thirdParty/TPTPWorld";
    
    private static OWLJDom owlJDom = OWLJDom.getInstance();
    private boolean busy = false;
    private boolean shutdown = false;
    
    private TSTPCreator creator = new TSTPCreator();
    
    /**
     * Bytes map one-to-one onto chars, and an IOException gives null; a null problem list makes
     * evalRemote fail on split and end in its outer catch.
     */
    public String readFile(String outFileName) {
    	String result;
    	FileInputStream in = null;
    	try{
    		in = new FileInputStream(outFileName);
          	StringBuffer buff = new StringBuffer();
          	int c = in.read();
          	while(c>-1) {
	          	buff.append((char) c);
	          	c = in.read();
          	}
          	in.close();
          	result = buff.toString();
         	return result;
    	}catch(IOException ex) {
    		return null;
    	}finally{
    		try {
    			if( in != null ) in.close();
    		}catch(Exception ex) { }
    	}
    }

    /** 
     * write string s to file filename,
     * return true, iff write does not fail. */
    protected boolean writeFile(String filename, String s) {
    	FileOutputStream out = null; // declare a file output object
    	try{
	    	// open the file for writing.
	      	// If file already exists, override it!
	      	out = new FileOutputStream(filename);
	      	// The text is encoded with the platform default charset; evalRemote ignores a false
	      	// return.
	      	out.write(s.getBytes());
	      	out.close();
	      	return true;
    	}catch(IOException ex) {
	    	return false;
    	}finally{
    		try {
    			if( out != null ) out.close();
    		}catch(Exception ex) { }
    	}
    }
    
    public void eval(String golName, String problemSet, int timeLimit) {
    	Calendar cal = Calendar.getInstance();
    	String outFileName = (msHome + "/etc/eval/"
    		    + (problemSet + "-" + golName
    		    + "-" + timeLimit + "sec-" + cal.get(Calendar.DAY_OF_MONTH) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.YEAR)
    			+ ".dat"));
    	FileOutputStream out = null;
    	String listLocation = msHome + "/thirdParty/TPTPWorld/NewSPCLists/" + problemSet;
    	String golText = msHome + "/thirdParty/golog/dtgolog/" + golName;
    	try {
    		out = new FileOutputStream(outFileName);
    		String text = readFile(golText);
    		String problemText = readFile(listLocation);
    		String[] lines = problemText.split("\n");
    		int l = lines.length;
    		String[] probName = new String[l];
    		String[] probFileName = new String[l];
    		for( int i=0; i<l; i++ ) {
    			String aLine = lines[i];
    			// List lines are split on three spaces, and the directory is the name's first
    			// three letters, the TPTP domain prefix, so PUZ001-1 resolves to
    			// Problems/PUZ/PUZ001-1.p.
    			String[] fields = aLine.split("   ");
    			if( fields.length > 1 ) {
    				String name = fields[0].trim();
    				// A name shorter than three characters throws here, which ends the whole loop
    				// in the outer catch.
    				String dir = name.substring(0,3);
    				probName[i] = name;
    				probFileName[i] = TPTP_HOME + "/TPTP/Problems/" +  dir + "/" + name + ".p";
    				creator.tstpFile2OWLSQuery(probFileName[i]);
    			}
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		try {
        		out.close();
        	}catch(Exception ex2) {
        		ex2.printStackTrace();
        	}
    	}
    }

    public void evalRemote(String remoteHost, String problemSet, String tstpLibDir,
    		String method, int timeLimit) {
    	Calendar cal = Calendar.getInstance();
    	// Calendar.MONTH counts from 0, hence the +1 in the file name.
    	String outFileName = (msHome + "/etc/eval/"
    		    + ((problemSet) + "-remote-" + method
    		    + "-" + timeLimit + "sec-" + cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.YEAR)
    			+ ".dat"));
    	FileOutputStream out = null;
    	String listLocation = msHome + "/thirdParty/TPTPWorld/NewSPCLists/" + problemSet;
    	try {
    		// Only these four broker operations are accepted; any other name fails before the
    		// output file is created.
    		if( !(method.equals("proveProblemOpt") || method.equals("proveProblemSplit") 
    				|| method.equals("proveProblemChoice")
    				|| method.equals("proveProblemSplitJoin")) ) {
    			throw new Exception("The method " + method + " is not valid!");
    		}
    		out = new FileOutputStream(outFileName);
    		String problemText = readFile(listLocation);
    		String[] lines = problemText.split("\n");
    		int l = lines.length;
    		String[] probName = new String[l];
    		String[] probFileName = new String[l];
    		// The service gets one second less than the limit, so 300 becomes 299.
    		Integer timeIntg = new Integer(timeLimit - delay);
    		
    	    org.apache.axis.client.Service service1 = new org.apache.axis.client.Service();
            org.apache.axis.client.Call call1;
            
            call1 = (org.apache.axis.client.Call) service1.createCall();
            call1.setTargetEndpointAddress(new java.net.URL(remoteHost));
            call1.setOperationName(method);
            
            // in0 carries the problem text and in1 the time limit, matching the argument array
            // passed to invoke.
            call1.addParameter("in0", org.apache.axis.encoding.XMLType.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
            call1.addParameter("in1", org.apache.axis.encoding.XMLType.XSD_INT, javax.xml.rpc.ParameterMode.IN);
            call1.setReturnType(org.apache.axis.encoding.XMLType.XSD_STRING);
            
            // The client waits 40 seconds beyond the limit, given in milliseconds: 300 gives
            // 340000, so a reply that uses the full server time can still arrive.
            call1.setTimeout(new Integer((timeLimit+40)*1000));
            
            for( int i=0; i<l; i++ ) {
            	// Setting i to l ends the loop at its next test; problems after that point get no
            	// line.
            	if( shutdown ) {
            		// STOP THIS EVALUATION
            		i = l;
            	} else {
	    			String aLine = lines[i];
	    			String name = aLine;
	    			String dir = "UKN";
	    			// Names of at least three characters use their first three as the directory;
	    			// shorter ones go to UKN.
	    			if( aLine.length() > 2 ) {
	    				dir = name.substring(0,3);
	    			}
	    			probName[i] = name;
	    			probFileName[i] = tstpLibDir + "/" +  dir + "/" + name + ".p";
	    			// This default line is kept when reading the file, the call or parsing throws,
	    			// so a failed problem still gets a row with zero times and Unknown.
	    			String line = probName[i] + " \t 0 \t 0 \t Unknown \n";
	    			try {
		    	        String tstpText = readFile(probFileName[i]);
		    	        String resultXML = (String) call1.invoke(new Object[] { tstpText, timeIntg });
		    	        Element resultElement = owlJDom.getRootElement(resultXML);
		    	        Double timeWall = (Double) OWLJDom.TIME_RESOURCE_WC.numberValueOf(resultElement);
		                Double timeCpu = (Double) OWLJDom.TIME_RESOURCE_CPU.numberValueOf(resultElement);
		                String answer = OWLJDom.STATUS.valueOf(resultElement);
		                String id = OWLJDom.POTENTIAL_ID.valueOf(resultElement);
		                if( answer == null || answer.equals("") ) {
		                    answer = "Unknown";
		                } else {
		                	// Only the part after the first # is kept, so ...#Theorem gives
		                	// Theorem; a status without # is kept whole.
		                	String[] answerFields = answer.split("#");
		                	if( answerFields.length > 1 ) {
		                		answer = answerFields[1];
		                	}
		                }
		                // intValue truncates the times to whole seconds; the id also names the
		                // .tstp file written below.
		                line = probName[i] 
                					+ " \t" + timeCpu.intValue() 
                					+ " \t" + timeWall.intValue()
                					+ " \t" + id + "    \t"
                					+ answer
                					+ "\n";
	                  
		                // write TSTP
		                if( answer.equals("Unsatisfiable")
			            		|| answer.equals("Theorem") ) {
        				    // A missing proof node only skips the write, but an exception here
        				    // exits the JVM with status 1 and ends the whole run; rows already
        				    // written were flushed.
        				    try {
        				    	Element tstp = (Element) OWLJDom.PROOF_FORMAL_PROOFS.
        				    					selectSingleNode(resultElement);
        				    	if( tstp != null ) {
        				    		writeFile(msHome + "/etc/data/tstp/"
        				    				+ id + ".tstp",tstp.getTextTrim());
        				    	}
        				    }catch(Exception exc) {
        				    	exc.printStackTrace();
        				    	// ASSERTION THAT TSTP IS THERE
        				    	System.exit(1);
        				    }
                    	}
		                // Satisfiable answers save the same node's text, here a saturation, under
		                // the same id-based name, with the same exit-on-exception rule.
		                if( answer.equals("CounterSatisfiable")
		                	|| answer.equals("Satisfiable") ) {
                    	// write Saturation
        				    try {
        				    	Element tstp = (Element) OWLJDom.PROOF_FORMAL_PROOFS.
        				    					selectSingleNode(resultElement);
        				    	if( tstp != null ) {
        				    		writeFile(msHome + "/etc/data/tstp/"
        				    				+ id + ".tstp",tstp.getTextTrim());
        				    	}
        				    }catch(Exception exc) {
        				    	exc.printStackTrace();
        				    	// ASSERTION THAT TSTP IS THERE
        				    	System.exit(1);
        				    }
                    }
	    			}catch(Exception ex) {
	    				ex.printStackTrace();
	    			}
	    			System.out.println(line);
	    			// Flushing after each problem keeps each finished row on disk even if the run
	    			// is ended by exit, signal or crash.
	    			out.write(line.getBytes());
	    			out.flush();
	            }
	          
            }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		try {
        		out.close();
        	}catch(Exception ex2) {
        		ex2.printStackTrace();
        	}
    	}
    }
    
    public synchronized void shutdown() {
    	shutdown = true;
    }
    
    /**
     * Starts an evaluation against a remote broker service
     * @param args
     */
    public static void main(String[] args) {
    	TPTPEval eval = new TPTPEval();
    	Signal.handle(new Signal("INT"), new MyHandler(eval)); 
        Signal.handle(new Signal("TERM"), new MyHandler(eval)); 
    	try {
	    	// Six arguments are required; with fewer, the usage text is printed and the JVM exits
	    	// with status 1.
	    	if (args.length < 6) {
	    		System.out.println(
	    		"Usage: TPTPEval <hostname> <port> <method> <dir prefix for TSTP files> <TSTP problem list file> <time limit> [&proxy host &proxy port]");
	    		System.exit(1);
	    	}
	    	else {
	    		// configure proxy if given
	    		if (args.length > 7) {
	    			String proxyHost = args[6];
	    		    String proxyPort = args[7];
	    		    if( ! proxyHost.equals("") && ! proxyPort.equals("") ) {
	    		    	System.out.println("using proxy: " + proxyHost + ":" + proxyPort);
		    		    System.setProperty("http.proxyHost",proxyHost);
		    		    System.setProperty("http.proxyPort",proxyPort);
	    		    }
	    		}
	    		// The endpoint is always the Broker service under /axis/services on the given host
	    		// and port.
	    		String url = "http://" + args[0] + ":" + args[1]
		        				+ "/axis/services/Broker";
	    		String method = args[2];
	    		String tstpLibDir = args[3]; 
		    	// A non-numeric time limit throws NumberFormatException, which lands in the catch
		    	// below and ends with FAILURE, the usage text and exit code 1.
		    	eval.evalRemote(url,args[4],tstpLibDir,method,new Integer(args[5]).intValue());
		    } 
	    } catch (Exception e) {
	    	e.printStackTrace();
	      	System.out.println("FAILURE");
    		System.out.println(
    		"Usage: TPTPEval <hostname> <port> <method> <dir prefix for TSTP files> <TSTP problem list file> <time limit> [&proxy host &proxy port]");
    		System.exit(1);
	    }
	}
    
    /**
     * Holds the evaluation to stop and forwards any handled signal to its shutdown, so the running
     * loop finishes its current problem and then leaves.
     */
    static class MyHandler implements SignalHandler {
    	TPTPEval myObj;
    	public MyHandler(TPTPEval myObj) {
    		this.myObj = myObj;
    	}
    	public void handle(Signal sig) {
    		myObj.shutdown();
    	}
    }
}
