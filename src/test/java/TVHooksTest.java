/*
 * Calls the static TVHooks entry points directly, with no class patch applied. It covers the
 * waterlog cell pass, crossed-plane drawing routed by grassierGrass mode, leaf tufts, the rain
 * checkerboard, and the per-vertex side buffer. Most tests draw into the shared adz.a held in t
 * and read back its fields, calling t.b() before each measurement. reset restores the static flags
 * the tests change, so each test starts from the same settings.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

/** The hook branches that need no patch. */
class TVHooksTest {
    /**
     * adz.a is a static instance, the same object ParticleRenderer draws into.
     */
    private final adz t = adz.a;

    @AfterEach
    void reset() {
        // These are the values ModLoadTest expects after a load; -1 is the off state the
        // side-buffer test relies on for its first vertex.
        Features.grassierGrass = 3;
        Features.leafierLeaves = true;
        Shaders.entityAttrib = -1;
        Features.waterlogging = true;
    }

    @Test
    void waterlogCellAsksForTheNextPassThenDrawsTheOpenFaces(@TempDir File game) {
        ModLoader.getMinecraftInstance().F = game;
        xd world = new xd();
        // Builds a 3×3×3 block of pb.B's id around the origin plus one isolated cell at x=5. This
        // way the centre cell is surrounded on all sides and the cell at 5 is open on all six.
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) world.d(x, y, z, pb.B.bO, 0);
        world.d(5, 0, 0, pb.B.bO, 0);
        TVHooks.placeAndMark(world, 0, 0, 0, 85, 0);
        TVHooks.placeAndMark(world, 5, 0, 0, 53, 0);
        vl rb = new vl(world);
        // On pass 0 a marked cell only returns WL_NEXT_PASS; it is drawn on pass 1, which returns
        // WL_RENDERED.
        assertEquals(TVHooks.WL_NEXT_PASS, TVHooks.waterlogCell(world, rb, 5, 0, 0, 53, 0));
        t.b();
        assertEquals(TVHooks.WL_RENDERED, TVHooks.waterlogCell(world, rb, 5, 0, 0, 53, 1));
        // 24 vertices over six faces is four per face.
        assertEquals(24, t.i, "six open faces");
        assertEquals(0, TVHooks.waterlogCell(world, rb, 0, 0, 0, 85, 1), "water all round: no face");
        // Cell (1,0,0) was never passed to placeAndMark.
        assertEquals(0, TVHooks.waterlogCell(world, rb, 1, 0, 0, 9, 0), "unmarked");
        Features.waterlogging = false;
        assertEquals(0, TVHooks.waterlogCell(world, rb, 5, 0, 0, 53, 0), "feature off");
        Features.waterlogging = true;
        // After id 53 is removed, both the cell pass and isMarked treat the cell as unmarked,
        // though its stored mark was set earlier.
        Waterlog.IDS.remove(Integer.valueOf(53));
        assertEquals(0, TVHooks.waterlogCell(world, rb, 5, 0, 0, 53, 1));
        assertFalse(Waterlog.isMarked(world, 5, 0, 0), "no longer whitelisted");
    }

    /**
     * Each vertex takes eight ints in t.h; ints 3 and 4 hold the float bits of u and v.
     */
    private float u(int vertex) { return Float.intBitsToFloat(t.h[vertex * 8 + 3]); }

    private float v(int vertex) { return Float.intBitsToFloat(t.h[vertex * 8 + 4]); }

    @Test
    void drawCrossedRoutedFollowsTheGrassierGrassMode() {
        // Fixed slot arrays make the variant checkable: mode 1 falls in 200..203, mode 2 is at
        // least 204, and mode 3 yields -1.
        GrassierGrass.GRASS = new int[] { 200, 201, 202, 203 };
        GrassierGrass.FERN = new int[] { 204, 205, 206, 207 };
        xd world = new xd();
        vl rb = new vl(world);
        TVHooks.grassAt(4, 64, 7);
        int variant = GrassierGrass.variant(1, 4, 64, 7);
        assertEquals(variant, GrassierGrass.variant(1, 4, 64, 7));
        assertTrue(variant >= 200 && variant <= 203);
        assertTrue(GrassierGrass.variant(2, 4, 64, 7) >= 204);
        assertEquals(-1, GrassierGrass.variant(3, 4, 64, 7));

        int[] vertices = new int[4];
        for (int mode = 0; mode < 4; mode++) {
            Features.grassierGrass = mode;
            t.b();
            t.a(0F, 0F, 1F);
            TVHooks.drawCrossedRouted(rb, pb.X, 1, 4, 64, 7);
            vertices[mode] = t.i;
            // Modes 0 and 1 keep slot 39, while modes 2 and 3 use the cell variant. For slot 39
            // the least u is (39 & 15)/16 = 7/16 and the least v is (39 >> 4)/16 = 2/16.
            int slot = mode == 2 || mode == 3 ? variant : 39;
            assertEquals((slot & 15) / 16F, Math.min(u(0), u(1)), 1e-6, "mode " + mode);
            assertEquals((slot >> 4) / 16F, Math.min(v(0), v(1)), 1e-6, "mode " + mode);
            // t.h[5] is vertex 0's colour int: mode 0 keeps the value left by t.a(0F, 0F, 1F), and
            // every later mode writes 0xFFFFFFFF.
            assertEquals(mode == 0 ? 0xFFFF0000 : 0xFFFFFFFF, t.h[5], "recoloured from mode 1 on");
            assertEquals(-1, rb.d);
        }
        assertEquals(16, vertices[0]);
        assertEquals(24, vertices[3], "a tuft is fuller than two crossed planes");

        t.b();
        // With 3 in place of 1, and grassierGrass still 3 from the loop, the least u stays (39 &
        // 15)/16 = 7/16.
        TVHooks.drawCrossedRouted(rb, pb.X, 3, 4, 64, 7);
        assertEquals(7 / 16F, Math.min(u(0), u(1)), 1e-6, "another type draws as vanilla");
    }

    @Test
    void leafTuftsOnlyOnLeavesWithTheFeatureOn() {
        xd world = new xd();
        world.d(0, 64, 0, pb.K.bO, 0);
        world.d(0, 63, 0, pb.log.bO, 0);
        vl rb = new vl(world);
        t.b();
        TVHooks.leafTufts(rb, pb.K, 0, 64, 0, 1F, 1F, 1F);
        // The cell below holds pb.log, leaving five open sides. Two quads × two faces × four
        // vertices = 16 per side, so 5 × 16 = 80.
        assertEquals(5 * 16, t.i, "two double-sided quads on each of the five open sides");
        // The override returns slot 132 for metadata 1, so the expected least v is (132 >> 4)/16 =
        // 8/16.
        uf spruce = new uf(201, 52) { public int a(int side, int meta) { return meta == 1 ? 132 : 52; } };
        world.d(0, 64, 0, spruce.bO, 1);
        t.b();
        TVHooks.leafTufts(rb, spruce, 0, 64, 0, 1F, 1F, 1F);
        assertEquals((132 >> 4) / 16F, Math.min(v(0), v(1)), 1e-6, "the slot the faces show for the cell's metadata");
        t.b();
        // Neither the stone call nor the call with leafierLeaves off may add vertices, so t.i
        // stays 0 across both.
        TVHooks.leafTufts(rb, pb.stone, 0, 64, 0, 1F, 1F, 1F);
        Features.leafierLeaves = false;
        TVHooks.leafTufts(rb, pb.K, 0, 64, 0, 1F, 1F, 1F);
        assertEquals(0, t.i);
    }

    @Test
    void thinRainIsACheckerboard() {
        // The cases agree with true exactly when x + z is odd: 0+1 = 1 and -2-1 = -3 give true,
        // while 0+0 and -3+5 = 2 give false.
        assertFalse(TVHooks.thinRain(0, 0));
        assertTrue(TVHooks.thinRain(0, 1));
        assertTrue(TVHooks.thinRain(-2, -1));
        assertFalse(TVHooks.thinRain(-3, 5));
    }

    @Test
    void tessSideBufferHoldsTheBlockIdPerVertexGrowsAndRewinds() throws Exception {
        adz tess = new adz();
        // This vertex comes before entityAttrib is set and writes nothing. The 70000 vertices
        // tagged 85 fill entries 0..69999 and the one tagged 9 fills entry 70000, so at 4 bytes
        // each the position ends at 70001 × 4 = 280004. The capacity check shows the buffer grew
        // to 0x80000 bytes.
        TVHooks.tessVertex(tess);
        Shaders.entityAttrib = 3;
        TVHooks.setEntity(tess, 85);
        for (int i = 0; i < 70000; i++) TVHooks.tessVertex(tess);
        TVHooks.setEntity(tess, 9);
        TVHooks.tessVertex(tess);
        java.nio.ByteBuffer buf = AgentScenario.attribBuffer();
        assertEquals(70001 * 4, buf.position(), "nothing was written while the attribute was off");
        assertEquals(0x80000, buf.capacity());
        assertEquals(85, buf.getShort(0));
        assertEquals(85, buf.getShort(69999 * 4));
        assertEquals(9, buf.getShort(70000 * 4));
        // tessReset rewinds the shared buffer's position to 0.
        TVHooks.tessReset(tess);
        assertEquals(0, buf.position());
        TVHooks.chunkDone();
        TVHooks.tessVertex(adz.a);
        TVHooks.tessVertex(tess);
        // Entry 0 reads 9 afterwards, the tag tess kept from setEntity(tess, 9).
        assertEquals(9, buf.getShort(0), "chunkDone resets the tag of adz.a only");
    }
}
