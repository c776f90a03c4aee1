/*
 * Block-textured ground spike: it rises out of the floor over `rise` ticks, holds `hold` ticks,
 * sinks over `sink` ticks and is discarded. The server moves it; its look (block, size, angles,
 * shape flags) is synced as one tag for the renderer.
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

public class SpikeEntity extends Entity {
    private static final EntityDataAccessor<CompoundTag> LOOK = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.COMPOUND_TAG);

    private double baseY;
    private float size;
    private float buried;
    private int rise, hold, sink, age;

    public SpikeEntity(EntityType<? extends SpikeEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * size is the length; spin turns it about its own axis, yaw faces it, lean tilts it and skew
     * rolls it (degrees); rise, hold and sink are phase lengths in ticks. (x, y, z) is the floor
     * point: the tip starts there and the spike pushes up out of it.
     */
    public SpikeEntity(Level level, double x, double y, double z, float size, float spin, float yaw, float lean,
            float skew, int rise, int hold, int sink) {
        this(WAEntities.SPIKE.get(), level);
        this.baseY = y;
        this.size = size;
        this.rise = Math.max(1, rise);
        this.hold = Math.max(0, hold);
        this.sink = Math.max(1, sink);
        setPos(x, y - size, z);
        look(tag -> {
            tag.putFloat("Size", size);
            tag.putFloat("Spin", spin);
            tag.putFloat("Yaw", yaw);
            tag.putFloat("Lean", lean);
            tag.putFloat("Skew", skew);
        });
    }

    public void setBlockId(String blockId) { look(tag -> tag.putString("Block", blockId)); }

    public void setSlender(boolean slender) { look(tag -> tag.putBoolean("Slender", slender)); }

    public void setNeedle(boolean needle) { look(tag -> tag.putBoolean("Needle", needle)); }

    /** Share of the length that stays below the floor when fully risen. */
    public void setBuried(float fraction) { this.buried = fraction; }

    /** Edits the synced look: Size, Spin, Yaw, Lean, Skew, Block, Slender, Needle. */
    private void look(Consumer<CompoundTag> edit) {
        CompoundTag tag = entityData.get(LOOK).copy();
        edit.accept(tag);
        entityData.set(LOOK, tag);
    }

    /** A spike made without the placing constructor (e.g. loaded) has no phases and goes at once. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        if (++age >= rise + hold + sink) {
            discard();
            return;
        }
        float out = age < rise ? (float) age / rise : age <= rise + hold ? 1 : 1 - (float) (age - rise - hold) / sink;
        setPos(getX(), baseY - size * (1 - out * (1 - buried)), getZ());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LOOK, new CompoundTag());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
