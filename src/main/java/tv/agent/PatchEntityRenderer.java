/*
 * Rewrites class lr with ASM so that static calls into Shaders and TVHooks are injected at fixed
 * points in five of its methods. scout makes a first pass over the class that counts the RETURNs
 * in b(F)V and finds the ordinal of a loop's continue label in c(F)V. The rewriting pass relies on
 * those two fields, so scout must run on the same class bytes before visitor is used. Each
 * injection site is named by a string registered with expect in the constructor, and that string
 * is passed to hit when the site's code is emitted. Sites are matched by method name plus
 * descriptor and by short instruction patterns, so a change in the shape of lr's bytecode can
 * leave a site unhit.
 */
package tv.agent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

// Entity rendering pipeline hooks in lr.
final class PatchEntityRenderer extends ClassPatch {
	/**
	 * Type descriptor used both for the lr.r field and as the first parameter of
	 * Shaders.beginRender.
	 */
	private static final String MC = "Lnet/minecraft/client/Minecraft;";
	private static final String S_DISABLE_LM = "a(D)V: disableLightmap before RETURN";
	private static final String S_ENABLE_LM = "b(D)V: enableLightmap before RETURN";
	private static final String S_DRAIN = "b(F)V: drainGlErrors before last RETURN";
	private static final String S_RAIN_CHECK = "c(F)V: thinRain check at inner loop body";
	private static final String S_RAIN_LABEL = "c(F)V: thinRain skip label at continue target";
	private static final String S_BEGIN_RENDER = "rw: beginRender at entry";
	private static final String S_SET_CLEAR_COLOR = "rw: setClearColor after 'camera'";
	private static final String S_SET_CAMERA = "rw: setCamera after setupCameraTransform a(FI)V";
	private static final String S_BEGIN_TERRAIN = "rw: beginTerrain after 'terrain'";
	private static final String S_END_TERRAIN = "rw: endTerrain after sortAndRender+POP";
	private static final String S_BEGIN_ENTITIES = "rw: beginEntities after 'entities'";
	private static final String S_END_ENTITIES = "rw: endEntities after renderEntities";
	private static final String S_BEGIN_WATER_1 = "rw: beginWater #1 after glColorMask(0,0,0,0)";
	private static final String S_END_WATER_1 = "rw: endWater #1 after sortedRenderers#1+ISTORE";
	private static final String S_BEGIN_WATER_2 = "rw: beginWater #2 after ILOAD17+IFLE";
	private static final String S_END_WATER_2 = "rw: endWater #2 after sortedRenderers#2+POP";
	private static final String S_BEGIN_WATER_3 = "rw: beginWater #3 after 'water' #2";
	private static final String S_END_WATER_3 = "rw: endWater #3 after sortedRenderers#3+POP";
	private static final String S_BEGIN_WEATHER = "rw: beginWeather after 'weather'";
	private static final String S_END_WEATHER = "rw: endWeather after renderRainSnow c(F)V";
	private static final String S_CAPTURE_DEPTH = "rw: captureDepth before LDC 'hand'";
	private static final String S_HAND_SKIP = "rw: isReflectionPass hand-skip after cameraZoom IFNE";
	private static final String S_BEGIN_HAND = "rw: beginHand after glClear(256)";
	private static final String S_END_HAND = "rw: endHand after renderHand b(FI)V";
	private static final String S_END_RENDER = "rw: endRender before RETURN x2";

	/**
	 * Set by scout; drainVisitor compares its running RETURN count to this value to find the last
	 * RETURN.
	 */
	private int updateCameraAndRenderReturns;
	/**
	 * Zero-based index, among all labels visited in c(F)V, of the GOTO's target label, or -1 if
	 * none was found. Label objects differ between the two passes, so rainVisitor counts labels
	 * the same way to locate it again.
	 */
	private int rainSkipOrdinal;

