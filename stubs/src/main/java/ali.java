// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the block-access interface (ids, metadata, materials).
public interface ali {
    int a(int x, int y, int z);

    int e(int x, int y, int z);

    acn f(int x, int y, int z);
}
