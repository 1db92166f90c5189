/*
 * Tests the AdminHandler servlet by running its service method through TestSupport with mocked
 * requests, against the JMX connector that the tests start in their own JVM and the test
 * containers.xml. The op parameter picks the output: containers gives a script assignment, status
 * and attributes give JSON, an unknown op gives an empty body, and clear_rg_cache posts to HTTP
 * servers the test opens itself.
 */
package pelbetor.ri.rg.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AdminHandlerTest
{
  /**
   * startJMX returns at once after its first run, so every test class can call it while the RMI
   * registry on JMX_PORT is created only once in the JVM.
   */
  @BeforeClass
  public static void startJMX() throws Exception { TestSupport.startJMX(); }

  /**
   * Each call gets a fresh handler and a mock response whose writer collects the body; params are
   * name, value pairs.
   */
  private static String admin(String... params) throws Exception
  {
    return TestSupport.call(new AdminHandler(), mock(HttpServletResponse.class), params);
  }

  @Test
  public void containersListsEveryGroupOfTheFile() throws Exception
  {
    String body= admin("op", "containers").trim();
    // The body is a script statement, so the ten characters of "var tabs= " and the closing
    // semicolon are cut off before the object between them is parsed.
    assertTrue(body, body.startsWith("var tabs= ") && body.endsWith(";"));
    JSONArray groups= new JSONObject(body.substring("var tabs= ".length(), body.length() - 1)).getJSONArray("containers");
    assertEquals(2, groups.length());
    // Each group is an object keyed by its group name: the first holds the Local list with self,
    // the second the Middle list with three containers.
    JSONObject self= groups.getJSONObject(0).getJSONArray("Local").getJSONObject(0);
    assertEquals("self", self.getString("name"));
    assertEquals("http://localhost:18080/probe", self.getString("src"));
    assertEquals(3, groups.getJSONObject(1).getJSONArray("Middle").length());
  }

  @Test
  public void statusReadsTheOSOverJMXAndFailsAnUnreachableContainer() throws Exception
  {
    JSONArray containers= new JSONObject(admin("op", "status")).getJSONArray("containers");
    JSONObject self= containers.getJSONObject(0), unreachable= containers.getJSONObject(1);
    assertEquals("self", self.getString("name"));
    // The level is compared with its digit prefix exactly as the handler writes it.
    assertEquals("2development", self.getString("level"));
    // A reachable container's architecture adds the operating system name read over JMX after
    // "Tomcat (", while an unreachable one keeps plain "Tomcat" and gets status failure.
    assertTrue(self.getString("architecture"), self.getString("architecture").startsWith("Tomcat (" + ManagementFactory.getOperatingSystemMXBean().getName() + ", "));
    assertTrue(self.getDouble("heap_max") > 0);
    // The status of self depends on how much heap the test JVM uses, so any of the three
    // non-failure values passes.
    assertTrue(self.getString("status").matches("ok|warning|strong_warning"));
    assertEquals("tier-prod", unreachable.getString("name"));
    assertEquals("0production", unreachable.getString("level"));
    assertEquals("Tomcat", unreachable.getString("architecture"));
    assertEquals("failure", unreachable.getString("status"));
  }

  @Test
  public void attributesOfAKnownContainerAndNoneForAnUnsafeName() throws Exception
  {
    JSONArray attributes= new JSONObject(admin("op", "attributes", "container_name", "self")).getJSONArray("attributes");
    boolean vmName= false;
    for ( int i= 0; i < attributes.length(); i++ )
      vmName|= attributes.getJSONObject(i).getString("bean").equals("java.lang:type=Runtime") && attributes.getJSONObject(i).getString("attribute").equals("VmName");
    assertTrue(vmName);
    // A container name with quotes in it gives an empty object rather than attributes.
    assertEquals("{}", admin("op", "attributes", "container_name", "self' or '1'='1").trim());
  }

  @Test
  public void anUnknownOperationWritesNothingAsXML() throws Exception
  {
    HttpServletResponse response= mock(HttpServletResponse.class);
    assertEquals("", TestSupport.call(new AdminHandler(), response, "op", "reboot"));
    // The content type is set before the operation runs, so it is text/xml even when nothing is
    // written.
    verify(response).setContentType("text/xml");
  }

  @Test
  public void clearCachePostsToTheMiddleTiersOfTheLevelOnly() throws Exception
  {
    // The test containers.xml: 18090 production MiddleTier, 18091 production WebTier, 18092 test MiddleTier
    Map<Integer, String> received= new ConcurrentHashMap<Integer, String>();
    // Ports 18090 to 18092 each record the method and form body they receive; the map is
    // concurrent because the handlers run on the servers' own threads.
    HttpServer[] servers= new HttpServer[3];
    for ( int i= 0; i < servers.length; i++ )
    {
      int port= 18090 + i;
      servers[i]= HttpServer.create(new InetSocketAddress("localhost", port), 0);
      servers[i].createContext("/aig/managecache.go", exchange -> {
        received.put(port, exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // A length of -1 sends the 200 status with no response body.
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
      });
      servers[i].start();
    }
    try
    {
      admin("op", "clear_rg_cache", "level", "production");
    }
    finally
    {
      // Stopping in finally frees the ports even when the handler call throws.
      for ( HttpServer server: servers ) server.stop(0);
    }
    // Only 18090, the production MiddleTier, is posted to; the production WebTier and the
    // test-level MiddleTier get nothing.
    assertEquals(1, received.size());
    // Only the FASF_IDENTITY key is checked, as the mock request has no signed-in user.
    assertTrue(received.get(18090), received.get(18090).matches("POST .*req=DELETEALL.*") && received.get(18090).contains("FASF_IDENTITY="));
  }
}
