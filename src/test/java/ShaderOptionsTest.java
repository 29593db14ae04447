/*
 * Writes a shaders config by hand, loads it through ShaderOptions, and checks which entries take
 * effect and how the chosen indices become the #define text and the summary. It then checks that
 * cycle and save round-trip through the same file. The options are static state, so the later
 * cycle, save and direct writes start from whatever the first load left.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shader options persist as indices and drive the #define block. */
class ShaderOptionsTest {
    @TempDir File game;

    @Test
    void loadKeepsDefaultsForBadEntriesAndTheDefinesFollowTheChoices() throws Exception {
        ModLoader.getMinecraftInstance().F = game;
        File f = ShaderOptions.configFile();
        f.getParentFile().mkdirs();
        // Each entry tests one rule: a # line, a valid index, an index past the range, a
        // non-number, spaces around the = sign, and a negative index.
        Files.write(f.toPath(), "# x\nWAVE_HEIGHT=3\nWATER_TINT=99\nGODRAYS=x\nWAVING_GRASS = 0\nPALETTE=-1\n".getBytes());

        ShaderOptions.load();
        assertEquals(3, ShaderOptions.curIndex("WAVE_HEIGHT"));
        assertEquals(0, ShaderOptions.curIndex("WATER_TINT"), "out of range keeps the default");
        assertTrue(ShaderOptions.isOn("GODRAYS"), "malformed keeps the default");
        assertFalse(ShaderOptions.isOn("WAVING_GRASS"));
        assertEquals(0, ShaderOptions.curIndex("PALETTE"));
        assertEquals(-1, ShaderOptions.curIndex("NOPE"));
        assertFalse(ShaderOptions.isOn("NOPE"));

        String defs = ShaderOptions.defineBlock();
        assertTrue(defs.contains("#define WAVE_HEIGHT 1.6\n"));
        assertTrue(defs.contains("#define GODRAYS\n"));
        assertFalse(defs.contains("WAVING_GRASS"));
        assertFalse(defs.contains("VOLUMETRIC"));
        assertTrue(ShaderOptions.summary().startsWith("[Waving Wheat=On, "));
        assertTrue(ShaderOptions.summary().contains("Wave Height=Tall"));

        // Cycling option 6 moves WAVE_HEIGHT from 3 to 0, so index 6 of OPTS is WAVE_HEIGHT.
        ShaderOptions.cycle(6);
        assertEquals(0, ShaderOptions.curIndex("WAVE_HEIGHT"), "cycling wraps");
        ShaderOptions.cycle(0);
        ShaderOptions.save();
        // These direct writes after save mean the next load must visibly restore the saved indices
        // instead of keeping what is in memory.
        ShaderOptions.OPTS[0].cur = 0;
        ShaderOptions.OPTS[6].cur = 2;
        ShaderOptions.load();
        assertTrue(ShaderOptions.isOn("WAVING_GRASS"));
        assertEquals(0, ShaderOptions.curIndex("WAVE_HEIGHT"));
        // Saved entries end with \r\n.
        assertTrue(new String(Files.readAllBytes(f.toPath())).contains("WAVE_HEIGHT=0\r\n"));
    }
}
