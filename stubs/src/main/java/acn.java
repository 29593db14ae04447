// Stand-in for the Minecraft 1.2.5 client, which can't be had here: block materials.
public class acn {
    public static final acn a = new acn(); // air
    public static final acn b = new acn(); // solid
    public static final acn c = new acn(); // plants
    public static final acn g = new acn(); // water
}
