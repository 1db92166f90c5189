/*
 * Reads the remote JVM's heap usage over JMX from the java.lang:type=Memory MBean and wraps it in
 * a JMXMemoryUsage. An executor can run it and then read the volatile result, or the static
 * helpers can run it on the calling thread and rethrow any failure.
 */
package pelbetor.ri.rg.admin.jmx;

import pelbetor.ri.rg.admin.JMXMemoryUsage;
import pelbetor.ri.util.Debug;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXMemoryUsageTask implements Runnable {


    private JMXHost jmxHost;
    private volatile JMXMemoryUsage jmxMemoryUsage;
    /**
     * Exception from the latest run, or null on success; the static helper reads it on the same
     * thread to turn a logged failure into a thrown one.
     */
    private Exception lastException;

    public JMXMemoryUsageTask(JMXHost jmxHost) {
        this.jmxHost = jmxHost;
    }

    @Override
    public void run() {
        lastException = null;
        // The connection is closed when the block ends, also on failure.
        try (JMXConnector jmxConnector = JMXConnectorFactory.connect(new JMXServiceURL(jmxHost.getJMXURL()), null)) {
            jmxConnector.connect();
            // HeapMemoryUsage arrives as CompositeData, which JMXMemoryUsage unpacks.
            CompositeData cd = (CompositeData) jmxConnector.getMBeanServerConnection().getAttribute(new ObjectName("java.lang:type=Memory"),"HeapMemoryUsage");
            this.jmxMemoryUsage = new JMXMemoryUsage(cd);
        } catch (Exception e) {
            lastException = e;
            this.jmxMemoryUsage = null;
            Debug.print(jmxHost.getJMXURL() + " Failed. " + e);
        }
    }

    public JMXMemoryUsage getJmxMemoryUsage() {
        return jmxMemoryUsage;
    }

    public static JMXMemoryUsage getJMXMemoryUsage(JMXHost jmxHost) throws Exception {
        JMXMemoryUsageTask jmxMemoryUsageTask = new JMXMemoryUsageTask(jmxHost);
        jmxMemoryUsageTask.run();
        // run catches every exception, so this rethrow lets callers see why the query failed
        // instead of getting null.
        if (jmxMemoryUsageTask.lastException != null) throw jmxMemoryUsageTask.lastException;
        return jmxMemoryUsageTask.getJmxMemoryUsage();
    }

    public static JMXMemoryUsage getJMXMemoryUsage(String jmxHost,
                                                   int jmxPort) throws Exception{
        // Wraps the host and port in a JMXHost with an empty name.
        return getJMXMemoryUsage(new JMXHost("",jmxHost,jmxPort));
    }

    public static void main(String[] args) throws Exception {
        System.out.println(getJMXMemoryUsage("app-server1.example",8999).getPercentUsed());
    }
}
