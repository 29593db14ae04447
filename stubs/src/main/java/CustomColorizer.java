// Stand-in for CustomColorizer, which can't be had here: every colour is the block's own.
public class CustomColorizer {
    public static int getColorMultiplier(pb block, ali world, int x, int y, int z) { return block.c(world, x, y, z); }

    public static int getFluidColor(pb block, ali world, int x, int y, int z) { return block.c(world, x, y, z); }
}
