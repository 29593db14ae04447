import java.util.HashMap;
import java.util.Map;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the world's saved-data storage.
public class SavedDataStorage {
    private final Map<String, zk> loaded = new HashMap<String, zk>();
    private final Map<String, ady> saves;

    public SavedDataStorage(Map<String, ady> saves) { this.saves = saves; }

    /** The data saved under a name, read from the saves on first use; null where there is none. */
    public zk a(Class<? extends zk> type, String name) {
        zk data = loaded.get(name);
        if (data == null && saves.containsKey(name)) {
            try {
                data = type.getConstructor(String.class).newInstance(name);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            data.a(saves.get(name));
            loaded.put(name, data);
        }
        return data;
    }

    public void a(String name, zk data) { loaded.put(name, data); }

    /** Saves every dirty entry into the saves map. */
    public void a() {
        for (zk data : loaded.values()) {
            if (!data.dirty) continue;
            ady tag = new ady();
            data.b(tag);
            saves.put(data.name, tag);
            data.dirty = false;
        }
    }
}
