/*
 * Fills an in-memory H2 database with users and request log rows, then checks that UsageHandler,
 * asked for a two-day window, lists one row per session with the latest request, leaving out
 * sessions older than the window.
 */
package pelbetor.ri.rg.admin;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class UsageHandlerTest
{
  @Test
  public void recentUsersListsTheLatestRequestOfEachSessionInTheWindow() throws Exception
  {
    // The database is built from rglog.sql on first connection, and DB_CLOSE_DELAY=-1 keeps it
    // alive after this try closes its connection, so the handler's later connection still sees the
    // rows.
    System.setProperty("RGLOG_JDBC", "jdbc:h2:mem:rglog;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'src/main/sql/rglog.sql'");
    try ( Connection connection= DriverManager.getConnection(System.getProperty("RGLOG_JDBC")) )
    {
      PreparedStatement user= connection.prepareStatement("INSERT INTO RG_USERS VALUES (?, ?, 'Ann', 'Oslo')");
      for ( String name: new String[] {"u1", "u2", "u3"} )
      {
        user.setString(1, name);
        user.setString(2, "Last" + name);
        user.executeUpdate();
      }
      // user, session, hours ago: u1 twice in one session, u3 outside the two-day window
      Object[][] requests= { {"u1", "s1", 1}, {"u1", "s1", 2}, {"u2", "s2", 30}, {"u3", "s3", 72} };
      PreparedStatement request= connection.prepareStatement("INSERT INTO RG_LOG VALUES (?, ?, ?, 'h', 'r', ?)");
      for ( int i= 0; i < requests.length; i++ )
      {
        request.setInt(1, i);
        request.setObject(2, requests[i][1]);
        request.setObject(3, requests[i][0]);
        // Each timestamp is set back by its hours times 3600000 milliseconds: 1, 2, 30 and 72
        // hours.
        request.setTimestamp(4, new Timestamp(System.currentTimeMillis() - (Integer) requests[i][2] * 3600000L));
        request.executeUpdate();
      }
    }
    // 2880 minutes is 48 hours, so the 72-hour request of s3 falls outside, and s1 gives one row
    // although it has two requests.
    String xml= TestSupport.call(new UsageHandler(), mock(HttpServletResponse.class), "minutes", "2880");
    @SuppressWarnings("unchecked")
    List<Element> rows= new SAXBuilder().build(new StringReader(xml)).getRootElement().getChildren("ROW");
    assertEquals(xml, 2, rows.size());
    // u1, whose latest request is 1 hour old, must come before u2 at 30 hours.
    assertEquals("Lastu1", rows.get(0).getChildText("LAST"));
    assertEquals("Lastu2", rows.get(1).getChildText("LAST"));
  }
}
