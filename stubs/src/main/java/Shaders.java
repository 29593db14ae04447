import org.lwjgl.opengl.GL11;

// Stand-in for the shaders renderer, which can't be had here: no shader pack, every stage hook
// does nothing, and the GL wrappers call GL directly.
public class Shaders {
    /** Vertex attribute for block ids; -1 while no shader uses it. */
    public static int entityAttrib = -1;
    public static boolean isReflectionPass;

    public static void beginRender(Minecraft mc, float partialTicks, long finishTime) {}
    public static void setClearColor(float r, float g, float b) {}
    public static void setCamera(float partialTicks) {}
    public static void beginTerrain() {}
    public static void endTerrain() {}
    public static void beginEntities() {}
    public static void endEntities() {}
    public static void beginWater() {}
    public static void endWater() {}
    public static void beginWeather() {}
    public static void endWeather() {}
    public static void captureDepth() {}
    public static void beginHand() {}
    public static void endHand() {}
    public static void endRender() {}
    public static void disableLightmap() {}
    public static void enableLightmap() {}
    public static void setCelestialPosition() {}
    public static void glEnableWrapper(int cap) { GL11.glEnable(cap); }
    public static void glDisableWrapper(int cap) { GL11.glDisable(cap); }
}
