import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.WeakHashMap;

import org.lwjgl.opengl.ARBVertexProgram;
import org.lwjgl.opengl.GL11;

/**
 * Runtime entry points that patched call sites reach through; the logic
 * lives here rather than at the call sites.
 */
public final class TVHooks
{
    private TVHooks() {}

    // =========================================================================
    //  WATERLOGGING entry points
    // =========================================================================

    /** Return values of {@link #waterlogCell}. */
    public static final int WL_NEXT_PASS = 1;
    public static final int WL_RENDERED = 2;

    /**
     * Block placement hook. Vanilla placement is unchanged; if it succeeds the
     * cell is marked waterlogged when the feature is on, the id is
     * whitelisted and the target held water, otherwise any stale marker is
     * cleared.
     */
    public static boolean placeAndMark(xd world, int x, int y, int z, int id, int meta)
    {
        // Water must be checked before the placement call, because placing the block replaces what
        // the cell held.
        boolean waterlogged = Features.waterlogging
                && Waterlog.isWaterloggable(id)
                && world.f(x, y, z) == acn.g;
        boolean placed = world.d(x, y, z, id, meta);
        // Markers change only on a successful placement. Placing a block that doesn't qualify
        // clears a marker left at that cell by an earlier block.
        if (placed)
        {
            if (waterlogged) Waterlog.mark(world, x, y, z);
            else Waterlog.unmark(world, x, y, z);
        }
        return placed;
    }

    /**
     * Per-block render hook. Returns 0 when the cell is not waterlogged (or its
     * marker was just cleared because the block is no longer whitelisted),
     * {@link #WL_NEXT_PASS} in pass 0, and in later passes {@link #WL_RENDERED}
     * if the water shell drew any face, else 0.
     */
    public static int waterlogCell(xd world, vl renderer, int x, int y, int z, int id, int pass)
    {
        if (!Features.waterlogging || !Waterlog.isMarked(world, x, y, z)) return 0;
        // A marked cell whose id is not whitelisted drops its marker when it is next drawn.
        if (!Waterlog.isWaterloggable(id))
        {
            Waterlog.unmark(world, x, y, z); // cell no longer water-compatible
            return 0;
        }
        // Pass 0 draws nothing; it only signals that the cell needs a later pass, where the shell
        // is drawn.
        if (pass == 0) return WL_NEXT_PASS;
        return Waterlog.renderWater(renderer, x, y, z) ? WL_RENDERED : 0;
    }

    // =========================================================================
    //  Block rendering
    // =========================================================================

    /**
     * Renders a block, first tagging the tessellator's shader attribute with
     * the block id when the attribute is in use.
     */
    public static boolean renderBlockRouted(vl renderer, pb block, int x, int y, int z)
    {
        if (Shaders.entityAttrib >= 0)
        {
            // The tag stays on all following vertices until the next block or chunkDone changes
            // it.
            setEntity(adz.a, block.bO);
        }
        return renderer.b(block, x, y, z);
    }

    /** Resets the shader attribute tag once a chunk has been rendered. */
    public static void chunkDone()
    {
        if (Shaders.entityAttrib >= 0)
        {
            // -1 matches the TessAttrib default, so geometry after the chunk carries no block id.
            setEntity(adz.a, -1);
        }
    }

    // =========================================================================
    //  Per-tessellator shader attribute side-buffer
    // =========================================================================

    /** Two shorts (4 bytes) per vertex: {entity id, second value}. */
    static final class TessAttrib
    {
        ByteBuffer buf;       // the per-vertex entries
        ShortBuffer shorts;   // a 16-bit view of `buf`, handed to GL
        /** Values written for each vertex; the entity id defaults to -1. */
        final short[] data = { -1, 0 };
    }

    /** Tessellator -> attrib, so separate tessellators never share a buffer. */
    private static final WeakHashMap ATTRIBS = new WeakHashMap();
    private static adz lastTess;
    private static TessAttrib lastAttrib;
    /** Cell of the block being rendered, read by the grass tinting below. */
    private static int grassX, grassY, grassZ;

    private static TessAttrib attrib(adz tess)
    {
        // One-slot cache: repeated calls with the same tessellator skip the map lookup.
        if (tess == lastTess) return lastAttrib;
        TessAttrib attrib = (TessAttrib) ATTRIBS.get(tess);
        if (attrib == null)
        {
            attrib = new TessAttrib();
            // WeakHashMap holds its keys weakly, so this entry does not by itself keep the
            // tessellator alive.
            ATTRIBS.put(tess, attrib);
        }
        lastTess = tess;
        lastAttrib = attrib;
        return attrib;
    }

    /** Set the entity id written with each following vertex of this tessellator. */
    public static void setEntity(adz tess, int id)
    {
        attrib(tess).data[0] = (short) id;
    }

    /** Tessellator reset: rewind the side-buffer so it refills per draw. */
    public static void tessReset(adz tess)
    {
        TessAttrib attrib = attrib(tess);
        // clear() sets the position back to 0, so the next vertex writes entry 0. Entries must
        // line up one-to-one with the tessellator's vertices, so reset and per-vertex calls have
        // to stay paired.
        if (attrib.buf != null) attrib.buf.clear();
    }

    /** Per-vertex fill: appends this vertex's 4-byte attribute entry. */
    public static void tessVertex(adz tess)
    {
        // Only filled while the shader attribute is in use.
        if (Shaders.entityAttrib < 0) return;
        TessAttrib attrib = attrib(tess);
        // Grow when there is no room left for one 4-byte entry.
        if (attrib.buf == null || attrib.buf.remaining() < 4) grow(attrib);
        // Two shorts, 4 bytes, matching size 2 and stride 4 in tessPreDraw; change them together.
        attrib.buf.putShort(attrib.data[0]).putShort(attrib.data[1]);
    }

