package org.zennoza.trans;

import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.xmlrpc.XmlRpcHandler;

/*
* XmlRpc Handler for calls from the Lisp side: returns "T" on success,
* "NIL" if the Lisp server has not yet been initialised
*/
public class OmegaThreadXmlRpcHandler implements XmlRpcHandler {

	private static Logger logger =
				Logger.getLogger("OmegaThreadXmlRpcHandler");
	private static String msHome = System.getProperty("mathserv.home");
	private static String logFileName=
		msHome+"/logs/omegaxmlrpchandler.log";
	/**
	 * Created once, when the class loads, and shared by every handler. It is null if the file
	 * cannot be opened.
	 */
	private static FileAppender appender = newAppender
										(logFileName);
	private OmegaThread omega;

	public OmegaThreadXmlRpcHandler(OmegaThread omega) 
	{
		this.omega = omega;
		logger.setLevel(Level.ALL);
		logger.addAppender(appender);
			
		logger.debug("OmegaThread XmlRpc handler started.");
	}

	public static FileAppender newAppender(String s) {
	FileAppender result=null;
		try { result = new FileAppender(new SimpleLayout(), s,
						false); } 
		catch (Exception e) {}
		return result;
	}

	/*
	* handles the "initLispServer" and "ready" calls of the Lisp process
	* @param method name of the called method
	* @param args arguments of the call
	* @return "T", "NIL" or null for unknown methods
	*/
	public Object execute(String method,Vector args) {
	try {	
		logger.debug("RPC call method: "+method);
		int i;
		for (i=0;i<args.size();i++)
				logger.debug("arg "+args.get(i)+" "+args.get(i).getClass());
		if (method.equals("initLispServer"))
			{
				// The Lisp server URL is taken from the second argument. Fewer than two arguments
				// make the call return null.
				String server_url= (String) args.get(1);
				logger.debug("lisp server: "+server_url);
				omega.setLispServerConnection(server_url);
				return new String("T");
			}
		else if (method.equals("ready"))
			{
				logger.debug("lisp says that it is ready!");
				// "ready" is accepted only after "initLispServer" has set a connection. Before
				// that, the answer is "NIL".
				if (omega.getLispServerConnection()!=null)
					{
						omega.setReady();
						return new String("T");
					}
				else
					{
						logger.debug("Lisp server has not yet been initialised!");
						logger.debug("Returning NIL!");
						return new String("NIL");
					}
			}
		else return null; // unknown method
		} catch (Exception e) { e.printStackTrace(); return null;}
	}

}
