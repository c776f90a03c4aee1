/* Stand-in for the host: plays one animation on the base layer. Each tick advances 0.05 s, fires the
   InTimeEvents passed (t == 0 on the first tick) for this level's side, and stops at the total time. */
package yesman.epicfight.api.animation;

import net.neoforged.neoforge.common.NeoForge;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Animator {
    private final LivingEntityPatch<?> patch;
    private final AnimationPlayer base = new AnimationPlayer();

    public Animator(LivingEntityPatch<?> patch) { this.patch = patch; }

    public void playAnimation(AnimationManager.AnimationAccessor<?> animation, float transition) {
        base.animation = animation;
        base.elapsed = base.prevElapsed = 0;
        base.ticks = 0;
        NeoForge.EVENT_BUS.post(new AnimationBeginEvent(patch, animation));
    }

    /** Only the base layer exists: any argument gives it. */
    public AnimationPlayer getPlayerFor(AnimationManager.AnimationAccessor<?> layer) { return base; }

    public Pose getPose(float partial) {
        if (base.animation == null || !(base.animation.get() instanceof StaticAnimation clip)) return new Pose();
        return clip.getPoseByTime(patch, base.prevElapsed + (base.elapsed - base.prevElapsed) * partial, partial);
    }

    @SuppressWarnings("unchecked")
    public void tick() {
        var playing = base.animation;
        if (playing == null) return;
        base.prevElapsed = base.elapsed;
        base.ticks++;
        base.elapsed = base.ticks * 0.05f;
        float prev = base.prevElapsed, now = base.elapsed;
        boolean first = base.ticks == 1;
        if (playing.get() instanceof StaticAnimation clip) {
            boolean client = patch.getOriginal().level().isClientSide();
            for (AnimationEvent<?, ?> e : clip.getEvents()) {
                if (base.animation != playing || base.ticks == 0) return; // a handler started another animation
                if (!(e instanceof AnimationEvent.InTimeEvent<?> timed) || !e.side().matches(client)) continue;
                float t = timed.time();
                if (prev < t && t <= now || t == 0 && first) {
                    e.fire(patch, (AssetAccessor<? extends StaticAnimation>) (AssetAccessor<?>) playing, AnimationParameters.EMPTY);
                }
            }
        }
        if (base.animation == playing && base.elapsed >= playing.get().getTotalTime()) base.animation = null;
    }
}
