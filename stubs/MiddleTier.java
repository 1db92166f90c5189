// Stand-in for the middle tier, the application server that holds the cache: answers
// POST /aig/managecache.go with 200 and prints the form fields it received.
// Run: java stubs/MiddleTier.java PORT
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class MiddleTier {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/aig/managecache.go", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + URLDecoder.decode(form, StandardCharsets.UTF_8));
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Middle tier stand-in on port " + args[0]);
    }
}
