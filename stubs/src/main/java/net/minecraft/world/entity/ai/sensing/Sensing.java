/* Stand-in for the host: a mob's senses (line of sight through block collision shapes). */
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    public boolean hasLineOfSight(Entity target) { return mob.hasLineOfSight(target); }
}
