/*
 * Runs one JMX query on a single-thread executor and waits at most a set time for it, so a host
 * that hangs cannot hold the caller past that limit. Each getter builds its own task and executor,
 * then reads the task's result field after shutdown.
 */
package pelbetor.ri.rg.admin.jmx;

import pelbetor.ri.rg.admin.JMXMemoryUsage;
import pelbetor.ri.rg.admin.MBeanInfoMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class JMXConnectionHandler {

    private JMXHost jmxHost;
    /**
     * Upper bound on each query's wait, in units of timeUnit; the one-argument constructor sets
     * ten seconds.
     */
    private int timeout;
    private TimeUnit timeUnit;

    public JMXConnectionHandler(JMXHost jmxHost) {
        this(jmxHost, 10, TimeUnit.SECONDS);
    }

    public JMXConnectionHandler(JMXHost jmxHost,
                                int timeout,
                                TimeUnit timeUnit) {
        this.jmxHost = jmxHost;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    public JMXMemoryUsage getJMXMemoryUsage() throws InterruptedException {

        JMXMemoryUsageTask jmxMemoryUsageTask = new JMXMemoryUsageTask(jmxHost);
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(jmxMemoryUsageTask);
        executor.shutdown();
        // The getter's result is read from the task's field, not from this call's boolean. On a
        // timeout, shutdownNow interrupts the running task, and the returned value is null unless
        // the task had already stored one.
        executor.awaitTermination(timeout, timeUnit);
        executor.shutdownNow();
        return jmxMemoryUsageTask.getJmxMemoryUsage();

    }

    public MBeanInfoMap getMBeanInfoMap(String mbean) throws InterruptedException {

        JMXMBeanInfoMapTask jmxMBeanInfoMapTask = new JMXMBeanInfoMapTask(jmxHost,mbean);
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(jmxMBeanInfoMapTask);
        executor.shutdown();
        executor.awaitTermination(timeout, timeUnit);
        executor.shutdownNow();
        return jmxMBeanInfoMapTask.getMBeanInfoMap();

    }

}
