// Stand-in for the maker's JSON library: hands everything on to org.json.
package pelbetor.ri.json;

public class JSONObject extends org.json.JSONObject
{
}
