import org.lwjgl.opengl.GL11;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: EntityRenderer.
public class lr {
    public final Minecraft r;
    public final l g = new l();
    /** Fog colour. */
    public float n, o, p;
    /** Camera zoom. */
    public double V = 1.0D;
    public boolean lightmap;
    public final abn biome = new abn();
    /** Rain columns drawn, and frames rendered. */
    public int rainColumns, frames;
    private final acq frustum = new acq();
    private final bo view = new bo();
    private final amd camera = new amd();

    public lr(Minecraft mc) { r = mc; }

    /** disableLightmap. */
    public void a(double partialTicks) { lightmap = false; }

    /** enableLightmap. */
    public void b(double partialTicks) { lightmap = true; }

    /** updateCameraAndRender. */
    public void b(float partialTicks) {
        if (r.o) return;
        a(partialTicks, 0L);
    }

    /** setupCameraTransform. */
    public void a(float partialTicks, int pass) {}

    /** renderHand. */
    public void b(float partialTicks, int pass) {}

    /** renderWorld. Locals 4 to 16 hold the game's, so that the first result lands in slot 17. */
    public void a(float partialTicks, long finishTime) {
        int var4 = 0, var5 = 0, var6 = 0, var7 = 0, var8 = 0, var9 = 0, var10 = 0;
        int var11 = 0, var12 = 0, var13 = 0, var14 = 0, var15 = 0, var16 = 0;
        lv.c("camera");
        a(partialTicks, 0);
        lv.c("terrain");
        g.a(frustum, 0, (double) partialTicks);
        lv.c("entities");
        g.a(view, camera, partialTicks);
        GL11.glColorMask(false, false, false, false);
        int var17 = g.renderAllSortedRenderers(1, (double) partialTicks);
        if (var17 > 0) {
            lv.c("water");
            g.renderAllSortedRenderers(1, (double) partialTicks);
        }
        lv.c("water");
        g.renderAllSortedRenderers(1, (double) partialTicks);
        lv.c("weather");
        c(partialTicks);
        lv.c("hand");
        if (V == 1.0D) {
            GL11.glClear(256);
            b(partialTicks, 0);
        }
        if (r.o) return;
        frames++;
    }

    /** renderRainSnow: one rain column per cell within var16 of var4, var5 where the biome rains. */
    public void c(float partialTicks) {
        int var2 = 0, var3 = 0, var4 = 0, var5 = 0, var6 = 0, var7 = 0, var8 = 0, var9 = 0, var10 = 0;
        int var11 = 0, var12 = 0, var13 = 0, var14 = 0, var15 = 0, var16 = 5, var17 = 0, var18 = 0, var19 = 0;
        for (int var20 = var4 - var16; var20 <= var4 + var16; ++var20) {
            for (int var21 = var5 - var16; ; ++var21) {
                if (var21 <= var5 + var16) {
                    if (!biome.c()) continue;
                    rainColumns++;
                } else break;
            }
        }
    }
}
