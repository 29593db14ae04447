import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the tessellator. Each vertex takes 8 ints of h: x, y, z, u, v, colour (0xAABBGGRR),
// normal (bytes x, y, z) and brightness.
public class adz {
    public static final adz a = new adz();
    public final int[] h = new int[2097152];
    /** Ints written to h, and vertices. */
    public int r, i;
    /** Has colour, has normals, has texture, has brightness. */
    public boolean n, q, hasTexture, hasBrightness;
    /** Convert quads to triangles: each fourth vertex adds two copies. */
    public boolean w;
    private int added, color, normal, brightness;
    private double u, v;

    /** Starts drawing quads. */
    public void b() {
        d();
        n = q = hasTexture = hasBrightness = false;
    }

    /** Reset. */
    public void d() {
        i = 0;
        r = 0;
        added = 0;
    }

    /** Draws what was given, returning the vertex count. */
    public int a() {
        int count = i;
        if (count > 0) {
            ByteBuffer buf = ew.c(r * 4);
            buf.asIntBuffer().put(h, 0, r);
            GL11.glVertexPointer(3, GL11.GL_FLOAT, 32, buf);
            GL11.glEnableClientState(32884);
            GL11.glDrawArrays(7, 0, count);
            GL11.glDisableClientState(32884);
        }
        d();
        return count;
    }

    public void b(int brightness) {
        hasBrightness = true;
        this.brightness = brightness;
    }

    public void a(float red, float green, float blue) {
        n = true;
        color = 0xFF000000 | (int) (blue * 255) << 16 | (int) (green * 255) << 8 | (int) (red * 255);
    }

    public void b(float x, float y, float z) {
        q = true;
        normal = ((byte) (x * 127) & 0xFF) | ((byte) (y * 127) & 0xFF) << 8 | ((byte) (z * 127) & 0xFF) << 16;
    }

    public void a(double x, double y, double z, double u, double v) {
        hasTexture = true;
        this.u = u;
        this.v = v;
        a(x, y, z);
    }

    public void a(double x, double y, double z) {
        ++added;
        if (w && added % 4 == 0) {
            for (int j = 0; j < 2; ++j) {
                int k = 8 * (3 - j);
                if (hasTexture) {
                    h[r + 3] = h[r - k + 3];
                    h[r + 4] = h[r - k + 4];
                }
                if (hasBrightness) h[r + 7] = h[r - k + 7];
                if (n) h[r + 5] = h[r - k + 5];
                h[r] = h[r - k];
                h[r + 1] = h[r - k + 1];
                h[r + 2] = h[r - k + 2];
                ++i;
                r += 8;
            }
        }
        if (hasTexture) {
            h[r + 3] = Float.floatToRawIntBits((float) u);
            h[r + 4] = Float.floatToRawIntBits((float) v);
        }
        if (hasBrightness) h[r + 7] = brightness;
        if (n) h[r + 5] = color;
        if (q) h[r + 6] = normal;
        h[r] = Float.floatToRawIntBits((float) x);
        h[r + 1] = Float.floatToRawIntBits((float) y);
        h[r + 2] = Float.floatToRawIntBits((float) z);
        r += 8;
        ++i;
    }
}
