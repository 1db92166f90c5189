/*
 * Maps the op parameter to a request kind, ignoring case; null or unmatched text yields UNKNOWN.
 */
package pelbetor.ri.rg.admin;

public enum AdminRequest
{
  CONTAINERS,
  STATUS,
  ATTRIBUTES,
  CLEAR_RG_CACHE,
  UNKNOWN;
  public static AdminRequest fromString(String s)
  {
    if ( s == null ) return UNKNOWN;
    try { return AdminRequest.valueOf(s.toUpperCase()); }
    catch(Exception e) { return UNKNOWN; }
  }
}
