// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the leaves block class.
public class uf extends pb {
    public uf(int id, int texture) {
        super(id, texture, acn.b, 0);
        opaque = false;
        color = 0x48B518;
    }

    public boolean isLeaves(ali world, int x, int y, int z) { return true; }
}
