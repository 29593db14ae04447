// Stand-in for the Minecraft 1.2.5 client, which can't be had here: RenderBlocks, which draws blocks into the tessellator.
public class vl {
    /** The blocks being drawn. */
    public ali a;
    /** Override texture slot, -1 when unset. */
    public int d = -1;

    public vl(ali world) { a = world; }

    /** Draws a block by its render type. */
    public boolean b(pb block, int x, int y, int z) {
        // Only render type 1 gets its own path here; every other type, water (4) and fence (11)
        // included, is drawn as a full cube, whereas the game draws each type its own way.
        if (block.renderType == 1) return j(block, x, y, z);
        int c = block.c(a, x, y, z);
        return b(block, x, y, z, (c >> 16 & 255) / 255F, (c >> 8 & 255) / 255F, (c & 255) / 255F);
    }

    /** Crossed squares: tall grass, flowers. */
    public boolean j(pb block, int x, int y, int z) {
        adz t = adz.a;
        t.b(block.d(a, x, y, z));
        int c = block.c(a, x, y, z);
        t.a((c >> 16 & 255) / 255F, (c >> 8 & 255) / 255F, (c & 255) / 255F);
        a(block, a.e(x, y, z), (double) x, (double) y, (double) z);
        return true;
    }

    /** drawCrossedSquares: two crossed planes, both sides. */
    public void a(pb block, int meta, double x, double y, double z) {
        int tex = d >= 0 ? d : block.a(0, meta);
        double x0 = x + 0.05, x1 = x + 0.95, z0 = z + 0.05, z1 = z + 0.95, y1 = y + 1;
        quad(tex, x0, y1, z0, x0, y, z0, x1, y, z1, x1, y1, z1);
        quad(tex, x1, y1, z1, x1, y, z1, x0, y, z0, x0, y1, z0);
        quad(tex, x0, y1, z1, x0, y, z1, x1, y, z0, x1, y1, z0);
        quad(tex, x1, y1, z0, x1, y, z0, x0, y, z1, x0, y1, z1);
    }

    /** Standard block with ambient occlusion. */
    public boolean a(pb block, int x, int y, int z, float r, float g, float b) {
        // This stub computes no ambient occlusion: it draws the same flat, side-shaded faces as
        // the plain path, whereas the game blends per-corner light from neighbours.
        boolean flag = standard(block, x, y, z, r, g, b);
        return flag;
    }

    /** Standard block with a colour multiplier. */
    public boolean b(pb block, int x, int y, int z, float r, float g, float b) {
        boolean flag = standard(block, x, y, z, r, g, b);
        return flag;
    }

    private boolean standard(pb block, int x, int y, int z, float r, float g, float b) {
        adz t = adz.a;
        boolean flag = false;
        float[] shade = { 0.5F, 1F, 0.8F, 0.8F, 0.6F, 0.6F };
        int[][] offset = { { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 }, { -1, 0, 0 }, { 1, 0, 0 } };
        for (int side = 0; side < 6; side++) {
            int nx = x + offset[side][0], ny = y + offset[side][1], nz = z + offset[side][2];
            pb next = pb.m[a.a(nx, ny, nz)];
            // A face is skipped only where the neighbour is opaque or the same block, whereas the
            // game asks the block whether that side should be rendered.
            if (next != null && (next.opaque || next == block)) continue;
            t.b(block.d(a, nx, ny, nz));
            t.a(r * shade[side], g * shade[side], b * shade[side]);
            int tex = block.a(side, a.e(x, y, z));
            if (side == 0) a(block, (double) x, (double) y, (double) z, tex);
            if (side == 1) b(block, x, y, z, tex);
            if (side == 2) c(block, x, y, z, tex);
            if (side == 3) d(block, x, y, z, tex);
            if (side == 4) e(block, x, y, z, tex);
            if (side == 5) f(block, x, y, z, tex);
            flag = true;
        }
        return flag;
    }

    /** Bottom face. */
    public void a(pb k, double x, double y, double z, int tex) {
        quad(tex, x + k.minX, y + k.minY, z + k.maxZ, x + k.minX, y + k.minY, z + k.minZ,
                x + k.maxX, y + k.minY, z + k.minZ, x + k.maxX, y + k.minY, z + k.maxZ);
    }

    /** Top face. */
    public void b(pb k, double x, double y, double z, int tex) {
        quad(tex, x + k.maxX, y + k.maxY, z + k.maxZ, x + k.maxX, y + k.maxY, z + k.minZ,
                x + k.minX, y + k.maxY, z + k.minZ, x + k.minX, y + k.maxY, z + k.maxZ);
    }

    /** North face (-z). */
    public void c(pb k, double x, double y, double z, int tex) {
        quad(tex, x + k.minX, y + k.maxY, z + k.minZ, x + k.maxX, y + k.maxY, z + k.minZ,
                x + k.maxX, y + k.minY, z + k.minZ, x + k.minX, y + k.minY, z + k.minZ);
    }

    /** South face (+z). */
    public void d(pb k, double x, double y, double z, int tex) {
        quad(tex, x + k.minX, y + k.maxY, z + k.maxZ, x + k.minX, y + k.minY, z + k.maxZ,
                x + k.maxX, y + k.minY, z + k.maxZ, x + k.maxX, y + k.maxY, z + k.maxZ);
    }

    /** West face (-x). */
    public void e(pb k, double x, double y, double z, int tex) {
        quad(tex, x + k.minX, y + k.maxY, z + k.maxZ, x + k.minX, y + k.maxY, z + k.minZ,
                x + k.minX, y + k.minY, z + k.minZ, x + k.minX, y + k.minY, z + k.maxZ);
    }

    /** East face (+x). */
    public void f(pb k, double x, double y, double z, int tex) {
        quad(tex, x + k.maxX, y + k.minY, z + k.maxZ, x + k.maxX, y + k.minY, z + k.minZ,
                x + k.maxX, y + k.maxY, z + k.minZ, x + k.maxX, y + k.maxY, z + k.maxZ);
    }

    /** Four corners, with the texture slot's cell of terrain.png from top left round. */
    private void quad(int tex, double ax, double ay, double az, double bx, double by, double bz,
                      double cx, double cy, double cz, double dx, double dy, double dz) {
        int slot = d >= 0 ? d : tex;
        double u0 = (slot & 15) / 16.0, v0 = (slot >> 4) / 16.0, u1 = u0 + 1 / 16.0, v1 = v0 + 1 / 16.0;
        adz t = adz.a;
        t.a(ax, ay, az, u0, v0);
        t.a(bx, by, bz, u0, v1);
        t.a(cx, cy, cz, u1, v1);
        t.a(dx, dy, dz, u1, v0);
    }
}
