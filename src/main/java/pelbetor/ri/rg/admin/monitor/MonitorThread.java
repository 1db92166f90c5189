package pelbetor.ri.rg.admin.monitor;

import pelbetor.ri.rg.admin.JMXMemoryUsage;
import pelbetor.ri.rg.admin.jmx.JMXConnectionHandler;
import pelbetor.ri.rg.admin.jmx.JMXHost;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * Polls every configured host in rounds until killThread is set; each round rebuilds the message
 * list.
 */
class MonitorThread
        implements Runnable {

    // Indicates whether thread should die or not
    private boolean killThread;
    // Alert addresses
    List<InternetAddress> alertAddresses;
    // JMX Hosts to monitor
    List<JMXHost> jmxHosts = new ArrayList<JMXHost>();

    MonitorThread(List<InternetAddress> alertAddresses) {
        this.alertAddresses = alertAddresses;
        this.killThread = false;

    }

    public void addJMXHost(JMXHost jmxHost) {
        jmxHosts.add(jmxHost);
    }

    /**
     * Monitor thread; polls every host's heap usage until killed
     */
    public void
    run() {
        List<String> messages = new ArrayList<String>();
        // killThread is not volatile, so a setKillThread call from another thread is not
        // guaranteed to become visible here.
        while (!killThread) {
            messages.clear();
            for (JMXHost jmxHost: jmxHosts) {
                JMXMemoryUsage memory;
                try {

                    // Each host costs up to the handler's 10-second default, so a round can take
                    // about 10 seconds times the host count.
                    memory = new JMXConnectionHandler(jmxHost).getJMXMemoryUsage();
                    // Null covers both timeouts and connection errors.
                    if (memory == null) {
                        messages.add("ERROR: " + jmxHost.getName() + " (" + jmxHost.getHost() + "): Unable to contact host");
                        continue;
                    }
                    // Above 98 percent counts as an error and above 80 as a warning; 80 itself
                    // produces no message.
                    if (memory.getPercentUsed() > 98)
                        messages.add("ERROR: " + jmxHost.getName() + " (" + jmxHost.getHost() + "): Memory usage at " + memory.getPercentUsed());
                    else if (memory.getPercentUsed() > 80)
                        messages.add("WARNING: " + jmxHost.getName() + " (" + jmxHost.getHost() + "): Memory usage at " + memory.getPercentUsed());

                } catch (InterruptedException ex) {
                }
            }
            // Pause briefly between polling rounds
            try {
                // The argument is in milliseconds, so rounds follow each other almost back to
                // back.
                Thread.currentThread().sleep(5);
            }
            catch (InterruptedException ex) {
                // Ignore
            }
        }
    }

    public void setKillThread(boolean killThread) {
        this.killThread = killThread;
    }

    public boolean isKillThread() {
        return killThread;
    }

}
