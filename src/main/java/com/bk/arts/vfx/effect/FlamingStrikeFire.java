/*
 * Fires six fire bolts in a fan from one point, and then keeps each bolt's end point burning as a
 * damaging sphere. The constructor fixes the random directions and sends each bolt's visual once.
 * cast checks its arguments and hands the effect to EffectTicker, which calls tick until it
 * returns true. Each tick sweeps only the part of the flight covered in that tick as a thin
 * capsule, and after the flight time it tests a wider sphere at every tip. The hit set is shared
 * by all bolts and all ticks, so an entity is damaged at most once per cast.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.Sfx;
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
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FlamingStrikeFire implements TickingEffect {
    public static final int SHOTS = 6;
    public static final double SPEED = 8.0;
    public static final double FLIGHT_SECONDS = 0.17;
    public static final double LINGER_SECONDS = 0.60;
    public static final double FLIGHT_RADIUS = 0.10;
    public static final double LINGER_RADIUS = 0.80;
    public static final double SOURCE_STANCE = 10.0;
    public static final double MOD_POISE = 100.0;
    private static final FlightSpec VISUAL = FlightSpec.of(School.FIRE, FlightSpec.Tier.MID, 0.60f, 0.20f, 0, 0f, 14, 4);

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 origin;
    private final Vec3[] directions = new Vec3[SHOTS];
    /**
     * UUIDs of entities damaged by any bolt of this cast. An entry is added only when hurt
     * succeeds, so a hit that was refused can still land on a later tick.
     */
    private final Set<UUID> hit = new HashSet<>();
    private final float damage;
    private final double poise;
    private final double stance;
    private final String reaction;
    private int age;
    /**
     * Becomes true after the tick that first reaches the flight time, so the tip visual is sent
     * once per bolt and not on every lingering tick.
     */
    private boolean tipsDrawn;

    private FlamingStrikeFire(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction,
                              float damage, double poise, double stance, String reaction) {
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.poise = poise;
        this.stance = stance;
        this.reaction = reaction;
        // Builds an orthonormal frame around the aim. sideways is forward crossed with world up;
        // when aiming straight up or down that product vanishes, so world X is used instead.
        Vec3 forward = direction.normalize();
        Vec3 sideways = forward.cross(new Vec3(0.0, 1.0, 0.0));
        if (sideways.lengthSqr() < 1.0E-8) sideways = new Vec3(1.0, 0.0, 0.0);
        sideways = sideways.normalize();
        Vec3 above = sideways.cross(forward).normalize();
        for (int i = 0; i < SHOTS; i++) {
            // Spreads the yaw from -90 to +90 degrees in 36-degree steps (-90, -54, -18, 18, 54,
            // 90), with each step jittered by up to ±5 degrees. climb tilts each bolt by up to ±15
            // degrees.
            double planned = -90.0 + 36.0 * i + (level.random.nextDouble() * 2.0 - 1.0) * 5.0;
            double climb = (level.random.nextDouble() * 2.0 - 1.0) * 15.0;
            double planAngle = Math.toRadians(planned);
            double climbAngle = Math.toRadians(climb);
            // Converts angles to a vector in the local frame: both angles at 0 give forward, and a
            // plan angle of 90 gives sideways.
            directions[i] = forward.scale(Math.cos(planAngle) * Math.cos(climbAngle))
                    .add(sideways.scale(Math.sin(planAngle) * Math.cos(climbAngle)))
                    .add(above.scale(Math.sin(climbAngle))).normalize();
            FlightPacket.hand(level, VISUAL, origin, directions[i], 7);
        }
        Sfx.moment(level, origin, Sfx.Family.FIRE, Sfx.Moment.BREATH, 1.10f);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction, float damage) {
        cast(level, caster, origin, direction, damage, MOD_POISE, SOURCE_STANCE, "medium");
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction, float damage,
                            double poise, double stance, String reaction) {
        // Missing arguments or a caster in another level make the cast do nothing. Non-finite or
        // negative numbers and a zero-length direction throw instead.
        if (level == null || caster == null || origin == null || direction == null
                || caster.level() != level) return;
        if (!finite(origin) || !finite(direction) || direction.lengthSqr() < 1.0E-8
                || !Float.isFinite(damage) || damage < 0.0f
                || !Double.isFinite(poise) || poise < 0.0
                || !Double.isFinite(stance) || stance < 0.0) throw new IllegalArgumentException(
                        "Invalid Flaming Strike fire stage");
        // A null reaction falls back to "medium", the same as the short overload.
        EffectTicker.add(new FlamingStrikeFire(level, caster, origin, direction, damage, poise, stance,
                reaction == null ? "medium" : reaction));
    }

    @Override public boolean tick() {
        // Ends the effect early if the caster dies, is removed or changes level.
        if (!caster.isAlive() || caster.isRemoved() || caster.level() != level) return true;
        // Elapsed seconds at the start and end of this tick, at 20 ticks per second. The first
        // call gives 0.0 and 0.05; the fourth gives 0.15 and 0.2, which crosses the 0.17-second
        // flight time.
        double before = age / 20.0;
        double after = ++age / 20.0;
        if (before >= FLIGHT_SECONDS + LINGER_SECONDS) return true;
        for (Vec3 line : directions) {
            // Flight ends 8 × 0.17 = 1.36 blocks from origin.
            Vec3 tip = origin.add(line.scale(SPEED * FLIGHT_SECONDS));
            // Sweeps only this tick's slice of the path, clamped at the tip. The first three ticks
            // cover 0–0.4, 0.4–0.8 and 0.8–1.2 blocks, and the fourth covers 1.2–1.36.
            if (before < FLIGHT_SECONDS) {
                hitSegment(origin.add(line.scale(SPEED * before)),
                        origin.add(line.scale(SPEED * Math.min(after, FLIGHT_SECONDS))), FLIGHT_RADIUS);
            }
            if (after >= FLIGHT_SECONDS) {
                if (!tipsDrawn) FlightPacket.hand(level, VISUAL, tip, line, 8);
                // A zero-length segment with a 0.8 radius makes the tip act as a sphere.
                hitSegment(tip, tip, LINGER_RADIUS);
            }
        }
        // Set after the loop so that every bolt sends its tip visual on the same tick.
        if (after >= FLIGHT_SECONDS) tipsDrawn = true;
        // Returns true on the 16th tick, when after reaches 0.80 s and passes 0.77 s.
        return after >= FLIGHT_SECONDS + LINGER_SECONDS;
    }

    private boolean canHit(LivingEntity entity) {
        return entity != caster && entity.isAlive() && !entity.isSpectator()
                && !hit.contains(entity.getUUID())
                && !entity.isAlliedTo(caster) && !caster.isAlliedTo(entity)
                && (!(caster instanceof Player attacker) || !(entity instanceof Player victim) || attacker.canHarmPlayer(victim));
    }

    /** Ternary search for the segment point closest to the box, then compares it with the radius. */
    static boolean intersects(Vec3 start, Vec3 end, AABB box, double radius) {
        // delta is the displacement from start to end.
        Vec3 delta = end.subtract(start);
        double from = 0.0, to = 1.0;
        // The distance from a point on the segment to a box is convex in the parameter, so each
        // step drops the third of [from, to] that cannot hold the minimum. Thirty-two steps shrink
        // the interval to about 2.3e-6 of the segment.
        for (int i = 0; i < 32; i++) {
            double firstPoint = (from * 2.0 + to) / 3.0;
            double secondPoint = (from + to * 2.0) / 3.0;
            if (distanceSquared(start.add(delta.scale(firstPoint)), box)
                    <= distanceSquared(start.add(delta.scale(secondPoint)), box)) {
                to = secondPoint;
            } else {
                from = firstPoint;
            }
        }
        // Also tests both end points, which covers the zero-length tip case where every probe
        // coincides. The 1e-9 slack absorbs rounding.
        double closest = Math.min(Math.min(distanceSquared(start, box), distanceSquared(end, box)),
                distanceSquared(start.add(delta.scale((from + to) * 0.5)), box));
        return closest <= radius * radius + 1.0E-9;
    }

    private static double distanceSquared(Vec3 point, AABB box) {
        // On each axis the gap is positive outside the box and clamps to 0 inside. The squared sum
        // is the squared distance, which is 0 for any point inside.
        double x = Math.max(box.minX - point.x, Math.max(0.0, point.x - box.maxX));
        double y = Math.max(box.minY - point.y, Math.max(0.0, point.y - box.maxY));
        double z = Math.max(box.minZ - point.z, Math.max(0.0, point.z - box.maxZ));
        return x * x + y * y + z * z;
    }

    private static boolean finite(Vec3 value) {
        return Double.isFinite(value.x) && Double.isFinite(value.y)
                && Double.isFinite(value.z);
    }

    private void hitSegment(Vec3 start, Vec3 end, double radius) {
        if (damage <= 0.0f) return;
        // Broad phase: a box around the segment, grown by the radius. The exact segment test
        // follows.
        AABB lane = new AABB(start, end).inflate(radius);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, lane, this::canHit)) {
            AABB victimBox = victim.getBoundingBox();
            if (!intersects(start, end, victimBox, radius)) continue;
            // The line-of-sight target is the point of the victim's box nearest the cast origin,
            // not the bolt's position, so a block between origin and victim stops even the
            // lingering tip.
            Vec3 impact = new Vec3(
                    Math.max(victimBox.minX, Math.min(origin.x, victimBox.maxX)),
                    Math.max(victimBox.minY, Math.min(origin.y, victimBox.maxY)),
                    Math.max(victimBox.minZ, Math.min(origin.z, victimBox.maxZ)));
            if (level.clip(new ClipContext(origin, impact, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
            // Only a successful hurt records the victim and applies the poise reaction, with
            // origin as its source.
            if (victim.hurt(Bursts.damage(caster), SkillHealth.health(damage))) {
                hit.add(victim.getUUID());
                VfxPoise.fixedHit(victim, caster, poise, stance, reaction, origin);
            }
        }
    }
}
