/*
 * Aim of forward arcs: the current weapon frame (or the caster's live one) as a direction, and
 * emission points pushed out to the caster's front.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ForwardArcAim {
    /** How far past the body's front face (half the width) an emission point must lie. */
    private static final double FRONT = 0.3;

    private ForwardArcAim() {}

    /**
     * Moves point forward (body facing) until it lies FRONT past the front face; points already
     * there are kept, so a second call changes nothing.
     */
    public static Vec3 frontOrigin(LivingEntity caster, Vec3 point) {
        Vec3 forward = WeaponDirection.bodyForward(caster);
        double ahead = point.subtract(caster.position()).dot(forward);
        double need = caster.getBbWidth() / 2.0 + FRONT;
        return ahead >= need ? point : point.add(forward.scale(need - ahead));
    }

    public static Vec3 direction(LivingEntity caster) {
        return direction(caster, true);
    }

    /** Unit direction; pitched false flattens it to the horizontal. */
    public static Vec3 direction(LivingEntity caster, boolean pitched) {
        WeaponDirection.Frame frame = WeaponDirection.current();
        if (frame == null) frame = WeaponDirection.live(caster);
        return WeaponDirection.vector(frame.yaw(), pitched ? frame.pitch() : 0F);
    }
}
