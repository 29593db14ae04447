/** Leafier leaves: tufts of crossed quads on the open sides of a leaves block. */
public final class LeafierLeaves
{
    /** Neighbour offsets of sides 0..5: down, up, north, south, west, east. */
    private static final int[][] SIDES = { { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 }, { -1, 0, 0 }, { 1, 0, 0 } };

    private LeafierLeaves() {}

    /** On each side whose neighbour is air, a tuft with the block's texture, tinted r, g, b. */
    public static void drawTufts(vl rb, pb block, int x, int y, int z, float r, float g, float b)
    {
        adz t = adz.a;
        t.a(r, g, b);
        int meta = rb.a.e(x, y, z);
        for (int side = 0; side < SIDES.length; side++)
        {
            int[] d = SIDES[side];
            if (rb.a.a(x + d[0], y + d[1], z + d[2]) != 0) continue;
            // Half a block tall and centred half a block out, so the tuft stands over the face.
            double cx = x + 0.5 + d[0] * 0.5, cy = y + 0.25 + d[1] * 0.5, cz = z + 0.5 + d[2] * 0.5;
            GrassierGrass.plane(t, block.a(side, meta), cx, cy, cz, Math.PI / 4, 0.5, 0.5);
            GrassierGrass.plane(t, block.a(side, meta), cx, cy, cz, 3 * Math.PI / 4, 0.5, 0.5);
        }
    }
}
