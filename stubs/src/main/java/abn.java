// Stand-in for the Minecraft 1.2.5 client, which can't be had here: a biome.
public class abn {
    /** Whether it rains here. */
    public boolean c() { return true; }
}
