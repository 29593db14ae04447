import forge.ITextureProvider;

/**
 * Falling leaf particle. It renders one cell of the 4-cell leaf strip and
 * sways, spins and fades out on its own per-particle values.
 *
 * <p>Everything per-particle is drawn from the RNG once, in the constructor,
 * and stored.</p>
 */
public class LeafParticle extends mc implements ITextureProvider
{
    public static final String TEXTURE = "/leaves/leaf.png";

    /** Number of frames across the strip. */
    private static final int CELLS = 4;

    /** UV width of one cell. */
    private static final float CELL_U = 1.0F / CELLS;

    /** Small inset inside the cell so linear filtering doesn't bleed neighbours. */
    private static final float INSET = 1.0F / 128.0F;

    /** Ticks over which the leaf shrinks away before it expires. */
    private static final int FADE = 12;

    private final int cell;
    private final float baseScale;
    private final float swayFreq, swayAmp, spin, swayPhase;
    private float angle, prevAngle;

    private boolean stuck = false;

    public LeafParticle(xd world, double x, double y, double z, float red, float green, float blue, int cell)
    {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D, pb.K, 0, 0);
        this.cell = cell;

        // Start motionless; J_ sets the drift every tick.
        t = 0.0D;
        s = 0.0D;
        r = 0.0D;

        // Gravity factor and lifetime, with a little per-leaf variance so a
        // canopy's leaves don't all fall in lockstep.
        an = 0.06F + U.nextFloat() * 0.04F;
        e = 180 + U.nextInt(60);

        ao = red;
        ap = green;
        aq = blue;

        // Each leaf sways and tumbles on its own rhythm, both drawn only once.
        swayFreq = 0.15F + U.nextFloat() * 0.15F;
        swayAmp = 0.013F + U.nextFloat() * 0.013F;
        swayPhase = U.nextFloat() * 6.2832F;
        spin = (U.nextBoolean() ? 1.0F : -1.0F) * (0.05F + U.nextFloat() * 0.10F);
        angle = prevAngle = U.nextFloat() * 6.2832F;
        baseScale = 0.7F + U.nextFloat() * 0.6F;
        am = baseScale;
    }

    @Override
    public String getTextureFile()
    {
        return TEXTURE;
    }

    @Override
    public void J_()
    {
        // Previous position and angle are saved first, even on the removal tick, because rendering
        // interpolates from l, m, n and prevAngle towards the current values.
        l = o;
        m = p;
        n = q;
        prevAngle = angle;

        // d goes up by one per tick; the tick that reaches e removes the particle without moving
        // it.
        if (++d >= e)
        {
            A();
            return;
        }

        // Shrink away just before we expire.
        int fade = e - FADE;
        // Scale falls linearly over the last FADE ticks. This runs before the stuck check, so a
        // landed leaf still shrinks. With baseScale 1.0 and e 200, d 188 gives 1.0, d 194 gives
        // 0.5 and d 199 gives 1/12.
        if (d >= fade)
        {
            am = baseScale * (e - d) / FADE;
        }

        if (stuck)
        {
            // Lying still: nothing more to do this tick.
            return;
        }

        angle += spin;

        // Gravity, scaled by this leaf's gravity factor.
        s -= 0.04D * an;

        // Sinusoidal sideways drift; the phase grows with age.
        float phase = swayPhase + d * swayFreq;
        // r and t are reassigned each tick instead of accumulated, so sway never builds up; only s
        // carries over between ticks. t runs at 0.7 of the phase so the two axes move out of step.
        r = gk.a(phase) * swayAmp;
        t = gk.b(phase * 0.7F) * swayAmp; 

        b(r, s, t);

        // Once set, stuck is never cleared, so a landed leaf stays put for the rest of its life.
        if (z)
        {
            // Landed: lie still and stop moving.
            stuck = true;
            s = t = r = 0.0D;
        }
    }

    @Override
    public void a(adz tess, float partialTick, float rotX, float rotY, float rotZ, float rotXY, float rotXZ)
    {
        // U range of this frame within the horizontal strip; V is the full card.
        float u0 = cell * CELL_U + INSET;
        // For cell 2, u0 = 0.5 + 1/128 ≈ 0.5078 and u1 = 0.75 - 1/128 ≈ 0.7422. Cells 0..CELLS-1
        // stay inside the strip.
        float u1 = (cell + 1) * CELL_U - INSET;
        float v0 = INSET;
        float v1 = 1.0F - INSET;

        float scale = 0.1F * am;

        // Interpolated particle origin, relative to the camera.
        float px = (float)(l + (o - l) * partialTick - ar);
        float py = (float)(m + (p - m) * partialTick - as);
        float pz = (float)(n + (q - n) * partialTick - at);

        // Each leaf carries its own random starting angle and spin, so the
        // canopy's leaves turn out of time with each other.
        float rot = prevAngle + (angle - prevAngle) * partialTick;
        float rc = gk.b(rot);
        float rs = gk.a(rot);

        tess.a(ao, ap, aq);

        // The corners go round the quad in one winding, with V flipped so the lower corners take
        // v1. Reordering them changes which way the quad faces or mirrors the frame.
        vert(tess, px, py, pz, -1.0F, -1.0F, rc, rs, scale, rotX, rotY, rotZ, rotXY, rotXZ, u0, v1);
        vert(tess, px, py, pz, -1.0F,  1.0F, rc, rs, scale, rotX, rotY, rotZ, rotXY, rotXZ, u0, v0);
        vert(tess, px, py, pz,  1.0F,  1.0F, rc, rs, scale, rotX, rotY, rotZ, rotXY, rotXZ, u1, v0);
        vert(tess, px, py, pz,  1.0F, -1.0F, rc, rs, scale, rotX, rotY, rotZ, rotXY, rotXZ, u1, v1);
    }

    /**
     * Emits one corner, rotated by a roll about the facing axis and offset by the
     * standard vanilla billboard basis.
     */
    private static void vert(adz tess, float px, float py, float pz, float cx, float cy, float rc, float rs, float scale, float rotX, float rotY, float rotZ, float rotXY, float rotXZ, float u, float v)
    {
        // Roll the unit corner by the (rc, rs) pair, then scale it to the particle size before the
        // billboard basis is applied.
        float r0 = (cx * rc - cy * rs) * scale;
        float r1 = (cx * rs + cy * rc) * scale;

        tess.a(px + r0 * rotX + r1 * rotXY,
               py + r1 * rotY,
               pz + r0 * rotZ + r1 * rotXZ,
               u, v);
    }
}
