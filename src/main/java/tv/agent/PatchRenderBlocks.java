package tv.agent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Patches on RenderBlocks (class "vl"):
 *
 * <p>(1) j (crossed squares): reports the block position to
 * {@code TVHooks.grassAt} at entry and routes the single
 * {@code vl.a(Lpb;IDDD)V} call to {@code TVHooks.drawCrossedRouted}.
 * <p>(2) a/b standard block renderers: calls {@code TVHooks.leafTufts}
 * before the final IRETURN when the returned flag is true.
 * <p>(3) face renderers a..f {@code (Lpb;DDDI)V}: set the tessellator normal
 * of the face at method entry.
 */
final class PatchRenderBlocks extends ClassPatch {

    private static final String CROSSED = "j(Lpb;III)Z";
    private static final String STD_AO  = "a(Lpb;IIIFFF)Z";
    private static final String STD_CM  = "b(Lpb;IIIFFF)Z";

    private static final String SITE_GRASS_AT =
            "grassAt at renderCrossedSquares entry";
    private static final String SITE_CROSSED_REDIRECT =
            "drawCrossedSquares->drawCrossedRouted x1 in j(Lpb;III)Z";
    private static final String SITE_TUFTS_AO =
            "leafTufts before final IRETURN of a(Lpb;IIIFFF)Z";
    private static final String SITE_TUFTS_CM =
            "leafTufts before final IRETURN of b(Lpb;IIIFFF)Z";

    /**
     * Keyed by name+desc, with the value being the normal {x, y, z}. LinkedHashMap keeps the a..f
     * order for the expect() calls below.
     */
    private final Map<String, float[]> faceNormals = new LinkedHashMap<>();
    /** scout(): method -> {totalIReturnCount, adjacentFlagSlot|-1}. */
    private final Map<String, int[]> guards = new HashMap<>();

    /** Number of drawCrossedSquares calls in j routed to {@code TVHooks.drawCrossedRouted}. */
    private int crossedRedirects;

    {
        faceNormals.put("a(Lpb;DDDI)V", new float[]{0, -1, 0});
        faceNormals.put("b(Lpb;DDDI)V", new float[]{0, 1, 0});
        faceNormals.put("c(Lpb;DDDI)V", new float[]{0, 0, -1});
        faceNormals.put("d(Lpb;DDDI)V", new float[]{0, 0, 1});
        faceNormals.put("e(Lpb;DDDI)V", new float[]{-1, 0, 0});
        faceNormals.put("f(Lpb;DDDI)V", new float[]{1, 0, 0});
        expect(SITE_GRASS_AT);
        expect(SITE_CROSSED_REDIRECT);
        expect(SITE_TUFTS_AO);
        expect(SITE_TUFTS_CM);
        // This string must match the one built in visitor(), or the site is never marked hit.
        for (String m : faceNormals.keySet()) {
            expect("setNormal at entry of " + m);
        }
    }

    @Override
    public String target() {
        return "vl";
    }