	PatchEntityRenderer() {
		expect(S_DISABLE_LM);
		expect(S_ENABLE_LM);
		expect(S_DRAIN);
		expect(S_RAIN_CHECK);
		expect(S_RAIN_LABEL);
		expect(S_BEGIN_RENDER);
		expect(S_SET_CLEAR_COLOR);
		expect(S_SET_CAMERA);
		expect(S_BEGIN_TERRAIN);
		expect(S_END_TERRAIN);
		expect(S_BEGIN_ENTITIES);
		expect(S_END_ENTITIES);
		expect(S_BEGIN_WATER_1);
		expect(S_END_WATER_1);
		expect(S_BEGIN_WATER_2);
		expect(S_END_WATER_2);
		expect(S_BEGIN_WATER_3);
		expect(S_END_WATER_3);
		expect(S_BEGIN_WEATHER);
		expect(S_END_WEATHER);
		expect(S_CAPTURE_DEPTH);
		expect(S_HAND_SKIP);
		expect(S_BEGIN_HAND);
		expect(S_END_HAND);
		expect(S_END_RENDER);
	}

	@Override
	public String target() {
		return "lr";
	}

	// Counts the RETURNs in b(F)V and finds the ordinal of the continue-target label in c(F)V.
	@Override
	protected void scout(ClassReader reader) {
		// Both fields are reset, so a repeated scout starts fresh; -1 means not found.
		updateCameraAndRenderReturns = 0;
		rainSkipOrdinal = -1;
		reader.accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				if ("b".equals(name) && "(F)V".equals(desc)) {
					return new MethodVisitor(Opcodes.ASM9) {
						@Override
						public void visitInsn(int opcode) {
							if (opcode == Opcodes.RETURN) {
								updateCameraAndRenderReturns++;
							}
						}
					};
				}
				if ("c".equals(name) && "(F)V".equals(desc)) {
					// abn.c()Z, then IFNE, then GOTO: the GOTO target is the loop's continue label.
					return new MethodVisitor(Opcodes.ASM9) {
						// state is 0 idle, 1 after the abn.c()Z call, 2 after IFNE, and 3 once the
						// GOTO target is captured. Only method and jump instructions reset it, and
						// never once it reaches 3, so loads or labels in between do not break the
						// match.
						private int state;
						private Label continueTarget;
						// Counts every label in the method, including labels placed before the
						// pattern matched.
						private int ordinal;

						@Override
						public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
							if (opcode == Opcodes.INVOKEVIRTUAL && "abn".equals(owner) && "c".equals(name) && "()Z".equals(desc)) {
								state = 1;
							} else if (state < 3) {
								state = 0;
							}
						}

						@Override
						public void visitJumpInsn(int opcode, Label label) {
							if (state == 1 && opcode == Opcodes.IFNE) {
								state = 2;
							} else if (state == 2 && opcode == Opcodes.GOTO) {
								continueTarget = label;
								state = 3;
							} else if (state < 3) {
								state = 0;
							}
						}

						@Override
						public void visitLabel(Label label) {
							if (state == 3 && label == continueTarget) {
								// The ordinal is recorded when the captured label is placed after
								// the GOTO. A target placed before the GOTO is never seen again,
								// so it leaves rainSkipOrdinal at -1.
								if (rainSkipOrdinal < 0) {
									rainSkipOrdinal = ordinal;
								}
							}
							ordinal++;
						}
					};
				}
				return null;
			}
		}, 0);
		// Without these values, drainVisitor would inject nothing and rainVisitor would have no
		// label to place skip at, so scouting fails early.
		if (updateCameraAndRenderReturns < 1) {
			throw new IllegalStateException("scout: no RETURN in lr.b(F)V");
		}
		if (rainSkipOrdinal < 0) {
			throw new IllegalStateException("scout: renderRainSnow continue target not found");
		}
	}

	@Override
	protected ClassVisitor visitor(ClassWriter writer) {
		return new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
				// Other methods get the writer's visitor unchanged. The b(F)V and c(F)V keys match
				// the methods that scout measured.
				MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
				String key = name + desc;
				if ("a(D)V".equals(key)) {
					return lightmapExit(mv, "disableLightmap", S_DISABLE_LM);
				}
				if ("b(D)V".equals(key)) {
					return lightmapExit(mv, "enableLightmap", S_ENABLE_LM);
				}
				if ("b(F)V".equals(key)) {
					return drainVisitor(mv);
				}
				if ("c(F)V".equals(key)) {
					return rainVisitor(mv);
				}
				if ("a(FJ)V".equals(key)) {
					return renderWorldVisitor(mv);
				}
				return mv;
			}
		};
	}

	// Calls the given Shaders lightmap hook before every RETURN.
	private MethodVisitor lightmapExit(MethodVisitor mv, String hook, String site) {
		return new MethodVisitor(Opcodes.ASM9, mv) {
			@Override
			public void visitInsn(int opcode) {
				// The hook goes before the RETURN, so it runs on each normal exit. hit runs once
				// per RETURN, and exits through a thrown exception skip the hook.
				if (opcode == Opcodes.RETURN) {
					super.visitMethodInsn(Opcodes.INVOKESTATIC, "Shaders", hook, "()V", false);
					hit(site);
				}
				super.visitInsn(opcode);
			}
		};
	}

	// b(F)V: drain GL errors before the last RETURN.
	private MethodVisitor drainVisitor(MethodVisitor mv) {
		return new MethodVisitor(Opcodes.ASM9, mv) {
			// Counts the RETURNs seen so far in this pass, in instruction order.
			private int returns;

			@Override
			public void visitInsn(int opcode) {
				// With three RETURNs, updateCameraAndRenderReturns is 3 and only the third RETURN in
				// instruction order gets the call.
				if (opcode == Opcodes.RETURN && ++returns == updateCameraAndRenderReturns) {
					super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks", "drainGlErrors", "()V", false);
					hit(S_DRAIN);
				}
				super.visitInsn(opcode);
			}
		};
	}

	// c(F)V: skips rain columns that TVHooks.thinRain rejects.
	private MethodVisitor rainVisitor(MethodVisitor mv) {
		return new MethodVisitor(Opcodes.ASM9, mv) {
			private final Label skip = new Label();
			// 0 idle, 1-3 after ILOAD 21/5/16, 4 after the following IADD.
			private int loads;
			// Labels are counted in the same order as in scout, so an equal number means the same
			// label.
			private int ordinal;

			@Override
			public void visitVarInsn(int opcode, int var) {
				// ILOAD 21 always restarts the sequence at 1, even partway through an earlier
				// match.
				if (opcode == Opcodes.ILOAD && var == 21) {
					loads = 1;
				} else if (opcode == Opcodes.ILOAD && var == 5 && loads == 1) {
					loads = 2;
				} else if (opcode == Opcodes.ILOAD && var == 16 && loads == 2) {
					loads = 3;
				} else {
					loads = 0;
				}
				super.visitVarInsn(opcode, var);
			}

			@Override
			public void visitInsn(int opcode) {
				// Only IADD in state 3 advances the sequence; any other zero-operand instruction
				// resets it.
				loads = opcode == Opcodes.IADD && loads == 3 ? 4 : 0;
				super.visitInsn(opcode);
			}

			@Override
			public void visitJumpInsn(int opcode, Label label) {
				// The pattern is ILOAD 21, ILOAD 5, ILOAD 16, IADD, IF_ICMPGT. Only var,
				// zero-operand and jump instructions reset loads, so other instruction kinds in
				// between do not break it.
				boolean check = loads == 4 && opcode == Opcodes.IF_ICMPGT;
				loads = 0;
				super.visitJumpInsn(opcode, label);
				// The check is emitted after the compare, on its fall-through path. thinRain(local
				// 20, local 21) is consulted only when the compare did not jump, and a nonzero
				// result jumps to skip.
				if (check) {
					super.visitVarInsn(Opcodes.ILOAD, 20);
					super.visitVarInsn(Opcodes.ILOAD, 21);
					super.visitMethodInsn(Opcodes.INVOKESTATIC, "TVHooks", "thinRain", "(II)Z", false);
					super.visitJumpInsn(Opcodes.IFNE, skip);
					hit(S_RAIN_CHECK);
				}
			}

			@Override
			public void visitLabel(Label label) {
				// skip is placed directly before the recorded label, at the same bytecode offset.
				// For example, if rainSkipOrdinal is 7, the eighth label visited receives skip, so
				// the injected jump lands on the loop's continue target.
				if (ordinal == rainSkipOrdinal) {
					super.visitLabel(skip);
					hit(S_RAIN_LABEL);
				}
				ordinal++;
				super.visitLabel(label);
			}
		};
	}

	// a(FJ)V: Shaders stage markers around each render phase.
	private MethodVisitor renderWorldVisitor(MethodVisitor mv) {
		return new ConstTracking(mv) {
			// Holds the string of the immediately preceding LDC. Any other instruction clears it,
			// so only an lv.c(String) call directly after the LDC matches.
			private String pendingLdc;
			// Counts the 'water' section markers; only the second one emits beginWater #3.
			private int waterLdc;
			// Counts renderAllSortedRenderers calls. The first arms the ISTORE path, and each
			// later call arms endWater after the following POP.
			private int sortedRenderers;
			// Hook emitted after the next POP.
			private String afterPop;
			private String afterPopSite;
			// Set after renderAllSortedRenderers #1: the next ISTORE arms endWater #1.
			private boolean afterIstore;
			// ILOAD 17 was the last insn: a directly following IFLE is beginWater #2.
			private boolean prevIload17;
			// Set by the 'hand' LDC; arms the cameraZoom hand-skip.
			private boolean handSeen;
			// 0 idle, 1 GETFIELD lr.V seen, 2 DCONST_1, 3 DCMPL (the cameraZoom != 1.0D test).
			private int zoomState;
			// endRender is emitted before each RETURN, and the site is hit at the second RETURN.
			private int returns;
			// beginRender is one-shot at method entry.
			private boolean begun;
			// Hook emitted before the next instruction.
			private String beforeNext;
			private String beforeNextSite;
			// Last four int constants pushed, for the glColorMask(0,0,0,0) marker.
			private final int[] lastInts = {-1, -1, -1, -1};

			// Writes straight to mv, bypassing this visitor's overrides and ConstTracking's.
			// Injected calls therefore never disturb the pattern state or the tracked constants.
			private void shaders(String hook) {
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, "Shaders", hook, "()V", false);
			}

			// This is a sliding window that drops the oldest value. For example, pushing 1,0,0,0,0
			// leaves {0,0,0,0}.
			private void shift(int value) {
				lastInts[0] = lastInts[1];
				lastInts[1] = lastInts[2];
				lastInts[2] = lastInts[3];
				lastInts[3] = value;
			}

			// Emits beginRender before the first instruction, then any pending beforeNext hook.
			private void atInsn() {
				// atInsn runs at the start of each overridden instruction visit but not in
				// visitLabel. beginRender and any beforeNext hook therefore land after leading
				// labels and before the next real instruction.
				if (!begun) {
					begun = true;
					// These loads match beginRender's descriptor: the field value, then a(FJ)V's
					// float parameter, then its long parameter, which occupies slots 2 and 3.
					mv.visitVarInsn(Opcodes.ALOAD, 0);
					mv.visitFieldInsn(Opcodes.GETFIELD, "lr", "r", MC);
					mv.visitVarInsn(Opcodes.FLOAD, 1);
					mv.visitVarInsn(Opcodes.LLOAD, 2);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "Shaders", "beginRender",
							"(" + MC + "FJ)V", false);
					hit(S_BEGIN_RENDER);
				}
				if (beforeNext != null) {
					shaders(beforeNext);
					hit(beforeNextSite);
					beforeNext = null;
				}
			}

			@Override
			public void visitInsn(int opcode) {
				atInsn();
				// ICONST_M1..ICONST_5 map to -1..5 by their offset from ICONST_0. ICONST_M1 yields
				// -1, the same value as the window's initial fill.
				if (opcode >= Opcodes.ICONST_M1 && opcode <= Opcodes.ICONST_5) {
					shift(opcode - Opcodes.ICONST_0);
				}
				if (opcode == Opcodes.RETURN) {
					shaders("endRender");
					if (++returns == 2) {
						hit(S_END_RENDER);
					}
				}
				// Advances GETFIELD to DCONST_1 to DCMPL; any other zero-operand instruction
				// returns zoomState to 0.
				zoomState = opcode == Opcodes.DCONST_1 && zoomState == 1 ? 2
						: opcode == Opcodes.DCMPL && zoomState == 2 ? 3 : 0;
				prevIload17 = false;
				pendingLdc = null;
				// The original instruction is emitted first, so an armed hook runs after the POP
				// has discarded the call's result.
				super.visitInsn(opcode);
				if (opcode == Opcodes.POP && afterPop != null) {
					shaders(afterPop);
					hit(afterPopSite);
					afterPop = null;
				}
			}

			@Override
			public void visitIntInsn(int opcode, int operand) {
				atInsn();
				if (opcode == Opcodes.BIPUSH || opcode == Opcodes.SIPUSH) {
					shift(operand);
				}
				prevIload17 = false;
				zoomState = 0;
				pendingLdc = null;
				super.visitIntInsn(opcode, operand);
			}

			@Override
			public void visitLdcInsn(Object value) {
				atInsn();
				if (value instanceof Integer) {
					shift((Integer) value);
				}
				// captureDepth goes before the 'hand' LDC itself. Setting handSeen lets the zoom
				// pattern start only after this point.
				if ("hand".equals(value)) {
					shaders("captureDepth");
					hit(S_CAPTURE_DEPTH);
					handSeen = true;
				}
				pendingLdc = value instanceof String ? (String) value : null;
				prevIload17 = false;
				zoomState = 0;
				super.visitLdcInsn(value);
			}

			@Override
			public void visitVarInsn(int opcode, int var) {
				atInsn();
				// Only this exact load arms the IFLE check; any other instruction clears
				// prevIload17.
				prevIload17 = opcode == Opcodes.ILOAD && var == 17;
				zoomState = 0;
				pendingLdc = null;
				super.visitVarInsn(opcode, var);
				// The ISTORE stores the first renderAllSortedRenderers result. endWater is queued
				// for the next instruction, so it runs after the store.
				if (opcode == Opcodes.ISTORE && afterIstore) {
					beforeNext = "endWater";
					beforeNextSite = S_END_WATER_1;
					afterIstore = false;
				}
			}

			@Override
			public void visitFieldInsn(int opcode, String owner, String name, String desc) {
				atInsn();
				// A GETFIELD lr.V:D starts the zoom pattern only once handSeen is set; any other
				// field access resets it.
				zoomState = handSeen && opcode == Opcodes.GETFIELD && "lr".equals(owner)
						&& "V".equals(name) && "D".equals(desc) ? 1 : 0;
				prevIload17 = false;
				pendingLdc = null;
				super.visitFieldInsn(opcode, owner, name, desc);
			}

			@Override
			public void visitIincInsn(int var, int increment) {
				atInsn();
				prevIload17 = false;
				zoomState = 0;
				pendingLdc = null;
				super.visitIincInsn(var, increment);
			}

			@Override
			public void visitTypeInsn(int opcode, String type) {
				atInsn();
				prevIload17 = false;
				zoomState = 0;
				pendingLdc = null;
				super.visitTypeInsn(opcode, type);
			}

			@Override
			public void visitLabel(Label label) {
				// Labels reset every pattern but do not emit pending hooks.
				prevIload17 = false;
				zoomState = 0;
				pendingLdc = null;
				super.visitLabel(label);
			}

			@Override
			public void visitJumpInsn(int opcode, Label label) {
				atInsn();
				// Both matches are decided before the pattern state is cleared below.
				boolean waterJump = prevIload17 && opcode == Opcodes.IFLE;
				boolean handSkip = zoomState == 3 && opcode == Opcodes.IFNE;
				prevIload17 = false;
				zoomState = 0;
				pendingLdc = null;
				super.visitJumpInsn(opcode, label);
				// This code follows the original jump. For example, with ILOAD 17; IFLE L,
				// beginWater runs only when local 17 is greater than 0.
				if (waterJump) {
					shaders("beginWater");
					hit(S_BEGIN_WATER_2);
				}
				if (handSkip) {
					// Also take the cameraZoom skip while Shaders.isReflectionPass is set.
					mv.visitFieldInsn(Opcodes.GETSTATIC, "Shaders", "isReflectionPass", "Z");
					// The injected jump targets the same label as the original IFNE, so the block
					// is bypassed when isReflectionPass is true even if the zoom test fell
					// through. Clearing handSeen limits the injection to the first match.
					mv.visitJumpInsn(Opcodes.IFNE, label);
					hit(S_HAND_SKIP);
					handSeen = false;
				}
			}

			@Override
			public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
				atInsn();
				// Every hook below is emitted after the original call, so it runs once that call
				// returns.
				super.visitMethodInsn(opcode, owner, name, desc, itf);
				if ("lv".equals(owner) && "c".equals(name) && "(Ljava/lang/String;)V".equals(desc)
						&& pendingLdc != null) {
					if ("camera".equals(pendingLdc)) {
						// Pushes this.n, this.o and this.p as the three float arguments of
						// setClearColor(FFF).
						mv.visitVarInsn(Opcodes.ALOAD, 0);
						mv.visitFieldInsn(Opcodes.GETFIELD, "lr", "n", "F");
						mv.visitVarInsn(Opcodes.ALOAD, 0);
						mv.visitFieldInsn(Opcodes.GETFIELD, "lr", "o", "F");
						mv.visitVarInsn(Opcodes.ALOAD, 0);
						mv.visitFieldInsn(Opcodes.GETFIELD, "lr", "p", "F");
						mv.visitMethodInsn(Opcodes.INVOKESTATIC, "Shaders", "setClearColor",
								"(FFF)V", false);
						hit(S_SET_CLEAR_COLOR);
					} else if ("terrain".equals(pendingLdc)) {
						shaders("beginTerrain");
						hit(S_BEGIN_TERRAIN);
					} else if ("entities".equals(pendingLdc)) {
						shaders("beginEntities");
						hit(S_BEGIN_ENTITIES);
					} else if ("water".equals(pendingLdc)) {
						if (++waterLdc == 2) {
							shaders("beginWater");
							hit(S_BEGIN_WATER_3);
						}
					} else if ("weather".equals(pendingLdc)) {
						shaders("beginWeather");
						hit(S_BEGIN_WEATHER);
					}
				} else if ("lr".equals(owner) && "a".equals(name) && "(FI)V".equals(desc)) {
					// Passes a(FJ)V's float parameter to setCamera.
					mv.visitVarInsn(Opcodes.FLOAD, 1);
					mv.visitMethodInsn(Opcodes.INVOKESTATIC, "Shaders", "setCamera", "(F)V", false);
					hit(S_SET_CAMERA);
				} else if ("l".equals(owner) && "a".equals(name) && "(Lacq;ID)I".equals(desc)) {
					// endTerrain is armed here but emitted after the following POP, which discards
					// this call's int result.
					afterPop = "endTerrain";
					afterPopSite = S_END_TERRAIN;
				} else if ("l".equals(owner) && "renderAllSortedRenderers".equals(name)
						&& "(ID)I".equals(desc)) {
					// The first call's result is stored with ISTORE, and later results are popped,
					// so the two paths use different triggers.
					if (++sortedRenderers == 1) {
						afterIstore = true;
					} else {
						afterPop = "endWater";
						afterPopSite = sortedRenderers == 2 ? S_END_WATER_2 : S_END_WATER_3;
					}
				} else if ("l".equals(owner) && "a".equals(name)
						&& "(Lbo;Lamd;F)V".equals(desc)) {
					shaders("endEntities");
					hit(S_END_ENTITIES);
				} else if ("lr".equals(owner) && "c".equals(name) && "(F)V".equals(desc)) {
					shaders("endWeather");
					hit(S_END_WEATHER);
				} else if ("lr".equals(owner) && "b".equals(name) && "(FI)V".equals(desc)) {
					shaders("endHand");
					hit(S_END_HAND);
				} else if ("org/lwjgl/opengl/GL11".equals(owner) && "glClear".equals(name)
						&& "(I)V".equals(desc) && lastIntConst == 256) {
					shaders("beginHand");
					hit(S_BEGIN_HAND);
				} else if ("org/lwjgl/opengl/GL11".equals(owner) && "glColorMask".equals(name)
						&& "(ZZZZ)V".equals(desc)
						&& lastInts[0] == 0 && lastInts[1] == 0 && lastInts[2] == 0 && lastInts[3] == 0) {
					// lastInts holds the last four int constants pushed. Its initial -1 entries prevent
					// a match until four pushes have occurred, e.g. four ICONST_0.
					shaders("beginWater");
					hit(S_BEGIN_WATER_1);
				}
				// Cleared after every call, so a queued LDC string applies only to the call
				// directly after it.
				pendingLdc = null;
				prevIload17 = false;
				zoomState = 0;
			}
		};
	}
}
