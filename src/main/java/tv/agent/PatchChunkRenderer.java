package tv.agent;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Patch on the chunk renderer, in the method that builds a chunk pass by pass
 * (the one holding the RenderBlocks call {@code vl.b(Lpb;III)Z}):
 *
 * <p>(1) that call goes to {@code TVHooks.renderBlockRouted}, which takes the
 * renderer as first argument.
 * <p>(2) after each non-air block is fetched ({@code pb.m[id]}),
 * {@code TVHooks.waterlogCell(world, renderer, x, y, z, id, pass)} runs; its
 * WL_NEXT_PASS bit is ORed into the "next pass" flag and its WL_RENDERED bit
 * into "this pass drew something".
 * <p>(3) {@code TVHooks.chunkDone} runs before the pass-end test of the
 * "next pass" flag, once the pass's geometry is done.
 *
 * <p>The local slots are read off the method by scout().
 */
final class PatchChunkRenderer extends ClassPatch {

    private static final String ROUTE = "vl.b(Lpb;III)Z";

    private static final String SITE_ROUTE =
            "vl.b(Lpb;III)Z -> TVHooks.renderBlockRouted x1";
    private static final String SITE_WATERLOG =
            "waterlogCell after the block fetch pb.m[id]";
    private static final String SITE_DONE =
            "chunkDone before the pass-end test of the next-pass flag";

    private final String target;

    /** scout(): the method (name+desc), the world field, and the slots of its locals. */
    private String method;
    private String worldField;
    private int rendererSlot, blockSlot, xSlot, ySlot, zSlot, idSlot, passSlot, nextSlot, renderedSlot;

    /** Redirected vl.b calls in the current pass. */
    private int routed;

    PatchChunkRenderer(String target) {
        this.target = target;
        expect(SITE_ROUTE);
        expect(SITE_WATERLOG);
        expect(SITE_DONE);
    }

    @Override
    public String target() {
        return target;
    }

