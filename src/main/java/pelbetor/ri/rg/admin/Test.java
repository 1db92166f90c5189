package pelbetor.ri.rg.admin;

import pelbetor.ri.util.Debug;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.StringValueExp;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class Test {
	public JMXMemoryUsage getMemory(String host, String jmxPort) throws MalformedURLException, IOException
	{
		// Each call opens its own connection, closed when the block ends, also on failure;
		// nothing is pooled.
		try (JMXConnector jmxConnector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + jmxPort + "/jmxrmi"), null))
		{
			jmxConnector.connect();
			// The platform Memory MBean's HeapMemoryUsage attribute is a CompositeData holding
			// init, used, committed and max in bytes; JMXMemoryUsage reads it by those keys.
			CompositeData cd= (CompositeData) jmxConnector.getMBeanServerConnection().getAttribute(new ObjectName("java.lang:type=Memory"), "HeapMemoryUsage");
			return new JMXMemoryUsage(cd);
		}
		catch(Exception e)
		{
			// The stack trace goes to standard error and the result becomes null, so callers must
			// check for null.
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads any MBean given by object name; null on any failure.
	 */
	public MBeanInfoMap getMBeanInfoMap(String mbean, String host, String jmxPort) throws MalformedURLException, IOException
	{
		try (JMXConnector jmxConnector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + jmxPort + "/jmxrmi"), null))
		{
			jmxConnector.connect();
			MBeanServerConnection jmxConnection= jmxConnector.getMBeanServerConnection();
			// The attribute names come from the MBean's metadata. MBeanInfoMap then fetches each
			// value one by one over the same connection, before the block closes it.
			MBeanAttributeInfo[] attributes= jmxConnection.getMBeanInfo(new ObjectName(mbean)).getAttributes();
			return new MBeanInfoMap(attributes, new ObjectName(mbean), jmxConnection);
		}
		catch(Exception e)
		{
			// Here a failure is reported through Debug.print with the host and port, rather than
			// as a stack trace.
			Debug.print(host + ":" + jmxPort + " Failed. " + e);
			return null;
		}
	}
	/**
	 * Prints each MBean the substring query matches, then each of its attributes with type and
	 * value. An attribute whose read throws is skipped silently.
	 */
	private void spillTheBeans(String host, String jmxPort)
		throws Exception
	{
		PrintWriter writer= new PrintWriter(System.out);
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + jmxPort + "/jmxrmi");
		JMXConnector jmxConnector = JMXConnectorFactory.connect(url, null);
		jmxConnector.connect();
		MBeanServerConnection jmxConnection= jmxConnector.getMBeanServerConnection();
		Set<ObjectName> mbeans= jmxConnection.queryNames(null, Query.anySubString(null, new StringValueExp("Catalina:type=Manager,path=/aig")));
		for ( ObjectName mbean: mbeans )
		{
			writer.println(mbean);
			MBeanAttributeInfo[] attributes= jmxConnection.getMBeanInfo(mbean).getAttributes();
			for ( MBeanAttributeInfo attribute: attributes )
			{
				try
				{
					Object value= jmxConnection.getAttribute(mbean, attribute.getName());
					writer.println("\t" + attribute.getName() + " " + attribute.getType() + " = " + value);
				}
				catch(Exception e) { }
			}
		}
		// The writer wraps System.out, so it is flushed to make the buffered output appear.
		writer.flush();
		writer.close();
		jmxConnector.close();
	}
  public static void main(String[] args)
  	throws Exception
  {
  	MBeanInfoMap info= new Test().getMBeanInfoMap("java.lang:type=OperatingSystem", "jmx-host.example", "9195");
  	// Throws NullPointerException if the host is unreachable, since getMBeanInfoMap then returns null.
  	for ( String key: info )
  		System.out.println(key + "\t" + info.getAttributeValue(key));
  }
}
