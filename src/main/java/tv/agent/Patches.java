package tv.agent;

/** Every ClassPatch that the agent and Offline apply, one instance each. */
final class Patches {

    static ClassPatch[] all() {
        return new ClassPatch[] {
                new PatchEntityRenderer(),
                new PatchItemBlock(),
                new PatchRenderBlocks(),
                new PatchTessellator(),
                // RenderGlobal: 3 glEnable and 4 glDisable, renderSky a(F)V.
                new PatchGlRedirects("l", 3, 4, "a(F)V"),
                // The chunk renderer, by the stand-in's name (see README).
                new PatchChunkRenderer("WorldRenderer"),
        };
    }

    private Patches() {}
}
