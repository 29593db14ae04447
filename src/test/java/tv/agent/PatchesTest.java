/*
 * Applies each patch to class bytes read from the test class path, defines the results in a fresh
 * class loader, and runs AgentScenario methods there, comparing the strings they return. Where a
 * patch only adds calls to GL11 or Shaders, the test instead reads the patched method back as a
 * list of calls and constants. original supplies the unpatched bytes, PatchedHost decides per
 * class name whether to patch, and code flattens one method for comparison. A run with an
 * unrelated patch, as in the first test, gives the unpatched answer to compare against.
 */
package tv.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Each patch applied to the stand-in class, then run, or read back where it reaches GL. */
class PatchesTest {

    /** A fresh host whose target classes are defined from the patches' output. */
    static final class PatchedHost extends URLClassLoader {
        /**
         * Keyed by target name, so a later patch for the same target replaces an earlier one.
         */
        private final Map<String, ClassPatch> patches = new HashMap<>();

        PatchedHost(ClassPatch... patches) throws Exception {
            // The parent is the platform loader, not the application loader. Every class on the
            // test class path, AgentScenario and the targets included, therefore goes through
            // findClass here, and each host defines its own copies.
            super(classpath(), ClassLoader.getPlatformClassLoader());
            for (ClassPatch p : patches) this.patches.put(p.target(), p);
        }

        private static URL[] classpath() throws Exception {
            List<URL> urls = new ArrayList<>();
            for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) urls.add(new File(p).toURI().toURL());
            return urls.toArray(new URL[0]);
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            // Classes without a patch are defined unchanged. A target whose patch returns null
            // fails the test at once instead of loading the original.
            if (!patches.containsKey(name)) return super.findClass(name);
            byte[] patched = patches.get(name).apply(original(name));
            assertNotNull(patched, name + " patched");
            return defineClass(name, patched, 0, patched.length);
        }

