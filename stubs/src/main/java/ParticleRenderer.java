import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Stand-in for the Minecraft 1.2.5 client, which can't be had here: the particle renderer, which keeps, ticks and draws particles.
public class ParticleRenderer {
    public final List<mc> particles = new ArrayList<mc>();

    public void addEffect(mc particle, Object textureProvider) { particles.add(particle); }

    /** Ticks every particle and drops the dead. */
    public void a() {
        for (Iterator<mc> it = particles.iterator(); it.hasNext();) {
            mc particle = it.next();
            particle.J_();
            if (particle.dead) it.remove();
        }
    }

    /** Draws every particle into the tessellator, facing a camera that looks along z. */
    public void a(float partial) {
        for (mc particle : particles) particle.a(adz.a, partial, 1F, 1F, 0F, 0F, 0F);
    }
}
