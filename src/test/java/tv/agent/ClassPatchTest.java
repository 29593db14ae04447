/*
 * Tests the ClassPatch contract with a minimal subclass, the int-constant tracker, and the
 * behaviour of Agent's transformer. A patch declares its sites with expect in the constructor and
 * records them with hit while visiting. apply returns new bytes only when every declared site was
 * hit and no undeclared one; otherwise it logs to standard output and returns null. The agent test
 * hands premain a proxy Instrumentation that only records the transformers added.
 */
package tv.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** The rules every patch rests on. */
class ClassPatchTest {

    /** Declares sites a and b, and hits the given ones. */
    static final class Sites extends ClassPatch {
        /**
         * Sites records all hits at once in visitor, before any code is read, and returns the
         * writer unchanged, so its output is a plain copy.
         */
        private final String[] hits;
        Sites(String... hits) { this.hits = hits; expect("a"); expect("b"); }
        @Override public String target() { return "vd"; }
        @Override protected ClassVisitor visitor(ClassWriter cw) {
            for (String h : hits) hit(h);
            return cw;
        }
    }

    /**
     * Swaps System.out for a buffer while r runs and restores it in finally even if r throws,
     * because apply reports through standard output.
     */
    private static String stdout(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try { r.run(); } finally { System.setOut(old); }
        return out.toString();
    }

    @Test
    void aMissingOrUndeclaredSiteKeepsTheOriginal() {
        byte[] vd = PatchesTest.original("vd");
        assertNotNull(new Sites("a", "b").apply(vd));
        // Hitting only a leaves b missing, so apply logs the missing list and yields null.
        String log = stdout(() -> assertNull(new Sites("a").apply(vd)));
        assertTrue(log.contains("vd: KEPT ORIGINAL, missing sites: [b]"), log);
        // Hitting c, which was never expected, throws inside apply; apply catches the exception,
        // logs it and still returns null.
        log = stdout(() -> assertNull(new Sites("a", "b", "c").apply(vd)));
        assertTrue(log.contains("vd: KEPT ORIGINAL after exception") && log.contains("undeclared site: c"), log);
    }

    @Test
    void aSecondApplyStartsWithEverySiteUnhit() {
        // The same patch object is applied three times. The null for aan, then fresh bytes for vd,
        // show that hits are cleared at the start of each apply.
        ClassPatch p = new PatchItemBlock();
        assertNotNull(p.apply(PatchesTest.original("vd")));
        assertNull(p.apply(PatchesTest.original("aan")), "a class without the call site");
        assertNotNull(p.apply(PatchesTest.original("vd")));
    }

    @Test
    void constTrackingHoldsTheLastIntPushed() {
        List<Integer> seen = new ArrayList<>();
        // lastIntConst starts at Integer.MIN_VALUE, so a call before any constant sees that value.
        MethodVisitor m = new ClassPatch.ConstTracking(null) {
            @Override public void visitMethodInsn(int op, String o, String n, String d, boolean itf) { seen.add(lastIntConst); }
        };
        m.visitMethodInsn(0, "", "", "", false);
        m.visitInsn(Opcodes.ICONST_M1);
        m.visitMethodInsn(0, "", "", "", false);
        // ICONST_M1, SIPUSH and an int LDC each update lastIntConst. ALOAD, a String LDC and
        // NEWARRAY leave it alone, so the last two calls both see 32884.
        m.visitIntInsn(Opcodes.SIPUSH, 3553);
        m.visitVarInsn(Opcodes.ALOAD, 0);
        m.visitLdcInsn("text");
        m.visitMethodInsn(0, "", "", "", false);
        m.visitLdcInsn(32884);
        m.visitMethodInsn(0, "", "", "", false);
        m.visitIntInsn(Opcodes.NEWARRAY, Opcodes.T_INT);
        m.visitMethodInsn(0, "", "", "", false);
        assertEquals(List.of(Integer.MIN_VALUE, -1, 3553, 32884, 32884), seen);
    }

    @Test
    void agentStandsDownWhenTVHooksCannotBeResolved() throws Exception {
        List<ClassFileTransformer> added = new ArrayList<>();
        // Every proxied call returns null; only addTransformer's argument is kept.
        Instrumentation inst = (Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Instrumentation.class }, (proxy, method, args) -> {
                    if (method.getName().equals("addTransformer")) added.add((ClassFileTransformer) args[0]);
                    return null;
                });
        Agent.premain(null, inst);
        ClassFileTransformer agent = added.get(0);
        byte[] vd = PatchesTest.original("vd");
        // A loader with no URLs and a null parent cannot resolve TVHooks, so the transformer
        // returns null. It stays disabled afterwards, even for a loader that could resolve it.
        ClassLoader blind = new URLClassLoader(new URL[0], null);
        assertNull(agent.transform(blind, "vd", null, null, vd));
        assertNull(agent.transform(getClass().getClassLoader(), "vd", null, null, vd), "stays down");

        added.clear();
        // A fresh premain installs a new transformer. It returns null for xd, which is not a
        // target, and patches vd.
        Agent.premain(null, inst);
        assertNull(added.get(0).transform(getClass().getClassLoader(), "xd", null, null, vd), "not a target");
        assertNotNull(added.get(0).transform(getClass().getClassLoader(), "vd", null, null, vd));
    }
}
