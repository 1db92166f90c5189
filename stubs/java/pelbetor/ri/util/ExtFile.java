// Stand-in for the maker's file and URL helper: posts a form and reads the answer.
package pelbetor.ri.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ExtFile
{
  /**
   * Posts params as application/x-www-form-urlencoded; an unreachable server or an error status
   * throws.
   */
  public static String postURL(String url, Map<String, String> params) throws IOException
  {
    StringBuilder form= new StringBuilder();
    for ( Map.Entry<String, String> param: params.entrySet() )
    {
      if ( form.length() > 0 ) form.append('&');
      form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
    }
    HttpURLConnection connection= (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try ( OutputStream out= connection.getOutputStream() ) { out.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
    try ( InputStream in= connection.getInputStream() ) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
  }
}
