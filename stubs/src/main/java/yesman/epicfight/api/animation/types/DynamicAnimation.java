/* Stand-in for the host: base of Epic Fight animations. */
package yesman.epicfight.api.animation.types;

public abstract class DynamicAnimation {
    private final float totalTime;
    private final boolean isRepeat;

    protected DynamicAnimation(float totalTime, boolean isRepeat) {
        this.totalTime = totalTime;
        this.isRepeat = isRepeat;
    }

    public boolean isRepeat() { return isRepeat; }

    public boolean isLinkAnimation() { return false; }

    public float getTotalTime() { return totalTime; }
}
