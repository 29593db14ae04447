import forge.Configuration;
import forge.Property;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Waterlogged-block support. A whitelisted block placed into water is
 * recorded as waterlogged, persisted per-world via {@link WaterlogData}, and
 * the renderer draws a water shell around it.
 */
public class Waterlog
{
    /** Config-resolved whitelist of block ids that can waterlog. */
    public static final Set IDS = new HashSet();

    /** Default whitelist: fences, stairs, slabs, glass panes and iron bars. */
    private static final int[] DEFAULT_IDS = { 85, 53, 67, 44, 102, 101 };

    private static boolean configLoaded = false;

    /** Single-slot per-world cache so the hot per-block query avoids a lookup. */
    private static xd cachedWorld;
    private static WaterlogData cachedData;

    /** Load the whitelist from <minecraft>/config/waterlog.cfg. */
    private static void ensureConfig()
    {
        if (configLoaded) return;
        // The flag is set before loading, so a failed load is not retried on every query. The
        // defaults go in first, so they stand if the config can't be read.
        configLoaded = true;
        for (int i = 0; i < DEFAULT_IDS.length; ++i)
        {
            IDS.add(Integer.valueOf(DEFAULT_IDS[i]));
        }
        try
        {
            File dir = new File(ModLoader.getMinecraftInstance().F, "config");
            File f = new File(dir, "waterlog.cfg");
            Configuration cfg = new Configuration(f);
            cfg.load();
            Property prop = cfg.getOrCreateProperty("blockIds", "general", "85,53,67,44,102,101");
            prop.comment = "Block ids that show water when placed into a water source (comma-separated; add modded ids here).";
            cfg.save();

            // Once the config is read, its list replaces the defaults entirely; an empty value
            // leaves no ids whitelisted.
            IDS.clear();
            String[] parts = prop.value.split(",");
            for (int i = 0; i < parts.length; ++i)
            {
                String s = parts[i].trim();
                if (s.length() == 0) continue;
                try { IDS.add(Integer.valueOf(Integer.parseInt(s))); }
                catch (NumberFormatException nfe) { /* skip a malformed entry */ }
            }
        }
        catch (Throwable t)
        {
            // config unreadable -> keep the built-in defaults already loaded
        }
    }

    public static boolean isWaterloggable(int id)
    {
        ensureConfig();
        return IDS.contains(Integer.valueOf(id));
    }

    private static WaterlogData data(xd world)
    {
        if (world == null || world.z == null) return null;
        // The cache is keyed by world identity; a different world replaces the single slot.
        if (world == cachedWorld && cachedData != null) return cachedData;
        WaterlogData d = (WaterlogData) world.z.a(WaterlogData.class, "waterlog");
        // First use in a world creates the data and registers it under "waterlog", the same name
        // it is looked up by.
        if (d == null)
        {
            d = new WaterlogData("waterlog");
            world.z.a("waterlog", d);
        }
        cachedWorld = world;
        cachedData = d;
        return d;
    }

    /** Pack a block position into one key (26 bits x/z, 8 bits y). */
    static long pack(int x, int y, int z)
    {
        // x goes in bits 34..59, z in bits 8..33 and y in bits 0..7. Keys are distinct only for y
        // 0..255 and x, z in -2^25..2^25-1; outside that they wrap and share keys. Example:
        // pack(1, 64, -1) = 0x7FFFFFF40.
        return ((long) (x & 0x3FFFFFF) << 34) | ((long) (z & 0x3FFFFFF) << 8) | (y & 0xFF);
    }

    public static boolean isMarked(xd world, int x, int y, int z)
    {
        WaterlogData d = data(world);
        // The isEmpty test lets worlds with no marks skip boxing a key.
        return d != null && !d.positions.isEmpty() && d.positions.contains(Long.valueOf(pack(x, y, z)));
    }

    public static void mark(xd world, int x, int y, int z)
    {
        WaterlogData d = data(world);
        // d.a() is called only when the set actually changed.
        if (d != null && d.positions.add(Long.valueOf(pack(x, y, z))))
        {
            d.a();
        }
    }

    public static void unmark(xd world, int x, int y, int z)
    {
        WaterlogData d = data(world);
        if (d != null && d.positions.remove(Long.valueOf(pack(x, y, z))))
        {
            d.a();
        }
    }

    /**
     * Water shell for one waterlogged cell: faces not bordering water are drawn
     * as tinted water. Returns true if any face was drawn.
     */
    public static boolean renderWater(vl rb, int x, int y, int z)
    {
        ali world = rb.a;
        pb water = pb.B;
        adz tess = adz.a;
        // Tag the shell with the water block's id for the shader attribute.
        if (Shaders.entityAttrib >= 0) TVHooks.setEntity(tess, water.bO);
        // Tint the shell with the fluid colour at this cell.
        int wc = CustomColorizer.getFluidColor(water, world, x, y, z);
        // E.g. wc 0x3F76E4 gives 0.247, 0.463 and 0.894.
        float wr = ((wc >> 16) & 0xFF) / 255F;
        float wg = ((wc >> 8) & 0xFF) / 255F;
        float wb = (wc & 0xFF) / 255F;
        int brightness = water.a_(1);
        boolean waterAbove = world.f(x, y + 1, z) == acn.g;
        // Full height under water, otherwise a lowered surface at 0.875.
        water.a(0F, 0F, 0F, 1F, waterAbove ? 1F : 0.875F, 1F);
        boolean drew = false;

        // The top face is drawn only when there is no water above; each other face only where its
        // neighbour is not water. Shades: top full, bottom 0.5, z faces 0.8, x faces 0.6. The
        // entity tag is left at the water id until the next block sets its own.
        if (!waterAbove)
        {
            tess.b(water.d(world, x, y, z));
            tess.a(wr, wg, wb);
            rb.b(water, x, y, z, brightness);
            drew = true;
        }
        if (world.f(x, y - 1, z) != acn.g)
        {
            tess.b(water.d(world, x, y - 1, z));
            tess.a(wr * 0.5F, wg * 0.5F, wb * 0.5F);
            rb.a(water, (double) x, (double) y, (double) z, brightness);
            drew = true;
        }
        if (world.f(x, y, z - 1) != acn.g)
        {
            tess.b(water.d(world, x, y, z - 1));
            tess.a(wr * 0.8F, wg * 0.8F, wb * 0.8F);
            rb.c(water, x, y, z, brightness);
            drew = true;
        }
        if (world.f(x, y, z + 1) != acn.g)
        {
            tess.b(water.d(world, x, y, z + 1));
            tess.a(wr * 0.8F, wg * 0.8F, wb * 0.8F);
            rb.d(water, x, y, z, brightness);
            drew = true;
        }
        if (world.f(x - 1, y, z) != acn.g)
        {
            tess.b(water.d(world, x - 1, y, z));
            tess.a(wr * 0.6F, wg * 0.6F, wb * 0.6F);
            rb.e(water, x, y, z, brightness);
            drew = true;
        }
        if (world.f(x + 1, y, z) != acn.g)
        {
            tess.b(water.d(world, x + 1, y, z));
            tess.a(wr * 0.6F, wg * 0.6F, wb * 0.6F);
            rb.f(water, x, y, z, brightness);
            drew = true;
        }
        // Restore the full-block bounds.
        water.a(0F, 0F, 0F, 1F, 1F, 1F);
        return drew;
    }
}
