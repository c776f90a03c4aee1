/* Stand-in for the host: posted on NeoForge.EVENT_BUS when an animator starts an animation. */
package yesman.epicfight.api.animation;

import net.neoforged.bus.api.Event;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationBeginEvent extends Event {
    private final LivingEntityPatch<?> patch;
    private final AnimationManager.AnimationAccessor<?> animation;

    public AnimationBeginEvent(LivingEntityPatch<?> patch, AnimationManager.AnimationAccessor<?> animation) {
        this.patch = patch;
        this.animation = animation;
    }

    public LivingEntityPatch<?> getPatch() { return patch; }

    public AnimationManager.AnimationAccessor<?> getAnimation() { return animation; }
}
