/*
 * Rewrites one method of class vd: inside the method whose name plus descriptor is
 * a(Laan;Lyw;Lxd;IIII)Z, every INVOKEVIRTUAL xd.d(IIIII)Z becomes an INVOKESTATIC to
 * TVHooks.placeAndMark. The class visitor returned by visitor() filters methods, the inner method
 * visitor rewrites and counts matching calls, and the class-level visitEnd reports the site. The
 * site counts as hit only when exactly one call was rewritten.
 */
package tv.agent;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Patch on {@code vd} (ItemBlock.onItemUse). The block placement call
 * {@code xd.d(IIIII)Z} inside onItemUse is redirected to
 * {@code TVHooks.placeAndMark(world, x, y, z, id, metadata)}.
 *
 * <p>Expected hits: 1 — one call site.
 */
final class PatchItemBlock extends ClassPatch {

    /**
     * Compared against name + desc, so both the method name and its full descriptor must match.
     */
    private static final String ON_ITEM_USE =
            "a(Laan;Lyw;Lxd;IIII)Z";

    private static final String SITE =
            "onItemUse: xd.d(IIIII)Z -> TVHooks.placeAndMark x1";

    /**
     * Number of calls rewritten during the current pass; visitor() resets it so a repeated visit
     * starts from zero.
     */
    private int seen;

    {
        expect(SITE);
    }

    @Override
    public String target() {
        return "vd";
    }

    @Override
    protected ClassVisitor visitor(final ClassWriter writer) {
        seen = 0;
        return new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc,
                                             String signature, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                // Methods that do not match are returned unwrapped and pass through unchanged.
                if (!ON_ITEM_USE.equals(name + desc)) return mv;
                return new MethodVisitor(Opcodes.ASM9, mv) {
                    @Override
                    public void visitMethodInsn(int op, String owner, String meth,
                                                String d, boolean itf) {
                        // The placement call site: INVOKEVIRTUAL xd.d(IIIII)Z,
                        // matched on owner, name and descriptor.
                        if (op == Opcodes.INVOKEVIRTUAL
                                && "xd".equals(owner)
                                && "d".equals(meth)
                                && "(IIIII)Z".equals(d)) {
                            seen++;
                            // The static descriptor takes the xd receiver as an extra first
                            // parameter, so it consumes the same stack values (one reference and
                            // five ints) and leaves the same boolean result; the code after the
                            // call needs no change.
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks",
                                    "placeAndMark",
                                    "(Lxd;IIIII)Z", false);
                            return;
                        }
                        super.visitMethodInsn(op, owner, meth, d, itf);
                    }
                };
            }

            @Override
            public void visitEnd() {
                // Class visitEnd runs after every method has been visited, so the count is final
                // here; zero or two or more rewrites are logged rather than hit.
                if (seen == 1) {
                    hit(SITE);
                } else {
                    Log.info("vd: placeAndMark redirect count mismatch, "
                            + seen + "/1");
                }
                super.visitEnd();
            }
        };
    }
}
