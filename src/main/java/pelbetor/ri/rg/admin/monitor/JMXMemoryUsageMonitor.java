package pelbetor.ri.rg.admin.monitor;

import pelbetor.ri.rg.admin.jmx.JMXHost;
import pelbetor.ri.xml.ExtXMLElement;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Monitors memory usage
 */

public class
        JMXMemoryUsageMonitor
        implements ServletContextListener {

    // Monitor instance
    private static JMXMemoryUsageMonitor instance;
    // Monitor thread
    private MonitorThread monitorThread;
    // Thread that runs the monitor
    private Thread thread;

    // Default constructor used by the servlet container
    public JMXMemoryUsageMonitor() {
        super();
    }

    // Private constructor; reads alert addresses and JMX hosts from the context
    private JMXMemoryUsageMonitor(ServletContext context) {
        // Needs the NOTIFICATION_EMAIL_ADDRESSES init parameter; if it is absent, split throws a
        // NullPointerException.
        super();

        String emailParam = context.getInitParameter("NOTIFICATION_EMAIL_ADDRESSES");
        // Splits on commas followed by optional whitespace, so "a@x, b@y" yields two addresses.
        String[] emails = emailParam.split(",\\s*");

        List<InternetAddress> alertAddresses = new ArrayList<InternetAddress>();
        for (String email : emails)
            try {
                // An address that fails to parse is reported and skipped, so the list may end up
                // shorter or empty.
                alertAddresses.add(new InternetAddress(email));
            }
            catch (AddressException ex) {
                System.err.println("Unable to load notification email: " + email);
            }

        monitorThread = new MonitorThread(alertAddresses);

        // Hosts come from WEB-INF/conf/containers.xml, read as Containers/ContainerGroup/Container
        // entries with Name, Host and JMXPort.
        String xml = context.getRealPath("WEB-INF/conf/containers.xml");

        Document containerDoc =  ExtXMLElement.fromFile(xml);

        List<String> containerGroupNames =
                ExtXMLElement.getXPathValues(containerDoc,"/Containers/ContainerGroup/@name");
        for (String containerGroupName : containerGroupNames) {
            // The group name is pasted into the XPath, so a name containing an apostrophe breaks
            // the expression.
            List<Element> containerEls = ExtXMLElement.getXPathElements(containerDoc,"/Containers/ContainerGroup[@name='" + containerGroupName + "']/Container");
            for (Element containerEl : containerEls) {
                // A missing or non-numeric JMXPort throws NumberFormatException and aborts
                // construction.
                monitorThread.addJMXHost(new JMXHost(containerEl.getChildText("Name"),
                                                        containerEl.getChildText("Host"),
                                                        new Integer(containerEl.getChildText("JMXPort"))));
            }
        }

    }

    // Get/create singleton
    private static JMXMemoryUsageMonitor getInstance(ServletContext context) {
        // Lazy and unsynchronized; it relies on the container calling the listener from one
        // thread.
        if (instance == null)
            instance = new JMXMemoryUsageMonitor(context);
           return instance;
    }

    private void startMonitoring() {
        thread = new Thread(monitorThread, "JMXMemoryUsageMonitor");
        thread.start();
    }

    private void stopMonitoring() {
        monitorThread.setKillThread(true);
        // Wakes a sleeping monitor so that it ends at once
        thread.interrupt();
    }

    /**
     * Creates the monitor instance and starts it. Invoked by app server upon application initialization.
     *
     * @param sce contextInitialized event
     */
    public void contextInitialized(ServletContextEvent sce) {
        getInstance(sce.getServletContext()).startMonitoring();
    }

    /**
     * Looks up the monitor instance and stops it. Invoked by the app server upon application removal.
     *
     * @param sce contextDestroyed event
     */
    public void contextDestroyed(ServletContextEvent sce) {
        getInstance(sce.getServletContext()).stopMonitoring();
    }

}
