/*
 * Stand-in for the host platform: a logger writing to standard error, with "{}" filled by the
 * arguments in turn.
 */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    private void write(String level, String message, Object[] args) {
        for (Object arg : args) {
            message = message.contains("{}") ? message.replaceFirst("\\{\\}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg))) : message + " " + arg;
        }
        System.err.println(level + " " + name + " " + message);
    }
}
