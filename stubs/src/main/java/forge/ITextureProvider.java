package forge;

// Stand-in for Forge (Minecraft 1.2.5), which can't be had here: a thing drawn from its own texture file.
public interface ITextureProvider {
    String getTextureFile();
}
