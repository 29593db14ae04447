import java.util.HashMap;
import java.util.Map;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the world, keeping block ids and metadata per cell.
public class xd implements ali {
    private final Map<Long, Integer> cells = new HashMap<Long, Integer>();
    public final SavedDataStorage z;

    public xd() { this(new HashMap<String, ady>()); }

    /** A world whose saved data is read from, and saved into, the given map. */
    public xd(Map<String, ady> saves) { z = new SavedDataStorage(saves); }

    private static Long key(int x, int y, int z) {
        return Long.valueOf(((long) x & 0xFFFFFF) << 40 | ((long) z & 0xFFFFFF) << 16 | (y & 0xFFFF));
    }

    public int a(int x, int y, int z) {
        Integer v = cells.get(key(x, y, z));
        return v == null ? 0 : v.intValue() & 0xFFF;
    }

    public int e(int x, int y, int z) {
        Integer v = cells.get(key(x, y, z));
        return v == null ? 0 : v.intValue() >> 12;
    }

    public acn f(int x, int y, int z) {
        pb block = pb.m[a(x, y, z)];
        return block == null ? acn.a : block.material;
    }

    /** Sets a block and its metadata. */
    public boolean d(int x, int y, int z, int id, int meta) {
        if (id == 0) cells.remove(key(x, y, z));
        else cells.put(key(x, y, z), Integer.valueOf(id | meta << 12));
        return true;
    }
}
