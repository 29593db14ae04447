// Stand-in for the Minecraft 1.2.5 client, which can't be had here: math helpers.
public class gk {
    public static float a(float f) { return (float) Math.sin(f); }

    public static float b(float f) { return (float) Math.cos(f); }

    public static int c(double d) {
        int i = (int) d;
        return d < i ? i - 1 : i;
    }
}
