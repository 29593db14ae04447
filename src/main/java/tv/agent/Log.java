/*
 * Writes each agent message to stdout and, after open() succeeds, also appends it to tv-agent.log
 * in the working directory; error() goes through info() and prints stack traces to the file only.
 */
package tv.agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/** stdout + a log file in the working directory so we can read agent activity. */
public final class Log {
    private static PrintStream file;

    static void open() {
        try {
            File f = new File(System.getProperty("user.dir"), "tv-agent.log");
            // The log file is appended to across runs, and autoflush flushes the stream on each
            // println.
            file = new PrintStream(new FileOutputStream(f, true), true, "UTF-8");
            file.println();
            file.println("===== TekkitVisuals agent run =====");
        } catch (Throwable ignored) {
            // A null file makes info() and error() fall back to stdout alone.
            file = null;
        }
    }

    public static void info(String msg) {
        String line = "[TekkitVisualsAgent] " + msg;
        System.out.println(line);
        if (file != null) file.println(line);
    }
    public static void error(String msg, Throwable t) {
        info("ERROR: " + msg + (t != null ? "  -- " + t : ""));
        if (t != null && file != null) t.printStackTrace(file);
    }

    private Log() {}
}
