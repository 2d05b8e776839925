/*
 * Keeps a registry of reasoning services, each stored as a ServiceEntry under a unique ID,
 * alongside a parallel list of service names and a blacklist keyed by ID. Services arrive through
 * put, either one by one or in bulk from loadDefaultOwlsServices, which reads a WSDD
 * configuration, loads each listed OWL-S file, optionally builds WSDL from the Java class, and
 * hands both to an OWLSParser. Lookups by ID scan the entry list in insertion order, while
 * getAllServices hides blacklisted IDs. The static XPath fields are compiled once, bound to the
 * WSDD namespace, and used to pick values out of the configuration.
 */
package org.zennoza.broker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;
import org.zennoza.owls.OWLSParser;
import org.zennoza.serv.ReasoningService;
import org.zennoza.util.Java2WSDL;

public class ServiceRegistry extends BasicService {

  private Hashtable table;

  /**
   * Holds ServiceEntry objects in insertion order; get and getAllServices scan it linearly, so a
   * lookup costs time proportional to the number of services.
   */
  private ArrayList serviceList; // for individual services

  /**
   * Receives service.getName() rather than the entry ID, so it feeds allNames and remove, not get.
   */
  private ArrayList serviceNames;

  /**
   * Maps a service ID to the details from its first blacklisting; only the keys are consulted when
   * filtering.
   */
  private Hashtable blackList;

  private String serviceConfigFile = this.getSystemProperty(
      "mathserv.services.config", "MATHSERV_SERVICES_CONFIG");
  
  private String serviceDir = this.getSystemProperty(
      "mathserv.services.dir", "MATHSERV_SERVICES_DIR");
  
  /**
   * Shared by all registries and used only to parse the configuration text into a JDOM root.
   */
  private static OWLJDom owlJDom = OWLJDom.getInstance();

  private Logger logger = Logger.getLogger("ServiceRegistry");

  public ServiceRegistry() {
    table = new Hashtable();
    serviceList = new ArrayList();
    serviceNames = new ArrayList();
    blackList = new Hashtable();

    logger.setLevel(Level.INFO);

  }

  /**
   * This removes every service registered under the name from serviceNames and serviceList, so
   * neither get nor getAllServices finds it any more. It always returns true.
   */
  public synchronized boolean remove(String path) {
    // Walks backwards so removing an element does not shift the next candidate into the index just
    // checked.
    for (int i = serviceList.size() - 1; i >= 0; i--) {
      if (path.equals(((ServiceEntry) serviceList.get(i)).getService().getName())) {
        serviceList.remove(i);
      }
    }
    serviceNames.remove(path);

    return true;
  }

  /**
   * Uses the service URI as the entry ID, so get must be called with that URI.
   */
  public boolean put(ReasoningService service) {
    return put(service.getURI(), service);
  }

  public synchronized boolean put(String name, ReasoningService service) {
    // an ID that is already taken gets a timestamp suffix
    if (get(name) != null) {
      name = generateNewName(name);
    }

    ServiceEntry se = new ServiceEntry(name, service);

    serviceList.add(se);
    // The name list gets the service name even when the ID was renamed, so allNames can show one
    // name twice.
    serviceNames.add(service.getName());

    return true;
  }

  public void markAsBlackListed(String serviceId, Hashtable details) {
    
    // A later call for an ID already listed is ignored, keeping the first details.
    if (blackList.containsKey(serviceId) == false)
      blackList.put(serviceId, details);
  }
  
  
  public void showBlackList()
  {
    System.out.println("Blacklisted Services: ");
    
    Enumeration e = blackList.keys();
    while (e.hasMoreElements()) 
    {
      System.out.println(" " + e.nextElement());
    }  
    
  }
  
  /**
   * Returns the first entry whose ID matches, blacklisted or not; null if none matches.
   */
  public ReasoningService get(String name) {

    ServiceEntry se = null;
    for (int i = 0; i < serviceList.size(); i++) {
      se = (ServiceEntry) serviceList.get(i);
      if (se.getID().equals(name)) {
        return se.getService();
      }
    }

    return null;
  }

  /**
   * Returns the internal list itself, so a caller that changes it changes the registry.
   */
  public ArrayList getAllEntries() {
    return serviceList;
  }

  public ArrayList getAllServices() {
    ArrayList list = new ArrayList();
    ServiceEntry se = null;

    for (int i = 0; i < serviceList.size(); i++) { // all services that are not blacklisted
      se = (ServiceEntry) serviceList.get(i);
      // Only the ID is checked, so a blacklisted service still reaches shutdownLocal and get.
      if (blackList.containsKey(se.getID()) == false) {
        list.add(se.getService());
      }
    }

    return list;
  }

  private String generateNewName(String name) {
    // With the clock at 1234 ms, "urn:a" becomes "urn:a1234".
    return new String(name + System.currentTimeMillis());
  }

