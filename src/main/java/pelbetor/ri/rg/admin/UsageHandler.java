/*
 * Serves as XML the users seen within the last N minutes, where N comes from the minutes parameter
 * and defaults to 5. There is one row per session, taken at that session's latest request, newest
 * first.
 */
package pelbetor.ri.rg.admin;

import pelbetor.ri.oracle.OraSQLManager;
import pelbetor.ri.servlet.ServletBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UsageHandler extends ServletBase
{
	/**
	 * The ? holds the minutes and is divided by 1440, the minutes in a day, because Oracle SYSDATE
	 * arithmetic counts in days; e.g. 30 gives SYSDATE - 0.0208. The window MAX per SESSION_ID and
	 * the outer filter keep only each session's latest request. DISTINCT then drops rows that
	 * repeat the same time, name and location.
	 */
	private static final String
		RGLOG_JDBC= "RGLOG_JDBC",
		RECENTUSERS_SQL= "SELECT   DISTINCT REQUEST_DATE, LAST, FIRST, LOCATION     FROM   (SELECT   REQUEST_DATE, LAST, FIRST, LOCATION,                      MAX (R.REQUEST_DATE) OVER (PARTITION BY SESSION_ID)                         AS MAX_REQ               FROM   (SELECT   REQUEST_ID,                                SESSION_ID,                                REQUEST_USER,                                HOST,                                REMOTE_HOST,                                REQUEST_DATE                         FROM   RG_LOG                        WHERE   REQUEST_DATE > (SYSDATE - (? / 1440))) R,                      RG_USERS U              WHERE   R.REQUEST_USER = U.REQUEST_USER)    WHERE   REQUEST_DATE = MAX_REQ  ORDER BY   REQUEST_DATE DESC ";
	public UsageHandler() { }
	public UsageHandler(HttpServletRequest req, HttpServletResponse resp) { super(req, resp); }
	protected ServletBase getServlet(HttpServletRequest req, HttpServletResponse resp) { return new UsageHandler(req, resp); }
	protected String getServletMimeType() { return "text/xml"; }
	/**
	 * Writes the recent users.
	 */
	protected void performRequest() 
		throws Exception
	{
		writeRecentUsers();
	}
	protected void writeRecentUsers()
		throws Exception
	{
		// A NaN value from the parameter is replaced with 5 minutes.
		Number minutes= getParameterNumber("minutes");
		if ( Double.isNaN(minutes.doubleValue()) ) minutes= 5;
		OraSQLManager sqlManager= new OraSQLManager();
		// Minutes is passed as a string bind value against the RGLOG_JDBC connection; the rows
		// are written as XML.
		response.getWriter().print(sqlManager.executeQuery(
				RECENTUSERS_SQL,
				minutes + "",
				RGLOG_JDBC));
	}
}
