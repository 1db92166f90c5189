// Stand-in for the maker's Oracle helper: runs a query with one bound value on the JDBC URL held
// in the system property named by connectionName, and gives the rows as XML.
package pelbetor.ri.oracle;

public class OraSQLManager
{
  public String executeQuery(String sql, String value, String connectionName) throws Exception
  {
    throw new UnsupportedOperationException();
  }
}
