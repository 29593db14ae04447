/*
 * Checks the Waterlog whitelist read from waterlog.cfg and the marks TVHooks.placeAndMark leaves
 * in a world. whitelist runs once before all tests and writes the config under a static temp game
 * folder, so both tests see the same two ids. The second test keeps saved data in a map shared by
 * each new xd, so a second world reads what the first saved.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Placing into water marks the cell; marks live in the world's saved data. */
class WaterlogTest {
    @TempDir static File game;

    @BeforeAll
    static void whitelist() throws Exception {
        ModLoader.getMinecraftInstance().F = game;
        File cfg = new File(game, "config/waterlog.cfg");
        cfg.getParentFile().mkdirs();
        // ' bad ' is not a number and is skipped, and spaces around entries are tolerated, which
        // leaves 85 and 53.
        Files.write(cfg.toPath(), "general {\n blockIds=85, bad ,53\n}\n".getBytes());
        Features.waterlogging = true;
    }

    @Test
    void whitelistComesFromTheConfigSkippingMalformedEntries() {
        assertTrue(Waterlog.isWaterloggable(85));
        assertTrue(Waterlog.isWaterloggable(53));
        assertFalse(Waterlog.isWaterloggable(67), "the file replaces the defaults");
        assertEquals(2, Waterlog.IDS.size());
    }

    @Test
    void placingMarksClearsAndSurvivesSaveAndLoad() {
        Map<String, ady> saves = new HashMap<>();
        xd world = new xd(saves);
        world.d(-5, 70, -9, pb.B.bO, 0);
        world.d(3, 64, 3, pb.B.bO, 0);

        // Only cells set to pb.B's id beforehand get a mark. (1,64,1) still reports a successful
        // placement but stays unmarked.
        assertTrue(TVHooks.placeAndMark(world, -5, 70, -9, 85, 0));
        assertTrue(TVHooks.placeAndMark(world, 3, 64, 3, 85, 0));
        assertTrue(TVHooks.placeAndMark(world, 1, 64, 1, 85, 0));
        assertEquals(85, world.a(-5, 70, -9));
        assertTrue(Waterlog.isMarked(world, -5, 70, -9));
        assertFalse(Waterlog.isMarked(world, 1, 64, 1), "placed on land");
        // Placing stone's id into a marked cell succeeds and removes its mark.
        assertTrue(TVHooks.placeAndMark(world, 3, 64, 3, pb.stone.bO, 0));
        assertFalse(Waterlog.isMarked(world, 3, 64, 3), "another placement clears the mark");

        // world.z.a() runs before a second world is built on the same map; the reloaded world
        // keeps the mark at (-5,70,-9) and not the cleared one.
        world.z.a();
        xd loaded = new xd(saves);
        assertTrue(Waterlog.isMarked(loaded, -5, 70, -9));
        assertFalse(Waterlog.isMarked(loaded, 3, 64, 3));

        // With the feature off, placing into a pb.B cell marks nothing; the flag is set back so
        // later tests see it on.
        Features.waterlogging = false;
        loaded.d(8, 64, 8, pb.B.bO, 0);
        TVHooks.placeAndMark(loaded, 8, 64, 8, 85, 0);
        assertFalse(Waterlog.isMarked(loaded, 8, 64, 8), "feature off");
        Features.waterlogging = true;
    }
}
