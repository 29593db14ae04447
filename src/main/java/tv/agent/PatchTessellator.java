/*
 * Instruments three methods of the tessellator class adz with static TVHooks calls. visitor()
 * dispatches on name plus descriptor to ResetVisitor, DrawVisitor or AddVertexVisitor, and leaves
 * all other methods unchanged. Each insertion calls hit() with one of the six site strings
 * registered in the instance initializer. DrawVisitor finds its GL11 calls through the last
 * integer constant tracked by ConstTracking. AddVertexVisitor is a small state machine driven by
 * field accesses, jumps and labels.
 */
package tv.agent;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Patches on the Tessellator (adz):
 *
 * <p>reset {@code d()V}: {@code TVHooks.tessReset} at entry.
 * <p>draw {@code a()I}: {@code TVHooks.tessPreDraw} after
 * {@code glEnableClientState(GL_VERTEX_ARRAY)} and {@code TVHooks.tessPostDraw}
 * before {@code glDisableClientState(GL_VERTEX_ARRAY)}.
 * <p>addVertex {@code a(DDD)V}: {@code TVHooks.tessCopyNormal} after the
 * hasColor branch and {@code TVHooks.tessVertex} after each vertex write.
 */
final class PatchTessellator extends ClassPatch {

    private static final String TESS = "adz";
    private static final String HOOKS = "TVHooks";
    /**
     * Every hook with this descriptor receives the tessellator instance and returns nothing, so
     * each call leaves the operand stack as it found it.
     */
    private static final String TESS_CB = "(Ladz;)V";

    private static final String GL11 = "org/lwjgl/opengl/GL11";
    /**
     * 0x8074 is 32884, the value named in the site strings.
     */
    private static final int GL_VERTEX_ARRAY = 0x8074;
    /**
     * The hook reads this local as an int at the join label, so the rewritten method only verifies
     * if slot 8 holds an int there.
     */
    private static final int STRIDE_SLOT = 8;

    private static final String SITE_RESET = "tessReset at reset() d()V entry";
    private static final String SITE_PRE = "tessPreDraw after glEnableClientState(32884)";
    private static final String SITE_POST = "tessPostDraw before glDisableClientState(32884)";
    private static final String SITE_COPY = "tessCopyNormal after hasColor copy (conversion loop)";
    private static final String SITE_VERT_LOOP = "tessVertex after rawBufferIndex+=8 (PUTFIELD r #1, loop)";
    private static final String SITE_VERT_MAIN = "tessVertex after ++vertexCount (PUTFIELD r #2 + i, main)";

    {
        expect(SITE_RESET);
        expect(SITE_PRE);
        expect(SITE_POST);
        expect(SITE_COPY);
        expect(SITE_VERT_LOOP);
        expect(SITE_VERT_MAIN);
    }

    @Override
    public String target() {
        return TESS;
    }

