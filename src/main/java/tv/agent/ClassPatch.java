package tv.agent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * One self-contained, self-verifying class rewrite.
 *
 * Each subclass registers the call sites it expects to instrument. After the
 * ASM pass, apply() refuses to install the patch unless every declared site was
 * actually found, leaving the class untouched otherwise. A failure in one patch
 * never affects the others.
 */
public abstract class ClassPatch {

    public static final int ASM = Opcodes.ASM9;

    /** Internal name of the class this patch rewrites. */
    public abstract String target();

    /** Declare the sites to instrument and build the transforming visitor. */
    protected abstract ClassVisitor visitor(ClassWriter cw);

    /** Optional pre-pass over the class before it is rewritten. */
    protected void scout(ClassReader cr) {}

    /**
     * Insertion order keeps the missing-sites log in declaration order. A value becomes true once
     * its site is hit.
     */
    private final Map<String, Boolean> sites = new LinkedHashMap<>();
    protected final void expect(String site) { sites.put(site, false); }
    protected final void hit(String site) {
        // An undeclared site throws, and apply catches it and keeps the original.
        if (!sites.containsKey(site))
            throw new IllegalStateException("undeclared site: " + site);
        sites.put(site, true);
    }

    /** Returns patched bytes, or null to leave the class untouched. */
    public final byte[] apply(byte[] original) {
        try {
            ClassReader cr = new ClassReader(original);
            // scout runs before visitor(cw), so a subclass can gather facts that its visitor then
            // relies on.
            scout(cr);
            // COMPUTE_MAXS recomputes only max stack and max locals.
            ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
            // visitor is rebuilt on every apply, so subclasses declare their sites through
            // expect() inside it.
            cr.accept(visitor(cw), 0);

            List<String> missing = new ArrayList<>();
            for (Map.Entry<String, Boolean> e : sites.entrySet())
                if (!e.getValue()) missing.add(e.getKey());
            // One missing site discards the whole rewrite.
            if (!missing.isEmpty()) {
                Log.info("--- " + target() + ": KEPT ORIGINAL, missing sites: " + missing);
                return null;
            }
            byte[] out = cw.toByteArray();
            Log.info("+++ " + target() + ": patched " + sites.size() + " sites  ("
                    + original.length + " -> " + out.length + " bytes)");
            return out;
        } catch (Throwable t) {
            Log.error(target() + ": KEPT ORIGINAL after exception", t);
            return null;
        } finally {
            // Every flag is reset, while declared keys stay, so a later apply on this instance
            // starts with all sites unhit.
            for (Map.Entry<String, Boolean> e : sites.entrySet()) e.setValue(false);
        }
    }

    // ---- shared instruction-emission helpers -------------------------------

    /** Push {@code this} plus every declared argument (longs and doubles take 2 slots). */
    public static void loadThisAndArgs(MethodVisitor m, String desc) {
        m.visitVarInsn(Opcodes.ALOAD, 0);
        // Slot 0 holds this and arguments start at 1. For "(IJLjava/lang/String;)V" this emits
        // ILOAD 1, LLOAD 2, ALOAD 4.
        int var = 1, i = desc.indexOf('(') + 1;
        while (desc.charAt(i) != ')') {
            char t = desc.charAt(i);
            if (t == 'L') {
                m.visitVarInsn(Opcodes.ALOAD, var++);
                i = desc.indexOf(';', i) + 1;
            } else if (t == '[') {
                m.visitVarInsn(Opcodes.ALOAD, var++);
                while (desc.charAt(i) == '[') i++;
                // An array of any depth or element type takes one slot. All '[' are skipped, then
                // one element descriptor.
                if (desc.charAt(i) == 'L') i = desc.indexOf(';', i) + 1; else i++;
            } else if (t == 'J') { m.visitVarInsn(Opcodes.LLOAD, var); var += 2; i++; }
            else if (t == 'D') { m.visitVarInsn(Opcodes.DLOAD, var); var += 2; i++; }
            else if (t == 'F') { m.visitVarInsn(Opcodes.FLOAD, var); var++; i++; }
            else { m.visitVarInsn(Opcodes.ILOAD, var); var++; i++; }
        }
    }

    /** Tracks the most recently pushed int constant. */
    public static class ConstTracking extends MethodVisitor {
        /**
         * MIN_VALUE means no constant seen yet. The value is never cleared, so it holds the last
         * int push even after unrelated instructions.
         */
        protected int lastIntConst = Integer.MIN_VALUE;
        protected ConstTracking(MethodVisitor mv) { super(ASM, mv); }
        @Override public void visitInsn(int op) {
            // ICONST_M1..ICONST_5 are consecutive opcodes, so this yields -1..5.
            if (op >= Opcodes.ICONST_M1 && op <= Opcodes.ICONST_5) lastIntConst = op - Opcodes.ICONST_0;
            super.visitInsn(op);
        }
        @Override public void visitIntInsn(int op, int operand) {
            if (op == Opcodes.BIPUSH || op == Opcodes.SIPUSH) lastIntConst = operand;
            super.visitIntInsn(op, operand);
        }
        @Override public void visitLdcInsn(Object c) {
            if (c instanceof Integer) lastIntConst = (Integer) c;
            super.visitLdcInsn(c);
        }
    }
}
