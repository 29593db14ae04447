// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the entity camera.
public class amd {
}
