/*
 * World-space blade segments of a wielder: the Tool_R joint of an Epic Fight pose with the blade
 * along -Z from the grip (0,0,-0.4) to the tip (0,0,-1.4), placed by the model matrix at the
 * entity's position.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class WeaponPathSample {
    private static final Vec3 GRIP = new Vec3(0.0, 0.0, -0.4), TIP = new Vec3(0.0, 0.0, -1.4);

    private WeaponPathSample() {}

    /** direction is the unit vector from grip to tip. */
    public record Segment(Vec3 grip, Vec3 tip, Vec3 direction) {}

    /** The blade with animation posed at timeSeconds; throws Unavailable without a patch or hand joint. */
    public static Segment sample(LivingEntity entity, StaticAnimation animation, float timeSeconds) {
        LivingEntityPatch<?> patch = WeaponDirection.patch(entity);
        Armature armature = patch == null ? null : patch.getArmature();
        Joint tool = armature == null ? null : armature.searchJointByName("Tool_R");
        if (tool == null || tool == Joint.EMPTY) throw new WeaponDirection.Unavailable("no Tool_R joint");
        OpenMatrix4f joint = armature.getBoundTransformFor(animation.getPoseByTime(patch, timeSeconds, 1F), tool)
                .mulFront(WeaponDirection.model(patch, 1F));
        Vec3 at = entity.position();
        Vec3 grip = OpenMatrix4f.transform(joint, GRIP).add(at), tip = OpenMatrix4f.transform(joint, TIP).add(at);
        return new Segment(grip, tip, tip.subtract(grip).normalize());
    }

    /** The blade at the clip the entity's animator plays now; throws Unavailable when none plays. */
    public static Segment current(LivingEntity entity) {
        LivingEntityPatch<?> patch = WeaponDirection.patch(entity);
        if (!entity.isAlive() || patch == null) throw new WeaponDirection.Unavailable("no living patch");
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        AssetAccessor<?> playing = player == null ? null : player.getRealAnimation();
        if (playing == null || !(playing.get() instanceof StaticAnimation animation))
            throw new WeaponDirection.Unavailable("no clip playing");
        return sample(entity, animation, player.getElapsedTime());
    }

    /** Where release falls in the tick (prevElapsed, elapsed], 0..1; 1 for an empty interval. */
    public static float frameFraction(float release, float prevElapsed, float elapsed) {
        if (elapsed <= prevElapsed) return 1F;
        return Math.max(0F, Math.min(1F, (release - prevElapsed) / (elapsed - prevElapsed)));
    }
}
