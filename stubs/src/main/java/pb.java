// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the block class with its blocks list.
public class pb {
    public static final pb[] m = new pb[256];
    public static final pb stone = new pb(1, 1, acn.b, 0);
    public static final pb B = new pb(9, 205, acn.g, 4);
    public static final pb log = new pb(17, 20, acn.b, 0);
    public static final uf K = new uf(18, 52);
    /** Tall grass: metadata 1 is grass, 2 is fern. */
    public static final pb X = new pb(31, 39, acn.c, 1) {
        public int a(int side, int meta) { return meta == 2 ? 56 : 39; }
    };
    public static final pb fence = new pb(85, 4, acn.b, 11);

    public final int bO;
    public final acn material;
    public final int texture;
    public final int renderType;
    public boolean opaque;
    public int color = 0xFFFFFF;
    public double minX, minY, minZ, maxX = 1, maxY = 1, maxZ = 1;

    public pb(int id, int texture, acn material, int renderType) {
        this.bO = id;
        this.texture = texture;
        this.material = material;
        this.renderType = renderType;
        this.opaque = material == acn.b && renderType == 0;
        m[id] = this;
    }

    /** Texture slot for a side. */
    public int a_(int side) { return texture; }

    /** Texture slot for a side and metadata. */
    public int a(int side, int meta) { return a_(side); }

    public void a(float x0, float y0, float z0, float x1, float y1, float z1) {
        minX = x0; minY = y0; minZ = z0; maxX = x1; maxY = y1; maxZ = z1;
    }

    /** Collision box, or null where things pass through. */
    public Box c(xd world, int x, int y, int z) {
        return material != acn.b ? null
                : new Box(x + minX, y + minY, z + minZ, x + maxX, y + maxY, z + maxZ);
    }

    /** Colour multiplier, 0xRRGGBB. */
    public int c(ali world, int x, int y, int z) { return color; }

    /** Render pass: 0 solid, 1 translucent. */
    public int c() { return material == acn.g ? 1 : 0; }

    /** Mixed brightness: full light here. */
    public int d(ali world, int x, int y, int z) { return 0xF000F0; }

    /** Forge: whether this block counts as leaves. */
    public boolean isLeaves(ali world, int x, int y, int z) { return false; }
}
