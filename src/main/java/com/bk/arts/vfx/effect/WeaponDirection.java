/*
 * Weapon-direction frames (yaw/pitch, Minecraft degrees). The live frame follows the blade
 * (Tool_R, grip to tip) while the entity's Epic Fight animator plays a clip, else the entity's
 * aim. run/with install a frame as current() for a synchronous body, so effects spawned inside
 * capture it and callbacks re-enter it later.
 */
package com.bk.arts.vfx.effect;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class WeaponDirection {
    private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<>();

    private WeaponDirection() {}

    public record Frame(float yaw, float pitch) {}

    /** No weapon frame can be computed (entity gone or dead, or no posed blade). */
    public static final class Unavailable extends RuntimeException {
        Unavailable(String message) {
            super(message, null, false, false);
        }
    }

    public static Frame current() {
        return CURRENT.get();
    }

    /** Runs body with frame (null allowed) as current(), then restores the previous frame. */
    public static <T> T with(Frame frame, Supplier<T> body) {
        Frame previous = CURRENT.get();
        CURRENT.set(frame);
        try {
            return body.get();
        } finally {
            CURRENT.set(previous);
        }
    }

    public static void run(LivingEntity entity, Runnable body) {
        with(live(entity), () -> {
            body.run();
            return null;
        });
    }

    /** The owner's live frame: the posed blade while a clip plays, else its aim. */
    public static Frame launchFrame(LivingEntity owner) {
        if (owner.isRemoved() || !owner.isAlive()) throw new Unavailable("owner is gone");
        try {
            return of(WeaponPathSample.current(owner).direction());
        } catch (Unavailable unposed) {
            return aim(owner);
        }
    }

    /** Horizontal unit facing of aim; the body forward when aim is (nearly) vertical. */
    public static Vec3 planar(LivingEntity entity, Vec3 aim) {
        Vec3 flat = new Vec3(aim.x, 0.0, aim.z);
        return flat.lengthSqr() < 1.0E-10 ? bodyForward(entity) : flat.normalize();
    }

    public static Vec3 bodyForward(LivingEntity entity) {
        return vector(bodyYaw(entity), 0F);
    }

    /** The yaw the Epic Fight model matrix turns the body to, else the entity's body rotation. */
    public static float bodyYaw(LivingEntity entity) {
        LivingEntityPatch<?> patch = patch(entity);
        if (patch == null) return entity.yBodyRot;
        Vec3 forward = OpenMatrix4f.transform(model(patch, 1F), new Vec3(0.0, 0.0, 1.0));
        return (float) Math.toDegrees(Math.atan2(-forward.x, forward.z));
    }

    /** launchFrame, or the aim of an entity that is gone. */
    static Frame live(LivingEntity entity) {
        try {
            return launchFrame(entity);
        } catch (Unavailable gone) {
            return aim(entity);
        }
    }

    static Frame aim(LivingEntity entity) {
        return new Frame(entity.getYRot(), entity.getXRot());
    }

    static Frame of(Vec3 direction) {
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        return new Frame((float) Math.toDegrees(Math.atan2(-direction.x, direction.z)),
                (float) Math.toDegrees(Math.atan2(-direction.y, horizontal)));
    }

    /** Yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down. */
    static Vec3 vector(float yaw, float pitch) {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    static LivingEntityPatch<?> patch(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    /** Model space to world orientation (no translation): +Z is the body's forward. */
    static OpenMatrix4f model(LivingEntityPatch<?> patch, float partial) {
        return new OpenMatrix4f().rotateDeg(180F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(partial));
    }
}