    /**
     * Allocates a buffer of twice the capacity (or 256 KiB at first), copies the
     * filled bytes across and switches to it.
     */
    private static void grow(TessAttrib attrib)
    {
        // 0x40000 is 262,144 bytes, room for 65,536 entries; each grow doubles it, e.g. to
        // 524,288.
        ByteBuffer nbb = ew.c(attrib.buf == null ? 0x40000 : attrib.buf.capacity() * 2);
        if (attrib.buf != null)
        {
            // flip() limits the old buffer to its filled bytes. put then copies exactly those and
            // leaves nbb positioned after them for further appends.
            attrib.buf.flip();
            nbb.put(attrib.buf);
        }
        attrib.buf = nbb;
        // The short view is rebuilt from a cleared duplicate, so it spans the new buffer from byte
        // 0 without moving nbb's write position. The previous view still refers to the old buffer.
        attrib.shorts = ((ByteBuffer) nbb.duplicate().clear()).asShortBuffer();
    }

    /** When {@code copy} is set, copies the normal of the vertex {@code stride} ints back into this vertex. */
    public static void tessCopyNormal(int[] data, int idx, int stride, boolean copy)
    {
        // Vertex data is an int array with the normal at offset 6, and idx must be at least
        // stride. For example, stride 8 and idx 16 set data[22] = data[14].
        if (copy) data[idx + 6] = data[idx - stride + 6];
    }

    /** Draw-time: bind the tessellator's attribute stream to the shader attribute. */
    public static void tessPreDraw(adz tess)
    {
        if (Shaders.entityAttrib < 0) return;
        TessAttrib att = attrib(tess);
        // Nothing was ever filled for this tessellator, so no attribute array is enabled.
        if (att.buf == null) return;
        ARBVertexProgram.glEnableVertexAttribArrayARB(Shaders.entityAttrib);
        // Two shorts per vertex, stride 4 bytes, read from the start of the buffer.
        ARBVertexProgram.glVertexAttribPointerARB(
                Shaders.entityAttrib,
                2, false, false, 4,
                (ShortBuffer) att.shorts.position(0));
    }

    /** Draw-time: disable the attribute array again. */
    public static void tessPostDraw(adz tess)
    {
        // Uses the same entityAttrib test as tessPreDraw.
        if (Shaders.entityAttrib >= 0) ARBVertexProgram.glDisableVertexAttribArrayARB(Shaders.entityAttrib);
    }

    /** Reads and discards pending GL errors, bounded so a lost context can't loop forever. */
    public static void drainGlErrors()
    {
        // glGetError returns 0 once no error is pending; the 64 cap bounds the loop either way.
        for (int i = 0; i < 64 && GL11.glGetError() != 0; i++)
        {
        }
    }

    // =========================================================================
    //  Weather and foliage
    // =========================================================================

    /** Checkerboard parity used to thin out rain: true on every other cell. */
    public static boolean thinRain(int y, int z)
    {
        // & 1 rather than % 2 keeps negative sums at 0 or 1: y + z = -3 gives true and 4 gives
        // false. x is not used, so the pattern repeats unchanged along x.
        return ((y + z) & 1) != 0;
    }

    /** Capture the current block cell for the grass tinting in drawCrossedRouted. */
    public static void grassAt(int x, int y, int z)
    {
        // This is static state: grassAt must run for a block before drawCrossedRouted draws it, on
        // the same thread.
        grassX = x;
        grassY = y;
        grassZ = z;
    }

    /**
     * Draws a crossed-square block, routing tall grass through GrassierGrass
     * when that feature is on.
     */
    public static void drawCrossedRouted(vl renderer, pb block, int meta, double x, double y, double z)
    {
        int mode = Features.grassierGrass;
        // Only metadata 1 (grass) and 2 (fern) on pb.X are routed. Anything else, or mode 0, draws
        // as vanilla.
        if (mode == 0 || block != pb.X || (meta != 1 && meta != 2))
        {
            renderer.a(block, meta, x, y, z);
            return;
        }
        // Mode 3 streams the tuft, mode 2 draws with the chosen variant, other modes draw as vanilla.
        int clr = CustomColorizer.getColorMultiplier(block, renderer.a, grassX, grassY, grassZ);
        // The tuft colour is set for every routed mode before the variant is chosen.
        GrassierGrass.setTuftColor(grassX, grassY, grassZ, clr);
        int slot = GrassierGrass.variant(meta, grassX, grassY, grassZ);
        // A negative variant means none, and that case falls through to the vanilla draw.
        if (mode == 3 && slot >= 0)
        {
            GrassierGrass.streamTuft(slot, x, y, z);
            return;
        }
        if (mode == 2 && slot >= 0)
        {
            renderer.d = slot;
        }
        renderer.a(block, meta, x, y, z);
        // Reset to -1 after every draw so a variant chosen in mode 2 doesn't carry into the next
        // block.
        renderer.d = -1;
    }

    /**
     * leafierLeaves: draws extra tufts on a leaves block; no-op unless the
     * feature is on and the block is a leaves block. See {@link LeafierLeaves}.
     */
    public static void leafTufts(vl rb, pb block, int x, int y, int z, float r, float g, float b)
    {
        if (Features.leafierLeaves && block instanceof uf)
        {
            LeafierLeaves.drawTufts(rb, block, x, y, z, r, g, b);
        }
    }
}