        String run(String scenario) throws Exception {
            // AgentScenario is loaded through this host, so the classes it references resolve here
            // and get patched. Scenario methods are static, take no arguments and return a String.
            return (String) loadClass("AgentScenario").getMethod(scenario).invoke(null);
        }
    }

    static byte[] original(String name) {
        // Reads the bytes through the system class loader. A missing class gives a null stream,
        // and the resulting NullPointerException is rethrown as an AssertionError.
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name + ".class")) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Method calls, field reads of Shaders and int constants of one method, in order. */
    static List<String> code(byte[] cls, String method) {
        List<String> out = new ArrayList<>();
        new ClassReader(cls).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                // Methods are matched by name plus descriptor, such as a()I; returning null skips
                // every other method.
                if (!method.equals(name + desc)) return null;
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override public void visitMethodInsn(int op, String owner, String n, String d, boolean itf) {
                        // A package path is cut to its last segment, so an owner is recorded by
                        // its simple class name.
                        out.add(owner.substring(owner.lastIndexOf('/') + 1) + "." + n);
                    }
                    @Override public void visitFieldInsn(int op, String owner, String n, String d) {
                        if (owner.equals("Shaders")) out.add(owner + "." + n);
                    }
                    // Only BIPUSH, SIPUSH and NEWARRAY operands arrive here; ICONST and LDC
                    // constants are not recorded.
                    @Override public void visitIntInsn(int op, int operand) { out.add(String.valueOf(operand)); }
                    // Among operand-free instructions only RETURN is kept, so each exit of the
                    // method shows in the list.
                    @Override public void visitInsn(int op) { if (op == Opcodes.RETURN) out.add("return"); }
                };
            }
        }, 0);
        return out;
    }

    @Test
    void itemBlockMarksAFencePlacedIntoWater() throws Exception {
        // With PatchTessellator the class doing the placing stays unpatched and nothing is marked;
        // PatchItemBlock alone marks the cell.
        assertEquals("fence placed true, waterlogged false", new PatchedHost(new PatchTessellator()).run("placeIntoWater"));
        assertEquals("fence placed true, waterlogged true", new PatchedHost(new PatchItemBlock()).run("placeIntoWater"));
    }

    @Test
    void renderBlocksRoutesGrassAddsLeafTuftsAndSetsFaceNormals() throws Exception {
        PatchedHost host = new PatchedHost(new PatchRenderBlocks());
        String grass = host.run("crossedGrass");
        assertTrue(grass.matches("tall grass: 24 vertices, slot (\\d+), cell variant \\1"), grass);
        assertEquals("leaves: 120 vertices, stone: 24", host.run("leafTufts"));
        assertEquals("face normals: 0,-127,0 0,127,0 0,0,-127 0,0,127 -127,0,0 127,0,0", host.run("faceNormals"));
        // Under PatchItemBlock the rendering class is unpatched, and leaves draw 24 vertices, the
        // same as stone.
        assertEquals("leaves: 24 vertices, stone: 24", new PatchedHost(new PatchItemBlock()).run("leafTufts"));
    }

    @Test
    void tessellatorFillsTheSideBufferAndBindsItAroundTheDraw() throws Exception {
        assertEquals("side buffer: 6 vertices, 6 entries of 85, copied normal true, after reset 0",
                new PatchedHost(new PatchTessellator()).run("sideBuffer"));
        byte[] adz = new PatchTessellator().apply(original("adz"));
        // indexOf finds the first occurrence. So tessPreDraw must directly follow the first
        // glEnableClientState, and tessPostDraw must sit alone between glDrawArrays and the first
        // glDisableClientState.
        assertEquals("TVHooks.tessReset", code(adz, "d()V").get(0));
        List<String> draw = code(adz, "a()I");
        int enable = draw.indexOf("GL11.glEnableClientState");
        assertEquals("TVHooks.tessPreDraw", draw.get(enable + 1));
        assertEquals(List.of("TVHooks.tessPostDraw", "GL11.glDisableClientState"),
                draw.subList(draw.indexOf("GL11.glDrawArrays") + 1, draw.indexOf("GL11.glDisableClientState") + 1));
    }

    @Test
    void entityRendererThinsRainAndCallsEveryShadersStageInOrder() throws Exception {
        assertEquals("rain columns: 61 of 121", new PatchedHost(new PatchEntityRenderer()).run("rain"));
        byte[] lr = new PatchEntityRenderer().apply(original("lr"));
        // Both exits of a(FJ)V are preceded by Shaders.endRender, and the water stage is wrapped
        // three times.
        assertEquals(String.join(" ", "Shaders.beginRender lv.c Shaders.setClearColor lr.a Shaders.setCamera",
                "lv.c Shaders.beginTerrain l.a Shaders.endTerrain lv.c Shaders.beginEntities l.a Shaders.endEntities",
                "GL11.glColorMask Shaders.beginWater l.renderAllSortedRenderers Shaders.endWater Shaders.beginWater",
                "lv.c l.renderAllSortedRenderers Shaders.endWater lv.c Shaders.beginWater l.renderAllSortedRenderers",
                "Shaders.endWater lv.c Shaders.beginWeather lr.c Shaders.endWeather Shaders.captureDepth lv.c",
                "Shaders.isReflectionPass 256 GL11.glClear Shaders.beginHand lr.b Shaders.endHand",
                "Shaders.endRender return Shaders.endRender return"),
                String.join(" ", code(lr, "a(FJ)V")));
        // b(F)V keeps an early return, then gains TVHooks.drainGlErrors after lr.a.
        assertEquals(List.of("return", "lr.a", "TVHooks.drainGlErrors", "return"), code(lr, "b(F)V"));
        assertEquals(List.of("Shaders.disableLightmap", "return"), code(lr, "a(D)V"));
        assertEquals(List.of("Shaders.enableLightmap", "return"), code(lr, "b(D)V"));
    }

    @Test
    void chunkRendererRunsTheWaterlogPassAndRoutesEachBlock() throws Exception {
        // Index 5 of Patches.all() is the patch checked against WorldRenderer below, so this test
        // depends on the order of Patches.all().
        assertEquals("chunk: into water 2 passes, pass 1 drew true with 24 vertices of block id 9; pool edge shell 3 faces;"
                + " on land 1 pass; off the whitelist marked false", new PatchedHost(Patches.all()[5], new PatchTessellator()).run("chunk"));
        // With only PatchItemBlock the chunk class runs unpatched: one pass, nothing drawn, block
        // id -1, and the mark survives leaving the whitelist.
        assertEquals("chunk: into water 1 passes, pass 1 drew false with 0 vertices of block id -1; pool edge shell 0 faces;"
                + " on land 1 pass; off the whitelist marked true", new PatchedHost(new PatchItemBlock()).run("chunk"));
        List<String> code = code(Patches.all()[5].apply(original("WorldRenderer")), "a()V");
        // Exactly one renderBlockRouted call remains and no vl.b call, and chunkDone runs just
        // before the final return.
        assertEquals(1, code.stream().filter(c -> c.equals("TVHooks.renderBlockRouted")).count());
        assertFalse(code.contains("vl.b"));
        assertEquals(List.of("TVHooks.chunkDone", "return"), code.subList(code.size() - 2, code.size()));
    }

    @Test
    void glRedirectsSendEveryEnableAndDisableThroughTheWrappers() {
        // Index 4 of Patches.all() is the patch for class l. In the flattened code, each wrapper
        // call follows its int argument.
        byte[] l = Patches.all()[4].apply(original("l"));
        assertNotNull(l);
        assertEquals(String.join(" ", "3553 Shaders.glDisableWrapper 3042 Shaders.glEnableWrapper",
                "3553 Shaders.glDisableWrapper 3553 Shaders.glEnableWrapper 3042 Shaders.glDisableWrapper",
                "3553 Shaders.glDisableWrapper Shaders.setCelestialPosition 3553 Shaders.glEnableWrapper return"),
                String.join(" ", code(l, "a(F)V")));
    }
}
