/*
 * Launches a fan of 16 fire projectiles from in front of the caster, then moves each one along a
 * timed ballistic path for up to 1.22 seconds. Each tick, every projectile that is still flying
 * sweeps the segment between its previous and new positions. The sweep is checked against blocks,
 * which stop that projectile for good, and against living entities, which are damaged. The hit set
 * is shared by all 16 projectiles, so a target can be damaged only once per cast. Trail packets
 * run from the last sent point, and one impact sound plays on the first accepted hit.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedFireSounds;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RedmanesFire implements TickingEffect {
    private static final FlightSpec VISUAL = FlightSpec.of(School.FIRE,
            FlightSpec.Tier.MID, 1.0F, 1.0F, 0, 0F, 0, 0);

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 origin;
    /**
     * All three per-projectile arrays are indexed by the same projectile number, 0 to 15.
     */
    private final Vec3[] directions = new Vec3[16];
    private final boolean[] blocked = new boolean[16];
    private final Vec3[] visualPrevious = new Vec3[16];
    /**
     * Only entities whose hurt call was accepted are added here, so a refused hit can be retried
     * on a later segment.
     */
    private final Set<UUID> hit = new HashSet<>();
    private final float damage;
    private int age;
    private boolean impactSound;

    private final EffectCombatProfile profile;
    private FlightSpec visual;

    private RedmanesFire(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward,
            float damage, EffectCombatProfile profile) {
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.profile = profile;
        // Aim is flattened to the horizontal. right is the horizontal perpendicular, from the
        // cross product with up, and yaw offsets turn the direction towards it.
        Vec3 flat = new Vec3(forward.x, 0.0, forward.z).normalize();
        Vec3 right = flat.cross(new Vec3(0.0, 1.0, 0.0));
        // Every projectile tilts 3 degrees downward.
        double downward = Math.toRadians(-3.0);
        for (int i = 0; i < directions.length; i++) {
            double yaw = RedmanesBallistics.yaw(i);
            visualPrevious[i] = origin;
            directions[i] = flat.scale(Math.cos(yaw) * Math.cos(downward))
                    .add(right.scale(Math.sin(yaw) * Math.cos(downward)))
                    .add(0.0, Math.sin(downward), 0.0);
        }
        ReviewedFireSounds.swing(level, origin);
    }

    private RedmanesFire(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward,
            float damage, EffectCombatProfile profile, School school) {
        this.visual = FlightSpec.of(school, FlightSpec.Tier.MID, 1F, 1F, 0, 0F, 0, 0);
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.profile = profile;
        Vec3 flat = new Vec3(forward.x, 0.0, forward.z).normalize();
        Vec3 right = flat.cross(new Vec3(0.0, 1.0, 0.0));
        double downward = Math.toRadians(-3.0);
        for (int i = 0; i < directions.length; i++) {
            double yaw = RedmanesBallistics.yaw(i);
            visualPrevious[i] = origin;
            // flat and right are orthonormal, so each direction has unit length, with a vertical
            // part of sin(-3°) ≈ -0.052.
            directions[i] = flat.scale(Math.cos(yaw) * Math.cos(downward))
                    .add(right.scale(Math.sin(yaw) * Math.cos(downward)))
                    .add(0.0, Math.sin(downward), 0.0);
        }
        ReviewedIgnitionSounds.play(level, origin, school, "launch");
    }

    /**
     * Convenience overload that uses the fire school.
     */
    public static void cast(ServerLevel level, LivingEntity caster, Vec3 localOffset, Vec3 aim,
            float damage, EffectCombatProfile profile) {
        cast(level, caster, localOffset, aim, damage, profile, School.FIRE);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 localOffset, Vec3 aim,
            float damage, EffectCombatProfile profile, School school) {
        // A missing level or caster, or a caster in another level, is a silent no-op.
        if (level == null || caster == null || caster.level() != level)
            return;
        // A non-finite offset or aim, an aim of near-zero length, or non-finite or negative damage
        // throws instead. Zero damage is allowed: the projectiles still fly but hit nothing.
        if (!Double.isFinite(localOffset.lengthSqr()) || !Double.isFinite(aim.lengthSqr())
                || aim.lengthSqr() < 1.0E-12 || !Float.isFinite(damage) || damage < 0F)
            throw new IllegalArgumentException("Invalid Redmanes cast");
        Vec3 forward = WeaponDirection.planar(caster, aim);
        Vec3 origin = ForwardArcAim.frontOrigin(caster, localOffset);
        EffectTicker.add(new RedmanesFire(level, caster, origin, forward, damage, profile, school));
    }

    @Override
    public boolean tick() {
        if (caster.isRemoved() || caster.level() != level)
            return true;
        // Time is in seconds at 20 ticks per second. Tick 25 covers 1.20 to min(1.25, 1.22) =
        // 1.22, so the effect ends on its 25th tick.
        double from = age / 20.0;
        double to = Math.min(++age / 20.0, 1.22);
        if (from >= 1.22)
            return true;
        for (int i = 0; i < directions.length; i++) {
            if (blocked[i])
                continue;
            Vec3 start = point(i, from), end = point(i, to);
            BlockHitResult block = level.clip(new ClipContext(start, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            // The segment is cut at the block so that entity hits this tick stop at the wall.
            // Because blocked is set first, this final stretch is not drawn.
            if (block.getType() != HitResult.Type.MISS) {
                end = block.getLocation();
                blocked[i] = true;
            }
            if (damage > 0F)
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(start, end).inflate(0.4), this::canHit)) {
                    // The broad query and this exact test both pad by 0.4 blocks.
                    if (!FlamingStrikeFire.intersects(start, end, target.getBoundingBox(), 0.4))
                        continue;
                    Vec3 center = target.getBoundingBox().getCenter();
                    // The target's centre must be visible from the segment start.
                    if (level.clip(new ClipContext(start, center, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS)
                        continue;
                    if (target.hurt(Bursts.damage(caster), SkillHealth.health(damage))) {
                        hit.add(target.getUUID());
                        if (profile != null)
                            VfxPoise.fixedHit(target, caster, profile.poise(), profile.stance(),
                                    profile.reaction(), origin);
                        // The impact sound plays only once per cast, at the end of the first
                        // segment that lands a hit.
                        if (!impactSound) {
                            ReviewedIgnitionSounds.play(level, end, visual.school(), "impact");
                            impactSound = true;
                        }
                    }
                }
            // Unblocked projectiles send their trail segment on odd ticks.
            if (!blocked[i] && (age & 1) == 1) {
                // Trail packets are sent every second tick, so each one spans two ticks of travel,
                // from the last sent end to this one.
                FlightPacket.redmanes(level, visual, visualPrevious[i], end, directions[i]);
                visualPrevious[i] = end;
            }
        }
        // True on the tick that reaches 1.22 s, after that tick's final segment has been
        // processed.
        return to >= 1.22;
    }

    /**
     * Position is origin plus the direction scaled by distance(time), plus a vertical lift(time).
     * Both come from RedmanesBallistics.
     */
    private Vec3 point(int i, double time) {
        return origin.add(directions[i].scale(RedmanesBallistics.distance(time)))
                .add(0.0, RedmanesBallistics.lift(time), 0.0);
    }

    /**
     * Excludes the caster, dead entities, spectators, targets already hit, allies in either
     * direction, and players the owning player cannot harm.
     */
    private boolean canHit(LivingEntity target) {
        return target != caster && target.isAlive() && !target.isSpectator()
                && !hit.contains(target.getUUID()) && !target.isAlliedTo(caster)
                && !caster.isAlliedTo(target) && (!(caster instanceof Player owner)
                        || !(target instanceof Player player) || owner.canHarmPlayer(player));
    }
}
