/**
 * Grassier grass: tall grass and ferns drawn with per-cell texture variants,
 * or as fuller tufts streamed straight into the tessellator.
 */
public final class GrassierGrass
{
    /** terrain.png slots of the grass and fern variants, given in mod_TekkitVisuals.load(). */
    public static int[] GRASS = new int[0];
    public static int[] FERN = new int[0];

    private GrassierGrass() {}

    /**
     * The variant slot for a cell, the same every time for that cell: from
     * GRASS for type 1 and FERN for type 2, or -1 where there is none.
     */
    public static int variant(int type, int x, int y, int z)
    {
        int[] slots = type == 1 ? GRASS : type == 2 ? FERN : null;
        if (slots == null || slots.length == 0) return -1;
        // Mixes the three coordinates so that neighbouring cells pick unrelated variants.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        h ^= h >>> 13;
        h *= 0x5BD1E995;
        h ^= h >>> 15;
        return slots[(h & 0x7FFFFFFF) % slots.length];
    }

    /** Sets the tessellator's colour from a 0xRRGGBB colour. */
    public static void setTuftColor(int x, int y, int z, int color)
    {
        adz.a.a(((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F, (color & 0xFF) / 255F);
    }

    /** Draws the slot's tuft at the cell: three planes 60 degrees apart, fuller than vanilla's two. */
    public static void streamTuft(int slot, double x, double y, double z)
    {
        for (int i = 0; i < 3; i++)
        {
            plane(adz.a, slot, x + 0.5, y, z + 0.5, i * Math.PI / 3, 0.5, 1.0);
        }
    }

    /**
     * One upright plane, both sides, centred on (cx, cz) at the angle, from y
     * up by height, showing the slot's cell of terrain.png.
     */
    static void plane(adz t, int slot, double cx, double y, double cz, double angle, double half, double height)
    {
        double dx = Math.cos(angle) * half, dz = Math.sin(angle) * half, top = y + height;
        double u0 = (slot & 15) / 16.0, v0 = (slot >> 4) / 16.0, u1 = u0 + 1 / 16.0, v1 = v0 + 1 / 16.0;
        t.a(cx - dx, top, cz - dz, u0, v0);
        t.a(cx - dx, y, cz - dz, u0, v1);
        t.a(cx + dx, y, cz + dz, u1, v1);
        t.a(cx + dx, top, cz + dz, u1, v0);
        t.a(cx + dx, top, cz + dz, u1, v0);
        t.a(cx + dx, y, cz + dz, u1, v1);
        t.a(cx - dx, y, cz - dz, u0, v1);
        t.a(cx - dx, top, cz - dz, u0, v0);
    }
}
