import java.io.File;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the client; the build moves it to net.minecraft.client.Minecraft.
public class Minecraft {
    /** World, player, paused, game folder, particle renderer. */
    public xd f;
    public yw h;
    public boolean o;
    public File F = new File(".");
    public final ParticleRenderer j = new ParticleRenderer();
}
