/*
 * Drives patched host code without GL, calling each piece as the game would, and turns each result
 * into one printed line. The scenarios share static state: the tessellator adz.a,
 * Shaders.entityAttrib, Features, GrassierGrass.GRASS and Waterlog.IDS. Each one resets or
 * restores what it changes, apart from the id it removes from Waterlog.IDS. Tessellator results
 * are read straight from its int array, eight ints per vertex. The shader side-buffer is read
 * through reflection on TVHooks.
 */
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * The patched host code that runs without GL, called as the game calls it. Each method gives one
 * line; main prints them all, for a JVM started with the agent.
 */
public class AgentScenario {
    public static void main(String[] args) throws Exception {
        System.out.println(placeIntoWater());
        System.out.println(crossedGrass());
        System.out.println(leafTufts());
        System.out.println(faceNormals());
        System.out.println(sideBuffer());
        System.out.println(rain());
        System.out.println(chunk());
    }

    /** ItemBlock vd places a fence into water. */
    public static String placeIntoWater() throws Exception {
        // Each run gets a fresh temporary game folder.
        ModLoader.getMinecraftInstance().F = Files.createTempDirectory("tv-game").toFile();
        xd world = new xd();
        // The fence is aimed at 0 63 0 with side 1. The cell checked for the mark is 0 64 0, which
        // holds the water.
        world.d(0, 64, 0, pb.B.bO, 0);
        boolean placed = new vd(pb.fence.bO).a(new aan(1, 0), new yw(), world, 0, 63, 0, 1);
        return "fence placed " + placed + ", waterlogged " + Waterlog.isMarked(world, 0, 64, 0);
    }

    /** RenderBlocks draws tall grass at 4, 64, 7 (grassierGrass 3). */
    public static String crossedGrass() {
        // There are four grass slots, and GrassierGrass.variant picks one per cell. The printed
        // slot of vertex 0 should match the printed cell variant.
        GrassierGrass.GRASS = new int[] { 200, 201, 202, 203 };
        xd world = new xd();
        world.d(4, 64, 7, pb.X.bO, 1);
        adz.a.b();
        new vl(world).j(pb.X, 4, 64, 7);
        return "tall grass: " + adz.a.i + " vertices, slot " + slot(0) + ", cell variant " + GrassierGrass.variant(1, 4, 64, 7);
    }

    /**
     * Reads vertex u and v from ints 3 and 4 of the vertex and turns them back into a terrain
     * slot, column + 16 × row. GrassierGrass.plane gives vertex 0 (u0, v0). For slot 201 that is u
     * = 9/16 and v = 12/16, which comes back as 9 + 16 × 12 = 201.
     */
    private static int slot(int vertex) {
        float u = Float.intBitsToFloat(adz.a.h[vertex * 8 + 3]), v = Float.intBitsToFloat(adz.a.h[vertex * 8 + 4]);
        return Math.round(u * 16) + 16 * Math.round(v * 16);
    }

    /** RenderBlocks draws a lone leaves block and a lone stone. */
    public static String leafTufts() {
        xd world = new xd();
        world.d(0, 64, 0, pb.K.bO, 0);
        world.d(5, 64, 0, pb.stone.bO, 0);
        vl rb = new vl(world);
        adz.a.b();
        rb.b(pb.K, 0, 64, 0);
        int leaves = adz.a.i;
        adz.a.b();
        rb.b(pb.stone, 5, 64, 0);
        return "leaves: " + leaves + " vertices, stone: " + adz.a.i;
    }

    /** Each face renderer of RenderBlocks draws one face; the normal of its first vertex. */
    public static String faceNormals() {
        vl rb = new vl(new xd());
        adz t = adz.a;
        StringBuilder sb = new StringBuilder("face normals:");
        for (int face = 0; face < 6; face++) {
            t.b();
            if (face == 0) rb.a(pb.stone, 0.0, 0.0, 0.0, 1);
            if (face == 1) rb.b(pb.stone, 0.0, 0.0, 0.0, 1);
            if (face == 2) rb.c(pb.stone, 0.0, 0.0, 0.0, 1);
            if (face == 3) rb.d(pb.stone, 0.0, 0.0, 0.0, 1);
            if (face == 4) rb.e(pb.stone, 0.0, 0.0, 0.0, 1);
            if (face == 5) rb.f(pb.stone, 0.0, 0.0, 0.0, 1);
            // Int 6 of the first vertex holds the normal. Its three low bytes are printed as
            // signed x, y and z.
            int n = t.h[6];
            sb.append(' ').append((byte) n).append(',').append((byte) (n >> 8)).append(',').append((byte) (n >> 16));
        }
        return sb.toString();
    }

