package forge;

// Stand-in for Forge (Minecraft 1.2.5), which can't be had here: one setting of a Configuration.
public class Property {
    public String value;
    public String comment;
}
