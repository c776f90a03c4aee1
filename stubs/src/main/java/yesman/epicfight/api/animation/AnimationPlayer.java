/* Stand-in for the host: the base animation layer's state (a stopped player reports no animation). */
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;

public class AnimationPlayer {
    AnimationManager.AnimationAccessor<? extends DynamicAnimation> animation;
    float elapsed, prevElapsed;
    int ticks;

    public AnimationManager.AnimationAccessor<? extends DynamicAnimation> getRealAnimation() { return animation; }

    public AnimationManager.AnimationAccessor<? extends DynamicAnimation> getAnimation() { return animation; }

    public float getElapsedTime() { return elapsed; }

    public float getPrevElapsedTime() { return prevElapsed; }
}
