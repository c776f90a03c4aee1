/* Stand-in for the host: base entity: position, size from its type, motion with block collision, rotation,
 * synced data, persistent data, teams (stand-in setTeam) and save/load of Pos and Motion. */
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    /**
     * The UUID is derived from the numeric id here, so each run repeats it; the host draws a
     * random UUID.
     */
    private UUID uuid = UUID.nameUUIDFromBytes(("entity-" + id).getBytes(StandardCharsets.UTF_8));
    /**
     * This is seeded with the entity id here, while the host's entity random is unseeded.
     */
    protected final RandomSource random = RandomSource.create(id);
    protected final SynchedEntityData entityData;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public int invulnerableTime;
    public int tickCount;
    public double xo, yo, zo;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    private boolean onGround;
    private boolean removed;
    private String team;
    private CompoundTag persistentData;
    private int ticksFrozen;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        // The base class defines no synced values here, so a subclass's first defineId gets id 0;
        // the host's Entity defines its own values first, so subclass ids start higher.
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }

    // ---- ticking and lifecycle

    public void tick() { baseTick(); }

    /**
     * The host's baseTick also handles fire, water and portals; here only the previous position,
     * tick count and invulnerability countdown change.
     */
    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    /**
     * Only a flag is set here; the host also removes the entity from its level.
     */
    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public void onClientRemoval() {
    }

    // ---- position, size, motion

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = getBbWidth() / 2.0F;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return 0.85F * getBbHeight(); }
    public Vec3 getEyePosition() { return position.add(0.0, getEyeHeight(), 0.0); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    /**
     * This is always false here; the host reads the no-gravity flag from synced data.
     */
    public boolean isNoGravity() { return false; }

    /** Moves by the offset, stopping at block collision shapes axis by axis (Y first, then the larger horizontal
     *  axis); a blocked axis zeroes that component of the motion, a blocked downward move lands on the ground. */
    public void move(MoverType mover, Vec3 offset) {
        // Unlike the host's move, there is no step-up, no world border, and no fall damage or
        // block step effects.
        if (noPhysics) {
            setPos(getX() + offset.x, getY() + offset.y, getZ() + offset.z);
            return;
        }
        AABB box = bb;
        List<AABB> solids = new ArrayList<>();
        AABB reach = box.expandTowards(offset);
        for (VoxelShape shape : level.getBlockCollisions(this, reach.expandTowards(new Vec3(0, -1.0E-3, 0)))) solids.addAll(shape.toAabbs());
        double dy = collide(solids, box, Direction.Axis.Y, offset.y);
        box = box.move(0, dy, 0);
        double dx, dz;
        if (Math.abs(offset.x) < Math.abs(offset.z)) {
            dz = collide(solids, box, Direction.Axis.Z, offset.z);
            box = box.move(0, 0, dz);
            dx = collide(solids, box, Direction.Axis.X, offset.x);
            box = box.move(dx, 0, 0);
        } else {
            dx = collide(solids, box, Direction.Axis.X, offset.x);
            box = box.move(dx, 0, 0);
            dz = collide(solids, box, Direction.Axis.Z, offset.z);
            box = box.move(0, 0, dz);
        }
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        boolean hitX = !Mth.equal(offset.x, dx), hitY = offset.y != dy, hitZ = !Mth.equal(offset.z, dz);
        // Without vertical motion the ground is probed just below the box.
        onGround = offset.y == 0.0 ? collide(solids, box, Direction.Axis.Y, -1.0E-3) > -1.0E-3 : hitY && offset.y < 0.0;
        Vec3 v = deltaMovement;
        if (hitX || hitY || hitZ) setDeltaMovement(hitX ? 0.0 : v.x, hitY ? 0.0 : v.y, hitZ ? 0.0 : v.z);
    }

    private static double collide(List<AABB> solids, AABB box, Direction.Axis axis, double d) {
        for (AABB s : solids) {
            if (Math.abs(d) < 1.0E-7) return 0.0;
            boolean overlaps = true;
            for (Direction.Axis other : Direction.Axis.values()) {
                if (other != axis && !(s.max(other) > box.min(other) + 1.0E-7 && s.min(other) < box.max(other) - 1.0E-7)) overlaps = false;
            }
            if (!overlaps) continue;
            if (d > 0 && s.min(axis) >= box.max(axis) - 1.0E-7) d = Math.min(d, s.min(axis) - box.max(axis));
            else if (d < 0 && s.max(axis) <= box.min(axis) + 1.0E-7) d = Math.max(d, s.max(axis) - box.min(axis));
        }
        return d;
    }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }
    public double distanceToSqr(Vec3 point) { return position.distanceToSqr(point); }

    // ---- rotation (degrees; yaw 0 faces +Z, pitch > 0 looks down)

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }

    // ---- damage and state

    public boolean hurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source)) hurtMarked = true;
        return false;
    }

    /**
     * Only removal counts here; the host also honors the invulnerable flag, creative players and
     * fire immunity.
     */
    public boolean isInvulnerableTo(DamageSource source) { return removed; }
    public boolean isInvulnerable() { return false; }
    public DamageSources damageSources() { return level.damageSources(); }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isPushable() { return false; }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        double d = bb.getSize();
        if (Double.isNaN(d)) d = 1.0;
        d *= 64.0;
        return distanceSq < d * d;
    }

    /** Stand-in for scoreboard teams: entities on the same non-null team are allied. */
    public void setTeam(String team) { this.team = team; }
    public boolean isAlliedTo(Entity other) { return team != null && other != null && Objects.equals(team, other.team); }

    public int getTicksRequiredToFreeze() { return 140; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }

    /** NeoForge extension: mod data kept with the entity (saved under "NeoForgeData"). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- save / load

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Pos and Motion are written as x/y/z compounds and rotation as two floats, unlike the
        // host's lists, so host save data does not load here.
        tag.put("Pos", vec(position));
        tag.put("Motion", vec(deltaMovement));
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        CompoundTag p = tag.getCompound("Pos"), m = tag.getCompound("Motion");
        if (tag.contains("Pos")) moveTo(p.getDouble("x"), p.getDouble("y"), p.getDouble("z"));
        if (tag.contains("Motion")) setDeltaMovement(m.getDouble("x"), m.getDouble("y"), m.getDouble("z"));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    private static CompoundTag vec(Vec3 v) {
        CompoundTag t = new CompoundTag();
        t.putDouble("x", v.x);
        t.putDouble("y", v.y);
        t.putDouble("z", v.z);
        return t;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "#" + id; }
}
