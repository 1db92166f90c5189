package pelbetor.ri.rg.admin.monitor;

import pelbetor.ri.rg.admin.JMXMemoryUsage;
import pelbetor.ri.rg.admin.jmx.JMXConnectionHandler;
import pelbetor.ri.rg.admin.jmx.JMXHost;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Polls every configured host in rounds until killThread is set; each round rebuilds the message
 * list and mails it to the alert addresses.
 */
class MonitorThread
        implements Runnable {

    // Indicates whether thread should die or not
    private volatile boolean killThread;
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
            if (!messages.isEmpty())
                sendAlert(messages);
            // Pause five minutes between polling rounds
            try {
                if (!killThread)
                    Thread.currentThread().sleep(5 * 60 * 1000);
            }
            catch (InterruptedException ex) {
                // Ignore
            }
        }
    }

    /**
     * Mails the lines, one a line, through the SMTP server of mail.smtp.host and mail.smtp.port
     */
    private void sendAlert(List<String> messages) {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
            message.setRecipients(Message.RecipientType.TO, alertAddresses.toArray(new InternetAddress[0]));
            message.setSubject("JMX memory usage alert");
            message.setText(String.join("\n", messages));
            Transport.send(message);
        }
        catch (MessagingException ex) {
            System.err.println("Unable to send memory alert: " + ex);
        }
    }

    public void setKillThread(boolean killThread) {
        this.killThread = killThread;
    }

    public boolean isKillThread() {
        return killThread;
    }

}
