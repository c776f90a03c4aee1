/*
 * Runs a server-side beam attack that casts rays, draws them for clients and damages living
 * entities along them. The static cast methods check their arguments and register a SelectedBeam
 * with EffectTicker, which then calls tick until it returns true. Each tick picks an origin and
 * direction, clips the ray against blocks and sends a beam packet. On every every-th tick it also
 * damages the targets along the part of the beam revealed so far. Single-hit beams remember each
 * damaged target's UUID so it is hurt at most once. finish marks the beam ended and sends the end
 * packet, and every later tick returns true at once.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SelectedBeam implements TickingEffect {
    /**
     * Beam ids count down from -1, so they are always negative. getAndUpdate hands out the old
     * value, so after Integer.MIN_VALUE has been issued the counter goes back to -1 instead of
     * overflowing.
     */
    private static final AtomicInteger IDS = new AtomicInteger(-1);

    private final ServerLevel level;
    private final LivingEntity caster;
    private final FlightSpec visual;
    private final EffectCombatProfile profile;
    private final AnimationRelease.Token animation;
    private final int duration;
    private final int every;
    private final int id;
    private final float damage;
    private final float width;
    private final double reach;
    /**
     * Ticks already rendered. It is compared with duration, sets the damage cadence and drives the
     * four-tick reveal ramp.
     */
    private int age;
    private boolean ended;
    private boolean singleHit;
    private boolean followBlade;
    /**
     * UUIDs of targets already damaged. It is checked only when singleHit is set.
     */
    private final Set<UUID> hitOnce = new HashSet<>();
    /**
     * Origin passed to beamEnd. It starts at the caster's position, so a beam that ends before its
     * first render still has a point to send.
     */
    private Vec3 lastFrom;
    /**
     * When fixedFrom and fixedDirection are non-null, they replace the caster's live aim on every
     * tick.
     */
    private Vec3 fixedFrom;
    private Vec3 fixedDirection;

    private SelectedBeam(ServerLevel level, LivingEntity caster, School school, float damage, int duration, int every,
                         EffectCombatProfile profile, float width, double reach, boolean animate) {
        this.level = level;
        this.caster = caster;
        this.damage = damage;
        this.duration = duration;
        this.lastFrom = caster.position();
        this.every = every;
        this.profile = profile;
        this.width = width;
        this.reach = reach;
        // The token is captured only when animate is true. If that animation is later cancelled,
        // the next tick ends the beam.
        animation = animate ? AnimationRelease.capture(caster) : null;
        id = IDS.getAndUpdate(old -> old == Integer.MIN_VALUE ? -1 : old - 1);
        visual = FlightSpec.of(school, FlightSpec.Tier.MID, 0.4F, 0.16F, 8, 0, 12, 8);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Element element, float damage, int duration,
                            int every, EffectCombatProfile profile, float width, double reach, boolean animate) {
        // A missing level or caster, or a caster in another level, returns silently. Bad stage
        // values throw instead.
        if (level == null || caster == null || caster.level() != level) return;
        // Limits are duration 1–1200 ticks, width (0, 20] and reach (0, 128]. Positive damage
        // needs a profile because hit calls profile.run. Zero damage is allowed and gives a beam
        // that only draws.
        if (element == null || element == Element.NONE || !Float.isFinite(damage) || damage < 0
                || damage > 0 && profile == null || duration < 1 || duration > 1200 || every < 1 || !Float.isFinite(width)
                || width <= 0 || width > 20 || !Double.isFinite(reach) || reach <= 0 || reach > 128)
            throw new IllegalArgumentException("Invalid selected beam stage");
        EffectTicker.add(new SelectedBeam(level, caster, element.school(), damage, duration, every, profile, width,
                reach, animate));
    }

    public static void castOnce(ServerLevel level, LivingEntity caster, Element element, float damage, int duration,
                                EffectCombatProfile profile, float width, double reach, boolean animate) {
        if (level == null || caster == null || caster.level() != level) return;
        if (element == null || element == Element.NONE || !Float.isFinite(damage) || damage < 0
                || damage > 0 && profile == null || duration < 1 || duration > 1200 || !Float.isFinite(width)
                || width <= 0 || width > 20 || !Double.isFinite(reach) || reach <= 0 || reach > 128)
            throw new IllegalArgumentException("Invalid single-hit beam");
        // every is fixed at 1, so damage is tried on every tick, and singleHit still limits each
        // target to one successful hit.
        SelectedBeam beam = new SelectedBeam(level, caster, element.school(), damage, duration, 1, profile, width,
                reach, animate);
        beam.singleHit = true;
        EffectTicker.add(beam);
    }

    public static void castForwardOnce(ServerLevel level, LivingEntity caster, Element element, float damage,
                                       int duration, EffectCombatProfile profile, float width, double reach,
                                       boolean followBlade, Vec3 from, Vec3 direction) {
        // Here a bad origin or a near-zero direction returns silently instead of throwing.
        if (level == null || caster == null || caster.level() != level || from == null || !Double.isFinite(from.lengthSqr())
                || direction == null || !Double.isFinite(direction.lengthSqr()) || direction.lengthSqr() < 1.0E-8)
            return;
        if (element == null || element == Element.NONE || duration < 1 || duration > 1200 || !Float.isFinite(width)
                || width <= 0 || width > 20 || !Double.isFinite(reach) || reach <= 0 || reach > 128
                || !Float.isFinite(damage) || damage < 0 || damage > 0 && profile == null)
            throw new IllegalArgumentException("Invalid forward weapon beam");
        SelectedBeam beam = new SelectedBeam(level, caster, element.school(), damage, duration, 1, profile, width,
                reach, followBlade);
        beam.singleHit = true;
        beam.fixedFrom = from;
        beam.followBlade = followBlade;
        // The direction is normalized so that reach is a distance in blocks.
        beam.fixedDirection = direction.normalize();
        EffectTicker.add(beam);
    }

    public static void castFixedOnce(ServerLevel level, LivingEntity caster, School school, float damage, int duration,
                                     EffectCombatProfile profile, float width, double reach, boolean animate,
                                     Vec3 from, Vec3 direction) {
        if (level == null || caster == null || caster.level() != level) return;
        if (school == null || from == null || !Double.isFinite(from.lengthSqr()) || direction == null
                || !Double.isFinite(direction.lengthSqr()) || direction.lengthSqr() < 1.0E-8
                || duration < 1 || duration > 1200 || !Float.isFinite(width) || width <= 0 || width > 20
                || !Double.isFinite(reach) || reach <= 0 || reach > 128 || !Float.isFinite(damage)
                || damage < 0 || damage > 0 && profile == null)
            throw new IllegalArgumentException("Invalid fixed weapon beam");
        SelectedBeam beam = new SelectedBeam(level, caster, school, damage, duration, 1, profile, width, reach, animate);
        beam.singleHit = true;
        beam.fixedFrom = ForwardArcAim.frontOrigin(caster, from);
        Vec3 eye = caster.getEyePosition();
        // Pull the origin back in front of any block between the eyes and the start point.
        BlockHitResult block = level.clip(new ClipContext(eye, beam.fixedFrom, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // If a block lies between the eyes and the start point, the origin moves to the hit point
        // and then 0.1 further along the line back toward the eye. This leaves it just on the
        // caster's side of the block face.
        if (block.getType() != HitResult.Type.MISS)
            beam.fixedFrom = block.getLocation().add(eye.subtract(beam.fixedFrom).normalize().scale(0.1));
        beam.fixedDirection = direction.normalize();
        EffectTicker.add(beam);
    }

    @Override
    public boolean tick() {
        // Once ended, the beam returns true without resending beamEnd.
        if (ended) return true;
        if (age >= duration || !caster.isAlive() || caster.isRemoved() || caster.level() != level
                || animation != null && animation.cancelled()) return finish();
        try {
            // Fixed values win over the live aim, and followBlade then overrides both with the
            // current blade segment.
            Vec3 direction = fixedDirection != null ? fixedDirection : ForwardArcAim.direction(caster);
            Vec3 from = fixedFrom != null ? fixedFrom : ElementalArts.origin(caster);
            if (followBlade) {
                WeaponPathSample.Segment segment = WeaponPathSample.current(caster);
                from = segment.tip();
                direction = segment.direction();
                // If a block lies between the caster's eyes and the blade tip, the beam ends
                // instead of firing from behind the wall.
                if (level.clip(new ClipContext(caster.getEyePosition(), from, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) return finish();
            }
            Vec3 farPoint = from.add(direction.scale(reach));
            BlockHitResult blocked = level.clip(new ClipContext(from, farPoint, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster));
            // The beam stops at the first collider block, or at full reach if none is hit.
            Vec3 to = blocked.getType() == HitResult.Type.MISS ? farPoint : blocked.getLocation();
            lastFrom = from;
            // Clients always get the full clipped beam, while damage below uses only the revealed
            // part.
            FlightPacket.beam(level, id, visual, from, to, width);
            // The damaging segment grows over the first four ticks. At age 0 it covers a quarter
            // of from→to, at age 1 half, and from age 3 the whole length.
            Vec3 revealedTo = from.add(to.subtract(from).scale(Math.min(1, (age + 1) / 4.0)));
            // Damage lands on ages that are multiples of every. For example, every=5 hits on ages
            // 0, 5, 10 and so on.
            if (damage > 0 && age % every == 0) hit(from, revealedTo);
            age++;
            return false;
        } catch (WeaponDirection.Unavailable unavailable) {
            return finish();
        }
    }

    private void hit(Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        // For lengths of at least 0.5 this works out to max(width/2, length/128). Width 1 over 8
        // blocks gives max(1, 8)·8/64·0.5 = 0.5. Over 128 blocks it gives max(1, 0.5)·2·0.5 = 1.
        double inflate = Math.max(1, width * 64 / Math.max(0.5, length)) * length / 64 * 0.5;
        // A broad box query filtered by canHit comes first. A precise segment test against each
        // target's box follows.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(inflate),
                this::canHit)) {
            if (singleHit && hitOnce.contains(target.getUUID())
                    || !FlamingStrikeFire.intersects(from, to, target.getBoundingBox(), inflate)) continue;
            AABB box = target.getBoundingBox();
            // This is the point of the target's box nearest the origin. A block between the origin
            // and that point shields the target.
            Vec3 nearest = new Vec3(Math.max(box.minX, Math.min(from.x, box.maxX)),
                    Math.max(box.minY, Math.min(from.y, box.maxY)), Math.max(box.minZ, Math.min(from.z, box.maxZ)));
            if (level.clip(new ClipContext(from, nearest, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
                    .getType() != HitResult.Type.MISS) continue;
            // The hurt cooldown is cleared so that damage ticks closer together than the cooldown
            // still apply.
            target.invulnerableTime = 0;
            profile.run(() -> {
                // Damage is scaled by 1.4 through SkillHealth.health. Only a hurt that returns
                // true is recorded, so a rejected single hit can land on a later tick.
                if (target.hurt(Bursts.damage(caster), SkillHealth.health(damage))) {
                    if (singleHit) hitOnce.add(target.getUUID());
                    profile.hit(target, caster, from);
                }
            });
        }
    }

    private boolean canHit(LivingEntity target) {
        // The check excludes the caster, dead targets, spectators and allies in either direction.
        // Between players it follows the caster's canHarmPlayer rule.
        return target != caster && target.isAlive() && !target.isSpectator() && !target.isAlliedTo(caster)
                && !caster.isAlliedTo(target) && (!(caster instanceof Player player) || !(target instanceof Player other)
                || player.canHarmPlayer(other));
    }

    private boolean finish() {
        ended = true;
        FlightPacket.beamEnd(level, id, lastFrom);
        return true;
    }

    /**
     * Uses the same origin placement as castFixedOnce but without singleHit. Targets can be hit on
     * every damage tick, and every is capped at 1200.
     */
    public static void castFixedStage(ServerLevel level, LivingEntity caster, School school, float damage,
                                      int duration, int every, EffectCombatProfile profile, float width, double reach,
                                      boolean animate, Vec3 from, Vec3 direction) {
        if (level == null || caster == null || caster.level() != level) return;
        if (school == null || from == null
                || !Double.isFinite(from.lengthSqr()) || direction == null || !Double.isFinite(direction.lengthSqr())
                || direction.lengthSqr() < 1.0E-8 || duration < 1 || duration > 1200 || every < 1 || every > 1200
                || !Float.isFinite(width) || width <= 0 || width > 20 || !Double.isFinite(reach) || reach <= 0
                || reach > 128 || !Float.isFinite(damage) || damage < 0 || damage > 0 && profile == null)
            throw new IllegalArgumentException("Invalid authored beam release");
        SelectedBeam beam = new SelectedBeam(level, caster, school, damage, duration, every, profile, width, reach, animate);
        beam.fixedFrom = ForwardArcAim.frontOrigin(caster, from);
        Vec3 eye = caster.getEyePosition();
        BlockHitResult block = level.clip(new ClipContext(eye, beam.fixedFrom, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (block.getType() != HitResult.Type.MISS)
            beam.fixedFrom = block.getLocation().add(eye.subtract(beam.fixedFrom).normalize().scale(0.1));
        beam.fixedDirection = direction.normalize();
        EffectTicker.add(beam);
    }
}
