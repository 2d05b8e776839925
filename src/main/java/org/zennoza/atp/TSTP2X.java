/*
 * Converts theorem-proving problems and proofs between formats by running the external tptp2X tool
 * and a Prolog TSTP-to-XML translator, then applies XSLT stylesheets to the XML. Each conversion
 * writes its input to a file and builds a shell command with quoted arguments. The command runs
 * through sh -c with an environment array built from system properties. The output file is found
 * by joining a name part looked up by target with an extension looked up by source format.
 * tstp2Post and tstp2OMDoc feed tstp2XTstp's XML into a stylesheet, sharing the instance's
 * transformer and counter.
 */
package org.zennoza.atp;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.core.BasicService;

/**
 * Utility for calling TPTP2X.
 *
 */

public class TSTP2X extends BasicService
{    
	static boolean verbose = true;

	private static String sep = File.separator;
	    
	public String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");
	public String TPTP = TPTP_HOME + "/TPTP";
	public String SWI_HOME = getSystemProperty("tptp.swi.prolog", "TPTP_SWI_PROLOG");
	public String YAP_HOME = getSystemProperty("tptp.yap.prolog", "TPTP_YAP_PROLOG");

	/**
	 * Java initializes instance fields in textual order, so this array must stay below the home
	 * fields it reads. For example, a TPTP home of /opt/tptp gives TPTP=/opt/tptp/TPTP.
	 */
	public String[] tptp_envs = 
	{
		"TPTP_HOME=" + TPTP_HOME,
		"TPTP=" + TPTP, 
		"TPTPDirectory=" + TPTP_HOME,
		"SWI_HOME=" + SWI_HOME,
		"YAP_HOME=" + YAP_HOME,
		"YAPBINDIR=" + YAP_HOME + sep + "bin",
		"YAPLIBDIR=" + YAP_HOME + sep + "lib" + sep + "Yap",
		"YAPSHAREDIR=" + YAP_HOME + sep + "share" + sep + "Yap"
	};
	
	public String tptp2XPath = TPTP_HOME + sep + "TPTP" + sep + "TPTP2X";
	public String tptp2xExecutable = findSystemExecutable(tptp2XPath, "tptp2X", "tptp2X.exe");

	public String tptp2PostXslFile = getSystemProperty("tptp.post.xsl", "TPTP_POST_XSL");
	public String tptp2OMDocXslFile = getSystemProperty("tptp.omdoc.xsl", "TPTP_OMDOC_XSL");
	public String TRANS_HOME = getSystemProperty("tstp.transform.home", "TSTP_TRANSFORM_HOME");
	public String yapExecutable = findSystemExecutable(YAP_HOME + sep + "bin", "yap", "yap.exe");
	public String tstp2xtstpSWI = findSystemExecutable(TRANS_HOME, "tstp2xtstp.swi", "tstp2xtstp.swi");

	private static Logger logger = Logger.getLogger("TSTP2X");
	private static String logFileName = getSystemProperty("tstp2x.log.file", "TSTP_LOG_FILE");
	/**
	 * Static, so one appender is created at class load and shared by every instance.
	 */
	private static FileAppender appender = newAppender(logFileName);

	private int counter = 0;
	private Transformer transformer;
	
	public static final int defaultNice = 15;
	public Throwable exception;
	/**
	 * Values are a single String, the exact name part for that target, or a String[] of candidates
	 * tried in order, where the first existing file wins; for example stdfof tries problem+stdfof
	 * then plain problem.
	 */
	private HashMap transformSuffix = new HashMap();
	/**
	 * Keys include one entry with literal double quotes, which shellQuote strips before the value
	 * reaches the shell.
	 */
	private HashMap systemSuffix;
    
