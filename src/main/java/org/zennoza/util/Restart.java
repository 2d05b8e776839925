/*
 * Asks a remote XML-RPC service to restart and reports success only when it answers "restarted".
 */
package org.zennoza.util;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.zennoza.core.BasicService;

public class Restart {
	
	public static boolean restart() {
		
	   // The host comes from BasicService.getSystemProperty, while port 12345 and the path /RPC2
	   // are fixed.
	   String serverURL = "http://"+BasicService.getSystemProperty("restart.server.host", "RESTART_SERVER_HOST")+":12345/RPC2";
	   Vector params = new Vector();
	   try {
          XmlRpcClient client = new XmlRpcClient(serverURL);
          Object restartResponse = client.execute("restart", params); 
          // A null response throws here and is caught, so it also returns false.
          if (!restartResponse.equals("restarted"))
        	  return false;
	   } catch (Exception e) {
          e.printStackTrace();
          return false;
	   }
	   return true;
	}
	
	public static void main(String[] args) throws Exception {
	 restart();
	}
  
}
