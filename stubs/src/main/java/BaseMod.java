// Stand-in for the Minecraft 1.2.5 client, which can't be had here: ModLoader's mod base class.
public abstract class BaseMod {
    public abstract String getVersion();

    public abstract void load();

    public boolean onTickInGame(float partialTicks, Minecraft minecraft) { return false; }
}
