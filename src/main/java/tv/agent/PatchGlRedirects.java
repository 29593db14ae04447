/*
 * Replaces each static GL11.glEnable(int) and glDisable(int) call in every method of the target
 * class with the matching Shaders wrapper, counting replacements per pass. In the method whose
 * name plus descriptor equals celestialMethod, the third glDisable with constant 3553 is also
 * followed by Shaders.setCelestialPosition. At the end of the class, the counts are compared with
 * the expected ones: equal counts call hit, and any mismatch is logged.
 */
package tv.agent;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

// Re-routes every GL11.glEnable/glDisable call to a Shaders wrapper, plus the
// setCelestialPosition call after the third glDisable(3553) in the sky method.
final class PatchGlRedirects extends ClassPatch {
	private final String target;
	private final int expectEnable;
	private final int expectDisable;
	/**
	 * A name-plus-descriptor key such as "a(F)V"; null turns the celestial injection off.
	 */
	private final String celestialMethod;

	private int seenEnable;
	private int seenDisable;

	PatchGlRedirects(String target, int expectEnable, int expectDisable, String celestialMethod) {
		this.target = target;
		this.expectEnable = expectEnable;
		this.expectDisable = expectDisable;
		this.celestialMethod = celestialMethod;
		expect("glEnable->wrapper x" + expectEnable);
		expect("glDisable->wrapper x" + expectDisable);
		if (celestialMethod != null) {
			expect("setCelestialPosition after renderSky glDisable(3553)#3");
		}
	}

	@Override
	public String target() {
		return target;
	}

	@Override
	protected ClassVisitor visitor(ClassWriter writer) {
		// Reset on each visitor call, so every rewriting pass counts from zero.
		seenEnable = 0;
		seenDisable = 0;
		return new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
				boolean sky = celestialMethod != null && celestialMethod.equals(name + desc);
				return new ConstTracking(mv) {
					private int disable3553;

					@Override
					public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
						if (opcode == Opcodes.INVOKESTATIC && "org/lwjgl/opengl/GL11".equals(owner)
								&& "(I)V".equals(desc)
								&& ("glEnable".equals(name) || "glDisable".equals(name))) {
							boolean enable = "glEnable".equals(name);
							// The wrapper has the same (I)V descriptor, so the int argument
							// already on the stack is consumed unchanged. The return skips
							// emitting the original call.
							super.visitMethodInsn(Opcodes.INVOKESTATIC, "Shaders",
									enable ? "glEnableWrapper" : "glDisableWrapper", "(I)V", false);
							if (enable) {
								seenEnable++;
							} else {
								seenDisable++;
								// Because of the && order, the counter only increments for 3553
								// disables. It is per method, since each method gets a new
								// ConstTracking.
								if (sky && lastIntConst == 3553 && ++disable3553 == 3) {
									super.visitMethodInsn(Opcodes.INVOKESTATIC, "Shaders",
											"setCelestialPosition", "()V", false);
									hit("setCelestialPosition after renderSky glDisable(3553)#3");
								}
							}
							return;
						}
						super.visitMethodInsn(opcode, owner, name, desc, itf);
					}
				};
			}

			@Override
			public void visitEnd() {
				// hit runs only on an exact match.
				if (seenEnable == expectEnable) {
					hit("glEnable->wrapper x" + expectEnable);
				}
				if (seenDisable == expectDisable) {
					hit("glDisable->wrapper x" + expectDisable);
				}
				if (seenEnable != expectEnable || seenDisable != expectDisable) {
					Log.info(target + ": redirect count mismatch, enable " + seenEnable + "/" + expectEnable
							+ " disable " + seenDisable + "/" + expectDisable);
				}
				super.visitEnd();
			}
		};
	}
}
