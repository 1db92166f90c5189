// Stand-in for the maker's XML helper, on JDOM 1 and its XPath. The XPath calls and fromFile
// throw unchecked exceptions only.
package pelbetor.ri.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class ExtXMLElement
{
  public static Document toDocument(Class<?> c, String resourceName) throws JDOMException, IOException
  {
    return new SAXBuilder().build(c.getResource(resourceName));
  }
  public static Document fromFile(String path)
  {
    try { return new SAXBuilder().build(new File(path)); }
    catch(Exception e) { throw new IllegalArgumentException(path, e); }
  }
  public static List getXPathElements(Document document, String xpath)
  {
    try { return XPath.selectNodes(document, xpath); }
    catch(JDOMException e) { throw new IllegalArgumentException(xpath, e); }
  }
  public static Element getXPathElement(Document document, String xpath)
  {
    List elements= getXPathElements(document, xpath);
    return elements.isEmpty() ? null : (Element) elements.get(0);
  }
  public static List<String> getXPathValues(Document document, String xpath)
  {
    List<String> values= new ArrayList<String>();
    for ( Object node: getXPathElements(document, xpath) )
      values.add(node instanceof Attribute ? ((Attribute) node).getValue() : ((Content) node).getValue());
    return values;
  }
}
