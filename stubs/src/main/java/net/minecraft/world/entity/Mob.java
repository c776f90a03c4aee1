/* Stand-in for the host: an AI mob (concrete here: EntityType.ZOMBIE makes one) with line-of-sight sensing. */
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final Sensing sensing = new Sensing(this);

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public Sensing getSensing() { return sensing; }
}
