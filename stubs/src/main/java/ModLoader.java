import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: ModLoader, with the calls this mod makes.
public class ModLoader {
    private static Minecraft minecraft;
    private static final List<BaseMod> tickHooks = new ArrayList<BaseMod>();
    private static final Set<Integer> givenSlots = new HashSet<Integer>();

    public static Minecraft getMinecraftInstance() {
        if (minecraft == null) minecraft = new Minecraft();
        return minecraft;
    }

    /** Gives the image the next terrain.png slot that no block and no earlier override uses. */
    public static int addOverride(String sheet, String image) {
        int slot = 0;
        while (givenSlots.contains(Integer.valueOf(slot)) || usedByBlock(slot)) slot++;
        givenSlots.add(Integer.valueOf(slot));
        return slot;
    }

    private static boolean usedByBlock(int slot) {
        for (pb block : pb.m) {
            for (int meta = 0; block != null && meta < 16; meta++) if (block.a(0, meta) == slot) return true;
        }
        return false;
    }

    public static void setInGameHook(BaseMod mod, boolean enable, boolean useClock) {
        tickHooks.remove(mod);
        if (enable) tickHooks.add(mod);
    }

    /** One game tick: each hooked mod's onTickInGame; a mod that answers false is unhooked. */
    public static void onTick(float partialTicks, Minecraft mc) {
        for (BaseMod mod : new ArrayList<BaseMod>(tickHooks)) {
            if (!mod.onTickInGame(partialTicks, mc)) tickHooks.remove(mod);
        }
    }
}
