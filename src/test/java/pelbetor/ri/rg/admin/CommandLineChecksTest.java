/*
 * Checks the JMX reading helpers against the connector server in the tests' own JVM: one MBean's
 * attributes read by name, and heap use, which must fall strictly between 0 and 100 percent and
 * throw IOException on a port where nothing listens.
 */
package pelbetor.ri.rg.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import pelbetor.ri.rg.admin.jmx.JMXMemoryUsageTask;

public class CommandLineChecksTest
{
  @BeforeClass
  public static void startJMX() throws Exception { TestSupport.startJMX(); }

  @Test
  public void getMBeanInfoMapReadsTheOperatingSystemMBean() throws Exception
  {
    // Test here is the program's class in this package, not the JUnit annotation, so it is named
    // in full; the port is passed as a string.
    MBeanInfoMap info= new pelbetor.ri.rg.admin.Test().getMBeanInfoMap("java.lang:type=OperatingSystem", "localhost", TestSupport.JMX_PORT + "");
    assertEquals(ManagementFactory.getOperatingSystemMXBean().getName(), info.getAttributeValue("Name"));
  }

  @Test
  public void memoryUsageGivesThePercentUsedAndThrowsWhenNothingListens() throws Exception
  {
    JMXMemoryUsage memory= JMXMemoryUsageTask.getJMXMemoryUsage("localhost", TestSupport.JMX_PORT);
    assertTrue(memory.getUsedKB() > 0 && memory.getPercentUsed() > 0 && memory.getPercentUsed() < 100);
    assertThrows(java.io.IOException.class, () -> JMXMemoryUsageTask.getJMXMemoryUsage("localhost", TestSupport.NO_JMX_PORT));
  }
}
