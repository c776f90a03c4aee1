/* Stand-in for the host: base of Epic Fight animations. */
package yesman.epicfight.api.animation.types;

public abstract class DynamicAnimation {
    private final float totalTime;

    protected DynamicAnimation(float totalTime) { this.totalTime = totalTime; }

    public boolean isLinkAnimation() { return false; }

    public float getTotalTime() { return totalTime; }
}
