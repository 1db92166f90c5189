/*
 * Answers admin requests about the servlet containers listed in the containers.xml classpath
 * resource. The op parameter, parsed once in the constructor, chooses both the action and the MIME
 * type. CONTAINERS writes the group layout as a JavaScript assignment. STATUS adds live OS and
 * heap figures read over JMX, with a health status per container. ATTRIBUTES dumps a fixed list of
 * MBeans for one named container, and CLEAR_RG_CACHE posts a cache-clearing request to each
 * middle-tier container at a given level.
 */
package pelbetor.ri.rg.admin;

import pelbetor.ri.json.JSONObject;
import pelbetor.ri.rg.admin.jmx.JMXConnectionHandler;
import pelbetor.ri.rg.admin.jmx.JMXHost;
import pelbetor.ri.servlet.ServletBase;
import pelbetor.ri.servlet.SessionLogin;
import pelbetor.ri.util.ExtFile;
import pelbetor.ri.xml.ExtXMLElement;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminHandler extends ServletBase
{
  /**
   * Set only by the two-argument constructor; getServletMimeType and performRequest both switch on
   * it, so it must be non-null before either runs.
   */
  private AdminRequest adminRequest;
  
  public AdminHandler() { }
  
  public AdminHandler(HttpServletRequest req, HttpServletResponse resp)
  {
  	super(req, resp);
  	adminRequest= AdminRequest.fromString(getParameter("op"));
  }
  /**
   * Each call gets its own handler, so the parsed op is never carried from one request to the
   * next.
   */
  protected ServletBase getServlet(HttpServletRequest req, HttpServletResponse resp) { return new AdminHandler(req, resp); }
  protected String getServletMimeType()
  {
  	// CONTAINERS and STATUS write JavaScript or JSON text, so they are served as plain text; every
  	// other op, UNKNOWN included, gets text/xml.
  	switch ( adminRequest )
  	{
  		case CONTAINERS:	return "text/plain";
  		case STATUS:			return "text/plain";
  		default:					return "text/xml";
  	}
  }
  // A value holding a single quote would break out of the quoted XPath literal it is placed in
  private static boolean isXPathLiteralSafe(String value) { return value == null || value.indexOf('\'') < 0; }
  protected void performRequest() throws Exception
  {
    // Loaded relative to this class on every request; all four operations query this one document.
    org.jdom.Document containerDoc= ExtXMLElement.toDocument(getClass(), "/containers.xml");
    JSONObject containers= new JSONObject();
    
    // These group names drive CONTAINERS and STATUS; each name is then put inside an XPath
    // predicate to fetch that group's Container elements.
    java.util.List<String> containerGroupNames= ExtXMLElement.getXPathValues(containerDoc, "/Containers/ContainerGroup/@name");
    
  	switch ( adminRequest )
  	{
            case CONTAINERS:
              for (String containerGroupName : containerGroupNames)
              {
                @SuppressWarnings("unchecked")
                java.util.List<org.jdom.Element> containerEls= ExtXMLElement.getXPathElements(containerDoc, "/Containers/ContainerGroup[@name='" + containerGroupName + "']/Container");
                JSONObject containerGroup= new JSONObject();
                // The group object is appended before it is filled, so a group with no containers
                // still shows up as an empty object.
                containers.append("containers", containerGroup);
                for ( org.jdom.Element containerEl: containerEls )
                {
                  JSONObject container= new JSONObject();
                  container.put("name", containerEl.getChildText("Name"));
                  container.put("host", containerEl.getChildText("Host"));
                  container.put("port", containerEl.getChildText("Port"));
                  container.put("architecture", containerEl.getChildText("Architecture"));
                  container.put("level", containerEl.getChildText("Level"));
                  container.put("src", "http://" + containerEl.getChildText("Host") + ":" + containerEl.getChildText("Port") + "/probe");
                  containerGroup.append(containerGroupName, container);
                }
              }
              // Written as a script statement rather than bare JSON, e.g. var tabs=
              // {"containers":[...]};
              response.getWriter().println("var tabs= " + containers + ";" );
              break;
            case STATUS:
              for (String containerGroupName : containerGroupNames)
              {
                @SuppressWarnings("unchecked")
                java.util.List<org.jdom.Element> containerEls= ExtXMLElement.getXPathElements(containerDoc, "/Containers/ContainerGroup[@name='" + containerGroupName + "']/Container");
                for ( org.jdom.Element containerEl: containerEls )
                {
                  // Prefix the level so that production, test and development sort in that order
                  String level= containerEl.getChildText("Level");
                  if ( level.equalsIgnoreCase("development") ) level= "2" + level;
                  else if ( level.equalsIgnoreCase("test") ) level= "1" + level;
                  else if ( level.equalsIgnoreCase("production") ) level= "0" + level;
                  
                  JSONObject container= new JSONObject();
                  container.put("group_name", containerGroupName);
                  container.put("name", containerEl.getChildText("Name"));
                  container.put("host", containerEl.getChildText("Host"));
                  container.put("port", containerEl.getChildText("Port"));
                  // Read over the container's JMXPort, not its HTTP Port; when the lookup returns
                  // null, architecture falls back to the Architecture text from the XML.
                  MBeanInfoMap operatingSystem= (new JMXConnectionHandler(new JMXHost(containerEl.getChildText("Name"), containerEl.getChildText("Host"), new Integer(containerEl.getChildText("JMXPort")).intValue()))).getMBeanInfoMap("java.lang:type=OperatingSystem");
                  if ( operatingSystem != null ) container.put("architecture", "Tomcat (" + operatingSystem.getAttributeValue("Name") + ", " + operatingSystem.getAttributeValue("Version") + ")");
                  else
                    container.put("architecture", containerEl.getChildText("Architecture"));
                  
                  container.put("level", level);
                  container.put("src", "http://" + containerEl.getChildText("Host") + ":" + containerEl.getChildText("Port") + "/probe");
                  
                  // A second handler is built for the heap reading. The MB values below divide the
                  // kilobyte figures by 1024 again, e.g. 536870912 bytes gives 524288 KB and then
                  // 512.0 MB.
                  JMXMemoryUsage memory= (new JMXConnectionHandler(new JMXHost(containerEl.getChildText("Name"), containerEl.getChildText("Host"), new Integer(containerEl.getChildText("JMXPort")).intValue()))).getJMXMemoryUsage();
                  if ( memory != null )
                  {
                    container.put("heap_init", memory.getInitKB()/1024.);
                    container.put("heap_max", memory.getMaxKB()/1024.);
                    container.put("heap_used", memory.getUsedKB()/1024.);
                    container.put("heap_committed", memory.getCommittedKB()/1024.);
                    container.put("heap_perc_used", memory.getPercentUsed());
                    container.put("heap_perc_committed", memory.getPercentCommitted());
                    // The thresholds are strict and checked from the highest down: 96% gives
                    // strong_warning, 98.5% gives failure, and exactly 80% is still ok.
                    if ( memory.getPercentUsed() > 98. ) container.put("status", "failure");
                    else if ( memory.getPercentUsed() > 95. ) container.put("status", "strong_warning");
                    else if ( memory.getPercentUsed() > 80. ) container.put("status", "warning");
                    else container.put("status", "ok");
                  }
                  else
                  {
                    // Having no heap reading at all is reported as failure, the same as a nearly
                    // full heap.
                    container.put("status", "failure");
                  }
                  
                  // Containers from all groups go into one flat list, each carrying its group_name
                  // instead of being nested under its group.
                  containers.append("containers", container);
                }
              }
              // Unlike CONTAINERS, this is written as bare JSON.
              response.getWriter().println(containers);
              break;
            case ATTRIBUTES:
            {
              JSONObject attributeGroup= new JSONObject();
              String containerName= getParameter("container_name");
              // A name holding a single quote skips the lookup, so the response is an empty
              // object. A null name passes the check and becomes the literal text null in the
              // path.
              org.jdom.Element containerEl= (isXPathLiteralSafe(containerName) ? ExtXMLElement.getXPathElement(containerDoc, "/Containers/ContainerGroup/Container[Name='" + containerName + "']") : null);
              if ( containerEl != null )
              {
                // The last bean name is specific to the "/aig" context on host "localhost"; when
                // it is absent, the lookup returns null and is skipped.
                String[] mbeans= {"java.lang:type=OperatingSystem", "Catalina:type=Engine", "java.lang:type=Runtime", "Catalina:type=Manager,path=/aig,host=localhost"};
                for ( String mbean: mbeans )
                {
                  // Each bean gets a fresh handler. A bean whose map comes back null is skipped,
                  // and the remaining beans are still read.
                  MBeanInfoMap mBeanInfo= (new JMXConnectionHandler(new JMXHost(containerName, containerEl.getChildText("Host"), new Integer(containerEl.getChildText("JMXPort")).intValue()))).getMBeanInfoMap(mbean);
                  if ( mBeanInfo != null )
                    for ( String attrName: mBeanInfo )
                    {
                      JSONObject attributes= new JSONObject();
                      // Every bean and attribute pair becomes one entry under the single
                      // attributes key. Within a bean, the order follows the map's HashMap key
                      // order, which is not fixed.
                      attributeGroup.accumulate("attributes", attributes);
                      attributes.put("bean", mbean);
                      attributes.put("attribute", attrName);
                      attributes.put("value", mBeanInfo.getAttributeValue(attrName));
                    }
                }
              }
              response.getWriter().println(attributeGroup);
              break;
            }
            case CLEAR_RG_CACHE:
            {
              String level= getParameter("level");
              @SuppressWarnings("unchecked")
              java.util.List<org.jdom.Element> middleTierContainerEls= (isXPathLiteralSafe(level) ? ExtXMLElement.getXPathElements(containerDoc, "/Containers/ContainerGroup/Container[Level='" + level + "'][Role='MiddleTier']") : null);
              if ( middleTierContainerEls != null )
              {
                for ( org.jdom.Element middleTierContainerEl: middleTierContainerEls )
                {
                  String host= middleTierContainerEl.getChildText("Host");
                  // This is the HTTP Port, not the JMXPort, because the cache is cleared through a
                  // web request.
                  int port= (new Integer(middleTierContainerEl.getChildText("Port"))).intValue();
                  Map<String, String> params= new HashMap<String, String>();
                  params.put("req", "DELETEALL");
                  // The DELETEALL request carries the value from getRemoteUserFASFEncrypted on the
                  // current session login as FASF_IDENTITY.
                  params.put("FASF_IDENTITY", SessionLogin.getSessionLogin(request).getRemoteUserFASFEncrypted());
                  java.net.URL url= new java.net.URL("http", host, port, "/aig/managecache.go");
                  // A failed post is only printed, so the remaining hosts are still tried and the
                  // caller gets no error. This op writes nothing to the response.
                  try
                  {
                    ExtFile.postURL(url.toString(), params);
                  }
                  catch(Exception e)
                  {
                    e.printStackTrace();
                  }
                }
              }
              break;
            }
  	}
  }
}
