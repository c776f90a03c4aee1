/* Stand-in for the host: a damage source dealt by an Epic Fight attack animation. */
package yesman.epicfight.world.damagesource;

import net.minecraft.world.damagesource.DamageSource;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.DynamicAnimation;

public class EpicFightDamageSource extends DamageSource {
    private final AnimationManager.AnimationAccessor<? extends DynamicAnimation> animation;

    public EpicFightDamageSource(DamageSource base, AnimationManager.AnimationAccessor<?> animation) {
        super(base.typeHolder(), base.getDirectEntity(), base.getEntity());
        this.animation = animation;
    }

    /** The attacking animation, or null. */
    public AnimationManager.AnimationAccessor<? extends DynamicAnimation> getAnimation() { return animation; }
}
