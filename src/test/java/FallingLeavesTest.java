/*
 * Checks that ticking the mod makes leaf particles in mc.j under a 31 by 31 canopy with open space
 * below. It checks their tint and height, and that plain and isLeaves-overriding blocks with other
 * ids also count. It also checks that nothing spawns when the space below is filled, when the
 * feature is off, or when mc.o, mc.h or mc.f are changed.
 */
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Leaves drop particles under them each tick. */
class FallingLeavesTest {
    private final mod_TekkitVisuals mod = new mod_TekkitVisuals();
    private final Minecraft mc = ModLoader.getMinecraftInstance();

    /**
     * Runs before each test and again inside the last one, to reset the world, the particle list
     * and the switch.
     */
    @BeforeEach
    void world() {
        mc.f = new xd();
        mc.h = new yw();
        mc.o = false;
        mc.j.particles.clear();
        Features.fallingLeaves = true;
    }

    private void canopy(pb block, int y) {
        for (int x = -15; x <= 15; x++) for (int z = -15; z <= 15; z++) mc.f.d(x, y, z, block.bO, 0);
    }

    /**
     * Particles are not cleared here, so the count covers all 100 ticks.
     */
    private int ticks() {
        for (int i = 0; i < 100; i++) mod.onTickInGame(1F, mc);
        return mc.j.particles.size();
    }

    @Test
    void leavesWithOpenSpaceBelowSpawnTintedParticles() {
        canopy(pb.K, 2);
        assertTrue(ticks() > 0);
        LeafParticle leaf = (LeafParticle) mc.j.particles.get(0);
        // The expected tint is 0x48B518, taken per channel as a fraction of 255.
        assertEquals(0x48 / 255F, leaf.ao, 1e-6);
        assertEquals(0xB5 / 255F, leaf.ap, 1e-6);
        assertEquals(0x18 / 255F, leaf.aq, 1e-6);
        assertTrue(leaf.p < 2 && leaf.p > 1.6, "just under the leaf block");
    }

    @Test
    void rubberAndForgeLeavesCount() {
        new pb(242, 60, acn.b, 0);
        canopy(pb.m[242], 2);
        assertTrue(ticks() > 0);
        mc.j.particles.clear();
        pb forgeLeaves = new pb(200, 61, acn.b, 0) {
            public boolean isLeaves(ali w, int x, int y, int z) { return true; }
        };
        canopy(forgeLeaves, 3);
        assertTrue(ticks() > 0);
    }

    @Test
    void nothingWithoutOpenSpaceOrWhenOffNoWorldOrPaused() {
        // A stone layer at y 1 fills every cell under the leaves at y 2.
        canopy(pb.K, 2);
        canopy(pb.stone, 1);
        assertEquals(0, ticks(), "a solid block below");
        world();
        canopy(pb.K, 2);
        Features.fallingLeaves = false;
        assertEquals(0, ticks());
        Features.fallingLeaves = true;
        // Each case restores the previous change before changing the next one, so only one
        // condition is off at a time.
        mc.o = true;
        assertEquals(0, ticks());
        mc.o = false;
        mc.h = null;
        assertEquals(0, ticks());
        mc.h = new yw();
        mc.f = null;
        assertEquals(0, ticks());
    }
}
