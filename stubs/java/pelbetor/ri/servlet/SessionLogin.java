// Stand-in for the maker's sign-in service: the identity is the request's signed-in user, or an
// empty string when nobody is signed in. Nothing is encrypted.
package pelbetor.ri.servlet;

import javax.servlet.http.HttpServletRequest;

public class SessionLogin
{
  private String remoteUser;
  private SessionLogin(String remoteUser) { this.remoteUser= remoteUser; }
  public static SessionLogin getSessionLogin(HttpServletRequest request) { return new SessionLogin(request.getRemoteUser()); }
  public String getRemoteUserFASFEncrypted() { return remoteUser == null ? "" : remoteUser; }
}
