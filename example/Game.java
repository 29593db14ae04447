/*
 * Runs a scripted session of the mod against the game classes and prints each result. It builds a
 * small world, loads mod_TekkitVisuals by reflection and runs 400 ticks, reporting particle counts
 * every 100. It then places two fences and prints their waterlog marks, and builds the same chunk
 * twice with waterlogging on and off to count the fence's water faces. Finally it reads the world
 * back through the shared saves map and lists the config files.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Plays the game's part on the stand-in in stubs/: makes a small world, loads the mod as ModLoader
 * does, runs ticks, places fences, builds the chunk and saves the world, printing each step.
 *
 *   java -javaagent:target/tekkit-visuals-1.0.0.jar \
 *        -cp stubs/target/tekkit-visuals-stubs-1.0.0.jar:target/tekkit-visuals-1.0.0.jar example/Game.java [game-folder]
 */
public class Game {
    public static void main(String[] args) throws Exception {
        Minecraft mc = ModLoader.getMinecraftInstance();
        mc.F = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("tv-game").toFile();
        System.out.println("game folder: " + mc.F.getAbsolutePath());

        // Stone ground at y 63; a tree of leaves on a log; tall grass and a fern; a pool of water.
        Map<String, ady> saves = new HashMap<>();
        xd world = new xd(saves);
        for (int x = -8; x < 8; x++) for (int z = -8; z < 8; z++) world.d(x, 63, z, pb.stone.bO, 0);
        for (int y = 64; y < 67; y++) world.d(0, y, 0, pb.log.bO, 0);
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) world.d(x, 67, z, pb.K.bO, 0);
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) world.d(x, 68, z, pb.K.bO, 0);
        world.d(5, 64, 0, pb.X.bO, 1);
        world.d(5, 64, 2, pb.X.bO, 2);
        // The pool fills x and z from -7 to -5, with stone under it at y 62. Its centre cell is -6
        // 63 -6, where the first fence goes.
        for (int x = -7; x <= -5; x++) for (int z = -7; z <= -5; z++) {
            world.d(x, 62, z, pb.stone.bO, 0);
            world.d(x, 63, z, pb.B.bO, 0);
        }
        mc.f = world;
        mc.h = new yw();
        mc.h.o = 0.5;
        mc.h.p = 64;
        mc.h.q = 6.5;

        // The mod is loaded by class name and no-argument constructor. load() runs before any
        // tick, so the Features switches and the GrassierGrass slots printed next are already set.
        BaseMod mod = (BaseMod) Class.forName("mod_TekkitVisuals").getDeclaredConstructor().newInstance();
        mod.load();
        System.out.println("loaded " + mod.getClass().getName() + " " + mod.getVersion());
        System.out.println("terrain slots: grass " + Arrays.toString(GrassierGrass.GRASS) + ", fern " + Arrays.toString(GrassierGrass.FERN));

        for (int tick = 1; tick <= 400; tick++) {
            ModLoader.onTick(1F, mc);
            mc.j.a();
            // Only ticks 100, 200, 300 and 400 print. A particle counts as landed when its z flag
            // is set, and the rest count as falling.
            if (tick % 100 != 0) continue;
            int landed = 0;
            for (mc p : mc.j.particles) if (p.z) landed++;
            System.out.println("tick " + tick + ": particles alive " + mc.j.particles.size() + ", falling "
                    + (mc.j.particles.size() - landed) + ", landed " + landed);
        }

        vd fence = new vd(pb.fence.bO);
        // Both calls pass side 1 with y 62 and 63. The cells then checked are one higher, 63 (in
        // the pool) and 64 (on the ground).
        fence.a(new aan(1, 0), mc.h, world, -6, 62, -6, 1);
        fence.a(new aan(1, 0), mc.h, world, 5, 63, 5, 1);
        System.out.println("fence placed into water at -6 63 -6: waterlogged " + Waterlog.isMarked(world, -6, 63, -6));
        System.out.println("fence placed on land at 5 64 5: waterlogged " + Waterlog.isMarked(world, 5, 64, 5));

        // Both renderers share the origin -8 56 -8, and only the first is built with waterlogging
        // on. The difference in pass-1 vertices, divided by four per face, is the fence's water
        // faces: for example 96 against 72 gives 6.
        WorldRenderer chunk = new WorldRenderer(world, -8, 56, -8);
        chunk.a();
        Features.waterlogging = false;
        WorldRenderer dry = new WorldRenderer(world, -8, 56, -8);
        dry.a();
        // Features.waterlogging is static, so it is switched back on before anything else reads
        // it.
        Features.waterlogging = true;
        System.out.println("chunk: " + chunk.passes + " passes, vertices " + Arrays.toString(chunk.vertices)
                + ", water faces of the waterlogged fence " + (chunk.vertices[1] - dry.vertices[1]) / 4);

        world.z.a();
        xd loaded = new xd(saves);
        System.out.println("saved and loaded: waterlogged at -6 63 -6 " + Waterlog.isMarked(loaded, -6, 63, -6)
                + ", at 5 64 5 " + Waterlog.isMarked(loaded, 5, 64, 5));
        System.out.println("config files written: " + Arrays.toString(new File(mc.F, "config").list()));
    }
}
