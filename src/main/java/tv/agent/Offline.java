package tv.agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * OFFLINE mode — runs the same ClassPatch code, but reading class files from
 * jars and writing the patched classes to disk instead of at JVM class-load time.
 *
 *   java -cp classes tv.agent.Offline <out-dir> <real.jar ...>
 */
public final class Offline {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) { System.err.println("usage: Offline <out-dir> <jar> [jar ...]"); System.exit(2); }
        File out = new File(args[0]); out.mkdirs();
        JarFile[] jars = new JarFile[args.length - 1];
        for (int i = 1; i < args.length; i++) jars[i - 1] = new JarFile(args[i]);
        // Patch results go to stdout and to tv-agent.log in the working directory.
        Log.open();
        boolean allOK = true;
        for (ClassPatch p : Patches.all()) {
            // The first jar holding the entry wins, so command-line order sets precedence.
            byte[] orig = read(jars, p.target() + ".class");
            if (orig == null) { System.err.println("MISSING in all jars: " + p.target() + ".class"); allOK = false; continue; }
            byte[] patched = p.apply(orig);
            // apply has already logged why. The class is skipped and the run will exit with 1.
            if (patched == null) { allOK = false; continue; }
            // A target in a package is written under its package's folders.
            File dest = new File(out, p.target() + ".class"); dest.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(dest);
            fos.write(patched); fos.close();
        }
        for (JarFile j : jars) j.close();
        // Exit 0 only when every patch was found and applied.
        System.exit(allOK ? 0 : 1);
    }

    private static byte[] read(JarFile[] jars, String entry) throws Exception {
        for (JarFile j : jars) {
            ZipEntry je = j.getEntry(entry);
            if (je == null) continue;
            InputStream in = j.getInputStream(je);
            byte[] b = new byte[(int) je.getSize()];
            // A single read may return fewer bytes than requested. The loop stops at end of
            // stream.
            for (int o = 0; o < b.length; ) {
                int r = in.read(b, o, b.length - o);
                if (r < 0) break; o += r;
            }
            in.close();
            return b;
        }
        return null;
    }

    private Offline() {}
}
