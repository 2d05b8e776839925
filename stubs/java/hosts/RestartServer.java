// Stand-in for the restart server that org.zennoza.util.Restart calls (and eval.TPTPEval2 through
// it): the host that restarts the reasoning services when they stop answering. It serves the
// XML-RPC method "restart" (no arguments) at http://<this machine>:<port>/RPC2. Each call runs the
// restart command given on the command line and answers "restarted" when it exits with 0, else
// "failed: exit <code>". Restart reaches it through the config key restart.server.host and port 12345.
// Start: java -cp <classpath> hosts.RestartServer 12345 <command> [<argument>...]
package hosts;

import java.util.Arrays;

import org.apache.xmlrpc.WebServer;

public class RestartServer {

    private final WebServer server;

    public RestartServer(int port, String[] command) {
        server = new WebServer(port);
        server.addHandler("$default", new Handler(command));
    }

    public void start() {
        server.start();
    }

    public void shutdown() {
        server.shutdown();
    }

    /** The methods XML-RPC clients may call. */
    public static class Handler {
        private final String[] command;

        public Handler(String[] command) {
            this.command = command;
        }

        public String restart() throws Exception {
            int code = new ProcessBuilder(command).inheritIO().start().waitFor();
            return code == 0 ? "restarted" : "failed: exit " + code;
        }
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: hosts.RestartServer <port> <command> [<argument>...]");
            System.exit(2);
        }
        String[] command = Arrays.copyOfRange(args, 1, args.length);
        new RestartServer(Integer.parseInt(args[0]), command).start();
        System.out.println("restart server on port " + args[0] + ", restart command: " + String.join(" ", command));
    }
}
