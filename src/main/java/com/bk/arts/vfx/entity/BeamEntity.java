/*
 * Fires a beam from a point in front of its owner: it first charges in place, then casts a straight ray
 * that can sweep sideways, grow toward its tip and stop at blocks. Builder calls set the synced
 * data and must come before spawn(). spawn() either releases at once when there is no charge or
 * links the charge to a pending animation release. Each server tick the beam is dropped if its
 * owner is gone, its age follows the release, it re-aims while charging and it sets RELEASED once
 * the age reaches the charge, after which it runs the tip callback and periodic damage along the
 * ray. The client only draws particles from the synced state.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.SkillHealth;
import com.bk.arts.vfx.effect.Spectacle;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BeamEntity extends Entity {

    /**
     * These synced values are all the client knows about the beam; anything the particle drawing
     * reads has to be kept here, not in a plain field.
     */
    private static final EntityDataAccessor<Byte> STYLE = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> PALETTE = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SWEEP = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> REACH = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> TRAVEL = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MUZZLE_FORWARD = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> MUZZLE_DROP = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    private static final double SHAFT_DENSITY = 2.4;
    private static final int SHAFT_MAX = 90;

    /**
     * Ticks since spawn, counted separately on each side; the beam charges while age is below the
     * charge and fires from then on. On the server advanceRelease may overwrite it, and on the
     * client tick() clamps it to the synced release flag.
     */
    private int age;

    /**
     * Set by spawn() and replaced on every charging tick by recentreFacing; the onTick wrapper
     * reads it when it runs, so callbacks see the latest aim.
     */
    private WeaponDirection.Frame releaseFrame;

    /**
     * Requested pitch minus the weapon's pitch when heading() ran, added again on every re-aim so
     * the tilt is kept. Example: pitch 10 with weapon pitch 4 gives 6, and a later weapon pitch of
     * 8 gives PITCH 14.
     */
    private float weaponPitchOffset;

    /**
     * Server-only; while it is set and the beam has not fired, the age follows this token's
     * elapsed ticks. It is cleared on release.
     */
    private AnimationRelease.Token pendingRelease;

    private int pendingOffset;

    /**
     * Server-side copy of RELEASED, always set together with the synced flag.
     */
    private boolean serverReleased;

    private static final EntityDataAccessor<Boolean> RELEASED = SynchedEntityData
            .defineId(BeamEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * caster, damage and hitEvery live only on the server and are set by hits(); without a caster
     * fireTick deals no damage.
     */
    private LivingEntity caster;

    private float damage;

    private int hitEvery = 4;

    private Consumer<Vec3> onTick;

    public BeamEntity(EntityType<? extends BeamEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Builds an unspawned beam. Style and palette are stored as enum ordinals in bytes and decoded
     * by byId and byOrdinal, so reordering either enum changes what existing values mean.
     */
    public static BeamEntity of(Level level, Vec3 position, BeamStyle style, SurgePalette palette) {
        var beam = new BeamEntity(WAEntities.BEAM.get(), level);
        beam.setPos(position.x, position.y, position.z);
        beam.entityData.set(STYLE, (byte) style.ordinal());
        beam.entityData.set(PALETTE, (byte) palette.ordinal());
        return beam;
    }

    /**
     * Records the pitch offset against WeaponDirection.current(), or 0 when that is null; muzzleAt
     * reads YAW, so call this before it.
     */
    public BeamEntity heading(float yaw, float pitch) {
        this.entityData.set(YAW, yaw);
        this.entityData.set(PITCH, pitch);

        var aim = WeaponDirection.current();
        this.weaponPitchOffset = aim == null ? 0F : pitch - aim.pitch();
        return this;
    }

    /**
     * The sweep is added to yaw once per firing tick; see direction().
     */
    public BeamEntity sweep(float degreesPerTick) {
        this.entityData.set(SWEEP, degreesPerTick);
        return this;
    }

    public BeamEntity width(float width) {
        this.entityData.set(WIDTH, width);
        return this;
    }

    public BeamEntity reach(float reach) {
        this.entityData.set(REACH, reach);
        return this;
    }

    /**
     * Tip growth in blocks per firing tick; zero or less shows the full length at once (see
     * length()).
     */
    public BeamEntity travel(float blocksPerTick) {
        this.entityData.set(TRAVEL, blocksPerTick);
        return this;
    }

    public BeamEntity charge(int ticks) {
        this.entityData.set(CHARGE, Math.max(0, ticks));
        return this;
    }

    public BeamEntity lifetime(int ticks) {
        this.entityData.set(LIFETIME, Math.max(1, ticks));
        return this;
    }

    /**
     * -1 means no owner: the muzzle is then the entity's own position and ownerGone() is always
     * false.
     */
    public BeamEntity owner(Entity owner) {
        this.entityData.set(OWNER, owner == null ? -1 : owner.getId());
        return this;
    }

    public BeamEntity muzzleOffset(float forward, float drop) {
        this.entityData.set(MUZZLE_FORWARD, forward);
        this.entityData.set(MUZZLE_DROP, drop);
        return this;
    }

    /**
     * Turns a world point into the forward and drop offsets that muzzle() uses, measured from 0.82
     * of the owner's eye height. Only the part along the yaw bearing is kept and any sideways
     * part is lost. Example: with yaw 0 and a point 2 blocks toward +z and 0.3 below, forward is 2
     * and drop is 0.3.
     */
    public BeamEntity muzzleAt(Entity owner, Vec3 world) {
        if (owner == null || world == null) {
            return this;
        }
        var eye = owner.position()
                .add(0D, owner.getEyeHeight() * 0.82D, 0D);
        var bearing = Math.toRadians(this.entityData.get(YAW));
        var local = world.subtract(eye);
        float forward = (float) (local.x * -Math.sin(bearing)
                                 + local.z * Math.cos(bearing));
        float drop = (float) -local.y;
        return muzzleOffset(forward, drop);
    }

    /**
     * Stores the caster's stagger context in persistent data under poise_reaction; the onTick
     * wrapper and fireTick read it back. everyTicks is raised to at least 1.
     */
    public BeamEntity hits(LivingEntity caster, float damage, int everyTicks) {
        this.caster = caster;

        this.getPersistentData().putString("poise_reaction",
                StaggerContext.capture(caster));
        this.damage = damage;
        this.hitEvery = Math.max(1, everyTicks);
        return this;
    }

    /**
     * Wraps the callback so it runs inside the release frame and the stagger context. A null
     * callback removes it.
     */
    public BeamEntity onTick(Consumer<Vec3> tipEachFiringTick) {
        this.onTick = tipEachFiringTick == null ? null
                : tip -> WeaponDirection.with(this.releaseFrame,
                        () -> StaggerContext.with(
                                this.getPersistentData().getString("poise_reaction"),
                                () -> {
                                    tipEachFiringTick.accept(tip);
                                    return null;
                                }));
        return this;
    }

    /**
     * Must end the builder chain. With charge 0 the server fires at once. With a charge and a
     * caster, the release token comes from the Spectacle clock with its beat offset, or is
     * captured from the caster's animation. With a charge but no caster there is no token and the
     * age simply counts up to the charge.
     */
    public BeamEntity spawn() {
        this.releaseFrame = WeaponDirection.current();
        if (!this.level().isClientSide && getCharge() == 0) {
            this.serverReleased = true;
            this.entityData.set(RELEASED, true);
        }
        if (!this.level().isClientSide && getCharge() > 0 && this.caster != null) {
            var clock = Spectacle.releaseClock();
            this.pendingRelease = clock == null ? AnimationRelease.capture(this.caster)
                    : clock.token();
            this.pendingOffset = clock == null ? 0 : clock.beatTick();
        }
        this.level().addFreshEntity(this);
        return this;
    }

    public BeamStyle getStyle() {
        return BeamStyle.byId(this.entityData.get(STYLE));
    }

    public SurgePalette palette() {
        return SurgePalette.byOrdinal(this.entityData.get(PALETTE));
    }

    public float getWidth() {
        return this.entityData.get(WIDTH);
    }

    public float getReach() {
        return this.entityData.get(REACH);
    }

    public int getCharge() {
        return this.entityData.get(CHARGE);
    }

    /**
     * Never below 1, whatever the synced value.
     */
    public int getLifetime() {
        return Math.max(1, this.entityData.get(LIFETIME));
    }

    /**
     * Share of the firing window used so far, negative while charging. Example: charge 10,
     * lifetime 30, age 15 gives 5/20 = 0.25. The divisor is at least 1 when lifetime does not
     * exceed charge.
     */
    public float fireProgress() {
        return (float) (this.age - getCharge()) / Math.max(1, getLifetime() - getCharge());
    }

    public boolean isFiring() {
        return this.entityData.get(RELEASED);
    }

    /**
     * True when the owner entity can't be found in the level or is dead.
     */
    private boolean ownerGone() {
        int id = this.entityData.get(OWNER);
        if (id < 0) {
            return false;
        }
        var owner = this.level().getEntity(id);
        return owner == null || !owner.isAlive();
    }

    /**
     * Worked out from the owner's feet on every call, so the muzzle follows the owner. It uses the
     * base YAW without sweep and has no sideways offset.
     */
    public Vec3 muzzle() {
        int id = this.entityData.get(OWNER);
        if (id >= 0) {
            var owner = this.level().getEntity(id);
            if (owner != null && owner.isAlive()) {
                var feet = owner.position();
                var bearing = Math.toRadians(this.entityData.get(YAW));
                double forward = this.entityData.get(MUZZLE_FORWARD);
                return new Vec3(
                        feet.x - Math.sin(bearing) * forward,
                        feet.y + owner.getEyeHeight() * 0.82D - this.entityData.get(MUZZLE_DROP),
                        feet.z + Math.cos(bearing) * forward);
            }
        }
        return this.position();
    }

    /**
     * Unit aim vector; positive pitch points down. Sweep only builds up after the charge: 3
     * degrees per tick with charge 5 at age 9 adds 12 degrees to the yaw.
     */
    public Vec3 direction() {
        float sweep = this.entityData.get(SWEEP)
                * Math.max(0, this.age - getCharge());
        float yaw = (this.entityData.get(YAW) + sweep)
                    * Mth.DEG_TO_RAD;
        float pitch = this.entityData.get(PITCH)
                      * Mth.DEG_TO_RAD;
        float horizontal = Mth.cos(pitch);
        return new Vec3(
                -Mth.sin(yaw) * horizontal,
                -Mth.sin(pitch),
                Mth.cos(yaw) * horizontal);
    }

    /**
     * Casts a ray against block colliders on every call. When travel is positive the length grows
     * per firing tick: travel 2 and charge 5 give 2 blocks at age 5 and 6 blocks at age 7, capped
     * at the block hit or at the reach.
     */
    public double length() {
        var from = muzzle();
        var to = from.add(direction()
                .scale(getReach()));
        var hit = this.level().clip(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        double wall = hit.getType() == HitResult.Type.MISS ? getReach() : hit.getLocation()
                .distanceTo(from);
        float travel = this.entityData.get(TRAVEL);
        if (travel <= 0F) {
            return wall;
        }
        return Math.min(wall, travel * Math.max(0, this.age - getCharge() + 1));
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards here; the client waits for the removal to sync.
        if (!this.level().isClientSide && ownerGone()) {
            this.discard();
            return;
        }
        if (!advanceRelease()) {
            return;
        }
        // On the client the age follows the synced release state.
        if (this.level().isClientSide) {
            if (!isFiring()) {
                // Before the release syncs, the client age is held at no more than charge-1, so
                // charge particles never run past full. After the release it starts at the charge
                // or later, so progress begins at zero.
                this.age = Math.min(this.age, Math.max(0, getCharge() - 1));
            } else {
                this.age = Math.max(this.age, getCharge());
            }
        }
        if (!recentreFacing()) {
            return;
        }
        // advanceRelease caps age at the charge, so the age reaches the charge once the token's
        // elapsed ticks, less the offset, reach it. Dropping the token stops the age from being
        // overwritten after that.
        if (!this.level().isClientSide && !this.serverReleased && this.age >= getCharge()) {
            this.serverReleased = true;
            this.pendingRelease = null;
            this.entityData.set(RELEASED, true);
        }
        if (this.level().isClientSide) {
            if (!ArtConfig.disableParticles()) {
                if (isFiring()) {
                    drawShaft();
                } else {
                    drawCharge();
                }
            }
        } else if (isFiring()) {
            fireTick();
        }
        // Lifetime counts from spawn and includes the charge: lifetime 20 runs the body for ages 0
        // through 20, then discards.
        this.age++;
        if (this.age > getLifetime()) {
            this.discard();
        }
    }

    /** Syncs the charge age to the pending release; returns false if the beam was discarded. */
    private boolean advanceRelease() {
        // Acts only on the server while a token is waiting.
        if (this.level().isClientSide || this.serverReleased || this.pendingRelease == null) {
            return true;
        }
        if (this.pendingRelease.cancelled()) {
            this.discard();
            return false;
        }
        // Example: charge 10, offset 3 and elapsed 8 give age 5; the result stays within
        // 0..charge.
        this.age = Math.min(getCharge(),
                Math.max(0, this.pendingRelease.elapsedTicks() - this.pendingOffset));
        return true;
    }

    /** Re-aims the beam along the owner's weapon; returns false if the beam was discarded. */
    private boolean recentreFacing() {
        // Re-aims only on the server while charging, so the aim is fixed from release on. A
        // missing or non-living owner keeps the current aim.
        if (this.level().isClientSide || this.serverReleased) {
            return true;
        }
        int id = this.entityData.get(OWNER);
        if (id < 0) {
            return true;
        }
        if (!(this.level().getEntity(id) instanceof LivingEntity owner)) {
            return true;
        }
        try {
            var fixed = WeaponDirection.launchFrame(owner);
            this.releaseFrame = fixed;
            this.entityData.set(YAW, fixed.yaw());
            this.entityData.set(PITCH, fixed.pitch() + this.weaponPitchOffset);
        } catch (WeaponDirection.Unavailable unavailable) {
            this.discard();
            return false;
        }
        return true;
    }

    /**
     * Draws particles only at the muzzle and the tip. The core grows from 45% to 100% of the width
     * over the first seventh of the firing window: at progress 0.07 it is about 0.72 widths.
     * TORRENT draws larger and denser clusters.
     */
    private void drawShaft() {
        var from = muzzle();
        var axis = direction();
        double shaftLength = length();
        float progress = fireProgress();
        double core = getWidth() * (0.45D + 0.55D * Math.min(1D, progress * 7D));
        boolean torrent = getStyle() == BeamStyle.TORRENT;
        cluster(from, core * (torrent ? 1.4D : 1D), torrent ? 8 : 4);
        cluster(from.add(axis.scale(shaftLength)),
                core * (torrent ? 2.2D : 1.5D),
                torrent ? 14 : 8);
    }

    /**
     * Sparks on a sphere shrinking from 7 to 3 widths as the charge fills, each moving a quarter
     * of the way back to the muzzle, plus a core growing from 0.6 to 2.8 widths. With no charge,
     * done is 1.
     */
    private void drawCharge() {
        var at = muzzle();
        float done = getCharge() <= 0 ? 1F : (float) this.age / getCharge();
        double spread = getWidth() * (7D - 4D * done);
        var spark = palette().particle();
        for (int i = 0; i < 14; i++) {
            double a = this.random.nextDouble() * Math.PI * 2D;
            // A uniform z together with a uniform angle spreads directions evenly over the sphere.
            double z = this.random.nextDouble() * 2D - 1D;
            double ring = Math.sqrt(1D - z * z);
            var point = at.add(new Vec3(Math.cos(a) * ring, z, Math.sin(a) * ring)
                    .scale(spread));
            var pull = at.subtract(point)
                    .scale(0.25D);
            this.level().addParticle(spark, point.x, point.y, point.z, pull.x, pull.y, pull.z);
        }
        cluster(at, getWidth() * (0.6D + 2.2D * done), 10);
    }

    private void cluster(Vec3 centre, double spread, int count) {
        var spark = palette().particle();
        for (int i = 0; i < count; i++) {
            double a = this.random.nextDouble() * Math.PI * 2D;
            double z = this.random.nextDouble() * 2D - 1D;
            double ring = Math.sqrt(1D - z * z);
            // The cube root spreads points evenly through the ball's volume instead of crowding
            // them near the centre.
            double reach = spread * Math.cbrt(this.random.nextDouble());
            var point = centre.add(new Vec3(Math.cos(a) * ring, z, Math.sin(a) * ring)
                    .scale(reach));
            this.level().addParticle(spark, point.x, point.y, point.z, 0D, 0D, 0D);
        }
    }

    /**
     * Clamps the projection to the segment. Example: segment (0,0,0) to (10,0,0) and point
     * (12,1,0) give along 1.2, clamped to 1, so the distance is √5. A segment with squared length
     * under 1e-6 is treated as its start.
     */
    private static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        var edge = end.subtract(start);
        double span = edge.lengthSqr();
        if (span < 1.0e-6D) {
            return point.distanceTo(start);
        }
        double along = Mth.clamp(point.subtract(start)
                .dot(edge) / span, 0D, 1D);
        return point.distanceTo(start.add(edge.scale(along)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STYLE, (byte) 0)
                .define(PALETTE, (byte) 0)
                .define(YAW, 0F)
                .define(PITCH, 0F)
                .define(SWEEP, 0F)
                .define(WIDTH, 0.6F)
                .define(REACH, 32F)
                .define(CHARGE, 0)
                .define(RELEASED, false)
                .define(LIFETIME, 20)
                .define(OWNER, -1)
                .define(TRAVEL, 0F)
                .define(MUZZLE_FORWARD, 0F)
                .define(MUZZLE_DROP, 0F);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 256D * 256D;
    }

    /**
     * Runs the tip callback on every firing tick and logs its exceptions, so a failing callback
     * does not stop the damage.
     */
    private void fireTick() {
        var from = muzzle();
        var to = from.add(direction()
                .scale(length()));
        if (this.onTick != null) {
            try {
                this.onTick.accept(to);
            } catch (RuntimeException e) {
                BKWeaponArts.LOGGER.error("beam tick failed", e);
            }
        }
        if (this.caster == null || this.damage <= 0F) {
            return;
        }
        // Counted from the release: with hitEvery 4, damage comes on firing ticks 0, 4, 8 and so
        // on.
        if ((this.age - getCharge()) % this.hitEvery != 0) {
            return;
        }
        // The hit radius is at least 0.9: width 0.6 gives 0.9, width 1 gives 1.3. The box only
        // gathers candidates, and the distance from each target's box centre to the segment
        // decides the hit.
        double hitRadius = Math.max(0.9D, getWidth() * 1.3D);
        var box = new AABB(from, to).inflate(hitRadius);
        var candidates = this.level().getEntitiesOfClass(LivingEntity.class, box,
                target -> target != this.caster
                           && target.isAlive()
                           && !target.isAlliedTo(this.caster));
        var source = this.caster.damageSources().indirectMagic(this.caster, this.caster);
        for (LivingEntity target : candidates) {
            if (distanceToSegment(target.getBoundingBox().getCenter(), from, to) > hitRadius) {
                continue;
            }
            // Resetting the invulnerability timer lets each interval's hit land even if the target
            // was hurt just before.
            target.invulnerableTime = 0;
            // The poise effect only follows damage that landed, using the muzzle as its origin.
            if (target.hurt(source, SkillHealth.health(this.damage))) {
                VfxPoise.effectHit(target, this.caster, this.damage,
                        this.getPersistentData()
                                .getString("poise_reaction"),
                        from);
            }
        }
    }
}
