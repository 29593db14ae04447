// Stand-in for the Minecraft 1.2.5 client, which can't be had here: an item stack.
public class aan {
    public int count;
    public final int meta;

    public aan(int count, int meta) {
        this.count = count;
        this.meta = meta;
    }
}