	public TSTP2X()
	{
		super();
	    
		transformSuffix.put("rm_equality:stfp+stdfof", "+rm_eq_stfp+stdfof");
		transformSuffix.put("rm_equality:rstfp", "+rm_eq_rstfp");
		transformSuffix.put("rm_equality:stfp", "+rm_eq_stfp");
		transformSuffix.put("stdfof", new String[] {"+stdfof", ""});
		transformSuffix.put("add_equality:r", new String [] {"+eq_r", "+noeq"});
		transformSuffix.put("add_equality", new String[] {"+eq_r", "+noeq", "+eq_rstfp"});
		transformSuffix.put("cnf:otter", "+cnf_otter");
		transformSuffix.put("cnf:otter+rm_equality:rstfp", "+cnf_otter+rm_eq_rstfp");
		transformSuffix.put("otter", "+rm_eq_stfp");
		transformSuffix.put("dfg", "+rm_eq_rstfp");
		transformSuffix.put("waldmeister", "+rm_eq_rstfp+cnf_otter");
		transformSuffix.put("none", "");
    
		systemSuffix = new HashMap();
		systemSuffix.put("otter", ".in");
		systemSuffix.put("mace4", ".in");
		systemSuffix.put("prover9", ".in");
		systemSuffix.put("\"otter:hypothesis:set(auto),clear(print_given)\"", ".in");
		systemSuffix.put("bliksem", ".blk");
		systemSuffix.put("dfg", ".dfg");
		systemSuffix.put("tptp", ".tptp");
		systemSuffix.put("oldtptp", ".oldtptp");
		systemSuffix.put("protein", ".tme");
		systemSuffix.put("sem", ".sem");
		systemSuffix.put("sem:all:1", ".sem");
		systemSuffix.put("waldmeister", ".pr");
    
		// The second setLevel overrides the first, so this logger stays off unless its level is
		// changed elsewhere.
		logger.setLevel(Level.ALL);
		logger.setLevel(Level.OFF);
		// Clearing first keeps repeated construction from attaching the shared static appender
		// more than once.
		logger.removeAllAppenders();
		logger.addAppender(appender);
	}

	public String tstp2X(String problem, String from, String to)
	{
		File file = null;
		File file2 = null;
	
		try
		{
			// The problem is written as problem.p in a fresh temp directory, so output names start
			// with problem.
			mkTempDir("tptp2x");
    
			String tempDir = this.tempDir.getAbsolutePath();
			String p = tempDir + sep + "problem.p";
			file = new File(p);
			writeFile(file, problem.trim());
    
			// The shell performs the stdout redirection into msHome/logs, which is why the command
			// runs through sh -c below.
			String command = 
					tptp2xExecutable
					+ " -f " + shellQuote(from) + " -t " + shellQuote(to) 
					+ " -d " + shellQuote(tempDir) + " " + shellQuote(p) + " > " + msHome + sep
					+ "logs" + sep + "tptp2x_prolog.out";
			logger.debug("[TPTP2X] starting tptp2X...\n" + command);
    
			exec(new String[] {"sh", "-c", command}, tptp_envs,false,true);
			String result;
    
			// The name part is keyed by the target and the extension by the source format, each
			// exactly as passed in.
			Object property = this.transformSuffix.get(to);
			String sysSuffix = (String)this.systemSuffix.get(from);
    
			if (property instanceof String[])
			{
				// try all possible suffixes
				String candidateFile;
				String[] suffixes = (String[])property;
				for (int i = 0; i < suffixes.length; i++) {
					logger.debug("[TPTP2X] suffix: " + suffixes[i]);
					logger.debug("[TPTP2X] suffix2: " + sysSuffix);
					// For example, target add_equality:r from otter tries problem+eq_r.in, then
					// problem+noeq.in.
					candidateFile = tempDir + sep + "problem" + suffixes[i] + sysSuffix;
					file2 = new File(candidateFile);
					logger.debug("[TPTP2X] reading possible output file " + candidateFile);
					if (file2.exists())
					{
						logger.debug("[TPTP2X] reading possible output file " + candidateFile);
						result = readFile(file2);
						logger.debug("[TPTP2X] result: " + result);
						return result;
					}
				}
				//no solution found
				return null;
			}
			else
			{
				// only one suffix
				String candidateFile = tempDir + sep + "problem" + property + sysSuffix; 
				file2 = new File(candidateFile);
				logger.debug("[TPTP2X] reading output file " + candidateFile);
				result = readFile(file2);
				logger.debug("[TPTP2X] result: " + result);
				return result;
			}
		}
		catch (Exception e)
		{
			logger.debug("[TSTP2X] Exception " + e);
		}
		finally
		{
			// This runs after a return value has been read, so deleting the input, the last
			// candidate and the directory never loses the result.
			if (file != null)
				file.delete();
			if (file2 != null)
				file2.delete();
			removeTempDir();
		}
		return null;
	}
	
