package org.zennoza.atp;

import dk.almeren.tc.JProf;

import java.io.File;
import java.io.StringWriter;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/**
 *  Classifies TPTP/TSTP problems into their SPC (specialist problem class)
 *  by calling the external SPCForProblem classifier.
 */
public class TPTPClassifier extends BasicService
{
    //the unix home dir of the tptp installation
    public String TPTP_HOME = getSystemProperty("tptp.home.dir",
        "TPTP.HOME.DIR");

    //the unix home dir of the classifier
    public String CLASSIFIER_HOME = getSystemProperty("tptp.classifier.home",
        "TPTP_CLASSIFIER_HOME");

    //the environment variables for the classifier executable
    public String[] classifier_envs =
    {
        "TPTP_HOME=" + TPTP_HOME,
        "TPTP=" + TPTP_HOME + sep + "TPTP"
    };

    //the classifier executable
    public String classifierExecutable = findSystemExecutable(CLASSIFIER_HOME,
        "SPCForProblem", "SPCForProblem.exe");

    //the concept an accepted problem must be an instance of
    public String acceptedConcept = "TstpProblem";

    //the tstp2X module
    private TSTP2X tstp2X = new TSTP2X();

    //the owl RDF/XML logic
    private OWLJDom owlJDom;

    //logger for logging interface calls
    private static Logger logger = Logger.getLogger("Classifier");

    //name of the logfile (configured by java property "tptp.classifier.log.file")
    private static String logFileName = getSystemProperty(
        "tptp.classifier.log.file", "TPTP_CLASSIFIER_LOG_FILE");

    //the appender for this service
    private static FileAppender appender = newAppender(logFileName);

    //inputs longer than this are parsed as large documents
    private static int maxInputLength = 100000;

    /**
     * constructs and initializes this classifier
     */
    public TPTPClassifier()
    {
        //get an instance of OWLJDom
        this.owlJDom = OWLJDom.getInstance();

        //set and init the log4j logger
        logger.setLevel(Level.ALL);
        logger.setLevel(Level.OFF);
        if (logger.getAllAppenders().hasMoreElements() == false)
            logger.addAppender(appender);
    }