    /** Reads every method's code as {opcode, operand} and keeps the first that has the pass loop's shape. */
    @Override
    protected void scout(ClassReader reader) {
        method = null;
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc,
                                             String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    // Field and method instructions carry "owner.name desc" / "owner.namedesc"
                    // as operand; instructions not listed carry nothing, so they still break a
                    // pattern.
                    private final List<Object[]> code = new ArrayList<>();
                    private void add(int op, Object operand) { code.add(new Object[]{op, operand}); }
                    @Override public void visitVarInsn(int op, int var) { add(op, var); }
                    @Override public void visitInsn(int op) { add(op, null); }
                    @Override public void visitIntInsn(int op, int operand) { add(op, operand); }
                    @Override public void visitJumpInsn(int op, Label l) { add(op, null); }
                    @Override public void visitTypeInsn(int op, String t) { add(op, t); }
                    @Override public void visitLdcInsn(Object cst) { add(Opcodes.LDC, cst); }
                    @Override public void visitIincInsn(int var, int inc) { add(Opcodes.IINC, var); }
                    @Override public void visitFieldInsn(int op, String o, String n, String d) { add(op, o + "." + n + " " + d); }
                    @Override public void visitMethodInsn(int op, String o, String n, String d, boolean itf) { add(op, o + "." + n + d); }
                    @Override public void visitEnd() {
                        if (method == null && find(code)) method = name + desc;
                    }
                };
            }
        }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (method == null) {
            throw new IllegalStateException("scout: no chunk pass loop around " + ROUTE + " in " + target);
        }
    }

    private static boolean is(List<Object[]> code, int i, int op) {
        return i >= 0 && i < code.size() && (Integer) code.get(i)[0] == op;
    }

    private static int slot(List<Object[]> code, int i) {
        return (Integer) code.get(i)[1];
    }

    /**
     * Matches, in order: the world field read; {@code GETSTATIC pb.m, ILOAD id, AALOAD, ASTORE block};
     * the block's render pass {@code pb.?()I, ISTORE p}, compared by {@code ILOAD, ILOAD, IF_ICMPxx}
     * with the pass, then {@code ICONST_1, ISTORE next}; and
     * {@code ALOAD renderer, ALOAD block, ILOAD x, ILOAD y, ILOAD z, vl.b, IOR, ISTORE rendered}.
     */
    private boolean find(List<Object[]> code) {
        int world = -1, fetch = -1, pass = -1, call = -1;
        for (int i = 0; i < code.size(); i++) {
            Object operand = code.get(i)[1];
            if (world < 0 && is(code, i, Opcodes.GETFIELD) && ((String) operand).startsWith(target + ".")
                    && ((String) operand).endsWith(" Lxd;")) {
                world = i;
            } else if (fetch < 0 && is(code, i, Opcodes.GETSTATIC) && "pb.m [Lpb;".equals(operand)
                    && is(code, i + 1, Opcodes.ILOAD) && is(code, i + 2, Opcodes.AALOAD) && is(code, i + 3, Opcodes.ASTORE)) {
                fetch = i;
            } else if (fetch >= 0 && pass < 0 && is(code, i, Opcodes.INVOKEVIRTUAL) && ((String) operand).startsWith("pb.")
                    && ((String) operand).endsWith("()I") && is(code, i + 1, Opcodes.ISTORE)) {
                pass = i;
            } else if (fetch >= 0 && call < 0 && is(code, i, Opcodes.INVOKEVIRTUAL) && ROUTE.equals(operand)) {
                call = i;
            }
        }
        if (world < 0 || fetch < 0 || pass < 0 || call < 5) return false;
        worldField = ((String) code.get(world)[1]).substring(target.length() + 1).split(" ")[0];
        idSlot = slot(code, fetch + 1);
        blockSlot = slot(code, fetch + 3);
        // The compare after the render pass: one operand is the stored pass of the block, the other
        // the loop's pass; the "next pass" store follows it.
        int cmp = pass + 2;
        while (cmp < code.size() && !((Integer) code.get(cmp)[0] >= Opcodes.IF_ICMPEQ
                && (Integer) code.get(cmp)[0] <= Opcodes.IF_ICMPLE)) cmp++;
        if (!is(code, cmp - 1, Opcodes.ILOAD) || !is(code, cmp - 2, Opcodes.ILOAD)
                || !is(code, cmp + 1, Opcodes.ICONST_1) || !is(code, cmp + 2, Opcodes.ISTORE)) return false;
        int stored = slot(code, pass + 1);
        passSlot = slot(code, cmp - 2) == stored ? slot(code, cmp - 1) : slot(code, cmp - 2);
        nextSlot = slot(code, cmp + 2);
        if (!is(code, call - 5, Opcodes.ALOAD) || !is(code, call - 4, Opcodes.ALOAD) || slot(code, call - 4) != blockSlot
                || !is(code, call - 3, Opcodes.ILOAD) || !is(code, call - 2, Opcodes.ILOAD) || !is(code, call - 1, Opcodes.ILOAD)
                || !is(code, call + 1, Opcodes.IOR) || !is(code, call + 2, Opcodes.ISTORE)) return false;
        rendererSlot = slot(code, call - 5);
        xSlot = slot(code, call - 3);
        ySlot = slot(code, call - 2);
        zSlot = slot(code, call - 1);
        renderedSlot = slot(code, call + 2);
        return true;
    }

    @Override
    protected ClassVisitor visitor(final ClassWriter writer) {
        routed = 0;
        return new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc,
                                             String signature, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                if (!method.equals(name + desc)) return mv;
                return new MethodVisitor(Opcodes.ASM9, mv) {
                    /** 1 after GETSTATIC pb.m, 2 after ILOAD id, 3 after AALOAD. */
                    private int fetch;
                    private boolean done;

                    @Override public void visitFieldInsn(int op, String owner, String name, String desc) {
                        fetch = op == Opcodes.GETSTATIC && "pb".equals(owner) && "m".equals(name) ? 1 : 0;
                        super.visitFieldInsn(op, owner, name, desc);
                    }

                    @Override public void visitInsn(int op) {
                        fetch = op == Opcodes.AALOAD && fetch == 2 ? 3 : 0;
                        super.visitInsn(op);
                    }

                    @Override public void visitVarInsn(int op, int var) {
                        // The first read of the flag after the routed call is the pass-end test.
                        if (op == Opcodes.ILOAD && var == nextSlot && routed > 0 && !done) {
                            done = true;
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks", "chunkDone", "()V", false);
                            hit(SITE_DONE);
                        }
                        super.visitVarInsn(op, var);
                        boolean stored = op == Opcodes.ASTORE && var == blockSlot && fetch == 3;
                        fetch = op == Opcodes.ILOAD && var == idSlot && fetch == 1 ? 2 : 0;
                        if (stored) waterlogCell();
                    }

                    /** next |= r & WL_NEXT_PASS (1); rendered |= (r & WL_RENDERED (2)) >> 1. */
                    private void waterlogCell() {
                        super.visitVarInsn(Opcodes.ALOAD, 0);
                        super.visitFieldInsn(Opcodes.GETFIELD, target, worldField, "Lxd;");
                        super.visitVarInsn(Opcodes.ALOAD, rendererSlot);
                        super.visitVarInsn(Opcodes.ILOAD, xSlot);
                        super.visitVarInsn(Opcodes.ILOAD, ySlot);
                        super.visitVarInsn(Opcodes.ILOAD, zSlot);
                        super.visitVarInsn(Opcodes.ILOAD, idSlot);
                        super.visitVarInsn(Opcodes.ILOAD, passSlot);
                        super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks", "waterlogCell",
                                "(Lxd;Lvl;IIIII)I", false);
                        super.visitInsn(Opcodes.DUP);
                        super.visitInsn(Opcodes.ICONST_1);
                        super.visitInsn(Opcodes.IAND);
                        super.visitVarInsn(Opcodes.ILOAD, nextSlot);
                        super.visitInsn(Opcodes.IOR);
                        super.visitVarInsn(Opcodes.ISTORE, nextSlot);
                        super.visitInsn(Opcodes.ICONST_2);
                        super.visitInsn(Opcodes.IAND);
                        super.visitInsn(Opcodes.ICONST_1);
                        super.visitInsn(Opcodes.ISHR);
                        super.visitVarInsn(Opcodes.ILOAD, renderedSlot);
                        super.visitInsn(Opcodes.IOR);
                        super.visitVarInsn(Opcodes.ISTORE, renderedSlot);
                        hit(SITE_WATERLOG);
                    }

                    @Override public void visitMethodInsn(int op, String owner, String name, String desc, boolean itf) {
                        fetch = 0;
                        if (op == Opcodes.INVOKEVIRTUAL && ROUTE.equals(owner + "." + name + desc)) {
                            // The receiver is already below the arguments; the static descriptor
                            // takes it first.
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks", "renderBlockRouted",
                                    "(Lvl;Lpb;III)Z", false);
                            routed++;
                            return;
                        }
                        super.visitMethodInsn(op, owner, name, desc, itf);
                    }

                    @Override public void visitEnd() {
                        if (routed == 1) hit(SITE_ROUTE);
                        else Log.info(target + ": renderBlockRouted redirect count mismatch, " + routed + "/1");
                        super.visitEnd();
                    }
                };
            }
        };
    }
}
