// Stand-in for the maker's servlet base: every request, whatever its method, is served by a fresh
// instance from getServlet, with the content type that instance names.
package pelbetor.ri.servlet;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletBase extends HttpServlet
{
  protected HttpServletRequest request;
  protected HttpServletResponse response;
  public ServletBase() { }
  public ServletBase(HttpServletRequest req, HttpServletResponse resp)
  {
  	request= req;
  	response= resp;
  }
  protected abstract ServletBase getServlet(HttpServletRequest req, HttpServletResponse resp);
  protected abstract String getServletMimeType();
  protected abstract void performRequest() throws Exception;
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
  	ServletBase servlet= getServlet(req, resp);
  	resp.setContentType(servlet.getServletMimeType());
  	try { servlet.performRequest(); }
  	catch(Exception e) { throw new ServletException(e); }
  }
  protected String getParameter(String name) { return request.getParameter(name); }
  /**
   * A whole number stays whole; a missing or non-numeric value gives Double.NaN.
   */
  protected Number getParameterNumber(String name)
  {
  	try { return NumberFormat.getInstance(Locale.US).parse(getParameter(name)); }
  	catch(Exception e) { return Double.NaN; }
  }
}
