/*
 * Styled effect entity built fluently: of(level, at, style), then settings, then spawn(). It lives
 * `lifetime` ticks and is discarded; with follow(actor) it keeps its offset from the actor. The
 * style, followed actor id and settings are synced for the renderer.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.registry.WAEntities;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class VfxEntity extends Entity {
    /**
     * Holds the VfxStyle ordinal as a byte, so style() decodes it by indexing VfxStyle.values().
     */
    private static final EntityDataAccessor<Byte> STYLE = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.BYTE);
    /**
     * Holds the followed entity's id for clients, with -1 meaning nothing is followed.
     */
    private static final EntityDataAccessor<Integer> FOLLOW = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the free-form settings the renderer reads; its keys are the ones listed on look().
     */
    private static final EntityDataAccessor<CompoundTag> LOOK = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * This is the server-side life in ticks and it starts at 20; only lifetime() changes it and
     * the save methods never store it.
     */
    private int lifetime = 20;
    private int age;
    /**
     * The server keeps a direct reference here that is not synced; clients resolve the actor from
     * FOLLOW instead.
     */
    private Entity actor;
    private Vec3 offset = Vec3.ZERO;

    public VfxEntity(EntityType<? extends VfxEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Created, not spawned. */
    public static VfxEntity of(Level level, Vec3 at, VfxStyle style) {
        VfxEntity vfx = new VfxEntity(WAEntities.VFX.get(), level);
        vfx.setPos(at.x, at.y, at.z);
        // The ordinal is narrowed to a byte, which keeps its value for the nineteen styles.
        vfx.entityData.set(STYLE, (byte) style.ordinal());
        return vfx;
    }

    public VfxEntity color(int rgb) { return look(tag -> tag.putInt("Color", rgb)); }

    /** Pair per style: inner/outer, small/big, grow/shrink or radius/thickness. */
    public VfxEntity radius(float a, float b) {
        return look(tag -> {
            tag.putFloat("Radius", a);
            tag.putFloat("Radius2", b);
        });
    }

    /**
     * This sets only Radius and leaves any earlier Radius2 in place.
     */
    public VfxEntity radius(float r) { return look(tag -> tag.putFloat("Radius", r)); }

    public VfxEntity extent(float extent) { return look(tag -> tag.putFloat("Extent", extent)); }

    public VfxEntity spin(float spin) { return look(tag -> tag.putFloat("Spin", spin)); }

    public VfxEntity yaw(float degrees) { return look(tag -> tag.putFloat("Yaw", degrees)); }

    public VfxEntity roll(float degrees) { return look(tag -> tag.putFloat("Roll", degrees)); }

    public VfxEntity frames(int frames) { return look(tag -> tag.putInt("Frames", frames)); }

    public VfxEntity intensity(float intensity) { return look(tag -> tag.putFloat("Intensity", intensity)); }

    public VfxEntity lifetime(int ticks) {
        // The field drives discarding in tick(), and the synced copy tells the renderer the full
        // length, for example to fade over it.
        this.lifetime = ticks;
        return look(tag -> tag.putInt("Lifetime", ticks));
    }

    public VfxEntity follow(Entity actor) {
        this.actor = actor;
        // The offset is taken from the position at call time, so set the entity's own position
        // first; of() already does this.
        this.offset = position().subtract(actor.position());
        // Syncing the id lets followedActor() find the actor on clients, where the field stays
        // null.
        entityData.set(FOLLOW, actor.getId());
        return this;
    }

    public VfxEntity spawn() {
        // Settings chained after spawn() still reach clients, because they go through synced
        // entity data.
        level().addFreshEntity(this);
        return this;
    }

    /** The followed actor (by synced id on the client), or null. */
    public Entity followedActor() {
        int id = entityData.get(FOLLOW);
        // The server returns its own reference; a client looks the id up, and gets null for -1 or
        // for an entity it has not loaded.
        return actor != null ? actor : id < 0 ? null : level().getEntity(id);
    }

    public VfxStyle style() { return VfxStyle.values()[entityData.get(STYLE)]; }

    /** Synced settings: Color, Radius, Radius2, Extent, Spin, Yaw, Roll, Frames, Intensity, Lifetime. */
    public CompoundTag look() { return entityData.get(LOOK); }

    private VfxEntity look(Consumer<CompoundTag> edit) {
        // The tag is copied before editing because set only marks a value dirty when it differs
        // from the stored one, so editing the stored tag in place would leave clients with stale
        // settings.
        CompoundTag tag = entityData.get(LOOK).copy();
        edit.accept(tag);
        entityData.set(LOOK, tag);
        return this;
    }

    @Override
    public void tick() {
        super.tick();
        // Moving and expiry happen only on the server, and clients follow through normal entity
        // position updates.
        if (level().isClientSide) return;
        // Once the actor dies or is gone, the effect stays where it was and keeps counting down.
        if (actor != null && actor.isAlive()) setPos(actor.position().add(offset));
        // Because of the pre-increment, a lifetime of 20 discards on the 20th server tick, and a
        // lifetime of 0 or 1 discards on the first tick.
        if (++age >= lifetime) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The defaults are style 0 (SHOCKWAVE), no followed actor (-1) and an empty settings tag.
        builder.define(STYLE, (byte) 0).define(FOLLOW, -1).define(LOOK, new CompoundTag());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
