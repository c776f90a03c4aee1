/* Stand-in for the host: events attached to an animation; an InTimeEvent fires when the animator's
   elapsed time passes its time on a matching side. */
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.AnimationParameters;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class AnimationEvent<T, E extends AnimationEvent<T, E>> {
    public enum Side {
        CLIENT, SERVER, BOTH;

        public boolean matches(boolean clientSide) { return this == BOTH || (this == CLIENT) == clientSide; }
    }

    @FunctionalInterface
    public interface Handler {
        void fire(LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> playing, AnimationParameters args);
    }

    private final Handler handler;
    private final Side side;

    protected AnimationEvent(Handler handler, Side side) {
        this.handler = handler;
        this.side = side;
    }

    public Side side() { return side; }

    public void fire(LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> playing, AnimationParameters args) {
        handler.fire(patch, playing, args);
    }

    public static class InTimeEvent<T> extends AnimationEvent<T, InTimeEvent<T>> {
        private final float time;

        private InTimeEvent(float time, Handler handler, Side side) {
            super(handler, side);
            this.time = time;
        }

        public static InTimeEvent<?> create(float time, Handler handler, Side side) { return new InTimeEvent<>(time, handler, side); }

        public float time() { return time; }
    }
}
