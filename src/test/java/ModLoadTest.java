/*
 * Loads the mod once against a hand-written config in a temporary game folder and checks every
 * effect of that load. The game folder is set on the shared Minecraft instance first, so the
 * config the mod reads, rewrites and adds to lands under the temp directory. The test then checks
 * the flags, the eight terrain slots handed out by ModLoader.addOverride, that a repeated load
 * changes nothing, and that ModLoader.onTick reaches the mod's tick hook.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ModLoader loads the mod. */
class ModLoadTest {
    @TempDir File game;

    @Test
    void loadReadsAndWritesConfigGivesSlotsAndHooksTheTickOnce() throws Exception {
        ModLoader.getMinecraftInstance().F = game;
        File cfg = new File(game, "config/tekkit-visuals.cfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), "general {\n fallingLeaves=false\n grassierGrass=abc\n}\n".getBytes());

        mod_TekkitVisuals mod = new mod_TekkitVisuals();
        mod.load();
        assertEquals("1.0.0", mod.getVersion());
        assertFalse(Features.fallingLeaves);
        // grassierGrass=abc cannot be parsed, so the value 3 held before the load must survive it.
        assertEquals(3, Features.grassierGrass, "a malformed number keeps the default");
        assertTrue(Features.waterlogging && Features.leafierLeaves);
        String written = new String(Files.readAllBytes(cfg.toPath()));
        assertTrue(written.contains("waterlogging=true") && written.contains("fallingLeaves=false"), written);
        assertTrue(new File(game, "config/tekkit-visuals-shaders.cfg").isFile());

        Set<Integer> slots = new HashSet<>();
        for (int s : GrassierGrass.GRASS) slots.add(s);
        for (int s : GrassierGrass.FERN) slots.add(s);
        assertEquals(8, slots.size(), "eight distinct terrain slots");
        // ModLoader.addOverride skips slots that blocks already use, and this check compares each
        // non-null block's a_(0) against the eight slots.
        for (pb block : pb.m) if (block != null) assertFalse(slots.contains(block.a_(0)));
        assertEquals(0.8, pb.X.maxY, 1e-6);
        assertEquals(0.1, pb.X.minX, 1e-6);

        int[] grass = GrassierGrass.GRASS;
        // The array must be the very same object afterwards, which shows the second load did not
        // request slots again.
        mod.load();
        assertSame(grass, GrassierGrass.GRASS, "a second load does nothing");

        // The tick hook is set: a tick reaches onTickInGame, which keeps its hook.
        Features.fallingLeaves = true;
        Minecraft mc = ModLoader.getMinecraftInstance();
        mc.f = new xd();
        mc.h = new yw();
        // Fills a 31 by 31 square at height 2 with pb.K's id before ticking.
        // ParticleRenderer.addEffect appends to mc.j.particles, so a non-empty list shows the tick
        // path added at least one effect.
        for (int x = -15; x <= 15; x++) for (int z = -15; z <= 15; z++) mc.f.d(x, 2, z, pb.K.bO, 0);
        for (int i = 0; i < 100; i++) ModLoader.onTick(1F, mc);
        assertFalse(mc.j.particles.isEmpty());
    }
}