    /**
     * a tptp problem will be classified if it is an OWL class TstpProblem
     * @param TstpProblem_RDF an OWL RDF document describing exactly one problem
     * @return an RDF document of class FOProblemClass
     */
    public String analyseProblem(String TstpProblem_RDF)
    {
        //start counting the time
        long elapsedTime = System.currentTimeMillis();
        long elapsedProcessTime = JProf.getCurrentThreadCpuMillis();
        String problemID = null;
        int i = 0;
        Object result = null;
        Element promElem;
        Element problem;

        File formalDescFile = null;
        boolean tempFormalDesc = false;

        try
        {
            if (TstpProblem_RDF != null &&
                TstpProblem_RDF.length() > maxInputLength)
            {
                Document xmlDocument = owlJDom.parseLargeDocument(
                    TstpProblem_RDF);
                StringWriter sw = new StringWriter();
                XMLOutputter outputter = new XMLOutputter();
                outputter.output(xmlDocument, sw);
                promElem = xmlDocument.getRootElement();
            }
            else
            {
                promElem = owlJDom.getRootElement(TstpProblem_RDF);
            }

            String base = promElem.getAttributeValue("base",
                Namespace.XML_NAMESPACE);
            // create base-URI-prefix of concepts
            logger.info("... parsing, took me " +
                (System.currentTimeMillis() - elapsedTime) + " msecs");
            logger.debug("[Classify] : " + promElem + " " + owlJDom);

            //get the first problem element
            List probElems = promElem.getChildren();
            problem = null;
            Element problem_aux;

            for (i = 0; i < probElems.size(); i++)
            {
                problem_aux = (Element) probElems.get(i);

                if (problem_aux.getName().indexOf("Problem") > -1)
                {
                    problemID = owlJDom.valueOf(OWLJDom.RDF_ID, problem_aux);

                    if (problemID != null && problemID.length() > 0)
                    {
                        problem = problem_aux;
                        problemID = base + problemID;
                        break;
                    }
                }
            }

            if (problemID == null)
                return owlJDom.createFailure(base, elapsedTime,
                    elapsedProcessTime,
                    "Problem has to be of class " + acceptedConcept + "!");

            logger.info("[Classify] prob ID: " + problemID);
            // get the formal description, either as a file resource or as inline text
            Element formal_desc;
            formal_desc = (Element) OWLJDom.PROVING_PROBLEM_FORMAL_DESCRIPTIONS.selectSingleNode(problem);
            logger.info("formal: "+formal_desc);
            Attribute res_att;
            String formal_txt = null;

            res_att = formal_desc.getAttribute("resource", OWLJDom.RDF_NS);
            if (res_att != null)
            {
              URI fileUri = new URI(res_att.getValue());
              formalDescFile = new File(fileUri);
              logger.info("formal file: "+formalDescFile.getAbsolutePath());
            } else {
              formal_txt = formal_desc.getText();
              logger.info("formal: "+formal_txt);
              formalDescFile = File.createTempFile("tstp", "");
              tempFormalDesc = true;
              logger.info("file: "+formalDescFile.getAbsolutePath());
              writeFile(formalDescFile, formal_txt);
            }

            if (formalDescFile == null)
                return owlJDom.createFailure(problemID, elapsedTime,
                    elapsedProcessTime,
                    "Problem has to be valid RDF description of an " +
                    "OWL individual of class TstpProblem!");

            File unrollFormalDescFile = null;
            if (formal_txt != null) {
              if (formal_txt.indexOf("include(") > -1) {
                // use tstp2x to unfold include-statements
                unrollFormalDescFile = formalDescFile;
                formalDescFile = tstp2X.tstp2X(formalDescFile, "tptp", "none");
                if (formalDescFile == null)
                  return owlJDom.createFailure(problemID, elapsedTime,
                      elapsedProcessTime,
                      "Problem has to be valid RDF description of an " +
                      "OWL individual of class TstpProblem!");
              }
            }

            // the problem ID has to be a valid URI
            URI.create(problemID);

            // now call classifier
            String[] classification = classifyProblem(formalDescFile);
            if (formalDescFile != null) {
              if (tempFormalDesc)
                formalDescFile.delete();
              formalDescFile = null;
            }
            if(unrollFormalDescFile != null) {
              unrollFormalDescFile.delete();
            }
            String spc = classification[0];
            String classifyError = classification[1];
            if (classifyError != null) {
              // a problem read from a resource file is not echoed back, only the classifier's error
              if (res_att != null)
                classifyError = classifyError.substring(0, classifyError.indexOf("\n in problem: \n"));
              return owlJDom.createFailure(problemID, elapsedTime,
                  elapsedProcessTime,
                  classifyError);
            }
            logger.info("[Classify] SPC: " + spc);
            if (spc == null)
              return owlJDom.createFailure(problemID, elapsedTime,
                  elapsedProcessTime,
                  "Could not classify problem " + problemID);

            return createResult(problemID, elapsedTime,
                elapsedProcessTime, spc);
        }
        catch (Exception e)
        {
            return owlJDom.createFailure(problemID, elapsedTime,
                elapsedProcessTime, e.getMessage());
        }
        finally
        {
            if (formalDescFile != null && tempFormalDesc)
            {
                formalDescFile.delete();
                formalDescFile = null;
            }
        }
    }

    /**
     * creates a result of class FOProblemClass
     * @return an RDF description of the result
     */
    public String createResult(String id, long elapsedTime,
        long elapsedProcessTime,
        String classification)
    {
        try
        {
            Element result;

            //build the result in RDF/XML
            result = new Element("RDF", OWLJDom.RDF_NS);
            result.addNamespaceDeclaration(OWLJDom.MW_NS);
            result.setAttribute("base", OWLJDom.MW_NS.getURI(),
                Namespace.XML_NAMESPACE);

            //create the instance of FOProblemClass
            Element fOProblemClass = new Element("FOProblemClass",
                OWLJDom.MW_NS);
            String clazz = "http://www.zennoza.org/owl/zennoza.owl#" +
                classification;
            fOProblemClass.setAttribute("about", clazz,
                OWLJDom.RDF_NS);
            Element resourcerdf = OWLJDom.createTimeResource(elapsedTime,
                elapsedProcessTime);

            //finish the result
            result.addContent(fOProblemClass);
            result.addContent(resourcerdf);

            //return the result
            return owlJDom.newXMLDocument(result);
        }
        catch (Exception e)
        {
            return owlJDom.createFailure(id, elapsedTime, elapsedProcessTime,
                e.getMessage());
        }
    }

