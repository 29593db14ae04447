/*
 * A ModLoader mod that, on its first load, registers grass and fern texture overrides and an
 * in-game tick hook. On each tick it samples random block positions around the player. Positions
 * that hold a leaf block with no leaf or c()-returning block beneath may spawn a leaf particle
 * tinted with the block's colour.
 */
import java.util.Random;

import net.minecraft.client.Minecraft;

public class mod_TekkitVisuals extends BaseMod {

	private static final int LEAF_SAMPLES = 667;
	private static final int[] LEAF_RADII = { 16, 32 };
	private static final float LEAF_CHANCE = 0.027F;
	private static final int RUBBER_LEAVES_ID = 242;

	private final Random rand = new Random();

	public String getVersion() {
		return "1.0.0";
	}

	private static boolean loaded = false;

	public void load() {
		// The static flag makes any later load call return at once, so overrides and the hook are
		// registered once per class load.
		if (loaded)
			return;
		loaded = true;
		Features.load();
		ShaderOptions.load();
		GrassierGrass.GRASS = new int[] {
			addOv("/grass/grass1.png"), addOv("/grass/grass2.png"), addOv("/grass/grass3.png"),
			addOv("/grass/grass4.png")
		};
		GrassierGrass.FERN = new int[] {
			addOv("/grass/fern1.png"), addOv("/grass/fern2.png"), addOv("/grass/fern3.png"),
			addOv("/grass/fern4.png")
		};

		pb.X.a(0.1F, 0, 0.1F, 0.9F, 0.8F, 0.9F);

		ModLoader.setInGameHook(this, true, true);
	}

	@Override
	public boolean onTickInGame(float partialTicks, Minecraft minecraft) {
		if (!Features.fallingLeaves || minecraft.f == null || minecraft.h == null || minecraft.o) {
			return true;
		}
		xd world = minecraft.f;
		int centerX = gk.c(minecraft.h.o);
		int centerY = gk.c(minecraft.h.p);
		int centerZ = gk.c(minecraft.h.q);
		for (int radiusIndex = 0; radiusIndex < LEAF_RADII.length; radiusIndex++) {
			int radius = LEAF_RADII[radiusIndex];
			// 667 samples for each of the two radii gives 1334 candidate positions per tick.
			for (int sample = 0; sample < LEAF_SAMPLES; sample++) {
				// Adding one draw and subtracting another gives offsets from -(radius-1) to
				// radius-1 that cluster near zero, e.g. -15..15 for radius 16.
				int x = centerX + rand.nextInt(radius) - rand.nextInt(radius);
				int y = centerY + rand.nextInt(radius) - rand.nextInt(radius);
				int z = centerZ + rand.nextInt(radius) - rand.nextInt(radius);
				if (isLeaf(world, x, y, z) && openBelow(world, x, y, z)
					&& rand.nextFloat() < LEAF_CHANCE) {
					spawnLeaf(world, x, y, z);
				}
			}
		}
		return true;
	}

	private static boolean isLeaf(xd world, int x, int y, int z) {
		int blockId = world.a(x, y, z);
		if (blockId <= 0) {
			return false;
		}
		pb block = pb.m[blockId];
		if (block == null) {
			return false;
		}
		// ID 242 counts as a leaf whatever its class.
		if (block instanceof uf || blockId == RUBBER_LEAVES_ID) {
			return true;
		}
		// Anything thrown by isLeaves counts as not a leaf.
		try {
			return block.isLeaves(world, x, y, z);
		}
		catch (Throwable t) {
			return false;
		}
	}

	private static boolean openBelow(xd world, int x, int y, int z) {
		if (isLeaf(world, x, y - 1, z)) {
			return false;
		}
		pb block = pb.m[world.a(x, y - 1, z)];
		return block == null || block.c(world, x, y - 1, z) == null;
	}

	private void spawnLeaf(xd world, int x, int y, int z) {
		// This fallback colour is kept if the colour lookup throws.
		int color = 0x60A040;
		try {
			color = pb.m[world.a(x, y, z)].c((ali) world, x, y, z);
		}
		catch (Throwable ignored) {
		}
		// The default 0x60A040 gives red 96/255, green 160/255 and blue 64/255.
		float red = ((color >> 16) & 255) / 255.0F;
		float green = ((color >> 8) & 255) / 255.0F;
		float blue = (color & 255) / 255.0F;
		double px = x + rand.nextDouble();
		// The particle starts up to a third of a block below the leaf's base.
		double py = y - rand.nextDouble() / 3.0;
		double pz = z + rand.nextDouble();
		LeafParticle particle = new LeafParticle(world, px, py, pz, red, green, blue, rand.nextInt(4));
		ModLoader.getMinecraftInstance().j.addEffect(particle, particle);
	}

	private static int addOv(String path) {
		// Returns the index ModLoader assigns to this override of /terrain.png.
		return ModLoader.addOverride("/terrain.png", path);
	}

}
