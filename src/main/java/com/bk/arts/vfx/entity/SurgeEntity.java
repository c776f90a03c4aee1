/*
 * A straight-flying effect projectile that draws a shaped arc of particle beads, or a ribboned
 * marble body, and on the server sweeps an area that damages living entities once each before it
 * detonates. It is built with `of`, configured through chained setters, and added to the world by
 * `spawn`, which must come last because it captures the weapon-direction frame that every callback
 * runs inside. Visual settings live in synced entity data so the client can draw them. Damage, the
 * pierced set and the callbacks are server-only fields. Each tick moves the entity by its velocity
 * plus the change in sway offset, optionally snaps it to the ground, then either draws on the
 * client or checks blocks and entities along the leading edge on the server, detonating at most
 * once.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.HorizontalHeavyArc;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.SkillHealth;
import com.bk.arts.vfx.effect.ThrownWeaponFrame;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.flight.Flight;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.MarbleDraw;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SurgeEntity extends Projectile {

    /**
     * Ids are handed out in the textual order of these static initializers, including the two
     * thrown-weapon accessors declared further down. Their defaults come from defineSynchedData.
     */
    private static final EntityDataAccessor<Byte> SHAPE = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> PALETTE = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    /**
     * A nonzero value swaps the thick and wide axes in drawArc, and gives the cut box its full
     * radius as vertical depth.
     */
    private static final EntityDataAccessor<Byte> VERTICAL = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    /**
     * R_FROM and R_TO are linearly interpolated over the lifetime by radiusNow, so the arc grows
     * or shrinks as it flies.
     */
    private static final EntityDataAccessor<Float> R_FROM = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> R_TO = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * This is the half-depth handed to the shape for bead placement and for its drawn length.
     */
    private static final EntityDataAccessor<Float> SPAN = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> GROUNDED = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    /**
     * A fixed roll in degrees; SPIN adds degrees per age on top. A zero roll on a non-vertical
     * surge also flattens the cut box in cutAlong.
     */
    private static final EntityDataAccessor<Float> ROLL = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SPIN = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Holds the SurgeBody ordinal. MARBLE turns on the client flight ribbon and the ghost left on
     * removal.
     */
    private static final EntityDataAccessor<Byte> BODY = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> BODY_FROM = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BODY_TO = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> FLIGHT_SCHOOL = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> FLIGHT_TIER = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> FLIGHT_L = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FLIGHT_RW = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> FLIGHT_RIBBON = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> FLIGHT_TRAIL = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> FLIGHT_FIGURE = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> FLIGHT_TILT = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> FLIGHT_SATS = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> SAT_R = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SAT_L = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SAT_SPIN = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FLIGHT_ROLL = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FLIGHT_SX = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Bit 1 is streak and bit 2 is fxFire, packed by flight() and unpacked in flightSpec().
     */
    private static final EntityDataAccessor<Byte> FLIGHT_STREAK = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> FLIGHT_SIZE = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The four sway amplitudes, the age at which a lob lands (SWAY_FLY), and a per-entity phase
     * offset, all read by swayAt.
     */
    private static final EntityDataAccessor<Float> SWAY_ORBIT = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SWAY_WOBBLE = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SWAY_SLITHER = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SWAY_LOB = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> SWAY_FLY = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SWAY_PHASE = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    /**
     * The sway offset already applied to the position. Each tick adds only the difference, so sway
     * stays an offset around the straight path instead of piling up.
     */
    private Vec3 swayLast = Vec3.ZERO;
    /**
     * Client-side positions, newest first, trimmed to ribbon + 1 entries by flightClientTick.
     */
    private final ArrayDeque<Vec3> flightHist = new ArrayDeque<>();
    private int flightTick;
    /**
     * Beads drawn per unit of shape length, clamped to 24..190. A drawn length of 5 gives ceil(35)
     * = 35 beads.
     */
    private static final double BEAD_DENSITY = 7.0;
    private static final int BEADS_MIN = 24;
    private static final int BEADS_MAX = 190;

    /**
     * The entity's own tick counter, separate from tickCount. It drives the lifetime, spin and
     * sway.
     */
    private int age;
    private float damage;
    private boolean pierce = true;
    /**
     * An identity set, so each entity is cut at most once for the whole flight, however many ticks
     * it stays inside the sweep.
     */
    private final Set<Entity> pierced = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Captured in spawn and re-entered around the impact and travel callbacks.
     */
    private WeaponDirection.Frame releaseFrame;
    private Consumer<Vec3> onImpact;
    private Consumer<Vec3> onTravel;
    /**
     * Set on the first detonation, so the splash and the impact callback never run twice, and
     * cutting stops afterwards.
     */
    private boolean spent;

    public SurgeEntity(EntityType<? extends SurgeEntity> type, Level level) {
        super(type, level);
        // Movement is done by hand in tick through setPos, without the engine's physics.
        this.noPhysics = true;
    }

    /**
     * The shape and palette are stored as ordinal bytes and decoded again by shape() and
     * palette().
     */
    public static SurgeEntity of(Level level, Vec3 at, SurgeShape shape, SurgePalette palette) {
        SurgeEntity surge = new SurgeEntity(WAEntities.SURGE.get(), level);
        surge.setPos(at.x, at.y, at.z);
        surge.entityData.set(SHAPE, (byte) shape.ordinal());
        surge.entityData.set(PALETTE, (byte) palette.ordinal());
        return surge;
    }

    public SurgeEntity heading(Vec3 direction, float speed) {
        setDeltaMovement(direction.normalize().scale(speed));
        return this;
    }

    /**
     * The velocity follows the usual look-vector convention. Yaw 0 with pitch 0 points along +Z,
     * yaw 90 along -X, and a positive pitch points downward through -sin(pitch).
     */
    public SurgeEntity heading(float yaw, float pitch, float speed) {
        float yr = yaw * Mth.DEG_TO_RAD;
        float pr = pitch * Mth.DEG_TO_RAD;
        float horiz = Mth.cos(pr);
        return heading(new Vec3(-Mth.sin(yr) * horiz, -Mth.sin(pr), Mth.cos(yr) * horiz), speed);
    }

    public SurgeEntity radius(float from, float to) {
        entityData.set(R_FROM, from);
        entityData.set(R_TO, to);
        return this;
    }

    public SurgeEntity span(float halfDepth) {
        entityData.set(SPAN, halfDepth);
        return this;
    }

    public SurgeEntity vertical() {
        entityData.set(VERTICAL, (byte) 1);
        return this;
    }

    public SurgeEntity roll(float degrees) {
        entityData.set(ROLL, degrees);
        return this;
    }

    /**
     * The rate is multiplied by age in drawArc. A value of 10 at age 9 adds 90 degrees to the
     * roll.
     */
    public SurgeEntity spin(float degreesPerAge) {
        entityData.set(SPIN, degreesPerAge);
        return this;
    }

    public SurgeEntity body(SurgeBody body, int rgb, float size) {
        return body(body, rgb, size, size);
    }

    /**
     * The size is interpolated from `from` to `to` by bodySize over the lifetime.
     */
    public SurgeEntity body(SurgeBody body, int rgb, float from, float to) {
        entityData.set(BODY, (byte) body.ordinal());
        entityData.set(COLOR, rgb);
        entityData.set(BODY_FROM, from);
        entityData.set(BODY_TO, to);
        return this;
    }

    /**
     * Forces the MARBLE body and derives one fixed collision radius from the body length. For
     * bodyL 2 a blade gets max(0.4, 0.9) = 0.9 and anything else gets max(0.3, 0.76) = 0.76. For
     * bodyL 0.5 they fall to the floors of 0.4 and 0.3.
     */
    public SurgeEntity flight(FlightSpec spec) {
        entityData.set(BODY, (byte) SurgeBody.MARBLE.ordinal());
        entityData.set(COLOR, spec.school().stops[4]);
        entityData.set(BODY_FROM, spec.bodyL());
        entityData.set(BODY_TO, spec.bodyL());
        float r = spec.isBlade() ? Math.max(0.4f, spec.bodyL() * 0.45f) : Math.max(0.3f, spec.bodyL() * 0.32f + 0.12f);
        entityData.set(R_FROM, r);
        entityData.set(R_TO, r);
        entityData.set(FLIGHT_SCHOOL, (byte) spec.school().ordinal());
        entityData.set(FLIGHT_TIER, (byte) spec.tier().ordinal());
        entityData.set(FLIGHT_L, spec.L());
        entityData.set(FLIGHT_RW, spec.rw());
        entityData.set(FLIGHT_RIBBON, spec.ribbon());
        entityData.set(FLIGHT_TRAIL, spec.trail());
        entityData.set(FLIGHT_FIGURE, (byte) spec.figure().ordinal());
        entityData.set(FLIGHT_TILT, spec.tilt());
        entityData.set(FLIGHT_ROLL, spec.roll());
        entityData.set(FLIGHT_SX, spec.sx());
        entityData.set(FLIGHT_STREAK, (byte) ((spec.streak() ? 1 : 0) | (spec.fxFire() ? 2 : 0)));
        entityData.set(FLIGHT_SIZE, spec.size());
        return this;
    }

    /**
     * flightAges is floored at 1 because swayAt divides by it for the lob arc.
     */
    public SurgeEntity sway(float orbit, float wobble, float slither, float lob, int flightAges, int phase) {
        entityData.set(SWAY_ORBIT, orbit);
        entityData.set(SWAY_WOBBLE, wobble);
        entityData.set(SWAY_SLITHER, slither);
        entityData.set(SWAY_LOB, lob);
        entityData.set(SWAY_FLY, Math.max(1, flightAges));
        entityData.set(SWAY_PHASE, phase);
        return this;
    }

    /**
     * Builds a frame from the current travel direction and sums the enabled sway terms. Orbit
     * circles at 0.18 rad per age, and each phase step shifts it by half a turn. Wobble mixes
     * unrelated frequencies. Slither swings sideways in the horizontal plane with a small 0.04
     * bounce. Lob is a parabola 4·lob·r(1−r) over the flight.
     */
    private Vec3 swayAt(int age) {
        float orbit = entityData.get(SWAY_ORBIT);
        float wobble = entityData.get(SWAY_WOBBLE);
        float slither = entityData.get(SWAY_SLITHER);
        float lob = entityData.get(SWAY_LOB);
        // Returns the shared Vec3.ZERO constant, which tick compares by identity to skip the sway
        // step.
        if (orbit == 0 && wobble == 0 && slither == 0 && lob == 0) {
            return Vec3.ZERO;
        }
        int phase = entityData.get(SWAY_PHASE);
        Vec3 travel = getDeltaMovement();
        Vec3 forward = travel.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : travel.normalize();
        // When travel is nearly vertical, crossing with +Y would give a near-zero vector, so +Z is
        // the reference instead.
        Vec3 aside = forward.cross(Math.abs(forward.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0)).normalize();
        Vec3 up = aside.cross(forward);
        Vec3 out = Vec3.ZERO;

        if (orbit != 0) {
            double a = age * 0.18 + phase * Math.PI;
            out = out.add(up.scale(Math.sin(a) * orbit)).add(aside.scale(Math.cos(a) * orbit));
        }
        if (wobble != 0) {
            out = out.add(up.scale(Math.sin(age * 0.31 + phase * 2.1) * wobble))
                    .add(aside.scale(Math.cos(age * 0.23 + phase * 1.3) * wobble));
        }
        if (slither != 0) {
            // The forward direction turned 90 degrees in the XZ plane. It stays zero when forward
            // is straight up or down, and then slither adds only the bounce.
            Vec3 around = new Vec3(-forward.z, 0, forward.x);
            around = around.lengthSqr() > 1.0E-8 ? around.normalize() : around;
            out = out.add(0, 0.04 * Math.abs(Math.sin(age * 0.5)), 0)
                    .add(around.scale(Math.sin(age * 0.28 + phase) * slither));
        }
        if (lob != 0) {
            // With lob 2 and SWAY_FLY 30, age 15 gives r = 0.5 and a height of 2, while age 30 and
            // later give r = 1 and a height of 0.
            double r = Math.max(0.0, Math.min(1.0, (double) age / entityData.get(SWAY_FLY)));
            out = out.add(0, 4 * lob * r * (1 - r), 0);
        }
        return out;
    }

    public SurgeEntity satellites(int count) {
        // The satellite count is clamped to 0..8 before it is narrowed to a byte.
        entityData.set(FLIGHT_SATS, (byte) Math.max(0, Math.min(8, count)));
        return this;
    }

    public SurgeEntity satellites(int count, float radius, float size, float spin) {
        satellites(count);
        entityData.set(SAT_R, radius);
        entityData.set(SAT_L, size);
        entityData.set(SAT_SPIN, spin);
        return this;
    }

    public int satelliteCount() { return entityData.get(FLIGHT_SATS); }
    public float satelliteRadius() { return entityData.get(SAT_R); }
    public float satelliteSize() { return entityData.get(SAT_L); }
    public float satelliteSpin() { return entityData.get(SAT_SPIN); }

    public int swayPhase() { return entityData.get(SWAY_PHASE); }
    public float flightRoll() { return entityData.get(FLIGHT_ROLL); }
    public float flightSx() { return entityData.get(FLIGHT_SX); }
    public boolean flightStreak() { return (entityData.get(FLIGHT_STREAK) & 1) != 0; }

    /**
     * Rebuilds a spec from the synced fields. bodyL comes from BODY_FROM, and the positions this
     * entity does not sync are filled with fixed zeros and ones.
     */
    public FlightSpec flightSpec() {
        return new FlightSpec(School.byOrdinal(entityData.get(FLIGHT_SCHOOL)),
                FlightSpec.Tier.byOrdinal(entityData.get(FLIGHT_TIER)), entityData.get(FLIGHT_L),
                entityData.get(BODY_FROM), entityData.get(FLIGHT_RW), entityData.get(FLIGHT_RIBBON),
                entityData.get(FLIGHT_TRAIL), 0, 0, 1.0f, 0, 0, 1.0f, 0, 0,
                FlightSpec.Figure.byOrdinal(entityData.get(FLIGHT_FIGURE)), entityData.get(FLIGHT_TILT),
                entityData.get(FLIGHT_ROLL), entityData.get(FLIGHT_SX),
                (entityData.get(FLIGHT_STREAK) & 1) != 0, (entityData.get(FLIGHT_STREAK) & 2) != 0,
                entityData.get(FLIGHT_SIZE));
    }

    /**
     * Returns a copy, so renderers can hold the list while the history keeps changing.
     */
    public List<Vec3> flightHist() { return new ArrayList<>(flightHist); }
    public int flightTick() { return flightTick; }

    /**
     * Run each client tick for marble bodies. It records the position, trims the history to ribbon
     * + 1, then draws the trail and any satellites in the travel direction, or along +X when the
     * entity is stationary.
     */
    private void flightClientTick() {
        FlightSpec spec = flightSpec();
        flightHist.addFirst(position());
        while (flightHist.size() > spec.ribbon() + 1) flightHist.removeLast();
        flightTick++;
        Vec3 mv = getDeltaMovement();
        Vec3 dir = mv.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : mv.normalize();
        Flight.trail(spec, flightHist(), dir, mv, false, flightTick, getId());
        byte sats = entityData.get(FLIGHT_SATS);
        if (sats > 0) {
            Flight.satellites(spec, position(), dir, mv, flightTick, sats, satelliteSize(),
                    satelliteRadius(), satelliteSpin());
        }
    }

    public SurgeEntity grounded() {
        entityData.set(GROUNDED, (byte) 1);
        return this;
    }

    public SurgeEntity lifetime(int ticks) {
        // Floored at 1, so lifeFraction never divides by zero.
        entityData.set(LIFETIME, Math.max(1, ticks));
        return this;
    }

    /**
     * Stores the owner's stagger context under "poise_reaction", which the callbacks and the cut
     * step read back. A damage of zero or less turns off cutting entirely.
     */
    public SurgeEntity hits(LivingEntity owner, float damage) {
        setOwner(owner);
        getPersistentData().putString("poise_reaction", StaggerContext.capture(owner));
        this.damage = damage;
        return this;
    }

    /**
     * This flag makes cutAlong use HorizontalHeavyArc.sweep for its hit box instead of the
     * inflated box.
     */
    public SurgeEntity withJumpableHeavyArc() {
        getPersistentData().putBoolean("bk_flat_heavy_arc", true);
        return this;
    }

    /**
     * Without piercing, the first tick that cuts any entity detonates at the leading edge and
     * removes the surge.
     */
    public SurgeEntity stopOnHit() {
        this.pierce = false;
        return this;
    }

    /**
     * The wrapper reads releaseFrame and the stored stagger context when it runs, not when it is
     * built, so calling this before spawn still uses the frame that spawn captures. Null clears
     * the callback.
     */
    public SurgeEntity onImpact(Consumer<Vec3> detonation) {
        this.onImpact = detonation == null ? null
                : at -> WeaponDirection.with(releaseFrame, () ->
                StaggerContext.with(getPersistentData().getString("poise_reaction"), () -> {
                    detonation.accept(at);
                    return null;
                }));
        return this;
    }

    /**
     * Wrapped the same way as onImpact. It receives the new center position every server tick
     * while the surge is live.
     */
    public SurgeEntity onTravel(Consumer<Vec3> sample) {
        this.onTravel = sample == null ? null
                : at -> WeaponDirection.with(releaseFrame, () ->
                StaggerContext.with(getPersistentData().getString("poise_reaction"), () -> {
                    sample.accept(at);
                    return null;
                }));
        return this;
    }

    /**
     * The frame is captured right before the entity is added, so configure everything first and
     * call this last.
     */
    public SurgeEntity spawn() {
        this.releaseFrame = WeaponDirection.current();
        level().addFreshEntity(this);
        return this;
    }

    public SurgeShape shape() {
        return SurgeShape.byOrdinal(entityData.get(SHAPE));
    }

    public SurgePalette palette() {
        return SurgePalette.byOrdinal(entityData.get(PALETTE));
    }

    public boolean isVertical() {
        return entityData.get(VERTICAL) != 0;
    }

    public boolean isGrounded() {
        return entityData.get(GROUNDED) != 0;
    }

    public int lifeTicks() {
        return Math.max(1, entityData.get(LIFETIME));
    }

    /**
     * For example, age 17 with the default 34-tick lifetime gives 0.5. The value is capped at 1
     * once the age runs past the lifetime.
     */
    public float lifeFraction() {
        return Math.min(1f, (float) age / lifeTicks());
    }

    public float lifeFraction(float partial) {
        return Math.min(1f, (age + partial) / lifeTicks());
    }

    public SurgeBody body() {
        return SurgeBody.byOrdinal(entityData.get(BODY));
    }

    public int tint() {
        return entityData.get(COLOR);
    }

    /**
     * Interpolates between BODY_FROM and BODY_TO, using the partial tick for smooth rendering.
     */
    public float bodySize(float partial) {
        float t = lifeFraction(partial);
        float from = entityData.get(BODY_FROM);
        return from + (entityData.get(BODY_TO) - from) * t;
    }

    public float ageWith(float partial) {
        return age + partial;
    }

    /**
     * The leading edge, offset along travel by the shape's lead distance for the current radius. A
     * stationary surge has no direction, so it returns its center.
     */
    public Vec3 headPos() {
        Vec3 travel = getDeltaMovement();
        if (travel.lengthSqr() < 1.0E-6) return position();
        return position().add(travel.normalize().scale(shape().lead(radiusNow())));
    }

    public float radiusNow() {
        float t = lifeFraction();
        float from = entityData.get(R_FROM);
        return from + (entityData.get(R_TO) - from) * t;
    }

    @Override
    public void tick() {
        super.tick();
        age++;

        // With a lifetime of 34 the surge moves for 34 ticks. On the 35th the server detonates at
        // the head unless something already did, and both sides discard.
        if (age > lifeTicks()) {
            if (!level().isClientSide && !spent) {
                detonate(headPos());
            }
            discard();
            return;
        }

        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        Vec3 sway = swayAt(age);
        // The new position is the old one plus velocity plus (sway − swayLast). When sway is off
        // on both ticks the step is skipped.
        if (sway != Vec3.ZERO || swayLast != Vec3.ZERO) {
            to = to.add(sway.subtract(swayLast));
            swayLast = sway;
        }
        if (isGrounded()) {
            // Probes below the new x/z from the old height and rides 0.1 above the first solid
            // surface. With no surface within range it keeps the unsnapped height.
            Float floor = surfaceUnder(level(), to.x, from.y, to.z);
            if (floor != null) to = new Vec3(to.x, floor + 0.1, to.z);
        }

        if (level().isClientSide) {
            if (body() == SurgeBody.MARBLE) flightClientTick();
            if (!ArtConfig.disableParticles()) drawArc();
        } else if (!spent) {
            // Collision is tested along the leading edge of the shape, not its center.
            Vec3 travel = getDeltaMovement();
            Vec3 lead = travel.lengthSqr() < 1.0E-6 ? Vec3.ZERO
                    : travel.normalize().scale(shape().lead(radiusNow()));
            Vec3 edgeFrom = from.add(lead);
            Vec3 edgeTo = to.add(lead);

            // Only block collision shapes stop the surge; fluids are ignored. Blocks are checked
            // before entities, so nothing past a wall is cut on the tick the wall is hit.
            HitResult struck = level().clip(new ClipContext(
                    edgeFrom, edgeTo, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (struck.getType() != HitResult.Type.MISS) {
                // The position is moved back by the lead, so the leading edge rests on the hit
                // point.
                setPos(struck.getLocation().subtract(lead));
                detonate(struck.getLocation());
                discard();
                return;
            }
            // cutAlong damages everything in reach whether or not the surge pierces. Only a
            // non-piercing surge ends here.
            if (cutAlong(edgeFrom, edgeTo) && !pierce) {
                detonate(edgeTo);
                discard();
                return;
            }
            if (onTravel != null) {
                // A failing callback is logged, so it cannot abort the tick or the movement below.
                try {
                    onTravel.accept(to);
                } catch (RuntimeException e) {
                    BKWeaponArts.LOGGER.error("surge trail failed", e);
                }
            }
        }

        // Both sides apply the same movement, so the client advances the surge itself each tick.
        setPos(to.x, to.y, to.z);
    }

    /**
     * Draws the shape as a row of particles. The forward, side and up vectors are built from
     * velocity, and the thick and wide axes are picked by the vertical flag and then rotated by
     * roll plus spin. Bead parameters run evenly from −1 to 1, and count is at least 24, so count
     * − 1 is never zero.
     */
    private void drawArc() {
        SurgeShape shape = shape();
        if (shape == SurgeShape.NONE) return;

        Vec3 travel = getDeltaMovement();
        if (travel.lengthSqr() < 1.0E-6) return;
        Vec3 forward = travel.normalize();

        Vec3 side = forward.cross(new Vec3(0, 1, 0));
        // Straight-up or straight-down travel makes the cross product vanish, so +X is used as the
        // side.
        if (side.lengthSqr() < 1.0E-6) side = new Vec3(1, 0, 0);
        side = side.normalize();
        Vec3 up = side.cross(forward).normalize();
        Vec3 thick = isVertical() ? up : side;
        Vec3 wide = isVertical() ? side : up;

        float spin = entityData.get(ROLL) + entityData.get(SPIN) * age;
        if (spin != 0) {
            // Rotates thick and wide together within their plane, keeping them perpendicular.
            double c = Math.cos(spin * Mth.DEG_TO_RAD);
            double s = Math.sin(spin * Mth.DEG_TO_RAD);
            Vec3 twisted = thick.scale(c).add(wide.scale(s));
            wide = wide.scale(c).subtract(thick.scale(s));
            thick = twisted;
        }

        double radius = radiusNow();
        double span = entityData.get(SPAN);
        // A drawn length of 40 gives 280, which is clamped to 190.
        int count = Mth.clamp((int) Math.ceil(shape.drawnLength(radius, span) * BEAD_DENSITY), BEADS_MIN, BEADS_MAX);
        SimpleParticleType id = palette().particle();

        Vec3 origin = position();
        for (int i = 0; i < count; i++) {
            double t = -1 + 2.0 * i / (count - 1);
            Vec3 at = origin.add(shape.beadAt(t, thick, forward, wide, radius, span));
            level().addParticle(id, at.x, at.y, at.z, 0, 0, 0);
        }
    }

    /**
     * Returns true only when an entity not cut before was hit this tick. The box spans head to
     * tail, inflated by the radius. A flat, unrolled arc gets only 0.55 of the radius in height:
     * radius 4 gives 2.2 vertically, plus 0.2 on every side.
     */
    private boolean cutAlong(Vec3 head, Vec3 tail) {
        if (damage <= 0) return false;

        double radius = radiusNow();
        double depth = entityData.get(ROLL) == 0 && !isVertical() ? radius * 0.55 : radius;
        AABB reach = getPersistentData().getBoolean("bk_flat_heavy_arc")
                ? HorizontalHeavyArc.sweep(head, tail, radius)
                : new AABB(head, tail).inflate(radius, depth, radius).inflate(0.2);

        Entity owner = getOwner();
        boolean hit = false;
        // The owner and already-pierced entities are skipped, and each new entity is recorded
        // before it is damaged.
        for (Entity entity : level().getEntities(this, reach, this::canCut)) {
            if (entity == owner || pierced.contains(entity)) continue;
            pierced.add(entity);
            cut(entity, owner);
            hit = true;
        }
        return hit;
    }

    public boolean hasCut(Entity entity) {
        return pierced.contains(entity);
    }

    /**
     * Only living, alive, pickable entities qualify, so items, projectiles and dead mobs pass
     * through.
     */
    private boolean canCut(Entity entity) {
        return entity.isAlive() && entity.isPickable() && entity instanceof LivingEntity;
    }

    private void splash(Vec3 at) {
        if (level() instanceof ServerLevel world) {
            // Runs only on the server level and sprays 14 particles along the travel direction.
            Bursts.spray(world, at, getDeltaMovement(), palette().particle(), 14, 0.42, 0.28, 0);
        }
    }

    private void detonate(Vec3 at) {
        if (spent) return;
        // spent is set before the callback runs, so a nested detonate from inside it does nothing.
        spent = true;
        splash(at);
        if (onImpact != null) {
            try {
                onImpact.accept(at);
            } catch (RuntimeException e) {
                BKWeaponArts.LOGGER.error("surge impact failed", e);
            }
        }
    }

    /**
     * Starts at floor(y + 2) and steps down 12 blocks, checking floor(y) + 1 down to floor(y) −
     * 10. It returns the top of the first block with a collision shape, or null. For y 64.3 it
     * checks blocks 65 down to 54.
     */
    public static Float surfaceUnder(BlockGetter world, double x, double y, double z) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(Mth.floor(x), Mth.floor(y + 2), Mth.floor(z));
        for (int i = 0; i < 12; i++) {
            at.move(0, -1, 0);
            if (!world.getBlockState(at).getCollisionShape(world, at).isEmpty()) return (float) (at.getY() + 1);
        }
        return null;
    }

    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        // Leaves a fading ghost of the marble's ribbon where it disappeared, using the recorded
        // history.
        if (body() == SurgeBody.MARBLE && !flightHist.isEmpty()) {
            MarbleDraw.ghost(flightSpec(), flightHist(), position());
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Entities this surge already cut are kept out of the base projectile hit checks too.
        return super.canHitEntity(entity) && !pierced.contains(entity);
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        // 16384 is 128 squared, so the entity renders within 128 blocks.
        return distanceSq < 16384;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // By default a surge grows from radius 1.6 to 4.2 over 34 ticks with a 1.75 half-depth.
        builder.define(SHAPE, (byte) 0);
        builder.define(PALETTE, (byte) 0);
        builder.define(VERTICAL, (byte) 0);
        builder.define(R_FROM, 1.6F);
        builder.define(R_TO, 4.2F);
        builder.define(SPAN, 1.75F);
        builder.define(LIFETIME, 34);
        builder.define(GROUNDED, (byte) 0);
        builder.define(ROLL, 0F);
        builder.define(SPIN, 0F);
        builder.define(BODY, (byte) 0);
        builder.define(COLOR, 0xFFFFFF);
        builder.define(BODY_FROM, 0.8F);
        builder.define(BODY_TO, 0.8F);
        builder.define(FLIGHT_SCHOOL, (byte) 0);
        builder.define(FLIGHT_TIER, (byte) 1);
        builder.define(FLIGHT_L, 1f);
        builder.define(FLIGHT_RW, 0.2f);
        builder.define(FLIGHT_RIBBON, 12);
        builder.define(FLIGHT_TRAIL, 1f);
        builder.define(FLIGHT_FIGURE, (byte) 0);
        builder.define(FLIGHT_TILT, 0f);
        builder.define(FLIGHT_SATS, (byte) 0);
        builder.define(SAT_R, 0.8f);
        builder.define(SAT_L, 0.5f);
        builder.define(SAT_SPIN, 0.2f);

        builder.define(FLIGHT_ROLL, 0f);
        builder.define(FLIGHT_SX, 1f);
        builder.define(FLIGHT_STREAK, (byte) 0);

        builder.define(FLIGHT_SIZE, 1f);

        builder.define(SWAY_ORBIT, 0f);
        builder.define(SWAY_WOBBLE, 0f);
        builder.define(SWAY_SLITHER, 0f);
        builder.define(SWAY_LOB, 0f);
        builder.define(SWAY_FLY, 30);
        builder.define(SWAY_PHASE, 0);
        builder.define(THROWN_ITEM, ItemStack.EMPTY);
        builder.define(THROWN_FRAME, new CompoundTag());
    }

    /**
     * The parsed thrown-weapon frame, built lazily and dropped whenever either thrown key changes.
     */
    private ThrownWeaponFrame cachedThrownFrame;

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clearing the cache on either key makes the next thrownWeaponFrame call re-parse the new
        // synced tag.
        if (key.equals(THROWN_FRAME) || key.equals(THROWN_ITEM)) {
            cachedThrownFrame = null;
        }
    }

    private static final EntityDataAccessor<ItemStack> THROWN_ITEM = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<CompoundTag> THROWN_FRAME = SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.COMPOUND_TAG);

    public ItemStack thrownWeapon() {
        return entityData.get(THROWN_ITEM);
    }

    /**
     * The stack and the pose are copied before storing, so later edits by the caller don't reach
     * the synced values.
     */
    public SurgeEntity thrownWeapon(ItemStack weapon, CompoundTag pose) {
        entityData.set(THROWN_ITEM, weapon.copy());
        entityData.set(THROWN_FRAME, pose.copy());
        return this;
    }

    public ThrownWeaponFrame thrownWeaponFrame() {
        if (cachedThrownFrame == null) {
            cachedThrownFrame = ThrownWeaponFrame.read(entityData.get(THROWN_FRAME));
        }
        return cachedThrownFrame;
    }

    /**
     * Resets invulnerableTime so the hit lands even right after other damage. The source is
     * indirect magic with the living owner, or plain magic otherwise. After a hit that applied,
     * the target's prior velocity is restored and hurtMarked is cleared, so the hit causes no
     * knockback before the poise reaction runs.
     */
    private void cut(Entity entity, Entity owner) {
        Vec3 carry = entity.getDeltaMovement();
        entity.invulnerableTime = 0;
        boolean applied = owner instanceof LivingEntity living
                ? entity.hurt(damageSources().indirectMagic(this, living), SkillHealth.projectile(damage, this))
                : entity.hurt(damageSources().magic(), SkillHealth.projectile(damage, this));
        if (applied) {
            entity.setDeltaMovement(carry);
            entity.hurtMarked = false;
            if (owner instanceof LivingEntity attacker && entity instanceof LivingEntity target) {
                VfxPoise.effectHit(target, attacker, damage,
                        getPersistentData().getString("poise_reaction"), position());
            }
        }
    }
}
