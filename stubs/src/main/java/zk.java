// Stand-in for the Minecraft 1.2.5 client, which can't be had here: a world's saved data.
public abstract class zk {
    public final String name;
    public boolean dirty;

    public zk(String name) { this.name = name; }

    public abstract void a(ady tag);

    public abstract void b(ady tag);

    /** Marks the data dirty, so the next save writes it. */
    public void a() { dirty = true; }
}
