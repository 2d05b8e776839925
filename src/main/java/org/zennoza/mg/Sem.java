package org.zennoza.mg;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

public class Sem extends ModelChecker {
  /** The SEM 1.7 home dir. */
  public String  SEM_HOME          = getSystemProperty( "sem.home",      "SEM_HOME");
  /** The directory of the TPTP problem library. */
  public String  TPTP_HOME          = getSystemProperty( "tptp.home.dir",  "TPTP_HOME_DIR" );
  /** The SEM environment. */
  public String[] sem_envs    = new String[]{"SEM_HOME=" + SEM_HOME};
  /** The SEM executable. */
  public String semExecutable   =  findSystemExecutable( SEM_HOME, "sem", "Sem.exe" );

  /** A Log4J logger to log what happens. */
  private static Logger logger = Logger.getLogger( "Sem" );
  /** A name for a log file. */
  private static String logFileName = getSystemProperty( "sem.log.file", "SEM_LOG_FILE" );
  /** A log appender using the configured name. */
  private static FileAppender appender = newAppender( logFileName );


  /** A dir separator. To get this platform-independent. */
  private static String sep = File.separator;
  /** The level of nice to run SEM. */
  private static final int defaultNice = 15;
  /** SEM result keywords. */
  private static String
      modelFound         = "MODEL FOUND",
      noModelFound       = "MODEL NOT FOUND";

  /** Create a new SEM calculus. */
  public Sem() {
    super();
    name = "Sem_1_7";
    acceptedConcept = "TstpProblem";
    resultConcept   = "ModGenResult";
    // logging stuff
    logger.setLevel( Level.ALL );
    if( !logger.getAllAppenders().hasMoreElements() )
      logger.addAppender( appender );
  }

  /** Uses SEM to check the given file. <BR/>
     * WARNING: inFormat is supposed to be the CPL concept of the ontology used.
     * This is not so clean, a CPLing service should be used.
     * @param inFile a certain problem file
     * @param inFormat the CPL definition of the input format
     * @param outFormat the desired output format, NOT USED
     * @param timeLimit the timelimit
     * @param options SEM options, NOT USED
     * @return a <TT>String[2]</TT> of the following format:<BR/>
     *  <UL><LI>[0]: Satisfiable, if SEM found a model, Unknown otherwise,</LI>
     *      <LI>[1]: the original SEM result.</LI>
     *  </UL>
     * @throws Exception much can go wrong
     */
  public String[] callMC( File inFile, String inFormat, String outFormat, int timeLimit, String options ) throws Exception {
    /** The file receiving the SEM output. */
    File result = null;
    File problem = null;
    try {
      // create a file to keep the output in
      result = File.createTempFile( "sem", ".out" );
      String
          preamble     = " ";

      // check for TSTP as input
      if(inFormat.equals( "http://www.zennoza.org/owl/zennoza.owl#TSTP" )){

        problem = tstp2X.tstp2X(inFile, "sem:all:1", "add_equality");
        System.out.println("new prob " +readFile(problem));
        // call
        String command = semExecutable + " " + problem.getAbsolutePath() + " " +  " > " + result.getAbsolutePath() + " 2>&1";
        logger.debug( "[SEM] command: " + command );
        final String[] cmdArray = { "sh", "-c", command };
        logger.debug( "[SEM] starting SEM ..." );
        start( command, sem_envs, defaultNice, timeLimit );

      } else {
        throw new Exception( "Input format " + inFormat + " not known or not supported." );
      }
      //read results and give solution
logger.debug( "reading result..." + result.getAbsolutePath());
      String mgOut =  readFile(result);
      logger.debug( "[SEM] output..." + mgOut );

      String[] out = mgOut.split("\n");
      /* get the status message */
      String status = "Unknown";
      for(int i=0; i <  out.length; i++){
          if(out[i].equals("MODEL FOUND")){
            status="Satisfiable";
            i = out.length;
          }
      }
      // end of TSTP
      // return the status and output
      return (new String[] { status, mgOut });
    } catch( final Exception e ) {
      logger.debug( "[Sem] Exception "+ e );
      throw e;
    }
  }

  public static void main(String args []) throws Exception{
    Sem mc = new Sem();
    OWLJDom owlJdom = OWLJDom.getInstance();
    TSTPCreator tstpCreator = new TSTPCreator();
    /* create Time Ind */
    String timeInd = owlJdom.createTimeIndi(50,50);

    /* create problem */
       File problem = null;
     String problemString = tstpCreator.tstp2OWLProblem(msHome + "/examples/tptp/prove-sat.p");

    System.out.println(problemString );


    try{
      System.out.println(timeInd );
      /* call SEM */
        problem = null;
      String answer = mc.findModel(problemString, timeInd);

      System.out.println(answer);
    } catch(Exception e){
      e.printStackTrace();
      System.out.println(e);
    }




  }
}
