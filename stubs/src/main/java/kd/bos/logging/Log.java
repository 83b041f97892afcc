// Stand-in for the platform host's (kd.bos) log; writes to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO  " + name + " - " + message);
    }

    public void error(String message, Throwable error) {
        System.err.println("ERROR " + name + " - " + message + ": " + error);
    }

    public void error(Throwable error) {
        System.err.println("ERROR " + name + " - " + error);
    }
}
