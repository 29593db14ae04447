/*
 * Keeps a fixed table of shader options, each holding a live choice index, and turns those choices
 * into a readable summary and a block of GLSL #define lines. load reads key=value lines from the
 * config file into a map and applies each in-range integer index by define name. It then calls
 * save, which rewrites the file with every option's current index. cycle, the queries and both
 * builders all read the same static OPTS array, so a change made by one is seen at once by the
 * others.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Persists the shader-feature options and turns them into a block of
 * #define lines for the shader source. Saved to
 * config/tekkit-visuals-shaders.cfg.
 */
public final class ShaderOptions
{
    private ShaderOptions() {}

    /**
     * One option; values and defs are parallel arrays indexed by cur, so cur must stay below
     * values.length, which both cycle and load keep.
     */
    public static final class Opt
    {
        /** Display label. */
        public final String label;
        /** Shader #define name, e.g. "WAVING_GRASS". */
        final String define;
        /** Display strings for each choice. */
        public final String[] values;
        /** Per-choice #define value, null = emit nothing. */
        final String[] defs;
        public final int group; // GROUP_NAMES index, for screen layout only
        public int cur;

        Opt(String label, String define, String[] values, String[] defs, int cur, int group)
        {
            this.label = label;
            this.define = define;
            this.values = values;
            this.defs = defs;
            this.cur = cur;
            this.group = group;
        }

        public String valueLabel() { return values[cur]; }
    }

    /**
     * Paired with PRESENCE, index 0 emits nothing and index 1 emits a bare "#define NAME", because
     * its def is the empty string.
     */
    private static final String[] OFFON = { "Off", "On" };
    /** defs[0] null = off (emit nothing), non-null = on. */
    private static final String[] PRESENCE = { null, "" };

    public static final String[] GROUP_NAMES =
    { "Foliage & Water", "Lighting", "Atmosphere", "Reflections", "Style" };

    /** #defines are emitted in list order. */
    public static final Opt[] OPTS = {
        /* 0 */ new Opt("Waving Grass",   "WAVING_GRASS",   OFFON, PRESENCE, 1, 0),
        /* 1 */ new Opt("Waving Wheat",   "WAVING_WHEAT",   OFFON, PRESENCE, 1, 0),
        /* 2 */ new Opt("Waving Leaves",  "WAVING_LEAVES",  OFFON, PRESENCE, 1, 0),
        /* 3 */ new Opt("Waving Flowers", "WAVING_FLOWERS", OFFON, PRESENCE, 1, 0),
        /* 4 */ new Opt("Waving Lilies",  "WAVING_LILIES",  OFFON, PRESENCE, 1, 0),
        /* 5 */ new Opt("Waving Water",   "WAVING_WATER",   OFFON, PRESENCE, 1, 0),
        /* 6 */ new Opt("Wave Height",    "WAVE_HEIGHT",
                    new String[] { "Flat", "Subtle", "Normal", "Tall" },
                    new String[] { "0.0",  "0.6",    "1.0",    "1.6"  }, 2, 0),
        /* 7 */ new Opt("Water Tint",     "WATER_TINT",
                    new String[] { "Default", "Blue", "Tropical", "Murky", "Ocean", "Toxic", "Crystal" },
                    new String[] { "0",        "1",    "2",        "3",     "4",     "5",     "6"       }, 0, 0),
        /* 8 */ new Opt("Held Light",     "HELD_LIGHT",     OFFON, PRESENCE, 0, 1),
        /* 9 */ new Opt("God Rays",       "GODRAYS",        OFFON, PRESENCE, 1, 2),
        /*10 */ new Opt("Volumetric Light","VOLUMETRIC",   OFFON, PRESENCE, 0, 2),
        /*11 */ new Opt("Volumetric Fog", "VOLUMETRIC_FOG",OFFON, PRESENCE, 0, 2),
        /*12 */ new Opt("Water Reflections","WATER_REFLECTIONS",
                    new String[] { "Off", "Screen-Space", "Planar" },
                    new String[] { null,  "1",            "2"      }, 1, 3),
        /*13 */ new Opt("Puddles",        "PUDDLES",        OFFON, PRESENCE, 0, 3),
        /*14 */ new Opt("Tonemap",        "TONEMAP",        OFFON, PRESENCE, 1, 4),
        /*15 */ new Opt("Vignette",       "VIGNETTE",       OFFON, PRESENCE, 1, 4),
        /*16 */ new Opt("Palette",        "PALETTE",
                    new String[] { "Off", "Vibrant", "Summer", "Cinematic" },
                    new String[] { "0",   "1",       "2",      "3"        }, 0, 4),
    };