	/**
	 * Output files are written to the system temp dir and are named
	 * after the input file without its extension.
	 * 
	 */
	public File tstp2X(File in, String from, String to)
	{
		File file2 = null;
	
		try
		{
			// Output goes to the system temp directory and is not deleted here, so the caller owns
			// the returned file.
			String tempDir =System.getProperty("java.io.tmpdir");
			String p = in.getAbsolutePath();
			
			//name without extension
			String name = in.getName();
			int index = name.lastIndexOf(".");
			// Requiring index > 0 keeps a dot-leading name such as .hidden whole; agatha-fof.tptp
			// becomes agatha-fof.
			if(index>0)name = name.substring(0,index);
			logger.debug("name "+name);
			logger.debug("index1 "+index);
			
			String command = 
					tptp2xExecutable
					+ " -f " + shellQuote(from) + " -t " + shellQuote(to) 
					+ " -d " + shellQuote(tempDir) + " " + shellQuote(p);
			logger.debug("[TPTP2X] starting tptp2X...\n" + command);
    
			exec(new String[] {"sh", "-c", command}, tptp_envs,false,true);
    
			Object property = this.transformSuffix.get(to);
			String sysSuffix = (String)this.systemSuffix.get(from);
    
			if (property instanceof String[])
			{
				// try all possible suffixes
				String candidateFile;
				String[] suffixes = (String[])property;
				for (int i = 0; i < suffixes.length; i++) {
					logger.debug("[TPTP2X] suffix: " + suffixes[i]);
					logger.debug("[TPTP2X] suffix2: " + sysSuffix);
					candidateFile = tempDir + sep + name + suffixes[i] + sysSuffix;
					file2 = new File(candidateFile);
					if (file2.exists())
					{
						return file2;
					} 
					
					// Logged only on a miss, just before the next candidate is tried.
					logger.info(" file does not exist: "+file2.getAbsolutePath());
				}
				//no solution found
				return null;
			}
			else
			{
				// only one suffix
				String candidateFile = tempDir + sep + name + property + sysSuffix;
				logger.debug("[TPTP2X] new file : " + candidateFile);
				file2 = new File(candidateFile);
				if (file2.exists())
				{
					return file2;
				}
				else
				{
					logger.debug("file not found : " + candidateFile);
					return null;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure yields null, the same as a missing output file.
			logger.debug("[tstp2xtstpx] Exception " + e);
			return null;
		}
	}
	
	public String tstp2XTstp(String tstp)
	{
		File file1 = null;
		File file2 = null;
		
		try
		{
			// Both temp files exist before any early return, so the finally block can delete them
			// on every path.
			file1 = File.createTempFile("tstp2xtstp", ".tstp");
			file2 = File.createTempFile("tstp2xtstp", ".xtstp");
			
			
			writeFile(file1, tstp);
			// An input of 80001 characters comes back unchanged rather than translated.
			if(tstp.length()>80000){   // long inputs are returned untranslated
				return tstp;
			}

			// Both paths sit in single quotes inside the Prolog goal, which is itself one
			// double-quoted shell word, so the goal reads file1 and writes the XML to file2.
			String command =
					yapExecutable
					+ " -G256m -s " + tstp2xtstpSWI
					+ " -g \"tstp_to_xtstp('" + file1.getAbsolutePath()
					+ "', '" + file2.getAbsolutePath() + "').\""
					+ " -t \"halt.\""
					+ " > /dev/null";
			logger.debug("[tstp2xtstp] command: " + command);
    
			String[] cmds = new String[] {"sh", "-c", command};
			logger.debug("[tstp2xtstp] starting translation...");
			start(command, tptp_envs, 15, 5);
			logger.debug("reading result..." + file2.getAbsolutePath());
			// The result is whatever the translator left in file2 once start returns.
			return readFile(file2);
		}
		catch (Exception e)
		{
			logger.debug("[tstp2xtstpx] Exception " + e);
		}
		finally
		{
			try
			{
				if (file1 != null) file1.delete();
				if (file2 != null) file2.delete();
			}
			catch (Exception e)
			{
				logger.debug("[tstp2xtstp] Exception " + e);
			}
		}
		return null;
	}
	
	public String tstp2Post(String tstp) throws TransformerException
	{
		// The pre-increment makes the first call use suffix 1, and the same counter value tags
		// this call's tstp, xtstp and post snapshots.
		writeFile(msHome + "/etc/data/tstp/tstp2x-tstp" + ++counter, tstp);
		String xtstp = tstp2XTstp(tstp);
		writeFile(msHome + "/etc/data/tstp/tstp2x-xtstp" + counter, xtstp);
		// The stylesheet path comes from a property and is read and compiled again on every call.
		String tst = readFile(tptp2PostXslFile);
		StringReader reader = new StringReader(tst);
    
		TransformerFactory transFac = TransformerFactory.newInstance();
		transformer = transFac.newTransformer(new StreamSource(reader));
		StringWriter output = new StringWriter();
		// The XML from tstp2XTstp is the transform input; the text result is snapshotted and
		// returned.
		transformer.transform(new StreamSource(new StringReader(xtstp)), new StreamResult(output));
		writeFile(msHome + "/etc/data/tstp/tstp2x-post" + counter, output.toString());
		return output.toString();
	}
	
	public String tstp2OMDoc(String tstp) throws TransformerException
	{
		// Same pipeline as tstp2Post with the OMDoc stylesheet and no snapshot files.
		String xtstp = tstp2XTstp(tstp);
		logger.debug("[TPTP2OMDoc] XTSTP " + xtstp);
		String tst = readFile(tptp2OMDocXslFile);
		StringReader reader = new StringReader(tst);
    
		TransformerFactory transFac = TransformerFactory.newInstance();
		transformer = transFac.newTransformer(new StreamSource(reader));
		StringWriter output = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xtstp)), new StreamResult(output));
		return output.toString();
	}
	
	public void test()
	{
		// This local shadows the inherited msHome, so example paths come straight from the
		// mathserv.home property.
		String msHome = System.getProperty("mathserv.home");
		logger.info("msHome: " + msHome);
    
		String tst = null;
		try 
		{
			String s = readFile(msHome + "/examples/tptp/agatha-fof.tptp");
      
			File in = new File(msHome + "/examples/tptp/agatha-fof.tptp");
      
			File in2 = in;
			String from = "dfg";
			String to = "rm_equality:rstfp";
      
			logger.info("old problem: " + in2);
			// With source dfg and target rm_equality:rstfp, the expected output is
			// agatha-fof+rm_eq_rstfp.dfg in the temp directory.
			File out = tstp2X(in2, from, to);
      
			String result = readFile(out);
            
			logger.info("new problem: " + result);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void main (String[] args) throws Exception
	{
		System.getProperty("mathserv.home");
		// The constructor fills the suffix tables and logger, which test relies on.
		TSTP2X t = new TSTP2X();
		t.test();
	}

	/**
	 * Quotes a value as a single shell word. A value already wrapped in
	 * double quotes is passed with those quotes removed, as the shell would.
	 */
	private static String shellQuote(String arg)
	{
		// String.valueOf turns null into the text null, so quoting never throws.
		String value = String.valueOf(arg);
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
			value = value.substring(1, value.length() - 1);
		// Each inner single quote becomes '\'' so the whole value stays one word; it's becomes
		// 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Routes XSLT errors, fatal errors and warnings to the logger at debug, fatal and info levels.
	 */
	private class MyListener implements ErrorListener
	{
		public void error(TransformerException exception) { logger.debug(exception); }
		public void fatalError(TransformerException exception) { logger.fatal(exception); }
		public void warning(TransformerException exception) { logger.info(exception); }
	}

}
