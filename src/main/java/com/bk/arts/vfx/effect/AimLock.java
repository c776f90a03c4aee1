/*
 * The aim arts are cast along. No lock is held by this mod's code, so it is the entity's own aim
 * (yaw, pitch in Minecraft degrees, positive pitch looks down).
 */
package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class AimLock {
    private AimLock() {}

    public static float yawOr(LivingEntity e) {
        return e.getYRot();
    }

    public static float pitchOr(LivingEntity e) {
        return e.getXRot();
    }

    public static Vec3 lookOr(LivingEntity e) {
        return WeaponDirection.vector(yawOr(e), pitchOr(e));
    }
}
