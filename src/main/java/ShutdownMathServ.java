/*
 * Shuts down every web service listed in a WSDD deployment file by calling each one's remote
 * "shutdown" operation through Axis. The file path comes from getSystemProperty, the file is
 * parsed with OWLJDom, and the precompiled XPath fields pick out each wsdd:service element and its
 * className. Each service's namespace is built from its class's package name, and each call is
 * wrapped in its own try, so one service failing does not stop the others.
 */
import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

public class ShutdownMathServ extends BasicService {

  /**
   * Looked up by getSystemProperty under these two keys.
   */
  private String serviceConfigFile =
    getSystemProperty("mathserv.services.config",
		      "MATHSERV_SERVICES_CONFIG");
  private static OWLJDom owlJDom = OWLJDom.getInstance();

  /**
   * Each service's name is appended to this to form its endpoint URL.
   */
  private static String endpoint = "http://localhost:8080/axis/services/";

  /** The namespace of services-description */
  public static final Namespace WSDD_NS =
    Namespace.getNamespace("wsdd", "http://xml.apache.org/axis/wsdd/");

  /**
   * Create an XPath expression with the WSDD namespace added.
   * @return a new Xpath expression, or <code>null</code> if it could
   * not be created
   */
  public static XPath newXPath(String exp) {
    // Any exception while compiling gives null, and the static XPath fields below are built with
    // this method.
    try {
      XPath xpath = XPath.newInstance(exp);
      xpath.addNamespace(WSDD_NS);
      return xpath;
    } catch (Exception ex) {}
    return null;
  }

  public static final XPath servicex =
    newXPath("./wsdd:service");
  public static final XPath classNamex =
    newXPath("./wsdd:parameter[@name='className']/@value");
  public static final XPath methodsx =
    newXPath("./wsdd:parameter[@name='allowedMethods']/@value");
  public static final XPath msdlx =
    newXPath("./wsdd:parameter[@name='msdlDescription']/@value");

  public void shutdown() {
    try {
      Element msdl = null;
      List list = null;
      Element element = null;
      String serviceConfig = readFile(serviceConfigFile);
      if (serviceConfig!=null) {
        try {
          msdl = owlJDom.getRootElement(serviceConfig);
          list = servicex.selectNodes(msdl);
        } catch (Exception ex) {
        }
      }
      // Stops quietly if the file could not be read or parsed.
      if (msdl==null) return;
      for (int i=0; i<list.size(); i++) {
        try {
          element = (Element) list.get(i);
          String serviceName =
            element.getAttributeValue("name");
          // Split on a literal dot, since split takes a regular expression.
          String[] className = classNamex.valueOf(element).trim().split("[.]");
          // namespace is the reversed package name of the service class
          String ns = "http://";
          for (int j=className.length - 2; j>-1; j--) {
            ns += className[j];
            if (j>0) ns += ".";
          }
          try {
            Service service = new Service();
            Call call = (Call) service.createCall();
            call.setTargetEndpointAddress(new URL(endpoint + serviceName));
            call.setOperationName(new QName(ns, "shutdown"));
            System.out.print("shutting down " + endpoint + serviceName + "...");
            // Sends no arguments, and the returned message is not used.
            String msg = (String) call.invoke(new Object[]{});
            System.out.println(" done.");
          }
          catch (Exception ex){
            System.out.println(" failed.");
            ex.printStackTrace();
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  public static void main(String args[]) {
    (new ShutdownMathServ()).shutdown();
    // Exits with status 0 whether or not any shutdown failed.
    System.exit(0);
  }

}