    /** The tessellator, with a shader using the block-id attribute, converting a quad to triangles. */
    public static String sideBuffer() throws Exception {
        Shaders.entityAttrib = 0;
        adz t = adz.a;
        // The shader attribute is switched on with entityAttrib 0 and the block id 85 is given.
        // The buffer's entry count is its position divided by four bytes.
        TVHooks.setEntity(t, 85);
        t.b();
        t.w = true;
        t.b(0F, 1F, 0F);
        for (int i = 0; i < 4; i++) t.a(i, 0, 0, 0, 0);
        ByteBuffer b = attribBuffer();
        // Comparing int 6 of vertex 4 with vertex 0's checks that the fifth vertex carries the
        // first one's normal, as a quad split into triangles would. Both the w flag and
        // entityAttrib are restored before returning.
        String line = "side buffer: " + t.i + " vertices, " + (b == null ? 0 : b.position() / 4) + " entries of "
                + (b == null ? -1 : b.getShort(0)) + ", copied normal " + (t.h[4 * 8 + 6] == t.h[6]);
        t.w = false;
        t.d();
        Shaders.entityAttrib = -1;
        return line + ", after reset " + (b == null ? 0 : b.position() / 4);
    }

    /** The shader side-buffer of the tessellator last used. */
    static ByteBuffer attribBuffer() throws Exception {
        // Reads the private static TVHooks.lastAttrib and then its buf field. It returns null when
        // lastAttrib is null, and callers then print 0 or -1.
        Field last = TVHooks.class.getDeclaredField("lastAttrib");
        last.setAccessible(true);
        Object attrib = last.get(null);
        if (attrib == null) return null;
        Field buf = attrib.getClass().getDeclaredField("buf");
        buf.setAccessible(true);
        return (ByteBuffer) buf.get(attrib);
    }

    /** EntityRenderer's rain over 11 by 11 columns. */
    public static String rain() {
        lr renderer = new lr(ModLoader.getMinecraftInstance());
        renderer.c(0F);
        // 121 is the 11 by 11 columns.
        return "rain columns: " + renderer.rainColumns + " of 121";
    }

    /** The chunk renderer builds a chunk with a fence placed into water, into a pool's edge, on land. */
    public static String chunk() throws Exception {
        // Three worlds are built. In single, a fence is marked in water, and the build runs with
        // the attribute on so its first id entry can be printed. In pool, a fence stands at an
        // edge, and pass-1 vertices with waterlogging on minus off, over four, give the shell
        // faces. In land, a fence stands on stone.
        ModLoader.getMinecraftInstance().F = Files.createTempDirectory("tv-game").toFile();
        xd single = new xd();
        single.d(1, 1, 1, pb.B.bO, 0);
        TVHooks.placeAndMark(single, 1, 1, 1, pb.fence.bO, 0);
        Shaders.entityAttrib = 0;
        WorldRenderer intoWater = build(single);
        Shaders.entityAttrib = -1;
        ByteBuffer ids = attribBuffer();
        xd pool = new xd();
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
            pool.d(x, 0, z, pb.stone.bO, 0);
            pool.d(x, 1, z, pb.B.bO, 0);
        }
        TVHooks.placeAndMark(pool, 0, 1, 1, pb.fence.bO, 0);
        int shell = build(pool).vertices[1];
        Features.waterlogging = false;
        shell -= build(pool).vertices[1];
        Features.waterlogging = true;
        xd land = new xd();
        land.d(1, 0, 1, pb.stone.bO, 0);
        TVHooks.placeAndMark(land, 1, 1, 1, pb.fence.bO, 0);
        // After the fence id leaves Waterlog.IDS, single is rebuilt before its mark is read.
        // build(land) inside the return string also runs after this removal.
        Waterlog.IDS.remove(Integer.valueOf(pb.fence.bO));
        build(single);
        return "chunk: into water " + intoWater.passes + " passes, pass 1 drew " + intoWater.drew[1] + " with "
                + intoWater.vertices[1] + " vertices of block id " + (ids == null ? -1 : ids.getShort(0)) + "; pool edge shell " + shell / 4 + " faces; on land "
                + build(land).passes + " pass; off the whitelist marked " + Waterlog.isMarked(single, 1, 1, 1);
    }

    /**
     * Builds a renderer at origin 0 0 0. Callers read passes, drew and vertices from it.
     */
    private static WorldRenderer build(xd world) {
        WorldRenderer chunk = new WorldRenderer(world, 0, 0, 0);
        chunk.a();
        return chunk;
    }
}
