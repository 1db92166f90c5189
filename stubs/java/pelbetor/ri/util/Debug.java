// Stand-in for the maker's debug log: writes each line to standard error.
package pelbetor.ri.util;

public class Debug
{
  public static void print(String message) { System.err.println(message); }
}
