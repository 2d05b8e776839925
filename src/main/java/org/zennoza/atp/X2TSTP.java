/*
 * Runs two translations into TSTP text: x2tstp feeds a string to the X2tptpExtractor program found
 * under the TPTP home directory, and omdoc2TSTP applies an XSLT stylesheet to an OMDoc string.
 * x2tstp writes the input to a temporary file, runs a shell command that redirects the file into
 * the program and its output into a second temporary file, then reads that file back. Both
 * temporary files are deleted afterwards. All instances share one static logger.
 */
package org.zennoza.atp;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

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

public class X2TSTP extends BasicService {
  static boolean verbose = true;
  private static String sep = File.separator;

  /**
   * Instance initializers run in declaration order, so this must come before tptp_envs and
   * x2tstpPath, which build on it.
   */
  public String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");

  /**
   * Passed as the child's environment in exec, so the extractor sees the same directory under both
   * variable names.
   */
  public String[] tptp_envs =
    { "TPTP_HOME=" + TPTP_HOME,
      "TPTPDirectory=" + TPTP_HOME};

  private String x2tstpPath =
    TPTP_HOME + sep + "TSTP" + sep + "X2TPTP";

  private String x2tstpExecutable =
    findSystemExecutable(
      x2tstpPath,
      "X2tptpExtractor",
      "X2tptpExtractor.exe");

  public String omdoc2TstpXslFile =
    getSystemProperty("omdoc.tstp.xsl", "OMDOC_TSTP_XSL");

  private static Logger logger = Logger.getLogger("X2TSTP");

  private static String logFileName =
    getSystemProperty("x2tstp.log.file", "X2TSTP_LOG_FILE");

  private static FileAppender appender = newAppender(logFileName);

  /**
   * Routes XSLT diagnostics to log levels: recoverable errors go to debug, fatal errors to fatal,
   * warnings to info.
   */
  private class MyListener implements ErrorListener {

    public void error(TransformerException e) {
      logger.debug(e);
    }

    public void fatalError(TransformerException e) {
      logger.fatal(e);
    };

    public void warning(TransformerException e) {
      logger.info(e);
    };

  }

  private static final int defaultNice = 15;

  private Transformer transformer;

  private Throwable exception;

  public X2TSTP() {
    logger.setLevel(Level.ALL);
    logger.setLevel(Level.OFF);
    // The logger is static and shared, so the appender is attached only when none exists yet;
    // without this check each new instance would duplicate every log line.
    if (!logger.getAllAppenders().hasMoreElements())
      logger.addAppender(appender);
  }

  /**
   * Returns the extractor's output, or the unchanged input if creating files, running the command
   * or reading the result throws.
   */
  public String x2tstp(String input, String options) {
    File inputFile = null;
    File outputFile = null;

    try {
      inputFile = File.createTempFile("x2tstp", ".tstp");
      outputFile = File.createTempFile("x2tstp", ".out");

      writeFile(inputFile, input);

      // Options are split on whitespace and each token is quoted separately, so "  -a  b " becomes
      // " '-a' 'b'"; null or blank options add nothing, and the length check drops the single
      // empty token that splitting an empty string produces.
      StringBuffer quotedOptions = new StringBuffer();
      if (options != null) {
        String[] tokens = options.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
          if (tokens[i].length() > 0) {
            quotedOptions.append(" ").append(shellQuote(tokens[i]));
          }
        }
      }

      // The shell does the redirection, which is why the command is run through sh -c rather than
      // as an argument array.
      String commandLine = x2tstpExecutable
        + quotedOptions
        + " < " + inputFile.getAbsolutePath()
        + " > " + outputFile.getAbsolutePath();

      String[] shellCommand = { "sh", "-c", commandLine };
      logger.info("[X2tstp] starting...\n" + commandLine);
      exec(shellCommand, tptp_envs, false, true);
      logger.info("[X2TSTP] reading file..." + outputFile.getAbsolutePath());
      return readFile(outputFile);
    } catch (Exception e) {
      e.printStackTrace();
      return input;
    } finally {
      // Runs on success and failure alike, so no temporary file is left behind.
      try {
        if (inputFile != null) {
          inputFile.delete();
        }
        if (outputFile != null) {
          outputFile.delete();
        }
      } catch (Exception e) {
        logger.debug("[X2TSTP] Exception " + e);
      }
    }
  }

  /**
   * Wraps the argument in single quotes and turns each embedded quote into close-escape-reopen, so
   * it's becomes 'it'\''s' and the shell passes it through literally.
   */
  private static String shellQuote(String arg) {
    return "'" + arg.replace("'", "'\\''") + "'";
  }

  /**
   * The stylesheet is reread and recompiled on every call. A transformation error returns the
   * error's message and location as the result instead of throwing.
   */
  public String omdoc2TSTP(String omdoc) {
    try {
      String xsl = readFile(omdoc2TstpXslFile);
      StringReader reader = new StringReader(xsl);
      transformer =
        TransformerFactory.newInstance().newTransformer(new StreamSource(reader));

      StringWriter writer = new StringWriter();

      transformer.transform(
        new StreamSource(new StringReader(omdoc)),
        new StreamResult(writer));

      return writer.toString();
    } catch (TransformerException e) {
      return e.getMessageAndLocation();
    }

  }

  public static void main(String[] args) throws Exception {
    String msHome = System.getProperty("mathserv.home");
    X2TSTP main = new X2TSTP();
    String file = X2TSTP.readFile(msHome + "/examples/omdoc/util-and-commutes.omdoc");

    String result = main.omdoc2TSTP(file);

    System.out.println(result);

  }

}
