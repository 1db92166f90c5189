package pelbetor.ri.rg.admin;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A JMX connector server in the tests' own JVM (the "self" container of the test containers.xml),
 * and a servlet call as the container makes it.
 */
public class TestSupport
{
  public static final int JMX_PORT= 19195, NO_JMX_PORT= 19196;
  private static JMXConnectorServer jmxServer;

  public static synchronized void startJMX() throws Exception
  {
    // The test classes share one JVM. A second registry on JMX_PORT would fail, so later calls
    // return here.
    if ( jmxServer != null ) return;
    // RMI stubs carry this host name, so clients dial localhost and not the machine's own name.
    System.setProperty("java.rmi.server.hostname", "localhost");
    LocateRegistry.createRegistry(JMX_PORT);
    // This URL equals JMXHost.getJMXURL for localhost and JMX_PORT.
    jmxServer= JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + JMX_PORT + "/jmxrmi"), null, ManagementFactory.getPlatformMBeanServer());
    jmxServer.start();
  }

  /** Runs service(request, response) with the given name, value pairs as parameters; gives the body. */
  public static String call(HttpServlet servlet, HttpServletResponse response, String... params) throws Exception
  {
    HttpServletRequest request= mock(HttpServletRequest.class);
    // params holds name, value pairs, so an odd count throws. Names that are not given read as
    // null from the mock.
    for ( int i= 0; i < params.length; i+= 2 )
      when(request.getParameter(params[i])).thenReturn(params[i + 1]);
    StringWriter body= new StringWriter();
    when(response.getWriter()).thenReturn(new PrintWriter(body, true));
    servlet.service(request, response);
    return body.toString();
  }
}