    /** Short summary of the options that emit a #define. */
    public static String summary()
    {
        // Lists options as label=value, for example "[Waving Grass=On, Wave Height=Normal]".
        StringBuilder sb = new StringBuilder("[");
        boolean any = false;
        for (int i = 0; i < OPTS.length; i++)
        {
            // Only a null def counts as off, so options whose defs are all non-null (Wave Height,
            // Water Tint, Palette) always appear, even at "Off" or "Flat".
            if (OPTS[i].defs[OPTS[i].cur] == null) continue; // off
            // The separator goes before every entry but the first; with nothing listed the result
            // is "[]".
            if (any) sb.append(", ");
            sb.append(OPTS[i].label).append('=').append(OPTS[i].valueLabel());
            any = true;
        }
        sb.append(']');
        return sb.toString();
    }

    /** The prepended GLSL: one #define line per enabled option. */
    public static String defineBlock()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < OPTS.length; i++)
        {
            // A null def emits no line, so Water Reflections at index 0 adds nothing.
            String d = OPTS[i].defs[OPTS[i].cur];
            // An empty def gives "#define WAVING_GRASS", while a value gives, for example,
            // "#define WAVE_HEIGHT 1.0" for Wave Height at index 2.
            if (d != null) sb.append("#define ").append(OPTS[i].define)
                             .append(d.length() > 0 ? " " + d : "").append('\n');
        }
        return sb.toString();
    }

    // -- option queries -------------------------------------------------------

    /** True if the named option is on (selected value has a #define, e.g. "WAVING_GRASS"). */
    public static boolean isOn(String define)
    {
        for (int i = 0; i < OPTS.length; i++)
        {
            // The first option with that define decides the result, and an unknown name gives
            // false; Palette counts as on even at "Off", since its def there is "0".
            if (OPTS[i].define.equals(define)) return OPTS[i].defs[OPTS[i].cur] != null;
        }
        return false;
    }
    /** Live value index of the named option, or -1 if unknown. */
    public static int curIndex(String define)
    {
        for (int i = 0; i < OPTS.length; i++)
        {
            // Returns the raw index, which does not depend on whether the def is null.
            if (OPTS[i].define.equals(define)) return OPTS[i].cur;
        }
        return -1;
    }

    /** Cycle an option's value (wraps). */
    public static void cycle(int i) { OPTS[i].cur = (OPTS[i].cur + 1) % OPTS[i].values.length; }

    // -- persistence -----------------------------------------------

    public static File configFile()
    {
        return new File(new File(ModLoader.getMinecraftInstance().F, "config"),
                "tekkit-visuals-shaders.cfg");
    }

    /** Load saved choices into live state. */
    public static void load()
    {
        // Raw name-to-string pairs; the map stays empty if the file is missing or reading fails,
        // so every option keeps its default.
        Map m = new HashMap();
        try
        {
            File f = configFile();
            if (f.exists())
            {
                // Read as ISO-8859-1 to match the encoding save writes.
                BufferedReader r = new BufferedReader(
                        new InputStreamReader(new FileInputStream(f), "8859_1"));
                String ln;
                while ((ln = r.readLine()) != null)
                {
                    String s = ln.trim();
                    // Blank lines and '#' lines are skipped, including the header save writes.
                    if (s.length() == 0 || s.charAt(0) == '#') continue;
                    int eq = s.indexOf('=');
                    // Lines with no '=' or an empty key are ignored; if a key repeats, the later
                    // line wins in the map.
                    if (eq <= 0) continue;
                    m.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                }
                r.close();
            }
        }
        catch (Throwable t) { /* first run / unreadable: keep OPTS defaults */ }
        for (int i = 0; i < OPTS.length; i++)
        {
            String v = (String) m.get(OPTS[i].define);
            if (v == null) continue;
            try
            {
                // The value must be a choice index, so WAVE_HEIGHT=3 selects "Tall", while
                // WAVE_HEIGHT=4 or a non-number leaves the default.
                int iv = Integer.parseInt(v);
                if (iv >= 0 && iv < OPTS[i].values.length) OPTS[i].cur = iv;
            }
            catch (Exception e) { /* bad value: keep default */ }
        }
        // Rewriting fills in keys the file lacked and drops lines that match no option.
        save(); // make sure the file exists as a starting point
    }

    public static void save()
    {
        try
        {
            File f = configFile();
            File dir = f.getParentFile();
            // Creates the config folder on first run so the write can succeed.
            if (dir != null) dir.mkdirs();
            BufferedWriter w = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(f), "8859_1"));
            w.write("# Tekkit Visuals shader options (needs a shaderpack active)\r\n");
            for (int i = 0; i < OPTS.length; i++)
            {
                // Stores the index rather than the label or def, for example WATER_TINT=2 for
                // "Tropical", which is the form load parses back.
                w.write(OPTS[i].define + "=" + OPTS[i].cur + "\r\n");
            }
            w.close();
        }
        catch (Throwable t) { /* best effort */ }
    }
}
