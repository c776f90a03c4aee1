/*
 * Casts a frost blizzard that damages and chills targets standing in it. cast checks its inputs,
 * moves the centre down to the ground and starts the visual. It then registers an instance with
 * EffectTicker. Each tick scans a 10 by 3 by 10 box above the centre. canHit filters out allies,
 * protected players, anything outside BlizzardShape, and anything without line of sight. Each
 * target is hit at most once every every ticks, and nextHit, keyed by UUID, holds that schedule.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WeaponArtBlizzard implements TickingEffect {

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 centre;
    private final float damage;
    private final int duration;
    private final int every;
    private final BiConsumer<LivingEntity, Vec3> onSuccessfulHit;
    /**
     * The age at which each target may next be hit; a missing entry defaults to 1, so a target is
     * hit on the first tick it is seen.
     */
    private final Map<UUID, Integer> nextHit = new HashMap<>();
    private int age;

    private WeaponArtBlizzard(ServerLevel level, LivingEntity caster, Vec3 centre, float damage, int duration, int every, BiConsumer<LivingEntity, Vec3> onSuccessfulHit) {
        this.level = level;
        this.caster = caster;
        this.centre = centre;
        this.damage = damage;
        this.duration = duration;
        this.every = every;
        this.onSuccessfulHit = onSuccessfulHit;
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 centre, float damage, int duration, int every, int drift, BiConsumer<LivingEntity, Vec3> onSuccessfulHit) {
        // Missing or mismatched world arguments quietly do nothing, while bad numbers below throw.
        if (level == null || caster == null || centre == null || caster.level() != level) return;
        // Accepted ranges: duration 1 to 1200, every at least 1, drift -1 to 2, damage zero or
        // more.
        if (!Double.isFinite(centre.x) || !Double.isFinite(centre.y) || !Double.isFinite(centre.z) || !Float.isFinite(damage) || damage < 0 || duration < 1 || duration > 1200 || every < 1 || drift < -1 || drift > 2) {
            throw new IllegalArgumentException("Invalid blizzard stage");
        }
        // The ground search starts half a block above the given point.
        centre = new Vec3(centre.x, Bursts.groundNear(level, centre.add(0, 0.5, 0)), centre.z);
        FlightPacket.blizzard(level, SkillFx.spec(School.FROST, FlightSpec.Tier.MID, 1F, 0, 0), centre, duration, 5F, 3F, 24, drift);
        EffectTicker.add(new WeaponArtBlizzard(level, caster, centre, damage, duration, every, onSuccessfulHit));
    }

    private boolean canHit(LivingEntity target) {
        if (target == caster || !target.isAlive() || target.isSpectator() || target.isAlliedTo(caster) || caster.isAlliedTo(target))
            return false;
        if (caster instanceof Player source && target instanceof Player victim && !source.canHarmPlayer(victim))
            return false;
        AABB b = target.getBoundingBox();
        if (!BlizzardShape.intersects(centre.x, centre.y, centre.z, b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ))
            return false;
        // Line of sight from above the centre to the nearest point of the target's box
        Vec3 eye = centre.add(0, 1.5, 0);
        // Clamping each axis gives the point of the box closest to the eye, or the eye itself if
        // the eye lies inside the box.
        Vec3 nearest = new Vec3(clamp(eye.x, b.minX, b.maxX), clamp(eye.y, b.minY, b.maxY), clamp(eye.z, b.minZ, b.maxZ));
        return level.clip(new ClipContext(eye, nearest, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).getType() == HitResult.Type.MISS;
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    @Override
    public boolean tick() {
        // With duration 20, ticks with age 1 to 20 run, and tick 20 already returns true below.
        if (++age > duration) return true;
        // With nothing to deal, or the caster gone, hits stop but the effect still runs to its
        // full duration.
        if (damage <= 0F || caster.level() != level || caster.isRemoved()) return age >= duration;
        AABB volume = new AABB(centre.x - BlizzardShape.RADIUS, centre.y, centre.z - BlizzardShape.RADIUS,
                centre.x + BlizzardShape.RADIUS, centre.y + BlizzardShape.HEIGHT, centre.z + BlizzardShape.RADIUS);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, volume, this::canHit)) {
            // With every 10, a target first hit at age 1 is next eligible at age 11. The schedule
            // is written before hurt, so a blocked hit still waits.
            if (age < nextHit.getOrDefault(target.getUUID(), 1)) continue;
            nextHit.put(target.getUUID(), age + every);
            target.invulnerableTime = 0;
            if (target.hurt(Bursts.damage(caster), SkillHealth.health(damage))) {
                // Adds 6 × every frozen ticks per hit, e.g. 60 for every 10, capped at 40 past the
                // freeze threshold.
                target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 40, target.getTicksFrozen() + 6 * every));
                // Slowness for 25 ticks at amplifier 1, without particles but with the icon shown.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 1, false, false, true));
                if (onSuccessfulHit != null) onSuccessfulHit.accept(target, centre);
            }
        }
        return age >= duration;
    }
}
