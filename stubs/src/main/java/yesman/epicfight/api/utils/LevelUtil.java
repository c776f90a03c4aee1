/* Stand-in for the host: Epic Fight level helpers. The slam fracture only records a particle entry
   (no blocks change, no entity is hurt). */
package yesman.epicfight.api.utils;

import java.util.Locale;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LevelUtil {
    private LevelUtil() {}

    public static boolean circleSlamFracture(LivingEntity caster, Level level, Vec3 center, double radius,
                                             boolean noSound, boolean noParticle, boolean hurtEntities) {
        level.particles.add(String.format(Locale.ROOT, "epicfight:slam_fracture @ %.2f %.2f %.2f x%d",
                center.x, center.y, center.z, 1));
        return true;
    }
}