    /**
     * Counts the IRETURNs of STD_AO/STD_CM and records the local slot loaded by
     * an ILOAD directly before the last one. Fails if a method has no IRETURN
     * or its final IRETURN is not fed by an adjacent ILOAD.
     */
    @Override
    protected void scout(ClassReader reader) {
        // Cleared so a second scout does not add to the IRETURN counts of the first.
        guards.clear();
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc,
                                             String signature, String[] exceptions) {
                String key = name + desc;
                // Returning null skips the bodies of all other methods.
                if (!STD_AO.equals(key) && !STD_CM.equals(key)) return null;
                return new MethodVisitor(Opcodes.ASM9) {
                    private int lastIloadSlot = -1;
                    @Override public void visitVarInsn(int op, int varIndex) {
                        // Only an ILOAD keeps a slot; any other local access (ISTORE, ALOAD, ...)
                        // breaks adjacency.
                        lastIloadSlot = (op == Opcodes.ILOAD) ? varIndex : -1;
                    }
                    @Override public void visitInsn(int op) {
                        if (op == Opcodes.IRETURN) {
                            int[] g = guards.get(key);
                            if (g == null) { g = new int[]{0, -1}; guards.put(key, g); }
                            // g[1] is overwritten on every IRETURN, so after the walk it describes
                            // the last one in visit order.
                            g[0]++;
                            // Slot of an ILOAD immediately preceding this IRETURN,
                            // or -1 if the previous instruction was anything else.
                            g[1] = lastIloadSlot;
                        }
                        // Any other zero-operand instruction between the ILOAD and the IRETURN
                        // also breaks adjacency.
                        lastIloadSlot = -1;
                    }
                    // A label in between means the IRETURN can be reached by a jump, so the ILOAD
                    // no longer directly feeds it.
                    @Override public void visitLabel(Label label) { lastIloadSlot = -1; }
                    @Override public void visitIntInsn(int op, int operand) { lastIloadSlot = -1; }
                    @Override public void visitTypeInsn(int op, String t) { lastIloadSlot = -1; }
                    @Override public void visitFieldInsn(int op, String o, String n, String d) { lastIloadSlot = -1; }
                    @Override public void visitMethodInsn(int op, String o, String n, String d, boolean itf) { lastIloadSlot = -1; }
                    @Override public void visitJumpInsn(int op, Label l) { lastIloadSlot = -1; }
                    @Override public void visitLdcInsn(Object cst) { lastIloadSlot = -1; }
                    @Override public void visitIincInsn(int var, int inc) { lastIloadSlot = -1; }
                };
            }
        }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        for (String m : new String[]{STD_AO, STD_CM}) {
            int[] guard = guards.get(m);
            // Throws if either method is missing or its tail does not match, so visitor() never
            // sees a half-filled guard.
            if (guard == null || guard[1] < 0) {
                throw new IllegalStateException("scout: no `ILOAD <flag>, IRETURN`"
                        + " tail in " + m + " (" + (guard == null ? "no IRETURN at all"
                        : "final IRETURN not fed by an adjacent ILOAD")
                        + ")");
            }
        }
    }

    @Override
    protected ClassVisitor visitor(final ClassWriter writer) {
        crossedRedirects = 0;
        return new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc,
                                             String signature, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                String key = name + desc;
                if (CROSSED.equals(key)) return crossedSquares(mv);
                // guards holds only STD_AO and STD_CM, as filled by scout(), which must run before
                // this visitor.
                int[] guard = guards.get(key);
                if (guard != null) return stdBlock(mv, guard[0], guard[1],
                        STD_AO.equals(key) ? SITE_TUFTS_AO : SITE_TUFTS_CM);
                float[] n = faceNormals.get(key);
                // The site string must equal the one registered in the initializer.
                if (n != null) return faceEntry(mv, n, "setNormal at entry of " + key);
                return mv;
            }
        };
    }

    /**
     * j: at entry pass x, y, z to {@code TVHooks.grassAt}; replace the
     * INVOKEVIRTUAL {@code vl.a(Lpb;IDDD)V} (drawCrossedSquares) with the static
     * {@code TVHooks.drawCrossedRouted}, which takes the renderer as first argument.
     */
    private MethodVisitor crossedSquares(MethodVisitor mv) {
        return new EntryInject(mv) {
            @Override void inject() {
                // Slot 0 is this and slot 1 is the pb argument, so the three ints of j(Lpb;III)Z
                // are in slots 2–4.
                super.visitVarInsn(Opcodes.ILOAD, 2); // x, y, z
                super.visitVarInsn(Opcodes.ILOAD, 3);
                super.visitVarInsn(Opcodes.ILOAD, 4);
                super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks", "grassAt", "(III)V", false);
                hit(SITE_GRASS_AT);
            }

            @Override public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
                if (opcode == Opcodes.INVOKEVIRTUAL && "vl".equals(owner)
                        && "a".equals(name) && "(Lpb;IDDD)V".equals(desc)) {
                    // The vl receiver is already below the arguments on the stack, and the static
                    // descriptor takes it first, so no stack change is needed.
                    super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks",
                            "drawCrossedRouted", "(Lvl;Lpb;IDDD)V", false);
                    crossedRedirects++;
                } else {
                    super.visitMethodInsn(opcode, owner, name, desc, itf);
                }
            }

            @Override public void visitEnd() {
                // Zero or several redirects are kept but logged, and the site stays unhit.
                if (crossedRedirects == 1) hit(SITE_CROSSED_REDIRECT);
                else Log.info("vl: drawCrossedSquares redirect count mismatch in "
                        + CROSSED + ": " + crossedRedirects + "/1");
                super.visitEnd();
            }
        };
    }

    /** Face renderer entry: {@code adz.a.b(nx, ny, nz)} with the face's fixed normal. */
    private MethodVisitor faceEntry(MethodVisitor mv, float[] n, String site) {
        return new EntryInject(mv) {
            @Override void inject() {
                // Pushes the static adz.a instance as the receiver of b(FFF)V.
                super.visitFieldInsn(Opcodes.GETSTATIC, "adz", "a", "Ladz;");
                // Array order {x, y, z} matches the three float parameters; for example {0, -1, 0}
                // emits FCONST_0, LDC -1.0, FCONST_0.
                for (float comp : n) pushFloat(this, comp);
                super.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "adz", "b", "(FFF)V", false);
                hit(site);
            }
        };
    }

    /**
     * Before the final IRETURN: if the returned flag is true, call
     * {@code TVHooks.leafTufts} with the method's arguments, then reload the flag.
     */
    private MethodVisitor stdBlock(MethodVisitor mv, final int totalIReturns,
                                   final int flagSlot, final String site) {
        return new MethodVisitor(Opcodes.ASM9, mv) {
            private int seen;
            @Override public void visitInsn(int opcode) {
                // Only the last IRETURN in visit order is changed, which is the one scout()
                // checked is fed by ILOAD flagSlot.
                if (opcode == Opcodes.IRETURN && ++seen == totalIReturns) {
                    // The flag already on the stack is consumed by IFEQ and
                    // reloaded from its slot for the IRETURN.
                    Label next = new Label();
                    // IFEQ pops the flag; a false (0) flag jumps straight to the reload.
                    super.visitJumpInsn(Opcodes.IFEQ, next);
                    // Reloads all arguments of (Lpb;IIIFFF)Z: this at 0, pb at 1, ints at 2–4,
                    // floats at 5–7.
                    super.visitVarInsn(Opcodes.ALOAD, 0); // this
                    super.visitVarInsn(Opcodes.ALOAD, 1);
                    super.visitVarInsn(Opcodes.ILOAD, 2);
                    super.visitVarInsn(Opcodes.ILOAD, 3);
                    super.visitVarInsn(Opcodes.ILOAD, 4);
                    super.visitVarInsn(Opcodes.FLOAD, 5);
                    super.visitVarInsn(Opcodes.FLOAD, 6);
                    super.visitVarInsn(Opcodes.FLOAD, 7);
                    super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks", "leafTufts",
                            "(Lvl;Lpb;IIIFFF)V", false);
                    super.visitLabel(next);
                    // Both paths join here with the flag gone from the stack, so it is pushed
                    // again from the slot the original ILOAD read.
                    super.visitVarInsn(Opcodes.ILOAD, flagSlot);
                    hit(site);
                }
                super.visitInsn(opcode);
            }
        };
    }

    /** Emit a float push — FCONST for 0/1, LDC otherwise. */
    private static void pushFloat(MethodVisitor mv, float f) {
        // -0f == 0f holds, so a negative zero is pushed as FCONST_0 (+0). Other values, including
        // -1, go through LDC.
        if (f == 0f)      mv.visitInsn(Opcodes.FCONST_0);
        else if (f == 1f) mv.visitInsn(Opcodes.FCONST_1);
        else              mv.visitLdcInsn(f);
    }

    /** Runs {@link #inject()} once, before the first instruction (or after the first label). */
    private static abstract class EntryInject extends MethodVisitor {
        /**
         * Set on first use so inject() runs once, even though every visit method calls
         * injectOnce().
         */
        private boolean done;
        EntryInject(MethodVisitor mv) { super(Opcodes.ASM9, mv); }
        abstract void inject();
        final void injectOnce() {
            if (!done) { done = true; inject(); }
        }
        /**
         * The label is emitted first, so the injected code sits after it.
         */
        @Override public void visitLabel(Label label) { super.visitLabel(label); injectOnce(); }
        @Override public void visitInsn(int op) { injectOnce(); super.visitInsn(op); }
        @Override public void visitIntInsn(int op, int a) { injectOnce(); super.visitIntInsn(op, a); }
        @Override public void visitVarInsn(int op, int v) { injectOnce(); super.visitVarInsn(op, v); }
        @Override public void visitTypeInsn(int op, String t) { injectOnce(); super.visitTypeInsn(op, t); }
        @Override public void visitFieldInsn(int op, String o, String n, String d) {
            injectOnce(); super.visitFieldInsn(op, o, n, d);
        }
        @Override public void visitMethodInsn(int op, String o, String n, String d, boolean itf) {
            injectOnce(); super.visitMethodInsn(op, o, n, d, itf);
        }
        @Override public void visitInvokeDynamicInsn(String n, String d, Handle bsm, Object... bsmArgs) {
            injectOnce(); super.visitInvokeDynamicInsn(n, d, bsm, bsmArgs);
        }
        @Override public void visitJumpInsn(int op, Label label) { injectOnce(); super.visitJumpInsn(op, label); }
        @Override public void visitLdcInsn(Object cst) { injectOnce(); super.visitLdcInsn(cst); }
        @Override public void visitIincInsn(int v, int inc) { injectOnce(); super.visitIincInsn(v, inc); }
        @Override public void visitTableSwitchInsn(int min, int max, Label dflt, Label... labels) {
            injectOnce(); super.visitTableSwitchInsn(min, max, dflt, labels);
        }
        @Override public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
            injectOnce(); super.visitLookupSwitchInsn(dflt, keys, labels);
        }
        @Override public void visitMultiANewArrayInsn(String d, int dims) {
            injectOnce(); super.visitMultiANewArrayInsn(d, dims);
        }
    }
}
