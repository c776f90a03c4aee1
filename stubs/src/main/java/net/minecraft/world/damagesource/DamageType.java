/* Stand-in for the host: a damage type (message id, hunger exhaustion). */
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
