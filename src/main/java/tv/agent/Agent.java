package tv.agent;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

/**
 * Installs our class-file transformer onto the JVM at -javaagent time.
 */
public final class Agent implements ClassFileTransformer {

    private final Map<String, ClassPatch> patches = new HashMap<>();
    private boolean smokeChecked;

    public static void premain(String args, Instrumentation inst) {
        Log.open();
        Log.info("premain  args=" + args + "  Java " + System.getProperty("java.version"));

        // The jar is appended before the transformer is added, so every class patched afterwards
        // can link to TVHooks.
        selfAppend(inst);

        Agent agent = new Agent();
        // Keys are internal names with slashes, matching what transform receives. A later patch
        // with the same target replaces an earlier one.
        for (ClassPatch p : Patches.all()) agent.patches.put(p.target(), p);
        inst.addTransformer(agent);
        Log.info("transformer installed for: " + agent.patches.keySet());
    }

    /**
     * Append our own jar to the system classloader's search so the game can
     * load TVHooks from it. The jar path is derived from this class's code source.
     */
    private static void selfAppend(Instrumentation inst) {
        try {
            File self = new File(Agent.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI());
            inst.appendToSystemClassLoaderSearch(new JarFile(self));
            Log.info("self-appended to system classloader: " + self);
        } catch (Throwable t) {
            Log.error("self-append failed (continuing; -javaagent implicit append should cover it)", t);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redef,
                            ProtectionDomain pd, byte[] buf) {
        // Classes reported without a name are never patched.
        if (name == null) return null;
        ClassPatch p = patches.get(name);
        if (p == null) return null;

        // One-shot: does the game's classpath actually see our TVHooks jar? If not,
        // the hooks would fail to resolve — better to stand down.
        // Threads wait here while the check runs, so none patches before a stand-down.
        synchronized (this) {
            if (!smokeChecked) {
                // The flag is set before the check runs, so the loader chain and the lookup happen
                // only for the first patched class. On failure the map is cleared, and every later
                // class falls through to return null.
                smokeChecked = true;
                // Log the chain from the game loader to bootstrap.
                StringBuilder chain = new StringBuilder("game loader chain for '" + name + "': ");
                ClassLoader cl = loader;
                while (cl != null) { chain.append(cl).append(" -> "); cl = cl.getParent(); }
                chain.append("bootstrap");
                Log.info(chain.toString());
                try {
                    // Passing false resolves TVHooks without running its static initializer.
                    Class.forName("TVHooks", false, loader);
                    Log.info("smoke check: TVHooks resolvable from the game loader");
                } catch (Throwable t) {
                    Log.error("smoke check FAILED: TVHooks NOT resolvable — hooks would crash; game left untouched", t);
                    patches.clear();
                    return null;
                }
            }
        }
        // Null from apply leaves the class exactly as loaded; after a stand-down the map is empty.
        return patches.isEmpty() ? null : p.apply(buf);
    }
}
