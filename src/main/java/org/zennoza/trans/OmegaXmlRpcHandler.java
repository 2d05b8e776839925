/*
 * Answers XML-RPC calls from a Lisp process and forwards them to an Omega instance: initLispServer
 * hands over the Lisp server address, ready marks Omega as ready, and any other method name gets
 * the string NIL. Every call and its arguments are logged at debug level to a log file under the
 * mathserv.home directory, shared by all handler instances.
 */
package org.zennoza.trans;

import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.xmlrpc.XmlRpcHandler;

public class OmegaXmlRpcHandler implements XmlRpcHandler {

	private static Logger logger = Logger.getLogger("OmegaXmlRpcHandler");

	private static String msHome = System.getProperty("mathserv.home");

	private static String logFileName =
		msHome + "/logs/omegaxmlrpchandler.log";

	/**
	 * Built once when the class loads; the false flag makes the log file be overwritten rather
	 * than appended to, and if the file cannot be opened this stays null.
	 */
	private static FileAppender appender = newAppender(logFileName);

	private Omega omega;

	public OmegaXmlRpcHandler(Omega omega) {
		this.omega = omega;
		logger.setLevel(Level.ALL);
		logger.addAppender(appender);
		logger.debug("Omega XmlRpc handler started.");
	}

	public static FileAppender newAppender(String fileName) {
		FileAppender appender = null;
		try {
			appender =
				new FileAppender(new SimpleLayout(), fileName, false);
		} catch (Exception e) {
		}
		return appender;
	}


	public Object execute(String methodName, Vector args) {
		try {
			logger.debug("RPC call method: " + methodName);
			logger.debug("args: " + args);
			for (int i = 0; i < args.size(); i++)
				logger.debug(
					"args "
						+ args.get(i)
						+ " "
						+ args.get(i).getClass());
			if (methodName.equals("initLispServer")) {
				System.out.println("params for initLispServer" + args);
				// The Lisp server address comes from the second argument, not the first.
				String lispServer = (String) args.get(1);
				logger.debug("lisp server: " + lispServer);
				omega.setLispServerConnection(lispServer);
				return new String("T");
			} else if (methodName.equals("ready")) {
				logger.debug("lisp says that it is ready!");
				omega.setReady();
				return new String("T");
			} else {
				logger.debug("Lisp server has not yet been initialised!");
				logger.debug("Returning NIL!");
				return new String("NIL");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
