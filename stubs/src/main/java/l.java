import org.lwjgl.opengl.GL11;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: RenderGlobal.
public class l {
    /** renderSky. */
    public void a(float partialTicks) {
        GL11.glDisable(3553);
        GL11.glEnable(3042);
        GL11.glDisable(3553);
        GL11.glEnable(3553);
        GL11.glDisable(3042);
        GL11.glDisable(3553);
        GL11.glEnable(3553);
    }

    /** sortAndRender: the chunks drawn. */
    public int a(acq frustum, int pass, double partialTicks) { return 0; }

    /** renderEntities. */
    public void a(bo view, amd camera, float partialTicks) {}

    /** The chunks drawn in the pass. */
    public int renderAllSortedRenderers(int pass, double partialTicks) { return 0; }
}