    @Override
    protected ClassVisitor visitor(final ClassWriter writer) {
        return new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc,
                                             String signature, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                String key = name + desc;
                if ("d()V".equals(key)) return new ResetVisitor(mv);
                else if ("a()I".equals(key)) return new DrawVisitor(mv);
                else if ("a(DDD)V".equals(key)) return new AddVertexVisitor(mv);
                return mv;
            }
        };
    }

    /**
     * Emits tessReset(this) in visitCode, so it runs before any original instruction of d()V.
     */
    private final class ResetVisitor extends MethodVisitor {
        ResetVisitor(MethodVisitor mv) {
            super(Opcodes.ASM9, mv);
        }

        @Override
        public void visitCode() {
            super.visitCode();
            super.visitVarInsn(Opcodes.ALOAD, 0);
            super.visitMethodInsn(Opcodes.INVOKESTATIC, HOOKS, "tessReset", TESS_CB, false);
            hit(SITE_RESET);
        }
    }

    /**
     * adz.a()I: pre-draw hook right after the first
     * {@code glEnableClientState(GL_VERTEX_ARRAY)}; post-draw hook before the
     * next LDC GL_VERTEX_ARRAY, the argument of {@code glDisableClientState}.
     */
    private final class DrawVisitor extends ClassPatch.ConstTracking {

        /**
         * Set once the pre-draw hook has been emitted; until then GL_VERTEX_ARRAY loads are
         * ignored, including the one that feeds glEnableClientState.
         */
        private boolean preDone;
        /**
         * Guards against a second post-draw hook if GL_VERTEX_ARRAY is loaded again later.
         */
        private boolean postEmitted;
        /**
         * True between the inserted post hook and the next glDisableClientState on
         * GL_VERTEX_ARRAY; it only controls when SITE_POST is reported.
         */
        private boolean postPending;

        DrawVisitor(MethodVisitor mv) {
            super(mv);
        }

        @Override
        public void visitLdcInsn(Object cst) {
            // First GL_VERTEX_ARRAY load after the pre-draw hook: emit the
            // post-draw hook before it.
            if (preDone && !postEmitted && cst instanceof Integer
                    && ((Integer) cst).intValue() == GL_VERTEX_ARRAY) {
                // The hook is placed before the LDC so the constant is still the last value pushed
                // when the disable call follows. For LDC 32884 then INVOKESTATIC
                // glDisableClientState, that call then clears postPending.
                super.visitVarInsn(Opcodes.ALOAD, 0);
                super.visitMethodInsn(Opcodes.INVOKESTATIC, HOOKS, "tessPostDraw", TESS_CB, false);
                postEmitted = true;
                postPending = true;
            }
            super.visitLdcInsn(cst);
        }

        @Override
        public void visitMethodInsn(int opcode, String owner, String name, String desc,
                                    boolean isInterface) {
            // lastIntConst comes from ConstTracking; only single-int GL11 calls whose argument was
            // GL_VERTEX_ARRAY are considered.
            if (opcode == Opcodes.INVOKESTATIC && GL11.equals(owner) && "(I)V".equals(desc) && lastIntConst == GL_VERTEX_ARRAY) {
                if ("glEnableClientState".equals(name) && !preDone) {
                    // The original enable call is written first, so tessPreDraw runs after the
                    // client state is enabled.
                    super.visitMethodInsn(opcode, owner, name, desc, isInterface);
                    super.visitVarInsn(Opcodes.ALOAD, 0);
                    super.visitMethodInsn(Opcodes.INVOKESTATIC, HOOKS, "tessPreDraw", TESS_CB, false);
                    preDone = true;
                    hit(SITE_PRE);
                    return;
                } else if ("glDisableClientState".equals(name) && postPending) {
                    postPending = false;
                    hit(SITE_POST);
                }
            }
            super.visitMethodInsn(opcode, owner, name, desc, isInterface);
        }
    }

    /** adz.a(DDD)V: normal copy after the hasColor branch and per-vertex hooks. */
    private final class AddVertexVisitor extends MethodVisitor {

        /**
         * Latches the first GETFIELD of the boolean field n; later reads are not considered.
         */
        private boolean colorSeen;
        private boolean armed;
        /**
         * Target of the IFEQ after the hasColor read; the copy hook goes at this label.
         */
        private Label join;
        private boolean copyDone;
        /**
         * Count of int writes to field r: the first gets the loop hook, the second arms
         * awaitVertexCount, and later writes are left alone.
         */
        private int putR;
        private boolean awaitVertexCount;

        AddVertexVisitor(MethodVisitor mv) {
            super(Opcodes.ASM9, mv);
        }

        @Override
        public void visitFieldInsn(int opcode, String owner, String name, String desc) {
            if (opcode == Opcodes.GETFIELD && TESS.equals(owner) && "n".equals(name) && "Z".equals(desc) && !colorSeen) {
                // First read of the hasColor flag: the following IFEQ's target
                // is where the copy hook goes.
                colorSeen = true;
                armed = true;
                super.visitFieldInsn(opcode, owner, name, desc);
                return;
            } else if (opcode == Opcodes.PUTFIELD && TESS.equals(owner) && "I".equals(desc)) {
                if ("r".equals(name)) {
                    super.visitFieldInsn(opcode, owner, name, desc);
                    if (++putR == 1) {
                        // First rawBufferIndex write: inside the conversion loop.
                        emitTessVertex();
                        hit(SITE_VERT_LOOP);
                    } else if (putR == 2) {
                        awaitVertexCount = true;
                    }
                    return;
                } else if ("i".equals(name) && awaitVertexCount) {
                    // The original store is written first, so tessVertex runs after field i is
                    // updated.
                    super.visitFieldInsn(opcode, owner, name, desc);
                    awaitVertexCount = false;
                    emitTessVertex();
                    hit(SITE_VERT_MAIN);
                    return;
                }
            }
            super.visitFieldInsn(opcode, owner, name, desc);
        }

        @Override
        public void visitJumpInsn(int opcode, Label label) {
            // Only an IFEQ can set join. Any jump clears armed, but non-jump instructions between
            // the read and the jump do not.
            if (armed && opcode == Opcodes.IFEQ && join == null) {
                join = label;
            }
            armed = false;
            super.visitJumpInsn(opcode, label);
        }

        @Override
        public void visitLabel(Label label) {
            super.visitLabel(label);
            // Labels are compared by identity. The hook follows the label, so it runs on both the
            // branch-taken and fall-through paths.
            if (label == join && !copyDone) {
                copyDone = true;
                // TVHooks.tessCopyNormal(this.h, this.r, stride, this.q)
                super.visitVarInsn(Opcodes.ALOAD, 0); // this
                // Arguments are pushed in the order of ([IIIZ)V: h, r, the STRIDE_SLOT local, then q.
                super.visitFieldInsn(Opcodes.GETFIELD, TESS, "h", "[I");
                super.visitVarInsn(Opcodes.ALOAD, 0); // this
                super.visitFieldInsn(Opcodes.GETFIELD, TESS, "r", "I");
                // Reads the STRIDE_SLOT local as the third argument.
                super.visitVarInsn(Opcodes.ILOAD, STRIDE_SLOT);
                super.visitVarInsn(Opcodes.ALOAD, 0); // this
                super.visitFieldInsn(Opcodes.GETFIELD, TESS, "q", "Z");
                super.visitMethodInsn(Opcodes.INVOKESTATIC, HOOKS, "tessCopyNormal", "([IIIZ)V", false);
                hit(SITE_COPY);
            }
        }

        /**
         * Calls super directly, bypassing this visitor's own tracking, and leaves the stack
         * unchanged because the hook consumes this and returns void.
         */
        private void emitTessVertex() {
            super.visitVarInsn(Opcodes.ALOAD, 0);
            super.visitMethodInsn(Opcodes.INVOKESTATIC, HOOKS, "tessVertex", TESS_CB, false);
        }
    }
}
