/*
 * Receives the XML-RPC calls that the Lisp process makes back to a TrampThread. It serves two
 * method names: initLispServer passes the Lisp server URL to the thread, and ready marks the
 * thread ready only when that connection already exists. All calls and their arguments are logged
 * to a file under the mathserv.home system property.
 */
package org.zennoza.trans;

import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcHandler;

public class TrampThreadXmlRpcHandler implements XmlRpcHandler {

	private static Logger logger =
		Logger.getLogger("TrampThreadXmlRpcHandler");

	/**
	 * When the property is unset, string concatenation makes the path begin with "null".
	 */
	private static String msHome = System.getProperty("mathserv.home");

	private static String logFileName =
		msHome + "/logs/trampxmlrpchandler.log";

	/**
	 * Opened once at class load with append false, so each run overwrites the file.
	 */
	private static FileAppender appender = newAppender(logFileName);

	private TrampThread tramp;

	public TrampThreadXmlRpcHandler(TrampThread tramp) {
		this.tramp = tramp;
		logger.setLevel(Level.ALL);
		logger.addAppender(appender);
		logger.debug("TrampThread XmlRpc handler started.");
	}

	/**
	 * Swallows every error and returns null when the file can't be opened.
	 */
	public static FileAppender newAppender(String fileLogFileName) {
		FileAppender appender = null;
		try {
			appender =
				new FileAppender(
					new SimpleLayout(),
					fileLogFileName,
					false);
		} catch (Exception e) {
		}
		return appender;
	}

	/**
	 * Registered as the default handler, so every method name Lisp sends arrives here. Unknown
	 * names and errors yield null.
	 */
	public Object execute(String methodName, Vector arguments) {
		try {
			logger.debug("RPC call method: " + methodName);
			logger.debug("args: " + arguments);
			for (int i = 0; i < arguments.size(); i++)
				logger.debug("args " + arguments.get(i) + " " + arguments.get(i).getClass());
			
			if (methodName.equals("initLispServer")) {
				// The first argument must be the Lisp server's URL string.
				String lispServer = (String) arguments.get(0);
				logger.debug("lisp server: " + lispServer);
				tramp.setLispServerConnection(lispServer);
				return new String("T");
			}
			if (methodName.equals("ready")) {
				logger.debug("lisp says that it is ready!");
				XmlRpcClient client = tramp.getLispServerConnection();
				// A ready call that comes before initLispServer gets "NIL" and leaves the thread
				// not ready.
				if (client != null) {
					tramp.setReady();
					return new String("T");
				} else {
					logger.debug(
						"Lisp server has not yet been initialised!");
					logger.debug("Returning NIL!");
					return new String("NIL");
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
