/* Stand-in for the host: Epic Fight's built-in living motions (the ones the mod names). */
package yesman.epicfight.api.animation;

public enum LivingMotions implements LivingMotion { IDLE, WALK, CHASE, RUN, SNEAK }
