import java.util.HashMap;
import java.util.Map;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the tag compound, holding int arrays by name.
public class ady {
    private final Map<String, int[]> arrays = new HashMap<String, int[]>();

    public int[] l(String name) {
        int[] v = arrays.get(name);
        return v == null ? new int[0] : v;
    }

    public void a(String name, int[] v) { arrays.put(name, v); }
}
