/*
 * Opens a JMX connection to one host, looks up the named MBean and wraps its attribute
 * descriptions, its name and the connection in an MBeanInfoMap. Any failure logs the URL and
 * leaves the result null.
 */
package pelbetor.ri.rg.admin.jmx;

import pelbetor.ri.rg.admin.MBeanInfoMap;
import pelbetor.ri.util.Debug;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXMBeanInfoMapTask implements Runnable {

    private JMXHost jmxHost;
    private String mbean;
    /**
     * Null until run succeeds; volatile so the thread waiting on the executor sees the value the
     * worker thread wrote.
     */
    private volatile MBeanInfoMap mBeanInfoMap;

    public JMXMBeanInfoMapTask(JMXHost jmxHost, String mbean) {
        this.jmxHost = jmxHost;
        this.mbean = mbean;
    }

    @Override
    public void run() {
        // JMXConnectorFactory.connect already opens the connection, so the following connect
        // call has no further effect; the connection is closed when the block ends, also on failure.
        try (JMXConnector jmxConnector = JMXConnectorFactory.connect(new JMXServiceURL(jmxHost.getJMXURL()), null)) {
            jmxConnector.connect();

            MBeanServerConnection jmxConnection = jmxConnector.getMBeanServerConnection();

            // A badly formed MBean name makes new ObjectName throw, and the catch below handles it
            // like any connection failure.
            MBeanAttributeInfo[] attributes  = jmxConnection
                    .getMBeanInfo(new ObjectName(mbean))
                    .getAttributes();

            mBeanInfoMap = new MBeanInfoMap(attributes,new ObjectName(mbean),jmxConnection);
        } catch (Exception e) {
            mBeanInfoMap = null;
            Debug.print(jmxHost.getJMXURL() + " Failed. " + e);
        }
    }

    public MBeanInfoMap getMBeanInfoMap() {
        return mBeanInfoMap;
    }
}