  public String allNames() {
    StringBuffer sb = new StringBuffer();
    int size = serviceNames.size();
    for (int i = 0; i < size; i++) {
      sb.append((String) serviceNames.get(i));

      // The separator is skipped after the last name, so ["a","b"] yields "a, b" and an empty list
      // yields "".
      if (i < size - 1) {
        sb.append(", ");
      }
    }

    return sb.toString();

  }

  public void loadDefaultOwlsServices(OWLSParser parser) {
    
    Java2WSDL java2wsdl = new Java2WSDL();
    List serviceNodeList = null;
    Element root = null;
    
    String serviceConfig = this.readFile(serviceConfigFile);
    if (serviceConfig != null) {
      try {
        root = owlJDom.getRootElement(serviceConfig);
        serviceNodeList = servicex.selectNodes(root);
      } catch (Exception ex) {
        ex.printStackTrace();
        return;
      }
    }

    // Covers an unreadable config file, where readFile gave null and no nodes were selected.
    if (root == null) {
      return;
    }
    
    // Each service has its own try, so a failing entry is logged and the loop moves on to the
    // next.
    for (int i = 0; i < serviceNodeList.size(); i++) {
      try {
        Element serviceElem = (Element) serviceNodeList.get(i);
        String interfaceName = serviceElem.getAttributeValue("name");
        String className = classNamex.valueOf(serviceElem);
        String methods = methodsx.valueOf(serviceElem);
        String locality = localityx.valueOf(serviceElem); 
          
        List owlsList = owlsx.selectNodes(serviceElem);
        for (int j = 0; j < owlsList.size(); j++) {
          
          Attribute owlsNode = (Attribute)owlsList.get(j);
          String owlsFileName = owlsNode.getValue();
          if (owlsFileName != null && !owlsFileName.equals("")) {
            // OWL-S files are looked up in a "1.1" subfolder of the services directory.
            String owlsDocument = this.readFile(serviceDir + sep + "1.1" + sep + owlsFileName);
            Vector methodList = new Vector();
            // An allowedMethods value such as "add,sub" becomes two entries, "add" and "sub".
            String[] tokens = methods.split(",");
            for (int k = 0; k < tokens.length; k++) {
              methodList.add(tokens[k]);
            }
            String wsdlDoc = null; 
            // WSDL is generated only when a class name is given and locality is not "stationary";
            // otherwise the parser gets null for wsdlDoc.
            if (!(className == null || className.trim().equals(""))) { 
              if (locality == null || !locality.equals("stationary"))
                wsdlDoc = java2wsdl.java2WSDL(interfaceName, className, methodList);
            }
           
            // parse owls and wsdl file
            ReasoningService newService = parser.parseService(owlsDocument, wsdlDoc); 

            // add new service to this broker's registry
            if (newService != null) {
              put(newService);
            } 
          }
        }
        
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * The thread holds a registry reference, but run only prints a heading.
   */
  static class CheckBlackList extends Thread {
    private final ServiceRegistry reg;

    CheckBlackList(ServiceRegistry r) {
      this.reg = r;
    }

    public void run() {
      System.out.println("Checking Blacklist: ");
    }

  } // end Inner Class CheckBlackList

  /**
   * Calls shutdown on every entry in list order, blacklisted ones included.
   */
  public void shutdownLocal() {
    
    // shutdown local services
    ArrayList list = this.getAllEntries();
    for (int i = 0; i < list.size(); i++) 
    {
      logger.debug("shutting down service " + list.get(i).toString());
      ((ServiceEntry)list.get(i)).getService().shutdown();
    }
    
  }
  
  /* 
   * XPath support
   */
  
  /** Namespace of Web Service Deployment Descriptor file. */
  public final static Namespace WSDD_NS = 
	  Namespace.getNamespace("wsdd","http://xml.apache.org/axis/wsdd/");
  
  /**
   * Each path is relative to the node passed in: the root for servicex, a service element for the
   * others.
   */
  public final static XPath servicex = newXPath("./wsdd:service");
  public final static XPath classNamex = newXPath("./wsdd:parameter[@name='className']/@value");
  public final static XPath methodsx = newXPath("./wsdd:parameter[@name='allowedMethods']/@value");
  public final static XPath localityx = newXPath("./wsdd:parameter[@name='locality']/@value");
  public final static XPath msdlx = newXPath("./wsdd:parameter[@name='msdlDescription']/@value");
  public final static XPath owlsx = newXPath("./wsdd:parameter[@name='owlsDescription']/@value");
  
  /**
   * Any failure while compiling is swallowed and null is returned, so a bad path yields a null
   * field.
   */
  public static XPath newXPath( String path ) {
    try {
      XPath xpath = XPath.newInstance( path );
      xpath.addNamespace(WSDD_NS);
      return xpath;
    } catch( Exception ex ) {
    }
    return null;
  }
  
  public String toString() {
    // Always returns an empty string.
    return new StringBuffer().toString();
  }
  
}