    /**
     * tries to classify a tptp problem given as text
     * @returns the SPC class name and an error message (one of them null), or null on failure
     */
    public String[] classifyProblem(String problem)
    {
        File inputFile = null;
        try
        {
            inputFile = File.createTempFile("classifier", ".in");
            writeFile(inputFile, problem);
            return classifyProblem(inputFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (inputFile != null)
            {
                inputFile.delete();
                inputFile = null;
            }
        }
    }

    /**
     * tries to classify a tptp problem
     * @returns the SPC class name and an error message (one of them null), or null on failure
     */
    public String[] classifyProblem(File inputFile)
    {
        File classifierOutputFile = null;
        try
        {
            classifierOutputFile = File.createTempFile("classifier", ".out");
            String inputFileStr = inputFile.getAbsolutePath();
            String classifierOutputFileStr = classifierOutputFile.
                getAbsolutePath();

            String command = classifierExecutable + " " +
                "'" + inputFileStr.replace("'", "'\\''") + "'" + "> " +
                classifierOutputFileStr + " 2>&1";

            System.out.println("command: " + command);

            exec(new String[] {"sh", "-c", command}, classifier_envs, false, true);

            //get the result from the output of the classifier
            String outString = readFile(classifierOutputFile);

            if (outString == null)
                return new String[] {null, null};
            System.out.print(outString + "\n");

            //extract the classification term and construct a normal result
            if (outString.indexOf("ERROR") > -1)
            {
                String classifyProblemStr = readFile(inputFile);
                return new String[] {
                    null,
                    outString + "\n in problem: \n----------8<----------\n" +
                    classifyProblemStr};
            }

            //return the result
            return new String[] {outString.trim(), null};
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (classifierOutputFile != null)
            {
                classifierOutputFile.delete();
                classifierOutputFile = null;
            }
        }

    }

    public String[] classifyFile(String file)
    {
        return classifyProblem(new File(file));
    }

    public void classifyFileList(String list, String path)
    {
        String[] probs;
        String file = list;
        String classifyFile = null;
        Hashtable spcFileList = new Hashtable();
        Hashtable spcsWithFiles = new Hashtable();
        probs = readFile(file).split("\n");
        int amountProbs = probs.length;
        StringBuffer spcs = new StringBuffer();

        for (int i = 0; i < amountProbs; i++)
        {
            String probFile = probs[i].trim();
            classifyFile = path + "/" + probFile;
            System.out.println("file: " + classifyFile);
            String spc = null;
            try
            {
                spc = classifyFile(classifyFile)[0];
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            spcs.append(probFile);
            spcs.append("\t");

            if (spc != null)
            {
                spcs.append(spc);
                if (spcFileList.containsKey(spc))
                {
                    Integer probAmount = (Integer) spcFileList.get(spc);
                    spcFileList.put(spc, new Integer(probAmount.intValue() + 1));
                }
                else
                {
                    spcFileList.put(spc, new Integer(1));
                }

                if (spcsWithFiles.containsKey(spc))
                {
                    String sqkContent = (String) spcsWithFiles.get(spc);
                    spcsWithFiles.put(spc, sqkContent + "\n" + probFile);
                }
                else
                {
                    spcsWithFiles.put(spc, probFile);
                }
            }
            spcs.append(
                "\n");

        } // end loop over prob files

        Enumeration sptcs = spcFileList.keys();
        while (sptcs.hasMoreElements())
        {
            String spc = (String) sptcs.nextElement();
            writeFile(msHome + "/etc/data/atp/" + spc,
                (String) spcsWithFiles.get(spc));
        }
        System.out.println(spcs);
    }

    public void countSPCs(String file)
    {
        String probs[] = readFile(file).split("\n");

        int amountProbs = probs.length;

        Hashtable spcs = new Hashtable();
        for (int i = 0; i < amountProbs; i++)
        {
            String spc = probs[i].trim().split("   ")[1].trim();
            System.out.println(spc);
            if (spcs.containsKey(spc))
            {
                Integer amountSPCinstances = (Integer) spcs.get(spc);
                spcs.put(spc, new Integer(amountSPCinstances.intValue() + 1));
            }

            else
            {
                spcs.put(spc, new Integer(1));
            }
        }
        System.out.println(spcs);

    }

    public static void main(String[] args) throws Exception
    {
        String s;
        String base = System.getProperty("mathserv.home");
        TPTPClassifier classifier = new TPTPClassifier();
        TSTPCreator tr = new TSTPCreator();
        String ID = base + "/examples/tptp/prove-ok.p";
        s = tr.tstp2OWLProblem(ID);

        System.out.println(s);
        System.out.println(classifier.analyseProblem(s));
    }

}
