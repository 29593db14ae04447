import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Per-world persistence of which block cells are waterlogged. Stored as world
 * saved data ("waterlog"); each packed position long is written as a high/low
 * int pair into one int array.
 */
public class WaterlogData extends zk
{
    public final Set positions = new HashSet();

    public WaterlogData(String name)
    {
        super(name);
    }

    public void a(ady nbt)
    {
        positions.clear();
        int[] arr = nbt.l("pos");
        // Cleared first so a reload replaces rather than merges. Ints are read as high/low pairs,
        // and a trailing odd int is ignored.
        for (int i = 0; i + 1 < arr.length; i += 2)
        {
            // Masking the low half stops sign extension; without it a low int of -1 would set all
            // 64 bits.
            long key = ((long) arr[i] << 32) | ((long) arr[i + 1] & 0xFFFFFFFFL);
            positions.add(Long.valueOf(key));
        }
    }

    public void b(ady nbt)
    {
        int[] arr = new int[positions.size() * 2];
        int i = 0;
        for (Iterator it = positions.iterator(); it.hasNext();)
        {
            long key = ((Long) it.next()).longValue();
            // High half via >>> 32, low half by truncation; the read side rebuilds the same long.
            arr[i++] = (int) (key >>> 32);
            arr[i++] = (int) key;
        }
        nbt.a("pos", arr);
    }
}
