/* Stand-in for the host: extra arguments handed to animation event handlers (none in the stand-in). */
package yesman.epicfight.api.animation;

public final class AnimationParameters {
    public static final AnimationParameters EMPTY = new AnimationParameters();

    private AnimationParameters() {}
}
