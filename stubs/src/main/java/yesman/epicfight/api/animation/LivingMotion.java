/* Stand-in for the host: a kind of living movement that has its own looping animation. */
package yesman.epicfight.api.animation;

public interface LivingMotion {}
