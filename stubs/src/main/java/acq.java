// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the camera frustum.
public class acq {
}
