import forge.Configuration;
import forge.Property;

import java.io.File;

/** The mod's feature switches, read from <minecraft>/config/tekkit-visuals.cfg. */
public final class Features
{
    public static boolean waterlogging = true;
    public static boolean leafierLeaves = true;
    public static boolean fallingLeaves = true;
    /** 0 vanilla, 1 recoloured, 2 a per-cell texture variant, 3 a streamed tuft. */
    public static int grassierGrass = 3;

    private Features() {}

    /** Reads the switches, writing the file with the defaults where it is missing. */
    public static void load()
    {
        try
        {
            File dir = new File(ModLoader.getMinecraftInstance().F, "config");
            Configuration cfg = new Configuration(new File(dir, "tekkit-visuals.cfg"));
            cfg.load();
            waterlogging = flag(cfg, "waterlogging");
            leafierLeaves = flag(cfg, "leafierLeaves");
            fallingLeaves = flag(cfg, "fallingLeaves");
            Property mode = cfg.getOrCreateProperty("grassierGrass", "general", "3");
            mode.comment = "0 vanilla, 1 recoloured, 2 texture variants, 3 fuller tufts";
            try { grassierGrass = Integer.parseInt(mode.value.trim()); }
            catch (NumberFormatException nfe) { /* malformed: keep the default */ }
            cfg.save();
        }
        catch (Throwable t)
        {
            // config unreadable -> keep the defaults
        }
    }

    private static boolean flag(Configuration cfg, String key)
    {
        return Boolean.parseBoolean(cfg.getOrCreateProperty(key, "general", "true").value.trim());
    }
}
