package pelbetor.ri.rg.admin.jmx;

/**
 * A named container and the host and port of its JMX RMI connector.
 */
public class JMXHost {

    private String name;
    private String host;
    private int port;

    public JMXHost(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getJMXURL() {
        return "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
    }
}
