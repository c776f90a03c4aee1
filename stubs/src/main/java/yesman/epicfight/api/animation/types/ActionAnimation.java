/* Stand-in for the host: an action clip (a StaticAnimation in the stand-in). */
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;

public class ActionAnimation extends StaticAnimation {
    public ActionAnimation(AnimationManager.AnimationAccessor<?> accessor, float totalTime) { super(accessor, totalTime); }
}
