/*
 * Holds one heap-usage reading taken from JMX CompositeData, with byte values converted to
 * kilobytes. Used and committed are also given as percentages of the maximum.
 */
package pelbetor.ri.rg.admin;

import javax.management.openmbean.CompositeData;

public class JMXMemoryUsage
{
  private double initKB, usedKB, committedKB, maxKB;
  public JMXMemoryUsage(CompositeData cd)
  {
    initKB= new Double(cd.get("init") + "")/1024.;
    usedKB= new Double(cd.get("used") + "")/1024.;
    committedKB= new Double(cd.get("committed") + "")/1024.;
    maxKB= new Double(cd.get("max") + "")/1024.;
  }
  public double getInitKB() { return initKB; }
  public double getUsedKB() { return usedKB; }
  public double getCommittedKB() { return committedKB; }
  public double getMaxKB() { return maxKB; }
  /**
   * Example: used 400 and max 500 give 80.0; the units cancel out.
   */
  public double getPercentUsed() { return getUsedKB()/getMaxKB()*100.; }
  public double getPercentCommitted() { return getCommittedKB()/getMaxKB()*100.; }
}
