// Stand-in for the Minecraft 1.2.5 client, which can't be had here: ItemBlock, the item that places its block.
public class vd {
    public final int blockId;

    public vd(int blockId) { this.blockId = blockId; }

    /** onItemUse: places the block beside the clicked face. */
    public boolean a(aan stack, yw player, xd world, int x, int y, int z, int side) {
        if (side == 0) --y;
        if (side == 1) ++y;
        if (side == 2) --z;
        if (side == 3) ++z;
        if (side == 4) --x;
        if (side == 5) ++x;
        if (stack.count == 0) return false;
        if (world.d(x, y, z, blockId, stack.meta)) {
            --stack.count;
            return true;
        }
        return false;
    }
}
