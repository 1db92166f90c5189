// Stand-in for the maker's Oracle helper: runs a query with one bound value on the JDBC URL held
// in the system property named by connectionName, and gives the rows as XML.
package pelbetor.ri.oracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class OraSQLManager
{
  /**
   * Gives &lt;ROWSET&gt;&lt;ROW&gt;&lt;COLUMN&gt;value&lt;/COLUMN&gt;...&lt;/ROW&gt;...&lt;/ROWSET&gt;; a null
   * column is left out of its row.
   */
  public String executeQuery(String sql, String value, String connectionName) throws SQLException
  {
    Element rowSet= new Element("ROWSET");
    try ( Connection connection= DriverManager.getConnection(System.getProperty(connectionName));
          PreparedStatement statement= connection.prepareStatement(sql) )
    {
      statement.setString(1, value);
      try ( ResultSet rows= statement.executeQuery() )
      {
        ResultSetMetaData columns= rows.getMetaData();
        while ( rows.next() )
        {
          Element row= new Element("ROW");
          for ( int i= 1; i <= columns.getColumnCount(); i++ )
          {
            String text= rows.getString(i);
            if ( text != null ) row.addContent(new Element(columns.getColumnLabel(i)).setText(text));
          }
          rowSet.addContent(row);
        }
      }
    }
    return new XMLOutputter().outputString(new Document(rowSet));
  }
}
