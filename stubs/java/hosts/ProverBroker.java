// Stand-in for the XML-RPC prover broker that org.zennoza.core.LispClient and
// org.zennoza.texmacs.TestTexmacsServer call (reached through the config key prover.broker.address):
// a host that starts prover services on request. At
// http://<address>/RPC2/Broker it serves getService(<prover>), which starts a service of that prover
// at a path of its own and answers the service's URL. A service takes
//   prove(<struct>)  "1": the problem, "syntax": its syntax, "timeout": seconds (optional),
//                    "replyWith": a struct naming the keys wanted (state, output, time; all when
//                    it is missing). Answers a struct: state (the prover's verdict in SZS words:
//                    Unsatisfiable, Satisfiable, Theorem, ..., Timeout, Unknown), output (what the
//                    prover printed), time (wall-clock seconds).
//   kill(...)        ends the service.
// The provers are the programs the project's own prover services run: OTTER (syntax otter) is
// <otter.home>/otter reading the problem on its standard input, SPASS (syntax dfg) is
// <spass.home>/spass [-TimeLimit=<timeout>] <problem file>, EPROVER (syntax tptp, TPTP-2 as
// input_formula) is <e.home>/eproof --tptp-in -xAuto -tAuto [--cpu-limit=<timeout>] <problem file>.
// Start: java -cp <classpath> -Dmathserv.home=<checkout> hosts.ProverBroker <port>
package hosts;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlrpc.XmlRpcServer;
import org.zennoza.core.BasicService;

import com.sun.net.httpserver.HttpServer;

public class ProverBroker {

    private final HttpServer server;
    private int services = 0;

    public ProverBroker(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        serve("/RPC2/Broker", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(String path, Object handler) {
        XmlRpcServer rpc = new XmlRpcServer();
        rpc.addHandler("$default", handler);
        server.createContext(path, exchange -> {
            byte[] answer = rpc.execute(exchange.getRequestBody());
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    /** Starts a service of the named prover (OTTER, SPASS or EPROVER); answers its URL. */
    public synchronized String getService(String prover) throws Exception {
        if (!prover.equals("OTTER") && !prover.equals("SPASS") && !prover.equals("EPROVER")) {
            throw new Exception("no prover " + prover + " here (OTTER, SPASS, EPROVER)");
        }
        String path = "/RPC2/" + prover + "-" + (++services);
        serve(path, new Prover(prover, path));
        return "http://localhost:" + getPort() + path;
    }

    /** One prover service. */
    public class Prover {
        private final String prover;
        private final String path;

        Prover(String prover, String path) {
            this.prover = prover;
            this.path = path;
        }

        public Hashtable prove(Hashtable params) throws Exception {
            String syntax = String.valueOf(params.get("syntax"));
            boolean otter = prover.equals("OTTER");
            boolean e = prover.equals("EPROVER");
            String reads = otter ? "otter" : e ? "tptp" : "dfg";
            if (!syntax.equals(reads)) {
                throw new Exception(prover + " reads " + reads + " syntax, not " + syntax);
            }
            Integer timeout = (Integer) params.get("timeout");
            File problem = File.createTempFile("broker", "." + reads);
            File out = File.createTempFile("broker", ".out");
            try {
                Files.write(problem.toPath(), String.valueOf(params.get("1")).getBytes(StandardCharsets.UTF_8));
                ProcessBuilder command = otter
                    ? new ProcessBuilder(home("otter.home", "OTTER_HOME") + "/otter").redirectInput(problem)
                    : e && timeout == null
                    ? new ProcessBuilder(home("e.home", "E_HOME") + "/eproof", "--tptp-in", "-xAuto", "-tAuto", problem.getPath())
                    : e
                    ? new ProcessBuilder(home("e.home", "E_HOME") + "/eproof", "--tptp-in", "-xAuto", "-tAuto", "--cpu-limit=" + timeout, problem.getPath())
                    : timeout == null
                    ? new ProcessBuilder(home("spass.home", "SPASS_HOME") + "/spass", problem.getPath())
                    : new ProcessBuilder(home("spass.home", "SPASS_HOME") + "/spass", "-TimeLimit=" + timeout, problem.getPath());
                long start = System.currentTimeMillis();
                Process process = command.redirectErrorStream(true).redirectOutput(out).start();
                boolean ended = true;
                if (timeout == null) {
                    process.waitFor();
                } else {
                    ended = process.waitFor(timeout, TimeUnit.SECONDS);
                }
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
                String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
                Hashtable answer = new Hashtable();
                answer.put("state", ended ? state(output) : "Timeout");
                answer.put("output", output);
                answer.put("time", Double.valueOf((System.currentTimeMillis() - start) / 1000.0));
                Hashtable replyWith = (Hashtable) params.get("replyWith");
                if (replyWith != null) {
                    answer.keySet().retainAll(replyWith.keySet());
                }
                return answer;
            } finally {
                problem.delete();
                out.delete();
            }
        }

        public String kill(Hashtable params) {
            server.removeContext(path);
            return "T";
        }
    }

    private static String home(String key, String alternative) {
        return BasicService.getSystemProperty(key, alternative);
    }

    /** The verdict: the SZS status the Otter and E stand-ins print, or SPASS's. */
    private static String state(String output) {
        Matcher szs = Pattern.compile("SZS status:? (\\w+)").matcher(output);
        if (szs.find()) {
            return szs.group(1);
        }
        if (output.contains("SPASS beiseite: Proof found.")) {
            return "Unsatisfiable";
        }
        if (output.contains("SPASS beiseite: Completion found.")) {
            return "Satisfiable";
        }
        return "Unknown";
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: hosts.ProverBroker <port>");
            System.exit(2);
        }
        new ProverBroker(Integer.parseInt(args[0]));
        System.out.println("prover broker at http://localhost:" + args[0] + "/RPC2/Broker");
    }
}
