/* Stand-in for the host: Epic Fight's stun (stagger) kinds. */
package yesman.epicfight.world.damagesource;

public enum StunType { NONE, SHORT, LONG, HOLD, KNOCKDOWN, NEUTRALIZE }
