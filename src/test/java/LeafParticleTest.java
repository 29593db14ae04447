/*
 * Ticks a leaf particle through ParticleRenderer from spawn above stone until it is removed. It
 * checks the sway while falling, then rest at y 1 with a fixed position and full size until the
 * last 12 ticks, and then a 10/12 scale two ticks in. It also checks one tinted four-vertex quad
 * from cell 2, and death at its age.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The leaf particle as the particle renderer ticks and draws it. */
class LeafParticleTest {
    @Test
    void swaysFallsLandsShrinksDiesAndDrawsOneCell() {
        xd world = new xd();
        world.d(0, 0, 0, pb.stone.bO, 0);
        LeafParticle leaf = new LeafParticle(world, 0.5, 3, 0.5, 1F, 0.5F, 0.25F, 2);
        ParticleRenderer renderer = new ParticleRenderer();
        renderer.addEffect(leaf, leaf);
        assertEquals("/leaves/leaf.png", leaf.getTextureFile());

        double x0 = leaf.o;
        float scale = leaf.am;
        int age = leaf.e;
        while (!leaf.z) renderer.a();
        assertNotEquals(x0, leaf.o, "sways sideways");
        assertEquals(1.0, leaf.p, 1e-9, "lies on the stone");
        double x = leaf.o, z = leaf.q;
        while (leaf.d < age - 12) renderer.a();
        assertEquals(x, leaf.o);
        assertEquals(z, leaf.q);
        assertEquals(scale, leaf.am, 1e-6, "full size until the last 12 ticks");
        renderer.a();
        renderer.a();
        assertEquals(scale * 10 / 12, leaf.am, 1e-5);
        assertFalse(leaf.dead);

        adz t = adz.a;
        t.b();
        renderer.a(0.5F);
        assertEquals(4, t.i);
        for (int v = 0; v < 4; v++) {
            float u = Float.intBitsToFloat(t.h[v * 8 + 3]);
            assertTrue(u > 0.5F && u < 0.75F, "cell 2 of the strip: " + u);
        }
        // Packed from r 1, g 0.5 and b 0.25 as 0xFF, 0x7F and 0x3F from the low byte up, with
        // alpha 0xFF on top.
        assertEquals(0xFF3F7FFF, t.h[5], "tinted");

        while (!renderer.particles.isEmpty()) renderer.a();
        assertEquals(age, leaf.d, "dies at its age");
    }
}
