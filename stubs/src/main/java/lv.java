// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the profiler.
public class lv {
    /** Name of the section being profiled. */
    public static String section;

    public static void c(String name) { section = name; }
}
