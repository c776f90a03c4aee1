/*
 * The pivot of the art being run (a point and an extra pitch, scoped by with) and the wielder's
 * blade point used as the default emission origin.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class ArtOrigin {
    private record Pivot(Vec3 at, float pitch) {}

    private static final ThreadLocal<Pivot> ACTIVE = new ThreadLocal<>();

    private ArtOrigin() {}

    /** Runs body with the pivot active, then restores the previous one. */
    public static void with(Vec3 at, float pitch, Runnable body) {
        Pivot previous = ACTIVE.get();
        ACTIVE.set(new Pivot(at, pitch));
        try {
            body.run();
        } finally {
            ACTIVE.set(previous);
        }
    }

    public static Vec3 current() {
        Pivot pivot = ACTIVE.get();
        return pivot == null ? null : pivot.at;
    }

    public static float currentPitch() {
        Pivot pivot = ACTIVE.get();
        return pivot == null ? 0F : pivot.pitch;
    }

    /** The posed blade tip; without a playing clip, 1.4 blocks along the aim from chest height. */
    public static Vec3 blade(LivingEntity wielder) {
        try {
            return WeaponPathSample.current(wielder).tip();
        } catch (WeaponDirection.Unavailable unposed) {
            return wielder.position().add(0.0, wielder.getBbHeight() * 0.6, 0.0).add(AimLock.lookOr(wielder).scale(1.4));
        }
    }
}
