// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the profiler.
public class lv {
    /** Starts the named section; this stand-in keeps no timings. */
    public static void c(String name) {}
}
