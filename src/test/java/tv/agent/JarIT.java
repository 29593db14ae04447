/*
 * Launches separate JVMs on the packaged jar to check it the way it is run. One run loads the jar
 * as a Java agent in front of AgentScenario on the test class path and matches each line the
 * scenario prints. The other runs tv.agent.Offline to write patched classes to a folder, checking
 * its exit codes for a complete jar, a jar without l.class, and missing arguments. Each child runs
 * in the temp folder, where its output files land.
 */
package tv.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The built jar as users run it: the agent on a JVM that loads the host, and Offline. */
class JarIT {
    /**
     * Resolved against the test JVM's working directory, so the jar must already exist under
     * target when these tests run.
     */
    static final String JAR = new File("target/tekkit-visuals-1.0.0.jar").getAbsolutePath();
    @TempDir File dir;

    /** Runs java with the arguments in dir; the exit code, then everything printed. */
    private List<String> java(String... args) throws Exception {
        // Uses the java binary of the running JVM, so each child runs the same Java.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        cmd.addAll(List.of(args));
        // Standard error is merged into standard output, and the output is read to its end before
        // waitFor, so a chatty child cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        return List.of(String.valueOf(p.waitFor()), out);
    }

    private static String stubsJar() throws Exception {
        // The jar or folder that class xd was loaded from, found through its protection domain;
        // Offline reads the host classes from there.
        return new File(Class.forName("xd").getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    @Test
    void agentPatchesEachHostClassAsItLoadsAndThePatchedCodeRuns() throws Exception {
        List<String> run = java("-javaagent:" + JAR, "-cp", System.getProperty("java.class.path"), "AgentScenario");
        String out = run.get(1);
        assertEquals("0", run.get(0), out);
        assertTrue(out.contains("transformer installed for: "), out);
        assertTrue(out.contains("smoke check: TVHooks resolvable from the game loader"), out);
        for (String c : new String[] { "vd", "vl", "adz", "lr", "WorldRenderer" }) assertTrue(out.contains("+++ " + c + ": patched"), c);
        assertTrue(out.contains("fence placed true, waterlogged true"), out);
        // The back-reference \1 requires the slot drawn to equal the cell variant; (?s) lets .*
        // span lines.
        assertTrue(out.matches("(?s).*tall grass: 24 vertices, slot (\\d+), cell variant \\1\n.*"), out);
        assertTrue(out.contains("leaves: 120 vertices, stone: 24"), out);
        assertTrue(out.contains("face normals: 0,-127,0 0,127,0 0,0,-127 0,0,127 -127,0,0 127,0,0"), out);
        assertTrue(out.contains("side buffer: 6 vertices, 6 entries of 85, copied normal true, after reset 0"), out);
        assertTrue(out.contains("rain columns: 61 of 121"), out);
        assertTrue(out.contains("chunk: into water 2 passes, pass 1 drew true with 24 vertices of block id 9; pool edge shell 3 faces;"), out);
        // The agent also writes its log to tv-agent.log in the child's working directory.
        assertTrue(new String(Files.readAllBytes(new File(dir, "tv-agent.log").toPath())).contains("+++ vd: patched"));
    }

    @Test
    void offlineExitsZeroOnlyWhenEveryPatchApplied() throws Exception {
        List<String> run = java("-cp", JAR, "tv.agent.Offline", "out", stubsJar());
        assertEquals("0", run.get(0), run.get(1));
        // Each target from Patches.all() must be reported as patched and written as
        // out/<target>.class.
        for (ClassPatch p : Patches.all()) {
            assertTrue(run.get(1).contains("+++ " + p.target() + ": patched"), p.target());
            assertTrue(new File(dir, "out/" + p.target() + ".class").isFile());
        }

        File partial = new File(dir, "partial.jar");
        // Copies every entry except l.class into partial.jar.
        try (JarFile in = new JarFile(stubsJar()); JarOutputStream out = new JarOutputStream(new FileOutputStream(partial))) {
            for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                JarEntry entry = e.nextElement();
                if (entry.getName().equals("l.class")) continue;
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(in.getInputStream(entry).readAllBytes());
            }
        }
        run = java("-cp", JAR, "tv.agent.Offline", "out2", partial.getPath());
        assertEquals("1", run.get(0));
        assertTrue(run.get(1).contains("MISSING in all jars: l.class"), run.get(1));

        // With no jar argument Offline exits 2 and prints its usage line.
        run = java("-cp", JAR, "tv.agent.Offline", "out3");
        assertEquals("2", run.get(0));
        assertTrue(run.get(1).contains("usage: Offline <out-dir> <jar> [jar ...]"));
    }
}
