/*
 * Copies an MBean's attribute values into a map once, at construction, over the given connection.
 * Attributes whose read throws are left out, so iteration yields only names that were read.
 */
package pelbetor.ri.rg.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class MBeanInfoMap implements Iterable<String>
{
	private Map<String, Object> info= new HashMap<String, Object>();
	public MBeanInfoMap(MBeanAttributeInfo[] attributes, ObjectName mbean, MBeanServerConnection jmxConnection)
	{
		if ( attributes != null )
		{
			for ( MBeanAttributeInfo attr: attributes )
			{
				try	{ info.put(attr.getName(), jmxConnection.getAttribute(mbean, attr.getName())); }
				catch(Exception e) { }
			}
		}
	}
	public Object getAttributeValue(String name)
	{
		// An absent name and a stored null value both yield null.
		if ( info.containsKey(name) ) return info.get(name);
		return null;
	}
  @Override
  public Iterator<String> iterator() { return info.keySet().iterator(); }
}
