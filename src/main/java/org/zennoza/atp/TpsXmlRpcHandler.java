/*
 * Receives XML-RPC calls from the Lisp process and forwards them to the owning Tps: initLispServer
 * hands the Lisp server URL in its first argument to setLispServerConnection, and ready marks Tps
 * ready; both reply "T". Any other method, or any exception, gives null.
 */
package org.zennoza.atp;

import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.xmlrpc.XmlRpcHandler;

public class TpsXmlRpcHandler implements XmlRpcHandler {
  private static Logger logger = Logger.getLogger ("TpsXmlRpcHandler");
  private Tps tps;

  /**
   * Appends to logs/tpsxmlrpchandler.log under mathserv.home; each handler adds an appender to the
   * static logger.
   */
  public TpsXmlRpcHandler(Tps tps) {
    this.tps = tps;
    logger.setLevel (Level.ALL);
    FileAppender appender = null;
    try {
    appender = new FileAppender (new SimpleLayout (),
        		 System.getProperty("mathserv.home") + "/logs/tpsxmlrpchandler.log", true);
    } catch (Exception e) {}
    logger.addAppender (appender);
  }

  public Object execute (String method, Vector args) {
	try {
      logger.debug("RPC call method: " + method);
      logger.debug("args: " + args);
      for (int i=0; i<args.size(); i++)
        logger.debug("args " + args.get(i) + " " + args.get(i).getClass());
      if (method.equals ("initLispServer")) {
      	// reply of the lisp process after starting its server
        String lispServerURL = (String) args.get (0);
        logger.debug ("lisp server: " + lispServerURL);
        tps.setLispServerConnection (lispServerURL);
        return "T";
      }
      if (method.equals ("ready")) {
        logger.debug ("lisp says that it is ready!");
        tps.setReady ();
        return "T";
      }
	} catch (Exception e) {}
    return null;
  }
}
