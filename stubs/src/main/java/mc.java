import java.util.Random;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the particle base class.
public class mc {
    /** Camera position, subtracted when particles are drawn. */
    public static double ar, as, at;
    protected final xd world;
    /** Previous position l, m, n; position o, p, q; motion r, s, t. */
    public double l, m, n, o, p, q, r, s, t;
    /** On the ground. */
    public boolean z;
    public boolean dead;
    /** Age and maximum age. */
    public int d, e = 20;
    /** Scale, gravity, red, green, blue. */
    public float am = 1F, an = 1F, ao = 1F, ap = 1F, aq = 1F;
    protected final Random U = new Random();

    public mc(xd world, double x, double y, double z, double mx, double my, double mz, pb block, int side, int meta) {
        this.world = world;
        l = o = x;
        m = p = y;
        n = q = z;
        r = mx;
        s = my;
        t = mz;
    }

    /** Marks the particle dead. */
    public void A() { dead = true; }

    /** One tick. */
    public void J_() {
        l = o;
        m = p;
        n = q;
        if (d++ >= e) A();
        s -= 0.04D * an;
        b(r, s, t);
    }

    /** Draws the particle. */
    public void a(adz tess, float partial, float rotX, float rotY, float rotZ, float rotXY, float rotXZ) {}

    /** Moves by the given amounts, landing on top of a block that has a collision box. */
    public void b(double dx, double dy, double dz) {
        double ny = p + dy;
        if (dy < 0) {
            int bx = gk.c(o + dx), by = gk.c(ny), bz = gk.c(q + dz);
            pb block = pb.m[world.a(bx, by, bz)];
            Box box = block == null ? null : block.c(world, bx, by, bz);
            if (box != null && ny < box.maxY) {
                ny = box.maxY;
                z = true;
            }
        }
        o += dx;
        p = ny;
        q += dz;
    }
}
