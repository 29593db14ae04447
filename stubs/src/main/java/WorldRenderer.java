// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the chunk renderer, which
// builds a 16-block chunk pass by pass. Where the game draws a pass to GL, this keeps the pass's
// vertex count.
public class WorldRenderer {
    public final xd world;
    /** The chunk's lowest corner. */
    public final int x, y, z;
    /** Vertices drawn, and whether anything was drawn, in each pass; passes run. */
    public final int[] vertices = new int[2];
    public final boolean[] drew = new boolean[2];
    public int passes;

    public WorldRenderer(xd world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** updateRenderer: pass 0, then pass 1 where a block asked for it. */
    public void a() {
        vl renderer = new vl(world);
        for (int pass = 0; pass < 2; ++pass) {
            boolean next = false;
            boolean rendered = false;
            boolean started = false;
            for (int by = y; by < y + 16; ++by) {
                for (int bz = z; bz < z + 16; ++bz) {
                    for (int bx = x; bx < x + 16; ++bx) {
                        int id = world.a(bx, by, bz);
                        if (id > 0) {
                            if (!started) {
                                started = true;
                                adz.a.b();
                            }
                            pb block = pb.m[id];
                            int blockPass = block.c();
                            if (blockPass != pass) {
                                next = true;
                            } else {
                                rendered |= renderer.b(block, bx, by, bz);
                            }
                        }
                    }
                }
            }
            vertices[pass] = started ? adz.a.i : 0;
            drew[pass] = rendered;
            passes = pass + 1;
            if (!next) break;
        }
    }
}
