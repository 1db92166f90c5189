/*
 * Starts the memory monitor as a web application listener would, with a mock context pointing at
 * the test containers.xml, and waits for its alert on an SMTP server run locally by GreenMail. It
 * then stops the application and checks that the monitor's thread ends and no further alert
 * arrives.
 */
package pelbetor.ri.rg.admin.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;

import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class JMXMemoryUsageMonitorTest
{
  @Test
  public void mailsAnAlertForAnUnreachableContainerAndStopsWithTheApplication() throws Exception
  {
    GreenMail smtp= new GreenMail(new ServerSetup(13025, "localhost", ServerSetup.PROTOCOL_SMTP));
    smtp.start();
    // The mail session takes its SMTP host and port from these system properties, sending to the
    // local GreenMail server.
    System.setProperty("mail.smtp.host", "localhost");
    System.setProperty("mail.smtp.port", "13025");
    try
    {
      ServletContext context= mock(ServletContext.class);
      when(context.getInitParameter("NOTIFICATION_EMAIL_ADDRESSES")).thenReturn("ops@localhost, dev@localhost");
      when(context.getRealPath("WEB-INF/conf/containers.xml")).thenReturn(new File(getClass().getResource("/containers.xml").toURI()).getPath());
      JMXMemoryUsageMonitor monitor= new JMXMemoryUsageMonitor();
      monitor.contextInitialized(new ServletContextEvent(context));
      // One copy for each address; the first round ends within the handler's timeout per container
      for ( int i= 0; i < 600 && smtp.getReceivedMessages().length < 2; i++ ) Thread.sleep(100);
      MimeMessage[] mails= smtp.getReceivedMessages();
      // A shared message ID shows one mail was sent to both addresses, with GreenMail keeping a
      // copy per recipient.
      assertEquals(mails[0].getMessageID(), mails[1].getMessageID());
      assertTrue(GreenMailUtil.getBody(mails[0]).contains("ERROR: tier-prod (localhost): Unable to contact host"));

      Thread monitorThread= null;
      // The monitor's thread is found by its name among all live threads.
      for ( Thread thread: Thread.getAllStackTraces().keySet() )
        if ( thread.getName().equals("JMXMemoryUsageMonitor") ) monitorThread= thread;
      assertTrue(monitorThread.isAlive());
      monitor.contextDestroyed(new ServletContextEvent(context));
      // The join waits at most 5 seconds, so a thread that keeps running fails the next assertion
      // rather than hanging the test.
      monitorThread.join(5000);
      assertFalse(monitorThread.isAlive());
      // Rounds are minutes apart: no second alert came while the first was checked
      assertEquals(2, smtp.getReceivedMessages().length);
    }
    finally
    {
      smtp.stop();
    }
  }
}
